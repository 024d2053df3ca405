/*
 * Mutable holder for one camera's playback session: session and camera ids, device ids, the stream
 * server address with its stream, HTTP and talk ports, zone, permission and cascade values, and
 * the state of a paged record query. It defines only plain getters and setters with no checks.
 * cameraName, deviceId, deviceNetId and magHttpPort can be set but have no getter, so outside code
 * sees them only through toString.
 */
package com.hikvision.petrel.playlib.model;

import android.util.SparseArray;

/**
 * 播放实体类
 */
public class PlayInfo {

    /**
     * 会话ID
     */
    private String sessionId;

    /**
     * 实体ID
     */
    private String cameraId;

    /**
     * 实体名
     */
    private String cameraName;

    /**
     * 设备ID
     */
    private int deviceId;

    /**
     * 设备网络ID
     */
    private int deviceNetId;


    /**
     * 流服务器IP
     */
    private String magServerIp;

    /**
     * 流服务端口
     */
    private String magStreamPort;

    /**
     * http服务端口
     */
    private String magHttpPort;

    /**
     * 语音服务端口
     */
    private String magTalkPort;

    /**
     * 实体所属区域ID
     */
    private int netZoneId;

    /**
     * 用户对此实体的权限
     */
    private int userAuthority;

    /**
     * 级联标志
     */
    private int cascadeFlag;

    private String gbSysCode;

    /**
     * No initial value is given, so a new instance starts with enabled false.
     */
    private boolean enabled;

    /**
     * 录像当前查询到的段ID
     */
    private int queryRecordPos;

    private String queryGuid;

    /**
     * guid列表
     */
    private SparseArray<String> guidArray;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceNetId(int deviceNetId) {
        this.deviceNetId = deviceNetId;
    }

    public String getMagServerIp() {
        return magServerIp;
    }


    public void setMagServerIp(String magServerIp) {
        this.magServerIp = magServerIp;
    }

    /**
     * Ports are kept as text exactly as given; nothing here checks that they parse as numbers.
     */
    public String getMagStreamPort() {
        return magStreamPort;
    }

    public void setMagStreamPort(String magStreamPort) {
        this.magStreamPort = magStreamPort;
    }

    public void setMagHttpPort(String magHttpPort) {
        this.magHttpPort = magHttpPort;
    }

    public String getMagTalkPort() {
        return magTalkPort;
    }

    public void setMagTalkPort(String magTalkPort) {
        this.magTalkPort = magTalkPort;
    }

    public int getNetZoneId() {
        return netZoneId;
    }

    public void setNetZoneId(int netZoneId) {
        this.netZoneId = netZoneId;
    }

    public int getUserAuthority() {
        return userAuthority;
    }

    public void setUserAuthority(int userAuthority) {
        this.userAuthority = userAuthority;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }

    public void setCascadeFlag(int cascadeFlag) {
        this.cascadeFlag = cascadeFlag;
    }

    public String getGbSysCode() {
        return gbSysCode;
    }

    public void setGbSysCode(String gbSysCode) {
        this.gbSysCode = gbSysCode;
    }

    public int getQueryRecordPos() {
        return queryRecordPos;
    }

    public void setQueryRecordPos(int queryRecordPos) {
        this.queryRecordPos = queryRecordPos;
    }

    public String getQueryGuid() {
        return queryGuid;
    }

    public void setQueryGuid(String queryGuid) {
        this.queryGuid = queryGuid;
    }

    /**
     * Returns the stored SparseArray itself rather than a copy, so changes made through it show up
     * in this object; it is null until setGuidArray is called.
     */
    public SparseArray<String> getGuidArray() {
        return guidArray;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to it are seen here
     * too.
     */
    public void setGuidArray(SparseArray<String> guidArray) {
        this.guidArray = guidArray;
    }

    @Override
    public String toString() {
        // Prints every field, including those without getters; an unset string prints as null
        // inside the quotes, for example sessionId='null'.
        return "PlayInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", cameraId='" + cameraId + '\'' +
                ", cameraName='" + cameraName + '\'' +
                ", deviceId=" + deviceId +
                ", deviceNetId=" + deviceNetId +
                ", magServerIp='" + magServerIp + '\'' +
                ", magStreamPort='" + magStreamPort + '\'' +
                ", magHttpPort='" + magHttpPort + '\'' +
                ", magTalkPort='" + magTalkPort + '\'' +
                ", netZoneId=" + netZoneId +
                ", userAuthority=" + userAuthority +
                ", cascadeFlag=" + cascadeFlag +
                ", gbSysCode='" + gbSysCode + '\'' +
                ", queryRecordPos=" + queryRecordPos +
                ", queryGuid='" + queryGuid + '\'' +
                ", guidArray=" + guidArray +
                '}';
    }
}
