/*
 * Holds the fields of a login result as plain mutable properties: each setter stores its argument
 * and each getter returns it unchanged, with no validation, so unset int fields read as 0 and
 * unset references as null. Unlike LoginData it carries no password level and keeps its
 * authorisation entries as a LoginModel array rather than a list of SubModule.
 */
package com.hikvision.petrel_main.data.bean;

public class LoginBean {
    private int appNetId;// 统一平台AppNetId
    private int loginId;// 统一平台loginId
    private int skinType;// 皮肤类型
    /**
     * The array is stored and returned by reference, so changes made through getModel, or to the
     * array passed to setModel, are seen by this object too.
     */
    private LoginModel[] model;// 视图库平台授权信息model字段
    private String sessionId;// 用户登录sessionId
    private int lifeTime;
    private String platformId;
    private int userAuthority;// 用户权限
    private int userId;// 当前登录用户ID

    public int getAppNetId() {
        return appNetId;
    }

    public void setAppNetId(int appNetId) {
        this.appNetId = appNetId;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public LoginModel[] getModel() {
        return model;
    }

    public void setModel(LoginModel[] model) {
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

    public int getUserAuthority() {
        return userAuthority;
    }

    public void setUserAuthority(int userAuthority) {
        this.userAuthority = userAuthority;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
