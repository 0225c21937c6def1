package com.valmetec.footprint.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live BaseActivity instances, added in onCreate and removed in onDestroy.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager get() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity whose class is not cls. Works on a copy because the
     * finished activities remove themselves in onDestroy.
     */
    public void finishOthersActivity(Class cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }
}
