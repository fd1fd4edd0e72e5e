/*
 * Feeds the channel's bullet-comment view from a gift queue and two chat queues, one for the
 * user's own messages and one for other users' messages. onCreate registers and obtains the two
 * cores; the orientation and lifecycle callbacks then switch chat reception on only in landscape
 * and clear the queues when it stops. Whenever the view reports lane open states, the listener
 * fills each open lane with at most one item. The two highest lane indices take gifts first, and
 * the other lanes take only chat.
 */
package com.yy.mobilelive.ui.template;

import android.os.Bundle;

import com.yy.mobile.ui.basicgunview.BaseDanMuComponent;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobilelive.ui.danmu.gift.GiftDanMuInfo;
import com.yy.mobilelive.ui.danmu.gift.GiftDanMuPower;
import com.yy.mobilelive.ui.gift.DanMuQueueManager;
import com.yy.mobilelive.ui.gift.IMobileLiveGiftCore;
import com.yy.mobilelive.ui.gift.MobileLiveChatCoreImpl;
import com.yy.mobilelive.ui.gift.MobileLiveGiftCoreImpl;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ClientRegistry;
import com.garvato.core.channel.ChannelMessage;

import java.util.HashMap;

/**
 * 频道的弹幕
 */

public class MobileLiveChannelDanMuComponent extends BaseDanMuComponent {
    private static final String TAG = "MobileLiveChannelDanMuComponent";


    /**
     * Chat queue source; it stays null until onCreate, which is why the lifecycle callbacks check
     * it.
     */
    private DanMuQueueManager channelManager;
    /**
     * Gift queue source, obtained in onCreate alongside channelManager.
     */
    private IMobileLiveGiftCore giftManager;


    public static MobileLiveChannelDanMuComponent newInstance() {
        return new MobileLiveChannelDanMuComponent();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate");
        // The cores are registered here so the getCore calls below can resolve them.
        ClientRegistry.registerCore(DanMuQueueManager.class, MobileLiveChatCoreImpl.class,false);
        ClientRegistry.registerCore(IMobileLiveGiftCore.class, MobileLiveGiftCoreImpl.class,false);


        channelManager = ICoreManagerBase.getCore(DanMuQueueManager.class);

        giftManager = ICoreManagerBase.getCore(IMobileLiveGiftCore.class);
    }

    @Override
    public void initViewsOnCreate() {

        // Stale messages are dropped before reception is switched on or off for the current
        // orientation.
        channelManager.clearChatMessages();

        if (isLandscape()) {
            channelManager.addClient();
            channelManager.setReceiveMessages(true);
        } else {
            channelManager.removeClient();
            channelManager.setReceiveMessages(false);
        }
        // The same listener is also added in afterChannelJoined.
        danmuView.addOpenStatusListener(openStatusListener);
    }

    @Override
    protected void onLandscapeEntered() {
        // Landscape resumes chat reception; this step is skipped while channelManager is still
        // null.
        if (channelManager != null) {
            channelManager.addClient();
            channelManager.setReceiveMessages(true);
        }
    }

    @Override
    protected boolean shouldHandleChannelJoin() {
        return true;
    }

    @Override
    protected void afterChannelJoined() {
        if (danmuView != null) {
            danmuView.addOpenStatusListener(openStatusListener);
        }
    }

    @Override
    protected boolean isLiveStyleLayout() {
        return false;
    }

