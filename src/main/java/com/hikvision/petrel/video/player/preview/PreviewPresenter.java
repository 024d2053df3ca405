/*
 * Drives one preview window: it resolves a camera by its system code through the repository, picks
 * one of three play paths, and sends each later user action to the player that path started.
 * bindCamera stops and clears the previous camera; prepareAndStart then fetches camera info, and
 * device info when none is held, before selectPreviewType chooses the ezvizPlayer SDK path, a
 * direct device connection, or a stream-media URL played by devicePlayer. Async callbacks drop
 * their result when the view reports it is not ready. playState gates the actions: onFirstFrame
 * sets it to 3, failures set it to 4, pause sets it to 5, and most actions run only in state 3.
 */
package com.hikvision.petrel.video.player.preview;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.playlib.PlayerLib;
import com.hikvision.petrel.playlib.capture.RecordListener;
import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.playlib.model.StreamType;
import com.hikvision.petrel.playlib.model.TalkCallInfo;
import com.hikvision.petrel.playlib.model.TalkTarget;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.playlib.player.LocalPlayCallback;
import com.hikvision.petrel.playlib.player.PlayController;
import com.hikvision.petrel.playlib.player.PlayController2;
import com.hikvision.petrel.playlib.util.UrlBuilder;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.DataCallback;
import com.hikvision.petrel.video.data.VideoApi;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.DeviceInfo;
import com.hikvision.petrel.video.data.bean.EzvizInfo;
import com.hikvision.petrel.video.data.bean.EzvizToken;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.impl.CameraConverter;
import com.hikvision.petrel.video.data.impl.VideoApiImpl;

import java.util.List;

/**
 * 视频预览播放窗口业务实现类
 */
public class PreviewPresenter implements RecordListener, LocalPlayCallback, PreviewContract.Presenter {

    private PlayController2 devicePlayer;   // 普通设备播放器
    private PlayController ezvizPlayer;     // 萤石云设备播放器

    /**
     * The window this presenter updates; every async callback first checks view.isPlayerReady()
     * and does nothing when it returns false.
     */
    private PreviewContract.PreviewView view;
    /**
     * Created lazily by the first prepareAndStart and kept by release, so a later camera reuses
     * the same instance.
     */
    private VideoApi repository;

    private StreamType streamType = null;       // 播放码流信息
    private String cameraName;                  // 监控点名称
    private String sysCode;                     // 监控点资源编号
    private PlayInfo playParams;                // 播放参数
    private MagInfo magInfo;                    // 流媒体信息
    private CameraInfo cameraInfo;              // 监控点信息
    private DeviceInfo deviceInfo;              // 关联设备信息

    /**
     * Capability string copied from the camera info; hasPtzRight reads it, and release sets it
     * back to null.
     */
    private String userCapability;              // 用户权限
    // 播放状态：1 未播放，2 切换码流，3 播放中，4 播放失败，5 已停止
    private int playState = 1;
    /**
     * Non-zero only when the camera reports extra support equal to 1; the fish-eye methods pass it
     * to devicePlayer.
     */
    private int fishEyeType = 0;                // 鱼眼类型
    /**
     * Besides choosing a token, a true value makes prepareAndStart fetch the camera info again on
     * resume instead of reusing the cached copy.
     */
    private boolean authTokenEnabled = false;   // 开启取流鉴权
    /**
     * Set in selectPreviewType and checked before directConnect in pause, setStreamInfo and the
     * action methods, so the SDK path always wins when both flags are true.
     */
    private boolean ezvizEnabled = false;       // 萤石码流播放
    /**
     * True only when every direct-connect condition in selectPreviewType holds; it selects the DE
     * variants of the stop, talk and PTZ calls.
     */
    private boolean directConnect = false;      // 设备直连码流

    public PreviewPresenter(PreviewContract.PreviewView view) {
        this.view = view;
    }

    /**
     * 初始化和绑定播放点
     */
    @Override
    public void bindCamera(final SubCamera camera, MagInfo magInfo) {
        // pause must run before release: it picks the stop call from ezvizEnabled and
        // directConnect and needs the player references, and release clears all of them.
        pause();     // 停止当前播放

        // Clearing cameraInfo here makes prepareAndStart always request fresh camera info for the
        // new camera.
        release();   // 清空播放器状态

        // Only the name and system code are taken from the SubCamera; the passed magInfo may be
        // null, and selectPreviewType then fetches server info.
        prepareAndStart(camera.getName(), camera.getSysCode(), magInfo);
    }

