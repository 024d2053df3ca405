package com.hikvision.petrel.playlib.capture;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hik.mcrsdk.talk.TalkClientSDK;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.petrel.playlib.model.TalkCallInfo;
import com.hikvision.petrel.playlib.util.ThreadPoolManager;

/**
 * 语音对讲
 * <p>
 * Two ways to talk to a device, each with one talk at a time:
 * <ul>
 * <li>through the platform's talk server with TalkClientSDK (startVoiceTalk / stopVoiceTalk);</li>
 * <li>straight to a device logged in with HCNetSDK (startVoiceTalkDE / stopVoiceTalkDE).</li>
 * </ul>
 * The SDK calls run on the shared thread pool. The listener hears onRecordStart when the talk is
 * open and onRecordStop when it could not be opened, both on the main thread; a stop asked for by
 * the caller is not reported. A stop that comes while a start is still connecting closes that talk
 * as soon as it opens, and its result is not reported.
 */
public class VoiceTalkHelper {

    private static final String TAG = "VoiceTalkHelper";

    private final Object lock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * TalkClientSDK对讲句柄, -1 when closed
     */
    private int talkHandle = -1;
    /**
     * HCNetSDK对讲句柄, -1 when closed
     */
    private int voiceHandle = -1;

    /**
     * Raised by every start and stop. The pool may run the tasks out of order, so a task acts only
     * while its own call is the latest one; a start that opened a talk and then finds a newer call
     * closes it again.
     */
    private volatile int talkGeneration = 0;
    private volatile int voiceGeneration = 0;

    /**
     * Opens a talk through the talk server named in talkCallInfo (server address and port, own
     * user id, the device's index code as the called user, channel number). Any talk already open
     * here is closed first.
     */
    public void startVoiceTalk(final TalkCallInfo talkCallInfo, @Nullable final RecordListener listener) {
        final int generation = ++talkGeneration;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                synchronized (lock) {
                    if (generation != talkGeneration) {
                        return;
                    }
                    closeTalk();
                    int handle = TalkClientSDK.startTalk(talkCallInfo.getServerIp(),
                            talkCallInfo.getServerPort(), talkCallInfo.getUserId(),
                            talkCallInfo.getToUserId(), talkCallInfo.getChannelNum());
                    if (handle < 0) {
                        Log.e(TAG, "startTalk fail, errorCode = " + TalkClientSDK.getLastError());
                        success = false;
                    } else {
                        talkHandle = handle;
                        success = true;
                    }
                    // Stopped while connecting: close at once and stay silent.
                    if (generation != talkGeneration) {
                        closeTalk();
                        return;
                    }
                }
                notifyResult(listener, success);
            }
        });
    }

    /**
     * Closes the talk opened by startVoiceTalk, or cancels one still connecting.
     */
    public void stopVoiceTalk() {
        final int generation = ++talkGeneration;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (generation == talkGeneration) {
                        closeTalk();
                    }
                }
            }
        });
    }

    /**
     * Opens a talk with a device logged in through HCNetSDK.
     *
     * @param userId     the HCNetSDK login id
     * @param channelNum the device's voice channel, numbered from 1
     */
    public void startVoiceTalkDE(final int userId, final int channelNum, @Nullable final RecordListener listener) {
        final int generation = ++voiceGeneration;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                synchronized (lock) {
                    if (generation != voiceGeneration) {
                        return;
                    }
                    closeVoice();
                    if (userId < 0) {
                        Log.e(TAG, "startVoiceTalkDE fail, not logged in");
                        success = false;
                    } else {
                        int handle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom(userId, channelNum);
                        if (handle < 0) {
                            Log.e(TAG, "NET_DVR_StartVoiceCom fail, errorCode = "
                                    + HCNetSDK.getInstance().NET_DVR_GetLastError());
                            success = false;
                        } else {
                            voiceHandle = handle;
                            success = true;
                        }
                    }
                    if (generation != voiceGeneration) {
                        closeVoice();
                        return;
                    }
                }
                notifyResult(listener, success);
            }
        });
    }

    /**
     * Closes the talk opened by startVoiceTalkDE, or cancels one still connecting.
     */
    public void stopVoiceTalkDE() {
        final int generation = ++voiceGeneration;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (generation == voiceGeneration) {
                        closeVoice();
                    }
                }
            }
        });
    }

    /**
     * Caller holds lock.
     */
    private void closeTalk() {
        if (talkHandle < 0) {
            return;
        }
        if (!TalkClientSDK.stopTalk(talkHandle)) {
            Log.e(TAG, "stopTalk fail, errorCode = " + TalkClientSDK.getLastError());
        }
        talkHandle = -1;
    }

    /**
     * Caller holds lock.
     */
    private void closeVoice() {
        if (voiceHandle < 0) {
            return;
        }
        if (!HCNetSDK.getInstance().NET_DVR_StopVoiceCom(voiceHandle)) {
            Log.e(TAG, "NET_DVR_StopVoiceCom fail, errorCode = " + HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
        voiceHandle = -1;
    }

    private void notifyResult(final RecordListener listener, final boolean success) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onRecordStart();
                } else {
                    listener.onRecordStop();
                }
            }
        });
    }
}
