/*
 * Turns server replies and pushes about live-channel activities into calls on web-view and revenue
 * clients, and builds the matching request packets. Requests are filled with Uint32 fields and
 * sent through sendEntRequest. Replies come back through onReceive, which routes each packet by
 * service type and message type to one handler. Most handlers first check that the packet belongs
 * to the current channel and then call notifyClients with a method name such as startWebByActId or
 * closeWebByactId. Two groups of fields hold the open single-compet page and the open team-compet
 * page, and each group has a main-thread timer that closes the page after the server timeout plus
 * 15 seconds.
 */
package com.garvato.core.channel.revenue;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.ui.webview.IWebViewController;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.revenue.RevenueProtocol.ActBroadcastResp;
import com.garvato.core.channel.revenue.RevenueProtocol.ActCompetResp;
import com.garvato.core.channel.revenue.RevenueProtocol.ActListRequest;
import com.garvato.core.channel.revenue.RevenueProtocol.ActNewNormalResp;
import com.garvato.core.channel.revenue.RevenueProtocol.ActNormalResp;
import com.garvato.core.channel.revenue.RevenueProtocol.ActResolveRequest;
import com.garvato.core.channel.revenue.RevenueProtocol.ActResolveResp;
import com.garvato.core.channel.revenue.RevenueProtocol.ActShowRequest;
import com.garvato.core.channel.revenue.RevenueProtocol.ActTagResp;
import com.garvato.core.channel.revenue.RevenueProtocol.ActUrlResp;
import com.garvato.core.channel.revenue.RevenueProtocol.CompetAckResp;
import com.garvato.core.channel.revenue.RevenueProtocol.CompetStopPush;
import com.garvato.core.channel.revenue.RevenueProtocol.MedalRequest;
import com.garvato.core.channel.revenue.RevenueProtocol.MedalResp;
import com.garvato.core.channel.revenue.RevenueProtocol.QuanfuBroadcast;
import com.garvato.core.channel.revenue.RevenueProtocol.ServiceType;
import com.garvato.core.channel.revenue.RevenueProtocol.TeamCompetNoticePush;
import com.garvato.core.channel.revenue.RevenueProtocol.TeamCompetRequest;
import com.garvato.core.channel.revenue.RevenueProtocol.TeamCompetResp;
import com.garvato.core.channel.revenue.RevenueProtocol.TeamCompetStopPush;
import com.garvato.core.channel.revenue.RevenueProtocol.WebRefreshPush;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.protos.PMobcli;
import com.garvato.core.webview.IWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播间活动数据融合
 */

public class ChannelRevenueCore extends AbstractBaseCore implements ChannelRevenueCore2 {


    /**
     * Extras key for the display priority that is passed to startWebByActId. When the key is
     * missing the priority stays 0. The act handlers read it as a numeric extra, while the compet
     * handlers parse it from a string extra.
     */
    public static final String ACT_DIS_PRIORITY_KEY = "__act_dis_priority__";
    /**
     * The index used tells which handler opened a page: 0 handleCompetActResp, 1 handleNormalAct,
     * 2 handleNewNormalAct, 3 handleCompetAck and 4 handleTeamCompetResp. It is sent as the last
     * startWebByActId argument.
     */
    public static final String[] ACT_FROM_KEYS = {"act_from_00", "act_from_01", "act_from_02", "act_from_03", "act_from_04"};
    /**
     * Rebuilt from scratch by handleMedalInfo. getMedalInfo returns this same map, so a caller
     * holding it sees the next clear and refill.
     */
    private Map<String, String> medalInfo = new HashMap<String, String>();
    /**
     * Set and cleared from outside. While it is null, getActPoint returns null without asking
     * anything.
     */
    private IWebViewController webViewController = null;
    /**
     * Keyed by the act tag of MobileActTagInfo. In this class, entries are only looked up, have
     * their message updated, or are cleared. getRevenueActs hands out the live map.
     */
    private Map<String, CompetAct> revenueActs = new HashMap<String, CompetAct>();
    /**
     * Non-null while a single-compet page opened by handleCompetAck is showing. closeCompetAct
     * sets it back to null, and hasCompetAct tests it.
     */
    private CompetAct currentCompetAct = null;
    /**
     * Bare act name that closeCompetAct passes to closeWebByactId. It is written together with
     * currentCompetAct in handleCompetAck.
     */
    private String currentCompetActName = null;
    /**
     * Created lazily by startCompetTimer on the main looper. closeCompetAct drops it, so the next
     * timer start builds a new one.
     */
    private Handler competHandler = null;
    /**
     * Single reusable close task. Reposting it without first removing it would queue it twice, so
     * the disable branch of handleCompetAck removes it before reposting.
     */
    private Runnable competTimeoutTask = null;
    //控制互动是否可以开启
    private boolean competAvailable = true;

    public ChannelRevenueCore() {
        ICoreManagerBase.addClient(this);
        RevenueProtocol.registerProtocols();
    }

