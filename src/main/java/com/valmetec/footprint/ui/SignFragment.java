/*
 * Shows the outcome of a scan registration. The sign argument picks the success or failure icon,
 * text and colour, and the building name and time are filled from two static fields when the view
 * is built. While the view exists the fragment is subscribed to EventBus, and each EventMsg with
 * code 1002 overwrites those two texts with msg1 and msg2.
 */
package com.valmetec.footprint.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.BaseFragment;
import com.valmetec.footprint.util.EventMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫码登记结果页
 */
public class SignFragment extends BaseFragment {

    private ImageView img;
    private TextView textView;
    private TextView time;
    private TextView build_name;
    private boolean sign;



    @Override
    protected void initOnCreateView() {
        // Registered here and unregistered in onDestroyView; the two must stay paired.
        EventBus.getDefault().register(this);
        img = view.findViewById(R.id.img);
        textView = view.findViewById(R.id.text);
        time = view.findViewById(R.id.time);
        build_name = view.findViewById(R.id.build_name);
        // Arguments are read without a null check, so instances must come from newInstance; a
        // missing key falls back to false, which gives the failure layout.
        sign = getArguments().getBoolean("sign",false);
        if (sign){
            img.setImageResource(R.mipmap.sign_success);
            textView.setText("恭喜您，扫码登记成功！");
            textView.setTextColor(Color.parseColor("#34AF11"));

        }else {
            img.setImageResource(R.mipmap.sign_error);
            textView.setText("扫码成功，您非本楼员工！");
            textView.setTextColor(Color.parseColor("#D74A0E"));
        }
        // These values come from static fields, so the view shows whatever was last assigned to
        // them before it was created. Later scans reach the created view through EventMsg code
        // 1002 (setSignInfo).
        build_name.setText(buildName_text);
        time.setText(time_text);
    }


    @Override public int provideLayoutId() {
        return R.layout.fragment_sign;
    }


    /**
     * These are shared by every SignFragment instance and read only during initOnCreateView, so
     * they must be assigned before the fragment's view is created.
     */
    public static String buildName_text ;
    public static String time_text;
    public void  setSignInfo(String buildName, final String time){
        build_name.setText(buildName);
        this.time.setText(time);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }
    /**
     * Events are delivered on the main thread because setSignInfo writes to views; codes other
     * than 1002 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMsg message) {
        if (message.code==1002){
          setSignInfo(message.msg1,message.msg2);
        }
    }



    /**
     * Stores sign under the same key that initOnCreateView reads.
     */
    public static SignFragment newInstance(boolean sign) {
        final Bundle bundle = new Bundle();
        final SignFragment signFragment = new SignFragment();
        bundle.putBoolean("sign", sign);
        signFragment.setArguments(bundle);
        return signFragment;
    }
}
