package com.hikvision.petrel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identifies this installation to the platform.
 */
public class DeviceIdUtils {

    private static final String PREFS = "petrel_device";
    private static final String KEY_ID = "device_id";

    private DeviceIdUtils() {
    }

    /**
     * The system's ANDROID_ID; where the system has none, a random id made once and then kept.
     */
    public static String getUniqueId() {
        Context context = AppContext.get();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
