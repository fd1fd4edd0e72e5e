/*
 * Shows up to two revenue activity web panels above the bottom of a live channel screen and keeps
 * them in step with the channel revenue core. attachHost inflates the container and registers the
 * core implementation. When the user is already in a channel it asks for competition state at
 * once, and for the activity list three seconds later if the core has cached none. Core events
 * then create, reload, script or remove web-view fragments in the child fragment manager, each
 * tagged with its act's actTag. activeActs records which acts are on screen, and
 * updateGiftPosition reports to gift clients whether it is empty. While the module is hidden, new
 * acts only set a flag, and onShow replays them from the core's cache.
 */
package com.yy.live.module.revenue;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.gift.GiftIconHolder;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.util.StringUtils;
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
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.revenue.IChannelRevenueClient;
import com.garvato.core.channel.revenue.ChannelRevenueCore;
import com.garvato.core.channel.revenue.ChannelRevenueCore2;
import com.garvato.core.channel.revenue.CompetAct;
import com.garvato.core.channel.revenue.MobileActTagInfo;
import com.garvato.core.gift.IGiftClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static margin and size fields are shared by every instance and computed from screen density
 * only while they still hold 0.
 */
public class RevenueModule extends ELBasicModule {
    /**
     * Fragment tag used when an act is null, both when adding a fragment and when looking one up.
     */
    private static final String REVENUE_FRAGMENT_TAG = "TAG_WVFRAGMENT_REVENUE";
    /**
     * Acts whose fragments were requested, in arrival order. createRevenueAct caps the list at
     * two, and compares entry 0 with entry 1 to decide which one to hide.
     */
    private List<MobileActTagInfo> activeActs = new ArrayList<>();
    private RelativeLayout revenueContainer;
    /**
     * Parent of the web fragments. Its height is set to 0 when no act is left, to 64dp when a page
     * finishes loading, or to a height the page asks for.
     */
    private RelativeLayout webFragmentContainer;

    private static int expandedBottomMargin = 0;
    private static int collapsedBottomMargin = 0;
    private static int expandedLeftMargin = 0;
    private static int iconSize = 0;
    private static int maxCompactHeight = 0;

    /**
     * isPaused is set by onHide and cleared by onShow. pendingCacheShow records that an act
     * arrived while paused.
     */
    private boolean isPaused = false;
    private boolean pendingCacheShow = false;
    private boolean isShowing = false;

    /**
     * 是否需要在频道信息收到后再去请求 PK或其他活动状态
     */
    private boolean needsChannelRequest = true;

    /**
     * The handler is created in attachHost and set to null in onDestroy, which also cancels
     * requestActRunnable.
     */
    private Handler handler2;
    private Runnable requestActRunnable;

    /**
     * Builds the view once per attach, registers the revenue core and starts the first requests.
     * The order matters: the handler and runnable must exist before requestActsIfInChannel posts
     * to them.
     */
    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // Registers the implementation only once, so later getCore(ChannelRevenueCore2.class)
        // calls resolve to ChannelRevenueCore.
        if (!CoreFactory.hasRegisteredCoreClass(ChannelRevenueCore2.class)) {
            CoreFactory.registerCoreClass(ChannelRevenueCore2.class, ChannelRevenueCore.class);
        }
        ViewGroup parent = host.getContainerView(1);
        // Inflated with a null root, so the layout params it ends up with come from the params
        // built below.
        revenueContainer = (RelativeLayout) LayoutInflater.from(host.getHostFragment().getActivity()).inflate(R.layout.revenuemodule_layout, null);
        webFragmentContainer = (RelativeLayout) revenueContainer.findViewById(R.id.wv_fragment_revenue);

        // This is 48dp, converted once: at density 3 it is 144px. The icon size is 45dp and the
        // compact height is 114dp.
        if (collapsedBottomMargin == 0) {
            collapsedBottomMargin = (int) (host.getHostFragment().getActivity().getResources().getDisplayMetrics().density * 48);
        }
        if (iconSize == 0) {
            iconSize = (int) (host.getHostFragment().getActivity().getResources().getDisplayMetrics().density * 45);
        }
        if (maxCompactHeight == 0) {
            maxCompactHeight = (int) (host.getHostFragment().getActivity().getResources().getDisplayMetrics().density * 114);
        }

