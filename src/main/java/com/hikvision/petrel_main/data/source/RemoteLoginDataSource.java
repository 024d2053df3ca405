/*
 * Sends the login, captcha, password and logout requests to the platform and stores their results
 * in the shared InfoCache. Outside auto-login, login first asks beforeLogin for the user source
 * and public key, then doLogin encrypts or hashes the password. doLogin keeps the sent name,
 * password and level in fields that the asynchronous result handler later writes into the cache. A
 * captcha key fetched earlier is sent with the next login. A successful login or combined password
 * change saves the host, fills the cache, rebuilds the work modules through ModuleManager and then
 * calls the empty hook methods.
 */
package com.hikvision.petrel_main.data.source;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;

import com.app.logger.Logger;
import com.hikvision.petrel.common.dispatch.ApiRequest;
import com.hikvision.petrel.common.dispatch.Dispatcher;
import com.hikvision.petrel.common.dispatch.ResponseParser;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.password.PasswordChecker;
import com.hikvision.petrel.common.util.DeviceIdUtils;
import com.hikvision.petrel.common.util.RsaUtils;
import com.hikvision.petrel.common.util.StringUtils;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.data.LoginRepository;
import com.hikvision.petrel_main.data.bean.Captcha;
import com.hikvision.petrel_main.data.bean.HostBean;
import com.hikvision.petrel_main.data.bean.LoginData;
import com.hikvision.petrel_main.data.bean.PlatformInfo;
import com.hikvision.petrel_main.data.bean.PlatformPasswordLevel;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 登录远程接口数据源
 */
public class RemoteLoginDataSource implements LoginRepository {

    /**
     * Set by a successful getCaptcha and sent with every later login request; it stays empty until
     * then.
     */
    private String captchaKey = "";

    /**
     * Values of the current login request: doLogin writes all three and modifyPasswordAndLogin
     * writes loginName. The result handlers read them only after the response arrives, so a second
     * login started before the first answers replaces them.
     */
    private String loginName = "";
    private String password = "";
    private int passwordLevel = 0;

    /**
     * Outside auto-login, beforeLogin is tried first; each of its three outcomes continues with
     * doLogin. Only a successful reply passes a PlatformInfo on, so a failed lookup makes
     * encryptPassword fall back to MD5.
     */
    @Override
    public void login(final String username, final String password, final String captcha, final LoginCallback callback) {
        if (InfoCache.getIns().isAutoLogin()) { // 自动登录不需要获取userSoures
            doLogin(username, password, captcha, null, callback);
        } else {
            new ApiRequest.Builder()
                    .baseUrl(InfoCache.getIns().getBaseUrl())
                    .path("msp/petrel/beforeLogin")
                    .param("username", username)
                    .resultType(ApiRequest.RESULT_OBJECT, PlatformInfo.class)
                    .build()
                    .execute(new Dispatcher<PlatformInfo>() {
                        @Override
                        public void dispatch(PlatformInfo platformInfo) {
                            if (platformInfo != null) {
                                // The user source is cached before doLogin because encryptPassword
                                // reads it from the cache, not from platformInfo.
                                InfoCache.getIns().setUserSource(platformInfo.getUserSource());
                            }
                            doLogin(username, password, captcha, platformInfo, callback);
                        }

                        @Override
                        public void dispatchMessage(String msg) {
                            doLogin(username, password, captcha, null, callback);
                        }

                        @Override
                        public void dispatchCode(int code, String msg) {
                            doLogin(username, password, captcha, null, callback);
                        }
                    });
        }
    }

