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

/**
 * Groups the preview screen's two sides: PreviewView is what the presenter calls back into, and
 * Presenter is what the view calls.
 */
public interface PreviewContract {

    interface PreviewView {
        void setDeviceInfo(DeviceInfo deviceInfo);

        void showErrorMessage(String error, @StringRes int right);

        boolean isPlayerReady();

        void showLoading();

        void setOpenVoiceTalkResult(boolean isSuccess);

        SurfaceView getSurfaceView();

        void setPlaySuccess(String bgPic);

        void setPlayStop();

        void showTipRes(@StringRes int resId);

        void setPlayError(String error, @StringRes int right);
    }

    interface Presenter {

        /**
         * Paired with getStreamInfo, which returns the StreamType stored here.
         */
        void setStreamInfo(StreamType status);

        void setTitle(String title);

        void bindDevice(DeviceInfo deviceInfo);

        void bindCamera(SubCamera curCameraInfo, MagInfo organization);

        long getPlayTime();

        boolean setSoundEnabled(boolean isEnable);

        boolean isSoundOn();

        String getStreamUrl();

        void release();

        boolean isRecording();

        void stopRecord();

        boolean isFullScreen();

        void pause();

        void resume();

        boolean isPlaying();

        int getWindowIndex();

        void setPtzPosition(int xPosition, int yPosition, int mPosition);

        StreamType getStreamInfo();

        boolean isSupported(int capturePicture);

        /**
         * Returns whether electronic zoom started; callers must handle false.
         */
        boolean startElectronicZoom(boolean fullScreen, float centerX, float centerY,
                                    float region, float ratio);

        boolean isSameStream(ZoomRegion oldData, ZoomRegion newData);

        void scaleTo(float centerX, float centerY, int rNumber, int cNumber);

        void setWindowRatio(int mWindowIndex, int winSetRatio);

        int getPlayState();

        String saveSnapshot(Context appContext, ImageView imgSnapshot);

        boolean checkPermission(Context appContext);
    }
}