        // The container wraps its content and is pinned to the parent's bottom, with the collapsed
        // margin under it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = collapsedBottomMargin;
        parent.addView(revenueContainer, layoutParams);

        // Re-arms the one-shot request so that this attach may issue it.
        needsChannelRequest = true;
        if (handler2 == null) {
            handler2 = new Handler();
        }

        // The delayed check requests the act list for the current channel only if the core's cache
        // is still null or empty, then clears any further posts of itself.
        if (requestActRunnable == null) {
            requestActRunnable = new Runnable() {
                @Override
                public void run() {
                    if (CoreFactory.getCore(ChannelRevenueCore2.class).getRevenueActs() == null ||
                            CoreFactory.getCore(ChannelRevenueCore2.class).getRevenueActs().size() == 0) {
                        requestChannelAct(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
                    }
                    handler2.removeCallbacks(requestActRunnable);
                }
            };
        }

        // Does nothing unless the user is already in a channel. Otherwise onJoinChannelSuccess
        // makes the request later.
        requestActsIfInChannel();
    }

    @Override
    public void onShow() {
        super.onShow();
        Logger2.info("yChannelRevenue", "[channel].[onResume]");
        isPaused = false;
        if (pendingCacheShow) {
            pendingCacheShow = false;
            showCachedActs();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        isShowing = isLandscape;
        if (!isActivityAlive()) {
            return;
        }

        if (isLandscape) {
            // Landscape: 96dp bottom and 50dp left margins, computed once. At density 2 that is 192
            // and 100px. Portrait: left 0 and the 48dp collapsed bottom margin.
            if (expandedBottomMargin == 0) {
                expandedBottomMargin = (int) (component.getResources().getDisplayMetrics().density * 96);
            }
            if (expandedLeftMargin == 0) {
                expandedLeftMargin = (int) (component.getResources().getDisplayMetrics().density * 50);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) revenueContainer.getLayoutParams();
            layoutParams.setMargins(expandedLeftMargin, layoutParams.topMargin, layoutParams.rightMargin, expandedBottomMargin);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) revenueContainer.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, collapsedBottomMargin);
        }

