/*
 * Drives one playback window, the one passed to setCurrentItemView, which must be called before
 * any click or refreshControls call because currentWindow starts null. Clicks act on that window
 * only while its player status is 3, and toggle results are read back from it into the buttons.
 * The window's progress callback writes the shared currentTime and posts updateTimeRunnable to
 * redraw the time bar, while refreshRecordInfo hands the bar the window's segments. Picking a time
 * raises an earlier one to the first segment's start, refuses it at or past the last segment's
 * end, switches recording, sound, pause and zoom off and seeks.
 */
package com.hikvision.petrel.video.player.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.playlib.player.ProgressCallback;
import com.hikvision.petrel.playlib.util.CalendarUtils;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.record.RecordInfo;
import com.hikvision.petrel.video.data.record.RecordSegment;
import com.hikvision.petrel.video.widget.TimeBarView;
import com.hikvision.petrel.video.widget.window.WindowGroup;
import com.hikvision.petrel.video.widget.window.WindowGroupController;
import com.hikvision.petrel.video.widget.window.WindowItemView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * 多屏播放控制条
 */
public class PlaybackControlView extends RelativeLayout implements View.OnClickListener {

    /**
     * Row of action buttons; adjustTimeBarLayout keeps it visible and places the time bar directly
     * above it.
     */
    private LinearLayout actionButtonGroup;
    private TimeBarView timeBar;
    private ImageButton captureButton;
    private ImageButton editingButton;
    private ImageButton pauseButton;
    private ImageButton zoomButton;
    private ImageButton slowButton;
    private ImageButton fastButton;
    private ImageButton soundButton;
    /**
     * Window the bar controls; null until setCurrentItemView, and the click handlers and refreshes
     * dereference it without a check.
     */
    private PlaybackWindowView currentWindow;
    /**
     * Set by setWindowGroupHelper and may stay null, in which case sound changes in other windows,
     * window mode and gesture toggling are skipped.
     */
    private WindowGroupController windowAdapter;
    /**
     * The current window's segment list, or null when it has none. Its first entry's BeginTime
     * and last entry's EndTime bound where a seek may land.
     */
    private LinkedList<RecordSegment> recordSegments;
    /**
     * Copied from the last RecordInfo that had segments; chooses both the time bar drawing method
     * and the parser in toTimeMillis.
     */
    private boolean isNcgDevice = false;//是否为NCG设备
    /**
     * One Date instance reused for every update: progress callbacks and setCurrentTime overwrite
     * it in place, and updateTimeRunnable reads it when it runs.
     */
    private Date currentTime = new Date();

    public PlaybackControlView(Context context) {
        super(context);
        initViews();
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and wires the buttons and time bar. Field initializers
     * run before the constructor body, so timeBarCallback is already non-null when it is
     * registered here.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_multi_playback_control_content, this);
        actionButtonGroup = (LinearLayout) findViewById(R.id.playback_action_button_group);
        timeBar = (TimeBarView) findViewById(R.id.player_time_bar);
        captureButton = (ImageButton) findViewById(R.id.player_action_capture_button);
        editingButton = (ImageButton) findViewById(R.id.player_action_editing_button);
        pauseButton = (ImageButton) findViewById(R.id.player_action_pause_button);
        slowButton = (ImageButton) findViewById(R.id.player_action_speed_slow_button);
        fastButton = (ImageButton) findViewById(R.id.player_action_speed_fast_button);
        soundButton = (ImageButton) findViewById(R.id.player_action_sound_button);
        zoomButton = (ImageButton) findViewById(R.id.player_action_zoom_button);
        captureButton.setOnClickListener(this);
        editingButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        slowButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        timeBar.setTimeBarCallback(timeBarCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adjustTimeBarLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a redraw still queued by a progress callback, so it does not run after the view
        // has left the window.
        removeCallbacks(updateTimeRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same layout on rotation; adjustTimeBarLayout does not look at newConfig
        // and passes false to setLandscape each time.
        adjustTimeBarLayout();
    }

    /**
     * 时间条布局调整
     */
    private void adjustTimeBarLayout() {
        RelativeLayout.LayoutParams params
                = (RelativeLayout.LayoutParams) timeBar.getLayoutParams();
        actionButtonGroup.setVisibility(View.VISIBLE);
        // Stacks the bar above the button group at full width and a fixed height taken from
        // size_56dp.
        params.addRule(RelativeLayout.ABOVE, R.id.playback_action_button_group);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) getResources().getDimension(R.dimen.size_56dp);
        timeBar.setLandscape(false);
        timeBar.setBackground(getResources().getDrawable(R.drawable.shape_playback_timebar_bg));
        timeBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; player_ and land_ ids for the same action share a handler, while
        // slow and fast match only their player_ id.
        int viewId = v.getId();
        if (viewId == R.id.player_action_capture_button
                || viewId == R.id.land_action_capture_button) {
            onCaptureClicked();
        } else if (viewId == R.id.player_action_editing_button
                || viewId == R.id.land_action_editing_button) {
            onEditingClicked();
        } else if (viewId == R.id.player_action_pause_button
                || viewId == R.id.land_action_pause_button) {
            onPauseClicked();
        } else if (viewId == R.id.player_action_speed_slow_button) {
            onSlowClicked();
        } else if (viewId == R.id.player_action_speed_fast_button) {
            onFastClicked();
        } else if (viewId == R.id.player_action_sound_button
                || viewId == R.id.land_action_sound_button) {
            onSoundClicked();
        } else if (viewId == R.id.player_action_zoom_button
                || viewId == R.id.land_action_zoom_button) {
            onZoomClicked();
        }
    }

