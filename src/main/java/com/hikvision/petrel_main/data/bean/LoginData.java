/*
 * Holds the fields of a login result as mutable properties with pass-through getters and setters
 * and no checks, so unset ints read 0 and references null. It mirrors LoginBean but adds
 * platformPasswordLevel and keeps the authorisation entries as a List of SubModule, whose
 * subSystemCode is an int rather than the String used by LoginModel.
 */
package com.hikvision.petrel_main.data.bean;

import java.util.List;

public class LoginData {
    private int appNetId;// 统一平台AppNetId
    private int loginId;// 统一平台loginId
    private int skinType;// 皮肤类型
    /**
     * The list is kept by reference: getModel returns the stored list itself, so a caller that
     * adds or removes entries changes this object's contents, and it stays null until setModel is
     * called.
     */
    private List<SubModule> model;// 视图库平台授权信息model字段
    private String sessionId;// 用户登录sessionId
    private int lifeTime;
    private String platformId;
    private int userAuthority;// 用户权限
    private int userId;// 当前登录用户ID
    /**
     * Kept as a plain int with no range check, so any value set is returned as is.
     */
    private int platformPasswordLevel;// 密码安全等级

    public int getPlatformPasswordLevel() {
        return platformPasswordLevel;
    }

    public void setPlatformPasswordLevel(int platformPasswordLevel) {
        this.platformPasswordLevel = platformPasswordLevel;
    }

    public int getUserAuthority() {
        return userAuthority;
    }

    public void setUserAuthority(int userAuthority) {
        this.userAuthority = userAuthority;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public int getAppNetId() {
        return appNetId;
    }

    public void setAppNetId(int appNetId) {
        this.appNetId = appNetId;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public List<SubModule> getModel() {
        return model;
    }

    public void setModel(List<SubModule> model) {
        this.model = model;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
