/*
 * Implements the true-love core service on top of the ent protocol channel. Each query method
 * fills a TrueLoveProtocols request from its arguments and hands it to sendEntRequest. The
 * matching reply later reaches onReceive, which dispatches on service id and then command id,
 * updates caches and forwards the decoded values to ITrueLoveClient listeners by callback name.
 * Shared state lives partly in this instance (the anchor-to-room cache, the pending room-id
 * callback, two flags) and partly in the static TrueLoveInfo.MyTrueLoveInfo maps, which the login
 * round trip fills, logout clears and queryIsDueOver reads. Because requests and replies are
 * linked only through events, callers must wait for the client callbacks rather than expect
 * results on return.
 */
package com.garvato.core.truelove;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TrueLoveImpl extends AbstractBaseCore implements ITrueLoveCore {

    /**
     * Preference key under which markRedDotDismissed stores a JSON object mapping a yyyy-MM-dd day
     * string to true, and which isTrueLoveRedDotClicked reads back.
     */
    public static final String dueNoticeKey = "truelove_due_notice";

    /**
     * Holds the most recent callback passed to isLunMaiChannel; a later call replaces it, onLogout
     * clears it, and the QueryStatusRsp branch of onReceive answers through it when the room id
     * had to be fetched.
     */
    IQueryRoomIdCallBack roomIdCallBack;
    /**
     * Maps the value read from QueryStatusRsp.status to the room id in QueryStatusRsp.count;
     * getAnchorRoomId reads it with the anchor uid and turns a missing entry into 0, which
     * isLunMaiChannel treats as not cached.
     */
    private Map<Long, Long> anchorRoomIds = new HashMap();
    /**
     * Both flags are only written and read through their accessors; no other code in this class
     * consults them.
     */
    private boolean tLoveEnabled = false;
    private boolean badgeUpdated = false;
    /**
     * The constructor replaces both colors, so these initial values never reach
     * buildWelcomeMessage.
     */
    private String highlightColor = "#ff5555";
    private String nickColor = "#f1b168";

    /**
     * Delegates to buildWelcomeMessage; the returned TrueLoveMessage is handed out as a
     * ChannelMessage.
     */
    public ChannelMessage createWelcomeMessage(long uid, String nickName, String medelName, int nobleLevel, boolean type){
        return buildWelcomeMessage(uid, nickName, medelName, nobleLevel, type);
    }

    public TrueLoveImpl() {
        ICoreManagerBase.addClient(this);
        TrueLoveProtocols.registerProtocols();

        highlightColor = "#7bf0d6";
        nickColor  = "#ffda81";
    }

    /**
     * Its UserDataRsp replaces MyTrueLoveInfo.userDataMap and records treasure group data in
     * onReceive; onLoginSucceed calls this automatically for the logged-in uid.
     */
    @Override
    public void queryAllTloveAnchorByUid(long uid) {
        TrueLoveProtocols.UserDataReq req = new TrueLoveProtocols.UserDataReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug("pro", "TrueLoveImpl queryAllTloveAnchor uid=" + req.uid);
        }

    }

    /**
     * The anchor id travels in the request's size field; the UserInfoRsp handler reads the uid
     * back from size and the anchor id from total.
     */
    @Override
    public void queryCloseXuFeiTips(long uid, long anchorId) {
        TrueLoveProtocols.UserInfoReq req = new TrueLoveProtocols.UserInfoReq();
        req.uid = Uint32.toUInt(uid);
        req.size = Uint32.toUInt(anchorId);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug("pro", "TrueLoveImpl queryCloseXuFeiTips uid=" + req.uid + " anchorId=" + req.size);
        }

    }

    /**
     * Its AutoFollowRsp stores the growth value per uid in MyTrueLoveInfo.autoFlowerMap before
     * notifying onAutoFlower.
     */
    public void queryTLoveAutoFlw(long uid) {
        TrueLoveProtocols.AutoFollowReq req = new TrueLoveProtocols.AutoFollowReq();
        req.uid = new Uint32(uid);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug("pro", "TrueLoveImpl queryTLoveAutoFlw uid=" + uid);
        }

    }

    /**
     * Unlike the other query methods this logs at info level regardless of Logger2.isDisabled,
     * before sending the UserStatusReq.
     */
    public void queryAllTloveAnchorByAnchorId(long anchorId) {
        TrueLoveProtocols.UserStatusReq req = new TrueLoveProtocols.UserStatusReq();
        req.uid = Uint32.toUInt(anchorId);
        Logger2.info("pro", "TrueLoveImpl queryAllTloveAnchor anchorId=" + req.uid);
        sendEntRequest(req);
    }

    /**
     * Answers from cached data without a network request, so the result reflects the last
     * UserDataRsp: before one arrives, or after logout clears the map, it returns false and
     * notifies nothing. When true, onQueryIsTLOverDue receives the stored user data for the
     * anchor, and uid is only passed through.
     */
    @Override
    public boolean queryIsDueOver(long uid, long anchorId) {
        Uint32 anchorUid = new Uint32(anchorId);
        boolean istlUser = TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(anchorUid);
        Logger2.info(this, "queryIsDueOver, uid=" + uid + ", anchorId=" + anchorId + ",istlUser=" + istlUser);
        if (istlUser) {
            TrueLoveInfo.TrueLoveUserData userData = TrueLoveInfo.MyTrueLoveInfo.userDataMap.get(anchorUid);
            notifyClients(ITrueLoveClient.class, "onQueryIsTLOverDue", uid, anchorId, userData);
            return true;
        }
        return false;
    }

    /**
     * Writes a fresh single-entry map keyed by today, replacing whatever day was stored before, so
     * this method never leaves more than one day in the preference; then tells clients to hide the
     * red dot.
     */
    public void markRedDotDismissed() {
        DateFormat df = DateFormats.getDateFormat("yyyy-MM-dd");
        String today = df.format(new Date());
        Map<String, Boolean> dueNoticeMap = new HashMap<>();
        dueNoticeMap.put(today, true);
        PrefUtil.getInstance().putString(dueNoticeKey, JsonUtil.toJson(dueNoticeMap));

        notifyClients(ITrueLoveClient.class, "dismissTrueLoveRedDot");
    }

    /**
     * True only when the stored JSON has today's key set to true. Example: after
     * markRedDotDismissed it returns true for the rest of that day; once the date changes the
     * stored key no longer matches and it returns false, with no cleanup needed.
     */
    public boolean isTrueLoveRedDotClicked() {
        String content = PrefUtil.getInstance().getString(dueNoticeKey);
        Logger2.info(this, "isClickTrueLoveRedDot : " + content);
        if (!StringUtil.isNullOrEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                Map<String, Boolean> dueNoticeMap = new HashMap<>();
                if (dueNoticeMap != null) {
                    Iterator<String> iter = object.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // optBoolean yields false for a value that is neither a boolean nor a
                        // boolean string, so such an entry reads as not clicked.
                        dueNoticeMap.put(key, object.optBoolean(key));
                    }
                }

                if (dueNoticeMap != null) {
                    DateFormat df = DateFormats.getDateFormat("yyyy-MM-dd");
                    String today = df.format(new Date());
                    Boolean isClicked = dueNoticeMap.get(today);
                    if (null != isClicked && isClicked) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                // Malformed stored content is logged and falls through to false.
                Logger2.error(this, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Sent on the privilege service; onReceive handles the reply in its privilegeServiceId branch,
     * where resId is recovered from the reply's extend map rather than from this request.
     */
    public void queryShenquPrivilegeLikeStatus(long uid, long resId) {
        TrueLoveProtocols.PrivilegeLikeStatusReq req = new TrueLoveProtocols.PrivilegeLikeStatusReq();
        req.uid = new Uint32(uid);
        req.resId = new Uint64(resId);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "[queryShenquPrivilegeLikeStatus] req=" + req);
        }

    }

    public void shenquPrivilegeLikeAdd(long uid, long resId) {
        TrueLoveProtocols.PrivilegeLikeAddReq req = new TrueLoveProtocols.PrivilegeLikeAddReq();
        req.resId = new Uint64(resId);
        req.uid = new Uint32(uid);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "[shenquPrivilegeLikeAdd] req=" + req);
        }

    }

    /**
     * The uid argument fills the request's anchorId field; the reply becomes a list of
     * TreasureGroupUserInfo for onQueryTreasureGroupUserInfo, and a failure surfaces through
     * onError as onQueryTreasureGroupUserInfoError.
     */
    @Override
    public void queryTreasureGroupRankInfo(long uid, int offset, int size) {
        TrueLoveProtocols.QueryGroupUserRankReq req = new TrueLoveProtocols.QueryGroupUserRankReq();
        req.anchorId = new Uint32(uid);
        req.offset = new Uint32(offset);
        req.size = new Uint32(size);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "[queryTreasureGroupRankInfo] req=" + req);
        }

    }

    @Override
    public void queryTreasureInfosByUId(ArrayList<Uint32> uIds, int opt) {
        TrueLoveProtocols.QueryInfoByUidsReq req = new TrueLoveProtocols.QueryInfoByUidsReq();
        // The id list is copied, so later changes to uIds do not alter the request; opt is carried
        // as a string in extend, and the reply handler parses extend's opt and passes it to
        // onQueryTreasureInfosByUid.
        req.uids = new ArrayList(uIds);
        req.extend.put("opt", String.valueOf(opt));
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "[queryTreasureInfosByUId] req=" + req);
        }

    }

    /**
     * The reply carries a rank list and a pk list, both converted to TreasureGroupRankInfo; a
     * failure surfaces through onError as onQueryTreasureGroupRankInfoError.
     */
    @Override
    public void queryTreasureGroupRankInfoPage(long anchorid, int offset, int size) {
        TrueLoveProtocols.GroupRankReq req = new TrueLoveProtocols.GroupRankReq();
        req.anchorId = new Uint32(anchorid);
        req.offset = new Uint32(offset);
        req.size = new Uint32(size);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "queryTreasureGroupRankInfo req=" + req);
        }

    }

    /**
     * Its QueryStatusRsp fills anchorRoomIds and, if isLunMaiChannel left a callback, answers it.
     */
    @Override
    public void queryAnchorRoomId(long uid) {
        TrueLoveProtocols.QueryStatusReq req = new TrueLoveProtocols.QueryStatusReq();
        req.uid = new Uint32(uid);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "queryAnchorRoomId req=" + req);
        }

    }

    @Override
    public void queryMobPush(long uid, long anchorId) {
        TrueLoveProtocols.DetailReq req = new TrueLoveProtocols.DetailReq();
        req.uid = new Uint32(uid);
        req.anchorId = new Uint32(anchorId);
        sendEntRequest(req);
    }

    @Override
    public void queryMobPush(long uid) {
        // Passes 0 as the anchor id.
        queryMobPush(uid, 0);
    }

    /**
     * The reply arrives as InfoRsp and is forwarded as onQueryLumMaiPushRsp.
     */
    @Override
    public void requestTrueLove(long uid) {
        TrueLoveProtocols.InfoReq req = new TrueLoveProtocols.InfoReq();
        req.uid = new Uint32(uid);
        sendEntRequest(req);
    }

    @Override
    public long getAnchorRoomId(long uid) {
        // Looks the uid up twice so a missing entry maps to 0 instead of unboxing null.
        return anchorRoomIds.get(uid) == null ? 0 : anchorRoomIds.get(uid);
    }

    /**
     * With a cached room id the answer is immediate: one that differs from the current channel's
     * topSid calls back (sid, true, false) and returns true, an equal one calls back (sid, false,
     * true) and returns false. Example: cached 2001 with topSid 1000 gives (2001, true, false) and
     * true. Without a cache entry it returns false at once and the answer comes later through the
     * stored callback.
     */
    @Override
    public boolean isLunMaiChannel(long uid, IQueryRoomIdCallBack callBack) {
        roomIdCallBack = callBack;
        long sid = getAnchorRoomId(uid);
        if (sid > 0) {
            if (!Logger2.isDisabled()) {
                Logger2.debug(this, "->isLunMaiChannel],topAsid==" + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topASid + ",topSid::" + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid + ",roomId::" + sid);
            }
            if (sid != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid) {//轮麦room
                callBack.onQueryRoomId(sid, true, false, new HashMap<String, String>());
                return true;
            } else {//轮麦是主频道
                callBack.onQueryRoomId(sid, false, true, new HashMap<String, String>());
                return false;
            }
        } else {
            // Goes through the core manager rather than this instance; the callback stored above
            // lets the asynchronous QueryStatusRsp reach the caller.
            ICoreManagerBase.getCore(ITrueLoveCore.class).queryAnchorRoomId(uid);
        }
        return false;
    }

    /**
     * The sid argument goes into the request's uid field; the SummaryRsp reply forwards count and
     * total as strings.
     */
    public void queryGetMedalDefault(long sid) {
        TrueLoveProtocols.SummaryReq req = new TrueLoveProtocols.SummaryReq();
        req.uid = new Uint32(sid);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "[queryGetMedalDefault] req=" + req);
        }

    }

    @Override
    public void queryTreasureFirstSignIn(long anchorId, long count) {
        TrueLoveProtocols.ListReq req = new TrueLoveProtocols.ListReq();
        req.anchorId = new Uint32(anchorId);
        // The count argument is sent in the request's offset field.
        req.offset = new Uint32(count);
        sendEntRequest(req);
        if (!Logger2.isDisabled()) {
            Logger2.debug(this, "[queryTreasureFirstSignIn],req==" + req);
        }

    }

    @Override
    public void setTLoveEnabled(boolean enabled) {
        tLoveEnabled = enabled;
    }

    @Override
    public boolean isTLoveEnabled() {
        return tLoveEnabled;
    }

    @Override
    public void setTreasureBadgeShown(boolean shown) {
        badgeUpdated = shown;
    }

    @Override
    public boolean isBadgeUpdated() {
        return badgeUpdated;
    }

    /**
     * Builds the text as greeting, space, nickname, join phrase and the medelIcon placeholder,
     * then lays spans over fixed offsets that assume a two-character greeting followed by one
     * space. Example with nickname Bob: indices 0 to 2 get the highlight color, index 2 (the
     * space) may become the noble icon, and 3 to 6 get the nick color. nickname must not be null,
     * since its length sets the nick span.
     */
    public TrueLoveMessage buildWelcomeMessage(long uid, String nickname, String medelName, int nobleLevel, boolean isCBA) {
        String text = "欢迎 ";
        TrueLoveMessage msg = new TrueLoveMessage();
        msg.channel_message_type = ChannelMessage.ChannelMsgType.CUSTOMS_MESSAGE_TYPE;
        msg.nickname = nickname;
        msg.uid = uid;
        msg.isCBA = isCBA;
        msg.text = text + nickname + " 加入珍爱团,点亮了粉丝勋章medelIcon";
        SpannableStringBuilder spannable = new SpannableStringBuilder(msg.text);

        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor(highlightColor)),
                0,
                2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Noble icons are drawn as a square 18dp wide, converted to pixels for the current
        // context.
        int w = (int) DensityUtil.dip2px(18f, getContext());

        // A level of 0 or below leaves the space as plain text.
        if (nobleLevel > 0) {
            Drawable nobleDrawable = getContext().getResources().getDrawable(NobleIconHelper.getNobleIcon(nobleLevel));

            nobleDrawable.setBounds(0, 0, w, w);

            CenteredImageSpan nobleIconSpan = new CenteredImageSpan(nobleDrawable, 2f);

            if (nobleIconSpan != null) {
                spannable.setSpan(
                        nobleIconSpan,
                        2, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor(nickColor)),
                3,
                3 + msg.nickname.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Every occurrence is colored, so the same phrase inside a nickname is highlighted too.
        Pattern joinTextPattern = Pattern.compile("加入珍爱团,点亮了粉丝勋章");
        Matcher joinTextMatcher = joinTextPattern.matcher(msg.text);
        while (joinTextMatcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), joinTextMatcher.start(), joinTextMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Each occurrence of the placeholder, including one inside a nickname, is covered by a
        // medal image span; the placeholder characters stay in msg.text and only the spannable
        // shows the badge.
        Pattern medalIconPattern = Pattern.compile("medelIcon");
        Matcher medalIconMatcher = medalIconPattern.matcher(msg.text);
        while (medalIconMatcher.find()) {
            Drawable spdrawable = null;
            // isCBA chooses the special badge style; both variants receive 6 and the medal name.
            if (isCBA) {
                spdrawable = TreasureBadgeCache.getInstance().createSpecialBadgeDrawable(6, medelName, getContext());
            } else {
                spdrawable = TreasureBadgeCache.getInstance().createBadgeDrawable(6, medelName, getContext());
            }
            // Uses the drawable's intrinsic size, unlike the fixed square used for the noble icon.
            spdrawable.setBounds(0, 0, spdrawable.getIntrinsicWidth(), spdrawable.getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(spdrawable, 2f);
            if (span != null) {
                spannable.setSpan(span, medalIconMatcher.start(), medalIconMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        msg.spannable = spannable;
        return msg;
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        LoginUtil.initLoginState();
    }

    /**
     * Only these two static collections and the pending callback are reset; anchorRoomIds and the
     * other MyTrueLoveInfo maps keep their contents.
     */
    @CoreEvent(value = IAuthClient.class)
    public void onLogout() {
        TrueLoveInfo.MyTrueLoveInfo.userDataMap.clear();
        TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas.clear();
        roomIdCallBack = null;
    }

    /**
     * Starts the UserDataReq round trip that repopulates the user data onLogout cleared.
     */
    @CoreEvent(value = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        ICoreManagerBase.getCore(ITrueLoveCore.class).queryAllTloveAnchorByUid(uid);
    }

    /**
     * Replies are matched first by service id, then by command id; any pair not listed is ignored,
     * and each branch casts res to the response type whose command id it matched.
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol res) {
        if (res.getServiceId().equals(TrueLoveProtocols.ServiceIds.mainServiceId)) {
            if (res.getCommandId().equals(TrueLoveProtocols.UserDataRsp.commandId)) {
                TrueLoveProtocols.UserDataRsp rsp = (TrueLoveProtocols.UserDataRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug("pro", "TrueLoveImpl PTLoveAllTloveAnchorRsp result=" + rsp.result + " uid=" + rsp.anchorId);
                }
                // Replaces the map reference instead of merging, so anchors missing from this
                // reply drop out of isTrueLoveUser and queryIsDueOver.
                TrueLoveInfo.MyTrueLoveInfo.userDataMap = rsp.userDataMap;
                notifyClients(ITrueLoveClient.class, "onAllTloveAnchor", rsp.result, rsp.anchorId.longValue(), rsp.userDataMap, rsp.extend);

                // 将数据同步到MyTrueLoveInfo中
                TrueLoveInfo.TreasureGroupData treasureGroupData = new TrueLoveInfo.TreasureGroupData(rsp.extend);
                treasureGroupData.result = rsp.result.longValue();
                treasureGroupData.uid = rsp.anchorId.longValue();
                if (!Logger2.isDisabled()) {
                    Logger2.debug("pro", "TrueLoveImpl PTLoveAllTloveAnchorRsp,TrueLoveInfo.TreasureGroupData=" + treasureGroupData);
                }
                // Keyed by the string concatenation of uid and aid, e.g. uid 100 and aid 7 give
                // "1007"; the second map keys by uid alone, so a later reply for the same uid
                // overwrites its entry.
                TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas.put(treasureGroupData.uid + String.valueOf(treasureGroupData.aid), treasureGroupData);
                TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatasByUid.put(String.valueOf(treasureGroupData.uid), treasureGroupData);
                notifyClients(ITrueLoveClient.class, "onQueryTreasureGroupInfo", treasureGroupData);
            } else if (res.getCommandId().equals(TrueLoveProtocols.UserInfoRsp.commandId)) {
                TrueLoveProtocols.UserInfoRsp rsp = (TrueLoveProtocols.UserInfoRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug("pro", "TrueLoveImpl PTLoveCloseXuFeiTipsRsp result=" + rsp.result + " uid=" + rsp.size + " anchorId=" + rsp.total);
                }
                // The anchor id comes back in total; updating the cached record lets later readers
                // of that user data see the new closeXuFeiStatus, while a missing record only
                // skips the update.
                TrueLoveInfo.TrueLoveUserData userData = TrueLoveInfo.MyTrueLoveInfo.getTrueLoveUserData(rsp.total);
                if (userData != null) {
                    userData.closeXuFeiStatus = rsp.result;
                }
                notifyClients(ITrueLoveClient.class, "onCloseXuFeiTips", rsp.result, rsp.size.longValue(), rsp.total.longValue(), rsp.extend);

            } else if (res.getCommandId().equals(TrueLoveProtocols.AutoFollowRsp.commandId)) {
                TrueLoveProtocols.AutoFollowRsp rsp = (TrueLoveProtocols.AutoFollowRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug("pro", "TrueLoveImpl PTLove_AutoFlw_Rsp result=" + rsp);
                }
                // Overwrites any earlier growth value stored for the same uid.
                TrueLoveInfo.MyTrueLoveInfo.autoFlowerMap.put(rsp.uid.longValue(), rsp.growth.longValue());
                notifyClients(ITrueLoveClient.class, "onAutoFlower", rsp.uid.longValue(), rsp.growth.longValue(), rsp.data);
            } else if (res.getCommandId().equals(TrueLoveProtocols.GroupInfoRsp.commandId)) {
                TrueLoveProtocols.GroupInfoRsp rsp = (TrueLoveProtocols.GroupInfoRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug("pro", "TrueLoveImpl PTLoveQueryAnchorFansNumRsp result=" + rsp.resultCode + " anchorId=" + rsp.groupId + " num=" + rsp.totalCount);
                }

                notifyClients(ITrueLoveClient.class, "onAnchorFansNum", rsp.resultCode, rsp.groupId.longValue(), rsp.totalCount.longValue(), rsp.extend);
            } else if (res.getCommandId().equals(TrueLoveProtocols.QueryGroupUserRankRsp.commandId)) {
                TrueLoveProtocols.QueryGroupUserRankRsp rsp = (TrueLoveProtocols.QueryGroupUserRankRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PTLoveQueryGroupUserRankRsp] rsp=" + rsp);
                }
                List<TrueLoveInfo.TreasureGroupUserInfo> datas = new ArrayList<>();
                // An empty rankInfo yields an empty list, and clients are still notified.
                for (Map info : rsp.rankInfo) {
                    TrueLoveInfo.TreasureGroupUserInfo uinfo = new TrueLoveInfo.TreasureGroupUserInfo(info);
                    datas.add(uinfo);
                }
                notifyClients(ITrueLoveClient.class, "onQueryTreasureGroupUserInfo", rsp.result.longValue(), rsp.anchorId.longValue(), datas);
            } else if (res.getCommandId().equals(TrueLoveProtocols.QueryInfoByUidsRsp.commandId)) {
                TrueLoveProtocols.QueryInfoByUidsRsp rsp = (TrueLoveProtocols.QueryInfoByUidsRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PMobQueryTLoveInfoByUidsRsp] rsp=" + rsp);
                }
                notifyClients(ITrueLoveClient.class, "onQueryTreasureInfosByUid", rsp.result.longValue(), rsp.infos, StringUtil.parseInt(rsp.extend.get("opt")));
            } else if (res.getCommandId().equals(TrueLoveProtocols.GroupRankRsp.commandId)) {
                TrueLoveProtocols.GroupRankRsp rsp = (TrueLoveProtocols.GroupRankRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[TLoveGroupRankRsp] rsp=" + rsp);
                }
                List<TrueLoveInfo.TreasureGroupRankInfo> rankInfo = new ArrayList<>();
                for (Map info : rsp.rankInfo) {
                    TrueLoveInfo.TreasureGroupRankInfo uinfo = new TrueLoveInfo.TreasureGroupRankInfo(info);
                    rankInfo.add(uinfo);
                }
                List<TrueLoveInfo.TreasureGroupRankInfo> pkinfo = new ArrayList<>();
                for (Map info : rsp.pkInfo) {
                    TrueLoveInfo.TreasureGroupRankInfo uinfo = new TrueLoveInfo.TreasureGroupRankInfo(info);
                    pkinfo.add(uinfo);
                }
                notifyClients(ITrueLoveClient.class, "onQueryTreasureGroupRankInfo", rsp.result.longValue(), rsp.anchorId.longValue(), rankInfo, pkinfo);
            } else if (res.getCommandId().equals(TrueLoveProtocols.QueryStatusRsp.commandId)) {
                TrueLoveProtocols.QueryStatusRsp rsp = (TrueLoveProtocols.QueryStatusRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PTLoveCheckAnchorRoomIdRsp] rsp.anchor_id=" + rsp.status + " rsp.room_id=" + rsp.count);
                }
                // status is used as the key and count as the room id, matching how getAnchorRoomId
                // reads the cache.
                anchorRoomIds.put(rsp.status.longValue(), rsp.count.longValue());
                if (roomIdCallBack != null) {
                    boolean isLunmai = false;
                    boolean isInLunmai = false;
                    // Example: channeltype "1" with a room id equal to the current topSid sets
                    // both flags, so the callback gets (room, false, true); any other channeltype
                    // gives (room, true, false). The callback is not cleared here, so later
                    // replies also reach it until it is replaced or logout runs.
                    if ("1".equals(rsp.extend.get("channeltype"))) {
                        isLunmai = true;
                        if (rsp.count.longValue() > 0 && rsp.count.longValue() == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid) {
                            isInLunmai = true;
                        }
                    }
                    roomIdCallBack.onQueryRoomId(rsp.count.longValue(), !isInLunmai, isLunmai, rsp.extend);
                }
                notifyClients(ITrueLoveClient.class, "onQueryAnchorRoomId", rsp.count.longValue(), rsp.extend);
            } else if (res.getCommandId().equals(TrueLoveProtocols.SummaryRsp.commandId)) {
                TrueLoveProtocols.SummaryRsp rsp = (TrueLoveProtocols.SummaryRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PTLoveGetMedalDefaultRsp],rsp===" + rsp);
                }
                notifyClients(ITrueLoveClient.class, "onQueryGetMedalDefault", rsp.count.toString(), rsp.total.toString(), rsp.extend);
            } else if (res.getCommandId().equals(TrueLoveProtocols.DetailRsp.commandId)) {
                TrueLoveProtocols.DetailRsp rsp = (TrueLoveProtocols.DetailRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PTLoveMobPushRsp] rsp=" + rsp);
                }
                notifyClients(ITrueLoveClient.class, "onQueryMobPushRsp", rsp.result.longValue(), rsp.count.longValue(), rsp.extend);
            } else if (res.getCommandId().equals(TrueLoveProtocols.InfoRsp.commandId)) {
                TrueLoveProtocols.InfoRsp rsp = (TrueLoveProtocols.InfoRsp) res;
                notifyClients(ITrueLoveClient.class, "onQueryLumMaiPushRsp", rsp.result, rsp.status.longValue(), rsp.count.longValue(), rsp.extend);
            } else if (res.getCommandId().equals(TrueLoveProtocols.ListRsp.commandId)) {
                TrueLoveProtocols.ListRsp rsp = (TrueLoveProtocols.ListRsp) res;
                notifyClients(ITrueLoveClient.class, "onQueryTreasureFirstSignIn", rsp.result.longValue(), rsp.count.longValue(), rsp.extend);
            } else if (res.getCommandId().equals(TrueLoveProtocols.LevelRsp.commandId)) {
                // These defaults apply when extend is null or empty: medal name 珍爱团, empty
                // nickname, normal badge style and no noble icon.
                TrueLoveProtocols.LevelRsp rsp = (TrueLoveProtocols.LevelRsp) res;
                String medelName = "珍爱团";
                String welcomNickName = "";
                boolean type = false;
                int nobleLevel = 0;
                if (rsp.extend != null && rsp.extend.size() > 0) {
                    if (rsp.extend.get("groupMedalName") != null) {
                        medelName = rsp.extend.get("groupMedalName");
                    }
                    // With a non-empty extend, the nickname is taken as is. A missing "userNick"
                    // keeps the empty default.
                    if (rsp.extend.get("userNick") != null) {
                        welcomNickName = rsp.extend.get("userNick");
                    }
                    type = "1".equals(rsp.extend.get("type"));

                    String nobleLevelStr = rsp.extend.get("nobleLevel");
                    if (!Logger2.isDisabled()) {
                        Logger2.debug(this, "[test],nobleLevel==" + nobleLevelStr);
                    }

                    // The noble level is only honored when count is present and 0; otherwise the
                    // welcome line shows no noble icon.
                    if (rsp.count != null && rsp.count.intValue() == 0) {
                        nobleLevel = StringUtil.parseInt(nobleLevelStr);
                    }
                }
                // rsp.level is used as the welcomed user's uid.
                TrueLoveMessage msg = buildWelcomeMessage(rsp.level.longValue(), welcomNickName, medelName, nobleLevel, type);
                // The built message is posted to the current channel rather than sent to
                // ITrueLoveClient listeners.
                ICoreManagerBase.getCore(IChannelLinkCore.class).sendChannelMessage(msg);
            } else if (res.getCommandId().equals(TrueLoveProtocols.ResultRsp.commandId)) {
                TrueLoveProtocols.ResultRsp rsp = (TrueLoveProtocols.ResultRsp) res;
                // The result is forwarded in its string form.
                notifyClients(ITrueLoveClient.class, "onQueryLoveAddPointNotify", rsp.result.toString());
            }
        } else if (res.getServiceId().equals(TrueLoveProtocols.ServiceIds.privilegeServiceId)) {
            if (res.getCommandId().equals(TrueLoveProtocols.PrivilegeLikeStatusRsp.commandId)) {
                TrueLoveProtocols.PrivilegeLikeStatusRsp rsp = (TrueLoveProtocols.PrivilegeLikeStatusRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PShenquPrivilegeLikeStatusRsp] rsp=" + rsp + ",resid=" + rsp.extend.get("resid"));
                }
                // A missing resid reports 0; a non-numeric one makes Long.parseLong throw
                // NumberFormatException out of this handler.
                long resId = 0;
                if (rsp.extend.get("resid") != null) {
                    resId = Long.parseLong(rsp.extend.get("resid"));
                }
                notifyClients(ITrueLoveClient.class, "onQueryShenquPrivilegeLikeStatus", rsp.result.longValue(), rsp.status.longValue(), resId);
            } else if (res.getCommandId().equals(TrueLoveProtocols.PrivilegeLikeAddRsp.commandId)) {
                TrueLoveProtocols.PrivilegeLikeAddRsp rsp = (TrueLoveProtocols.PrivilegeLikeAddRsp) res;
                if (!Logger2.isDisabled()) {
                    Logger2.debug(this, "[PShenquPrivilegeLikeAddRsp] rsp=" + rsp + ",resid=" + rsp.extend.get("resid"));
                }
                // Same resid handling as the status reply above.
                long resId = 0;
                if (rsp.extend.get("resid") != null) {
                    resId = Long.parseLong(rsp.extend.get("resid"));
                }
                notifyClients(ITrueLoveClient.class, "onShenquPrivilegeLikeAdd", rsp.result.longValue(), resId);
            }
        }
    }

    /**
     * Matches on request command ids, not the response ids used in onReceive; only the two rank
     * queries get error callbacks, and other failures, or a null request, are dropped.
     */
    @CoreEvent(value = IEntClient.class)
    public void onError(IEntProtocol res, EntError error) {
        if (res != null) {
            if (res.getServiceId().equals(TrueLoveProtocols.ServiceIds.mainServiceId)) {
                if (res.getCommandId().equals(TrueLoveProtocols.CommandIds.queryGroupUserRankReqUri)) {
                    notifyClients(ITrueLoveClient.class, "onQueryTreasureGroupUserInfoError", error);
                } else if (res.getCommandId().equals(TrueLoveProtocols.CommandIds.groupRankReqUri)) {
                    notifyClients(ITrueLoveClient.class, "onQueryTreasureGroupRankInfoError", error);
                }
            }
        }
    }
}