    /**
     * Keeps only the group's controller, which the sound, zoom and pause handlers use for other
     * windows, window mode and gestures.
     */
    public void setWindowGroupHelper(@NonNull WindowGroup windowGroup) {
        windowAdapter = windowGroup.getWindowGroupAdapter();
    }

    /**
     * Rebinds the bar to another window and wires its progress, record info and state callbacks to
     * this view.
     */
    public void setCurrentItemView(WindowItemView view) {
        // The window bound before lets go of the bar, so only the current window reports to it.
        if (currentWindow != null) {
            currentWindow.setOSDListener(null);
            currentWindow.setOnDrawTimeBarRecordInfo(null);
            currentWindow.setStateListener(null);
        }
        // view must be a non-null PlaybackWindowView; any other type makes this cast throw
        // ClassCastException.
        currentWindow = (PlaybackWindowView) view;
        // Positions are stored into currentTime and the redraw is posted, so the time bar itself
        // is updated on the UI thread.
        currentWindow.setOSDListener(new ProgressCallback() {
            @Override
            public void onProgress(long pos) {
                currentTime.setTime(pos);
                post(updateTimeRunnable);
            }
        });
        // The RecordInfo argument is not used; refreshRecordInfo reads the window's info again.
        currentWindow.setOnDrawTimeBarRecordInfo(new PlaybackWindowView.RecordInfoListener() {
            @Override
            public void onRecordInfo(RecordInfo recordInfo) {
                refreshRecordInfo();
            }
        });
        currentWindow.setStateListener(new PlaybackWindowView.StateListener() {
            @Override
            public void onPlayStateChanged(boolean errorOrEnd) {
                // On error or end the buttons are cleared first, then the bar jumps back to the
                // start of today.
                resetButtons();
                if (errorOrEnd) {
                    showCurrentTime();
                }
            }
        });
        // Brings buttons and segments in line with the newly bound window.
        refreshControls();
    }

