/*
 * Connects the commerce UI to the entertainment protocol channel. Request methods put a JSON
 * payload into a numbered message object and send it with sendEntRequest. onReceive routes
 * incoming messages for one service id to handlers that parse the JSON with Gson and broadcast the
 * results to IBusinessClient listeners via notifyClients. Two pieces of state span calls:
 * typeList, replaced by category responses, and goodsMap, a goods cache filled by live-room
 * responses or cacheGoodsList, emptied by off-shelves broadcasts and read by the delayed
 * recommend-end timer. In most handlers a parse failure is logged and the notification is skipped.
 */
package com.garvato.core.business;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.business.ProtocolRegistry.*;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电商业务逻辑对象
 */
public class BusinessCore extends AbstractBaseCore implements BusinessCore2 {
    /**
     * Replaced only by a successful category response; until then it is the empty list created
     * here, and getTypeList hands out this same list object.
     */
    private List<BusinessTypeInfo> typeList = new ArrayList<BusinessTypeInfo>();
    /**
     * Keys are mallType and itemId joined by string concatenation, so mallType 2 with itemId "a7"
     * gives "2a7". The LinkedHashMap keeps insertion order for anyone iterating getGoodsMap, even
     * though the declared type is HashMap.
     */
    private HashMap<String, BusinessGoodsInfo> goodsMap = new LinkedHashMap<String, BusinessGoodsInfo>();
    /**
     * These three flags are only stored and returned through the accessors at the end of the
     * class; no logic here reads them.
     */
    private boolean recommendPending;
    private boolean recommendEnabled;
    private boolean businessEnabled;

    public BusinessCore() {
        // Registering this object as a client is what lets the @CoreEvent method onReceive be
        // delivered incoming protocol messages.
        ICoreManagerBase.addClient(this);
        // Registration runs here, before any request method can send.
        ProtocolRegistry.registerAll();
    }

