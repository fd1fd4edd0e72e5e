// Stand-in for the media SDK's video layout: a plain FrameLayout holding an empty surface; no video is decoded or drawn.
package com.duowan.mobile.mediaproxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;

public class YVideoViewLayout extends FrameLayout {
    private SurfaceView containView;
    private boolean released;
    private boolean vrStream;
    private ConstantsWrapper.ScaleMode scaleMode;
    private long linkedGroupId;
    private long linkedStreamId;

    public YVideoViewLayout(Context context) {
        super(context);
    }

    public YVideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YVideoViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SurfaceView createView() {
        return createViewAt(getChildCount());
    }

    public SurfaceView createViewAt(int index) {
        if (containView == null) {
            containView = new SurfaceView(getContext());
            addView(containView, Math.min(index, getChildCount()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        released = false;
        return containView;
    }

    public SurfaceView getContainView() {
        return containView;
    }

    public boolean containsView(SurfaceView view) {
        return view != null && view == containView;
    }

    public void linkToStream(long userGroupId, long streamId) {
        linkedGroupId = userGroupId;
        linkedStreamId = streamId;
    }

    public void unlinkFromStream(long userGroupId, long streamId) {
        if (linkedGroupId == userGroupId && linkedStreamId == streamId) {
            linkedGroupId = 0;
            linkedStreamId = 0;
        }
    }

    public void setScaleMode(ConstantsWrapper.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setVrStream(boolean vrStream) {
        this.vrStream = vrStream;
    }

    public ConstantsWrapper.ViewTypeWrapper getViewTypeWrapper() {
        return ConstantsWrapper.ViewTypeWrapper.SFHardView;
    }

    public static boolean isWindowSurfaceCreationSupported() {
        return true;
    }

    /** No frame is ever drawn, so there is nothing to capture. */
    public Bitmap getVideoScreenshot() {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
        removeAllViews();
        containView = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
