/*
 * Plays one video stream from its source to the screen. The source is either an RTSP engine
 * channel, live or played back by time range, or a direct device login with a real-time preview.
 * Start and stop requests run on a pool thread under the lock: they tear down any earlier session
 * (recording first, then the channel or login, then the decoder port) and report failures to the
 * listener. The decoder port is not opened at start. The data callbacks obtain and configure it
 * when the first header packet arrives, then feed it the later packets. Once playerPort is set,
 * the other methods (pause/resume, audio, digital zoom, capture, recording, voice talk, PTZ, OSD
 * time, speed and fish-eye correction) act on it, and -1 in any handle or port field means none.
 */
package com.hikvision.petrel.playlib.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.hik.mcrsdk.rtsp.ABS_TIME;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.petrel.playlib.R;
import com.hikvision.petrel.playlib.capture.PictureCapture;
import com.hikvision.petrel.playlib.capture.RecordListener;
import com.hikvision.petrel.playlib.capture.VideoRecorder;
import com.hikvision.petrel.playlib.capture.VoiceTalkHelper;
import com.hikvision.petrel.playlib.model.TalkCallInfo;
import com.hikvision.petrel.playlib.model.TalkTarget;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.playlib.util.CalendarUtils;
import com.hikvision.petrel.playlib.util.ThreadPoolManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * One instance serves as the callback for the RTSP engine, the device SDK and the decoder at once.
 * Each callback therefore drops events whose channel, handle or port is not the one this object
 * currently owns, because a late event from a released session can still arrive.
 */
public class PlayController2 implements RtspClientCallback, ExceptionCallBack, RealPlayCallBack, PlayerCallBack.PlayerDisplayCB, PlayerCallBack.PlayerPreRecordCB {

    /**
     * A zero-length array used as a monitor. Every start and stop task and onPreRecord synchronize
     * on it, so teardown and recorder writes never interleave. The remaining public methods do not
     * take it; they copy playerPort into a local and act on that value.
     */
    private final byte[] lock = new byte[0];

    // 取流引擎通道、直连码流句柄、播放库端口号、错误码
    private int rtspChannel = -1;
    /**
     * Preview handle from NET_DVR_RealPlay_V40 on the direct-login path. It is matched in
     * fRealDataCallBack and fExceptionCallBack, and the PTZ tasks send their commands to it.
     */
    private int realHandle = -1;
    /**
     * Login ID from NET_DVR_Login_V30. logoutHCNet and openVoiceTalkDE use it, and
     * fExceptionCallBack requires it to match together with realHandle.
     */
    private int userId = -1;
    /**
     * Assigned only at the end of a successful processHeaderData and reset to -1 by
     * releasePlayerPort. Every playback-control method below returns early while it is -1.
     */
    private int playerPort = -1;
    /**
     * Correction sub-port returned by getPortFEC. openFishEyeMode stores it only when it lies in
     * 2..5; closeFishEyeMode puts it back to -1.
     */
    private int fishEyePort = -1;

    /**
     * Holds the last failure from whichever library or helper call failed, and it is never
     * cleared. An empty URL or a null target therefore reports the previous failure's code to the
     * listener, or -1 if nothing has failed yet.
     */
    private int errorCode = -1;

    // 用以更改UI的主线程与回调接口的融合
    private LocalPlayCallback listener = null;
    private Handler handler = null;

    // 是否硬解码开启
    private boolean hardDecode = false;
    /**
     * Read only in processHeaderData, so a change takes effect with the next stream header and not
     * on a port that is already playing.
     */
    private boolean renderFlag = false;

    // 视频渲染层(SurfaceView和TextureView)
    private SurfaceTexture surfaceTexture = null;
    /**
     * Only one render target is used at a time: surfaceHolder when it is non-null, otherwise
     * surfaceTexture. Every play, zoom and fish-eye call tests the holder first.
     */
    private SurfaceHolder surfaceHolder = null;

    // VideoRecorder helper for record task
    private VideoRecorder recordHelper = null;
    /**
     * Created on the first capture call and reused for later ones.
     */
    private PictureCapture captureHelper = null;
    /**
     * Reused by getOSDTime so repeated polling does not allocate a new calendar or time struct on
     * every call.
     */
    private Calendar calendar = null;
    private Player.MPSystemTime osdTime = null;

    //第一次回调播放
    private boolean playStarted = false;

    //是否正在录像
    private boolean recording = false;

    //当前回放速度
    private int playbackSpeed = 0;

    //屏幕尺寸
    private int screenWidth = 0;
    /**
     * Written by setPtzPosition and used as divisors in handleFishEyePTZ, so a drag has to begin
     * with setPtzPosition.
     */
    private int screenHeight = 0;

    /**
     * ptzInput keeps the touch-down point and ptzTarget the current point. In mode 0 both are
     * stored as fractions of the screen size; in the other modes ptzInput holds raw pixels.
     */
    private Player.PTZ_PARAM ptzInput = null;
    private Player.PTZ_PARAM ptzTarget = null;

    /**
     * Output holders that setPTZ2Window fills with the computed angles, which mode 0 then sends
     * back through setFishEyeParam.
     */
    private Player.MPFloat ptzAngleX;
    private Player.MPFloat ptzAngleY;

    // 语音对讲
    private VoiceTalkHelper voiceTalkHelper;

    //输入的数据
    private long inputBytes = 0;

    //是否为回放
    private boolean playbackMode = false;

    /**
     * Set true after enableFEC succeeds and cleared by a failed open or by closeFishEyeMode.
     * releasePlayerPort checks it to decide whether to run closeFishEyeMode.
     */
    private boolean fishEyeEnabled;

    /**
     * Parameters read back from the decoder at touch-down. Its wideScanOffset is the baseline that
     * a drag in modes 1 and 2 adds to.
     */
    private Player.FISHEYE_PARAM fishEyeParam;

    /**
     * Mode from the last successful openFishEyeMode, 0 before any. It picks the branch in both
     * setPtzPosition and handleFishEyePTZ.
     */
    private int fishEyeMode;

    /**
     * Set SurfaceView
     *
     * @param surfaceHolder SurfaceHolder
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        // Clearing the texture leaves the holder as the only target. A port that is already
        // playing keeps its old surface until the next header runs processHeaderData.
        surfaceTexture = null;
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * May be null. Every call site checks it before calling onError, onEvent or onFirstFrame.
     */
    public void setListener(LocalPlayCallback listener) {
        this.listener = listener;
    }


    /**
     * Applied when the next header is processed. releasePlayerPort sets it back to false, so it
     * has to be set again before each new stream that should decode in hardware.
     */
    public void setHardDecode(boolean hardDecode) {
        this.hardDecode = hardDecode;
    }

    /**
     * Like hardDecode, it only affects ports opened after the call.
     */
    public void setRenderFlag(boolean renderFlag) {
        this.renderFlag = renderFlag;
    }