    /**
     * 实现登录
     *
     * @param username     用户名
     * @param pswd         密码
     * @param captcha      验证码
     * @param platformInfo 平台地址信息
     * @param callback     登录回调
     */
    private void doLogin(final String username, String pswd, final String captcha, PlatformInfo platformInfo, final LoginCallback callback) {
        // On auto-login pswd is sent unchanged; otherwise encryptPassword hashes or encrypts it.
        // The sent form is what handleLoginResult later caches as the user password.
        password = InfoCache.getIns().isAutoLogin() ? pswd : encryptPassword(pswd, platformInfo);
        loginName = username;
        //自动登录不检查密码等级
        passwordLevel = InfoCache.getIns().isAutoLogin() ? InfoCache.getIns().getPasswordLevel() : PasswordChecker.getInstance().checkLevel(username, pswd).mLevel;
        // The level comes from the cache on auto-login; otherwise PasswordChecker rates the plain
        // password before it is hashed. A null captcha is sent as an empty string.
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/login")
                .param("username", loginName)
                .param("password", password)
                .param("passwordLevel", String.valueOf(passwordLevel))
                .param("deviceId", DeviceIdUtils.getUniqueId())
                .param("captcha", captcha == null ? "" : captcha)
                .param("captchaKey", captchaKey)
                .build()
                .execute(new Dispatcher<String>() {
                    @Override
                    public void dispatch(String body) {
                        handleLoginResult(body, callback);
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        // Transport errors and error codes report a failure with both flags false,
                        // unlike the coded replies in handleLoginResult.
                        callback.onFailure(msg, false, false);
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        callback.onFailure(msg, false, false);
                    }
                });
    }

    @Override
    public void getCaptcha(final CaptchaCallback callback) {
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/fetchCaptcha")
                .resultType(ApiRequest.RESULT_OBJECT, Captcha.class)
                .build()
                .execute(new Dispatcher<Captcha>() {
                    @Override
                    public void dispatch(Captcha captcha) {
                        // The key is stored before the callback, so a login started from onSuccess
                        // already carries it.
                        captchaKey = captcha.getCaptchaKey();
                        callback.onSuccess(captcha);
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        callback.onFailure();
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        callback.onFailure();
                    }
                });
    }

    /**
     * 保存所登录平台IP、端口到数据库
     **/
    private void saveHostInfo() {

        // Deleting every row with this address before saving leaves one row per address, holding
        // the latest port.
        for (HostBean hostBean : DataSupport.where("ip = ?", InfoCache.getIns().getLoginAddress()).find(HostBean.class)) {
            hostBean.delete();
        }

        HostBean hostBean = new HostBean();
        hostBean.setIp(InfoCache.getIns().getLoginAddress());
        hostBean.setPort(InfoCache.getIns().getLoginPort());
        hostBean.save();
    }

    /**
     * Only the success dispatch is overridden here; callback.onSuccess runs after the platform
     * password level is cached, and no failure reaches the callback from this method.
     */
    public void fetchPasswordLevel(final SimpleResultCallback callback) {
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/fetchPasswordLevel")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .resultType(ApiRequest.RESULT_OBJECT, PlatformPasswordLevel.class)
                .build()
                .execute(new Dispatcher<PlatformPasswordLevel>() {
                    @Override
                    public void dispatch(PlatformPasswordLevel platformPasswordLevel) {
                        InfoCache.getIns().setPlatformPasswordLevel(platformPasswordLevel.getPlatformPasswordLevel());
                        callback.onSuccess();
                    }
                });
    }