    /*拉取分类信息*/
    @Override
    public void requestTypeList() {
        Message1002 req = new Message1002();
        // The category query carries no parameters, so the payload is an empty JSON object.
        req.payload = "{}";
        sendEntRequest(req);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "requestTypeList ====== ");
        }
    }

    /**
     * Builds the query with org.json, where put with a null value removes the key, so a null
     * searchName, orderBy or order is left out of the payload. If a put fails, the error is logged
     * and the partly filled object is still sent.
     */
    @Override
    public void requestStorageGoodsList(long anchorUid, int pageNo, int pageSize, String searchName, String orderBy, String order, long rootCid) {
        Message1004 message = new Message1004();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("searchName", searchName);
            jsonObject.put("orderBy", orderBy);
            jsonObject.put("order", order);
            jsonObject.put("rootCid", rootCid);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, " requestStorageGoodsList  req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    /**
     * The reply is parsed by the same routine as the storage list and delivered through
     * onReceiveHistoryList.
     */
    @Override
    public void requestHistoryGoodsList(long anchorUid, int pageNo, int pageSize) {
        Message1006 message = new Message1006();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, " requestHistoryGoodsList  req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    @Override
    public void requestGoodsOperation(long anchorUid, List<String> itemIds, int operate) {
        Message1008 message = new Message1008();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            // A null list is sent as an empty array, so the itemIds key is always present in the
            // payload.
            if (itemIds != null) {
                jsonObject.put("itemIds", new JSONArray(itemIds));
            } else {
                jsonObject.put("itemIds", new JSONArray());
            }
            jsonObject.put("operate", operate);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, " requestGoodsOpration  req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    /**
     * The payload is the whole request object serialised by JsonUtils rather than built field by
     * field, so its field names follow BusinessNewGoodsOprReqInfo. The reply is handled by
     * handleNewGoodsOprRsp.
     */
    @Override
    public void requestNewGoodsOperation(long anchorUid, List<BusinessSimpleGoodsInfo> goods, int operate) {
        Message1020 message = new Message1020();
        BusinessNewGoodsOprReqInfo req = new BusinessNewGoodsOprReqInfo(anchorUid, goods, operate);
        message.payload = JsonUtils.toJson(req);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, " requestGoodsOpration  req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    /**
     * Sends only anchorUid; the reply, carrying a code and a link, is handled by
     * handleDialogSwitchRsp.
     */
    @Override
    public void requestPopupDialogSwitch(long anchorUid) {
        Message1022 message = new Message1022();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        sendEntRequest(message);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "requestPopupDialogSwitch ====== ");
        }
    }

    /**
     * Ignores messages whose service id differs from CODE_5003 and any protocol code not listed.
     * Each handler casts the message to the message class matching its code before reading
     * payload.
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol prot){

        if(prot.getServiceId().equals(HeaderCodes.CODE_5003)) {
            if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1003)) {
                handleTypeListRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1005)) {
                handleStorageListRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1007)) {
                handleHistoryListRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1009)) {
                handleGoodsOprRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1011)) {
                handleShelvesRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1001)) {
                handleBusinessPermissionRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1013)) {
                handleSubscribeGoodsRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1016)) {
                handleGoodsSubscribeMsg(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1018)) {
                handleUserBrowseGoodsMsg(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1015)) {
                handleGoodsLiveRoomRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1023)) {
                handleDialogSwitchRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1021)) {
                handleNewGoodsOprRsp(prot);
            } else if (prot.getProtocolCode().equals(ProtocolCodes.CODE_1024)) {
                handleOffShelvesMsg(prot);
            }
        }
    }

    private void handleTypeListRsp(IEntProtocol prot){
        Message1003 message = (Message1003) prot;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onReceiveTypeList result ================ " + message.payload);
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();

            // A missing code field makes get return null, and the exception is caught below, so
            // neither typeList nor the clients are touched.
            int code = obj.get("code").getAsInt();
            // On any code other than 1, or when data is absent, the previous typeList is kept and
            // no notification is sent.
            if (code == 1) {
                JsonArray dataNode = obj.getAsJsonArray("data");
                if (dataNode != null) {
                    typeList = JsonUtils.parseJsonList(dataNode.toString(), BusinessTypeInfo.class);
                    notifyClients(IBusinessClient.class, "onReceiveTypeList", typeList);
                }
            }
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Always notifies, even when parsing failed; in that case clients get the empty default list
     * and total 0.
     */
    private void handleStorageListRsp(IEntProtocol prot){
        Message1005 message = (Message1005) prot;
        StorageResult result = parseGoodsListResult(message.payload);
        notifyClients(IBusinessClient.class, "onReceiveStorageList",  result.goodsList, result.total);
    }

    private void handleHistoryListRsp(IEntProtocol prot){
        Message1007 message = (Message1007) prot;
        StorageResult result = parseGoodsListResult(message.payload);
        notifyClients(IBusinessClient.class, "onReceiveHistoryList",  result.goodsList, result.total);
    }

    /**
     * Shared by the storage, history and shelves replies. For example,
     * {"code":1,"total":5,"data":[...]} yields total 5 and the parsed list, while
     * {"code":0,"total":5} yields total 5 with an empty list.
     */
    private StorageResult parseGoodsListResult(String result) {
        StorageResult instance = new StorageResult();
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(result);
            JsonObject obj = temp.getAsJsonObject();

            int code = obj.get("code").getAsInt();
            // total is read before code is checked, so a failure code still reports the server's
            // total. A missing total aborts parsing, leaving total 0 and the list empty.
            instance.total = obj.get("total").getAsLong();
            if (code == 1) {
                JsonArray dataNode = obj.getAsJsonArray("data");
                if (dataNode != null) {
                    instance.goodsList = JsonUtils.parseJsonList(dataNode.toString(), BusinessGoodsInfo.class);
                }
            }
        } catch (Throwable e) {
            Logger2.error(this, e);
        }

        return instance;
    }

    private void handleDialogSwitchRsp(IEntProtocol prot){
        Message1023 message = (Message1023) prot;
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            int code = obj.get("code").getAsInt();
            // Both code and link must be present; if either is missing, the error is logged and
            // onReceiveDialogSwitch is not called.
            String link = obj.get("link").getAsString();
            notifyClients(IBusinessClient.class, "onReceiveDialogSwitch", code, link);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    @Override
    public void requestShelves(long anchorUid, int queryFlag) {
        Message1010 message = new Message1010();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            jsonObject.put("queryFlag", queryFlag);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk ShelvesReq req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    /**
     * Unlike the other handlers, this one is public. It follows the same always-notify path as the
     * storage and history replies.
     */
    public void handleShelvesRsp(IEntProtocol prot){
        Message1011 message = (Message1011) prot;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk " + message.payload);
        }
        StorageResult result = parseGoodsListResult(message.payload);
        notifyClients(IBusinessClient.class, "onReceiveShelvesList",  result.goodsList, result.total);
    }

    private void handleGoodsOprRsp(IEntProtocol prot){
        Message1009 message = (Message1009) prot;
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            int code = obj.get("code").getAsInt();
            long count = obj.get("count").getAsLong();
            int operate = obj.get("operate").getAsInt();
            // A missing itemIds array makes toString be called on null; the exception is caught
            // and no notification is sent.
            List<String> itemIds = JsonUtils.parseJsonList(obj.getAsJsonArray("itemIds").toString(), String.class);
            notifyClients(IBusinessClient.class, "onReceiveGoodsOpr",code, itemIds, count, operate);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Reports through the same onReceiveGoodsOpr callback as handleGoodsOprRsp, but itemIds here
     * is a list of BusinessSimpleGoodsInfo instead of strings, so listeners receive either element
     * type under one name.
     */
    private void handleNewGoodsOprRsp(IEntProtocol prot){
        Message1021 message = (Message1021) prot;
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            int code = obj.get("code").getAsInt();
            long count = obj.get("count").getAsLong();
            int operate = obj.get("operate").getAsInt();
            List<BusinessSimpleGoodsInfo> itemIds = JsonUtils.parseJsonList(obj.getAsJsonArray("itemIds").toString(), BusinessSimpleGoodsInfo.class);
            notifyClients(IBusinessClient.class, "onReceiveGoodsOpr",code, itemIds, count, operate);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Returns the live field rather than a copy, and the list is replaced, not mutated, by later
     * responses.
     */
    @Override
    public List<BusinessTypeInfo> getTypeList() {
        return typeList;
    }

    /**
     * The varargs sids may be empty.
     */
    @Override
    public void requestBusinessPermission(long anchorUid, boolean viewer, long... sids) {
        Message1000 message = new Message1000();
        JSONObject jsonObject = new JSONObject();
        JSONObject extend = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            // Only the first sid is sent; any further values are ignored. With no sids, the
            // payload has no sid key at all.
            if(sids.length >0) {
                jsonObject.put("sid", sids[0]);
            }
            // viewer travels as the string "1" or "0" inside a nested extend object, not as a JSON
            // boolean.
            extend.put("viewer", viewer ? "1":"0");
            jsonObject.put("extend",extend);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        Logger2.info(this, "tmk requestAnchorBusinessPermission req.param = " + message.payload);
        sendEntRequest(message);
    }

    private void handleBusinessPermissionRsp(IEntProtocol prot){
        Message1001 message = (Message1001) prot;
        try {
            JsonParser parser = new JsonParser();
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "tmk onReceiveBusinessPermission rsp.result=" + message.payload);
            }
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            // Only the code field is read and forwarded; other fields in the reply are not used.
            int operateFlag = obj.get("code").getAsInt();
            notifyClients(IBusinessClient.class, "onReceiveBusinessPermission", operateFlag);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * mallType and itemId identify the item; the same pair is echoed back in the reply handled by
     * handleSubscribeGoodsRsp.
     */
    @Override
    public void requestSubscribeGoods(long anchorUid, long topchid, long subchid, int mallType, String itemId, int operate) {
        Message1012 message = new Message1012();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            jsonObject.put("topchid", topchid);
            jsonObject.put("subchid", subchid);
            jsonObject.put("mallType", mallType);
            jsonObject.put("itemId", itemId);
            jsonObject.put("operate", operate);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk sendSubscribeGoodsInfo req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    private void handleSubscribeGoodsRsp(IEntProtocol prot){
        Message1013 message = (Message1013) prot;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk onReceiveAnchorSubscribeResult" + message.payload);
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject resultNode = temp.getAsJsonObject();
            // All five fields, code, operate, mallType, itemId and ttl, must be present; if any is
            // missing, the whole notification is skipped.
            int code = resultNode.get("code").getAsInt();
            int operate = resultNode.get("operate").getAsInt();
            int mallType = resultNode.get("mallType").getAsInt();
            String itemId = resultNode.get("itemId").getAsString();
            long ttl = resultNode.get("ttl").getAsLong();
            notifyClients(IBusinessClient.class, "onReceiveAnchorSubscribeResult", code, operate, mallType, itemId, ttl);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Reached for an incoming message rather than a reply to a request made here. It needs
     * mallType, itemId and operate to notify.
     */
    private void handleGoodsSubscribeMsg(IEntProtocol prot){
        Message1016 message = (Message1016) prot;
        try {
            JsonParser parser = new JsonParser();
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "tmk onReceiveGoodsSubscribeMsg rsp.reslut=" + message.payload);
            }
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            int mallType = obj.get("mallType").getAsInt();
            String itemId = obj.get("itemId").getAsString();
            int operate = obj.get("operate").getAsInt();
            notifyClients(IBusinessClient.class, "onReceiveGoodsSubscribeMsg", mallType, itemId, operate);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    private void handleUserBrowseGoodsMsg(IEntProtocol prot){
        Message1018 message = (Message1018) prot;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk onReceiveUserBrowseGoodsMsg rsp.result=" + message.payload);
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            // When data is absent, clients are still notified, with a null list rather than an
            // empty one.
            JsonArray dataNode = obj.getAsJsonArray("data");
            List<BuyerBean> buyerList = null;
            if (dataNode != null) {
                buyerList = JsonUtils.parseJsonList(dataNode.toString(), BuyerBean.class);
            }
            notifyClients(IBusinessClient.class, "onReceiveUserBrowseGoodsMsg", buyerList);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * The reply is handled by handleGoodsLiveRoomRsp, which also fills the goods cache.
     */
    @Override
    public void requestGoodsLiveRoom(long anchorUid, long topchid, long subchid, int terminal) {
        Message1014 message = new Message1014();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorUid", anchorUid);
            jsonObject.put("topchid", topchid);
            jsonObject.put("subchid", subchid);
            jsonObject.put("terminal", terminal);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        message.payload = jsonObject.toString();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk inquireGoodsLiveRoom req.param = " + message.payload);
        }
        sendEntRequest(message);
    }

    private void handleGoodsLiveRoomRsp(IEntProtocol prot){
        Message1015 message = (Message1015) prot;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "tmk onReceiveGoodsResposeLiveRoom " + message.payload);
        }
        try {

            // goodsList starts null and stays null unless code is 1 and data is present, so
            // clients may receive a null list.
            GoodsLiveRoomResult result = new GoodsLiveRoomResult();
            JsonParser parser = new JsonParser();
            JsonElement temp = parser.parse(message.payload);
            JsonObject obj = temp.getAsJsonObject();
            // code, total, mallType and itemId are all required; a missing one skips both the
            // caching below and the notification.
            result.code = obj.get("code").getAsInt();
            result.total = obj.get("total").getAsLong();
            result.mallType = obj.get("mallType").getAsInt();
            result.itemId = obj.get("itemId").getAsString();
            if (result.code == 1) {
                JsonArray dataNode = obj.getAsJsonArray("data");
                if (dataNode != null) {
                    result.goodsList = JsonUtils.parseJsonList(dataNode.toString(), BusinessGoodsInfo.class);
                }
            }
            // Each returned item is added to goodsMap under its mallType+itemId key, overwriting
            // an earlier entry with the same key. Existing entries are never removed here.
            if (result.goodsList != null && result.goodsList.size() > 0) {
                for (BusinessGoodsInfo info : result.goodsList) {
                    goodsMap.put(info.mallType + info.itemId, info);
                }
            }

            // Clients receive the list, the echoed mallType and itemId, the code and the total, in
            // that order.
            notifyClients(IBusinessClient.class, "onReceiveGoodsResposeLiveRoom", result.goodsList, result.mallType, result.itemId, result.code, result.total);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    private void handleOffShelvesMsg(IEntProtocol prot) {
        Message1024 message = (Message1024) prot;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onReceiveOffShelvesBC " + message.payload);
        }
        // The cache is cleared before the payload is parsed, so even a malformed broadcast empties
        // goodsMap. Only the notification depends on a readable msg field.
        clearGoodsCache();
        try {
            JSONObject jsonObject = new JSONObject(message.payload);
            notifyClients(IBusinessClient.class, "onOffShelvesBC", jsonObject.getString("msg"));
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Empties the shared cache; getGoodsInfo then returns null for every key until the cache is
     * filled again.
     */
    @Override
    public void clearGoodsCache() {
        if (goodsMap.size() > 0) {
            goodsMap.clear();
        }
    }

    /**
     * Builds the same concatenated key as the writers, for example mallType 3 and itemId "x9" look
     * up "3x9". Returns null when the cache is empty or the key is absent.
     */
    @Override
    public BusinessGoodsInfo getGoodsInfo(int mallType, String itemId) {
        BusinessGoodsInfo info = null;
        if (goodsMap.size() > 0) {
            if (goodsMap.containsKey(mallType + itemId)) {
                info = goodsMap.get(mallType + itemId);
            }
        }
        return info;
    }

    /**
     * Fills the cache only when it is empty; a non-empty cache is left untouched, so this call
     * does not merge lists. goodsList must be non-null whenever the cache is empty.
     */
    @Override
    public void cacheGoodsList(List<BusinessGoodsInfo> goodsList) {
        if (goodsMap.size() == 0) {
            for (BusinessGoodsInfo info : goodsList) {
                goodsMap.put(info.mallType + info.itemId, info);
            }
        }
    }

    @Override
    public int getGoodsCount() {
        return goodsMap.size();
    }

    @Override
    public HashMap<String, BusinessGoodsInfo> getGoodsMap() {
        return goodsMap;
    }

    /**
     * Schedules the recommend-end check after delay through TaskScheduler. The key is fixed now,
     * but the lookup happens when the task runs.
     */
    @Override
    public void scheduleRecommendEnd(int mallType, String itemId, long delay) {
        final String keyToCheck = mallType + itemId;
        TaskScheduler.getInstance().scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the task runs, the cache may have been cleared by an off-shelves
                // broadcast; in that case nothing is changed and no event is sent.
                if (goodsMap.containsKey(keyToCheck)) {
                    goodsMap.get(keyToCheck).isRecommending = false;
                    // The event goes through the core registered for IHandlerCore rather than this
                    // object's own notifyClients.
                    ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IBusinessClient.class, "onTimerEnd");
                }
            }
        }, delay);
    }

    /**
     * Plain accessors for the three flags; nothing in this class sets them apart from the setters.
     */
    @Override
    public boolean isRecommendPending() {
        return recommendPending;
    }

    @Override
    public void setRecommendPending(boolean recommendPending) {
        this.recommendPending = recommendPending;
    }

    @Override
    public boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    @Override
    public void setRecommendEnabled(boolean recommendEnabled) {
        this.recommendEnabled = recommendEnabled;
    }

    @Override
    public boolean isBusinessEnabled() {
        return businessEnabled;
    }

    @Override
    public void setBusinessEnabled(boolean businessEnabled) {
        this.businessEnabled = businessEnabled;
    }

    /**
     * goodsList defaults to an empty list, so callers of parseGoodsListResult never pass a null
     * list to clients, even when parsing fails.
     */
    private static class StorageResult {
        public long total;
        public List<BusinessGoodsInfo> goodsList = new ArrayList<BusinessGoodsInfo>();
    }

    /**
     * Holds the parsed live-room reply within one handler call; its goodsList has no default and
     * stays null unless filled.
     */
    public class GoodsLiveRoomResult {
        int code;
        long total;
        int mallType;
        String itemId;
        List<BusinessGoodsInfo> goodsList;
    }
}
