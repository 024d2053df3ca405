/*
 * Basic camera record with eight fields and a getter and setter for each. LocalSubCamera copies
 * all eight in both directions and CameraSum holds a list of these. A field added here must also
 * be added to LocalSubCamera's constructor and convertToSubCamera, or its value is lost when the
 * camera is stored and read back.
 */
package com.hikvision.petrel.video.data.bean;

public class SubCamera {

    private int id;
    private String name;
    private int isOnline;
    private String sysCode;
    private String userCapability;
    private int cascadeFlag;
    private int ezvizFlag;
    private String ezvizSysCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }

    public void setCascadeFlag(int cascadeFlag) {
        this.cascadeFlag = cascadeFlag;
    }

    public int getEzvizFlag() {
        return ezvizFlag;
    }

    public void setEzvizFlag(int ezvizFlag) {
        this.ezvizFlag = ezvizFlag;
    }

    public String getEzvizSysCode() {
        return ezvizSysCode;
    }

    public void setEzvizSysCode(String ezvizSysCode) {
        this.ezvizSysCode = ezvizSysCode;
    }

    @Override
    public String toString() {
        // Strings are single-quoted and ints are not, so a default instance prints as
        // SubCamera{id=0, name='null', isOnline=0, sysCode='null', and so on.
        return "SubCamera{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isOnline=" + isOnline +
                ", sysCode='" + sysCode + '\'' +
                ", userCapability='" + userCapability + '\'' +
                ", cascadeFlag=" + cascadeFlag +
                ", ezvizFlag=" + ezvizFlag +
                ", ezvizSysCode='" + ezvizSysCode + '\'' +
                '}';
    }
}
