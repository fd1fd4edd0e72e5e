/*
 * Builds one root from its class and lets callers reach the root's components. applyTemplate
 * creates the root by reflection and puts the root's fragment into the channel_template container
 * of the given fragment manager. After that, the lookups, attach and detach calls and result
 * dispatch all go through the root's component list; before it, or after reset, the lookups and
 * dispatch do nothing and return null. The holder also keeps a back-press dispatcher, a finish
 * handler and a saved-state bundle for callers until reset clears them.
 */
package com.yy.mobile.ui.ylink.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.yy.mobile.ui.basicchanneltemplate.BackPressedDispatcher;
import com.yy.mobile.ui.basicchanneltemplate.ChannelConst;
import com.yy.mobile.ui.basicchanneltemplate.FinishHandler;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.util.log.Logger2;
import com.garvato.liveapi.R;

import java.util.List;

/**
 * 响应顶层控制桥接器.
 */
public class ReactRootHolder<T extends ReactRoot> {
    /**
     * Set only by applyTemplate after the instance is created, and cleared by reset; null before
     * then.
     */
    private T root;
    private Class<T> rootClass;
    /**
     * The manager from the last applyTemplate call with a non-null argument. attachPopup hands it
     * to popups, and ReactManager.switchTo passes the outgoing holder's manager to the incoming
     * one.
     */
    private FragmentManager fragmentManager;
    private BackPressedDispatcher backPressedDispatcher;
    private FinishHandler finishHandler;
    private Bundle savedState;

    /**
     * 初始化
     */
    public ReactRootHolder(Class<T> rootClass) {
        this.rootClass = rootClass;
    }

    /**
     * 根据模板进行响应顶层的组件布局
     */
    public void applyTemplate(FragmentManager fm) {
        Logger2.info(this, ChannelConst.Log.format("applyTemplate : " + rootClass), new Object[0]);
        // A null manager skips everything, so the previous root and manager stay as they were.
        if (fm != null) {
            this.fragmentManager = fm;
            T root = null;
            try {
                // newInstance needs a no-arg constructor the caller can reach; on the two caught
                // failures the root stays null, nothing is committed and any earlier root is kept.
                root = rootClass.newInstance();
            } catch (InstantiationException e) {
                Logger2.info(this, ChannelConst.Log.format("create root fail"), new Object[0]);
            } catch (IllegalAccessException e) {
                Logger2.info(this, ChannelConst.Log.format("create root fail"), new Object[0]);
            }
            if (root != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // The root's fragment replaces whatever the container holds, and
                // commitAllowingStateLoss lets this run even after the activity state is saved;
                // the field is set only after the commit is scheduled.
                ft.replace(R.id.channel_template, root.getFragment()).commitAllowingStateLoss();
                this.root = root;
            }
        }
    }

    /**
     * 根据组件类对象查找当前组件层级中是否包含指定的组件.
     *
     * @return 如果不存在返回null.
     */
    public <V extends IComponentBehavior> V findComponent(Class<V> clazz) {
        if (root != null) {
            List<ReactComponent> components = root.getComponents();
            for (ReactComponent c : components) {
                // getInterfaces lists only the interfaces the component's own class declares, so a
                // component that gets clazz from a superclass or a parent interface does not
                // match.
                Class interfaces[] = c.getClass().getInterfaces();
                for (Class item : interfaces) {
                    if (item == clazz) {
                        // The first matching component in the root's list order is returned.
                        return (V) c;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Uses the same matching as findComponent but stops at the first component that declares
     * clazz: it returns that component only if it is created, and otherwise logs and returns null
     * without checking later components.
     */
    public <V extends IComponentBehavior> V findCreatedComponent(Class<V> clazz) {
        V componentBehaviorAfterCreate = null;
        if (root != null) {
            List<ReactComponent> components = root.getComponents();
            if (components != null) {
                for (ReactComponent c : components) {
                    Class interfaces[] = c.getClass().getInterfaces();
                    for (Class item : interfaces) {
                        if (item == clazz && c.isComponentCreated()) {
                            return (V) c;
                        }

                        if (item == clazz && !c.isComponentCreated()) {
                            Logger2.error(this,
                                    "devlog getComponentBehaviorAfterCreate is null but component.isComponentCreated() == false");
                            return null;
                        }

                    }
                }
            }
            // Reached only when no component declares clazz, so the result is null.
            return componentBehaviorAfterCreate;
        } else {
            return null;
        }
    }

    public IPopupComponent attachPopup(Class<? extends IPopupComponent> clazz) {
        if (clazz != null && root != null) {
            List<ReactComponent> components = root.getComponents();
            for (ReactComponent c : components) {
                // Compares exact classes, so a subclass of clazz does not match; the popup
                // attaches to the manager stored by applyTemplate.
                if (c.getClass() == clazz) {
                    IPopupComponent popupComponent = (IPopupComponent) c;
                    popupComponent.attach(fragmentManager);
                    return popupComponent;
                }
            }
        }
        return null;
    }

    public void attachComponent(Class<? extends ReactComponent> clazz) {
        List<ReactComponent> components = root.getComponents();
        for (ReactComponent c : components) {
            // Every component of exactly this class whose fragment is detached is attached again,
            // each in its own transaction on the root fragment's child manager.
            if (c.getClass() == clazz && c.getFragment().isDetached()) {
                FragmentTransaction ft =
                        root.getFragment().getChildFragmentManager()
                                .beginTransaction().attach(c.getFragment());
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 将当前的组件层次结构全部分离.
     */
    public void detachAll() {
        List<ReactComponent> components = root.getComponents();
        for (ReactComponent c : components) {
            // Fragments already detached are skipped, so a second call issues no new detach.
            if (c.getFragment().isDetached()) {
                continue;
            }
            FragmentTransaction ft =
                    root.getFragment().getChildFragmentManager()
                            .beginTransaction().detach(c.getFragment());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 派发onActivityResult事件到所有组件.
     *
     * @param requestCode 主动请求码
     * @param resultCode  回应结果码
     * @param data        返回的数据
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (root != null) {
            if (root.getFragment() != null) {
                // The root fragment gets the result first, then each non-null component in list
                // order.
                root.getFragment().onActivityResult(requestCode, resultCode, data);
            }
            List<ReactComponent> components = root.getComponents();
            if (components != null && components.size() > 0) {
                for (ReactComponent component : components) {
                    if (component != null) {
                        component.getFragment().onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setBackPressedDispatcher(BackPressedDispatcher dispatcher) {
        this.backPressedDispatcher = dispatcher;
    }

    public BackPressedDispatcher getBackPressedDispatcher() {
        return backPressedDispatcher;
    }

    public void setFinishHandler(FinishHandler handler) {
        this.finishHandler = handler;
    }

    public FinishHandler getFinishHandler() {
        return finishHandler;
    }

    public void setSavedState(Bundle state) {
        this.savedState = state;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    /**
     * 重置状态.
     */
    public void reset() {
        // rootClass is kept, so applyTemplate can build a fresh root of the same type later.
        root = null;
        fragmentManager = null;
        backPressedDispatcher = null;
        finishHandler = null;
        savedState = null;
    }

    public ReactRoot getRoot() {
        return root;
    }
}
