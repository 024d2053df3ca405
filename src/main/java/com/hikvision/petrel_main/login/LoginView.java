/*
 * Builds the login form as a custom FrameLayout and plays the View2 role for LoginPresenter. The
 * sign-in button and the password field's editor action both run attemptLogin, which checks the
 * inputs in a fixed order and only then calls presenter.login. The presenter answers through
 * setLoadingIndicator, showMessage, showErrorDialog, showCaptcha and onLoginSuccess. The captcha
 * row lives in a ViewStub and is inflated the first time a captcha is shown; after that its
 * visibility decides whether a code is demanded.
 */
package com.hikvision.petrel_main.login;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.KeyboardUtils;
import com.hikvision.petrel.common.util.LogUploadUtils;
import com.hikvision.petrel.common.util.ProgressDialogUtils;
import com.hikvision.petrel.common.widget.ClearEditText;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.login.verifycode.VerifyCodeConfig;
import com.hikvision.petrel_main.login.verifycode.VerifyCodeView;
import com.hikvision.petrel_main.password.PasswordChangeActivity;
import com.hikvision.petrel_main.server.ServerActivity;

/**
 * 登录界面
 */

public class LoginView extends FrameLayout implements LoginContract.View2 {

    private LoginContract.Presenter presenter;
    private boolean mAttached;//页面是否已加载到窗口中
    // UI references.
    private ClearEditText userNameEdit;
    private ClearEditText passwordEdit;
    private ClearEditText verifyCodeEdit;

    /**
     * Inflated lazily by showVerifyCode. verifyCodeLayout stays null until the first captcha
     * arrives, and attemptLogin reads null as no captcha required.
     */
    private ViewStub verifyCodeStub;
    private View verifyCodeLayout;
    private VerifyCodeView verifyCodeView;


