package com.valmetec.footprint.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered after super.onCreate and removed before super.onDestroy, so only activities
        // that extend this class are tracked.
        ActivityManager.get().add(this);

    }

    @Override
    protected void onDestroy() {
        ActivityManager.get().remove(this);
        super.onDestroy();
    }
}
