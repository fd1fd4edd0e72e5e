/*
 * Announces and displays follows of the anchor who holds the top mic. broadcastSubscribe sends a
 * follow request for the logged-in user, carrying nicknames and an extension JSON from
 * buildFeedbackExtInfo. The server's broadcast response arrives in onReceive, which turns
 * broadcasts for the current top-mic anchor into chat messages decorated by
 * parseSubscribeMedalInfo, reading the same JSON keys. The subscribedIdols map is shared by both
 * paths: onReceive marks an anchor once the user's own follow comes back, broadcastSubscribe then
 * sends nothing more for it, and leaving the channel empties the map.
 */
package com.yy.mobile.ui.subscribebroadcast;

import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.paosao.PaoSaoUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeBroadcastCoreImpl extends AbstractBaseCore implements ISubscribeBroadcastCore {
    /**
     * Keyed by anchor uid as a decimal string; only true is ever stored, and only from onReceive
     * when the follower is the logged-in user.
     */
    private HashMap<String, Boolean> subscribedIdols;

    public SubscribeBroadcastCoreImpl() {
        this.subscribedIdols = new HashMap<>();
        // Registering as a client is what routes the CoreEvent handlers below, for entertainment
        // protocols and channel leave, to this instance.
        ICoreManagerBase.addClient(this);
        SubscribeBroadcastProtocol.registerProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol iEntProtocol) {
        // Only the mobile-subscribe broadcast response is handled; every other protocol passes
        // through untouched, and the cast below depends on this type check.
        if (iEntProtocol.getMaxType() == SubscribeBroadcastProtocol.MsgMaxType.MOBILE_SUBSCRIBE
                && iEntProtocol.getMinType() == SubscribeBroadcastProtocol.MsgMinType.SUBSCRIBE_BROADCAST_RSP) {
            SubscribeBroadcastProtocol.PMobileSubscribeBroadcastRsp pMobileSubscribeBroadcastRsp = (SubscribeBroadcastProtocol.PMobileSubscribeBroadcastRsp) iEntProtocol;
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug("SubscribeBroadcastCoreImpl", "[onReceive] idolUid  = " + pMobileSubscribeBroadcastRsp.broadcastInfo.idolUid + ";fansUid =" + pMobileSubscribeBroadcastRsp.broadcastInfo.fansUid + ";idolNick =" + pMobileSubscribeBroadcastRsp.broadcastInfo.idolNick + ";fansNick = " + pMobileSubscribeBroadcastRsp.broadcastInfo.fansNick + ";nobellevel = " + pMobileSubscribeBroadcastRsp.broadcastInfo.nobellevel + ":extInfo" + pMobileSubscribeBroadcastRsp.broadcastInfo.extInfo + ":extInfo", new Object[0]);
            }
            // Broadcasts for anyone other than the current top-mic anchor are dropped; the match
            // is a string compare, so top mic 12345 matches only idolUid "12345".
            if (pMobileSubscribeBroadcastRsp.broadcastInfo.idolUid.equals(String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()))) {
                SubscribeMessage subscribeMessage = new SubscribeMessage();
                subscribeMessage.uid = StringUtil.safeParseLong(pMobileSubscribeBroadcastRsp.broadcastInfo.fansUid);
                subscribeMessage.nickname = pMobileSubscribeBroadcastRsp.broadcastInfo.fansNick;
                // Shown after the follower's nickname, reading "followed the anchor".
                subscribeMessage.text = " 关注了主播";
                subscribeMessage.channel_message_type = ChannelMessage.ChannelMsgType.SUBSCRIBE_MESSAGE_TYPE;
                subscribeMessage.nobleLevel = StringUtil.safeParseInt(pMobileSubscribeBroadcastRsp.broadcastInfo.nobellevel);
                // Medal, level and tail decorations come only from the extension JSON; without it
                // the message keeps its defaults.
                if (pMobileSubscribeBroadcastRsp.broadcastInfo.extInfo != null) {
                    parseSubscribeMedalInfo(pMobileSubscribeBroadcastRsp.broadcastInfo.extInfo, subscribeMessage);
                }
                // The message is appended to the channel chat first, then gift clients are
                // notified through onAddChannelChatMessage with the same object.
                ICoreManagerBase.getChannelLinkCore().appendChatMessage(subscribeMessage);
                notifyClients(IGiftClient.class, "onAddChannelChatMessage", new Object[]{subscribeMessage});
                // Only the user's own follow, echoed back, marks the anchor; follows by other
                // viewers leave the map alone.
                if (pMobileSubscribeBroadcastRsp.broadcastInfo.fansUid != null && pMobileSubscribeBroadcastRsp.broadcastInfo.fansUid.equals(String.valueOf(LoginUtil.getUid()))) {
                    this.subscribedIdols.put(pMobileSubscribeBroadcastRsp.broadcastInfo.idolUid, Boolean.valueOf(true));
                }
            } else if (!Logger2.isDebugDisabled()) {
                Logger2.debug("SubscribeBroadcastCoreImpl", "Uid is not the same, no notify", new Object[0]);
            }
        }
    }

    @Override
    public void broadcastSubscribe(String idolUid) {
        // Sends unless the anchor is already marked true. Because the mark is set only when the
        // broadcast returns, calls made before that each send another request.
        if (this.subscribedIdols == null || !this.subscribedIdols.containsKey(idolUid) || !this.subscribedIdols.get(idolUid).booleanValue()) {
            SubscribeBroadcastProtocol.PMobileSubscribeBroadcastReq pMobileSubscribeBroadcastReq = new SubscribeBroadcastProtocol.PMobileSubscribeBroadcastReq();
            // Fallback nicknames, "anchor" and "user", used when no cached user info exists or its
            // nickname is null.
            String idolNick = "主播";
            String fansNick = "用户";
            long topMicId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
            long myUid = LoginUtil.getUid();
            // Nothing is sent for an anchor who is not currently on the top mic.
            if (idolUid.equals(String.valueOf(topMicId))) {
                if (ICoreManagerBase.getUserCore().getCachedUserInfo(topMicId) != null) {
                    idolNick = ICoreManagerBase.getUserCore().getCachedUserInfo(topMicId).nickName;
                }
                if (ICoreManagerBase.getUserCore().getCachedUserInfo(myUid) != null) {
                    fansNick = ICoreManagerBase.getUserCore().getCachedUserInfo(myUid).nickName;
                }
                if (idolNick == null) {
                    idolNick = "主播";
                }
                if (fansNick == null) {
                    fansNick = "用户";
                }
                Logger2.info("SubscribeBroadcastCoreImpl", "[subscribeSuccessFeedBack] idolUid  = " + topMicId + ";fansUid =" + myUid + ";idolNick =" + idolNick + ";fansNick = " + fansNick, new Object[0]);
                pMobileSubscribeBroadcastReq.idolUid = idolUid;
                pMobileSubscribeBroadcastReq.fansUid = String.valueOf(myUid);
                pMobileSubscribeBroadcastReq.fansNick = fansNick;
                pMobileSubscribeBroadcastReq.idolNick = idolNick;
                // Noble level is always sent as "0"; the receiving side parses it into the
                // message's nobleLevel.
                pMobileSubscribeBroadcastReq.nobleLevel = String.valueOf(0);
                pMobileSubscribeBroadcastReq.deviceInfo = DeviceUtil.getDeviceInfo(getContext());
                pMobileSubscribeBroadcastReq.extInfo = buildFeedbackExtInfo();
                sendEntRequest(pMobileSubscribeBroadcastReq);
            }
        }
    }

    /**
     * Resets the per-channel record so that follows in the next channel are broadcast again.
     */
    public void clearSubscribedIdols() {
        if (this.subscribedIdols != null) {
            this.subscribedIdols.clear();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        clearSubscribedIdols();
    }

    /**
     * Builds the extension JSON read back by parseSubscribeMedalInfo: treasure group medal name,
     * type and fans level, combo task level, knight level, the song-choose tail flag, an optional
     * medal wall key and PaoSao fields. Any exception is logged and the fields put so far are
     * still returned, at minimum "{}".
     */
    private String buildFeedbackExtInfo() {
        String fansLevel;
        String medalName;
        boolean isCba;
        long timeDiff;
        int comboLevel = 0;
        JSONObject jSONObject = new JSONObject();
        try {
            // Without current treasure group data the medal name and fans level are empty strings
            // and the medal type falls to "0".
            if (TreasureBadgeCache.getCurrentGroupData() != null) {
                medalName = TreasureBadgeCache.getCurrentGroupData().actualMedal;
                fansLevel = TreasureBadgeCache.getCurrentGroupData().actualFansLevel;
                isCba = TreasureBadgeCache.getCurrentGroupData().isCBA;
            } else {
                isCba = false;
                fansLevel = "";
                medalName = "";
            }
            int knightLevel = 0;
            CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
            if (cavalierInfo != null) {
                // levels only count while their due time has not passed
                timeDiff = TimeUtils.compareTime(TimeUtils.currentTime(), cavalierInfo.dueTime);
                // A non-negative compareTime result zeroes the level; for example a result of -1
                // keeps cavalierInfo.medalLevel. Combo level follows the same test against
                // comboDueTime and otherwise stays 0.
                knightLevel = timeDiff >= 0 ? 0 : cavalierInfo.medalLevel;
                timeDiff = TimeUtils.compareTime(TimeUtils.currentTime(), cavalierInfo.comboDueTime);
                if (timeDiff < 0) {
                    comboLevel = cavalierInfo.comboLevel;
                }
            }
            UserMedalInfo userMedalInfo = ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
            // The medal wall key is added only when the user has at least one medal and the
            // top-priority medal id is positive; otherwise the key is absent.
            if (!(userMedalInfo == null || userMedalInfo.count <= 0 || userMedalInfo.MaxPriorityMedalId.intValue() <= 0)) {
                jSONObject.put("UserMedalWallKey", userMedalInfo.MaxPriorityMedalId.toString());
            }
            jSONObject.put("treasureGroupMedalName", medalName);
            // The CBA flag travels as "1" or "0"; the parser treats exactly "1" as true.
            jSONObject.put("treasureGroupMedalType", isCba ? "1" : "0");
            jSONObject.put("treasureFansLevel", fansLevel);
            jSONObject.put("comboTaskLevel", comboLevel);
            jSONObject.put("songchooseTail", SongChooseTailManager.getInstance().hasActiveTail());
            jSONObject.put("knightLevel", knightLevel);
            PaoSaoUtil.addPaoSaoToJson(jSONObject);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        return jSONObject.toString();
    }

    /**
     * Copies extension JSON fields onto the chat message. It does nothing for empty extInfo or
     * when the template config's businessId is "social"; a missing template config still parses.
     * Each field is applied only when present, so absent keys leave the message's existing values.
     */
    private void parseSubscribeMedalInfo(String extInfo, ChannelMessage channelMessage) {
        boolean isCba = false;
        if (!StringUtil.isNullOrEmpty(extInfo)) {
            if (TemplateConfigHolder.getInstance().getTemplateConfig() == null || !"social".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId)) {
                try {
                    JSONObject jSONObject = new JSONObject(extInfo);
                    String medalName = jSONObject.optString("treasureGroupMedalName");
                    String fansLevel = jSONObject.optString("treasureFansLevel");
                    String comboTaskLevel = jSONObject.optString("comboTaskLevel");
                    String knightLevel = jSONObject.optString("knightLevel");
                    String medalType = jSONObject.optString("treasureGroupMedalType");
                    boolean optBoolean = jSONObject.optBoolean("songchooseTail");
                    String medalWallKey = jSONObject.optString("UserMedalWallKey");
                    String paoSaoGroupName = jSONObject.optString(PaoSaoUtil.GNAME_KEY);
                    int optInt = jSONObject.optInt(PaoSaoUtil.GLEVEL_KEY, 0);
                    if (!TextUtils.isEmpty(medalName)) {
                        channelMessage.trueloveMedal = medalName;
                    }
                    if (!TextUtils.isEmpty(fansLevel)) {
                        channelMessage.trueLoveLevel = StringUtil.safeParseInt(fansLevel);
                    }
                    // Combo task level and medal wall key go into tailMap only when they parse to
                    // a positive number, e.g. "3" is added while "0" is skipped.
                    if (!TextUtils.isEmpty(comboTaskLevel) && StringUtil.safeParseInt(comboTaskLevel) > 0) {
                        channelMessage.tailMap.put("comboTaskLevel", comboTaskLevel);
                    }
                    if (!TextUtils.isEmpty(medalWallKey) && StringUtil.safeParseInt(medalWallKey) > 0) {
                        channelMessage.tailMap.put("UserMedalWallKey", medalWallKey);
                    }
                    if (optBoolean) {
                        channelMessage.tailMap.put("songchooseTail", "true");
                    }
                    if (!TextUtils.isEmpty(knightLevel)) {
                        channelMessage.knightLevel = StringUtil.safeParseInt(knightLevel);
                    }
                    // PaoSao group level, defaulting to 0, is copied only together with a
                    // non-empty group name.
                    if (!TextUtils.isEmpty(paoSaoGroupName)) {
                        channelMessage.paoSaoGroupName = paoSaoGroupName;
                        channelMessage.paoSaoGroupLevel = optInt;
                    }
                    // An explicit type sets isCBA ("1" true, anything else false); without it the
                    // flag is derived from the medal name through MedalRules, using the name set
                    // above if any.
                    if (!TextUtils.isEmpty(medalType)) {
                        if ("1".equals(medalType)) {
                            isCba = true;
                        }
                        channelMessage.isCBA = isCba;
                    } else {
                        channelMessage.isCBA = MedalRules.isCbaMedal(channelMessage.trueloveMedal);
                    }
                } catch (JSONException e) {
                    Log.e("SubscribeBroadcastCImpl", "Empty Catch on parseSubscribleMedalInfo", e);
                }
            }
        }
    }
}
