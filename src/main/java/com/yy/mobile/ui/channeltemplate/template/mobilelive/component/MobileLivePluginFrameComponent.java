/*
 * Hosts the plugin center inside a frame built in code. onCreateView creates a full-size
 * RelativeLayout, and initPluginCenter adds an inner full-size layout and hands it to a
 * PluginCenterHost. Pause, resume and destroy are passed on to that host. A static getInstance
 * keeps one shared component until resetInstance clears it.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.plugincenter.PluginCenterHost;

public class MobileLivePluginFrameComponent extends Component {
    RelativeLayout frameLayout;

    PluginCenterHost pluginCenterController;
    /**
     * Created lazily on the first getInstance call. resetInstance only drops the reference and
     * does not destroy the component.
     */
    private static MobileLivePluginFrameComponent instance;

    public static MobileLivePluginFrameComponent getInstance() {
        if (instance == null) {
            instance = new MobileLivePluginFrameComponent();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is created without a parent, so its full-size layout params are set on the
        // frame itself and apply once the container adds it.
        frameLayout = new RelativeLayout(getContext());
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initPluginCenter(frameLayout);
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pluginCenterController != null) {
            pluginCenterController.destroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (pluginCenterController != null) {
            pluginCenterController.onHostPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pluginCenterController != null) {
            pluginCenterController.onHostResume();
        }
    }

    /**
     * Nests a second full-size layout inside the frame so the plugin center host owns a container
     * of its own, rather than the view returned from onCreateView.
     */
    private void initPluginCenter(ViewGroup frameLayout) {
        Log.i("jdoe", "initPluginCenter");
        RelativeLayout pluginCenterLayout = new RelativeLayout(this.getContext());
        frameLayout.addView(pluginCenterLayout, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pluginCenterController = new PluginCenterHost();
        pluginCenterController.init(this.getActivity(), pluginCenterLayout);

    }

    /**
     * The next getInstance call after this builds a new component. The old one stays alive as long
     * as anything else still holds it.
     */
    public static void resetInstance() {
        instance = null;
    }
}
