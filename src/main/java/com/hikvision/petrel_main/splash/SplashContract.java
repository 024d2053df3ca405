package com.hikvision.petrel_main.splash;

import com.hikvision.petrel.common.base.ActionCallback;

/**
 * @describe 用于MVP模式中View层和Presenter层的契约
 */
public interface SplashContract {
    /**
     * 用于Presenter层的操作
     */
    interface SplashPresenterContract extends ActionCallback {
        /**
         * 自动登录
         */
        void autoLogin();
    }
    /**
     * 用于View层的事件回调
     */
    interface SplashViewContract {
        /**
         *登录结果
         */
        void onLoginResult(String message, boolean loggedIn);
    }
}
