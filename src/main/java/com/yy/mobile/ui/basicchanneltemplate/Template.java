package com.yy.mobile.ui.basicchanneltemplate;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvato.liveapi.R;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentRoot;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.util.log.Logger2;

import java.util.Collections;
import java.util.List;

/**
 * A room template: an id and the root class that builds its components. Attached to a fragment
 * manager it builds a new root and places the root's fragment into the screen's channel_template
 * container; components find each other and their screen through it.
 */
public class Template {

    private final long templateId;
    private final Class<? extends ComponentRoot> rootClass;
    private ComponentRoot root;
    private Context appContext;
    private FragmentManager fragmentManager;
    private BackPressedDispatcher backPressedDispatcher;
    private FinishHandler finishHandler;

    public Template(long templateId, Class<? extends ComponentRoot> rootClass) {
        this.templateId = templateId;
        this.rootClass = rootClass;
    }

    public int getTemplateId() {
        return (int) templateId;
    }

    /**
     * Binds the template to its screen: its context, back presses and finish.
     */
    public void attach(Activity activity) {
        setAppContext(activity);
        if (activity instanceof BackPressedDispatcher) {
            setBackPressedDispatcher((BackPressedDispatcher) activity);
        }
        if (activity instanceof FinishHandler) {
            setFinishHandler((FinishHandler) activity);
        }
    }

    /**
     * Builds a new root and places its fragment into channel_template of the manager's screen.
     */
    public void attachTo(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        this.fragmentManager = fm;
        ComponentRoot newRoot;
        try {
            newRoot = rootClass.newInstance();
        } catch (Exception e) {
            Logger2.error(this, ChannelConst.Log.format("create root fail " + rootClass), e);
            return;
        }
        root = newRoot;
        root.init(this);
        fm.beginTransaction().replace(R.id.channel_template, root.getFragment()).commitAllowingStateLoss();
    }

    /**
     * Removes the root's fragment from the screen.
     */
    public void hideContent() {
        if (fragmentManager != null && root != null && root.getFragment() != null && root.getFragment().isAdded()) {
            fragmentManager.beginTransaction().remove(root.getFragment()).commitAllowingStateLoss();
        }
    }

    /**
     * Drops the root and the screen; the template can be attached again later.
     */
    public void release() {
        root = null;
        fragmentManager = null;
        appContext = null;
        backPressedDispatcher = null;
        finishHandler = null;
    }

    public void setAppContext(Context context) {
        this.appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * The template attaches itself to the source's fragment manager when the source starts.
     */
    public void setLifeCycleEventSource(LifecycleOwner source) {
        source.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START && root == null) {
                    attachTo(fragmentManager);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public void setSupportFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * The fragment manager popups of this template are shown with.
     */
    public FragmentManager getPopupHost() {
        return fragmentManager;
    }

    public void setBackPressedDispatcher(BackPressedDispatcher dispatcher) {
        this.backPressedDispatcher = dispatcher;
    }

    public BackPressedDispatcher getBackPressedManager() {
        return backPressedDispatcher;
    }

    public void setFinishHandler(FinishHandler handler) {
        this.finishHandler = handler;
    }

    public FinishHandler getFinishHandler() {
        return finishHandler;
    }

    public ComponentRoot getRoot() {
        return root;
    }

    /**
     * The container of the root's components, when the root's fragment is one.
     */
    public ComponentContainer getComponentManager() {
        Fragment fragment = root == null ? null : root.getFragment();
        return fragment instanceof ComponentContainer ? (ComponentContainer) fragment : null;
    }

    public List<IComponent> getComponents() {
        List<IComponent> components = root == null ? null : root.getComponents();
        return components == null ? Collections.<IComponent>emptyList() : components;
    }

    /**
     * The first component of the template that is an instance of the class, or null.
     */
    public <T> T getComponent(Class<T> clazz) {
        for (IComponent component : getComponents()) {
            if (clazz.isInstance(component)) {
                return clazz.cast(component);
            }
        }
        return null;
    }

    public <T> T findComponent(Class<T> clazz) {
        return getComponent(clazz);
    }

    /**
     * The first component offering the behavior interface, or null.
     */
    public <T> T getBehavior(Class<T> behavior) {
        return getComponent(behavior);
    }

    public IPopupComponent getPopupComponent(Class<?> clazz) {
        Object component = getComponent(clazz);
        return component instanceof IPopupComponent ? (IPopupComponent) component : null;
    }
}
