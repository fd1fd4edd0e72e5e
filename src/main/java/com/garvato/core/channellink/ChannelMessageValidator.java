/*
 * Decides whether an incoming channel message should be dropped, where true means filter it.
 * validateMessage lets the logged-in user's own messages through and sends all others to
 * checkChannelMessage. That method applies three checks in order: a ticket filter, a text-length
 * filter and a rate limit, and the first to match wins. Channel info and the admin list are
 * fetched from the channel link core on each access rather than cached. A Throwable from any check
 * is logged and the message is kept.
 */
package com.garvato.core.channellink;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelChatConfigManager;
import com.garvato.core.channel.MessageRateLimiter;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.noble.NobleChannelMessage;
import com.garvato.core.noble.NobleLevelUpgradeChannelMessage;
import com.garvato.core.statistic.ChannelStatisticCore;

/**
 * 频道消息验证器
 * 负责判断消息是否需要被过滤
 */
public class ChannelMessageValidator {
    
    /**
     * 判断消息是否需要被过滤,自己发送的消息不过滤
     * 
     * @param msg 消息对象
     * @param rateLimiter 消息速率限制器
     * @return 是否应过滤该消息
     */
    public static boolean validateMessage(ChannelMessage msg, MessageRateLimiter rateLimiter) {
        try {
            // The condition reduces to "not logged in, or the sender uid is not ours".
            if (!LoginUtil.isLogined() || (LoginUtil.isLogined() && (LoginUtil.getUid() != msg.uid))) {
                return checkChannelMessage(msg, rateLimiter);
            }
        } catch (Throwable t) {
            Logger2.error("ChannelCore", t);
        }
        // Reached both for our own messages and after an exception, so both are kept.
        return false;
    }
    
    /**
     * 获取当前频道管理员列表信息
     */
    private static ChannelAdminListInfo getCurrentChannelAdminList() {
        // Fetched again on every call, so a single check may read the admin list several times.
        return ICoreManagerBase.getChannelLinkCore().getCurrentChannelAdminListInfo();
    }
    
    /**
     * 获取当前频道信息
     */
    private static ChannelInfo getCurrentChannelInfo() {
        return ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
    }
    
