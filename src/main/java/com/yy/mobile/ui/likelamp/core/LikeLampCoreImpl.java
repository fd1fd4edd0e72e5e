/*
 * Keeps the client-side like-lamp state and carries every lamp request and response between the UI
 * and the server. Each request method packs its arguments and device fields into a JSON string,
 * sets it on a LampProtocols request and sends it. onReceive picks the handler by module id and
 * command id. The config response is parsed at once into pay lamps, default and hot lamps,
 * quick-bar slots and auto-lamp match rules, and the other responses are parsed on TaskScheduler
 * tasks. Results reach ILikeLampClient listeners as named events, while the config, flags and
 * quick-bar collections stay in fields read by the getters, matchLampId and recordHit. Until a
 * config response has arrived, the pay-lamp lists are empty, lampConfigs is null and matchLampId
 * returns null.
 */
package com.yy.mobile.ui.likelamp.core;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Collections returned by the getters are the live fields, so a caller that changes them changes
 * the state that refreshQuickLamps and recordHit work on.
 */
public class LikeLampCoreImpl extends AbstractBaseCore implements LikeLampCore {
    /**
     * Written in onReceive and read later by loadListTask, so a second list response that arrives
     * before the task runs replaces the first one, and both runs parse the newer payload.
     */
    private String lampListJson;
    /**
     * Null until a config response carries a data array. A response without data keeps the
     * previous list.
     */
    private List<LampConfigInfo> lampConfigs;
    /**
     * Pay-type entries of lampConfigs, in config order. This same instance is cleared and refilled
     * by each config response, so a reference from getPayLamps sees the new contents.
     */
    private List<LampConfigInfo> payLamps = new ArrayList<>();
    /**
     * A lamp from the stored quick ids that found the four quick slots already full. The last such
     * id wins, and refreshQuickLamps moves it to the front of otherLamps.
     */
    private LampConfigInfo pendingSelectedLamp;
    /**
     * The first pay lamp whose isDefault is "1", or null when none is.
     */
    private LampConfigInfo defaultLamp;
    /**
     * The first pay lamp whose isHot is "1". refreshQuickLamps always puts it in quick slot 0 when
     * present.
     */
    private LampConfigInfo hotLamp;
    /**
     * Keys run 0 to size-1 in insertion order, because each put uses the current size as its key.
     * refreshQuickLamps never lets it grow past four entries.
     */
    private ArrayMap<Integer, LampConfigInfo> quickLamps = new ArrayMap<>();
    /**
     * Pay lamps not in quickLamps. With stored quick ids, refreshQuickLamps assigns it a new list,
     * so a reference taken before a refresh can go stale.
     */
    private List<LampConfigInfo> otherLamps = new ArrayList<>();
    /**
     * Set together with hotLamp and reset only by clearPayLamps.
     */
    private boolean hasHotLamp = false;
    /**
     * Turned true when a robot array yields at least one rule. handleLampConfig never sets it back
     * to false.
     */
    private boolean hasMatchRules = false;
    /**
     * Auto-lamp rules keyed by lamp id. A robot array with a repeated id keeps the last rule.
     */
    private Map<String, LampMatchRule> matchRules = new HashMap<>();
    /**
     * Maps each lamp id to the uids that hit it, held as map keys.
     */
    private Map<String, Map<Long, String>> hitRecords = new HashMap<>();
    /**
     * Config id to image URL for every config entry. It is rebuilt only when the config response
     * has a robot array, and it stays null before that.
     */
    private Map<String, String> lampImageUrls;
    private Random random = new Random();
    /**
     * True only when the month-state field isMonthPay reads "1". A response without the field
     * keeps the old value.
     */
    private boolean isMonthPay = false;
    /**
     * Same rule as isMonthPay, for the hadMonthPay field.
     */
    private boolean hadMonthPay = false;
    /**
     * Only changed through setLampEnabled.
     */
    private boolean lampEnabled;
    /**
     * Set by handleTry from status 2, and set to true by any try-upload response that parses.
     */
    private boolean tryActive = false;

    public LikeLampCoreImpl() {
        ICoreManagerBase.addClient(this);
        LampProtocols.registerProtocols();
    }

