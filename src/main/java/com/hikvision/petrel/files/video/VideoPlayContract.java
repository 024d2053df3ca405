/*
 * Defines the two sides of video playback. The view passes surface changes and user actions to
 * Presenter, and the presenter drives the player and calls back into View to start the progress
 * display, show toasts or close the screen.
 */
package com.hikvision.petrel.files.video;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.hikvision.petrel.common.base.ActionCallback;
import com.hikvision.petrel.common.base.MvpView;

public interface VideoPlayContract {

    interface Presenter extends ActionCallback {

        long getDuration();

        int getPosition();

        boolean pause();

        boolean resume();

        void stop();

        /**
         * The view's seek bar calls this with a fraction of the duration, from 0 to 1.
         */
        boolean seekTo(double progress);

        boolean setSurface(SurfaceHolder surfaceHolder);

        String captureImage(Context context, ImageView flashView);

        boolean setSoundEnabled(boolean soundEnabled);
    }

    interface View extends MvpView<Presenter> {

        boolean isAttached();

        void close();

        void startPlayback();

        void showToast(@StringRes int resId);

        SurfaceView getSurfaceView();
    }

}
