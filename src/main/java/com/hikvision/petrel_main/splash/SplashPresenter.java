/*
 * Decides from the cached login state whether an automatic login can be tried, and reports the
 * outcome to the splash view. autoLogin reads InfoCache, so the view must cache any passed
 * credentials before calling it. A login request goes through RemoteLoginDataSource, and each of
 * its three callbacks ends in exactly one onLoginResult call.
 */
package com.hikvision.petrel_main.splash;

import android.text.TextUtils;

import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel_main.data.LoginRepository;
import com.hikvision.petrel_main.data.source.RemoteLoginDataSource;

/**
 * @describe 处理View层和Model层的事件回调
 */
class SplashPresenter implements SplashContract.SplashPresenterContract {

    private SplashContract.SplashViewContract view;
    private LoginRepository loginDataSource;

    SplashPresenter(SplashContract.SplashViewContract view) {
        this.view = view;
        // The data source is fixed to the remote one; the view cannot supply another.
        loginDataSource = new RemoteLoginDataSource();
    }

    @Override
    public void autoLogin() {
        InfoCache infoCache = InfoCache.getIns();
        // 游客登录该服务器时,清除缓存的登录信息
        if (infoCache.isVisitorLogin()
                && infoCache.getUserName().equals("游客")
                && infoCache.getLoginAddress().equals("203.0.113.10")) {
            // This path clears the cached name, base URL and address plus the application cache,
            // and returns without calling onLoginResult.
            infoCache.setUserName("");
            infoCache.setBaseUrl("", "");
            infoCache.setLoginAddress("");
            BaseApplication.getInstance().clearCache();
            return;
        }
        // 判断是否有服务器服务器地址存在
        if (TextUtils.isEmpty(infoCache.getLoginAddress())) {
            // A missing address and a missing name or password both report a null message with
            // false, which the view treats as a silent redirect to the login screen.
            view.onLoginResult(null, false);
        } else if (TextUtils.isEmpty(infoCache.getUserName())
                || TextUtils.isEmpty(infoCache.getUserPassword())) {
            // 如果不存在就跳转到真正的登录界面
            view.onLoginResult(null, false);
        } else {
            // onFailure drops its wrongPassword and needCaptcha flags and forwards only the text;
            // success passes a null message with true.
            loginDataSource.login(infoCache.getUserName(), infoCache.getUserPassword(),
                    null, new LoginRepository.LoginCallback() {
                        @Override
                        public void onFailure(String message, boolean wrongPassword,
                                              boolean needCaptcha) {
                            view.onLoginResult(message, false);
                        }

                        /**
                         * 登录失败的错误码回调
                         */
                        @Override
                        public void onError(int messageId) {
                            // The numeric error id is turned into display text here, so the view
                            // only ever receives strings.
                            view.onLoginResult(AppContext.getErrorMessage(messageId), false);
                        }

                        @Override
                        public void onSuccess() {
                            view.onLoginResult(null, true);
                        }
                    });
        }
    }

    @Override
    public void onTrigger() {

    }
}
