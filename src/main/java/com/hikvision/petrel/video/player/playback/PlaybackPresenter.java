/*
 * Plays recorded video for one camera window, using either a gateway-fed device player or a direct
 * Ezviz SDK player. A start call stores the request and loads camera info through the repository.
 * selectPlayerAndPlay turns that info into playInfo and picks a path, first setting up the Ezviz
 * SDK and access token when needed. dispatchPlayType then sets a one-day time window and either
 * queries records or plays ones it already has. Query results fill recordInfo and recordUrl before
 * the player starts, and player callbacks move the integer state that gates the control methods.
 * Each asynchronous callback checks view.isAttached() before touching state or the view.
 */
package com.hikvision.petrel.video.player.playback;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.playlib.PlayerLib;
import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.playlib.player.LocalPlayCallback;
import com.hikvision.petrel.playlib.player.PlayController;
import com.hikvision.petrel.playlib.player.PlayController2;
import com.hikvision.petrel.playlib.player.ValueCallback;
import com.hikvision.petrel.playlib.util.CalendarUtils;
import com.hikvision.petrel.playlib.util.UrlBuilder;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.DataCallback;
import com.hikvision.petrel.video.data.VideoApi;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.EzvizInfo;
import com.hikvision.petrel.video.data.bean.EzvizToken;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.RecordQueryParams;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.impl.CameraConverter;
import com.hikvision.petrel.video.data.impl.VideoApiImpl;
import com.hikvision.petrel.video.data.record.RecordInfo;
import com.hikvision.petrel.video.data.record.RecordSegment;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <h1>回放协调器</h1>
 * <p>
 * 协调回放器及回放视图
 */
public class PlaybackPresenter implements LocalPlayCallback, PlaybackController.PlaybackEngine {

    /**
     * 回放窗口内容控制器
     */
    private PlaybackController.PlaybackView view;

    /**
     * 回放数据获取接口
     */
    private VideoApi repository;

    /**
     * 取流时是否需要鉴权Token
     */
    private boolean needAuthToken;

    /**
     * 回放区间
     */
    private Calendar beginTime, endTime;

    /**
     * 流媒体网关地址信息
     */
    private MagInfo magInfo;

    /**
     * 监控点信息
     */
    private CameraInfo cameraInfo;

    /**
     * 监控点播放信息
     */
    private PlayInfo playInfo;

    /**
     * 普通设备回放器
     */
    private PlayController2 devicePlayer;

    /**
     * 直连萤石设备回放器
     */
    private PlayController ezvizPlayer;

    /**
     * 是否直连萤石
     */
    private boolean ezvizEnabled = false;

    /**
     * 回放器当前的播放状态：1 未开始，2 加载中，3 播放中，4 出错，5 已停止
     */
    private int state = 1;

    /**
     * 回放窗口标题
     */
    private String cameraName;

    /**
     * 回放录像信息
     */
    private RecordInfo recordInfo;

    /**
     * 回放地址
     */
    private String recordUrl;

    /**
     * 监控点编号
     */
    private String cameraSysCode;

    /**
     * 关键字 - 监控点录像存储类型
     */
    private String channelIndex;

    /**
     * 关键字 - 监控点录像查询GUID
     */
    private String extraParam;

    /**
     * 回放开始时间
     */
    private String recordStartTime;

    /**
     * Only the view is stored here; prepareAndStart creates the repository the first time it runs.
     */
    public PlaybackPresenter(PlaybackController.PlaybackView view) {
        this.view = view;
    }

    // ---------------------------------- 初始化及准备工作 ---------------------------------

    /**
     * 直接播放录像
     *
     * @param params 回放相关参数
     */
    @Override
    public void startPlaybackByParams(RecordQueryParams params) {
        // State 1 (never opened, or just released) makes this a no-op, so it only re-queries a
        // camera that is already open. With an auth token, camera info is reloaded so
        // selectPlayerAndPlay gets the current token. Otherwise it goes straight to dispatch. In
        // every branch the params travel along, so the window starts at params.getSelectedTime.
        if (state != 1) {
            view.setPlayLoading(cameraName);
            state = 2;
            if (ezvizEnabled) {
                dispatchPlayType(params, true);
            } else if (needAuthToken) {
                loadCameraInfo(params, true);
            } else {
                dispatchPlayType(params, true);
            }
        }
    }

