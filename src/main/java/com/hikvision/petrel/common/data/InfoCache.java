/*
 * Persists login, session, user and playback settings as key-value pairs in a private
 * SharedPreferences file named "petrel_info", shared through one lazily created instance. Each
 * setter opens an editor, writes one key and calls apply(), so later reads through the same
 * preferences object see the value at once while the disk write happens in the background. Each
 * getter reads one key and returns a fixed default when the key was never written. The login
 * address, the login port and the base URL are stored under separate keys, and no setter updates
 * the others, so callers that change the server must write each of them.
 */
package com.hikvision.petrel.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.hikvision.petrel.common.util.AppContext;

public class InfoCache {
    /**
     * Obtained once in the constructor and reused by every accessor, so all reads and writes go to
     * the same preferences file.
     */
    private SharedPreferences prefs;

    /**
     * AppContext must already hold a usable context when getIns() is first called, because that
     * call is what runs this constructor.
     */
    private InfoCache() {
        prefs = AppContext.getContext().getSharedPreferences("petrel_info", Context.MODE_PRIVATE);
    }

    @Keep
    public static InfoCache getIns() {
        return InstanceHolder.INSTANCE;
    }

    public void setLoginAddress(String loginAddress) {
        prefs.edit().putString("login_address", loginAddress).apply();
    }

    public String getLoginAddress() {
        return prefs.getString("login_address", "");
    }

    public void setLoginPort(String loginPort) {
        prefs.edit().putString("login_port", loginPort).apply();
    }

    public String getLoginPort() {
        // The port is kept as a string, and 443 is returned until a port has been saved.
        return prefs.getString("login_port", "443");
    }

    public void setBaseUrl(String address, String port) {
        prefs.edit().putString("base_url", "https://" + address + ":" + port + "/").apply();
    }

