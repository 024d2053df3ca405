/*
 * Implements VideoApi over the platform's HTTP API and a local LitePal table. Lookups for the
 * server, camera, device, Ezviz account and token build an ApiRequest from the base URL and
 * session held in InfoCache, parse the reply into a bean and relay it to a DataCallback. PTZ
 * commands and recording queries instead send an XML document built by UrlBuilder as a single
 * "param" value. They go to a direct or an NCG endpoint chosen by the PlayInfo cascade flag, and
 * the reply is read as a raw string. Recording replies are cut down to their <Params> block and
 * turned into a RecordInfo before RecordCallback sees them. Ezviz verify codes are read and
 * upserted by device serial.
 */
package com.hikvision.petrel.video.data.impl;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.dispatch.ApiRequest;
import com.hikvision.petrel.common.dispatch.Dispatcher;
import com.hikvision.petrel.common.dispatch.ResponseParser;
import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.playlib.util.UrlBuilder;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.DataCallback;
import com.hikvision.petrel.video.data.VideoApi;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.DeviceInfo;
import com.hikvision.petrel.video.data.bean.EzvizInfo;
import com.hikvision.petrel.video.data.bean.EzvizToken;
import com.hikvision.petrel.video.data.bean.EzvizVerifyCode;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.record.MagMessageNcgItem;
import com.hikvision.petrel.video.data.record.MagMessageNcgParams;
import com.hikvision.petrel.video.data.record.Message;
import com.hikvision.petrel.video.data.record.RecordBody;
import com.hikvision.petrel.video.data.record.RecordInfo;
import com.hikvision.petrel.video.data.record.RecordSegment;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 视频相关的数据访问接口实现
 */
public class VideoApiImpl implements VideoApi {

