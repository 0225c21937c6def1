package com.valmetec.footprint.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valmetec.footprint.base.db.AiOrm;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.FootprintInfo;
import com.valmetec.footprint.util.GpsHelper;

import java.util.ArrayList;

/**
 * Every INTERVAL_MS (first round right after start) stores the newest location fix as a
 * FootprintInfo and uploads the footprints not reported yet.
 */
public class CollectService extends Service {

    public static final long INTERVAL_MS = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable collectTask = new Runnable() {
        @Override public void run() {
            collect();
            upload();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static void startTaskService(Context context) {
        context.startService(new Intent(context, CollectService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, CollectService.class));
    }

    /**
     * Runs once per service instance, so repeated startTaskService calls do not add rounds.
     */
    @Override public void onCreate() {
        super.onCreate();
        handler.post(collectTask);
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onDestroy() {
        handler.removeCallbacks(collectTask);
        super.onDestroy();
    }

    private void collect() {
        Location location = GpsHelper.getInstance().getLocation();
        if (location == null) return;
        FootprintInfo info = new FootprintInfo();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        info.createTime = System.currentTimeMillis();
        info.is_reported = 0;
        AiOrm.INSTANCE.save(info);
    }

    /**
     * A failed upload leaves the rows unreported, so the next round sends them again.
     */
    private void upload() {
        final ArrayList<FootprintInfo> list = AiOrm.INSTANCE.queryByReport(FootprintInfo.class);
        if (list == null || list.isEmpty()) return;
        ApiFactory.userAPI().uploadFootprint(list).compose(Transformers.switchSchedulers()).map(Transformers.data()).subscribe(new SimpleSubscriber<Object>() {
            @Override public void onSuccess(Object o) {
                for (FootprintInfo info : list) {
                    info.is_reported = 1;
                }
                AiOrm.INSTANCE.update(list);
            }

            @Override public void onError(Throwable e) {
            }
        });
    }
}
