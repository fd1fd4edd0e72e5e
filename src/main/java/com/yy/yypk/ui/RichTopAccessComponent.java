/*
 * Hosts a RichTopAccess view inside a live-room component. onCreate keeps the saved state, and
 * onCreateView inflates the layout, then builds and initializes RichTopAccess into the container
 * when the activity is valid. Orientation changes are forwarded to it, and it is destroyed with
 * the view.
 */
package com.yy.yypk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.richtop.RichTopAccess;
import com.yy.mobile.util.log.Logger2;

public class RichTopAccessComponent extends Component {
    private static final String TAG = RichTopAccessComponent.class.getSimpleName();
    private ViewGroup richTopContainer;
    private View rootView;
    private RichTopAccess richTopAccess;
    private Bundle savedBundle;

    public static RichTopAccessComponent newInstance() {
        return new RichTopAccessComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG,"RichTopAccessComponent onCreate");
        super.onCreate(savedInstanceState);
        // Kept because initView in onCreateView uses the state from onCreate, not the bundle
        // passed to onCreateView.
        savedBundle=savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info(TAG,"RichTopAccessComponent onCreateView");
        rootView = inflater.inflate(R.layout.fragment_richtop_view, container, false);
        richTopContainer=(ViewGroup) rootView.findViewById(R.id.rich_top_access_fragment);
        // If the activity check fails, richTopAccess stays null and the later callbacks skip it.
        if (checkActivityValid()){
            richTopAccess = new RichTopAccess(RichTopAccess.EnvType.LIVE);
            // Pending text is cleared and the activity attached before initView builds into the
            // container.
            richTopAccess.setPendingText("");
            richTopAccess.attachActivity(getActivity());
            richTopAccess.initView(savedBundle,richTopContainer);
        }
        return rootView;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        Logger2.info(TAG, "onOrientationChanged isLandscape:" + isLandscape);
        super.onOrientationChanged(isLandscape);
        if (richTopAccess != null){
            richTopAccess.onOrientationChanged(isLandscape);
        }
    }

    @Override
    public void onDestroyView() {
        Logger2.info(TAG,"RichTopAccessComponent onDestroyView");
        super.onDestroyView();
        if (richTopAccess != null){
            richTopAccess.destroy();
            // Clearing the field lets a later onCreateView build a fresh instance and makes
            // orientation callbacks after destruction no-ops.
            richTopAccess = null;
        }
    }


}
