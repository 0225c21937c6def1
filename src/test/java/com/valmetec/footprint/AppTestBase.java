/*
 * Shared base for the Robolectric tests. It starts one stub HTTP server for the whole JVM and
 * points the app at it through a system property. It also offers helpers that drive the main
 * looper, read started activities, grant permissions and log a user in. Tests change fields on the
 * server, and the After hook puts the version fields back so each test starts from the same state.
 */
package com.valmetec.footprint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.LoginTokenInfo;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.util.UserManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * Runs the app under Robolectric against one server stand-in on 127.0.0.1, which UrlConfig reads
 * from the "footprint.baseUrl" property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the server starts once, when the first subclass loads, before any app code reads
     * the base URL.
     */
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        StubServer stub = new StubServer("1.0.0", "http://127.0.0.1/footprint.apk", false);
        try {
            // Port 0 lets the system pick a free port, which baseUrl then reports.
            stub.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Must be set before the app builds its API client, or that client would target another
        // address.
        System.setProperty("footprint.baseUrl", stub.baseUrl());
        return stub;
    }

    @After
    public void resetServer() {
        server.latestVersion = "1.0.0";
        server.force = false;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where the app's replies arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Allows ten seconds in all. The real sleep gives background threads time to post their
        // replies between idles.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Logs the phone in as the app does and, with a name, stores the details through the app's API. */
    protected static UserDetailInfo logIn(String phone, String name, String company) {
        LoginTokenInfo token = new LoginTokenInfo();
        token.token = server.login(phone);
        UserManager.getInstance().setLoginTokenInfo(token);
        // Without a name only the token is stored, which leaves isLogin false.
        if (name == null) {
            return null;
        }
        UserDetailInfo info = new UserDetailInfo();
        info.name = name;
        info.district = "西湖区";
        info.street = "北山街道";
        info.companyId = company;
        // Marks collection as finished before saving the details, so isLogin already holds when
        // this returns. The save blocks until the server answers.
        UserManager.getInstance().setCollectFinish(true);
        return ApiFactory.userAPI().saveUserInfo(info).toBlocking().first().result;
    }
}
