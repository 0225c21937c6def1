package com.valmetec.footprint;

import static org.junit.Assert.assertNotNull;

import com.valmetec.footprint.ui.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
    @Test
    public void launches() {
        LogoActivity a = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("com.valmetec.footprint.ui.dialog.RequestPrivacyDialog"));
    }
}
