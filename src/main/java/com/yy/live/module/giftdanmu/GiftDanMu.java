/*
 * Turns gift and chat broadcasts into danmaku messages and hands each one to GiftDanmuManager for
 * display. Paid and free gift broadcasts are unpacked from their EXTEND string map into levels,
 * medals and tail flags, then built into a GiftChannelMessage. Combo gifts arrive already
 * unpacked. Chat text goes through dispatchChannelMessage on a background task, where rich tags
 * are parsed, noble emotion codes are detected, emoticons are replaced and the message is checked
 * against danMuFilter. Leaving the channel stops the display and empties that filter.
 */
package com.yy.live.module.giftdanmu;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.DiamondBroadcastModule.ui.BaseViewController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.richtext.EmoticonReplacer;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.richtext.ParsedMessageTags;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channellink.ChannelMessageValidator;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.MessageRateLimiter;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.noble.emotion.NobleEmotionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 礼物弹幕，包含送礼礼物，连击礼物，普通弹幕
 */

public class GiftDanMu extends BaseViewController {
    /**
     * Shared by every background task started by dispatchChannelMessage through
     * ChannelMessageValidator. It is cleared only in leaveCurrentChannel, so its cache covers one
     * stay in a channel.
     */
    private MessageRateLimiter danMuFilter = new MessageRateLimiter();

    @Override
    public void createView() {
        if (!YLog.isLogLevelAboveDebug()) {
            YLog.debug("zhangsan", "GiftDanMu init");
        }

        // The root is an empty RelativeLayout; nothing is added to it here.
        rootView = new RelativeLayout(getContext());
    }