    /**
     * 检查频道消息是否需要被过滤
     * 
     * @param msg 频道消息
     * @param rateLimiter 消息速率限制器
     * @return 是否应过滤
     */
    public static boolean checkChannelMessage(ChannelMessage msg, MessageRateLimiter rateLimiter) {
        // 票据过滤
        if (getCurrentChannelAdminList().isReqSuccess && ChannelChatConfigManager.getInstance().chatTicketEnabled) {
            // The ticket filter runs only when the admin list request succeeded and
            // chatTicketEnabled is set. It skips gift, noble and flower messages and channels that
            // have no type.
            if (!(msg instanceof GiftChannelMessage)
                    && !(msg instanceof NobleChannelMessage)
                    && !(msg instanceof FlowerChinneMessage)
                    && getCurrentChannelInfo() != null
                    && getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                if (getCurrentChannelInfo().isGuestLimited) {
                    // Either forbid flag is enough to enable the ticket check for this
                    // guest-limited channel.
                    boolean hasAuth = getCurrentChannelInfo().forbidGuestSendUrl || getCurrentChannelInfo().forbidMemberSendUrl;
                    // An empty admin list turns the filter off entirely, and admins are exempt.
                    if (hasAuth && getCurrentChannelAdminList().channelAdminList.size() > 0 && (!getCurrentChannelAdminList().channelAdminList.contains(msg.uid))) {
                        // A ticket found by either detector reports the sender and drops the
                        // message.
                        if (RichTextChecker.containsTicket(msg.text) || RichTextFilter.containsTicket(msg.text)) {
                            ChannelStatisticCore.getInstance().reportTicketFiltered(msg.uid);
                            Logger2.info("ChannelCore", "[appendChannelMessage] : [MsgValidator] TicketFilter:  message.nickname = " + msg.nickname +
                                    " message.text = " + msg.text + " message.uid = " + msg.uid + " message.nobleLevel=" + msg.nobleLevel + " currentChannelAdminListInfo.channelAdminList.size = " + getCurrentChannelAdminList().channelAdminList.size());
                            return true;
                        }
                    }
                }
            }
        }

        // 过滤文字
        if (getCurrentChannelAdminList().isReqSuccess && ChannelChatConfigManager.getInstance().chatTextEnabled) {
            // The length filter has the same gates as the ticket filter under chatTextEnabled, and
            // it also exempts NobleLevelUpgradeChannelMessage.
            if (!(msg instanceof GiftChannelMessage)
                    && !(msg instanceof NobleChannelMessage)
                    && !(msg instanceof FlowerChinneMessage)
                    && !(msg instanceof NobleLevelUpgradeChannelMessage)
                    && getCurrentChannelInfo() != null
                    && getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                // As above, an empty admin list disables length filtering.
                if (getCurrentChannelInfo().isGuestLimited && getCurrentChannelAdminList().channelAdminList.size() > 0) {
                    boolean isAdmin = getCurrentChannelAdminList().channelAdminList.contains(msg.uid);
                    if (!isAdmin) {
                        String content;
                        int length;
                        // Before measuring, a detected ticket is replaced by "1" so the ticket's
                        // own text does not count toward the limit. The comparison is strict: with
                        // guestMaxLength 10, a measured length of 10 passes and 11 is filtered.
                        if (RichTextChecker.containsTicket(msg.text)) {
                            content = RichTextChecker.replaceTicket(msg.text, "1");
                            length = EmoticonConfig.getTextLength(content);
                            if (length > getCurrentChannelInfo().guestMaxLength) {
                                ChannelStatisticCore.getInstance().reportLengthFiltered(msg.uid);
                                Logger2.info("ChannelCore", "[appendChannelMessage] : [MsgValidator] ChannelTicketFilter length:  message.nickname = " + msg.nickname + " message.text = " + msg.text + " message.uid = " + msg.uid + " message.nobleLevel=" + msg.nobleLevel + " length = " + length + " currentChannelInfo.guestMaxLength = " + getCurrentChannelInfo().guestMaxLength + " currentChannelAdminListInfo.channelAdminList.size = " + getCurrentChannelAdminList().channelAdminList.size());
                                return true;
                            }
                        } else if (RichTextFilter.containsTicket(msg.text)) {
                            content = RichTextFilter.replaceTicket(msg.text, "1");
                            length = EmoticonConfig.getTextLength(content);
                            if (length > getCurrentChannelInfo().guestMaxLength) {
                                ChannelStatisticCore.getInstance().reportLengthFiltered(msg.uid);
                                Logger2.info("ChannelCore", "[appendChannelMessage] : [MsgValidator] YGroupTicketFilter length:  message.nickname = " + msg.nickname + " message.text = " + msg.text + " message.uid = " + msg.uid + " message.nobleLevel=" + msg.nobleLevel + " length = " + length + " currentChannelInfo.guestMaxLength = " + getCurrentChannelInfo().guestMaxLength + " currentChannelAdminListInfo.channelAdminList.size = " + getCurrentChannelAdminList().channelAdminList.size());
                                return true;
                            }
                        } else {
                            // Text without a ticket is measured as it stands.
                            length = EmoticonConfig.getTextLength(msg.text);
                            if (length > getCurrentChannelInfo().guestMaxLength) {
                                ChannelStatisticCore.getInstance().reportLengthFiltered(msg.uid);
                                Logger2.info("ChannelCore", "[appendChannelMessage] : [MsgValidator] length:  message.nickname = " + msg.nickname + " message.text = " + msg.text + " message.uid = " + msg.uid + " message.nobleLevel=" + msg.nobleLevel + " length = " + length + " currentChannelInfo.guestMaxLength = " + getCurrentChannelInfo().guestMaxLength + " currentChannelAdminListInfo.channelAdminList.size = " + getCurrentChannelAdminList().channelAdminList.size());
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // The rate limit ignores isReqSuccess and the chat config flags. It applies whenever the
        // channel has isTxtLimit, exempts admins and passes txtLimitTime to the limiter.
        if (getCurrentChannelInfo() != null && getCurrentChannelInfo().isTxtLimit
                && (!getCurrentChannelAdminList().channelAdminList.contains(msg.uid))
                && rateLimiter.isRateLimited(msg, getCurrentChannelInfo().txtLimitTime)) {
            return true;
        }
        return false;
    }

    /**
     * Same result as validateMessage, including keeping our own messages.
     */
    public static boolean shouldFilter(ChannelMessage message, MessageRateLimiter messageFilter) {
        return validateMessage(message, messageFilter);
    }
}
