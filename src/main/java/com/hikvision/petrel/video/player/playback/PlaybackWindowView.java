/*
 * Shows one recorded stream in a window with status overlays, and passes user actions to a
 * PlaybackPresenter held as its PlaybackEngine. Start, seek, stop, pause, record, sound, speed and
 * zoom calls go from this view to the engine. The engine reports back through the PlaybackView
 * callbacks, which post their changes to the UI thread, resize the surface and notify the state
 * and record-info listeners. While a stream plays, a DelayedRunner polls the engine's play time
 * and forwards it to the OSD progress callback. Local flags mirror recording, sound, zoom and
 * pause, and stopPlay and detach unwind them before the engine is stopped.
 */
package com.hikvision.petrel.video.player.playback;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.ColorRes;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.petrel.common.data.PasswordMask;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.KeyboardUtils;
import com.hikvision.petrel.common.util.LogUploadUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.common.widget.MarqueeTextView;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.playlib.player.ProgressCallback;
import com.hikvision.petrel.playlib.util.DelayedRunner;
import com.hikvision.petrel.playlib.widget.CustomSurfaceView;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.RecordQueryParams;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.record.RecordInfo;
import com.hikvision.petrel.video.widget.window.WindowItemView;

import java.util.Calendar;

/**
 * 回放单画面。<br/>
 * Playback single piece.
 */

public class PlaybackWindowView extends WindowItemView implements SurfaceHolder.Callback, PlaybackController.PlaybackView {

    /**
     * Used in hints and log entries. It is set by the two startPlay overloads, so it keeps the
     * name of the last started device.
     */
    private String deviceName = "";

    private CustomSurfaceView surfaceView;
    private View backgroundView;
    private ProgressBar progressBar;
    private ImageButton refreshButton;
    private ImageButton addChannelButton;
    private MarqueeTextView hintText;
    private ImageView recordFlagImage;

    /**
     * Local mirrors of engine features, changed only by the toggle methods and stopRecord. The
     * public is* getters report them as false unless the engine status is 3.
     */
    private boolean recordingShown = false;
    private boolean soundEnabled = false;
    private boolean zoomEnabled = false;
    private boolean paused = false;

    private boolean speedVisible = false;
    private TextView speedText;
    /**
     * Set through setCurrentSpeed, not through setSpeed. It is reset to 0 on seek, stop and play
     * end, and the speed-hint timer reads it.
     */
    private int currentSpeed = 0;

    private ImageView flashView;

    /**
     * Set by the surface callbacks. setPlaySuccess checks it so it can stop playback instead of
     * showing video on a destroyed surface.
     */
    private boolean surfaceDestroyed = false;

    private PlaybackController.PlaybackEngine playbackController;

    /**
     * True after init and after each attach, false after detach; isAttached returns it.
     */
    private boolean attached;
    /**
     * Drives progressUpdater every 400 ms. Only setPlaySuccess starts it. It is stopped and set to
     * null on detach, and made again on attach.
     */
    private DelayedRunner ticker;

    public PlaybackWindowView(Context context) {
        super(context);
        init();
    }

