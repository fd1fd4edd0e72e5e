/*
 * Shows a gift stream inside a RelativeLayout container. Each view creation inflates the layout,
 * obtains a stream presenter from StreamLightFactory and lets it build its layouts in that
 * container. The presenter is released when the view is destroyed.
 */
package com.yy.social.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.streamlight.StreamLightBase;
import com.yy.mobile.ui.streamlight.StreamLightFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftCore;

public class GiftStreamComponent extends Component {

    private View streamView;
    private StreamLightBase streamPresenter;
    private RelativeLayout streamContainer;

    public static GiftStreamComponent createInstance() {
        return new GiftStreamComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        streamView = inflater.inflate(R.layout.fragment_giftstream_view, container, false);
        // The view with this id must be a RelativeLayout, or the cast throws.
        streamContainer = (RelativeLayout) streamView.findViewById(R.id.gift_stream_component);
        // A presenter is requested with a literal 0 and this component's child fragment manager,
        // so any fragments the presenter adds belong to this component.
        streamPresenter = StreamLightFactory.getStreamLight(0, getChildFragmentManager());
        streamPresenter.initLayouts(getContext(), streamContainer);
        return streamView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (streamPresenter != null) {
            // Release is tied to the view lifecycle; the field keeps the released presenter until
            // the next onCreateView assigns a new one.
            streamPresenter.release();
        }
    }
}
