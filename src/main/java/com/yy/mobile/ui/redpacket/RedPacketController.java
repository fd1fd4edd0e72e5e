/*
 * Turns red-packet core events into UI inside a live channel: server lists, live broadcasts, grab
 * results, preset info, channel joins and login changes. Packets go into pendingQueue, and
 * queueRunner drains it on the UI handler one entry every five seconds, removing an entry only
 * after it was shown. Each fragment placed in the container that is a ListenerProvider is pushed
 * on componentStack, becomes currentComponent and stamps lastShowTime; the show methods read these
 * to refuse or delay a replacement. init supplies the activity and container the fragments go
 * into. resetState, run on channel join and on release, clears the queue, the stack and the queued
 * runner, and bumps resetGeneration so delayed retries are dropped.
 */
package com.yy.mobile.ui.redpacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketQuestionComponent;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketResultAwardComponent;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketResultNoneComponent;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketResultOkComponent;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketRobComponent;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketSendComponent;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketWordComponent;
import com.yy.mobile.ui.redpacket.ui.RedPacketAnchorSetPopupComponent;
import com.yy.mobile.ui.redpacket.ui.RedPacketGetComponet;
import com.yy.mobile.ui.redpacket.ui.RedPacketInputPopupComponent;
import com.yy.mobile.ui.redpacket.ui.RedPacketResultListComponent;
import com.yy.mobile.ui.redpacket.ui.RedPacketUserSetPopupComponent;
import com.yy.mobile.ui.redpacket.ui.RedPacketVaultPopupComponet;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.AdRedPacketResult;
import com.garvato.core.redpacket.AdRedPacketBcConverter;
import com.garvato.core.redpacket.RedPacketBroadcast;
import com.garvato.core.redpacket.GrabRedPacketInfo;
import com.garvato.core.redpacket.RedPacketCore;
import com.garvato.core.redpacket.PreRedPacketInfo;
import com.garvato.core.redpacket.RedPacketEntry;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.LinkedList;
import java.util.Map;

public class RedPacketController {

    /**
     * Five seconds, in milliseconds: the gap between queue steps, and the least time a shown
     * component stays before showResultList may replace it.
     */
    private static final int POST_INTERVAL = 5 * 1000;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a
     * half-built controller.
     */
    private static volatile RedPacketController instance;
    /**
     * Static reference to the latest set popup, so a later preset response can be applied to it;
     * cleared by freeSetFragment and resetState.
     */
    private static Fragment popupFragment;
    private boolean chatInputShowing;

    private FragmentActivity activity;
    private ViewGroup containerView;

    /**
     * Entries waiting to be shown, in arrival order; the head leaves only once dispatchQueueItem
     * reports it was shown.
     */
    private LinkedList<RedPacketEntry> pendingQueue = new LinkedList<>();
    private UiHandler uiHandler = new UiHandler();
    /**
     * True while the queueRunner loop keeps reposting itself; postQueueRunner reads it to avoid
     * restarting a live loop.
     */
    private boolean queueRunning = false;

    /**
     * Components shown in the container, newest at the head because push adds at the front.
     */
    private LinkedList<ListenerProvider> componentStack;

    /**
     * Last non-null preset from onPreRedPacketRsp; a null response never clears it.
     */
    private PreRedPacketInfo presetInfo;
    private ListenerProvider currentComponent;
    /**
     * Page stat captured only when a result list is shown; it stops showResultList from showing
     * the same packet's list twice.
     */
    private PageStat currentProperty;
    private long lastShowTime;
    /**
     * Counter that delayed showResultList retries capture; resetState increments it so older
     * retries do nothing.
     */
    private int resetGeneration;

    /**
     * How many receiveMsgRedPacketList notifications to wait for after a channel join before
     * querying the list again.
     */
    private int pendingRedPacketCount = 0;

    private RedPacketController() {
        componentStack = new LinkedList<>();
        ICoreManagerBase.addClient(this);
    }

