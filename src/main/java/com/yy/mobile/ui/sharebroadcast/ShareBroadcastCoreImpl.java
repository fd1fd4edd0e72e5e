/*
 * Sends a share-success report for the anchor on the top mic. When a share broadcast response
 * arrives for that same anchor, it becomes a chat message appended to the channel. The constructor
 * registers the instance as a client with ICoreManagerBase and calls
 * ShareBroadcastProtocol.register(). On the sending side, shareSuccessFeedBack gathers the two
 * uids, cached nicknames and noble level, and buildExtInfo packs the sender's badge, knight,
 * combo, song-tail and medal-wall state into JSON. On the receiving side, parseShareMedalInfo
 * reads those same JSON keys back into the message's medal, level and tail fields.
 */
package com.yy.mobile.ui.sharebroadcast;

import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.noble.EntIdentity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShareBroadCastCoreImpl  分享Core
 */
public class ShareBroadcastCoreImpl extends AbstractBaseCore implements ShareBroadcastCore {

    public ShareBroadcastCoreImpl() {
        ICoreManagerBase.addClient(this);
        ShareBroadcastProtocol.register();
    }

    /**
     * Acts only on share broadcast responses; every other service or message type passes through
     * untouched. A response is shown only when its idolUid matches the anchor now on the top mic,
     * so other anchors' shares are logged and dropped.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol cProtocol) {

        if (cProtocol.getServiceType() == ShareBroadcastProtocol.ServiceType.SHARE_BROADCAST
                && cProtocol.getMessageType() == ShareBroadcastProtocol.MessageType.SHARE_BROADCAST_RSP
                ) {
            // The cast depends on the type check above. The null checks that follow guard the
            // fields that equals is called on below.
            ShareBroadcastProtocol.PMobileShareBroadcastRsp res = (ShareBroadcastProtocol.PMobileShareBroadcastRsp) cProtocol;
            //数据结构错误
            if (res.data == null || res.data.shareTo == null || res.data.idolUid == null)
                return;
            if (!Logger2.isLogDisabled()) {
                Logger2.debug("ShareBroadCastCoreImpl", "[onReceive] idolUid  = " + res.data.idolUid + ";fansUid =" + res.data.fansUid + ";idolNick =" + res.data.idolNick + ";fansNick = " + res.data.fansNick + ";shareTo =" + res.data.shareTo + ";nobellevel =" + res.data.nobellevel + ":extInfo" + res.data.extInfo);
            }

            long uid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
            // The ids are compared as decimal text: a top mic id of 12345 becomes "12345" and must
            // equal idolUid exactly, so a padded or reformatted id does not match.
            String idolUid = String.valueOf(uid);
            if (res.data.idolUid.equals(idolUid)) {
                // Codes "1" to "5" map to platform display names. Any other code leaves shareTo
                // empty, so the message text ends after the fixed prefix with no target.
                String shareTo = "";
                if (res.data.shareTo.equals("1")) {
                    shareTo = "新浪微博";
                } else if (res.data.shareTo.equals("2")) {
                    shareTo = "微信";
                } else if (res.data.shareTo.equals("3")) {
                    shareTo = "微信朋友圈";
                } else if (res.data.shareTo.equals("4")) {
                    shareTo = "QQ";
                } else if (res.data.shareTo.equals("5")) {
                    shareTo = "QQ空间";
                }
                ShareMessage msg = new ShareMessage();
                // fansUid goes through StringUtil.parseLong. fansNick may be null, because only
                // data, shareTo and idolUid were checked.
                msg.uid = StringUtil.parseLong(res.data.fansUid);
                msg.nickname = res.data.fansNick;
                msg.text = " 分享了该直播到 " + shareTo;
                msg.channel_message_type = ChannelMessage.ChannelMsgType.SHARE_MESSAGE_TYPE;
                if (res.data != null) {
                    // Fills medal, level, tail and CBA fields from extInfo; an empty extInfo
                    // leaves them at ShareMessage defaults.
                    parseShareMedalInfo(res.data.extInfo, msg);
                }
                // nobellevel must be a decimal integer string, because Integer.valueOf throws
                // otherwise and the message is then never appended.
                msg.nobleLevel = Integer.valueOf(res.data.nobellevel);

                ICoreManagerBase.getChannelLinkCore().appendChannelMessage(msg);

            } else {
                if (!Logger2.isLogDisabled()) {
                    Logger2.debug("ShareBroadCastCoreImpl", "Uid is not the same, no notify");
                }
            }

        }
    }

    /**
     * 分享成功的反馈
     *
     * @param shareTo 分享目标
     */
    @Override
    public void shareSuccessFeedBack(String shareTo, String extInfo) {

        ShareBroadcastProtocol.ShareFeedbackRequest req = new ShareBroadcastProtocol.ShareFeedbackRequest();

        // Fallback nicknames, used when the user cache has no entry or no nickName for a uid.
        String idolNick = "主播";
        String fansNick = "用户";
        long idolUid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
        long fansUid = LoginUtil.getUid();
        // Nothing is sent unless both the top mic anchor and the logged-in user have positive
        // uids; a uid of 0 on either side returns with no request and no error.
        if (idolUid > 0 && fansUid > 0) {

            // A cached nickname replaces the fallback only when both the cache entry and its
            // nickName are non-null.
            if (ICoreManagerBase.getUserCore().getCacheUserInfoByUid(idolUid) != null && ICoreManagerBase.getUserCore().getCacheUserInfoByUid(idolUid).nickName != null) {
                idolNick = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(idolUid).nickName;
            }

            if (ICoreManagerBase.getUserCore().getCacheUserInfoByUid(fansUid) != null && ICoreManagerBase.getUserCore().getCacheUserInfoByUid(fansUid).nickName != null) {
                fansNick = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(fansUid).nickName;
            }
            // The noble level is read from static EntIdentity state, not from the user cache.
            int nobleLevel = EntIdentity.UserNobleInfo.nobleLevel;
            if (!Logger2.isLogDisabled()) {
                Logger2.debug("ShareBroadCastCoreImpl", "[shareSuccessFeedBack] idolUid  = " + idolUid + ";fansUid =" + fansUid + ";idolNick =" + idolNick + ";fansNick = " + fansNick + ";shareTo =" + shareTo);
            }

            req.idolUid = String.valueOf(idolUid);
            req.fansUid = String.valueOf(fansUid);
            req.fansNick = fansNick;
            req.idolNick = idolNick;
            req.shareTo = shareTo;
            // extInfo is passed through as the caller gave it, while clientInfo below carries the
            // JSON built locally by buildExtInfo.
            req.extInfo = extInfo;
            req.nobleLevel = String.valueOf(nobleLevel);

            req.deviceId = DeviceUtil.getDeviceId(getContext());
            req.clientInfo = buildExtInfo();

            Logger2.verbose(this,"[shareSuccessFeedBack] idolUid  = " + idolUid + ";fansUid =" + fansUid);

            sendEntRequest(req);
        }
    }

