package com.valmetec.footprint.util;

import android.os.Build;

public class SystemUtils {

    public static String getVersionName() {
        return UIUtil.getAppVersionName();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The build's display id, which vendors fill with their ROM version.
     */
    public static String getBrandSystemVersion() {
        return Build.DISPLAY;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
