package com.yy.mobile.ui.richtop.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.richtop.core.RichTopCore;

/**
 * The channel's contribution page over the room: the rank (the live rank when the channel has one, else the week
 * rank with the user's own gifts) and the live gift record, one tab each. It closes on onHideRichTopFragment.
 */
public class RichTopFragment extends DialogFragment {

    private FrameLayout content;

    public static RichTopFragment newInstance() {
        return new RichTopFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(inflater.getContext());
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(inflater.getContext());
        content.setId(View.generateViewId());
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addTab(tabs, R.string.channel_contribution, new Runnable() {
            @Override
            public void run() {
                RichTopCore core = ICoreManagerBase.getCore(RichTopCore.class);
                showPage(core.isRichTopEnabled() ? RichTopLiveFragment.newInstance() : RichTopComponent.newInstance());
            }
        });
        addTab(tabs, R.string.channel_contribution_current, new Runnable() {
            @Override
            public void run() {
                showPage(RichTopGiftRecordComponent.newInstance());
            }
        });
        tabs.getChildAt(0).performClick();
        return root;
    }

    private void addTab(LinearLayout tabs, int title, final Runnable open) {
        TextView tab = new TextView(tabs.getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.run();
            }
        });
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void showPage(Fragment page) {
        getChildFragmentManager().beginTransaction().replace(content.getId(), page).commitAllowingStateLoss();
    }

    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onHideRichTopFragment() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        super.onDestroy();
    }
}
