/*
 * Shows "entered the channel" notices in the public chat and exchanges them with the server. On
 * the outgoing side, enterChannel and enterChannelWithTinyVideo both funnel into enterChannelFrom.
 * That method appends a notice for the logged-in user at once, then sends an EnterChannelRequest
 * whose extInfo carries the same tail fields. On the incoming side, onReceive takes matching
 * EnterChannelResponse packets and turns each list entry into a notice for another user. The
 * receive side rebuilds tailMap from the extInfo keys the send side writes, so the two must keep
 * the same key names and value forms.
 */
package com.yy.mobile.ui.publicchat.core;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.publicchat.EnterChannelMessage;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TinyVideoEnterCoreImpl extends AbstractBaseCore implements TinyVideoEnterCore {

    public TinyVideoEnterCoreImpl() {
        ICoreManagerBase.addClient(this);
        TinyVideoProtocols.registerProtocols();
    }

    @CoreEvent(clientClass = IEntClient.class)
    public void onReceive(IEntProtocol response) {
        // Both the service id and the uri must match; any other IEntProtocol is ignored, and the
        // cast on the next line relies on this check.
        if (response.getServiceId().equals(TinyVideoProtocols.EnterChannelService.SERVICE_ID) && response.getUri().equals(TinyVideoProtocols.EnterChannelUris.RESPONSE_URI)) {
            TinyVideoProtocols.EnterChannelResponse rsp = (TinyVideoProtocols.EnterChannelResponse) response;
            try {
                // If "list" is missing, getJSONArray throws and the catch below ends the whole
                // response; the same happens mid-loop, leaving earlier entries already appended.
                JSONArray array = rsp.json.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    EnterChannelMessage message = new EnterChannelMessage();
                    message.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
                    JSONObject obj = array.getJSONObject(i);
                    // 自己的进场消息已在本地展示
                    if (obj.optLong("uid") == LoginUtil.getUid()) {
                        continue;
                    }

                    message.text = obj.optString("nick") + "  来了";
                    message.nickname = obj.optString("nick");
                    message.uid = obj.optLong("uid");
                    String extInfoStr = obj.optString("extInfo");
                    if (!TextUtils.isEmpty(extInfoStr)) {
                        // A malformed extInfo string throws JSONException here, which drops this
                        // entry and every later one.
                        JSONObject extInfo = new JSONObject(extInfoStr);
                        String tinyVideoInfo = extInfo.optString("TinyVideoData");
                        String deputyRoleUid = extInfo.optString("comboTaskLevel");
                        // Only values that parse above zero become a tail: "3" is kept as "3",
                        // while "0" or "" adds nothing.
                        int roleUid = deputyRoleUid == null ? 0 : StringUtil.safeParseInt(deputyRoleUid);
                        if (roleUid > 0) {
                            message.tailMap.put("comboTaskLevel", deputyRoleUid);
                        }
                        // With the song-choose flag, the default "nick  来了" text is replaced by
                        // the tail-formatted nick plus the sender's "text".
                        if (StringUtil.safeParseBoolean(extInfo.optString("songchooseTail"))) {
                            message.tailMap.put("songchooseTail", "true");
                            message.text = message.getFormatTailNick() + extInfo.optString("text");
                        }

                        String wallKey = extInfo.optString("UserMedalWallKey");
                        int uid = StringUtil.safeParseInt(wallKey);
                        if (uid > 0) {
                            // The key is stored in its parsed form, so "007" becomes "7".
                            message.tailMap.put("UserMedalWallKey", String.valueOf(uid));
                        }
                        // Stored even when extInfo has no "TinyVideoData"; optString then yields
                        // "".
                        message.tailMap.put("fromTinyVideoEnter", tinyVideoInfo);
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(this, "tinyVideoData-->" + tinyVideoInfo, new Object[0]);
                        }

                        // from
                        String from = extInfo.optString("from", null);

                        if (from != null) {
                            message.generateFrom(from);
                            message.tailMap.put("from", from);
                        }
                    }
                    // The span is built only after the text is final, so the colour covers the
                    // song-choose text when present.
                    SpannableStringBuilder sb = new SpannableStringBuilder(message.text);
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), 0, message.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.nickname = obj.optString("nick");
                    message.spannable = sb;
                    message.uid = obj.optLong("uid");
                    // Entries are appended one at a time in list order.
                    ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
                }
            } catch (JSONException e) {
                Logger2.error(this, e.getMessage(), new Object[0]);
            }
        }
    }

    @Override
    public void enterChannel() {
        // This uses no song text and empty video info, and ends in enterChannelFrom with from "".
        enterChannelWithTinyVideo(null, "");
    }

    @Override
    public void enterChannelWithTinyVideo(String songChooseText, String tinyVideoInfo) {
        enterChannelFrom(songChooseText, tinyVideoInfo, "");
    }

    @Override
    public void enterChannelFrom(String songChooseText, String tinyVideoInfo, String from) {
        // When logged out, neither the local notice nor the request is produced.
        if (LoginUtil.getUid() == 0) {
            return;
        }
        TinyVideoProtocols.EnterChannelRequest enterChannelTextRequest = new TinyVideoProtocols.EnterChannelRequest();
        String nick;
        try {
            nick = (ICoreManagerBase.getUserCore().getCurrentUserInfo() == null ? "" : ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName);
            EnterChannelMessage message = new EnterChannelMessage();
            message.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
            if (songChooseText != null && !songChooseText.isEmpty()) {
                // This uses getFormatNick, whereas the receive side uses getFormatTailNick for the
                // same flag.
                message.text = message.getFormatNick() + songChooseText;
                message.tailMap.put("songchooseTail", "true");
            } else {
                message.text = nick + "  来了";
            }

            message.nickname = nick;
            // Called even when from is empty, unlike the receive side, which skips generateFrom
            // only when "from" is absent.
            message.generateFrom(from);

            SpannableStringBuilder sb = new SpannableStringBuilder(message.text);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), 0, message.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.spannable = sb;
            message.uid = LoginUtil.getUid();
            CavalierCore cavalierCore = ICoreManagerBase.getCore(CavalierCore.class);
            CavalierInfo info = cavalierCore.getCavalierInfo(LoginUtil.getUid());
            int comboTaskLevel = 0;
            if (info != null ) {
                // The level counts only while getTimeDiff(now, comboDueTime) is negative;
                // otherwise it stays 0 and no tail is added.
                long timeDiff = TimeUtils.getTimeDiff(TimeUtils.getCurrentTime(), info.comboDueTime);
                if(timeDiff < 0){
                    comboTaskLevel = info.comboLevel;
                }
            }
            if (comboTaskLevel > 0) {
                message.tailMap.put("comboTaskLevel", String.valueOf(comboTaskLevel));
            }
            UserMedalCore userMedalCore = ICoreManagerBase.getCore(UserMedalCore.class);
            UserMedalInfo medalInfo = userMedalCore.getSelfMedalInfo();
            // The same three-part check is repeated before extInfo is filled, so the local tail
            // and the sent field match.
            if (medalInfo != null && medalInfo.count > 0 && medalInfo.MaxPriorityMedalId.intValue() > 0) {
                message.tailMap.put("UserMedalWallKey", medalInfo.MaxPriorityMedalId.toString());
            }

            // extInfo mirrors the tailMap keys that onReceive reads back: from, comboTaskLevel,
            // songchooseTail, text, TinyVideoData and UserMedalWallKey.
            JSONObject extInfo = new JSONObject();
            if (!TextUtils.isEmpty(from)) {
                message.tailMap.put("from", from);
                extInfo.put("from", from);
            }

            message.tailMap.put("fromTinyVideoEnter", tinyVideoInfo);

            // The local notice is appended before the request is sent, which is why onReceive
            // skips entries carrying the user's own uid.
            ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
            enterChannelTextRequest.json.put("uid", LoginUtil.getUid());
            enterChannelTextRequest.json.put("nick", nick);

            // Sent as a number even when 0; the receiver reads it with optString and ignores
            // values not above zero.
            extInfo.put("comboTaskLevel", comboTaskLevel);
            // Sent as the strings "true" or "false", the form the receiver passes to
            // safeParseBoolean.
            extInfo.put("songchooseTail", songChooseText != null && !songChooseText.isEmpty() ? "true" : "false");
            // With org.json, putting a null value removes the key, so no "text" is sent when
            // songChooseText is null.
            extInfo.put("text", songChooseText);
            extInfo.put("TinyVideoData", tinyVideoInfo);

            if (medalInfo != null && medalInfo.count > 0 && medalInfo.MaxPriorityMedalId.intValue() > 0) {
                extInfo.put("UserMedalWallKey", medalInfo.MaxPriorityMedalId.toString());
            }

            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "tinyVideoInfo = %s", new Object[]{tinyVideoInfo});
            }

            enterChannelTextRequest.json.put("extInfo", extInfo);
            enterChannelTextRequest.json.put("mac", DateUtil.getMacAddress(getContext()));
            enterChannelTextRequest.json.put("imei", DateUtil.getImei(getContext()));
            enterChannelTextRequest.json.put("source", DeviceUtil.getSource(getContext()));
            enterChannelTextRequest.json.put("version", VersionUtil.getLocalVersion(getContext()).getVersionName());
            enterChannelTextRequest.json.put("isIos", "0");
        } catch (Exception e) {
            Logger2.error(this, e.getMessage(), new Object[0]);
        }
        Logger2.info(this, "enterChannelTextRequest send " + enterChannelTextRequest, new Object[0]);
        sendEntRequest(enterChannelTextRequest);

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, enterChannelTextRequest.json.toString(), new Object[0]);
        }
    }

}