    /**
     * Builds the sender's badge-state JSON, whose keys parseShareMedalInfo reads back. Every value
     * starts at an empty or zero default, so a missing badge group or knight record still yields
     * every key except UserMedalWallKey. If anything throws, the error is logged and the JSON
     * built so far is returned, at least "{}".
     */
    private String buildExtInfo(){
        JSONObject jsonObj = new JSONObject();
        try {
            String actualFansLevel = "";//粉丝等级
            int knightLevel = 0;//骑士等级
            int comboTaskLevel = 0;//礼物连击数
            boolean isCBA = false;
            String actualMedal = "";//勋章名称

            // Medal name, fans level and CBA flag all come from the current group data, only when
            // it exists.
            if (TreasureBadgeCache.getCurrentGroupData() != null) {
                actualMedal = TreasureBadgeCache.getCurrentGroupData().actualMedal;
                actualFansLevel = TreasureBadgeCache.getCurrentGroupData().actualFansLevel;
                isCBA = TreasureBadgeCache.getCurrentGroupData().isCBA;
            }

            CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
            if (cavalierInfo != null) {
                // A non-negative difference between now and dueTime zeroes the knight level; only
                // a negative one keeps medalLevel. comboDueTime gates comboLevel the same way,
                // independently.
                if(TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), cavalierInfo.dueTime) >=0){
                    //骑士资格过期
                    knightLevel = 0;
                }else{
                    knightLevel = cavalierInfo.medalLevel;//骑士等级
                }
                if(TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), cavalierInfo.comboDueTime) >=0){
                    //骑士礼物连击数过期
                    comboTaskLevel = 0;
                }else{
                    comboTaskLevel = cavalierInfo.comboLevel;//礼物连击数
                }
            }

            jsonObj.put("treasureGroupMedalName", actualMedal);
            // The CBA flag is written as "1" or "0", matching the "1" check in
            // parseShareMedalInfo.
            jsonObj.put("treasureGroupMedalType", isCBA ? "1" : "0");

            UserMedalInfo userMedalInfo = ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
            // Added only when the user has medals and a positive top-priority medal id; otherwise
            // the key is absent.
            if (userMedalInfo != null && userMedalInfo.count > 0 && userMedalInfo.MaxPriorityMedalId.longValue() > 0) {
                jsonObj.put("UserMedalWallKey", userMedalInfo.MaxPriorityMedalId.toString());
            }
            jsonObj.put("comboTaskLevel", comboTaskLevel);
            // Written as a JSON boolean, which parseShareMedalInfo reads with optBoolean.
            jsonObj.put("songchooseTail", SongChooseTailManager.getInstance().hasActiveTail());//点歌尾巴
            jsonObj.put("knightLevel", knightLevel);
            jsonObj.put("treasureFansLevel", actualFansLevel);
        }catch (Exception e) {
            Logger2.error(this,e);
        }
        return jsonObj.toString();
    }

    /**
     * Copies badge fields from extInfo into msg. optString yields "" for a missing key, so each
     * field is set only when its key is present and non-empty; otherwise msg keeps its existing
     * value.
     */
    private void parseShareMedalInfo(String extInfo, ChannelMessage msg) {
        if (!StringUtil.isNullOrEmpty(extInfo)) {
            try {
                // Of these calls, only the JSONObject constructor can throw JSONException, because
                // the opt methods return defaults. Malformed extInfo therefore leaves msg
                // unchanged.
                JSONObject object = new JSONObject(extInfo);
                String jsonTrueloveMedal = object.optString("treasureGroupMedalName");
                String jsonKnightLevel = object.optString("knightLevel");
                String jsonTailName = object.optString("comboTaskLevel");
                String jsonIsCBA = object.optString("treasureGroupMedalType");
                String jsonTrueLoveLevel = object.optString("treasureFansLevel");

                boolean jsonHasSongchooseTail = object.optBoolean("songchooseTail");
                String userMedalMax = object.optString("UserMedalWallKey");

                if (!TextUtils.isEmpty(jsonTrueloveMedal)) {
                    msg.trueloveMedal = jsonTrueloveMedal;
                }
                if (!TextUtils.isEmpty(jsonTailName)) {
                    // Combo level and medal wall key enter tailMap only when they parse to a
                    // positive number; for example, "0" adds nothing.
                    if(StringUtil.parseInt(jsonTailName) > 0){
                        msg.tailMap.put("comboTaskLevel", jsonTailName);
                    }
                }
                // optBoolean gives false for a missing key, so the song tail entry appears only
                // for an explicit true.
                if (jsonHasSongchooseTail) {
                    msg.tailMap.put("songchooseTail", "true");
                }
                if (!TextUtils.isEmpty(userMedalMax)) {
                    if(StringUtil.parseInt(userMedalMax) > 0){
                        msg.tailMap.put("UserMedalWallKey", userMedalMax);
                    }
                }
                if (!TextUtils.isEmpty(jsonKnightLevel)) {
                    msg.knightLevel = StringUtil.parseInt(jsonKnightLevel);
                }
                if (!TextUtils.isEmpty(jsonTrueLoveLevel)) {
                    msg.trueLoveLevel = StringUtil.parseInt(jsonTrueLoveLevel);
                }
                // An explicit type wins: "1" means CBA and any other non-empty value means not
                // CBA. With no type, the medal name decides through MedalRules.isCbaMedal.
                if (!TextUtils.isEmpty(jsonIsCBA)) {
                    msg.isCBA = "1".equals(jsonIsCBA);
                } else {
                    msg.isCBA = MedalRules.isCbaMedal(msg.trueloveMedal);
                }
            } catch (JSONException e) {
                Log.e("ShareBroadCastCoreImpl","Empty Catch on parseShareMedalInfo", e);
            }
        }
    }
}
