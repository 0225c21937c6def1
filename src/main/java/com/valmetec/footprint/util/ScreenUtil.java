package com.valmetec.footprint.util;

public class ScreenUtil {

    public static int getScreenWidth() {
        return UIUtil.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
