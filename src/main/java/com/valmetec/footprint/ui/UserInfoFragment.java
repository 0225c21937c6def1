/*
 * Shows the signed-in user's profile and a radar chart page. User detail comes from the user_info
 * argument or, if that is absent, from the userInfo API, and either path ends in bindData.
 * bindData fills the text views, saves id and companyId to preferences, then loads a local chart
 * page into a WebView that already has the ChartDataBridge interface. Opening the view also starts
 * CollectService and, from API 23, asks to be exempt from battery optimisation. Confirming the
 * exit dialog stops the service and closes the activity.
 */
package com.valmetec.footprint.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.BaseFragment;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.inter.AppChartJavaScriptInterface;
import com.valmetec.footprint.service.CollectService;
import com.valmetec.footprint.ui.dialog.ExitDialog;
import com.valmetec.footprint.util.UIUtil;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener , ExitDialog.IOnDialogClickListener {
    TextView tv_name;
    TextView tv_phone;
    TextView tv_address;
    TextView tv_work;
    WebView wb_chart;

    @Override protected void initOnCreateView() {
        // Arguments must be set, as newInstance does; a null user_info is allowed and triggers a
        // network fetch instead.
        UserDetailInfo userDetailInfo = (UserDetailInfo) getArguments().getSerializable("user_info");
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_address = view.findViewById(R.id.tv_address);
        tv_work = view.findViewById(R.id.tv_work);
        wb_chart = view.findViewById(R.id.wb_chart);
        configWebView(wb_chart);
        view.findViewById(R.id.ll_private).setOnClickListener(this);
        // The bridge is added here, before bindData loads the chart page, because a JavaScript
        // interface becomes visible only to pages loaded after it is added.
        wb_chart.addJavascriptInterface(new AppChartJavaScriptInterface(), "ChartDataBridge");
        CollectService.startTaskService(getActivity());
        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoringBatteryOptimizations();
        }
        if (userDetailInfo != null) {
            bindData(userDetailInfo);
        } else {
            requestUserInfo();
        }
    }

    @Override public int provideLayoutId() {
        return R.layout.fragment_user_info;
    }

    public static UserInfoFragment newInstance(UserDetailInfo userDetailInfo) {
        final Bundle bundle = new Bundle();
        final UserInfoFragment userInfoFragment = new UserInfoFragment();
        bundle.putSerializable("user_info", userDetailInfo);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    /**
     * 请求用户信息API
     */
    private void requestUserInfo() {
        // data() unwraps the response so that bindData receives the UserDetailInfo directly.
        ApiFactory.userAPI().userInfo().compose(Transformers.switchSchedulers()).map(Transformers.<UserDetailInfo>data()).subscribe(new SimpleSubscriber<UserDetailInfo>() {
            @Override public void onSuccess(UserDetailInfo userDetailInfo) {
                bindData(userDetailInfo);
            }
        });
    }

    /**
     * 绑定用户数据
     */
    private void bindData(UserDetailInfo info) {
        tv_name.setText(info.name);
        tv_phone.setText(minifyPhone(info.phoneNumber));
        // The address is district, street and companyId joined by single spaces; companyId also
        // fills tv_work.
        tv_address.setText(String.format("%s %s %s", info.district, info.street, info.companyId));
        tv_work.setText(info.companyId);
        // 保存用户信息
        SharedPreferences userSp = getActivity().getSharedPreferences("elens.footprint.user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userSp.edit();
        edit.putString("id", info.id);
        edit.putString("companyId", info.companyId);
        // commit() writes synchronously on the calling thread, so the values are stored before the
        // method continues.
        edit.commit();
        // 加载雷达图页面
        UIUtil.postDelayed(new Runnable() {
            @Override public void run() {
                wb_chart.loadUrl("file:///android_asset/app-radar-chart/index.html");
            }
        }, 300);
    }

    /**
     * Masks characters 3 to 6 of numbers longer than 8 characters, so 13812345678 becomes
     * 138xxxx5678. Empty input gives an empty string, and input of 8 or fewer characters is
     * returned unchanged.
     */
    public String minifyPhone(String number) {
        if (UIUtil.isEmpty(number)) return "";
        if (number.length() <= 8) return number;
        StringBuilder builder = new StringBuilder(number);
        builder.replace(3, 7, "xxxx");
        return builder.toString();
    }

    /**
     * A 15-character id has positions 6 to 11 replaced by six x. Any other length has positions 6
     * to 13 replaced by eight x, so an 18-character id keeps its first six and last four
     * characters.
     */
    public String minifyidNumber(String idNumber) {
        if (UIUtil.isEmpty(idNumber)) return "";
        StringBuilder builder = new StringBuilder(idNumber);
        if (builder.length() == 15) {
            builder.replace(6, 12, "xxxxxx");
        } else {
            builder.replace(6, 14, "xxxxxxxx");
        }
        return builder.toString();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                // This fragment is passed as the dialog listener, so confirming reaches onConfirm,
                // which stops collection and finishes the host activity.
                ExitDialog.instance().showDialog(getChildFragmentManager(), this);
                break;
            case R.id.ll_private:
                WebViewActivity.start(getActivity(), "https://app.example/agreement-20200313.html");
                break;
            default:
                break;
        }
    }

    public void configWebView(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setSavePassword(false);
        settings.setBuiltInZoomControls(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The mixed-content setter needs API 21; this guard applies it only from API 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(-1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
    }

    @Override public void onConfirm() {
        CollectService.stop(getActivity());
        getActivity().finish();
    }


    //判断应用是否在电池优化白名单中，不在则请求加入
    private boolean isIgnoringBatteryOptimizations() {
        // Returns the state from before any request. When the app is not exempt, it opens the
        // system request screen for this package, and the outcome of that screen is not read here.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            }
        }
        return isIgnoring;
    }
}
