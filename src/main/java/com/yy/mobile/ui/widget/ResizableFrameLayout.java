/*
 * FrameLayout that broadcasts every size change it receives to IBasicComponentClient listeners, so
 * components can react to layout resizing without a reference to this view.
 */
package com.yy.mobile.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yy.mobile.ui.basicchanneltemplate.uicore.IBasicComponentClient;
import com.garvato.core.ICoreManagerBase;

public class ResizableFrameLayout extends FrameLayout{
    public ResizableFrameLayout(Context context) {
        super(context);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResizableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the superclass handles the change. It passes the client interface, the method
        // name and the sizes in the order new width, new height, old width, old height.
        ICoreManagerBase.notifyClients(IBasicComponentClient.class, "onLayoutSizeChanged", new Object[]{w, h, oldw, oldh});
    }
}
