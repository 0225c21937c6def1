/*
 * Tests the collection service and the footprint database. collects logs in, feeds one GPS fix,
 * then runs the service's rounds by advancing the main looper one interval at a time, comparing
 * rows stored locally with the fixes the stub server received. ormQueries fills the table with
 * three rows and checks each query against them. Both tests empty the table first, because the
 * database is shared.
 */
package com.valmetec.footprint.service;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.valmetec.footprint.AppTestBase;
import com.valmetec.footprint.base.db.AiOrm;
import com.valmetec.footprint.entity.FootprintInfo;
import com.valmetec.footprint.util.GpsHelper;
import com.valmetec.footprint.util.UserManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

public class CollectServiceTest extends AppTestBase {

    private static final AiOrm DB = AiOrm.INSTANCE;
    private static final String PHONE = "13900001111";

    @After
    public void resetRx() {
        // Undoes the immediate IO scheduler so it does not carry over into other tests.
        RxJavaHooks.reset();
    }

    private static List<Long> times(List<FootprintInfo> l) {
        // Sorts the times so the asserts do not depend on the order in which the database returns
        // rows.
        return l.stream().map(f -> f.createTime).sorted().collect(toList());
    }

    private static void save(long time, int reported) {
        FootprintInfo f = new FootprintInfo();
        f.createTime = time;
        f.is_reported = reported;
        DB.save(f);
    }

    private static void round() {
        // Advances the main looper by one service interval, which the test treats as one
        // collection round.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(CollectService.INTERVAL_MS));
    }

    /** Fixes stored, uploaded and marked; a 403 upload leaves them unreported; onDestroy stops rounds. */
    @Test
    public void collects() {
        // Runs IO work on the calling thread so uploads finish before the asserts.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        logIn(PHONE, null, null);
        // deleteWhere removes rows older than the given time (see ormQueries), so Long.MAX_VALUE
        // empties the table.
        DB.deleteWhere(FootprintInfo.class, "createTime", Long.MAX_VALUE);
        grantPermissions();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        GpsHelper.getInstance().registerLocationListener();
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(30.25);
        l.setLongitude(120.15);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        idle();
        ServiceController<CollectService> c = Robolectric.buildService(CollectService.class).create();
        idle();
        List<FootprintInfo> rows = DB.queryAll(FootprintInfo.class);
        assertEquals(1, rows.size());
        assertEquals(30.25, rows.get(0).latitude, 0);
        assertEquals(1, rows.get(0).is_reported);
        List<JsonObject> up = server.footprints(PHONE);
        assertEquals(1, up.size());
        assertEquals(120.15, up.get(0).get("longitude").getAsDouble(), 0);
        // Without a token the next round stores a new fix but its upload fails: one row stays
        // unreported and the server still holds one.
        UserManager.getInstance().clearLoginStatus();
        round();
        assertEquals(1, DB.queryByReport(FootprintInfo.class).size());
        assertEquals(1, server.footprints(PHONE).size());
        logIn(PHONE, null, null);
        // Once logged in again, the round uploads the left-over row and its new fix, so the server
        // holds 1 + 2 = 3 and none remain unreported.
        round();
        assertEquals(3, server.footprints(PHONE).size());
        assertTrue(DB.queryByReport(FootprintInfo.class).isEmpty());
        c.destroy();
        // After destroy a round adds no row, so the count stays at 3.
        round();
        assertEquals(3, DB.queryAll(FootprintInfo.class).size());
    }

    /** AiOrm's latest, by-time, unreported, all and delete-older queries on FootprintInfo. */
    @Test
    public void ormQueries() {
        DB.deleteWhere(FootprintInfo.class, "createTime", Long.MAX_VALUE);
        save(1000, 1);
        save(3000, 0);
        save(2000, 0);
        // The latest-by-column query returns only the newest row, 3000.
        assertEquals(Arrays.asList(3000L), times(DB.query(FootprintInfo.class, "createTime")));
        assertEquals(Arrays.asList(2000L), times(DB.queryByTime(FootprintInfo.class, 2000)));
        assertEquals(Arrays.asList(2000L, 3000L), times(DB.queryByReport(FootprintInfo.class)));
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), times(DB.queryAll(FootprintInfo.class)));
        // Deletes only rows strictly older than 2000, so 1000 goes and 2000 stays.
        DB.deleteWhere(FootprintInfo.class, "createTime", 2000L);
        assertEquals(Arrays.asList(2000L, 3000L), times(DB.queryAll(FootprintInfo.class)));
    }
}
