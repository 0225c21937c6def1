/*
 * Shows a centred confirm/cancel prompt that reports only confirmation. Cancel simply dismisses,
 * while confirm calls the listener and then dismisses. Back press and outside taps can also close
 * it, and neither reaches the listener. showDialog adds the fragment with a state-loss-tolerant
 * commit and stores the listener, which is kept until onDestroy.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.valmetec.footprint.R;
import com.valmetec.footprint.util.ScreenUtil;
import com.valmetec.footprint.util.UIUtil;

/**
 * 应用退出
 */

public class ExitDialog extends DialogFragment implements View.OnClickListener{

    private IOnDialogClickListener onDialogClickListener;

    public static ExitDialog instance() {

        return new ExitDialog();
    }

    public void showDialog(FragmentManager manager, IOnDialogClickListener onDialogClickListener) {
        final String tag = ExitDialog.class.getName();
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps close the dialog, and setCancelable(true) in onCreateView also allows back
        // press; neither path notifies the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_common, container, false);

        v.findViewById(R.id.bt_cancel).setOnClickListener(this);
        v.findViewById(R.id.bt_confirm).setOnClickListener(this);

        setCancelable(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // Sized like the other prompts: centred, at the screen width less UIUtil.dp(80).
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
                dismissAllowingStateLoss();
                break;
            case R.id.bt_confirm:
                if (onDialogClickListener != null) {
                    // Called before dismissal, so the host reacts while the dialog is still
                    // attached.
                    onDialogClickListener.onConfirm();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }

    }

    /**
     * Needed after recreation, because the listener field is not restored with the fragment.
     */
    public void setIDismiss(IOnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Has a single method, because cancellation is handled inside the dialog and never reported.
     */
    public interface IOnDialogClickListener {

        void onConfirm();

    }
}
