/*
 * Persistable copy of a SubCamera: extending LitePal's DataSupport lets instances be stored as
 * database rows. The constructor copies SubCamera's eight fields, and convertToSubCamera copies
 * them back, so a SubCamera survives the round trip with the same values. Each row also records
 * the server address and user name current at construction, which lets stored rows be told apart
 * per user.
 */
package com.hikvision.petrel.video.data.bean;

import com.hikvision.petrel.common.data.InfoCache;

import org.litepal.crud.DataSupport;

public class LocalSubCamera extends DataSupport{

    private int subId;
    private String name;
    private int isOnline;
    private String sysCode;
    private String userCapability;
    private int cascadeFlag;
    private int ezvizFlag;
    private String ezvizSysCode;

    //固定为当前服务器地址和用户名,用来区分用户
    private String serAddress = InfoCache.getIns().getBaseUrl();
    private String userName = InfoCache.getIns().getUserName();

    /**
     * Passing null throws NullPointerException at the first getter call. The camera's id is stored
     * as subId, not in a field named id.
     */
    public LocalSubCamera(SubCamera camera){
        this.subId = camera.getId();
        this.name = camera.getName();
        this.isOnline = camera.getIsOnline();
        this.userCapability = camera.getUserCapability();
        this.cascadeFlag = camera.getCascadeFlag();
        this.sysCode = camera.getSysCode();
        this.ezvizFlag = camera.getEzvizFlag();
        this.ezvizSysCode = camera.getEzvizSysCode();
    }

    /**
     * Builds a new SubCamera on each call. serAddress and userName are not carried over, and subId
     * goes back in as the camera id, so an instance built from a camera with id 7 yields a
     * SubCamera with id 7.
     */
    public SubCamera convertToSubCamera(){
        SubCamera camera = new SubCamera();
        camera.setIsOnline(isOnline);
        camera.setCascadeFlag(cascadeFlag);
        camera.setEzvizFlag(ezvizFlag);
        camera.setEzvizSysCode(ezvizSysCode);
        camera.setUserCapability(userCapability);
        camera.setSysCode(sysCode);
        camera.setName(name);
        camera.setId(subId);
        return camera;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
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

    public String getSerAddress() {
        return serAddress;
    }

    public void setSerAddress(String serAddress) {
        this.serAddress = serAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