    /**
     * Lazy singleton; release nulls instance, so the next call builds a new controller that
     * registers for events again.
     */
    public static RedPacketController getInstance() {
        if (instance == null) {
            synchronized (RedPacketController.class) {
                if (instance == null) {
                    instance = new RedPacketController();
                }
            }
        }

        return instance;
    }

    public void init(FragmentActivity activity, ViewGroup containerView) {
        this.activity = activity;
        this.containerView = containerView;

        // Queries at once so packets already open on the server are queued for display.
        queryRedPacketList();
    }

    public PreRedPacketInfo getPresetInfo() {
        return presetInfo;
    }

    /**
     * Queries only when logged in (uid above zero); queryType is 2 when the user is the current
     * top mic holder, else 1. Example: uid 100 with top mic id 100 sends 2, with top mic id 200
     * sends 1.
     */
    private void queryRedPacketList() {

        long uid = LoginUtil.getUid();
        if (uid > 0) {
            RedPacketCore redPacketCore = ICoreManagerBase.getCore(RedPacketCore.class);
            int queryType = uid == ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() ? 2 : 1;
            redPacketCore.sendGetRedPacketListReq(queryType);
        }
    }

    /**
     * One queue step per run; it reschedules itself every POST_INTERVAL until the queue is empty.
     */
    private Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            queueRunning = true;
            // An empty queue ends the loop: the flag drops and nothing is reposted, so the next
            // postQueueRunner starts a new loop.
            if (pendingQueue == null || pendingQueue.size() == 0) {
                queueRunning = false;
                uiHandler.removeCallbacks(queueRunner);
                return;
            }

            // Peeks rather than polls, so an entry refused because a locked component is on screen
            // stays first and is tried again five seconds later.
            RedPacketEntry entry = pendingQueue.peek();
            boolean shown = dispatchQueueItem(entry);
            if (shown) {
                pendingQueue.removeFirst();
            }