    public String getBaseUrl() {
        return prefs.getString("base_url", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public void setUserName(String username) {
        prefs.edit().putString("user_name", username).apply();
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs.edit().putBoolean("auto_login", autoLogin).apply();
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("auto_login", false);
    }

    public void setUserPassword(String password) {
        prefs.edit().putString("user_password", password).apply();
    }

    public String getUserPassword() {
        return prefs.getString("user_password", "");
    }

    public int getStreamType() {
        // Defaults to 1, unlike the other integer settings here, which default to 0.
        return prefs.getInt("stream_type", 1);
    }

    public void setStreamType(int streamType) {
        prefs.edit().putInt("stream_type", streamType).apply();
    }

    public boolean isMessagePush() {
        return prefs.getBoolean("is_message_push", false);
    }

    public boolean isDecode() {
        return prefs.getBoolean("is_decode", false);
    }

    public void setDecode(boolean decode) {
        prefs.edit().putBoolean("is_decode", decode).apply();
    }

    /**
     * Kept separately from password_level, and both default to 0, which
     * PasswordChecker.getLevelString maps to the low label.
     */
    public int getPlatformPasswordLevel() {
        return prefs.getInt("platform_password_level", 0);
    }

    public void setPlatformPasswordLevel(int platformPasswordLevel) {
        prefs.edit().putInt("platform_password_level", platformPasswordLevel).apply();
    }

    public int getPasswordLevel() {
        return prefs.getInt("password_level", 0);
    }

    public void setPasswordLevel(int passwordLevel) {
        prefs.edit().putInt("password_level", passwordLevel).apply();
    }

    public String getSessionId() {
        return prefs.getString("session_id", "");
    }

    public void setSessionId(String sessionId) {
        prefs.edit().putString("session_id", sessionId).apply();
    }

    public int getUserId() {
        return prefs.getInt("user_id", 0);
    }

    public void setUserId(int uid) {
        prefs.edit().putInt("user_id", uid).apply();
    }

    public int getUserAuthority() {
        return prefs.getInt("user_authority", 0);
    }

    public void setUserAuthority(int userAuthority) {
        prefs.edit().putInt("user_authority", userAuthority).apply();
    }

    public int getZoneNetId() {
        return prefs.getInt("zone_net_id", 0);
    }

    public void setZoneNetId(int zoneNetId) {
        prefs.edit().putInt("zone_net_id", zoneNetId).apply();
    }

    public int getLoginId() {
        return prefs.getInt("login_id", 0);
    }

    public void setLoginId(int loginId) {
        prefs.edit().putInt("login_id", loginId).apply();
    }

    public void setSkinType(int skinType) {
        prefs.edit().putInt("skin_type", skinType).apply();
    }

    public int getSkinType() {
        return prefs.getInt("skin_type", 0);
    }

    public void setMainModelWork(String modelName) {
        prefs.edit().putString("main_model_work", modelName).apply();
    }

    public void setUserSource(int userSourceType) {
        prefs.edit().putInt("user_source", userSourceType).apply();
    }

    public int getUserSource() {
        return prefs.getInt("user_source", 0);
    }

    @Keep
    public boolean isVisitorLogin() {
        return prefs.getBoolean("login_visitor", false);
    }

    public void setLoginVisitor(boolean loginVisitor) {
        prefs.edit().putBoolean("login_visitor", loginVisitor).apply();
    }

    /**
     * Defaults to true when unset, as do the direct playback, video flow and intelligent detection
     * flags below.
     */
    public boolean isEzvizDirectPreview() {
        return prefs.getBoolean("ezviz_direct_preview", true);
    }

    public void setEzvizDirectPreview(boolean ezvizDirectPreview) {
        prefs.edit().putBoolean("ezviz_direct_preview", ezvizDirectPreview).apply();
    }

    public void setEzvizDirectPlayback(boolean ezvizDirectPlayback) {
        prefs.edit().putBoolean("ezviz_direct_playback", ezvizDirectPlayback).apply();
    }

    public boolean isEzvizDirectPlayback() {
        return prefs.getBoolean("ezviz_direct_playback", true);
    }

    public boolean isVideoFlow() {
        return prefs.getBoolean("video_flow", true);
    }

    public void setVideoFlow(boolean videoFlow) {
        prefs.edit().putBoolean("video_flow", videoFlow).apply();
    }

    public boolean isVideoOverFlow() {
        return prefs.getBoolean("video_over_flow", false);
    }

    public void setVideoOverFlow(boolean videoOverFlow) {
        prefs.edit().putBoolean("video_over_flow", videoOverFlow).apply();
    }

    public String getBaseVersion() {
        return prefs.getString("base_version", "");
    }

    public void setBaseVersion(String baseVersion) {
        prefs.edit().putString("base_version", baseVersion).apply();
    }

    public String getUmengDeviceToken() {
        return prefs.getString("umeng_device_token", "");
    }

    public boolean isIntelligentDetection() {
        return prefs.getBoolean("intelligent_detection", true);
    }

    public void setIntelligentDetection(boolean intelligentDetection) {
        prefs.edit().putBoolean("intelligent_detection", intelligentDetection).apply();
    }

    public boolean isDeviceDirectlyConnect() {
        return prefs.getBoolean("device_directly_connect", false);
    }

    public void setDeviceDirectlyConnect(boolean directlyConnect) {
        prefs.edit().putBoolean("device_directly_connect", directlyConnect).apply();
    }

    public void setWindowMode(int mode) {
        prefs.edit().putInt("window_mode", mode).apply();
    }

    public int getWindowMode() {
        return prefs.getInt("window_mode", 0);
    }

    public void setAboutVerifyDetail(String verifyDetail) {
        prefs.edit().putString("about_verify_detail", verifyDetail).apply();
    }

    public String getAboutVerifyDetail() {
        return prefs.getString("about_verify_detail", "");
    }

    /**
     * Not loaded until getIns() first reads INSTANCE, which delays creating the preferences until
     * then.
     */
    private static class InstanceHolder {
        private static final InfoCache INSTANCE = new InfoCache();
    }
}
