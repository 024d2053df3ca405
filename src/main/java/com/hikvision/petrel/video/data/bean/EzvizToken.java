package com.hikvision.petrel.video.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Access token of the cloud account, handed to the players before a cloud device is played.
 */
public class EzvizToken {

    @SerializedName("accessToken")
    private String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "EzvizToken{" +
                "mAccessToken='" + mAccessToken + '\'' +
                '}';
    }
}
