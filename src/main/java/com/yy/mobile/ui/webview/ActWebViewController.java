/*
 * Manages the activity web pages layered over a channel's video screen. Each act, keyed by its act
 * id, gets a web fragment added into an inner layout and a WebActModule holding its portrait and
 * landscape geometry and flags. Once its page finishes loading, it also gets an entry mapping the
 * act id to its root view. Core events from the page bridge, channel, media, chat and plugin
 * components drive the controller: startWebByActId and startAct create or reload fragments, the
 * layout and size setters reposition views, and closeWebByactId or a channel change tears them
 * down. Acts whose module is first created from a w or h URL parameter are floating and docked;
 * they also enter actPriorities and a priority-ordered showQueue, whose entry at currentQueueIndex
 * is the one left unhidden, and an arrow icon cycles through them. init must run before any
 * handler because it builds the maps, layouts and arrow and registers the controller as a core
 * client; destroy clears that state and unregisters it.
 */
package com.yy.mobile.ui.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.CacheDirUtils;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.competition.CompetitionActApi;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.NoticeMessage;
import com.garvato.core.channel.revenue.ChannelRevenueConstant;
import com.garvato.core.channel.revenue.ChannelRevenueCore2;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.core.webview.IWebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActWebViewController implements IWebViewController {
    private final String TAG = "WebViewController";

    /**
     * Screen sides in pixels, independent of the current orientation, written by readScreenSize;
     * they are static, so every instance shares the last values read.
     */
    public static int screenShortSide = 0;
    public static int screenLongSide = 0;
    public static float screenDensity = 0;
    /**
     * Set by onDoubleChange and reset by init; createDockedLayoutParams treats it like videoMode 1
     * when placing a docked act above the video site.
     */
    public static boolean isDoubleScreen = false;

    /**
     * Frame passed in by the caller; it holds behindLayout and the arrow, and its visibility is
     * toggled as a whole by the keyboard, plugin-center and setComponentVisibility handlers.
     */
    private RelativeLayout frontLayout;
    /**
     * Created in init and used only as the fragment container id, so every act fragment's view is
     * added inside it.
     */
    private RelativeLayout behindLayout;
    /**
     * Holds one key per floating act, always with the value 1, so it works as a set; a size above
     * 1 is what makes the arrow appear and the repaint runnable run.
     */
    private Map<String, Object> actPriorities;
    // 用于快速获得整个show, hide的顺序
    private List<WebActModule> showQueue = new ArrayList<WebActModule>();
    /**
     * -1 means no act in the queue is selected; it is reset to -1 wherever showQueue is cleared.
     */
    private int currentQueueIndex = -1;
    /**
     * Reused for every drag; its width is overwritten from the dragged act on each touch-down, and
     * init fills in the margins and right alignment.
     */
    private RelativeLayout.LayoutParams dragLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private Map<String, BaseLinkFragment> actFragments;
    private Map<String, View> actViews;
    /**
     * Scratch array reused by moveArrowToAct for getLocationOnScreen results, so no allocation is
     * made per repaint.
     */
    private int[] locationBuffer = new int[2];
    private boolean isPortrait = true;
    private View dragPlaceholder;
    private ImageView arrowIcon;
    /**
     * Both arrow sizes are placeholders replaced in init by the decoded bitmap's width and height.
     */
    private int arrowWidth = 48;
    private int arrowHeight = 39;
    /**
     * Space left for the title area, 38 dp with a template config and 40 dp without; it is the top
     * limit used when clamping act positions.
     */
    private int topOffset;
    /**
     * 0 or 1; written by refreshMediaSite and updateVideoMode and sent to pages as the
     * dealSecondAnc argument and the third dealKeyboardEvent argument.
     */
    private int videoMode = 0;
    private Map<String, WebActModule> actModules;
    /**
     * One span object is reused for every notice published by this controller.
     */
    private ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(Color.parseColor("#7bf0d6"));

    /**
     * Becomes true only when initCacheDir finds or creates the image directory; team-competition
     * notices are skipped until then.
     */
    private boolean isCacheDirReady = false;
    private static final String IMAGE_CACHE_DIR = "yymelon" + File.separator + "image";
    private File imageCacheDir;
    /**
     * Gift icon bounds, 18 dp square, computed from the application context when the controller is
     * constructed.
     */
    private int giftIconSize = (int) DensityUtil
            .dipToPx(18, AppConfig.getInstance().getContext());
    /**
     * 52 dp kept clear at the bottom of the screen when placing, docking and dragging act views.
     */
    private final int bottomMargin = (int) DensityUtil
            .dipToPx(52, AppConfig.getInstance().getContext());
    private MediaVideoViewSite mediaVideoSite;
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Touch offset within the drag handle recorded on ACTION_DOWN so the view follows the finger
     * without jumping.
     */
    private float touchStartY;
    /**
     * Bound to the thread that constructs the controller; it only carries the delayed first-show
     * runnables, which leaveChannelCleanup removes.
     */
    private Handler handler = new Handler();
    /**
     * Pixel height subtracted from screen coordinates to get margins inside the layout; read once
     * by readScreenSize during init.
     */
    private int statusBarHeight;

    private WebViewPopupController actWindowHelper;

    /**
     * Content view reported by the startAct fragment's onViewCreated; while it is null startAct
     * recreates the fragment, and setActWebSite only applies visibility when it is set.
     */
    private View actBottomView;

    public ActWebViewController() {

    }

    /**
     * Must be called with a FragmentActivity context before any event arrives; the steps below
     * build the maps first because the channel cleanup and request calls further down read them.
     */
    public void init(final Context context, final RelativeLayout actFrameLayout) {
        // Static state from an earlier instance is cleared so a new screen starts in single-screen
        // placement.
        isDoubleScreen = false;

        Logger2.info(TAG, "webviewcontrol is init " + ActWebViewController.this, new Object[0]);

        actModules = new HashMap<String, WebActModule>();
        actViews = new HashMap<String, View>();
        actFragments = new HashMap<String, BaseLinkFragment>();
        actPriorities = new HashMap<String, Object>();

        frontLayout = actFrameLayout;
        frontLayout.setId(R.id.webviewcontrol_front);
        this.context = context;
        // The cast throws ClassCastException for any other context type, so init fails before
        // registering anything.
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        fragmentManager = fragmentActivity.getSupportFragmentManager();

        behindLayout = new RelativeLayout(this.context);
        behindLayout.setId(R.id.webviewcontrol_behind);
        // Index -1 appends; behindLayout is added before the arrow, so the arrow is drawn above
        // every act fragment.
        frontLayout.addView(behindLayout, -1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        isPortrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        arrowIcon = new ImageView(this.context);
        // The arrow's real size comes from the bitmap, and later margin math in moveArrowToAct,
        // moveDragView and the drag params relies on it.
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.webview_active_change_btn);
        arrowWidth = bmp.getWidth();
        arrowHeight = bmp.getHeight();
        arrowIcon.setImageBitmap(bmp);
        RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frontLayout.addView(arrowIcon, lvParams);
        // Hidden until there is more than one floating act to cycle through.
        arrowIcon.setVisibility(View.INVISIBLE);
        arrowIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap hides the visible floating act and shows the next one in showQueue.
                showNextAct();
            }
        });

        /* 横竖屏适配:读取屏幕密度，长短边 */
        readScreenSize();
        // Prepares the gift icon cache so team-competition notices can be shown.
        initCacheDir();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        // If the channel was already joined before init ran, stale acts are cleared and acts are
        // requested now instead of waiting for onJoinChannelSuccess; this needs arrowIcon,
        // fragmentManager and the maps set above.
        if (ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel) {
            leaveChannelCleanup();
            requestActs();
            updateVideoMode();
        }

        refreshMediaSite();
        actWindowHelper = new WebViewPopupController();
        actWindowHelper.attach(context);
        // With a template config the title offset is 38 dp, otherwise 40 dp; at density 3 this
        // gives 114 or 120 px after flooring.
        if (TemplateConfigHolder.getInstance().getTemplateConfig()!=null){
            topOffset = (int) Math.floor(DensityUtil.dipToPx(38, ActWebViewController.this.context));
        }else {
            topOffset = (int) Math.floor(DensityUtil.dipToPx(40, ActWebViewController.this.context));
        }
        // Shared width published to other components is reset so a previous screen's value does
        // not persist.
        ChannelRevenueConstant.webViewWidth = 0;
        dragPlaceholder = new View(this.context);
        dragPlaceholder.setBackgroundResource(com.garvato.liveapi.R.color.black);
        dragPlaceholder.setAlpha(0.5f);
        // The placeholder spans from below the arrow down to bottomMargin above the bottom, on the
        // right edge at the full height, and the width is copied from the dragged act on
        // each touch.
        dragLayoutParams.topMargin = topOffset + arrowHeight;
        // dragLayoutParams is a field, so these margins and the right-align rule persist for all
        // later drags; only the width changes per touch.
        dragLayoutParams.bottomMargin = bottomMargin;
        dragLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // From here on, @CoreEvent methods of this controller receive events, and the revenue core
        // can reach it until destroy clears it.
        ICoreManagerBase.addClient(this);
        ICoreManagerBase.getCore(ChannelRevenueCore2.class).setWebViewController(this);
    }

    public void onResume() {

    }

    /**
     * Only a landscape configuration triggers an update here; switching back to portrait must come
     * through a direct updateOrientation(false) call.
     */
    public void onConfigChanged() {
        if (context != null) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateOrientation(true);
            }
        }
    }

    /**
     * Rebuilds every act view's layout for the new orientation and tells each page through
     * changeOrientation, which receives 1 for portrait and 0 for landscape; for example,
     * isLandscape true sends changeOrientation(0).
     */
    public void updateOrientation(boolean isLandscape) {
        // 横竖屏发生变化,isLandscape = true 横屏,isLandscape = false 竖屏
        isPortrait = !isLandscape;

        // Before init or after a map is cleared to null there is nothing to lay out, but
        // isPortrait is still updated above.
        if (actViews == null || actModules == null || actFragments == null) {
            return;
        }
        boolean result = isLandscape;
        for (String key : actViews.keySet()) {
            if (actModules.get(key) != null) {
                // Floating acts are re-docked, acts with pixel geometry use those pixels, and the
                // rest scale their dp geometry for the new orientation.
                if (actModules.get(key).isFloating) {
                    actViews.get(key).setLayoutParams(createDockedLayoutParams(key));
                } else if (actModules.get(key).isPortraitLayoutSet) {
                    actViews.get(key).setLayoutParams(createPortraitLayoutParams(key));
                }else{
                    actViews.get(key).setLayoutParams(createScaledLayoutParams(key));
                }
                BaseLinkFragment fragment = actFragments.get(key);
                if (fragment instanceof IWebViewFragmentInterface) {
                    ((IWebViewFragmentInterface) fragment).loadJavaScript(
                            "javascript:changeOrientation(" + (!result ? 1 : 0) + ")");
                }
                // Only a visible floating act posts the arrow updates; the posts run after the
                // view's next layout, so the arrow position and published width use the new
                // geometry.
                if (!actModules.get(key).isHidden) {
                    if (actPriorities.containsKey(key)) {
                        // Repositioning the arrow is needed only when there is more than one
                        // floating act, because otherwise the arrow is hidden.
                        if (actPriorities.size() > 1 && repaintRunnable != null) {
                            actViews.get(key).post(repaintRunnable);
                        }
                        if (updateArrowRunnable != null) {
                            actViews.get(key).post(updateArrowRunnable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tears the controller down; removeClient runs before the maps are cleared so no core event
     * arrives half way, and actWindowHelper must exist, so init has to have run.
     */
    public void destroy() {
        Logger2.info(TAG, "webviewcontrol is destory " + ActWebViewController.this, new Object[0]);
        ICoreManagerBase.getCore(ChannelRevenueCore2.class).clearWebViewController();
        CoreFactory.getCore(ChannelRevenueCore2.class).closeCompetAct();

        ICoreManagerBase.removeClient(this);

        if (actModules != null) {
            actModules.clear();
        }
        if (showQueue != null) {
            showQueue.clear();
        }
        currentQueueIndex = -1;
        if (actViews != null) {
            actViews.clear();
        }
        if (actFragments != null) {
            // Fragments are unhooked from their listeners so page callbacks arriving later do not
            // write into this controller.
            for (Map.Entry<String, BaseLinkFragment> entry : actFragments.entrySet()) {
                BaseLinkFragment fragment = entry.getValue();
                if (fragment != null && fragment instanceof IWebViewFragmentInterface)
                    ((IWebViewFragmentInterface) fragment).setWebViewEventLister(null);
            }
            actFragments.clear();
        }
        if (actPriorities != null) {
            actPriorities.clear();
        }

        // Callers check these runnables for null before posting, so later layout changes stop
        // touching the arrow.
        repaintRunnable = null;
        updateArrowRunnable = null;


        // setWebViewHeight, setWebViewWidth, moveDragView and isActivityAlive check context and
        // stop once it is null.
        context = null;
        frontLayout = null;
        fragmentManager = null;
        ChannelRevenueConstant.webViewWidth = 0;
        actWindowHelper.detach();

        actBottomView = null;
    }

    /**
     * 页面设置新的window尺寸和坐标
     */
    @CoreEvent(value = IWebViewClient.class)
    public void addNewWebLayout(String param, final IApiModule.ApiCallback apiCallback) {
        try {
            Logger2.info(this, "setlayout:" + param, new Object[0]);
            JSONObject resultJson = new JSONObject(param);
            String act = resultJson.optString("actId");

            // Floating acts are placed by the docking logic, so page-requested geometry is refused
            // for them.
            if (actModules != null && actModules.get(act) != null && actModules.get(act).isFloating) {
                replyResult(apiCallback, "0");
                return;
            }

            WebActModule window;
            // An existing module is updated in place so its flags and cached sizes survive;
            // otherwise a new one is filled.
            if (actFragments == null || actModules.get(act) == null) {
                window = new WebActModule();
            } else {
                window = actModules.get(act);
            }

            window.actName = act;

            // The view is registered only after the page finishes loading, so layout calls made
            // earlier are answered with "0".
            if (actModules == null || actViews == null || actViews.get(window.actName) == null) {
                replyResult(apiCallback, "0");
                return;
            }

            // getJSONObject and getInt throw JSONException when a key is missing or not a number,
            // which lands in the catch and replies "0".
            JSONObject portraitLayout = resultJson.getJSONObject("portrait");
            window.portraitX = portraitLayout.getInt("x");
            window.portraitY = portraitLayout.getInt("y");
            window.portraitWidth = portraitLayout.getInt("width");
            window.portraitHeight = portraitLayout.getInt("height");
            JSONObject landscapeLayout = resultJson.getJSONObject("landscape");
            window.landscapeX = landscapeLayout.getInt("x");
            window.landscapeY = landscapeLayout.getInt("y");
            window.landscapeWidth = landscapeLayout.getInt("width");
            window.landscapeHeight = landscapeLayout.getInt("height");
            actModules.put(window.actName, window);
            // createScaledLayoutParams converts dp to pixels, e.g. width 100 at density 3 becomes
            // 300 px.
            actViews.get(window.actName).setLayoutParams(createScaledLayoutParams(window.actName));

            replyResult(apiCallback, "1");

        } catch (JSONException e) {
            Logger2.warn(this, "setlayout json is parse error , json is %s", param);
            replyResult(apiCallback, "0");
        }
    }

    /**
     * A null callback is allowed; the reply is then dropped.
     */
    private void replyResult(final IApiModule.ApiCallback apiCallback, String resultStr) {
        if (apiCallback != null) {
            apiCallback.onResult(resultStr);
        }
    }

    /**
     * 页面显示或关闭
     */
    @CoreEvent(value = IWebViewClient.class)
    public void showOrHideWebByActId(String param, final IApiModule.ApiCallback apiCallback) {
        try {
            Logger2.info(this, "showact:" + param, new Object[0]);
            JSONObject resultJson = new JSONObject(param);
            String act = resultJson.optString("actId");
            boolean isShowAct = resultJson.optBoolean("isShow");

            // Floating act visibility is driven by the queue and refreshVisibility, so the page
            // may not override it.
            if (actModules != null && actModules.get(act) != null && actModules.get(act).isFloating) {
                replyResult(apiCallback, "0");
                return;
            }

            if (actViews == null || actModules == null || actViews.get(act) == null || actModules.get(act) == null) {
                replyResult(apiCallback, "0");
                return;
            }

            if (isShowAct) {
                actModules.get(act).isShown = true;
                actViews.get(act).setVisibility(View.VISIBLE);
            } else {
                actModules.get(act).isShown = false;
                actViews.get(act).setVisibility(View.INVISIBLE);
            }
            replyResult(apiCallback, "1");
        } catch (JSONException e) {
            replyResult(apiCallback, "0");
        }
    }

    /**
     * 设置Window的Height
     */
    @CoreEvent(value = IWebViewClient.class)
    public void setWebViewHeight(String param, final IApiModule.ApiCallback apiCallback) {
        Logger2.info(TAG, "setwebviewheight:" + param, new Object[0]);
        String act;
        int heightDp;
        try {
            JSONObject resultJson = new JSONObject(param);
            act = resultJson.optString("actId");
            heightDp = resultJson.optInt("h");
        } catch (JSONException e) {
            replyResult(apiCallback, "0");
            return;
        }

        if (actViews == null || actModules == null || actViews.get(act) == null || actModules.get(act) == null) {
            replyResult(apiCallback, "0");
            return;
        }

        if (context == null) {
            replyResult(apiCallback, "0");
            return;
        }

        int h = (int) DensityUtil.dipToPx(heightDp, context);

        ((RelativeLayout.LayoutParams)actViews.get(act).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);

        // In portrait the view keeps its current screen position and, if it would run past the
        // bottom, moves up; in landscape only the height changes.
        if (isPortrait) {

            // 设置webview高度的params
            int[] location = new int[2];
            actViews.get(act).getLocationOnScreen(location);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actViews.get(act).getLayoutParams();
            // Screen y is converted to a layout margin by subtracting the status bar, since
            // margins are measured inside the content area.
            params.topMargin = location[1] - statusBarHeight;
            params.height = h;
            actModules.get(act).cachedHeight = params.height;
            params.bottomMargin = bottomMargin;

            // Worked example with long side 1920, status bar 60, topOffset 120, bottomMargin 156,
            // y 1000, height 900: 156+900+1000 exceeds 1920, topMargin becomes 1000-(-20)-60 =
            // 960, and since 960-180-156 is positive it is lifted by 156 to 804.
            if (bottomMargin + params.height + location[1] > screenLongSide) {
                params.topMargin = location[1] - (location[1] + params.height - screenLongSide) - statusBarHeight;
                if (params.topMargin - (statusBarHeight + topOffset) - bottomMargin > 0) {
                    params.topMargin = params.topMargin - bottomMargin;
                } else {
                    // When there is no room to lift by the bottom margin, the view is allowed to
                    // reach the bottom edge instead.
                    params.bottomMargin = 0;
                }
                // The top edge never goes above the status bar plus title offset.
                if (params.topMargin < statusBarHeight + topOffset) {
                    params.topMargin = statusBarHeight + topOffset;
                }
            }
            actViews.get(act).setLayoutParams(params);
            // Floating acts need the arrow moved and the published width refreshed after the new
            // height is laid out.
            if (actPriorities != null && actPriorities.containsKey(act)) {
                if (repaintRunnable != null && actPriorities.size() > 1) {
                    actViews.get(act).post(repaintRunnable);
                }
                if (updateArrowRunnable != null) {
                    actViews.get(act).post(updateArrowRunnable);
                }
            }
        } else {
            // 设置webview高度的params
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actViews.get(act).getLayoutParams();
            params.height = h;
            actModules.get(act).cachedHeight = params.height;
            actViews.get(act).setLayoutParams(params);
        }
        replyResult(apiCallback, "1");
    }

    /**
     * 设置Window的Width
     */
    @CoreEvent(value = IWebViewClient.class)
    public void setWebViewWidth(String param, final IApiModule.ApiCallback apiCallback) {
        Logger2.info(TAG, "setwebviewWidth:" + param, new Object[0]);
        String act;
        int widthDp;

        try {
            JSONObject resultJson = new JSONObject(param);
            act = resultJson.optString("actId");
            widthDp = resultJson.optInt("w");
        } catch (JSONException e) {
            replyResult(apiCallback, "0");
            return;
        }

        if (actViews == null || actModules == null || actViews.get(act) == null || actModules.get(act) == null) {
            replyResult(apiCallback, "0");
            return;
        }

        if (context == null) {
            replyResult(apiCallback, "0");
            return;
        }
        int w = (int) DensityUtil.dipToPx(widthDp, context);
        if (w > screenShortSide) {
            replyResult(apiCallback, "0");
        } else {
            // 设置webview宽度的params
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actViews.get(act).getLayoutParams();
            params.width = w;
            // Stored in module.width, which createDockedLayoutParams reads, so re-docking keeps
            // the new width; cachedWidth, used for the published width, is left unchanged.
            actModules.get(act).width = params.width;
            actViews.get(act).setLayoutParams(params);
            replyResult(apiCallback, "1");
        }

    }

    /**
     * 添加组队PK的公屏公告
     */
    @CoreEvent(value = IWebViewClient.class)
    public void addTeamCompetNotice(Map<String, String> data, final int anchorType) {
        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "addPkNotice:", new Object[0]);
        }

        switch (anchorType) {
            case 1:
                // If the cache directory is not ready, another attempt is made to create it and
                // this notice is dropped rather than queued.
                if (!isCacheDirReady) {
                    initCacheDir();
                    return;
                }
                String nick = "";
                try {
                    // The nickname arrives Base64-encoded and is decoded as UTF-8; an encoding
                    // failure drops the notice.
                    nick = new String(Base64Utils.decode(data.get("nickname"), 0), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                final Map<String, String> params = data;
                final String anchorNick = nick;
                final String giftIcon = data.get("giftIcon");
                // Without a giftIcon URL no notice is published for this type.
                if (giftIcon != null) {
                    // A cached icon file is decoded immediately; otherwise the icon is downloaded
                    // to the same path and the notice is published from the response callback.
                    if (new File(getLocalImagePath(giftIcon)).exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(getLocalImagePath(giftIcon));
                        showTeamCompetKickNotice(bitmap, anchorNick, data.get("giftNum"),
                                data.get("kickNum"));
                    } else {
                        HttpRequestManager.getInstance().download(giftIcon, getLocalImagePath(giftIcon),
                                new ResponseListener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (!Logger2.isLoggable()) {
                                            Logger2.debug("webviewcontrol", "download success", new Object[0]);
                                        }
                                        Bitmap bitmap = BitmapFactory.decodeFile(getLocalImagePath(giftIcon));
                                        showTeamCompetKickNotice(bitmap, anchorNick, params.get("giftNum"),
                                                params.get("kickNum"));
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(RequestError error) {
                                        if (!Logger2.isLoggable()) {
                                            Logger2.debug("webviewcontrol", "download error", new Object[0]);
                                        }
                                    }
                                }, new DownloadProgressCallback() {
                                    @Override
                                    public void onProgress(DownloadProgress progress) {
                                    }
                                }
                        );
                    }
                }
                break;
            case 0:
                String msg = "";
                try {
                    // The public text is Base64 in the public field and is decoded as UTF-8 before
                    // being colored.
                    msg = new String(Base64Utils.decode(data.get("public"), 0), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                NoticeMessage noticeMessage = new NoticeMessage();
                noticeMessage.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
                // uid 0 and an empty nickname make the notice appear without a sender.
                noticeMessage.uid = 0;
                noticeMessage.nickname = "";
                SpannableStringBuilder spanText = new SpannableStringBuilder(msg);
                // The color span covers the whole message text.
                spanText.setSpan(nameColorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noticeMessage.spannable = spanText;
                if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                    Logger2.debug(this, "publish to screen is " + noticeMessage.spannable, new Object[0]);
                }
                ICoreManagerBase.getChannelCore().publishNotice(noticeMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the kick notice from a string resource formatted with nickname, gift count and kick
     * count, then puts the gift bitmap in place of the gifticon token in the formatted text.
     */
    private void showTeamCompetKickNotice(Bitmap bitmap, String anchorNick, String giftNum, String kickNum) {
        BitmapDrawable giftDrawable = new BitmapDrawable(bitmap);
        // The drawable is bound to the 18 dp square so the icon matches text height regardless of
        // the bitmap size.
        giftDrawable.setBounds(0, 0, giftIconSize, giftIconSize);

        NoticeMessage noticeMessage = new NoticeMessage();
        noticeMessage.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
        String msg = AppConfig.getInstance().getContext().getResources().getString(R.string.str_text_team_compet_kick_notice,
                anchorNick, giftNum, kickNum);
        noticeMessage.uid = 0;
        noticeMessage.nickname = "";
        SpannableStringBuilder spanText = new SpannableStringBuilder(msg);
        spanText.setSpan(nameColorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The formatted string must contain gifticon; if it does not, indexOf returns -1 and
        // setSpan rejects that range with an exception.
        spanText.setSpan(new ImageSpan(giftDrawable, ImageSpan.ALIGN_BOTTOM), msg.indexOf("gifticon"),
                msg.indexOf("gifticon") + "gifticon".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeMessage.spannable = spanText;
        if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
            Logger2.debug(this, "publish to screen is " + noticeMessage.spannable, new Object[0]);
        }
        ICoreManagerBase.getChannelCore().publishNotice(noticeMessage);
    }

    /**
     * Maps an icon URL to a file in the image cache named after the text after the last separator,
     * e.g. a URL ending in a/b/gift.png maps to imageCacheDir/gift.png, so URLs sharing a file
     * name share one cache file.
     */
    private String getLocalImagePath(String testUrl) {
        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "download image url=" + testUrl, new Object[0]);
        }
        int index = testUrl.lastIndexOf(File.separatorChar);
        if (index != -1) {
            testUrl = testUrl.substring(index + 1);
        }
        String path = imageCacheDir + File.separator + testUrl;
        if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
            Logger2.debug(this, "the local download image path = " + path, new Object[0]);
        }
        return path;
    }

    /**
     * 打开或刷新活动页面
     */
    @CoreEvent(value = IWebViewClient.class)
    public void startWebByActId(String path, String ch, String action, boolean isInsertJoinChannelJSON, boolean isInit, long priority, String from) {
        Logger2.info(this, "new web is:" + path + ",actname:" + action + ",priority=" + priority + ",from="
                + from + ",isCompet:" + isInsertJoinChannelJSON + ",islive:" + isInit + ",jsonstr:" + ch, new Object[0]);

        // The competition switch for this act is recorded before any page work; closeWebByactId
        // consumes it.
        if (CoreApiManager.getInstance().getApi(CompetitionActApi.class) != null) {
            CoreApiManager.getInstance().getApi(CompetitionActApi.class).setSwitch(action, isInsertJoinChannelJSON);
        }
        // A fragment is created when none exists or its WebView is gone; this needs the inner
        // layout to still be attached to the front layout.
        if (actFragments.get(action) == null || ((IWebViewFragmentInterface) actFragments.get(action)).getWebView() == null) {
            if (!isBehindLayoutReady()) {
                Logger2.warn(TAG, "startWebByActId behindRL not ready done!!!", new Object[0]);
                return;
            }

            // parseUrlParams must run first, since it creates the module and priority entry that
            // enqueueVisibleAct requires.
            parseUrlParams(path, action, priority);
            // 创建WebViewFragment
            BaseLinkFragment webviewFragment = createWebFragment(path);
            // isInit false makes onPageFinished hide the view until refreshVisibility or a page
            // request shows it.
            bindFragmentListener(webviewFragment, ch, action, isInsertJoinChannelJSON, false);
            actFragments.put(action, webviewFragment);

            // 根据priority决定是否显示
            enqueueVisibleAct(action, isInsertJoinChannelJSON);

            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state.
            fragmentManager.beginTransaction().add(behindLayout.getId(), actFragments.get(action), action).commitAllowingStateLoss();
        } else {
            // With an unchanged URL the page is not reloaded; only the new data is pushed into it.
            if (path.equals(((IWebViewFragmentInterface) actFragments.get(action)).getWebView().getUrl())) {
                if (isInsertJoinChannelJSON) {
                    updateCompetRevenueAct(ch, action);
                } else {
                    exeJs("refreshAct", ch, action);
                }
            } else {
                // A different URL re-reads w, h and priority and rebinds the listener with isInit
                // true, so the reloaded view keeps its visibility.
                parseUrlParams(path, action, priority);
                bindFragmentListener(actFragments.get(action), ch, action, isInsertJoinChannelJSON, true);
                ((IWebViewFragmentInterface) actFragments.get(action)).setUrl(path, true);
            }
        }
    }

    /**
     * True only while the inner layout is still a child of the front layout with its assigned id,
     * so fragment transactions have a valid container.
     */
    private boolean isBehindLayoutReady() {
        return behindLayout != null && behindLayout.getParent() != null
                && behindLayout.getId() == R.id.webviewcontrol_behind
                && frontLayout != null && frontLayout.indexOfChild(behindLayout) != -1;
    }

    /**
     * 打开活动WebView
     */
    @CoreEvent(value = IWebViewClient.class)
    public void startAct(String path, final String actname) {
        Logger2.info(TAG, "startAct new web is:" + path + ",actName:" + actname, new Object[0]);
        if (!isBehindLayoutReady()) {
            Logger2.warn(TAG, "startAct behindRL not ready done!!!", new Object[0]);
            return;
        }

        if (actFragments.get(actname) == null
                || ((IWebViewFragmentInterface) actFragments.get(actname)).getWebView() == null
                || actBottomView == null) {
            // Priority 1 is fixed here; a w or h in the URL still creates a floating module and a
            // priority entry, but the act is not added to showQueue.
            parseUrlParams(path, actname, 1);

            // 创建WebViewFragment
            BaseLinkFragment webviewFragment = createWebFragment(path);
            actFragments.put(actname, webviewFragment);
            fragmentManager.beginTransaction().add(behindLayout.getId(), actFragments.get(actname), actname).commitAllowingStateLoss();

            ((IWebViewFragmentInterface) webviewFragment).setWebViewEventLister(new IWebViewEventListener() {
                public void onActWebData(String json) {
                }

                public void changeHeight(int newHeight) {
                }

                public void onReceivedTitle(WebView view, String title) {
                }

                public void shouldOverrideUrlLoading(WebView view, String url) {
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                // The reported content view is kept so visibility can be toggled directly on it.
                public void onViewCreated(View contentView) {
                    actBottomView = contentView;
                }

                public Animation createAnim(int duation, boolean isHEar, int headHeight) {
                    return null;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (view != null) {
                        // A transparent background lets the video behind show through the page.
                        view.setBackgroundColor(0);
                    }
                }

                // Registers the loaded view and, if setActWebSite already stored geometry, applies
                // it in pixels and shows or hides the content view per isShown.
                public void onPageFinished(WebView view, String url) {
                    if (actFragments != null && actFragments.get(actname) != null
                            && actViews != null && actModules != null) {
                        actViews.put(actname, actFragments.get(actname).getView());
                        WebActModule actModule = actModules.get(actname);
                        if (actModule != null) {
                            if (actBottomView != null) {
                                actViews.get(actModule.actName).setLayoutParams(createPortraitLayoutParams(actModule.actName));
                                if (actModule.isShown) {
                                    actBottomView.setVisibility(View.VISIBLE);
                                } else {
                                    actBottomView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }

                }

                public void handleBackAction() {

                }

            });
        }
    }

    /**
     * 设置网页位置
     */
    @CoreEvent(value = IWebViewClient.class)
    public void setActWebSite(String actname, final Map<String, Integer> site) {
        Logger2.info(TAG, "setActWebSite actName : " + actname + " , site : " + site, new Object[0]);

        WebActModule webActModule = new WebActModule();
        webActModule.actName = actname;
        webActModule.isFloating = false;
        // Marked hidden and not floating so the queue and docking logic leave it alone;
        // isPortraitLayoutSet makes updateOrientation keep these pixel values.
        webActModule.isHidden = true;
        webActModule.isPortraitLayoutSet = true;
        webActModule.portraitX = getIntOrDefault(site, "portraitX", 0);
        webActModule.portraitY = getIntOrDefault(site, "portraitY", 0);
        webActModule.portraitWidth = getIntOrDefault(site, "portraitWidth", 0);
        webActModule.portraitHeight = getIntOrDefault(site, "portraitHeight", 0);
        webActModule.landscapeX = getIntOrDefault(site, "landscapeX", 0);
        webActModule.landscapeY = getIntOrDefault(site, "landscapeY", 0);
        webActModule.landscapeWidth = getIntOrDefault(site, "landscapeWidth", 0);
        webActModule.landscapeHeight = getIntOrDefault(site, "landscapeHeight", 0);
        webActModule.isShown = (getIntOrDefault(site, "isWebShow", 1) == 1);
        actModules.put(webActModule.actName, webActModule);
        // If the page has already loaded, the geometry is applied now; otherwise startAct's
        // onPageFinished applies it.
        if (actViews != null && actViews.get(webActModule.actName) != null) {
            if (actBottomView != null) {
                actViews.get(webActModule.actName).setLayoutParams(createPortraitLayoutParams(webActModule.actName));
                if (webActModule.isShown) {
                    actBottomView.setVisibility(View.VISIBLE);
                } else {
                    actBottomView.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Returns the default for a null map, a missing key or a null value.
     */
    private int getIntOrDefault(Map<String, Integer> map, String key, int defaultValue) {
        if (map != null) {
            Integer value = map.get(key);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Places the arrow above the act view's top-right corner; e.g. a view at screen (600, 900) of
     * width 480, with status bar 60 and arrow 48x39, gives topMargin 900-60-39 = 801 and
     * leftMargin 600+480-48 = 1032.
     */
    private void moveArrowToAct(String actKey) {

        if (actKey == null || actViews == null || actViews.get(actKey) == null) {
            return;
        }
        actViews.get(actKey).getLocationOnScreen(locationBuffer);
        RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) arrowIcon.getLayoutParams();
        // Portrait subtracts the status bar from the screen y; landscape uses the screen y as is.
        if (isPortrait) {
            lvParams.topMargin = locationBuffer[1] - statusBarHeight - arrowHeight;
        } else {
            lvParams.topMargin = locationBuffer[1] - arrowHeight;
        }
        lvParams.leftMargin = locationBuffer[0] + actViews.get(actKey).getWidth() - arrowWidth;
        if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
            Logger2.debug(this, "lvchange position is:" + locationBuffer[1] + ",height is:" + arrowHeight, new Object[0]);
        }
        // The arrow's params are changed in place, so a layout request is needed for the new
        // margins to take effect.
        actViews.get(actKey).requestLayout();
    }

    /**
     * Inserts a floating act into showQueue by priority and decides which act is unhidden; acts
     * without both a module and a priority entry are ignored.
     */
    private void enqueueVisibleAct(final String actname, boolean isInsertJoinChannelJSON) {
        if (actModules == null || actPriorities == null) {
            return;
        }
        if (!actModules.containsKey(actname) || !actPriorities.containsKey(actname)) {
            return;
        }
        WebActModule actModule = actModules.get(actname);
        if (showQueue == null) {
            showQueue = new ArrayList<WebActModule>();
        }
        // 插在第一个priority不大于自己的活动之前，否则放在队尾
        int queueIndex = showQueue.size();
        // Insert before the first entry whose priority is nonzero and not above the new one; a new
        // priority of 0 goes first. E.g. priorities [5,3,1] with new 4 insert at index 1, giving
        // [5,4,3,1].
        for (int i = 0; i < showQueue.size(); i++) {
            if (actModule.priority == 0
                    || showQueue.get(i).priority != 0 && showQueue.get(i).priority <= actModule.priority) {
                queueIndex = i;
                break;
            }
        }
        // An empty selection makes the new act the shown one at index 0.
        if (currentQueueIndex < 0) {
            currentQueueIndex = 0;
            actModule.isHidden = false;
        } else if (currentQueueIndex < queueIndex) {
            actModule.isHidden = true;
        } else {
            // Inserting at or before the current position hides the current act and shows the new
            // one; e.g. current 1 showing 3 in [5,3,1], new 4 at index 1, becomes current 1
            // showing 4.
            showQueue.get(currentQueueIndex).isHidden = true;
            actModule.isHidden = false;
            currentQueueIndex = queueIndex;
        }

        showQueue.add(queueIndex, actModule);
        Logger2.info(TAG, "checkAndSetVisible current show pos=" + currentQueueIndex
                + ",mModule=" + showQueue.get(currentQueueIndex).actName, new Object[0]);
    }

    /**
     * Advances the shown act cyclically, e.g. with three queued acts and current index 2 the next
     * index is 0; the flags are swapped and refreshVisibility applies them.
     */
    private void showNextAct() {
        if (actModules == null && actPriorities == null) {
            return;
        }

        if (StringUtils.isEmpty(showQueue)) {
            return;
        }

        if (currentQueueIndex < 0) {
            return;
        }

        int nextIndex = (currentQueueIndex + 1) % showQueue.size();
        if (nextIndex >= showQueue.size()) {
            return;
        }

        if (currentQueueIndex >= showQueue.size()) {
            return;
        }
        WebActModule hideMod = showQueue.get(currentQueueIndex);
        WebActModule showMod = showQueue.get(nextIndex);

        // Both acts must still have modules; otherwise nothing changes.
        if (actModules.containsKey(hideMod.actName) && actModules.containsKey(showMod.actName)) {
            actModules.get(hideMod.actName).isHidden = true;
            actModules.get(showMod.actName).isHidden = false;
        } else {
            return;
        }
        Logger2.info(TAG, "changeVisibleView currenindex=" + currentQueueIndex
                + ",actname=" + showQueue.get(currentQueueIndex).actName
                + ",nextpos=" + nextIndex
                + ",nactname=" + showQueue.get(nextIndex).actName, new Object[0]);
        currentQueueIndex = nextIndex;
        refreshVisibility();
    }

    /**
     * With a null key every floating act is marked hidden and nothing is redrawn; otherwise the
     * act equal to the key is marked hidden, the others unhidden, and refreshVisibility applies
     * the result.
     */
    private void setActVisibility(String keepShowKey) {
        if (actModules == null && actPriorities == null) {
            return;
        }

        for (String key : actPriorities.keySet()) {
            if (keepShowKey == null) {
                actModules.get(key).isHidden = true;
                continue;
            }

            if (key.equals(keepShowKey)) {
                actModules.get(key).isHidden = true;
                continue;
            }

            actModules.get(key).isHidden = false;
        }
        if (keepShowKey != null) {
            refreshVisibility();
        }
    }

    /**
     * Applies isHidden to every floating act's view, places the arrow on the last unhidden act
     * when more than one floating act exists, and tells clients through notifyResetVisible whether
     * any was shown.
     */
    private void refreshVisibility() {
        if (actModules == null && actFragments == null && actPriorities == null) {
            return;
        }
        int size = actPriorities.size();
        String actKey = null;
        boolean showflag = false;

        for (String key : actPriorities.keySet()) {
            if (actViews != null && actViews.get(key) != null) {
                if (!actModules.get(key).isHidden) {
                    // The first show waits 300 ms and rechecks that the act is still unhidden, so
                    // a view that loaded but was hidden in the meantime stays hidden.
                    if (actModules.get(key).isFirstShow) {
                        actModules.get(key).isFirstShow = false;
                        final String actKey2 = key;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (actViews != null && actViews.get(actKey2) != null && !actModules.get(actKey2).isHidden) {
                                    actViews.get(actKey2).setVisibility(View.VISIBLE);
                                }
                            }
                        }, 300);
                    } else {
                        actViews.get(key).setVisibility(View.VISIBLE);
                    }

                    showflag = true;
                    actKey = key;
                } else {
                    actViews.get(key).setVisibility(View.INVISIBLE);
                }
            }
        }
        // The arrow appears only with at least two floating acts and one visible; the posted
        // runnable then publishes that act's width.
        if (size > 1 && actKey != null) {
            moveArrowToAct(actKey);
            arrowIcon.setVisibility(View.VISIBLE);
            if (updateArrowRunnable != null) {
                if (actViews.get(actKey) != null) {
                    actViews.get(actKey).post(updateArrowRunnable);
                }
            }
        } else {
            arrowIcon.setVisibility(View.INVISIBLE);
        }
        ICoreManagerBase.notifyClients(IWebViewClient.class, "notifyResetVisible", showflag);
    }

    /**
     * Reads w and h query parameters in dp and stores them in pixels; e.g. ?w=120&h=200 at density
     * 3 gives width and cachedWidth 360 and cachedHeight 600. Priority is stored only when the
     * module is created here.
     */
    private void parseUrlParams(String address, String actname, long priority) {
        try {
            URI uri = new URI(address);
            List<NameValuePair> valuePairs = URLEncodedUtils.parse(
                    uri, "UTF-8");
            for (NameValuePair nameValuePair : valuePairs) {
                if (nameValuePair.getName().equals("w")) {
                    // An existing module, including one from setActWebSite, is resized without
                    // becoming floating.
                    if (actModules != null && actModules.get(actname) != null) {
                        actModules.get(actname).width = DensityUtils.dipToPx(context, Float.parseFloat(nameValuePair.getValue()));
                        actModules.get(actname).cachedWidth = actModules.get(actname).width;
                    } else {
                        WebActModule module = new WebActModule();
                        module.isFloating = true;
                        module.width = DensityUtils.dipToPx(context, Float.parseFloat(nameValuePair.getValue()));
                        module.cachedWidth = module.width;
                        module.priority = priority;
                        module.actName = actname;
                        if (actModules != null) {

                            actModules.put(actname, module);
                        }
                    }
                }
                if (actModules != null && nameValuePair.getName().equals("h")) {
                    if (actModules.get(actname) != null) {
                        actModules.get(actname).cachedHeight = DensityUtils.dipToPx(context, Float.parseFloat(nameValuePair.getValue()));
                    } else {
                        WebActModule module = new WebActModule();
                        module.isFloating = true;
                        module.priority = priority;
                        module.actName = actname;
                        module.cachedHeight = DensityUtils.dipToPx(context, Float.parseFloat(nameValuePair.getValue()));
                        if (actModules != null) {
                            actModules.put(actname, module);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(this, "parse url is error, the url is:" + address, new Object[0]);
            if (actModules != null && actModules.get(actname) != null) {
                actModules.remove(actname);
            }
            if (actPriorities != null) {
                actPriorities.remove(actname);
            }
        }

        // Only floating modules get a priority entry, which is what enqueueVisibleAct and the
        // arrow logic count.
        if (actModules != null && actModules.get(actname) != null) {
            if (actModules.get(actname).isFloating) {
                actPriorities.put(actname, 1);
            }
        }
    }

    /**
     * Installs the page listener for acts opened by startWebByActId; the work happens in
     * onPageFinished, which registers the view, sends data and video state to the page, docks
     * floating acts and enables dragging.
     */
    private void bindFragmentListener(BaseLinkFragment webviewFragment, final String ch, final String action, final boolean isInsertJoinChannelJSON, final boolean isInit) {
        ((IWebViewFragmentInterface) webviewFragment).setWebViewEventLister(new IWebViewEventListener() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView view, String url) {
                // A fragment closed or destroyed before its page finished is ignored.
                if (actFragments == null || actFragments.get(action) == null || actViews == null
                        || actFragments.get(action).getView() == null) {
                    return;
                }
                actViews.put(action, actFragments.get(action).getView());
                if (!isInit) {
                    actViews.get(action).setVisibility(View.INVISIBLE);
                }
                view.setBackgroundColor(0);
                // resJson stays empty when ch is null or not valid JSON; refreshAct then receives
                // an empty string and updateCompetRevenueAct logs a parse error and sends nothing.
                String resJson = "";
                if (ch != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(ch);
                        jsonObject.put("actId", action);
                        resJson = jsonObject.toString();
                    } catch (JSONException e) {
                        Logger2.error(TAG, "Empty Catch on onPageFinished", e, new Object[0]);
                    }
                }

                if (isInsertJoinChannelJSON) {
                    updateCompetRevenueAct(resJson, action);
                } else {
                    exeJs("refreshAct", resJson, action);
                }
                BaseLinkFragment fragment = actFragments.get(action);
                if (fragment != null && fragment instanceof IWebViewFragmentInterface) {
                    if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                        Logger2.debug(this, "notify web current stream size", new Object[0]);
                    }
                    ((IWebViewFragmentInterface) fragment).loadJavaScript(
                            "javascript:dealSecondAnc(" + (videoMode) + ")");
                    ((IWebViewFragmentInterface) fragment).loadJavaScript(
                            "javascript:dealCurrentVideoMode(" + buildVideoModeJson() + ")");
                }


                // Floating acts are docked, their arrow and published width updated, and their
                // drag handle made visible and wired for vertical dragging.
                if (actModules != null && actModules.get(action) != null && actModules.get(action).isFloating) {
                    actViews.get(action).setLayoutParams(createDockedLayoutParams(action));
                    if (actPriorities.size() > 1 && !actModules.get(action).isHidden) {
                        if (repaintRunnable != null) {
                            actViews.get(action).post(repaintRunnable);
                        }
                    }
                    if (updateArrowRunnable != null) {
                        actViews.get(action).post(updateArrowRunnable);
                    }
                    if (((IWebViewFragmentInterface) actFragments.get(action)).getDragView() != null) {
                        ((IWebViewFragmentInterface) actFragments.get(action)).getDragView().setVisibility(View.VISIBLE);
                        ((IWebViewFragmentInterface) actFragments.get(action)).getDragView().setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Dragging works only in portrait; in landscape the touch is not
                                // consumed.
                                if (!isPortrait) {
                                    return false;
                                }
                                // Example: rawY 900 with status bar 60 and a touch 20 px into the
                                // handle moves the view's top margin to 820.
                                float webActionY = event.getRawY() - statusBarHeight;
                                if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                                    Logger2.debug(this, "current y is:" + webActionY, new Object[0]);
                                }
                                if (actViews == null || actViews.get(action) == null) {
                                    return true;
                                }
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (!Logger2.isLoggable()
                                                && !Logger2.isLoggable()) {
                                            Logger2.debug(this, "action down", new Object[0]);
                                        }
                                        // The placeholder may still belong to another act's
                                        // parent, so it is detached first; addView would reject a
                                        // view that already has a parent.
                                        if (dragPlaceholder.getParent() != null) {
                                            ((ViewGroup) dragPlaceholder.getParent()).removeView(dragPlaceholder);
                                        }

                                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) actViews.get(action).getLayoutParams();
                                        dragLayoutParams.width = relativeParams.width;
                                        touchStartY = event.getY();
                                        ((RelativeLayout) actViews.get(action).getParent()).addView(dragPlaceholder, 0, dragLayoutParams);
                                        // Removing bottom alignment lets topMargin control the
                                        // position during the drag.
                                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                        relativeParams.bottomMargin = bottomMargin;
                                        moveDragView(action, (int) (webActionY - touchStartY));
                                        if (arrowIcon != null) {
                                            arrowIcon.setVisibility(View.INVISIBLE);
                                        }
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        if (!Logger2.isLoggable()
                                                && !Logger2.isLoggable()) {
                                            Logger2.debug(this, "action up", new Object[0]);
                                        }
                                        ((RelativeLayout) actViews.get(action).getParent())
                                                .removeView(dragPlaceholder);
                                        // After the drop the arrow is moved to the view's new
                                        // position and shown again only when several floating acts
                                        // exist.
                                        if (repaintRunnable != null) {
                                            actViews.get(action).post(repaintRunnable);
                                        }
                                        if (actPriorities != null && actPriorities.size() > 1) {
                                            if (arrowIcon != null) {
                                                arrowIcon.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (arrowIcon != null) {
                                                arrowIcon.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        moveDragView(action, (int) (webActionY - touchStartY));
                                        break;
                                }
                                // Returning true consumes all touch events on the handle, so the
                                // page does not scroll while dragging.
                                return true;
                            }
                        });
                    }
                }
                // Runs for every loaded act so a newly loaded floating act takes its queued
                // visibility.
                refreshVisibility();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger2.warn(this, "error code:" + errorCode + ",description:" + description + ",url:" + failingUrl, new Object[0]);
            }

            public void shouldOverrideUrlLoading(WebView view, String url) {

            }

            public void handleBackAction() {

            }

            public void onViewCreated(View contentView) {

            }

            public void onReceivedTitle(WebView view, String title) {

            }

            public void onActWebData(String data) {

            }

            public Animation createAnim(int duation, boolean isHEar, int headHeight) {
                return null;
            }

            public void changeHeight(int newHeight) {
            }


        });
    }

    /**
     * Moves the arrow to the first unhidden floating act in actPriorities iteration order; with
     * one or no floating act it does nothing.
     */
    private Runnable repaintRunnable = new Runnable() {

        @Override
        public void run() {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "rapaint start run", new Object[0]);
            }
            if (actPriorities == null || actModules == null) {
                return;
            }

            int size = actPriorities.size();
            if (size > 1) {
                final Set<String> keys = actPriorities.keySet();
                for (String key : keys) {
                    if (actModules.get(key).isHidden) {
                        continue;
                    }
                    moveArrowToAct(key);
                    if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                        Logger2.debug(this, "repaint the key:" + key, new Object[0]);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Publishes the visible floating act's cachedWidth as the web view width through the
     * webviewwidth notification and ChannelRevenueConstant.webViewWidth, stopping after the first
     * unhidden act.
     */
    private Runnable updateArrowRunnable = new Runnable() {
        @Override
        public void run() {
            if (actPriorities == null || actViews == null) {
                return;
            }
            final Set<String> keys = actPriorities.keySet();
            for (String key : keys) {
                if (actModules.get(key).isHidden) {
                    continue;
                }
                // In video mode 1, style 0 publishes 0, style 1 publishes the act width, and any
                // other style publishes nothing.
                if (videoMode == 1) {
                    MediaVideoViewSite videoSite = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
                    if (videoSite.getStyle() == 0) {
                        //单视频，webview 大小为0
                        ICoreManagerBase.notifyClients(IWebViewClient.class, "webviewwidth", 0);
                        ChannelRevenueConstant.webViewWidth = 0;
                        return;
                    }
                    if (videoSite.getStyle() == 1) {
                        ICoreManagerBase.notifyClients(IWebViewClient.class, "webviewwidth", actModules.get(key) != null ? (int) actModules.get(key).cachedWidth : 0);
                        //双视频,webview 有宽度
                        ChannelRevenueConstant.webViewWidth = (int) (actModules.get(key) != null ? actModules.get(key).cachedWidth : 0);
                    }
                    return;
                }

                ICoreManagerBase.notifyClients(IWebViewClient.class, "webviewwidth", actModules.get(key) != null ? (int) actModules.get(key).cachedWidth : 0);
                ChannelRevenueConstant.webViewWidth = (int) (actModules.get(key) != null ? actModules.get(key).cachedWidth : 0);
                break;
            }
        }
    };

    /**
     * Clamps a dragged act's top margin to the screen; e.g. with long side 1920, status bar 60,
     * bottomMargin 156, topOffset 120 and height 600, a margin of 1300 becomes 1920-60-600-156 =
     * 1104.
     */
    private void moveDragView(final String action, int marginTop) {
        if (context == null) {
            return;
        }
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) actViews.get(action).getLayoutParams();
        // marginTop + height超出长边，且marginTop大于title额外的高度时，贴底显示
        if (relativeParams.height + marginTop + statusBarHeight + bottomMargin > screenLongSide
                && marginTop > statusBarHeight + topOffset) {
            relativeParams.topMargin = screenLongSide - statusBarHeight - relativeParams.height - bottomMargin;
            if (relativeParams.topMargin < statusBarHeight + topOffset) {
                relativeParams.topMargin = statusBarHeight + topOffset;
            }
        } else if (marginTop < arrowHeight + topOffset) {
            relativeParams.topMargin = arrowHeight + topOffset;
        } else {
            relativeParams.topMargin = marginTop;
        }
        if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
            Logger2.debug(this, "margintop is " + relativeParams.topMargin, new Object[0]);
        }
        actViews.get(action).requestLayout();
    }

    /**
     * Docks a floating act at the bottom right in portrait, sized from width and cachedHeight, or
     * 84 dp from the top on the right in landscape; without a context it only wraps content.
     */
    private RelativeLayout.LayoutParams createDockedLayoutParams(String act) {
        RelativeLayout.LayoutParams params;
        if (context == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams((int) actModules.get(act).width, (int) actModules.get(act).cachedHeight);
            if (isPortrait) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                params.bottomMargin = bottomMargin;
                // With a second video or split screen in style 0, the act is raised above the
                // video site; e.g. long side 1920, video height 700, act height 1100, status bar
                // 60 and offset 120 give 120, below 180, so bottomMargin becomes 1920-180-1100 =
                // 640.
                if (videoMode == 1 || isDoubleScreen) {
                    //双视频时位置调整
                    MediaVideoViewSite videoSite = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
                    if (videoSite.getStyle() == 0) {
                        if (screenLongSide - videoSite.getHeight() - actModules.get(act).cachedHeight < statusBarHeight + topOffset) {
                            params.bottomMargin = (int) (screenLongSide - (statusBarHeight + topOffset) - actModules.get(act).cachedHeight);
                        } else {
                            params.bottomMargin = videoSite.getHeight();
                        }
                        if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                            Logger2.debug(this, "current second stream view size is:" + videoSite.getHeight()
                                    + ", current webview height is:" + actModules.get(act).cachedHeight, new Object[0]);
                        }
                    }
                }
            } else {
                params.topMargin = (int) DensityUtil.dipToPx(84, context);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

        }
        return params;
    }

    /**
     * The fragment comes from the WebViewFragmentApi registered with CoreApiManager;
     * pull-to-refresh is turned off for act pages.
     */
    private BaseLinkFragment createWebFragment(String actUrl) {
        WebViewFragmentApi webViewFragmentApi = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
        BaseLinkFragment webviewFragment = webViewFragmentApi.createWebViewFragment(actUrl, false, true);
        if (webviewFragment instanceof IWebViewFragmentInterface) {
            ((IWebViewFragmentInterface) webviewFragment).setEnablePullRefresh(false);
        }
        return webviewFragment;
    }

    /**
     * Removes an act from showQueue while keeping currentQueueIndex on the same shown act; e.g. in
     * [A,B,C] with B shown, removing A makes the index 0 and B stays shown.
     */
    public void removeActFromQueue(String act) {
        if (StringUtils.isEmpty(act)) {
            return;
        }

        if (actModules == null || !actModules.containsKey(act)) {
            return;
        }
        WebActModule rmMod = actModules.get(act);

        int rmIndex = showQueue.indexOf(rmMod);
        if (rmIndex == -1) {
            return;
        }

        // Removing the shown act shows its successor, wrapping around; e.g. removing C at index 2
        // from [A,B,C] leaves index 2%2 = 0, so A is shown.
        if (currentQueueIndex == rmIndex) {
            if (currentQueueIndex < 0
                    || currentQueueIndex >= showQueue.size()) {
                return;
            }
            WebActModule tmpModule = showQueue.remove(currentQueueIndex);
            tmpModule.isHidden = true;
            if (showQueue.size() <= 0) {
                currentQueueIndex = -1;
            } else {
                currentQueueIndex %= showQueue.size();
                if (currentQueueIndex >= 0 && currentQueueIndex < showQueue.size()) {
                    tmpModule = showQueue.get(currentQueueIndex);
                    tmpModule.isHidden = false;
                }
            }
            refreshVisibility();
        } else if (currentQueueIndex < rmIndex) {
            showQueue.remove(rmIndex);
        } else {
            currentQueueIndex--;
            showQueue.remove(rmIndex);
        }
        Logger2.info(TAG, " remove act pos=" + rmIndex + ",actname=" + act
                + ",mcurrent=" + currentQueueIndex + ",size=" + showQueue.size() + ",actname="
                + (showQueue.size() <= 0 ? "" : showQueue.get(currentQueueIndex).actName), new Object[0]);
    }

    /**
     * 关闭活动页面
     */
    @CoreEvent(value = IWebViewClient.class)
    public void closeWebByactId(String act) {
        Logger2.info(this, "web is close-----------------" + act, new Object[0]);
        if (CoreApiManager.getInstance().getApi(CompetitionActApi.class) != null) {
            CoreApiManager.getInstance().getApi(CompetitionActApi.class).consumeSwitch(act);
        }
        if (actModules == null || actFragments == null || actFragments.get(act) == null) {
            return;
        }
        removeActFromQueue(act);
        if (isActivityAlive()) {
            fragmentManager.beginTransaction().remove(actFragments.get(act)).commitAllowingStateLoss();
        }
        if (actViews.get(act) != null) {
            // The view is removed from both layouts, since it may sit in either.
            frontLayout.removeView(actViews.get(act));
            behindLayout.removeView(actViews.get(act));
        }
        actViews.remove(act);
        actModules.remove(act);
        actFragments.remove(act);
        if (actPriorities.containsKey(act)) {
            actPriorities.remove(act);
        }
        // With no floating act left, the published web view width returns to 0.
        if (actPriorities.size() == 0) {
            ICoreManagerBase.notifyClients(IWebViewClient.class, "webviewwidth", 0);
            ChannelRevenueConstant.webViewWidth = 0;
        }
        if (actPriorities.size() > 1) {
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.INVISIBLE);
        }
        // Closing is announced to IWebViewClient listeners through the handler core with an empty
        // argument.
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IWebViewClient.class, "closeActWindow", "");
    }

    /**
     * 通知页面更新礼物竞赛内容
     */
    @CoreEvent(value = IWebViewClient.class)
    public void updateCompetRevenueAct(String ch, String action) {
        if (ch != null) {
            try {
                if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                    Logger2.debug(this, "updateCompetRevenueAct-----------------" + action + ",json:" + ch, new Object[0]);
                }
                JSONObject resultJson = new JSONObject(ch);
                resultJson.put("actId", action);
                exeJs("updateGiftCompetition", resultJson.toString(), action);
            } catch (JSONException e) {
                Logger2.error(TAG, "Empty Catch on updateCompetRevenueAct", e, new Object[0]);
            }
        }
    }

    @CoreEvent(value = IWebViewClient.class)
    public void resWebToServer(String ch, String action) {
        exeJs("refreshAct", ch, action);
    }

    /**
     * Uses dp geometry for the current orientation, e.g. portrait x 10, y 200, width 120, height
     * 160 at density 3 gives margins 30 and 600 and size 360x480.
     */
    private RelativeLayout.LayoutParams createScaledLayoutParams(String act) {
        RelativeLayout.LayoutParams params;
        if (actModules == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            if (isPortrait) {
                params = new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(actModules.get(act).portraitWidth, context), (int) DensityUtil.dipToPx(actModules.get(act).portraitHeight, context));
                params.topMargin = (int) DensityUtil.dipToPx(actModules.get(act).portraitY, context);
                params.leftMargin = (int) DensityUtil.dipToPx(actModules.get(act).portraitX, context);
            } else {
                params = new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(actModules.get(act).landscapeWidth, context), (int) DensityUtil.dipToPx(actModules.get(act).landscapeHeight, context));
                params.topMargin = (int) DensityUtil.dipToPx(actModules.get(act).landscapeY, context);
                params.leftMargin = (int) DensityUtil.dipToPx(actModules.get(act).landscapeX, context);
            }
        }
        return params;
    }

    @CoreEvent(value = IWebViewClient.class)
    public void exeJs(String functionName, String param, String actName) {
        if (actFragments != null) {
            BaseLinkFragment fragment = actFragments.get(actName);
            if (fragment != null && fragment instanceof IWebViewFragmentInterface) {
                // For example the param it's trims to itself and is sent as 'it\'s'; backslashes
                // are doubled first so the backslashes added for quotes and line breaks are not
                // doubled again.
                param = (StringUtils.isEmpty(param) ? "" : param);
                // 转义后放入JS单引号字符串
                String safeParam = param.trim().replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                ((IWebViewFragmentInterface) fragment).loadJavaScript(
                        "javascript:" + functionName + "('" + safeParam + "')");
            }
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        Logger2.info(this, "join channel", new Object[0]);
        requestActsOnChannelChange();
        ICoreManagerBase.notifyClients(IWebViewClient.class, "hadActWebViewComponentReady", true);
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo info) {
        Logger2.info(this, "tuoren event", new Object[0]);
        requestActsOnChannelChange();
    }

    private void requestActsOnChannelChange() {
        leaveChannelCleanup();
        requestActs();
    }

    /**
     * Tears down every act for a channel change; it reads arrowIcon, actFragments and
     * fragmentManager directly, so init must have run.
     */
    private void leaveChannelCleanup() {
        Logger2.info(this, "do leave channel things", new Object[0]);
        // Passing null removes every pending message, including the delayed first-show runnables.
        handler.removeCallbacksAndMessages(null);
        CoreFactory.getCore(ChannelRevenueCore2.class).closeCompetAct();
        CoreFactory.getCore(ChannelRevenueCore2.class).clearRevenueActs();
        ChannelRevenueConstant.webViewWidth = 0;
        ICoreManagerBase.notifyClients(IWebViewClient.class, "webviewwidth", 0);
        arrowIcon.setVisibility(View.INVISIBLE);
        for (String key : actFragments.keySet()) {
            fragmentManager.beginTransaction().remove(actFragments.get(key)).commitAllowingStateLoss();
            if (actViews.get(key) != null) {
                frontLayout.removeView(actViews.get(key));
                behindLayout.removeView(actViews.get(key));
            }
        }

        if (actModules != null) {
            actModules.clear();
        }
        if (showQueue != null) {
            showQueue.clear();
        }
        currentQueueIndex = -1;
        if (actViews != null) {
            actViews.clear();
        }
        if (actFragments != null) {
            actFragments.clear();
        }
        if (actPriorities != null) {
            actPriorities.clear();
        }
        if (actWindowHelper != null) {
            actWindowHelper.closeActWindow("");
        }
    }

    /**
     * Clears act state again and asks the revenue core for the acts of the current channel; team
     * competition is always requested, and the rest depend on the template config.
     */
    private void requestActs() {
        if (actModules != null) {
            actModules.clear();
        }
        if (showQueue != null) {
            showQueue.clear();
        }
        currentQueueIndex = -1;
        if (actViews != null) {
            actViews.clear();
        }
        if (actFragments != null) {
            actFragments.clear();
        }

        // 组队PK的频道级活动
        reqTeamCompetAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid, LoginUtil.isLogined());

        // Without a template config, competition and channel acts are requested only when a live
        // type is known.
        if (TemplateConfigHolder.getInstance().getTemplateConfig() == null) {
            if (ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() == null) {
                return;
            }
            reqCompetitionAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid);

            // 频道级别的活动
            reqChannelAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
        } else {
            // With a template config, only the entertainment and mobilelive business ids request
            // more than team competition.
            if (TemplateConfigHolder.getInstance().getTemplateConfig().businessId.equals("entertainment")) {
                reqCompetitionAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid);

                // 频道级别的活动
                reqChannelAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
            } else if (TemplateConfigHolder.getInstance().getTemplateConfig().businessId.equals("mobilelive")) {
                reqCompetitionAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid);

                // 频道级别的活动
                reqChannelLiveAct(ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
            }
        }
    }

    private void reqCompetitionAct(long topicId, long subTopicId) {
        Logger2.info(this, "reqCompetitionAct", new Object[0]);
        ICoreManagerBase.getCore(ChannelRevenueCore2.class).requestActShow(topicId, subTopicId, 0);
    }

    private void reqChannelAct(long topicId, long subTopicId) {
        Logger2.info(this, "reqChannelAct", new Object[0]);
        // reqChannelAct and reqChannelLiveAct issue the same requestActList call with a last
        // argument of 0.
        CoreFactory.getCore(ChannelRevenueCore2.class).requestActList(topicId, subTopicId, 0);
    }

    private void reqChannelLiveAct(long topicId, long subTopicId) {
        Logger2.info(this, "reqChannelLiveAct", new Object[0]);
        CoreFactory.getCore(ChannelRevenueCore2.class).requestActList(topicId, subTopicId, 0);
    }

    /**
     * The third argument is the login state from LoginUtil.isLogined, passed under the name uid.
     */
    private void reqTeamCompetAct(long topicId, long subTopicId, boolean uid) {
        Logger2.info(this, "reqTeamCompetAct", new Object[0]);
        CoreFactory.getCore(ChannelRevenueCore2.class).requestTeamCompet(topicId, subTopicId, uid);
    }

    /**
     * 切换多视频布局
     */
    @CoreEvent(value = IMediaClient.class)
    public void onVideoChanged() {
        updateVideoMode();
        updateArrowRunnable.run();
    }

    /**
     * Chooses videoMode from stream count: while living without a template one stream is enough,
     * otherwise two streams and a positive second uid are needed.
     */
    private void updateVideoMode() {
        if (ICoreManagerBase.getMediaCore() == null) {
            return;
        }
        int streamSize = ICoreManagerBase.getMediaCore().getStreamSize();
        long secUid = ICoreManagerBase.getMediaCore().getSecUid();
        Logger2.info(this, "onVideoChanged streamSize =" + streamSize + "  secUid = " + secUid, new Object[0]);

        if (TemplateConfigHolder.getInstance().getTemplateConfig() == null
                && ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() != null
                && ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() != MobileLiveType.NOT_LIVING) {

            if (streamSize >= 1) {
                videoMode = 1;
            } else {
                videoMode = 0;
            }
            // refreshMediaSite runs after the stream-based choice and, when a video site exists,
            // sets videoMode from that site's size, so notifySecondAnc receives the site-based
            // value.
            refreshMediaSite();
            notifySecondAnc(videoMode);

        } else {
            if (streamSize >= 2 && secUid > 0) {
                videoMode = 1;
            } else {
                videoMode = 0;
            }
            refreshMediaSite();
            notifySecondAnc(videoMode);
        }
        // Split-screen placement is reapplied with isMic true when there is no template config.
        if (isDoubleScreen) {
            onDoubleChange(isDoubleScreen, TemplateConfigHolder.getInstance().getTemplateConfig() == null);
        }
    }

    /**
     * 处理视频模式json变化
     */
    @CoreEvent(value = IMediaVideoBasicClient.class)
    public void onMediaVideoModeChange() {
        refreshMediaSite();
        if (actViews == null || actModules == null || actFragments == null) {
            return;
        }
        String jsonStr = buildVideoModeJson();
        for (String key : actViews.keySet()) {
            if (actModules.get(key) != null) {
                BaseLinkFragment fragment = actFragments.get(key);
                if (fragment instanceof IWebViewFragmentInterface) {
                    ((IWebViewFragmentInterface) fragment).loadJavaScript(
                            "javascript:dealCurrentVideoMode(" + jsonStr + ")");
                }
            }
        }
    }

    /**
     * A site with both width and height 0 means no second video, so videoMode becomes 0; with no
     * site at all, videoMode is left as it was.
     */
    private void refreshMediaSite() {
        mediaVideoSite = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
        if (mediaVideoSite != null) {
            if (mediaVideoSite.getWidth() == 0 && mediaVideoSite.getHeight() == 0) {
                videoMode = 0;
            } else {
                videoMode = 1;
            }
        }
    }

    /**
     * Returns the site JSON quoted as a string, e.g. {"currentSec":1,...} becomes
     * "{\"currentSec\":1,...}", so the page receives one string argument; with no site it returns
     * an empty string.
     */
    private String buildVideoModeJson() {
        if (mediaVideoSite == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            if (mediaVideoSite.getWidth() == 0 && mediaVideoSite.getHeight() == 0) {
                json.put("currentSec", 0);
            } else {
                json.put("currentSec", 1);
            }
            json.put("videoMode", mediaVideoSite.getStyle());
            json.put("x", mediaVideoSite.getX());
            json.put("y", mediaVideoSite.getY());
            json.put("w", mediaVideoSite.getWidth());
            json.put("h", mediaVideoSite.getHeight());
        } catch (JSONException e1) {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "mediaVideoViewSite is wrong:" + e1, new Object[0]);
            }
        }
        if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
            Logger2.debug(this, "current video model json is:" + json, new Object[0]);
        }
        return JSONObject.quote(json.toString());
    }

    /**
     * Sends dealSecondAnc(flag) to each loaded act, re-docks floating acts for the new video
     * layout, and repositions the arrow for visible ones when several exist.
     */
    private void notifySecondAnc(int flag) {
        if (actViews == null || actModules == null || actFragments == null || actPriorities == null) {
            return;
        }

        for (String key : actViews.keySet()) {
            if (actModules.get(key) != null) {
                BaseLinkFragment fragment = actFragments.get(key);
                if (fragment != null && fragment instanceof IWebViewFragmentInterface) {
                    ((IWebViewFragmentInterface) fragment).loadJavaScript(
                            "javascript:dealSecondAnc(" + flag + ")");
                }
                if (actModules.get(key).isFloating) {
                    if (actViews.get(key) != null) {
                        actViews.get(key).setLayoutParams(createDockedLayoutParams(key));
                    }
                }
                if (actPriorities.size() > 1 && !actModules.get(key).isHidden) {
                    if (repaintRunnable != null) {
                        actViews.get(key).post(repaintRunnable);
                    }
                }
            }
        }
    }

    /**
     * Same as notifySecondAnc but always sends 0, used after a split-screen change.
     */
    private void resetSecondAnc() {
        if (actViews == null || actModules == null || actFragments == null || actPriorities == null) {
            return;
        }

        for (String key : actViews.keySet()) {
            if (actModules.get(key) != null) {
                BaseLinkFragment fragment = actFragments.get(key);
                if (fragment != null && fragment instanceof IWebViewFragmentInterface) {
                    ((IWebViewFragmentInterface) fragment).loadJavaScript(
                            "javascript:dealSecondAnc(" + 0 + ")");
                }
                if (actModules.get(key).isFloating) {
                    if (actViews.get(key) != null) {
                        actViews.get(key).setLayoutParams(createDockedLayoutParams(key));
                    }
                }
                if (actPriorities.size() > 1 && !actModules.get(key).isHidden) {
                    if (repaintRunnable != null) {
                        actViews.get(key).post(repaintRunnable);
                    }
                }
            }
        }
    }

    /**
     * While the plugin center is shown, keyboard events leave the front layout hidden.
     */
    private boolean isPluginCenterShowing;

    /**
     * 键盘输入切换
     */
    @CoreEvent(value = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isShow) {
        if (isPluginCenterShowing) {
            return;
        }
        if (actViews != null && actModules != null && actFragments != null) {

            for (String key : actViews.keySet()) {
                if (actModules.get(key) != null) {
                    BaseLinkFragment fragment = actFragments.get(key);
                    if (fragment != null && fragment instanceof IWebViewFragmentInterface) {
                        ((IWebViewFragmentInterface) fragment).loadJavaScript(
                                "javascript:dealKeyboardEvent(" + isShow + "," + 0 + "," + videoMode + ")");
                    }
                }
            }
            if (isShow && frontLayout != null) {
                frontLayout.setVisibility(View.INVISIBLE);
            } else if (!isShow && frontLayout != null) {
                frontLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(value = IChatEmotionClient.class)
    public void onChatEmotionComponentShow() {
        onChatInputSwitch(true);
    }

    @CoreEvent(value = IChatEmotionClient.class)
    public void onChatEmotionComponentDismiss() {
        onChatInputSwitch(false);
    }

    /**
     * 页面设置新的window尺寸和坐标(直接设置新的位置坐标点)
     */
    @CoreEvent(value = IWebViewClient.class)
    public void addNewWebLayoutPX(String param, final IApiModule.ApiCallback apiCallback) {
        try {
            Logger2.info(this, "setPXlayout:" + param, new Object[0]);
            JSONObject resultJson = new JSONObject(param);
            String act = resultJson.optString("actId");

            if (actModules != null && actModules.get(act) != null && actModules.get(act).isFloating) {
                replyResult(apiCallback, "0");
                return;
            }

            WebActModule window;
            if (actFragments == null || actModules.get(act) == null) {
                window = new WebActModule();
            } else {
                window = actModules.get(act);
            }

            window.actName = act;

            if (actModules == null || actViews == null || actViews.get(window.actName) == null) {
                replyResult(apiCallback, "0");
                return;
            }

            JSONObject portraitLayout = resultJson.getJSONObject("portrait");
            window.isPortraitLayoutSet = true;
            window.portraitX = portraitLayout.getInt("x");
            window.portraitY = portraitLayout.getInt("y");
            window.portraitWidth = portraitLayout.getInt("width");
            window.portraitHeight = portraitLayout.getInt("height");
            
            JSONObject landscapeLayout = resultJson.getJSONObject("landscape");
            window.landscapeX = landscapeLayout.getInt("x");
            window.landscapeY = landscapeLayout.getInt("y");
            window.landscapeWidth = landscapeLayout.getInt("width");
            window.landscapeHeight = landscapeLayout.getInt("height");
            actModules.put(window.actName, window);
            actViews.get(window.actName).setLayoutParams(createPortraitLayoutParams(window.actName));
            replyResult(apiCallback, "1");

        } catch (JSONException e) {
            Logger2.warn(this, "setlayout json is parse error , json is %s", param);
            replyResult(apiCallback, "0");
        }
    }

    /**
     * Uses the stored pixel geometry of the current orientation without density scaling.
     */
    private RelativeLayout.LayoutParams createPortraitLayoutParams(String act) {
        RelativeLayout.LayoutParams params;
        if (actModules == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            if (isPortrait) {
                params = new RelativeLayout.LayoutParams(actModules.get(act).portraitWidth, actModules.get(act).portraitHeight);
                params.topMargin = actModules.get(act).portraitY;
                params.leftMargin = actModules.get(act).portraitX;
            } else {
                params = new RelativeLayout.LayoutParams(actModules.get(act).landscapeWidth, actModules.get(act).landscapeHeight);
                params.topMargin = actModules.get(act).landscapeY;
                params.leftMargin = actModules.get(act).landscapeX;
            }


        }
        return params;
    }

    /**
     * Reads the status bar height from the visible frame top, falling back to the resource value
     * when it is 0, and stores the screen's short and long sides; a non-Activity context logs and
     * leaves the previous values.
     */
    private void readScreenSize() {
        if (this.context == null) {
            return;
        }
        try {
            Activity context = (Activity) this.context;
            DisplayMetrics dm = new DisplayMetrics();
            Window window = context.getWindow();
            Rect frame = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            if (statusBarHeight==0){
                statusBarHeight = getStatusBarHeight(this.context);
            }
            WindowManager windowManager = context.getWindowManager();
            if (windowManager != null && windowManager.getDefaultDisplay() != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            ActWebViewController.screenDensity = dm.density;
            int width = DensityUtil.getScreenWidth(context);
            int height = DensityUtil.getScreenHeight(context);

            //保留短边和长边，用于适配
            if (width < height) {
                ActWebViewController.screenShortSide = width;
                ActWebViewController.screenLongSide = height;
            } else {
                ActWebViewController.screenShortSide = height;
                ActWebViewController.screenLongSide = width;
            }
        } catch (Exception e) {
            Logger2.warn(this, "getScreensize error cannot change context to activity:" + e, new Object[0]);
        }
    }

    /**
     * Sets isCacheDirReady only when the directory exists or is created; a failed mkdirs leaves it
     * false.
     */
    private void initCacheDir() {
        imageCacheDir = CacheDirUtils.getCacheDir(AppConfig.getInstance().getContext(), IMAGE_CACHE_DIR);
        if (!imageCacheDir.exists()) {
            if (!imageCacheDir.mkdirs()) {
                Logger2.warn(this, "Can't create webviewcontrol cache dir " + imageCacheDir, new Object[0]);
            } else {
                isCacheDirReady = true;
            }
        } else {
            isCacheDirReady = true;
        }
    }

    /**
     * Looks up the internal status_bar_height dimen id by reflection and converts it to pixels;
     * any failure returns 0.
     */
    private int getStatusBarHeight(Context context) {
        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int x = 0, statusBarHeight = 0;

        try {

            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            x = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            Logger2.error(TAG, "Empty Catch on getStatusBarHeight", e1, new Object[0]);
        }

        return statusBarHeight;
    }

    @Override
    public Point getPoint(String act) {
        if (StringUtil.isEmpty(act)) {
            return null;
        }
        if (actViews == null || actViews.get(act) == null) {
            return null;
        }
        Point point = new Point();
        int[] location = new int[2];
        View actView = actViews.get(act);
        actView.getLocationOnScreen(location);
        point.x = location[0];
        point.y = location[1] + actView.getHeight() / 2;
        Logger2.info(this, "get webview actname is:" + act + ", position is x:" + point.x + ", y:" + point.y, new Object[0]);
        return point;
    }

    /**
     * Per-act state shared by the maps and showQueue; portrait and landscape values are dp for
     * addNewWebLayout and pixels for addNewWebLayoutPX and setActWebSite, while width,
     * cachedHeight and cachedWidth are always pixels.
     */
    public static class WebActModule {
        public String actName;

        public int portraitX;
        public int portraitY;
        public int portraitWidth;
        public int portraitHeight;
        public int landscapeX;
        public int landscapeY;
        public int landscapeWidth;
        public int landscapeHeight;

        public float width;
        public float cachedHeight;
        public float cachedWidth;

        public boolean isPortraitLayoutSet = false;//有直接设置的layoutParam吗？
        /**
         * True when the module was created from URL w or h; such acts are docked, queued and
         * draggable.
         */
        public boolean isFloating = false;
        /**
         * Queue visibility maintained by enqueueVisibleAct, showNextAct and removeActFromQueue;
         * isShown is the page's own show request, kept separately.
         */
        public boolean isHidden = false;
        public boolean isShown = false;
        /**
         * Cleared on the first refreshVisibility that shows the act, which delays that first show
         * by 300 ms.
         */
        public boolean isFirstShow = true;

        /**
         * Higher values sort earlier in showQueue; 0 is placed first.
         */
        public long priority = 1;
    }

    @CoreEvent(value = IPluginCenterClient.class)
    public void pluginCenterViewShow(boolean isPluginCenterShow) {
        Logger2.info(TAG, "pluginCenterViewShow isShow:" + isPluginCenterShow, new Object[0]);
        if (frontLayout != null) {
            isPluginCenterShowing = isPluginCenterShow;
            if (isPluginCenterShow) {
                frontLayout.setVisibility(View.INVISIBLE);
            } else {
                frontLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean isActivityAlive() {
        if (context == null) {
            return false;
        }
        Activity activity = (Activity) context;
        return !((activity == null) || (activity.isFinishing()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? false : activity.isDestroyed()));
    }

    /**
     * 分屏变化
     */
    @CoreEvent(value = IMediaClient.class)
    public void onDoubleChange(boolean doubleScreen, boolean isMic) {
        Logger2.info("dualscreen", "onDoubleChange:" + doubleScreen, new Object[0]);
        if (doubleScreen) {
            if (isMic) {
                isDoubleScreen = true;
            } else {
                isDoubleScreen = false;
                if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().originalScreen == 1) {
                    isDoubleScreen = true;
                } else {
                    isDoubleScreen = false;
                }
            }
        } else {
            isDoubleScreen = false;
        }

        setWebActionBarPosition(isDoubleScreen ? 0 : 1);
        resetSecondAnc();
    }

    /**
     * 按多麦视频尺寸更新视频位置信息
     */
    private void setWebActionBarPosition(int videoMode) {
        // If the WindowManager call fails, both sizes stay 0 and the site is placed from the
        // origin.
        int mScreenWidth = 0;
        int mScreenHeight = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mScreenWidth = wm.getDefaultDisplay().getWidth();
            mScreenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Throwable e) {
            Logger2.warn(this, "setWebActionBarPosition" + e, new Object[0]);
        }

        MediaVideoViewSite videoViewSite = new MediaVideoViewSite();

        videoViewSite.setStyle(videoMode);

        videoViewSite.setHeight((int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_height));
        videoViewSite.setWidth((int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_width));

        videoViewSite.setX(mScreenWidth - (int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_width));
        videoViewSite.setY(mScreenHeight - (int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_height)
                - (int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom));

        videoViewSite.setHeight((int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_height) +
                (int) context.getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom));

        ICoreManagerBase.getCore(IMediaVideoBasicCore.class).setMediaVideoViewSite(videoViewSite);
    }

    /**
     * 1 hides, 0 shows and 2 removes the front layout from layout; other values are ignored.
     */
    public void setComponentVisibility(int visibility) {
        Logger2.info(TAG, "setComponentVisibility " + visibility, new Object[0]);
        if (frontLayout != null) {
            if (visibility == 1) {
                frontLayout.setVisibility(View.INVISIBLE);
            } else if (visibility == 0) {
                frontLayout.setVisibility(View.VISIBLE);
            } else if (visibility == 2) {
                frontLayout.setVisibility(View.GONE);
            }

        }
    }
}
