/*
 * Runs one video preview tile. It inflates its own layout, creates a PreviewPresenter bound to
 * itself and sends every playback, PTZ, audio, recording, fish-eye and voice-talk action through
 * that presenter. The presenter reports back through the PreviewView methods (loading, success,
 * error, talk result, verify dialog), and most of these post their UI changes to the view's
 * message queue. Feature flags such as recording, audioOn, zoomOn, voiceTalking, ptzActive and
 * fishEyeModeOn are shared by every method here; stopPlay and switchStreamType close each active
 * feature before pausing or changing the stream. The usual call order is startPlay, then stopPlay
 * or resumePlay as needed, then release.
 */
package com.hikvision.petrel.video.player.preview;

import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.orhanobut.logger.Logger;
import com.hikvision.petrel.common.data.PasswordMask;
import com.hikvision.petrel.common.util.KeyboardUtils;
import com.hikvision.petrel.common.util.LogUploadUtils;
import com.hikvision.petrel.common.util.ProgressDialogUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.widget.MarqueeTextView;
import com.hikvision.petrel.playlib.model.StreamType;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.playlib.widget.CustomSurfaceView;
import com.hikvision.petrel.playlib.widget.PTZGestureCommandView;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.DeviceInfo;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.impl.CameraConverter;
import com.hikvision.petrel.video.widget.window.WindowItemView;

