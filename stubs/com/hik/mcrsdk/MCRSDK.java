// Stand-in for the media gateway client's native core library: it keeps the init state and the
// print setting that callers pass, nothing more.
package com.hik.mcrsdk;

public class MCRSDK {

    private static boolean initialized = false;
    private static int printLevel = 0;
    private static String printPath = null;

    /**
     * Marks the core as initialised. Calling it again does nothing.
     */
    public static synchronized void init() {
        initialized = true;
    }

    /**
     * Stores the print level (0 turns printing off) and the optional log path, which may be null.
     */
    public static synchronized void setPrint(int level, String path) {
        printLevel = level;
        printPath = path;
    }
}
