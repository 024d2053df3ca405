package com.hikvision.petrel.common.util;

import com.app.logger.Logger;
import com.hikvision.petrel.common.data.InfoCache;

/**
 * Records the user's operations (login, password change, live view, playback) in the app's log,
 * with the logged-in user.
 */
public class LogUploadUtils {

    private LogUploadUtils() {
    }

    /**
     * @param moduleType  module the operation belongs to: 0 system (login, password), 1 video
     * @param operateCode operation code, e.g. 440101 login
     * @param content     readable description of the operation
     */
    public static void addAppControlLog(int moduleType, int operateCode, String content) {
        Logger.info("control log " + moduleType + "/" + operateCode + " user "
                + InfoCache.getIns().getUserName() + ": " + content);
    }
}
