/*
 * Tests the launch path from the splash screen: the privacy consent dialog, the four runtime
 * permissions, the version check with its update dialog, and the delayed routing to the guide or
 * main page by login state. It also covers the guide, the agreement page and the splash window
 * settings. Each test builds a fresh splash with logo and reads navigation through after, which
 * checks that a start happens at the expected delay and not before.
 */
package com.valmetec.footprint.ui;

import static android.Manifest.permission.*;
import static android.content.Intent.*;
import static android.os.Looper.getMainLooper;
import static android.os.SystemClock.uptimeMillis;
import static android.view.View.*;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.valmetec.footprint.AppTestBase;
import com.valmetec.footprint.R;
import com.valmetec.footprint.ui.dialog.AppVersionUpdateDialog;
import com.valmetec.footprint.ui.dialog.RequestPrivacyDialog;
import com.valmetec.footprint.util.GpsHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPackageManager;

public class LaunchTest extends AppTestBase {
    /**
     * The same permissions in the same order as the app requests them, since the assert compares
     * arrays.
     */
    static final String[] P = {READ_PHONE_STATE, CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION};

    static LogoActivity logo() {
        LogoActivity a = buildActivity(LogoActivity.class).setup().get();
        idle();
        return a;
    }

    static void agree() {
        // Writes the consent flag directly, so tests that are not about consent skip the dialog.
        app().getSharedPreferences("footprint.config", 0).edit().putBoolean("protocol", true).commit();
    }

    static <T extends DialogFragment> T dlg(FragmentActivity a, Class<T> c) {
        // Dialogs are looked up by their class name as the fragment tag; the result is null when
        // the dialog is not shown.
        return c.cast(a.getSupportFragmentManager().findFragmentByTag(c.getName()));
    }

    static void is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static Intent after(long ms) {
        // Waits until the splash has scheduled a task more than half the delay ahead, checks that
        // nothing has started at the halfway mark, and returns what has started at the full delay.
        // With 1000 ms there is no start by 500 ms and an intent by 1000 ms.
        waitFor(() -> shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() > uptimeMillis() + ms / 2);
        shadowOf(getMainLooper()).idleFor(ms / 2, MILLISECONDS);
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idleFor(ms / 2, MILLISECONDS);
        return nextStarted();
    }

    /** First launch asks consent; cancel stays, the link opens the agreement, confirm goes on; next launch skips it. */
    @Test
    public void consent() {
        LogoActivity a = logo();
        RequestPrivacyDialog d = dlg(a, RequestPrivacyDialog.class);
        View v = d.getView();
        // The dialog is not cancelable, so only its own buttons close it.
        assertFalse(d.isCancelable());
        v.findViewById(R.id.bt_cancel).performClick();
        idle();
        assertEquals("请同意条款后使用时空足迹", getTextOfLatestToast());
        assertTrue(d.isAdded());
        // Cancel shows a toast and keeps the dialog, and no permission is requested until consent
        // is given.
        assertNull(shadowOf(a).getLastRequestedPermission());
        Spanned s = (Spanned) ((TextView) v.findViewById(R.id.tv_content)).getText();
        // The first clickable span in the text is the agreement link.
        ClickableSpan c = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals("《用户服务协议及隐私政策》", s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString());
        c.onClick(v);
        Intent i = nextStarted();
        is(WebViewActivity.class, i);
        assertEquals("https://privacy.example/agreement-20200313.html", i.getStringExtra("url"));
        v.findViewById(R.id.bt_confirm).performClick();
        idle();
        assertTrue(app().getSharedPreferences("footprint.config", 0).getBoolean("protocol", false));
        assertNull(dlg(a, RequestPrivacyDialog.class));
        // Confirm saves consent, closes the dialog and moves on to the permission request; the
        // second launch goes there directly.
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        a = logo();
        assertNull(dlg(a, RequestPrivacyDialog.class));
        assertNotNull(shadowOf(a).getLastRequestedPermission());
    }

