/*
 * Declares the callback a camera info request reports to: success with the loaded info, failure
 * with an error id and camera, and an attachment check.
 */
package com.hikvision.petrel.video.adapter;

import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;

public interface CameraCallbacks {

    /**
     * 获取监控点信息的回调
     */
    interface CameraCallback {

        /**
         * 获取成功
         */
        void onCameraInfo(CameraInfo info);

        void onCameraFailed(int errorId, String error, SubCamera camera);

        /**
         * 此回调是否还有效
         */
        boolean isAttached();
    }
}
