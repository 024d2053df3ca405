// Stand-in for the media gateway's native RTSP client. It opens no connection: each engine runs
// a thread of its own that sends a stream header block (data type 1) and then data blocks (data
// type 2) to the engine's RtspClientCallback. A live stream runs until it is stopped; a playback
// by time plays its span faster than real time (at most MAX_PLAYBACK_TICKS blocks) and then sends
// message 256. The stream is timed (the decoder stand-in's format): each data block begins with its
// time, the record time in a playback and the current time in a live stream.
package com.hik.mcrsdk.rtsp;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RtspClient {

    private static final int DATA_TYPE_HEADER = 1;
    private static final int DATA_TYPE_STREAM = 2;
    private static final int MSG_PLAYBACK_FINISHED = 256;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_INVALID_PARAM = 1;
    private static final int ERROR_NO_ENGINE = 2;
    private static final int ERROR_WRONG_ORDER = 3;
    private static final int ERROR_NOT_PLAYBACK = 4;

    /**
     * Wall time between two data blocks at normal speed, and the stream time each live block
     * covers.
     */
    private static final long TICK_MS = 40;
    /**
     * A played span is cut into at most this many blocks, so at normal speed it ends within
     * MAX_PLAYBACK_TICKS * TICK_MS (10 s) of wall time.
     */
    private static final long MAX_PLAYBACK_TICKS = 250;
    private static final int MAX_SPEED = 4;
    private static final int HEADER_SIZE = 40;
    private static final int BLOCK_SIZE = 1024;
    /**
     * How long a stop waits for the engine thread to end.
     */
    private static final long JOIN_TIMEOUT_MS = 1000;

    private static RtspClient instance = null;

    private final Map<Integer, Engine> engines = new HashMap<Integer, Engine>();
    private int nextEngineId = 0;
    private volatile int lastError = ERROR_NONE;

    private RtspClient() {
    }

    public static synchronized void initLib() {
        getInstance();
    }

    public static synchronized RtspClient getInstance() {
        if (instance == null) {
            instance = new RtspClient();
        }
        return instance;
    }

    /**
     * The error of the last call that failed.
     */
    public int getLastError() {
        return lastError;
    }

    /**
     * Returns a new engine id, or -1 when there is no callback. The type is kept but does not
     * change how the engine plays.
     */
    public synchronized int createRtspClientEngine(RtspClientCallback callback, int type) {
        if (callback == null) {
            lastError = ERROR_INVALID_PARAM;
            return -1;
        }
        int id = nextEngineId++;
        engines.put(id, new Engine(id, callback, type));
        return id;
    }

    /**
     * Starts a live stream from an rtsp:// URL on the engine.
     */
    public boolean startRtspProc(int engineId, String url) {
        Engine engine = startable(engineId, url);
        if (engine == null) {
            return false;
        }
        engine.start(url, false, 0, 0);
        return true;
    }

    /**
     * Starts playing begin..end from an rtsp:// URL on the engine. The user and password are not
     * checked.
     */
    public boolean playbackByTime(int engineId, String url, String user, String password, ABS_TIME begin,
                                  ABS_TIME end) {
        if (begin == null || end == null) {
            lastError = ERROR_INVALID_PARAM;
            return false;
        }
        long beginMs = begin.toMillis();
        long endMs = end.toMillis();
        if (endMs <= beginMs) {
            lastError = ERROR_INVALID_PARAM;
            return false;
        }
        Engine engine = startable(engineId, url);
        if (engine == null) {
            return false;
        }
        engine.start(url, true, beginMs, endMs);
        return true;
    }

    /**
     * Ends the engine's thread. True for any existing engine, also one that is not running.
     */
    public boolean stopRtspProc(int engineId) {
        Engine engine = find(engineId);
        if (engine == null) {
            return false;
        }
        engine.stop();
        return true;
    }

    /**
     * Ends the engine's thread and forgets the engine.
     */
    public boolean releaseRtspClientEngineer(int engineId) {
        Engine engine;
        synchronized (this) {
            engine = engines.remove(engineId);
        }
        if (engine == null) {
            lastError = ERROR_NO_ENGINE;
            return false;
        }
        engine.stop();
        return true;
    }

    /**
     * Holds the stream: no blocks are sent until resume.
     */
    public boolean pause(int engineId) {
        Engine engine = find(engineId);
        if (engine == null) {
            return false;
        }
        if (!engine.setPaused(true)) {
            lastError = ERROR_WRONG_ORDER;
            return false;
        }
        return true;
    }

    public boolean resume(int engineId) {
        Engine engine = find(engineId);
        if (engine == null) {
            return false;
        }
        if (!engine.setPaused(false)) {
            lastError = ERROR_WRONG_ORDER;
            return false;
        }
        return true;
    }

    /**
     * Doubles the playback rate, up to MAX_SPEED steps above normal.
     */
    public boolean playbackFast(int engineId) {
        return changeSpeed(engineId, 1);
    }

    /**
     * Halves the playback rate, down to MAX_SPEED steps below normal.
     */
    public boolean playbackSlow(int engineId) {
        return changeSpeed(engineId, -1);
    }

    /**
     * Builds rtsp://magIp:magPort/playbackUrl, or returns "" when the address or the playback URL
     * is missing.
     */
    public String generatePlaybackUrl(PlaybackInfo info) {
        if (info == null || isEmpty(info.magIp) || isEmpty(info.playbackUrl) || info.magPort <= 0) {
            lastError = ERROR_INVALID_PARAM;
            return "";
        }
        String path = info.playbackUrl;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return "rtsp://" + info.magIp + ":" + info.magPort + "/" + path;
    }

    private boolean changeSpeed(int engineId, int step) {
        Engine engine = find(engineId);
        if (engine == null) {
            return false;
        }
        if (!engine.changeSpeed(step)) {
            lastError = ERROR_NOT_PLAYBACK;
            return false;
        }
        return true;
    }

    private Engine startable(int engineId, String url) {
        if (url == null || !url.regionMatches(true, 0, "rtsp://", 0, 7)) {
            lastError = ERROR_INVALID_PARAM;
            return null;
        }
        Engine engine = find(engineId);
        if (engine == null) {
            return null;
        }
        if (engine.isRunning()) {
            lastError = ERROR_WRONG_ORDER;
            return null;
        }
        return engine;
    }

    private synchronized Engine find(int engineId) {
        Engine engine = engines.get(engineId);
        if (engine == null) {
            lastError = ERROR_NO_ENGINE;
        }
        return engine;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * One engine and the thread that feeds its callback.
     */
    private static final class Engine implements Runnable {

        private final int id;
        private final RtspClientCallback callback;
        private final int type;
        private final Object sync = new Object();

        private Thread thread = null;
        private volatile boolean running = false;
        private boolean paused = false;
        private int speed = 0;

        private String url;
        private boolean playback;
        private long beginMs;
        private long endMs;

        Engine(int id, RtspClientCallback callback, int type) {
            this.id = id;
            this.callback = callback;
            this.type = type;
        }

        boolean isRunning() {
            return running;
        }

        void start(String url, boolean playback, long beginMs, long endMs) {
            synchronized (sync) {
                this.url = url;
                this.playback = playback;
                this.beginMs = beginMs;
                this.endMs = endMs;
                paused = false;
                speed = 0;
                running = true;
                thread = new Thread(this, "RtspEngine-" + id);
                thread.start();
            }
        }

        void stop() {
            Thread t;
            synchronized (sync) {
                running = false;
                t = thread;
                thread = null;
                sync.notifyAll();
            }
            // A stop from inside a callback runs on the engine thread itself, which then ends on
            // its own after the callback returns.
            if (t != null && t != Thread.currentThread()) {
                t.interrupt();
                try {
                    t.join(JOIN_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        boolean setPaused(boolean pause) {
            synchronized (sync) {
                if (!running || paused == pause) {
                    return false;
                }
                paused = pause;
                sync.notifyAll();
                return true;
            }
        }

        boolean changeSpeed(int step) {
            synchronized (sync) {
                if (!running || !playback) {
                    return false;
                }
                speed = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, speed + step));
                return true;
            }
        }

        @Override
        public void run() {
            long span = playback ? endMs - beginMs : 0;
            // Stream time covered by one block: live blocks are real time, a played span is cut
            // into at most MAX_PLAYBACK_TICKS blocks.
            long step = playback ? Math.max(TICK_MS, (span + MAX_PLAYBACK_TICKS - 1) / MAX_PLAYBACK_TICKS) : TICK_MS;
            long position = 0;
            int frameId = 0;

            byte[] header = buildHeader(span);
            if (!running) {
                return;
            }
            callback.onDataCallBack(id, DATA_TYPE_HEADER, header, header.length, 0, 0, 0);

            byte[] block = new byte[BLOCK_SIZE];
            while (running) {
                long tick;
                synchronized (sync) {
                    while (running && paused) {
                        try {
                            sync.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    tick = speed >= 0 ? Math.max(1, TICK_MS >> speed) : TICK_MS << -speed;
                }
                try {
                    Thread.sleep(tick);
                } catch (InterruptedException e) {
                    return;
                }
                if (!running) {
                    return;
                }
                fillBlock(block, frameId, playback ? beginMs + position : System.currentTimeMillis());
                callback.onDataCallBack(id, DATA_TYPE_STREAM, block, block.length, 0, (int) position, frameId);
                frameId++;
                position += step;
                if (playback && position >= span) {
                    running = false;
                    callback.onMessageCallBack(id, MSG_PLAYBACK_FINISHED, 0, 0, 0);
                    return;
                }
            }
        }

        /**
         * Header block: "MCRS", "TIME" (a timed stream), engine type, 1 for playback or 0 for live,
         * the span's begin and end in epoch milliseconds (0 when live), then the URL's bytes as far
         * as they fit.
         */
        private byte[] buildHeader(long span) {
            ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
            buffer.put(new byte[]{'M', 'C', 'R', 'S', 'T', 'I', 'M', 'E'});
            buffer.putInt(type);
            buffer.putInt(playback ? 1 : 0);
            buffer.putLong(playback ? beginMs : 0);
            buffer.putLong(playback ? beginMs + span : 0);
            byte[] urlBytes = url.getBytes();
            buffer.put(urlBytes, 0, Math.min(urlBytes.length, buffer.remaining()));
            return buffer.array();
        }

        /**
         * Data block: its time in epoch milliseconds and the frame id, then a byte pattern that
         * changes with each frame.
         */
        private static void fillBlock(byte[] block, int frameId, long time) {
            ByteBuffer buffer = ByteBuffer.wrap(block);
            buffer.putLong(time);
            buffer.putInt(frameId);
            for (int i = buffer.position(); i < block.length; i++) {
                block[i] = (byte) (frameId + i);
            }
        }
    }
}
