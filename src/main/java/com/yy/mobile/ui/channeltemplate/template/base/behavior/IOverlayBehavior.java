/*
 * Behavior for a component that can show and hide an overlay, report whether it is showing or
 * enabled, and give the ViewGroup it uses.
 */
package com.yy.mobile.ui.channeltemplate.template.base.behavior;

import android.view.ViewGroup;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

public interface IOverlayBehavior extends IComponentBehavior {

    public void showOverlay();
    public void hideOverlay();

    public boolean isOverlayShowing();
    public boolean isOverlayEnabled();

    public ViewGroup getOverlayContainer();

}
