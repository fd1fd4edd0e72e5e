package com.yy.mobile.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A status page put in a screen's status container: an optional progress or icon above a tip. A click on the page
 * goes to the load listener, so the host can load again.
 */
public abstract class AbsStatusFragment extends Fragment implements IStatusFragment {

    protected static final String ARG_TIP = "status_tip";
    protected static final String ARG_ICON = "status_icon";
    protected static final String ARG_TEXT = "status_text";

    private View.OnClickListener loadListener;

    @Override
    public void setLoadListener(View.OnClickListener listener) {
        this.loadListener = listener;
    }

    public View.OnClickListener getLoadListener() {
        return loadListener;
    }

    /** The tip shown when the arguments give none. */
    protected abstract CharSequence getDefaultTip();

    /** Whether a progress wheel is shown above the tip. */
    protected boolean showsProgress() {
        return false;
    }

    protected static Bundle arguments(int tip, int icon, String text) {
        Bundle args = new Bundle();
        args.putInt(ARG_TIP, tip);
        args.putInt(ARG_ICON, icon);
        args.putString(ARG_TEXT, text);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        if (showsProgress()) {
            page.addView(new ProgressBar(inflater.getContext()));
        } else if (args.getInt(ARG_ICON) != 0) {
            ImageView icon = new ImageView(inflater.getContext());
            icon.setImageResource(args.getInt(ARG_ICON));
            page.addView(icon);
        }
        TextView tip = new TextView(inflater.getContext());
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (!TextUtils.isEmpty(args.getString(ARG_TEXT))) {
            tip.setText(args.getString(ARG_TEXT));
        } else if (args.getInt(ARG_TIP) != 0) {
            tip.setText(args.getInt(ARG_TIP));
        } else {
            tip.setText(getDefaultTip());
        }
        page.addView(tip);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    loadListener.onClick(v);
                }
            }
        });
        return page;
    }
}
