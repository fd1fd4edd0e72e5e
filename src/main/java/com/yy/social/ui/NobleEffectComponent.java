/*
 * Hosts a noble effect layer. Each view creation inflates the layout and, while the activity is
 * valid, replaces the NobleLightController with a new one. The new controller gets the activity,
 * the bundle saved in onCreate and the effect container. Orientation changes are forwarded to the
 * controller, and it is destroyed with the component.
 */
package com.yy.social.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.noble.NobleLightController;
import com.yy.mobile.util.log.Logger2;

/**
 * <p> 贵族特效 layer  </p>
 */
public class NobleEffectComponent extends Component {
    private static final String TAG = NobleEffectComponent.class.getSimpleName();

    /**
     * Package-private copy of the bundle passed to onCreate; it is handed to each new controller
     * in onCreateView.
     */
    Bundle savedBundle;
    private View view;
    private NobleLightController effectPresenter;
    private RelativeLayout container;

    public static NobleEffectComponent createInstance(){
        Logger2.debug(TAG,"[NobleEffectComponent.newInstance()]");
        return new NobleEffectComponent();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG,"[NobleEffectComponent.newInstance()]");
        super.onCreate(savedInstanceState);
        savedBundle = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG,"[NobleEffectComponent.onCreateView()]");
        view = inflater.inflate(R.layout.fragment_noble_effect_social,container,false);
        this.container = (RelativeLayout) view.findViewById(R.id.fl_noble_effect);
        // If the activity check fails, no controller is built and any earlier controller is left
        // in place.
        if(checkActivityValid()){
            // The old controller is destroyed before its replacement is created, so each view
            // creation leaves only one controller alive.
            if (effectPresenter != null) {
                effectPresenter.destroy();
            }
            effectPresenter = new NobleLightController();
            // The context must be an Activity, or this cast throws.
            effectPresenter.setActivity(((Activity) getContext()));
            effectPresenter.init(savedBundle,this.container);
        }
        return view;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        Logger2.debug(TAG,"[onOrientationChanged.newInstance()]");
        super.onOrientationChanged(isLandscape);
        // Before the first valid view creation there is no controller, and orientation changes
        // only reach the base class.
        if (effectPresenter != null) {
            effectPresenter.onOrientationChanged(isLandscape);
        }
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG,"[NobleEffectComponent.onDestroy()]");
        super.onDestroy();
        if(effectPresenter != null) {
            // The controller lives until the component itself is destroyed, not just its view.
            effectPresenter.destroy();
        }
    }

}
