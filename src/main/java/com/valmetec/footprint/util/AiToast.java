package com.valmetec.footprint.util;

import android.widget.Toast;

public class AiToast {

    public static void toast(String msg) {
        Toast.makeText(UIUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
