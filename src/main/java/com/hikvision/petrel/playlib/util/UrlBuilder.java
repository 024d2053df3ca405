/*
 * Builds the RTSP addresses and XML request bodies that the playback library sends to the
 * streaming gateway for live view, playback, record search and pan-tilt-zoom control. Every
 * builder reads its values from a PlayInfo and branches on its cascade flag: 0 uses the camera id
 * and local fields, 1 uses the GB system code instead. The four XML builders put their body into
 * the shared envelope from constructMessage, changing only the command number. None of the methods
 * keep state between calls, but buildRealPlayUrl writes to the PlayInfo it is given.
 */
package com.hikvision.petrel.playlib.util;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.hik.mcrsdk.rtsp.PlaybackInfo;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.playlib.model.StreamType;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 构造相关url
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UrlBuilder {

    /**
     * 构造取流url
     */
    public static String buildRealPlayUrl(PlayInfo playInfo, StreamType streamType, String streamToken) {

        String rtspPlayUrl = "";
        // A null PlayInfo gives an empty string, not null, so callers can't tell this apart from a
        // built URL by a null check alone.
        if (playInfo == null) {

            Logger.e("getRealPlayRtspUrl is null ,because playInfo is null", new Object[0]);
            return rtspPlayUrl;
        }

        if (streamType == null) {

            // With no stream type given, the low-definition stream is requested.
            streamType = StreamType.STREAM_LD;
        }

        String enableUrl;
        if (playInfo.getEnabled()) {

            // Both redirect fragments end in '&', so the transcode parameters added after the
            // switch join on without their own separator.
            enableUrl = "&redirect=1&";
        } else {

            enableUrl = "&redirect=0&";
        }

        if (!playInfo.getEnabled()) {

            // This writes to the caller's PlayInfo, so a later call on the same object also sees
            // -1 as its net zone id, even if enabled is then true.
            playInfo.setNetZoneId(-1);
        }

        StringBuilder url;

        url = new StringBuilder();
        url.append("rtsp://");

        switch (playInfo.getCascadeFlag()) {

            case 0:
                url.append(playInfo.getMagServerIp()).append(":").append(playInfo.getMagStreamPort())
                        .append("/realplay://")
                        .append(playInfo.getCameraId()).append(":").append(streamType.value)
                        .append(":TCP?cnid=0")
                        .append("&pnid=").append(playInfo.getNetZoneId())
                        .append("&token=").append(streamToken)
                        .append("&auth=").append(playInfo.getUserAuthority())
                        .append(enableUrl);
                break;

            // The cascade form puts the GB system code in the path, adds no cnid or pnid, and
            // starts the query at token.
            case 1:
                url.append(playInfo.getMagServerIp()).append(":").append(playInfo.getMagStreamPort())
                        .append("/ncg://").append(playInfo.getGbSysCode()).append(":").append(streamType.value)
                        .append("?token=").append(streamToken)
                        .append("&auth=").append(playInfo.getUserAuthority())
                        .append(enableUrl);
                break;

            default:
                break;
        }

        // A stream type whose streamType field is 0 asks for transcode=1; any other value asks for
        // transcode=0. The resolution, bitrate, frame rate, video type and system format values
        // are the same in both.
        if (0 != streamType.streamType) {

            url.append("transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&" +
                    "systemformat=2");
        } else {

            url.append("transcode=1&resolution=2&bitrate=100&framerate=10&videotype=2&" +
                    "systemformat=2");
        }

        Logger.d("RTSP:URL=" + url.toString());
        rtspPlayUrl = url.toString();

        return rtspPlayUrl;
    }


    /**
     * 构造回放url
     */
    public static String buildPlaybackUrl(PlayInfo playInfo, String streamToken,
                                          String qrUrl, Calendar begin, Calendar end) {

        String url = null;
        // Unlike the other builders, this one returns null rather than an empty string when
        // PlayInfo is null.
        if (playInfo == null) {

            Logger.e("getPlaybackRtspUrl is null,because playInfo is null", new Object[0]);
            return url;
        }

        // From here on the result is at least an empty string, which is also what an unknown
        // cascade flag or a failed gateway call returns.
        url = "";
        switch (playInfo.getCascadeFlag()) {

            // 非级联回放
            case 0:
                PlaybackInfo info = new PlaybackInfo();
                info.setMagIp(playInfo.getMagServerIp());
                info.setMagPort(Integer.valueOf(playInfo.getMagStreamPort()));
                info.setPlaybackUrl(qrUrl);
                // The SDK client builds the base address from the gateway host, port and the
                // caller's qrUrl; the time range and token are added here.
                String baseUrl = RtspClient.getInstance().generatePlaybackUrl(info);
                Logger.d((Object) ("非级联 RtspClient generatePlaybackUrl ===>> " + baseUrl));
                if (TextUtils.isEmpty(baseUrl)) {
                    Logger.d("非级联 RtspClient generatePlaybackUrl is null");
                } else {
                    url = String.format((baseUrl.contains("?") ? "%s&begin=%s&end=%s" : "%s?begin=%s&end=%s") + "&token=%s",
                            baseUrl, CalendarUtils.formatCompact(begin), CalendarUtils.formatCompact(end), streamToken);
                    Logger.d("非级联 playbackUrl ===>> " + url);
                }
                break;

            // 级联
            case 1:
                // The cascade address holds the GB code and both compact times in the path,
                // separated by colons, with fixed filename, record position and record type
                // parameters.
                url = String.format("rtsp://%s:%s/ncg_playback://%s:%s:%s:1?filename=(null)&recordPos=0&recordType=23&token=%s",
                        playInfo.getMagServerIp(), playInfo.getMagStreamPort(), playInfo.getGbSysCode(),
                        CalendarUtils.formatCompact(begin), CalendarUtils.formatCompact(end), streamToken);
                Logger.d((Object) ("级联 ncgUrl ===>> " + url));
                break;

            default:
                break;
        }
        return url;
    }


    /**
     * 构造录像查询url
     */
    public static String buildRecordQueryXml(PlayInfo playInfo, Calendar start, Calendar stop) {


        String xmlInfo = "";
        // All three arguments are checked, since both branches read both times.
        if (playInfo == null || start == null || stop == null) {

            Logger.e("getQueryRecordUrl is null,because playInfo is null", new Object[0]);
            return xmlInfo;
        }

        StringBuilder content = new StringBuilder();

        switch (playInfo.getCascadeFlag()) {

            case 0:
                content.append("<QueryCondition>");
                content.append("<cameraindexcode>").append(playInfo.getCameraId()).append("</cameraindexcode>");
                content.append("<Guid>").append(playInfo.getQueryGuid()).append("</Guid>");
                // StorageType is sent one lower than the stored record position, so a position of
                // 4 is sent as 3.
                content.append("<StorageType>").append(playInfo.getQueryRecordPos() - 1).append("</StorageType>");
                // Only record position 4 sends the range as epoch seconds, from getTimeInMillis()
                // / 1000; every other position uses the ISO text from CalendarUtils.
                if (4 == playInfo.getQueryRecordPos()) {
                    // The zone is set on a copy, so the caller's Calendar keeps its own.
                    start = (Calendar) start.clone();
                    start.setTimeZone(TimeZone.getTimeZone("Atlantic/Azores"));
                    content.append("<BeginTime>").append(start.getTimeInMillis() / 1000).append("</BeginTime>");
                    content.append("<EndTime>").append(stop.getTimeInMillis() / 1000).append("</EndTime>");
                } else {

                    content.append("<BeginTime>").append(CalendarUtils.formatIso(start)).append("</BeginTime>");
                    content.append("<EndTime>").append(CalendarUtils.formatIso(stop)).append("</EndTime>");
                }
                // The record types asked for are fixed in this list; each becomes its own RecType
                // element inside RecTypes.
                int[] recordTypes = new int[]{1, 2, 4, 16};
                if (recordTypes != null && recordTypes.length > 0) {

                    content.append("<RecTypes>");
                    for (int recordType : recordTypes) {

                        content.append("<RecType>").append(recordType).append("</RecType>");
                    }
                    content.append("</RecTypes>");
                }
                content.append("</QueryCondition>");
                break;

            // The cascade query sends the record position unchanged, a fixed record type of 23,
            // and a fixed index range of 1 to 10.
            case 1:
                int recordPos = playInfo.getQueryRecordPos();
                content.append("<QueryCondition>");
                content.append("<CameraIndexcode>").append(playInfo.getGbSysCode()).append("</CameraIndexcode>");
                content.append("<BeginTime>").append(CalendarUtils.formatCompact(start)).append("</BeginTime>");
                content.append("<EndTime>").append(CalendarUtils.formatCompact(stop)).append("</EndTime>");
                content.append("<RecordPos>").append(recordPos).append("</RecordPos>");
                content.append("<RecordType>23</RecordType>");
                content.append("<FromIndex>1</FromIndex>");
                content.append("<ToIndex>10</ToIndex>");
                content.append("</QueryCondition>");
                break;

            // An unknown cascade flag leaves the content empty, so the envelope is still returned
            // with an empty Params element.
            default:
                break;
        }

        // The command number is 10 for cascade flag 1 and 13 for every other flag, including
        // unknown ones.
        return constructMessage((1 == playInfo.getCascadeFlag() ? 10 : 13), content.toString()).toString();
    }


    /**
     * 构造云台控制xml
     */
    public static String buildPtzMoveXml(PlayInfo playInfo, int action, int command, int speed) {

        String xmlInfo = "";
        if (playInfo == null) {

            Logger.e("getPtzCommandUrl is null,because playInfo is null", new Object[0]);
            return xmlInfo;
        }

        StringBuilder content = new StringBuilder();

        // Flag 0 uses the session id and camera id. Every non-zero flag takes the GB-code layout
        // below, which has no session id and sends the user authority as the priority.
        if (0 == playInfo.getCascadeFlag()) {

            content.append("<PTZControl>");
            content.append("<SessionId>").append(playInfo.getSessionId()).append("</SessionId>");
            content.append("<SzCamIndexCode>").append(playInfo.getCameraId()).append("</SzCamIndexCode>");
            content.append("<IPtzCommand>").append(command).append("</IPtzCommand>");
            content.append("<IAction>").append(action).append("</IAction>");
            // Unused fields are still sent as empty elements, keeping the same set of tags in each
            // request.
            content.append("<IIndex></IIndex>");
            content.append("<ISpeed>").append(speed).append("</ISpeed>");
            content.append("<IPriority></IPriority>");
            content.append("<IUserId></IUserId>");
            content.append("<IMatrixCameraId></IMatrixCameraId>");
            content.append("<IMonitorId></IMonitorId>");
            content.append("<ILockTime></ILockTime>");
            content.append("<IPtzCruisePoint></IPtzCruisePoint>");
            content.append("<IPtzCruiseInput></IPtzCruiseInput>");
            content.append("<Param1></Param1>");
            content.append("<Param2></Param2>");
            content.append("<Param3></Param3>");
            content.append("<Param4></Param4>");
            content.append("</PTZControl>");
        } else {

            content.append("<PTZControl>");
            content.append("<SzCamIndexCode>").append(playInfo.getGbSysCode()).append("</SzCamIndexCode>");
            content.append("<IPtzCommand>").append(command).append("</IPtzCommand>");
            content.append("<IAction>").append(action).append("</IAction>");
            content.append("<ISpeed>").append(speed).append("</ISpeed>");
            content.append("<IPriority>").append(playInfo.getUserAuthority()).append("</IPriority>");
            content.append("<IMatrixCameraId></IMatrixCameraId>");
            content.append("<IMonitorId></IMonitorId>");
            content.append("<IPresetIndex></IPresetIndex>");
            content.append("<Param1></Param1>");
            content.append("<Param2></Param2>");
            content.append("<Param3></Param3>");
            content.append("<Param4></Param4>");
            content.append("</PTZControl>");
        }

        // Flag 1 is sent as command 17 and every other flag as command 1. This test is on 1, while
        // the layout choice above is on 0.
        return constructMessage((1 == playInfo.getCascadeFlag() ? 17 : 1), content.toString()).toString();
    }


    /**
     * 构造预置点控制
     */
    public static String buildPtzPresetXml(PlayInfo playInfo, int command, int presetIndex) {

        String xmlInfo = "";
        if (playInfo == null) {

            Logger.e("getPtzCommandUrl is null,because playInfo is null", new Object[0]);
            return xmlInfo;
        }

        StringBuilder content = new StringBuilder();

        // Same two layouts as buildPtzMoveXml, with action and speed left empty. The preset number
        // goes in IIndex for flag 0 and in IPresetIndex otherwise.
        if (0 == playInfo.getCascadeFlag()) {

            content.append("<PTZControl>");
            content.append("<SessionId>").append(playInfo.getSessionId()).append("</SessionId>");
            content.append("<SzCamIndexCode>").append(playInfo.getCameraId()).append("</SzCamIndexCode>");
            content.append("<IPtzCommand>").append(command).append("</IPtzCommand>");
            content.append("<IAction></IAction>");
            content.append("<IIndex>").append(presetIndex).append("</IIndex>");
            content.append("<ISpeed></ISpeed>");
            content.append("<IPriority></IPriority>");
            content.append("<IUserId></IUserId>");
            content.append("<IMatrixCameraId></IMatrixCameraId>");
            content.append("<IMonitorId></IMonitorId>");
            content.append("<ILockTime></ILockTime>");
            content.append("<IPtzCruisePoint></IPtzCruisePoint>");
            content.append("<IPtzCruiseInput></IPtzCruiseInput>");
            content.append("<Param1></Param1>");
            content.append("<Param2></Param2>");
            content.append("<Param3></Param3>");
            content.append("<Param4></Param4>");
            content.append("</PTZControl>");
        } else {

            content.append("<PTZControl>");
            content.append("<SzCamIndexCode>").append(playInfo.getGbSysCode()).append("</SzCamIndexCode>");
            content.append("<IPtzCommand>").append(command).append("</IPtzCommand>");
            content.append("<IAction></IAction>");
            content.append("<ISpeed></ISpeed>");
            content.append("<IPriority>").append(playInfo.getUserAuthority()).append("</IPriority>");
            content.append("<IMatrixCameraId></IMatrixCameraId>");
            content.append("<IMonitorId></IMonitorId>");
            content.append("<IPresetIndex>").append(presetIndex).append("</IPresetIndex>");
            content.append("<Param1></Param1>");
            content.append("<Param2></Param2>");
            content.append("<Param3></Param3>");
            content.append("<Param4></Param4>");
            content.append("</PTZControl>");
        }

        // The command numbers are picked the same way as for moves, so presets and moves differ
        // only in the fields they fill.
        return constructMessage((1 == playInfo.getCascadeFlag() ? 17 : 1), content.toString()).toString();
    }


    // 构造XML主体信息（头部信息）
    private static StringBuilder constructMessage(int command, String params) {

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<MagMessage>");
        // Version, sequence and command type are the same in every message; only the command
        // number and the params change.
        sb.append("<Version>").append(0.1).append("</Version>");
        sb.append("<Sequence>").append(1).append("</Sequence>");
        sb.append("<CommandType>").append(0).append("</CommandType>");
        sb.append("<Command>").append(command).append("</Command>");
        sb.append("<Params>").append(params).append("</Params>");
        sb.append("</MagMessage>");

        return sb;
    }
}
