/*
 * Entry screen that decides where the app goes at launch. onCreate first drops a duplicate
 * launcher start. It then copies any credentials passed as intent extras into the shared InfoCache
 * and has a SplashPresenter try an automatic login from that cache. The presenter answers through
 * onLoginResult, which opens MainActivity on success or LoginActivity otherwise, and finishes this
 * screen either way. Platform details and resume/pause events go to the Umeng analytics agent.
 */
package com.hikvision.petrel_main.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hikvision.petrel.common.base.BaseActivity;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.password.PasswordChecker;
import com.hikvision.petrel.common.password.PasswordLevelView;
import com.hikvision.petrel.common.util.LogUploadUtils;
import com.hikvision.petrel.common.util.PasswordPatternUtil;
import com.hikvision.petrel.common.util.StringUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel_main.MainActivity;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SplashActivity extends BaseActivity implements SplashContract.SplashViewContract {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务栈的根且由桌面图标启动时,直接结束
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    // Returning right after finish() skips caching, auto-login and reporting, so
                    // this duplicate instance never starts a second login.
                    finish();
                    return;
                }
            }
        }

        // Must run before autoLogin, which reads the user name, password and address that this
        // step may have just cached.
        cacheLoginFromIntent();

        SplashPresenter presenter = new SplashPresenter(this);
        presenter.autoLogin();

        reportPlatformInfo();
    }

    /**
     * 启动时,若intent中有登录信息则缓存
     */
    private void cacheLoginFromIntent() {
        final Intent intent = getIntent();
        String userName = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        String ipAddress = intent.getStringExtra("address");
        // A missing port extra defaults to 443.
        int port = intent.getIntExtra("port", 443);
        // All three of user name, password and address must be present; otherwise nothing is
        // cached here and autoLogin works from whatever the cache already held.
        if (userName != null && password != null && ipAddress != null) {
            InfoCache.getIns().setUserName(userName);
            // Only the MD5 digest of the password is cached, and the cached value is what
            // autoLogin later sends to the login call.
            InfoCache.getIns().setUserPassword(StringUtils.md5(password));
            if (PasswordPatternUtil.isAddressValid(ipAddress)) {
                // A port above 65535, such as 70000, takes the else branch: a toast is shown and
                // the cached port and password are blanked, so no automatic login is attempted
                // with these credentials.
                if (port <= 65535) {
                    InfoCache.getIns().setBaseUrl(ipAddress, String.valueOf(port));
                    InfoCache.getIns().setLoginPort(String.valueOf(port));
                    InfoCache.getIns().setLoginAddress(ipAddress);
                    //获取密码强度等级
                    PasswordLevelView.PasswordLevel level
                            = PasswordChecker.getInstance().checkLevel(userName, password);
                    InfoCache.getIns().setPasswordLevel(level.mLevel);
                    // The auto-login flag is set only on this path, where both address and port
                    // passed their checks.
                    InfoCache.getIns().setAutoLogin(true);
                } else {
                    ToastUtils.showShort(R.string.server_port_format_error);
                    InfoCache.getIns().setLoginPort("");
                    InfoCache.getIns().setUserPassword("");
                }
            } else {
                ToastUtils.showShort(R.string.server_address_format_error);
                InfoCache.getIns().setLoginAddress("");
            }
        }
    }

    @Override
    public void onLoginResult(String message, boolean loggedIn) {
        // Success opens MainActivity and then logs the login with the cached user name. Both
        // failure branches open LoginActivity and finish, and differ only in whether a long toast
        // shows the message first.
        if (loggedIn) {
            startMainActivity();
            LogUploadUtils.addAppControlLog(0,
                    440101,
                    "[登录]登录用户:" + InfoCache.getIns().getUserName()); //登录
        } else if (TextUtils.isEmpty(message)) {
            // A null or empty message, as sent when no address or credentials are cached, goes to
            // the login screen with no toast.
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        } else {
            ToastUtils.postLong(message);
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void reportPlatformInfo() {
        //平台信息上报
        HashMap<String, String> map = new HashMap<>();
        // The event carries the app name and the cached base version as strings under the event id
        // "platform".
        map.put("dispalyname", getResources().getString(R.string.app_name));
        map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
        MobclickAgent.onEvent(this, "platform", map);
    }
}
