package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;

/**
 * Lets the anchor change the picture quality of the live (standard, high, super); the media core restarts the
 * stream at the chosen level.
 */
public class MobileLiveChangeQualityComponent extends BasePopupComponent {

    private static final String[] QUALITIES = {"标清", "高清", "超清"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup group = new RadioGroup(inflater.getContext());
        group.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < QUALITIES.length; i++) {
            RadioButton button = new RadioButton(inflater.getContext());
            button.setId(i + 1);
            button.setText(QUALITIES[i]);
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                ICoreManagerBase.getMediaCore().changeVideoQuality(checkedId);
                hideSelf();
            }
        });
        return group;
    }
}
