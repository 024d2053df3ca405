package com.hikvision.petrel_main.data.bean;

/**
 * fetchCaptcha的返回数据
 * <p>
 * Parsed from the reply by field name: captcha is the code the login page draws, captchaKey
 * identifies it and goes back to the server with the login.
 */
public class Captcha {
    private String captcha;// 验证码
    private String captchaKey;// 验证码标识

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }
}