    /**
     * Returns at once; the work runs on a pool thread. Failures arrive through listener.onError.
     * Success is not reported here: the first decoded frame triggers onFirstFrame once the header
     * has opened a port.
     */
    public void startRealPlay(final String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The lock serializes this task with the other start and stop tasks, so two
                // sessions can never be set up or torn down at the same time.
                synchronized (lock) {
                    // A null or empty URL is reported with errorCode as it stands from the
                    // previous failure.
                    if (TextUtils.isEmpty(url)) {
                        Logger.e("startRealPlay fail! liveRtspUrl is null", new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    // A running session is torn down first. stopRecord runs before
                    // releasePlayerPort because stopRecord needs playerPort still valid; once the
                    // port is released it would see -1 and return without clearing the pre-record
                    // callback.
                    if (-1 != rtspChannel) {
                        Logger.d("当前通道号:" + rtspChannel + "--->正在实时预览，释放这个通道中........................", new Object[0]);
                        if (recording) {
                            Logger.d("当前通道号:" + rtspChannel + "--->正在录像，停止录像中........................", new Object[0]);
                            stopRecord();
                            recording = false;
                        }
                        releaseRtspChannel();
                        releasePlayerPort();
                        // Resetting playStarted lets onDisplay fire onFirstFrame again for the new
                        // stream.
                        playStarted = false;
                        rtspChannel = -1;
                        playerPort = -1;
                    }

                    // The engine is created with this object as its callback, so messages and data
                    // for the new channel arrive in onMessageCallBack and onDataCallBack.
                    rtspChannel = RtspClient.getInstance().createRtspClientEngine(PlayController2.this, 3);
                    if (-1 == rtspChannel) {
                        errorCode = RtspClient.getInstance().getLastError();
                        Logger.e("startRealPlay fail! createRtspClientEngine() ErrorCode=" + errorCode, new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }
                    // Set before the stream starts because the data callback's header handling
                    // reads playbackMode to pick real-time open mode 0.
                    playbackMode = false;
                    // On failure the engine is released and rtspChannel reset, so the next start
                    // does not try to tear down a channel that never streamed.
                    if (!RtspClient.getInstance().startRtspProc(rtspChannel, url)) {
                        errorCode = RtspClient.getInstance().getLastError();
                        Logger.e("startRealPlay fail! rtspChannel=" + rtspChannel + ",startRtspProc() ErrorCode=" + errorCode, new Object[0]);
                        RtspClient.getInstance().releaseRtspClientEngineer(rtspChannel);
                        rtspChannel = -1;
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    Logger.d("startRealPlay success! rtspChannel=" + rtspChannel, new Object[0]);
                }
            }
        });
    }

    /**
     * Same sequence as startRealPlay, but the engine plays back a recorded time range and the
     * header is opened in file mode. begin and end are converted to ABS_TIME inside the task.
     */
    public void startPlayback(final String url, final Calendar begin, final Calendar end) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (TextUtils.isEmpty(url)) {
                        Logger.e("startRealPlay fail! playbackUrl is null", new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    if (-1 != rtspChannel) {
                        Logger.d("当前通道号:" + rtspChannel + "--->正在远程回放，释放这个通道中........................", new Object[0]);
                        if (recording) {
                            Logger.d("当前通道号:" + rtspChannel + "--->正在录像，停止录像中........................", new Object[0]);
                            stopRecord();
                            recording = false;
                        }
                        releaseRtspChannel();
                        releasePlayerPort();
                        playStarted = false;
                        rtspChannel = -1;
                        playerPort = -1;
                        // Speed is tracked relative to normal, so it is reset with the channel;
                        // otherwise setPlaybackSpeed would step from the previous stream's speed.
                        playbackSpeed = 0;
                    }

                    rtspChannel = RtspClient.getInstance().createRtspClientEngine(PlayController2.this, 3);
                    if (-1 == rtspChannel) {
                        errorCode = RtspClient.getInstance().getLastError();
                        Logger.e("startPlayback fail! createRtspClientEngine() ErrorCode=" + errorCode, new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }
                    // Must be true before playbackByTime starts the stream, so that
                    // processHeaderData opens the port with stream mode 1.
                    playbackMode = true;
                    ABS_TIME beginTime = CalendarUtils.toAbsTime(begin);
                    ABS_TIME endTime = CalendarUtils.toAbsTime(end);
                    // Failure releases the engine just as startRealPlay does, leaving rtspChannel
                    // at -1.
                    if (!RtspClient.getInstance().playbackByTime(rtspChannel, url, "", "", beginTime, endTime)) {
                        errorCode = RtspClient.getInstance().getLastError();
                        Logger.e("startPlayback fail! rtspChannel=" + rtspChannel + ",playbackByTime() ErrorCode=" + errorCode, new Object[0]);
                        RtspClient.getInstance().releaseRtspClientEngineer(rtspChannel);
                        rtspChannel = -1;
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    Logger.d("startPlayback success! rtspChannel=" + rtspChannel, new Object[0]);
                }
            }
        });
    }

