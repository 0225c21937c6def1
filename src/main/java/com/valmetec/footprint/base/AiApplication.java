package com.valmetec.footprint.base;

import android.app.Application;
import android.content.Context;

public class AiApplication extends Application {

    private static Context mBaseApplication;

    /**
     * Returns null until onCreate has run, so callers must not use it before the application has
     * been created.
     */
    public static Context getApplication(){
        return mBaseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBaseApplication = getApplicationContext();

    }
}
