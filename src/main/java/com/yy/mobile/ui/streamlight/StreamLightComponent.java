/*
 * Hosts the stream-light display as a child component. newInstance stores the env value and the
 * hasActivity flag in the arguments bundle, and onCreateView reads them back, builds a full-size
 * RelativeLayout root and lets StreamLightFactory pick a controller for that env. The controller
 * then lays out the root, and the expand, pause, resume and view-destruction callbacks are passed
 * on to it.
 */
package com.yy.mobile.ui.streamlight;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.ui.basicchanneltemplate.component.Component;

public class StreamLightComponent extends Component {

    public static final String ENV_KEY = "env_key";

    public static final String HAS_ACTIVITY_KEY = "hasActivity_key";

    StreamLightBase streamLightController;

    public static StreamLightComponent newInstance(int env, boolean hasActivity) {
        StreamLightComponent component = new StreamLightComponent();
        Bundle arguments = new Bundle();
        arguments.putInt(ENV_KEY, env);
        arguments.putBoolean(HAS_ACTIVITY_KEY, hasActivity);
        component.setArguments(arguments);
        return component;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rootView = null;
        Bundle unWrappedArguments = getArguments();
        int env = 0;
        boolean hasActivity = false;
        // Without arguments the defaults are env 0 and hasActivity false.
        if (unWrappedArguments != null) {
            env = unWrappedArguments.getInt(ENV_KEY);
            hasActivity = unWrappedArguments.getBoolean(HAS_ACTIVITY_KEY);
        }
        rootView = new RelativeLayout(getActivity());
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        streamLightController = StreamLightFactory.getStreamLight(env, getChildFragmentManager());
        // The area lock is applied before the controller builds its layouts on the root.
        streamLightController.setAreaLocked(hasActivity);
        streamLightController.initLayouts(getActivity(), rootView);

        return rootView;
    }
    @Override
    public void onExpandChanged(boolean isExpand) {
        super.onExpandChanged(isExpand);
        // The controller exists only after onCreateView, so every forwarded callback checks it for
        // null first.
        if(streamLightController!=null) {
            streamLightController.setExpanded(isExpand);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(streamLightController!=null) {
            streamLightController.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(streamLightController!=null) {
            streamLightController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(streamLightController!=null) {
            streamLightController.resume();
        }
    }
}