    @Override
    public void setWebViewController(IWebViewController controller) {
        this.webViewController = controller;
    }

    @Override
    public void clearWebViewController() {
        this.webViewController = null;
    }

    /**
     * Simply delegates to the web-view controller for the page with this URL.
     */
    @Override
    public Point getActPoint(String url) {
        if (webViewController == null)
            return null;
        return webViewController.getPoint(url);
    }

    /**
     * topMicId is only logged. The request always carries topMicUid 0, version 1 and terminal 2,
     * with the two channel ids converted to Uint32.
     */
    @Override
    public void requestActShow(final long topCid, final long subCid, long topMicId) {
        Logger2.info("yChannelRevenue", "[channel].[actionProtocol].[reqIsChannelRevenueActShow] topCid=%d,subCid=%d,topMicId=%d",
                topCid, subCid, topMicId);
        ActShowRequest activeReq = new ActShowRequest();
        activeReq.params.put("version", Uint32.toUInt(1));
        activeReq.params.put("topSid", Uint32.toUInt(topCid));
        activeReq.params.put("subSid", Uint32.toUInt(subCid));
        activeReq.params.put("terminal", Uint32.toUInt(2));
        activeReq.params.put("topMicUid", Uint32.toUInt(0));
        sendEntRequest(activeReq);
    }

    /**
     * Builds the same fields as requestActShow, but inside a list request and without logging.
     */
    @Override
    public void requestActList(long topCid, long subCid, long topMicId) {
        ActListRequest listReq = new ActListRequest();
        listReq.params.put("version", Uint32.toUInt(1));
        listReq.params.put("topSid", Uint32.toUInt(topCid));
        listReq.params.put("subSid", Uint32.toUInt(subCid));
        listReq.params.put("terminal", Uint32.toUInt(2));
        listReq.params.put("topMicUid", Uint32.toUInt(0));
        sendEntRequest(listReq);
    }

    /**
     * The reply arrives as a MedalResp and is stored by handleMedalInfo.
     */
    @Override
    public void requestMedal(long topSid, long subSid) {
        MedalRequest medalReq = new MedalRequest();
        medalReq.topSid = Uint32.toUInt(topSid);
        medalReq.subSid = Uint32.toUInt(subSid);
        sendEntRequest(medalReq);
    }

