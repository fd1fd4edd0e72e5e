/*
 * Shows a guide overlay that removes itself from its parent when tapped, or 2000 ms after its view
 * is created, whichever happens first.
 */
package com.yy.live.module.nobleemotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;

public class NobleEmotionGuide extends Component {

    private View guideView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guideView = inflater.inflate(R.layout.noble_emotion_guide_layout, null);

        guideView.setOnClickListener(guideClickListener);

        // The checks make this a no-op once getView() is null or already detached, for example
        // after a tap removed it.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && getView().getParent() != null) {
                    ((ViewGroup) getView().getParent()).removeView(guideView);
                }
            }
        }, 2000);

        return guideView;
    }

    private View.OnClickListener guideClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getView() != null && getView().getParent() != null) {
                ((ViewGroup) getView().getParent()).removeView(v);
            }
        }
    };


}
