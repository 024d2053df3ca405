/*
 * Hosts the login screen: it tints the status bar, inflates the layout, and binds the LoginView
 * found there to a new LoginPresenter, which registers itself on that view.
 */
package com.hikvision.petrel_main.login;

import android.os.Bundle;

import com.hikvision.petrel.common.base.BaseActivity;
import com.hikvision.petrel.common.util.BarUtils;
import com.hikvision.petrel_main.R;

public class LoginActivity extends BaseActivity {

    private LoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.gray_D5));
        setContentView(R.layout.activity_login);
        LoginView loginView = (LoginView) findViewById(R.id.login_content_view);
        presenter = new LoginPresenter(loginView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the presenter's reset of auto-login and of
        // the stored password happens each time.
        presenter.onTrigger();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
