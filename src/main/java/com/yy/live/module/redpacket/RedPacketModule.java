/*
 * Hosts the red packet UI. attachHost creates a full-size RelativeLayout with a fixed id inside
 * container 0 and passes it, with the activity, to the controller from
 * RedPacketController.getInstance(). onDestroy releases that controller before the base teardown.
 * Setup runs only when component is non-null; otherwise the controller stays null and onDestroy
 * skips the release. Orientation changes are ignored.
 */
package com.yy.live.module.redpacket;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.mobile.ui.redpacket.RedPacketController;

/**
 * <p>
 * 红包模块，业务逻辑，红包的开启和关闭都收到该模块的管理
 */
public class RedPacketModule extends ELBasicModule {

    ViewGroup rootContainer;
    public RedPacketController redPacketController;
    ViewGroup redPacketContainer;


    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        rootContainer = host.getContainer(0);
        if (component != null) {
            redPacketContainer = new RelativeLayout(component.getContext());
            redPacketContainer.setId(R.id.redpacket_container_layout_entlive_module);
            // Uses the component's context for the view but passes the module's activity to the
            // controller.
            redPacketContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootContainer.addView(redPacketContainer);
            redPacketController = RedPacketController.getInstance();
            redPacketController.init(activity, redPacketContainer);
        }
    }

    @Override
    public void onDestroy() {
        if (redPacketController != null) {
            redPacketController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {

    }


}
