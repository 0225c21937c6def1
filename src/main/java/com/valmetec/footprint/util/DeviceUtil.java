package com.valmetec.footprint.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtil {

    private static final String FILE_NAME = "footprint.device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String sDeviceId;

    /**
     * A random UUID made on the first call and kept in the preferences, so it lasts until the app
     * data is cleared. It is also kept for the life of the process, as UrlConfig.PIC_CODE_URL is.
     */
    public static synchronized String getDeviceId() {
        if (sDeviceId == null) {
            SharedPreferences sp = UIUtil.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            sDeviceId = sp.getString(KEY_DEVICE_ID, null);
            if (sDeviceId == null) {
                sDeviceId = UUID.randomUUID().toString();
                sp.edit().putString(KEY_DEVICE_ID, sDeviceId).commit();
            }
        }
        return sDeviceId;
    }
}