    /**
     * Only messages whose module id equals the lamp module id are handled, and any command id not
     * listed here is ignored.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        if (entProtocol.getModuleId().equals(LampProtocols.LampCommonCodes.lampModuleId)) {
            if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampRspCommandId)) {
                // The payload goes through a field rather than the Runnable, because loadListTask
                // is one shared instance that reads lampListJson when it runs.
                LampProtocols.LampRsp rsp = (LampProtocols.LampRsp) entProtocol;
                lampListJson = rsp.result;
                TaskScheduler.getInstance().execute(loadListTask, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampMonthStateRspCommandId)) {
                LampProtocols.LampMonthStateRsp rsp = (LampProtocols.LampMonthStateRsp) entProtocol;
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[onReceive],LampMonthStateRsp rsp:" + rsp, new Object[0]);
                }
                // Month state is parsed right away on the calling thread, so isMonthPay and
                // hadMonthPay are updated before onReceive returns.
                handleUserLampState(rsp.jsonStr);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampConfigRspCommandId)) {
                LampProtocols.LampConfigRsp rsp = (LampProtocols.LampConfigRsp) entProtocol;
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[onReceive],LampConfigRsp rsp:" + rsp.result, new Object[0]);
                }
                // The order matters: handleLampConfig rebuilds payLamps and hotLamp,
                // refreshQuickLamps builds the quick bar from them, and only then do listeners get
                // onLampConfig. If the order changed, listeners could read a half-built quick bar.
                handleLampConfig(rsp.result);
                refreshQuickLamps();
                // Listeners get the whole lampConfigs list. It may be null if no config response
                // so far has carried a data array.
                notifyClients(ILikeLampClient.class, "onLampConfig", lampConfigs);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampRenewRspCommandId)) {
                final LampProtocols.LampRenewRsp rsp = (LampProtocols.LampRenewRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The renew, price, active, try, upload, update and buy responses below
                        // all follow the same pattern: the payload is captured as a final local,
                        // parsed on a TaskScheduler task with delay 0, and the parse result is
                        // sent out as a listener event.
                        handleRenew(rsp.result);
                    }
                }, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampAltRenewRspCommandId)) {
                final LampProtocols.LampAltRenewRsp rsp = (LampProtocols.LampAltRenewRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        handleRenewPrice(rsp.result);
                    }
                }, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampActiveRspCommandId)) {
                final LampProtocols.LampActiveRsp rsp = (LampProtocols.LampActiveRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        handleActive(rsp.result);
                    }
                }, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampTryRspCommandId)) {
                final LampProtocols.LampTryRsp rsp = (LampProtocols.LampTryRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        handleTry(rsp.result);
                    }
                }, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampTryUploadRspCommandId)) {
                final LampProtocols.LampTryUploadRsp rsp = (LampProtocols.LampTryUploadRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        handleTryUpload(rsp.result);
                    }
                }, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampNewUpdateRspCommandId)) {
                final LampProtocols.LampNewUpdateRsp rsp = (LampProtocols.LampNewUpdateRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        handleNewUpdate(rsp.result);
                    }
                }, 0);
            } else if (entProtocol.getCommandId().equals(LampProtocols.LampCommandCodes.lampBuyRspCommandId)) {
                final LampProtocols.LampBuyRsp rsp = (LampProtocols.LampBuyRsp) entProtocol;
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Buy responses go through handleRenewResult, which sends the same
                        // onLikeLampRenew event that renew responses send.
                        handleRenewResult(rsp.result);
                    }
                }, 0);
            }
        }
    }

    /**
     * A single Runnable reused for every lamp list response. It reads lampListJson at run time,
     * not at the time it is scheduled.
     */
    Runnable loadListTask = new Runnable() {
        @Override
        public void run() {
            handleLampList(lampListJson);
        }
    };

    /**
     * Booleans go out as 1 or 0. A null String argument leaves its key out, since org.json's put
     * with a null value removes the key. If a put throws, the exception is logged and the fields
     * put so far are still sent.
     */
    @Override
    public void sendFanReport(long fansUid, String fansNick, boolean isFirst, int times,
            String lampConfVer, boolean isMonthPayLamp, String sourceStr, String source,
            boolean isHighChanceUser, String extInfo) {
        LampProtocols.LampReq req = new LampProtocols.LampReq();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fansUid", fansUid);
            jsonObject.put("fansNick", fansNick);
            jsonObject.put("isFirst", isFirst ? 1 : 0);
            jsonObject.put("sourceStr", sourceStr);
            jsonObject.put("times", times);
            jsonObject.put("lampConfVer", lampConfVer);
            jsonObject.put("isMonthPayLamp", isMonthPayLamp ? 1 : 0);
            jsonObject.put("source", source);
            jsonObject.put("isHighChanceUser", isHighChanceUser ? 1 : 0);
            jsonObject.put("extInfo", extInfo);
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        sendEntRequest(req);

    }

