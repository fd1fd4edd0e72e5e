/*
 * Shows an activity web page in a floating dialog whose URL, title bar and separate portrait and
 * landscape geometry come from a JSON config. createFromJson must run first: parseConfig stores
 * the config in static fields, which onCreateDialog and onCreateView read to place and size the
 * window and content by the activity's current orientation. onCreateView nests a web fragment, and
 * optionally a title fragment, both from WebViewFragmentApi. The inner WebViewEventListener links
 * the title bar's back button and text to the page. onDestroy tells the controller the popup
 * closed and clears the static instance and tag.
 */
package com.yy.mobile.ui.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewTitleFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装WebView的弹窗组件
 * 通过json参数创建，可配置url、位置尺寸及是否显示标题栏。
 *  */
public class WebViewPopupComponent extends PopupComponent {
    public static final String LOG_TAG = "WebViewPopupComponent";
    /**
     * Holds the WebViewPopupController whose resetOpened is called from onDestroy; null until
     * setCloseListener is called.
     */
    private WebViewPopupController closeListener;
    /**
     * The static fields hold the last created popup and its config, so every instance shares them
     * and each createFromJson call overwrites them.
     */
    private static WebViewPopupComponent instance;
    /**
     * Written only by parseConfig; it is false when isTitle is absent, and it is read by dialog
     * creation, view creation and the title callbacks.
     */
    private static boolean titleEnabled;
    private BaseLinkFragment titleFragment;
    private IWebViewTitleFragmentInterface titleInterface;

    public static class ActTagInfo{
        public static final String TAG_ACT_NAME = "tag_ActName";
        public static final String TAG_ACT_ID = "tag_ActId";

        public String actTag;
        public String tagId;

        public ActTagInfo() {

        }

        public ActTagInfo(String actTag, String tagId) {
            this.actTag = actTag;
            this.tagId = tagId;
        }

        @Override
        public String toString() {
            return "MobileActTagInfo{" +
                    "actTag='" + actTag + '\'' +
                    ", tagId='" + tagId + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ActTagInfo that = (ActTagInfo) o;

            if (actTag != null ? !actTag.equals(that.actTag) : that.actTag != null) return false;
            return tagId != null ? tagId.equals(that.tagId) : that.tagId == null;

        }

