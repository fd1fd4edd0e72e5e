/*
 * Danmu component for replays that registers MobileLiveReplayDanmuCore as the
 * IMobileLiveAudioControl core. It keeps that core and ReplayDanmuManager active only in
 * landscape: entering landscape or resuming in landscape starts and enables them, entering
 * portrait stops and disables them, pausing disables and releases them, and destroying the view
 * tears everything down. Tapping a danmu that carries a URL with channel ids can offer a switch to
 * that channel.
 */
package com.yy.mobile.ui.mobilelive.danmumvp;

import android.os.Bundle;

import com.yy.live.module.giftdanmu.ChannelAirTicketEmoticon;
import com.yy.live.ui.DialogHelper;
import com.yy.mobile.ui.basicgunview.BaseDanMuComponent;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ClientRegistry;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveAudioControl;

import java.util.List;

public class ReplayDanMuComponent extends BaseDanMuComponent {

    private static final String TAG14 = "ReplayDanMuComponent";
    /**
     * Set in onCreate and null-checked in the lifecycle callbacks. initViewsOnCreate uses it
     * without a check, so it relies on onCreate having run first.
     */
    private IMobileLiveAudioControl replayCore;

    /**
     * Parses channel id pairs from the URL and compares the first pair with the current channel.
     * If the top or sub id differs, for example current 100/200 against a pair of 100/201, a
     * confirm dialog appears, and confirming opens the first pair's channel. An empty list or the
     * same channel does nothing, and failures are only logged.
     */
    protected IDanmuClickListener clickListener3 = new IDanmuClickListener() {
        @Override
        public void onDanmuClick(long nobleLevel,String url) {
            if (url != null){
                    try {
                        final List<ChannelAirTicketEmoticon.ChannelSidPair> sidPairs = ChannelAirTicketEmoticon.parseSids(url);
                        long topSid = ICoreManagerBase.getChannelCore().getChannelInfo().topSid;
                        long subSid = ICoreManagerBase.getChannelCore().getChannelInfo().subSid;
                        boolean otherChannel = (sidPairs.size()>0 && (sidPairs.get(0).topSid != topSid || sidPairs.get(0).subSid != subSid));
                        if (otherChannel){
                            DialogHelper dailog = new DialogHelper(getContext());
                            dailog.showOkCancelDialog("是否切换频道？", "确定", "取消", true, new DialogHelper.ConfirmListener() {
                                @Override
                                public void onCancel() {
                                    return;
                                }

                                @Override
                                public void onConfirm() {

                                    TemplateSelector.getInstance().gotoChannelPrepare(
                                            getContext(), String.valueOf(sidPairs.get(0).topSid), String.valueOf(sidPairs.get(0).subSid),"90001",null);
                                }
                            });
                        }
                    }catch (Throwable t){
                        Logger2.error(TAG14, t);
                    }

            }
        }
    };


    public static ReplayDanMuComponent newInstance(){
        return new ReplayDanMuComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG14,"onCreate");
        // Registering before getCore makes the lookup return this replay implementation.
        ClientRegistry.registerCore(IMobileLiveAudioControl.class, MobileLiveReplayDanmuCore.class, false);
        replayCore = ICoreManagerBase.getCore(IMobileLiveAudioControl.class);
    }

    @Override
    public void initViewsOnCreate() {
        replayCore.init(getContext());
        ReplayDanmuManager.getInstance().setUsesOpenGl(usesOpenGl);
        ReplayDanmuManager.getInstance().setDanmuView(danmuView);
        // The initial active state follows the orientation, the same way the orientation callbacks
        // below set it.
        if (isLandscape()) {
            replayCore.start();
            replayCore.setEnabled(true);
            ReplayDanmuManager.getInstance().setActive(true);
        } else {
            replayCore.stop();
            replayCore.setEnabled(false);
            ReplayDanmuManager.getInstance().setActive(false);
        }
        danmuView.setOnClickListener(clickListener3);
        // Flushed only after the view, the OpenGL setting and the active state are in place.
        ReplayDanmuManager.getInstance().flush(getContext());
    }

    @Override
    protected void onLandscapeEntered() {
        if (replayCore != null) {
            replayCore.start();
            replayCore.setEnabled(true);
        }
        ReplayDanmuManager.getInstance().setActive(true);
    }

    @Override
    protected void onPortraitEntered() {
        if (replayCore != null) {
            replayCore.stop();
            replayCore.setEnabled(false);
        }
        ReplayDanmuManager.getInstance().setActive(false);
    }

    @Override
    protected boolean shouldHandleChannelJoin() {
        return false;
    }

    @Override
    protected void afterChannelJoined() {

    }

    @Override
    protected boolean isLiveStyleLayout() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only landscape is reactivated, so in portrait the core stays disabled as onPause left
        // it.
        if (isLandscape()) {
            if (replayCore != null) {
                replayCore.start();
                replayCore.setEnabled(true);
            }
            ReplayDanmuManager.getInstance().setActive(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (replayCore != null) {
            // The core is disabled but not stopped, so events still arrive and are dropped by the
            // enabled check.
            replayCore.setEnabled(false);
        }
        ReplayDanmuManager.getInstance().setActive(false);
        ReplayDanmuManager.getInstance().release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(replayCore != null){
            replayCore.setEnabled(false);
            replayCore.stop();
        }
        ReplayDanmuManager.getInstance().setUsesOpenGl(false);
        ReplayDanmuManager.getInstance().setActive(false);
        ReplayDanmuManager.getInstance().release();
        ReplayDanmuManager.getInstance().setDanmuView(null);
        if (replayCore != null) {
            // Storing a reference to null means later appends fall back to the application
            // context.
            replayCore.init(null);
        }
        ReplayDanmuManager.getInstance().destroy();
    }
}
