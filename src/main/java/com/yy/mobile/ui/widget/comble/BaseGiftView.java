package com.yy.mobile.ui.widget.comble;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvato.core.ICoreManagerBase;

/**
 * A gift effect view put in a room's layout: initView makes it with createView in the parent layout and subscribes it
 * to the cores' events; release takes it out again. updateMargin switches between its two placements.
 */
public abstract class BaseGiftView {

    /** Told when the effect shows a new combo and when it hides. */
    public interface GiftViewCallback {
        void onNewCombo();

        void onComboHide();
    }

    protected Context context;
    protected ViewGroup parentLayout;
    protected View rootView;
    protected GiftViewCallback callback;
    protected RelativeLayout.LayoutParams layoutParams;
    protected RelativeLayout.LayoutParams altLayoutParams;

    public void initView(Activity activity, ViewGroup parent) {
        context = activity;
        parentLayout = parent;
        ICoreManagerBase.addClient(this);
        createView();
    }

    public abstract View createView();

    public abstract void hideWithAnimation();

    protected abstract ViewGroup.LayoutParams createLayoutParams();

    protected abstract ViewGroup.LayoutParams createAltLayoutParams();

    /** Moves the view to its other placement while the layout above it is expanded. */
    public void updateMargin(boolean expanded) {
        if (rootView != null) {
            rootView.setLayoutParams(expanded ? createAltLayoutParams() : createLayoutParams());
        }
    }

    protected View inflateLayout(int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, parentLayout, false);
    }

    protected void notifyGiftClient(Class<?> clientClass, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClass, methodName, args);
    }

    protected <T> T getClient(Class<T> coreClass) {
        return ICoreManagerBase.getCore(coreClass);
    }

    public void release() {
        ICoreManagerBase.removeClient(this);
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        rootView = null;
    }
}
