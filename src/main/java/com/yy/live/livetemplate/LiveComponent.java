package com.yy.live.livetemplate;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.basic.BasicModuleBase;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.LiveModuleManager;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore;
import com.yy.mobile.ui.entmoduleconfig.ModuleInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the live modules of the room (gifts, nobles, red packets, votes...): it builds each
 * enabled module of IModuleConfigCore by class name, gives it three container views stacked over
 * the room, and passes on the room's lifecycle to the modules attached to it.
 */
public class LiveComponent extends Component {

    /**
     * The statistics property modules report with; key1 holds the channel's top sid.
     */
    public static final Property statisticProperty = new Property();

    public static final Property STATISTIC_LABEL = statisticProperty;

    private static final int CONTAINER_COUNT = 3;

    private final Map<String, BasicModuleBase> modules = new LinkedHashMap<>();
    private final List<BasicModuleBase> attachedModules = new ArrayList<>();
    private SparseArrayCompat<ViewGroup> containers;
    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        if (ICoreManagerBase.getChannelLinkCore() != null && ICoreManagerBase.getChannelLinkCore().getChannelInfo() != null) {
            statisticProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        containers = new SparseArrayCompat<>();
        for (int slot = 0; slot < CONTAINER_COUNT; slot++) {
            RelativeLayout slotView = new RelativeLayout(inflater.getContext());
            slotView.setId(View.generateViewId());
            root.addView(slotView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            containers.put(slot, slotView);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IModuleConfigCore configCore = ICoreManagerBase.getCore(IModuleConfigCore.class);
        if (configCore == null) {
            return;
        }
        for (ModuleInfo info : new ArrayList<>(configCore.getModules())) {
            if (!info.moduleEnabled || modules.containsKey(info.moduleName)) {
                continue;
            }
            BasicModuleBase module = LiveModuleManager.getModule(info.moduleClass);
            if (module != null) {
                BasicModuleHost host = new BasicModuleHost();
                host.setFragment(this);
                host.setSavedState(savedState);
                host.setContainers(containers);
                module.attachHost(host, info.moduleName);
                modules.put(info.moduleName, module);
                attachModule(module);
            }
        }
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    public BasicModuleBase findChildModule(String moduleName) {
        return modules.get(moduleName);
    }

    /**
     * The module gets the room's lifecycle from now on.
     */
    public void attachModule(BasicModuleBase module) {
        if (!attachedModules.contains(module)) {
            attachedModules.add(module);
        }
    }

    /**
     * The modules get no more of the room's lifecycle until attached again.
     */
    public void detachModule() {
        attachedModules.clear();
    }

    private List<BasicModuleBase> attached() {
        return new ArrayList<>(attachedModules);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BasicModuleBase module : modules.values()) {
            module.onResume();
        }
        for (BasicModuleBase module : attached()) {
            module.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BasicModuleBase module : attached()) {
            module.onHide();
        }
        for (BasicModuleBase module : modules.values()) {
            module.onPause();
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        for (BasicModuleBase module : attached()) {
            module.onVisibilityChanged(isLandscape);
        }
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState) {
        for (BasicModuleBase module : attached()) {
            module.onConnectivityChanged(oldState, newState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (BasicModuleBase module : modules.values()) {
            module.onDestroy();
        }
        modules.clear();
        attachedModules.clear();
    }
}