    @Override
    protected void onPortraitEntered() {
        if (channelManager != null) {
            channelManager.removeClient();
            channelManager.setReceiveMessages(false);
            // Portrait stops reception and empties the queue, so returning to landscape shows no
            // backlog.
            channelManager.clearChatMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLandscape()) {
            if (channelManager != null) {
                channelManager.addClient();
                channelManager.setReceiveMessages(true);
                // Gift reception is switched on only here, when resuming in landscape.
                giftManager.setReceiveGifts(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (channelManager != null) {
            // Pausing stops and clears chat messages but keeps the client registered; onResume
            // re-adds it only in landscape.
            channelManager.setReceiveMessages(false);
            channelManager.clearChatMessages();
        }
    }


    @Override public void onDestroyView() {
        super.onDestroyView();
        if (channelManager != null) {
            // Full teardown: stop receiving, unregister the client and drop queued messages.
            channelManager.setReceiveMessages(false);
            channelManager.removeClient();
            channelManager.clearChatMessages();
        }
    }

    /**
     * The map is read as lane index to open flag for keys 0 to size-1, walked from the highest
     * index down. Each open lane polls at most one item from the first non-empty queue in its
     * priority order.
     */
    private IDanmuOpenStatus openStatusListener = new IDanmuOpenStatus() {
        @Override
        public void onShowStatusChanged(HashMap<Integer, Boolean>  map) {

            // While chat reception is off, no lane is filled, gifts included.
            if(!channelManager.isReceiveMessages()) return;

            for (int i = map.size()-1; i >= 0; i--) {
                if (map.get(i)) {
                    // With 4 lanes, lanes 3 and 2 try gift, then own, then other messages; lanes 1
                    // and 0 try only own, then other messages.
                    if( i == map.size() - 1 || i == map.size() - 2 ) {
                        //礼物弹幕
                        if(giftManager.getGiftItems() != null  && giftManager.getGiftItems().size() > 0) {
                            GiftDanMuInfo item  = giftManager.getGiftItems().poll();
                            if (item != null) {
                                if(item.senderName  != null && item.giftCount != 0) {
                                    // The sender name is cut to 7 characters on the polled item
                                    // itself before it is used for the text and the bitmap.
                                    if( item.senderName.length() > 7) {
                                        item.senderName = item.senderName.substring(0, 7);
                                    }
                                    // For example, "Alice 送出3个".
                                    String text = item.senderName+ " 送出"  + item.giftCount+"个";
                                    GiftDanMuPower giftPower = new GiftDanMuPower(item.uid, text, false);
                                    giftPower.setSenderName(item.senderName);
                                    giftPower.setGiftCount(item.giftCount);
                                    giftPower.setSenderAvatar(item.senderAvatar);
                                    giftPower.setGiftKey(item.giftKey);

                                    giftPower.giftIcon = item.icon; //礼物图标

                                    // Gifts are drawn by GiftDanMuPower.prepareBitmap, while chat
                                    // items use renderBitmap.
                                    giftPower.prepareBitmap(getActivity());
                                    danmuView.addDanmu(giftPower, i);
                                }
                            }
                        }else if(channelManager.getMineMessages() != null && channelManager.getMineMessages().size() > 0)  {
                            ChannelMessage danMuInfo = channelManager.getMineMessages().poll();
                            if (danMuInfo != null && danMuInfo.text != null  //全部不能为空
                                    && danMuInfo.nickname != null) {
                                // Text is cut to 30 characters and the nickname to 7, changing the
                                // polled message in place.
                                if (danMuInfo.text.length() > 30) {
                                    danMuInfo.text = danMuInfo.text.substring(0, 30);
                                }
                                if (danMuInfo.nickname.length() > 7) {
                                    danMuInfo.nickname = danMuInfo.nickname.substring(0, 7);
                                }
                                GunNewPower power  = new GunNewPower(danMuInfo.uid, danMuInfo.text, true);
                                power.nickname = danMuInfo.nickname;
                                power.renderBitmap(getActivity());
                                danmuView.addDanmu(power, i);
                            }
                        }else if(channelManager.getChatMessages() != null  && channelManager.getChatMessages().size() > 0) {
                            ChannelMessage danMuInfo = channelManager.getChatMessages().poll();
                            if (danMuInfo != null && danMuInfo.text != null
                                    && danMuInfo.nickname != null) {
                                if (danMuInfo.text.length() > 30) {
                                    danMuInfo.text = danMuInfo.text.substring(0, 30);
                                }
                                if (danMuInfo.nickname.length() > 7) {
                                    danMuInfo.nickname = danMuInfo.nickname.substring(0, 7);
                                }
                                // Other users' messages use isSelf false and are otherwise handled
                                // like own messages.
                                GunNewPower power  = new GunNewPower(danMuInfo.uid, danMuInfo.text, false);
                                power.nickname = danMuInfo.nickname;

                                power.renderBitmap(getActivity());
                                danmuView.addDanmu(power, i);
                            }
                        }

                    }else {

                        // Lower lanes skip the gift queue and apply the same own-then-other order
                        // and truncation rules.
                        if(channelManager.getMineMessages() != null && channelManager.getMineMessages().size() > 0) {
                            ChannelMessage danMuInfo = channelManager.getMineMessages().poll();
                            if (danMuInfo != null && danMuInfo.text != null  //全部不能为空
                                    && danMuInfo.nickname != null) {
                                if (danMuInfo.text.length() > 30) {
                                    danMuInfo.text = danMuInfo.text.substring(0, 30);
                                }
                                if (danMuInfo.nickname.length() > 7) {
                                    danMuInfo.nickname = danMuInfo.nickname.substring(0, 7);
                                }
                                GunNewPower power  = new GunNewPower(danMuInfo.uid, danMuInfo.text, true);
                                power.nickname = danMuInfo.nickname;
                                power.renderBitmap(getActivity());
                                danmuView.addDanmu(power, i);
                            } } else  if(channelManager.getChatMessages() != null  && channelManager.getChatMessages().size() > 0) {

                            ChannelMessage danMuInfo = channelManager.getChatMessages().poll();
                            if (danMuInfo != null && danMuInfo.text != null
                                    && danMuInfo.nickname != null) {
                                if (danMuInfo.text.length() > 30) {
                                    danMuInfo.text = danMuInfo.text.substring(0, 30);
                                }
                                if (danMuInfo.nickname.length() > 7) {
                                    danMuInfo.nickname = danMuInfo.nickname.substring(0, 7);
                                }
                                // A message with null text or nickname is polled and dropped,
                                // leaving this lane empty until the next callback.
                                GunNewPower power  = new GunNewPower(danMuInfo.uid, danMuInfo.text, false);
                                power.nickname = danMuInfo.nickname;

                                power.renderBitmap(getActivity());
                                danmuView.addDanmu(power, i);
                            }
                        }
                    }
                }
            }
        }
    };


}
