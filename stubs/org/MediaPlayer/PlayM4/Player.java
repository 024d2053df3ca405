// Stand-in for the vendor's stream decoder and renderer: it decodes nothing and draws nothing.
// Ports come from a pool of PORT_COUNT. A port opened on a stream (openStream, which needs the
// stream header) or on a file (openFile) gets a decoder thread of its own, which after play()
// "shows" one blank FRAME_WIDTH x FRAME_HEIGHT frame per 40 ms tick through the display callback:
// on a stream only while data has come in since the last tick, on a file until the file's time
// has passed, after which the play-end callback fires once. A file's time is its size at
// FILE_BYTES_PER_SECOND, the rate of the stream stand-ins (25 blocks of 1024 bytes a second), so a
// recording plays about as long as it was recorded. Snapshots are real JPEG images of the blank
// frame. A stream whose header has TIMED_MARK at bytes 4..7 is timed: each of its data blocks
// begins with its time (8 bytes, epoch milliseconds, big-endian), and its stream time
// (getSystemTime) is the time of the last block shown; otherwise (and for files) it is the
// wall-clock time at play() plus the time played.
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Player {

    /**
     * A number held for the caller to read back.
     */
    public static class MPInteger {
        public int value;
    }

    public static class MPFloat {
        public float fValue;
    }

    public static class MPRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * A stream time; month counts 1..12.
     */
    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
    }

    /**
     * A fish-eye PTZ position, each axis as a fraction 0..1 of the picture.
     */
    public static class PTZ_PARAM {
        public float ptzPositionX;
        public float ptzPositionY;
    }

    public static class CYCLE_PARAM {
        public float radiusLeft;
        public float radiusRight;
        public float radiusTop;
        public float radiusBottom;
    }

    /**
     * Fish-eye correction parameters. updateType tells which fields setParamFEC takes, as bits:
     * FEC_UPDATE_ZOOM, FEC_UPDATE_WIDE_SCAN_OFFSET and FEC_UPDATE_PTZ.
     */
    public static class FISHEYE_PARAM {
        public int updateType;
        public float zoom;
        public float wideScanOffset;
        public PTZ_PARAM ptzParam;
        public CYCLE_PARAM cycleParam;
    }

    /**
     * One rotation or scaling step of a 3D fish-eye view.
     */
    public static class SRTRANS_ELEMENT {
        public float fAxisX;
        public float fAxisY;
        public float fAxisZ;
        public float fValue;
    }

    public static class SRTRANS_PARAM {
        public SRTRANS_ELEMENT srtransElement;
        public int nTransCount;
    }

    private static final int PORT_COUNT = 16;
    private static final int FRAME_WIDTH = 704;
    private static final int FRAME_HEIGHT = 576;
    private static final long FRAME_MS = 40;
    private static final int FRAMES_PER_SECOND = 25;
    private static final long FILE_BYTES_PER_SECOND = 25 * 1024;
    private static final int MAX_SPEED = 4;
    private static final byte[] TIMED_MARK = {'T', 'I', 'M', 'E'};
    /**
     * Fish-eye views of a port take sub-ports FEC_FIRST_SUB_PORT..FEC_LAST_SUB_PORT; sub-port 0 is
     * the plain picture.
     */
    private static final int FEC_FIRST_SUB_PORT = 2;
    private static final int FEC_LAST_SUB_PORT = 5;

    private static final int FEC_UPDATE_ZOOM = 2;
    private static final int FEC_UPDATE_WIDE_SCAN_OFFSET = 4;
    private static final int FEC_UPDATE_PTZ = 8;

    private static final int STREAM_REALTIME = 0;
    private static final int STREAM_FILE = 1;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_BAD_PORT = 1;
    private static final int ERROR_ORDER = 2;
    private static final int ERROR_PARAM = 3;
    private static final int ERROR_OPEN_FILE = 4;
    private static final int ERROR_BUF_OVER = 5;
    private static final int ERROR_NO_FREE_PORT = 6;
    private static final int ERROR_NO_PICTURE = 7;
    private static final int ERROR_NOT_SUPPORT = 8;

    private static Player instance = null;

    /**
     * A test's switch: setWnd and setWndEx refuse the surface, as one the decoder cannot draw on.
     */
    public static volatile boolean refuseFecWindows = false;

    private static byte[] blankJpeg = null;
    private static byte[] blankFrame = null;

    private final Port[] ports = new Port[PORT_COUNT];
    /**
     * Error of the last failure on a number that is no port, or of getPort.
     */
    private int lastError = ERROR_NONE;
    private int nextSession = 0;
    private int soundPort = -1;

    private Player() {
        for (int i = 0; i < PORT_COUNT; i++) {
            ports[i] = new Port();
        }
    }

    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Takes a free port from the pool, or -1 when all are taken.
     */
    public synchronized int getPort() {
        for (int i = 0; i < PORT_COUNT; i++) {
            if (!ports[i].used) {
                ports[i].reset();
                ports[i].used = true;
                return i;
            }
        }
        lastError = ERROR_NO_FREE_PORT;
        return -1;
    }

    /**
     * Closes whatever the port has open and gives it back to the pool.
     */
    public synchronized boolean freePort(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        close(port, p);
        p.reset();
        return true;
    }

    /**
     * The error of the last call on the port that failed.
     */
    public synchronized int getLastError(int port) {
        if (port < 0 || port >= PORT_COUNT) {
            return lastError;
        }
        return ports[port].lastError;
    }

    /**
     * 0 for a real-time stream, 1 for a file stream; only before openStream.
     */
    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (p.isOpen()) {
            return fail(p, ERROR_ORDER);
        }
        if (mode != STREAM_REALTIME && mode != STREAM_FILE) {
            return fail(p, ERROR_PARAM);
        }
        p.streamMode = mode;
        return true;
    }

    /**
     * Opens the port on a stream whose first length bytes of header are its header. bufferSize
     * bounds the data taken in and not yet shown.
     */
    public synchronized boolean openStream(int port, byte[] header, int length, int bufferSize) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (p.isOpen()) {
            return fail(p, ERROR_ORDER);
        }
        if (header == null || length <= 0 || length > header.length || bufferSize <= 0) {
            return fail(p, ERROR_PARAM);
        }
        p.header = new byte[length];
        System.arraycopy(header, 0, p.header, 0, length);
        p.bufferSize = bufferSize;
        p.timed = length >= 8 && ByteBuffer.wrap(p.header, 4, 4).equals(ByteBuffer.wrap(TIMED_MARK));
        p.streamOpen = true;
        startDecoder(port, p);
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(p, ERROR_ORDER);
        }
        close(port, p);
        return true;
    }

    /**
     * Takes a block of stream data. It fails when the data not yet shown would pass the buffer
     * size given to openStream.
     */
    public synchronized boolean inputData(int port, byte[] data, int length) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(p, ERROR_ORDER);
        }
        if (data == null || length <= 0 || length > data.length) {
            return fail(p, ERROR_PARAM);
        }
        if (p.pendingBytes + length > p.bufferSize) {
            return fail(p, ERROR_BUF_OVER);
        }
        p.pendingBytes += length;
        if (p.timed && length >= 8) {
            p.inputTimeMs = ByteBuffer.wrap(data).getLong();
        }
        if (p.preRecord && p.preRecordCB != null) {
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);
            p.preRecordQueue.add(copy);
        }
        return true;
    }

    /**
     * Opens the port on an existing, readable file.
     */
    public synchronized boolean openFile(int port, String path) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (p.isOpen()) {
            return fail(p, ERROR_ORDER);
        }
        if (path == null) {
            return fail(p, ERROR_PARAM);
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return fail(p, ERROR_OPEN_FILE);
        }
        long seconds = (file.length() + FILE_BYTES_PER_SECOND - 1) / FILE_BYTES_PER_SECOND;
        p.fileMs = seconds * 1000;
        p.fileOpen = true;
        p.fileRefPending = true;
        startDecoder(port, p);
        return true;
    }

    public synchronized boolean closeFile(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(p, ERROR_ORDER);
        }
        close(port, p);
        return true;
    }

    /**
     * The opened file's time in seconds, or -1.
     */
    public synchronized long getFileTime(int port) {
        Port p = used(port);
        if (p == null) {
            return -1;
        }
        if (!p.fileOpen) {
            fail(p, ERROR_ORDER);
            return -1;
        }
        return p.fileMs / 1000;
    }

    /**
     * The opened file's frame count at 25 frames a second, or -1.
     */
    public synchronized int getFileTotalFrames(int port) {
        Port p = used(port);
        if (p == null) {
            return -1;
        }
        if (!p.fileOpen) {
            fail(p, ERROR_ORDER);
            return -1;
        }
        return (int) (p.fileMs / FRAME_MS);
    }

    /**
     * Moves the opened file's play position to the given frame.
     */
    public synchronized boolean setCurrentFrameNum(int port, int frame) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(p, ERROR_ORDER);
        }
        if (frame < 0 || frame * FRAME_MS > p.fileMs) {
            return fail(p, ERROR_PARAM);
        }
        p.playedMs = frame * FRAME_MS;
        if (p.playedMs < p.fileMs) {
            p.ended = false;
        }
        return true;
    }

    /**
     * Seconds played since play(), or since the start of the file, or -1.
     */
    public synchronized int getPlayedTime(int port) {
        Port p = used(port);
        if (p == null) {
            return -1;
        }
        if (!p.isOpen()) {
            fail(p, ERROR_ORDER);
            return -1;
        }
        return (int) (p.playedMs / 1000);
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callBack) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        p.displayCB = callBack;
        return true;
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callBack) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        p.fileRefCB = callBack;
        return true;
    }

    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callBack) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        p.playEndCB = callBack;
        return true;
    }

    public synchronized boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB callBack) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        p.preRecordCB = callBack;
        return true;
    }

    /**
     * Turns pre-recording on or off. Turned on, the stream header and then every block put in go
     * to the pre-record callback.
     */
    public synchronized boolean setPreRecordFlag(int port, boolean enable) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(p, ERROR_ORDER);
        }
        if (enable && !p.preRecord) {
            p.preRecordQueue.add(p.header.clone());
        } else if (!enable) {
            p.preRecordQueue.clear();
        }
        p.preRecord = enable;
        return true;
    }

    /**
     * 1 for hardware decoding, 0 for software; kept only.
     */
    public synchronized boolean setHardDecode(int port, int mode) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (mode != 0 && mode != 1) {
            return fail(p, ERROR_PARAM);
        }
        p.hardDecode = mode;
        return true;
    }

    /**
     * Switches drawing of one kind of private data (a single bit) on (1) or off (0); kept only.
     */
    public synchronized boolean renderPrivateData(int port, int type, int enable) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (type <= 0 || Integer.bitCount(type) != 1) {
            return fail(p, ERROR_PARAM);
        }
        if (enable != 0) {
            p.privateDataShown |= type;
        } else {
            p.privateDataShown &= ~type;
        }
        return true;
    }

    /**
     * Keeps the key for encrypted streams; keyBits must be the key's length in bits.
     */
    public synchronized boolean setSecretKey(int port, int keyType, byte[] key, int keyBits) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (key == null || key.length == 0 || keyBits != key.length * 8) {
            return fail(p, ERROR_PARAM);
        }
        p.secretKey = key.clone();
        p.secretKeyType = keyType;
        return true;
    }

    /**
     * Number of decoded frames buffered before display; kept only.
     */
    public synchronized boolean setDisplayBuf(int port, int frames) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (frames <= 0) {
            return fail(p, ERROR_PARAM);
        }
        p.displayBufFrames = frames;
        return true;
    }

    /**
     * Starts showing the opened stream or file on the surface (null to decode without one).
     */
    public synchronized boolean play(int port, SurfaceHolder holder) {
        return startPlay(port, holder);
    }

    public synchronized boolean playEx(int port, SurfaceTexture texture) {
        return startPlay(port, texture);
    }

    /**
     * Stops showing; a later play() starts again from the beginning.
     */
    public synchronized boolean stop(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        stopPlay(port, p);
        return true;
    }

    /**
     * 1 pauses, 0 resumes a playing port.
     */
    public synchronized boolean pause(int port, int pause) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERROR_ORDER);
        }
        if (pause != 0 && pause != 1) {
            return fail(p, ERROR_PARAM);
        }
        p.paused = pause == 1;
        return true;
    }

    /**
     * Doubles the play rate, up to MAX_SPEED steps above normal; not on a real-time stream.
     */
    public synchronized boolean fast(int port) {
        return changeSpeed(port, 1);
    }

    /**
     * Halves the play rate, down to MAX_SPEED steps below normal; not on a real-time stream.
     */
    public synchronized boolean slow(int port) {
        return changeSpeed(port, -1);
    }

    /**
     * Plays the port's sound; only one port plays sound at a time.
     */
    public synchronized boolean playSound(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERROR_ORDER);
        }
        soundPort = port;
        return true;
    }

    public synchronized boolean stopSound() {
        soundPort = -1;
        return true;
    }

    /**
     * The size of the shown picture; fails until the first frame is shown.
     */
    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        if (width == null || height == null) {
            return fail(p, ERROR_PARAM);
        }
        width.value = FRAME_WIDTH;
        height.value = FRAME_HEIGHT;
        return true;
    }

    /**
     * Puts the shown picture as a JPEG image into the first bufferSize bytes of buffer and its
     * length into jpegSize.
     */
    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        if (buffer == null || jpegSize == null || bufferSize <= 0 || bufferSize > buffer.length) {
            return fail(p, ERROR_PARAM);
        }
        byte[] jpeg = blankJpeg();
        if (jpeg.length > bufferSize) {
            return fail(p, ERROR_BUF_OVER);
        }
        System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
        jpegSize.value = jpeg.length;
        return true;
    }

    /**
     * The stream time of the shown frame; fails until the first frame is shown.
     */
    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        if (time == null) {
            return fail(p, ERROR_PARAM);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.timed ? p.shownTimeMs : p.playStartWallMs + p.playedMs);
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.min = calendar.get(Calendar.MINUTE);
        time.sec = calendar.get(Calendar.SECOND);
        return true;
    }

    /**
     * Shows only the part rect of the picture in region 0 (enable 1), or the whole picture again
     * (enable 0 or a null rect).
     */
    public synchronized boolean setDisplayRegion(int port, int region, MPRect rect, SurfaceHolder holder,
                                                 int enable) {
        return displayRegion(port, region, rect, holder, enable);
    }

    public synchronized boolean setDisplayRegionEx(int port, int region, MPRect rect, SurfaceTexture texture,
                                                   int enable) {
        return displayRegion(port, region, rect, texture, enable);
    }

    /**
     * Gives sub-port 0 (the plain picture) or a fish-eye sub-port a surface, or none (null).
     */
    public synchronized boolean setVideoWindow(int port, int subPort, SurfaceHolder holder) {
        return setWindow(port, subPort, holder, false);
    }

    public synchronized boolean setVideoWindowEx(int port, int subPort, SurfaceTexture texture) {
        return setWindow(port, subPort, texture, false);
    }

    /**
     * Gives a fish-eye sub-port a surface.
     */
    public synchronized boolean setWnd(int port, int subPort, SurfaceHolder holder) {
        return setWindow(port, subPort, holder, true);
    }

    public synchronized boolean setWndEx(int port, int subPort, SurfaceTexture texture) {
        return setWindow(port, subPort, texture, true);
    }

    /**
     * Turns fish-eye correction on for an opened port.
     */
    public synchronized boolean enableFEC(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.isOpen() || p.fecEnabled) {
            return fail(p, ERROR_ORDER);
        }
        p.fecEnabled = true;
        return true;
    }

    /**
     * Turns fish-eye correction off and drops every fish-eye sub-port.
     */
    public synchronized boolean disableFEC(int port) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.fecEnabled) {
            return fail(p, ERROR_ORDER);
        }
        p.dropFec();
        return true;
    }

    /**
     * Opens a fish-eye view of the given placement and correction type and returns its sub-port,
     * or -1 when correction is off or every sub-port is taken.
     */
    public synchronized int getPortFEC(int port, int placement, int correctType) {
        Port p = used(port);
        if (p == null) {
            return -1;
        }
        if (!p.fecEnabled) {
            fail(p, ERROR_ORDER);
            return -1;
        }
        if (placement < 0 || correctType < 0) {
            fail(p, ERROR_PARAM);
            return -1;
        }
        for (int sub = FEC_FIRST_SUB_PORT; sub <= FEC_LAST_SUB_PORT; sub++) {
            if (p.fecViews[sub] == null) {
                p.fecViews[sub] = new FecView(placement, correctType);
                return sub;
            }
        }
        fail(p, ERROR_NO_FREE_PORT);
        return -1;
    }

    public synchronized boolean delPortFEC(int port, int subPort) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (fecView(p, subPort) == null) {
            return false;
        }
        p.fecViews[subPort] = null;
        p.windows[subPort] = null;
        return true;
    }

    /**
     * Takes the fields of param that its updateType names.
     */
    public synchronized boolean setParamFEC(int port, int subPort, FISHEYE_PARAM param) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        FecView view = fecView(p, subPort);
        if (view == null) {
            return false;
        }
        if (param == null || (param.updateType & FEC_UPDATE_PTZ) != 0 && param.ptzParam == null) {
            return fail(p, ERROR_PARAM);
        }
        if ((param.updateType & FEC_UPDATE_ZOOM) != 0) {
            view.zoom = param.zoom;
        }
        if ((param.updateType & FEC_UPDATE_WIDE_SCAN_OFFSET) != 0) {
            view.wideScanOffset = param.wideScanOffset;
        }
        if ((param.updateType & FEC_UPDATE_PTZ) != 0) {
            view.ptzX = param.ptzParam.ptzPositionX;
            view.ptzY = param.ptzParam.ptzPositionY;
        }
        return true;
    }

    /**
     * Fills param (and its ptzParam, when present) from the sub-port's view.
     */
    public synchronized boolean getParamFEC(int port, int subPort, FISHEYE_PARAM param) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        FecView view = fecView(p, subPort);
        if (view == null) {
            return false;
        }
        if (param == null) {
            return fail(p, ERROR_PARAM);
        }
        param.zoom = view.zoom;
        param.wideScanOffset = view.wideScanOffset;
        if (param.ptzParam != null) {
            param.ptzParam.ptzPositionX = view.ptzX;
            param.ptzParam.ptzPositionY = view.ptzY;
        }
        return true;
    }

    /**
     * Works out the PTZ position after a drag from start to end, both fractions of the window:
     * the view follows the finger, so the position moves by start - end, kept within 0..1.
     */
    public synchronized boolean setPTZ2Window(int port, int subPort, PTZ_PARAM current, PTZ_PARAM start,
                                              PTZ_PARAM end, MPFloat x, MPFloat y) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (fecView(p, subPort) == null) {
            return false;
        }
        if (current == null || start == null || end == null || x == null || y == null) {
            return fail(p, ERROR_PARAM);
        }
        x.fValue = clamp(current.ptzPositionX + start.ptzPositionX - end.ptzPositionX);
        y.fValue = clamp(current.ptzPositionY + start.ptzPositionY - end.ptzPositionY);
        return true;
    }

    /**
     * Keeps the latest rotation or scaling step of a 3D fish-eye view.
     */
    public synchronized boolean setFish3DRotate(int port, int subPort, SRTRANS_PARAM param) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        FecView view = fecView(p, subPort);
        if (view == null) {
            return false;
        }
        if (param == null || param.srtransElement == null || param.nTransCount < 0) {
            return fail(p, ERROR_PARAM);
        }
        SRTRANS_ELEMENT element = new SRTRANS_ELEMENT();
        element.fAxisX = param.srtransElement.fAxisX;
        element.fAxisY = param.srtransElement.fAxisY;
        element.fAxisZ = param.srtransElement.fAxisZ;
        element.fValue = param.srtransElement.fValue;
        view.rotation = element;
        return true;
    }

    private boolean startPlay(int port, Object window) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.isOpen()) {
            return fail(p, ERROR_ORDER);
        }
        p.windows[0] = window;
        if (!p.playing) {
            p.playing = true;
            p.paused = false;
            p.playStartWallMs = System.currentTimeMillis();
        }
        return true;
    }

    private void stopPlay(int port, Port p) {
        p.playing = false;
        p.paused = false;
        p.playedMs = 0;
        p.framesShown = 0;
        p.speed = 0;
        p.ended = false;
        if (soundPort == port) {
            soundPort = -1;
        }
    }

    /**
     * Closes the stream or file and ends the port's decoder thread; the callbacks stay set.
     */
    private void close(int port, Port p) {
        stopPlay(port, p);
        p.session = 0;
        p.streamOpen = false;
        p.fileOpen = false;
        p.header = null;
        p.timed = false;
        p.pendingBytes = 0;
        p.preRecord = false;
        p.preRecordQueue.clear();
        p.fileMs = 0;
        p.fileRefPending = false;
        p.dropFec();
        p.displayRegion = null;
    }

    private boolean changeSpeed(int port, int step) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERROR_ORDER);
        }
        if (p.streamOpen && p.streamMode == STREAM_REALTIME) {
            return fail(p, ERROR_NOT_SUPPORT);
        }
        int speed = p.speed + step;
        if (speed > MAX_SPEED || speed < -MAX_SPEED) {
            return fail(p, ERROR_PARAM);
        }
        p.speed = speed;
        return true;
    }

    private boolean displayRegion(int port, int region, MPRect rect, Object window, int enable) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERROR_ORDER);
        }
        if (region != 0) {
            return fail(p, ERROR_PARAM);
        }
        if (enable == 0 || rect == null) {
            p.displayRegion = null;
            return true;
        }
        if (rect.left < 0 || rect.top < 0 || rect.right <= rect.left || rect.bottom <= rect.top
                || rect.right > FRAME_WIDTH || rect.bottom > FRAME_HEIGHT) {
            return fail(p, ERROR_PARAM);
        }
        MPRect copy = new MPRect();
        copy.left = rect.left;
        copy.top = rect.top;
        copy.right = rect.right;
        copy.bottom = rect.bottom;
        p.displayRegion = copy;
        p.windows[0] = window;
        return true;
    }

    private boolean setWindow(int port, int subPort, Object window, boolean fecOnly) {
        Port p = used(port);
        if (p == null) {
            return false;
        }
        if (subPort == 0 && !fecOnly) {
            p.windows[0] = window;
            return true;
        }
        if (refuseFecWindows) {
            return fail(p, ERROR_PARAM);
        }
        if (fecView(p, subPort) == null) {
            return false;
        }
        p.windows[subPort] = window;
        return true;
    }

    /**
     * The port's fish-eye view on subPort, or null with the error set.
     */
    private FecView fecView(Port p, int subPort) {
        if (!p.fecEnabled) {
            fail(p, ERROR_ORDER);
            return null;
        }
        if (subPort < FEC_FIRST_SUB_PORT || subPort > FEC_LAST_SUB_PORT || p.fecViews[subPort] == null) {
            fail(p, ERROR_PARAM);
            return null;
        }
        return p.fecViews[subPort];
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * The port taken from the pool, or null with the error set.
     */
    private Port used(int port) {
        if (port < 0 || port >= PORT_COUNT) {
            lastError = ERROR_BAD_PORT;
            return null;
        }
        Port p = ports[port];
        if (!p.used) {
            p.lastError = ERROR_BAD_PORT;
            lastError = ERROR_BAD_PORT;
            return null;
        }
        return p;
    }

    /**
     * A port that has shown a frame since play(), or null with the error set.
     */
    private Port shown(int port) {
        Port p = used(port);
        if (p == null) {
            return null;
        }
        if (p.framesShown == 0) {
            fail(p, ERROR_NO_PICTURE);
            return null;
        }
        return p;
    }

    private static boolean fail(Port p, int error) {
        p.lastError = error;
        return false;
    }

    private void startDecoder(int port, Port p) {
        p.session = ++nextSession;
        Thread thread = new Thread(new Decoder(port, p, p.session), "PlayerDecoder-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The port's decoder: one tick every FRAME_MS while the port stays open. Callbacks run outside
     * the player's lock.
     */
    private final class Decoder implements Runnable {

        private final Port p;
        private final int session;
        private final int port;

        Decoder(int port, Port p, int session) {
            this.port = port;
            this.p = p;
            this.session = session;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
                PlayerCallBack.PlayerFileRefCB fileRefCB = null;
                PlayerCallBack.PlayerDisplayCB displayCB = null;
                PlayerCallBack.PlayerPlayEndCB playEndCB = null;
                PlayerCallBack.PlayerPreRecordCB preRecordCB = null;
                List<byte[]> preRecordData = null;
                int stamp = 0;
                int frameNumber = 0;
                boolean show = false;
                boolean end = false;
                synchronized (Player.this) {
                    if (p.session != session) {
                        return;
                    }
                    if (p.fileRefPending) {
                        p.fileRefPending = false;
                        fileRefCB = p.fileRefCB;
                    }
                    if (p.preRecord && p.preRecordCB != null && !p.preRecordQueue.isEmpty()) {
                        preRecordCB = p.preRecordCB;
                        preRecordData = new ArrayList<byte[]>(p.preRecordQueue);
                        p.preRecordQueue.clear();
                    }
                    if (p.playing && !p.paused) {
                        long step = p.speed >= 0 ? FRAME_MS << p.speed : Math.max(1, FRAME_MS >> -p.speed);
                        if (p.fileOpen) {
                            if (p.playedMs < p.fileMs) {
                                show = true;
                                p.playedMs = Math.min(p.fileMs, p.playedMs + step);
                            } else if (!p.ended) {
                                p.ended = true;
                                end = true;
                                playEndCB = p.playEndCB;
                            }
                        } else if (p.pendingBytes > 0) {
                            p.pendingBytes = 0;
                            p.shownTimeMs = p.inputTimeMs;
                            show = true;
                            p.playedMs += step;
                        }
                        if (show) {
                            p.framesShown++;
                            displayCB = p.displayCB;
                            stamp = (int) p.playedMs;
                            frameNumber = p.framesShown;
                        }
                    }
                }
                if (fileRefCB != null) {
                    fileRefCB.onFileRefDone(port);
                }
                if (preRecordCB != null) {
                    for (byte[] data : preRecordData) {
                        preRecordCB.onPreRecord(port, data, data.length);
                    }
                }
                if (show && displayCB != null) {
                    byte[] frame = blankFrame();
                    displayCB.onDisplay(port, frame, frame.length, FRAME_WIDTH, FRAME_HEIGHT, stamp, frameNumber, 0);
                }
                if (end && playEndCB != null) {
                    playEndCB.onPlayEnd(port);
                }
            }
        }
    }

    /**
     * A fish-eye view on a sub-port. A new view looks at the middle of the picture.
     */
    private static final class FecView {
        final int placement;
        final int correctType;
        float zoom = 1f;
        float wideScanOffset = 0f;
        float ptzX = 0.5f;
        float ptzY = 0.5f;
        SRTRANS_ELEMENT rotation = null;

        FecView(int placement, int correctType) {
            this.placement = placement;
            this.correctType = correctType;
        }
    }

    private static final class Port {
        boolean used;
        int lastError;
        /** Decoder thread of the open stream or file; 0 when none is open. */
        int session;
        int streamMode;
        boolean streamOpen;
        boolean fileOpen;
        byte[] header;
        /** Timed stream: the time of the last block put in and of the last block shown. */
        boolean timed;
        long inputTimeMs;
        long shownTimeMs;
        int bufferSize;
        long pendingBytes;
        long fileMs;
        boolean fileRefPending;
        boolean playing;
        boolean paused;
        long playStartWallMs;
        long playedMs;
        int framesShown;
        int speed;
        boolean ended;
        boolean preRecord;
        final List<byte[]> preRecordQueue = new ArrayList<byte[]>();
        PlayerCallBack.PlayerDisplayCB displayCB;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        PlayerCallBack.PlayerPlayEndCB playEndCB;
        int hardDecode;
        int privateDataShown;
        int displayBufFrames;
        byte[] secretKey;
        int secretKeyType;
        /** Surface of sub-port 0 and of each fish-eye sub-port. */
        final Object[] windows = new Object[FEC_LAST_SUB_PORT + 1];
        MPRect displayRegion;
        boolean fecEnabled;
        final FecView[] fecViews = new FecView[FEC_LAST_SUB_PORT + 1];

        boolean isOpen() {
            return streamOpen || fileOpen;
        }

        void dropFec() {
            fecEnabled = false;
            for (int i = 0; i < fecViews.length; i++) {
                fecViews[i] = null;
                if (i != 0) {
                    windows[i] = null;
                }
            }
        }

        void reset() {
            used = false;
            lastError = ERROR_NONE;
            session = 0;
            streamMode = STREAM_REALTIME;
            streamOpen = false;
            fileOpen = false;
            header = null;
            timed = false;
            inputTimeMs = 0;
            shownTimeMs = 0;
            bufferSize = 0;
            pendingBytes = 0;
            fileMs = 0;
            fileRefPending = false;
            playing = false;
            paused = false;
            playStartWallMs = 0;
            playedMs = 0;
            framesShown = 0;
            speed = 0;
            ended = false;
            preRecord = false;
            preRecordQueue.clear();
            displayCB = null;
            preRecordCB = null;
            fileRefCB = null;
            playEndCB = null;
            hardDecode = 0;
            privateDataShown = 0;
            displayBufFrames = 0;
            secretKey = null;
            secretKeyType = 0;
            windows[0] = null;
            displayRegion = null;
            dropFec();
        }
    }

    /**
     * The blank frame handed to the display callback: YV12, black.
     */
    private static synchronized byte[] blankFrame() {
        if (blankFrame == null) {
            int lumaSize = FRAME_WIDTH * FRAME_HEIGHT;
            blankFrame = new byte[lumaSize * 3 / 2];
            for (int i = lumaSize; i < blankFrame.length; i++) {
                blankFrame[i] = (byte) 128;
            }
        }
        return blankFrame;
    }

    private static synchronized byte[] blankJpeg() {
        if (blankJpeg == null) {
            blankJpeg = encodeFlatJpeg(FRAME_WIDTH, FRAME_HEIGHT, 0);
        }
        return blankJpeg;
    }

    /**
     * Encodes a width x height picture of one grey level as a baseline grey-scale JPEG image. Each
     * 8x8 block of such a picture has only a DC coefficient, 8 * (level - 128), so the scan holds
     * the first block's DC value, a DC difference of 0 for every later block, and an end-of-block
     * code after each. The quantisation table is all ones; the Huffman tables hold just the symbols
     * used, each with a 2-bit code.
     */
    private static byte[] encodeFlatJpeg(int width, int height, int level) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Start of image, then a JFIF marker segment: version 1.1, aspect ratio 1:1, no thumbnail.
        writeBytes(out, 0xFF, 0xD8);
        writeBytes(out, 0xFF, 0xE0, 0x00, 0x10, 'J', 'F', 'I', 'F', 0x00, 0x01, 0x01, 0x00, 0x00, 0x01,
                0x00, 0x01, 0x00, 0x00);
        // Quantisation table 0, 8-bit values.
        writeBytes(out, 0xFF, 0xDB, 0x00, 0x43, 0x00);
        for (int i = 0; i < 64; i++) {
            out.write(1);
        }
        // Baseline frame: 8-bit samples, one component (id 1, 1x1 sampling, table 0).
        writeBytes(out, 0xFF, 0xC0, 0x00, 0x0B, 0x08, height >> 8, height & 0xFF, width >> 8, width & 0xFF,
                0x01, 0x01, 0x11, 0x00);

        int dc = 8 * (level - 128);
        int category = 32 - Integer.numberOfLeadingZeros(Math.abs(dc));
        // DC table 0: difference category 0 has code 00, the first block's category code 01.
        int[] dcSymbols = category == 0 ? new int[]{0} : new int[]{0, category};
        writeHuffmanTable(out, 0x00, dcSymbols);
        // AC table 0: only the end-of-block symbol, code 00.
        writeHuffmanTable(out, 0x10, new int[]{0x00});

        // Start of scan: one component, tables 0/0, spectral selection 0..63, no approximation.
        writeBytes(out, 0xFF, 0xDA, 0x00, 0x08, 0x01, 0x01, 0x00, 0x00, 0x3F, 0x00);
        BitWriter bits = new BitWriter(out);
        int blocks = ((width + 7) / 8) * ((height + 7) / 8);
        for (int b = 0; b < blocks; b++) {
            if (b == 0 && category != 0) {
                bits.write(1, 2);
                // A negative value is sent as its one's complement in category bits.
                int magnitude = dc >= 0 ? dc : dc + (1 << category) - 1;
                bits.write(magnitude, category);
            } else {
                bits.write(0, 2);
            }
            bits.write(0, 2);
        }
        bits.flush();
        writeBytes(out, 0xFF, 0xD9);
        return out.toByteArray();
    }

    /**
     * A Huffman table whose symbols all have codes of length 2 (at most four symbols).
     */
    private static void writeHuffmanTable(ByteArrayOutputStream out, int classAndId, int[] symbols) {
        int length = 2 + 1 + 16 + symbols.length;
        writeBytes(out, 0xFF, 0xC4, length >> 8, length & 0xFF, classAndId);
        for (int i = 1; i <= 16; i++) {
            out.write(i == 2 ? symbols.length : 0);
        }
        for (int symbol : symbols) {
            out.write(symbol);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    /**
     * Writes entropy-coded bits most significant first, stuffing a 0 byte after each 0xFF and
     * padding the last byte with 1 bits.
     */
    private static final class BitWriter {
        private final ByteArrayOutputStream out;
        private int buffer = 0;
        private int count = 0;

        BitWriter(ByteArrayOutputStream out) {
            this.out = out;
        }

        void write(int value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                buffer = (buffer << 1) | ((value >> i) & 1);
                count++;
                if (count == 8) {
                    emit();
                }
            }
        }

        void flush() {
            while (count != 0) {
                write(1, 1);
            }
        }

        private void emit() {
            out.write(buffer);
            if (buffer == 0xFF) {
                out.write(0x00);
            }
            buffer = 0;
            count = 0;
        }
    }
}
