/*
 * Holds five strings read through Gson's @SerializedName, where each JSON key is the field name
 * without the m prefix. Getters and setters store and return values unchanged, and each field
 * reads null when its key is absent.
 */
package com.hikvision.petrel.video.data.bean;

import com.google.gson.annotations.SerializedName;

public class EzvizInfo {

    @SerializedName("appKey")
    private String mAppKey;
    @SerializedName("bindMobile")
    private String mBindMobile;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("privateKey")
    private String mPrivateKey;
    @SerializedName("username")
    private String mUsername;

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        this.mAppKey = appKey;
    }

    public String getBindMobile() {
        return mBindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.mBindMobile = bindMobile;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.mPrivateKey = privateKey;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    @Override
    public String toString() {
        // Each value is written inside single quotes, so a null field prints as 'null', for
        // example mUsername='null'; the labels use the Java field names, not the JSON keys.
        return "EzvizInfo{" +
                "mAppKey='" + mAppKey + '\'' +
                ", mBindMobile='" + mBindMobile + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mPrivateKey='" + mPrivateKey + '\'' +
                ", mUsername='" + mUsername + '\'' +
                '}';
    }
}