    /**
     * 打开回放器并播放录像
     *
     * @param cameraSysCode   监控点编号
     * @param channelName     回放窗口标题
     * @param recordStartTime 关联录像起始时间
     * @param channelIndex    监控点存储索引
     * @param extraParam      监控点录像查询GUID
     */
    @Override
    public void startPlayback(String cameraSysCode, String channelName,
                              String recordStartTime, String channelIndex, String extraParam) {
        // stopPlayback halts whichever player is active and hides the surface. releasePlayer then
        // clears cameraInfo, the gateway and the records. Because of that, prepareAndStart always
        // reloads camera info on this path.
        stopPlayback();
        releasePlayer();
        // Passing a null gateway means a device (non-Ezviz) camera always fetches the server info
        // in dispatchPlayType before any query.
        prepareAndStart(channelName, cameraSysCode, null,
                recordStartTime, channelIndex, extraParam);
    }

    /**
     * 打开设备回放器并播放录像
     *
     * @param camera     监控点信息
     * @param magInfo    设备服务器信息
     */
    @Override
    public void startPlaybackByCamera(SubCamera camera, MagInfo magInfo) {
        stopPlayback();
        releasePlayer();
        // When the given gateway has a non-empty IP and stream port, the server-info fetch is
        // skipped. With no start time or channel index, the window opens at the start of today.
        prepareAndStart(camera.getName(), camera.getSysCode(),
                magInfo, null, null, null);
    }

