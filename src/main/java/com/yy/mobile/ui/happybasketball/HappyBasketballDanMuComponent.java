/*
 * Shows channel chat messages as danmaku in a layout that is always treated as landscape. onCreate
 * creates the chat model and its PublicChatEventHandler once, attaches the handler to the context
 * and installs danMuListener. onViewCreated then refreshes the handler, and onDestroy releases it.
 * The listener acts only on onMessagesReceived. That method passes new messages to appendDanMu,
 * which drops notice, enter, like-lamp and merge messages and hands the rest to GiftDanmuManager.
 * The process-wide GiftDanmuManager flags are switched on when the views are initialised, and
 * opened is switched off when the view is destroyed.
 */
package com.yy.mobile.ui.happybasketball;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.live.module.giftdanmu.LiveChannelDanMuComponent;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.likelamp.LikeLampChannelMessage;
import com.yy.mobile.ui.publicchat.EnterChannelMessage;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.model.ChatComponentCallback;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.ui.publicchat.model.PublicChatLiveModel;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.NoticeMessage;
import com.garvato.core.gift.GiftChannelMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 弹幕区
 */
public class HappyBasketballDanMuComponent extends LiveChannelDanMuComponent {

    private static final String TAG11 = "HappyBasketballDanMuComponent";

    private PublicChatEventHandler danMuPresenter;
    private PublicChatBaseModel chatModel;
    /**
     * Holds the last message passed to appendDanMu, whether or not it was displayed. It marks
     * where the next batch should resume and is compared by reference.
     */
    private ChannelMessage lastMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(chatModel == null){
            chatModel = new PublicChatLiveModel();
        }
        if (danMuPresenter == null) {
            danMuPresenter = new PublicChatEventHandler(chatModel);
        }
        // Attach and setCallback run on every onCreate, even when the model and handler objects
        // are reused.
        danMuPresenter.attach(getContext());
        danMuPresenter.setCallback(danMuListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(danMuPresenter != null){
            danMuPresenter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(danMuPresenter != null){
            danMuPresenter.release();
        }
    }

    /**
     * As a field initializer this runs during construction, so it is already non-null when
     * onCreate passes it to setCallback.
     */
    private ChatComponentCallback danMuListener = new ChatComponentCallback(){
        @Override
        public void measureChatListLocation(boolean chatInputShown) {
        }

        @Override
        public void applyChatListLayoutParams(boolean chatInputShown) {
        }

        @Override
        public void onStopFlagChanged(boolean chatInputShown, int width) {

        }

        @Override
        public void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> messages) {
            // only append the messages after the last one shown; if it is gone, append all
            boolean isAppend = false;
            // Example: if the queue holds A, B, C, D and lastMessage is B, A and B are skipped and
            // C and D are appended. If lastMessage is D, nothing is appended. If lastMessage is
            // null or no longer in the queue, isAppend stays false and the second loop appends all
            // four.
            for (ChannelMessage danmu : messages) {
                if (isAppend) {
                    appendDanMu(danmu);
                } else {
                    // Identity comparison is used, so an equal but distinct message object does
                    // not count as the marker.
                    if (lastMessage == danmu) {
                        isAppend = true;
                    }
                }
            }
            if (!isAppend) {
                for (ChannelMessage danmu : messages) {
                    appendDanMu(danmu);
                }
            }
        }

        @Override
        public void onGiftMessage(GiftChannelMessage giftChannelMessage) {

        }

        @Override
        public void onMergeMessage(MergeChannelMessage mergeChannelMessage) {

        }

        // Always reports a width of zero.
        @Override
        public int getChatListWidth(boolean chatInputShown) {
            return 0;
        }

        @Override
        public void updateLayoutParams(RelativeLayout.LayoutParams params) {

        }
    };



    public static HappyBasketballDanMuComponent newInstance2(){
        return new HappyBasketballDanMuComponent();
    }


    /**
     * The requested orientation is ignored, and the base class is always told the layout is
     * landscape.
     */
    @Override
    protected void setLandscape(boolean isLandscape) {
        super.setLandscape(true);
    }

    @Override
    protected boolean isLandscape() {
        // Base-class code that asks for the orientation always gets landscape, whatever the device
        // orientation is.
        return true;
    }

    @Override
    public void initViewsOnCreate() {
        super.initViewsOnCreate();

        // Removing the click listener makes the danmaku view non-interactive. The text is limited
        // to two lines with negative line spacing.
        danmuView.setOnClickListener(null);
        danmuView.setLines(2);
        danmuView.setLineSpace(-4);
        // These flags live on the shared GiftDanmuManager instance. Opened is reset in
        // onDestroyView, but enabled is never reset in this class.
        GiftDanmuManager.getInstance().setDanmuEnabled(true);
        GiftDanmuManager.getInstance().setOpened(true);
    }

    @Override
    protected void layoutDanmuView() {
        // The danmaku view fills the container with no margins and is pinned to the top. Attaching
        // is skipped if the view was never created.
        RelativeLayout.LayoutParams danMuLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        danMuLayoutParams.setMargins(0,0,0,0);
        danMuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        if(danmuView != null){
            danmuView.attachToParent(danmuContainer,danMuLayoutParams);
        }
    }

    @Override
    protected void onPortraitEntered() {
        // Entering portrait only re-enables danmaku and does not change the layout.
        GiftDanmuManager.getInstance().setDanmuEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GiftDanmuManager.getInstance().setOpened(false);
    }



    private void appendDanMu(ChannelMessage danmu) {
        // Filtered message types are not displayed, but they still update lastMessage below.
        // Resume tracking must cover every message in the queue, not only the ones that were
        // shown.
        if (!(danmu instanceof NoticeMessage
                || danmu instanceof EnterChannelMessage
                || danmu instanceof LikeLampChannelMessage
                || danmu instanceof MergeChannelMessage)) {
            if(!Logger2.isEnabled()){
                Logger2.debug(TAG11,"appendDamMu: " + danmu.getClass().getName() + ", " + danmu);
            }

            GiftDanmuManager.getInstance()
                    .displayMessage(danmu, AppConfig.getInstance().getContext());
        }
        lastMessage = danmu;
    }
}