    /**
     * Both passwords are sent as upper-cased MD5 strings. The user id and session come from the
     * cache, so a login must have filled them first.
     */
    public void modifyPassword(final SimpleResultCallback callback, final String opw, final String npw) {
        final String oldPwd = StringUtils.md5(opw).toUpperCase();
        final String newPwd = StringUtils.md5(npw).toUpperCase();
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/modifyPassword")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("oldPassword", oldPwd)
                .param("newPassword", newPwd)
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .build()
                .execute(new Dispatcher<String>() {
                    @Override
                    public void dispatch(String body) {//处理请求成功的情况
                        handleModifyBody(body);
                    }

                    private void handleModifyBody(String body) {
                        int code = ResponseParser.parseCode(body);

                        // On success the chgPwdSuccess hook gets the cached user name before
                        // onSuccess. The one special code gets the change_pswd_wrong message; any
                        // other code uses the parser's text for it, or the generic
                        // operation_failed message when that text is empty.
                        if (code == ApiRequest.CODE_SUCCESS) {
                            chgPwdSuccess(InfoCache.getIns().getUserName());
                            callback.onSuccess();
                        } else if (code == 110401) {
                            callback.onFailure(AppContext.getString(R.string.change_pswd_wrong));
                        } else {
                            String msg = ResponseParser.getResultMessage(code);
                            callback.onFailure(TextUtils.isEmpty(msg) ? AppContext.getString(R.string.operation_failed) : msg);
                        }
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        callback.onFailure(msg);
                    }
                });
    }

    /**
     * loginName is set before the request because handleModifyAndLoginResult caches it as the user
     * name on success. userId is read from the cache, where handleLoginResult stores it for the
     * replies that require a password change.
     */
    public void modifyPasswordAndLogin(final SimpleResultCallback callback, final String username, String opw, String npw, final int level) {

        final String oldPassword = StringUtils.md5(opw).toUpperCase();
        final String newPassword = StringUtils.md5(npw).toUpperCase();
        this.loginName = username;

        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/modifyPasswordAndLogin")
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .param("username", username)
                .param("oldPassword", oldPassword)
                .param("newPassword", newPassword)
                .param("passwordLevel", String.valueOf(level))
                .param("deviceId", DeviceIdUtils.getUniqueId())
                .build()
                .execute(new Dispatcher<String>() {
                    @Override
                    public void dispatch(String body) {
                        handleModifyAndLoginBody(body);
                    }

                    private void handleModifyAndLoginBody(String body) {
                        handleModifyAndLoginResult(body, newPassword, level, callback);
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        callback.onFailure(msg);
                    }
                });
    }