    public LoginView(Context context) {
        super(context);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        inflate(getContext(), R.layout.layout_login_content, this);
        userNameEdit = (ClearEditText) findViewById(R.id.user_name);
        passwordEdit = (ClearEditText) findViewById(R.id.password);
        verifyCodeStub = (ViewStub) findViewById(R.id.verify_code_stub);
        Button signInButton = (Button) findViewById(R.id.sign_in_button);

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // R.id.login is compared as an IME action id, and IME_NULL covers a hardware Enter
                // key. Returning true consumes the event.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
                // Runs after attemptLogin whatever its outcome, so the visitor flag is cleared
                // even when a check stops the attempt.
                InfoCache.getIns().setLoginVisitor(false);
            }
        });
        findViewById(R.id.tv_login_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openServerSettings();
            }
        });
        // Set here as well as in onAttachedToWindow, so isAttached already returns true right
        // after construction, before the view joins a window.
        mAttached = true;
    }

    private void showVerifyCode() {
        // A ViewStub can be inflated only once, so the cached layout is reused afterwards and just
        // made visible again.
        if (null != verifyCodeLayout)
            verifyCodeLayout.setVisibility(VISIBLE);
        else {
            verifyCodeLayout = verifyCodeStub.inflate();
            verifyCodeEdit = (ClearEditText) verifyCodeLayout.findViewById(R.id.verify_code_edit);
            verifyCodeView = (VerifyCodeView) verifyCodeLayout.findViewById(R.id.verify_code_view);
            // Tapping the captcha image asks the presenter for a new one.
            verifyCodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.refreshCaptcha();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
        String lastVerifyKey = InfoCache.getIns().getAboutVerifyDetail();
        // Runs during LoginPresenter's constructor. The key joins user name and base URL: user
        // "u1" with base URL "b" gives "u1b", and only an exact match with the stored key fetches
        // a captcha at once.
        String verifyKey = InfoCache.getIns().getUserName() + InfoCache.getIns().getBaseUrl();

        // 记录的用户与当前用户及地址一致时刷新验证码
        if (!TextUtils.isEmpty(lastVerifyKey) && lastVerifyKey.equals(verifyKey) && this.presenter != null) {
            this.presenter.refreshCaptcha();
        }
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // The progress dialog is shown on the Activity resolved from this view.
        if (active)
            ProgressDialogUtils.show(AppContext.getActivity(this), R.string.main_is_login);
        else
            ProgressDialogUtils.dismiss();
    }

    @Override
    public boolean isAttached() {
        return mAttached;
    }

    /**
     * 设置加载数据
     *
     * @param userName 用户名
     */
    @Override
    public void setData(String userName) {
        // A non-blank entry already in the field wins, so a name typed before a resume is not
        // overwritten. A whitespace-only entry counts as empty and is replaced.
        String name = userNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            userNameEdit.setText(userName);
        }
    }

    @Override
    public void showCaptcha(String captcha) {
        // Inflates or reveals the captcha row first, since verifyCodeView is null until that has
        // happened.
        showVerifyCode();
        verifyCodeView.setVerifyCode(captcha);
    }

    /**
     * 显示提示信息
     *
     * @param message 提示信息
     */
    @Override
    public void showMessage(String message) {
        Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 显示错误窗口
     *
     * @param errorId 字符串资源id
     */
    @Override
    public void showErrorDialog(int errorId) {
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.CustomDialog).create();
        // show() is called before the window's content is set, so the custom layout is placed over
        // the dialog that has already been built. Touching outside the dialog does not dismiss it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_login_notice);
        ((TextView) window.findViewById(R.id.tv_title)).setText(R.string.login_prompt);
        ((TextView) window.findViewById(R.id.tv_content)).setText(getResources().getString(errorId));
        ((Button) window.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        ((Button) window.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm closes the dialog and opens PasswordChangeActivity, passing the trimmed
                // user name under the "username" extra. Cancel only closes it.
                dialog.cancel();
                Intent intent = new Intent(getContext(), PasswordChangeActivity.class);
                intent.putExtra("username", userNameEdit.getText().toString().trim());
                AppContext.getActivity(LoginView.this).startActivity(intent);
            }
        });
    }

    /**
     * login输入验证
     */
    private void attemptLogin() {
        // Reset errors.
        userNameEdit.setError(null);
        passwordEdit.setError(null);

        // Store values at the time of the login attempt.
        String username = userNameEdit.getText().toString().trim();
        // Unlike the user name and the captcha, the password is not trimmed, so leading or
        // trailing spaces count as characters.
        String password = passwordEdit.getText().toString();
        // Stays empty when no captcha row is showing, and is sent that way.
        String verifyCode = "";

        // The checks run in order and stop at the first failure: server address, empty name, empty
        // password, password length, then the captcha if its row is visible. Only the failing
        // field gets an error and focus.
        if (TextUtils.isEmpty(InfoCache.getIns().getLoginAddress())) {
            Snackbar.make(LoginView.this, getResources().getString(R.string.not_set_server_address), Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(username)) {
            userNameEdit.setError(getResources().getString(R.string.login_name_empty));
            userNameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getResources().getString(R.string.login_password_empty));
            passwordEdit.requestFocus();
            return;
        }

        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordEdit.setError(getResources().getString(R.string.login_error_invalid_password));
            passwordEdit.requestFocus();
            return;
        }

        // Until a captcha has been shown, verifyCodeLayout is null and this block is skipped.
        if (null != verifyCodeLayout && verifyCodeLayout.getVisibility() == View.VISIBLE) {
            verifyCode = verifyCodeEdit.getText().toString().trim();

            if (TextUtils.isEmpty(verifyCode)) {
                verifyCodeEdit.setError(getResources().getString(R.string.login_verify_code_empty));
                verifyCodeEdit.requestFocus();
                return;
            }
            if (!TextUtils.isEmpty(verifyCode) && !isVerifyCodeValid(verifyCode)) {
                verifyCodeEdit.setError(getResources().getString(R.string.login_error_invalid_verify_code));
                verifyCodeEdit.requestFocus();
                return;
            }
        }

        presenter.login(username, password, verifyCode);
    }

    @Override
    public void onLoginSuccess() {
        navigateToMain();
        // Records the login under the cached user name after the main screen has been started.
        LogUploadUtils.addAppControlLog(0, 440101, "[登录]登录用户:" + InfoCache.getIns().getUserName());
    }

    @Override
    public void openServerSettings() {
        Intent intent = new Intent(getContext(), ServerActivity.class);
        AppContext.getActivity(this).startActivity(intent);
    }

    /**
     * 进入主页面
     */
    private void navigateToMain() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        AppContext.getActivity(LoginView.this).startActivity(intent);
        // Finishing the login Activity takes it off the back stack, so Back from the main screen
        // does not return here.
        AppContext.getActivity(LoginView.this).finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches this layout itself, such as one on empty space, hides the soft
        // keyboard before normal handling.
        KeyboardUtils.hideSoftInput(AppContext.getActivity(this));
        return super.onTouchEvent(event);
    }

    private boolean isPasswordValid(String password) {
        // Needs at least five characters: "1234" fails and "12345" passes.
        return password.length() > 4;
    }

    private boolean isVerifyCodeValid(String code) {
        // The code must have exactly as many characters as VerifyCodeView draws.
        return code.length() == VerifyCodeConfig.CHAR_COUNT;
    }
}
