/*
 * Reports whether the device runs API level 23 (M) or later.
 */
package com.valmetec.footprint.util.immersive.statusbar;

import android.os.Build;

public class Version {

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