    /**
     * The reply arrives as an ActResolveResp and is handled by handleActResolveResp. The name and
     * id extras are attached only when both are non-empty. Otherwise an empty extras map is sent
     * with the URL.
     */
    @Override
    public void requestWebAct(String actUrl, String actName, String actId) {
        ActResolveRequest actResolveRequest = new ActResolveRequest();
        actResolveRequest.actUrl = actUrl;
        Map<Uint16, String> extras = new HashMap<Uint16, String>();
        if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId)) {
            // The extras keys are the numeric values of the mobile-head key enum, each wrapped in
            // a Uint16.
            extras.put(new Uint16(PMobcli.MobHead.KeyEnum.Tag_MobileActName_key.getValue()), actName);
            extras.put(new Uint16(PMobcli.MobHead.KeyEnum.Tag_MobileAct_id.getValue()), actId);
        }
        sendEntRequest(actResolveRequest, extras);
    }

    /**
     * Routes each packet first by service type and then by message type. Any pair not listed here
     * falls through and is ignored.
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol proto){
        if (proto.getServiceType() == ServiceType.ACT_SERVICE) {
            if (proto.getMessageType() == ActNormalResp.TYPE)
                handleNormalAct(proto);
            else if (proto.getMessageType() == ActUrlResp.TYPE)
                handleActUrlResp(proto);
            else if (proto.getMessageType() == ActResolveResp.TYPE)
                handleActResolveResp(proto);
            else if (proto.getMessageType() == MedalResp.TYPE)
                handleMedalInfo(proto);
            else if (proto.getMessageType() == ActNewNormalResp.TYPE)
                handleNewNormalAct(proto);
            else if (proto.getMessageType() == ActTagResp.TYPE)
                handleActTagResp(proto);
            else if (proto.getMessageType() == ActBroadcastResp.TYPE)
                handleActBroadcast(proto);
            else if (proto.getMessageType() == QuanfuBroadcast.TYPE)
                handleQuanfuBroadcast(proto);
        }else if (proto.getServiceType() == ServiceType.COMPET_SERVICE){
            // Single-compet packets: an acknowledgement that opens or updates the page, and a stop
            // push that may close it.
            if (proto.getMessageType() == CompetAckResp.TYPE)
                handleCompetAck(proto);
            else if (proto.getMessageType() == CompetStopPush.TYPE)
                handleCompetStop(proto);
        }else if (proto.getServiceType() == ServiceType.TEAM_COMPET_SERVICE){
            // Team-compet packets: a response, a stop push and a gift/kick notice. Each of them
            // depends on the team fields declared further down.
            if (proto.getMessageType() == TeamCompetResp.TYPE)
                handleTeamCompetResp(proto);
            else if (proto.getMessageType() == TeamCompetStopPush.TYPE)
                handleTeamCompetStop(proto);
            else if (proto.getMessageType() == TeamCompetNoticePush.TYPE)
                handleTeamCompetNotice(proto);
        }else if (proto.getServiceType() == ServiceType.COMPET_ACT_SERVICE){
            // Compet-act packets use the same flow as the normal act handlers. The web-refresh
            // push only forwards a URL.
            if (proto.getMessageType() == ActCompetResp.TYPE)
                handleCompetActResp(proto);
            else if (proto.getMessageType() == WebRefreshPush.TYPE)
                handleWebRefresh(proto);
        }
    }

    /**
     * Only revenueActs is cleared on leaving a channel. The compet and team-compet fields are
     * reset only by their stop pushes, their timers, or the public close methods.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info){
        clearRevenueActs();
    }


    /**
     * Returns 0 for null or empty input and for any text that Integer.valueOf rejects. For
     * example, "42" gives 42, while "4x" and "3000000000" (beyond int range) both give 0 and log a
     * debug line.
     */
    private int safeParseInt(String s) {
        int data = 0;
        if (s == null || s.length() == 0)
            return data;
        try {
            data = Integer.valueOf(s);
        } catch (Exception e) {
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "safeParseInt " + s);
            }
        }
        return data;

    }


    /**
     * 刷新webview的返回
     *
     * @param protocol
     */
    private void handleWebRefresh(IEntProtocol protocol) {
        // Forwards only when the tags hold both a name and an id. The second argument is the bare
        // tag_ActName, not a composed tag.
        WebRefreshPush webRefreshPush = (WebRefreshPush) protocol;
        if (!Logger2.isDebugDisabled())
            Logger2.debug(this, "live is refresh webviewcontrol");
        if (!StringUtils.isEmpty(webRefreshPush.tags)) {
            String actName = webRefreshPush.tags.get("tag_ActName");
            String actId = webRefreshPush.tags.get("tag_ActId");
            if (!(StringUtils.isEmpty(actName) || StringUtils.isEmpty(actId)))
                notifyClients(IWebViewClient.class, "resWebToServer", new Object[]{webRefreshPush.url, webRefreshPush.tags.get("tag_ActName")});
        }


    }

    /**
     * 互动返回地址处理
     *
     * @param protocol
     */
    private void handleCompetActResp(IEntProtocol protocol) {
        // Reads the priority first, then drops the packet if it carries both channel ids and they
        // differ from the current channel. If either id is missing, the channel check is skipped
        // and the packet is accepted.
        ActCompetResp actCompetResp = (ActCompetResp) protocol;
        long priority = 0;
        if (actCompetResp != null && actCompetResp.extras != null
                && actCompetResp.extras.containsKey(ACT_DIS_PRIORITY_KEY)) {
            priority = actCompetResp.extras.get(ACT_DIS_PRIORITY_KEY).longValue();
        }
        if (actCompetResp.extras.get("topSid") != null && actCompetResp.extras.get("subSid") != null) {
            Logger2.info(this, "if is same channel by topid and sid");
            if (!isSameChannel(actCompetResp.extras.get("topSid").longValue(), actCompetResp.extras.get("subSid").longValue()))
                return;
        }
        String url = actCompetResp.info.get("newActUrl");
        // Only the value 1 counts as enabled. Any other value, including 2, is treated as
        // disabled.
        boolean enabled = actCompetResp.enabled.equals(new Uint32(1));
        String phoneMessage = actCompetResp.message;
        String actName = actCompetResp.tags.get("tag_ActName");
        // A disabled packet with a name closes the page even when no URL came with it. If a URL is
        // also present, the close is sent a second time in the branch below.
        if (!enabled && !StringUtils.isEmpty(actName)) {
            notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{actName});
        }
        if (!(StringUtils.isEmpty(url) || StringUtils.isEmpty(actName))) {
            // A missing flag counts as 0. For example, no isShowComboBar gives closeCombo, while a
            // value of 3 gives showCombo. The combo call is made before the page is opened or
            // closed.
            int isShowComboBar = actCompetResp.extras.get("isShowComboBar") == null ? 0 : actCompetResp.extras.get("isShowComboBar").intValue();

            if (isShowComboBar == 0) {
                notifyClients(IWebViewClient.class, "closeCombo", new Object[]{});
            } else {
                notifyClients(IWebViewClient.class, "showCombo", new Object[]{});
            }

            if (enabled) {
                // Differs from the normal-act handlers only in the fifth argument, which is true
                // here, and in the from key at index 0.
                notifyClients(IWebViewClient.class, "startWebByActId", new Object[]{url, phoneMessage, actName, false, true, priority, ACT_FROM_KEYS[0]});
            } else {
                notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{actName});
            }
        }
    }

    /**
     * 回调处理
     *
     * @param proto
     */
    private void handleNormalAct(IEntProtocol proto) {
        // Same flow as handleCompetActResp: priority, then a channel check only when both ids are
        // present, then combo, then open or close. Here the fifth startWebByActId argument is
        // false and the from key is at index 1.
        ActNormalResp actNormalResp = (ActNormalResp) proto;
        long priority = 0;
        if (actNormalResp != null && actNormalResp.extras != null
                && actNormalResp.extras.containsKey(ACT_DIS_PRIORITY_KEY)) {
            priority = actNormalResp.extras.get(ACT_DIS_PRIORITY_KEY).longValue();
        }
        if (actNormalResp.extras.get("topSid") != null && actNormalResp.extras.get("subSid") != null) {
            Logger2.info(this, "if is same channel by topid and sid");
            if (!isSameChannel(actNormalResp.extras.get("topSid").longValue(), actNormalResp.extras.get("subSid").longValue()))
                return;
        }

        String url = actNormalResp.info.get("newActUrl");
        boolean enabled = actNormalResp.enabled.equals(new Uint32(1));
        String phoneMessage = actNormalResp.message;
        String actName = actNormalResp.tags.get("tag_ActName");
        if (!StringUtils.isEmpty(actName) && !enabled) {
            notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{actName});
        }
        if (!(StringUtils.isEmpty(url) || StringUtils.isEmpty(actName))) {
            int isShowComboBar = actNormalResp.extras.get("isShowComboBar") == null ? 0 : actNormalResp.extras.get("isShowComboBar").intValue();

            if (isShowComboBar == 0) {
                notifyClients(IWebViewClient.class, "closeCombo", new Object[]{});
            } else {
                notifyClients(IWebViewClient.class, "showCombo", new Object[]{});
            }

            if (enabled) {
                if (!Logger2.isDebugDisabled())
                    Logger2.debug(this, "webviewcontrol, this is nomal web url:" + url + ",this message is:" + phoneMessage + ", this actName is:" + actName + "," + "p=" + priority);
                notifyClients(IWebViewClient.class, "startWebByActId", new Object[]{url, phoneMessage, actName, false, false, priority, ACT_FROM_KEYS[1]});
            } else {
                notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{actName});
            }
        }
    }

    /**
     * 处理新的活动回调
     *
     * @param proto
     */
    private void handleNewNormalAct(IEntProtocol proto) {
        // Identical to handleNormalAct except for the debug text and the from key at index 2.
        ActNewNormalResp actNewNormalResp = (ActNewNormalResp) proto;
        long priority = 0;
        if (actNewNormalResp != null && actNewNormalResp.extras != null
                && actNewNormalResp.extras.containsKey(ACT_DIS_PRIORITY_KEY)) {
            priority = actNewNormalResp.extras.get(ACT_DIS_PRIORITY_KEY).longValue();
        }
        if (actNewNormalResp.extras.get("topSid") != null && actNewNormalResp.extras.get("subSid") != null) {
            Logger2.info(this, "if is same channel by topid and sid");
            if (!isSameChannel(actNewNormalResp.extras.get("topSid").longValue(), actNewNormalResp.extras.get("subSid").longValue()))
                return;
        }
        String url = actNewNormalResp.info.get("newActUrl");
        boolean enabled = actNewNormalResp.enabled.equals(new Uint32(1));
        String phoneMessage = actNewNormalResp.message;
        String actName = actNewNormalResp.tags.get("tag_ActName");
        if (!StringUtils.isEmpty(actName) && !enabled) {
            notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{actName});
        }
        if (!(StringUtils.isEmpty(url) || StringUtils.isEmpty(actName))) {
            int isShowComboBar = actNewNormalResp.extras.get("isShowComboBar") == null ? 0 : actNewNormalResp.extras.get("isShowComboBar").intValue();

            if (isShowComboBar == 0) {
                notifyClients(IWebViewClient.class, "closeCombo", new Object[]{});
            } else {
                notifyClients(IWebViewClient.class, "showCombo", new Object[]{});
            }

            if (enabled) {
                if (!Logger2.isDebugDisabled())
                    Logger2.debug(this, "webviewcontrol, this is new nomal web url:" + url + ",this message is:" + phoneMessage + ", this actName is:" + actName + "," + "p=" + priority);
                notifyClients(IWebViewClient.class, "startWebByActId", new Object[]{url, phoneMessage, actName, false, false, priority, ACT_FROM_KEYS[2]});
            } else {
                notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{actName});
            }
        }
    }

    /**
     * Here the extras are strings, so the ids and the priority are parsed with
     * StringUtil.parseLong. The packet is accepted when the extras are empty, when either id is
     * missing, or when both ids match the current channel. After that, the page URL and the name
     * must both be present for anything to happen.
     */
    private void handleCompetAck(IEntProtocol proto) {
        CompetAckResp compet = (CompetAckResp) proto;
        boolean enabled = compet.enabled.equals(new Uint32(1));
        int timeout = compet.timeout.intValue();
        String message = compet.message;
        long priority = 0;
        if (compet != null && compet.extras != null
                && compet.extras.containsKey(ACT_DIS_PRIORITY_KEY)) {
            priority = StringUtil.parseLong(compet.extras.get(ACT_DIS_PRIORITY_KEY));
        }
        // Example: with topcid "100" and subcid "200" while the current channel is 100/201,
        // isSameChannel returns false and the whole packet is dropped. Without a subcid, the
        // packet is accepted for any channel.
        if (StringUtils.isEmpty(compet.extras) || StringUtils.isEmpty(compet.extras.get("topcid")) || StringUtils.isEmpty(compet.extras.get("subcid"))
                || isSameChannel(StringUtil.parseLong(compet.extras.get("topcid")), StringUtil.parseLong(compet.extras.get("subcid")))) {
            String newActUrl = compet.extras.get("newActUrl");
            String actName = compet.extras.get("tag_ActName");
            if (!(StringUtils.isEmpty(newActUrl) || StringUtils.isEmpty(actName))) {
                if (enabled) {
                    CompetAct competAct = new CompetAct();
                    competAct.url = newActUrl;
                    competAct.message = message;
                    String actId = compet.extras.get("tag_ActId");
                    // actName is already known to be non-empty here. So tagInfo is attached only
                    // when tag_ActId is non-empty too, and is left null otherwise.
                    if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId)) {
                        competAct.tagInfo = new MobileActTagInfo(actName, actId);
                    }
                    // The message update is sent only when a page is already open and locked, so a
                    // brand-new page does not first receive an update call.
                    if (currentCompetAct != null && !competAvailable) {
                        notifyClients(IWebViewClient.class, "updateCompetRevenueAct", new Object[]{message, actName});
                    }
                    // A repeated enabled acknowledgement replaces the stored act and name, but the
                    // timer keeps its first deadline.
                    currentCompetAct = competAct;
                    currentCompetActName = actName;
                    // competAvailable works as a lock. Only the first enabled acknowledgement
                    // after it is released starts the timer and opens a page.
                    if (competAvailable) {
                        competAvailable = false;
                        startCompetTimer(timeout);
                        if (!Logger2.isDebugDisabled())
                            Logger2.debug(this, "webviewcontrol, this is new compet web url:" + newActUrl + ",this message is:" + message + ", this actName is:" + actName + "," + "p=" + priority);
                        notifyClients(IWebViewClient.class, "startWebByActId", new Object[]{newActUrl, message, actName, true, false, priority, ACT_FROM_KEYS[3]});
                    }
                } else {
                    // A disabled acknowledgement releases the lock but leaves the page open. The
                    // page then closes through the restarted timer or through a stop push.
                    competAvailable = true;
                    if (currentCompetAct != null) {
                        // The pending close is removed first, so only the new deadline stays
                        // queued. For example, a timeout of 10 moves the close to 25 seconds from
                        // now.
                        if (competTimeoutTask != null && competHandler != null)
                            competHandler.removeCallbacks(competTimeoutTask);
                        startCompetTimer(timeout);
                        if (message != null && message.trim().length() > 0) {
                            notifyClients(IWebViewClient.class, "updateCompetRevenueAct", new Object[]{message, actName});
                        }
                    }
                }
            }
        }
    }

    /**
     * mobcli 的互动名字id 与勋章的处理
     *
     * @param proto
     */
    private void handleMedalInfo(IEntProtocol proto) {
        // The map is cleared first, so a reply without an actId leaves it empty. medalUrl and
        // medalId are copied as they are and may be null.
        MedalResp medalResp = (MedalResp) proto;
        medalInfo.clear();
        if (!StringUtils.isEmpty(medalResp.info.get("actId"))) {
            medalInfo.put("actId", medalResp.info.get("actId"));
            medalInfo.put("medalUrl", medalResp.info.get("medalUrl"));
            medalInfo.put("medalId", medalResp.info.get("medalId"));
        }
    }


    /**
     * 服务器推送的地址更新
     *
     * @param proto
     */
    private void handleRevenueActUpdate(IEntProtocol proto) {
        // Stores the pushed URL as the message of a known act, which getRevenueActUrl then
        // returns. updateRevenueAct is sent only while no single-compet page is open.
        ActUrlResp actUrlPush = (ActUrlResp) proto;
        MobileActTagInfo tagInfo = null;
        if (!StringUtils.isEmpty(actUrlPush.tags)) {
            String actName = actUrlPush.tags.get("tag_ActName");
            String actId = actUrlPush.tags.get("tag_ActId");

            if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId))
                tagInfo = new MobileActTagInfo(actName, actId);
        }
        if (tagInfo != null) {
            // The lookup uses the composed actTag, not the bare name, so entries must be keyed the
            // same way.
            CompetAct act = revenueActs.get(tagInfo.actTag);
            if (act != null) {
                act.message = actUrlPush.url;
            }
        }
        if (!hasCompetAct()) {
            notifyClients(IChannelRevenueClient.class, "updateRevenueAct", new Object[]{actUrlPush.url, tagInfo.actTag});
        }
    }

    /**
     * 处理解析地址
     *
     * @param proto
     */
    private void handleActResolveResp(IEntProtocol proto) {
        // Unlike handleActUrlResp and handleActTagResp, this handler passes the composed actTag as
        // the second resWebToServer argument, not the bare name.
        ActResolveResp actResolveResp = (ActResolveResp) proto;
        MobileActTagInfo tagInfo = null;
        if (!StringUtils.isEmpty(actResolveResp.tags)) {
            String actName = actResolveResp.tags.get("tag_ActName");
            String actId = actResolveResp.tags.get("tag_ActId");
            if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId))
                tagInfo = new MobileActTagInfo(actName, actId);
        }
        if (tagInfo != null)
            notifyClients(IWebViewClient.class, "resWebToServer", new Object[]{actResolveResp.url, tagInfo.actTag});
    }

    /**
     * 更新地址的处理
     *
     * @param proto
     */
    private void handleActUrlResp(IEntProtocol proto) {
        // Forwards the bare name, and only when both the name and the id are present.
        ActUrlResp actUrlResp = (ActUrlResp) proto;
        if (!StringUtils.isEmpty(actUrlResp.tags)) {
            String actName = actUrlResp.tags.get("tag_ActName");
            String actId = actUrlResp.tags.get("tag_ActId");
            if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId))
                notifyClients(IWebViewClient.class, "resWebToServer", new Object[]{actUrlResp.url, actName});
        }

    }

    /**
     * 处理新的推送的广播处理
     *
     * @param proto
     */
    private void handleActTagResp(IEntProtocol proto) {
        // Same check and the same bare-name argument as handleActUrlResp, applied to a tag push.
        ActTagResp actTagResp = (ActTagResp) proto;
        if (!StringUtils.isEmpty(actTagResp.tags)) {
            String actName = actTagResp.tags.get("tag_ActName");
            String actId = actTagResp.tags.get("tag_ActId");
            if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId))
                notifyClients(IWebViewClient.class, "resWebToServer", new Object[]{actTagResp.url, actName});
        }
    }

    /**
     * 处理广播的地址
     *
     * @param proto
     */
    private void handleActBroadcast(IEntProtocol proto) {
        // Like handleActResolveResp, this handler forwards the composed actTag when both tag
        // values are present.
        ActBroadcastResp actBroadcastPush = (ActBroadcastResp) proto;
        MobileActTagInfo tagInfo = null;
        if (!StringUtils.isEmpty(actBroadcastPush.tags)) {
            String actName = actBroadcastPush.tags.get("tag_ActName");
            String actId = actBroadcastPush.tags.get("tag_ActId");

            if (!StringUtils.isEmpty(actName) && !StringUtils.isEmpty(actId))
                tagInfo = new MobileActTagInfo(actName, actId);
        }
        if (tagInfo != null)
            notifyClients(IWebViewClient.class, "resWebToServer", new Object[]{actBroadcastPush.url, tagInfo.actTag});
    }

    /**
     * 处理全服广播的问题
     *
     * @param proto
     */
    private void handleQuanfuBroadcast(IEntProtocol proto) {
        // The packet is always logged, but it is passed to revenue clients only while the channel
        // state is In_Channel.
        QuanfuBroadcast broadcast = (QuanfuBroadcast) proto;
        if (!Logger2.isDebugDisabled())
            Logger2.debug("yChannelRevenue", "[channel].[actionProtocol].[onCommonBC] url = " + broadcast.url + ", jsonStr = " + broadcast.json);

        if (ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel)
            notifyClients(IChannelRevenueClient.class, "onQuanfuBroadcast", new Object[]{broadcast.url, broadcast.json});
    }

    /**
     * 讨论结束
     *
     * @param proto
     */
    private void handleCompetStop(IEntProtocol proto) {
        // A stop push is ignored when no single-compet page is open. Only result 0 closes the
        // page; any other result leaves it open.
        if (currentCompetAct == null)
            return;
        CompetStopPush stopPush = (CompetStopPush) proto;
        if (stopPush.result.equals(new Uint32(0)))
            closeCompetAct();
    }

    @Override
    public void closeCompetAct() {
        competAvailable = true;
        if (competTimeoutTask != null && competHandler != null)
            competHandler.removeCallbacks(competTimeoutTask);
        competTimeoutTask = null;
        competHandler = null;
        if (currentCompetAct != null) {
            Logger2.info(this, "webviewcontrol is need to close some web");
            // The name is the bare act name that handleCompetAck used to open the page.
            notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{currentCompetActName});
            currentCompetAct = null;
        }
    }

    /**
     * 开始计算互动时间，开始讨论之后多少秒后需要控制互动结束问题
     *
     * @param timeout
     */
    private void startCompetTimer(int timeout) {
        if (!Logger2.isErrorDisabled())
            Logger2.error("yChannelRevenue", "[channel].[actionProtocol].[startCompetTime][webviewcontrol]");
        if (competTimeoutTask == null)
            competTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (!Logger2.isErrorDisabled())
                        Logger2.error("yChannelRevenue", "[channel].[actionProtocol].[startCompetTime] time over[webviewcontrol]");
                    closeCompetAct();
                }
            };
        if (competHandler == null)
            competHandler = new UiHandler(Looper.getMainLooper());
        // The delay is the server timeout plus a 15-second margin, in milliseconds. For example, a
        // timeout of 60 gives 75000 ms, and a timeout of 0 still gives 15000 ms.
        competHandler.postDelayed(competTimeoutTask, (timeout + 15) * 1000);
    }

    /**
     * 是否有讨论
     *
     * @return
     */
    private boolean hasCompetAct() {
        // True exactly while a single-compet page is recorded.
        return currentCompetAct != null;
    }

    /**
     * 判断是否为当前所在频道
     *
     * @param topSid
     * @param subSid
     * @return
     */
    private boolean isSameChannel(long topSid, long subSid) {
        // Both ids must equal the current channel's topSid and subSid. For example, 100/200
        // against a current 100/201 gives false.
        if (!Logger2.isDebugDisabled())
            Logger2.debug("yChannelRevenue", "topSid = " + topSid + ", subSid = " + subSid + ", curTopSid=" + ICoreManagerBase.getChannelCore().getChannelInfo().topSid + ", curSubSid=" + ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
        boolean same = false;
        if (topSid == ICoreManagerBase.getChannelCore().getChannelInfo().topSid && subSid == ICoreManagerBase.getChannelCore().getChannelInfo().subSid)
            same = true;
        return same;
    }

    @Override
    public Map<String, String> getMedalInfo() {
        // Returns the live map, not a copy.
        return medalInfo;
    }

    @Override
    public void clearRevenueActs() {
        revenueActs.clear();
    }

    @Override
    public Map<String, CompetAct> getRevenueActs() {
        return revenueActs;
    }

    @Override
    public String getRevenueActUrl(String actTag) {
        // Returns the act's message field, which handleRevenueActUpdate fills with the pushed URL.
        // It returns null for a null tag, an unknown tag or a null entry.
        return actTag != null && revenueActs != null && revenueActs.containsKey(actTag) && revenueActs.get(actTag) != null ? revenueActs.get(actTag).message : null;
    }

    /**
     * Has no effect in this class.
     */
    @Override
    public void setRevenueActEnabled(boolean enabled) {
    }

    @Override
    public CompetAct getCurrentCompetAct() {
        return currentCompetAct;
    }


    /**
     * True from the first enabled team response until a disabled response or closeTeamCompet. It
     * decides whether the next enabled response opens a page or only updates it.
     */
    private boolean teamCompetRunning = false;
    /**
     * An empty string means no team page is open. The stop and notice handlers return early on it,
     * and closeTeamCompet resets the name to empty.
     */
    private String teamCompetActName = "";
    /**
     * Created lazily by startTeamCompetTimer and dropped by closeTeamCompet, in the same way as
     * the single-compet handler.
     */
    private Handler teamHandler = null;
    private Runnable teamTimeoutTask = null;

    @Override
    public void requestTeamCompet(long topSid, long subSid, boolean isLogin) {
        TeamCompetRequest teamCompetRequest = new TeamCompetRequest();
        teamCompetRequest.source = isLogin ? "mobileLogin" : "mobileReq";
        teamCompetRequest.topSid = Uint32.toUInt(topSid);
        teamCompetRequest.subSid = Uint32.toUInt(subSid);
        sendEntRequest(teamCompetRequest);
    }

    /**
     * The URL comes from the response itself, but the name, the ids and the priority come from the
     * string extras. The channel filter is the same as in handleCompetAck. The response must carry
     * a URL and a name to have any effect.
     */
    private void handleTeamCompetResp(IEntProtocol proto) {
        if (!Logger2.isDebugDisabled())
            Logger2.debug(this, "enter team compet resp");
        TeamCompetResp teamCompetResp = (TeamCompetResp) proto;
        boolean enabled = teamCompetResp.enabled.equals(new Uint32(1));
        int timeout = teamCompetResp.timeout.intValue();
        String newActUrl = teamCompetResp.url;
        String competMessage = teamCompetResp.message;
        long priority = 0;
        if (teamCompetResp != null && teamCompetResp.extras != null
                && teamCompetResp.extras.containsKey(ACT_DIS_PRIORITY_KEY)) {
            priority = StringUtil.parseLong(teamCompetResp.extras.get(ACT_DIS_PRIORITY_KEY));
        }
        if (StringUtils.isEmpty(teamCompetResp.extras) || StringUtils.isEmpty(teamCompetResp.extras.get("topcid")) || StringUtils.isEmpty(teamCompetResp.extras.get("subcid"))
                || isSameChannel(StringUtil.parseLong(teamCompetResp.extras.get("topcid")), StringUtil.parseLong(teamCompetResp.extras.get("subcid")))) {
            String actName = teamCompetResp.extras.get("tag_ActName");
            if (!(StringUtils.isEmpty(newActUrl) || StringUtils.isEmpty(actName))) {
                if (enabled) {
                    // The name is recorded before the running check, so a later enabled response
                    // replaces the name that will eventually be closed.
                    teamCompetActName = actName;
                    if (teamCompetRunning) {
                        notifyClients(IWebViewClient.class, "updateCompetRevenueAct", new Object[]{competMessage, actName});
                    } else {
                        teamCompetRunning = true;
                        startTeamCompetTimer(timeout);
                        if (!Logger2.isDebugDisabled())
                            Logger2.debug(this, "webviewcontrol, this is new team compet web url:" + newActUrl + ",this message is:" + competMessage + ", this actName is:" + actName + "," + "p=" + priority);
                        // The page opens with the fourth argument true and the from key at index
                        // 4.
                        notifyClients(IWebViewClient.class, "startWebByActId", new Object[]{newActUrl, competMessage, actName, true, false, priority, ACT_FROM_KEYS[4]});
                    }
                    // When a "public" extra is present, the whole extras map is sent as a team
                    // notice of kind 0. handleTeamCompetNotice sends its own notices as kind 1.
                    if (teamCompetResp.extras.get("public") != null) {
                        notifyClients(IWebViewClient.class, "addTeamCompetNotice", new Object[]{teamCompetResp.extras,0});

                    }

                } else {
                    // A disabled response stops the updates-versus-open choice, but a recorded
                    // page stays open. Its timer is reposted with the new timeout so it can still
                    // close.
                    teamCompetRunning = false;
                    if (!"".equals(teamCompetActName)) {
                        if (teamTimeoutTask != null && teamHandler != null)
                            teamHandler.removeCallbacks(teamTimeoutTask);
                        startTeamCompetTimer(timeout);
                        if (competMessage != null && competMessage.trim().length() > 0) {
                            notifyClients(IWebViewClient.class, "updateCompetRevenueAct", new Object[]{competMessage, actName});
                        }
                    }
                }
            }
        }

    }

    /**
     * 开始计算互动时间，开始讨论之后多少秒后需要控制互动结束问题
     *
     * @param timeout
     */
    private void startTeamCompetTimer(int timeout) {
        if (!Logger2.isDebugDisabled())
            Logger2.debug(this, "start team compet time count");
        if (teamTimeoutTask == null)
            teamTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (!Logger2.isDebugDisabled())
                        Logger2.debug(this, "team compet is over by runnable:" + teamCompetActName);
                    closeTeamCompet();
                }
            };
        if (teamHandler == null)
            teamHandler = new UiHandler(Looper.getMainLooper());
        teamHandler.postDelayed(teamTimeoutTask, (timeout + 15) * 1000);
    }

    @Override
    public void closeTeamCompet() {
        teamCompetRunning = false;
        if (teamTimeoutTask != null && teamHandler != null)
            teamHandler.removeCallbacks(teamTimeoutTask);
        teamTimeoutTask = null;
        teamHandler = null;
        if (!"".equals(teamCompetActName)) {
            if (!Logger2.isDebugDisabled())
                Logger2.debug(this, "team compet is closeing:" + teamCompetActName);
            notifyClients(IWebViewClient.class, "closeWebByactId", new Object[]{teamCompetActName});
            teamCompetActName = "";
        }
    }

    /**
     * Ignored when no team page is recorded. Only result 0 closes the page.
     */
    private void handleTeamCompetStop(IEntProtocol protocol) {
        if (!Logger2.isDebugDisabled())
            Logger2.debug(this, "team compet need stop");
        if ("".equals(teamCompetActName)) {
            return;
        }
        TeamCompetStopPush teamCompetStopPush = (TeamCompetStopPush) protocol;
        if (teamCompetStopPush.result.equals(new Uint32(0))) {
            closeTeamCompet();
        }

    }

    /**
     * Used only while a team page is recorded and only for result 0. The Uint fields are turned
     * into strings with toString before the map is sent as a kind-1 notice.
     */
    private void handleTeamCompetNotice(IEntProtocol protocol) {
        if (!Logger2.isDebugDisabled())
            Logger2.debug(this, "team compet tiren start");
        if ("".equals(teamCompetActName)) {
            if (!Logger2.isDebugDisabled())
                Logger2.debug(this, "team compet is not running");
            return;
        }
        TeamCompetNoticePush teamCompetNoticePush = (TeamCompetNoticePush) protocol;
        if (teamCompetNoticePush.result.equals(new Uint32(0))) {
            Map<String, String> notice = new HashMap<String, String>();
            notice.put("fromId", teamCompetNoticePush.fromId.toString());
            notice.put("giftIcon", teamCompetNoticePush.giftIcon);
            notice.put("kickNum", teamCompetNoticePush.kickNum.toString());
            notice.put("giftNum", teamCompetNoticePush.giftNum.toString());
            notice.put("nickname", teamCompetNoticePush.nickname);
            notifyClients(IWebViewClient.class, "addTeamCompetNotice", new Object[]{notice,1});

        }

    }
}
