/*
 * Builds the full-screen player screen: a surface, a seek bar with position and duration labels,
 * and pause, sound and capture buttons, all driven through a presenter. Attaching to the window
 * starts playback after a short delay. When the presenter reports the first frame, startPlayback
 * turns sound on, shows the progress bar and starts a 100 ms polling loop that moves the seek bar
 * and position text. Controls hide 4 seconds after they are shown, after a resume or after a seek
 * ends, and a tap toggles them. Detaching cancels pending work and stops the player.
 */
package com.hikvision.petrel.files.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.playlib.util.DelayedRunner;

import java.util.Locale;

public class VideoPlayView extends LinearLayout
        implements VideoPlayContract.View, SurfaceHolder.Callback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected SurfaceView surfaceView;

    protected LinearLayout progressLayout;

    protected LinearLayout controlLayout;

    protected ImageView flashView;

    protected ImageButton soundButton;

    protected ImageButton pauseButton;

    protected ImageButton captureButton;

    protected TextView positionText;

    protected TextView durationText;

    protected SeekBar seekBar;

    /**
     * Reflects the state the presenter last confirmed. It changes only when the presenter call
     * succeeds.
     */
    private boolean soundOn;

    /**
     * Set by the user's pause button. surfaceCreated checks it so that a new surface does not
     * resume a video the user paused.
     */
    private boolean paused;

    /**
     * The presenter checks this before reacting to player callbacks, so callbacks that arrive
     * after detaching do nothing.
     */
    private boolean attached;

    /**
     * Starts at 1, so the division in onProgressChanged has a nonzero divisor until startPlayback
     * sets the real length.
     */
    private int duration = 1;

    /**
     * True while the user drags the seek bar, so polled positions do not move the thumb under
     * their finger.
     */
    private boolean seeking = false;

    /**
     * Written by updatePosition and read by positionUpdater when that task runs on the UI thread.
     */
    private String positionLabel;

    private DelayedRunner progressRunner;

    private FrameLayout playWindow;

    private VideoPlayActivity activity;

    private Toolbar toolbar;

    private double seekRatio = 0;

    //Presenter layer
    private VideoPlayContract.Presenter presenter;

    public VideoPlayView(Context context) {
        super(context);
        initViews();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_file_video_play_content, this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        playWindow = (FrameLayout) findViewById(R.id.play_window);
        controlLayout = (LinearLayout) findViewById(R.id.player_control_layout);
        surfaceView = (SurfaceView) findViewById(R.id.player_play_view);
        flashView = (ImageView) findViewById(R.id.player_flash_view);
        captureButton = (ImageButton) findViewById(R.id.player_action_capture_button);
        pauseButton = (ImageButton) findViewById(R.id.player_action_pause_button);
        soundButton = (ImageButton) findViewById(R.id.player_action_sound_button);
        positionText = (TextView) findViewById(R.id.position_text);
        seekBar = (SeekBar) findViewById(R.id.preview_seek_bar);
        durationText = (TextView) findViewById(R.id.duration_text);

        captureButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        progressLayout.setVisibility(GONE);
        activity = (VideoPlayActivity) AppContext.getActivity(this);
        progressRunner = new DelayedRunner();
        attached = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_action_capture_button) {
            presenter.captureImage(getContext(), flashView);
            getContext().sendBroadcast(new Intent("refresh_data_broadcast"));
        } else if (v.getId() == R.id.player_action_pause_button) {
            togglePause();
        } else if (v.getId() == R.id.player_action_sound_button) {
            toggleSound();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Surface callbacks are registered only while attached, and onDetachedFromWindow removes
        // them.
        surfaceView.getHolder().addCallback(this);
        attached = true;
        // Playback starts from a task run 30 ms later, not inside this callback. The presenter
        // must be set before that task runs.
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        presenter.onTrigger();
                    }
                },
                30
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceView.getHolder().removeCallback(this);
        // The auto-hide task and the progress loop are cancelled before the player stops, so
        // neither runs against a stopped player. attached is cleared last.
        removeCallbacks(autoHideTask);
        progressRunner.cancelPending();
        presenter.stop();
        attached = false;
    }

    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    public void setPresenter(VideoPlayContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void close() {
        // View.post runs the finish on the UI thread whichever thread calls close.
        post(new Runnable() {
            @Override
            public void run() {
                progressRunner.cancelPending();
                AppContext.getActivity(VideoPlayView.this).finish();
            }
        });
    }

    @Override
    public void startPlayback() {
        post(new Runnable() {
            @Override
            public void run() {
                // soundOn starts false, so this first toggle turns sound on.
                toggleSound();
                progressLayout.setVisibility(View.VISIBLE);
                positionText.setText(R.string.files_video_start_time);
                // The same duration value sets the seek bar maximum, and updatePosition sets
                // progress directly from getPosition, so both must be in the same unit.
                durationText.setText(formatTime(presenter.getDuration()));
                duration = (int) presenter.getDuration();
                seekBar.setMax(duration);
                progressRunner.start(progressUpdater);
                postDelayed(autoHideTask, 4000);
            }
        });
    }

    @Override
    public void showToast(@StringRes int resId) {
        ToastUtils.postShort(getResources().getString(resId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press at the start of a gesture toggles the controls, and only that event is
        // consumed. Other actions return false.
        if (isAttached() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (isControlsVisible()) {
                hideControls();
            } else {
                showControls();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void togglePause() {
        if (!paused) {
            // Buttons change only when the presenter confirms; before the first frame pause
            // returns false and nothing changes.
            if (presenter.pause()) {
                progressRunner.pause();
                removeCallbacks(autoHideTask);
                paused = true;
                pauseButton.setSelected(true);
                // While paused, capture and sound are disabled and the auto-hide task is removed,
                // so the controls stay on screen.
                captureButton.setEnabled(false);
                soundButton.setEnabled(false);
            }
        } else {
            if (presenter.resume()) {
                progressRunner.resumeIfPaused();
                postDelayed(autoHideTask, 4000);
                paused = false;
                pauseButton.setSelected(false);
                captureButton.setEnabled(true);
                soundButton.setEnabled(true);
            }
        }
    }

    private void toggleSound() {
        if (!soundOn) {
            if (presenter.setSoundEnabled(true)) {
                soundOn = true;
                soundButton.setSelected(true);
            }
        } else {
            if (presenter.setSoundEnabled(false)) {
                soundOn = false;
                soundButton.setSelected(false);
            }
        }
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself for 100 ms later before using the value, so a -1 position skips
            // only that one update and the loop keeps going.
            long position = presenter.getPosition();
            progressRunner.resumeWithDelay(100);
            if (position > -1) {
                updatePosition(position);
            }
        }
    };

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            positionText.setText(positionLabel);
        }
    };

    public void updatePosition(long position) {
        positionLabel = formatTime(position);
        // The label is stored and applied by a posted task, so the text view is only touched on
        // the UI thread.
        post(positionUpdater);
        // While the user drags, the label still updates but the thumb is left where the finger put
        // it.
        if (!seeking) {
            seekBar.setProgress((int) position);
        }
    }

    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private void hideControls() {
        // Hiding switches the background to black and removes any pending auto-hide. showControls
        // does the reverse and schedules a hide for 4 seconds later.
        if (isControlsVisible()) {
            controlLayout.setVisibility(INVISIBLE);
            progressLayout.setVisibility(GONE);
            toolbar.setVisibility(INVISIBLE);
            setBackgroundColor(getResources().getColor(R.color.black));
            removeCallbacks(autoHideTask);
        }
    }

    private void showControls() {
        if (!isControlsVisible()) {
            controlLayout.setVisibility(VISIBLE);
            progressLayout.setVisibility(VISIBLE);
            toolbar.setVisibility(VISIBLE);
            setBackgroundColor(getResources().getColor(R.color.white));
            postDelayed(autoHideTask, 4000);
        }
    }

    public boolean isControlsVisible() {
        // The progress layout's visibility stands for all the controls together.
        return progressLayout.getVisibility() == VISIBLE;
    }

    /**
     * Example: 3725 gives 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes and 3725%60 = 5 seconds,
     * which formats as "01:02:05".
     */
    private String formatTime(long seconds) {
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);
        int second = (int) (seconds % 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, because progress set by updatePosition arrives with fromUser
        // false. Example: progress 30 with duration 120 seeks to 0.25.
        if (fromUser) {
            presenter.seekTo((double) progress / duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The controls stay visible while dragging. onStopTrackingTouch schedules the hide again
        // for 4 seconds after release.
        seeking = true;
        removeCallbacks(autoHideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        postDelayed(autoHideTask, 4000);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface goes to the player when it is created, and is removed with a pause when it
        // is destroyed. Both are ignored until the first frame. A user's pause stays paused.
        presenter.setSurface(holder);
        if (!paused) {
            presenter.resume();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        presenter.setSurface(null);
        presenter.pause();
    }
}
