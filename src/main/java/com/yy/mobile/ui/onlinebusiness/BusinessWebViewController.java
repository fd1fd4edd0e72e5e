/*
 * Shows a goods web page in a layer over the live room, in one of three sizes, and drives the page
 * through JavaScript calls. show() adds a clickable full-screen mask and a container to the parent
 * of the given layout, picks a size, creates the web view once and loads a URL built from the
 * current channel, anchor and login user. In recommend mode the page shrinks to one pixel,
 * openGoods runs after each page load, and a timer then hides the layer. hideScheduled is set on
 * that path and cleared by show(); while it is set, refreshUrl() and updateRecommend() do nothing.
 * destroy() removes the views and releases the web view.
 */
package com.yy.mobile.ui.onlinebusiness;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.webview.purewebview.IPureWebview;
import com.yy.mobile.ui.webview.purewebview.PureWebviewUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.noble.EntIdentity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BusinessWebViewController {
    private Context context;
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams shortParams;
    private RelativeLayout.LayoutParams hiddenParams;
    private RelativeLayout.LayoutParams fullParams;

    private RelativeLayout parentLayout;
    private RelativeLayout webViewContainer;
    private RelativeLayout maskLayout;

    private IPureWebview webView;
    private final String webViewTag = "tag_webview";
    


    /**
     * True from an openGoods call until the next show(); hide() does not clear it.
     */
    private boolean hideScheduled = false;
    /**
     * Milliseconds from an openGoods call to the automatic hide.
     */
    private int autoHideDelay = 8000;
    private UiHandler handler = new UiHandler();

    /**
     * When true, a tap on the mask sends switchShowDanmuStatus(true) to danmu clients before
     * hiding.
     */
    private boolean shouldSwitchDanmu = false;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
        hide();
        }
    };

    /**
     * The reload through refreshUrl() is skipped before the web view exists or while hideScheduled
     * is set.
     */
    public void setDanmuSwitchEnabled(boolean shouldSwitchDanmu) {
        this.shouldSwitchDanmu = shouldSwitchDanmu;
        refreshUrl();
    }

    public BusinessWebViewController(Context context, RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
        this.context = context;
        initViews();
    }

    /**
     * Only builds the two layers; show() attaches them. The mask is clickable, so taps land on it
     * and not on the room behind it.
     */
    private void initViews() {
        webViewContainer = new RelativeLayout(context);
        webViewContainer.setId(R.id.business_weblayout_tag);
        webViewContainer.setVisibility(View.GONE);

        maskLayout = new RelativeLayout(context);
        maskLayout.setClickable(true);
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldSwitchDanmu) {
                    ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{true});
                }
                hide();
            }
        });
    }

    /**
     * @param recommendHid 隐藏控件，处理推荐消息
     * @param shortLayout 非隐藏控件，默认显示一部分
     */
    public void show(boolean recommendHid, String itemId, String pid, boolean shortLayout) {
        // A new show cancels any pending auto-hide and re-enables URL refreshes.
        hideScheduled = false;

        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }

        // The mask is added before the container, so the container is drawn above it. Each layer
        // is added only once, and nothing is added while parentLayout has no parent.
        if (parentLayout != null && parentLayout.getParent() != null) {
            if (maskLayout.getParent() == null) {
                ViewGroup container = (ViewGroup) parentLayout.getParent();
                container.addView(maskLayout, getFullParams());
            }
        }
        if (parentLayout != null && parentLayout.getParent() != null) {
            if (webViewContainer.getParent() == null) {
                ViewGroup container = (ViewGroup) parentLayout.getParent();
                container.addView(webViewContainer);
            }
        }


        // With an existing web view both layers are set GONE here; below, the container is made
        // VISIBLE again, and the mask only outside recommend mode.
        if (webView != null) {
            hide();
        }


        // The short layout (155dp, bottom) turns danmu off, and the full one is 324dp at the
        // bottom; both show the mask. Recommend mode uses the 1x1 pixel params instead.
        if (!recommendHid) {
            if (shortLayout) {
                ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{false});

                webViewContainer.setLayoutParams(getShortParams());
                webViewContainer.requestLayout();
            } else {
                webViewContainer.setLayoutParams(getPortraitParams());
                webViewContainer.requestLayout();
            }
            maskLayout.setVisibility(View.VISIBLE);

        } else {
            webViewContainer.setLayoutParams(getHiddenParams());
            webViewContainer.requestLayout();
        }
        webViewContainer.setVisibility(View.VISIBLE);

        //init webview
        if (webView == null) {
            webView = new PureWebviewUtil.Builder(context)
                    .enableJavaScript(true)
                    .build();
            webView.setUrl(buildUrl("", "", shortLayout, recommendHid));
            webViewContainer.addView(webView.getRootView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // An already loaded page opens the goods at once, but only for a non-empty itemId.
            if (recommendHid) {
                if (!StringUtil.isEmpty(itemId)) {
                    openGoods2(itemId, pid);
                }
            }
        }
        // For a new web view the URL is rebuilt from the current orientation with recommend mode
        // off. This does nothing if openGoods2 just ran, because hideScheduled is then true.
        refreshUrl();

        // The listener captures this call's itemId and pid and runs openGoods2 after every page
        // finish, restarting the auto-hide timer each time.
        if (recommendHid) {
            webView.setWebViewEventLister(new WebViewEventAdapter() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    openGoods2(itemId, pid);
                }
            });
        }

    }

    /**
     * Any earlier timer is removed first, so the layer hides autoHideDelay ms after the latest
     * call. Example: itemId 12 and pid 7 run javascript:openGoods("12","7").
     */
    private void openGoods2(String itemId, String pid) {
        hideScheduled = true;
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, autoHideDelay);
        webView.loadJavaScript("javascript:openGoods(\"" + escapeJs(itemId) + "\",\"" + escapeJs(pid) + "\")");
    }

    // 转义后才能放进 JS 字符串字面量
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled too. Example: a"b\ becomes a\"b\\.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void destroy() {
        detach();
    }

    /**
     * Views are removed only while parentLayout is still attached. The web view is released and
     * nulled in every case, so the next show() builds a new one.
     */
    private void detach() {
        if (parentLayout != null && maskLayout != null && !isDetached()) {
            ViewGroup container = (ViewGroup) parentLayout.getParent();
            container.removeView(maskLayout);
        }

        if (parentLayout != null && webViewContainer != null && !isDetached()) {
            ViewGroup container = (ViewGroup) parentLayout.getParent();
            container.removeView(webViewContainer);
        }

        if (webView != null) {
            webView.release();
        }
        webView = null;
    }

    /**
     * Only visibility changes; the views stay attached and the page stays loaded.
     */
    public void hide() {
        maskLayout.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.GONE);
    }


    /**
     * Cached after first use: 324dp in pixels, full width, at the bottom.
     */
    private RelativeLayout.LayoutParams getPortraitParams() {
        if (portraitParams == null) {
            int height = (int) DensityUtil.dpToPx(324, AppConfig.getInstance().getAppContext());
            portraitParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            portraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return portraitParams;
    }


    /**
     * Like the portrait params, but 155dp tall.
     */
    private RelativeLayout.LayoutParams getShortParams() {
        if (shortParams == null) {
            int height = (int) DensityUtil.dpToPx(155, AppConfig.getInstance().getAppContext());
            shortParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            shortParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return shortParams;
    }

    /**
     * One pixel at the top: the container stays VISIBLE and its page stays loaded for JavaScript
     * calls while taking almost no screen space.
     */
    private RelativeLayout.LayoutParams getHiddenParams() {
        if (hiddenParams == null) {
            hiddenParams = new RelativeLayout.LayoutParams(1, 1);
            hiddenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        return hiddenParams;
    }

    private RelativeLayout.LayoutParams getFullParams() {
        if (fullParams == null) {
            fullParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return fullParams;
    }

    /**
     * The landscape page is used only for a visible short layout. Values are read at call time,
     * and the nick is UTF-8 URL-encoded, staying empty without cached user info. Example: topSid
     * 100 and subSid 200 give ?topchid=100&subchid=200&anchorUid=..., then myUid and nick.
     */
    private String buildUrl(String itemId, String pid, boolean shortLayout, boolean recommendHid) {
        StringBuffer url;
        if (shortLayout && !recommendHid) {
            url = new StringBuffer(EntIdentity.BUSINESS_LANDSCAPE_URL);

        } else {
            url = new StringBuffer(EntIdentity.BUSINESS_URL);
        }
        url.append("?");
        url.append("topchid=" + ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid);// 频道号
        url.append("&subchid=" + ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid);
        url.append("&anchorUid=" + ICoreManagerBase.getChannelCore().getAnchorUid());
        url.append("&myUid=" + LoginUtil.getUid());

        String nickdecode = "";
        try {
            if (ICoreManagerBase.getUserCore().getCacheLoginUserInfo() != null) {
                nickdecode = URLEncoder.encode(ICoreManagerBase.getUserCore().getCacheLoginUserInfo().nickName, "UTF-8");
            } else {
                Logger2.info(this, "wwd olbussiness ICoreManagerBase.getUserCore().getCacheLoginUserInfo() is null!");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("OLBusinessWebViewCtrler", "Empty Catch on cretateWebUrl", e);
        }
        url.append("&nick=" + nickdecode);

        // Empty itemId or pid adds no parameter; equals is called on both, so neither may be null.
        if (!itemId.equals("")) {
            url.append("&itemId=" + itemId);
        }
        if (!pid.equals("")) {
            url.append("&pid=" + pid);
        }

        Logger2.info(this, "wwd url=" + url.toString());

        return url.toString();
    }


    private boolean isDetached() {
        return parentLayout == null || (parentLayout.getParent() == null);
    }

    /**
     * False once detach() has nulled the web view.
     */
    public boolean isShowing() {
        return webView != null && (webViewContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Landscape orientation selects the landscape page, and recommend mode is always passed as
     * off.
     */
    public void refreshUrl() {
        if (!hideScheduled)
            if (webView != null) {
                webView.setUrl(buildUrl("", "", isLandscape(), false), false);
            }
    }

    /**
     * Example: type 1, itemId abc and position 2 run javascript:showOrHideRecommend(2,"abc",1).
     */
    public void updateRecommend(int type, String itemId, int position) {
        if (!hideScheduled)
            if (webView != null) {
                webView.loadJavaScript("javascript:showOrHideRecommend(" + position + ",\"" + escapeJs(itemId) + "\"," +
                        type + ")");
            }
    }

    /**
     * Read on each call, so it follows rotation.
     */
    private boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
