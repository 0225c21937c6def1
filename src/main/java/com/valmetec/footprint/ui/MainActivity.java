/*
 * Hosts four fragments that share one container: user info, the record list, and a success and an
 * error sign page. Each is added on first display and afterwards only hidden or shown. The two
 * bottom tabs switch between user info and records and swap their icons. The scan button starts
 * AiCaptureActivity for a result. The returned JSON must carry an "id"; that id and the
 * "buildName" are saved to preferences and sent to the server. Status "1" shows the success page
 * and any other status shows the error page. Two EventBus messages then tell other screens to
 * refresh. The exit dialog stops CollectService and closes the activity.
 */
package com.valmetec.footprint.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.ActivityManager;
import com.valmetec.footprint.base.ApiResponse;
import com.valmetec.footprint.base.BaseActivity;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.QrCodeInfo;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.service.CollectService;
import com.valmetec.footprint.ui.dialog.ExitDialog;
import com.valmetec.footprint.util.EventMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ExitDialog.IOnDialogClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Used by the scan button's startActivityForResult call and checked again in onActivityResult.
     */
    private static final int REQUEST_CODE = 1000;
    private ImageView scan;
    private TextView record, user_info;
    private FrameLayout userLayout, recordLayout;
    /**
     * The fragment now shown. switchFragment hides it, and the tab handlers compare against it to
     * skip reselecting the current tab.
     */
    private Fragment currentFragment;
    private UserInfoFragment userInfoFragment;
    private ImageView iv_exit;
    /**
     * Made by SignFragment.newInstance(false). toRequest sets its buildName_text and time_text
     * before it can be shown.
     */
    private SignFragment signErrorFragment;
    /**
     * Made by SignFragment.newInstance(true) and filled the same way as signErrorFragment.
     */
    private SignFragment signSuccessFragment;
    private RecordListFragment recordListFragment;

    /**
     * Because super is not called, the framework stores no fragment or view state, so a recreated
     * activity builds its fragments afresh in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    /**
     * The UserDetailInfo travels as the Serializable extra "info", which onCreate hands to
     * UserInfoFragment. The overload below sends no extra, so that value is null.
     */
    public static void start(Context context, UserDetailInfo info) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra("info", info));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when all three checks pass: RESULT_OK, non-null data, and this
        // request code. Anything else is ignored without a message.
        if (resultCode == RESULT_OK) {
            if (null != data) {
                if (requestCode == REQUEST_CODE) {
                    String content = data.getStringExtra("SCAN_RESULT");
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String name = jsonObject.optString("buildName");
                        String id = jsonObject.optString("id");

                        // A missing or empty id follows the same path as malformed JSON, so both
                        // end in the same toast. For example, {"buildName":"A"} has no id and
                        // shows the toast.
                        if (TextUtils.isEmpty(id)) {
                            throw new JSONException("");
                        }
                        toRequest(id, name);
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "请扫描楼宇提供的打卡二维码打卡登记", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * 扫码成功
     *
     * @param id
     * @param name
     */
    private void toRequest(String id, String name) {
        // Runs before the request, so the building is stored even if the server call fails.
        saveBuildingInfo(id, name);
        ApiFactory.userAPI()
                .getQrCodeInfo(id, name)
                .compose(Transformers.<ApiResponse<QrCodeInfo>>switchSchedulers())
                .subscribe(new SimpleSubscriber<ApiResponse<QrCodeInfo>>() {
                    @Override
                    public void onSuccess(ApiResponse<QrCodeInfo> response) {
                        // Uses the device clock when the answer arrives, formatted as HH:mm, for
                        // example "14:05".
                        Date date = new Date();
                        String time = new SimpleDateFormat("HH:mm").format(date);
                        // Both pages receive the same name and time because either one may be
                        // shown next.
                        signErrorFragment.buildName_text = name;
                        signErrorFragment.time_text = time;
                        signSuccessFragment.buildName_text = name;
                        signSuccessFragment.time_text = time;
                        // A string comparison: any other status, including null, opens the error
                        // page.
                        if ("1".equals(response.result.getStatus())) {
                            //成功
                            showSignSuccessInfo();
                        } else {
                            showSignErrorInfo();

                        }
                        // Code 1001 reaches RecordListFragment.onGetMessage, which reloads the
                        // list from page 1.
                        EventMsg eventMsg = new EventMsg();
                        eventMsg.code = 1001;
                        EventBus.getDefault().post(eventMsg); //通知打卡记录刷新
                        EventMsg signMsg = new EventMsg();
                        signMsg.code = 1002;
                        signMsg.msg1 = name;
                        signMsg.msg2 = time;
                        EventBus.getDefault().post(signMsg); //已创建的登记结果页更新楼宇和时间
                    }
                });
    }

    /**
     * 扫码打卡成功更新UI
     */
    private void showSignSuccessInfo() {
        // setCompoundDrawables needs explicit bounds, so each icon is sized to its minimum width
        // and height. The tab handlers use normal_* for the active tab and select_* for the other,
        // so setting both to select_* here marks neither tab while a sign page is shown.
        Drawable recordIcon = getResources().getDrawable(R.mipmap.select_record);
        recordIcon.setBounds(0, 0, recordIcon.getMinimumWidth(), recordIcon.getMinimumHeight());
        record.setCompoundDrawables(recordIcon, null, null, null);
        Drawable userIcon = getResources().getDrawable(R.mipmap.select_user);
        userIcon.setBounds(0, 0, userIcon.getMinimumWidth(), userIcon.getMinimumHeight());
        user_info.setCompoundDrawables(userIcon, null, null, null);
        switchFragment(signSuccessFragment);
    }

    /**
     * 扫描成功的楼宇信息保存在shareperferece
     *
     * @param buildingId
     * @param buildingName
     */
    private void saveBuildingInfo(String buildingId, String buildingName) {
        // Private preferences file. commit() writes synchronously before the network request
        // starts.
        SharedPreferences sp = getSharedPreferences("elens.footprint.user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("buildingId", buildingId);
        editor.putString("buildingName", buildingName);
        editor.commit();
    }

    /**
     * 扫码打卡失败更新ui
     */
    private void showSignErrorInfo() {
        // Sets the same tab icons as showSignSuccessInfo; only the target fragment differs.
        Drawable recordIcon = getResources().getDrawable(R.mipmap.select_record);
        recordIcon.setBounds(0, 0, recordIcon.getMinimumWidth(), recordIcon.getMinimumHeight());
        record.setCompoundDrawables(recordIcon, null, null, null);
        Drawable userIcon = getResources().getDrawable(R.mipmap.select_user);
        userIcon.setBounds(0, 0, userIcon.getMinimumWidth(), userIcon.getMinimumHeight());
        user_info.setCompoundDrawables(userIcon, null, null, null);
        switchFragment(signErrorFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityManager.get().finishOthersActivity(MainActivity.class);
        scan = findViewById(R.id.scan);
        record = findViewById(R.id.record);
        user_info = findViewById(R.id.user_info);
        // Null when the activity was started through start(Context), as LogoActivity does. It is
        // passed to UserInfoFragment as is.
        UserDetailInfo info = (UserDetailInfo) getIntent().getSerializableExtra("info");
        userLayout = findViewById(R.id.user_info_layout);
        recordLayout = findViewById(R.id.record_layout);
        // All four fragments are built here, but only userInfoFragment is added now;
        // switchFragment adds each of the others on first use.
        recordListFragment = new RecordListFragment();
        userInfoFragment = UserInfoFragment.newInstance(info);
        signSuccessFragment = SignFragment.newInstance(true);
        signErrorFragment = SignFragment.newInstance(false);
        switchFragment(userInfoFragment);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the transaction and the icon reload when the records tab is already
                // current.
                if (currentFragment != recordListFragment) {
                    switchFragment(recordListFragment);
                    Drawable recordIcon = getResources().getDrawable(R.mipmap.normal_record);
                    recordIcon.setBounds(0, 0, recordIcon.getMinimumWidth(), recordIcon.getMinimumHeight());
                    record.setCompoundDrawables(recordIcon, null, null, null);
                    Drawable userIcon = getResources().getDrawable(R.mipmap.select_user);
                    userIcon.setBounds(0, 0, userIcon.getMinimumWidth(), userIcon.getMinimumHeight());
                    user_info.setCompoundDrawables(userIcon, null, null, null);
                }
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard for the user tab, with the icon variants reversed.
                if (currentFragment != userInfoFragment) {
                    switchFragment(userInfoFragment);
                    Drawable recordIcon = getResources().getDrawable(R.mipmap.select_record);
                    recordIcon.setBounds(0, 0, recordIcon.getMinimumWidth(), recordIcon.getMinimumHeight());
                    record.setCompoundDrawables(recordIcon, null, null, null);
                    Drawable userIcon = getResources().getDrawable(R.mipmap.normal_user);
                    userIcon.setBounds(0, 0, userIcon.getMinimumWidth(), userIcon.getMinimumHeight());
                    user_info.setCompoundDrawables(userIcon, null, null, null);
                }
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AiCaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is this activity's own onConfirm, passed as a method reference.
                ExitDialog.instance().showDialog(getSupportFragmentManager(), MainActivity.this::onConfirm);
            }
        });
    }

    @Override
    public void onConfirm() {
        // Stops the background service before finishing, so exiting also ends collection.
        CollectService.stop(this);
        finish();
    }

    /**
     * On first use a fragment is added, tagged with its class name, and the old one is hidden.
     * Later calls only hide and show. The else branch relies on currentFragment being non-null,
     * which holds because the first call always adds. A sign answer may come after onStop, so the
     * commit allows state loss; no instance state is saved anyway.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!fragment.isAdded()) {    // 先判断是否被add过
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.main_fragment, fragment, fragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(fragment);
        }
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

}
