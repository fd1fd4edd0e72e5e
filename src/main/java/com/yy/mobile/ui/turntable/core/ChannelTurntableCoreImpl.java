/*
 * Sends turntable requests over the entertainment channel and routes the replies to UI listeners
 * and script callbacks. Each query method builds a map of string extras and passes it, with a
 * secondary id, to queryCommonTurnTable, which wraps them in one TurnTableReq. Replies return
 * through onReceive, which filters by service id and response URI and then switches on
 * secondaryId2. Known ids are parsed and broadcast to IChannelTurntableClient listeners, and the
 * rest go to script callbacks registered by command key. Entry state lives in the static
 * TurnTableManager, which entry replies update and logout or kick-off clears.
 */
package com.yy.mobile.ui.turntable.core;

import android.support.v4.util.ArrayMap;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.turntable.info.TurnTableLottoryInfo;
import com.yy.mobile.util.NumberUtils;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.channel.userinterfaceQueue.DelayedMessageQueue;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTurntableCoreImpl extends AbstractBaseCore implements IChannelTurntableCore {

    private static final String LOG_TAG = "IChannelTurntableCoreImpl";

    /**
     * Registering as a client makes the CoreEvent methods below receive events. Both maps are
     * created here because onQueryTurnTableCommon and unregisterJSCommand use them without null
     * checks.
     */
    public ChannelTurntableCoreImpl() {
        ICoreManagerBase.addClient(this);
        TurnTableProtocols.registerProtocols();
        jsCallbackMap = new ArrayMap<>();
        jsBroadCastMap = new ArrayMap<>();
    }

    /**
     * Builds a single request in which onlyKey and secondaryId come from the arguments and the
     * platform field is set to 4. The extras map is attached only when it is non-null, so a null
     * map leaves the request's default extras in place.
     */
    public void queryCommonTurnTable(String onlyKey, int platform, long secondaryId, Map<String, String> extendInfo) {
        TurnTableProtocols.TurnTableReq ptTurnAbleReq = new TurnTableProtocols.TurnTableReq();
        ptTurnAbleReq.onlyKey = onlyKey;
        ptTurnAbleReq.platform = new Uint32(4);
        ptTurnAbleReq.secondaryId = new Uint32(secondaryId);

        if (extendInfo != null)
            ptTurnAbleReq.extendInfo = extendInfo;

        sendEntRequest(ptTurnAbleReq);
        if (!Logger.isDebugLogDisabled())
            Logger.debug(LOG_TAG, "queryCommonTurnTable ptTurnAbleReq==" + ptTurnAbleReq, new Object[0]);
    }

    @Override
    public void queryTurnTableEntry() {
        Map<String, String> extendInfo = new HashMap<>();
        // frontVersion is the cfg_version that TurnTableManager.updateEntryInfo last stored ("0"
        // until one arrives), so the server learns which entry config the client already holds.
        extendInfo.put("front_version", TurnTableManager.frontVersion);
        extendInfo.put("version", "5");
        queryCommonTurnTable("", 4, 41L, extendInfo);
    }

    @Override
    public void queryFastTimes(int times, long cost, int costType) {
        Map<String, String> extendInfo = new HashMap<>();
        // Each value is sent as a decimal string, so times 10, cost 500 and costType 1 become
        // "10", "500" and "1". parseLotteryUniversal reads the same three keys back from replies.
        extendInfo.put("fast_times", String.valueOf(times));
        extendInfo.put("money_num", String.valueOf(cost));
        extendInfo.put("cost_type", String.valueOf(costType));
        queryCommonTurnTable("", 4, 22L, extendInfo);
    }

    @Override
    public void queryTurnTableToken() {
        Map<String, String> extendInfo = new HashMap<>();
        extendInfo.put("ip", "");
        extendInfo.put("version", "5");
        // sugg_token is added only when the user is logged in and the link core returns a non-null
        // token. Otherwise the request goes without that key, and ip is always sent empty.
        if (ICoreManagerBase.getAuthCore().isLogined()) {
            IChannelLinkCore core = ICoreManagerBase.getCore(IChannelLinkCore.class);
            String token = core.getSuggestToken();
            if (token != null)
                extendInfo.put("sugg_token", token);
        }

        queryCommonTurnTable("", 4, 14L, extendInfo);
    }

    @Override
    public void queryTurnTableProps() {
        Map<String, String> extendInfo = new HashMap<>();
        extendInfo.put("version", "5");
        queryCommonTurnTable("", 4, 10L, extendInfo);
    }

    @Override
    public void queryTurnTableGiftList() {
        Map<String, String> extendInfo = new HashMap<>();
        queryCommonTurnTable("", 4, 12L, extendInfo);
    }

    public void queryTurnTableLuckyList() {
        Map<String, String> extendInfo = new HashMap<>();
        queryCommonTurnTable("", 4, 16L, extendInfo);
    }

    @Override
    public void grabTreasure(String treasureid, String sourcegiftid) {
        Map<String, String> extendInfo = new HashMap<>();
        extendInfo.put("treasure_id", treasureid);
        extendInfo.put("gift_id", sourcegiftid);
        extendInfo.put("usr_id", "");
        queryCommonTurnTable("", 4, 19L, extendInfo);
    }

    /**
     * Only replies matching both the turntable service id and the response URI reach the cast
     * below. Any secondaryId2 without a case is passed to the registered script callbacks.
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol data) {
        if (data.getServiceId().equals(TurnTableProtocols.TurnTableServiceIds.SERVICE_ID)) {
            if (data.getUri().equals(TurnTableProtocols.TurnTableResp.RESPONSE_URI)) {
                TurnTableProtocols.TurnTableResp p = (TurnTableProtocols.TurnTableResp) data;
                if (!Logger.isDebugLogDisabled())
                    Logger.debug(LOG_TAG, "PTTurnAbleRsp==" + p, new Object[0]);

                // Cases 23, 42 and 15 pass result to listeners as an int, while the others pass it
                // as a long. Listener signatures therefore differ by case.
                switch (p.secondaryId2.intValue()) {
                    case 23:
                        parseLotteryUniversal(p);
                        break;
                    case 42:
                        parseEnterInfo(p);
                        break;
                    case 15:
                        parseLottery(p);
                        break;
                    case 11:
                        parseTools(p);
                        break;
                    case 13:
                        parseWinBroadcast(p);
                        break;
                    case 17:
                        parseGiftList(p);
                        break;
                    case 18:
                        parseStartGrabTreasure(p);
                        break;
                    case 20:
                        parseGrabChest(p);
                        break;
                    case 21:
                        parseAnchorSpecialGift(p);
                        break;
                    case 26:
                        parseFullServiceAnnouncement(p);
                        break;
                    case 29:
                        parseLuckyList(p);
                        break;
                    case 48:
                        parseRechargeEffect(p);
                        break;
                    default:
                        onQueryTurnTableCommon(p);
                        break;
                }
            }

        }
    }

    private void parseEnterInfo(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseEnterInfo = " + p.toString(), new Object[0]);

        // The shared static entryInfo is merged before notifying, so listeners receive the updated
        // object. The same instance is passed on every call.
        TurnTableManager.updateEntryInfo(p.extendInfo2);

        notifyClients(IChannelTurntableClient.class, "onQueryTurnTableEntry", new Object[]{p.result.intValue(), TurnTableManager.entryInfo});
    }

    private void parseLotteryUniversal(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseLotteryUniversal = " + p.toString(), new Object[0]);

        // extendInfo2 must be non-null here, because get is called on it directly. The three
        // extras are turned from strings into ints before the notification.
        notifyClients(IChannelTurntableClient.class, "onFastTimes", new Object[]{p.result.intValue(),
                NumberUtils.safeParseInt(p.extendInfo2.get("fast_times")),
                NumberUtils.safeParseInt(p.extendInfo2.get("money_num")),
                NumberUtils.safeParseInt(p.extendInfo2.get("cost_type"))});
    }

    private void parseLottery(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseLottery = " + p.toString(), new Object[0]);

        // The gift list is refreshed only for a logged-in user. That request is sent before
        // listeners hear of the lottery result.
        if (LoginUtil.isLoggedIn()) {
            GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
            giftCore.requestGiftList();
        }

        // The result code and the extras are combined into one TurnTableLotteryResult, so
        // onLottery gets a single argument instead of the three passed by the forwarding parsers.
        TurnTableLotteryResult lottoryResult = TurnTableLotteryResult.parseLotteryResult(p.result.intValue(), p.extendInfo2);
        notifyClients(IChannelTurntableClient.class, "onLottery", new Object[]{lottoryResult});
    }

    /**
     * This parser and the forwarding parsers below it pass result as a long, along with the raw
     * extendInfo2 and otherList. They read none of the fields, and only the client method name
     * differs between them.
     */
    private void parseTools(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseTools = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTurnTablePropsList", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseWinBroadcast(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseTools = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTurnTableWinBroadcast", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseGiftList(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseGiftList = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTurnTableGiftList", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseStartGrabTreasure(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseStartGrabtreasure = " + p.toString(), new Object[0]);

        // Only gift ids "5170", "401" and "402" are queued. Any other id is dropped with no
        // notification. gift_id must be non-null, or equals throws.
        TurnTableLottoryInfo lottoryInfo = new TurnTableLottoryInfo(p.extendInfo2);
        if (lottoryInfo.gift_id.equals("5170") ||
                lottoryInfo.gift_id.equals("401") ||
                lottoryInfo.gift_id.equals("402")) {

            QueueMessage message = new QueueMessage();
            // The delay is 8 * 1000 = 8000. The message goes to the shared queue named
            // ballon_biggift rather than to the turntable listeners, so only that queue's consumer
            // sees lottoryInfo.
            message.delay = (long)(8 * 1000);
            message.data = lottoryInfo;

            QueueRegistry.getQueue("ballon_biggift").enqueue(message);
        }
    }

    private void parseGrabChest(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseGrabtreasure = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTurnTableGrabChest", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseAnchorSpecialGift(TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseGrabtreasure = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTurnTableAnchorSpecialGift", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseFullServiceAnnouncement (TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseGrabtreasure = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTrunTableFullServiceAnnouncement", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseLuckyList (TurnTableProtocols.TurnTableResp p) {
        if (!Logger.isDebugLogDisabled())
            Logger.debug(this, "parseLuckyListCase = " + p.toString(), new Object[0]);

        notifyClients(IChannelTurntableClient.class, "onQueryTrunTableLuckyList", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    private void parseRechargeEffect (TurnTableProtocols.TurnTableResp p) {
        notifyClients(IChannelTurntableClient.class, "onRechargeTurnTableEffect", new Object[]{p.result.longValue(), p.extendInfo2, p.otherList});
    }

    /**
     * Both maps are keyed by the expected reply's secondaryId2.toString(). jsCallbackMap holds
     * one-shot callbacks that are removed after the first matching reply. jsBroadCastMap keeps its
     * callbacks until they are unregistered or cleared.
     */
    private ArrayMap<String, IApiModule.IJsCallback> jsCallbackMap, jsBroadCastMap;

    public void registerJSCommand(String command, IApiModule.IJsCallback callback) {
        if (jsCallbackMap != null) {
            if (!Logger.isDebugLogDisabled()) {
                Logger.debug(LOG_TAG, "registerJSCommand key=%s", new Object[]{command});
            }
            // Registering a command that is already present replaces the earlier callback, so only
            // the latest one fires.
            jsCallbackMap.put(command, callback);
        }
    }

    public void registerJSBroadCastCommand(String command, IApiModule.IJsCallback callback) {
        if (jsBroadCastMap != null) {
            if (!Logger.isDebugLogDisabled()) {
                Logger.debug(LOG_TAG, "registerJSBroadCastCommand key=%s", new Object[]{command});
            }
            jsBroadCastMap.put(command, callback);
        }
    }

    /**
     * The command is removed from both maps, so a key registered as both one-shot and broadcast is
     * dropped in one call. An unknown key changes nothing.
     */
    public void unregisterJSCommand(String command) {
        if (jsBroadCastMap.containsKey(command)) {
            if (!Logger.isDebugLogDisabled()) {
                Logger.debug(LOG_TAG, "unRegisterJSBroadCastCommand mJsBroadCastMap key=%s", new Object[]{command});
            }
            jsBroadCastMap.remove(command);
        }
        if (jsCallbackMap.containsKey(command)) {
            if (!Logger.isDebugLogDisabled()) {
                Logger.debug(LOG_TAG, "unRegisterJSBroadCastCommand mJsCallbackMap key=%s", new Object[]{command});
            }
            jsCallbackMap.remove(command);
        }
    }

    /**
     * After clearing, pending one-shot callbacks never fire, and replies for their ids are only
     * logged.
     */
    public void clearJSCommands() {
        if (jsBroadCastMap != null)
            jsBroadCastMap.clear();
        if (jsCallbackMap != null)
            jsCallbackMap.clear();
    }


    /**
     * This method is reached only for ids that the switch in onReceive does not handle. A script
     * therefore cannot intercept an id such as 42, which always goes to its parser.
     */
    private void onQueryTurnTableCommon(TurnTableProtocols.TurnTableResp p) {
        String key = p.secondaryId2.toString();
        if (!Logger.isDebugLogDisabled()) {
            Logger.debug(this, "onQueryTurnTableCommon key=%s", new Object[]{key});
        }
        if (jsCallbackMap.containsKey(key)) {
            IApiModule.IJsCallback callback = jsCallbackMap.get(key);
            // JSONObject.quote wraps the JSON text as an escaped string literal, so the script
            // receives a string to parse rather than an object. Removing the entry afterwards
            // makes the callback one-shot.
            callback.invokeCallback(JSONObject.quote(buildResponseJson(p)));
            jsCallbackMap.remove(key);
        }

        // A key present in both maps fires both callbacks, and each call builds its own JSON text.
        if (jsBroadCastMap.containsKey(key)) {
            IApiModule.IJsCallback callback = jsBroadCastMap.get(key);
            callback.invokeCallback(JSONObject.quote(buildResponseJson(p)));
        }
    }

    /**
     * platform is always 4 and error is always empty. request_extendDic and response_otherList
     * hold JsonUtils.toJson text nested as strings, so the script must parse them a second time.
     * If a JSONException occurs, result stays "", and quote turns that into an empty string
     * literal.
     */
    private String buildResponseJson(TurnTableProtocols.TurnTableResp p) {
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("onlyKey", p.onlyKey2);
            jsonObject.put("platform", 4);
            jsonObject.put("response_id", p.secondaryId2.intValue());
            jsonObject.put("result", p.result.intValue());
            jsonObject.put("error", "");
            jsonObject.put("request_extendDic", JsonUtils.toJson(p.extendInfo2));
            jsonObject.put("response_otherList", JsonUtils.toJson(p.otherList));
            result = jsonObject.toString();

            if (!Logger.isDebugLogDisabled()) {
                Logger.debug(this, "generateJsonString result=%s", new Object[]{result});
            }
        } catch (JSONException e) {
            Logger.error(this, e);
        }
        return result;
    }

    /**
     * This handler and onKickOff clear only the account fields of entryInfo. frontVersion is kept,
     * so the next entry query still sends the last config version.
     */
    @CoreEvent(value = IAuthClient.class)
    public void onLogout() {
        TurnTableManager.clearAccountInfo();
    }

    @CoreEvent(value = IAuthClient.class)
    public void onKickOff(byte[] uidbyte, int reason) {
        TurnTableManager.clearAccountInfo();
    }
}