    @Override
    protected ViewGroup.LayoutParams getPortraitLayoutParams() {
        // Created once on first request and reused afterwards; the landscape getter below follows
        // the same pattern.
        if (portraitLayoutParams == null) {
            portraitLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return portraitLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams getLandscapeLayoutParams() {
        if (landscapeLayoutParams == null) {
            landscapeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return landscapeLayoutParams;
    }


    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onPaidGiftSendBroadcast(GiftProtocol.PPaidGiftBroadcastSingle broadcastSingle) {
        // Outside a channel the broadcast is ignored completely, including the act medal save
        // further down.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            String prepaidId = broadcastSingle.EXTEND.get("isprepaid");
            String actId = broadcastSingle.EXTEND.get("actId");
            String headUrl = broadcastSingle.EXTEND.get("headUrl");
            String medalUrl = broadcastSingle.EXTEND.get("medalUrl");
            String actMedalId = broadcastSingle.EXTEND.get("medalId");
            // A missing noble value defaults to "0", which parses to 0. addPaidGiftMessage then
            // falls back to actNobleType, so a broadcast with no noble and actNobleType "3" ends
            // up with nobleLevel 3.
            String nobleStr = broadcastSingle.EXTEND.get("noble") == null ? "0" : broadcastSingle.EXTEND.get("noble");
            String nobleV2 = broadcastSingle.EXTEND.get("nobleV2") == null ? "0" : broadcastSingle.EXTEND.get("nobleV2");
            String actNobleType = broadcastSingle.EXTEND.get("actNobleType");
            final int actNobleTypeInt = StringUtil.safeParseInt(actNobleType);
            // This is an exact string match on the product-info value, so only that exact JSON
            // text selects the sampled path.
            if ("{\"fast\":\"1\"}".equals(broadcastSingle.EXTEND.get("PBUY_KEY_PRODUCTINFO"))) {
                //fast  买+送的弹幕按概率展示
                if (broadcastSingle.FROM_ID != LoginUtil.getUid() && Math.random() > 0.4) {
                    //自己的总是展示, 其他人的有百分之 60 的概率被丢弃
                    return;
                }
            }
            // Broadcasts with a zero count produce no message and save no medal.
            if (broadcastSingle.NUM != 0) {
                int comboTaskLevel = 0;
                String comboTaskLevelStr = broadcastSingle.EXTEND.get("comboTaskLevel");
                if (comboTaskLevelStr != null) {
                    comboTaskLevel = StringUtil.safeParseInt(comboTaskLevelStr);
                }

                boolean fansSongChooseBadge = StringUtil.safeParseBoolean(broadcastSingle.EXTEND.get("songchooseTail"));

                int knightLevel = 0;
                String knight = broadcastSingle.EXTEND.get("knightLevel");
                if (knight != null) {
                    knightLevel = Integer.parseInt(knight);
                }

                int treasureFansLevel = 0;
                if (broadcastSingle.EXTEND != null) {
                    treasureFansLevel = StringUtil.safeParseInt(broadcastSingle.EXTEND.get("treasureFansLevel"));
                }

                // The medal-wall weight is added to the message tail only when it is above zero.
                int userMedalWallKey = ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).parseComboWeight(broadcastSingle.EXTEND.get("UserMedalWallKey"));

                // The act medal is parsed from the whole EXTEND map. When present, it is cached
                // per sender uid before the message is built.
                ActMedalInfo actMedalInfo = ((ActMedalCore) ICoreManagerBase.getCore(ActMedalCore.class)).parseActMedalInfo(broadcastSingle.EXTEND);

                if (actMedalInfo != null) {
                    ((ActMedalCore) ICoreManagerBase.getCore(ActMedalCore.class)).saveActMedalInfo(broadcastSingle.FROM_ID, actMedalInfo);
                }

                // Argument mapping: nobleV2 becomes vulgarLevel, comboTaskLevel becomes
                // subChannelTaskLevel, songchooseTail becomes isLouCiFriend, and
                // treasureGroupMedalType becomes isAct.
                addPaidGiftMessage(medalUrl, broadcastSingle.FROM_NAME, broadcastSingle.FROM_ID, broadcastSingle.TYPE, broadcastSingle.NUM, StringUtil.safeParseInt(nobleStr), StringUtil.safeParseInt(nobleV2), actNobleTypeInt, broadcastSingle.EXTEND.get("treasureGroupMedalName"), knightLevel, comboTaskLevel, fansSongChooseBadge, treasureFansLevel,
                        actMedalInfo, broadcastSingle.EXTEND.get("treasureGroupMedalType"), userMedalWallKey);
            }
        }
    }

    /**
     * Builds a paid-gift danmaku from already parsed values. Tail entries are added only for a
     * positive task level, a true song-choose flag or a positive medal-wall value.
     */
    public void addPaidGiftMessage(String topMedalUrl, String nickName, long uid, int type, int num, int nobleLevel, int vulgarLevel,
                                   int actNobleLevel, String treasureMedal, int knightLevel, int subChannelTaskLevel, boolean isLouCiFriend,
                                   int treasureFansLevel, ActMedalInfo actMedalInfo, String isAct, int actMedalValue) {
        // The gift type id, not a gift name, is passed into the format along with the nickname and
        // count.
        String text = AppConfig.getInstance().getAppContext().getResources().getString(R.string.str_send_gift_text_format , nickName, type, num);

        // 有顶部勋章时在文本前加占位字符
        String textWithMedal = !StringUtil.isNullOrEmpty(topMedalUrl) ? "s" + text : text;
        GiftChannelMessage chatMessage = new GiftChannelMessage(GiftChannelMessage.GiftType.PaidGift, topMedalUrl);
        chatMessage.giftTypeId = type;
        chatMessage.nickname = nickName;
        chatMessage.uid = uid;
        chatMessage.text = textWithMedal;
        // A non-positive nobleLevel falls back to actNobleLevel. For example, 0 with actNobleLevel
        // 2 gives 2, while 5 stays 5.
        chatMessage.nobleLevel = nobleLevel <= 0 ? actNobleLevel : nobleLevel;
        chatMessage.vulgarLevel = vulgarLevel;
        // A null medal name is stored as an empty string.
        chatMessage.trueloveMedal = treasureMedal == null ? "" : treasureMedal;
        if (subChannelTaskLevel > 0) {
            chatMessage.tailMap.put("comboTaskLevel", String.valueOf(subChannelTaskLevel));
        }

        if (isLouCiFriend) {
            chatMessage.tailMap.put("songchooseTail", String.valueOf(isLouCiFriend));
        }

        if (actMedalValue > 0) {
            chatMessage.tailMap.put("UserMedalWallKey", String.valueOf(actMedalValue));
        }

        chatMessage.knightLevel = knightLevel;
        chatMessage.trueLoveLevel = treasureFansLevel;
        chatMessage.actMedalInfo = actMedalInfo;

        // With no isAct value, the CBA flag comes from the medal name through MedalRules.
        // Otherwise it is true only for "1", so "0" gives false even when the medal name alone
        // would count.
        if (isAct == null) {
            chatMessage.isCBA = MedalRules.isCbaMedal(treasureMedal);
        } else {
            chatMessage.isCBA = "1".equals(isAct);
        }
        GiftDanmuManager.getInstance().displayMessage(chatMessage, getContext());
    }

    /**
     * Combo broadcasts arrive with their fields already parsed, so they skip the EXTEND unpacking
     * and the channel-state check.
     */
    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onComboGiftSendBroadcast(String nickName, long uid, int giftId, int giftCount, int powerLv, int nobleLevel, int vulgarLevel, int actNobleLevel,
                                         String treasureMedal, int knightLevel, int subChannelTaskLevel, boolean isLouCiFriend, ActMedalInfo actMedalInfo, boolean isAct, int actMedalValue) {
        addComboGiftMessage(nickName, uid, giftId, giftCount, powerLv, nobleLevel, vulgarLevel, actNobleLevel, treasureMedal, knightLevel, subChannelTaskLevel, isLouCiFriend, actMedalInfo, isAct, actMedalValue);
    }

    /**
     * Unlike the paid and free paths, this one has no top-medal URL or placeholder prefix and sets
     * no trueLoveLevel. The combo type is formatted into the text, and isCBA is taken directly as
     * a boolean.
     */
    public void addComboGiftMessage(String nickName, long comboSenderUid, int comboTypeId, int comboNum, int comboType, int nobleLevel, int vulgarLevel,
                                    int actNobleLevel, String treasureMedal, int knightLevel, int subChannelTaskLevel, boolean isLouCiFriend,
                                    ActMedalInfo actMedalInfo, boolean isAct, int actMedalValue) {
        String text = AppConfig.getInstance().getAppContext().getResources().getString(R.string.str_text_combo_gift , nickName,comboTypeId,comboNum, comboType);
        GiftChannelMessage chatMessage = new GiftChannelMessage(GiftChannelMessage.GiftType.ComboGift);
        chatMessage.giftTypeId = comboTypeId;
        chatMessage.nickname = nickName;
        chatMessage.uid = comboSenderUid;
        chatMessage.text = text;
        chatMessage.nobleLevel = nobleLevel <= 0 ? actNobleLevel : nobleLevel;
        chatMessage.vulgarLevel = vulgarLevel;
        chatMessage.trueloveMedal = treasureMedal == null ? "" : treasureMedal;
        chatMessage.knightLevel = knightLevel;
        if (subChannelTaskLevel > 0) {
            chatMessage.tailMap.put("comboTaskLevel", String.valueOf(subChannelTaskLevel));
        }

        if (isLouCiFriend) {
            // The literal "true" gives the same tail value that String.valueOf(true) gives in the
            // other paths.
            chatMessage.tailMap.put("songchooseTail", "true");
        }

        if (actMedalValue > 0) {
            chatMessage.tailMap.put("UserMedalWallKey", String.valueOf(actMedalValue));
        }

        chatMessage.actMedalInfo = actMedalInfo;
        chatMessage.isCBA = isAct;

        GiftDanmuManager.getInstance().displayMessage(chatMessage, getContext());
    }

    /**
     * Displays the message without a nickname and skips the tag parsing and filtering done in
     * dispatchChannelMessage.
     */
    @CoreEvent(coreClientClass = IGiftClient.class)
    public void addNormalMessage(ChannelMessage msg) {
        msg.nickname = null;
        GiftDanmuManager.getInstance().displayMessage(msg, getContext());
    }

    /**
     * Chat messages take the asynchronous path, so they are cleaned and filtered before display.
     */
    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onAddChannelChatMessage(ChannelMessage msg) {
        dispatchChannelMessage(msg);
    }

    /**
     * Unlike the paid path, the EXTEND parsing and the act medal save happen before the
     * channel-state check, and there is no zero-count check or fast-buy sampling.
     */
    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onFreeGiftSendBroadcast(GiftProtocol.FreePropsBroadcastSingle sendGiftBroadcast) {
        int comboTaskLevel = 0;
        String comboTaskLevelStr = sendGiftBroadcast.EXTEND.get("comboTaskLevel");
        if (comboTaskLevelStr != null) {
            comboTaskLevel = StringUtil.safeParseInt(comboTaskLevelStr);
        }

        // The song choose tail comes from the broadcast EXTEND, as in the paid path.
        boolean fansSongChooseBadge = StringUtil.safeParseBoolean(sendGiftBroadcast.EXTEND.get("songchooseTail"));

        int knightLevel = 0;
        String knight = sendGiftBroadcast.EXTEND.get("knightLevel");
        if (knight != null) {
            knightLevel = Integer.parseInt(knight);
        }

        String actId = sendGiftBroadcast.EXTEND.get("actId");
        String headUrl = sendGiftBroadcast.EXTEND.get("headUrl");
        String medalUrl = sendGiftBroadcast.EXTEND.get("medalUrl");
        String actMedalId = sendGiftBroadcast.EXTEND.get("medalId");
        String nobleStr = sendGiftBroadcast.EXTEND.get("noble") == null ? "0" : sendGiftBroadcast.EXTEND.get("noble");
        String nobleV2 = sendGiftBroadcast.EXTEND.get("nobleV2") == null ? "0" : sendGiftBroadcast.EXTEND.get("nobleV2");
        String strActNobleType = sendGiftBroadcast.EXTEND.get("actNobleType");
        int actNobleType = StringUtil.safeParseInt(strActNobleType);

        int actMedalValue = ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).parseComboWeight(sendGiftBroadcast.EXTEND.get("UserMedalWallKey"));

        int treasureFansLevel = 0;
        if (sendGiftBroadcast.EXTEND != null) {
            treasureFansLevel = StringUtil.safeParseInt(sendGiftBroadcast.EXTEND.get("treasureFansLevel"));
        }

        ActMedalInfo actMedalInfo = ((ActMedalCore) ICoreManagerBase.getCore(ActMedalCore.class)).parseActMedalInfo(sendGiftBroadcast.EXTEND);

        if (actMedalInfo != null) {
            ((ActMedalCore) ICoreManagerBase.getCore(ActMedalCore.class)).saveActMedalInfo(sendGiftBroadcast.FROM_ID, actMedalInfo);
        }

        // Only the message itself depends on being in a channel; medals parsed above are already
        // cached by this point.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            addFreeGiftMessage(medalUrl, sendGiftBroadcast.FROM_NAME, sendGiftBroadcast.FROM_ID, sendGiftBroadcast.TYPE, sendGiftBroadcast.NUM, Integer.parseInt(nobleStr), StringUtil.safeParseInt(nobleV2), actNobleType, sendGiftBroadcast.EXTEND.get("treasureGroupMedalName"), knightLevel, comboTaskLevel, fansSongChooseBadge, treasureFansLevel, actMedalInfo, sendGiftBroadcast.EXTEND.get("treasureGroupMedalType"), actMedalValue);
        }
    }

    /**
     * Builds a free-gift danmaku the same way as addPaidGiftMessage, except for how the text is
     * chosen.
     */
    public void addFreeGiftMessage(String topMedalUrl, String nickName, long uid, int type, int num, int nobleLevel, int vulgarLevel, int strActNobleType, String treasureMedal, int knightLevel, int subChannelTaskLevel, boolean isLouCiFriend, int treasureFansLevel, ActMedalInfo actMedalInfo, String isAct, int actMedalValue) {
        String text = AppConfig.getInstance().getAppContext().getResources().getString(R.string.str_send_gift_text_format, nickName, type, num);
        GiftConfigItemBase giftItem = GiftConfigParser.getInstance().getGiftItem(type);
        // Gifts configured as reward-task free gifts use the alternate format, which also includes
        // the configured gift name. All other gifts keep the default text.
        if (giftItem != null && giftItem instanceof GiftConfigParser.FreeGiftConfigItem && ((GiftConfigParser.FreeGiftConfigItem) giftItem).business == GiftConfigParser.FreeGiftConfigItem.Business.reward_task) {
            text = AppConfig.getInstance().getAppContext().getResources().getString(R.string.str_send_weekstar_gift_text_format, nickName, giftItem.name, type, num);
        }
        // 有顶部勋章时在文本前加占位字符
        String textWithMedal = !StringUtil.isNullOrEmpty(topMedalUrl) ? "s" + text : text;
        GiftChannelMessage chatMessage = new GiftChannelMessage(GiftChannelMessage.GiftType.FreeGift, topMedalUrl);
        chatMessage.giftTypeId = type;
        chatMessage.nickname = nickName;
        chatMessage.uid = uid;
        chatMessage.text = textWithMedal;
        // strActNobleType here is the parsed int and is used as the fallback when nobleLevel is
        // not positive.
        chatMessage.nobleLevel = nobleLevel <= 0 ? strActNobleType : nobleLevel;
        chatMessage.vulgarLevel = vulgarLevel;
        chatMessage.trueloveMedal = treasureMedal == null ? "" : treasureMedal;
        if (subChannelTaskLevel > 0) {
            chatMessage.tailMap.put("comboTaskLevel", String.valueOf(subChannelTaskLevel));
        }

        if (isLouCiFriend) {
            chatMessage.tailMap.put("songchooseTail", String.valueOf(isLouCiFriend));
        }

        if (actMedalValue > 0) {
            chatMessage.tailMap.put("UserMedalWallKey", String.valueOf(actMedalValue));
        }

        chatMessage.knightLevel = knightLevel;
        chatMessage.trueLoveLevel = treasureFansLevel;
        chatMessage.actMedalInfo = actMedalInfo;
        if (isAct == null) {
            chatMessage.isCBA = MedalRules.isCbaMedal(treasureMedal);
        } else {
            chatMessage.isCBA = "1".equals(isAct);
        }

        GiftDanmuManager.getInstance().displayMessage(chatMessage, getContext());
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMessage(final SessOnText chanText) {
        if (chanText != null) {
            // A logged-in user's own chat is not turned into danmaku. When nobody is logged in,
            // every message passes this check.
            if (!LoginUtil.isLogined() || chanText.uid != LoginUtil.getUid()) {
                long sid = chanText.sid;

                // Only uid, sid, nickname and text are copied into the public chat message that is
                // dispatched.
                PublicChatMessage publicMessage = new PublicChatMessage();
                publicMessage.uid = chanText.uid;
                publicMessage.sid = sid;
                publicMessage.nickname = chanText.nickname;
                publicMessage.text = chanText.text;
                dispatchChannelMessage(publicMessage);
            }
        } else {
            YLog.info("zhangsan", "onChanText ");
        }
    }


    /**
     * Mutates the given message in place on a TaskScheduler task with no delay, then displays it.
     * It is not displayed when the validator returns true. If any step throws, the error is logged
     * and the message is still displayed with whatever changes had been applied so far.
     */
    public void dispatchChannelMessage(final ChannelMessage message) {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    message.text = message.text.trim();

                    // When rich tags are present, the text is replaced by the tag-free text from
                    // the parser, and the tag attributes are copied onto the message below.
                    if (RichMessageFormatter.hasTags(message.text)) {
                        ParsedMessageTags tags = RichMessageFormatter.parseTags(message.text);

                        message.text = tags.text;

                        // An empty result means no noble emotion codes were found, so the parsed
                        // text is kept.
                        String textTemp = extractTagPrefix(message.text);
                        if (!TextUtils.isEmpty(textTemp)) {
                            message.text = textTemp;
                        }

                       // Tag levels fill in only what the message lacks. For example, message
                       // noble 0 with tag noble 2 gives noble 2 and leaves vulgarLevel alone.
                       // Message noble 0 with tag noble 0 copies the tag's vulgarLevel instead.
                       if (message.nobleLevel <= 0) {
                            message.nobleLevel = tags.nobleLevel;
                            if (message.nobleLevel <= 0) {
                                message.vulgarLevel = tags.vulgarLevel;
                            }
                        }

                        // These attributes are overwritten from the tags whenever tags are
                        // present, even if the message already had values.
                        message.trueloveMedal = tags.trueloveMedal;

                        if (tags.comboTaskLevel > 0) {
                            message.tailMap.put("comboTaskLevel", String.valueOf(tags.comboTaskLevel));
                        }

                        if (tags.songChooseTail) {
                            message.tailMap.put("songchooseTail", String.valueOf(tags.songChooseTail));
                        }

                        if (tags.medalWallKey > 0) {
                            message.tailMap.put("UserMedalWallKey", String.valueOf(tags.medalWallKey));
                        }

                        message.knightLevel = tags.knightLevel;
                        message.trueLoveLevel = tags.trueLoveLevel;
                        message.isCBA = tags.isCBA;

                        if (!StringUtil.isNullOrEmpty(tags.actMedalUrl)) {
                            message.actMedalInfo = new ActMedalInfo(tags.actMedalId, tags.actMedalUrl);
                        }
                    }

                    // When the text maps to a noble emotion GIF, the message is switched to the
                    // noble-emotion type and carries the GIF URI.
                    String gifUrl = NobleEmotionManager.getInstance().getGifUrl(message.text);
                    if (!CollectionUtil.isEmpty(gifUrl)) {
                        message.gifUri = gifUrl;
                        message.channel_message_type = ChannelMessage.ChannelMsgType.NOBLEEMOTION_MESSAGE_TYPE;
                        YLog.info("ChannelCore", "[appendChannelMessage] :"
                                + "[NobleEmotionMessage]: " + String.valueOf(message));
                    }

                    // Any remaining emoticons are replaced with a fixed placeholder label before
                    // validation.
                    message.text = EmoticonReplacer.replaceEmoticons(message.text,
                            "[会员表情]");
                    // The filter state in danMuFilter is shared across calls. A true result drops
                    // the message before display.
                    if (ChannelMessageValidator.validateMessage(message, danMuFilter)) {
                        return;
                    }
                } catch (Throwable th) {
                    YLog.error(this, th);
                }

                GiftDanmuManager.getInstance().displayMessage(message, getContext());
            }
        }, 0);
    }

    /**
     * Moves noble emotion codes, written as '#' plus two digits, to the front of the text and
     * keeps at most three of them. Returns an empty string when no code maps to a GIF.
     */
    private String extractTagPrefix(String text) {
        Pattern pattern = Pattern.compile("#\\d{2}");
        String textTemp = "";
        StringBuilder strBuilder = new StringBuilder();
        // The matcher scans the original string, so removing codes from text below does not affect
        // which matches are found. A repeated code is therefore appended once per occurrence.
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (!TextUtils.isEmpty(NobleEmotionManager.getInstance().getGifUrl(matcher.group()))) {
                strBuilder.append(matcher.group());
                if (text.indexOf(matcher.group()) != -1) {
                    // Every occurrence of the code is removed from the remaining text, not just
                    // the current one.
                    text = text.replace(matcher.group(), "");
                }
            }
        }
        // Each code is three characters long, so 9, 6 and 3 keep the first three, two or one
        // codes. For example, "hi#01#02#03#04" with all four codes valid gives "#01#02#03hi", and
        // the fourth code is lost.
        if (strBuilder.toString().length() >= 9) {
            textTemp = strBuilder.substring(0, 9) + text;
        } else if (strBuilder.toString().length() >= 6) {
            textTemp = strBuilder.substring(0, 6) + text;
        } else if (strBuilder.toString().length() >= 3) {
            textTemp = strBuilder.substring(0, 3) + text;
        }
        return textTemp;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo lastChannelInfo) {
        // Stops the current display and empties the filter cache, so the next channel starts
        // without earlier filter state.
        GiftDanmuManager.getInstance().stopDanmu();
        danMuFilter.clearCache();
    }

    @Override
    public void onDestroy() {
        // Adds nothing to the base teardown; danMuFilter is cleared only when leaving the channel.
        super.onDestroy();
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void appendGiftDanMu(ChannelMessage channelMessage) {
        // The message is displayed as given, with no tag parsing, channel-state check or
        // filtering.
        GiftDanmuManager.getInstance().displayMessage(channelMessage, getContext());
    }
}