    /** The four permissions are asked; denied or granted the splash goes on; granted, GpsHelper keeps fixes. */
    @Test
    public void permissions() {
        agree();
        LocationManager m = null;
        // The first pass denies and the second grants, each on a fresh splash.
        for (boolean g : new boolean[] {false, true}) {
            LogoActivity a = logo();
            PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(P, r.requestedPermissions);
            // Granting in the shadow app before delivering the result lets the location
            // registration succeed.
            if (g) grantPermissions();
            // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
            int x = g ? 0 : -1;
            a.onRequestPermissionsResult(r.requestCode, P, new int[] {x, x, x, x});
            idle();
            // Drops earlier started intents so after sees only the splash's own navigation.
            shadowOf(app()).clearNextStartedActivities();
            m = app().getSystemService(LocationManager.class);
            // A location listener exists only after the granted pass.
            assertEquals(g, !shadowOf(m).getLocationUpdateListeners().isEmpty());
            is(GuideActivity.class, after(1000));
        }
        // m holds the manager from the granted pass, so this fix reaches GpsHelper's listener.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.2741);
        l.setLongitude(120.1551);
        shadowOf(m).simulateLocation(l);
        idle();
        assertEquals(30.2741, GpsHelper.getInstance().getLocation().getLatitude(), 0);
        assertEquals(120.1551, GpsHelper.getInstance().getLocation().getLongitude(), 0);
    }

    /** A newer version shows the dialog, cancel goes on after 0.5 s; forced: no cancel, confirm opens the url. */
    @Test
    public void update() throws Exception {
        agree();
        grantPermissions();
        // A later version than the server's default, so the update dialog appears.
        server.latestVersion = "1.0.1";
        LogoActivity a = logo();
        // The check answers from another thread, so the test polls instead of idling once.
        waitFor(() -> dlg(a, AppVersionUpdateDialog.class) != null);
        AppVersionUpdateDialog d = dlg(a, AppVersionUpdateDialog.class);
        assertTrue(d.isCancelable());
        assertEquals(VISIBLE, d.getView().findViewById(R.id.bt_cancel).getVisibility());
        d.getView().findViewById(R.id.bt_cancel).performClick();
        is(GuideActivity.class, after(500));
        server.force = true;
        LogoActivity b = logo();
        waitFor(() -> dlg(b, AppVersionUpdateDialog.class) != null);
        d = dlg(b, AppVersionUpdateDialog.class);
        assertFalse(d.isCancelable());
        assertEquals(GONE, d.getView().findViewById(R.id.bt_cancel).getVisibility());
        // Registers an activity that handles http VIEW intents, so the download link resolves and
        // is recorded as started.
        ComponentName w = new ComponentName("web", "web.B");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(w);
        IntentFilter f = new IntentFilter(ACTION_VIEW);
        f.addCategory(CATEGORY_DEFAULT);
        f.addDataScheme("http");
        pm.addIntentFilterForActivity(w, f);
        d.getView().findViewById(R.id.bt_confirm).performClick();
        Intent i = nextStarted();
        assertEquals(ACTION_VIEW, i.getAction());
        assertEquals(server.updateUrl, i.getDataString());
    }

    /** A failed check or no newer version, after 1 s: guide when logged out or token only, main when logged in. */
    @Test
    public void routing() {
        agree();
        grantPermissions();
        // No update dialog follows this version answer, so the splash routes on after one second.
        server.latestVersion = "99999999999";
        LogoActivity a = logo();
        is(GuideActivity.class, after(1000));
        assertTrue(a.isFinishing());
        server.latestVersion = "1.0.0";
        // With a token only, collection is not finished, so the guide still follows.
        logIn("13900000001", null, null);
        logo();
        is(GuideActivity.class, after(1000));
        // With details saved and collection finished, the splash routes to the main page.
        logIn("13900000001", "李四", "华为");
        a = logo();
        is(MainActivity.class, after(1000));
        assertTrue(a.isFinishing());
    }

    /** The guide leads to the login page. */
    @Test
    public void guide() {
        buildActivity(GuideActivity.class).setup().get().findViewById(R.id.bt_login).performClick();
        is(RegisterActivity.class, nextStarted());
    }

    /** The agreement page loads the url it was given; back closes it. */
    @Test
    public void agreement() {
        String u = "https://privacy.example/a.html";
        WebViewActivity a = buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", u)).setup().get();
        assertEquals(u, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        a.findViewById(R.id.c_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** The splash lays out into the display cutout. */
    @Test
    public void notch() {
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                logo().getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
