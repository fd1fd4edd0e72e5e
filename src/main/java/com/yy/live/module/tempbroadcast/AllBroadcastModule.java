/*
 * Hosts the server-wide broadcast area in a live room: a fixed banner placed 40dp below the top of
 * the host's first container, and a web page in a child fragment tagged top_webview. Revenue
 * broadcast events become WebBroadCastMessage entries on the shared BroadCastQueue. The queue's
 * notify event then loads or refreshes the page, which receives the message JSON through a
 * ys_sendData script call. JS-call events show or hide the fragment and can request a channel
 * switch, which asks the user first. topWebFragment and topWebVisible carry page state between
 * these calls, and the queue is cleared on destroy or on a confirmed switch.
 */
package com.yy.live.module.tempbroadcast;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.live.ui.DialogHelper;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.revenue.IChannelRevenueClient;
import com.garvato.core.jscallmethod.IJscallMethodClient;
import com.garvato.core.messagequeue.BroadCastEntity;
import com.garvato.core.messagequeue.BroadCastQueue;
import com.garvato.core.messagequeue.IMessageQueueClient;
import com.garvato.core.messagequeue.WebBroadCastMessage;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;

import org.json.JSONException;
import org.json.JSONObject;

public class AllBroadcastModule extends ELBasicModule {
    private View topBroadcastView;
    private static final int WEB_VIEW_MODE = 1;
    /**
     * Show time from the most recent parseShowTime call, copied into each queued message.
     */
    private int broadcastShowTime;
    private Activity activity3;
    private BasicModuleHost host2;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        // activity3 must be set before addBroadcastView, which inflates the banner with it.
        super.attachHost(host, moduleName);
        host2 = host;
        this.activity3 = host.getComponent().getActivity();
        addBroadcastView();
    }

    private void addBroadcastView() {
        // The banner gets RelativeLayout params, and the margin helpers cast its params back to
        // that type.
        ViewGroup container = host.getContainer(0);
        topBroadcastView = LayoutInflater.from(activity3).inflate(R.layout.allserverbroadcast_layout, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, activity3.getResources().getDimensionPixelOffset(R.dimen.all_channel_bc_height));
        layoutParams.topMargin = (int) DensityUtil.dipToPx(40f, activity);
        container.addView(topBroadcastView, layoutParams);
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        // Both orientations apply the same 40dp offset. The layout is requested again in
        // either case.
        if (isLandscape) {
            applyBroadcastMargin();
        } else {
            resetBroadcastMargin();
        }
    }

    private void resetBroadcastMargin() {
        if (topBroadcastView != null) {
            // The cast relies on the RelativeLayout params assigned in addBroadcastView.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBroadcastView.getLayoutParams();
            layoutParams.topMargin = (int) DensityUtil.dipToPx(40f, activity);
            topBroadcastView.requestLayout();
        }
    }

    private void applyBroadcastMargin() {
        if (topBroadcastView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBroadcastView.getLayoutParams();
            layoutParams.topMargin = (int) DensityUtil.dipToPx(40f, activity);
            topBroadcastView.requestLayout();
        }
    }

    @CoreEvent(coreClientClass = IChannelRevenueClient.class)
    public void onQuanfuBroadcast(String webUrl, String json) {
        // Must run first, since the message's time is read from the field that parseShowTime sets.
        parseShowTime(json);
        WebBroadCastMessage webBroadCastMessage = new WebBroadCastMessage();
        webBroadCastMessage.jsonStr = json;
        webBroadCastMessage.webUrl = webUrl;
        webBroadCastMessage.time = broadcastShowTime;
        // Nothing is shown here; display happens when the queue delivers the message to
        // onBroadCastNotify.
        BroadCastQueue.getInstance().enqueue(webBroadCastMessage);
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("devlog", ",onQuanfuBroadcast,time::" + broadcastShowTime + ",url=" + webUrl + ",json=" + json);
        }
    }

    @CoreEvent(coreClientClass = IMessageQueueClient.class)
    public void onBroadCastNotify(BroadCastEntity broadCastEntity) {
        // Other entity types are ignored, and nothing is shown while UiUtils.shouldBlockBroadcast
        // returns true.
        if (broadCastEntity != null && broadCastEntity instanceof WebBroadCastMessage && !UiUtils.shouldBlockBroadcast()) {
            WebBroadCastMessage webBroadCastMessage = (WebBroadCastMessage) broadCastEntity;
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug("devlog", ",webBroadCastMessage,time::" + webBroadCastMessage.time + ",url=" + webBroadCastMessage.webUrl + ",json=" + webBroadCastMessage.jsonStr);
            }
            this.createOrShowTopWebView(webBroadCastMessage.webUrl, webBroadCastMessage.jsonStr);
        }
    }

    boolean topWebVisible = false;
    BaseLinkFragment topWebFragment;
    private static final String TOP_WEBVIEW_TAG = "top_webview";

    private void createOrShowTopWebView(String url, String json) {
        if (activity != null) {
            String finalJson = json;
            try {
                // Round-trips the JSON through JSONObject to normalize it. If parsing fails, the
                // raw string is passed on unchanged.
                finalJson = new JSONObject(json).toString();

                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "url==" + url + ",json==" + finalJson);
                }
            } catch (JSONException ex) {
                Logger2.error(this, "createOrShowTopWebView json error", ex);
            }

            final String finalJson2 = finalJson;
            WebViewEventAdapter adapter = new WebViewEventAdapter() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setBackgroundColor(0x00000000);
                    // JSONObject.quote turns the JSON into a JavaScript string literal, e.g.
                    // {"a":1} becomes "{\"a\":1}", so the page receives text rather than an
                    // object.
                    view.loadUrl("javascript:ys_sendData(" + JSONObject.quote(finalJson2) + ")");
                }
            };

            FragmentManager fm = host.getComponent().getChildFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TOP_WEBVIEW_TAG);
            // First broadcast: create the fragment and place it in the container while the
            // container is invisible. It becomes visible only through showTopWebView.
            if (fragment == null) {
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[createOrShowTopWebView] create");
                }
                topWebVisible = false;

                topWebFragment = createTopWebFragment(url);
                ((IWebViewFragmentInterface) topWebFragment).setWebViewEventLister(adapter);
                activity.findViewById(R.id.topWebviewFragment_container).setVisibility(View.INVISIBLE);

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.topWebviewFragment_container, topWebFragment, TOP_WEBVIEW_TAG).commitAllowingStateLoss();
            } else {
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[createOrShowTopWebView] show");
                }
                topWebFragment = (BaseLinkFragment) fragment;
                // A fragment without a web view is removed so a later call takes the create
                // branch; the current message is not shown.
                if (((IWebViewFragmentInterface) topWebFragment).getWebView() == null) {
                    topWebVisible = false;
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(topWebFragment).commitAllowingStateLoss();
                } else {
                    ((IWebViewFragmentInterface) topWebFragment).setEnablePullRefresh(false);
                    // Same URL on a page that is already shown: push the new data into it without
                    // reloading.
                    if (topWebVisible && TextUtils.equals(((IWebViewFragmentInterface) topWebFragment).getWebView().getUrl(), url)) {
                        if (!Logger2.isDebugDisabled()) {
                            Logger2.debug(this, "webview is not null");
                        }
                        ((IWebViewFragmentInterface) topWebFragment).getWebView().loadUrl("javascript:ys_sendData(" + JSONObject.quote(finalJson) + ")");
                    } else {
                        // Otherwise reload the URL with a fresh adapter and hide the fragment
                        // until the page asks to be shown again.
                        topWebVisible = false;
                        ((IWebViewFragmentInterface) topWebFragment).setWebViewEventLister(adapter);
                        ((IWebViewFragmentInterface) topWebFragment).setUrl(url, true);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.hide(topWebFragment).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Returns false when the host or its component is missing, or when the component reports its
     * activity as invalid.
     */
    private boolean isActivityValid() {
        if (host == null || host.getComponent() == null) {
            return false;
        }

        LiveComponent component = (LiveComponent) host.getComponent();
        if (!component.checkActivityValid()) {
            return false;
        }

        return true;
    }

    /**
     * Creates the web fragment through the WebViewFragmentApi bridge with pull-to-refresh turned
     * off. The cast requires that fragment to implement IWebViewFragmentInterface.
     */
    private BaseLinkFragment createTopWebFragment(String url) {
        WebViewFragmentApi webViewFragmentApi = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
        BaseLinkFragment topWebFragment = webViewFragmentApi.createWebViewFragment(url);
        ((IWebViewFragmentInterface) topWebFragment).setEnablePullRefresh(false);
        return topWebFragment;
    }

    @CoreEvent(coreClientClass = IJscallMethodClient.class)
    public void ys_showTopWebView() {
        showTopWebView();

    }

    @CoreEvent(coreClientClass = IJscallMethodClient.class)
    public void ys_closeTopWebView() {
        closeTopWebView();

    }

    @CoreEvent(coreClientClass = IJscallMethodClient.class)
    public void ys_channelChange(long sid, long ssid) {
        onChannelChange(sid, ssid);
    }

    public void showTopWebView() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "showTopWebView");
        }
        // Both the superclass activity and activity3 must be set before the container view is
        // looked up.
        if (activity == null || activity3 == null) return;
        if (topWebFragment != null) {
            // This is the only place that sets topWebVisible to true. It lets the next broadcast
            // for the same URL reuse the page while it stays shown.
            topWebVisible = true;
            activity.findViewById(R.id.topWebviewFragment_container).setVisibility(View.VISIBLE);
            FragmentTransaction ft = host.getComponent().getChildFragmentManager().beginTransaction();
            ft.show(topWebFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void closeTopWebView() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "closeTopWebView");
        }
        if (activity == null) return;
        if (topWebFragment != null) {
            topWebVisible = false;
            // Only hides the fragment; it stays attached so a later broadcast can reuse it.
            FragmentTransaction ft = host.getComponent().getChildFragmentManager().beginTransaction();
            ft.hide(topWebFragment);
            ft.commitAllowingStateLoss();
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "closeTopWebView end!");
            }
        }
    }

    public void onChannelChange(final long topCid, final long subCid) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "channelChange topcid=%d,subcid=%d", topCid, subCid);
        }
        if (activity == null)
            return;

        // Returns early when no NavigationUtilApi is registered.
        if(CoreApiManager.getInstance().getApi(NavigationUtilApi.class) == null)
            return;

        // 是否和之前的是一样的房间？
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        // The current channel info is compared by sub-channel id only; an unchanged sub channel
        // does nothing.
        if (channelInfo == null || channelInfo.subSid != subCid) {

            // While song choosing is open and the current top mic is that song-choose anchor, a
            // stay-or-leave dialog is shown instead of the plain switch prompt.
            if (ICoreManagerBase.getCore(ISongChooseCore.class) != null &&
                    ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen()&&
                    ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() ==   ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().anchorUid) {

                new DialogLinkManager(activity).showTitledOkCancelDialog("真的要离开吗？", "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~", "留在主播间", "残忍离去", false,
                        false, new DialogLinkManager.OkCancelDialogListener() {
                            // In this dialog the cancel action is the leave choice: it closes the
                            // page, navigates to the new channel and notifies song-choose clients
                            // of the forced exit.
                            @Override
                            public void onCancel() {
                                closeTopWebView();
                                TemplateSelector.getInstance().gotoChannelPrepare(
                                        activity, String.valueOf(topCid), String.valueOf(subCid), "", null);
                                ICoreManagerBase.notifyClients(ISongChooseClient.class,"onSongChooseUserForceExitLive");
                            }

                            @Override
                            public void onOk() {

                            }
                        });
            }else {
                helper.showOkCancelDialog(String.format("是否切换至%d频道?",topCid), "确定", "取消", false, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        closeTopWebView();
                        // Pending broadcasts from the old channel are dropped before navigating.
                        BroadCastQueue.getInstance().clear();
                        TemplateSelector.getInstance().gotoChannelPrepare(
                                activity, String.valueOf(topCid), String.valueOf(subCid), "",  null);

                    }
                });
            }



        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued broadcasts when the module is destroyed.
        BroadCastQueue.getInstance().clear();
    }

    /**
     * Show time is the payload's showtime plus 1000. For example, showtime 5000 gives 6000, and a
     * missing key gives 0 + 1000 = 1000. If parsing throws, the field keeps its earlier value.
     */
    private void parseShowTime(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            broadcastShowTime = jsonObject.optInt("showtime") + 1000;
        } catch (Exception e) {
            if (!Logger2.isDebugDisabled())
                Logger2.debug(this, "dev onQuanfuBroadcast=" + e.toString());
        }
        // Only a zero result, such as a parse failure before any value was set, falls back to
        // 11000.
        if (broadcastShowTime == 0) {
            broadcastShowTime = 11000;
        }
    }
}
