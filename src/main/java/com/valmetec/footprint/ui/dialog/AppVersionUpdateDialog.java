/*
 * Shows a centred confirm/cancel prompt whose text and cancel button depend on a force flag that
 * instance() stores in the fragment arguments. showDialog schedules the add with a commit that
 * tolerates state loss, then stores the listener. The commit runs later, so the listener is
 * already set when onCreateView and the click handlers run. In forced mode the cancel button and
 * divider are hidden, and back press cannot close the dialog, so confirm is the only way out. Each
 * button click reports to the listener, if one is set, and then dismisses.
 */
package com.valmetec.footprint.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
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
import com.valmetec.footprint.util.ScreenUtil;
import com.valmetec.footprint.util.UIUtil;

/**
 * 应用版本更新
 */

public class AppVersionUpdateDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Set by showDialog or setIDismiss and cleared in onDestroy, so onClick checks it for null
     * before use.
     */
    private IOnDialogClickListener onDialogClickListener;

    public static AppVersionUpdateDialog instance(boolean isForce) {

        Bundle bundle = new Bundle();
        // The flag is kept in the arguments rather than a field so it is still there when the
        // framework recreates the fragment.
        bundle.putBoolean("isForce", isForce);
        AppVersionUpdateDialog dialog = new AppVersionUpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void showDialog(FragmentManager manager, IOnDialogClickListener onDialogClickListener) {
        final String tag = AppVersionUpdateDialog.class.getName();
        // The class name is used as the tag, so the fragment can be found by tag once it is added.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps never close it; whether back press can is decided later by setCancelable in
        // onCreateView.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_app_update, container, false);

        v.findViewById(R.id.bt_cancel).setOnClickListener(this);
        v.findViewById(R.id.bt_confirm).setOnClickListener(this);

        // Falls back to false, the optional-update case, when the key is absent.
        Boolean isForce = getArguments().getBoolean("isForce");
        TextView textView = v.findViewById(R.id.tv_content);
        textView.setText(UIUtil.getString(isForce ? R.string.app_update_fource : R.string.app_update));
        v.findViewById(R.id.bt_cancel).setVisibility(isForce ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.line).setVisibility(isForce ? View.GONE : View.VISIBLE);
        // In forced mode setCancelable(false) blocks back press, which, together with the hidden
        // cancel button, leaves confirm as the only exit.
        setCancelable(!isForce);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // The width is the screen width less UIUtil.dp(80), centred. For example, if dp(80)
            // returns 240 on a 1080px-wide screen, the dialog is 840px wide.
            params.width = ScreenUtil.getScreenWidth() - UIUtil.dp(80);
            window.setAttributes(params);
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_kr);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the host-supplied listener so the fragment does not hold on to it after
        // destruction.
        onDialogClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancel();
                }
                break;
            case R.id.bt_confirm:
                if (onDialogClickListener != null) {
                    onDialogClickListener.onConfirm();
                    
                }
                break;
            default:
                break;
        }
        // Runs after the listener call for every click, including unmatched ids; the state-loss
        // variant still works after the host has saved its state.
        dismissAllowingStateLoss();

    }

    /**
     * Replaces the listener without adding the fragment, which is needed after recreation because
     * fields are not restored with the fragment.
     */
    public void setIDismiss(IOnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Both callbacks are invoked from onClick just before the dialog dismisses itself.
     */
    public interface IOnDialogClickListener {

        void onConfirm();
        void onCancel();

    }
}
