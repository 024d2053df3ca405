/*
 * Declares the two sides of the login screen: View2 holds the display operations LoginPresenter
 * calls back into, and Presenter holds the user actions LoginView forwards. onTrigger and
 * setPresenter come from the ActionCallback and MvpView parents.
 */
package com.hikvision.petrel_main.login;

import com.hikvision.petrel.common.base.ActionCallback;
import com.hikvision.petrel.common.base.MvpView;

public interface LoginContract {

    interface View2 extends MvpView<Presenter> {
        void setData(String userName);

        void setLoadingIndicator(final boolean active);

        boolean isAttached();

        void showCaptcha(String captcha);

        void showMessage(String message);

        void showErrorDialog(int errorId);

        void onLoginSuccess();

        void openServerSettings();
    }


    interface Presenter extends ActionCallback {
        void login(String username, String password, String verifyCode);

        void refreshCaptcha();

        void openServerSettings();
    }
}
