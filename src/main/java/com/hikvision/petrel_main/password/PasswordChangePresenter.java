/*
 * Runs the password-change requests against RemoteLoginDataSource and reports each outcome back to
 * the view. The plain change calls modifyPassword and, only if that succeeds, logout. Whether
 * logout succeeds or fails, it clears the application cache and sends the user to the login page.
 * The named-user change calls modifyPasswordAndLogin and opens the main page on success. Every
 * result callback turns the loading indicator off before calling anything else on the view.
 */
package com.hikvision.petrel_main.password;

import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.LogUploadUtils;
import com.hikvision.petrel_main.data.LoginRepository;
import com.hikvision.petrel_main.data.source.RemoteLoginDataSource;

public class PasswordChangePresenter implements PasswordChangeContract.PasswordPresenter {

    private PasswordChangeContract.PasswordView view;
    private RemoteLoginDataSource dataSource;

    public PasswordChangePresenter(PasswordChangeContract.PasswordView view) {
        this.view = view;
        dataSource = new RemoteLoginDataSource();
        // Registering here replaces any presenter the view already holds.
        view.setPresenter(this);
    }

    /**
     * On success the view reads the platform level from InfoCache to choose its hint text.
     */
    public void loadLevelHint() {
        dataSource.fetchPasswordLevel(new LoginRepository.SimpleResultCallback() {
            @Override
            public void onSuccess() {
                view.showLevelHint();
            }

            // A failed fetch is ignored, so the hint text stays as the layout set it.
            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void changePassword(String originPassword, String newPassword) {
        view.setLoadingIndicator(true);
        dataSource.modifyPassword(new LoginRepository.SimpleResultCallback() {
            @Override
            public void onSuccess() {
                // This point is reached only after modifyPassword succeeded, so both logout
                // outcomes below end in onPasswordChanged.
                dataSource.logout(new LoginRepository.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        view.setLoadingIndicator(false);
                        // Audit entry naming the user from InfoCache; it is written before the
                        // cache is cleared.
                        LogUploadUtils.addAppControlLog(0,
                                440103,
                                "[修改密码]"
                                        + "修改密码用户:"
                                        + InfoCache.getIns().getUserName());
                        BaseApplication.getInstance().clearCache();
                        view.onPasswordChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        // The logout error is still shown, but the password change already went
                        // through, so the flow continues to the login page.
                        view.setLoadingIndicator(false);
                        view.showMessage(message);
                        BaseApplication.getInstance().clearCache();
                        view.onPasswordChanged();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                view.setLoadingIndicator(false);
                view.showMessage(message);
            }
        }, originPassword, newPassword);
    }

    @Override
    public void changePasswordForUser(String username, String originPassword, String newPassword, int securityLevel) {
        view.setLoadingIndicator(true);
        dataSource.modifyPasswordAndLogin(new LoginRepository.SimpleResultCallback() {
            @Override
            public void onSuccess() {
                view.setLoadingIndicator(false);
                // Logs InfoCache's user name, not the username argument passed to this method.
                LogUploadUtils.addAppControlLog(0,
                        440103,
                        "[修改密码]"
                                + "修改密码用户:"
                                + InfoCache.getIns().getUserName());
                view.showMainPage();
            }

            @Override
            public void onFailure(String message) {
                view.setLoadingIndicator(false);
                view.showMessage(message);
            }
        }, username, originPassword, newPassword, securityLevel);
    }

    @Override
    public void onTrigger() {

    }
}
