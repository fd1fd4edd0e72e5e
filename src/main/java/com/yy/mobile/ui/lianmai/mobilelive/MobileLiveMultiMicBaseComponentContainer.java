/*
 * Loads child fragments into their containers in up to three waves. addComponents sorts components
 * by level into three arrays keyed by container id, and onViewCreated commits the first level, so
 * addComponents must be called before it. Each loaded component is reported through
 * onComponentLoaded; once every first-level one has reported, the second level, or the third if
 * the second is empty, is committed one second later, and the same happens from the second level
 * to the third. onStart throws if a subclass skipped super.onViewCreated.
 */
package com.yy.mobile.ui.lianmai.mobilelive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponentContainer;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> component container </p>
 *
 */
public abstract class MobileLiveMultiMicBaseComponentContainer extends Component implements IComponentContainer {

    /**
     * Set by onViewCreated and checked in onStart, which throws while it is still false.
     */
    private boolean isViewCreated;
    private SparseArray<IComponent> includeComponents;
    private SparseArray<IComponent> firstLevelComponents = new SparseArray<>();
    private SparseArray<IComponent> secondLevelComponents = new SparseArray<>();
    private SparseArray<IComponent> thirdLevelComponents = new SparseArray<>();
    /**
     * Each count grows per reported component and is never reset; it is compared with its level's
     * array size to trigger the next wave.
     */
    private int firstLevelLoadedCount = 0;
    private int secondLevelLoadedCount = 0;

