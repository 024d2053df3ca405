// Stand-in for the vendor cloud SDK's entry point. It contacts no server: it is a singleton made by
// initLib, keeps the access token and each device channel's video level, makes EZPlayers, and
// answers record searches from the record plan of the platform server's data file. Calls that need
// the cloud fail with a BaseException while no access token is set.
package com.videogo.openapi;

import android.app.Application;

import com.google.gson.JsonObject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

public class EZOpenSDK {

    /**
     * Error code for a call made without an access token.
     */
    static final int ERROR_NO_ACCESS_TOKEN = 400902;
    /**
     * Error code for a missing or inconsistent argument.
     */
    static final int ERROR_INVALID_PARAM = 400002;

    /**
     * A recorded span is answered with consecutive record files of at most this length.
     */
    private static final long RECORD_FILE_MS = 30 * 60 * 1000L;

    private static EZOpenSDK instance = null;
    private static JsonObject platformData = null;

    private final Application application;
    private final String appKey;
    private final String apiUrl;

    private EZAccessToken accessToken = null;
    private final Map<String, Integer> videoLevels = new HashMap<String, Integer>();

    private EZOpenSDK(Application application, String appKey, String apiUrl) {
        this.application = application;
        this.appKey = appKey;
        this.apiUrl = apiUrl;
    }

    /**
     * Makes the SDK instance the first time; later calls keep the first one.
     */
    public static synchronized void initLib(Application application, String appKey, String apiUrl) {
        if (instance == null) {
            instance = new EZOpenSDK(application, appKey, apiUrl);
        }
    }

    /**
     * The instance made by initLib, or null before it.
     */
    public static synchronized EZOpenSDK getInstance() {
        return instance;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = new EZAccessToken(accessToken);
    }

    /**
     * The token last set, or null when none was set.
     */
    public synchronized EZAccessToken getEZAccessToken() {
        return accessToken;
    }

    /**
     * Stores the video level for later players of this device channel; capturePicture sizes its
     * picture by it.
     */
    public void setVideoLevel(String deviceSerial, int channelNo, int videoLevel) throws BaseException {
        checkDevice(deviceSerial);
        synchronized (this) {
            videoLevels.put(deviceSerial + ":" + channelNo, videoLevel);
        }
    }

    public EZPlayer createPlayer(String deviceSerial, int channelNo) {
        return new EZPlayer(this, deviceSerial, channelNo);
    }

    /**
     * Stops whatever the player still plays and drops its handler.
     */
    public void releasePlayer(EZPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int channelNo,
                                                               Calendar startTime, Calendar stopTime)
            throws BaseException {
        checkDevice(deviceSerial);
        List<EZDeviceRecordFile> files = new ArrayList<EZDeviceRecordFile>();
        for (Calendar[] span : recordSpans(startTime, stopTime)) {
            EZDeviceRecordFile file = new EZDeviceRecordFile();
            file.setStartTime(span[0]);
            file.setStopTime(span[1]);
            files.add(file);
        }
        return files;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int channelNo,
                                                             Calendar startTime, Calendar stopTime)
            throws BaseException {
        checkDevice(deviceSerial);
        List<EZCloudRecordFile> files = new ArrayList<EZCloudRecordFile>();
        for (Calendar[] span : recordSpans(startTime, stopTime)) {
            EZCloudRecordFile file = new EZCloudRecordFile();
            file.setStartTime(span[0]);
            file.setStopTime(span[1]);
            files.add(file);
        }
        return files;
    }

    /**
     * Accepts any command for a device once the token is set; the speed is not used.
     */
    public boolean controlPTZ(String deviceSerial, int channelNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        checkDevice(deviceSerial);
        if (command == null || action == null) {
            throw new BaseException("PTZ command or action is null", ERROR_INVALID_PARAM);
        }
        return true;
    }

    /**
     * True when a non-empty access token is set.
     */
    synchronized boolean hasAccessToken() {
        return accessToken != null && accessToken.getAccessToken() != null
                && accessToken.getAccessToken().length() > 0;
    }

    /**
     * The video level set for the device channel, 0 when none was set.
     */
    synchronized int getVideoLevel(String deviceSerial, int channelNo) {
        Integer level = videoLevels.get(deviceSerial + ":" + channelNo);
        return level == null ? 0 : level;
    }

    private void checkDevice(String deviceSerial) throws BaseException {
        if (!hasAccessToken()) {
            throw new BaseException("no access token", ERROR_NO_ACCESS_TOKEN);
        }
        if (deviceSerial == null || deviceSerial.length() == 0) {
            throw new BaseException("no device serial", ERROR_INVALID_PARAM);
        }
    }

    /**
     * The platform server's data file, read on first use; an empty object when it cannot be read.
     */
    static synchronized JsonObject platformData() {
        if (platformData == null) {
            try {
                platformData = PlatformServer.readData();
            } catch (IOException | RuntimeException e) {
                // No data file: no device is encrypted and nothing is recorded.
                platformData = new JsonObject();
            }
        }
        return platformData;
    }

    /**
     * The data file's record plan within startTime..stopTime (PlatformServer.planSegments), cut into
     * consecutive pieces of at most RECORD_FILE_MS.
     */
    private static List<Calendar[]> recordSpans(Calendar startTime, Calendar stopTime) throws BaseException {
        if (startTime == null || stopTime == null || stopTime.before(startTime)) {
            throw new BaseException("invalid search span", ERROR_INVALID_PARAM);
        }
        List<Calendar[]> spans = new ArrayList<Calendar[]>();
        for (long[] segment : PlatformServer.planSegments(platformData().getAsJsonObject("records"), 0,
                startTime.getTimeInMillis(), stopTime.getTimeInMillis())) {
            for (long begin = segment[0]; begin < segment[1]; begin += RECORD_FILE_MS) {
                Calendar from = (Calendar) startTime.clone();
                from.setTimeInMillis(begin);
                Calendar to = (Calendar) startTime.clone();
                to.setTimeInMillis(Math.min(segment[1], begin + RECORD_FILE_MS));
                spans.add(new Calendar[]{from, to});
            }
        }
        return spans;
    }
}
