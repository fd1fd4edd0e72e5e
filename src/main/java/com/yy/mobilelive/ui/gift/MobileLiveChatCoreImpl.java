/*
 * Turns channel text notifications into a capped display list of other users' public chat, and
 * also keeps a separate list of the user's own messages. updateCurrentChannelMessage skips the
 * logged-in user's text, copies the rest into a PublicChatMessage and passes it to
 * appendChannelMessage. That method trims and tag-parses the text inside a TaskScheduler task,
 * runs it through the validator with the shared messageFilter, and posts what survives as what 100
 * to a main-looper handler that appends it to chatMessages. The receiving flag gates both intake
 * paths, and channel join, leave and TuoRen events reset the lists.
 */
package com.yy.mobilelive.ui.gift;

import android.os.Looper;
import android.os.Message;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.ParsedMessageTags;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channellink.ChannelMessageValidator;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.channel.MessageRateLimiter;

import java.util.LinkedList;

/**
 * 收集和分发消息
 *
 */
public class MobileLiveChatCoreImpl extends AbstractBaseCore implements DanMuQueueManager {

    private static final String TAG = MobileLiveChatCoreImpl.class.getSimpleName();

    /**
     * Only the main-looper handler appends here; getChatMessages hands out this same list, and the
     * channel events and clearChatMessages empty it.
     */
    private LinkedList<ChannelMessage> chatMessages;

    private LinkedList<ChannelMessage> mineMessages; //自己发的

    /**
     * Checked at three points: intake needs size < 30, while the task and the handler need size <=
     * 30. A message admitted at size 29 that is delivered once the list already holds 30 is still
     * added, so the list can reach 31.
     */
    private final int MAX_CHANNEL_MESSAGES = 30;

    private final int MAX_DISPLAY_MESSAGES = 100;

    /**
     * While false, channel text and own messages are dropped, not buffered.
     */
    private boolean receiving = false;

    private MessageRateLimiter messageFilter = new MessageRateLimiter();  //连续相同的弹幕过滤

    /**
     * Built on the main looper, so every append to chatMessages runs on the main thread, whatever
     * thread ran the filtering task.
     */
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case 100:
                    if (msg.obj == null || !(msg.obj instanceof ChannelMessage)) {
                        return;
                    }
                    ChannelMessage channelMessage = (ChannelMessage) msg.obj;
                    // Size is checked again because other messages may have been appended since
                    // the task made its check.
                    if (chatMessages != null && chatMessages.size() <= MAX_CHANNEL_MESSAGES) {
                        chatMessages.addLast(channelMessage);
                    }
                    break;
            }
        }
    };

    public MobileLiveChatCoreImpl() {
        chatMessages = new LinkedList<>();
        mineMessages = new LinkedList<>();
    }

    @Override
    public void addClient() {
        Logger2.info(TAG, "addClient", new Object[0]);
        // Registers this object with ICoreManagerBase; removeClient undoes it.
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void removeClient() {
        Logger2.info(TAG, "removeClient", new Object[0]);
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void onMineMessage(ChannelMessage channelLinkMessage) {
        if(receiving && channelLinkMessage != null && mineMessages != null) {
            mineMessages.offer(channelLinkMessage);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMessage(SessOnText notify) {
        if(receiving) {
            if(!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "updateCurrentChannelMessage is data isReceive =  " + receiving, new Object[0]);
            }
            if(notify == null) {
                Logger2.info(TAG, "onChanText etSessOnText=null", new Object[0]);
                return;
            }
            // 不处理自己发的消息
            boolean ret = LoginUtil.isLogined();
            // When logged out, no uid comparison is made here, so every notify continues.
            if (ret && notify.uid == LoginUtil.getUid()) {
                return;
            }
            long sid = notify.sid;
            // A fresh copy is built, so the trimming and tag parsing that follow change this
            // PublicChatMessage, not the SessOnText.
            PublicChatMessage chatMessage = new PublicChatMessage();
            chatMessage.uid = notify.uid;
            chatMessage.sid = sid;
            chatMessage.nickname = notify.nickname;
            chatMessage.text = notify.text;
            if(chatMessages == null || chatMessages.size() < MAX_CHANNEL_MESSAGES){
                appendChannelMessage(chatMessage);
            }
        }
    }

    /**
     * 消息过滤
     * 去除首尾空格、解析消息标签，过滤后投递到主线程队列
     */
    public void appendChannelMessage(final ChannelMessage message) {
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("MobileLiveCore","[appendChannelMessage] : message.nickname = " + message.nickname + " length = "+(message.text == null ? 0 : message.text.length()) + " message.text = " +message.text + ";uid = "+message.uid + " ", new Object[0]);
        }
        // Messages with null text are dropped; everything else happens inside the scheduled task.
        if(message.text != null){
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 弹幕过滤 和头像识别处理
                        message.text  = message.text.trim();
                        // The text is rewritten in place: it is trimmed, then replaced by the
                        // parsed tag text, and avatarUrl is taken from the tags; if parse returns
                        // null, the trimmed text stays.
                        ParsedMessageTags parsedMessageTags = RichMessageFormatter.parse(
                                (message.text ));
                        if(parsedMessageTags != null){
                            message.text = parsedMessageTags.text;
                            message.avatarUrl = parsedMessageTags.avatarUrl;
                        }
                        // messageFilter keeps state across calls, and leaveCurrentChannel resets
                        // it through clearCache.
                        if (!ChannelMessageValidator.shouldFilter(message, messageFilter)
                                && message.uid != LoginUtil.getUid()
                                && chatMessages.size() <= MAX_CHANNEL_MESSAGES) {
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = message;
                            MobileLiveChatCoreImpl.this.uiHandler.sendMessage(msg);
                        }
                    } catch (Throwable ex) {
                        // Any exception while parsing or filtering drops the message after
                        // logging, so nothing reaches the handler.
                        Logger2.error(this, ex);
                    }
                }
            },0);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo channel) {
        chatMessages.clear();
        mineMessages.clear();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channel) {
        chatMessages.clear();
        mineMessages.clear();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channel) {
        // Leaving keeps mineMessages but empties the chat list and clears the filter's cache, so
        // its stored history does not carry over to the next channel.
        chatMessages.clear();
        messageFilter.clearCache();
    }

    @Override
    public void setReceiveMessages(boolean isReceiveMessages) {
        this.receiving = isReceiveMessages;
    }

    @Override
    public boolean isReceiveMessages() {
        return this.receiving;
    }

    @Override
    public LinkedList<ChannelMessage> getChatMessages() {
        return this.chatMessages;
    }

    @Override
    public void clearChatMessages() {
        if(chatMessages != null){
            chatMessages.clear();
        }
        if(uiHandler != null) {
            // Removing pending what 100 messages stops already-filtered messages from refilling
            // the list just after the clear; a task that is still running can still post one
            // afterwards.
            uiHandler.removeMessages(100);
        }
    }

    @Override
    public void addMineMessage(ChannelMessage channelLinkMessage) {
        if(channelLinkMessage != null) {
            if(mineMessages != null && receiving) {
                mineMessages.offer(channelLinkMessage);
            }
        }
    }

    @Override
    public void clearMineMessages() {
        if(mineMessages != null) {
            mineMessages.clear();
        }
    }

    @Override
    public LinkedList<ChannelMessage> getMineMessages() {
        return this.mineMessages;
    }
}