    public MobileLiveMultiMicBaseComponentContainer() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isViewCreated = true;
        addLevelComponents(firstLevelComponents);
        Logger2.info(this, "onViewCreated addFirstLevelComponents");
    }

    @Override
    public void onStart() {
        super.onStart();

        // A subclass overriding onViewCreated without calling super would leave the first level
        // uncommitted; this throws instead of running with no components.
        if (!isViewCreated) {
            throw new RuntimeException("Component " + this.getClass().getSimpleName() + " did not call through to super.onViewCreated()");
        }
    }

    public void addComponents(SparseArray<IComponent> includeComponents) {
        // A null array is ignored. Components are added to the existing level arrays, so repeated
        // calls accumulate, and an id already present in a level is overwritten.
        if (null != includeComponents) {
            this.sortComponentsByLevel(includeComponents);
        }
    }

    /**
     * 子类需要定制组件加载方法时使用
     *
     * @return 是否执行委托加载组件
     */
    public boolean isDelegateLoad() {
        return false;
    }

    /**
     * delegate to load components
     * <p>
     * 子类可根据需要实现组件加载流程
     *
     * @param includeComponents components
     */
    public void loadComponentsDelegate(FragmentManager fm, SparseArray<IComponent> includeComponents) {
    }

    private void loadIncludeComponents() {
        if (null == this.includeComponents) {
            Logger2.info(this, "ComponentContainer includes = " + this.includeComponents);
            return;
        }
        // 子类有可能将组件加载动作延后执行（当子类重写此方法时）
        if (!isDelegateLoad()) {
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < this.includeComponents.size(); i++) {
                int containerId = this.includeComponents.keyAt(i);
                IComponent component = this.includeComponents.valueAt(i);
                Fragment fragment = component.getContent();
                Logger2.debug(this, "zy ComponentContainer component == " + component + " class = " + component.getClass().toString());
                if (component.isInitHidden()) {
                    if ((containerId >>> 24) != 0) {//判断是否是静态的id
                        tx.detach(fragment).add(containerId, fragment);
                    }
                } else {
                    tx.replace(containerId, fragment);
                }
            }
            tx.commitAllowingStateLoss();
        } else {
            loadComponentsDelegate(getChildFragmentManager(), this.includeComponents);
        }
    }

    /**
     * <p> 按照component的等级排序</p>
     */
    private void sortComponentsByLevel(SparseArray<IComponent> orig) {
        for (int i = 0; i < orig.size(); i++) {
            int containerId = orig.keyAt(i);
            IComponent component = orig.valueAt(i);
            // getComponentLevel returns -1 only for a null component, so level > 0 drops null
            // entries; any level above 2 goes to the third array.
            final int level = this.getComponentLevel(component);
            if (level > 0) {
                switch (level) {
                    case 1:
                        firstLevelComponents.put(containerId, component);
                        break;
                    case 2:
                        secondLevelComponents.put(containerId, component);
                        break;
                    default:
                        thirdLevelComponents.put(containerId, component);
                        break;
                }
            }
        }
        // Each verbose log is guarded so the array's string form is built only when verbose
        // logging is on.
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "firstLevelComponents=" + firstLevelComponents);
        }
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "secondLevelComponents=" + secondLevelComponents);
        }
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "thirdLevelComponents=" + thirdLevelComponents);
        }
    }

    /**
     * Checks run in order against the ComponentLevels classes with isAssignableFrom, so a subclass
     * of a listed class shares its level and a class matching both a first- and a second-level
     * entry gets 1. Anything unmatched is level 3.
     */
    public int getComponentLevel(IComponent component) {
        if (component == null) {
            return -1;
        }

        if (ComponentLevels.FIRST_LEVEL_1.isAssignableFrom(component.getClass())) {
            return 1;
        }
        if (ComponentLevels.FIRST_LEVEL_2.isAssignableFrom(component.getClass())) {
            return 1;
        }
        if (ComponentLevels.FIRST_LEVEL_3.isAssignableFrom(component.getClass())) {
            return 1;
        }
        if (ComponentLevels.FIRST_LEVEL_4.isAssignableFrom(component.getClass())) {
            return 1;
        }
        if (ComponentLevels.SECOND_LEVEL_2.isAssignableFrom(component.getClass())) {
            return 2;
        }
        if (ComponentLevels.SECOND_LEVEL_1.isAssignableFrom(component.getClass())) {
            return 2;
        }
        if (ComponentLevels.SECOND_LEVEL_3.isAssignableFrom(component.getClass())) {
            return 2;
        }
        return 3;
    }

    /**
     * Sets the template on every sorted component, level by level, and then on the container
     * itself; a null array is replaced by an empty one instead of failing.
     */
    public void applyTemplate(Template template) {
        if (firstLevelComponents == null) {
            firstLevelComponents = new SparseArray<>();
        }
        for (int i = 0; i < firstLevelComponents.size(); i++) {
            firstLevelComponents.valueAt(i).setTemplate(template);
        }

        if (secondLevelComponents == null) {
            secondLevelComponents = new SparseArray<>();
        }
        for (int i = 0; i < secondLevelComponents.size(); i++) {
            secondLevelComponents.valueAt(i).setTemplate(template);
        }

        if (thirdLevelComponents == null) {
            thirdLevelComponents = new SparseArray<>();
        }
        for (int i = 0; i < thirdLevelComponents.size(); i++) {
            thirdLevelComponents.valueAt(i).setTemplate(template);
        }

        this.setTemplate(template);
    }

    /**
     * Commits each entry in its own transaction, in the SparseArray's ascending key order; a null
     * or empty array commits nothing.
     */
    public void addLevelComponents(SparseArray<IComponent> includeComponents) {
        if (null != includeComponents && includeComponents.size() > 0) {
            for (int i = 0; i < includeComponents.size(); i++) {
                int containerId = includeComponents.keyAt(i);
                IComponent component = includeComponents.valueAt(i);
                commitComponent(containerId, component);
            }
        }
    }

    public void commitComponent(int containerId, IComponent component) {
        String tag = component.getClass().getSimpleName() + "_" + containerId;

        Logger2.debug(this, "[oyyj] componentsCommits tag=" + tag + " component.isInitHidden():" + component.isInitHidden());

        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        Fragment fragment = component.getContent();
        // Hidden components are added detached, so the fragment is attached to the manager without
        // showing its view. The top-byte test passes for resource ids such as 0x7f0a0012 (>>> 24
        // gives 0x7f) and fails for ids below 0x01000000, such as generated view ids, in which
        // case a hidden component is not added at all.
        if (component.isInitHidden()) {
            if ((containerId >>> 24) != 0) {//判断是否是静态的id
                tx.detach(fragment).add(containerId, fragment);
            }
        } else {
            // replace removes any fragment already in that container before adding this one.
            tx.replace(containerId, fragment);
        }
        // commitAllowingStateLoss lets the commit run after the host state was saved without
        // throwing, at the cost of the change possibly being lost on restore.
        tx.commitAllowingStateLoss();
    }

    /**
     * Returns the container itself first, then the first, second and third level components in
     * that order; the result is null only if the first or second array is null.
     */
    public List<IComponent> getIncludeComponents() {
        List<IComponent> components = null;
        if (firstLevelComponents != null && secondLevelComponents != null) {
            components = new ArrayList<>(firstLevelComponents.size() + secondLevelComponents.size());
            components.add(this);//将当前的Component加入集合
            for (int i = 0; i < firstLevelComponents.size(); i++) {
                IComponent component = firstLevelComponents.valueAt(i);
                components.add(component);
            }
            for (int i = 0; i < secondLevelComponents.size(); i++) {
                IComponent component = secondLevelComponents.valueAt(i);
                components.add(component);
            }
            for (int i = 0; i < thirdLevelComponents.size(); i++) {
                IComponent component = thirdLevelComponents.valueAt(i);
                components.add(component);
            }
            if (!Logger2.isLogLevelAboveVerbose()) {
                Logger2.verbose(this, "getIncludeComponents components：" + components);
            }
        }
        return components;
    }

    /**
     * With three first-level components, the third report raises firstLevelLoadedCount to 3, which
     * reaches the size 3 and posts the next wave one second later on the view's handler.
     * Third-level reports only reach the log.
     */
    protected void onComponentLoaded(IComponent component) {
        if (getComponentLevel(component) == 1) {
            firstLevelLoadedCount++;
            if (firstLevelLoadedCount >= firstLevelComponents.size()) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the third level when there is no second level, since no
                        // second-level report would then arrive to trigger it.
                        addLevelComponents(secondLevelComponents.size() > 0 ? secondLevelComponents : thirdLevelComponents);
                    }
                }, 1000);
                Logger2.info(this, "onViewCreated addSecondLevelComponents");
            }
        } else if (getComponentLevel(component) == 2) {
            secondLevelLoadedCount++;
            if (secondLevelLoadedCount >= secondLevelComponents.size()) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addLevelComponents(thirdLevelComponents);
                    }
                }, 1000);
                Logger2.info(this, "onViewCreated addThirdLevelComponents");
            }
        }
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "[onBaseComponenLoad] [" + firstLevelLoadedCount + " - " + secondLevelLoadedCount + "]  className=" + component.getClass().getSimpleName() + " componentLevel=" + getComponentLevel(component));
        }
    }
}
