/*
 * Hosts the password-change screen by building a PasswordChangeView in code, attaching a presenter
 * to it and sending the toolbar submit action to the view. Whether the launching intent carries a
 * "username" extra decides the flow. With the extra, the view takes that name and submits through
 * changePasswordForUser. Without it, the view submits through changePassword. The platform's
 * required-level hint is requested once, when the screen is created.
 */
package com.hikvision.petrel_main.password;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.hikvision.petrel.common.base.BaseActionBarActivity;
import com.hikvision.petrel_main.R;

public class PasswordChangeActivity extends BaseActionBarActivity {

    /**
     * Starts true and is cleared in onCreate only when the intent lacks the "username" extra.
     * submitPassword reads it to choose the flow.
     */
    private boolean useUserName = true;
    private PasswordChangeView passwordView;

    @Override
    protected int getTitleResId() {
        return R.string.change_pswd_change;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordView = new PasswordChangeView(this);
        addContentView(passwordView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The presenter's constructor calls setPresenter on the view. This replaces the presenter
        // the view built for itself, so both submits and the level hint go through this instance.
        PasswordChangePresenter presenter = new PasswordChangePresenter( passwordView);
        String userName;
        if (getIntent().hasExtra("username")) {
            userName = getIntent().getStringExtra("username");
            passwordView.setUserName(userName);
        } else {
            useUserName = false;
        }
        presenter.loadLevelHint();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_password_change, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.action_change_password) {
            // Hides the soft keyboard before the view validates and submits. The item then falls
            // through to the superclass handler instead of returning true.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            passwordView.submitPassword(useUserName);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
