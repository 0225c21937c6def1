/*
 * Robolectric tests that drive MainActivity against the test base's local server: each test builds
 * the activity, clicks its tabs, scan button and dialog buttons, and answers the scanner with a
 * faked activity result. Answers from the network arrive off the main thread, so tests wait for
 * them with waitFor, and they run queued main-looper work with idle or idleFor. The helpers read
 * texts and compound icons and find fragments by a tag equal to their class name. `shown` treats
 * the first fragment that is not hidden as the page on screen. The user preferences, local
 * footprint rows and visits on the server are shared state, and the tests set up or check them
 * explicitly.
 */
package com.valmetec.footprint.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.footprint.AppTestBase;
import com.valmetec.footprint.R;
import com.valmetec.footprint.base.db.AiOrm;
import com.valmetec.footprint.config.net.OKHttpFactory;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.FootprintInfo;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.inter.AppChartJavaScriptInterface;
import com.valmetec.footprint.service.CollectService;
import com.valmetec.footprint.ui.dialog.ExitDialog;
import com.valmetec.footprint.util.EventMsg;

import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Builds the activity with the given user in the "info" extra and runs setup, which creates,
     * starts and resumes it. A null info still puts the extra, so the activity has to fetch the
     * user itself.
     */
    private static MainActivity main(UserDetailInfo info) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("info", info)).setup().get();
        // Runs the main looper so that work queued during setup, such as fragment transactions, is
        // done before the test looks at the views.
        idle();
        // Drops activities recorded during startup. Later calls to nextStarted and
        // getNextStartedActivityForResult then return only what the test's own clicks started.
        shadowOf(app()).clearNextStartedActivities();
        return a;
    }

    /**
     * Accepts either an Activity or a View as the root to search. It gives null when the id is not
     * found, but it throws when the view found is not a TextView or when o is null.
     */
    private static String t(Object o, int id) {
        View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable. The Robolectric shadow reports which
     * resource it was inflated from, so the test can compare it with R.mipmap ids.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * This only finds fragments that were added with their full class name as tag. It gives null
     * when no such fragment is attached, which the exit test relies on once the dialog is closed.
     */
    private static Fragment find(Activity a, Class<?> c) {
        return ((MainActivity) a).getSupportFragmentManager().findFragmentByTag(c.getName());
    }

    /**
     * Goes through the fragments in the manager's order and returns the view of the first one that
     * is not hidden. It gives null when every fragment is hidden or none is attached.
     */
    private static View shown(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView();
        }
        return null;
    }

    /**
     * Before giving the result, it checks that the scan button started AiCaptureActivity for a
     * result. It then delivers RESULT_OK with the scanned text in "SCAN_RESULT", as the capture
     * screen would.
     */
    private static void scan(MainActivity a, String qr) {
        a.findViewById(R.id.scan).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AiCaptureActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    }

    /**
     * Calendar.set keeps the current seconds and milliseconds, so the row is stamped within a
     * minute after noon. Calendar months count from 0.
     */
    private static void save(int day) {
        FootprintInfo f = new FootprintInfo();
        Calendar c = Calendar.getInstance();
        c.set(2024, 0, day, 12, 0);
        f.createTime = c.getTimeInMillis();
        AiOrm.INSTANCE.save(f);
    }

    /** The tabs switch fragments and the active tab gets its normal_ icon. */
    @Test
    public void tabs() {
        UserDetailInfo u = new UserDetailInfo();
        u.name = "赵六";
        // The name comes straight from the extra, so no waiting is needed before it is checked.
        MainActivity a = main(u);
        assertEquals("赵六", t(a, R.id.tv_name));
        Fragment user = find(a, UserInfoFragment.class);
        assertFalse(user.isHidden());
        // A tab click only schedules the fragment switch, so idle runs it before hidden states are
        // read.
        a.findViewById(R.id.record_layout).performClick();
        idle();
        assertFalse(find(a, RecordListFragment.class).isHidden());
        assertTrue(user.isHidden());
        // The tab that is now active shows its normal_ icon and the inactive one shows its select_
        // icon, which is the opposite of what the names might suggest.
        assertEquals(R.mipmap.normal_record, icon(a, R.id.record));
        assertEquals(R.mipmap.select_user, icon(a, R.id.user_info));
        a.findViewById(R.id.user_info_layout).performClick();
        idle();
        assertFalse(user.isHidden());
        assertTrue(find(a, RecordListFragment.class).isHidden());
        assertEquals(R.mipmap.select_record, icon(a, R.id.record));
        assertEquals(R.mipmap.normal_user, icon(a, R.id.user_info));
    }

    /** MainActivity.onCreate finishes every other tracked activity. */
    @Test
    public void finishesOthers() {
        // The web page is started before MainActivity, so only MainActivity's own start can be
        // what finishes it.
        Activity w = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "about:blank")).setup().get();
        MainActivity a = main(new UserDetailInfo());
        assertTrue(w.isFinishing());
        assertFalse(a.isFinishing());
    }

    /** Fetched details, masked phone, saved prefs, radar chart with its data, privacy row. */
    @Test
    public void userInfo() {
        UserDetailInfo u = logIn("13800001111", "张三", "华为");
        // The weekday counts asserted below should come only from the two rows saved next.
        AiOrm.INSTANCE.deleteWhere(FootprintInfo.class, "createTime", Long.MAX_VALUE);
        // Days 1 and 7 of that month are six days apart. They land at the two ends of the seven
        // counts, [1,0,0,0,0,0,1], that the chart data must contain.
        save(1);
        save(7);
        // Without the extra, the screen's details can only come from the server, hence the wait
        // for the name.
        MainActivity a = main(null);
        waitFor(() -> "张三".equals(t(a, R.id.tv_name)));
        // The middle four of the eleven digits are replaced: 13800001111 keeps 138 and 1111 and
        // shows xxxx between them.
        assertEquals("138xxxx1111", t(a, R.id.tv_phone));
        assertEquals("西湖区 北山街道 华为", t(a, R.id.tv_address));
        assertEquals("华为", t(a, R.id.tv_work));
        SharedPreferences sp = app().getSharedPreferences("elens.footprint.user", 0);
        assertEquals(u.id, sp.getString("id", null));
        assertEquals("华为", sp.getString("companyId", null));
        // The collecting service is expected to start once the user's details are in.
        assertEquals(CollectService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        WebView w = a.findViewById(R.id.wb_chart);
        // The chart page is loaded after a delay, so a plain idle would not reach the load.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("file:///android_asset/app-radar-chart/index.html", shadowOf(w).getLastLoadedUrl());
        // The page reads its data through the JavaScript interface registered as
        // "ChartDataBridge", so the test reads the same string.
        String data = ((AppChartJavaScriptInterface) shadowOf(w).getJavascriptInterface("ChartDataBridge")).getChartData();
        assertTrue(data, data.contains("\"values\":[1,0,0,0,0,0,1]"));
        a.findViewById(R.id.ll_private).performClick();
        Intent i = nextStarted();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://app.example/agreement-20200313.html", i.getStringExtra("url"));
    }

    /** Sign pages, saved building, list reload, bad QR toasts. */
    @Test
    public void scanAndSign() {
        MainActivity a = main(logIn("13800002222", "李四", "华为"));
        a.findViewById(R.id.record_layout).performClick();
        idle();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Before any visit, the list holds a single placeholder row and no record rows.
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("暂无登记记录", ((TextView) rv.getChildAt(0)).getText().toString());
        scan(a, "{\"id\":\"1001\",\"buildName\":\"科技大厦\"}");
        waitFor(() -> "科技大厦".equals(t(shown(a), R.id.build_name)));
        // The first building accepts the user's company, so the member text appears. The second
        // scan, of 1002, gives the non-member text.
        assertEquals("恭喜您，扫码登记成功！", t(shown(a), R.id.text));
        assertTrue(t(shown(a), R.id.time).matches("\\d\\d:\\d\\d"));
        SharedPreferences sp = app().getSharedPreferences("elens.footprint.user", 0);
        assertEquals("1001", sp.getString("buildingId", null));
        assertEquals("科技大厦", sp.getString("buildingName", null));
        // Clicking the record tab again reloads the list. One visit plus the no-more footer makes
        // two children.
        a.findViewById(R.id.record_layout).performClick();
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("科技大厦", t(rv.getChildAt(0), R.id.tv_address));
        assertEquals("没有更多了", ((TextView) rv.getChildAt(1)).getText().toString());
        scan(a, "{\"id\":\"1002\",\"buildName\":\"创新中心\"}");
        waitFor(() -> "创新中心".equals(t(shown(a), R.id.build_name)));
        assertEquals("扫码成功，您非本楼员工！", t(shown(a), R.id.text));
        scan(a, "{\"id\":\"1003\",\"buildName\":\"金融广场\"}");
        waitFor(() -> "金融广场".equals(t(shown(a), R.id.build_name)));
        // A code without an id and a code that is not JSON each give the same toast, two in all.
        // The building saved by the last good scan stays in the preferences.
        scan(a, "{\"buildName\":\"x\"}");
        scan(a, "x");
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请扫描楼宇提供的打卡二维码打卡登记", ShadowToast.getTextOfLatestToast());
        assertEquals("1003", sp.getString("buildingId", null));
    }

    /** The record tab of a user with seven visits, its first page shown. */
    private static RecyclerView sevenRecords(String phone, String name) {
        UserDetailInfo u = logIn(phone, name, "华为");
        for (int i = 0; i < 7; i++) {
            // Records visits straight through the API, blocking on each call, so the server holds
            // seven visits before the activity opens.
            ApiFactory.userAPI().getQrCodeInfo("1001", "科技大厦").toBlocking().first();
        }
        MainActivity a = main(u);
        a.findViewById(R.id.record_layout).performClick();
        idle();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    /** Pages of 5, the next page on scrolling to the end, then the no-more footer. */
    @Test
    public void recordPages() {
        RecyclerView rv = sevenRecords("13800003333", "王五");
        // The first page holds five rows and no footer yet.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("科技大厦", t(rv.getChildAt(0), R.id.tv_address));
        rv.smoothScrollBy(0, 10000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With seven visits in pages of five, page one gives 5 rows and page two gives 2, and the
        // no-more footer adds 1, for 8 items.
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        rv.scrollToPosition(7);
        idle();
        assertEquals("没有更多了", ((TextView) rv.getChildAt(rv.getChildCount() - 1)).getText().toString());
    }

    /** An answer that comes while the app is in the background shows its page on return. */
    @Test
    public void signWhileStopped() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("info", logIn("13800004444", "孙七", "华为"))).setup();
        MainActivity a = c.get();
        idle();
        // While this thread holds the server object's monitor, the sign answer is held back. The
        // activity is therefore paused and stopped before the answer can arrive.
        synchronized (server) {
            scan(a, "{\"id\":\"1001\",\"buildName\":\"科技大厦\"}");
            c.pause().stop();
        }
        // Waits until the answer has been handled either way. After the restart, there must be no
        // toast and the sign page must be shown.
        waitFor(() -> find(a, SignFragment.class) != null || ShadowToast.shownToastCount() > 0);
        c.restart().resume();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("科技大厦", t(shown(a), R.id.build_name));
    }

    /** A result page whose view is made again still takes the next scan. */
    @Test
    public void signViewRecreated() {
        MainActivity a = main(logIn("13800005555", "周八", "华为"));
        scan(a, "{\"id\":\"1001\",\"buildName\":\"科技大厦\"}");
        waitFor(() -> "科技大厦".equals(t(shown(a), R.id.build_name)));
        Fragment f = find(a, SignFragment.class);
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching and attaching again destroys the fragment's view and makes a new one. The next
        // scan must then fill in the new view, which f.getView() now returns.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        scan(a, "{\"id\":\"1003\",\"buildName\":\"金融广场\"}");
        waitFor(() -> "金融广场".equals(t(f.getView(), R.id.build_name)));
    }

    /**
     * Counts calls in flight, both synchronous and asynchronous, on the shared OkHttp client that
     * the app's requests use.
     */
    private static int running() {
        return OKHttpFactory.INSTANCE.getOkHttpClient().dispatcher().runningCallsCount();
    }

    /**
     * Puts the last item in view, then makes a one-pixel scroll that is stopped at once. Scroll
     * listeners therefore run while the list is already at its end.
     */
    private static void scrolledToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        rv.smoothScrollBy(0, 1);
        rv.stopScroll();
    }

    /** A reload empties the list at once, a failed page is asked again, one page is asked at a time. */
    @Test
    public void recordPageFaults() throws Exception {
        RecyclerView rv = sevenRecords("13800006666", "吴九");
        rv.scrollToPosition(4);
        idle();
        EventMsg reload = new EventMsg();
        // EventMsg code 1001 is the reload signal. Scrolling back up afterwards puts the list at
        // its top, where the first page of five is expected again.
        reload.code = 1001;
        EventBus.getDefault().post(reload);
        rv.scrollBy(0, -10000);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        // Keeps the port so the server can come back on the same base URL that the app's client
        // already uses.
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        try {
            scrolledToEnd(rv);
            // With the server down, asking for the next page fails and must show exactly one
            // toast.
            waitFor(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            // The finally block restarts the server even if the wait fails, so that later tests
            // still have a server.
            server.start(port);
        }
        // The page that failed is asked for again and arrives: 5 + 2 + footer = 8.
        scrolledToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        EventBus.getDefault().post(reload);
        waitFor(() -> rv.getAdapter().getItemCount() == 5 && running() == 0);
        // With replies held back, the load started at the end must show up as exactly one running
        // call.
        synchronized (server) {
            scrolledToEnd(rv);
            waitFor(() -> running() == 1);
        }
        while (running() > 0) {
            Thread.sleep(5);
        }
        Thread.sleep(50);
        // A further nudge after the answer must not add anything. The count stays at 8 and no call
        // is left running, and the first row is still the newest visit.
        rv.smoothScrollBy(0, 1);
        rv.stopScroll();
        Thread.sleep(200);
        waitFor(() -> rv.getAdapter().getItemCount() == 8 && running() == 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("科技大厦", t(rv.getChildAt(0), R.id.tv_address));
    }

    /** Cancel only closes the dialog; confirm stops CollectService and closes the app. */
    @Test
    public void exit() {
        MainActivity a = main(new UserDetailInfo());
        a.findViewById(R.id.iv_exit).performClick();
        idle();
        ((DialogFragment) find(a, ExitDialog.class)).requireView().findViewById(R.id.bt_cancel).performClick();
        idle();
        assertNull(find(a, ExitDialog.class));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(app()).getNextStoppedService());
        a.findViewById(R.id.iv_exit).performClick();
        idle();
        ((DialogFragment) find(a, ExitDialog.class)).requireView().findViewById(R.id.bt_confirm).performClick();
        idle();
        assertEquals(CollectService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
