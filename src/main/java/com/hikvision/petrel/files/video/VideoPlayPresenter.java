/*
 * Connects the playback view to a LocalVideoPlayer for one LocalPicture. onTrigger starts playback
 * on the view's surface. The playing flag becomes true only when the first frame arrives, and
 * every other call depends on it: before then, or after stop, an error or event 256, the methods
 * return false, -1 or null without touching the player. Player callbacks act only while the view
 * is still attached.
 */
package com.hikvision.petrel.files.video;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.playlib.player.LocalPlayCallback;
import com.hikvision.petrel.playlib.player.LocalVideoPlayer;

public class VideoPlayPresenter implements
        VideoPlayContract.Presenter,
        LocalPlayCallback {

    /**
     * True from the first frame until stop, an error or event 256.
     */
    private boolean playing = false;

    private VideoPlayContract.View view;

    private LocalVideoPlayer player;

    private LocalPicture picture;

    /**
     * Registers itself with the view here, so constructing it is enough to connect the two.
     */
    public VideoPlayPresenter(VideoPlayContract.View view, LocalPicture picture) {
        this.view = view;
        this.picture = picture;
        this.view.setPresenter(this);
        this.player = new LocalVideoPlayer();
    }

    @Override
    public void onTrigger() {
        // With no item or no video path there is nothing to play, and the user gets a not-found
        // toast instead.
        if (picture != null && !TextUtils.isEmpty(picture.getVideoPath())) {
            player.playVideo(this,
                    picture.getVideoPath(), view.getSurfaceView().getHolder());
        } else {
            view.showToast(R.string.file_not_exist);
        }
    }

    @Override
    public void stop() {
        playing = false;
        player.stopVideo();
    }

    @Override
    public boolean seekTo(double progress) {
        return playing && player.setPlayTime(progress);
    }

    @Override
    public long getDuration() {
        return !playing ? -1 : player.getTotalTime();
    }

    @Override
    public boolean pause() {
        return playing && player.pause();
    }

    @Override
    public boolean resume() {
        return playing && player.resume();
    }

    @Override
    public boolean setSurface(SurfaceHolder surfaceHolder) {
        return playing && player.setVideoWindow(surfaceHolder);
    }

    @Override
    public String captureImage(Context context, ImageView flashView) {
        return !playing ? null : player.capture("", flashView, context);
    }

    @Override
    public boolean setSoundEnabled(boolean soundEnabled) {
        return playing && player.setAudioEnabled(soundEnabled);
    }

    @Override
    public int getPosition() {
        // Returns -1 while not playing, and the view's progress loop skips that value.
        return !playing ? -1 : player.getPlayedTime();
    }

    @Override
    public void onFirstFrame() {
        // A first frame that arrives after the view has left the window is ignored, so playing
        // stays false and nothing starts.
        if (view.isAttached()) {
            playing = true;
            view.startPlayback();
        }
    }

    @Override
    public void onError(int code, @StringRes int errorRes) {
        // Any error gives the same failure toast; code and errorRes are not used.
        if (view.isAttached()) {
            playing = false;
            view.close();
            view.showToast(R.string.files_play_fail);
        }
    }

    @Override
    public void onEvent(int event) {
        if (view.isAttached()) {
            // Only event 256 is handled. It ends playback and closes the screen without a toast,
            // and every other event is ignored.
            if (event == 256) {
                playing = false;
                view.close();
            }
        }
    }
}
