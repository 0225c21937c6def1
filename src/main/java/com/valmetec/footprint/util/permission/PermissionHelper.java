/*
 * Builds a runtime permission request with a fluent builder and hands it to a headless fragment
 * added to the activity. with creates the builder, permission and permissionCallback set what to
 * ask for and who hears back, and start must come last, because it copies both values into the
 * fragment at that moment. The fragment asks the system, sorts the answer into granted and denied
 * lists, reports them and then removes itself.
 */
package com.valmetec.footprint.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through a headless fragment, so the activity needs no
 * onRequestPermissionsResult of its own.
 */
public class PermissionHelper {

    private final FragmentActivity activity;
    private String[] permissions;
    private PermissionCallback callback;

    private PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    public static boolean hasPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionHelper with(FragmentActivity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper permission(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper permissionCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * permission must have been set before this call. The state-loss commit lets start run even
     * after the activity has saved its state.
     */
    public void start() {
        RequestFragment fragment = new RequestFragment();
        fragment.requested = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName())
                .commitAllowingStateLoss();
    }

    public interface PermissionCallback {
        void callback(boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions);
    }

    /**
     * Requests the permissions once it is created, hands the answer to the callback and removes
     * itself. A copy recreated by the system has no callback and only removes itself.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 1;

        String[] requested;
        PermissionCallback callback;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null bundle means the fragment was restored, so the request already went out
            // and is not sent again.
            if (savedInstanceState == null) {
                requestPermissions(requested, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Answers for any other request code are ignored and leave the fragment in place.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (callback != null) {
                List<String> granted = new ArrayList<>();
                List<String> denied = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permissions[i]);
                    } else {
                        denied.add(permissions[i]);
                    }
                }
                // The first argument is true only when every requested name came back granted:
                // with two asked and one granted, isAllGranted is false.
                callback.callback(granted.size() == requested.length, granted, denied);
            }
            // The fragment removes itself whether or not a callback was set, so none is left
            // behind.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
