/*
 * Declares both sides of a playback screen. PlaybackView holds the callbacks that report loading,
 * success, error and end, and that ask for a verification code. PlaybackEngine holds the commands
 * a view issues to start, seek, pause, record, zoom, capture and release playback.
 * PlaybackWindowView implements the view side and holds a PlaybackPresenter as its engine.
 */
package com.hikvision.petrel.video.player.playback;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.RecordQueryParams;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.record.RecordInfo;

import java.util.Calendar;

/**
 * 回放控制器。<br/>
 * Playback controller.
 */

public interface PlaybackController {

    interface PlaybackView {
        void showToast(@StringRes int stringId);

        /**
         * Tells the engine side whether the view can still take updates; PlaybackWindowView sets
         * it true on attach and false on detach.
         */
        boolean isAttached();

        SurfaceView getSurfaceView();

        void setPlayLoading(String name);

        void setPlaySuccess(String name);

        void setPlayError(String name, @StringRes int resId);

        void setPlayEnd(String name);

        void hidePlayer();

        void showVerifyDialog();
    }

    interface PlaybackEngine {

        void startPlaybackByParams(RecordQueryParams queryParams);

        void startPlaybackByCamera(SubCamera camera, MagInfo magInfo);

        void startPlayback(String cameraSysCode, String channelName, String recordStartTime, String channelIndex, String extraParam);

        boolean isEzvizEnabled();

        boolean disableZoom();

        boolean setZoom(ZoomRegion region, ZoomRegion window);

        void setSpeed(int speed);

        /**
         * The window view reads these status codes directly: only 3 unmasks its feature flags, and
         * 3 or 2 triggers stop and release on detach.
         */
        int getPlayerStatus();

        String stopRecording();

        long getPlayTime();

        RecordQueryParams getQueryParams();

        RecordInfo getRecordInfo();

        void verifyDevice(String verifyCode);

        String capture(Context context, ImageView flashView);

        void seekTo(Calendar calendar);

        /**
         * The view treats itself as paused only when this returns true.
         */
        boolean pausePlayback();

        boolean resumePlayback();

        void stopPlayback();

        void restartPlayback();

        /**
         * When enabling, the view keeps the returned value as its sound flag.
         */
        boolean setSoundEnabled(boolean enable);

        boolean startRecording(Context context);

        void releasePlayer();
    }
}
