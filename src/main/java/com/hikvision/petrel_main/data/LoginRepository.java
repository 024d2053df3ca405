package com.hikvision.petrel_main.data;

import com.hikvision.petrel_main.data.bean.Captcha;

/**
 * Every method returns void, so outcomes come only through the callback that is passed in.
 */
public interface LoginRepository {
    void getCaptcha(CaptchaCallback callback);
    void login(String username, String password, String captcha, LoginCallback callback);
    void logout(SimpleCallback callback);

    interface CaptchaCallback {
        void onSuccess(Captcha captcha);
        void onFailure();
    }

    interface LoginCallback {
        /**
         * onSuccess reports a successful login. onFailure reports a refused one with its message and
         * two flags (wrong password, captcha needed); onError one whose password must be changed,
         * with the string resource of its message.
         */
        void onFailure(String message, boolean wrongPassword, boolean needCaptcha);
        void onSuccess();
        void onError(int messageId);
    }

    interface SimpleCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    interface SimpleResultCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }
}
