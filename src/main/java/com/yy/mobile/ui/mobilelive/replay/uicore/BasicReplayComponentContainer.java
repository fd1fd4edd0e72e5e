/*
 * Hosts the replay screen's components as child fragments and adds them in stages. Registered
 * components are sorted into three levels by class simple name, and level one is committed when
 * the view is created. Level two is committed one second after every level-one component has
 * reported loading, and level three one second after level two does. When there is no level two,
 * level three is committed together with it, right after level one. For replay type 1 it also
 * starts four Small actions into sub-layouts, and it forwards resume, stop, destroy and
 * orientation events to those actions as intents. registerComponents must run before
 * onViewCreated, or no level-one component is added.
 */
package com.yy.mobile.ui.mobilelive.replay.uicore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.behavior.IComponentLoadBehavior;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponentContainer;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;

import java.util.ArrayList;
import java.util.List;

public class BasicReplayComponentContainer extends Component implements IComponentLoadBehavior, IComponentContainer {

    /**
     * Intent action names given to Small.startAction: each starts a view in onCreateView and later
     * receives the lifecycle intents built by the notify methods.
     */
    public static final String SEAT_VIEW_REPLAY_ACTION = "SONG_CHOOSE_SEAT_VIEW_REPLAY";
    public static final String ENTRY_VIEW_REPLAY_ACTION = "SONG_CHOOSE_REPLAY_ENTRY_VIEW";
    public static final String GO_LIVING_REPLAY_ACTION = "SONG_CHOOSE_REPLAY_GO_LIVING";
    public static final String SHARE_REPLAY_ACTION = "SONG_CHOOSE_REPLAY_SHARE";

    private SparseArray<IComponent> pendingComponents;

    private ViewGroup rootView;
    /**
     * Set only in onViewCreated; onStart throws if it is still false, so a subclass overriding
     * onViewCreated must call super.
     */
    private boolean viewCreated;

    /**
     * Component registries keyed by the container view id each fragment is committed into; a later
     * registration with the same id replaces the earlier one.
     */
    private SparseArray<IComponent> firstLevelComponents = new SparseArray<>();
    private SparseArray<IComponent> secondLevelComponents = new SparseArray<>();
    private SparseArray<IComponent> thirdLevelComponents = new SparseArray<>();

