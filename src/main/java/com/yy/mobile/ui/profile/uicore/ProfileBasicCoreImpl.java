/*
 * Holds the profile page's shared UI state and relays profile events to registered clients. The
 * constructor registers the instance with ICoreManagerBase. Most methods forward a named event and
 * its arguments through notifyClients to IProfileBasicClient implementers, and the setters also
 * store the value for later getters. The expand-business layout reference and the cached bitmap
 * are only held here. clearExpandBusinessLayout and the bitmap methods notify no clients.
 */
package com.yy.mobile.ui.profile.uicore;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;

public class ProfileBasicCoreImpl extends AbstractBaseCore implements IProfileBasicCore {


    /**
     * Only updateAuthVIcon reads this; while it is null, auth-V updates are dropped completely.
     */
    private IProfileBasicCore.OnSetAuthVListener onSetAuthVListener;
    private boolean expandBusinessShown = false; //Default do not show the business layout
    private boolean priorityToInsertFragmentContent = false;

    private Bitmap cachedBitmap = null;

    private ViewGroup expandBusinessLayout = null;

    public ProfileBasicCoreImpl() {
        ICoreManagerBase.addClient(this);
        expandBusinessLayout = null;
        expandBusinessShown = false;
        priorityToInsertFragmentContent = false;
    }

    @Override
    public void setOnSetAuthVListener(IProfileBasicCore.OnSetAuthVListener listener) {
        this.onSetAuthVListener = listener;
    }

    @Override
    public void updateAuthVIcon(long uid, ImageView view) {
        // With no listener, both the callback and the "showAuthVIcon" broadcast are skipped. With
        // a listener, the callback runs first, then clients are told.
        if (onSetAuthVListener != null) {
            onSetAuthVListener.onAuthVChanged(uid, view);
            ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showAuthVIcon");
        }
    }

    @Override
    public void setPersonalRedDotVisible(boolean isVisible) {
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showPersonalRedDot", isVisible);
    }

    public void openExtendFragment() {
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "openExtendFragment");
    }

    public void setExpandBusinessShown(boolean isExpandBusinessShow) {
        // The stored flag is what isExpandBusinessShown returns afterwards. The broadcast carries
        // the same new value.
        this.expandBusinessShown = isExpandBusinessShow;
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showExpandBusinessLayout", expandBusinessShown);
    }

    @Override
    public boolean isExpandBusinessShown() {
        return expandBusinessShown;
    }

    /**
     * @param expandBusinessLayout the business layout
     */
    public void addExpandBusinessLayout(ViewGroup expandBusinessLayout) {
        // The reference is kept so getExpandBusinessLayout can return it after the broadcast. It
        // stays until clearExpandBusinessLayout or the next add replaces it.
        this.expandBusinessLayout = expandBusinessLayout;
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "addExpandBusinessLayout",expandBusinessLayout);
    }

    /**
     * @return the previously added expand business layout
     */
    @Override
    public ViewGroup getExpandBusinessLayout() {
        return expandBusinessLayout;
    }

    @Override
    public void clearExpandBusinessLayout() {
        // Only drops the held reference. Unlike the add, no client is notified.
        this.expandBusinessLayout = null;
    }

    @Override
    public void setPriorityToInsertFragmentContent(boolean priority) {
        this.priorityToInsertFragmentContent = priority;
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "priorityToInsertFragmentContent", priorityToInsertFragmentContent);
    }

    @Override
    public boolean isPriorityToInsertFragmentContent() {
        return priorityToInsertFragmentContent;
    }

    @Override
    public void addFragmentContent(int tabId, Class<? extends Fragment> fragmentClass, ISetArguments argumentSetter, View view, boolean defaultSelected) {
        // Nothing is stored here. The tab id, fragment class, argument setter, view and
        // default-selection flag are passed to clients unchanged.
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "addFragmentContent", tabId, fragmentClass, argumentSetter, view, defaultSelected);
    }

    @Override
    public void hidePersonalPageComponent(View componentContainer) {
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "hidePersonalPageComponent", componentContainer);
    }

    public void addNobleIcon(View view) {
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "addNobleIcon",view);
    }

    public void setCachedBitmap(Bitmap cachedBitmap) {
        // Only held here; no client is notified. It stays referenced until it is replaced or
        // clearCachedBitmap runs.
        this.cachedBitmap = cachedBitmap;
    }

    public void clearCachedBitmap(){
        cachedBitmap = null;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public void addRevenueBusinessView(View revenueBusinessView) {
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "AddRevenueBusinessView",revenueBusinessView);
    }
}
