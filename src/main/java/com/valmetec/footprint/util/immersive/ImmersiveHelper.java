/*
 * Turns an activity's status bar into a window-drawn, colored bar with light or dark icons. It
 * chooses among three paths: reflection on extra window flags when sIsMIUI is set, reflection on a
 * LayoutParams field when sIsFlyme is set, and the platform light-status-bar visibility flag on
 * API 23 and later. The activity must implement IImmersive, which supplies the full-screen,
 * light-mode and color settings. enableImmersiveMode stores the status bar height in shared static
 * state that enableAdjustment later reads to pad a view, so enableImmersiveMode should run first.
 */
package com.valmetec.footprint.util.immersive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valmetec.footprint.util.SystemUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImmersiveHelper {

    /**
     * Key into sBlackList for values compared against Build.ID.
     */
    private static final String TYPE_BUILD_ID = "BUILD.ID";

    /**
     * Maps a property type to the values that turn immersive mode off; filled once in the static
     * block below.
     */
    private static Map<String,List<String>> sBlackList = new HashMap<>();

    static {
        List<String> list = new ArrayList<>();
        list.add("FEXCNFN5601405237S");
        sBlackList.put(TYPE_BUILD_ID,list);
    }

    /**
     * Both flags are read once at class load, so every later call takes the same branch for the
     * life of the process.
     */
    private static boolean sIsMIUI = MobileUtils.isMIUIVersion6();
    private static boolean sIsFlyme = MobileUtils.isFlyme();
    /**
     * Set by enableImmersiveMode to the measured status bar height in pixels when a branch applies
     * window settings, otherwise 0; enableAdjustment adds it to top padding, so a 0 leaves the
     * view unchanged.
     */
    private static int sStatusBarHeight;

    public static final int DEFAULT_STATUS_BAR_TRANSPARENT = 0;
    /**
     * Modes for enableAdjustment: 1 shifts the view's content down by sStatusBarHeight through
     * padding, 2 lets the framework apply insets through fitsSystemWindows.
     */
    public static final int MODE_ADD_PADDING = 1;
    public static final int MODE_FIT_SYSTEM = 2;
    public static final String DEFAULT_STATUS_BAR_COLOR = "#FFFFFF";

    private ImmersiveHelper() {
        // uninstantiable
    }

    /**
     * Returns true only when the window was set up with the requested icon mode; it returns false
     * for null, a blacklisted build, an activity not implementing IImmersive, one already
     * reporting immersive, or a platform before Lollipop.
     */
    public static boolean enableImmersiveMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (isInBlackList(TYPE_BUILD_ID,Build.ID)) {
            return false;
        }
        if (!checkActivity(activity)) {
            return false;
        }
        IImmersive immersive = (IImmersive) activity;
        // An activity that already reports immersive is left untouched, and sStatusBarHeight keeps
        // whatever value it had before.
        if (immersive.isImmersive()) {
            return false;
        }
        if (!SystemUtils.isLollipop()) {
            sStatusBarHeight = 0;
            return false;
        }
        boolean result = false;
        if (sIsMIUI) {
            generalSetting(activity);
            boolean isNormalColor = false;
            // Light mode needs the reflected dark-icon flag (mode 3); if that fails, result
            // becomes false although generalSetting's color and layout flags stay applied. With
            // light mode off, no reflection runs and result is true.
            if (immersive.isStatusBarLightMode() && !setMIUIStatusBarMode(activity, 3)) {
                isNormalColor = true;
            }
            result = !isNormalColor;
            sStatusBarHeight = new SystemBarTintManager(activity).getConfig().getStatusBarHeight();
        } else if (sIsFlyme) {
            generalSetting(activity);
            result = setFlymeStatusBarMode(activity,immersive.isStatusBarLightMode());
            sStatusBarHeight = new SystemBarTintManager(activity).getConfig().getStatusBarHeight();
        } else if (SystemUtils.isM()) {
            generalSetting(activity);
            result = true;
            sStatusBarHeight = new SystemBarTintManager(activity).getConfig().getStatusBarHeight();
        } else {
            // Lollipop with none of the supported paths cannot switch icon color, so the window is
            // not changed and the height is reset so later padding adds nothing.
            sStatusBarHeight = 0;
        }
        return result;
    }

    /**
     * Returns false when the type has no entry or its list is null; matching is exact and
     * case-sensitive through List.contains.
     */
    private static boolean isInBlackList(String type, String value) {
        if (sBlackList.containsKey(type)) {
            List<String> list = sBlackList.get(type);
            if (list != null) {
                return list.contains(value);
            }
        }
        return false;
    }

    private static boolean checkActivity(Activity activity) {
        return activity instanceof IImmersive;
    }

    /**
     * Clears translucent status so the window itself draws the getStatusBarColor color, and in
     * full-screen mode lets content lay out beneath the bar with stable insets. The platform
     * light-icon flag is added here only on the plain API 23 path, since the other paths set icon
     * mode themselves. setSystemUiVisibility replaces all earlier visibility flags rather than
     * merging with them.
     */
    private static void generalSetting(Activity activity) {
        IImmersive immersive = (IImmersive) activity;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean isFullScreen = immersive.isFullScreenMode();
        int systemUiVisibility = (isFullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0)
                | (isFullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
        if (!sIsMIUI && !sIsFlyme && SystemUtils.isM()) {
            systemUiVisibility |= immersive.isStatusBarLightMode() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        window.setStatusBarColor(immersive.getStatusBarColor());
    }

    //0:transparent status bar
    //1:transparent status bar and its text light mode
    //2:revise status bar text to normal mode
    //3:status bar text light mode
    private static boolean setMIUIStatusBarMode(Activity activity, int mode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                int transparentFlag;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field transparentFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                transparentFlag = transparentFlagField.getInt(layoutParams);
                Field darkModeFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = darkModeFlagField.getInt(layoutParams);
                // A missing class, field or method throws and is swallowed, leaving result false.
                // setExtraFlags takes a value and a mask and changes only the masked bits, so mode
                // 2 clears the dark bit and mode 3 sets it without touching the transparent bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                switch (mode) {
                    case 0:
                        extraFlagField.invoke(window,transparentFlag,transparentFlag);
                        result = true;
                        break;
                    case 1:
                        extraFlagField.invoke(window,transparentFlag|darkModeFlag,
                                transparentFlag|darkModeFlag);
                        result = true;
                        break;
                    case 2:
                        extraFlagField.invoke(window, 0, darkModeFlag);
                        result = true;
                        break;
                    case 3:
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                        result = true;
                        break;
                    default:
                        // Unknown modes return before any flag is written.
                        return false;
                }
                // On API 23 and later the platform light flag is kept in step: only mode 3 sets
                // it, and modes 0 to 2 clear it.
                if (SystemUtils.isM()) {
                    setSystemUiVisibility(window.getDecorView(),mode==3);
                }
            } catch (Exception e) {
                //reflect Exception
            }
        }
        return result;
    }

    /**
     * Reads a static bit and an instance int field of the window's LayoutParams by reflection, ORs
     * the bit in for light icons or ANDs with its complement for dark, leaving the other bits as
     * they were. It then reapplies the attributes so the window picks up the change; any
     * reflection failure leaves result false.
     */
    private static boolean setFlymeStatusBarMode(Activity activity, boolean isLightStatusBar) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams params = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is static, so null serves as the receiver.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(params);
                if (isLightStatusBar) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(params, value);
                window.setAttributes(params);
                result = true;
            } catch (Exception e) {
                //reflect Exception
            }
        }
        return result;
    }

    /**
     * Does nothing unless the context is an IImmersive activity that reports both full-screen and
     * immersive, since only then does content lie under the status bar.
     */
    public static void enableAdjustment(final View target, Context context, int mode) {
        if (target == null) {
            return;
        }
        if (!(context instanceof Activity) || !checkActivity((Activity) context)) {
            return;
        }
        IImmersive immersive = (IImmersive) context;
        if (!immersive.isFullScreenMode() || !immersive.isImmersive()) {
            return;
        }
        if (mode==MODE_ADD_PADDING) {

            // Padding is applied by a one-shot pre-draw listener that removes itself first, so it
            // runs once and reads sStatusBarHeight at that moment. Returning false cancels that
            // frame so the next draw uses the new padding; for example, top padding 8 with a
            // 72-pixel bar becomes 80.
            target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    target.getViewTreeObserver().removeOnPreDrawListener(this);
                    target.setPadding(target.getPaddingLeft(), target.getPaddingTop() + sStatusBarHeight,
                            target.getPaddingRight(), target.getPaddingBottom());
                    target.requestLayout();
                    return false;
                }
            });
        } else if (mode==MODE_FIT_SYSTEM) {
            target.setFitsSystemWindows(true);
        }

    }

    /**
     * Changes only the icon mode, not the bar color, and returns whether one of the paths applied
     * it. Under sIsMIUI, light maps to mode 3 and dark to mode 2. A non-activity context, a
     * missing window, or Lollipop with none of the supported paths gives false.
     */
    public static boolean setStatusBarMode(Context context, boolean isLightMode) {
        if (!SystemUtils.isLollipop()) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (sIsMIUI) {
                    return setMIUIStatusBarMode(activity, isLightMode?3:2);
                } else if (sIsFlyme) {
                    return setFlymeStatusBarMode(activity, isLightMode);
                } else if (SystemUtils.isM()) {
                    setSystemUiVisibility(decorView, isLightMode);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks for light icons; when that fails on Lollipop or later, the helper falls back to a fixed
     * bar color instead.
     */
    public static void configStatusBarColor(Activity activity) {
        boolean result = setStatusBarMode(activity, true);
        if (SystemUtils.isLollipop() && !result) {
            activity.getWindow().setStatusBarColor(Color.parseColor("#717171"));
        }
    }

    /**
     * Toggles only the light-status-bar bit and keeps the view's other visibility flags, unlike
     * generalSetting, which overwrites them.
     */
    private static void setSystemUiVisibility(View view, boolean isLightMode) {
        if (view == null) {
            return;
        }
        int systemUiVisibility = view.getSystemUiVisibility();
        view.setSystemUiVisibility(isLightMode? (systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                : (systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

    /**
     * isImmersive returning true makes enableImmersiveMode skip its work, while enableAdjustment
     * acts only when it is true.
     */
    public interface IImmersive {

        boolean isImmersive();

        boolean isFullScreenMode();

        boolean isStatusBarLightMode();

        int getStatusBarColor();
    }
}
