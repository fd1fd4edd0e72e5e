/*
 * Component container that reports itself as an overlay and gives an empty FrameLayout filling its
 * parent as its view. attachComponents adds every cached component's fragment in one transaction.
 */
package com.yy.mobile.ui.channeltemplate.template.base.component;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

public class OverlayComponentContainer extends ComponentContainer {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(container.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void attachComponents(FragmentManager fm, SparseArray<IComponent> componentCache) {
        // Each fragment's tag is its index in the cache, not its sparse-array key, so a cache with
        // keys 5 and 9 gives tags "0" and "1".
        int size = componentCache.size();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0 ; i < size ; i++) {
            IComponent component = componentCache.valueAt(i);
            ft.add(component.getFragment(), String.valueOf(i));
        }
        // Unlike commit, this does not throw when the activity's state was already saved, but the
        // additions may then be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
