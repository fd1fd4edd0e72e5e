package com.yy.mobile.ui.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yy.mobile.ui.webview.purewebview.IPureWebview;
import com.yy.mobile.ui.webview.purewebview.PureWebviewUtil;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;

/**
 * A web page in a popup window over the screen, set up by its setters and shown with show(manager, tag). The popup
 * is a fragment without a view, so it goes away with its Activity.
 */
public class CommonWebPopupComponent extends Fragment {

    private String url;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private int gravity = Gravity.CENTER;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean transparentBackground;
    private boolean fullScreen;
    private boolean showTitle;
    private Integer animStyle;
    private DialogInterface.OnDismissListener dismissListener;
    private IWebViewEventListener webViewListener;

    private Dialog dialog;
    private IPureWebview webView;

    public CommonWebPopupComponent setUrl(String url) {
        this.url = url;
        return this;
    }

    /** In pixels, or a LayoutParams size; 0 fills the screen. */
    public CommonWebPopupComponent setWidth(int width) {
        this.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        return this;
    }

    public CommonWebPopupComponent setHeight(int height) {
        this.height = height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        return this;
    }

    public CommonWebPopupComponent setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CommonWebPopupComponent setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonWebPopupComponent setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public CommonWebPopupComponent setTransparentBackground(boolean transparent) {
        this.transparentBackground = transparent;
        return this;
    }

    public CommonWebPopupComponent setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public CommonWebPopupComponent setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /** A window animation style; null keeps the default. */
    public CommonWebPopupComponent setAnimStyle(Integer animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public CommonWebPopupComponent setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public CommonWebPopupComponent setWebViewListener(IWebViewEventListener listener) {
        this.webViewListener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        if (isAdded() || manager.isDestroyed()) {
            return;
        }
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new Dialog(getActivity());
        if (!showTitle) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        webView = new PureWebviewUtil.Builder(getActivity()).setPureMode(true).enableJavaScript(true).build();
        webView.setWebViewEventLister(webViewListener);
        dialog.setContentView(webView.getRootView());
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
                removeSelf();
            }
        });
        Window window = dialog.getWindow();
        if (transparentBackground) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (animStyle != null) {
            window.setWindowAnimations(animStyle);
        }
        window.setGravity(gravity);
        window.setLayout(width, height);
        if (url != null) {
            webView.setUrl(url);
        }
        dialog.show();
    }

    /** Closes the popup, also after the Activity saved its state. */
    public void dismissAllowingStateLoss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            removeSelf();
        }
    }

    private void removeSelf() {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        if (webView != null) {
            webView.release();
            webView = null;
        }
    }

    // The same setters and actions under the other names the callers use.
    public CommonWebPopupComponent url(String url) { return setUrl(url); }
    public CommonWebPopupComponent width(int width) { return setWidth(width); }
    public CommonWebPopupComponent height(int height) { return setHeight(height); }
    public CommonWebPopupComponent setCancelOnOutside(boolean cancel) { return setCanceledOnTouchOutside(cancel); }
    public CommonWebPopupComponent setOutsideCancelable(boolean cancel) { return setCanceledOnTouchOutside(cancel); }
    public void close() { dismissAllowingStateLoss(); }
    public void closePopup() { dismissAllowingStateLoss(); }
}