    public void refreshControls() {
        int playerStatus = currentWindow.getPlayerStatus();
        // Status 3 is the only state in which the buttons mirror the window. Every other status
        // clears all selections and jumps the bar to today. The bar shows the window's own
        // segments in every status.
        if (playerStatus == 3) {
            // Selections mirror the window's flags; capture, slow and fast selections are left as
            // they were in this branch.
            if (currentWindow.isRecording()) {
                editingButton.setSelected(true);
            } else {
                editingButton.setSelected(false);
            }
            if (currentWindow.isSoundEnabled()) {
                soundButton.setSelected(true);
            } else {
                soundButton.setSelected(false);
            }
            if (currentWindow.isZoomEnabled()) {
                zoomButton.setSelected(true);
            } else {
                zoomButton.setSelected(false);
            }
            // A paused window leaves only pause and zoom enabled, so the user can still resume.
            if (currentWindow.isPaused()) {
                pauseButton.setSelected(true);
                captureButton.setEnabled(false);
                editingButton.setEnabled(false);
                soundButton.setEnabled(false);
                slowButton.setEnabled(false);
                fastButton.setEnabled(false);
            } else {
                pauseButton.setSelected(false);
                captureButton.setEnabled(true);
                editingButton.setEnabled(true);
                soundButton.setEnabled(true);
                slowButton.setEnabled(true);
                fastButton.setEnabled(true);
            }
        } else {
            captureButton.setEnabled(true);
            editingButton.setEnabled(true);
            soundButton.setEnabled(true);
            slowButton.setEnabled(true);
            fastButton.setEnabled(true);
            captureButton.setSelected(false);
            editingButton.setSelected(false);
            pauseButton.setSelected(false);
            soundButton.setSelected(false);
            zoomButton.setSelected(false);
            slowButton.setSelected(false);
            fastButton.setSelected(false);
            showCurrentTime();
        }
        refreshRecordInfo();
    }

    /**
     * Clears every button and moves the bar to the start of today; unlike refreshControls it does
     * not touch currentWindow.
     */
    public void reset() {
        resetButtons();
        showCurrentTime();
    }

    /**
     * Enables capture, editing, sound and both speed buttons, clears all seven selections and
     * makes the time bar visible again.
     */
    private void resetButtons() {
        captureButton.setEnabled(true);
        editingButton.setEnabled(true);
        soundButton.setEnabled(true);
        slowButton.setEnabled(true);
        fastButton.setEnabled(true);
        captureButton.setSelected(false);
        editingButton.setSelected(false);
        pauseButton.setSelected(false);
        soundButton.setSelected(false);
        zoomButton.setSelected(false);
        slowButton.setSelected(false);
        fastButton.setSelected(false);
        timeBar.setVisibility(View.VISIBLE);
    }

    public void refreshRecordInfo() {
        RecordInfo recordInfo = currentWindow.getRecordInfo();
        // A window without segments drops those of the window shown before; isNcgDevice is read
        // only with segments.
        recordSegments = null;
        timeBar.setRecordSegments(null);
        if (recordInfo != null) {
            LinkedList<RecordSegment> segments = recordInfo.getSegmentList();
            // An empty list counts as no segments, so recordSegments is either null or non-empty,
            // which onTimeSelected needs before calling getFirst and getLast.
            if (segments != null && segments.size() != 0) {
                recordSegments = segments;
                isNcgDevice = recordInfo.isNcgDevice();
                // NCG segments go to setNcgRecordSegments and others to setRecordSegments; the
                // same flag later picks the parser in toTimeMillis.
                if (isNcgDevice) {
                    timeBar.setNcgRecordSegments(segments);
                } else {
                    timeBar.setRecordSegments(segments);
                }
            }
        }
    }

    /**
     * Overwrites the shared currentTime and hands it to the bar; a null time throws
     * NullPointerException on unboxing.
     */
    public void setCurrentTime(Long time) {
        currentTime.setTime(time);
        timeBar.setCurrentTime(currentTime);
    }

    /**
     * Moves the bar to the start of today from CalendarUtils.todayStart and scrolls it there; the
     * window's own position is not consulted.
     */
    public void showCurrentTime() {
        setCurrentTime(CalendarUtils.todayStart().getTimeInMillis());
        currentTime.setTime(CalendarUtils.todayStart().getTimeInMillis());
        timeBar.scrollToTime(currentTime);
    }

    private void onCaptureClicked() {
        // Ignored unless status 3; when InfoCache reports decode mode a decode_not_support toast
        // is shown instead of capturing.
        if (currentWindow.getPlayerStatus() == 3) {
            if (InfoCache.getIns().isDecode()) {
                ToastUtils.showShort(R.string.decode_not_support);
            } else {
                currentWindow.capturePicture();
            }
        }
    }

    private void onEditingClicked() {
        if (currentWindow.getPlayerStatus() == 3) {
            currentWindow.toggleRecord();
            // The selection is read back after toggling, so a toggle the window did not carry out
            // leaves the button matching the window.
            if (currentWindow.isRecording()) {
                editingButton.setSelected(true);
            } else {
                editingButton.setSelected(false);
            }
        }
    }

