/*
 * Tests the login screen against the stub server: the picture code, the SMS code request, the form
 * checks and routing after login, the reaction to an expired token, and the status bar. Its static
 * helpers type text, tap and wait for a toast, and wait for a given activity to start;
 * CollectInfoTest imports them. open builds the screen and waits for the first picture code, which
 * the SMS request needs.
 */
package com.valmetec.footprint.ui;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static com.valmetec.footprint.R.id.*;
import static com.valmetec.footprint.util.DeviceUtil.getDeviceId;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmetec.footprint.AppTestBase;
import com.valmetec.footprint.entity.LoginTokenInfo;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.util.UserManager;
import com.valmetec.footprint.util.immersive.ImmersiveHelper;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    private RegisterActivity a;
    private final UserManager m = UserManager.getInstance();

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void tap(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        // Waits for this exact toast, so a check that raises a different message times out.
        waitFor(() -> toast.equals(getTextOfLatestToast()));
    }

    static Intent started(Class<?> c) {
        // A one-element array lets the lambda keep the intent it polled. Intents for other
        // activities are consumed and skipped.
        Intent[] i = {null};
        waitFor(() -> (i[0] = nextStarted()) != null && new ComponentName(app(), c).equals(i[0].getComponent()));
        return i[0];
    }

    private ImageView pic() {
        return a.findViewById(iv_pic_code_request);
    }

    private void open() {
        a = buildActivity(RegisterActivity.class).setup().get();
        // The picture code loads asynchronously, so the other checks wait for it first.
        waitFor(() -> pic().getDrawable() != null);
    }

    private String sms(String p) {
        type(a, et_phone, p);
        // Reads the code the server issued to this device id, so the SMS request passes the
        // picture check.
        type(a, et_pic_code, server.captcha(getDeviceId()));
        a.findViewById(tv_code_request).performClick();
        waitFor(() -> server.smsCode(p) != null);
        return server.smsCode(p);
    }

    private void commit(String code) {
        type(a, et_code, code);
        a.findViewById(tv_commit).performClick();
    }

    /** This device's picture code loads; a tap draws and loads a new one. */
    @Test
    public void picCode() {
        open();
        Drawable d = pic().getDrawable();
        String c = server.captcha(getDeviceId());
        assertNotNull(c);
        pic().performClick();
        // A tap fetches a new image, so the drawable object changes and the server holds a new
        // code.
        waitFor(() -> pic().getDrawable() != d);
        assertNotEquals(c, server.captcha(getDeviceId()));
    }

    /** SMS code request checks, the server's error and message. */
    @Test
    public void smsCode() {
        String p = "13800000007";
        open();
        tap(a, tv_code_request, "请输入手机号码");
        type(a, et_phone, "23800000007");
        tap(a, tv_code_request, "请输入正确的手机号码");
        type(a, et_phone, p);
        tap(a, tv_code_request, "请输入图片验证码");
        type(a, et_pic_code, "0");
        // A wrong picture code gets a server error, and no SMS code is recorded.
        tap(a, tv_code_request, "图片验证码错误");
        assertNull(server.smsCode(p));
        type(a, et_pic_code, server.captcha(getDeviceId()));
        tap(a, tv_code_request, "验证码已发送");
        assertNotNull(server.smsCode(p));
    }

    /** Login checks, a wrong code, a new user to details, a known one to the main page. */
    @Test
    public void login() {
        open();
        tap(a, tv_commit, "请输入手机号码");
        // Only ten digits, so the phone format check fails.
        type(a, et_phone, "1380000008");
        tap(a, tv_commit, "请输入正确的手机号码");
        String code = sms("13800000008");
        tap(a, tv_commit, "请输入手机验证码");
        type(a, et_code, code);
        View s = a.findViewById(tv_protocol_status);
        // The agreement box starts unchecked. Two taps leave it unchecked, which produces the
        // agreement toast, and the third tap checks it.
        s.performClick();
        s.performClick();
        tap(a, tv_commit, "用户隐私协议未选中");
        s.performClick();
        type(a, et_code, "x");
        tap(a, tv_commit, "验证码错误");
        commit(code);
        // A new user is sent to the details form. The token is stored, but isLogin stays false
        // because collection is not finished.
        started(CollectInfoActivity.class);
        assertNotNull(m.getToken());
        assertFalse(m.isLogin());

        // Registers the user with details, then wipes local state, so the next login is for a
        // known user.
        logIn("13800000018", "李四", "腾讯");
        m.clearLoginStatus();
        open();
        // On a fresh screen the agreement box is unchecked again, so one tap checks it.
        a.findViewById(tv_protocol_status).performClick();
        commit(sms("13800000018"));
        UserDetailInfo u = (UserDetailInfo) started(MainActivity.class).getSerializableExtra("info");
        assertEquals("李四", u.name);
        assertTrue(m.isLogin());
    }

    /** A 403 toasts, clears the login and opens the login page in a new task. */
    @Test
    public void expiry() {
        LoginTokenInfo t = new LoginTokenInfo();
        t.token = "stale";
        m.setLoginTokenInfo(t);
        // Both values are set so the main page treats the user as logged in and calls the server
        // with the stale token.
        m.setCollectFinish(true);
        buildActivity(MainActivity.class).setup();
        int f = started(RegisterActivity.class).getFlags();
        assertEquals("登录态失效，请重新登录", getTextOfLatestToast());
        // Masks out other flags and checks that both new-task and clear-task are set.
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, f & (FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK));
        // The login preferences file must be empty afterwards.
        assertTrue(app().getSharedPreferences("footprint.login", 0).getAll().isEmpty());
    }

    /** The register screen's status bar is transparent and light. */
    @Test
    public void statusBar() {
        open();
        Window w = a.getWindow();
        // 0 is Color.TRANSPARENT.
        assertEquals(0, w.getStatusBarColor());
        assertNotEquals(0, w.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Only checks that this call completes on the register screen's decor view.
        ImmersiveHelper.enableAdjustment(w.getDecorView(), new ContextWrapper(a), ImmersiveHelper.MODE_ADD_PADDING);
    }
}
