/*
 * Asks the user to accept the user agreement and privacy policy, with the agreement title in the
 * message made tappable so it opens in WebViewActivity. Back press and outside taps cannot close
 * the prompt. Confirm notifies the listener and dismisses, while cancel only notifies the listener
 * and leaves the dialog showing, so the host decides what happens next. span stacks a click span,
 * a blue no-underline span and a text-appearance span over the same range, and LinkMovementMethod
 * sends taps on that range to the click span.
 */
package com.valmetec.footprint.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.valmetec.footprint.R;
import com.valmetec.footprint.ui.WebViewActivity;
import com.valmetec.footprint.util.ScreenUtil;
import com.valmetec.footprint.util.UIUtil;

/**
 * 请求同意用户协议及隐私政策
 */

public class RequestPrivacyDialog extends DialogFragment implements View.OnClickListener{

    private IOnDialogClickListener onDialogClickListener;

    public static RequestPrivacyDialog instance(boolean isForce) {

        Bundle bundle = new Bundle();
        RequestPrivacyDialog dialog = new RequestPrivacyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void showDialog(FragmentManager manager, IOnDialogClickListener onDialogClickListener) {
        final String tag = RequestPrivacyDialog.class.getName();
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored, and setCancelable(false) in onCreateView also blocks back
        // press, so only the two buttons respond.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_request_privacy, container, false);

        v.findViewById(R.id.bt_cancel).setOnClickListener(this);
        v.findViewById(R.id.bt_confirm).setOnClickListener(this);

        TextView textView = v.findViewById(R.id.tv_content);
        String str = "您在使用时空足迹App前，请认真阅读并充分理解《用户服务协议及隐私政策》。当您点击“同意”并开始使用产品，即表示您已理解并同" +
                "时该条款，该条款将构成对您具有法律约束力的文件。";
        textView.setText(str);
        // The range 23 to 36, end exclusive, covers the bracketed agreement title, from 《 at index
        // 23 to 》 at index 35. Any edit to the message shifts these offsets, so they must be
        // recounted.
        span(textView, 23, 36, new SpannableString(textView.getText().toString()));

        setCancelable(false);

        return v;
    }

    /**
     * Paints its range blue and turns the underline off for that range.
     */
    private static class NoUnderlineSpan extends UnderlineSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Wraps a View.OnClickListener as a ClickableSpan so a lambda can handle the tap; the TextView
     * is passed in as the widget.
     */
    private static class Clickable extends ClickableSpan implements View.OnClickListener{

        private final View.OnClickListener mListener;

        Clickable(View.OnClickListener l){
            this.mListener = l;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    private void span(TextView textView, int start, int end, SpannableString spanStr){
        // A tap opens the agreement page in WebViewActivity, started from the host activity.
        Clickable clickable = new Clickable(v -> WebViewActivity.start(getActivity(),
                "https://privacy.example/agreement-20200313.html"));
        spanStr.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
        // With an inclusive end, any text inserted right after the range would also take this
        // span's styling.
        spanStr.setSpan(noUnderlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getActivity(), R.style.blue_click_text);

        spanStr.setSpan(textAppearanceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanStr);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ScreenUtil.getScreenWidth() - UIUtil.dp(80);
            window.setAttributes(params);
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_kr);
        }


    }

    @Override
    public void onDestroy() {
        // Releases the listener with the fragment; onClick checks it for null.
        onDialogClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                if (onDialogClickListener != null) {
                    // Cancel does not dismiss: the dialog stays until the host removes it or the
                    // user presses confirm.
                    onDialogClickListener.onCancel();
                }
                break;
            case R.id.bt_confirm:
                if (onDialogClickListener != null) {
                    onDialogClickListener.onConfirm();
                    
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }

    }

    /**
     * Replaces the listener without adding the fragment, which is needed after recreation because
     * fields are not restored.
     */
    public void setIDismiss(IOnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * onCancel is reported while the dialog stays open, whereas onConfirm is followed by
     * dismissal.
     */
    public interface IOnDialogClickListener {

        void onConfirm();
        void onCancel();

    }
}