    /**
     * Load callbacks counted per level and compared with that level's registry size; they are
     * never reset, and level-three loads are not counted.
     */
    private int firstLevelLoadedCount = 0;
    private int secondLevelLoadedCount = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be set before onStart's check; level one is committed here from whatever
        // registerComponents has already classified.
        viewCreated = true;
        addComponents(firstLevelComponents);
        Logger2.info(this,  "onViewCreated addFirstLevelComponents");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the caller attaches the returned view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_replay_container, container, false);
        // Only replay type 1 shows the seat layout and starts the four Small actions; other types
        // get the bare layout.
        if (ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getReplayType() == 1) {
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.song_choose_seat_layout);
            layout.setVisibility(View.VISIBLE);
            startSmallAction(SEAT_VIEW_REPLAY_ACTION, getActivity(), savedInstanceState, layout);
            startSmallAction(ENTRY_VIEW_REPLAY_ACTION, getActivity(), savedInstanceState, (ViewGroup) rootView.findViewById(R.id.layout_song_choose_entry));
            startSmallAction(GO_LIVING_REPLAY_ACTION, getActivity(), savedInstanceState, (ViewGroup) rootView.findViewById(R.id.layout_song_choose_go_living));
            startSmallAction(SHARE_REPLAY_ACTION, getActivity(), savedInstanceState, (ViewGroup) rootView.findViewById(R.id.layout_song_choose_share));
        }
        return rootView;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        notifyOrientationChanged(SEAT_VIEW_REPLAY_ACTION, isLandscape);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen is only set here in landscape; nothing in this class clears the flag.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enableFullScreen();
        }
        // Of the four actions, only the go-living view is told about resume, and later about stop.
        notifyResume(GO_LIVING_REPLAY_ACTION);
    }

    private void enableFullScreen() {
        if (checkActivityValid()) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!viewCreated) {
            throw new RuntimeException("Component " + getClass().getSimpleName() +
                    " did not call through to super.onViewCreated()");
        }
    }

    /**
     * Does nothing without an activity, so a fragment not attached at view creation starts no
     * Small views; saved state is passed along so the started view can restore itself.
     */
    private void startSmallAction(String smallActionName, Activity activity, Bundle savedInstanceState, ViewGroup container) {
        if (activity != null) {
            Intent intent = new Intent(smallActionName);
            if (savedInstanceState != null) {
                intent.putExtra("SAVED_INSTANCE_STATE", savedInstanceState);
            }
            Small.startAction(intent, activity, container);
        }
    }

    /**
     * Sent with no context or container; the receiving action reads the function-name extra to
     * choose which lifecycle callback to run.
     */
    private void notifyDestroy(String smallActionName) {
        Intent intent = new Intent(smallActionName);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onDestroy");
        Small.startAction(intent, null);
    }

    private void notifyResume(String smallActionName) {
        Intent intent = new Intent(smallActionName);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onResume");
        Small.startAction(intent, null);
    }

    private void notifyStop(String smallActionName) {
        Intent intent = new Intent(smallActionName);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onStop");
        Small.startAction(intent, null);
    }

    private void notifyOrientationChanged(String smallActionName, boolean isLandscape) {
        Intent intent = new Intent(smallActionName);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onOrientationChanged");
        // Orientation is the only notification with arguments, carried in a nested Bundle under
        // its own key.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putBoolean("ON_ORIENTATION_CHANGED_PARAMS_BOOLEAN", isLandscape);
        intent.putExtra("VIEW_LIFE_FUNCTION_PARAMS", paramsBundle);
        Small.startAction(intent, null);
    }

    @Override
    public void registerComponents(SparseArray<IComponent> componentInfos) {
        // A null registry is ignored; otherwise entries are merged into the existing level maps.
        if (componentInfos != null) {
            classifyComponents(componentInfos);
        }
    }

    @Override
    public boolean shouldRecreateFragments() {
        return false;
    }

    @Override
    public void attachComponents(FragmentManager fragmentManager, SparseArray<IComponent> components) {

    }

    private void classifyComponents(SparseArray<IComponent> componentInfos) {
        for (int i = 0; i < componentInfos.size(); i++) {
            int contentViewId = componentInfos.keyAt(i);
            IComponent component = componentInfos.valueAt(i);

            // getComponentLevel returns -1 only for a null component, so null entries are skipped
            // here; it never returns other values, so the default branch is only reached by level
            // three.
            int componentLevel = getComponentLevel(component);
            if (componentLevel > 0) {
                switch (componentLevel) {
                    case ComponentConst.COMPONENT_LEVEL_ONE:
                        firstLevelComponents.put(contentViewId, component);
                        break;
                    case ComponentConst.COMPONENT_LEVEL_TWO:
                        secondLevelComponents.put(contentViewId, component);
                        break;
                    case ComponentConst.COMPONENT_LEVEL_THREE:
                    default:
                        thirdLevelComponents.put(contentViewId, component);
                        break;

                }
            }
        }

        // String concatenation of the registries is done only when debug logging is enabled.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "firstLevelComponents=" + firstLevelComponents);
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "secondLevelComponents=" + secondLevelComponents);
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "thirdLevelComponents=" + thirdLevelComponents);
        }
    }

    /**
     * Matches on the exact simple class name: ReplayControlFragment, MobileLiveReplayChatComponent
     * or MobileLiveReplayLikeFragment give 1, ReplayDanMuComponent gives 2, and anything else
     * gives 3, including ReplayVideoFragment and any subclass of the named classes.
     */
    public int getComponentLevel(IComponent component) {
        int level = -1;
        if (component == null) {
            return level;
        }

        level = ComponentConst.COMPONENT_LEVEL_ONE;
        if (ComponentConst.REPLAY_CONTROL_FRAGMENT.equals(component.getClass().getSimpleName())
                || ComponentConst.REPLAY_CHAT_COMPONENT.equals(component.getClass().getSimpleName())
                || ComponentConst.REPLAY_LIKE_FRAGMENT.equals(component.getClass().getSimpleName())){
            level = ComponentConst.COMPONENT_LEVEL_ONE;
        }else if (ComponentConst.REPLAY_DANMU_COMPONENT.equals(component.getClass().getSimpleName())){
            level = ComponentConst.COMPONENT_LEVEL_TWO;
        }else {
            level = ComponentConst.COMPONENT_LEVEL_THREE;
        }

        return level;
    }

    /**
     * Hands the same template to every registered component on all three levels, then to the
     * container itself.
     */
    public void applyTemplate(Template template) {
        if (firstLevelComponents == null) {
            firstLevelComponents = new SparseArray<>();
        }
        for (int i = 0; i < firstLevelComponents.size(); i++) {
            IComponent iComponent = firstLevelComponents.valueAt(i);
            iComponent.setTemplate(template);
        }

        if (secondLevelComponents == null) {
            secondLevelComponents = new SparseArray<>();
        }
        for (int i = 0; i < secondLevelComponents.size(); i++) {
            IComponent iComponent = secondLevelComponents.valueAt(i);
            iComponent.setTemplate(template);
        }

        if (thirdLevelComponents == null) {
            thirdLevelComponents = new SparseArray<>();
        }
        for (int i = 0; i < thirdLevelComponents.size(); i++) {
            IComponent iComponent = thirdLevelComponents.valueAt(i);
            iComponent.setTemplate(template);
        }

        setTemplate(template);
    }

    public void addComponents(SparseArray<IComponent> components) {
        // A null or empty registry commits nothing, which lets the staged loader call it for a
        // level with no components.
        if (components == null || components.size() <= 0) return;
        for (int i = 0; i < components.size(); i++) {
            int contentViewId = components.keyAt(i);
            IComponent component = components.valueAt(i);
            commitComponent(contentViewId, component);
        }
    }

    /**
     * Each component is committed in its own transaction; commitAllowingStateLoss avoids an
     * exception after state is saved, but the commit may then be lost on restore. The tag is only
     * written to the log.
     */
    public void commitComponent(int contentViewId, IComponent component) {
        String tag = component.getClass().getSimpleName() + "_" + contentViewId;
        Logger2.verbose(this, "[oyyj] componentsCommits tag=" + tag + " component.isInitHidden():" + component.isInitHidden());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = component.getFragment();
        // Initially hidden components get a detach followed by an add instead of a replace;
        // visible ones replace whatever fragment already sits in that container.
        if (component.isInitHidden()) {
            // only ids with a non-zero package byte in the top bits are resource ids
            if ((contentViewId >>> 24) != 0) {
                // For example, an id of 0x7f0a0012 shifted right by 24 gives 0x7f and is added,
                // while an id of 12 gives 0, so that component is never committed.
                transaction.detach(fragment).add(contentViewId, fragment);
            }
        } else {
            transaction.replace(contentViewId, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public List<IComponent> getIncludeComponents() {
        if (firstLevelComponents == null || secondLevelComponents == null) {
            return null;
        }

        List<IComponent> components = new ArrayList<>(firstLevelComponents.size() + secondLevelComponents.size());
        components.add(this);
        for (int i = 0; i < firstLevelComponents.size(); i++) {
            components.add(firstLevelComponents.valueAt(i));
        }
        for (int i = 0; i < secondLevelComponents.size(); i++) {
            components.add(secondLevelComponents.valueAt(i));
        }
        for (int i = 0; i < thirdLevelComponents.size(); i++) {
            components.add(thirdLevelComponents.valueAt(i));
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "getIncludeComponents components：" + components);
        }
        return components;
    }

    /**
     * Drives the staged loading: with three level-one components, the third load posts a task that
     * commits level two after 1000 ms on the component's handler.
     */
    protected void onBaseComponentLoad(final IComponent component) {
        if (getComponentLevel(component) == ComponentConst.COMPONENT_LEVEL_ONE) {
            firstLevelLoadedCount++;
            if (firstLevelLoadedCount >= firstLevelComponents.size()) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addComponents(secondLevelComponents);
                        // With no level-two components, no level-two load will ever arrive, so
                        // level three is committed in the same task.
                        if (secondLevelComponents.size() == 0) {
                            addComponents(thirdLevelComponents);
                        }
                    }
                }, 1000);
                Logger2.info(this, "onViewCreated addSecondLevelComponents");
            }
        } else if (getComponentLevel(component) == ComponentConst.COMPONENT_LEVEL_TWO) {
            secondLevelLoadedCount++;
            // Once level two has loaded in full, level three follows after another 1000 ms.
            if (secondLevelLoadedCount >= secondLevelComponents.size()) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addComponents(thirdLevelComponents);
                    }
                }, 1000);
                Logger2.info(this, "onViewCreated addThirdLevelComponents");
            }
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onBaseComponenLoad] [" + firstLevelLoadedCount + " - " + secondLevelLoadedCount + "]  className=" + component.getClass().getSimpleName() + " componentLevel=" + getComponentLevel(component));
        }
    }

    @Override
    public void onComponentLoad(IComponent component) {
        // Every load callback goes through the staged loader, so a subclass can override this
        // without losing the staging only if it calls super.
        onBaseComponentLoad(component);
    }

    @Override
    public void onStop() {
        super.onStop();
        notifyStop(GO_LIVING_REPLAY_ACTION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All four actions are told to destroy, even when the replay type did not start them.
        notifyDestroy(SEAT_VIEW_REPLAY_ACTION);
        notifyDestroy(ENTRY_VIEW_REPLAY_ACTION);
        notifyDestroy(GO_LIVING_REPLAY_ACTION);
        notifyDestroy(SHARE_REPLAY_ACTION);
    }
}
