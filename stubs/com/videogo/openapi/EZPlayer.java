// Stand-in for the vendor cloud SDK's player. It contacts no device: a thread of its own makes the
// stream (a header block, then a data block every TICK_MS), counts its bytes, keeps the OSD time,
// hands the blocks to a local record's callback, and posts the player's messages to the handler
// given by setHandler: 102 when live play starts (103 with an ErrorInfo when it cannot), 205 when
// playback starts (206 when it cannot), 201 when playback reaches the end of its span, 113 when
// talk opens (114 when it cannot), 133 and 221 when live play and playback stop. A played span
// runs faster than real time and ends within MAX_PLAYBACK_TICKS blocks. A device whose camera in the
// platform server's data file has a "verifyCode" is encrypted: its play fails with 400035 while no
// code is set, 400036 while another one is.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CustomRect;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EZPlayer {

    private static final int MSG_LIVE_STARTED = 102;
    private static final int MSG_LIVE_FAILED = 103;
    private static final int MSG_TALK_OPENED = 113;
    private static final int MSG_TALK_FAILED = 114;
    private static final int MSG_LIVE_STOPPED = 133;
    private static final int MSG_PLAYBACK_FINISHED = 201;
    private static final int MSG_PLAYBACK_STARTED = 205;
    private static final int MSG_PLAYBACK_FAILED = 206;
    private static final int MSG_PLAYBACK_STOPPED = 221;

    private static final int ERROR_NOT_PLAYING = 400003;
    private static final int ERROR_NO_VERIFY_CODE = 400035;
    private static final int ERROR_WRONG_VERIFY_CODE = 400036;

    /**
     * Device serial to verify code, read from the data file on first use.
     */
    private static Map<String, String> deviceCodes = null;

    private static final int FLOW_TYPE_HEADER = 1;
    private static final int FLOW_TYPE_DATA = 2;

    /**
     * Wall time between two data blocks, and the stream time one live block covers.
     */
    private static final long TICK_MS = 40;
    /**
     * A played span is cut into at most this many blocks, so it ends within 10 s of wall time.
     */
    private static final long MAX_PLAYBACK_TICKS = 250;
    private static final int HEADER_SIZE = 40;
    private static final int BLOCK_SIZE = 1024;
    private static final long JOIN_TIMEOUT_MS = 1000;

    private static final int MODE_IDLE = 0;
    private static final int MODE_LIVE = 1;
    private static final int MODE_PLAYBACK = 2;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int channelNo;
    private final Object sync = new Object();

    private volatile Handler handler = null;
    private SurfaceHolder surfaceHolder = null;
    private String verifyCode = null;

    // Guarded by sync.
    private int mode = MODE_IDLE;
    private Thread worker = null;
    private boolean paused = false;
    private long playbackBegin = 0;
    private long playbackEnd = 0;
    private long position = 0;
    private Calendar osdTime = null;
    private long streamFlow = 0;
    private EZOpenSDKListener.EZStandardFlowCallback flowCallback = null;
    private boolean flowHeaderSent = false;
    private boolean soundOpen = false;
    private boolean talking = false;
    private boolean regionEnabled = false;
    private CustomRect displayRect = null;
    private CustomRect regionRect = null;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int channelNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.channelNo = channelNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder surfaceHolder) {
        synchronized (sync) {
            this.surfaceHolder = surfaceHolder;
        }
    }

    public void setPlayVerifyCode(String verifyCode) {
        synchronized (sync) {
            this.verifyCode = verifyCode;
        }
    }

    /**
     * Starts live play on the player's thread. Without an access token or a device serial it posts
     * 103 instead and returns false.
     */
    public boolean startRealPlay() {
        if (!canPlay()) {
            post(MSG_LIVE_FAILED, new ErrorInfo(EZOpenSDK.ERROR_NO_ACCESS_TOKEN, "no access token or device"));
            return false;
        }
        int verifyError = verifyError();
        if (verifyError != 0) {
            post(MSG_LIVE_FAILED, new ErrorInfo(verifyError, "device verify code missing or wrong"));
            return false;
        }
        stopWorker();
        synchronized (sync) {
            mode = MODE_LIVE;
            startWorker();
        }
        return true;
    }

    public boolean stopRealPlay() {
        if (!stopWorker(MODE_LIVE)) {
            return false;
        }
        post(MSG_LIVE_STOPPED, null);
        return true;
    }

    /**
     * Plays the file's begin..end. Without an access token, or with a file that has no span, it
     * posts 206 instead and returns false.
     */
    public boolean startPlayback(EZDeviceRecordFile file) {
        long begin = file == null ? -1 : parse(file.getStartTime());
        long end = file == null ? -1 : parse(file.getStopTime());
        if (!canPlay()) {
            post(MSG_PLAYBACK_FAILED, new ErrorInfo(EZOpenSDK.ERROR_NO_ACCESS_TOKEN, "no access token or device"));
            return false;
        }
        if (begin < 0 || end <= begin) {
            post(MSG_PLAYBACK_FAILED, new ErrorInfo(EZOpenSDK.ERROR_INVALID_PARAM, "record file has no span"));
            return false;
        }
        int verifyError = verifyError();
        if (verifyError != 0) {
            post(MSG_PLAYBACK_FAILED, new ErrorInfo(verifyError, "device verify code missing or wrong"));
            return false;
        }
        stopWorker();
        synchronized (sync) {
            mode = MODE_PLAYBACK;
            playbackBegin = begin;
            playbackEnd = end;
            position = begin;
            startWorker();
        }
        return true;
    }

    public boolean stopPlayback() {
        if (!stopWorker(MODE_PLAYBACK)) {
            return false;
        }
        post(MSG_PLAYBACK_STOPPED, null);
        return true;
    }

    /**
     * Moves playback to the given time; false when nothing is played or the time is outside the
     * played span.
     */
    public boolean seekPlayback(Calendar time) {
        if (time == null) {
            return false;
        }
        long t = time.getTimeInMillis();
        synchronized (sync) {
            if (mode != MODE_PLAYBACK || t < playbackBegin || t > playbackEnd) {
                return false;
            }
            position = t;
            return true;
        }
    }

    public boolean pausePlayback() {
        synchronized (sync) {
            if (mode != MODE_PLAYBACK || paused) {
                return false;
            }
            paused = true;
            return true;
        }
    }

    public boolean resumePlayback() {
        synchronized (sync) {
            if (mode != MODE_PLAYBACK || !paused) {
                return false;
            }
            paused = false;
            sync.notifyAll();
            return true;
        }
    }

    /**
     * The time of the last block played, or null before the first one.
     */
    public Calendar getOSDTime() {
        synchronized (sync) {
            return osdTime == null ? null : (Calendar) osdTime.clone();
        }
    }

    /**
     * Bytes of stream received since the player was made.
     */
    public long getStreamFlow() {
        synchronized (sync) {
            return streamFlow;
        }
    }

    /**
     * A blank picture sized by the video level (0: 640x360, 1: 1280x720, higher: 1920x1080), or
     * null when nothing is played.
     */
    public Bitmap capturePicture() {
        synchronized (sync) {
            if (mode == MODE_IDLE || osdTime == null) {
                return null;
            }
        }
        int level = sdk.getVideoLevel(deviceSerial, channelNo);
        int width = level <= 0 ? 640 : (level == 1 ? 1280 : 1920);
        int height = width * 9 / 16;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /**
     * From now on each block of the stream also goes to the callback, the header first. False when
     * nothing is played.
     */
    public boolean startLocalRecord(EZOpenSDKListener.EZStandardFlowCallback callback) {
        synchronized (sync) {
            if (mode == MODE_IDLE || callback == null) {
                return false;
            }
            flowCallback = callback;
            flowHeaderSent = false;
            return true;
        }
    }

    public boolean stopLocalRecord() {
        synchronized (sync) {
            if (flowCallback == null) {
                return false;
            }
            flowCallback = null;
            return true;
        }
    }

    public boolean openSound() {
        synchronized (sync) {
            soundOpen = true;
            return true;
        }
    }

    public boolean closeSound() {
        synchronized (sync) {
            soundOpen = false;
            return true;
        }
    }

    /**
     * Turns the zoomed display region on (both rectangles needed) or off. Throws PlaySDKException
     * when nothing is played.
     */
    public boolean setDisplayRegion(boolean enable, CustomRect display, CustomRect region)
            throws PlaySDKException, InnerException {
        synchronized (sync) {
            if (mode == MODE_IDLE) {
                throw new PlaySDKException("nothing is played", ERROR_NOT_PLAYING);
            }
            if (enable && (display == null || region == null)) {
                throw new InnerException("display region needs both rectangles", EZOpenSDK.ERROR_INVALID_PARAM);
            }
            regionEnabled = enable;
            displayRect = enable ? display : null;
            regionRect = enable ? region : null;
            return true;
        }
    }

    /**
     * Opens talk while live play runs and posts 113; otherwise posts 114 and returns false.
     */
    public boolean startVoiceTalk() {
        boolean ok;
        synchronized (sync) {
            ok = mode == MODE_LIVE;
            talking = ok;
        }
        if (ok) {
            post(MSG_TALK_OPENED, null);
        } else {
            post(MSG_TALK_FAILED, new ErrorInfo(ERROR_NOT_PLAYING, "talk needs live play"));
        }
        return ok;
    }

    public boolean stopVoiceTalk() {
        synchronized (sync) {
            boolean was = talking;
            talking = false;
            return was;
        }
    }

    /**
     * Stops whatever is played, without posting, and drops the handler and the record callback.
     */
    public void release() {
        stopWorker();
        handler = null;
        synchronized (sync) {
            flowCallback = null;
            talking = false;
        }
    }

    private boolean canPlay() {
        return sdk.hasAccessToken() && deviceSerial != null && deviceSerial.length() > 0;
    }

    /**
     * 0 when the device needs no verify code or the set one matches; else 400035 or 400036.
     */
    private int verifyError() {
        String code = deviceCodes().get(deviceSerial);
        synchronized (sync) {
            if (code == null || code.equals(verifyCode)) {
                return 0;
            }
            return verifyCode == null || verifyCode.length() == 0 ? ERROR_NO_VERIFY_CODE : ERROR_WRONG_VERIFY_CODE;
        }
    }

    /**
     * The verify codes of the data file's cameras by serial (EZOpenSDK.platformData); none when it
     * cannot be read.
     */
    private static synchronized Map<String, String> deviceCodes() {
        if (deviceCodes == null) {
            deviceCodes = new HashMap<String, String>();
            collectCodes(EZOpenSDK.platformData(), deviceCodes);
        }
        return deviceCodes;
    }

    private static void collectCodes(JsonElement element, Map<String, String> codes) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                collectCodes(e, codes);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("serial") && object.has("verifyCode")) {
                codes.put(object.get("serial").getAsString(), object.get("verifyCode").getAsString());
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                collectCodes(entry.getValue(), codes);
            }
        }
    }

    private void post(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Starts the worker for the mode just set. Called under sync.
     */
    private void startWorker() {
        paused = false;
        osdTime = null;
        final int runMode = mode;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                stream(runMode);
            }
        }, "EZPlayer-" + deviceSerial + "-" + channelNo);
        worker.start();
    }

    /**
     * Stops the worker when the player is in the given mode; false otherwise.
     */
    private boolean stopWorker(int expectedMode) {
        synchronized (sync) {
            if (mode != expectedMode) {
                return false;
            }
        }
        stopWorker();
        return true;
    }

    private void stopWorker() {
        Thread t;
        synchronized (sync) {
            t = worker;
            worker = null;
            mode = MODE_IDLE;
            paused = false;
            talking = false;
            flowCallback = null;
            sync.notifyAll();
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(JOIN_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The worker's loop. It ends when its thread is no longer the player's worker.
     */
    private void stream(int runMode) {
        Thread self = Thread.currentThread();
        long step;
        synchronized (sync) {
            step = runMode == MODE_PLAYBACK
                    ? Math.max(TICK_MS, (playbackEnd - playbackBegin + MAX_PLAYBACK_TICKS - 1) / MAX_PLAYBACK_TICKS)
                    : TICK_MS;
        }
        byte[] header = buildHeader(runMode);
        byte[] block = new byte[BLOCK_SIZE];
        int frame = 0;
        boolean started = false;

        while (true) {
            EZOpenSDKListener.EZStandardFlowCallback callback;
            boolean sendHeader;
            boolean finished = false;
            synchronized (sync) {
                while (worker == self && paused) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (worker != self) {
                    return;
                }
                long now = runMode == MODE_PLAYBACK ? position : System.currentTimeMillis();
                Calendar osd = Calendar.getInstance();
                osd.setTimeInMillis(now);
                osdTime = osd;
                fillBlock(block, frame, now);
                streamFlow += (frame == 0 ? header.length : 0) + block.length;
                if (runMode == MODE_PLAYBACK) {
                    position += step;
                    finished = position >= playbackEnd;
                    if (finished) {
                        position = playbackEnd;
                        worker = null;
                        mode = MODE_IDLE;
                    }
                }
                callback = flowCallback;
                sendHeader = callback != null && !flowHeaderSent;
                if (sendHeader) {
                    flowHeaderSent = true;
                }
            }
            if (!started) {
                started = true;
                post(runMode == MODE_PLAYBACK ? MSG_PLAYBACK_STARTED : MSG_LIVE_STARTED, null);
            }
            if (callback != null) {
                if (sendHeader) {
                    callback.onStandardFlowCallback(FLOW_TYPE_HEADER, header, header.length);
                }
                callback.onStandardFlowCallback(FLOW_TYPE_DATA, block, block.length);
            }
            if (finished) {
                post(MSG_PLAYBACK_FINISHED, null);
                return;
            }
            frame++;
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Header block: "EZPS", 1 for live or 2 for playback, the device channel, then the device
     * serial's bytes as far as they fit.
     */
    private byte[] buildHeader(int runMode) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        buffer.put(new byte[]{'E', 'Z', 'P', 'S'});
        buffer.putInt(runMode);
        buffer.putInt(channelNo);
        byte[] serial = deviceSerial.getBytes();
        buffer.put(serial, 0, Math.min(serial.length, buffer.remaining()));
        return buffer.array();
    }

    /**
     * Data block: frame number and stream time, then a byte pattern that changes with each frame.
     */
    private static void fillBlock(byte[] block, int frame, long time) {
        ByteBuffer buffer = ByteBuffer.wrap(block);
        buffer.putInt(frame);
        buffer.putLong(time);
        for (int i = buffer.position(); i < block.length; i++) {
            block[i] = (byte) (frame + i);
        }
    }

    /**
     * Reads a record file's yyyy-MM-dd'T'HH:mm:ss time in the default time zone; -1 when it is
     * missing or unreadable.
     */
    private static long parse(String time) {
        if (time == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
