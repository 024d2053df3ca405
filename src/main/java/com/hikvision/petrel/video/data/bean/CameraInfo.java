/*
 * Plain mutable holder for one camera's attributes, with a getter and setter per field and no
 * other logic. Each setter stores its argument as given and nothing checks or links values, so
 * ints read 0 and Strings read null until set. Its first eight fields match SubCamera's by name
 * and type, but nothing here converts between the two. No toString is overridden, so string output
 * is the default Object form.
 */
package com.hikvision.petrel.video.data.bean;

/**
 * 摄像头信息
 */

public class CameraInfo {

    /**
     * Flags such as isOnline, cascadeFlag and ezvizFlag are ints, not booleans, and the class
     * gives no meaning to particular values, so callers decide what 0 and non-zero mean.
     */
    private int id;
    private String name;
    private int isOnline;
    private String sysCode;
    private String userCapability;
    private int cascadeFlag;
    private int ezvizFlag;
    private String ezvizSysCode;

    /**
     * authTokenFlag and authToken are set independently: setting the token does not change the
     * flag, so code that reads one should not assume the other agrees.
     */
    private String guid;
    private int authTokenFlag;
    private int extraSupport;
    private String authToken;

    /**
     * deviceId, deviceNetId and channelNo are separate ints with no derived link here; a channelNo
     * of 0 looks the same as a channel that was never set.
     */
    private int deviceId;
    private int deviceNetId;
    private String gbSysCode;
    private int cameraType;
    private int channelNo;
    /**
     * recordPos has the same name and String type as RecordQueryParams.recordPos.
     */
    private String recordPos;
    private int groupId;

    private int collectedFlag;

    /**
     * eagleEyeType and fishEyeType are independent int codes, and each reads 0 if unset.
     */
    private int eagleEyeType;
    private int fishEyeType;

    /**
     * Coordinates are kept as text, not numbers, so parsing and any range check (for example
     * latitude within -90 to 90) is left to the caller; both are null until set.
     */
    private String longitude;
    private String latitude;

    private String ezvizSerialNum;
    /**
     * deviceType is an int here, while DeviceInfo holds deviceType as a String, so the two cannot
     * be copied into each other without conversion.
     */
    private int deviceType;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setCascadeFlag(int cascadeFlag) {
        this.cascadeFlag = cascadeFlag;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }

    public void setEzvizFlag(int ezvizFlag) {
        this.ezvizFlag = ezvizFlag;
    }

    public int getEzvizFlag() {
        return ezvizFlag;
    }

    public String getEzvizSysCode() {
        return ezvizSysCode;
    }

    public void setEzvizSysCode(String ezvizSysCode) {
        this.ezvizSysCode = ezvizSysCode;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getDeviceNetId() {
        return deviceNetId;
    }

    public void setDeviceNetId(int deviceNetId) {
        this.deviceNetId = deviceNetId;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setGbSysCode(String gbSysCode) {
        this.gbSysCode = gbSysCode;
    }

    public String getGbSysCode() {
        return gbSysCode;
    }

    public void setRecordPos(String recordPos) {
        this.recordPos = recordPos;
    }

    public String getRecordPos() {
        return recordPos;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    public void setAuthTokenFlag(int authTokenFlag) {
        this.authTokenFlag = authTokenFlag;
    }

    public int getAuthTokenFlag() {
        return authTokenFlag;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setExtraSupport(int extraSupport) {
        this.extraSupport = extraSupport;
    }

    public int getExtraSupport() {
        return extraSupport;
    }

    public void setFishEyeType(int fishEyeType) {
        this.fishEyeType = fishEyeType;
    }

    public int getFishEyeType() {
        return fishEyeType;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getCollectedFlag() {
        return collectedFlag;
    }

    public void setCollectedFlag(int collectedFlag) {
        this.collectedFlag = collectedFlag;
    }

    public int getEagleEyeType() {
        return eagleEyeType;
    }

    public void setEagleEyeType(int eagleEyeType) {
        this.eagleEyeType = eagleEyeType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getEzvizSerialNum() {
        return ezvizSerialNum;
    }

    public void setEzvizSerialNum(String ezvizSerialNum) {
        this.ezvizSerialNum = ezvizSerialNum;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
