/*
 * Collects public chat messages for the current channel into a capped list that the UI reads, plus
 * a separate uncapped list of the user's own messages, both filled only while receiving is on.
 * Incoming channel text is turned into a PublicChatMessage, cleaned on a background TaskScheduler
 * thread, and then posted to a main-looper handler that appends it. A generation counter, bumped
 * by onJoinChannelSuccess, onChannelTuoRenChanged and leaveCurrentChannel, tags each posted
 * message so the handler drops any queued for an earlier channel. Chat and overlay layout params
 * are also kept here by key.
 */
package com.garvato.core.commonscreen;

import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.widget.RelativeLayout;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.EmoticonReplacer;
import com.yy.mobile.richtext.ParsedMessageTags;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.MessageRateLimiter;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.danmu.ChannelDanMuManager;
import com.garvato.core.noble.emotion.NobleEmotionManager;
import com.garvato.core.channellink.ChannelMessageValidator;

import java.util.LinkedList;

public class CommonScreenImpl extends AbstractBaseCore implements ChannelDanMuManager {
    private static final String TAG = "CommonScreenImpl";
    private final int MAX_MESSAGE_COUNT = 30;
    private final int MAX_DISPLAY_COUNT = 100;
    private boolean isReceiving = false;
    /**
     * Volatile because it is read on the background task and on the main thread; each increment
     * makes every message already in flight stale.
     */
    private volatile int messageGeneration = 0;
    private MessageRateLimiter messageCache = new MessageRateLimiter();
    /**
     * Runs on the main looper, so messageList is appended to only on the main thread. The default
     * dispatch runs first; after that, a message with what 100, a ChannelMessage payload and arg1
     * equal to the current generation is appended while the list holds at most 30 entries, so at
     * 30 one more still goes in and the list can reach 31.
     */
    private UiHandler messageHandler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg != null && msg.what == 100 && msg.obj != null && (msg.obj instanceof ChannelMessage) && msg.arg1 == CommonScreenImpl.this.messageGeneration) {
                ChannelMessage message = (ChannelMessage) msg.obj;
                if (CommonScreenImpl.this.messageList != null && CommonScreenImpl.this.messageList.size() <= 30) {
                    CommonScreenImpl.this.messageList.addLast(message);
                }
            }
        }
    };
    private LinkedList<ChannelMessage> messageList = new LinkedList();
    private LinkedList<ChannelMessage> mineMessageList = new LinkedList();
    private ArrayMap<String, RelativeLayout.LayoutParams> chatLayoutParams = new ArrayMap();
    private ArrayMap<String, RelativeLayout.LayoutParams> overlayLayoutParams = new ArrayMap();

    @Override
    public void addClient() {
        Logger2.info(TAG, "addClient", new Object[0]);
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void removeClient() {
        Logger2.info(TAG, "removeClient", new Object[0]);
        ICoreManagerBase.removeClient(this);
    }

    @Override
    public void setChatLayoutParams(String key, RelativeLayout.LayoutParams value) {
        this.chatLayoutParams.put(key, value);
        notifyClients(IPublicChatBroadcastClient.class, "onUpdateChatLayoutParams", value);
    }

    @Override
    public RelativeLayout.LayoutParams getChatLayoutParams(String key) {
        return this.chatLayoutParams.get(key);
    }

    @Override
    public void setOverlayLayoutParams(String key, RelativeLayout.LayoutParams value) {
        this.overlayLayoutParams.put(key, value);
    }

    @Override
    public RelativeLayout.LayoutParams getOverlayLayoutParams(String key) {
        return this.overlayLayoutParams.get(key);
    }

    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void onMineMessage(ChannelMessage message) {
        // Own messages are kept only while receiving; this queue has no size limit and is emptied
        // on each channel change.
        if (this.isReceiving && message != null && this.mineMessageList != null) {
            this.mineMessageList.offer(message);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMessage(SessOnText sessOnText) {
        if (this.isReceiving) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "updateCurrentChannelMessage is data isReceive =  " + this.isReceiving, new Object[0]);
            }
            if (sessOnText == null) {
                Logger2.info(TAG, "onChanText etSessOnText=null", new Object[0]);
            } else if (!LoginUtil.isLoggedIn() || sessOnText.uid != LoginUtil.getUid()) {
                long sid = sessOnText.sid;
                PublicChatMessage message = new PublicChatMessage();
                message.uid = sessOnText.uid;
                message.sid = sid;
                message.nickname = sessOnText.nickname;
                message.text = sessOnText.text;
                // This early check against 30 avoids scheduling background work once the list is
                // full; the later checks allow up to 30 inclusive.
                if (this.messageList == null || this.messageList.size() < 30) {
                    appendChannelMessage(message);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo info) {
        // Bumping the generation before clearing makes any message still queued or being processed
        // for the old channel fail the handler's generation check.
        this.messageGeneration++;
        this.messageList.clear();
        this.mineMessageList.clear();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        this.messageGeneration++;
        this.messageList.clear();
        this.mineMessageList.clear();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        this.messageGeneration++;
        this.messageList.clear();
        // Only leaving the channel also resets the rate limiter cache that the validator uses.
        this.messageCache.clearCache();
        this.mineMessageList.clear();
    }

    public void appendChannelMessage(final ChannelMessage message) {
        if (!Logger2.isLogLevelAboveDebug() && message != null && message.text != null) {
            Logger2.debug(TAG, "[appendChannelMessage] : message.nickname = " + message.nickname + " length = " + message.text.length() + " message.text = " + message.text + ";uid = " + message.uid + " ", new Object[0]);
        }
        if (message != null && message.text != null) {
            // Captured now, on the calling thread, so the result is judged against the channel
            // that was current when the text arrived.
            final int generation = this.messageGeneration;
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Edits the caller's object in place, so message.text changes for anyone
                        // else holding it.
                        message.text = message.text.trim();
                        if (RichMessageFormatter.containsTags(message.text)) {
                            // Tagged rich text is reduced to its plain text; if parsing returns
                            // null, the trimmed text is kept as is.
                            ParsedMessageTags tags = RichMessageFormatter.parse(message.text);
                            if (tags != null) {
                                message.text = tags.plainText;
                            }
                        }
                        // Text for which NobleEmotionManager returns a GIF URL is dropped here and
                        // never posted.
                        if (StringUtils.isEmpty(NobleEmotionManager.getInstance().getGifUrl(message.text))) {
                            message.text = EmoticonReplacer.replace(message.text, "[会员表情]");
                            // Posted only when validateMessage returns false, the sender is not
                            // the logged-in uid, and the list holds at most 30 entries.
                            if (!ChannelMessageValidator.validateMessage(message, CommonScreenImpl.this.messageCache) && message.uid != LoginUtil.getUid() && CommonScreenImpl.this.messageList.size() <= 30) {
                                Message msg = new Message();
                                msg.what = 100;
                                msg.arg1 = generation;
                                msg.obj = message;
                                CommonScreenImpl.this.messageHandler.sendMessage(msg);
                            }
                        }
                    } catch (Throwable e) {
                        Logger2.error(CommonScreenImpl.TAG, e);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void setReceiving(boolean receiving) {
        this.isReceiving = receiving;
    }

    @Override
    public boolean isReceiving() {
        return this.isReceiving;
    }

    @Override
    public LinkedList<ChannelMessage> getMessageList() {
        return this.messageList;
    }

    @Override
    public void clearMessages() {
        if (this.messageList != null) {
            this.messageList.clear();
        }
        if (this.messageHandler != null) {
            this.messageHandler.removeMessages(100);
        }
    }

    @Override
    public void addMineMessage(ChannelMessage message) {
        if (message != null && this.mineMessageList != null && this.isReceiving) {
            this.mineMessageList.offer(message);
        }
    }

    @Override
    public void clearMineMessages() {
        if (this.mineMessageList != null) {
            this.mineMessageList.clear();
        }
    }

    @Override
    public LinkedList<ChannelMessage> getMineMessageList() {
        return this.mineMessageList;
    }
}
