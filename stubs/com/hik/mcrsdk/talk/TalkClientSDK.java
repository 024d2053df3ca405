// Stand-in for the media gateway's native talk client: library init, and a talk session per handle that
// opens when the library is initialised and the server address, port and channel are given.
package com.hik.mcrsdk.talk;

import java.util.HashSet;
import java.util.Set;

public class TalkClientSDK {

    private static boolean initialized = false;
    private static final Set<Integer> talks = new HashSet<>();
    private static int nextHandle = 0;
    private static int lastError = 0;

    /**
     * Marks the talk library as initialised. Calling it again does nothing.
     */
    public static synchronized void initLib() {
        initialized = true;
    }

    /**
     * Opens a talk to the given server and channel; returns its handle, or -1 with the last error set.
     */
    public static synchronized int startTalk(String serverIp, int serverPort, String userId, String toUserId,
                                             int channelNum) {
        if (!initialized) {
            lastError = 1;
            return -1;
        }
        if (serverIp == null || serverIp.isEmpty() || serverPort <= 0 || serverPort > 65535 || channelNum < 0) {
            lastError = 2;
            return -1;
        }
        int handle = nextHandle++;
        talks.add(handle);
        return handle;
    }

    public static synchronized boolean stopTalk(int handle) {
        if (!talks.remove(handle)) {
            lastError = 3;
            return false;
        }
        return true;
    }

    public static synchronized int getLastError() {
        return lastError;
    }
}
