/*
 * Runs the gift animation overlay for a live room. It builds the overlay views inside a parent
 * layout, picks the next queued gift and one of two display areas for it, and responds to channel,
 * chat-input, gift-panel and video-mode events. tryShowGift does the scheduling: it reads the
 * model's four stores in priority order and then either shows one item, stops a running animation
 * to make room, or returns. The model is created lazily as a ReplayGiftFloatProxy, and its enabled
 * flag is switched by initLayouts, pause/resume and channel join/leave. A main-looper handler
 * shows the overlay again after chat input closes, and release tears down the handler, combo bar,
 * chest controller and manager singleton.
 */
package com.yy.mobile.ui.streamlight;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.common.DialogWindowController;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.streamlight.giftfloat.ReplayGiftFloatProxy;
import com.yy.mobile.ui.streamlight.giftfloat.GiftQueue;
import com.yy.mobile.ui.streamlight.effectAnimation.StreamLightView;
import com.yy.mobile.ui.widget.comble.ComboGiftView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.LinkedList;

class StreamLightController extends StreamLightBase implements View.OnClickListener {

    /**
     * Full-size holder for the chest dialog. It is created once in initLayouts and added after the
     * stream-light layouts, so it sits above them in the parent.
     */
    private RelativeLayout containerLayout;
    /**
     * Stays null until initLayouts runs, so every use is null-checked; event callbacks may arrive
     * before layout or after release.
     */
    private DialogWindowController chestController;
    /**
     * Bound to the main looper so the message code can change views. Message 1 is posted by
     * onChatInputSwitch with a 500 ms delay, and is cancelled there or in release.
     */
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                // Shows the overlay again if chat input hid it, then lets the chest controller
                // show its next dialog.
                if (parentLayout.getVisibility() != View.VISIBLE) {
                    parentLayout.setVisibility(View.VISIBLE);
                }
                if (chestController != null) {
                    chestController.showNext();
                }
            } else if (2 == msg.what) {
            }
        }
    };

    /**
     * Turns login tips on and keeps the fragment manager that onClick uses to show the profile
     * popup.
     */
    public StreamLightController(FragmentManager fragmentManager) {
        super();

        this.isLoginTipEnabled = true;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void initLayouts(Context context, RelativeLayout parentLayout) {
        super.initLayouts(context, parentLayout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Must run before the offset math, because it loads mediaViewSite, which the style check
        // below reads.
        refreshBottomMargin();
        screenWidth = DensityUtil.getScreenWidth(context);
        // Only for style 1 outside live mode. The dp offset is screen width minus the view's Y and
        // bottom margin, then -75+55+1. For example, if pxToDp gives 160 dp, the offset is
        // 160-75+55+1 = 141.
        if(mediaViewSite != null && mediaViewSite.getStyle() == 1 && !ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveMode()){
            bottomOffset =(int)DensityUtil.pxToDp((screenWidth-mediaViewSite.getY()-mediaViewSite.getMarginBottom()), context)-75+55+1;
        }

        // Both cases add 17, and the first layout sits 55 dp above the second. For example, 141
        // becomes 158, and streamLightMoveBottom becomes 213.
        bottomOffset = bottomOffset + 17;
        streamLightMoveBottom = bottomOffset + 55;

        if(this.parentLayout != null){
            this.parentLayout.addView(firstLayout, createLayoutParams(streamLightMoveBottom));
            this.parentLayout.addView(secondLayout, createLayoutParams(bottomOffset));
            this.parentLayout.addView(firstParentLayout,layoutParams);
            this.parentLayout.addView(secondParentLayout,layoutParams);
        }

        // Built only on the first call; later calls keep the same container and chest controller.
        if (containerLayout == null) {
            containerLayout = new RelativeLayout(context);
            containerLayout.setId(R.id.weekstar_grab_chest_container_layout__cengji);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.parentLayout.addView(containerLayout, lp);
            chestController = new DialogWindowController(context, containerLayout);
        }

        if (comboBarView == null){
            comboBarView = new ComboGiftView();
            // The context must be an Activity here, otherwise the cast throws ClassCastException.
            comboBarView.initView((Activity) context,this.parentLayout);
        }

        // Turns replay back on in case pause or leaving a channel turned it off.
        GiftQueue queue = getStreamLightModel();
        if (queue instanceof ReplayGiftFloatProxy) {
            ((ReplayGiftFloatProxy) queue).setEnabled(true);
        }

        // 数据还在，让UI也启动计时器
        if ((getStreamLightModel().getComboQueue().size() + getStreamLightModel().getLevelGiftMap().size()
                + getStreamLightModel().getGiftQueue().size() + getStreamLightModel().getNormalGiftMap().size() > 0)
                && giftFlashListener != null) {
            // Called only when a listener is set. The count covers the same four stores that
            // tryShowGift reads.
            giftFlashListener.onFirstGiftQueued();
        }
    }

    @Override
    public void release() {
        if (comboBarView != null){
            comboBarView.release();
        }

        StreamLightManager.getInstance().destroy();
        uiHandler.removeCallbacksAndMessages(null);
        if (chestController != null) {
            chestController.closeDialog();
            chestController.destroy();
        }

        super.release();
    }

    /**
     * Pauses the chest controller and disables replay; resume undoes both.
     */
    @Override
    public void pause() {
        if (chestController!=null) {
            chestController.onPause();
        }

        GiftQueue queue = getStreamLightModel();
        if (queue instanceof ReplayGiftFloatProxy) {
            ((ReplayGiftFloatProxy) queue).setEnabled(false);
        }
    }

    @Override
    public void resume() {
        GiftQueue queue = getStreamLightModel();
        if (queue instanceof ReplayGiftFloatProxy) {
            ((ReplayGiftFloatProxy) queue).setEnabled(true);
        }
        if (chestController!=null) {
            chestController.onResume();
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (chestController != null) {
            chestController.setLandscape(expanded);
        }
    }

    @Override
    public synchronized void tryShowGift() {
        GiftContainer.GiftItem giftItem = null;
        int flashArea = findFreeAreaIndex();
        boolean cache = false;

        int freeAreaCount = 0;
        // 礼物互斥，优先层级：combo > 等级礼物 > 超级礼物 > 普通礼物
        if (getStreamLightModel().getComboQueue().size() > 0) {
            // When no area is free, a combo is never shown on this pass; the only thing that may
            // happen is stopping an animation.
            freeAreaCount = countFreeAreas();
            if (freeAreaCount == 0) {
                // If the first area is not showing the user's own gift, stop the other user's
                // animation, if one is found, and return. The combo stays queued.
                if (!isSelfGiftFirstArea()) {
                    flashArea = findOtherGiftArea();
                    // 其他人礼物，需要有一个流光在播放，才可以显示combo礼物
                    if (flashArea > -1) {
                        if (streamLightMap.get(flashArea) != null) {
                            streamLightMap.get(flashArea).stopStreamLight(); //立刻停止当前动画,延时播放当前combo动画
                        }
                    }
                    return;
                } else {
                    // If the user's own gift is in the first area, stop the first animation whose
                    // level index is above LEVEL_ONE's and return. If none qualifies, fall through
                    // to the lower tiers with giftItem still null.
                    boolean hasStop = false;
                    for (int i = 0; i < 2; i++) {
                        if (streamLightMap.get(i) != null && streamLightMap.get(i).getGiftItem().flashLevel.index() > GiftContainer.GiftFlashLevel.LEVEL_ONE.index()) {
                            streamLightMap.get(i).stopStreamLight(); //立刻停止当前动画,延时播放当前combo动画
                            hasStop = true;
                            break;
                        }
                    }
                    if (hasStop) {
                        return;
                    }
                }
            } else {
                // 有空闲区域，优先显示combo礼物
                giftItem = getStreamLightModel().getComboQueue().poll();
            }

            // Set even when no combo was taken, so a level gift picked below is also treated as
            // cached.
            cache = true;
        }
        // 按等级的礼物展现。
        if (giftItem == null && getStreamLightModel().getLevelGiftMap().size() > 0) {//有等级礼物
            freeAreaCount = countFreeAreas();
            // When an area is free, the first non-hidden level gift is taken directly.
            if (freeAreaCount != 0) {
                cache = true;
                // The first non-hidden key is shown and flagged hidden (the view drops it when done),
                // and the loop breaks at once. If every entry is hidden, giftItem ends
                // null and lower tiers are tried.
                for (String giftKey:getStreamLightModel().getLevelGiftMap().keySet()) {
                    giftItem = getStreamLightModel().getLevelGiftMap().get(giftKey);
                    if (giftItem.isHidden) {
                        // 全部隐藏时不展示
                        giftItem = null;
                        continue;
                    } else {
                        setGiftHidden(giftKey, true, true);
                        break;
                    }
                }
            } else {
                // If the user's own gift holds the first area, level gifts wait and nothing lower
                // is tried.
                if (isSelfGiftFirstArea()) {
                    return;
                } else {
                    // Finds the first non-hidden level gift without hiding it. If one exists, the
                    // animation in the other user's area is stopped and the method returns,
                    // leaving the gift for a later pass. If all are hidden, giftItem stays null.
                    flashArea = findOtherGiftArea();
                    cache = true;
                    // 其他人礼物，需要有一个流光在播放，才可以显示等级礼物
                    if (flashArea > -1) {
                        LinkedList<String> needRemoveKeys = new LinkedList<>(); // 需移除的礼物
                        for (String giftKey:getStreamLightModel().getLevelGiftMap().keySet()) {
                            giftItem = getStreamLightModel().getLevelGiftMap().get(giftKey);
                            if (giftItem.isHidden) {
                                // 全部隐藏时不展示
                                giftItem = null;
                                continue;
                            } else {
                                break;
                            }
                        }

                        for (String giftKey : needRemoveKeys) {
                            removeGiftCache(giftKey, true);
                        }
                        needRemoveKeys.clear();

                        // 如果队列中有需要展示等级礼物
                        if (giftItem != null) {
                            if (streamLightMap.get(flashArea) != null) {
                                // destory 当前流光动画
                                streamLightMap.get(flashArea).stopStreamLight();
                            }
                            return;
                        }
                    }
                }
            }
        }

        // This tier stops only animations whose level index is above LEVEL_THREE's. Here the
        // user's own gift in the first area blocks preemption, the opposite of the combo tier.
        if (giftItem == null && getStreamLightModel().getGiftQueue().size() > 0) {
            freeAreaCount = countFreeAreas();
            if (freeAreaCount == 0) {
                if (isSelfGiftFirstArea()) {
                    return;
                } else {
                    boolean hasStop = false;
                    for (int i = 0; i < 2; i++) {
                        if (streamLightMap.get(i) != null && streamLightMap.get(i).getGiftItem().flashLevel.index() > GiftContainer.GiftFlashLevel.LEVEL_THREE.index()) {
                            streamLightMap.get(i).stopStreamLight(); //立刻停止当前动画,延时播放当前超级礼物
                            hasStop = true;
                            break;
                        }
                    }
                    if (hasStop) {
                        return;
                    }
                }
            } else {
                // Taken only when an area is free; poll removes the item from the queue.
                giftItem = getStreamLightModel().getGiftQueue().poll();
            }
        }

        // 直接显示普通礼物
        if (giftItem == null && getStreamLightModel().getNormalGiftMap().size() > 0) {
            freeAreaCount = countFreeAreas();
            // Normal gifts never preempt: with no free area the method returns.
            if (freeAreaCount != 0) {
                for (String giftKey:getStreamLightModel().getNormalGiftMap().keySet()) {
                    giftItem = getStreamLightModel().getNormalGiftMap().get(giftKey);
                    if (giftItem.isHidden) {
                        // 全部隐藏时不展示
                        giftItem = null;
                        continue;
                    } else {
                        // Same scan as the level tier, but setGiftHidden gets false as its second
                        // argument.
                        setGiftHidden(giftKey, false, true);
                        break;
                    }
                }
            } else {
                return;
            }
        }
        // flashArea is the area found at entry unless a branch above reassigned it.
        if (giftItem != null) {// 有礼物要展示
            GiftConfigItemBase giftConfigItemBase = GiftConfigParser.getInstance().getGiftItem(giftItem.giftType);
            // Shown when the config is prepaid, or is not a free-gift config, or the item has
            // isFree == 1. Only free-gift configs with isFree != 1 reach the else branch.
            if(giftConfigItemBase instanceof GiftConfigParser.PrePaidGiftConfigItem
                    || (!(giftConfigItemBase instanceof GiftConfigParser.FreeGiftConfigItem) || giftItem.isFree == 1)){
                //非免费礼物或特殊礼物
                String displayType = giftItem.getDisplayType();
                // Flag 1 on the display type marks it as hidden. A hidden type is still shown when
                // the sender is the current user.
                boolean unDisplay = ICoreManagerBase.getCore(GiftCore.class).hasFlag(displayType, 1);
                Logger2.i(this, "[nova] stream unDisplayType=" + displayType + ",unDisplay" + unDisplay, new Object[0]);
                // 礼物类型隐藏的判断.
                if (unDisplay && (unDisplay && LoginUtil.getUid() != giftItem.fromUid)) {
                    // Drops the item's cache entry by its unique key and shows nothing.
                    removeGiftCache(giftItem.getUniqueKey(), cache);
                    return;
                }

                // Only for free gifts of grade 0: the cache is cleared under the key
                // fromUid_giftType. For example, uid 42 and type 7 give "42_7". Other grades are
                // neither shown nor removed.
                showGiftItem(flashArea, giftItem);
            } else if(giftItem.grade == 0){
                // 免费礼物不展示，等级为0时移除缓存
                removeGiftCache(String.valueOf(giftItem.fromUid)+"_"+String.valueOf(giftItem.giftType), cache);
                return;
            }
        }
    }

    @Override
    public GiftQueue getStreamLightModel() {
        if (streamLightModel == null) {
            streamLightModel = new ReplayGiftFloatProxy();
        }
        return streamLightModel;
    }

    @CoreEvent(library = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean enable) {
        if (!Logger2.isRelease()) {
            Logger2.d(this, "[qzx streamLight onChatInputSwitch broadcast ]" + enable, new Object[0]);
        }
        isSelfGiftSecondArea = enable;
        if (chestController != null) {
            chestController.setSuspended(enable);
        }
        // Opening chat input cancels a pending re-show, drops an unfinished combo, and hides the
        // combo bar and overlay at once.
        if (enable) {
            uiHandler.removeMessages(1);
            if (!StreamLightManager.getInstance().isComboFinished()) {
                StreamLightManager.getInstance().removeCombo();
            }
            if (comboBarView != null) {
                comboBarView.hideWithAnimation();
            }
            parentLayout.setVisibility(View.GONE);
            if (!Logger2.isRelease()) {
                Logger2.d(this, "[qzx streamLight onChatInputSwitch visible=]" + View.GONE, new Object[0]);
            }
        } else {
            if (!Logger2.isRelease()) {
                Logger2.d(this, "[qzx streamLight onChatInputSwitch visible=]" + View.VISIBLE, new Object[0]);
            }
            // Closing chat input shows the overlay again through handler message 1 after 500 ms,
            // instead of right away.
            uiHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @CoreEvent(library = IGiftUIListener.class)
    public void onGiftUIShow() {
        StreamLightManager.getInstance().hideCombo();
        updateLayoutPositions(true);
        for (int i = 0; i < streamLightMap.size(); i++) {
            streamLightMap.get(i).relayout();
        }
    }

    @CoreEvent(library = IGiftUIListener.class)
    public void onGiftUICreated(RelativeLayout parentView) {
        // Nothing happens when no parent view is passed.
        if (parentView != null) {
            updateLayoutPositions(true);
            for (int i = 0; i < streamLightMap.size(); i++) {
                streamLightMap.get(i).relayout();
            }
        }
    }

    @CoreEvent(library = IGiftUIListener.class)
    public void onGiftUIHide() {
        StreamLightManager.getInstance().resumeCombo();
        updateLayoutPositions(false);
        for (int i = 0; i < streamLightMap.size(); i++) {
            streamLightMap.get(i).relayout();
        }
    }

    @CoreEvent(library = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {

        ((ReplayGiftFloatProxy) getStreamLightModel()).setEnabled(true);

        if (!StreamLightManager.getInstance().isComboFinished()) {
            StreamLightManager.getInstance().removeCombo();
        }
        for (int i = 0; i < streamLightMap.size(); i++) {
            if (streamLightMap.get(i) != null) {
                streamLightMap.get(i).getStreamLightRootView().setVisibility(View.INVISIBLE);
                streamLightMap.get(i).cancelAndHide();
            }
        }

        if (parentLayout != null) {
            parentLayout.setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(library = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        isGiftShown = false;
        if (parentLayout != null) {
            parentLayout.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < streamLightMap.size(); i++) {
            if (streamLightMap.get(i) != null) {
                streamLightMap.get(i).cancelAndHide();
            }
        }
        if (streamLightMap.get(0) != null) {
            streamLightMap.get(0).hideViews();
        }
        if (streamLightMap.get(1) != null) {

            streamLightMap.get(1).hideViews();
        }

        ((ReplayGiftFloatProxy) getStreamLightModel()).setEnabled(false);
        if (chestController != null) {
            chestController.releaseModule();
            chestController.closeDialog();
        }
    }

    @CoreEvent(library = IMediaVideoBasicClient.class)
    public void onMediaVideoModeChange() {
        refreshBottomMargin();
        if(!isLandscape()){
            if(mediaViewSite != null && mediaViewSite.getStyle() == 1 && !ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveMode()){
                screenWidth = DensityUtil.getScreenWidth(context);
                int bottomOffset = (int)DensityUtil.pxToDp(screenWidth-mediaViewSite.getY()-mediaViewSite.getMarginBottom(), context)-75+55+1;
                if(bottomOffset != this.bottomOffset){
                    this.bottomOffset = bottomOffset;
                    refreshLayout();
                }
            }else{
                // Other portrait modes use the chat list height in dp plus 62 and always refresh.
                // For example, 100 dp gives 162.
                bottomOffset = (int)DensityUtil.pxToDp(context.getResources().getDimensionPixelSize(R.dimen.new_chatlist_height), context) + 17 + 45;
                refreshLayout();
            }
        }else {
            // Landscape goes back to baseBottomOffset, refreshing only when the value differs.
            if(bottomOffset != baseBottomOffset){
                bottomOffset = baseBottomOffset;
                refreshLayout();
            }
        }
    }

    @CoreEvent(library = IGiftUIListener.class)
    public void onClickSmallCombo(){
        if (!StreamLightManager.getInstance().isComboFinished()) {
            StreamLightManager.getInstance().restartCountdown();
        }
    }

    @Override
    public boolean isPlayStreamLightInfoEnabled() {
        // Always true for live.
        return true;
    }

    @Override
    public void refreshBottomMargin() {
        mediaViewSite =ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
    }

    @Override
    public void setStreamLightClickListener(StreamLightView streamLightView) {
        streamLightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Object object = view.getTag();
        if (object != null && object instanceof StreamLightView) {
            StreamLightView streamLightView = (StreamLightView) object;
            GiftContainer.GiftItem item = streamLightView.getGiftItem();
            if (item != null){
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51010","0022");

                //是自己的礼物、是在直播间、不在连麦中
                if (item.fromUid == LoginUtil.getUid()
                        && ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveMode()
                        && !ICoreManagerBase.getCore(ILianMaiCore.class).isOnMic()) {
                    PersonalInfoPopupComponent.newInstanceWithSceneFlags(
                            LoginUtil.getUid(), true, true, true).show(fragmentManager, "Personal_Info_Popup_-Fragment");
                } else {
                    // Any other case opens the sender's profile, shown only when the factory
                    // returns a component.
                    PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceDimOpenNoble(item.fromUid, true, false);
                    if(component != null){
                        component.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                    }
                }
            }
        }
    }
}
