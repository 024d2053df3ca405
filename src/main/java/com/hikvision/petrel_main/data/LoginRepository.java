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
         * Success hands back the user name and two flags, while a failed login carries only an int
         * error code.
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
