/*
 * Provides the password-change form and implements the view side of the contract. A text watcher
 * rescores the new password on each edit with PasswordChecker and shows the level on the meter.
 * submitPassword runs checkInput, which stores the trimmed passwords in fields, then calls the
 * presenter's plain or per-user change. Presenter callbacks show a progress dialog, a Snackbar, or
 * move the host activity to the main or login screen and finish it.
 */
package com.hikvision.petrel_main.password;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.password.PasswordChecker;
import com.hikvision.petrel.common.password.PasswordLevelView;
import com.hikvision.petrel.common.password.PasswordLevelView.PasswordLevel;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.ProgressDialogUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.login.LoginActivity;

public class PasswordChangeView extends LinearLayout implements PasswordChangeContract.PasswordView {

    private TextView levelInfoView;
    private TextView levelNameView;
    private EditText originPasswordEdit;
    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    private PasswordLevelView levelView;
    private PasswordChangeContract.PasswordPresenter presenter;

    /**
     * userName defaults to InfoCache's name and may be replaced by setUserName. originPassword and
     * newPassword are written by checkInput and read by submitPassword right after.
     */
    private String userName;
    private String originPassword;
    private String newPassword;

    public PasswordChangeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_change_password, this);
        // Creates its own presenter; any presenter that later calls setPresenter replaces it.
        presenter = new PasswordChangePresenter(this);
        // Used for password scoring and for the per-user request, unless setUserName overrides it.
        userName = InfoCache.getIns().getUserName();
        levelInfoView = (TextView) findViewById(R.id.txt_pswd_level_info);
        originPasswordEdit = (EditText) findViewById(R.id.edt_pswd_origin);
        newPasswordEdit = (EditText) findViewById(R.id.edt_pswd_new);
        levelView = (PasswordLevelView) findViewById(R.id.level_pswd);
        levelNameView = (TextView) findViewById(R.id.txt_level_pswd_name);
        repeatPasswordEdit = (EditText) findViewById(R.id.edt_pswd_new_repeat);
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rescores on every keystroke, so levelView always matches the current
                // new-password text as checkInput trims it. checkInput relies on that level.
                updatePasswordLevel(userName, s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            ProgressDialogUtils.show(AppContext.getActivity(this));
        } else {
            ProgressDialogUtils.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show();
    }

    public void updatePasswordLevel(String userName, String newPassword) {
        // When either value is null nothing changes, and the meter keeps its previous level. The
        // level-name label is made visible the first time a score is shown.
        if (userName != null && newPassword != null) {
            PasswordLevel passwordLevel = PasswordChecker.getInstance()
                    .checkLevel(userName, newPassword);
            levelView.setLevel(passwordLevel);
            if (View.GONE == levelNameView.getVisibility()) {
                levelNameView.setVisibility(View.VISIBLE);
            }
            levelNameView.setText(getResources().getString(passwordLevel.mLevelStringId));
        }
    }

    @Override
    public void showLevelHint() {
        int hint;
        int level = InfoCache.getIns().getPlatformPasswordLevel();
        // The platform level selects the hint: 1 gives the mid hint, 2 gives the high hint, and 0
        // or any other value, such as 5, gives the low hint.
        switch (level) {
            case 1:
                hint = R.string.change_pswd_info_mid;
                break;
            case 2:
                hint = R.string.change_pswd_info_high;
                break;
            case 0:
            default:
                hint = R.string.change_pswd_info_low;
        }
        levelInfoView.setText(getResources().getString(hint));
    }

    /**
     * Checks run in order and only the first failure shows a message. The order is any empty
     * field, then new and repeated passwords differing, then the meter level below the platform
     * level. For example, platform level 2 with a meter level of 1 shows a toast naming the
     * required level and returns false.
     */
    public boolean checkInput() {
        boolean canSubmit = false;

        int level = InfoCache.getIns().getPlatformPasswordLevel();
        // The fields are assigned even when validation fails; only a true result leads to their
        // use.
        originPassword = originPasswordEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        String repeatPassword = repeatPasswordEdit.getText().toString().trim();

        if (originPassword.isEmpty() || newPassword.isEmpty() || repeatPassword.isEmpty()) {
            String hint = getResources().getString(R.string.change_pswd_not_input);
            showMessage(hint);
        } else if (!newPassword.equals(repeatPassword)) {
            String hint = getResources().getString(R.string.change_pswd_new_pswd_not_same);
            showMessage(hint);
        } else if (levelView.getCurrentLevel() < level) {
            String hint = getResources().getString(R.string.change_pswd_level_toast, PasswordChecker.getInstance().getLevelString(level));
            showMessage(hint);
        } else {
            canSubmit = true;
        }

        return canSubmit;
    }

    public void submitPassword(boolean forUser) {
        if (checkInput()) {
            if (forUser) {
                // Passes the meter's current level as the security level of the new password.
                presenter.changePasswordForUser(userName, originPassword, newPassword,
                        levelView.getCurrentLevel());
            } else {
                presenter.changePassword(originPassword, newPassword);
            }
        }
    }

    @Override
    public void showMainPage() {
        // Opens the main screen and finishes the activity hosting this view.
        Intent intent = new Intent(getContext(), MainActivity.class);
        AppContext.getActivity(this).startActivity(intent);
        AppContext.getActivity(this).finish();
    }

    @Override
    public void onPasswordChanged() {
        // Shown after the plain change, including when logout failed. The user is sent back to
        // login.
        ToastUtils.showLong(R.string.change_password_success);
        Intent intent = new Intent(getContext(), LoginActivity.class);
        AppContext.getActivity(this).startActivity(intent);
        AppContext.getActivity(this).finish();
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Does not rescore text already typed; scoring picks up the new name on the next edit.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void setPresenter(PasswordChangeContract.PasswordPresenter presenter) {
        this.presenter = presenter;
    }
}