    /**
     * Shared by bindCamera and resume. On resume the cached cameraInfo is reused unless token auth
     * is on, because the auth token must be fresh for each play.
     */
    private void prepareAndStart(String cameraName, String sysCode, MagInfo magInfo) {
        Logger.d((Object) "播放前的准备工作---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // 设置监控点名称
        view.setPlayLoading(cameraName, R.string.player_starting_preview);
        // These fields carry the target into the async callbacks and into later resume calls.
        this.cameraName = cameraName;
        this.sysCode = sysCode;
        this.magInfo = magInfo;
        // 预览监控点先请求监控点信息
        if (repository == null) {
            repository = new VideoApiImpl();
        }
        if (cameraInfo == null || authTokenEnabled) {
            // 首次播放或开启了取流鉴权，则从服务器获取监控点信息
            requestCameraInfo();
        } else {
            // 非首次启动播放
            selectPreviewType(cameraInfo);
        }
    }

    /**
     * 请求监控点信息
     */
    private void requestCameraInfo() {
        // Result of the camera-info request. With deviceInfo already held (for example on a
        // token-auth resume) it goes straight to selectPreviewType; otherwise it first fetches
        // device info. The view-ready check for that branch runs inside requestDeviceInfo's
        // callbacks.
        repository.getCameraInfo(sysCode, new DataCallback<CameraInfo>() {
            @Override
            public void onSuccess(final CameraInfo data) {
                if (deviceInfo != null) {
                    if (view.isPlayerReady()) {
                        selectPreviewType(data);
                    }
                } else {
                    requestDeviceInfo(data);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Any camera-info failure ends the attempt with state 4 and the generic
                // connect-fail text; no retry is made.
                if (view.isPlayerReady()) {
                    playState = 4;
                    // 监控点播放失败
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    /**
     * 根据监控点信息请求设备信息
     *
     * @param cameraInfo 监控点信息
     */
    private void requestDeviceInfo(final CameraInfo cameraInfo) {
        // A null camera info sends no request, so playback stays in its loading state.
        if (cameraInfo != null) {
            repository.getDeviceInfo(cameraInfo.getDeviceId(), new DataCallback<DeviceInfo>() {
                @Override
                public void onSuccess(DeviceInfo data) {
                    if (view.isPlayerReady()) {
                        // The device info is stored only on success and is what later allows
                        // selectPreviewType to choose direct connection.
                        deviceInfo = data;
                        view.setDeviceInfo(data);
                        selectPreviewType(cameraInfo);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    // 直连请求设备失败，尝试走转发
                    if (view.isPlayerReady()) {
                        // On failure deviceInfo is cleared, which rules out direct connection in
                        // selectPreviewType. Playback still continues through the stream-media
                        // path, and the next requestCameraInfo asks for device info again.
                        deviceInfo = null;
                        view.setDeviceInfo(null);
                        selectPreviewType(cameraInfo);
                    }
                }
            });
        }
    }

    /**
     * 选择或者重新选择播放类型
     */
    private void selectPreviewType(CameraInfo cameraInfo) {
        Logger.d((Object) "正在选择预览播放类型---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Storing the info lets resume skip the network call, and lets the action methods and
        // setVerifyCode read the serial number, channel and auth token later.
        this.cameraInfo = cameraInfo;   // 存储监控点信息

        // 组合播放参数
        playParams = CameraConverter.convert(cameraInfo);
        // A null result from CameraConverter.convert ends the attempt as failed before any player
        // is touched.
        if (playParams == null) {
            playState = 4;
            // 监控点播放失败
            view.setPlayError(cameraName, R.string.player_device_connect_fail);
        } else {
            // The base version must be a plain decimal string for parseFloat; for example "2.9"
            // gives 2.9, which is above 2.83 and uses the cached setting. None (a platform version
            // that could not be read) counts as an old version.
            String baseVersion = InfoCache.getIns().getBaseVersion();
            // TextUtils.isEmpty returns true for both null and "", so either case takes the else
            // branch without calling parseFloat.
            if (!TextUtils.isEmpty(baseVersion) && Float.parseFloat(baseVersion) > 2.83f) {
                // 版本大于2.83时使用缓存的配置
                playParams.setEnabled(InfoCache.getIns().isVideoOverFlow());
            } else {
                // 当版本小于2.83时,设置为false
                playParams.setEnabled(false);
            }
            // Device type 135266560 forces the flag off whatever the version and cache say; the
            // same type is also kept off direct connection below.
            if (cameraInfo.getDeviceType() == 135266560) {
                playParams.setEnabled(false);
            }
            Logger.d((Object) playParams.toString());
            // The stream type is read from the cache only when none is set yet. A type chosen
            // through setStreamInfo therefore survives resume, while release resets it. Cached
            // values 0, 1 and 2 map to LD, SD and HD; any other value leaves it null.
            if (streamType == null) {
                int streamValue = InfoCache.getIns().getStreamType();
                switch (streamValue) {
                    case 0:
                        this.streamType = StreamType.STREAM_LD;
                        break;
                    case 1:
                        this.streamType = StreamType.STREAM_SD;
                        break;
                    case 2:
                        this.streamType = StreamType.STREAM_HD;
                        break;
                }
            }
            // Flags are recomputed from the camera info on every selection, so each pass reflects
            // the latest server data.
            this.authTokenEnabled = 1 == cameraInfo.getAuthTokenFlag();  // 是否开启取流鉴权
            this.userCapability = cameraInfo.getUserCapability();   // 用户控制权限用于检测功能标记
            if (1 == cameraInfo.getExtraSupport()) {
                this.fishEyeType = cameraInfo.getFishEyeType();     // 标记鱼眼类型
            } else {
                this.fishEyeType = 0;
            }
            // The SDK path needs both the camera's flag to be 1 and the cached preference to be
            // on.
            this.ezvizEnabled = 1 == cameraInfo.getEzvizFlag()
                    && InfoCache.getIns().isEzvizDirectPreview();

            // 优先判断萤石直连
            if (ezvizEnabled) {
                // The SDK instance and access token are read through static calls on
                // PlayController, so all windows share them. A missing SDK runs initEzvizSdk, then
                // fetchEzvizToken, then startEzvizDirectPreview; a missing token skips the first
                // step; when both are present, play starts at once.
                if (PlayController.getSdkInstance() == null) {
                    initEzvizSdk();     // 获取并初始化萤石SDK
                } else if (PlayController.getAccessToken() == null
                        || TextUtils.isEmpty(PlayController.getAccessToken().getAccessToken())) {
                    fetchEzvizToken(); // 重新获取萤石token
                } else {
                    startEzvizDirectPreview();      // 开始直连萤石播放
                }
            } else {
                // 部分设备类型不走设备直连
                directConnect = InfoCache.getIns().isDeviceDirectlyConnect()
                        && cameraInfo.getDeviceType() != 135266560
                        && cameraInfo.getDeviceType() != 134748928
                        && deviceInfo != null
                        && !TextUtils.isEmpty(deviceInfo.getDeviceIP())
                        && !TextUtils.isEmpty(deviceInfo.getDeviceUsername())
                        && !TextUtils.isEmpty(deviceInfo.getDevicePassword());
                // Direct connection takes priority over the stream-media server. Without it,
                // server info is fetched only when the held magInfo lacks an IP or a stream port.
                if (directConnect) {
                    startDeviceDirectPreview(); // 开始非萤石直连播放
                } else if (magInfo == null
                        || TextUtils.isEmpty(magInfo.getIp())
                        || TextUtils.isEmpty(magInfo.getStreamPort())) {
                    // 缺少流媒体服务信息则请求流媒体信息
                    fetchServerInfoAndPreview(); // 重新请求服务信息并播放监控点
                } else {
                    // 开启取流鉴权则使用Token
                    startNormalDevicePreview(authTokenEnabled ? cameraInfo.getAuthToken() : "");
                }
            }
        }
    }

    /**
     * 普通设备播放（通过流媒体服务转发）
     *
     * @param token 取流加密密钥（视具体设备而定）
     */
    private void startNormalDevicePreview(String token) {
        // Stream-media path: the camera is reached through the media server whose address
        // applyStreamParams copies into playParams before the URL is built.
        Logger.d((Object) "开始预览普通设备---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The boolean result is ignored; when magInfo is null, playParams keeps whatever server
        // fields it already had.
        this.applyStreamParams();
        String url = UrlBuilder.buildRealPlayUrl(playParams, streamType, token);
        // An empty URL from UrlBuilder marks the attempt failed instead of starting the player
        // with it.
        if (TextUtils.isEmpty(url)) {
            playState = 4;
            // 监控点播放失败
            view.setPlayError(cameraName, R.string.player_device_connect_fail);
        } else {
            // The player is created once and reused for later stream switches and resumes; release
            // drops the reference.
            if (devicePlayer == null) {
                devicePlayer = new PlayController2();
            }

            // Render and decode settings are read from the cache on every start, so changed
            // settings apply at the next play.
            devicePlayer.setRenderFlag(InfoCache.getIns().isIntelligentDetection());
            devicePlayer.setHardDecode(InfoCache.getIns().isDecode());
            SurfaceHolder holder = view.getSurfaceView().getHolder();
            devicePlayer.setSurfaceHolder(holder);
            // Registering this presenter routes onFirstFrame, onError and onEvent back here, and
            // those callbacks move playState out of loading.
            devicePlayer.setListener(this);
            devicePlayer.startRealPlay(url);
        }
    }

    /**
     * 萤石设备分享播放（或通过萤石平台转发）
     */
    private void startEzvizDirectPreview() {
        Logger.d((Object) "开始直连萤石云设备预览---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (ezvizPlayer == null) {
            ezvizPlayer = new PlayController();
        }
        // The verify code defaults to empty. When the repository holds stored codes for the serial
        // number, the first one is used, and setVerifyCode adds to that store.
        String verifyCode = "";
        List<EzvizVerifyCode> ezvizVerifyCodes = repository.getVerifyCodes(cameraInfo.getEzvizSerialNum());
        if (ezvizVerifyCodes != null && !ezvizVerifyCodes.isEmpty()) {
            EzvizVerifyCode verifyCodeObj = ezvizVerifyCodes.get(0);
            verifyCode = verifyCodeObj.getVerifyCode();
            Logger.e("萤石设备的验证码已获取", new Object[0]);
        }
        ezvizPlayer.setCallback(this);
        ezvizPlayer.setDevice(cameraInfo.getEzvizSerialNum(), cameraInfo.getChannelNo());
        ezvizPlayer.setSurfaceHolder(view.getSurfaceView().getHolder());
        // The stream type's numeric value is passed straight to the SDK player.
        ezvizPlayer.startRealPlay(verifyCode, streamType.streamType);
    }

    /**
     * 非萤石设备直连播放
     */
    private void startDeviceDirectPreview() {
        Logger.d((Object) "开始使用设备直连预览监控点---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (devicePlayer == null) {
            devicePlayer = new PlayController2();
        }
        // The connection target is built from the device's own IP, port and credentials;
        // selectPreviewType has already checked that IP, username and password are non-empty.
        TalkTarget talkTarget = new TalkTarget();
        talkTarget.channel = cameraInfo.getChannelNo();
        talkTarget.serverIp = deviceInfo.getDeviceIP();
        talkTarget.port = deviceInfo.getDevicePort();
        talkTarget.userName = deviceInfo.getDeviceUsername();
        talkTarget.password = deviceInfo.getDevicePassword();

        devicePlayer.setRenderFlag(InfoCache.getIns().isIntelligentDetection());
        devicePlayer.setHardDecode(InfoCache.getIns().isDecode());
        SurfaceHolder holder = view.getSurfaceView().getHolder();
        devicePlayer.setSurfaceHolder(holder);
        devicePlayer.setListener(this);
        // Direct play starts with startRealPlayDE, so pause and setStreamInfo must use the DE stop
        // variant on this path, which the directConnect flag selects.
        devicePlayer.startRealPlayDE(talkTarget, streamType.streamType);
    }

    // 请求当前用户可用流媒体信息
    private void fetchServerInfoAndPreview() {
        // Fetches the media server for the current user. A reply without an IP or stream port
        // counts as failure, the same as a request error, but with its own message.
        repository.getServerInfo(new DataCallback<ServerInfo>() {
            @Override
            public void onSuccess(final ServerInfo data) {
                if (view.isPlayerReady()) {
                    if (data.getMagInfo() == null
                            || TextUtils.isEmpty(data.getMagInfo().getIp())
                            || TextUtils.isEmpty(data.getMagInfo().getStreamPort())) {
                        // 流媒体信息获取失败
                        playState = 4;
                        view.setPlayError(cameraName, R.string.video_mag_info_failure);
                        // 强制显示流媒体信息获取异常信息
                        view.showTipRes(R.string.video_mag_info_failure);
                    } else {
                        // The fetched server is kept in magInfo, so resume and stream switches
                        // reuse it without another request until release clears it.
                        magInfo = data.getMagInfo();
                        // 存储网络区域信息
                        InfoCache.getIns().setZoneNetId(data.getNetZoneId());
                        // 使用取流加密token or 非取流token加密
                        startNormalDevicePreview(authTokenEnabled ? cameraInfo.getAuthToken() : "");
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (view.isPlayerReady()) {
                    playState = 4;
                    view.setPlayError(cameraName, R.string.video_mag_get_failure);
                    // 强制显示流媒体接口访问异常信息
                    view.showTipRes(R.string.video_mag_get_failure);
                }
            }
        });
    }

    /**
     * Used only when switching stream type under token auth: the camera info is fetched again just
     * to get a fresh token, and the stored cameraInfo is left unchanged.
     */
    private void refreshAuthTokenAndPreview() {
        repository.getCameraInfo(sysCode, new DataCallback<CameraInfo>() {
            @Override
            public void onSuccess(final CameraInfo data) {
                if (view.isPlayerReady()) {
                    Logger.d("获取取流鉴权Token成功", new Object[0]);
                    startNormalDevicePreview(data.getAuthToken());
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (view.isPlayerReady()) {
                    playState = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    /**
     * 初始化萤石SDK
     */
    private void initEzvizSdk() {
        // First step of the SDK path: the app key from the server initialises the SDK through the
        // application context, and then the access token is requested.
        repository.getEzvizInfo(new DataCallback<EzvizInfo>() {
            @Override
            public void onSuccess(EzvizInfo data) {
                if (view.isPlayerReady()) {
                    PlayerLib.initEzvizSdk(BaseApplication.getInstance(), data.getAppKey());
                    fetchEzvizToken();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (view.isPlayerReady()) {
                    playState = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    // 请求萤石云平台分配的ACCESS TOKEN
    private void fetchEzvizToken() {
        // The token is stored statically on PlayController, so later windows find it and skip this
        // request.
        repository.getEzvizToken(new DataCallback<EzvizToken>() {
            @Override
            public void onSuccess(EzvizToken data) {
                if (view.isPlayerReady()) {
                    PlayController.setAccessToken(data.getAccessToken());
                    startEzvizDirectPreview();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (view.isPlayerReady()) {
                    playState = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    /**
     * 继续播放
     */
    @Override
    public void resume() {
        // 仅在：停止、失败状态允许继续预览
        if (playState == 5 ||
                playState == 4) {
            // Only a stopped (5) or failed (4) window restarts; any other state ignores the call,
            // which keeps an active or loading play from being restarted twice.
            view.setPlayLoading(cameraName, R.string.player_starting_preview);
            prepareAndStart(cameraName, sysCode, magInfo);
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void pause() {
        // State 5 is set before stopping, which makes the window eligible for resume.
        playState = 5;
        view.setPlayStop();
        // The checks go in the same priority order as selectPreviewType. The final branch is the
        // stream-media path, stopped with stopPlayback.
        if (ezvizEnabled && ezvizPlayer != null) {
            ezvizPlayer.stopRealPlay();
        } else if (directConnect && devicePlayer != null) {
            devicePlayer.stopRealPlayDE();
        } else if (devicePlayer != null) {
            devicePlayer.stopPlayback();
        }
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void release() {
        // Resets every camera-specific field to its initial value, but cameraName, view and
        // repository are kept. The players are dropped without being stopped here, which is why
        // bindCamera calls pause first.
        playState = 1;
        streamType = null;
        sysCode = null;
        magInfo = null;

        cameraInfo = null;
        deviceInfo = null;
        playParams = null;
        devicePlayer = null;
        ezvizPlayer = null;
        userCapability = null;
        fishEyeType = 0;
        authTokenEnabled = false;
        directConnect = false;
        ezvizEnabled = false;
        Logger.d((Object) "已经释放当前窗口---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    /**
     * 设置码流类型
     */
    @Override
    public void setStreamInfo(StreamType streamType) {
        Logger.d((Object) "正在切换这个窗口的播放码流---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // State 2 marks the switch; the restart's onFirstFrame moves it back to 3, or a failure
        // callback moves it to 4.
        view.setPlayLoading(cameraName, R.string.player_config_stream);
        playState = 2;
        this.streamType = streamType;
        // Each path restarts in its own way: the SDK player stops and restarts, direct play
        // restarts with the new type, token auth first fetches a fresh token, and the plain
        // stream-media path rebuilds the URL with an empty token.
        if (ezvizEnabled) {
            // 萤石码流切换
            ezvizPlayer.stopRealPlay();
            startEzvizDirectPreview();
        } else if (directConnect) {
            startDeviceDirectPreview();
        } else if (authTokenEnabled) {
            refreshAuthTokenAndPreview();
        } else {
            startNormalDevicePreview("");
        }
    }

    /**
     * 获取码流类型
     */
    @Override
    public StreamType getStreamInfo() {
        return streamType;
    }

    /**
     * 获取播放状态
     */
    @Override
    public int getPlayState() {
        return playState;
    }

    /**
     * 是否为萤石播放
     */
    @Override
    public boolean isEzvizEnabled() {
        return this.ezvizEnabled;
    }

    /**
     * 检查用户权限中的能力标记
     */
    @Override
    public boolean hasPtzRight() {
        // Returns true when CameraConverter.containsIndex reports index 4 in the stored capability
        // string; after release that string is null.
        return CameraConverter.containsIndex(userCapability, 4);
    }

    /**
     * 当前窗口鱼眼类型（0为普通监控点，非零为鱼眼）
     */
    @Override
    public int getFishEyeType() {
        return fishEyeType;
    }

    /**
     * 获取当前播放流量
     */
    @Override
    public long getTotalTraffic() {
        // Returns 0 when the active path has no player yet; otherwise it returns the SDK's stream
        // flow or devicePlayer's input byte count.
        long traffic = 0;
        if (ezvizEnabled) {
            if (ezvizPlayer != null) {
                traffic = ezvizPlayer.getStreamFlow();
            }
        } else if (devicePlayer != null) {
            traffic = devicePlayer.getInputBytes();
        }
        return traffic;
    }

    /**
     * 保存快照
     */
    @Override
    public String saveSnapshot(Context context, ImageView contentImg) {
        // Returns null unless a frame is playing (state 3). It also returns null on the
        // devicePlayer path while hardware decode is on, after showing a not-supported tip.
        String imgPath = null;
        if (playState == 3) {
            if (ezvizEnabled) {
                imgPath = ezvizPlayer.capture(cameraName, contentImg, context);
            } else if (InfoCache.getIns().isDecode()) {
                view.showTipRes(R.string.decode_not_support);
            } else {
                imgPath = devicePlayer.capture(cameraName, contentImg, context);
            }
        }
        return imgPath;
    }

    /**
     * 开始录像
     */
    @Override
    public boolean startRecord(Context context) {
        // Recording is allowed only in state 3; otherwise false is returned and no player is
        // touched.
        boolean ret = false;
        if (playState == 3) {
            if (ezvizEnabled) {
                ret = ezvizPlayer.startRecord(context, cameraName);
            } else {
                ret = devicePlayer.startRecord(cameraName, context);
            }
        }
        return ret;
    }

    /**
     * 停止录像
     */
    @Override
    public String stopRecord() {
        // Returns the player's result, or null when not in state 3.
        String ret = null;
        if (playState == 3) {
            if (ezvizEnabled) {
                ret = ezvizPlayer.stopRecord();
            } else {
                ret = devicePlayer.stopRecord();
            }
        }
        return ret;
    }

    /**
     * 设置声音开关
     */
    @Override
    public boolean setSoundEnabled(boolean enabled) {
        // Returns false without touching a player unless the window is in state 3.
        boolean ret = false;
        if (playState == 3) {
            if (ezvizEnabled) {
                ret = ezvizPlayer.setAudioOpen(enabled);
            } else {
                ret = devicePlayer.setAudioEnabled(enabled);
            }
        }
        return ret;
    }

    /**
     * 开启数字电子区域放大
     */
    @Override
    public boolean openDigitalZoom(ZoomRegion selectRegion, ZoomRegion displayRegion) {
        // On the SDK path true is returned without any result from the player. On the devicePlayer
        // path hardware decode blocks zoom, shows a tip and returns false.
        boolean ret = false;
        if (playState == 3) {
            if (ezvizEnabled) {
                ezvizPlayer.setDigitalZoom(selectRegion, displayRegion);
                ret = true;
            } else if (InfoCache.getIns().isDecode()) {
                view.showTipRes(R.string.decode_not_support);
            } else {
                ret = devicePlayer.openDigitalZoom(selectRegion, displayRegion);
            }
        }
        return ret;
    }

    /**
     * 关闭数字电子区域放大
     */
    @Override
    public boolean closeDigitalZoom() {
        // Closing uses no decode check, so a zoom that was never opened is passed to devicePlayer
        // as is.
        boolean ret = false;
        if (playState == 3) {
            if (ezvizEnabled) {
                ezvizPlayer.closeDigitalZoom();
                ret = true;
            } else {
                ret = devicePlayer.closeDigitalZoom();
            }
        }
        return ret;
    }

    /**
     * 云台控制
     */
    @Override
    public void ptzControl(int action, int command, int speed) {
        // Three routes: the SDK player gets no speed, direct connection sends the command to the
        // device, and the stream-media path sends it through the repository using playParams.
        if (playState == 3) {
            if (ezvizEnabled) {
                ezvizPlayer.controlPtz(action, command);
            } else if (directConnect) {
                devicePlayer.ptzControl(action, command, speed);
            } else {
                repository.ptzControl(playParams, action, command, speed);
            }
        }
    }

    /**
     * 云台预置位控制（萤石播放不支持）
     */
    @Override
    public void ptzPreset(int command, int presetIndex) {
        // Presets are ignored on the SDK path; the other two paths route the same way as
        // ptzControl.
        if (playState == 3 && !ezvizEnabled) {
            if (directConnect) {
                devicePlayer.ptzPreset(command, presetIndex);
            } else {
                repository.ptzControl(playParams, command, presetIndex);
            }
        }
    }

    /**
     * 开启语音对讲
     */
    @Override
    public void startVoiceTalk(DeviceInfo deviceInfo) {
        // The deviceInfo parameter hides the field of the same name, so the caller's object is
        // used. On every route this presenter is the talk listener, and onRecordStart and
        // onRecordStop report the result to the view.
        if (playState == 3) {
            if (ezvizEnabled) {
                ezvizPlayer.startVoiceTalk(this); // 萤石实例
            } else if (playParams != null && deviceInfo != null) {
                if (directConnect) {
                    devicePlayer.openVoiceTalkDE(deviceInfo.getChannelNum(), this);
                } else {
                    // The server talk call uses the media server IP and talk port that
                    // applyStreamParams copied into playParams. The talk port string is parsed
                    // with Integer.valueOf, and the session id comes from the cache.
                    TalkCallInfo talkCallInfo = new TalkCallInfo();
                    talkCallInfo.setServerIp(playParams.getMagServerIp());
                    talkCallInfo.setServerPort(Integer.valueOf(playParams.getMagTalkPort()));
                    talkCallInfo.setToUserId(deviceInfo.getIndexCode());
                    talkCallInfo.setChannelNum(deviceInfo.getChannelNum());
                    talkCallInfo.setUserId(InfoCache.getIns().getSessionId());
                    devicePlayer.openVoiceTalk(talkCallInfo, this); // 设备实例
                }
            } else {
                // 无法获取播放配置或设备信息
                view.showTipRes(R.string.start_talk_fail);
            }
        }
    }

    /**
     * 关闭语音对讲
     */
    @Override
    public void stopVoiceTalk() {
        // Unlike start, stop is not gated by playState. It checks only that the player for the
        // active path exists, and the direct flag picks the DE close.
        if (ezvizEnabled) {
            if (ezvizPlayer != null) {
                ezvizPlayer.stopVoiceTalk();
            }
        } else {
            if (devicePlayer != null) {
                if (directConnect) {
                    devicePlayer.closeVoiceTalkDE();
                } else {
                    devicePlayer.closeVoiceTalk();
                }
            }
        }
    }

    /**
     * 开启鱼眼模式
     */
    @Override
    public boolean openFishEyeMode(int mode) {
        // All fish-eye operations need state 3 and a non-SDK path; the camera's fishEyeType is
        // passed so the player knows the lens type.
        boolean ret = false;
        if (playState == 3 && !ezvizEnabled) {
            ret = devicePlayer.openFishEyeMode(mode, fishEyeType);
        }
        return ret;
    }

    /**
     * 设置鱼眼参数
     */
    @Override
    public void setFishEyePosition(float x, float y, int viewWidth, int viewHeight) {
        // Passes the touch point and view size straight to devicePlayer; outside state 3 or on the
        // SDK path the call is ignored.
        if (playState == 3 && !ezvizEnabled) {
            devicePlayer.setPtzPosition(x, y, viewWidth, viewHeight);
        }
    }

    /**
     * Returns devicePlayer's result, or false when blocked by the same state and path checks as
     * the other fish-eye calls.
     */
    @Override
    public boolean handleFishEyePtz(boolean isScale, float zoom, float distance, float x, float y) {
        boolean ret = false;
        if (playState == 3 && !ezvizEnabled) {
            ret = devicePlayer.handleFishEyePTZ(isScale, zoom, distance, x, y);
        }
        return ret;
    }

    /**
     * Returns false without calling devicePlayer outside state 3 or on the SDK path.
     */
    @Override
    public boolean closeFishEyeMode() {
        boolean ret = false;
        if (playState == 3 && !ezvizEnabled) {
            ret = devicePlayer.closeFishEyeMode();
        }
        return ret;
    }

    /**
     * Saving the code before the restart means startEzvizDirectPreview finds it through
     * getVerifyCodes. Example: error code 400035 shows the dialog, the user enters a code, it is
     * saved, and play restarts with it.
     */
    @Override
    public void setVerifyCode(String verifyCode) {
        view.setPlayLoading(cameraName, R.string.player_starting_preview);
        repository.saveVerifyCode(cameraInfo.getEzvizSerialNum(), verifyCode);
        startEzvizDirectPreview();
    }

    // 将该监控点对应的流媒体地址设置到播放参数
    private boolean applyStreamParams() {
        // Returns false and changes nothing when either playParams or magInfo is null.
        boolean ready;
        if (playParams != null && magInfo != null) {
            playParams.setMagServerIp(magInfo.getIp());
            playParams.setMagStreamPort(magInfo.getStreamPort());
            playParams.setMagHttpPort(magInfo.getHttpPort());
            playParams.setMagTalkPort(magInfo.getTalkPort());
            ready = true;
        } else {
            ready = false;
        }
        return ready;
    }

    /**
     * 播放回调事件接口
     ************************************************************************************************
     */

    @Override
    public void onError(int code, @StringRes int messageRes) {
        // Any player error marks the window failed. Only the SDK path shows the player's own
        // message; the devicePlayer path always shows the generic connect-fail text.
        if (view.isPlayerReady()) {
            playState = 4;
            if (ezvizEnabled) {
                view.setPlayError(cameraName, messageRes);
                // For these two ezviz codes the verification code dialog is shown too.
                if (code == 400035 || code == 400036) {
                    view.showVerifyDialog();
                }
            } else {
                view.setPlayError(cameraName, R.string.player_device_connect_fail);
            }
        }
    }

    @Override
    public void onEvent(int event) {
        // Only event 258 is treated as a failure; every other event value is ignored.
        if (view.isPlayerReady() && event == 258) {
            playState = 4;
            view.setPlayError(cameraName, R.string.player_device_connect_exception);
        }
    }

    @Override
    public void onRecordStart() {
        // The talk listener's start callback is reported to the view as a successful talk open.
        if (view.isPlayerReady()) {
            view.setOpenVoiceTalkResult(true);
        }
    }

    @Override
    public void onFirstFrame() {
        // The only place that sets state 3, which is the state that allows snapshots, recording,
        // zoom, PTZ, talk and fish-eye calls.
        if (view.isPlayerReady()) {
            playState = 3;
            view.setPlaySuccess(cameraName);
        }
    }

    @Override
    public void onRecordStop() {
        // The talk listener's stop callback is reported to the view as talk closed.
        if (view.isPlayerReady()) {
            view.setOpenVoiceTalkResult(false);
        }
    }

}
