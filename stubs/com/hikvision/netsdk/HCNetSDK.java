// Stand-in for the vendor's HCNetSDK device SDK: it contacts no device. A login with a non-empty
// address and user gets a new user id; a preview on a logged-in id gets a handle and a thread of
// its own, which after a short connection delay sends one header block (data type 1) and then a
// data block (data type 2) every 40 ms to the preview's callback until the preview is stopped. The
// stream is timed (the decoder stand-in's format): each data block begins with the current time.
// PTZ calls succeed on a live preview handle. A voice talk on a logged-in id gets a handle and
// carries no sound. The last failure is kept for NET_DVR_GetLastError.
package com.hikvision.netsdk;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HCNetSDK {

    private static final int DATA_TYPE_HEADER = 1;
    private static final int DATA_TYPE_STREAM = 2;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_NOT_INIT = 1;
    private static final int ERROR_INVALID_PARAM = 2;
    private static final int ERROR_NO_USER = 3;
    private static final int ERROR_NO_HANDLE = 4;

    /**
     * Wall time before the header block, as a device takes to answer. Callers learn the handle
     * only when NET_DVR_RealPlay_V40 returns, so no block may come before that.
     */
    private static final long CONNECT_DELAY_MS = 200;
    /**
     * Wall time between two data blocks: 25 blocks a second.
     */
    private static final long BLOCK_INTERVAL_MS = 40;
    private static final int HEADER_SIZE = 40;
    private static final int BLOCK_SIZE = 1024;

    private static HCNetSDK instance = null;

    /**
     * A test's switch: previews are refused, as by a device that has no stream to give.
     */
    public static volatile boolean refusePreviews = false;

    private boolean initialized = false;
    private int logLevel = 0;
    private ExceptionCallBack exceptionCallBack = null;
    private final Set<Integer> users = new HashSet<Integer>();
    private final Map<Integer, Preview> previews = new HashMap<Integer, Preview>();
    /** Voice talk handle to the user id it was opened through. */
    private final Map<Integer, Integer> voiceTalks = new HashMap<Integer, Integer>();
    private int nextUserId = 0;
    private int nextHandle = 0;
    private int nextVoiceHandle = 0;
    private volatile int lastError = ERROR_NONE;

    private HCNetSDK() {
    }

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    /**
     * Must come before any login or preview.
     */
    public synchronized boolean NET_DVR_Init() {
        initialized = true;
        return true;
    }

    /**
     * Keeps the log level (0 off to 3 most detailed). The stand-in writes no log file.
     */
    public synchronized boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDelete) {
        if (logLevel < 0 || logLevel > 3) {
            lastError = ERROR_INVALID_PARAM;
            return false;
        }
        this.logLevel = logLevel;
        return true;
    }

    /**
     * The error of the last call that failed.
     */
    public int NET_DVR_GetLastError() {
        return lastError;
    }

    /**
     * Keeps the receiver of device exceptions. The stand-in's device raises none.
     */
    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        if (!initialized) {
            lastError = ERROR_NOT_INIT;
            return false;
        }
        exceptionCallBack = callBack;
        return true;
    }

    /**
     * Returns a new user id, or -1 when the address or the user is empty. The port and the
     * password are not checked.
     */
    public synchronized int NET_DVR_Login_V30(String address, int port, String user, String password,
                                              NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!initialized) {
            lastError = ERROR_NOT_INIT;
            return -1;
        }
        if (isEmpty(address) || isEmpty(user) || deviceInfo == null) {
            lastError = ERROR_INVALID_PARAM;
            return -1;
        }
        int userId = nextUserId++;
        users.add(userId);
        return userId;
    }

    /**
     * Ends the login and every preview and voice talk opened through it.
     */
    public boolean NET_DVR_Logout_V30(int userId) {
        synchronized (this) {
            if (!users.remove(userId)) {
                lastError = ERROR_NO_USER;
                return false;
            }
            Iterator<Preview> it = previews.values().iterator();
            while (it.hasNext()) {
                Preview preview = it.next();
                if (preview.userId == userId) {
                    preview.running = false;
                    it.remove();
                }
            }
            voiceTalks.values().removeAll(Collections.singleton(userId));
        }
        return true;
    }

    /**
     * Starts a preview of a logged-in user and returns its handle, or -1. A null callback gives a
     * preview whose blocks go nowhere.
     */
    public synchronized int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo,
                                                 RealPlayCallBack callBack) {
        if (!initialized) {
            lastError = ERROR_NOT_INIT;
            return -1;
        }
        if (!users.contains(userId)) {
            lastError = ERROR_NO_USER;
            return -1;
        }
        if (previewInfo == null) {
            lastError = ERROR_INVALID_PARAM;
            return -1;
        }
        if (refusePreviews) {
            lastError = ERROR_NO_HANDLE;
            return -1;
        }
        int handle = nextHandle++;
        Preview preview = new Preview(handle, userId, previewInfo.lChannel, previewInfo.dwStreamType, callBack);
        previews.put(handle, preview);
        Thread thread = new Thread(preview, "RealPlay-" + handle);
        thread.setDaemon(true);
        thread.start();
        return handle;
    }

    /**
     * Ends a preview. Its thread sends no block after the one it may be sending now; the call
     * does not wait for it.
     */
    public synchronized boolean NET_DVR_StopRealPlay(int realHandle) {
        Preview preview = previews.remove(realHandle);
        if (preview == null) {
            lastError = ERROR_NO_HANDLE;
            return false;
        }
        preview.running = false;
        return true;
    }

    /**
     * Starts (stop 0) or stops (stop 1) a PTZ movement on a live preview.
     */
    public synchronized boolean NET_DVR_PTZControlWithSpeed(int realHandle, int command, int stop, int speed) {
        if (!previews.containsKey(realHandle)) {
            lastError = ERROR_NO_HANDLE;
            return false;
        }
        if (stop != 0 && stop != 1) {
            lastError = ERROR_INVALID_PARAM;
            return false;
        }
        return true;
    }

    /**
     * Sets, clears or goes to a preset on a live preview.
     */
    public synchronized boolean NET_DVR_PTZPreset(int realHandle, int command, int presetIndex) {
        if (!previews.containsKey(realHandle)) {
            lastError = ERROR_NO_HANDLE;
            return false;
        }
        return true;
    }

    /**
     * Opens a voice talk with a logged-in user's device on a voice channel numbered from 1, and
     * returns its handle, or -1.
     */
    public synchronized int NET_DVR_StartVoiceCom(int userId, int voiceChannel) {
        if (!initialized) {
            lastError = ERROR_NOT_INIT;
            return -1;
        }
        if (!users.contains(userId)) {
            lastError = ERROR_NO_USER;
            return -1;
        }
        if (voiceChannel < 1) {
            lastError = ERROR_INVALID_PARAM;
            return -1;
        }
        int handle = nextVoiceHandle++;
        voiceTalks.put(handle, userId);
        return handle;
    }

    public synchronized boolean NET_DVR_StopVoiceCom(int voiceHandle) {
        if (voiceTalks.remove(voiceHandle) == null) {
            lastError = ERROR_NO_HANDLE;
            return false;
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * One preview and the thread that feeds its callback.
     */
    private static final class Preview implements Runnable {

        private final int handle;
        private final int userId;
        private final int channel;
        private final int streamType;
        private final RealPlayCallBack callBack;
        private volatile boolean running = true;

        Preview(int handle, int userId, int channel, int streamType, RealPlayCallBack callBack) {
            this.handle = handle;
            this.userId = userId;
            this.channel = channel;
            this.streamType = streamType;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            if (!sleepWhileRunning(CONNECT_DELAY_MS)) {
                return;
            }
            byte[] header = buildHeader();
            if (callBack != null) {
                callBack.fRealDataCallBack(handle, DATA_TYPE_HEADER, header, header.length);
            }
            byte[] block = new byte[BLOCK_SIZE];
            int frameId = 0;
            while (sleepWhileRunning(BLOCK_INTERVAL_MS)) {
                fillBlock(block, frameId);
                if (callBack != null) {
                    callBack.fRealDataCallBack(handle, DATA_TYPE_STREAM, block, block.length);
                }
                frameId++;
            }
        }

        /**
         * Sleeps, then tells whether the preview still runs.
         */
        private boolean sleepWhileRunning(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return false;
            }
            return running;
        }

        /**
         * Header block: "DVRS", "TIME" (a timed stream), the channel and the stream type, the rest
         * zero.
         */
        private byte[] buildHeader() {
            ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
            buffer.put(new byte[]{'D', 'V', 'R', 'S', 'T', 'I', 'M', 'E'});
            buffer.putInt(channel);
            buffer.putInt(streamType);
            return buffer.array();
        }

        /**
         * Data block: the current time in epoch milliseconds and the frame id, then a byte pattern
         * that changes with each frame.
         */
        private static void fillBlock(byte[] block, int frameId) {
            ByteBuffer buffer = ByteBuffer.wrap(block);
            buffer.putLong(System.currentTimeMillis());
            buffer.putInt(frameId);
            for (int i = buffer.position(); i < block.length; i++) {
                block[i] = (byte) (frameId + i);
            }
        }
    }
}