    public PlaybackWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout, creates the engine bound to this view, finds the overlay widgets and
     * wires the refresh and add-channel buttons. Surface callbacks are registered in
     * onAttachedToWindow, not here.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_player_window_content, this);

        playbackController = new PlaybackPresenter(this);

        surfaceView = (CustomSurfaceView) findViewById(R.id.player_play_view);
        backgroundView = findViewById(R.id.player_play_view_background);
        progressBar = (ProgressBar) findViewById(R.id.player_progressbar);
        addChannelButton = (ImageButton) findViewById(R.id.player_add_channel_image);
        refreshButton = (ImageButton) findViewById(R.id.player_refresh_video_image);
        hintText = (MarqueeTextView) findViewById(R.id.player_hint_text);
        recordFlagImage = (ImageView) findViewById(R.id.record_flag_image);
        speedText = (TextView) findViewById(R.id.playback_speed_text);
        flashView = (ImageView) findViewById(R.id.player_flash_view);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performWindowClick();
                // Restarts whatever playback the engine last ran.
                replay();
            }
        });

        addChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performWindowClick();
                if (playerClickListener != null) {
                    playerClickListener.onAddChannelClick(v);
                }
            }
        });

        // Replaced on each attach, so this instance serves only until the first
        // onAttachedToWindow.
        ticker = new DelayedRunner();

        attached = true;
    }

    /**
     * 是否依然被附加到视图中。<br/>
     * Returns whether this is still attached to the view.
     */
    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and removed on detach, so surfaceDestroyed is only updated while
        // the view is in a window.
        surfaceView.getHolder().addCallback(this);
        ticker = new DelayedRunner();

        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        surfaceView.getHolder().removeCallback(this);

        ticker.stop();

        // Only statuses 3 and 2 lead to a stop and release; any other status leaves the engine as
        // it is. ticker is set to null only after this block, because stopPlay itself calls
        // ticker.stop().
        int status = playbackController.getPlayerStatus();
        if (status == 3 || status == 2) {
            stopPlay();
            resetPlayer();
        }
        ticker = null;

        attached = false;
    }

    @Override
    public void showToast(@StringRes int stringId) {
        ToastUtils.showLong(getResources().getString(stringId));
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Returns the window to its empty state: tiny surface, background and add-channel button
     * shown, and no hint. It is posted, so the change runs on the UI thread after the current
     * work.
     */
    public void resetLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                surfaceView.setLayoutParams(params);

                flashView.setBackgroundResource(R.color.white);
                flashView.setVisibility(GONE);

                progressBar.setVisibility(GONE);
                backgroundView.setVisibility(VISIBLE);
                refreshButton.setVisibility(GONE);
                addChannelButton.setVisibility(VISIBLE);
                hintText.setText("");
            }
        });
    }

    @Override
    public void setPlayLoading(final String name) {
        // post queues the change on the UI thread, so the engine may call this from any thread.
        // setPlaySuccess, setPlayError and setPlayEnd work the same way.
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // The surface is shrunk to 1x1 instead of being hidden; only setPlaySuccess
                // restores it to full size.
                params.width = 1;
                params.height = 1;
                surfaceView.setLayoutParams(params);

                // A black flash overlay covers the window while loading. Success, error and
                // resetLayout switch it back to white and hide it.
                flashView.setBackgroundResource(R.color.black);
                flashView.setVisibility(VISIBLE);

                backgroundView.setVisibility(GONE);
                refreshButton.setVisibility(GONE);
                addChannelButton.setVisibility(GONE);

                if (progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                }
                hintText.setText(String.format("%s %s", name, getContext().getString(R.string.player_starting_playback)));
            }
        });
    }

    @Keep
    @Override
    public void setPlaySuccess(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                // If the surface went away between the engine's report and this posted run,
                // playback is stopped and none of the overlays below are changed.
                if (surfaceDestroyed) {
                    stopPlay();
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                surfaceView.setLayoutParams(params);

                flashView.setBackgroundResource(R.color.white);
                flashView.setVisibility(GONE);

                progressBar.setVisibility(GONE);
                backgroundView.setVisibility(GONE);
                refreshButton.setVisibility(GONE);
                addChannelButton.setVisibility(GONE);

                hintText.setText(String.format("%s %s", name, getContext().getString(R.string.player_playback_ing)));

                // Starts the progress poll. Pause, seek, stop, error and detach are the paths that
                // halt or cancel it.
                ticker.start(progressUpdater);

                // Passes the engine's current record info to the time-bar listener once per
                // successful start.
                if (recordInfoListener != null) {
                    recordInfoListener.onRecordInfo(getRecordInfo());
                }
            }
        });
    }

    @Keep
    @Override
    public void setPlayError(final String name, @StringRes final int resId) {
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                surfaceView.setLayoutParams(params);

                flashView.setBackgroundResource(R.color.white);
                flashView.setVisibility(GONE);

                progressBar.setVisibility(GONE);
                backgroundView.setVisibility(VISIBLE);
                refreshButton.setVisibility(VISIBLE);
                addChannelButton.setVisibility(GONE);
                speedText.setVisibility(GONE);
                // Unlike the other callbacks, this hint uses the stored deviceName rather than the
                // name argument.
                hintText.setText(String.format("%s %s", deviceName, getContext().getString(resId)));

                //取消正在等待的任务。
                //Cancel pendingTask.
                ticker.cancelPending();

                // An active recording is ended so that the flag and its blinking animation end
                // with the stream.
                if (recordingShown) {
                    stopRecord();
                }

                if (stateListener != null) {
                    stateListener.onPlayStateChanged(true);
                }

                if (!TextUtils.isEmpty(deviceName)) {
                    LogUploadUtils.addAppControlLog(1, 440202, "[停止回放]" + deviceName);
                }
            }
        });
    }

    @Keep
    @Override
    public void setPlayEnd(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                hintText.setText(String.format("%s %s", name, getContext().getString(R.string.video_playback_finish)));
                ToastUtils.showLong(R.string.video_playback_is_finished);
                if (!TextUtils.isEmpty(name)) {
                    LogUploadUtils.addAppControlLog(1, 440202, "[停止回放]" + name);
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                surfaceView.setLayoutParams(params);

                progressBar.setVisibility(GONE);
                backgroundView.setVisibility(GONE);
                refreshButton.setVisibility(VISIBLE);
                addChannelButton.setVisibility(GONE);
                speedText.setVisibility(GONE);

                if (recordingShown) {
                    stopRecord();
                }
                // Only the local speed value goes back to 0; no call is made to the engine's
                // setSpeed.
                currentSpeed = 0;

                if (stateListener != null) {
                    stateListener.onPlayStateChanged(false);
                }
            }
        });

    }

    /**
     * Unlike the other callbacks, this is not posted and changes views directly, so it must be
     * called on the UI thread.
     */
    @Override
    public void hidePlayer() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = 1;
        params.height = 1;
        surfaceView.setLayoutParams(params);

        progressBar.setVisibility(GONE);
        backgroundView.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
        addChannelButton.setVisibility(GONE);
    }

    /**
     * 弹出输入验证码的对话框。<br/>
     * Pop up a dialog to input verification code.
     */
    @Override
    public void showVerifyDialog() {
        View verificationView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ezviz_input_verification, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // The dialog cannot be dismissed by touching outside it; only cancel or a confirm with a
        // non-empty code closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(verificationView);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_ezviz_input_verification);
            final EditText editText = (EditText) window.findViewById(R.id.edit_text);
            editText.setTransformationMethod(new PasswordMask());
            View cancelButton = window.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    KeyboardUtils.hideSoftInput(AppContext.getActivity(PlaybackWindowView.this));
                }
            });
            View confirmButton = window.findViewById(R.id.confirm_btn);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtils.hideSoftInput(AppContext.getActivity(PlaybackWindowView.this));
                    // The code is trimmed and upper-cased before it reaches verifyDevice; for
                    // example " ab12c " is sent as "AB12C". An empty entry shows a short toast and
                    // leaves the dialog open.
                    String verifyCode = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastUtils.showShort(R.string.video_input_device_verify_code_null);
                    } else {
                        verifyCode = verifyCode.toUpperCase();
                        playbackController.verifyDevice(verifyCode);
                        dialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * Registered through setOnDrawTimeBarRecordInfo; only setPlaySuccess calls it.
     */
    public interface RecordInfoListener {
        void onRecordInfo(RecordInfo recordInfo);
    }

    private RecordInfoListener recordInfoListener;

    public void setOnDrawTimeBarRecordInfo(RecordInfoListener recordInfoListener) {
        this.recordInfoListener = recordInfoListener;
    }

    public RecordInfo getRecordInfo() {
        return playbackController.getRecordInfo();
    }

    public RecordQueryParams getRecordQueryParams() {
        return playbackController.getQueryParams();
    }

    /**
     * backgroundColor and textStyle are both applied as background resources, and textColor is
     * looked up as a color resource id.
     */
    public void setHintStyle(@ColorRes int backgroundColor, int textStyle, int textColor) {
        backgroundView.setBackgroundResource(backgroundColor);
        hintText.setBackgroundResource(textStyle);
        hintText.setTextColor(getResources().getColor(textColor));
    }

    @Keep
    public void startPlay(final String superVTM, final String reservedInfo, String cameraId, String startTime, String endTime) {
        // The engine takes (cameraSysCode, channelName, ...), so reservedInfo goes in first as the
        // camera sys code and superVTM second as the name.
        deviceName = superVTM;

        playbackController.startPlayback(reservedInfo, superVTM, cameraId, startTime, endTime);
    }

    @Keep
    public void startPlay(final String deviceName, SubCamera subCameraInfo, MagInfo magInfo) {
        // Unlike the other startPlay overload, this one also writes a start log entry.
        this.deviceName = deviceName;

        playbackController.startPlaybackByCamera(subCameraInfo, magInfo);

        LogUploadUtils.addAppControlLog(1, 440202, "[开始回放]" + deviceName);
    }

    /**
     * deviceName is not updated here, so the log entry carries the name from the last startPlay,
     * or is empty if none ran.
     */
    public void startPlaybackByParams(RecordQueryParams params) {
        LogUploadUtils.addAppControlLog(1, 440202, "[开始回放]" + deviceName);
        playbackController.startPlaybackByParams(params);
    }

    public void replay() {
        playbackController.restartPlayback();
        LogUploadUtils.addAppControlLog(1, 440202, "[开始回放]" + deviceName);
    }

    /**
     * A running recording is stopped before the seek. The ticker is stopped, not paused, so
     * progress reports stay off until setPlaySuccess runs again. The speed hint is hidden and the
     * local speed is reset.
     */
    public void seekTo(Calendar calendar) {

        if (recordingShown) {
            toggleRecord();
        }
        ticker.stop();
        playbackController.seekTo(calendar);

        currentSpeed = 0;
        speedText.setVisibility(GONE);
    }

    @Keep
    public void stopPlay() {
        // Each feature is undone through its toggle while the engine is still active, before
        // stopPlayback is called. isPaused is false unless the status is 3, so in any other status
        // the pause is not undone.
        if (isPaused()) {
            togglePause();
        }

        if (recordingShown) {
            toggleRecord();
        }

        if (soundEnabled) {
            toggleSound();
        }

        if (zoomEnabled) {
            toggleZoom();
        }

        currentSpeed = 0;
        speedText.setVisibility(GONE);
        ticker.stop();
        playbackController.stopPlayback();

        if (!TextUtils.isEmpty(deviceName)) {
            LogUploadUtils.addAppControlLog(1, 440202, "[停止回放]" + deviceName);
        }
    }

    /**
     * Releases the engine's player; onDetachedFromWindow calls this right after stopPlay.
     */
    public void resetPlayer() {
        playbackController.releasePlayer();
    }


    public boolean isRecording() {
        // A status other than 3 makes this false even if recordingShown is still true. The next
        // three getters follow the same rule.
        return playbackController.getPlayerStatus() != 3 ? false : recordingShown;
    }

    public boolean isSoundEnabled() {
        return playbackController.getPlayerStatus() != 3 ? false : soundEnabled;
    }

    public boolean isZoomEnabled() {
        return playbackController.getPlayerStatus() != 3 ? false : zoomEnabled;
    }

    public boolean isPaused() {
        return playbackController.getPlayerStatus() != 3 ? false : paused;
    }

    public int getPlayerStatus() {
        return playbackController.getPlayerStatus();
    }

    public void setSpeedVisible(boolean visible) {
        speedVisible = visible;
    }

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(int speed) {
        // Callers record the chosen speed here; setSpeed only changes the hint and the engine.
        currentSpeed = speed;
    }

    public void capturePicture() {
        // Passes flashView, the same overlay used as the loading cover, to the engine's capture
        // call along with the context.
        playbackController.capture(getContext(), flashView);
    }

    public void toggleRecord() {
        if (!recordingShown) {
            // recordingShown takes the engine's result, so a failed start leaves the flag false
            // and shows no blinking icon.
            recordingShown = playbackController.startRecording(getContext());
            if (recordingShown) {
                //显示录制提示。
                //Recording hints.
                recordFlagImage.setVisibility(VISIBLE);
                //设置闪烁动画。
                //Set flash animation.
                Animation animation = new AlphaAnimation(1, 0);
                // Alpha goes from 1 to 0 over 1000 ms and reverses forever, so the icon fades out
                // and back in on a 2-second cycle.
                animation.setDuration(1000);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                recordFlagImage.startAnimation(animation);
            }
        } else {
            //停止录制。
            //End record.
            stopRecord();
        }
    }

    private void stopRecord() {
        // The flag and animation are cleared before the engine is told to stop recording.
        recordingShown = false;
        recordFlagImage.clearAnimation();
        playbackController.stopRecording();
        recordFlagImage.setVisibility(GONE);
    }

    public void togglePause() {
        if (!paused) {
            // A successful pause freezes the progress poll and also turns off recording and sound.
            paused = playbackController.pausePlayback();
            if (paused) {
                //正在播放录像提示消除。
                //Eliminate play reminder.
                ticker.pause();
                hintText.setText(String.format("%s %s", deviceName, getContext().getString(R.string.player_playback_pausing)));
                if (recordingShown) {
                    toggleRecord();
                }
                if (soundEnabled) {
                    toggleSound();
                }
            }
        } else {
            // On resume, paused is cleared without checking resumePlayback's result.
            paused = false;
            playbackController.resumePlayback();
            //恢复计时。
            //Resume timing.
            ticker.resumeIfPaused();
            hintText.setText(String.format("%s %s", deviceName, getContext().getString(R.string.player_playback_ing)));
        }
    }

    public void toggleSound() {
        if (!soundEnabled) {
            // When enabling, the flag takes the engine's answer. When disabling, the flag is
            // cleared before the engine is called and its reply is not checked.
            soundEnabled = playbackController.setSoundEnabled(true);
        } else {
            soundEnabled = false;
            playbackController.setSoundEnabled(false);
        }
    }

    public void setSpeed(int speed) {
        //显示倍速提示。
        //Show speed hint.
        showSpeedText(speed);

        // currentSpeed is not touched here; it must be set separately through setCurrentSpeed.
        playbackController.setSpeed(speed);
    }

    /**
     * Maps speed -2, -1, 0, 1 and 2 to the quarter, half, normal, double and four-times strings.
     * Any other value makes the hint visible but keeps its previous text.
     */
    private void showSpeedText(int speed) {
        speedText.setVisibility(VISIBLE);
        switch (speed) {
            case -2:
                speedText.setText(R.string.player_playback_speed_quarter);
                break;
            case -1:
                speedText.setText(R.string.player_playback_speed_half);
                break;
            case 0:
                //3秒后,隐藏速度提示
                //3 seconds later, hide the speed prompt
                speedText.setText(R.string.player_playback_speed_normal);
                // At normal speed the hint is hidden after 3000 ms, but only if currentSpeed is
                // still 0 at that point. For example, if setCurrentSpeed(1) is called within those
                // 3 s, the hint stays visible.
                CountDownTimer speedHideTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (currentSpeed == 0) {
                            speedText.setVisibility(GONE);
                        }
                    }
                };
                speedHideTimer.start();
                break;
            case 1:
                speedText.setText(R.string.player_playback_speed_double);
                break;
            case 2:
                speedText.setText(R.string.player_playback_speed_four);
                break;
            default:
                break;
        }
    }

    /**
     * Enabling installs a listener that forwards each region and window pair from the surface to
     * setZoom. Disabling removes the listener and calls disableZoom.
     */
    public void toggleZoom() {
        if (!zoomEnabled) {
            surfaceView.setOnZoomListener(new CustomSurfaceView.ZoomListener() {
                @Override
                public void onZoomChanged(ZoomRegion region, ZoomRegion window) {
                    playbackController.setZoom(region, window);
                }
            });
            zoomEnabled = true;
        } else {
            zoomEnabled = false;
            surfaceView.setOnZoomListener(null);
            playbackController.disableZoom();
        }
    }

    public boolean isEzvizEnabled() {
        return playbackController.isEzvizEnabled();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDestroyed = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once this is set, a later setPlaySuccess stops playback instead of showing video.
        surfaceDestroyed = true;

        if (stateListener != null) {
            stateListener.onPlayStateChanged(true);
        }
    }

    private PlayerClickListener playerClickListener;

    //回放控制监听回调
    //Playback control listener callback
    public void setPlayerViewOnClickListener(PlayerClickListener playerClickListener) {
        this.playerClickListener = playerClickListener;
    }

    public interface PlayerClickListener {
        void onAddChannelClick(View v);
    }

    /**
     * errorOrEnd is true from setPlayError and surfaceDestroyed, and false from setPlayEnd.
     */
    public interface StateListener {
        void onPlayStateChanged(boolean errorOrEnd);
    }

    private StateListener stateListener;

    public void setStateListener(StateListener callback) {
        this.stateListener = callback;
    }

    private ProgressCallback osdListener;

    public void setOSDListener(ProgressCallback callback) {
        this.osdListener = callback;
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Play-time values of -1 or lower are not forwarded; 0 and above go to the OSD
            // callback unchanged, for example 125000 is passed as 125000.
            long progress = playbackController.getPlayTime();
            if (progress > -1 && osdListener != null) {
                osdListener.onProgress(progress);
            }
            // The next run is always scheduled 400 ms later, whether or not anything was reported.
            ticker.resumeWithDelay(400);
        }
    };
}