    @Override
    public void getServerInfo(final DataCallback<ServerInfo> callback) {
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getServerInfo")
                .param("loginAddress", InfoCache.getIns().getLoginAddress())
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .resultType(ApiRequest.RESULT_OBJECT, ServerInfo.class)
                .build();
        request.execute(new Dispatcher<ServerInfo>() {
            @Override
            public void dispatch(ServerInfo serverInfo) {
                // Logs the whole ServerInfo at error level before handing it to the callback.
                Logger.e("ServerInfo is " + serverInfo.toString(), new Object[0]);
                callback.onSuccess(serverInfo);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    @Override
    public void getCameraInfo(String cameraSysCode, final DataCallback<CameraInfo> callback) {
        // A null or empty code fails immediately with code 0, and no request is sent.
        if (TextUtils.isEmpty(cameraSysCode)) {
            callback.onError(0, "cameraSysCode is null");
            return;
        }
        // cameraId is always sent as an empty string, so cameraSysCode is the only identifier this
        // request carries.
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getCameraInfo")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .param("cameraSysCode", cameraSysCode)
                .param("cameraId", "")
                .resultType(ApiRequest.RESULT_OBJECT, CameraInfo.class)
                .build();
        request.execute(new Dispatcher<CameraInfo>() {
            @Override
            public void dispatch(CameraInfo cameraInfo) {
                callback.onSuccess(cameraInfo);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    @Override
    public void getDeviceInfo(int deviceId, final DataCallback<DeviceInfo> callback) {
        // deviceId is sent as its decimal string, for example 12 becomes "12".
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getDeviceInfo")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .param("deviceId", deviceId + "")
                .resultType(ApiRequest.RESULT_OBJECT, DeviceInfo.class)
                .build();
        request.execute(new Dispatcher<DeviceInfo>() {
            @Override
            public void dispatch(DeviceInfo deviceInfo) {
                callback.onSuccess(deviceInfo);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    /**
     * synchronized lets only one thread at a time build and submit a PTZ command through this
     * instance. A null playInfo sends nothing.
     */
    @Override
    public synchronized void ptzControl(PlayInfo playInfo, int action, int command, int speed) {
        if (null != playInfo) {
            // UrlBuilder encodes the camera from playInfo together with action, command and speed
            // into the XML sent as the only parameter.
            String ptzXml = UrlBuilder.buildPtzMoveXml(playInfo, action, command, speed);
            Logger.d(ptzXml);
            // Cascade flag 0 goes to the direct ptz endpoint. Any other value goes to ncgPtz.
            new ApiRequest.Builder().baseUrl(InfoCache.getIns().getBaseUrl())
                    .path(playInfo.getCascadeFlag() == 0 ?
                            "msp/petrel/mag/ptz" : "msp/petrel/mag/ncgPtz")
                    .param("param", ptzXml)
                    .build().executeForString(new Dispatcher() {
                // The raw reply string goes to handleResult. Error codes and messages are not
                // passed anywhere, so the caller gets no feedback either way.
                @Override
                public void dispatch(Object result) {
                    handleResult((String) result);
                }

                @Override
                public void dispatchCode(int code, String msg) {
                    // NOP
                }

                @Override
                public void dispatchMessage(String msg) {
                    // NOP
                }
            });
        }
    }

    /**
     * Preset variant: it uses the same locking, routing and reply handling as the move variant,
     * with the XML built from command and presetIndex instead of action and speed.
     */
    @Override
    public synchronized void ptzControl(PlayInfo playInfo, int command, int presetIndex) {
        if (null != playInfo) {
            String ptzXml = UrlBuilder.buildPtzPresetXml(playInfo, command, presetIndex);
            Logger.d(ptzXml);
            new ApiRequest.Builder().baseUrl(InfoCache.getIns().getBaseUrl())
                    .path(playInfo.getCascadeFlag() == 0 ?
                            "msp/petrel/mag/ptz" : "msp/petrel/mag/ncgPtz")
                    .param("param", ptzXml)
                    .build().executeForString(new Dispatcher() {
                @Override
                public void dispatch(Object result) {
                    handleResult((String) result);
                }

                @Override
                public void dispatchCode(int code, String msg) {
                    // NOP
                }

                @Override
                public void dispatchMessage(String msg) {
                    // NOP
                }
            });
        }
    }


    @Override
    public void queryRecords(final PlayInfo playInfo, Calendar begin, Calendar end,
                             final RecordCallback callback) {
        // A missing camera or time bound is reported as "no record" rather than as a query
        // failure, and no request is sent.
        if (null == playInfo || null == begin || null == end) {
            callback.onMessage(R.string.video_camera_no_have_record);
            return;
        }
        // UrlBuilder combines playInfo with the begin and end Calendars into one XML query.
        String queryRecordXml = UrlBuilder.buildRecordQueryXml(playInfo, begin, end);
        Logger.d(queryRecordXml);
        new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path(playInfo.getCascadeFlag() == 0 ?
                        "msp/petrel/mag/queryVrmRecording" : "msp/petrel/mag/queryNcgRecording")
                .param("param", queryRecordXml)
                .build()
                .executeForString(new Dispatcher() {
                    @Override
                    public void dispatch(Object result) {
                        // A reply that is empty, has no usable <Params> block, fails to parse, is
                        // marked incomplete or has no NCG messages becomes the "no record"
                        // message. When the parse succeeds, onRecordsFound has already been
                        // called.
                        if (!parseRecordResult((String) result, playInfo, callback)) {
                            callback.onMessage(R.string.video_camera_no_have_record);
                        }
                    }

                    @Override
                    public void dispatchCode(int code, String msg) {
                        // Server codes and bare messages both map to the same "query failed"
                        // string, so their text is not shown to the caller.
                        callback.onMessage(R.string.video_camera_query_record_fail);
                    }

                    @Override
                    public void dispatchMessage(String msg) {
                        callback.onMessage(R.string.video_camera_query_record_fail);
                    }
                });
    }

    @Override
    public List<EzvizVerifyCode> getVerifyCodes(String deviceSerial) {
        // A null serial returns null rather than an empty list. Otherwise every stored row whose
        // deviceSerial matches is returned.
        if (null == deviceSerial) {
            return null;
        }
        return DataSupport.where("deviceSerial = ?", deviceSerial).find(EzvizVerifyCode.class);
    }

    /**
     * Upsert by serial: if a row exists, only the first match gets the new code and is saved, and
     * the method returns false. Otherwise a new row is saved and it returns true. For example, the
     * first save for serial "A" returns true, and a second save for "A" returns false and
     * overwrites the stored code.
     */
    @Override
    public boolean saveVerifyCode(String deviceSerial, String verifyCode) {
        boolean result = false;
        if (hasVerifyCode(deviceSerial)) {
            List<EzvizVerifyCode> query = DataSupport.where
                    ("deviceSerial = ? ", deviceSerial).find(EzvizVerifyCode.class);
            query.get(0).setVerifyCode(verifyCode);
            query.get(0).save();
        } else {
            result = true;
            EzvizVerifyCode ezvizVerifyCode = new EzvizVerifyCode(
                    deviceSerial, verifyCode);
            ezvizVerifyCode.save();
        }
        return result;
    }

    /**
     * True when at least one stored row has this serial. saveVerifyCode then queries again to get
     * that row.
     */
    private boolean hasVerifyCode(String deviceSerial) {
        List<EzvizVerifyCode> result = DataSupport.where
                ("deviceSerial = ? ", deviceSerial).find(EzvizVerifyCode.class);
        return !result.isEmpty();
    }

    // 截取<Params>段并按设备类型解析录像信息，解析成功返回true
    private boolean parseRecordResult(String result, PlayInfo playInfo, RecordCallback callback) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        int posStart = result.indexOf("<Params>");
        int posEnd = result.indexOf("</Params>");
        // Both tags must be present, since indexOf returns -1 when a tag is absent. The open tag
        // must also be past position 0 and before the close tag. For example,
        // "<R><Params>a</Params></R>" passes with posStart 3, while a reply starting with
        // "<Params>" is rejected.
        if (posStart <= 0 || posStart >= posEnd) {
            return false;
        }
        // Keeps both tags: "x<Params>a</Params>" gives "<Params>a</Params>".
        String realResult = result.substring(posStart, posEnd + "</Params>".length());
        // Replies for cascade flag 0 parse as a RecordBody, which already holds a RecordInfo.
        // Other replies parse as MagMessageNcgParams and are rebuilt into a RecordInfo here.
        if (0 == playInfo.getCascadeFlag()) {
            RecordBody recordBody = ResponseParser.parseXml(realResult, RecordBody.class);
            if (null == recordBody) {
                return false;
            }
            if (recordBody.getBComplete() == 0) {
                // 返回未完成
                return false;
            }

            // A complete body with a null query result still returns true, so the caller gets
            // neither records nor a message.
            if (null != recordBody.getQueryResult()) {
                callback.onRecordsFound(recordBody.getQueryResult());
                Logger.d(playInfo.toString(), new Object[0]);
            }
        } else {
            MagMessageNcgParams ncgParams =
                    ResponseParser.parseXml(realResult, MagMessageNcgParams.class);
            if (null == ncgParams) {
                return false;
            }
            if (ncgParams.getBComplete() == 0) {
                // 返回未完成
                Logger.d("ncgParams.getBComplete is 0!", new Object[0]);
                return false;
            }
            List<Message> messageList = ncgParams.getMessages();
            if (null == messageList || 0 == messageList.size()) {
                Logger.d("messageList is empty!", new Object[0]);
                return false;
            }
            // Marks the result as coming from an NCG device and fills its segment list from the
            // messages.
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.setNcgDevice(true);
            LinkedList<RecordSegment> segmentList = new LinkedList<>();
            // Each message contributes exactly one segment, in message order, copying the begin
            // time, end time and record type of its file item.
            for (Message message : messageList) {
                MagMessageNcgItem item = message.getPack().getFile().getFileInfolist().getItem();
                RecordSegment recordSegment = new RecordSegment();
                recordSegment.setBeginTime(item.getBeginTime());
                recordSegment.setEndTime(item.getEndTime());
                recordSegment.setRecordType(item.getRecordType());
                segmentList.add(recordSegment);
            }
            recordInfo.setSegmentList(segmentList);
            callback.onRecordsFound(recordInfo);
            Logger.d(playInfo.toString(), new Object[0]);
        }
        return true;
    }

    private void handleResult(String result) {
        // NOP
    }

    /**
     * Fetches the Ezviz account for the current user. String.valueOf gives the same text for
     * userId as the + "" form used in other requests.
     */
    @Override
    public void getEzvizInfo(final DataCallback<EzvizInfo> callback) {
        ApiRequest apiRequest = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getEzvizAccount")
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .param("sessionId", InfoCache.getIns().getSessionId())
                .resultType(ApiRequest.RESULT_OBJECT, EzvizInfo.class)
                .build();
        // Parsed EzvizInfo goes to onSuccess. A server code is forwarded as is, and a message-only
        // failure uses code 0.
        apiRequest.execute(new Dispatcher<EzvizInfo>() {
            @Override
            public void dispatch(EzvizInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Same request shape as getEzvizInfo, sent to the getEzvizToken path with the reply parsed
     * into an EzvizToken.
     */
    @Override
    public void getEzvizToken(final DataCallback<EzvizToken> callback) {
        ApiRequest apiRequest = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getEzvizToken")
                .param("userId", String.valueOf(InfoCache.getIns().getUserId()))
                .param("sessionId", InfoCache.getIns().getSessionId())
                .resultType(ApiRequest.RESULT_OBJECT, EzvizToken.class)
                .build();
        apiRequest.execute(new Dispatcher<EzvizToken>() {
            @Override
            public void dispatch(EzvizToken data) {
                callback.onSuccess(data);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }
}
