package com.valmetec.footprint.inter;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valmetec.footprint.base.db.AiOrm;
import com.valmetec.footprint.entity.FootprintInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reached by the radar chart page as "ChartDataBridge": the stored footprints counted per
 * weekday, Monday first.
 */
public class AppChartJavaScriptInterface {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @JavascriptInterface
    public String getChartData() {
        int[] values = new int[7];
        ArrayList<FootprintInfo> list = AiOrm.INSTANCE.queryAll(FootprintInfo.class);
        if (list != null) {
            Calendar calendar = Calendar.getInstance();
            for (FootprintInfo info : list) {
                calendar.setTimeInMillis(info.createTime);
                // DAY_OF_WEEK is 1 for Sunday, 2 for Monday: Monday becomes 0, Sunday 6.
                values[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("labels", WEEKDAYS);
        data.put("values", values);
        return new Gson().toJson(data);
    }
}