        updateGiftPosition();
    }

    @Override
    public void onHide() {
        super.onHide();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ICoreManagerBase.getCore(ChannelRevenueCore2.class).setRevenueActEnabled(false);
        ICoreManagerBase.getCore(ChannelRevenueCore2.class).clearRevenueActs();
        GiftIconHolder.revenueVisible = false;
        if (activeActs != null) {
            activeActs.clear();
        }
        if (handler2 != null) {
            handler2.removeCallbacks(requestActRunnable);
            handler2 = null;
        }
    }

    /**
     * Acts only while the guard is set. The guard is cleared only when a request is actually sent,
     * so a call made before joining leaves it set for onJoinChannelSuccess. It asks for
     * competition state now, and posts the act-list check to run in 3000 ms.
     */
    private void requestActsIfInChannel() {
        if (!needsChannelRequest) {
            return;
        }
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() != null &&
                ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel &&
                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null) {
            needsChannelRequest = false;
            requestCompetitionAct(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
            handler2.postDelayed(requestActRunnable, 3000L);
        }
    }

    /**
     * Prefers the current competition act. If there is none, it shows every cached revenue act.
     * createRevenueAct accepts at most two, so with three cached acts the third is dropped with a
     * warning.
     */
    private void showCachedActs() {
        Logger2.info("yChannelRevenue", "[channel].[chatfragment].[getActCache]");
        CompetAct compet = CoreFactory.getCore(ChannelRevenueCore2.class).getCurrentCompetAct();
        if (compet != null) {
            showRevenueAct(compet.url, compet.message, compet.tagInfo);
        } else {
            Map<String, CompetAct> revenueActs = CoreFactory.getCore(ChannelRevenueCore2.class).getRevenueActs();
            if (revenueActs == null || revenueActs.size() == 0) {
                return;
            }
            Logger2.info("yChannelRevenue", "[channel].[chatfragment].[getActCache] 111111111111111111111111");
            // Loops over a HashMap snapshot rather than the core's own map.
            HashMap<String, CompetAct> temp = new HashMap<>(revenueActs);
            for (Map.Entry<String, CompetAct> entry : temp.entrySet()) {
                CompetAct value = entry.getValue();
                if (value != null) {
                    showRevenueAct(value.url, value.message, value.tagInfo);
                }
            }
        }
    }

    /**
     * Disables acts in the core while a competition act is present, then requests the medal for
     * the channel.
     */
    private void requestCompetitionAct(long topSid, long subSid) {
        Logger2.info("yChannelRevenue", "reqCompetitionAct");
        if (ICoreManagerBase.getCore(ChannelRevenueCore2.class).getCurrentCompetAct() != null) {
            ICoreManagerBase.getCore(ChannelRevenueCore2.class).setRevenueActEnabled(false);
        }

        ICoreManagerBase.getCore(ChannelRevenueCore2.class).requestMedal(topSid,subSid);
    }

    /**
     * Closes the panels of every cached act and empties the cache before asking the core for a
     * fresh set. This keeps stale acts from surviving the new response.
     */
    private void requestChannelAct(long topSid, long subSid) {
        Logger2.info("yChannelRevenue", "reqChannelAct");
        clearCachedActs();
        CoreFactory.getCore(ChannelRevenueCore2.class).requestActShow(topSid, subSid, 0);
    }

    /**
     * Removes the fragment of each cached act through closeRevenueAct, then clears the core's map.
     * When the cache is empty it does nothing.
     */
    private void clearCachedActs() {
        Map<String, CompetAct> revenueActs = CoreFactory.getCore(ChannelRevenueCore2.class).getRevenueActs();
        if (revenueActs != null && revenueActs.size() > 0) {
            Logger2.info("yChannelRevenue", "[reqChannelAct].[clearCacheAct]");
            HashMap<String, CompetAct> temp = new HashMap<>(revenueActs);
            for (Map.Entry<String, CompetAct> entry : temp.entrySet()) {
                CompetAct value = entry.getValue();
                if (value != null) {
                    closeRevenueAct(value.tagInfo);
                }
            }
            ICoreManagerBase.getCore(ChannelRevenueCore2.class).clearRevenueActs();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("yChannelRevenue", "onJoinChannelSuccess ");
        }
        needsChannelRequest = true;
        if (activeActs != null && activeActs.size() > 0) {
            // Iterates over a copy because closeRevenueAct removes each act from activeActs.
            for (MobileActTagInfo info : new ArrayList<>(activeActs)) {
                closeRevenueAct(info);
            }
        }
        // Cleared again because closeRevenueAct returns without removing anything when the
        // activity is gone.
        if (activeActs != null) {
            activeActs.clear();
        }
        if (webFragmentContainer != null) {
            webFragmentContainer.removeAllViews();
        }
        clearCachedActs();
        requestActsIfInChannel();
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void showRevenueAct(String url, String jsonStr, MobileActTagInfo actInfo) {
        Logger2.info("yChannelRevenue", "[channel].[actionUi].[showRevenueAct]  showRevenueAct url=" + url + ",actInfo=" + actInfo + ", jsonStr=" + jsonStr);
        if (StringUtils.isNullOrEmpty(url) || actInfo == null || StringUtils.isNullOrEmpty(actInfo.actTag)) {
            return;
        }
        if (activeActs != null && activeActs.size() > 0 && activeActs.contains(actInfo)) {
            if (actInfo != null) {
                String tag = actInfo.actTag;
            }

            // If the fragment of a listed act cannot be found, control falls through to
            // createRevenueAct, which builds a new fragment for it.
            BaseLinkFragment mWVFragment = findRevenueFragment(actInfo);
            if (mWVFragment instanceof IWebViewFragmentInterface) {
                ((IWebViewFragmentInterface) mWVFragment).setUrl(url, true);
                return;
            }
        }
        createRevenueAct(url, jsonStr, actInfo);
        updateGiftPosition();
    }

    /**
     * Adds a web fragment for the act and pushes the core's stored data for it to the page. Any
     * exception is logged here and not thrown to the caller.
     */
    private void createRevenueAct(String url, String jsonStr, MobileActTagInfo actinfo) {
        Logger2.info("yChannelRevenue", "[channel].[webView].[createRevenueAct] jsonStr=" + jsonStr + " ,url=" + url);

        try {
            // When paused, the act is neither listed nor shown. onShow later replays it from the
            // core's cache.
            if (isPaused) {//如果chatfragment在hide状态,就暂时缓存这条消息
                pendingCacheShow = true;
                return;
            }
            if (actinfo != null && !activeActs.contains(actinfo)) {
                // Example: acts A and B are on screen and C arrives. The size is 2, so C is only
                // logged and never shown.
                if (activeActs.size() >= 2) {
                    Logger2.warn("yChannelRevenue", "[channel].[actionUi].[createRevenueAct]  actions  more than 2!");
                    return;
                }
                activeActs.add(actinfo);
            }

            BaseLinkFragment mWVFragment = createRevenueFragment(url, actinfo);

            // Needs a live activity whose view tree already contains the fragment container.
            if (isActivityAlive() && component.getActivity().findViewById(R.id.wv_fragment_revenue) != null) {
                FragmentManager fragmentManager = component.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (mWVFragment.isDetached()) {
                    Logger2.info("yChannelRevenue", "11111111111111111");
                    fragmentTransaction.attach(mWVFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    //恢复
                } else if (!mWVFragment.isAdded()) {
                    Logger2.info("yChannelRevenue", "22222222222222222222");
                    // Tagging with actTag lets findRevenueFragment, and so closeRevenueAct and
                    // callWebJs, find this fragment later.
                    fragmentTransaction.add(R.id.wv_fragment_revenue, mWVFragment, actinfo == null ? REVENUE_FRAGMENT_TAG : actinfo.actTag);
                    // With two acts on screen only one stays visible. Their tagId strings are
                    // parsed as integers and the higher one wins. When the new act is entry 1 and
                    // the tagIds are 5 and 3, the new fragment is hidden. With 2 and 7, the first
                    // act's fragment is hidden. A tie hides the new one.
                    if (activeActs != null && activeActs.size() > 1) {
                        Logger2.info("yChannelRevenue", "3333333333333333333333333333333");
                        try {
                            //两个活动同时存在时,按 tagId 隐藏其中一个
                            BaseLinkFragment fragment = findRevenueFragment(activeActs.get(0));
                            // If the first act's fragment is not yet in the manager, the
                            // hide-and-commit is retried after three seconds.
                            if (fragment == null) {
                                Logger2.info("yChannelRevenue", "44444444444444444444444444444");
                                getHandler2().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!Logger2.isLogLevelAboveDebug()) {
                                            Logger2.debug(this, "postDelayed commit fragment");
                                        }

                                        // Gives up if the activity has gone or this act was closed
                                        // in the meantime. In that case the pending transaction is
                                        // never committed.
                                        if (!isActivityAlive() || !activeActs.contains(actinfo)) {
                                            return;
                                        }
                                        // Looks the first fragment up again against the list as it
                                        // stands now, which may have shrunk to one entry.
                                        BaseLinkFragment fragment = activeActs.size() > 1 ? findRevenueFragment(activeActs.get(0)) : null;
                                        // Runs 3 s later, outside the surrounding try. It reuses
                                        // the transaction that already holds the add, so the new
                                        // fragment is only added if this runnable commits. If the
                                        // first act's fragment is still missing, the add is
                                        // committed with both shown.
                                        try {
                                            if (fragment != null) {
                                                if (Integer.parseInt(activeActs.get(0).tagId) >= Integer.parseInt(activeActs.get(1).tagId)) {
                                                    fragmentTransaction.hide(mWVFragment);
                                                } else {
                                                    fragmentTransaction.hide(fragment);
                                                }
                                            }
                                        } catch (NumberFormatException e) {
                                            Logger2.error("yChannelRevenue", "[channel].[actionUi].[createRevenueAct] error=" + e.getMessage());
                                        }
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }, 3000);
                                // Returning here also skips the refreshAct push below for this
                                // act.
                                return;
                            }

                            Logger2.info("yChannelRevenue", "555555555555555555555555555");
                            // A tagId that is not an integer throws here. The catch below logs it,
                            // and the add is then committed with both fragments shown.
                            if (Integer.parseInt(activeActs.get(0).tagId) >= Integer.parseInt((activeActs.get(1).tagId))) {
                                fragmentTransaction.hide(mWVFragment);
                                Logger2.info("yChannelRevenue", "666666666666666666666666666");
                            } else {
                                Logger2.info("yChannelRevenue", "7777777777777777777777");
                                fragmentTransaction.hide(fragment);
                            }
                        } catch (Exception e) {
                            Logger2.error("yChannelRevenue", "[channel].[actionUi].[createRevenueAct] error=" + e.getMessage());
                        }
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else {
                Logger2.warn("yChannelRevenue", "[channel].[actionUi].[createRevenueAct]  Can't not show mWVFragment");
            }
            // Pushes the core's stored data for this act to its page through refreshAct, passing
            // an empty string when the core has none.
            String actJsonStr = ICoreManagerBase.getCore(ChannelRevenueCore2.class).getRevenueActUrl(actinfo.actTag);

            callWebJs("refreshAct", actJsonStr == null ? "" : actJsonStr, actinfo);
        } catch (Exception e) {
            Logger2.error("yChannelRevenue","[channel].[actionUi].[createRevenueAct] error =" + e.getMessage(),e);
        }
    }

    /**
     * Each fragment gets its own listener bound to its act, so page callbacks such as onActWebData
     * know which act they belong to.
     */
    private BaseLinkFragment createRevenueFragment(String url, MobileActTagInfo actInfo) {
        RevenueWebListener revenueWebListener = new RevenueWebListener();
        revenueWebListener.actInfo = actInfo;
        WebViewFragmentApi webViewFragmentApi = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
        return webViewFragmentApi.createWebViewFragment(url, true, revenueWebListener, false);
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void showCacheAct(int templateId) {
        if (isActivityAlive()) {
            showCachedActs();
        }
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void updateRevenueAct(String json, MobileActTagInfo actInfo) {
        callWebJs("refreshAct", json, actInfo);
        updateGiftPosition();
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void updateCompetRevenueAct(String json, MobileActTagInfo actInfo) {
        Logger2.info("yChannelRevenue", "[channel].[actionUi].[updateCompetRevenueAct]  actInfo=" + actInfo + ", json=" + json);
        callWebJs("updateGiftCompetition", json, actInfo);
        updateGiftPosition();
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void resWebToServer(String data, MobileActTagInfo actInfo) {
        callWebJs("resultToWeb", data, actInfo);
        updateGiftPosition();
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void closeRevenueAct(MobileActTagInfo actInfo) {
        if (actInfo == null || !isActivityAlive()) {
            return;
        }

        BaseLinkFragment mWVFragment = findRevenueFragment(actInfo);
        Logger2.info("yChannelRevenue", "[channel].[actionUi].[closeRevenueAct] actInfo=" + actInfo + ",mWVFragment=" + mWVFragment);
        activeActs.remove(actInfo);
        if (mWVFragment != null) {
            FragmentManager fragmentManager = component.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(mWVFragment);
            if (activeActs != null && activeActs.size() >= 1) {
                //显示另一个活动
                for (int i = 0; i < activeActs.size(); i++) {
                    BaseLinkFragment fragment = findRevenueFragment(activeActs.get(i));
                    if (fragment != null && fragment.isHidden()) {
                        fragmentTransaction.show(fragment);
                    }
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (webFragmentContainer != null && activeActs != null && activeActs.size() == 0) {
            ViewGroup.LayoutParams layoutParams = webFragmentContainer.getLayoutParams();
            layoutParams.height = 0;
            webFragmentContainer.requestLayout();
        }

        updateGiftPosition();
    }

    /**
     * Tells every gift client whether any act is on screen and mirrors that in the static
     * GiftIconHolder flag.
     */
    private void updateGiftPosition() {
        if (activeActs != null && activeActs.size() > 0) {
            ICoreManagerBase.notifyClients(IGiftClient.class, "onChangePosition", true);
            GiftIconHolder.revenueVisible = true;
        } else {
            ICoreManagerBase.notifyClients(IGiftClient.class, "onChangePosition", false);
            GiftIconHolder.revenueVisible = false;
        }
    }

    /**
     * Builds a javascript: URL that calls the named page function with one single-quoted string
     * argument. A null act is logged, and the fixed-tag fragment is then used. Example: refreshAct
     * with {"a":1} becomes javascript:refreshAct('{\"a\":1}').
     */
    private void callWebJs(String method, String json, MobileActTagInfo actInfo) {
        if (actInfo == null) {
            Logger2.error("yChannelRevenue", "exejs actinfo is NULL");
        }
        BaseLinkFragment mWVFragment = findRevenueFragment(actInfo);
        if (mWVFragment instanceof IWebViewFragmentInterface) {
            if (StringUtils.isNullOrEmpty(json)) {
                json = "";
                Logger2.warn("yChannelRevenue", "[exeJs].jsonArgs=null");
            }
            ((IWebViewFragmentInterface) mWVFragment).loadJavaScript("javascript:" + method + "('" + escapeJsString(json.trim()) + "')");
        }
    }

    /**
     * Escapes the backslash, both quote marks, CR and LF, plus U+2028 and U+2029, which JavaScript
     * reads as line terminators inside a string literal. Every other character passes through, so
     * it's becomes it\'s.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the activity is gone. Otherwise it looks the fragment up by the act's
     * actTag, or by the fixed tag for a null act, and logs when a tagged lookup misses.
     */
    private BaseLinkFragment findRevenueFragment(MobileActTagInfo actInfo) {
        if (!isActivityAlive()) {
            return null;
        }
        String findTag = actInfo == null ? REVENUE_FRAGMENT_TAG : actInfo.actTag;
        BaseLinkFragment mWVFragment = (BaseLinkFragment) component.getChildFragmentManager().findFragmentByTag(findTag);
        if (actInfo != null && mWVFragment == null) {
            Logger2.error("yChannelRevenue", "fragment找不到");
        }
        return mWVFragment;
    }

    /**
     * One listener per revenue fragment. Its actInfo is set right after construction in
     * createRevenueFragment.
     */
    class RevenueWebListener implements IWebViewEventListener {
        protected MobileActTagInfo actInfo;

        @Override
        public void shouldOverrideUrlLoading(WebView webView, String url) {

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Logger2.info("yChannelRevenue", "[channel].[webView].[onPageFinished] url=" + url);
            if (isActivityAlive() && webFragmentContainer != null) {
                //白色背景改成透明
                webView.setBackgroundColor(0);
                ViewGroup.LayoutParams layoutParams = webFragmentContainer.getLayoutParams();
                layoutParams.height = (int) (component.getResources().getDisplayMetrics().density * 64 + 0.5);
                webFragmentContainer.requestLayout();
            }


            // Both payloads default to an empty string when the core has no competition act or the
            // listener has no act.
            String actJsonStr = "";
            CompetAct currentCompetAct = ICoreManagerBase.getCore(ChannelRevenueCore2.class).getCurrentCompetAct();
            if (currentCompetAct != null) {
                actJsonStr = currentCompetAct.message;
            }
            String jsonStr = "";
            if (actInfo != null) {
                jsonStr = ICoreManagerBase.getCore(ChannelRevenueCore2.class).getRevenueActUrl(actInfo.actTag);
            }
            if (webView == null) {
                return;
            }
            // evaluateJavascript exists only from API 19, so API 18 and below run the same calls
            // through loadUrl.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.loadUrl("javascript:" + "refreshAct" + "('" + (jsonStr == null ? "" : escapeJsString(jsonStr.trim())) + "')");
                webView.loadUrl("javascript:updateGiftCompetition('" + (actJsonStr == null ? "" : escapeJsString(actJsonStr.trim())) + "')");
            } else {
                webView.evaluateJavascript("javascript:" + "refreshAct" + "('" + (jsonStr == null ? "" : escapeJsString(jsonStr.trim())) + "')", null);
                webView.evaluateJavascript("javascript:updateGiftCompetition('" + (actJsonStr == null ? "" : escapeJsString(actJsonStr.trim())) + "')", null);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

        }

        @Override
        public void onViewCreated(View view) {
        }

        @Override
        public void onActWebData(String data) {
            if (actInfo != null) {
                CoreFactory.getCore(ChannelRevenueCore2.class).requestWebAct(data, actInfo.actTag, actInfo.tagId);
            }
        }

        @Override
        public void handleBackAction() {

        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {

        }

        @Override
        public Animation createAnim(int transit, boolean enter, int nextAnim) {
            if (!isActivityAlive()) {
                return null;
            }
            Animation anim = null;
            if (enter) {
                anim = AnimationUtils.loadAnimation(component.getActivity(), R.anim.scale_in_from_top);
            } else {
                anim = AnimationUtils.loadAnimation(component.getActivity(), R.anim.scale_out_to_bottom);
            }
            return anim;
        }

        @Override
        public void changeHeight(int height) {
            Logger2.info("yChannelRevenue", "[channel].[webView].[changeHeight] changeHeight=" + height);
            if (webFragmentContainer == null || !isActivityAlive()) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = webFragmentContainer.getLayoutParams();
            layoutParams.height = height;
            webFragmentContainer.requestLayout();
        }
    }
}
