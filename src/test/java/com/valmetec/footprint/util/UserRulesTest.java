/*
 * Tests for the user rules in util: the phone number format, when UserManager counts as logged in,
 * and the headers that the shared OkHttp client adds to each request.
 */
package com.valmetec.footprint.util;

import static com.valmetec.footprint.util.UIUtil.isPhoneLegal;
import static org.junit.Assert.*;

import com.valmetec.footprint.AppTestBase;
import com.valmetec.footprint.config.net.OKHttpFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

public class UserRulesTest extends AppTestBase {
    /** A phone number is 11 digits starting with 1. */
    @Test
    public void phone() {
        assertTrue(isPhoneLegal("13800138000"));
        // Each of these fails: null, empty, a first digit of 2, ten digits, twelve digits, and a
        // letter in place of a digit.
        for (String p : new String[] {null, "", "23800138000", "1380013800", "138001380001", "1380013800a"}) {
            assertFalse(p, isPhoneLegal(p));
        }
    }

    /** Logged in needs a token and finished details; clearLoginStatus ends it. */
    @Test
    public void isLogin() {
        UserManager m = UserManager.getInstance();
        // The details are marked finished first, so the missing token is the only reason the first
        // check is false.
        m.setCollectFinish(true);
        assertFalse(m.isLogin());
        logIn("13800000017", null, null);
        assertTrue(m.isLogin());
        m.setCollectFinish(false);
        assertFalse(m.isLogin());
        m.setCollectFinish(true);
        m.clearLoginStatus();
        assertFalse(m.isLogin());
        // clearLoginStatus must also empty the "footprint.login" preferences.
        assertTrue(app().getSharedPreferences("footprint.login", 0).getAll().isEmpty());
    }

    /** Requests carry the app's User-Agent, and the bearer token once logged in. */
    @Test
    public void headers() throws Exception {
        // The one-element array lets the interceptor lambda record the last request it saw.
        Request[] r = {null};
        // A network interceptor runs after the application interceptors copied over by newBuilder.
        // It therefore sees the headers those interceptors added.
        OkHttpClient c = OKHttpFactory.INSTANCE.getOkHttpClient().newBuilder()
                .addNetworkInterceptor(ch -> ch.proceed(r[0] = ch.request())).build();
        Request q = new Request.Builder().url(server.baseUrl() + "api/portal/userInfo").build();
        // Closing the response releases its connection before the next call.
        c.newCall(q).execute().close();
        assertNull(r[0].header("Authorization"));
        // OkHttp would otherwise send its own default User-Agent, so an "Android/" prefix shows
        // the client set its own.
        assertTrue(r[0].header("User-Agent").startsWith("Android/"));
        logIn("13800000016", null, null);
        c.newCall(q).execute().close();
        assertEquals("Bearer " + UserManager.getInstance().getToken(), r[0].header("Authorization"));
    }
}
