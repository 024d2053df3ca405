/*
 * Defines the two sides of a preview screen. PreviewView is what gets driven to show loading,
 * success, stop, error and tip states for a named camera. Presenter is what the screen calls for
 * stream choice, voice talk, recording, snapshots, PTZ, digital zoom and fisheye control. Many
 * presenter calls return a boolean or String so the caller can react to whether the action took
 * effect.
 */
package com.hikvision.petrel.video.player.preview;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.hikvision.petrel.playlib.model.StreamType;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.video.data.bean.DeviceInfo;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;

public interface PreviewContract {

    /**
     * Display side; loading and error states take a string resource id for the message text, and
     * getSurfaceView exposes the screen's SurfaceView through the contract.
     */
    interface PreviewView {
        void setDeviceInfo(DeviceInfo deviceInfo);

        void setPlayLoading(String cameraName, @StringRes int messageRes);

        boolean isPlayerReady();

        void showVerifyDialog();

        void setOpenVoiceTalkResult(boolean isSuccess);

        SurfaceView getSurfaceView();

        void setPlaySuccess(String cameraName);

        void setPlayStop();

        void showTipRes(@StringRes int resId);

        void setPlayError(String cameraName, @StringRes int messageRes);
    }

    /**
     * Control side; bindCamera takes a SubCamera together with its MagInfo, and the zoom, fisheye,
     * sound and record calls report their outcome through return values.
     */
    interface Presenter {

        void setStreamInfo(StreamType streamType);

        void setVerifyCode(String verifyCode);

        void startVoiceTalk(DeviceInfo deviceInfo);

        void bindCamera(SubCamera camera, MagInfo magInfo);

        long getTotalTraffic();

        boolean setSoundEnabled(boolean enabled);

        boolean closeDigitalZoom();

        String stopRecord();

        void release();

        boolean hasPtzRight();

        void stopVoiceTalk();

        boolean closeFishEyeMode();

        void pause();

        void resume();

        boolean isEzvizEnabled();

        int getFishEyeType();

        void ptzControl(int action, int command, int speed);

        StreamType getStreamInfo();

        boolean openFishEyeMode(int mode);

        /**
         * Returns whether the player took the fisheye PTZ move.
         */
        boolean handleFishEyePtz(boolean isScale, float zoom, float distance, float x, float y);

        boolean openDigitalZoom(ZoomRegion selectRegion, ZoomRegion displayRegion);

        void setFishEyePosition(float x, float y, int viewWidth, int viewHeight);

        void ptzPreset(int command, int presetIndex);

        int getPlayState();

        String saveSnapshot(Context appContext, ImageView imgSnapshot);

        boolean startRecord(Context context);
    }
}