    private void onSoundClicked() {
        if (currentWindow.getPlayerStatus() == 3) {
            // Switches sound off in each other window of the group first, skipping the current one
            // by equals and toggling only those that report sound on.
            if (windowAdapter != null) {
                for (WindowItemView wiv : windowAdapter.getItemViews()) {
                    PlaybackWindowView pwv = (PlaybackWindowView) wiv;
                    if (pwv.equals(currentWindow)) {
                        continue;
                    }
                    if (pwv.isSoundEnabled()) {
                        pwv.toggleSound();
                    }
                }
            }
            // Then toggles the current window and mirrors its result on the sound button.
            currentWindow.toggleSound();
            if (currentWindow.isSoundEnabled()) {
                soundButton.setSelected(true);
            } else {
                soundButton.setSelected(false);
            }
        }
    }

    private void onSlowClicked() {
        if (currentWindow.getPlayerStatus() == 3) {
            // Speed changes are refused when isEzvizEnabled and InfoCache's isEzvizDirectPlayback
            // are both true.
            boolean speedUnsupported = currentWindow.isEzvizEnabled() && InfoCache.getIns().isEzvizDirectPlayback();
            if (speedUnsupported) {
                ToastUtils.showShort(R.string.device_not_support_speed_playback_tip);
                return;
            }
            // Steps one place down the range -2 to 2: 1 becomes 0, 0 becomes -1. At -2 the slowest
            // toast is shown and -2 is sent again; a value outside the range is sent unchanged.
            int curSpeed = currentWindow.getCurrentSpeed();
            switch (curSpeed) {
                case -2:
                    ToastUtils.showShort(R.string.player_playback_slowest_tip);
                    break;
                case -1:
                    curSpeed = -2;
                    break;
                case 0:
                    curSpeed = -1;
                    break;
                case 1:
                    curSpeed = 0;
                    break;
                case 2:
                    curSpeed = 1;
                    break;
            }
            // Both calls run with the resulting value even when it did not change.
            currentWindow.setCurrentSpeed(curSpeed);
            currentWindow.setSpeed(curSpeed);
        }
    }

    private void onFastClicked() {
        if (currentWindow.getPlayerStatus() == 3) {
            boolean speedUnsupported = currentWindow.isEzvizEnabled() && InfoCache.getIns().isEzvizDirectPlayback();
            if (speedUnsupported) {
                ToastUtils.showShort(R.string.device_not_support_speed_playback_tip);
                return;
            }
            // One step up the same range: -2 becomes -1, 1 becomes 2; at 2 the fastest toast is
            // shown and 2 is sent again.
            int curSpeed = currentWindow.getCurrentSpeed();
            switch (curSpeed) {
                case -2:
                    curSpeed = -1;
                    break;
                case -1:
                    curSpeed = 0;
                    break;
                case 0:
                    curSpeed = 1;
                    break;
                case 1:
                    curSpeed = 2;
                    break;
                case 2:
                    ToastUtils.showShort(R.string.player_playback_fastest_tip);
                    break;
            }
            currentWindow.setCurrentSpeed(curSpeed);
            currentWindow.setSpeed(curSpeed);
        }
    }

    private void onZoomClicked() {
        if (currentWindow.getPlayerStatus() == 3) {
            // Like capture, zoom is refused with a decode_not_support toast while InfoCache
            // reports decode mode.
            if (InfoCache.getIns().isDecode()) {
                ToastUtils.showShort(R.string.decode_not_support);
            } else {
                currentWindow.toggleZoom();
                if (currentWindow.isZoomEnabled()) {
                    zoomButton.setSelected(true);
                    // Turning zoom on forces the group into window mode 1 if it is not already
                    // there and disables group gestures; turning it off only re-enables gestures
                    // and leaves the window mode as it is.
                    if (windowAdapter != null) {
                        if (windowAdapter.getWindowMode() != 1) {
                            windowAdapter.setWindowMode(1);
                        }
                        windowAdapter.setGesturesEnabled(false);
                    }
                } else {
                    zoomButton.setSelected(false);
                    if (windowAdapter != null) {
                        windowAdapter.setGesturesEnabled(true);
                    }
                }
            }
        }
    }

