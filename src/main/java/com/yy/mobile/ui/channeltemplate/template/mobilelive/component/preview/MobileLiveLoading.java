package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.yy.mobile.ui.basicchanneltemplate.component.Component;

/**
 * What the anchor's room shows while a voice live gets ready: a spinner.
 */
public class MobileLiveLoading extends Component {

    public static MobileLiveLoading newInstance() {
        return new MobileLiveLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }
}
