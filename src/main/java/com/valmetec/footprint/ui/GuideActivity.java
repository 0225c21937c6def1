package com.valmetec.footprint.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.BaseActivity;

/**
 * 引导页。未登录时由启动页进入，唯一的出口是手机号登录页
 */
public class GuideActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.bt_login).setOnClickListener(v -> RegisterActivity.start(this));
    }
}
