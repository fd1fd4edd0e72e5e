package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.LiveBehaviorListener;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewShowPresenter;

/**
 * Lets the anchor choose how to open the live (phone camera, a second phone, an outside device, voice); the preview
 * is told the mode and the start button's text.
 */
public class SelectOpenLiveModeComponent extends BasePopupComponent {

    private static final int[] MODES = {MobileLivePreviewShowPresenter.OPEN_MODE_3, MobileLivePreviewShowPresenter.OPEN_MODE_1,
            MobileLivePreviewShowPresenter.OPEN_MODE_2, MobileLivePreviewShowPresenter.OPEN_MODE_4};
    private static final String[] LABELS = {"开始直播", "开始双手机直播", "开始外接设备直播", "开始语音直播"};

    public static SelectOpenLiveModeComponent newInstance() {
        return new SelectOpenLiveModeComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < MODES.length; i++) {
            final int mode = MODES[i];
            final String label = LABELS[i];
            TextView item = new TextView(inflater.getContext());
            item.setText(label);
            item.setPadding(48, 32, 48, 32);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveBehaviorListener preview = getTemplate() == null ? null : getTemplate().getBehavior(LiveBehaviorListener.class);
                    if (preview != null) {
                        preview.onShowUpdated(mode, label);
                    }
                    hideSelf();
                }
            });
            list.addView(item);
        }
        return list;
    }
}