        @Override
        public int hashCode() {
            int result = actTag != null ? actTag.hashCode() : 0;
            result = 31 * result + (tagId != null ? tagId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Built from actId with LOG_TAG as the tag name; onDestroy clears it, while actUrl and the
     * geometry keep their last parsed values.
     */
    private static ActTagInfo actTagInfo;
    private static String actUrl;

    /**
     * Portrait geometry as given in the config: x and y go to the window unchanged, while width
     * and height pass through DensityUtil.dipToPx first.
     */
    private static int portraitX;
    private static int portraitY;
    private static int portraitWidth;
    private static int portraitHeight;

    /**
     * Landscape counterparts, used whenever the activity is not in portrait orientation.
     */
    private static int landscapeX;
    private static int landscapeY;
    private static int landscapeWidth;
    private static int landscapeHeight;

    public static WebViewPopupComponent createFromJson(JSONObject jsonObject) {
        // Config is parsed before construction because the new instance reads only static fields;
        // with a null config the previous values stay in effect.
        parseConfig(jsonObject);
        instance = new WebViewPopupComponent();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //点击弹窗外部时关闭
        dialog.setCanceledOnTouchOutside(true);
        // Window features must be requested before content is set, so the title is removed here
        // while the dialog is being built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Zero decor padding keeps the configured width and height from being reduced by window
        // insets.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // With a title bar, the transparent background set above is replaced by white.
        if (titleEnabled) {
            dialog.getWindow().setBackgroundDrawableResource(com.garvato.liveapi.R.color.white);
        }

        // Geometry follows the orientation at creation time; onCreateView picks the same set for
        // the content layout.
        applyWindowLayout(dialog);
        return dialog;
    }

    public void setCloseListener(WebViewPopupController closeListener){
        this.closeListener = closeListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // resetOpened lets the controller open a popup again; dropping instance and actTagInfo
        // releases the static references to this destroyed popup.
        if (closeListener != null) {
            closeListener.resetOpened();
        }
        closeListener = null;
        actTagInfo = null;
        instance = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.webview_dialog, container);
        RelativeLayout webViewContentLayout = (RelativeLayout) rootView.findViewById(R.id.webview_fragment);
        // The content area gets the same size as the window; with a title bar it is also placed
        // below R.id.web_title so the bar is not covered.
        if (isPortrait(getActivity())) {
            //竖屏
            if (titleEnabled) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(portraitWidth, getActivity()),
                        (int) DensityUtil.dipToPx(portraitHeight, getActivity()));
                param.addRule(RelativeLayout.BELOW,R.id.web_title);

                webViewContentLayout.setLayoutParams(param);
            } else {
                webViewContentLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(portraitWidth, getActivity()),
                        (int) DensityUtil.dipToPx(portraitHeight, getActivity())));
            }

        } else {
            //是否有顶部通栏
            if (titleEnabled) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(landscapeWidth, getActivity()),
                        (int) DensityUtil.dipToPx(landscapeHeight, getActivity()));
                param.addRule(RelativeLayout.BELOW,R.id.web_title);

                webViewContentLayout.setLayoutParams(param);
            } else {
                webViewContentLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(landscapeWidth,getActivity()),
                        (int) DensityUtil.dipToPx(landscapeHeight,getActivity())));
            }
        }

        // One transaction carries both fragments and is committed only inside the web-fragment
        // branches below, so the title fragment is applied together with the web fragment.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (titleEnabled) {
            //展示头部Fragment
            RelativeLayout title = (RelativeLayout) rootView.findViewById(R.id.web_title);
            title.setVisibility(View.VISIBLE);

            titleFragment = createTitleFragment();
            // The listener uses this interface to set the back button and title text on
            // titleFragment.
            titleInterface = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).getWebViewTitleFragmentMethod(titleFragment);

            // A detached fragment is attached and one not yet added is added; a fragment already
            // added is left as it is.
            if (titleFragment.isDetached()) {
                fragmentTransaction.attach(titleFragment);
            } else if (!titleFragment.isAdded()) {
                fragmentTransaction.add(R.id.web_title, titleFragment);
            }
        }

        //展示内容Fragment，并装入Container
        //展示webview，参数实际决定展示的url
        BaseLinkFragment fragment = createWebFragment(actUrl,actTagInfo);
        if (fragment.isDetached()) {
            fragmentTransaction.attach(fragment);
            // commitAllowingStateLoss lets the commit go ahead even after the host saved its
            // state, at the risk of losing it on restore.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.webview_fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        return rootView;
    }

    private BaseLinkFragment createWebFragment(String url, ActTagInfo tag) {
        WebViewEventListener eventListener = new WebViewEventListener();
        // Each call builds a new WebViewEventListener tied to this popup, so its title callbacks
        // reach titleInterface through the outer instance.
        return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, true, eventListener, false);
    }

    private BaseLinkFragment createTitleFragment() {
        return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewTitleFragment();
    }

    private void applyWindowLayout(Dialog dialog) {
        Window window = dialog.getWindow();
        // Values are changed on the window's current attributes and only take effect when written
        // back with setAttributes below.
        WindowManager.LayoutParams wl = window.getAttributes();

        if (isPortrait(getActivity())) {
            wl.x = portraitX; // x小于0左移，大于0右移
            wl.y = portraitY; // y小于0上移，大于0下移
            wl.width = (int) DensityUtil.dipToPx(portraitWidth, getActivity());     // 宽度
            wl.height = (int) DensityUtil.dipToPx(portraitHeight, getActivity());   // 高度

            if (!Logger2.isRelease())
                Logger2.d("dev_log", LOG_TAG, "portraitDistanceX:" + wl.x + " portraitDistanceY:" + wl.y + " portraitWidth:" + wl.width + " portraitHeight:" + wl.height);
        } else {
            wl.x = landscapeX;
            wl.y = landscapeY;
            wl.width = (int) DensityUtil.dipToPx(landscapeWidth, getActivity());
            wl.height = (int) DensityUtil.dipToPx(landscapeHeight, getActivity());

            if (!Logger2.isRelease())
                Logger2.d("dev_log", LOG_TAG, "landscapeDistanceX:" + wl.x + " landscapeDistanceY:" + wl.y + " landscapeWidth:" + wl.width + " landscapeHeight:" + wl.height);
        }

        window.setAttributes(wl);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * webview配置参数
     * 位置参数：距离(x,y),宽(width),高(height).
     */
    public static void parseConfig(JSONObject config) {
        // Required keys use getString, getJSONObject and getInt, so a missing or mistyped key
        // throws JSONException. Parsing stops there: fields set before it keep the new values and
        // later ones keep those from the previous call.
        if (config != null) {
            try {

                // Expected shape: actId, actUrl, portrait and landscape objects each with x, y,
                // width and height, plus an optional isTitle boolean.
                String actId = config.getString("actId");
                actUrl = config.getString("actUrl");
                actTagInfo = new ActTagInfo(LOG_TAG, actId);

                JSONObject contentObj = config.getJSONObject("portrait");
                portraitX = contentObj.getInt("x");
                portraitY = contentObj.getInt("y");
                portraitWidth = contentObj.getInt("width");
                portraitHeight = contentObj.getInt("height");

                Log.d(LOG_TAG,"portraitDistanceX:"+portraitX+" portraitDistanceY:"+portraitY+" portraitWidth:"+portraitWidth+" portraitHeight:"+portraitHeight);

                JSONObject landspaceObj = config.getJSONObject("landscape");
                landscapeX = landspaceObj.getInt("x");
                landscapeY = landspaceObj.getInt("y");
                landscapeWidth = landspaceObj.getInt("width");
                landscapeHeight = landspaceObj.getInt("height");

                //默认不显示标题栏
                titleEnabled = config.optBoolean("isTitle", false);

                Logger2.i(LOG_TAG, "landscapeDistanceX:"+ landscapeX+" landscapeDistanceY:"+landscapeY+" landscapeWidth:"+landscapeWidth+" landscapeHeight:"+landscapeHeight+" isTitle:" + titleEnabled);

            } catch (JSONException e) {
                Log.e(LOG_TAG, "Empty Catch on " + "loadJson", e);
            }
        }
    }

    /**
     * As an inner class it reads the popup's titleEnabled, titleFragment and titleInterface; only
     * the page-start and title callbacks do anything.
     */
    class WebViewEventListener implements IWebViewEventListener {

        @Override
        public void onActWebData(String params) {

        }

        @Override
        public void onViewCreated(View view) {
        }

        @Override
        public Animation createAnim(int viewId, boolean show, int themeId) {
            return null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // On every page start the back button is enabled and set to dismiss the popup; all
            // three guards must hold, so without a title bar nothing happens.
            if (titleEnabled && titleFragment != null && titleInterface != null) {
                titleInterface.setBackBtnEnableState(true);

                titleInterface.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭Popup
                        dismiss();
                    }
                });
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleEnabled && titleFragment != null && titleInterface != null) {
                // Copies the page title into the title bar under the same guards as onPageStarted.
                titleInterface.setTitleText(title);
            }
        }

        @Override
        public void shouldOverrideUrlLoading(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void handleBackAction() {

        }

        @Override
        public void changeHeight(int height) {

        }
    }
}
