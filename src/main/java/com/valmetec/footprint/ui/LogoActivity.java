/*
 * Acts as the launch screen and runs the startup steps in a fixed order. First, a launcher
 * relaunch into a running task closes this screen at once. Next, the user must accept the privacy
 * dialog, and the "protocol" flag remembers that acceptance. Then the permission request runs,
 * followed by the location listener and the server version check. The shared nextWork runnable is
 * posted after the version check fails or returns nothing, or after the update dialog is
 * cancelled. It opens the guide or main screen depending on login state. onDestroy withdraws
 * nextWork if it is still pending.
 */
package com.valmetec.footprint.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.ApiResponse;
import com.valmetec.footprint.base.BaseActivity;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.AppUpdateInfo;
import com.valmetec.footprint.ui.dialog.AppVersionUpdateDialog;
import com.valmetec.footprint.ui.dialog.RequestPrivacyDialog;
import com.valmetec.footprint.util.AiToast;
import com.valmetec.footprint.util.GpsHelper;
import com.valmetec.footprint.util.NotchScreenUtil;
import com.valmetec.footprint.util.PreferenceManager;
import com.valmetec.footprint.util.UIUtil;
import com.valmetec.footprint.util.UserManager;
import com.valmetec.footprint.util.permission.PermissionHelper;

import java.util.List;

public class LogoActivity extends BaseActivity implements AppVersionUpdateDialog.IOnDialogClickListener {

    /**
     * Requested together in start(). The callback ignores the granted and denied lists, so startup
     * goes on even when every permission is refused.
     */
    private static final String[] userPermission = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Assigned only when the version check returns a non-null result. It holds the url that
     * onConfirm opens.
     */
    AppUpdateInfo appUpdateInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTaskRoot() is false when this activity sits above others in its task, for example when
        // the app is already running.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)) {
                    //如果当前intent与根任务一致，表示该activity是从桌面（launcher）启动的，
                    //那么就直接把当前activity实例finish掉，直接return掉，节省时间，不继续往下执行代码
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_logo);
        NotchScreenUtil.adapter(this);
        Window window = getWindow();
        if (window != null) {
            // Lets the layout extend into the area behind the navigation bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        // The flag defaults to false, so the first launch shows the dialog. Once it is stored as
        // true, later launches call start() directly.
        if (!PreferenceManager.getInstance().get("protocol", false)) {
            RequestPrivacyDialog.instance(true).showDialog(getSupportFragmentManager(), new RequestPrivacyDialog.IOnDialogClickListener() {
                @Override
                public void onConfirm() {
                    PreferenceManager.getInstance().put("protocol", true).commit();
                    start();
                }

                @Override
                public void onCancel() {
                    // Declining only shows a toast and never calls start(), so no later startup
                    // step runs.
                    AiToast.toast("请同意条款后使用时空足迹");
                }

            });
        } else {
            start();
        }

    }

    private void start() {
        // Both branches end in startLogoWork(), so the permission result never changes the path
        // taken.
        if (!PermissionHelper.hasPermission(this, userPermission)) {
            PermissionHelper.with(this).permission(userPermission).permissionCallback(new PermissionHelper.PermissionCallback() {
                @Override
                public void callback(boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                    startLogoWork();
                }
            }).start();
        } else {
            startLogoWork();
        }
    }

    private void startLogoWork() {
        GpsHelper.getInstance().registerLocationListener();
        requestUpdate();
    }

    /**
     * Opens the update url with ACTION_VIEW only when the url is non-empty and some activity can
     * handle it. nextWork is not posted here, so the splash stays open.
     */
    @Override
    public void onConfirm() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(appUpdateInfo.url)) {
            intent.setData(Uri.parse(appUpdateInfo.url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCancel() {
        // Declining the update waits 500 ms and then routes onward.
        UIUtil.postDelayed(nextWork, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending nextWork so it cannot start another screen after this one is destroyed.
        UIUtil.removeCallbacks(nextWork);
    }

    /**
     * Chooses GuideActivity when logged out and MainActivity when logged in. It then finishes the
     * splash so Back does not return to it.
     */
    Runnable nextWork = new Runnable() {
        @Override
        public void run() {
            if (!UserManager.getInstance().isLogin()) {
                GuideActivity.start(LogoActivity.this);
            } else {
                MainActivity.start(LogoActivity.this);
            }
            finish();
        }
    };

    /**
     * Sends the current version name. An error or a null result waits 1000 ms before routing.
     * Otherwise the dialog is built with the result's force flag, and this activity receives its
     * confirm and cancel calls.
     */
    private void requestUpdate() {
        ApiFactory.userAPI()
                .appVersion(UIUtil.getAppVersionName())
                .compose(Transformers.<ApiResponse<AppUpdateInfo>>switchSchedulers())
                .subscribe(new SimpleSubscriber<ApiResponse<AppUpdateInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        UIUtil.postDelayed(nextWork, 1000);
                    }

                    @Override
                    public void onSuccess(ApiResponse<AppUpdateInfo> response) {
                        if (response.result == null) {
                            UIUtil.postDelayed(nextWork, 1000);
                        } else {
                            appUpdateInfo = response.result;
                            AppVersionUpdateDialog.instance(appUpdateInfo.force).showDialog(getSupportFragmentManager(), LogoActivity.this);
                        }
                    }
                });
    }
}
