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
         * onCancel reports a successful login. onSuccess reports a refused one with its message and
         * two flags (wrong password, captcha needed); onError one whose password must be changed,
         * with the string resource of its message.
         */
        void onSuccess(String userName, boolean hsAppAuth, boolean pwdRest);
        void onCancel();
        void onError(int errorCode);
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