    /**
     * Expects a JSON object with a "list" array. If the array is absent, getAsJsonArray returns
     * null and no event fires. Any parse or mapping failure is logged and dropped.
     */
    private void handleLampList(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonArray data = reader.parse(json).getAsJsonObject().getAsJsonArray("list");
            if (data != null) {
                List<LikeLampInfo> lampRspInfos = JsonUtil.parseJsonList(data.toString(),
                        LikeLampInfo.class);
                IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                // The parsed LikeLampInfo list goes out as onLampRsp through IHandlerCore, not
                // through this core's own notifyClients.
                handlerCore.notifyClients(ILikeLampClient.class, "onLampRsp", lampRspInfos);
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * Each field is optional: an absent field is passed to listeners as an empty string, and the
     * cached flag keeps its value. Gson's getAsString turns a numeric 1 into "1", so both 1 and
     * "1" count as true.
     */
    private void handleUserLampState(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                String uid = "";
                String isMonthPay = "";
                String remainDays = "";
                String hadMonthPay = "";
                String expireTime = "";
                if (info.get("uid") != null) {
                    uid = info.get("uid").getAsString();
                }
                if (info.get("isMonthPay") != null) {
                    isMonthPay = info.get("isMonthPay").getAsString();
                    this.isMonthPay = "1".equals(isMonthPay);
                }
                if (info.get("remainDays") != null) {
                    remainDays = info.get("remainDays").getAsString();
                }
                if (info.get("hadMonthPay") != null) {
                    hadMonthPay = info.get("hadMonthPay").getAsString();
                    this.hadMonthPay = "1".equals(hadMonthPay);
                }
                if (info.get("expireTime") != null) {
                    expireTime = info.get("expireTime").getAsString();
                }
                // Two events come from one response. The second one carries only expireTime and
                // remainDays.
                notifyClients(ILikeLampClient.class, "onUserLampState", uid, isMonthPay,
                        remainDays, hadMonthPay);
                notifyClients(ILikeLampClient.class, "onLampMonthState", expireTime, remainDays);
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * The root object may hold data, code, lampConfVer and robot. Any exception, including a
     * missing robot field, is logged, and whatever had been updated by then stays as it is.
     */
    private void handleLampConfig(String json) {
        try {
            JsonParser reader = new JsonParser();
            if (reader.parse(json) != null) {
                JsonObject rootInfo = reader.parse(json).getAsJsonObject();
                JsonArray data = rootInfo.getAsJsonArray("data");

                //上报状态码
                String statusCode = "";
                if (rootInfo.get("code") != null) {
                    statusCode = rootInfo.get("code").getAsString();
                }
                //配置版本号
                String configVer = "";
                if (rootInfo.get("lampConfVer") != null) {
                    configVer = rootInfo.get("lampConfVer").getAsString();
                }
                JsonArray robot = rootInfo.getAsJsonArray("robot");
                // lampConfigs is replaced only when data is present. Otherwise the pay-lamp
                // rebuild below works on the previous response's list.
                if (data != null) {
                    lampConfigs = JsonUtil.parseJsonList(data.toString(), LampConfigInfo.class);
                }
                if (lampConfigs != null) {
                    // Clearing first stops a default or hot lamp from an older config from
                    // surviving a config that has none. pendingSelectedLamp is reset here too.
                    clearPayLamps();
                    for (LampConfigInfo lampConfigInfo : lampConfigs) {
                        // Only entries whose type equals the PAY type become pay lamps. Entries
                        // with a null type are skipped.
                        if (lampConfigInfo.type != null && lampConfigInfo.type.equals(LampConfigInfo.LampType.PAY.getType())) {
                            payLamps.add(lampConfigInfo);
                        }
                    }

                    // The first match wins. For example, if A and B both have isDefault "1",
                    // defaultLamp is A, because A comes first in config order.
                    for (LampConfigInfo lampConfigInfo : payLamps) {
                        if ("1".equals(lampConfigInfo.isDefault)) {
                            defaultLamp = lampConfigInfo;
                            break;
                        }
                    }

                    for (LampConfigInfo lampConfigInfo : payLamps) {
                        if ("1".equals(lampConfigInfo.isHot)) {
                            hotLamp = lampConfigInfo;
                            hasHotLamp = true;
                            break;
                        }
                    }
                }
                // Without a robot array, the previous rules, the image map and hasMatchRules are
                // all kept. With one, all three are rebuilt from this response.
                if (robot != null) {
                    lampImageUrls = new HashMap<>();
                    if (lampConfigs != null && lampConfigs.size() > 0) {
                        for (int i = 0; i < lampConfigs.size(); i++) {
                            lampImageUrls.put(lampConfigs.get(i).id, lampConfigs.get(i).imgurl);
                        }
                    }

                    // A new map replaces the old rules before parsing. An empty robot array
                    // therefore leaves no rules while hasMatchRules keeps its old value.
                    matchRules = new HashMap<>();
                    for (JsonElement type : robot) {
                        JsonObject lampMatchRuleInfo = type.getAsJsonObject();
                        LampMatchRule matchRule = new LampMatchRule();
                        // Each rule needs the id, duration, matchWord, reachNum, showNum and imgId
                        // primitives. If one is absent, getAsJsonPrimitive returns null and the
                        // call on it throws, which stops the loop, leaves matchRules holding the
                        // rules parsed so far and leaves hasMatchRules unchanged.
                        matchRule.lampId = lampMatchRuleInfo.getAsJsonPrimitive("id").getAsString();
                        matchRule.duration = StringUtil.safeParseInt(lampMatchRuleInfo.getAsJsonPrimitive("duration").getAsString());
                        // String.matches tests the whole string, so the .* on both sides make this
                        // a substring test. For example, the word "hi" matches "oh hi there". The
                        // word is inserted as regex text, so its metacharacters keep their regex
                        // meaning.
                        matchRule.matchRegex =
                                ".*" + lampMatchRuleInfo.getAsJsonPrimitive("matchWord").getAsString() + ".*";
                        matchRule.reachNum =
                                StringUtil.safeParseInt(lampMatchRuleInfo.getAsJsonPrimitive("reachNum").getAsString());
                        matchRule.showNum = StringUtil.safeParseInt(lampMatchRuleInfo.getAsJsonPrimitive("showNum").getAsString());
                        // The image comes from the config entry whose id equals imgId. HashMap.get
                        // gives null when no entry has that id.
                        matchRule.imgUrl = lampImageUrls.get(lampMatchRuleInfo.getAsJsonPrimitive("imgId").getAsString());
                        matchRules.put(matchRule.lampId, matchRule);
                    }

                    if (matchRules.size() > 0) {
                        hasMatchRules = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * Resets every piece of state derived from payLamps. lampConfigs, quickLamps and otherLamps
     * are left alone.
     */
    private void clearPayLamps() {
        payLamps.clear();
        pendingSelectedLamp = null;
        defaultLamp = null;
        hotLamp = null;
        hasHotLamp = false;
    }

    /**
     * Returns the lamp id of a rule whose regex matches content, or null when there are no rules
     * or none match. Rules are visited in HashMap order, so when several rules match, config order
     * does not decide which id is returned.
     */
    @Override
    public String matchLampId(String content) {
        if (hasMatchRules) {
            Iterator<String> iterator = matchRules.keySet().iterator();
            while (iterator.hasNext()) {
                LampMatchRule matchRule = matchRules.get(iterator.next());
                if (content.matches(matchRule.matchRegex)) {
                    return matchRule.lampId;
                }
            }
        }
        return null;
    }

    @Override
    public void recordHit(final String lampId, Long uid) {
        // Per lamp id, hitRecords keeps the distinct uids that hit it as map keys; the values
        // are unused placeholders. Repeat hits from one uid count once.
        if (hitRecords.get(lampId) == null) {
            hitRecords.put(lampId, new HashMap<Long, String>());
        }
        hitRecords.get(lampId).put(uid, "");
        // Looked up after recording, so hits on ids without a rule are still stored.
        final LampMatchRule matchRule = matchRules.get(lampId);
        // Fires once the distinct count reaches reachNum, then starts counting again. Example:
        // with reachNum 3, hits from uids 1, 1, 2, 3 fire on the fourth call. A reachNum of 0
        // or less fires on every call, and ids without a rule keep accumulating.
        if (matchRule != null && hitRecords.get(lampId) != null
                && hitRecords.get(lampId).size() >= matchRule.reachNum) {
            hitRecords.get(lampId).clear();
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug("LikeLampMachineControl+auto",
                        matchRule.showNum + ":" + matchRule.imgUrl, new Object[0]);
            }
            // Each firing schedules showNum separate tasks. Each task sends one addLampByMachine
            // event with the same image URL, and a showNum of 0 or less schedules none.
            for (int j = 0; j < matchRule.showNum; j++) {
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Goes through the static ICoreManagerBase.notifyClients. matchRule is
                        // final so the anonymous Runnable can capture it.
                        ICoreManagerBase.notifyClients(ILikeLampClient.class, "addLampByMachine", matchRule.imgUrl);
                    }
                }, 0);
            }
        }
    }

    /**
     * Both longs are converted with Uint32.toUInt into the request's protocol integer fields
     * before sending.
     */
    @Override
    public void sendLampReport(long uid, long no) {
        LampProtocols.FansSendBallotReq req = new LampProtocols.FansSendBallotReq();
        req.anchorUid = Uint32.toUInt(uid);
        req.count = Uint32.toUInt(no);
        sendEntRequest(req);
    }

    /**
     * The uid goes out as a string, with the device source taken from this core's context.
     * onReceive hands the month-state response to handleUserLampState.
     */
    @Override
    public void requestMonthState(long uid) {
        LampProtocols.LampMonthState req = new LampProtocols.LampMonthState();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", String.valueOf(uid));
            jsonObject.put("source", DeviceUtil.getSource(getContext()));
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        sendEntRequest(req);
    }

    /**
     * The config version is always sent as 0. The JSON payload is carried in the request's sid
     * field.
     */
    @Override
    public void requestLampConfig(long sid) {
        LampProtocols.LampConfigReq req = new LampProtocols.LampConfigReq();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lampConfVer", 0);
            jsonObject.put("sid", sid);
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.sid = jsonObject.toString();
        sendEntRequest(req);
    }

    /**
     * Null until a config response has carried data.
     */
    @Override
    public List<LampConfigInfo> getLampConfigs() {
        return lampConfigs;
    }

    /**
     * Null until a config response has carried a robot array.
     */
    @Override
    public Map<String, String> getLampImageUrls() {
        return lampImageUrls;
    }

    /**
     * The same list instance every time, cleared and refilled by each config response.
     */
    @Override
    public List<LampConfigInfo> getPayLamps() {
        return payLamps;
    }

    @Override
    public LampConfigInfo getDefaultLamp() {
        return defaultLamp;
    }

    @Override
    public LampConfigInfo getHotLamp() {
        return hotLamp;
    }

    @Override
    public boolean hasHotLampFlag() {
        return hasHotLamp;
    }

    /**
     * Keys 0 to size-1, slot 0 being the hot lamp when there is one.
     */
    @Override
    public ArrayMap<Integer, LampConfigInfo> getQuickLamps() {
        return quickLamps;
    }

    /**
     * May be a different instance after each refreshQuickLamps run that uses stored quick ids, so
     * callers should fetch it again after onLampConfig.
     */
    @Override
    public List<LampConfigInfo> getOtherLamps() {
        return otherLamps;
    }

    /**
     * Rebuilds the quick bar of at most four lamps and the other-lamp list from payLamps, hotLamp
     * and the per-uid quick and selected ids in PrefUtil. The hot lamp always takes slot 0.
     * Example with pay lamps A to F, hot lamp C and no stored ids: the quick bar becomes {0:C,
     * 1:A, 2:B, 3:D} and otherLamps becomes [E, F].
     */
    private void refreshQuickLamps() {
        quickLamps.clear();
        otherLamps.clear();
        List<LampConfigInfo> supportPays = getPayLamps();
        LampConfigInfo hotTemp = getHotLamp();
        if (hotTemp != null) {
            quickLamps.put(quickLamps.size(), hotTemp);
        }
        // Quick ids are stored per login uid. Only a null value takes this default path. An empty
        // stored string takes the other branch with zero ids, which leaves just the hot lamp in
        // the quick bar.
        if (PrefUtil.instance().getString("QUICK_ID_PREF_KEY" + LoginUtil.getUid()) == null) {
            for (LampConfigInfo lamp : supportPays) {
                if (quickLamps.size() < 4
                        && !(hotTemp != null && lamp.equals(hotTemp))) {
                    quickLamps.put(quickLamps.size(), lamp);
                } else if (quickLamps.size() >= 4) {
                    break;
                }
            }
            otherLamps.addAll(excludeQuickLamps(supportPays));
        } else {
            String quickIds =
                    PrefUtil.instance().getString("QUICK_ID_PREF_KEY" + LoginUtil.getUid());
            // Stored ids are placed in their stored order. Example with pay lamps A to F, hot lamp
            // C and stored "B,X": the quick bar gets C and B, X is unknown so needMore becomes 1,
            // and one lamp is taken from the front of otherLamps, giving {0:C, 1:B, 2:A}.
            String[] ids = splitLampIds(quickIds);
            int needMore = 0;
            for (String id : ids) {
                LampConfigInfo lamp = findLampById(id, supportPays);
                if (lamp != null) {
                    if (quickLamps.size() < 4
                            && !(hotTemp != null && lamp.equals(hotTemp))) {
                        quickLamps.put(quickLamps.size(), lamp);
                    } else {
                        if (quickLamps.size() >= 4) {
                            // Only a found, non-hot lamp that meets a full bar lands here. With
                            // stored "A,B,D,E,F" and hot C, the bar fills with C, A, B and D, then
                            // E and F both land here and F wins, so otherLamps ends up [F, E].
                            pendingSelectedLamp = lamp;
                        }
                    }
                } else {
                    // Counts ids not found among the pay lamps. Each one lets at most one lamp
                    // from otherLamps join the quick bar below.
                    needMore++;
                }
            }
            otherLamps = excludeQuickLamps(supportPays);
            //如果快捷栏需要补充灯牌
            if (needMore > 0) {
                for (int i = 0; i < needMore; i++) {
                    if (quickLamps.size() < 4 && otherLamps.size() > 0) {
                        LampConfigInfo firstOther = otherLamps.remove(0);
                        // A lamp moved into the quick bar loses its selected mark.
                        firstOther.selected = false;
                        quickLamps.put(quickLamps.size(), firstOther);
                    }
                }
            }
            // Moving the pending lamp to the front puts the most recent overflow choice first in
            // the other list. If the lamp is already in the quick bar, indexOf returns -1 and
            // nothing moves.
            if (pendingSelectedLamp != null) {
                int pos = otherLamps.indexOf(pendingSelectedLamp);
                if (pos != -1) {
                    LampConfigInfo selectedLamp = otherLamps.remove(pos);
                    otherLamps.add(0, selectedLamp);
                }
            }

        }
        // A stored selected id that matches no pay lamp is replaced by the first quick lamp's id,
        // or else by the first other lamp's id, which is then marked selected. When both lists are
        // empty, the old id is written back unchanged.
        if (PrefUtil.instance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid()) != null) {
            String selectedId = PrefUtil.instance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid());
            boolean isInvalid = true;
            for (LampConfigInfo lamp : getPayLamps()) {
                if (lamp.id.equals(selectedId)) {
                    isInvalid = false;
                    break;
                }
            }
            if (isInvalid) {
                if (quickLamps.size() > 0) {
                    // valueAt(0) is key 0, which is the hot lamp whenever one exists.
                    selectedId = quickLamps.valueAt(0).id;
                } else if (otherLamps.size() > 0) {
                    selectedId = otherLamps.get(0).id;
                    otherLamps.get(0).selected = true;
                }
                PrefUtil.instance().putString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid(), selectedId);
            }
        }
    }

    /**
     * Null or empty input gives no ids. String.split drops trailing empty strings, so "A,B," gives
     * two ids.
     */
    private String[] splitLampIds(String quickIds) {
        String[] ids;
        if (quickIds != null && !"".equals(quickIds)) {
            ids = quickIds.split(",");
        } else {
            ids = new String[0];
        }
        return ids;
    }

    /**
     * Returns the first lamp in list order whose non-null id equals searchId, or null when none
     * does.
     */
    private LampConfigInfo findLampById(String searchId, List<LampConfigInfo> lamps) {
        LampConfigInfo found = null;
        for (LampConfigInfo lamp : lamps) {
            if (lamp.id != null && lamp.id.equals(searchId)) {
                found = lamp;
                break;
            }
        }
        return found;
    }

    /**
     * Keeps the order of targetPays and drops any lamp that containsValue, which uses equals,
     * finds among the quick slots.
     */
    private List<LampConfigInfo> excludeQuickLamps(List<LampConfigInfo> targetPays) {
        List<LampConfigInfo> others = new ArrayList<>();
        for (LampConfigInfo lamp : targetPays) {
            if (!quickLamps.containsValue(lamp)) {
                others.add(lamp);
            }
        }
        return others;
    }

    /**
     * The renew string is parsed into an int price. number, from and srcType are fixed at 1, 0 and
     * 2, and the device identity fields come from the app context. suggToken is added only when a
     * current channel exists and the token is not null.
     */
    @Override
    public void requestRenew(long sid, String renew) {
        LampProtocols.LampAltRenewReq req = new LampProtocols.LampAltRenewReq();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", sid);
            jsonObject.put("renewPrice", StringUtil.safeParseInt(renew));
            jsonObject.put("number", 1);
            jsonObject.put("from", 0);
            jsonObject.put("srcType", 2);

            jsonObject.put("mac", NetworkUtil.getMacAddress(AppConfig.getInstance().getAppContext()));
            jsonObject.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
            jsonObject.put("source", DeviceUtil.getSource(AppConfig.getInstance().getAppContext()));
            jsonObject.put("version", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
            jsonObject.put("isIos", false);
            if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null) {
                IChannelLinkCore iChannelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
                String suggToken = iChannelLinkCore.getSuggToken();
                if (suggToken != null) {
                    jsonObject.put("suggToken", suggToken);
                }
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        Logger2.info("LikeLampCoreImpl", "send LampRenewReq", new Object[0]);
        sendEntRequest(req);
    }

    /**
     * Every field is optional and passed as an empty string when absent. No cached state changes,
     * and listeners get onLikeLampRenew with code, result, renewPrice and expireTime in that
     * order.
     */
    private void handleRenew(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                String code = "";
                String renewPrice = "";
                String expireTime = "";
                String result = "";
                if (info.get("code") != null) {
                    code = info.get("code").getAsString();
                }
                if (info.get("renewPrice") != null) {
                    renewPrice = info.get("renewPrice").getAsString();
                }
                if (info.get("expireTime") != null) {
                    expireTime = info.get("expireTime").getAsString();
                }
                if (info.get("result") != null) {
                    result = info.get("result").getAsString();
                }
                IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                handlerCore.notifyClients(ILikeLampClient.class, "onLikeLampRenew", code,
                        result, renewPrice, expireTime);
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * Sends onLikeLampRenewPrice with code, curPrice and curRenewPrice, using an empty string for
     * any that is absent. No cached state changes.
     */
    private void handleRenewPrice(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                String code = "";
                String curPrice = "";
                String curRenewPrice = "";
                if (info.get("code") != null) {
                    code = info.get("code").getAsString();
                }
                if (info.get("curPrice") != null) {
                    curPrice = info.get("curPrice").getAsString();
                }
                if (info.get("curRenewPrice") != null) {
                    curRenewPrice = info.get("curRenewPrice").getAsString();
                }
                IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                handlerCore.notifyClients(ILikeLampClient.class, "onLikeLampRenewPrice", code,
                        curPrice,
                        curRenewPrice);
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * Uses org.json, where getString throws when a key is absent, so both imgId and duration must
     * be present for onLampActive to fire. Any Throwable is caught and logged as an error.
     */
    private void handleActive(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String imgId = jo.getString("imgId");
            String duration = jo.getString("duration");
            if (imgId != null && duration != null) {
                IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                handlerCore.notifyClients(ILikeLampClient.class, "onLampActive", imgId,
                        duration);
            }
        } catch (final Throwable e) {
            Logger2.error(this, "parseLikeLampActive error: " + e);
        }
    }

    /**
     * Sends the uid with the device fields and an empty extInfo map on a LampRenewReq.
     */
    @Override
    public void requestUserInfo(long sid) {
        LampProtocols.LampRenewReq req = new LampProtocols.LampRenewReq();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", sid);
            jsonObject.put("mac", NetworkUtil.getMacAddress(AppConfig.getInstance().getAppContext()));
            jsonObject.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
            jsonObject.put("source", DeviceUtil.getSource(AppConfig.getInstance().getAppContext()));
            jsonObject.put("version", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
            jsonObject.put("extInfo", new HashMap());

        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        sendEntRequest(req);
    }

    /**
     * Each successful login asks for that login id's month state, so the month-pay flags follow
     * the current account.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long loginId) {
        //登录成功
        requestMonthState(loginId);
    }

    @Override
    public boolean isMonthPay() {
        return isMonthPay;
    }

    @Override
    public boolean hadMonthPay() {
        return hadMonthPay;
    }

    @Override
    public boolean isTryActive() {
        return tryActive;
    }

    /**
     * Sends the uid with the device fields and isIos 0. The full payload, device fields included,
     * is logged only when debug logging is on.
     */
    @Override
    public void requestTry(long uid) {
        LampProtocols.LampTryReq req = new LampProtocols.LampTryReq();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("mac", NetworkUtil.getMacAddress(AppConfig.getInstance().getAppContext()));
            jsonObject.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
            jsonObject.put("source", DeviceUtil.getSource(AppConfig.getInstance().getAppContext()));
            jsonObject.put("version", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
            jsonObject.put("isIos", 0);
            jsonObject.put("extInfo", new HashMap());
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, " requestLampTry  req.jsonStr " + req.jsonStr, new Object[0]);
        }
        sendEntRequest(req);
    }

    /**
     * code defaults to -1, so a response without code never fires onLikeLampTryRsp. tryActive
     * still follows status whatever the code is. For example, {"code":3,"status":2} sets tryActive
     * to true without sending an event.
     */
    private void handleTry(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                int code = -1;
                int status = 0;
                long remainTime = 0;
                int latency = 0;
                if (info.get("code") != null) {
                    code = info.get("code").getAsInt();
                }
                if (info.get("status") != null) {
                    status = info.get("status").getAsInt();
                    tryActive = status == 2;
                }
                if (info.get("remainTime") != null) {
                    remainTime = info.get("remainTime").getAsLong();
                }
                if (info.get("latency") != null) {
                    latency = info.get("latency").getAsInt();
                }
                if (code == 0) {
                    IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                    handlerCore.notifyClients(ILikeLampClient.class, "onLikeLampTryRsp", status, latency,
                            remainTime);
                }
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * Same payload shape as requestTry, sent on a LampTryUploadReq.
     */
    @Override
    public void requestTryUpload(long uid) {
        LampProtocols.LampTryUploadReq req = new LampProtocols.LampTryUploadReq();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("mac", NetworkUtil.getMacAddress(AppConfig.getInstance().getAppContext()));
            jsonObject.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
            jsonObject.put("source", DeviceUtil.getSource(AppConfig.getInstance().getAppContext()));
            jsonObject.put("version", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
            jsonObject.put("isIos", 0);
            jsonObject.put("extInfo", new HashMap());
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, " requestLampTryUpload  req.jsonStr " + req.jsonStr, new Object[0]);
        }
        sendEntRequest(req);
    }

    /**
     * tryActive turns true for any response that parses as an object, even a failing one.
     * onLikeLampTryUploadRsp fires only when code is 0.
     */
    private void handleTryUpload(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                int code = -1;
                long remainTime = 0;
                if (info.get("code") != null) {
                    code = info.get("code").getAsInt();
                }
                if (info.get("remainTime") != null) {
                    remainTime = info.get("remainTime").getAsLong();
                }
                tryActive = true;
                if (code == 0) {
                    IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                    handlerCore.notifyClients(ILikeLampClient.class, "onLikeLampTryUploadRsp",
                            remainTime);
                }
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * Same payload shape as requestTry, sent on a LampNewUpdateReq.
     */
    @Override
    public void requestNewUpdate(long uid) {
        LampProtocols.LampNewUpdateReq req = new LampProtocols.LampNewUpdateReq();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("mac", NetworkUtil.getMacAddress(AppConfig.getInstance().getAppContext()));
            jsonObject.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
            jsonObject.put("source", DeviceUtil.getSource(AppConfig.getInstance().getAppContext()));
            jsonObject.put("version", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
            jsonObject.put("isIos", 0);
            jsonObject.put("extInfo", new HashMap());
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, " requestLampNewUpdate  req.jsonStr " + req.jsonStr, new Object[0]);
        }
        sendEntRequest(req);
    }

    /**
     * onLikeLampNewUpdate fires only when code is 0 and informFlag is 1. For example,
     * {"code":0,"informFlag":1,"informId":"n1"} sends "n1", and a response with informFlag 0 sends
     * nothing.
     */
    private void handleNewUpdate(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                int code = -1;
                int informFlag = 0;
                String informId = "";
                if (info.get("code") != null) {
                    code = info.get("code").getAsInt();
                }
                if (info.get("informFlag") != null) {
                    informFlag = info.get("informFlag").getAsInt();
                }
                if (info.get("informId") != null) {
                    informId = info.get("informId").getAsString();
                }
                if (code == 0 && informFlag == 1) {
                    IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                    handlerCore.notifyClients(ILikeLampClient.class, "onLikeLampNewUpdate",
                            informId);
                }
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }


    /**
     * The price string is parsed into an int. The fixed fields and device fields are the same as
     * in requestRenew, but no suggToken is sent.
     */
    @Override
    public void requestBuy(long uid, String price) {
        LampProtocols.LampBuyReq req = new LampProtocols.LampBuyReq();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("price", StringUtil.safeParseInt(price));
            jsonObject.put("number", 1);
            jsonObject.put("from", 0);
            jsonObject.put("srcType", 2);

            jsonObject.put("mac", NetworkUtil.getMacAddress(AppConfig.getInstance().getAppContext()));
            jsonObject.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
            jsonObject.put("source", DeviceUtil.getSource(AppConfig.getInstance().getAppContext()));
            jsonObject.put("version", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
            jsonObject.put("isIos", false);
            jsonObject.put("extInfo", new HashMap());

        } catch (Exception e) {
            Logger2.logException(this, e);
        }
        req.jsonStr = jsonObject.toString();
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, " requestLampBuy  req.jsonStr " + req.jsonStr, new Object[0]);
        }
        sendEntRequest(req);
    }

    @Override
    public boolean isLampEnabled() {
        return lampEnabled;
    }

    @Override
    public void setLampEnabled(boolean lampEnabled) {
        this.lampEnabled = lampEnabled;
    }

    /**
     * Reports buy results as onLikeLampRenew, with an empty string for each absent field.
     * Listeners get the same argument order as handleRenew.
     */
    private void handleRenewResult(String json) {
        try {
            JsonParser reader = new JsonParser();
            JsonObject info = reader.parse(json).getAsJsonObject();
            if (info != null) {
                String code = "";
                String renewPrice = "";
                String expireTime = "";
                String result = "";
                if (info.get("code") != null) {
                    code = info.get("code").getAsString();
                }
                if (info.get("price") != null) {
                    renewPrice = info.get("renewPrice").getAsString();
                }
                if (info.get("expireTime") != null) {
                    expireTime = info.get("expireTime").getAsString();
                }
                if (info.get("result") != null) {
                    result = info.get("result").getAsString();
                }
                IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
                handlerCore.notifyClients(ILikeLampClient.class, "onLikeLampRenew", code,
                        result, renewPrice, expireTime);
            }
        } catch (Exception e) {
            Logger2.logException(this, e);
        }
    }

    /**
     * One auto-lamp rule from the config's robot array. reachNum is the number of distinct uids
     * needed to fire, and showNum is how many lamps each firing adds. imgUrl is the image of the
     * config whose id equals the rule's imgId.
     */
    public static class LampMatchRule {
        /**
         * Also the key this rule is stored under in matchRules, and the id that matchLampId
         * returns.
         */
        public String lampId = "";
        public String matchRegex = "";
        public String imgUrl = "";
        public int duration;
        public int reachNum;
        public int showNum;
    }
}
