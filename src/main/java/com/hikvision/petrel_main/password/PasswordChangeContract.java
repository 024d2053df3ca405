/*
 * Declares the view and presenter pair for changing a password. The presenter offers a plain
 * change and a change for a named user that also carries a security level. The view exposes the
 * loading, message, hint and navigation callbacks the presenter drives.
 */
package com.hikvision.petrel_main.password;

import com.hikvision.petrel.common.base.ActionCallback;
import com.hikvision.petrel.common.base.MvpView;

public interface PasswordChangeContract {

    interface PasswordPresenter extends ActionCallback {
        void changePassword(String originPassword, String newPassword);

        /**
         * In the shown view, securityLevel is the level currently displayed by the strength meter.
         */
        void changePasswordForUser(String username, String originPassword, String newPassword, int securityLevel);
    }

    interface PasswordView extends MvpView<PasswordPresenter> {
        void setLoadingIndicator(boolean active);

        void showMessage(String message);

        void showLevelHint();

        void showMainPage();

        void onPasswordChanged();
    }

}
