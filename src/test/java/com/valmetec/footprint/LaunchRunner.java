/*
 * Drives a launcher start for five seconds and follows each activity the app starts by building it
 * in turn. It prints the name of every screen and of each dialog fragment shown, adding the
 * dialog's text when it has a tv_content view. The loop advances the main looper in 100 ms steps,
 * so delayed navigation fires as it would on a device.
 */
package com.valmetec.footprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmetec.footprint.ui.LogoActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not part of the test run: starts the app the way a person does, from the launcher, against the
 * server stand-in, and prints each screen and dialog that it reaches by itself.
 * Run: mvn -q test -Dtest=LaunchRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LaunchRunner extends AppTestBase {

    @Test
    public void launch() throws Exception {
        System.out.println("server stand-in: " + server.baseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        Set<Fragment> shown = new HashSet<>();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets network replies from other threads arrive before the next
            // step.
            Thread.sleep(20);
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                // Only intents with an explicit component are followed; implicit ones are skipped.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("screen: " + type.getSimpleName());
            }
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // A dialog is printed only once it has a view, and the set keeps the same fragment
                // from being printed again on later steps.
                if (fragment instanceof DialogFragment && fragment.getView() != null && shown.add(fragment)) {
                    TextView content = fragment.getView().findViewById(R.id.tv_content);
                    System.out.println("dialog: " + fragment.getClass().getSimpleName()
                            + (content != null ? " \"" + content.getText() + "\"" : ""));
                }
            }
        }
    }
}
