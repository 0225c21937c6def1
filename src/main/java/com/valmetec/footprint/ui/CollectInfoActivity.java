package com.valmetec.footprint.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.BaseActivity;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.inter.AreaFragmentCallback;
import com.valmetec.footprint.ui.dialog.AreaDialogFragment;
import com.valmetec.footprint.util.AiToast;
import com.valmetec.footprint.util.UIUtil;
import com.valmetec.footprint.util.UserManager;

/**
 * 信息收集页。登录后没有姓名的用户在这里填写姓名、所在区域和工作单位
 */
public class CollectInfoActivity extends BaseActivity implements View.OnClickListener, AreaFragmentCallback {

    EditText et_name;
    TextView tv_area;
    EditText et_company;

    /**
     * The district and street last chosen in AreaDialogFragment; null until one is chosen.
     */
    String area;
    String street;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CollectInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_info);
        et_name = findViewById(R.id.et_name);
        tv_area = findViewById(R.id.tv_area);
        et_company = findViewById(R.id.et_company);
        tv_area.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_area:
                AreaDialogFragment.newInstance().show(getSupportFragmentManager());
                break;
            case R.id.tv_commit:
                commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAreaSelectCallback(String area, String street) {
        this.area = area;
        this.street = street;
        tv_area.setText(area + " " + street);
    }

    /**
     * The checks run in order: name, area, company. The first failure shows a toast and returns
     * without a request. On success collection is marked finished and the main page opens with the
     * details the server stored.
     */
    private void commit() {
        String name = et_name.getText().toString().trim();
        if (UIUtil.isEmpty(name)) {
            AiToast.toast("请输入姓名");
            return;
        }
        if (UIUtil.isEmpty(area)) {
            AiToast.toast("请选择所在区域");
            return;
        }
        String company = et_company.getText().toString().trim();
        if (UIUtil.isEmpty(company)) {
            AiToast.toast("请输入工作单位");
            return;
        }

        UserDetailInfo info = new UserDetailInfo();
        info.name = name;
        info.district = area;
        info.street = street;
        info.companyId = company;
        ApiFactory.userAPI()
                .saveUserInfo(info)
                .compose(Transformers.switchSchedulers())
                .map(Transformers.data())
                .subscribe(new SimpleSubscriber<UserDetailInfo>() {
                    @Override
                    public void onSuccess(UserDetailInfo result) {
                        UserManager.getInstance().setCollectFinish(true);
                        MainActivity.start(CollectInfoActivity.this, result);
                        finish();
                    }
                });
    }
}
