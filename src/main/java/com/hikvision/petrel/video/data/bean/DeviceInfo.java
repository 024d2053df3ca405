/*
 * Holds one device's connection details and channel counts, with plain getters and setters. Gson's
 * @SerializedName maps each JSON key, such as deviceIP, onto the m-prefixed field, so renaming a
 * field leaves its key unchanged but editing an annotation does not. No toString is defined.
 */
package com.hikvision.petrel.video.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 设备规格
 */
public class DeviceInfo {

    private int channelNum;
    @SerializedName("analogVoiceChannelNum")
    private int mAnalogVoiceChannelNum;
    @SerializedName("deviceIP")
    private String mDeviceIP;
    @SerializedName("deviceName")
    private String mDeviceName;
    @SerializedName("devicePassword")
    private String mDevicePassword;
    /**
     * The port is an int, so an absent key leaves it at 0.
     */
    @SerializedName("devicePort")
    private int mDevicePort;
    /**
     * deviceType is a String here, unlike the int deviceType in CameraInfo.
     */
    @SerializedName("deviceType")
    private String mDeviceType;
    @SerializedName("deviceUsername")
    private String mDeviceUsername;
    /**
     * Analog and digit voice channel counts are kept separately with no total stored; each
     * defaults to 0 when its key is absent.
     */
    @SerializedName("digitVoiceChannelNum")
    private int mDigitVoiceChannelNum;
    @SerializedName("indexCode")
    private String mIndexCode;
    @SerializedName("userCapability")
    private String mUserCapability;

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getAnalogVoiceChannelNum() {
        return mAnalogVoiceChannelNum;
    }

    public void setAnalogVoiceChannelNum(int analogVoiceChannelNum) {
        this.mAnalogVoiceChannelNum = analogVoiceChannelNum;
    }

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.mDeviceIP = deviceIP;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDevicePassword() {
        return mDevicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.mDevicePassword = devicePassword;
    }

    public int getDevicePort() {
        return mDevicePort;
    }

    public void setDevicePort(int devicePort) {
        this.mDevicePort = devicePort;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getDeviceUsername() {
        return mDeviceUsername;
    }

    public void setDeviceUsername(String deviceUsername) {
        this.mDeviceUsername = deviceUsername;
    }

    public int getDigitVoiceChannelNum() {
        return mDigitVoiceChannelNum;
    }

    public void setDigitVoiceChannelNum(int digitVoiceChannelNum) {
        this.mDigitVoiceChannelNum = digitVoiceChannelNum;
    }

    public String getIndexCode() {
        return mIndexCode;
    }

    public void setIndexCode(String indexCode) {
        this.mIndexCode = indexCode;
    }

    public String getUserCapability() {
        return mUserCapability;
    }

    public void setUserCapability(String userCapability) {
        this.mUserCapability = userCapability;
    }
}
