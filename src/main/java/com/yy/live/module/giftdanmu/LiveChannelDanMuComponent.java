/*
 * Connects a danmu view to the shared GiftDanmuManager singleton and keeps its state in step with
 * the fragment lifecycle. The view, OpenGL flag, track modes, display mode and click listener are
 * set up on view creation and again after a channel is joined. Danmu is opened in landscape and
 * closed in portrait and on pause. On view destruction the manager is closed, stopped and cleared
 * of its view. Clicking an item parses channel ids from its data and, if they differ from the
 * current channel, asks the user before switching.
 */
package com.yy.live.module.giftdanmu;

import android.os.Bundle;

import com.yy.live.ui.DialogHelper;
import com.yy.mobile.ui.basicgunview.BaseDanMuComponent;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.util.List;

/**
 * 直播间礼物弹幕组件
 */
public class LiveChannelDanMuComponent extends BaseDanMuComponent {

    private static final String TAG2 = "LiveChannelDanMuComponent";

    public static LiveChannelDanMuComponent newInstance() {
        return new LiveChannelDanMuComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG2,"onCreate");
    }

    @Override
    public void initViewsOnCreate() {
        GiftDanmuManager.getInstance().setUsesOpenGl(usesOpenGl);
        GiftDanmuManager.getInstance().setDanmukuView(danmuView);

        if (isLandscape()) {
            GiftDanmuManager.getInstance().setOpened(true);
        } else {
            GiftDanmuManager.getInstance().setOpened(false);
        }
        // 为 4 条弹道分别设置模式
        for (int i = 0; i < 4; ++i) {
            // Each of the four tracks gets the same mode; afterChannelJoined sets the same value,
            // so both places must change together.
            danmuView.setTrackMode(i, 2);
        }
        danmuView.setOnClickListener(clickListener2);
        danmuView.setDisplayMode(GiftDanmuManager.getInstance().getDisplayMode());
        // The listener added is whatever object the manager returns from getOpenStatus.
        danmuView.addOpenStatusListener(GiftDanmuManager.getInstance().getOpenStatus());
    }

    @Override
    protected boolean isLiveStyleLayout() {
        return false;
    }

    @Override
    protected void onLandscapeEntered() {
        GiftDanmuManager.getInstance().setOpened(true);
    }

    @Override
    protected void onPortraitEntered() {
        GiftDanmuManager.getInstance().setOpened(false);
    }

    @Override
    protected boolean shouldHandleChannelJoin() {
        return true;
    }

    @Override
    protected void afterChannelJoined() {
        // If danmuView is null, view setup is skipped, but the manager still receives the flag and
        // the null view below.
        if (danmuView != null) {
            danmuView.setOnClickListener(clickListener2);
            danmuView.setDisplayMode(GiftDanmuManager.getInstance().getDisplayMode());
            danmuView.addOpenStatusListener(GiftDanmuManager.getInstance().getOpenStatus());
            for (int i = 0; i < 4; ++i) {
                danmuView.setTrackMode(i, 2);
            }
        }
        // This only opens; in portrait the state already set is left as it is.
        if (isLandscape()) {
            GiftDanmuManager.getInstance().setOpened(true);
        }
        GiftDanmuManager.getInstance().setUsesOpenGl(usesOpenGl);
        GiftDanmuManager.getInstance().setDanmukuView(danmuView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A portrait resume leaves danmu closed, because onPause closed it.
        if (isLandscape()) {
            GiftDanmuManager.getInstance().setOpened(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing and stopping both happen here, so danmu stays closed across a portrait resume.
        GiftDanmuManager.getInstance().setOpened(false);
        GiftDanmuManager.getInstance().stopDanmu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GiftDanmuManager.getInstance().setUsesOpenGl(false);
        GiftDanmuManager.getInstance().setOpened(false);
        GiftDanmuManager.getInstance().stopDanmu();
        // Dropping the view from the singleton keeps the manager from pointing at a destroyed
        // view; clearTextView then empties its text.
        GiftDanmuManager.getInstance().setDanmukuView(null);
        GiftDanmuManager.getInstance().clearTextView();
    }
    protected IDanmuClickListener clickListener2 = new IDanmuClickListener() {
        @Override
        public void onDanmuClick(long item, String data) {
            try {
                if (data != null) {
                    // Only the first parsed pair is used. An empty list, or a pair equal to both
                    // the current top and sub channel, shows no dialog.
                    final List<ChannelAirTicketEmoticon.ChannelSidPair> sids = ChannelAirTicketEmoticon.parseSids(data);
                    final long topSid = ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid;
                    long subSid = ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid;
                    if (sids.size() > 0 && ( sids.get(0).topSid != topSid ||  sids.get(0).subSid != subSid)) {
                        new DialogHelper(getContext()).showOkCancelDialog("是否切换频道？","确定","取消",true,new DialogHelper.ConfirmListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // The pair list is final so the confirm callback can read it after
                                // the dialog closes; the string "90001" is passed through
                                // unchanged.
                                TemplateSelector.getInstance().gotoChannelPrepare(getContext(),
                                        String.valueOf(sids.get(0).topSid),
                                        String.valueOf(sids.get(0).subSid),
                                        "90001", null);
                            }
                        });
                    }
                }
            } catch (Throwable e) {
                // Any failure in parsing, in the channel-core lookups or in showing the dialog is
                // logged here, so it does not leave the click handler.
                Logger2.error(TAG2,e);
            }
        }
    };
}