    /**
     * Success caches the new upper-cased MD5 password and the given level, turns on auto-login and
     * rebuilds the modules before onSuccess; the loginSuccess and chgPwdSuccess hooks run after
     * it. Unlike handleLoginResult, this path also caches the platform password level and saves
     * the host without a visitor check. For codes not listed, the parser's text is preferred and
     * the server's msg is used when it is empty.
     */
    private void handleModifyAndLoginResult(String body, String newPassword, int passwordLevel, SimpleResultCallback callback) {
        try {
            JSONObject response = new JSONObject(body);
            int code = response.optInt("code");
            String msg = response.optString("msg");
            JSONObject data = ResponseParser.getData(response);
            switch (code) {
                case ApiRequest.CODE_SUCCESS: {
                    if (data != null) {
                        LoginData loginData = ResponseParser.parseObject(data.toString(), LoginData.class);

                        //保存已登录平台地址
                        saveHostInfo();

                        if (loginData != null) {
                            InfoCache infoCache = InfoCache.getIns();

                            infoCache.setUserName(loginName);
                            infoCache.setLoginId(loginData.getLoginId());
                            infoCache.setUserPassword(newPassword);
                            infoCache.setPasswordLevel(passwordLevel);
                            infoCache.setPlatformPasswordLevel(loginData.getPlatformPasswordLevel());
                            infoCache.setSessionId(loginData.getSessionId());
                            infoCache.setUserId(loginData.getUserId());
                            infoCache.setUserAuthority(loginData.getUserAuthority());
                            infoCache.setSkinType(loginData.getSkinType());
                            infoCache.setAutoLogin(true);
                            //验证码
                            infoCache.setAboutVerifyDetail("");

                            ModuleManager.getInstance().refresh(loginData.getModel());
                            callback.onSuccess();
                            loginSuccess(loginName);
                            chgPwdSuccess(loginName);
                        }
                    }
                    break;
                }
                case 110301: {
                    callback.onFailure(AppContext.getString(R.string.change_pswd_wrong));
                    break;
                }
                default: {
                    String resultMsg = ResponseParser.getResultMessage(code);
                    callback.onFailure(!TextUtils.isEmpty(resultMsg) ? resultMsg : msg);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success needs both a data object and a parsed LoginData. The cache then gets the name, sent
     * password and level from doLogin's fields plus the session values from the server. Turning
     * auto-login on makes the next login call skip beforeLogin and send its password unchanged.
     */
    private void handleLoginResult(String body, LoginCallback callback) {
        try {
            JSONObject response = new JSONObject(body);
            int code = response.optInt("code");
            String msg = response.optString("msg");
            JSONObject data = ResponseParser.getData(response);
            switch (code) {
                case ApiRequest.CODE_SUCCESS: {
                    if (data != null) {
                        LoginData loginData = ResponseParser.parseObject(data.toString(), LoginData.class);

                        //保存已登录平台地址，如果是游客模式登录，不保存
                        if (!InfoCache.getIns().isVisitorLogin())
                            saveHostInfo();

                        if (loginData != null) {
                            InfoCache infoCache = InfoCache.getIns();
                            infoCache.setUserName(loginName);
                            infoCache.setUserPassword(password);
                            infoCache.setPasswordLevel(passwordLevel);
                            infoCache.setSessionId(loginData.getSessionId());
                            infoCache.setUserId(loginData.getUserId());
                            infoCache.setLoginId(loginData.getLoginId());
                            infoCache.setUserAuthority(loginData.getUserAuthority());
                            infoCache.setSkinType(loginData.getSkinType());
                            infoCache.setAutoLogin(true);
                            //验证码
                            infoCache.setAboutVerifyDetail("");

                            // The modules are rebuilt before onSuccess, so they are ready when the
                            // callback runs; the device token is reported only after that.
                            ModuleManager.getInstance().refresh(loginData.getModel());
                            callback.onSuccess();
                            reportDeviceToken();
                            loginSuccess(loginName);
                        }
                    }
                    break;
                }
                case 110201: {
                    // needVerify is true only when data holds a non-empty "captcha" string. The
                    // first flag marks a credentials error. The verify detail records user name
                    // plus base URL, and a later successful login clears it.
                    boolean needVerify = data != null && data.has("captcha") && !data.getString("captcha").isEmpty();
                    callback.onFailure(AppContext.getString(R.string.username_or_passwd_error), true, needVerify);
                    if (needVerify) InfoCache.getIns().setAboutVerifyDetail(loginName + InfoCache.getIns().getBaseUrl());
                    break;
                }
                case 110202: {
                    // Each of these three replies reports a message resource through onError and
                    // caches the userId from data, which modifyPasswordAndLogin then sends.
                    callback.onError(R.string.login_modify_initial_passwd);
                    if (data != null) InfoCache.getIns().setUserId(data.optInt("userId"));
                    break;
                }
                case 110203: {
                    callback.onError(R.string.login_pswd_level_low);
                    if (data != null) InfoCache.getIns().setUserId(data.optInt("userId"));
                    break;
                }
                case 110204: {
                    callback.onError(R.string.login_pswd_overtime);
                    if (data != null) InfoCache.getIns().setUserId(data.optInt("userId"));
                    break;
                }
                case 110205: {
                    // A wrong captcha asks for verification again without marking a credentials
                    // error.
                    callback.onFailure(AppContext.getString(R.string.verify_code_error), false, true);
                    break;
                }
                case 110301: {
                    callback.onFailure(AppContext.getString(R.string.change_pswd_wrong), false, false);
                    break;
                }
                default: {
                    callback.onFailure(msg, false, false);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(final SimpleCallback callback) {
        // The token removal goes out first, while the session id is still cached; both requests
        // are asynchronous and the logout does not wait for the removal.
        removeDeviceToken();
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/logout")
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .param("username", InfoCache.getIns().getUserName())
                .param("loginId", String.valueOf(InfoCache.getIns().getLoginId()))
                .param("sessionId", InfoCache.getIns().getSessionId())
                .build()
                .execute(new Dispatcher<String>() {
                    @Override
                    public void dispatch(String body) {
                        handleLogoutBody(body);
                    }

                    public void handleLogoutBody(String body) {
                        // The logoutOperation hook runs on every outcome; only the two failure
                        // paths report main_logout_fail.
                        logoutOperation(InfoCache.getIns().getUserName());
                        callback.onSuccess();
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        logoutOperation(InfoCache.getIns().getUserName());
                        callback.onFailure(AppContext.getString(R.string.main_logout_fail));
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        logoutOperation(InfoCache.getIns().getUserName());
                        callback.onFailure(AppContext.getString(R.string.main_logout_fail));
                    }
                });
    }

    /**
     * Sends only when a token is cached, with the current session and user id; each outcome is
     * only logged.
     */
    private void reportDeviceToken() {
        String token = InfoCache.getIns().getUmengDeviceToken();
        if (token != null && !TextUtils.isEmpty(token))
            new ApiRequest.Builder()
                    .baseUrl(InfoCache.getIns().getBaseUrl())
                    .path("msp/petrel/sendDeviceInfo")
                    .param("sessionId", InfoCache.getIns().getSessionId())
                    .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                    .param("deviceToken", InfoCache.getIns().getUmengDeviceToken())
                    .param("deviceType", "3")
                    .build()
                    .execute(new Dispatcher<Object>() {
                        @Override
                        public void dispatch(Object obj) {
                            Logger.info("上报deviceToken成功！");
                        }

                        @Override
                        public void dispatchMessage(String msg) {
                            Logger.error("上报deviceToken失败！" + msg);
                        }

                        @Override
                        public void dispatchCode(int code, String msg) {
                            Logger.error("上报deviceToken出错！" + msg);
                        }
                    });
    }

    /**
     * Each outcome is only logged; logout sends its own request without waiting for this one.
     */
    private void removeDeviceToken() {
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/removeDeviceInfo")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .param("deviceToken", InfoCache.getIns().getUmengDeviceToken())
                .param("deviceType", "3")
                .build()
                .execute(new Dispatcher<Object>() {
                    @Override
                    public void dispatch(Object obj) {
                        Logger.info("删除终端信息成功！");
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        Logger.error("删除终端信息失败！" + msg);
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        Logger.error("删除终端信息出错！" + msg);
                    }
                });
    }

    /**
     * Without PlatformInfo the password is MD5-hashed. With user source 1 and a non-empty public
     * key it is RSA-encrypted from the default-charset bytes and Base64-encoded; CR and LF are
     * stripped because Base64.DEFAULT wraps lines. Any other case uses MD5, which here is not
     * upper-cased, unlike in the password-change methods.
     */
    private String encryptPassword(String pswd, PlatformInfo platformInfo) {
        String password;
        if (platformInfo == null) {
            password = StringUtils.md5(pswd);
        } else {
            if (InfoCache.getIns().getUserSource() == 1 && !TextUtils.isEmpty(platformInfo.getPublicKey())) {
                PublicKey publicKey = null;
                try {
                    publicKey = RsaUtils.parsePublicKey(platformInfo.getPublicKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] encryptData = RsaUtils.encrypt(pswd.getBytes(), publicKey);
                password = Base64.encodeToString(encryptData, Base64.DEFAULT).replaceAll("\r|\n", "");  //Base64编码 去除换行符
            } else {
                password = StringUtils.md5(pswd);
            }
        }
        return password;
    }

    @Keep
    private void chgPwdSuccess(String loginName){}

    /**
     * Empty hook called with the login name after a successful login or combined password change.
     */
    @Keep
    private void loginSuccess(String loginName) {

    }

    /**
     * Empty hook called with the cached user name after every logout response, successful or not.
     */
    @Keep
    private void logoutOperation(String userName) {

    }

}
