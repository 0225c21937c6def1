/*
 * Makes the activity's status bar transparent, with the app content laid out beneath it.
 */
package com.valmetec.footprint.util.immersive.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class LUtils {

    /**
     * Makes the status bar transparent and lets the content draw under it.
     */
    public static void translucentToStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would draw its own scrim and hide the color set below, and the
        // draws-backgrounds flag is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content extend under the bar, and LAYOUT_STABLE keeps the
        // reported insets steady.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