public class PreviewWindowView extends WindowItemView implements
        SurfaceHolder.Callback, PreviewContract.PreviewView {

    /**
     * Its layout size moves between 1x1 (placeholder, loading, error and stop states) and
     * MATCH_PARENT (playing), so the video area takes the full tile only after setPlaySuccess.
     */
    private CustomSurfaceView surfaceView;
    private PTZGestureCommandView ptzGestureView;
    private View playViewBackground;
    private ProgressBar progressBar;
    private ImageButton refreshImage;
    private ImageButton addChannelImage;
    private MarqueeTextView hintText;
    private ImageView recordFlagImage;
    /**
     * Painted black and shown while loading, painted white and hidden in the other states, and
     * also handed to the presenter when a snapshot is taken.
     */
    private ImageView flashView;

    /**
     * Created once in initView with this view as its PreviewView. Every getter below that reports
     * play state, stream, traffic or PTZ rights reads it from here.
     */
    private PreviewContract.Presenter presenter;

    private PlayerViewClickListener playerViewClickListener;
    private VoiceTalkOpenListener voiceTalkOpenListener;
    private SurfaceCallback surfaceCallback;
    private PtzAutoListener ptzAutoListener;

    /**
     * Set true at the end of initView and again on attach, and cleared on detach. It is the only
     * value isPlayerReady reports.
     */
    private boolean attached;                  // 是否已attchedWindow
    private boolean recording = false;         // 是否正在录像
    private boolean audioOn = false;           // 音频是否开启
    private boolean zoomOn = false;            // 电子放大是否开启
    private boolean voiceTalking = false;      // 是否正在语音对讲
    private boolean ptzActive = false;         // PTZ定制操作是否激活
    private boolean ptzVisible = false;        // 是否显示云台操作层
    private boolean qualityVisible = false;    // 画质调节层是否可见
    private boolean fishEyeVisible = false;    // 鱼眼模式下画面展示模式是否可见
    /**
     * This class only stores and returns it; callers set it through setLastTotalTraffic, and
     * nothing here updates it from getTotalTraffic.
     */
    private long lastTotalTraffic;             // 上次获取到的累加流量
    private DeviceInfo deviceInfo;             // 当前对讲的设备的信息对象
    /**
     * Set true by surfaceDestroyed and false by surfaceCreated. setPlaySuccess checks it so that a
     * success arriving after the surface is gone stops playback instead of showing the video.
     */
    private boolean surfaceReleased;           // surfaceView是否刚被释放
    /**
     * Kept between talk dialogs. It is set to 1 for single-channel devices, otherwise to the tag
     * of the checked radio button, and the next dialog opens on it if it is still in range.
     */
    private int selectedChannel;               // 选中的对讲通道号
    /**
     * Set by startPlay and cleared by release. It prefixes the hint texts and the control log
     * entries, and String.format prints it as "null" when it is unset.
     */
    private String previewName;                // 预览名称
    private boolean fishEyeModeOn;             // 是否已经开启鱼眼模式

    public PreviewWindowView(Context context) {
        super(context);
        initView();
    }

    public PreviewWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this. The layout must be inflated before the findViewById lookups, or
     * they return null. Click and gesture listeners are wired once here, but the surface holder
     * callback is added only in onAttachedToWindow.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_player_window_content, this);
        this.presenter = new PreviewPresenter(this);

        surfaceView = (CustomSurfaceView) findViewById(R.id.player_play_view);
        ptzGestureView = (PTZGestureCommandView) findViewById(R.id.ptz_gesture_view);
        playViewBackground = findViewById(R.id.player_play_view_background);
        progressBar = (ProgressBar) findViewById(R.id.player_progressbar);
        addChannelImage = (ImageButton) findViewById(R.id.player_add_channel_image);
        refreshImage = (ImageButton) findViewById(R.id.player_refresh_video_image);
        hintText = (MarqueeTextView) findViewById(R.id.player_hint_text);
        recordFlagImage = (ImageView) findViewById(R.id.record_flag_image);
        flashView = (ImageView) findViewById(R.id.player_flash_view);

        // Retry path from the error state: hides the controls, then asks the presenter to resume
        // the bound stream.
        refreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
                presenter.resume();
            }
        });

        // Empty-slot action. After hiding the controls, the click goes to playerViewClickListener
        // when one is set.
        addChannelImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
                if (playerViewClickListener != null) {
                    playerViewClickListener.onPlayerViewClick(view);
                }
            }
        });

        // Any arrow gesture first ends an active custom PTZ operation and notifies
        // ptzAutoListener. It then maps the direction with getArrowCode and sends ptzControl with
        // behavior 1 when stop is true and 0 otherwise, at the gesture's own speed.
        ptzGestureView.setOnArrowActionListener(new PTZGestureCommandView.ArrowActionListener() {
            @Override
            public void onArrowAction(int direction, int speed, boolean stop, boolean click) {
                // 如果当前在定制拉框矫正，则结束
                if (isPtzActive()) {
                    setPtzActive(false);
                    if (ptzAutoListener != null) {
                        ptzAutoListener.onPtzAutoComplete();
                    }

                }
                // 转换方向命令
                int operateCode = ptzGestureView.getArrowCode(direction);
                if (stop) {
                    presenter.ptzControl(1, operateCode, speed);
                } else {
                    presenter.ptzControl(0, operateCode, speed);
                }
            }
        });

        // Zoom gestures end an active custom PTZ operation the same way, then send behavior 0 with
        // command 11 for zoom in or 12 for zoom out, at speed 4.
        ptzGestureView.setOnZoomActionListener(new PTZGestureCommandView.ZoomActionListener() {
            @Override
            public void onZoomChanged(boolean isZoomIn) {
                if (isPtzActive()) {
                    setPtzActive(false);
                    if (ptzAutoListener != null) {
                        ptzAutoListener.onPtzAutoComplete();
                    }
                }
                if (isZoomIn) {
                    presenter.ptzControl(0, 11, 4);
                } else {
                    presenter.ptzControl(0, 12, 4);
                }
            }

            @Override
            public void onZoomFinished() {
                // Finishing the gesture sends behavior 1 with command 11 at speed 4.
                presenter.ptzControl(1, 11, 4);
            }
        });
        // Fish-eye touches go to the presenter together with the surface's current size. For
        // example, a touch at (540, 300) on a 1080x600 surface passes 540, 300, 1080 and 600.
        surfaceView.setOnFECPTZActionListener(new CustomSurfaceView.FECPTZActionListener() {
            @Override
            public void onFECPTZTouchDown(float x, float y) {
                presenter.setFishEyePosition(x, y, surfaceView.getWidth(), surfaceView.getHeight());
                Logger.i("宽度=" + surfaceView.getWidth() + "," + "高度=" + surfaceView.getHeight());
            }

            @Override
            public void onFECPTZZoom(boolean isScale, float zoom, float distance, float x, float y) {
                presenter.handleFishEyePtz(isScale, zoom, distance, x, y);
            }
        });

        // Setting it here means isPlayerReady already returns true before the first
        // onAttachedToWindow.
        attached = true;
    }

    /**
     * The first argument becomes the play background and the second the hint background. The third
     * is resolved through getResources().getColor, so it must be a color resource id.
     */
    public void applyColors(@ColorRes int backColorRes, int textBackResId, int textColorResId) {
        playViewBackground.setBackgroundResource(backColorRes);
        hintText.setBackgroundResource(textBackResId);
        hintText.setTextColor(getResources().getColor(textColorResId));
    }

    @Override
    public boolean isPlayerReady() {
        return attached;
    }

    /**
     * The holder callback exists only while the view is attached, so surfaceCreated and
     * surfaceDestroyed reach this view only between attach and detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceView.getHolder().addCallback(this);
        attached = true;
    }

    /**
     * The callback is removed first, so a surfaceDestroyed that follows detaching does not reach
     * this view. Playback is stopped and released only when the presenter's play state is 2 or 3;
     * in any other state the binding is left as it is.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceView.getHolder().removeCallback(this);
        if (presenter.getPlayState() == 3 ||
                presenter.getPlayState() == 2) {
            stopPlay();
            release();
        }
        attached = false;
    }

    @Override
    public void showTipRes(@StringRes int resId) {
        ToastUtils.showLong(getResources().getString(resId));
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Empty-slot look: the surface shrinks to 1x1, the background and add button are shown, and
     * the hint is cleared. The changes run through post, so the call may come from a non-UI
     * thread.
     */
    public void showPlaceholder() {
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                surfaceView.setLayoutParams(lp);
                flashView.setBackgroundResource(R.color.white);
                flashView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                playViewBackground.setVisibility(VISIBLE);
                refreshImage.setVisibility(GONE);
                addChannelImage.setVisibility(VISIBLE);
                hintText.setText("");
            }
        });
    }

    /**
     * Loading look: the surface stays visible but at 1x1, the black flash view covers the tile and
     * only the progress bar is shown. The hint reads the stream name, a space, then the resolved
     * message text.
     */
    @Override
    public void setPlayLoading(final String streamName, final int messageRes) {
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                surfaceView.setLayoutParams(lp);
                surfaceView.setVisibility(VISIBLE);
                flashView.setBackgroundResource(R.color.black);
                flashView.setVisibility(VISIBLE);
                playViewBackground.setVisibility(GONE);
                refreshImage.setVisibility(GONE);
                addChannelImage.setVisibility(GONE);
                if (progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                }
                // messageRes is a string resource id. It is resolved and appended to the stream
                // name.
                hintText.setText(String.format("%s %s", streamName, getResources().getString(messageRes)));
            }
        });
    }

    /**
     * Runs through post. If the surface was destroyed before this runs, it calls stopPlay and
     * returns, and the tile keeps its loading look.
     */
    @Override
    @Keep
    public void setPlaySuccess(final String streamName) {
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceReleased) {
                    stopPlay();
                    return;
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // MATCH_PARENT restores full size after the 1x1 size used while loading, stopped
                // or failed.
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                surfaceView.setLayoutParams(lp);
                flashView.setBackgroundResource(R.color.white);
                flashView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                playViewBackground.setVisibility(GONE);
                refreshImage.setVisibility(GONE);
                addChannelImage.setVisibility(GONE);
                // The second word is the current stream's nameDesc, or "标清" when the presenter has
                // no stream info yet.
                hintText.setText(String.format("%s %s", streamName,
                        presenter.getStreamInfo() == null ? "标清" :
                                presenter.getStreamInfo().nameDesc));
            }
        });
    }

    /**
     * Error look: the surface is hidden at 1x1, the background and refresh button are shown, and
     * the hint reads previewName plus the message. Then recording and voice talk are ended, any
     * custom PTZ operation is stopped, surfaceCallback is notified and a stop entry is logged when
     * previewName is not empty.
     */
    @Override
    @Keep
    public void setPlayError(final String streamName, @StringRes final int messageRes) {
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                surfaceView.setLayoutParams(lp);
                surfaceView.setVisibility(GONE);
                flashView.setBackgroundResource(R.color.white);
                flashView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                playViewBackground.setVisibility(VISIBLE);
                refreshImage.setVisibility(VISIBLE);
                addChannelImage.setVisibility(GONE);
                hintText.setText(String.format("%s %s", previewName, getContext().getString(messageRes)));
                if (recording) {
                    // Uses stopRecording directly, which clears the flag and indicator whatever
                    // the presenter does.
                    stopRecording();
                }
                if (voiceTalking) {
                    toggleVoiceTalk();
                }
                if (ptzActive) {
                    setPtzActive(false);
                }
                if (surfaceCallback != null) {
                    surfaceCallback.onSurfaceReleased();
                }
                if (!TextUtils.isEmpty(previewName)) {
                    LogUploadUtils.addAppControlLog(1, 440201, "[停止预览]" + previewName);
                }
            }
        });
    }

    /**
     * Not posted, so callers must be on the UI thread. Unlike the other states it hides the
     * background as well, which leaves the tile blank.
     */
    @Override
    @Keep
    public void setPlayStop() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = 1;
        lp.height = 1;
        surfaceView.setLayoutParams(lp);
        surfaceView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        playViewBackground.setVisibility(GONE);
        refreshImage.setVisibility(GONE);
        addChannelImage.setVisibility(GONE);
    }

    /**
     * toggleVoiceTalk and startVoiceTalk both need this to be non-null; release clears it.
     */
    @Override
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Completion of a talk request started by toggleVoiceTalk or startVoiceTalk. It dismisses the
     * progress dialog, takes the result as the new voiceTalking value and shows a success or
     * failure tip. On failure the hint goes back to the stream name only when stream info exists.
     * The listener is told in both cases.
     */
    @Override
    public void setOpenVoiceTalkResult(final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.dismiss();
                voiceTalking = success;
                // 对讲成功或失败的记录提示
                if (voiceTalking) {
                    showTipRes(R.string.start_talk_success);
                    hintText.setText(String.format("%s %s", previewName, getContext().getString(R.string.video_is_voice_talk)));
                } else {
                    showTipRes(R.string.start_talk_fail);
                    if (presenter.getStreamInfo() != null) {
                        hintText.setText(String.format("%s %s", previewName, presenter.getStreamInfo().nameDesc));
                    }
                }
                if (voiceTalkOpenListener != null) {
                    voiceTalkOpenListener.onVoiceTalkOpened(success);
                }
            }
        });
    }

    /**
     * Tapping outside does not close the dialog. After show, the window's content is replaced by
     * the same layout, and the edit text and buttons are looked up in that window, so the
     * listeners attach to the views the user sees.
     */
    @Override
    public void showVerifyDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ezviz_input_verification, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_ezviz_input_verification);
            final EditText editText = (EditText) window.findViewById(R.id.edit_text);
            // Masks the typed code on screen; the text read back from the field is what gets sent.
            editText.setTransformationMethod(new PasswordMask());
            window.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                    KeyboardUtils.hideSoftInput(AppContext.getActivity(PreviewWindowView.this));
                }
            });
            window.findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtils.hideSoftInput(AppContext.getActivity(PreviewWindowView.this));
                    // Trimmed, then rejected with a toast if empty, which leaves the dialog open.
                    // Otherwise it is upper-cased, so " abc12d " becomes "ABC12D" before
                    // setVerifyCode.
                    String text = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showShort(R.string.video_input_device_verify_code_null);
                    } else {
                        text = text.toUpperCase();
                        presenter.setVerifyCode(text);
                        alertDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * 开始播放
     *
     * @param previewName 预览名
     * @param subCamera   子通道信息
     * @param magInfo     流媒体服务器信息
     */
    public void startPlay(String previewName, SubCamera subCamera, MagInfo magInfo) {
        // Binds the camera and stream server info in the presenter, then records the name and logs
        // a start entry. Later changes in play state reach this view through the PreviewView
        // callbacks.
        presenter.bindCamera(subCamera, magInfo);
        this.previewName = previewName;
        LogUploadUtils.addAppControlLog(1, 440201, "[开始预览]" + previewName);
    }

    /**
     * After the presenter is released, deviceInfo and previewName are cleared, so voice talk
     * reports the no-talk message and stopPlay skips its log entry until startPlay runs again.
     */
    public void release() {
        presenter.release();
        deviceInfo = null;
        previewName = null;
    }

    /**
     * Each active feature is closed through its own toggle or setter, which also clears its flag,
     * and this happens before presenter.pause. A feature that is already off is left untouched.
     */
    @Keep
    public void stopPlay() {
        if (!TextUtils.isEmpty(previewName)) {
            LogUploadUtils.addAppControlLog(1, 440201, "[停止预览]" + previewName);
        }
        if (recording) {
            toggleRecording();
        }
        if (audioOn) {
            toggleAudio();
        }
        if (zoomOn) {
            toggleZoom();
        }
        if (voiceTalking) {
            toggleVoiceTalk();
        }
        if (ptzActive) {
            setPtzActive(false);
        }
        if (fishEyeModeOn) {
            closeFishEyeMode();
        }
        presenter.pause();
    }

    /**
     * Logs a start entry with the current previewName on every call, without checking it.
     */
    public void resumePlay() {
        presenter.resume();
        LogUploadUtils.addAppControlLog(1, 440201, "[开始预览]" + previewName);
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public boolean isZoomOn() {
        return zoomOn;
    }

    public boolean isVoiceTalking() {
        return voiceTalking;
    }

    /**
     * Only changes the flag; the presenter is not called, and the hint text stays as it is.
     */
    public void setIsVoiceTalk(boolean isVoiceTalking) {
        this.voiceTalking = isVoiceTalking;
    }

    public boolean isPtzActive() {
        return ptzActive;
    }

    public boolean isFishEyeModeOn() {
        return fishEyeModeOn;
    }

    public boolean isPtzVisible() {
        return ptzVisible;
    }

    /**
     * Only records the flag and logs a start or end entry. The gesture layer's visibility changes
     * when updatePtzVisibility is called.
     */
    @Keep
    public void setPtzVisible(boolean ptzVisible) {
        this.ptzVisible = ptzVisible;
        if (ptzVisible) {
            LogUploadUtils.addAppControlLog(1, 440203, "[开始云台控制]" + previewName);
        } else {
            LogUploadUtils.addAppControlLog(1, 440203, "[结束云台控制]" + previewName);
        }
    }

    public boolean isQualityVisible() {
        return qualityVisible;
    }

    public void setQualityVisible(boolean qualityVisible) {
        this.qualityVisible = qualityVisible;
    }

    public boolean isFishEyeVisible() {
        return fishEyeVisible;
    }

    /**
     * The surface's fish-eye PTZ touch mode follows this flag, and that mode decides when the FEC
     * listener set in initView receives touches.
     */
    public void setFishEyeVisible(boolean fishEyeVisible) {
        this.fishEyeVisible = fishEyeVisible;
        if (isFishEyeVisible()) {
            surfaceView.setFECPTZMode(true);
        } else {
            surfaceView.setFECPTZMode(false);
        }
    }

    /**
     * The value comes from the presenter; onDetachedFromWindow treats states 2 and 3 as needing a
     * stop and release.
     */
    public int getPlayerStatus() {
        return presenter.getPlayState();
    }

    public StreamType getStreamType() {
        return presenter.getStreamInfo();
    }

    public boolean hasPtzRight() {
        return presenter.hasPtzRight();
    }

    public int getFishEyeType() {
        return presenter.getFishEyeType();
    }

    public long getTotalTraffic() {
        return presenter.getTotalTraffic();
    }

    public boolean isEzvizEnabled() {
        return presenter.isEzvizEnabled();
    }

    public long getLastTotalTraffic() {
        return lastTotalTraffic;
    }

    public void setLastTotalTraffic(long lastTotalTraffic) {
        this.lastTotalTraffic = lastTotalTraffic;
    }

    /**
     * 图像抓拍
     */
    public void capturePicture() {
        // The flash view is passed along with the context, so the presenter can use it when saving
        // the snapshot.
        presenter.saveSnapshot(getContext(), flashView);
    }

    /**
     * 开始或停止录像
     */
    public void toggleRecording() {
        // recording becomes true only if startRecord reports success. The indicator then fades
        // from alpha 1 to 0 over 1000 ms and back, forever, giving a 2 s blink cycle until
        // stopRecording clears it.
        if (!recording) {
            recording = presenter.startRecord(getContext());
            if (recording) {
                recordFlagImage.setVisibility(VISIBLE);
                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(1000);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                recordFlagImage.startAnimation(animation);
            }
        } else {
            stopRecording();
        }
    }

    /**
     * The flag is cleared before the presenter is told, and the animation is cleared before the
     * indicator is hidden.
     */
    private void stopRecording() {
        recording = false;
        recordFlagImage.clearAnimation();
        presenter.stopRecord();
        recordFlagImage.setVisibility(GONE);
    }

    /**
     * 更新云台操作显示/隐藏
     */
    public void updatePtzVisibility() {
        if (isPtzVisible()) {
            ptzGestureView.setVisibility(View.VISIBLE);
            // Touch on the gesture view is allowed while the PTZ layer is shown and disallowed
            // while it is hidden.
            ptzGestureView.setIsAllowTouch(true);
        } else {
            ptzGestureView.setVisibility(View.GONE);
            ptzGestureView.setIsAllowTouch(false);
        }
    }

    /**
     * 切换码流类型
     *
     * @param code
     */
    public void switchStreamType(StreamType code) {
        if (recording) {
            toggleRecording();
        }
        if (audioOn) {
            toggleAudio();
        }
        if (zoomOn) {
            toggleZoom();
        }
        if (voiceTalking) {
            toggleVoiceTalk();
        }
        if (isPtzActive()) {
            setPtzActive(false);
        }
        if (fishEyeModeOn) {
            closeFishEyeMode();
        }
        presenter.setStreamInfo(code);
    }

    /**
     * 声音开关
     */
    public void toggleAudio() {
        // Turning sound on keeps the presenter's result, so a failed enable leaves audioOn false.
        // Turning it off clears the flag first and ignores the presenter's return value.
        if (!audioOn) {
            audioOn = presenter.setSoundEnabled(true);
        } else {
            audioOn = false;
            presenter.setSoundEnabled(false);
        }
    }

    /**
     * 电子放大
     */
    public void toggleZoom() {
        // Turning zoom on only installs the surface listener; the presenter is first called on the
        // first zoom change, with the selected region and the window. Turning it off removes the
        // listener before closing digital zoom.
        if (!zoomOn) {
            surfaceView.setOnZoomListener(new CustomSurfaceView.ZoomListener() {
                @Override
                public void onZoomChanged(ZoomRegion region, ZoomRegion window) {
                    presenter.openDigitalZoom(region, window);
                }
            });
            zoomOn = true;
        } else {
            zoomOn = false;
            surfaceView.setOnZoomListener(null);
            presenter.closeDigitalZoom();
        }
    }

    /**
     * 开启鱼眼模式
     *
     * @param mode 鱼眼模式
     */
    public void openFishEyeMode(int mode) {
        // fishEyeModeOn is set only when the presenter opens the mode; otherwise the call
        // changes nothing.
        if (presenter.openFishEyeMode(mode)) {
            fishEyeModeOn = true;
        }
    }

    /**
     * 关闭鱼眼模式
     */
    public void closeFishEyeMode() {
        // fishEyeModeOn is always cleared, even if the mode was not open.
        presenter.closeFishEyeMode();
        fishEyeModeOn = false;
    }

    /**
     * 语音对讲
     */
    public void toggleVoiceTalk() {
        // A null deviceInfo and a device whose user capability lacks index 1 both end with the
        // same no-talk message and leave voiceTalking unchanged.
        if (deviceInfo == null) {
            ToastUtils.showLong(getContext().getString(R.string.video_device_is_no_talk));
        } else if (!CameraConverter.containsIndex(deviceInfo.getUserCapability(), 1)) {
            showTipRes(R.string.video_device_is_no_talk);
        } else {
            if (!voiceTalking) {
                // With the Ezviz player, talk starts on the device with its current channel
                // number. Otherwise startVoiceTalk picks the channel first. Either way
                // voiceTalking becomes true only through setOpenVoiceTalkResult.
                if (presenter.isEzvizEnabled()) {
                    ProgressDialogUtils.show(AppContext.getActivity(this), R.string.voice_talking_is_starting);
                    hintText.setText(String.format("%s %s", previewName, getResources().getString(R.string.player_voice_talk_is_opening)));
                    presenter.startVoiceTalk(deviceInfo);
                } else {
                    startVoiceTalk();
                }
            } else {
                // Stopping clears the flag and puts the stream name back in the hint before the
                // presenter stops the talk.
                voiceTalking = false;
                hintText.setText(String.format("%s %s", previewName, presenter.getStreamInfo().nameDesc));
                presenter.stopVoiceTalk();
            }
        }
    }

    /**
     * 开始语音对讲
     */
    public void startVoiceTalk() {
        // Without device info, the flag is cleared, the hint shows the stream name and the
        // listener is told the talk failed.
        if (deviceInfo == null) {
            voiceTalking = false;
            ToastUtils.showLong(getContext().getString(R.string.video_device_is_no_talk));
            hintText.setText(String.format("%s %s", previewName, presenter.getStreamInfo().nameDesc));
            if (voiceTalkOpenListener != null) {
                voiceTalkOpenListener.onVoiceTalkOpened(false);
            }
        } else {
            // Zero or fewer channels fails the same way; exactly one starts at once on channel 1;
            // more than one opens a picker dialog.
            int analogNum = deviceInfo.getAnalogVoiceChannelNum();
            if (analogNum <= 0) {
                if (presenter.getStreamInfo() != null) {
                    hintText.setText(String.format("%s %s", previewName, presenter.getStreamInfo().nameDesc));
                }
                ToastUtils.showLong(getContext().getString(R.string.video_device_no_channel));
                if (voiceTalkOpenListener != null) {
                    voiceTalkOpenListener.onVoiceTalkOpened(false);
                }
                return;
            } else if (analogNum == 1) { // 只有一个模拟通道
                ProgressDialogUtils.show(AppContext.getActivity(this), R.string.voice_talking_is_starting, false);
                hintText.setText(String.format("%s %s", previewName, getResources().getString(R.string.player_voice_talk_is_opening)));
                selectedChannel = 1;
                deviceInfo.setChannelNum(selectedChannel);
                presenter.startVoiceTalk(deviceInfo);
                return;
            }
            // Tapping outside does not close the picker. Its radio buttons are added to the window
            // content after show.
            final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_select_channel_num);
                RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.channels_group);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Buttons are numbered from 1 to analogNum, and the tag holds that number so the
                // check listener can read it back. For analogNum 3 the tags are 1, 2 and 3.
                for (int i = 1; i <= analogNum; i++) {
                    RadioButton button = new RadioButton(window.getContext());
                    button.setTag(i);
                    button.setButtonDrawable(R.drawable.selector_voice_select_channel_button);
                    button.setText(getContext().getString(R.string.video_analog_channel, i));
                    button.setPadding(0, 20, 0, 20);
                    radioGroup.addView(button, params);
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton button = (RadioButton) window.findViewById(group.getCheckedRadioButtonId());
                        // The tag is turned back into a channel number through its string form.
                        selectedChannel = Integer.valueOf(button.getTag().toString());
                    }
                });
                // The dialog opens on the last channel used here if this device has it, else on 1.
                ((RadioButton) radioGroup.getChildAt(selectedChannel >= 1 && selectedChannel <= analogNum
                        ? selectedChannel - 1 : 0)).setChecked(true);
                window.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling does not tell voiceTalkOpenListener, and voiceTalking stays
                        // false.
                        dialog.cancel();
                    }
                });
                // selectedChannel is the checked button's channel.
                window.findViewById(R.id.confirm_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProgressDialogUtils.show(AppContext.getActivity(PreviewWindowView.this), R.string.voice_talking_is_starting);
                        hintText.setText(String.format("%s %s", previewName, getResources().getString(R.string.player_voice_talk_is_opening)));
                        // The chosen channel is written into deviceInfo before the presenter
                        // starts the talk, and the dialog closes right after the request.
                        deviceInfo.setChannelNum(selectedChannel);
                        presenter.startVoiceTalk(deviceInfo);
                        dialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * 控制摄像头转动(单个方向转动，摁住之后松开停止)
     *
     * @param behavior  0:停止 1：开始
     * @param button    按下的按钮
     */
    public void onPtzPress(int behavior, View button) {
        // The button id becomes a command through getPtzCommand, which may also update the zoom
        // layout. It is sent at speed 4 with the given behavior.
        int command = getPtzCommand(button.getId(), behavior);
        presenter.ptzControl(behavior, command, 4);
    }

    /**
     * 控制摄像头转动(单个方向转动，无松开停止操作，二次命令调用停止)
     *
     * @param behavior  0:停止 1：开始
     * @param operateId 命令id
     */
    public void sendPtzCommand(int behavior, int operateId) {
        // The operate id is sent as is, without getPtzCommand, at speed 4.
        presenter.ptzControl(behavior, operateId, 4);
    }

    /**
     * 摄像头转动停止
     *
     * @param behavior  0:停止 1：开始
     * @param button    按下的按钮
     * @param preset    预置点号
     */
    public void onPtzRelease(int behavior, View button, int preset) {
        // getPtzCommand also updates the zoom layout for the focal length buttons before the code
        // goes, with the preset, to ptzPreset.
        int command = getPtzCommand(button.getId(), behavior);
        presenter.ptzPreset(command, preset);
    }

    /**
     * 开始/结束 定制操作
     *
     * @param active
     */
    public void setPtzActive(boolean active) {
        // Turning it on sends command 29 with behavior 0 and then sets the flag. Turning it off
        // clears the flag first and then sends command 29 with behavior 1. The arrow and zoom
        // gestures, stopPlay, switchStreamType and setPlayError all turn it off.
        if (active) {
            presenter.ptzControl(0, 29, 4);
            ptzActive = true;
        } else {
            ptzActive = false;
            presenter.ptzControl(1, 29, 4);
        }
    }

    /*
     * 转换云台相关命令与云台控制类的关联
	 */
    public int getPtzCommand(int operateId, int behavior) {
        // Unknown ids return 0. Only the two focal length buttons touch the zoom layout, and only
        // for behavior 0 or 1. For example, ptz_pop_focal_length_add with behavior 1 calls
        // updateZoomLayout(true, 11) and returns 11.
        int command = 0;
        if (operateId == R.id.ptz_pop_focal_length_add) {
            if (behavior == 0) {
                ptzGestureView.updateZoomLayout(false, 11);
            } else if (behavior == 1) {
                ptzGestureView.updateZoomLayout(true, 11);
            }
            command = 11;
        } else if (operateId == R.id.ptz_pop_focal_length_subtract) {
            if (behavior == 0) {
                ptzGestureView.updateZoomLayout(false, 12);
            } else if (behavior == 1) {
                ptzGestureView.updateZoomLayout(true, 12);
            }
            command = 12;
        } else if (operateId == R.id.ptz_pop_focus_add) {
            command = 13;
        } else if (operateId == R.id.ptz_pop_focus_subtract) {
            command = 14;
        } else if (operateId == R.id.ptz_pop_aperture_add) {
            command = 15;
        } else if (operateId == R.id.ptz_pop_aperture_subtract) {
            command = 16;
        } else if (operateId == R.id.ptz_pop_preset_get) {
            command = 39;
        } else if (operateId == R.id.ptz_pop_preset_set) {
            command = 8;
        } else if (operateId == R.id.ptz_pop_preset_del) {
            command = 9;
        }
        return command;
    }

    public void setArrowEnabled(int direction, boolean pressed) {
        // A direction of -1 is ignored; any other value is passed to the gesture view with its
        // pressed state.
        if (direction != -1) {
            ptzGestureView.updateGesture(direction, pressed);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReleased = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is set before surfaceCallback is notified, so any posted setPlaySuccess that
        // runs after this stops playback.
        surfaceReleased = true;
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceReleased();
        }
    }

    /**
     * Each setter keeps one listener and replaces the previous one; every call site checks for
     * null, so passing null removes it.
     */
    public void setPlayerViewOnClickListener(PlayerViewClickListener playerViewClickListener) {
        this.playerViewClickListener = playerViewClickListener;
    }

    public void setVoiceTalkOpenListener(VoiceTalkOpenListener voiceTalkOpenListener) {
        this.voiceTalkOpenListener = voiceTalkOpenListener;
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }

    public void setPtzAutoListener(PtzAutoListener ptzAutoListener) {
        this.ptzAutoListener = ptzAutoListener;
    }

    /**
     * 单击事件监听接口
     */
    public interface PlayerViewClickListener {
        void onPlayerViewClick(View playerView);
    }

    /**
     * 语音对讲开启回调
     */
    public interface VoiceTalkOpenListener {
        void onVoiceTalkOpened(boolean success);
    }

    /**
     * surfaceView释放回调
     */
    public interface SurfaceCallback {
        void onSurfaceReleased();
    }

    /**
     * Notified when an arrow or zoom gesture ends a custom PTZ operation that was active.
     */
    public interface PtzAutoListener {
        void onPtzAutoComplete();
    }
}