    /**
     * 播放前的准备工作
     * <ul>
     *     <li>设置参数</li>
     *     <li>设置播放窗口标题</li>
     *     <li>查询录像并开始播放</li>
     * </ul>
     *
     * @param channelName     控件/窗口显示
     * @param cameraSysCode   监控点编号
     * @param magInfo         服务器信息
     * @param recordStartTime 回放起始时间
     * @param channelIndex    监控点存储类型
     * @param extraParam      监控点录像查询GUID
     */
    private void prepareAndStart(String channelName, String cameraSysCode, MagInfo magInfo,
                                 String recordStartTime, String channelIndex, String extraParam) {
        Logger.d("播放前的准备工作---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // 初始化View状态
        view.setPlayLoading(channelName);
        // Later asynchronous steps read these fields rather than parameters. selectPlayerAndPlay
        // uses channelIndex and extraParam to override the query position and GUID, and
        // dispatchPlayType and queryDeviceRecord use recordStartTime for the window.
        this.cameraName = channelName;
        this.magInfo = magInfo;
        this.cameraSysCode = cameraSysCode;
        this.recordStartTime = recordStartTime;
        this.channelIndex = channelIndex;
        this.extraParam = extraParam;

        if (repository == null)
            repository = new VideoApiImpl();

        // 无监控点信息时先加载监控点信息
        if (cameraInfo == null) {
            // updateTime is true, so dispatchPlayType rebuilds the window from recordStartTime, or
            // from the start of today when that is empty.
            loadCameraInfo(null, true);
        } else {
            selectPlayerAndPlay(cameraInfo, null, true);
        }
    }

    /**
     * 加载监控点信息
     *
     * @param params     回放相关参数
     * @param updateTime 是否更新回放区间
     */
    private void loadCameraInfo(final RecordQueryParams params, final boolean updateTime) {
        // Callbacks that arrive after the view detaches are ignored, so the flow simply stops
        // there. A failure leaves state 4, which restartPlayback accepts as a reason to try again.
        repository.getCameraInfo(cameraSysCode, new DataCallback<CameraInfo>() {
            @Override
            public void onSuccess(CameraInfo entity) {
                // params and updateTime pass through unchanged, so a reload started by
                // startPlaybackByParams still uses the caller's selected time and position.
                if (view.isAttached())
                    selectPlayerAndPlay(entity, params, updateTime);
            }

            @Override
            public void onError(int code, String error) {
                if (view.isAttached()) {
                    state = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    /**
     * 选择播放器，流程控制
     *
     * @param cameraInfo 监控点信息
     * @param params     回放相关参数
     * @param updateTime 是否更新回放区间
     */
    private void selectPlayerAndPlay(CameraInfo cameraInfo,
                                     RecordQueryParams params,
                                     boolean updateTime) {
        Logger.d("正在选择回放播放类型---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // A fresh playInfo is built on every call, so any query position set on an earlier attempt
        // does not carry over.
        this.playInfo = CameraConverter.convert(cameraInfo);
        if (this.playInfo == null) {
            // 连接设备失败 包括播放指针信息为null
            state = 4;
            view.setPlayError(cameraName, R.string.player_device_connect_fail);
        } else {
            Logger.d(playInfo.toString());
            this.cameraInfo = cameraInfo;
            // Both flags count as set only when their value is exactly 1. needAuthToken decides
            // later whether a token is fetched or sent.
            needAuthToken = 1 == cameraInfo.getAuthTokenFlag();
            // Direct Ezviz needs both the camera's flag and the global InfoCache setting. Its
            // default query position is 1, the device-record branch in dispatchPlayType.
            ezvizEnabled = (1 == cameraInfo.getEzvizFlag())
                    && InfoCache.getIns().isEzvizDirectPlayback();
            if (ezvizEnabled)
                playInfo.setQueryRecordPos(1);

            // 指定了存储类型时使用指定的查询参数
            if (!TextUtils.isEmpty(channelIndex)) {
                // An explicit channel index overrides the Ezviz default of 1 and takes the
                // matching GUID from extraParam.
                playInfo.setQueryRecordPos(Integer.valueOf(channelIndex));
                playInfo.setQueryGuid(extraParam);
            }

            // 直连萤石时先初始化萤石SDK
            if (ezvizEnabled) {
                // The setup chain is initEzvizSdk, then fetchEzvizToken, then
                // dispatchPlayType(null, true). The params and updateTime of this call are not
                // passed along that chain, so the window is rebuilt from recordStartTime or today.
                if (PlayController.getSdkInstance() == null)
                    initEzvizSdk();
                else { // 萤石SDK初始化完成
                    // A missing token object and an empty token string both trigger a fresh fetch.
                    // The token is held statically on PlayController, so once one is fetched later
                    // cameras skip this step.
                    if (PlayController.getAccessToken() == null
                            || TextUtils.isEmpty(PlayController.getAccessToken().getAccessToken())) {
                        fetchEzvizToken();
                    } else { // 已初始化萤石SDK且已获取到AccessToken
                        dispatchPlayType(params, updateTime);
                    }
                }
            } else {
                dispatchPlayType(params, updateTime);
            }
        }
    }

    // ---------------------------------- 数据源分发 ---------------------------------
    /**
     * 调用数据查询接口
     *
     * @param params     回放相关参数
     * @param updateTime 是否更新回放区间
     */
    private void dispatchPlayType(RecordQueryParams params, boolean updateTime) {
        // The window always covers a single day. It defaults to the start of today. Explicit
        // params use getSelectedTime exactly as given, while recordStartTime is rounded down to
        // the start of its day. The end is dayEndMillis of that start, so a start of 14:30 ends at
        // the close of the same day. A window never set (e.g. a restart after the first camera
        // info load failed) is set here too.
        if (updateTime || beginTime == null) {
            long startTime = CalendarUtils.todayStart().getTimeInMillis();
            // 使用传入的查询参数
            if (params != null) {
                // The caller's selected position replaces the one chosen in selectPlayerAndPlay.
                // When the camera has a guidArray, the query GUID is looked up in it by that
                // position.
                startTime = params.getSelectedTime();
                playInfo.setQueryRecordPos(params.getSelectedPos());
                if (playInfo.getGuidArray() != null)
                    playInfo.setQueryGuid(playInfo.getGuidArray().get(playInfo.getQueryRecordPos()));
            } else if (!TextUtils.isEmpty(recordStartTime)) {
                // 使用指定的录像起始时间
                startTime = CalendarUtils.dayStartMillis(parseTimeMillis(recordStartTime));
            }


            if (beginTime == null) {
                beginTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
            }

            // 设置回放区间，当前只查询当日录像
            long endMillis = CalendarUtils.dayEndMillis(startTime);
            beginTime.setTimeInMillis(startTime);
            endTime.setTimeInMillis(endMillis);
        }

        // 直连萤石查询或播放
        if (ezvizEnabled) {
            // Known records with no new params mean a replay, such as restartPlayback after a
            // stop, so no new query is made. Position 1 queries device records, position 9 queries
            // cloud records, and any other position starts neither.
            if (recordInfo != null && params == null)
                playEzvizDirect();
            else if (playInfo.getQueryRecordPos() == 1) // 直连萤石查询设备录像
                queryEzvizDeviceRecord();
            else if (playInfo.getQueryRecordPos() == 9) // 直连萤石查询云录像
                queryEzvizCloudRecord();
        }
        // 普通设备查询或播放
        else {
            // Without a usable gateway, queryMagInfo fetches one and then calls this method again
            // with the same params and updateTime, which rebuilds the window a second time.
            if (magInfo == null || TextUtils.isEmpty(magInfo.getIp()) || TextUtils.isEmpty(magInfo.getStreamPort())) {
                queryMagInfo(params, updateTime);
            } else {
                // A direct replay uses the token held in the cached cameraInfo.
                if (recordInfo != null && params == null) // 直接播放
                    playDeviceRecord(cameraInfo.getAuthToken());
                else // 查询录像
                    queryDeviceRecord();
            }
        }
    }

    // ---------------------------------- 普通设备录像查询 ---------------------------------

    /**
     * 查询普通设备录像信息
     */
    private void queryDeviceRecord() {
        // The query covers the current beginTime to endTime window. The callback decides between
        // an error and playback.
        repository.queryRecords(playInfo, beginTime, endTime, new VideoApi.RecordCallback() {
            @Override
            public void onRecordsFound(RecordInfo entity) {
                if (!view.isAttached())
                    return;
                // An empty or null result clears the stored records. Without records, the next
                // dispatch queries again instead of replaying.
                if (entity == null || entity.getSegmentList().isEmpty()) {
                    state = 4;
                    view.setPlayError(cameraName, R.string.video_camera_no_have_record);
                    recordInfo = null;
                    recordUrl = null;
                } else {
                    // recordStartTime only moves the start of playback, not the query. The whole
                    // day is queried, then beginTime is set to the exact time, for example 14:30,
                    // while endTime stays at the end of that day.
                    recordInfo = entity;
                    recordUrl = recordInfo.getSegmentListPlayUrl();
                    // 级联时，将最早（最小）开始时间与最晚（最大）结束时间作为回放区间
                    if (1 == playInfo.getCascadeFlag()) {
                        // For cascaded cameras the window is widened or narrowed to the span of
                        // the records found. For example, segments 08:00–09:00 and 07:30–08:15
                        // give 07:30–09:00. lastEnd starts at 0, so the first segment's end always
                        // replaces it.
                        long firstBegin, lastEnd, start, end;
                        LinkedList<RecordSegment> list = entity.getSegmentList();
                        firstBegin = CalendarUtils.parseCompactToMillis(
                                list.get(0).getBeginTime());
                        lastEnd = 0;
                        for (RecordSegment segment : list) {
                            start = CalendarUtils.parseCompactToMillis(segment.getBeginTime());
                            end = CalendarUtils.parseCompactToMillis(segment.getEndTime());
                            if (start < firstBegin)
                                firstBegin = start;
                            if (end > lastEnd)
                                lastEnd = end;
                            // The window is rewritten on every pass, and the values left after the
                            // last segment are the overall minimum and maximum.
                            beginTime.setTimeInMillis(firstBegin);
                            endTime.setTimeInMillis(lastEnd);
                        }
                    }

                    // 指定了录像起始时间时从该时间开始播放
                    if (!TextUtils.isEmpty(recordStartTime))
                        beginTime.setTimeInMillis(parseTimeMillis(recordStartTime));

                    // 开始播放
                    playDeviceRecord(needAuthToken ? cameraInfo.getAuthToken() : "");
                }

            }

            @Override
            public void onMessage(@StringRes int message) {
                // An empty URL here and a null URL in onRecordsFound both count as empty in
                // playDeviceRecord's check.
                if (view.isAttached()) {
                    state = 4;
                    recordInfo = null;
                    view.setPlayError(cameraName, message);
                    recordUrl = "";
                }
            }
        });
    }

    // ---------------------------------- 萤石设备录像查询 ---------------------------------

    /**
     * 萤石 - 设备录像查询
     */
    private void queryEzvizDeviceRecord() {
        // The Ezviz player is created lazily and kept. It must be bound to the device's serial
        // number and channel before the query runs.
        if (ezvizPlayer == null)
            ezvizPlayer = new PlayController();
        ezvizPlayer.setDevice(cameraInfo.getEzvizSerialNum(), cameraInfo.getChannelNo());
        ezvizPlayer.queryDeviceRecordFiles(beginTime, endTime,
                new ValueCallback<List<EZDeviceRecordFile>>() {
                    @Override
                    public void onResult(List<EZDeviceRecordFile> value) {
                        if (!view.isAttached())
                            return;
                        if (value == null || value.isEmpty()) {
                            state = 4;
                            view.setPlayError(cameraName, R.string.video_camera_no_have_record);
                            recordInfo = null;
                            recordUrl = null;
                        } else {
                            // Each SDK file becomes a RecordSegment whose start and stop times are
                            // parsed from ISO text into a Calendar and formatted back. The window
                            // is left unchanged, so playback spans the whole queried day.
                            recordInfo = new RecordInfo();
                            recordInfo.setNcgDevice(false);
                            LinkedList<RecordSegment> segments = new LinkedList<>();
                            RecordSegment segment;
                            for (EZDeviceRecordFile file : value) {
                                segment = new RecordSegment();
                                segment.setBeginTime(CalendarUtils.formatIso(CalendarUtils.parseIsoToCalendar(file.getStartTime())));
                                segment.setEndTime(CalendarUtils.formatIso(CalendarUtils.parseIsoToCalendar(file.getStopTime())));
                                segments.add(segment);
                            }
                            recordInfo.setSegmentList(segments);
                            playEzvizDirect();
                        }
                    }

                    @Override
                    public void onError(int code, @StringRes int error) {
                        if (view.isAttached()) {
                            state = 4;
                            recordInfo = null;
                            view.setPlayError(cameraName, error);
                            recordUrl = "";
                        }
                    }
                });
    }

    /**
     * 萤石 - 云录像查询
     */
    private void queryEzvizCloudRecord() {
        // Works the same way as queryEzvizDeviceRecord, but asks for cloud records instead of
        // device files.
        if (ezvizPlayer == null)
            ezvizPlayer = new PlayController();
        ezvizPlayer.setDevice(cameraInfo.getEzvizSerialNum(), cameraInfo.getChannelNo());
        ezvizPlayer.queryCloudRecordFiles(beginTime, endTime,
                new ValueCallback<List<EZCloudRecordFile>>() {
                    @Override
                    public void onResult(List<EZCloudRecordFile> value) {
                        if (!view.isAttached())
                            return;
                        if (value == null || value.isEmpty()) {
                            state = 4;
                            view.setPlayError(cameraName, R.string.video_camera_no_have_record);
                            recordInfo = null;
                            recordUrl = null;
                        } else {
                            recordInfo = new RecordInfo();
                            recordInfo.setNcgDevice(false);
                            LinkedList<RecordSegment> segments = new LinkedList<>();
                            RecordSegment segment;
                            for (EZCloudRecordFile file : value) {
                                segment = new RecordSegment();
                                segment.setBeginTime(CalendarUtils.formatIso(CalendarUtils.parseIsoToCalendar(file.getStartTime())));
                                segment.setEndTime(CalendarUtils.formatIso(CalendarUtils.parseIsoToCalendar(file.getStopTime())));
                                segments.add(segment);
                            }
                            recordInfo.setSegmentList(segments);
                            playEzvizDirect();
                        }
                    }

                    @Override
                    public void onError(int code, @StringRes int error) {
                        if (view.isAttached()) {
                            state = 4;
                            recordInfo = null;
                            view.setPlayError(cameraName, error);
                            recordUrl = "";
                        }
                    }
                });
    }

    // ---------------------------------- 回放 ---------------------------------

    /**
     * 播放普通设备回放录像
     *
     * @param authToken 取流鉴权用Token
     */
    private void playDeviceRecord(String authToken) {
        Logger.d("开始普通设备回放录像---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The gateway address must be copied onto playInfo before UrlBuilder runs. The boolean
        // result is not used.
        applyMagInfo();
        // 数据检查
        if (playInfo.getCascadeFlag() == 0 && TextUtils.isEmpty(recordUrl)) {
            // A non-cascaded camera needs a segment URL from the record query, while a cascaded
            // camera may build its URL without one.
            state = 4;
            view.setPlayError(cameraName, R.string.video_camera_no_have_record);
            return;
        }

        // The URL combines the gateway fields copied by applyMagInfo, the token, the segment URL
        // and the current window. An empty result is reported as a connection failure.
        String url = UrlBuilder
                .buildPlaybackUrl(playInfo, authToken, recordUrl, beginTime, endTime);
        if (TextUtils.isEmpty(url)) {
            state = 4;
            view.setPlayError(cameraName, R.string.player_device_connect_fail);
        } else {
            // The player object is reused, but rendering, decoding and surface settings are read
            // again from InfoCache and the view before each start. A settings change therefore
            // takes effect on the next play, seek or restart.
            if (devicePlayer == null)
                devicePlayer = new PlayController2();
            devicePlayer.setRenderFlag(InfoCache.getIns().isIntelligentDetection());
            devicePlayer.setHardDecode(InfoCache.getIns().isDecode());
            devicePlayer.setSurfaceHolder(view.getSurfaceView().getHolder());
            // Registering this presenter routes onFirstFrame, onError and onEvent back here, and
            // those callbacks move the state.
            devicePlayer.setListener(this);
            devicePlayer.startPlayback(url, beginTime, endTime);
        }
    }

    /**
     * Uses the first stored verify code for the device serial, or an empty string when none is
     * stored. This is why verifyDevice saves a code and then calls this method again. Playback
     * runs from beginTime to endTime.
     */
    private void playEzvizDirect() {
        Logger.d("开始直连萤石设备回放录像---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (ezvizPlayer == null)
            ezvizPlayer = new PlayController();
        List<EzvizVerifyCode> codeList = repository.getVerifyCodes(cameraInfo.getEzvizSerialNum());
        String code;
        if (codeList == null || codeList.isEmpty())
            code = "";
        else
            code = codeList.get(0).getVerifyCode();
        ezvizPlayer.setDevice(cameraInfo.getEzvizSerialNum(), cameraInfo.getChannelNo());
        ezvizPlayer.setCallback(this);
        ezvizPlayer.setSurfaceHolder(view.getSurfaceView().getHolder());
        ezvizPlayer.startPlayback(code, beginTime, endTime);
    }

    // ---------------------------------- 准备工作 ---------------------------------

    /**
     * 获取流媒体网关地址
     *
     * @param params     回放相关参数
     * @param updateTime 是否更新回放区间
     */
    private void queryMagInfo(final RecordQueryParams params, final boolean updateTime) {
        // On success the gateway is stored and dispatch runs again. The error title is an empty
        // string, and a toast is shown as well as the error state.
        repository.getServerInfo(new DataCallback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo entity) {
                if (view.isAttached()) {
                    if (entity.getMagInfo() == null
                            || TextUtils.isEmpty(entity.getMagInfo().getIp())
                            || TextUtils.isEmpty(entity.getMagInfo().getStreamPort())) {
                        state = 4;
                        view.setPlayError("", R.string.video_mag_info_failure);
                        view.showToast(R.string.video_mag_info_failure);
                    } else {
                        magInfo = entity.getMagInfo();
                        // 准备工作完成，选择播放类型
                        dispatchPlayType(params, updateTime);
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                if (view.isAttached()) {
                    state = 4;
                    view.setPlayError("", R.string.video_mag_get_failure);
                    view.showToast(R.string.video_mag_get_failure);
                }
            }
        });
    }

    /**
     * 获取取流鉴权用Token
     */
    private void requestAuthTokenAndPlay() {
        // Used by seekTo to get a fresh token. The reloaded camera info supplies only its token
        // and is not stored, and playback restarts from the beginTime that seekTo has just set.
        repository.getCameraInfo(cameraSysCode, new DataCallback<CameraInfo>() {
            @Override
            public void onSuccess(CameraInfo entity) {
                if (view.isAttached()) {
                    Logger.d("获取取流鉴权Token");
                    playDeviceRecord(entity.getAuthToken());
                }
            }

            @Override
            public void onError(int code, String error) {
                if (view.isAttached()) {
                    state = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    /**
     * 获取AppKey并初始化萤石Sdk
     */
    private void initEzvizSdk() {
        // The SDK is initialised with the application instance and the app key from the
        // repository. The token fetch always follows, because a freshly initialised SDK has no
        // token yet.
        repository.getEzvizInfo(new DataCallback<EzvizInfo>() {
            @Override
            public void onSuccess(EzvizInfo entity) {
                if (view.isAttached()) {
                    PlayerLib.initEzvizSdk(BaseApplication.getInstance(), entity.getAppKey());
                    fetchEzvizToken();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (view.isAttached()) {
                    state = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    /**
     * 获取萤石AccessToken
     */
    private void fetchEzvizToken() {
        // The token is set on PlayController statically before dispatch, so selectPlayerAndPlay
        // finds it on later calls and goes straight to dispatch.
        repository.getEzvizToken(new DataCallback<EzvizToken>() {
            @Override
            public void onSuccess(EzvizToken entity) {
                if (view.isAttached()) {
                    PlayController.setAccessToken(entity.getAccessToken());
                    dispatchPlayType(null, true);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (view.isAttached()) {
                    state = 4;
                    view.setPlayError(cameraName, R.string.player_device_connect_fail);
                }
            }
        });
    }

    // ---------------------------------- 回放控制 ---------------------------------

    @Override
    public void seekTo(Calendar calendar) {
        // With no records, a seek has nothing to play and returns without changing state or the
        // view.
        if (recordInfo == null)
            return;
        view.setPlayLoading(cameraName);
        state = 2;
        // The caller's Calendar becomes the new start while endTime is kept. A seek to 10:15
        // therefore plays from 10:15 to the end of the current window. The Ezviz player seeks
        // within its stream, while the device player is restarted with a newly built URL.
        beginTime = calendar;
        if (ezvizEnabled)
            ezvizPlayer.seekTo(calendar);
        else if (needAuthToken)
            requestAuthTokenAndPlay();
        else
            playDeviceRecord("");
    }

    /**
     * Only stopped (5) or failed (4) playback restarts. updateTime is false, so the window kept by
     * stopPlayback is reused. If playback was stopped at an on-screen time of 10:15, beginTime is
     * 10:15 and a replay with stored records resumes there.
     */
    @Override
    public void restartPlayback() {
        // 断开连接后重新开始播放
        if (state == 5
                || state == 4) {
            view.setPlayLoading(cameraName);
            // Camera info is reloaded when it is missing or when a fresh auth token is needed.
            // Otherwise the cached info is reused and no request is made.
            if (cameraInfo == null || needAuthToken) {
                loadCameraInfo(null, false);
            } else {
                // 选择播放类型
                selectPlayerAndPlay(cameraInfo, null, false);
            }
        }
    }

    /**
     * getPlayTime gives -1 unless state is 3, so the position is saved into beginTime only when a
     * stop interrupts active playback. Both players are stopped whenever they exist, and the state
     * always ends at 5.
     */
    @Override
    public void stopPlayback() {
        if (ezvizEnabled && ezvizPlayer != null) {
            long playTime = getPlayTime();
            if (playTime >= 0)
                beginTime.setTimeInMillis(playTime);
            ezvizPlayer.stopPlayback();
        }
        if (devicePlayer != null) {
            long playTime = getPlayTime();
            if (playTime >= 0)
                beginTime.setTimeInMillis(playTime);
            devicePlayer.stopPlayback();
        }
        view.hidePlayer();
        state = 5;
    }

    /**
     * State 1 makes startPlaybackByParams a no-op and getQueryParams return null. The repository,
     * view, cameraName, the Ezviz and token flags, and the fields set in prepareAndStart other
     * than cameraSysCode and magInfo are kept.
     */
    @Override
    public void releasePlayer() {
        state = 1;
        cameraSysCode = null;
        magInfo = null;
        cameraInfo = null;
        playInfo = null;
        devicePlayer = null;
        ezvizPlayer = null;
        recordInfo = null;
        recordUrl = null;
        beginTime = null;
        endTime = null;
        Logger.d("已经释放当前窗口---------------------------->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    // ---------------------------------- 状态获取 ---------------------------------

    @Override
    public int getPlayerStatus() {
        // Follows the values listed on the state field. Only onFirstFrame sets 3, which most
        // control methods require.
        return state;
    }

    @Override
    public RecordInfo getRecordInfo() {
        // May be null after a failed or empty query, after release, or after some Ezviz errors.
        // seekTo treats null as having nothing to seek in.
        return recordInfo;
    }

    @Override
    public RecordQueryParams getQueryParams() {
        // Before a camera is loaded, or while its window is not set (e.g. the Ezviz SDK or token
        // fetch failed), there is nothing to describe. Direct Ezviz offers both the device
        // position (1) and the cloud position (9).
        if (state == 1
                || playInfo == null || cameraInfo == null || beginTime == null)
            return null;
        // Direct Ezviz is worked out again from the camera flag and the global setting. The play
        // time is beginTime, which after a stop holds the last on-screen time.
        RecordQueryParams params = new RecordQueryParams();
        boolean isEzvizDirect = 1 == cameraInfo.getEzvizFlag()
                && InfoCache.getIns().isEzvizDirectPlayback();
        params.setRecordPos(isEzvizDirect ? "1,9" : cameraInfo.getRecordPos());
        params.setPlayPos(playInfo.getQueryRecordPos());
        params.setPlayTime(beginTime.getTimeInMillis());
        return params;
    }

    @Override
    public long getPlayTime() {
        // -1 means there is no position: the state is not 3 or the active player does not exist.
        // Ezviz reads its OSD time in milliseconds, and the device player its OSD time.
        if (state != 3)
            return -1;
        if (ezvizEnabled) {
            return ezvizPlayer == null ? -1 : ezvizPlayer.getOsdTimeMillis();
        } else {
            return devicePlayer == null ? -1 : devicePlayer.getOSDTime();
        }
    }

    // ---------------------------------- 功能控制 ---------------------------------

    @Override
    public boolean pausePlayback() {
        // Pausing needs active playback and is handed to whichever player matches ezvizEnabled.
        // The result is false when the state is not 3.
        if (state != 3)
            return false;
        return ezvizEnabled ? ezvizPlayer.pausePlayback() : devicePlayer.pause();
    }

    @Override
    public boolean resumePlayback() {
        // Mirrors pausePlayback: it needs state 3 and returns the active player's own result.
        if (state != 3)
            return false;
        return ezvizEnabled ? ezvizPlayer.resumePlayback() : devicePlayer.resume();
    }

    @Override
    public boolean startRecording(Context context) {
        if (state != 3)
            return false;
        // Both players record under the camera name, but they take the context and the name in
        // opposite order.
        return ezvizEnabled ? ezvizPlayer.startRecord(context, cameraName) :
                devicePlayer.startRecord(cameraName, context);
    }

    @Override
    public String stopRecording() {
        // Returns null when not playing. Otherwise it returns whatever the active player gives
        // back when it stops.
        if (state != 3)
            return null;
        return ezvizEnabled ? ezvizPlayer.stopRecord() : devicePlayer.stopRecord();
    }

    @Override
    public String capture(Context context, ImageView image) {
        String path = null;
        // Capture happens only while playing. For device playback with the decode setting on,
        // which also sets the player's hard decoding, a toast is shown and the path stays null.
        if (state == 3) {
            if (ezvizEnabled) {
                path = ezvizPlayer.capture(cameraName, image, context);
            } else if (InfoCache.getIns().isDecode()) {
                view.showToast(R.string.decode_not_support);
            } else {
                path = devicePlayer.capture(cameraName, image, context);
            }
        }
        return path;
    }

    @Override
    public boolean setSoundEnabled(boolean enabled) {
        if (state != 3)
            return false;
        // Sound is switched on or off through whichever player matches ezvizEnabled, and only
        // while playing.
        return ezvizEnabled ? ezvizPlayer.setAudioOpen(enabled) : devicePlayer.setAudioEnabled(enabled);
    }

    @Override
    public void setSpeed(int speed) {
        if (state != 3)
            return;
        // Speed applies only to device playback. Ezviz playback ignores it, and so does any state
        // other than 3.
        if (!ezvizEnabled)
            devicePlayer.setPlaybackSpeed(speed);
    }

    @Override
    public boolean setZoom(ZoomRegion region, ZoomRegion window) {
        if (state != 3)
            return false;
        // The Ezviz zoom call returns nothing, so true is reported once it is made. Device zoom is
        // refused with a toast while the decode setting is on.
        if (ezvizEnabled) {
            ezvizPlayer.setDigitalZoom(region, window);
            return true;
        } else {
            if (InfoCache.getIns().isDecode()) {
                view.showToast(R.string.decode_not_support);
                return false;
            } else {
                return devicePlayer.openDigitalZoom(region, window);
            }
        }
    }

    @Override
    public boolean disableZoom() {
        if (state != 3)
            return false;
        // Unlike setZoom, closing zoom on the device player does not check the decode setting.
        if (ezvizEnabled) {
            ezvizPlayer.closeDigitalZoom();
            return true;
        }
        return devicePlayer.closeDigitalZoom();
    }

    @Override
    public void verifyDevice(String code) {
        // The code is saved under the device serial before replaying, because playEzvizDirect
        // reads the stored codes rather than taking a parameter.
        view.setPlayLoading(cameraName);
        // 存储验证码
        repository.saveVerifyCode(cameraInfo.getEzvizSerialNum(), code);
        playEzvizDirect();
    }

    @Override
    public boolean isEzvizEnabled() {
        return ezvizEnabled;
    }

    // ---------------------------------- 内部工具方法 ---------------------------------

    /**
     * 设置流媒体网关参数
     *
     * @return 是否参数设置完成
     */
    private boolean applyMagInfo() {
        // Returns true only when both playInfo and the gateway are set. Otherwise playInfo is
        // left unchanged.
        boolean ready = playInfo != null && magInfo != null;
        if (ready) {
            // Copies the gateway IP and the stream, HTTP and talk ports onto playInfo, where
            // UrlBuilder reads them.
            playInfo.setMagServerIp(magInfo.getIp());
            playInfo.setMagStreamPort(magInfo.getStreamPort());
            playInfo.setMagHttpPort(magInfo.getHttpPort());
            playInfo.setMagTalkPort(magInfo.getTalkPort());
        }
        return ready;
    }

    /**
     * 解析传进来的录像开始时间
     *
     * @param startTime 回放时间，格式：yyyy/MM/dd HH:mm:ss
     * @return 解析成多少毫秒
     */
    private long parseTimeMillis(String startTime) {
        // An empty string gives the current time. Text that does not match the pattern gives 0.
        // The string is read in the device's default time zone.
        if (TextUtils.isEmpty(startTime))
            return System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date d = null;
        try {
            d = format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d == null ? 0 : d.getTime();
    }

    // ---------------------------------- 播放器回调 ---------------------------------

    @Override
    public void onFirstFrame() {
        // This is the only place the state becomes 3 (playing), which enables seeking-position
        // reads, pause, recording, capture, sound, speed and zoom.
        if (view.isAttached()) {
            state = 3;
            view.setPlaySuccess(cameraName);
        }
    }

    @Override
    public void onError(int error, @StringRes int text) {
        // Ezviz errors show the player's own message. Codes 400035 and 400036 also open the verify
        // dialog, and codes 380045 and 395410 clear the records so the next dispatch queries again
        // instead of replaying. Device errors always show the generic connection-failure text.
        if (view.isAttached()) {
            state = 4;
            if (ezvizEnabled) {
                view.setPlayError(cameraName, text);
                if (error == 400035 || error == 400036)
                    view.showVerifyDialog();
                if (error == 380045 || error == 395410)
                    recordInfo = null;
            } else {
                view.setPlayError(cameraName, R.string.player_device_connect_fail);
            }
        }
    }

    @Override
    public void onEvent(int event) {
        // Only events 256 and 258 are handled, and any other event leaves the state unchanged.
        if (view.isAttached()) {
            if (event == 256) { // 回放结束
                // This has to run before the state leaves 3, because stopRecording does nothing in
                // any other state. It ends any local recording that is still running when the
                // record finishes.
                stopRecording();
                // After the end of the record the state becomes 5, so restartPlayback can replay
                // it from the stored records.
                state = 5;
                view.setPlayEnd(cameraName);
            } else if (event == 258) { // 连接异常
                state = 4;
                view.setPlayError(cameraName, R.string.player_device_connect_exception);
            }
        }
    }
}
