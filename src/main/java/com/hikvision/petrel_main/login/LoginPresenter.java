/*
 * Drives the login screen between LoginView and a RemoteLoginDataSource. login shows a progress
 * dialog and sends the credentials. Each reply hides the dialog and then opens the main screen, an
 * error dialog or a message, and a failure that needs a captcha chains into refreshCaptcha. Every
 * callback first checks isAttached, so replies that arrive after the view has left its window are
 * dropped.
 */
package com.hikvision.petrel_main.login;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.data.LoginRepository;
import com.hikvision.petrel_main.data.bean.Captcha;
import com.hikvision.petrel_main.data.source.RemoteLoginDataSource;

class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View2 view;
    private LoginRepository dataSource;

    LoginPresenter(LoginContract.View2 view) {
        this.view = view;
        // The data source has to be set before setPresenter, because setPresenter can call
        // refreshCaptcha straight away, and refreshCaptcha uses it.
        dataSource = new RemoteLoginDataSource();
        view.setPresenter(this);
    }

    @Override
    public void onTrigger() {
        // Auto-login is switched off and the cached password is blanked. The cached user name is
        // offered to the view, which keeps any name already typed.
        InfoCache.getIns().setAutoLogin(false);
        view.setData(InfoCache.getIns().getUserName());
        InfoCache.getIns().setUserPassword("");
    }

    @Override
    public void login(String username, String password, String verifyCode) {
        view.setLoadingIndicator(true);
        dataSource.login(username, password, verifyCode, new LoginRepository.LoginCallback() {
            @Override
            public void onSuccess() {
                if (view.isAttached()) {
                    view.setLoadingIndicator(false);
                    view.onLoginSuccess();
                }
            }

            @Override
            public void onError(int messageId) {
                if (view.isAttached()) {
                    view.setLoadingIndicator(false);
                    view.showErrorDialog(messageId);
                }
            }

            @Override
            public void onFailure(String message, boolean wrongPassword, boolean needCaptcha) {
                if (view.isAttached()) {
                    view.setLoadingIndicator(false);
                    // message is shown as-is. A captcha is then fetched whenever the server
                    // reports one is needed.
                    view.showMessage(message);
                    if (needCaptcha) {
                        refreshCaptcha();
                    }
                }
            }
        });
    }

    @Override
    public void refreshCaptcha() {
        dataSource.getCaptcha(new LoginRepository.CaptchaCallback() {
            @Override
            public void onSuccess(Captcha captcha) {
                if (view.isAttached()) {
                    view.showCaptcha(captcha.getCaptcha());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void openServerSettings() {
        view.openServerSettings();
    }
}
