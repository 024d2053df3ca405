/*
 * Switches logging on or off in the native streaming SDKs and starts them: initSdks brings up
 * MCRSDK, the RTSP and talk clients and HCNetSDK, and initEzvizSdk starts EZOpenSDK with the given
 * app key.
 */
package com.hikvision.petrel.playlib;

import android.app.Application;

import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.talk.TalkClientSDK;
import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EZOpenSDK;

public class PlayerLib {
    /**
     * 是否开启SDK库的日志功能
     */
    public static void setLogEnabled(boolean isEnable) {
        // Enabling passes level 1 to MCRSDK and 3 to HCNetSDK, and disabling passes 0 to both.
        if (isEnable) {
            MCRSDK.setPrint(1, null);
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, null, true);
        } else {
            MCRSDK.setPrint(0, null);
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(0, null, true);
        }
    }

    public static void initSdks() {
        MCRSDK.init();
        RtspClient.initLib();
        TalkClientSDK.initLib();
        HCNetSDK.getInstance().NET_DVR_Init();
    }

    /**
     * 初始化萤石的SDK
     */
    public static void initEzvizSdk(Application app, String appKey){
        EZOpenSDK.initLib(app, appKey, "");
    }
}