    /**
     * Direct-login variant: it logs in to the device in target, starts a preview on target.channel
     * and registers this object for the real-time data, which arrives in fRealDataCallBack. The
     * session in progress is recognized by realHandle rather than rtspChannel.
     */
    public void startRealPlayDE(final TalkTarget target, final int streamType) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (null == target) {
                        Logger.e("startRealPlay fail! playbackUrl is null", new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    if (-1 != realHandle) {
                        Logger.d("当前通道号:" + rtspChannel + "--->正在直连实时预览，释放这个通道中........................", new Object[0]);
                        if (recording) {
                            Logger.d("当前通道号:" + rtspChannel + "--->正在录像，停止录像中........................", new Object[0]);
                            stopRecord();
                            recording = false;
                        }
                        // logoutHCNet leaves the handles unchanged if the logout itself fails. The
                        // resets that follow clear them in every case, so the new login always
                        // starts from -1.
                        logoutHCNet();
                        releasePlayerPort();
                        playStarted = false;
                        userId = -1;
                        realHandle = -1;
                    }

                    // The exception callback is registered before the login so device exceptions
                    // for the new session reach fExceptionCallBack, which keeps only the current
                    // userId and realHandle.
                    if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(PlayController2.this)) {
                        errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        Logger.e("startRealPlayDE fail! NET_DVR_SetExceptionCallBack() ErrorCode=" + errorCode, new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    NET_DVR_DEVICEINFO_V30 hcNetDeviceInfo = new NET_DVR_DEVICEINFO_V30();
                    userId = HCNetSDK.getInstance().NET_DVR_Login_V30(target.serverIp, target.port, target.userName, target.password, hcNetDeviceInfo);
                    if (-1 == userId) {
                        errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        Logger.e("startRealPlayDE fail! NET_DVR_Login_V30() ErrorCode=" + errorCode, new Object[0]);
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    NET_DVR_PREVIEWINFO netDvrPreviewInfo = new NET_DVR_PREVIEWINFO();
                    netDvrPreviewInfo.bBlocked = 0;
                    netDvrPreviewInfo.lChannel = target.channel;

                    // streamType 0 and 1 both map to dwStreamType 1, and 2 maps to 0. Any other
                    // value leaves dwStreamType as the NET_DVR_PREVIEWINFO constructor set it.
                    switch (streamType) {
                        case 0:
                            netDvrPreviewInfo.dwStreamType = 1;
                            break;
                        case 1:
                            netDvrPreviewInfo.dwStreamType = 1;
                            break;
                        case 2:
                            netDvrPreviewInfo.dwStreamType = 0;
                            break;
                    }
                    // If the preview cannot start, the login is closed straight away so no session
                    // stays open without a preview handle.
                    realHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(userId, netDvrPreviewInfo, PlayController2.this);
                    if (-1 == realHandle) {
                        errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        Logger.e("startRealPlay fail! createRtspClientEngine() ErrorCode=" + errorCode, new Object[0]);
                        HCNetSDK.getInstance().NET_DVR_Logout_V30(userId);
                        userId = -1;
                        if (null != listener) {
                            listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                        }
                        return;
                    }

                    Logger.d("startRealPlayDE success! HC_NET_UserId=" + userId + "<----->RealHandle=" + realHandle, new Object[0]);
                }
            }
        });
    }

    /**
     * Tears down the RTSP session asynchronously under the lock. onMessageCallBack calls it too,
     * for buffer and connection errors. releaseRtspChannel and releasePlayerPort reset their own
     * fields to -1.
     */
    public void stopPlayback() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (recording) {
                        Logger.d("当前通道号:" + rtspChannel + "--->正在录像，停止录像中........................", new Object[0]);
                        stopRecord();
                        recording = false;
                    }
                    releaseRtspChannel();
                    releasePlayerPort();
                    playStarted = false;
                    playbackSpeed = 0;
                }
            }
        });
    }

    /**
     * Direct-login counterpart of stopPlayback. userId and realHandle are reset even if
     * logoutHCNet failed and left them set.
     */
    public void stopRealPlayDE() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (recording) {
                        Logger.d("当前通道号:" + rtspChannel + "--->正在录像，停止录像中........................", new Object[0]);
                        stopRecord();
                        recording = false;
                    }
                    logoutHCNet();
                    releasePlayerPort();
                    playStarted = false;
                    userId = -1;
                    realHandle = -1;
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without the lock. It needs both an RTSP channel and a decoder
     * port, so on the direct-login path it returns false unless an RTSP channel is also open.
     */
    public boolean pause() {
        boolean ret = false;
        int tempPort = playerPort;
        if (-1 == rtspChannel || -1 == tempPort) {
            Logger.d("Current RtspChannel or PlayerPort is -1, pause invalid!", new Object[0]);
            return ret;
        }

        // The engine is paused before the decoder, so no new data is pushed into a paused port.
        if (!RtspClient.getInstance().pause(rtspChannel)) {
            errorCode = RtspClient.getInstance().getLastError();
            Logger.e("pause fail! rtspChannel=" + rtspChannel + ",playerPort=" + tempPort + "pause() ErrorCode=" + errorCode, new Object[0]);
            return ret;
        }

        // The second argument is the pause flag: 1 here pauses, and resume passes 0 to the same
        // call.
        if (!Player.getInstance().pause(tempPort, 1)) {
            errorCode = Player.getInstance().getLastError(tempPort);
            Logger.e("pause fail! rtspChannel=" + rtspChannel + ",playerPort=" + tempPort + "pause() ErrorCode=" + errorCode, new Object[0]);
            return ret;
        }

        Logger.d("Player pausing play! rtspChannel=" + rtspChannel + "----playerPort=" + tempPort, new Object[0]);
        ret = true;
        return ret;
    }

    /**
     * Mirror of pause: it resumes the engine first, then clears the decoder's pause flag.
     */
    public boolean resume() {
        boolean ret = false;
        int tempPort = playerPort;
        if (-1 == rtspChannel || -1 == tempPort) {
            Logger.d("Current RtspChannel or PlayerPort is -1, resume invalid!", new Object[0]);
            return ret;
        }

        if (!RtspClient.getInstance().resume(rtspChannel)) {
            errorCode = RtspClient.getInstance().getLastError();
            Logger.e("Player resume fail! rtspChannel=" + rtspChannel + ",playerPort=" + tempPort + "resume() ErrorCode=" +
                    errorCode, new Object[0]);
            return ret;
        }
        if (!Player.getInstance().pause(tempPort, 0)) {
            errorCode = Player.getInstance().getLastError(tempPort);
            Logger.e("Player resume fail! rtspChannel=" + rtspChannel + ",playerPort=" + tempPort + "resume() ErrorCode=" +
                    errorCode, new Object[0]);
            return ret;
        }
        Logger.d("Player resume play! rtspChannel=" + rtspChannel + "----playerPort=" + tempPort, new Object[0]);
        ret = true;
        return ret;
    }

    /**
     * 退出取流引擎
     *
     * @return true if success
     */
    private boolean releaseRtspChannel() {

        boolean ret = false;
        // Both the stop and the engine release are attempted even if the first one fails, and
        // errorCode keeps the later failure. The method returns false only when there was no
        // channel; otherwise it sets rtspChannel to -1 and returns true regardless of those
        // failures.
        int tempChannel = rtspChannel;
        if (-1 == tempChannel) {
            Logger.d("Current RtspChannel is -1, releaseRtspChannel invalid!", new Object[0]);
            return ret;
        }

        if (!RtspClient.getInstance().stopRtspProc(tempChannel)) {
            errorCode = RtspClient.getInstance().getLastError();
            Logger.e("RtspClient stopRtspProc() failed! 引擎通道号是" + tempChannel + ",mErrorCode is " + errorCode, new Object[0]);
        }
        if (!RtspClient.getInstance().releaseRtspClientEngineer(tempChannel)) {
            errorCode = RtspClient.getInstance().getLastError();
            Logger.e("RtspClient stopRtspProc() failed! 引擎通道号是" + tempChannel + ",mErrorCode is " + errorCode, new Object[0]);
        }

        Logger.d("取流引擎通道号：" + tempChannel + "，释放成功!", new Object[0]);

        rtspChannel = -1;
        ret = true;
        return ret;
    }

    /**
     * Releases the decoder port in a fixed order: fish-eye correction first, then stop, hard
     * decode off, closeStream and freePort. Fish-eye goes first because closeFishEyeMode returns
     * early once playerPort is -1. Each failure is logged and the remaining steps still run, so
     * the result is true whenever a port existed.
     */
    private boolean releasePlayerPort() {
        boolean ret = false;
        int tempPort = playerPort;
        if (-1 == tempPort) {
            Logger.d("Current PlayerPort is -1, releasePlayerPort invalid!", new Object[0]);
            return ret;
        }

        if (fishEyeEnabled) {
            closeFishEyeMode();
        }

        if (!Player.getInstance().stop(tempPort)) {
            errorCode = Player.getInstance().getLastError(tempPort);
            Logger.e("Player stop() failed! 播放库端口号是" + tempPort + ",mErrorCode is " + errorCode, new Object[0]);
        }
        // Clearing hardDecode here means the next stream decodes in software unless setHardDecode
        // is called again before its header arrives.
        if (hardDecode) {
            Player.getInstance().setHardDecode(tempPort, 0);
            hardDecode = false;
        }

        if (!Player.getInstance().closeStream(tempPort)) {
            errorCode = Player.getInstance().getLastError(tempPort);
            Logger.e("Player closeStream() failed! 播放库端口号是" + tempPort + ",mErrorCode is " + errorCode, new Object[0]);
        }

        if (!Player.getInstance().freePort(tempPort)) {
            errorCode = Player.getInstance().getLastError(tempPort);
            Logger.e("Player freePort() failed! 播放库端口号是" + tempPort + ",mErrorCode is " + errorCode, new Object[0]);
        }

        Logger.d("播放库端口号：" + tempPort + "，释放成功!", new Object[0]);

        // Cleared last, so onDisplay and onPreRecord keep matching the port until every release
        // step has run, and ignore it afterwards.
        playerPort = -1;

        ret = true;
        return ret;
    }

    /**
     * Stops the preview before logging out; a failed stop still logs out. If the logout fails, the
     * method returns with the handles unchanged.
     */
    private boolean logoutHCNet() {
        // Returns false without any SDK call when no preview is open, so calling it twice in a row
        // does nothing the second time.
        boolean ret = false;
        if (-1 == realHandle) {
            Logger.d("Current RealHandle is -1, logoutHCNet invalid!", new Object[0]);
            return ret;
        }

        // A failed stop records errorCode but does not prevent the logout below.
        if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(realHandle)) {
            errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            Logger.e("StopRealPlay is failed!Err:", new Object[0]);
        }

        if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(userId)) {
            Logger.e("NET_DVR_Logout is failed!", new Object[0]);
            return ret;
        }
        realHandle = -1;
        userId = -1;
        ret = true;
        return ret;
    }

    /**
     * DISPLAY CALLBACK, reports the first displayed frame of the current PlayerPort
     *
     * @param port   PlayerPort
     * @param data   DecodeData
     * @param size   ByteLength
     * @param width  Video Width
     * @param height Video Height
     */
    @Override
    public void onDisplay(int port, byte[] data, int size, int width, int height, int stamp, int frameNumber, int reserved) {
        //当前端口 ，端口不一致 RETURN
        if (port != playerPort) return;
        // playStarted changes only while a listener is attached. Frames decoded with no listener
        // leave it false, so a listener attached later still receives onFirstFrame on the next
        // frame.
        if (null != listener) {
            // first display frame..
            if (!playStarted) {
                playStarted = true;
                listener.onFirstFrame();
                Logger.d("PlayerPort=" + port + "正在为您播放中···········", new Object[0]);
            }
        }
    }

    /**
     * Engine status messages for the current channel. 256 is only passed on, while 257 and 258
     * also tear the session down.
     */
    @Override
    public void onMessageCallBack(int engineId, int msgType, int param1, int param2, int param3) {

        // Messages from an engine that has already been replaced or released are dropped.
        if (engineId != rtspChannel) return;

        switch (msgType) {
            // 结束播放
            case 256:
                if (null != listener) listener.onEvent(256);
                Logger.e("RTSPChannel=" + engineId + "<--和-->PlayerPort=" + playerPort + "远程回放结束了！", new Object[0]);
                break;
            // 缓冲异常
            case 257:
                // stopPlayback only queues the teardown, so listener.onEvent runs before the
                // channel and port have necessarily been released.
                stopPlayback();
                if (null != listener) listener.onEvent(257);
                Logger.e("RTSPChannel=" + engineId + "<--和-->PlayerPort=" + playerPort + "buffer溢出！", new Object[0]);
                break;
            // 连接结束（异常）
            case 258:
                stopPlayback();
                if (null != listener) listener.onEvent(258);
                Logger.e("RTSPChannel=" + engineId + "<--和-->PlayerPort=" + playerPort + "连接发生异常！", new Object[0]);
                break;
        }
    }

    // RTSP CALLBACK
    @Override
    public void onDataCallBack(int channel, int type, byte[] data, int length, int frameInfo, int timestamp, int
            frameID) {
        // Type 1 is the stream header, which opens and configures a decoder port. Type 2 is stream
        // data, fed to playerPort as it currently stands; before a header has succeeded, that is
        // -1.
        if (channel != rtspChannel) return;

        switch (type) {
            case 1:
                // If the header cannot be processed, the channel is released so no more data
                // arrives for a port that was never opened. The listener gets the errorCode that
                // processHeaderData left.
                if (!processHeaderData(channel, data, length)) {
                    releaseRtspChannel();
                    if (null != listener) {
                        listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                    }
                }
                break;
            case 2:
                feedData(playerPort, data, length);
                break;
            default:
                Logger.e("no existing data type.", new Object[0]);
                break;
        }
    }

    //   HCNET CALLBACK
    @Override
    public void fRealDataCallBack(int realHandle, int dataType, byte[] data, int dataSize) {

        // Direct-login data path. As with RTSP, type 1 is the header, and the several payload
        // types listed below all go to the same decoder port.
        if (realHandle != this.realHandle) return;

        switch (dataType) {
            case 1:
                if (!processHeaderData(realHandle, data, dataSize)) {
                    releaseRtspChannel();
                    if (null != listener) {
                        listener.onError(errorCode, R.string.ERROR_device_connect_fail);
                    }
                }
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 112:
                feedData(playerPort, data, dataSize);
                break;
            default:
                Logger.e("no existing data type.", new Object[0]);
                break;
        }
    }

    @Override
    public void fExceptionCallBack(int type, int userId, int handle) {

        // Both IDs must match, so exceptions for an earlier login or preview are ignored.
        if (userId != this.userId || handle != realHandle) return;

        Logger.e("直连设备发生异常，错误类型为：" + Integer.toHexString(type), new Object[0]);

        // The exception type itself is matched and reported as the code, e.g. 0x8000, and it is
        // not stored in errorCode. Types not listed here, e.g. 0x800a, are only logged.
        switch (type) {
            case 0x8000:
                if (null != listener) listener.onError(type, R.string.ERROR_device_connect_fail);
                break;
            case 0x8003:
                if (null != listener) listener.onError(type, R.string.ERROR_device_connect_fail);
                break;
            case 0x8004:
                if (null != listener) listener.onError(type, R.string.ERROR_device_connect_fail);
                break;
        }
    }

    /**
     * Null buffers and zero sizes are skipped before counting.
     */
    private void feedData(int port, byte[] buffer, int size) {
        if (null == buffer || size == 0) return;
        // Bytes are counted before inputData, so getInputBytes includes data the decoder rejected.
        // For example, packets of 1000 and 500 bytes add 1500 whether or not they were accepted.
        inputBytes = inputBytes + size;
        if (!Player.getInstance().inputData(port, buffer, size)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("Player inputData()  貌似出问题了, PlayerPort=" + port + " ErrorCode is = " + errorCode, new Object[0]);
        }
    }

    /**
     * Called once per header packet. It takes a free decoder port, sets the open mode, opens the
     * stream, sets decode, render and display options, and starts rendering. Each failure releases
     * what has been set up so far and returns false with errorCode set. playerPort is assigned
     * only when every step succeeds.
     */
    private boolean processHeaderData(int channel, byte[] array, int length) {
        boolean ret = false;
        // getPort returns -1 when no decoder port is available, and the header fails at once.
        int nPort = Player.getInstance().getPort();
        Logger.d("processHeaderData Player getPort=" + nPort, new Object[0]);
        if (-1 == nPort) {
            Logger.e("processHeaderData fail! Player getPort is -1", new Object[0]);
            return ret;
        }

        // 0: real-time stream, 1: file stream (playback)
        if (!playbackMode) {
            if (!Player.getInstance().setStreamOpenMode(nPort, 0)) {
                errorCode = Player.getInstance().getLastError(nPort);
                Logger.e("processHeaderData failed! Port=" + nPort + " ,setStreamOpenMode() ErrorCode is = " + errorCode, new Object[0]);
                Player.getInstance().freePort(nPort);
                return ret;
            }
        } else {
            if (!Player.getInstance().setStreamOpenMode(nPort, 1)) {
                errorCode = Player.getInstance().getLastError(nPort);
                Logger.e("processHeaderData failed! Port=" + nPort + " ,setStreamOpenMode() ErrorCode is = " + errorCode, new Object[0]);
                Player.getInstance().freePort(nPort);
                return ret;
            }
        }


        // The header bytes open the stream with a 4 * 1024 * 1024 = 4194304 byte source buffer.
        // Earlier failures only free the port; failures after this point close the stream first.
        if (!Player.getInstance().openStream(nPort, array, length, 4 * 1024 * 1024)) {
            errorCode = Player.getInstance().getLastError(nPort);
            Logger.e("processHeaderData failed! Port=" + nPort + " ,openStream() ErrorCode is = " + errorCode, new Object[0]);
            Player.getInstance().freePort(nPort);
            return ret;
        }

        // 是否为硬解
        Player.getInstance().setHardDecode(nPort, hardDecode ? 1 : 0);
        // Hard decode is chosen after openStream and before play, using the flag's value at the
        // moment the header arrives.
        Logger.e("setHardDecode is " + (hardDecode ? "硬解码!" : "软解码！") + "Port=" + nPort, new Object[0]);

        // With renderFlag false, six private-data flags from 1 to 32 are switched off. With it
        // true, flags 1, 2 and 16 are switched on and 4, 8 and 32 are left as the decoder has
        // them.
        if (!renderFlag) {
            Player.getInstance().renderPrivateData(nPort, 1, 0);
            Player.getInstance().renderPrivateData(nPort, 2, 0);
            Player.getInstance().renderPrivateData(nPort, 4, 0);
            Player.getInstance().renderPrivateData(nPort, 8, 0);
            Player.getInstance().renderPrivateData(nPort, 16, 0);
            Player.getInstance().renderPrivateData(nPort, 32, 0);
        } else {
            Player.getInstance().renderPrivateData(nPort, 1, 1);
            Player.getInstance().renderPrivateData(nPort, 2, 1);
            Player.getInstance().renderPrivateData(nPort, 16, 1);
        }

        // CallBack To JavaLayer
        if (!Player.getInstance().setDisplayCB(nPort, PlayController2.this)) {
            errorCode = Player.getInstance().getLastError(nPort);
            Logger.e("processHeaderData failed! Port=" + nPort + " ,setDisplayCB() ErrorCode is = " + errorCode, new Object[0]);
            Player.getInstance().closeStream(nPort);
            Player.getInstance().freePort(nPort);
            return ret;
        }

        String secretKey = "...";
        // The key length is passed in bits, its byte count times 8; 16 bytes, for example, give
        // 128.
        Player.getInstance().setSecretKey(nPort, 1, secretKey.getBytes(), secretKey.getBytes().length * 8);

        Player.getInstance().setDisplayBuf(nPort, 15);

        // Rendering starts on the holder when one is set, otherwise on the texture through playEx.
        if (null != surfaceHolder) {
            if (!Player.getInstance().play(nPort, surfaceHolder)) {
                errorCode = Player.getInstance().getLastError(nPort);
                Logger.e("processHeaderData failed! Port=" + nPort + " ,play() ErrorCode is = " + errorCode, new Object[0]);
                Player.getInstance().closeStream(nPort);
                Player.getInstance().freePort(nPort);
                return ret;
            }
        } else {
            if (!Player.getInstance().playEx(nPort, surfaceTexture)) {
                errorCode = Player.getInstance().getLastError(nPort);
                Logger.e("processHeaderData failed! Port=" + nPort + " ,playEx() ErrorCode is = " + errorCode, new Object[0]);
                Player.getInstance().closeStream(nPort);
                Player.getInstance().freePort(nPort);
                return ret;
            }
        }
        // cache PlayerPort
        playerPort = nPort;
        Logger.d("渣渣你好！接下来将由：取流通道号=" + channel + "<--和-->PlayerPort=" + playerPort + "组合给您播放视频！", new Object[0]);

        ret = true;
        return ret;
    }

    /**
     * A running total across all sessions. Only feedData changes it, and nothing in this class
     * resets it.
     */
    public long getInputBytes() {
        return inputBytes;
    }

    /**
     * Open or close Audio of PlayerPort
     *
     * @return true if success.
     */
    public boolean setAudioEnabled(boolean enabled) {
        // Needs a playing port. stopSound takes no port argument; here the port serves only for
        // the error lookup and the log.
        boolean ret = false;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, openAudio invalid!", new Object[0]);
            return ret;
        }
        if (enabled) {
            if (!Player.getInstance().playSound(port)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("playSound failed! Port=" + port + "，ErrorCode = " + errorCode, new Object[0]);
                return ret;
            }
        } else {
            if (!Player.getInstance().stopSound()) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("stopSound failed! Port=" + port + "，ErrorCode = " + errorCode, new Object[0]);
                return ret;
            }
        }

        Logger.d("声音操作 success! playerPort=" + port, new Object[0]);
        ret = true;
        return ret;
    }

    /**
     * Open DigitalZoom of PlayerPort
     *
     * @param customZoomRect CustomZoomArea
     * @param wndSize        WndSize
     * @return true if success
     */
    public boolean openDigitalZoom(ZoomRegion customZoomRect, ZoomRegion wndSize) {
        // Maps a rectangle selected on screen to a display region on the decoder. The returned
        // value reports only the region call; a missing port, a null argument or a failed size
        // lookup also give false.
        boolean ret = false;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, openDigitalZoom invalid!", new Object[0]);
            return ret;
        }

        if (null == customZoomRect || null == wndSize) {
            // The fixed code 3001 is stored for a null argument, in place of a library error.
            errorCode = 3001;
            Logger.e("openDigitalZoom fail! CustomRect is null", new Object[0]);
            return ret;
        }

        Player.MPInteger oWidth = new Player.MPInteger();
        Player.MPInteger oHeight = new Player.MPInteger();

        if (!Player.getInstance().getPictureSize(port, oWidth, oHeight)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("getPictureSize failed! Port=" + port + "，ErrorCode = " + errorCode, new Object[0]);
            return ret;
        }

        // The scale comes from the widths only, and both output sizes use it, so the region keeps
        // the picture's aspect. Example: picture 1920x1080, window 1080x720 at 0,0, selection at
        // 270,180 with width 540: scale 0.5, srcW 960, srcH 540, left 1920*270/1080 = 480, top
        // 1080*180/720 = 270.
        float scale = (float) (customZoomRect.getWidth() * 1.0 / wndSize.getWidth());
        float srcW = oWidth.value * scale;
        float srcH = scale * oHeight.value;
        float left = (float) (oWidth.value * Math.abs(wndSize.getLeft() - customZoomRect.getLeft()) * 1.0 / wndSize.getWidth());
        float top = (float) (oHeight.value * Math.abs(wndSize.getTop() - customZoomRect.getTop()) * 1.0 / wndSize
                .getHeight());

        Player.MPRect srcRect = new Player.MPRect();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = oWidth.value;
        srcRect.bottom = oHeight.value;

        Player.MPRect dspRect = new Player.MPRect();
        // The float edges are truncated to int, so the example above becomes the rectangle 480,
        // 270, 1440, 810.
        dspRect.left = (int) left;
        dspRect.top = (int) top;
        dspRect.right = (int) (srcW + left);
        dspRect.bottom = (int) (top + srcH);

        if (null != surfaceHolder) {
            if (!Player.getInstance().setDisplayRegion(port, 0, dspRect, surfaceHolder, 1)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("setDisplayRegion failed! Port=" + port + "，ErrorCode = " + errorCode + "，打开电子放大失败了", new Object[0]);
                return false;
            }
        } else {
            if (!Player.getInstance().setDisplayRegionEx(port, 0, dspRect, surfaceTexture, 1)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("setDisplayRegion failed! Port=" + port + "，ErrorCode = " + errorCode + "，打开电子放大失败了", new Object[0]);
                return false;
            }
        }

        Logger.i("Player openDigitalZoom success! playerPort=" + port);
        ret = true;
        return ret;
    }

    /**
     * Close DigitalZoom of PlayerPort
     *
     * @return true if success
     */
    public boolean closeDigitalZoom() {
        boolean ret = false;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, closeDigitalZoom invalid!", new Object[0]);
            return ret;
        }

        if (null != surfaceHolder) {
            // Passes null in place of the rectangle that openDigitalZoom supplied, using the same
            // target and other arguments.
            if (!Player.getInstance().setDisplayRegion(port, 0, null, surfaceHolder, 1)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("setDisplayRegion failed! Port=" + port + "，ErrorCode = " + errorCode + "，关闭电子放大失败了", new Object[0]);
                return ret;
            }
        } else {
            if (!Player.getInstance().setDisplayRegionEx(port, 0, null, surfaceTexture, 1)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("setDisplayRegion failed! Port=" + port + "，ErrorCode = " + errorCode + "，关闭电子放大失败了", new Object[0]);
                return ret;
            }
        }

        Logger.d("Player closeDigitalZoom success! playerPort=" + port, new Object[0]);
        ret = true;
        return ret;
    }


    /**
     * Returns the path from PictureCapture, or null when no port is playing or the capture yields
     * an empty path; in the second case errorCode is taken from the helper.
     */
    public String capture(String cameraName, ImageView imageView, Context context) {

        String thumbPath = null;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, capture invalid!", new Object[0]);
            return thumbPath;
        }

        if (null == captureHelper) {
            captureHelper = new PictureCapture();
        }
        thumbPath = captureHelper.capturePicture(port, context, cameraName, imageView);
        if (TextUtils.isEmpty(thumbPath)) {
            errorCode = captureHelper.getLastError();
            Logger.e("Player capture fail! mErrorCode is " + errorCode, new Object[0]);
            return null;
        }

        Logger.d("Player capture success! playerPort=" + port, new Object[0]);
        return thumbPath;
    }

    /**
     * Recording runs in three steps: enable pre-record, register this object for onPreRecord, then
     * start the VideoRecorder. If the recorder fails to start, the callback and flag are undone in
     * reverse order. recording is not set here; it becomes true with the first chunk written.
     */
    public boolean startRecord(String cameraName, Context context) {
        boolean ret = false;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, startRecord invalid!", new Object[0]);
            return ret;
        }

        if (!Player.getInstance().setPreRecordFlag(port, true)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("Player setPreRecordFlag fail! mErrorCode is " + errorCode, new Object[0]);
            return ret;
        }

        if (!Player.getInstance().setPreRecordCallBack(port, PlayController2.this)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("Player setPreRecordCallBack fail! mErrorCode is " + errorCode, new Object[0]);
            return ret;
        }

        if (null == recordHelper) {
            recordHelper = new VideoRecorder();
        }

        if (!recordHelper.startRecord(port, cameraName, context)) {
            Player.getInstance().setPreRecordCallBack(port, null);
            Player.getInstance().setPreRecordFlag(port, false);
            errorCode = recordHelper.getErrorCode();
            Logger.e("Player startRecord error! mErrorCode is " + errorCode, new Object[0]);
            return ret;
        }

        Logger.d("Player start record! playerPort=" + port, new Object[0]);
        ret = true;
        return ret;
    }

    /**
     * Takes the lock so a chunk is never written while a start or stop task is tearing the session
     * down. Chunks for other ports and empty chunks are ignored.
     */
    @Override
    public void onPreRecord(int port, byte[] data, int size) {
        synchronized (lock) {
            if (port != playerPort) return;
            if (null != recordHelper && null != data && 0 != size) {
                recordHelper.writeData(port, data, size);
                // Set on each chunk written. This is the flag the start and stop tasks test to
                // decide whether stopRecord is needed.
                recording = true;
            }
        }
    }

    /**
     * Returns the thumbnail path from the recorder helper. An empty path sets errorCode from the
     * helper but is still returned as is.
     */
    public String stopRecord() {
        String thumbPath = null;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, stopRecord invalid!", new Object[0]);
            return thumbPath;
        }

        // Important
        Player.getInstance().setPreRecordCallBack(port, null);

        // When a start or stop task calls this, it holds the lock, so a concurrent onPreRecord
        // stays blocked until the callback has been cleared here.
        Player.getInstance().setPreRecordFlag(port, false);

        recording = false;

        if (null == recordHelper) {
            Logger.d((Object) "RecordHelper is null ,录像出错了，都没有开始录像怎么就结束了");
            return thumbPath;
        }

        thumbPath = recordHelper.getThumbnailPath();
        if (TextUtils.isEmpty(thumbPath)) {
            errorCode = recordHelper.getErrorCode();
        }

        Logger.d("Player stop record! playerPort=" + port, new Object[0]);
        return thumbPath;
    }

    /**
     * Open VoiceTalk of RtspChannel
     *
     * @param talkCallInfo TalkCallInfo
     */
    public void openVoiceTalk(@NonNull TalkCallInfo talkCallInfo, @Nullable RecordListener recordListener) {

        // Requires a playing port, although the port is not passed on. One VoiceTalkHelper is
        // created lazily and shared by the RTSP and direct-login variants.
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, openVoiceTalk invalid!", new Object[0]);
            return;
        }

        if (null == voiceTalkHelper) {
            voiceTalkHelper = new VoiceTalkHelper();
        }

        voiceTalkHelper.startVoiceTalk(talkCallInfo, recordListener);
    }

    /**
     * Close VoiceTalk of RtspChannel
     */
    public void closeVoiceTalk() {
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, closeVoiceTalk invalid!", new Object[0]);
            return;
        }

        if (null == voiceTalkHelper) return;
        voiceTalkHelper.stopVoiceTalk();
    }

    /**
     * Passes the current userId, so talk goes through the direct-login session opened by
     * startRealPlayDE.
     */
    public void openVoiceTalkDE(int channelNum, @Nullable RecordListener recordListener) {

        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, openVoiceTalkDE invalid!", new Object[0]);
            return;
        }

        if (null == voiceTalkHelper) {
            voiceTalkHelper = new VoiceTalkHelper();
        }

        voiceTalkHelper.startVoiceTalkDE(userId, channelNum, recordListener);
    }

    /**
     * Like closeVoiceTalk, it does nothing when no port is playing or no helper has been created.
     */
    public void closeVoiceTalkDE() {
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, closeVoiceTalkDE invalid!", new Object[0]);
            return;
        }

        if (null == voiceTalkHelper) return;
        voiceTalkHelper.stopVoiceTalkDE();
    }

    /**
     * The method lock on this only covers queuing the task. The command runs later on a pool
     * thread and reads realHandle at that moment, so commands queued before stopRealPlayDE runs
     * may see -1 and are skipped.
     */
    public synchronized void ptzControl(final int action, final int command, final int speed) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (-1 == realHandle) {
                    Logger.d("Current RealHandle is -1, ptzControlDE invalid!", new Object[0]);
                    return;
                } else if (!HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(realHandle, command, action, speed)) {
                    errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    Logger.e("Player ptzControlDE fail! mErrorCode is " + errorCode, new Object[0]);
                    return;
                }
                Logger.d((Object) ("Player ptzControlDE success! command is " + command));
            }
        });
    }

    /**
     * Same pattern as ptzControl: it is queued, checks realHandle when it runs, and sends the
     * preset command with its index.
     */
    public synchronized void ptzPreset(final int command, final int presetIndex) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (-1 == realHandle) {
                    Logger.d("Current RealHandle is -1, ptzControlDE invalid!", new Object[0]);
                    return;
                } else if (!HCNetSDK.getInstance().NET_DVR_PTZPreset(realHandle, command, presetIndex)) {
                    errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    Logger.e("Player ptzPresetDE fail! mErrorCode is " + errorCode, new Object[0]);
                    return;
                }
                Logger.d((Object) ("Player ptzPresetDE success! presetCmd is " + command));
            }
        });
    }

    /**
     * Returns the OSD time of the current frame as epoch milliseconds in the default time zone, or
     * -1 when no port is playing or no time is available.
     */
    public long getOSDTime() {
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, getOSDTime invalid!", new Object[0]);
            return -1L;
        }

        if (null == osdTime) {
            osdTime = new Player.MPSystemTime();
        }

        // The fields are zeroed before the query, so a call that reports success but leaves year
        // at 0 is treated as no time below.
        osdTime.year = 0;
        osdTime.month = 0;
        osdTime.day = 0;
        osdTime.hour = 0;
        osdTime.min = 0;
        osdTime.sec = 0;

        if (!Player.getInstance().getSystemTime(port, osdTime)) {
            errorCode = Player.getInstance().getLastError(port);
            return -1L;
        }

        int year = osdTime.year;
        int month = osdTime.month;
        int day = osdTime.day;
        int hour = osdTime.hour;
        int min = osdTime.min;
        int sec = osdTime.sec;

        if (0 == year) {
            errorCode = Player.getInstance().getLastError(port);
            return -1L;
        }

        if (null == calendar) {
            calendar = new GregorianCalendar();
        }

        // The decoder's month is 1-based and Calendar's is 0-based, so month 3 becomes index 2.
        calendar.set(year, month - 1, day, hour, min, sec);
        return calendar.getTimeInMillis();
    }

    /**
     * The speed is kept as a signed step count from normal, and only the difference is sent. From
     * 0 to 2 sends two fast steps; from 2 to -1 then sends three slow steps. The new value is
     * stored even if a step failed.
     */
    public void setPlaybackSpeed(int newSpeed) {
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, setPlaybackSpeed invalid!", new Object[0]);
            return;
        }

        if (newSpeed > playbackSpeed) {
            speedUp(newSpeed - playbackSpeed);
        } else if (newSpeed < playbackSpeed) {
            slowDown(playbackSpeed - newSpeed);
        }

        playbackSpeed = newSpeed;
    }

    /**
     * Each step is sent to both the engine and the decoder so they stay in step. The results are
     * ignored, and a count of 0 or less does nothing.
     */
    private void speedUp(int count) {
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                RtspClient.getInstance().playbackFast(rtspChannel);
                Player.getInstance().fast(playerPort);
            }
        }
    }

    /**
     * Mirror of speedUp, sending one slow step to the engine and one to the decoder per count.
     */
    private void slowDown(int count) {
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                RtspClient.getInstance().playbackSlow(rtspChannel);
                Player.getInstance().slow(playerPort);
            }
        }
    }


    /**
     * Switches the current port to a fish-eye view. Correction is enabled once per port, any older
     * sub-port is removed, and a new sub-port is requested for originView and fishEyeMode. The
     * surface is then moved from the main port to the sub-port. Each failure undoes these steps
     * and returns false, so fishEyePort and fishEyeMode change only on success.
     */
    public boolean openFishEyeMode(int fishEyeMode, int originView) {
        boolean ret = false;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, openFishEyeMode invalid!", new Object[0]);
            return ret;
        }

        // The short-circuit makes enableFEC run only while correction is not yet on; if it fails,
        // the method falls through to return false.
        if (fishEyeEnabled || enableFishEye()) {

            if (-1 != fishEyePort) {
                Logger.d("当前鱼眼矫正子端口号:" + fishEyePort + "--->正在播放鱼眼画面，删除这个子端口中........................", new Object[0]);
                Player.getInstance().delPortFEC(port, fishEyePort);
                fishEyePort = -1;
            }

            // This local shadows the field, which is written only once every step has succeeded.
            int fishEyePort = Player.getInstance().getPortFEC(port, originView, fishEyeMode);
            Logger.d("openFishEyeMode Player getPortFEC=" + fishEyePort, new Object[0]);
            // Only sub-ports 2 to 5 are accepted, so a result of 1 or 6, for example, is rejected
            // and correction is turned off.
            if (fishEyePort > 5 || fishEyePort < 2) {
                errorCode = Player.getInstance().getLastError(port);
                Player.getInstance().disableFEC(port);
                fishEyeEnabled = false;
                // A previous correction sub-port may have held the surface.
                if (null != surfaceHolder) Player.getInstance().setVideoWindow(port, 0, surfaceHolder);
                else Player.getInstance().setVideoWindowEx(port, 0, surfaceTexture);
                return ret;
            }

            // The surface is detached from the main port before it is handed to the correction
            // sub-port.
            if (!Player.getInstance().setVideoWindow(port, 0, null)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("openFishEyeMode failed! Port=" + port + " ,setWnd() ErrorCode is = " + errorCode, new Object[0]);
                Player.getInstance().delPortFEC(port, fishEyePort);
                Player.getInstance().disableFEC(port);
                fishEyeEnabled = false;
                return ret;
            }

            if (null != surfaceHolder) {
                if (!Player.getInstance().setWnd(port, fishEyePort, surfaceHolder)) {
                    errorCode = Player.getInstance().getLastError(port);
                    Logger.e("openFishEyeMode failed! Port=" + port + " ,setWnd() ErrorCode is = " + errorCode, new Object[0]);
                    Player.getInstance().delPortFEC(port, fishEyePort);
                    Player.getInstance().disableFEC(port);
                    fishEyeEnabled = false;
                    Player.getInstance().setVideoWindow(port, 0, surfaceHolder);
                    return ret;
                }
            } else {
                if (!Player.getInstance().setWndEx(port, fishEyePort, surfaceTexture)) {
                    errorCode = Player.getInstance().getLastError(port);
                    Logger.e("openFishEyeMode failed! Port=" + port + " ,setWnd() ErrorCode is = " + errorCode, new Object[0]);
                    Player.getInstance().delPortFEC(port, fishEyePort);
                    Player.getInstance().disableFEC(port);
                    fishEyeEnabled = false;
                    Player.getInstance().setVideoWindowEx(port, 0, surfaceTexture);
                    return ret;
                }
            }
            // setPtzPosition, handleFishEyePTZ and the parameter helpers all read these two
            // fields.
            this.fishEyePort = fishEyePort;
            this.fishEyeMode = fishEyeMode;
            ret = true;
            Logger.d("openFishEyeMode success! FishEyePort=" + fishEyePort, new Object[0]);
            return ret;
        }
        return ret;
    }

    /**
     * Each step is attempted even after a failure, and the surface goes back to the main port. The
     * result is true whenever a port exists. releasePlayerPort calls it before the port is freed.
     */
    public boolean closeFishEyeMode() {
        boolean ret = false;
        int port = playerPort;
        if (-1 == port) {
            Logger.d("Current PlayerPort is -1, closeFishEyeMode invalid!", new Object[0]);
            return ret;
        }

        if (!Player.getInstance().delPortFEC(port, fishEyePort)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("closeFishEyeMode failed! Port=" + port + " ,delPortFEC() ErrorCode is = " + errorCode, new Object[0]);
        }

        if (!Player.getInstance().disableFEC(port)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("closeFishEyeMode failed! Port=" + port + " ,disableFEC() ErrorCode is = " + errorCode, new Object[0]);
        }

        if (null != surfaceHolder) {
            if (!Player.getInstance().setVideoWindow(port, 0, surfaceHolder)
                    ) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("closeFishEyeMode failed! Port=" + port + " ,setVideoWindowEx() ErrorCode is = " + errorCode, new Object[0]);
            }
        } else {
            if (!Player.getInstance().setVideoWindowEx(port, 0, surfaceTexture)
                    ) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.e("closeFishEyeMode failed! Port=" + port + " ,setVideoWindowEx() ErrorCode is = " + errorCode, new Object[0]);
            }
        }

        fishEyePort = -1;
        fishEyeEnabled = false;
        ret = true;
        Logger.d("closeFishEyeMode success！", new Object[0]);
        return ret;
    }


    /**
     * Records the touch-down point for a later handleFishEyePTZ and refreshes fishEyeParam, so
     * each drag is measured from the start of the gesture. Modes 1 and 2 store only x in pixels,
     * modes 4 to 7 store x and y in pixels, and any other mode stores no point.
     */
    public void setPtzPosition(float x, float y, int screenWidth, int screenHeight) {

        if (null == ptzInput) {
            ptzInput = new Player.PTZ_PARAM();
        }
        if (null == ptzTarget) {
            ptzTarget = new Player.PTZ_PARAM();
        }
        if (null == ptzAngleX) {
            ptzAngleX = new Player.MPFloat();
        }
        if (null == ptzAngleY) {
            ptzAngleY = new Player.MPFloat();
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        fishEyeParam = getFishEyeParam();

        switch (fishEyeMode) {
            case 0:
                // Mode 0 works in fractions of the screen: x 540 on a width of 1080 gives 0.5.
                ptzInput.ptzPositionX = x / this.screenWidth;
                ptzInput.ptzPositionY = y / this.screenHeight;

                // When the PTZ centre reads back as exactly 0.5, 0.5, it is moved to 0.49, 0.49
                // with update type 8 and then read again.
                if (0.5 == fishEyeParam.ptzParam.ptzPositionX && 0.5 == fishEyeParam.ptzParam.ptzPositionY) {

                    setFishEyeParam(8, 0, 0, 0.49F, 0.49F, 0, 0, 0, 0);
                    fishEyeParam = getFishEyeParam();
                }

                break;

            // 180和360 应该整上同一个数据
            case 1:
            case 2:
                ptzInput.ptzPositionX = x;

                break;
            case 4:
            case 5:
            case 6:
            case 7:
                ptzInput.ptzPositionX = x;
                ptzInput.ptzPositionY = y;
                break;
        }
    }

    /**
     * touchX and touchY are the current touch point, and distance is the scroll amount. The
     * method also returns true for modes it has no case for.
     */
    public boolean handleFishEyePTZ(boolean doScroll, float zoom, float distance, float touchX, float touchY) {
        boolean ret = false;
        switch (fishEyeMode) {
            // setPTZ2Window turns the stored PTZ parameters, the touch-down point and the current
            // point, all as screen fractions, into the angles written to ptzAngleX and ptzAngleY.
            case 0:
                ptzTarget.ptzPositionX = touchX / screenWidth;
                ptzTarget.ptzPositionY = touchY / screenHeight;
                if (!Player.getInstance().setPTZ2Window(playerPort, fishEyePort,
                        fishEyeParam.ptzParam, ptzInput, ptzTarget, ptzAngleX, ptzAngleY)) {
                    errorCode = Player.getInstance().getLastError(playerPort);
                    Logger.e("handleFishEyePTZ FEC_CORRECT_PTZ failed!  setPTZ2Window() ErrorCode is = " +
                            errorCode, new Object[0]);
                    return ret;
                }
                // A scroll sends update type 2 with the zoom. A drag sends update type 8 with the
                // angles just computed.
                if (doScroll) {
                    if (!setFishEyeParam(2, zoom, 0f,
                            ptzAngleX.fValue, ptzAngleY.fValue, 0, 0, 0, 0)) {
                        Logger.e("setParamFEC FEC_CORRECT_PTZ failed!", new Object[0]);
                        return ret;
                    }
                } else {
                    if (!setFishEyeParam(8, 0f, 0f,
                            ptzAngleX.fValue, ptzAngleY.fValue, 0, 0, 0, 0)) {
                        Logger.e("setParamFEC FEC_CORRECT_PTZ failed!", new Object[0]);
                        return ret;
                    }
                }
                break;
            // Horizontal sweep over 180 degrees: one screen width of drag equals 180. Example:
            // width 1080, baseline 90, dx 540 gives 180; dx 810 would give 225, which is clamped
            // to 180.
            case 1:

                if (null != fishEyeParam) {
                    float disX = touchX - ptzInput.ptzPositionX;
                    float fECOffset = fishEyeParam.wideScanOffset + disX * (180F / screenWidth);
                    if (fECOffset < 0) {
                        fECOffset = 0;
                    } else if (fECOffset > 180) {
                        fECOffset = 180;
                    }

                    if (!setFishEyeParam(4, 0, fECOffset, 0, 0, 0, 0, 0, 0)) {
                        Logger.e("setParamFEC FEC_CORRECT_180 failed!", new Object[0]);
                        return ret;
                    }
                }

                break;
            // Like mode 1 with 360 per screen width, but out-of-range values wrap instead of
            // clamping. Example: width 1080, baseline 300, dx 270 gives 390, which becomes 0.
            case 2:

                if (null != fishEyeParam) {
                    float disX = touchX - ptzInput.ptzPositionX;
                    float fECOffset = fishEyeParam.wideScanOffset + disX * (360F / screenWidth);
                    if (fECOffset < 0) {
                        fECOffset = 360;
                    } else if (fECOffset > 360) {
                        fECOffset = 0;
                    }
                    if (!setFishEyeParam(4, 0, fECOffset, 0, 0, 0, 0, 0, 0)) {
                        Logger.e("setParamFEC FEC_CORRECT_360 failed!", new Object[0]);
                        return ret;
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                if (doScroll) {
                    // The scroll amount is scaled per screen height by 3 in mode 4, 4 in mode 5
                    // and 2 in mode 6. Mode 7 passes it unscaled. Example: mode 4, distance 540,
                    // height 1080 gives 1.5.
                    float scrollValue = distance;
                    if (fishEyeMode == 4) {
                        scrollValue = 3.0F * scrollValue / screenHeight;
                    } else if (fishEyeMode == 5) {
                        scrollValue = 4.0F * scrollValue / screenHeight;
                    } else if (fishEyeMode == 6) {
                        scrollValue = 2.0F * scrollValue / screenHeight;
                    }
                    if (!setFish3DRotate(0f, 0f, 0, scrollValue, 0)) {
                        Logger.e("setFish3DRotate FEC_CORRECT_PTZ failed!", new Object[0]);
                        return ret;
                    }
                } else {
                    // Movements under 5 pixels on an axis count as zero. The rotation on each axis
                    // is the distance divided by three times that screen dimension; dx 324 on
                    // width 1080 gives 0.1.
                    float disX = touchX - ptzInput.ptzPositionX;
                    if (Math.abs(disX) < 5) disX = 0;

                    float disY = touchY - ptzInput.ptzPositionY;
                    if (Math.abs(disY) < 5) disY = 0;

                    if (!setFish3DRotate(disX / (screenWidth * 3), disY /
                            (screenHeight * 3), 0, 0, 0)) {
                        Logger.e("setFish3DRotate FEC_CORRECT_PTZ failed!", new Object[0]);
                        return ret;
                    }
                }
                break;
        }
        return true;
    }


    /**
     * Sets fishEyeEnabled from the result of enableFEC either way, and stores errorCode when it
     * fails.
     */
    private boolean enableFishEye() {
        boolean ret = false;
        int port = playerPort;
        if (!Player.getInstance().enableFEC(port)) {
            fishEyeEnabled = false;
            errorCode = Player.getInstance().getLastError(port);
            Logger.e("setFishEyeMode failed! Port=" + port + " ,enableFEC() ErrorCode is = " + errorCode, new Object[0]);
        } else {
            fishEyeEnabled = true;
            ret = true;
        }
        return ret;
    }

    /**
     * Builds new parameter objects on every call and sends them to the current sub-port.
     * updateType tells which fields apply; here type 2 carries zoom and angles, type 4 the
     * wide-scan offset, and type 8 a position.
     */
    private boolean setFishEyeParam(int type, float zoom, float wideScanOffset, float x, float y, float left,
                                    float top, float right, float bottom) {
        boolean ret = false;
        Player.PTZ_PARAM ptzParam = new Player.PTZ_PARAM();
        ptzParam.ptzPositionX = x;
        ptzParam.ptzPositionY = y;

        Player.CYCLE_PARAM cycleParam = new Player.CYCLE_PARAM();
        cycleParam.radiusLeft = left;
        cycleParam.radiusRight = right;
        cycleParam.radiusTop = top;
        cycleParam.radiusBottom = bottom;

        Player.FISHEYE_PARAM fishEyeParam = new Player.FISHEYE_PARAM();
        fishEyeParam.updateType = type;
        fishEyeParam.zoom = zoom;
        fishEyeParam.wideScanOffset = wideScanOffset;
        fishEyeParam.ptzParam = ptzParam;
        fishEyeParam.cycleParam = cycleParam;
        if (!Player.getInstance().setParamFEC(playerPort, fishEyePort, fishEyeParam)) {
            errorCode = Player.getInstance().getLastError(playerPort);
            Logger.e("setParamFEC is failed! Port=" + playerPort + " , ErrorCode is = " + errorCode, new Object[0]);
            return ret;
        }
        ret = true;
        return ret;
    }

    /**
     * The nested objects are allocated so the library has something to fill. On failure the blank
     * object is returned all the same, so callers always get a non-null value but cannot tell
     * whether it was read.
     */
    private Player.FISHEYE_PARAM getFishEyeParam() {
        Player.FISHEYE_PARAM param = new Player.FISHEYE_PARAM();
        param.cycleParam = new Player.CYCLE_PARAM();
        param.ptzParam = new Player.PTZ_PARAM();
        if (!Player.getInstance().getParamFEC(playerPort, fishEyePort, param)) {
            errorCode = Player.getInstance().getLastError(playerPort);
            Logger.e("getParamFEC is failed!Port=" + playerPort + " , ErrorCode is = " + errorCode, new Object[0]);
            return param;
        }
        return param;
    }

    /**
     * Sends one rotation element to the current correction sub-port. Every call in this class
     * passes a transCount of 0 and sets either the axes or the value.
     */
    private boolean setFish3DRotate(float axisX, float axisY, float axisZ, float value, int transCount) {
        boolean ret = false;
        Player.SRTRANS_PARAM transParam = new Player.SRTRANS_PARAM();
        transParam.srtransElement = new Player.SRTRANS_ELEMENT();
        transParam.srtransElement.fAxisX = axisX;
        transParam.srtransElement.fAxisY = axisY;
        transParam.srtransElement.fAxisZ = axisZ;
        transParam.srtransElement.fValue = value;
        transParam.nTransCount = transCount;

        if (!Player.getInstance().setFish3DRotate(playerPort, fishEyePort, transParam)) {
            errorCode = Player.getInstance().getLastError(playerPort);
            Logger.e("setFish3DRotate is failed with: Port=" + playerPort + " , ErrorCode is = " + errorCode, new Object[0]);
            return ret;
        }
        ret = true;
        return ret;
    }

}
