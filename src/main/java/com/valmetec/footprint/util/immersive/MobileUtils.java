/*
 * Reads device traits from system properties and build fields: one property through the hidden
 * SystemProperties class by reflection, the build brand, and another property by running the
 * getprop command. Reflection and I/O failures are caught and turned into false or null.
 */
package com.valmetec.footprint.util.immersive;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MobileUtils {
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String ROM_VIVO = "VIVO";
    private static final String ANDROID_OS_SYSTEM_PROPERTIES = "android.os.SystemProperties";

    /**
     * Returns true only for the exact names V6, V7 or V8; a missing class or property falls
     * through to false.
     */
    public static boolean isMIUIVersion6() {
        try {
            final Class<?> clazz = Class.forName(ANDROID_OS_SYSTEM_PROPERTIES);
            final String key = "ro.miui.ui.version.name";
            // get is static, so the class object passed as its receiver is ignored.
            String miuiVersion = (String) clazz.getDeclaredMethod("get", String.class).invoke(clazz, key);
            return "V6".equals(miuiVersion) ||
                    "V7".equals(miuiVersion) ||
                    "V8".equals(miuiVersion);
        } catch (Exception e) {
            //reflect Exception
        }

        return false;
    }

    public static boolean isFlyme() {
        String brand = Build.BRAND;
        return !TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("meizu");
    }

    /**
     * A non-empty version property overrides the manufacturer, so a device reporting a different
     * manufacturer still counts when that property exists.
     */
    public static boolean isVivo() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (!TextUtils.isEmpty(getProp(KEY_VERSION_VIVO))) {
            manufacturer = ROM_VIVO;
        }
        return ROM_VIVO.equals(manufacturer);
    }

    /**
     * Returns the first output line of getprop, or null on an IOException; readLine also returns
     * null if the command prints nothing.
     */
    private static String getProp(String name) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("", "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
