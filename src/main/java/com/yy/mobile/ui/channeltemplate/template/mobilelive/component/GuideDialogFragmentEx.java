package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A guide shown over the room from a layout: its confirm button closes it, and a binder may wire its views. As a
 * cover it fills the screen without dimming what is under it.
 */
public class GuideDialogFragmentEx extends DialogFragment {

    /** Wires the guide's views once they exist. */
    public interface GuideViewBinder {
        void setAckListener(GuidePageIndicator.AckListener listener);

        void bindView(View view);
    }

    private int layoutRes;
    private int confirmButtonId;
    private boolean cover;
    private GuideViewBinder binder;

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setConfirmButtonId(int confirmButtonId) {
        this.confirmButtonId = confirmButtonId;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public void setListener(GuideViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (cover && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cover && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        View confirm = view.findViewById(confirmButtonId);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
        if (binder != null) {
            binder.bindView(view);
        }
        return view;
    }
}
