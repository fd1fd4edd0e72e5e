package com.yy.mobile.ui.privatechat.uicore;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOneChat;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelOneChat0neMessage;
import com.garvato.core.channel.ChannelUserInfo;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.message.ChannelOneChatEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The private chat of the channel: the lines the user sent and received since joining. Each new
 * line goes to IPrivateChatClient updateChannelOneChat0neMessage; a send the channel refuses
 * goes to onChatSendChannelOneChat0neMessageFeedbackTips.
 */
public class PrivateChatCoreImpl extends AbstractBaseCore implements PrivateChatCore {

    private final List<ChannelOneChat0neMessage> messages = new ArrayList<>();
    private boolean safeNoticeEnabled;
    private ChannelOneChat0neMessage pendingSend;

    public PrivateChatCoreImpl() {
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void addMessage(ChannelOneChat0neMessage message) {
        message.isShowYYSafeNotice = safeNoticeEnabled && message.formUid != LoginUtil.getUid();
        messages.add(message);
        notifyClients(IPrivateChatClient.class, "updateChannelOneChat0neMessage", message, messages);
    }

    @Override
    public void clearMessages() {
        messages.clear();
    }

    /** The number of lines from the user with this uid. */
    @Override
    public int getMessageCount(long uid) {
        int count = 0;
        for (ChannelOneChat0neMessage message : messages) {
            if (message.formUid == uid) {
                count++;
            }
        }
        return count;
    }

    @Override
    public List<ChannelOneChat0neMessage> getMessages() {
        return messages;
    }

    @Override
    public ChannelOneChat0neMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Override
    public void sendMessage(long uid, String nickname, String text) {
        SessOneChat request = new SessOneChat();
        request.targetUid = uid;
        request.message = text;
        pendingSend = new ChannelOneChat0neMessage();
        pendingSend.formUid = LoginUtil.getUid();
        pendingSend.formNickname = LoginUtil.getAccountName();
        pendingSend.toUid = uid;
        pendingSend.toNickname = nickname;
        pendingSend.text = text;
        ICoreManagerBase.getChannelLinkCore().sendChannelOneChat(request);
        if (pendingSend != null) {
            addMessage(pendingSend);
            pendingSend = null;
        }
    }

    @Override
    public boolean isSafeNoticeEnabled() {
        return safeNoticeEnabled;
    }

    @Override
    public void loadHistory() {
        notifyClients(IPrivateChatClient.class, "updateChannelOneChat0neMessage", getLastMessage(), messages);
    }

    @Override
    public void refreshMessages() {
        loadHistory();
    }

    @Override
    public void setSafeNoticeEnabled(boolean enabled) {
        safeNoticeEnabled = enabled;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentChannelOneChat(ChannelOneChatEvent event) {
        ChannelOneChat0neMessage message = new ChannelOneChat0neMessage();
        message.formUid = event.fromUid;
        ChannelUserInfo sender = ICoreManagerBase.getChannelLinkCore().getChannelUserInfo(event.fromUid);
        message.formNickname = sender != null && sender.name != null ? sender.name : "";
        message.toUid = event.toUid;
        message.text = event.text;
        addMessage(message);
    }

    /** The channel refused the send (for example code 7: text is disabled). */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentSendChannelOneChatOneAuth(int reason) {
        ChannelOneChat0neMessage refused = pendingSend;
        pendingSend = null;
        notifyClients(IPrivateChatClient.class, "onChatSendChannelOneChat0neMessageFeedbackTips", reason, null, refused, messages);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        messages.clear();
    }
}
