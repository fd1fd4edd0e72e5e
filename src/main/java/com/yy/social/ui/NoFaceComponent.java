/*
 * Loads live modules by name into a view with a top and a bottom container. The factory fills the
 * module name list, onCreate keeps the saved state, and onCreateView posts a runner. That runner
 * loads one module per run through LiveModuleManager, attaches it to a host holding this fragment,
 * the saved state and both containers, and stores it in moduleMap. It then reposts itself every
 * INTERVAL ms until the list is done. Lifecycle, orientation and connectivity callbacks fan out to
 * every stored module. onDestroyView destroys the modules and rewinds the index, and onDestroy
 * empties the map.
 */
package com.yy.social.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.BasicModuleBase;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.LiveModuleManager;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoFaceComponent extends Component {

    private static final String TAG = NoFaceComponent.class.getSimpleName();

    /**
     * Delay in milliseconds between loading one module and the next.
     */
    private static final int INTERVAL = 100;

    /**
     * Position in moduleNames of the next module to load; reset to 0 in onDestroyView so a new
     * view loads the list again from the start.
     */
    private int moduleIndex = 0;

    private List<String> moduleNames = new ArrayList<>();

    /**
     * Keyed by the short module name, so loading the same name again replaces the earlier entry.
     */
    private Map<String, BasicModuleBase> moduleMap = new HashMap<>();

    private ViewGroup rootView;

    private ViewGroup topContainer;

    private ViewGroup bottomContainer;

    private Bundle savedState;

    public static NoFaceComponent createInstance() {
        Logger2.debug(TAG, "[NoFaceComponent.newInstance()]");
        NoFaceComponent noFaceComponent = new NoFaceComponent();
        // Module names are only added here, so an instance made with the plain constructor has an
        // empty list and its runner loads nothing.
        noFaceComponent.fireModules();
        return noFaceComponent;
    }

    private void fireModules() {
        Logger2.debug(TAG, "[NoFaceComponent.fireModules()]");
        // Prefixed at run time, this becomes the class name
        // "com.yy.live.module.chatmodule.ChatModule".
        moduleNames.add("chatmodule.ChatModule");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "[NoFaceComponent.onCreate()]");
        super.onCreate(savedInstanceState);
        // Kept so every module host built later by the runner receives the same saved state.
        savedState = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG, "[NoFaceComponent.onCreateView()]");
        rootView = (ViewGroup) inflater.inflate(R.layout.live_test, container, false);
        topContainer = (ViewGroup) rootView.findViewById(R.id.layout_live_top);
        bottomContainer = (ViewGroup) rootView.findViewById(R.id.layout_live_bottom);
        if (getHandler() != null) {
            // Removing first keeps a repeated onCreateView from starting a second, parallel
            // loading chain.
            getHandler().removeCallbacks(moduleInitRunner);
            // Even with zero delay the runner executes later from the handler's queue, after this
            // method has returned the root view.
            getHandler().postDelayed(moduleInitRunner, 0);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger2.debug(TAG, "[NoFaceComponent.onSaveInstanceState()]");
        super.onSaveInstanceState(outState);
        for (BasicModuleBase eachModule : moduleMap.values()) {
            if (eachModule != null) {
                eachModule.onRestoreState(outState);
            }
        }
    }

    @Override
    public void onPause() {
        Logger2.debug(TAG, "[NoFaceComponent.onPause()]");
        super.onPause();
        for (BasicModuleBase eachModule : moduleMap.values()) {
            if (eachModule != null) {
                eachModule.onHide();
            }
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "[NoFaceComponent.onResume()]");
        super.onResume();
        for (BasicModuleBase eachModule : moduleMap.values()) {
            if (eachModule != null) {
                eachModule.onShow();
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        Logger2.debug(TAG, "[NoFaceComponent.onOrientationChanged()]");
        super.onOrientationChanged(landscape);
        for (BasicModuleBase eachModule : moduleMap.values()) {
            if (eachModule != null) {
                eachModule.onVisibilityChanged(landscape);
            }
        }
    }

    @CoreEvent(value = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState info, IConnectivityCore.ConnectivityState prevState) {
        Logger2.debug(TAG, "[NoFaceComponent.onConnectivityChange()]");
        for (BasicModuleBase eachModule : moduleMap.values()) {
            if (eachModule != null) {
                eachModule.onConnectivityChanged(info, prevState);
            }
        }
    }

    @Override
    public void onDestroyView() {
        Logger2.debug(TAG, "[NoFaceComponent.onDestroyView()]");
        super.onDestroyView();
        for (BasicModuleBase eachModule : moduleMap.values()) {
            if (eachModule != null) {
                eachModule.onDestroy();
            }
        }
        if (getHandler() != null) {
            getHandler().removeCallbacks(moduleInitRunner);
        }
        // Modules stay in moduleMap after onDestroy here; only the index is rewound, and the map
        // is cleared in onDestroy.
        moduleIndex = 0;
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "[NoFaceComponent.onDestroy()]");
        super.onDestroy();
        moduleMap.clear();
    }

    private Runnable moduleInitRunner = new Runnable() {
        @Override
        public void run() {
            Logger2.debug(TAG, "[mModuleInitRunner.run()]:" + moduleIndex);
            // Returning without reposting ends the loading chain for this view.
            if (!checkActivityValid()) {
                return;
            }
            // This bound ends the chain: with one name, the first run loads index 0, sets the
            // index to 1 and reposts, and the run 100 ms later sees 1 >= 1 and stops.
            if (moduleIndex >= 0 && moduleIndex < moduleNames.size()) {
                String moduleName = moduleNames.get(moduleIndex);
                String className = "com.yy.live.module." + moduleName;
                // A null lookup skips attaching, but the index still advances so loading moves on
                // to the next name.
                BasicModuleBase module = LiveModuleManager.getModule(className);
                if (module != null) {
                    BasicModuleHost host = new BasicModuleHost();
                    host.setFragment(NoFaceComponent.this);
                    host.setSavedState(savedState);
                    // Container slot 0 is the top container and slot 1 is the bottom one.
                    SparseArrayCompat<ViewGroup> viewGroupSparseArray = new SparseArrayCompat<>();
                    viewGroupSparseArray.put(0, topContainer);
                    viewGroupSparseArray.put(1, bottomContainer);
                    host.setContainers(viewGroupSparseArray);
                    module.attachHost(host, "");
                    moduleMap.put(moduleName, module);
                }
                moduleIndex++;
                if (getHandler() != null) {
                    getHandler().removeCallbacks(moduleInitRunner);
                    getHandler().postDelayed(moduleInitRunner, INTERVAL);
                }
            }
        }
    };

}
