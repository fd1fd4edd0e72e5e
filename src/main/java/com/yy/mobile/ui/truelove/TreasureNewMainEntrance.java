package com.yy.mobile.ui.truelove;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;

/**
 * The true-love treasure page: a popup at the bottom of the room showing the web page given as the argument "url".
 */
public class TreasureNewMainEntrance extends DialogFragment implements ITreasureNewMainEntrance {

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
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(View.generateViewId());
        String url = getArguments() != null ? getArguments().getString("url") : null;
        WebViewFragmentApi webApi = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
        if (url != null && webApi != null) {
            getChildFragmentManager().beginTransaction()
                    .add(content.getId(), webApi.createWebViewFragment(url, true, null, false))
                    .commitAllowingStateLoss();
        }
        return content;
    }
}
