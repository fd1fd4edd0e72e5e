/*
 * Builds a fragment that fills its child containers with components one layer at a time.
 * loadComponents asks ComponentFactory for the component classes of the config class, creates each
 * one, groups them by layer and indexes them by container id; outer components go only into the id
 * index. When the view is created, the first layer is committed and the outer components are
 * attached. Each finished component is reported to onComponentLoad, and once the current layer is
 * empty, the next one is committed. ComponentFactory must be initialised with wrappers for every
 * class used, and the layers only appear if loadComponents ran before the view was created.
 */
package com.yy.mobile.ui.ylink.react.generate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.config.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponentContainer;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractComponentContainer extends Component implements IComponentContainer {

    @SuppressWarnings("unused")
    private static final String TAG = "AbstractComponentContainer";

    /**
     * Components not yet reported loaded, keyed by layer; a layer's entry is removed once its list
     * empties.
     */
    SparseArray<List<IComponent>> componentsByLayer = new SparseArray<>();
    Class<? extends BusinessModel> configClass;
    /**
     * Layer keys in the order they were first seen; index 0 is the layer now loading.
     */
    List<Integer> layerKeys = new ArrayList<>();
    /**
     * Every component created from the config, plus the outer ones, keyed by container id; a later
     * component with the same id replaces the earlier one.
     */
    SparseArray<IComponent> componentsByResId = new SparseArray<>();
    /**
     * Components handed in from outside the template, by container id; attached with the first layer.
     */
    SparseArray<IComponent> outerComponents;

    public AbstractComponentContainer() {
    }

    public boolean isOverlay() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first layer is committed before outer components are attached, so any container ids
        // shared with that layer go to the layer's components.
        commitFirstLayer();
        onLoadComponents(getChildFragmentManager(), outerComponents);
    }

    public void setConfigClass(Class<? extends BusinessModel> configClass) {
        this.configClass = configClass;
    }

    public void loadComponents(SparseArray<IComponent> outer) {
        if (configClass == null) {
            // With no config class set, ChannelKey03 is used.
            configClass = ChannelKey03.class;
        }
        List<Class<? extends IComponent>> clazzs = ComponentFactory.getComponentClasses(configClass);
        for (Class<? extends IComponent> clazz : clazzs) {
            Log.i("devlog", "class:" + clazz.getSimpleName());
            ComponentWrapper<? extends IComponent> cw =
                    ComponentFactory.getWrapper(clazz);
            // Each class gets a new component built from the arguments its wrapper gives for this
            // config. For example, classes A (layer 0), B (layer 1) and C (layer 0) give
            // componentsByLayer {0:[A,C], 1:[B]} and layerKeys [0,1].
            IComponent c = ComponentFactory.createComponent(clazz,
                    ComponentFactory.getWrapper(clazz).getArguments(configClass));
            List<IComponent> components = componentsByLayer.get(cw.getLayer(configClass));
            // The first component of a new layer records that layer's key.
            if (components == null){
                components = new ArrayList<>();
                layerKeys.add(cw.getLayer(configClass));
            }
            components.add(c);
            componentsByLayer.put(cw.getLayer(configClass), components);
            // A container id that is already taken is logged; the put below still replaces the
            // earlier component.
            if (componentsByResId.get(cw.getResId(configClass)) != null) {
                Logger2.error(this, "this config " + configClass.getSimpleName() + " has duplicate ResId between with " +
                        componentsByResId.get(cw.getResId(configClass)).getClass().getSimpleName() + " and " +
                        c.getClass().getSimpleName());
            }
            componentsByResId.put(cw.getResId(configClass), c);
        }
        // Outer components join the id index, so bindTemplate and getAllComponents include them,
        // but they belong to no layer and do not hold up layer loading.
        for (int i = 0; outer != null && i < outer.size(); i++) {
            componentsByResId.put(outer.keyAt(i), outer.valueAt(i));
        }
        outerComponents = outer;
        Collections.sort(layerKeys, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(Integer o1, Integer o2) {
                return 1;
            }
        });
    }

    private void commitFirstLayer() {
        List<IComponent> bottomComponents = getCurrentLayer();
        if (bottomComponents != null) {
            commitLayer(bottomComponents);
        }
    }

    /**
     * Removes the component from the current layer; when that layer empties, its key is dropped
     * and the next layer is committed. With layer 0 [A,C] and layer 1 [B], A gives [C], then C
     * removes layer 0 and commits [B]; after the last layer getCurrentLayer returns null, which
     * commitLayer ignores.
     */
    protected void onComponentLoad(IComponent component) {
        Log.i("devlog", "Done:" + component.getClass().getSimpleName());
        if(layerKeys.isEmpty()){
            Log.i("devlog", "All Done");
            //Done
            return;
        }
        int currentLayer = layerKeys.get(0);
        List<IComponent> currentComponents = componentsByLayer.get(currentLayer);
        currentComponents.remove(component);
        if (currentComponents.isEmpty()) {
            layerKeys.remove(0);
            componentsByLayer.remove(currentLayer);
            List<IComponent> nextLayer = getCurrentLayer();
            commitLayer(nextLayer);
        }
    }

    /**
     * Returns null once no layers remain.
     */
    private List<IComponent> getCurrentLayer() {
        List<IComponent> bottomComponents = null;
        if (!layerKeys.isEmpty()) {
            int now = layerKeys.get(0);
            bottomComponents = componentsByLayer.get(now);
        }
        return bottomComponents;
    }

    /**
     * Indexed components get the template before the container itself.
     */
    public void bindTemplate(Template template) {
        //先绑定子组件，再绑定自身.
        for(int i = 0; i < componentsByResId.size(); i ++){
            componentsByResId.valueAt(i).setTemplate(template);
        }
        this.setTemplate(template);
    }

    public void onLoadComponents(FragmentManager cfm, SparseArray<IComponent> outer) {
        // Each outer component is placed only if its container holds no fragment yet.
        for (int i = 0; outer != null && i < outer.size(); i++) {
            attachComponentIfAbsent(outer.keyAt(i), outer.valueAt(i));
        }
    }

    /**
     * add normal component
     */
    protected boolean addComponentClass(Class<? extends Component> clazz) {
        ComponentWrapper wrapper = ComponentFactory.getWrapper(clazz);
        int id = wrapper.getResId(configClass);
        return addComponentIfAbsent(id, clazz);
    }

    protected boolean addComponentByName(String clazzName){
        try {
            Class clazz = Class.forName(clazzName);
            return addComponentClass(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The component is created before the container check, so one is built even when the slot is
     * taken and false is returned.
     */
    protected boolean addComponentIfAbsent(int id, Class<? extends Component> clazz) {
        IComponent component = ComponentFactory.createComponent(
                clazz, ComponentFactory.getWrapper(clazz).getArguments(configClass));
        if (getChildFragmentManager().findFragmentById(id) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(id, (Fragment) component, component.getClass().getSimpleName())
                    .commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * The container comes first, then the indexed components in ascending container-id order, as
     * SparseArray keeps its keys sorted.
     */
    public List<IComponent> getAllComponents() {
        List<IComponent> allComponents = new ArrayList<>();
        allComponents.add(this);
        for(int i = 0; i < componentsByResId.size(); i ++){
            allComponents.add(componentsByResId.valueAt(i));
        }
        return allComponents;
    }

    public void commitLayer(List<IComponent> components) {
        if (components != null && components.size() > 0) {
            // Works on a copy because commitComponent can call onComponentLoad, which removes
            // entries from the same layer list during the loop.
            ArrayList<IComponent> commitComponents = new ArrayList<>();
            commitComponents.addAll(components);
            for (IComponent c : commitComponents) {
                ComponentWrapper<? extends IComponent> wrapper = ComponentFactory
                        .getWrapper(c.getClass());
                commitComponent(wrapper.getResId(configClass), c);
            }
        }
    }

    private void commitComponent(int resId, IComponent c) {
        // This tag is used only in the logs; the fragment is added under its simple class name.
        String tag = c.getClass().getSimpleName() + "_" + resId;
        Logger2.info(this, "[qxm] componentsCommits tag=" + tag + " component.isInitHidden():" + c.isInitHidden());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = c.getFragment();
        Logger2.info(this, "[qxm] componentsCommits tag=" + tag
                + ", isAdded=" + fragment.isAdded()
                + ", isDetached=" + fragment.isDetached()
                + ", isHidden=" + fragment.isHidden()
                + ", isInLayout=" + fragment.isInLayout());
        // There are three cases. A hidden-at-start component whose id has all top eight bits zero
        // (for example 0x00001234 >>> 24 is 0) is not added and counts as loaded at once. Any
        // other hidden-at-start component is added and detached in one transaction (0x01000005 >>>
        // 24 is 1). A visible component replaces its container's content. Only the first case
        // reports loading here, so for the others the next layer waits until onComponentLoad is
        // called for them.
        if (c.isInitHidden()) {
            if (resId >>> 24 == 0) {
                Log.i("devlog", "commitComponents:" + c.getClass().getSimpleName());
                //标记加载完成
                onComponentLoad(c);
            } else {
                Log.i("devlog", "commitComponents:" + c.getClass().getSimpleName());
                ft.detach(fragment).add(resId, fragment, c.getClass().getSimpleName());
            }
        } else {
            Log.i("devlog", "commitComponents:" + c.getClass().getSimpleName());
            ft.replace(resId, fragment, c.getClass().getSimpleName());
        }
        // When checkActivityValid fails, the transaction is logged and dropped without being
        // committed.
        if(checkActivityValid()) {
            ft.commitAllowingStateLoss();
        }else{
            Logger2.error("AbstractComponentContainer", "java.lang.IllegalStateException: Activity has been destroyed!");
        }
    }

    protected void removeComponent(String clazzName){
        try {
            Class clazz = Class.forName(clazzName);
            ComponentWrapper cw = ComponentFactory.getWrapper(clazz);
            int resId = cw.getResId(configClass);
            // Removes whatever fragment is in the class's container, whether or not it belongs to
            // that class.
            Fragment fragment = getChildFragmentManager().findFragmentById(resId);
            if(fragment != null) {
                getChildFragmentManager().beginTransaction().
                        remove(fragment).commitAllowingStateLoss();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void setComponentVisibility(String clazzName, int componentVisibility){
        Logger2.info(this, "[setComponentVisibility] componentName=" + clazzName + ", componentVisibility=" + componentVisibility);
        try {
            Class clazz = Class.forName(clazzName);
            ComponentWrapper cw = ComponentFactory.getWrapper(clazz);
            int resId = cw.getResId(configClass);
            // A missing fragment is ignored. A present fragment must have a view, or the call
            // below fails.
            Fragment fragment = getChildFragmentManager().findFragmentById(resId);
            if (fragment == null) {
                return;
            }
            View view = fragment.getView();
            // 1 makes the view INVISIBLE, 2 makes it GONE, and any other value, for example 0,
            // makes it VISIBLE.
            if(1 == componentVisibility){
                view.setVisibility(View.INVISIBLE);
            } else if (2 == componentVisibility) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void attachComponentIfAbsent(int id, IComponent component) {
        // A null component is ignored, and an occupied container keeps its current fragment.
        if (component == null) {
            return;
        }
        if (getChildFragmentManager().findFragmentById(id) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(id, (Fragment) component, component.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }
}
