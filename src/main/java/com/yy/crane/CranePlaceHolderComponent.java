/*
 * Placeholder component that hands its container to the Small plugin framework. onCreateView
 * starts the plugin with the configured action, and onDestroy sends a stop action. setActionName
 * must be called before the view is created for the choice to take effect. Only two start actions
 * are accepted; any other is logged and nothing is started. It also handles a profile core event
 * by opening the private chat popup.
 */
package com.yy.crane;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.android.small.Small;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

/**
 * Small 模块占位组件
 * 创建界面时拉起Small，销毁时关闭Small
 */
public class CranePlaceHolderComponent extends Component {

    private static final String TAG = "CranePlaceHolderComponent";
    /**
     * Defaults to the plain start action. setActionName can switch it to the player variant before
     * onCreateView runs.
     */
    private String actionName = "CRANE_START_ACTION"; // 默认的跳转action

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "CranePlaceHolderComponent created, action: %s", actionName);
    }

    @Override
    public void onDestroy() {
        // The stop intent is sent whichever start action was configured, even when an unsupported
        // action meant nothing was started.
        Small.startAction(new Intent("CRANE_STOP_ACTION"), getActivity(), null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if ("CRANE_START_ACTION".equals(actionName) || "CRANE_START_PLAYER_ACTION".equals(actionName)) {
            // The component host is stored as the container's tag before Small receives the
            // container. The container must be non-null on this path.
            container.setTag(getComponentHost());
            Small.startAction(new Intent(actionName), getActivity(), container);
        } else {
            Logger2.warn(TAG, "Unsupported action: %s", actionName);
        }
        // No view of its own is returned; the container was passed to Small instead.
        return null;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * 拉起“私信”界面
     */
    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showPrivateChatFragment(long uid) {
        // isChatDismissed is static and shared with other private chat components. Setting it to
        // true here means later events are ignored until something resets it.
        if (getComponentHost() != null && !AbstractPrivateChatComponent.isChatDismissed) {
            AbstractPrivateChatComponent.isChatDismissed = true;
            PrivateChatComponent component = getComponentHost().findComponent(PrivateChatComponent.class);
            // An already added component is not shown again. The popup is seeded with
            // PrivateChatCore's last message and the given uid before show.
            if (!component.isAdded()) {
                PrivateChatCore privateChatCore = ICoreManagerBase.getCore(PrivateChatCore.class);
                component.initData(privateChatCore.getLastMessage(), uid);
                component.show(getFragmentManager(), "AbstractPrivateChatComponent");
            }
        }
    }

}