            // Reposts after a success too, so the next entry waits the full interval behind the
            // one just shown.
            uiHandler.postDelayed(this, POST_INTERVAL);
        }
    };

    /**
     * With nothing on screen the loop restarts at once, and removing the queued runner first keeps
     * two loops from running. With a component showing, a loop that is already running keeps its
     * five-second spacing.
     */
    private void postQueueRunner() {
        if (currentComponent == null) {
            uiHandler.removeCallbacks(queueRunner);
            uiHandler.post(queueRunner);
        } else if (!queueRunning) {
            uiHandler.removeCallbacks(queueRunner);
            uiHandler.post(queueRunner);
        }
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onGetRedPacketListRsp(int errorCode, int candraw, Map<String, Map<String, String>> xredPackets,
                                      Map<String, String> extendInfos) {
        // Errors, candraw of 0 and an empty map all leave the queue untouched; errmsg is logged
        // when the server sent one.
        if (errorCode != 0 || candraw == 0 || xredPackets.size() == 0) {
            if (extendInfos != null && extendInfos.get("errmsg") != null) {
                Logger2.error(this, "[onGetRedPacketListRsp] error, errmsg = " + extendInfos.get("errmsg"));
            }
            return;
        }

        // The response replaces the queue's earlier contents rather than adding to them.
        pendingQueue.clear();

        for (Map.Entry<String, Map<String, String>> entry : xredPackets.entrySet()) {
            Map<String, String> info = entry.getValue();
            if (info != null) {
                int userType = StringUtil.safeParseInt(info.get("userType"));
                String advert = info.get("adRPId");
                // An entry carrying adRPId with userType 3 or 4 becomes an ad converter; every
                // other entry becomes a RedPacketBroadcast keyed by its map key. Example: userType
                // "4" without adRPId gives a normal broadcast. Null values are skipped.
                if (advert != null && (userType == 3 || userType == 4)) {
                    AdRedPacketBcConverter bcConvert = AdRedPacketBcConverter.buld(info);
                    pendingQueue.add(bcConvert);
                } else {
                    RedPacketBroadcast packet = new RedPacketBroadcast(entry.getKey(), info);
                    pendingQueue.add(packet);
                }
            }
        }

        postQueueRunner();
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onGetRedPacketBC(RedPacketBroadcast info) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "->onGetRedPacketBC info " + info);
        }
        // Live broadcasts join the same queue as list entries, so they also wait their five-second
        // turn.
        pendingQueue.add(info);
        postQueueRunner();
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onPreRedPacketRsp(PreRedPacketInfo preInfo) {
        if (preInfo != null) {
            // The popup is still updated when preInfo is null, then with the preset kept from
            // before.
            presetInfo = preInfo;
        }
        if (popupFragment != null) {
            if (popupFragment instanceof RedPacketAnchorSetPopupComponent) {
                ((RedPacketAnchorSetPopupComponent) popupFragment).applyPresetInfo(presetInfo);
            } else if (popupFragment instanceof RedPacketUserSetPopupComponent) {
                ((RedPacketUserSetPopupComponent) popupFragment).applyPresetInfo(presetInfo);
            }
        }

    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onPreRedPacketReqError() {
        // Only the user popup has a price lock; an error leaves the anchor popup as it is.
        if (popupFragment != null && popupFragment instanceof RedPacketUserSetPopupComponent) {
            ((RedPacketUserSetPopupComponent) popupFragment).setPriceEditLocked(false);
        }
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onGrabRedPacketBroadCast(GrabRedPacketInfo broadcast) {
        // The result list is shown only for the packet the grab user stored in RedPacketCore
        // belongs to; broadcasts for other packets are ignored.
        GrabRedPacketInfo.GrabUser grabUser = ICoreManagerBase.getCore(RedPacketCore.class).getGrabUser();
        if (grabUser != null && grabUser.redPacketId != null && grabUser.redPacketId.equals(broadcast.redPacketId)) {
            broadcast.grabUser = grabUser;
            showResultList(broadcast, true);
        }
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void freeSetFragment() {
        popupFragment = null;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Runs when channelInfo is null or topSid is non-zero.
        if (channelInfo == null || channelInfo.topSid != 0) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "->onJoinChannelSuccess ChannelInfo " + channelInfo);
            }
            pendingRedPacketCount = 0;
            if (activity != null) {
                // findComponent removes the get and result components from the screen and returns
                // them. With neither present the list is queried now; otherwise the query waits
                // for one receiveMsgRedPacketList per removed component.
                Fragment getComponent = findComponent(activity.getSupportFragmentManager(), "RedPacketGetComponet", false);
                Fragment resultComponent = findComponent(activity.getSupportFragmentManager(), "RedPacketResultListComponent", false);
                if (getComponent == null && resultComponent == null) {
                    queryRedPacketList();
                }
                if (getComponent != null) {
                    pendingRedPacketCount++;
                }
                if (resultComponent != null) {
                    pendingRedPacketCount++;
                }

            }
            // Clears the queue, stack and grab user left over from the previous channel.
            resetState();
        }
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void receiveMsgRedPacketList() {
        // The query fires only when the count reaches exactly zero. Example: two components
        // removed give 2; the first notification leaves 1, the second gives 0 and queries.
        pendingRedPacketCount--;
        if (pendingRedPacketCount == 0) {
            queryRedPacketList();
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginAccountChanged(long uid, long lastUid) {
        // Logouts (uid 0) and repeats of the same account do not query.
        if (uid > 0 && uid != lastUid) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "->onLoginAccountChanged queryRedPacketList");
            }
            queryRedPacketList();
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatEmotionComponentDismiss() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onChatEmotionComponentDismiss]");
        }
        chatInputShowing = false;
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onShowChatInputBroadcast(boolean leftEmotion) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onShowChatInputBroadcast]");
        }
        // Only leftEmotion true sets the flag; false leaves it as it was.
        if (leftEmotion) {
            chatInputShowing = true;
        }
    }

    public boolean isChatInputShowing() {
        return chatInputShowing;
    }

    /**
     * Returns false, keeping the entry queued, when there is no activity or the current
     * component's page stat is category A and enabled. Otherwise it returns true, even when the
     * new fragment is not a ListenerProvider and so goes untracked.
     */
    public boolean showGetPacketComponent(RedPacketBroadcast info) {
        if (activity == null) {
            return false;
        }

        if (currentComponent != null && currentComponent.getPageStat() != null && PageCategory.A == currentComponent.getPageStat().category && currentComponent.getPageStat().enabled) {
            Logger2.info(this, "mCurrentRedPacketProperty is A and isLoading,can not be replaced!");
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("getpacketinfo", info);

        Fragment fragment = ViewUtils.replaceFragment(activity, containerView.getId(), activity.getSupportFragmentManager(), bundle, RedPacketGetComponet.class, "RedPacketGetComponet");
        if (fragment instanceof ListenerProvider) {
            componentStack.push((ListenerProvider) fragment);
            currentComponent = (ListenerProvider)fragment;
            lastShowTime = System.currentTimeMillis();
        }

        return true;
    }

    public void showRedPacketSetPopup(Context context, int position) {
        // Replaces the stored activity with the given context, so the container show methods use
        // this activity afterwards.
        activity = (FragmentActivity) context;
        if (activity == null) {
            return;
        }
        // The preset bundle is sent only once a preset is known; otherwise the popup gets no
        // arguments.
        Bundle bundle = null;
        if (presetInfo != null) {
            bundle = new Bundle();
            bundle.putParcelable("presetpckateinfo", presetInfo);
        }
        // Position 2 picks the anchor popup and any other value the user popup; either is kept so
        // preset responses can reach it.
        if (position == 2) {
            popupFragment = ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), bundle, RedPacketAnchorSetPopupComponent.class, "redpacket_set_anchor");
        } else {
            popupFragment = ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), bundle, RedPacketUserSetPopupComponent.class, "redpacket_set_user");
        }
    }

    public void showResultList(final GrabRedPacketInfo broadcast, final boolean startC) {
        if (activity == null) {
            return;
        }
        // Skips when the result list for this packet is already the tracked category C page.
        if (currentProperty != null && currentProperty.category == PageCategory.C && currentProperty.redPacketId != null && currentProperty.redPacketId.equals(broadcast.redPacketId)) {
            Logger2.info(this, "mCurrentRedPacketItem is C,had shown!");
            return;
        }

        if (currentComponent != null && currentComponent.getPageStat() != null) {

            // A category A component blocks result lists whether or not it is enabled, unlike the
            // get and grab views, which also check enabled.
            if (PageCategory.A == currentComponent.getPageStat().category) {
                Logger2.info(this, "mCurrentRedPacketProperty is A can not be replaced!");
                return;
            }

            // Within five seconds of the last show it retries after the rest of the interval.
            // Example: shown 2000 ms ago, retry in 3000 ms. The captured generation drops the
            // retry if resetState runs in between.
            if (System.currentTimeMillis() - lastShowTime < POST_INTERVAL) {
                Logger2.info(this, "mCurrentRedPacketProperty not to 3 sec,can not be replaced!");
                final int generation = resetGeneration;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == resetGeneration) {
                            showResultList(broadcast, startC);
                        }
                    }
                }, POST_INTERVAL - (System.currentTimeMillis() - lastShowTime));
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("result", broadcast);
        bundle.putBoolean("c", startC);

        Fragment fragment = ViewUtils.replaceFragment(activity, containerView.getId(), activity.getSupportFragmentManager(), bundle, RedPacketResultListComponent.class, "RedPacketResultListComponent");
        if (fragment instanceof ListenerProvider) {
            componentStack.push((ListenerProvider) fragment);
            currentComponent = (ListenerProvider)fragment;
            lastShowTime = System.currentTimeMillis();
            // Only result lists set currentProperty, which the duplicate check above depends on.
            currentProperty = currentComponent.getPageStat();
        }
    }

    public void showRedPacketInput(FragmentManager fragmentManager, RedPacketBroadcast info) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("redpacket", info);
        ViewUtils.showPopupFragment(activity, fragmentManager, bundle, RedPacketInputPopupComponent.class, "red_packet_input");
        // Asks gift UI listeners to hide the gift component while the input popup is up.
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideGiftComponent");
    }

    public void showRedPacketVault(FragmentManager fragmentManager) {
        // No activity check here; the stored activity is passed as is.
        ViewUtils.showPopupFragment(activity, fragmentManager, null, RedPacketVaultPopupComponet.class, "red_packet_vault_component");
    }

    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onAdRedPacketBC(AdRedPacketBcConverter bcConvert) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("RedPacketController", "->onAdRedPacketBC entity=" + bcConvert);
        }
        // Ad broadcasts share the queue and pacing of ordinary broadcasts.
        pendingQueue.add(bcConvert);
        postQueueRunner();
    }

    public boolean showAdRedPacketGrab(AdRedPacketBcConverter bcConvert) {
        if (activity == null) {
            return false;
        }

        // Same refusal rule as showGetPacketComponent: false keeps the entry at the queue head.
        if (currentComponent != null && currentComponent.getPageStat() != null && PageCategory.A == currentComponent.getPageStat().category && currentComponent.getPageStat().enabled) {
            Logger2.info(this, "mCurrentRedPacketProperty is A and isLoading,can not be replaced!");
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("getpacketinfo", bcConvert);
        Class clz= null;
        String tag="";

        // grabWay 1, 2 and 3 pick the rob, question and word components.
        if (bcConvert.grabWay == 1) {
            //抢红包
            clz = AdRedPacketRobComponent.class;
            tag ="AdRedPacketRobComponent";
        } else if (bcConvert.grabWay == 2) {
            //答题
            clz = AdRedPacketQuestionComponent.class;
            tag ="AdRedPacketQuestionComponent";
        } else if (bcConvert.grabWay == 3) {
            //填词
            clz = AdRedPacketWordComponent.class;
            tag ="AdRedPacketWordComponent";
        }

        Fragment fragment = ViewUtils.replaceFragment(activity, containerView.getId(), activity.getSupportFragmentManager(), bundle, clz, tag);
        if (fragment instanceof ListenerProvider) {
            componentStack.push((ListenerProvider) fragment);
            currentComponent = (ListenerProvider)fragment;
            lastShowTime = System.currentTimeMillis();
        }

        // The statistics event is sent only when a fragment came back.
        if(fragment!=null){
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51040","0001");
        }
        return true;
    }

    public void showAdRedPacketSend(Context context) {
        // Like showRedPacketSetPopup, this overwrites the stored activity before showing the send
        // popup.
        activity = (FragmentActivity) context;

        if (activity == null) {
            return;
        }

        ViewUtils.showPopup(activity, activity.getSupportFragmentManager(), AdRedPacketSendComponent.class, "AdRedPacketSendComponent");
    }

    public void showAdRedPacketAnchorSet(Context context) {
        // Without a preset, or with empty ad config, it falls back to the anchor set popup and
        // requests preset type 2; the answer reaches that popup through onPreRedPacketRsp.
        // Otherwise the ad send popup uses the stored activity, not context.
        if(presetInfo == null || StringUtils.isEmpty(presetInfo.getAdConfigInfos())){
            //接口没有预发配置信息，走原有的配置逻辑
            getInstance().showRedPacketSetPopup(context,2);
            ICoreManagerBase.getCore(RedPacketCore.class).sendPreRedPacketReq(2);
        }else{
            ViewUtils.showPopup(activity, activity.getSupportFragmentManager(), AdRedPacketSendComponent.class, "AdRedPacketSendComponent");
        }
    }

    /**
     * Returns whether the entry was shown; queueRunner removes it from the queue only on true.
     */
    private boolean dispatchQueueItem(RedPacketEntry entry) {
        if (entry instanceof RedPacketBroadcast) {
            return showGetPacketComponent((RedPacketBroadcast) entry);
        }else if(entry instanceof AdRedPacketBcConverter){
                return showAdRedPacketGrab((AdRedPacketBcConverter) entry);
        }

        return false;
    }

    /**
     * Ad result views replace the container without the refusal or timing checks of the other show
     * methods, and are tracked the same way.
     */
    public void showAdRedPacketResultOk(AdRedPacketResult info) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("ad", info);
        Fragment fragment = ViewUtils.replaceFragment(activity, containerView.getId(), activity.getSupportFragmentManager(), bundle, AdRedPacketResultOkComponent.class,
                "AdRedPacketResultOkComponent");
        if (fragment instanceof ListenerProvider) {
            componentStack.push((ListenerProvider) fragment);
            currentComponent = (ListenerProvider) fragment;
            lastShowTime = System.currentTimeMillis();
        }
    }

    public void showAdRedPacketResultAward(AdRedPacketResult info) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("ad", info);
        Fragment fragment = ViewUtils.replaceFragment(activity, containerView.getId(), activity.getSupportFragmentManager(), bundle, AdRedPacketResultAwardComponent.class,
                "AdRedPacketResultAwardComponent");
        if (fragment instanceof ListenerProvider) {
            componentStack.push((ListenerProvider) fragment);
            currentComponent = (ListenerProvider) fragment;
            lastShowTime = System.currentTimeMillis();
        }
    }

    public void showAdRedPacketResultNone() {
        if (activity == null) {
            return;
        }
        Fragment fragment = ViewUtils.replaceFragment(activity, containerView.getId(), activity.getSupportFragmentManager(), null, AdRedPacketResultNoneComponent.class,
                "AdRedPacketResultNoneComponent");
        if (fragment instanceof ListenerProvider) {
            componentStack.push((ListenerProvider) fragment);
            currentComponent = (ListenerProvider) fragment;
            lastShowTime = System.currentTimeMillis();
        }
    }

    /**
     * Hides the fragment rather than removing it, then stops tracking it and clears
     * currentComponent if it was current.
     */
    public void removeComponentByTag(FragmentManager fragmentManager, String tag) {
        removeComponentByTag(fragmentManager, tag, false);
    }

    public void removeComponentByTag(FragmentManager fragmentManager, String tag, boolean allowingStateLoss) {
        Fragment fragment = ViewUtils.hideFragmentSync(activity, fragmentManager, tag, allowingStateLoss);
        if (!(fragment instanceof ListenerProvider)) {
            return;
        }

        if (componentStack.contains(fragment)) {
            componentStack.remove(fragment);
            if (fragment == currentComponent) {
                currentComponent = null;
            }
        }
    }

    /**
     * Removes the fragment, not just looks it up, and stops tracking it when it is a
     * ListenerProvider; onJoinChannelSuccess relies on this removal.
     */
    public Fragment findComponent(FragmentManager fragmentManager, String tag, boolean allowingStateLoss) {
        Fragment fragment = ViewUtils.removeFragmentSync(activity, fragmentManager, tag, allowingStateLoss);
        if (fragment instanceof ListenerProvider) {
            removeComponentInstance((ListenerProvider)fragment);
        }
        return fragment;

    }

    /**
     * Returns true only if the component was tracked, also clearing currentComponent when it
     * matches.
     */
    public boolean removeComponentInstance(ListenerProvider component) {
        if (componentStack.contains(component)) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("RedPacketController", "->removeComponent redPacketProperty " + component);
            }
            componentStack.remove(component);
            if (currentComponent == component) {
                currentComponent = null;
            }
            return true;
        }
        return false;
    }

    /**
     * removeCallbacks here removes only queueRunner, so the increment of resetGeneration is what
     * cancels pending showResultList retries. Clearing the grab user keeps later grab broadcasts
     * from matching an older packet.
     */
    private void resetState() {
        currentComponent = null;
        currentProperty = null;
        queueRunning = false;
        pendingQueue.clear();
        uiHandler.removeCallbacks(queueRunner);
        ICoreManagerBase.getCore(RedPacketCore.class).setGrabUser(null);
        componentStack.clear();
        popupFragment = null;
        resetGeneration++;
    }

    /**
     * Stops event delivery and nulls the singleton, so getInstance builds a fresh controller next
     * time.
     */
    public void release() {
        resetState();
        ICoreManagerBase.removeClient(this);
        activity = null;
        containerView = null;
        instance = null;
    }

    /**
     * isDestroyed exists only from JELLY_BEAN_MR1, so older devices check isFinishing alone.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean isActivityAlive() {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }


}
