/*
 * Declares the video-side data calls: camera, device and server lookups, pan-tilt-zoom commands,
 * recording queries, Ezviz account and token fetches, and local storage of Ezviz verify codes
 * keyed by device serial. Lookups answer through DataCallback and recording queries through
 * RecordCallback, while the two verify-code methods return their result directly.
 */
package com.hikvision.petrel.video.data;

import android.support.annotation.StringRes;

import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.DeviceInfo;
import com.hikvision.petrel.video.data.bean.EzvizInfo;
import com.hikvision.petrel.video.data.bean.EzvizToken;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.record.RecordInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 视频相关的数据访问接口
 */
public interface VideoApi {

    /**
     * Carries either the records found or a string resource id for a message to show, never a
     * server error code.
     */
    interface RecordCallback {

        void onRecordsFound(RecordInfo recordInfo);

        void onMessage(@StringRes int res);
    }

    void getServerInfo(DataCallback<ServerInfo> callback);

    void getCameraInfo(String cameraSysCode, DataCallback<CameraInfo> callback);

    void getDeviceInfo(int deviceId, DataCallback<DeviceInfo> callback);

    void ptzControl(PlayInfo playInfo, int action, int command, int speed);

    /**
     * Preset form of the PTZ command; the four-argument form moves with a speed instead. Neither
     * form returns a result.
     */
    void ptzControl(PlayInfo playInfo, int command, int presetIndex);

    void queryRecords(PlayInfo playInfo, Calendar begin, Calendar end, RecordCallback callback);

    void getEzvizInfo(DataCallback<EzvizInfo> callback);

    void getEzvizToken(DataCallback<EzvizToken> callback);

    List<EzvizVerifyCode> getVerifyCodes(String deviceSerial);

    /**
     * In VideoApiImpl, true means a new row was created and false means an existing row for the
     * serial was updated.
     */
    boolean saveVerifyCode(String deviceSerial, String verifyCode);
}