    private void onPauseClicked() {
        if (currentWindow.getPlayerStatus() == 3) {
            currentWindow.togglePause();
            // Pausing disables every button but pause and zoom and also runs hideSpeedControls,
            // which clears both speed selections.
            if (currentWindow.isPaused()) {
                pauseButton.setSelected(true);
                captureButton.setEnabled(false);
                editingButton.setEnabled(false);
                soundButton.setEnabled(false);
                slowButton.setEnabled(false);
                fastButton.setEnabled(false);
                hideSpeedControls();
            } else {
                pauseButton.setSelected(false);
                editingButton.setEnabled(true);
                captureButton.setEnabled(true);
                soundButton.setEnabled(true);
                slowButton.setEnabled(true);
                fastButton.setEnabled(true);
                // The editing and sound selections show the window: a pause that took turned
                // recording and sound off, a refused one left them on.
                editingButton.setSelected(currentWindow.isRecording());
                soundButton.setSelected(currentWindow.isSoundEnabled());
                slowButton.setSelected(false);
                fastButton.setSelected(false);
            }
        }
    }

    /**
     * Hides the window's speed controls, re-enables group gestures when a group is set, shows the
     * time bar and clears both speed selections.
     */
    private void hideSpeedControls() {
        currentWindow.setSpeedVisible(false);
        if (windowAdapter != null) {
            windowAdapter.setGesturesEnabled(true);
        }
        timeBar.setVisibility(View.VISIBLE);
        slowButton.setSelected(false);
        fastButton.setSelected(false);
    }

    private long toTimeMillis(String time) {
        // Depends on isNcgDevice from the refreshRecordInfo that set recordSegments. Strings in
        // the other format would be parsed wrongly.
        return isNcgDevice ? CalendarUtils.parseCompactToMillis(time)
                : CalendarUtils.parseIsoToMillis(time);
    }


    /**
     * onTimeChanged follows the user moving the bar; onTimeSelected seeks the window to the chosen
     * time.
     */
    TimeBarView.TimeBarCallback timeBarCallback = new TimeBarView.TimeBarCallback() {

        @Override
        public void onTimeChanged(long time) {
            // Detaching the progress listener keeps window progress from overwriting the moved
            // time; onTimeSelected attaches a new one.
            setCurrentTime(time);
            currentWindow.setOSDListener(null);
        }

        @Override
        public void onTimeSelected(Calendar calendar) {
            // Reattached first, so progress reporting resumes even when the early returns below
            // skip the seek.
            currentWindow.setOSDListener(new ProgressCallback() {
                @Override
                public void onProgress(long pos) {
                    currentTime.setTime(pos);
                    post(updateTimeRunnable);
                }
            });
            if (recordSegments == null || recordSegments.size() == 0) {
                return;
            }
            // The range runs from the first segment's begin to the last segment's end. With
            // segments 08:00 to 09:00 and 09:30 to 10:00, picking 07:30 seeks 08:00, 09:15 seeks
            // 09:15 although it lies in the gap, and 10:00 or later shows video_no_have_record and
            // returns.
            long minTime = toTimeMillis(recordSegments.getFirst().getBeginTime());
            long maxTime = toTimeMillis(recordSegments.getLast().getEndTime());
            long timeMillis = calendar.getTimeInMillis();
            if (timeMillis < minTime) {
                timeMillis = minTime;
            } else if (timeMillis >= maxTime) {
                ToastUtils.showLong(getContext().getString(R.string.video_no_have_record));
                return;
            }
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(timeMillis);
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(maxTime);
            // Recording, sound, pause and zoom are each switched off before the seek, and
            // resetButtons afterwards clears the matching selections.
            if (currentWindow.isRecording()) {
                currentWindow.toggleRecord();
            }
            if (currentWindow.isSoundEnabled()) {
                currentWindow.toggleSound();
            }
            if (currentWindow.isPaused()) {
                currentWindow.togglePause();
            }
            if (currentWindow.isZoomEnabled()) {
                currentWindow.toggleZoom();
            }
            currentWindow.seekTo(startTime);
            resetButtons();
        }
    };

    /**
     * Reads currentTime only when it runs, so several posts queued before it runs all draw the
     * latest position.
     */
    private final Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            timeBar.setCurrentTime(currentTime);
        }
    };

}
