/*
 * Shows a shopping entry button in a live-room panel, plus the web banner, dialog and tip bubbles
 * that hang off it, driven by core events received after registering as a client. Outside free
 * mode it requests business permission for the current top-mic user. A permission of 1 leads to a
 * goods request on the room page and a shelves request elsewhere, and a non-empty result makes
 * showBusinessButton create or reveal the button. The places that hide or show the button also
 * broadcast onBusinessButtonState and call setBusinessEnabled with the same flag. The flags
 * businessDataRequested, topMicFlag, isFreeModeActive and buttonHiddenByFreeMode are shared across
 * handlers to decide when to re-request or restore. The host must call onHostDestroy to
 * unregister, release views and clear the goods cache.
 */
package com.yy.mobile.ui.onlinebusiness;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.gift.GiftIconHolder;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.commontip.core.ICommonTipClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.onlinebusiness.core.IOLBusinessClient;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.BuyerBean;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class OnLineBusinessAccess {
    /**
     * Set in setup and cleared in onHostDestroy; the dialog code casts it to FragmentActivity or
     * Activity, so it must be an activity context.
     */
    private Context context;
    /**
     * Created lazily by ensureTipsView on the first tip and reused after that; it queues tips that
     * arrive while one is already on screen.
     */
    private BusinessBubble tipsView;
    /**
     * Cached left and right params, each built once; the margins are recomputed on every call to
     * the matching create method.
     */
    private RelativeLayout.LayoutParams leftLayoutParams;
    private RelativeLayout.LayoutParams rightLayoutParams;
    /**
     * Either the panel passed in or a full-size child added to it; the chat-input and gift-panel
     * checks hide and show this container as a whole.
     */
    private RelativeLayout layoutContainer;
    private boolean isLandscape = false;
    /**
     * Chooses the web banner and goods requests when true, and the ShopsComponent dialog and
     * shelves requests when false.
     */
    private boolean isInRoomPage = true;
    /**
     * Stays null until the first non-empty goods or shelves result reaches showBusinessButton, so
     * handlers that check it do nothing before then.
     */
    private View businessButton;
    private BusinessWebViewController bannerView;
    /**
     * Stops onJoinChannelSuccess from sending another permission request; leaveCurrentChannel
     * resets it so the next join asks again.
     */
    private boolean businessDataRequested = false;
    /**
     * Set when the channel enters free mode; the restore branch of updateCurrentChannelInfo clears
     * it together with the flag below.
     */
    private boolean isFreeModeActive = false;
    /**
     * True only if entering free mode was what hid a visible button, so leaving free mode shows
     * only a button it hid itself.
     */
    private boolean buttonHiddenByFreeMode = false;
    /**
     * False after a permission request was sent with uid 0 because there was no top mic;
     * onAudienceQueryTopMicInfo sees false and resends once a top mic is known.
     */
    private boolean topMicFlag = true;
    /**
     * Pixel offset received through onLeftMargin; it is added to the off-room left margin and
     * handed to the bubble.
     */
    private int leftMarginOffset = 0;
    private int sourceType;
    /**
     * Created only by the five-argument constructor, so it stays null with the other one and
     * onOffShelvesBC then shows no dialog.
     */
    private DialogLinkManager dialogLinkManager;
    /**
     * Right margins in dp for landscape: the smaller one while the gift icon is in its gift state,
     * the larger one otherwise.
     */
    private int giftIconMarginDp = 54;
    private int defaultMarginDp = 88;
    /**
     * Sent with onHideOtherTips when a tip shows, and used by this class's own handler to ignore
     * its own broadcast.
     */
    public static final String BUSINESS_TIPS_TAG = "businessTips";

    /**
     * Leaves sourceType at 0 and dialogLinkManager at null.
     */
    public OnLineBusinessAccess(Context context, RelativeLayout liveRoomRightPanel, boolean isMobilePlayType, boolean isInRoomPage) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd OnLineBusinessAccess init", new Object[0]);
        }
        setup(context, liveRoomRightPanel, isMobilePlayType, isInRoomPage);
    }

    public OnLineBusinessAccess(Context context, RelativeLayout liveRoomRightPanel, boolean isMobilePlayType, boolean isInRoomPage, int sourceType) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd OnLineBusinessAccess init", new Object[0]);
        }
        this.sourceType = sourceType;
        setup(context, liveRoomRightPanel, isMobilePlayType, isInRoomPage);
        // Built after setup, so any event that setup triggers synchronously still sees it as null.
        dialogLinkManager = new DialogLinkManager(context);
    }

    /**
     * Registers for core events, picks the container, builds the banner and sends the first
     * permission request when the channel is not in free mode.
     */
    private void setup(Context context, RelativeLayout liveRoomRightPanel, boolean isMobilePlayType, boolean isInRoomPage) {
        // Registration comes before the permission request, so the permission reply can reach
        // onReceiveBusinessPermission.
        ICoreManagerBase.addClient(this);
        this.isInRoomPage = isInRoomPage;
        this.context = context;
        RelativeLayout realMobileLiveRoomPanel;
        // In mobile play mode a separate full-size layer is added, so hiding this class's
        // container leaves the rest of the panel visible.
        if (isMobilePlayType) {
            realMobileLiveRoomPanel = new RelativeLayout(context);
            liveRoomRightPanel.addView(realMobileLiveRoomPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.layoutContainer = realMobileLiveRoomPanel;
        } else {
            this.layoutContainer = liveRoomRightPanel;
        }
        // Reads the orientation through context, which is why context is assigned just above.
        isLandscape = isLandscapeOrientation();
        bannerView = new BusinessWebViewController(context, this.layoutContainer);
        if (ChannelInfo.ChannelMode.Free_Mode != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode && !businessDataRequested) {
            // With a top mic the request is tied to that uid and marked as done. Without one, uid
            // 0 is sent and topMicFlag is cleared so a later top-mic query retries;
            // businessDataRequested stays false, so onJoinChannelSuccess can still request.
            if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() != 0) {
                businessDataRequested = true;
                ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), isInRoomPage, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            } else {
                topMicFlag = false;
                ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(0, isInRoomPage, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            }
        }

        // The container starts hidden when the entry should be hidden, the chat input is
        // shown, or the gift panel is open.
        if (UiUtils.shouldHideBusinessEntry() || ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown() || ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
            this.layoutContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Updates the orientation flag, syncs the enabled flag off the room page, and moves the
     * button, bubble and banner to match.
     */
    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
        // Off the room page the core's enabled flag is set from whether the button is visible now;
        // nothing is broadcast here.
        if (!isInRoomPage) {
            if (businessButton != null) {
                if (businessButton.getVisibility() == View.VISIBLE) {
                    ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(true);
                } else {
                    ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
                }
            }
        }

        // Landscape puts the button bottom-right and portrait bottom-left, recomputing margins for
        // the current gift-icon and co-host state.
        if (landscape) {
            if (businessButton != null) {
                businessButton.setLayoutParams(createRightLayoutParams());
            }
        } else {
            if (businessButton != null) {
                businessButton.setLayoutParams(createLeftLayoutParams());
            }
        }
        if (tipsView != null) {
            tipsView.setRightAligned(landscape);
        }
        if (bannerView != null) {
            bannerView.setDanmuSwitchEnabled(landscape);
        }
    }

    public void onHostResume() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd OnLineBusinessAccess onResume", new Object[0]);
        }
        // Only a banner already on screen reloads its URL on resume.
        if (bannerView != null && bannerView.isShowing()) {
            bannerView.refreshUrl();
        }
    }

    public void onHostPause() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd OnLineBusinessAccess onPause", new Object[0]);
        }
    }

    /**
     * Unregisters first so no event arrives mid-teardown, then closes the bubble and dialog,
     * disables business, clears cached goods, destroys the banner and drops the context.
     */
    public void onHostDestroy() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd onDestroy", new Object[0]);
        }
        ICoreManagerBase.removeClient(this);
        if (tipsView != null) {
            tipsView.release();
        }

        if (context != null) {
            // Looks up the dialog by the same tag openShopsDialog used to show it, and dismisses
            // it while allowing state loss because the host is being destroyed.
            Fragment dialogFragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(ShopsComponent.class.toString());
            if (dialogFragment != null) {
                if (dialogFragment.getActivity() != null) {
                    ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
                }
            }
        }

        ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
        ICoreManagerBase.getCore(BusinessCore2.class).clearGoodsCache();
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (context != null) {
            // After this, isLandscapeOrientation returns false.
            context = null;
        }
    }


    /**
     * Builds the bottom-left params once and sets the margins on each call. Off the room page the
     * left margin is the offset plus 44dp, e.g. offset 20px at density 2 gives 20 + 88 = 108px. On
     * the room page it is 238dp while co-host mode is on and 192dp otherwise.
     */
    private RelativeLayout.LayoutParams createLeftLayoutParams() {
        if (leftLayoutParams == null) {
            leftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        if (!isInRoomPage) {
            leftLayoutParams.leftMargin = leftMarginOffset + (int) DensityUtil.dip2px(44, AppConfig.getInstance().getAppContext()) * 1;
        } else {
            if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiEnabled()) {
                leftLayoutParams.leftMargin = (int) DensityUtil.dip2px(238, AppConfig.getInstance().getAppContext());
            } else {
                leftLayoutParams.leftMargin = (int) DensityUtil.dip2px(192, AppConfig.getInstance().getAppContext());
            }
        }
        leftLayoutParams.bottomMargin = (int) DensityUtil.dip2px(8, AppConfig.getInstance().getAppContext());
        return leftLayoutParams;
    }

    /**
     * The bottom margin is set only when the params are first built; the right margin follows the
     * gift-icon state on each call, e.g. at density 3 it is 162px in gift state and 264px
     * otherwise.
     */
    private RelativeLayout.LayoutParams createRightLayoutParams() {
        if (rightLayoutParams == null) {
            rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLayoutParams.bottomMargin = (int) DensityUtil.dip2px(8, AppConfig.getInstance().getAppContext());
        }
        if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.gift) {
            rightLayoutParams.rightMargin = (int) DensityUtil.dip2px(giftIconMarginDp, AppConfig.getInstance().getAppContext());
        } else {
            rightLayoutParams.rightMargin = (int) DensityUtil.dip2px(defaultMarginDp, AppConfig.getInstance().getAppContext());
        }
        return rightLayoutParams;
    }

    /**
     * On the room page it shows the banner's default page. Elsewhere it shows the dialog only when
     * the static isShowing flag is clear, and sets that flag before show so a second click
     * meanwhile opens nothing.
     */
    private void openShopsDialog() {
        if (isInRoomPage) {
            if (bannerView != null) {
                bannerView.show(false, "", "", isLandscape);
            }
        } else {
            if (!ShopsComponent.isShowing) {
                // 电商标签
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51707", "0011");
                ShopsComponent.isShowing = true;
                ShopsComponent shopsComponent;
                // The landscape and portrait factory methods give the dialog its orientation; the
                // tag used in show is the one onHostDestroy and onOffShelvesBC search for.
                if (isLandscape) {
                    shopsComponent = ShopsComponent.newLandscapeInstance();
                } else {
                    shopsComponent = ShopsComponent.newInstance();
                }
                shopsComponent.show(((FragmentActivity) context).getSupportFragmentManager(), ShopsComponent.class
                        .toString());
            }
        }
    }

    /**
     * Reads the live configuration rather than the cached isLandscape flag.
     */
    protected boolean isLandscapeOrientation() {
        return context != null && context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Type 1 opens the banner at the given title and URL, type 2 opens its default page, and
     * anything else or any call off the room page does nothing.
     */
    @CoreEvent(coreClientClass = IOLBusinessClient.class)
    public void openGoodsInfoWebByToast(String title, String url, int type) {
        if (type == 1 && isInRoomPage) {
            if (bannerView != null) {
                bannerView.show(true, title, url, isLandscape);
            }
        } else if (type == 2 && isInRoomPage) {
            if (bannerView != null) {
                bannerView.show(false, "", "", isLandscape);
            }
        }
    }

    /**
     * Ignored until the button exists and is not INVISIBLE. Only operate 1 raises a tip, but the
     * banner is told about every operate value.
     */
    @CoreEvent(coreClientClass = com.garvato.core.business.IBusinessClient.class)
    public void onReceiveGoodsSubscribeMsg(int sid, String itemid, int operate) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd onReceiveGoodsSubscribeMsg(String itemId,int Operate)", new Object[0]);
        }
        if (businessButton == null) {
            return;
        }
        if (businessButton != null && businessButton.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (operate == 1) { //代表订阅
            ensureTipsView();
            showBusinessTip(1, sid, itemid, null);
        }
        if (bannerView != null) {
            bannerView.updateRecommend(sid, itemid, operate);
        }
    }

    /**
     * Ignored until the button exists and is visible; a null or empty list raises no tip.
     */
    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveUserBrowseGoodsMsg(List<BuyerBean> buyers) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd nReceiveUserBrowseGoodsMsg(List<BuyerBean> beas)", new Object[0]);
        }

        if (businessButton == null) {
            return;
        }

        if (businessButton != null && businessButton.getVisibility() == View.INVISIBLE) {
            return;
        }

        if (buyers != null && buyers.size() > 0) {
            ensureTipsView();
            showBusinessTip(2, -1, "", buyers);
        }

    }

    /**
     * Asks once per join and only outside free mode. The flag is set before the room-page check,
     * so off the room page no request is sent and later joins skip it until leaveCurrentChannel
     * resets it.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd onLineBusiness onJoinChannelSuccess", new Object[0]);
        }
        if (ChannelInfo.ChannelMode.Free_Mode != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode && !businessDataRequested) {
            businessDataRequested = true;
            if (isInRoomPage) {
                if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() != 0) {
                    ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), isInRoomPage, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                } else {
                    topMicFlag = false;
                    ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(0, isInRoomPage, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                }
            }
        }
    }

    /**
     * Resets businessDataRequested so the next join requests again, then hides the tip and drops
     * its queue, hides and disables the button, clears the cache and destroys the banner.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd onLineBusiness leaveCurrentChannel!", new Object[0]);
        }
        businessDataRequested = false;
        if (tipsView != null && tipsView.isShowing()) {
            tipsView.hideBubble();
            tipsView.clearQueue();
        }
        if (businessButton != null) {
            businessButton.setVisibility(View.INVISIBLE);
            ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{false});
            ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
        }
        ICoreManagerBase.getCore(BusinessCore2.class).clearGoodsCache();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * The bubble keeps the offset, orientation and page mode it had when built; later changes
     * reach it through setAvailableWidth, setRightAligned and updateLeftMargin.
     */
    private void ensureTipsView() {
        if (tipsView == null) {
            tipsView = new BusinessBubble(context, layoutContainer, leftMarginOffset, isLandscape, isInRoomPage);
        }
    }

    /**
     * Builds a GoodsShelfInfo whose goodsId holds the message type. Type 1 copies fields from the
     * cached goods entry and returns without a tip if sid and itemId match none. Type 2 keeps only
     * the last buyer's nick and the buyer count.
     */
    private void showBusinessTip(int msgtype, int sid, String itemId, List<BuyerBean> buyers) {
        GoodsShelfInfo item = new GoodsShelfInfo();
        item.goodsId = msgtype;
        if (msgtype == 1) { //1-强推商品
            BusinessGoodsInfo info = ICoreManagerBase.getCore(BusinessCore2.class).getGoodsInfo(sid, itemId);
            if (info == null) {
                Logger2.info(this, "wwd 强推商品不在商品列表里!", new Object[0]);
                return;
            }
            item.name = info.picUrl;
            item.price = info.price;//商品价格
            item.imageUrl = info.title;
            item.tag = info.pidLink;
            item.note = info.pid;
            item.extra = info.itemId;//商品ID
            item.url = info.taoToken;
            item.state = info.mallType;
        }
        if (msgtype == 2 && buyers.size() > 0) { //2-取最后一个用户的昵称，另记录用户数量
            // For example, with three buyers the nick comes from the third entry and type becomes
            // 3.
            BuyerBean lastBuyer = buyers.get(buyers.size() - 1);
            item.link = lastBuyer.nick;
            item.type = buyers.size();
        }
        // An idle bubble shows the item now and tells other tip owners to hide; a busy one queues
        // it.
        if (!tipsView.isShowing()) {
            tipsView.bindItem(item);
            tipsView.showBubble(item.extra, item.state);
            ICoreManagerBase.notifyClients(ICommonTipClient.class, "onHideOtherTips", new Object[]{BUSINESS_TIPS_TAG});
        } else {
            tipsView.enqueue(item);
        }
        // The tip is still bound or queued while chat input or the gift panel is open, but the
        // whole container is hidden.
        if ((ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown() || ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing())) {
            if (layoutContainer.getVisibility() == View.VISIBLE) {
                layoutContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides a visible button when the channel is in free mode, and shows it again once free mode
     * ends only if free mode was what hid it.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd updateCurrentChannelInfo(ChannelInfo channelInfo)", new Object[0]);
        }

        // 处理自由模式得情况
        if (ChannelState.In_Channel == ICoreManagerBase.getChannelLinkCore().getChannelState()
                && ChannelInfo.ChannelMode.Free_Mode == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "wwd channel is free mode", new Object[0]);
            }
            isFreeModeActive = true;
            if (businessButton != null && businessButton.getVisibility() == View.VISIBLE) {
                buttonHiddenByFreeMode = true;
                businessButton.setVisibility(View.INVISIBLE);
                ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{false});
                ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
            }
        } else if (isFreeModeActive) {
            if (buttonHiddenByFreeMode) {
                isFreeModeActive = false;
                buttonHiddenByFreeMode = false;
                if (businessButton != null) {
                    businessButton.setVisibility(View.VISIBLE);
                    ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{true});
                    ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(true);
                }
            }
        }
    }


    /**
     * A known top mic on the room page sets topMicFlag again. Permission 1 fetches goods on the
     * room page or shelves elsewhere; any other value hides and disables an existing button.
     */
    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveBusinessPermission(int permission) {
        Logger2.info(this, "wwd onReceiveBusinessPermission(int code) " + permission, new Object[0]);

        if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() != 0 && isInRoomPage) {
            if (!topMicFlag) {
                topMicFlag = true;
            }
        }
        if (permission == 1) {
            //展示电商
            if (isInRoomPage) {
                // Goods are requested for the top mic, top sid and sub sid, with a fixed last
                // argument of 2.
                ICoreManagerBase.getCore(BusinessCore2.class).requestGoodsLiveRoom(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, 2);
            } else {
                //获取订阅商品
                if (ICoreManagerBase.getCore(BusinessCore2.class) != null) {
                    ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), 2);
                }
            }
        } else {
            if (businessButton != null) {
                businessButton.setVisibility(View.INVISIBLE);
                ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{false});
                ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
            }
        }
    }

    /**
     * Keeps only goods with status 1 and num above 0. For example, three items where one has
     * status 0 and one has num 0 leave one, so the button shows. An empty result hides the button
     * and returns before any tip.
     */
    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveGoodsResposeLiveRoom(List<BusinessGoodsInfo> list, int sid, String itemId, int type, long count) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd getData success LiveRoom ", new Object[0]);
        }
        List<BusinessGoodsInfo> goodsList = new ArrayList<>();
        for (BusinessGoodsInfo good : list) {
            if (good.status == 1 && good.num > 0) {
                goodsList.add(good);
            }
        }
        if (goodsList.size() == 0) {
            if (businessButton != null) {
                businessButton.setVisibility(View.INVISIBLE);
                ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{false});
                ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
            }
            return;
        } else if (goodsList.size() > 0) {
            showBusinessButton();
        }
        // With the button shown, the item named by sid and itemId is raised as a pushed-goods tip.
        if (businessButton != null) {
            ensureTipsView();
            showBusinessTip(1, sid, itemId, null);
        }
    }

    /**
     * An empty list leaves the button as it was. In landscape it first asks listeners to move the
     * mobile live button by 50dp in pixels, then caches the list and shows the button.
     */
    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveShelvesList(List<BusinessGoodsInfo> list, long count) {
        if (list.size() > 0) {
            if (isLandscape) {
                ICoreManagerBase.notifyClients(IOLBusinessClient.class, "moveMobileLiveButton",
                        new Object[]{false, (int) DensityUtil.dip2px(50,
                                AppConfig.getInstance().getAppContext())});
            }
            ICoreManagerBase.getCore(BusinessCore2.class).cacheGoodsList(list);
            showBusinessButton();
        }
    }

    /**
     * Does nothing when no BaseFragmentApi is registered; context must be an Activity for the
     * cast.
     */
    private void showLoginDialog(String dialogTitle) {
        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) context, dialogTitle);
        }

    }

    /**
     * Outside free mode a change of top mic re-requests permission. Before the button exists it
     * always asks for the new top mic's uid. Afterwards it sends uid 0 and clears topMicFlag when
     * the channel reports no top mic, and otherwise the new uid.
     */
    @CoreEvent(coreClientClass = IChannelMicClient.class)
    public void onMicQueueChanged(long topSid, long subSid, MicTopInfo micTopInfo) {
        if (ChannelInfo.ChannelMode.Free_Mode != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode) {
            // 非自由模式
            if (businessButton == null) {
                Logger2.info(this, "wwd 麦序变化 电商图标未创建!", new Object[0]);
                ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(micTopInfo.uid, isInRoomPage, topSid);
                return;
            }

            if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == 0) {
                topMicFlag = false;
                ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(0, isInRoomPage, topSid);
            } else if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() != 0) {
                ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(micTopInfo.uid, isInRoomPage, topSid);
            }
        }
    }


    /**
     * A null list is ignored, and an empty list outside free mode only clears topMicFlag. With a
     * top mic, a cleared flag on the room page triggers one request for the first entry, and
     * firstCheck then skips the second check for this call.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> micTopInfos) {
        if (micTopInfos != null) {
            Logger2.info(this, "wwd onAudienceQueryTopMicInfo(List<MicTopInfo> micTopInfos) " + micTopInfos.size(), new Object[0]);
            if (ChannelInfo.ChannelMode.Free_Mode != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode) {
                if (micTopInfos.size() > 0) {
                    if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() != 0) {
                        boolean firstCheck = true;
                        if (!topMicFlag && isInRoomPage) {
                            firstCheck = false;
                            topMicFlag = true;
                            ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(micTopInfos.get(0).uid, isInRoomPage, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                        }
                        // When the top sid is set and differs from the sub sid, topMicFlag is
                        // cleared; a visible button is then hidden and permission is re-requested
                        // for the first entry.
                        if (hasDistinctTopSid() && firstCheck) {
                            topMicFlag = false;
                            if (businessButton != null && businessButton.getVisibility() == View.VISIBLE) {
                                businessButton.setVisibility(View.INVISIBLE);
                                ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{false});
                                ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
                                ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(micTopInfos.get(0).uid, isInRoomPage, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                            }
                        }
                    }
                } else {
                    topMicFlag = false;
                }
            }
        }
    }

    /**
     * The first call inflates the button, wires its click and places it. Later calls only make it
     * visible again. In both cases the button is reported enabled unless the chat input or gift
     * panel is open.
     */
    private void showBusinessButton() {
        if (businessButton == null) {
            businessButton = LayoutInflater.from(context).inflate(R.layout.layout_ol_business_btn, null);
            businessButton.setOnClickListener(new View.OnClickListener() {//商品入口按钮的点击
                @Override
                public void onClick(View v) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd shopsBtn is Clicked!", new Object[0]);
                    }
                    // Logged-out users get the login prompt; logged-in clicks send a statistic
                    // event carrying the top sid and top-mic id, then open the shops view.
                    if (!LoginUtil.isLogined()) {
                        showLoginDialog("请先登录");
                    } else {
                        Property property = new Property();
                        property.putString("key1", Long.toString(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
                        property.putString("key2", Long.toString(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                        // 电商标签
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51707", "0015", property);
                        openShopsDialog();
                    }
                }
            });
            if (isInRoomPage) { //直播间
                if (isLandscape) { //横屏
                    layoutContainer.addView(businessButton, createRightLayoutParams());
                } else { //竖屏
                    layoutContainer.addView(businessButton, createLeftLayoutParams());
                }
            } else {

                // Off the room page in portrait the button is not added here; onLeftMargin adds it
                // when it is not yet a child of the container.
                if (isLandscape) {
                    layoutContainer.addView(businessButton, createRightLayoutParams());
                } else {
                    ICoreManagerBase.notifyClients(IOLBusinessClient.class, "moveMobileLiveButtonLeft", new Object[0]);
                }

            }
            ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{true});
            ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(true);
        } else {
            businessButton.setVisibility(View.VISIBLE);
            ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{true});
            ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(true);
        }
        // Even after the button is made visible, the whole container stays hidden while the chat
        // input is shown or the gift panel is open. The button state is reported as false in
        // that case.
        if ((ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown() || ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing())) {
            layoutContainer.setVisibility(View.INVISIBLE);
            ICoreManagerBase.notifyClients(IBusinessClient.class, "onBusinessButtonState", new Object[]{false});
            ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
        }

    }


    /**
     * 通知显示左边距
     *
     * @param offsetLeftMargin 左间距
     */
    @CoreEvent(coreClientClass = IOLBusinessClient.class)
    public void onLeftMargin(int offsetLeftMargin) {

        // Stored before anything else so that createLeftLayoutParams below already uses the new
        // offset; the bubble is told the width and switched to left alignment.
        this.leftMarginOffset = offsetLeftMargin;

        Logger2.info(this, "wwd playType AnchorPlatFormatMarginLeft=" + leftMarginOffset, new Object[0]);

        if (tipsView != null) {
            tipsView.setAvailableWidth(leftMarginOffset);
            tipsView.setRightAligned(false);
        }
        // indexOfChild returns -1 when the button has not been added yet, so the first call adds
        // it and later calls only update its params.
        if (layoutContainer.indexOfChild(businessButton) == -1) {
            layoutContainer.addView(businessButton, createLeftLayoutParams());
        } else {
            businessButton.setLayoutParams(createLeftLayoutParams());
        }
    }

    /**
     * True when the top sid is positive and differs from the sub sid, e.g. 100 and 200 gives true,
     * while 100 and 100 or 0 and 5 gives false.
     */
    private boolean hasDistinctTopSid() {
        return ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid > 0 &&
                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
    }

    @CoreEvent(coreClientClass = ICommonTipClient.class)
    public void onHideOtherTips(String type) {
        // A broadcast from any other tip owner hides this bubble and drops its queued tips; this
        // class's own tag is ignored.
        if (!BUSINESS_TIPS_TAG.equals(type)) {
            if (tipsView != null && tipsView.isShowing()) {
                tipsView.hideBubble();
                tipsView.clearQueue();
            }
        }
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onOffShelvesBC(String reason) {
        // Only a visible ShopsComponent found under its tag is dismissed.
        Fragment dialogFragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(ShopsComponent.class.toString());
        if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
            if (dialogFragment.isVisible()) {
                ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
            }
        }
        // Off the room page the shelves are re-requested using the logged-in user's uid, and the
        // reason is shown in an OK dialog whose OK does nothing.
        if (!isInRoomPage) {
            ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 2);
            if (dialogLinkManager != null) {
                dialogLinkManager.showOkDialog(reason, new DialogLinkManager.OkDialogListener() {

                    @Override
                    public void onOk() {

                    }
                });
            }
        }
    }


    /**
     * 聊天输入开关变化
     *
     * @param isSwitchOpen 输入是否打开
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isSwitchOpen) {
        // Closing chat input shows the container and opening it hides it. This does not recheck
        // the chat input or gift panel state.
        if (!isSwitchOpen) {
            if (layoutContainer != null) {
                if (layoutContainer.getVisibility() == View.INVISIBLE) {
                    layoutContainer.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (layoutContainer != null) {
                if (layoutContainer.getVisibility() == View.VISIBLE) {
                    layoutContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 连麦开关变化
     *
     * @param enable 是否开启连麦
     */
    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onLianMaiSwitchChanged(boolean enable, LianMaiAuthExInfo lianMaiAuthExInfo) {
        // Only on the room page in portrait, and only once the button exists, does the co-host
        // switch move the button: 238dp when enabled, 192dp when disabled, the same values
        // createLeftLayoutParams picks in that case.
        if (isInRoomPage) {
            boolean hasChangeLeftMargin = false;
            int targetMargin = 0;
            if (enable && businessButton != null && !isLandscape) {
                hasChangeLeftMargin = true;

                targetMargin = 238;

            } else if (!enable && businessButton != null && !isLandscape) {
                hasChangeLeftMargin = true;

                targetMargin = 192;
            }
            if (hasChangeLeftMargin && targetMargin > 0) {
                if (leftLayoutParams == null) {
                    leftLayoutParams = createLeftLayoutParams();
                }
                leftLayoutParams.leftMargin = (int) DensityUtil.dip2px(targetMargin, AppConfig.getInstance().getAppContext());
                businessButton.setLayoutParams(createLeftLayoutParams());
                if (tipsView != null) {
                    // The bubble gets the switch state so its left margin can follow the button.
                    tipsView.updateLeftMargin(enable);
                }
            }
        }
    }


    /**
     * Acts only while the button exists and the current configuration is landscape; the right
     * margin follows the gift-icon state, e.g. at density 2 it is 108px in gift state and 176px
     * otherwise.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftStateIconChangeNotify() {
        if (businessButton != null && isLandscapeOrientation()) {
            rightLayoutParams = createRightLayoutParams();
            if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.gift) {
                rightLayoutParams.rightMargin = (int) DensityUtil.dip2px(giftIconMarginDp, AppConfig.getInstance().getAppContext());
            } else {
                rightLayoutParams.rightMargin = (int) DensityUtil.dip2px(defaultMarginDp, AppConfig.getInstance().getAppContext());
            }
            businessButton.setLayoutParams(rightLayoutParams);
        }
    }

}
