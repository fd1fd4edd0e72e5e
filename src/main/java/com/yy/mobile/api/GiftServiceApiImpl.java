/*
 * Adapts the gift core for outside callers. It pushes external gift configs into the shared config
 * parser, turns parser items back into external config objects, hands listener and protocol
 * objects to the gift and entertainment cores, and drives the gift send manager. The constructor
 * registers the instance with the core manager, and the two CoreEvent handlers at the end relay
 * gift-config callbacks both as an event-bus GiftMode post and as a notification to external gift
 * clients. The free and paid config lists are built as new lists of new objects on each call.
 */
package com.yy.mobile.api;

import android.app.Activity;

import com.yy.mobile.EventBus;
import com.yy.mobile.liveapi.gift.EntProtocolProvider;
import com.yy.mobile.liveapi.gift.ExternalFreeGiftConfig;
import com.yy.mobile.liveapi.gift.ExternalGiftConfig;
import com.yy.mobile.liveapi.gift.ExternalPaidGiftConfig;
import com.yy.mobile.liveapi.gift.GiftCondition;
import com.yy.mobile.liveapi.gift.GiftInterceptor;
import com.yy.mobile.liveapi.gift.GiftListCallback;
import com.yy.mobile.liveapi.gift.GiftMode;
import com.yy.mobile.liveapi.gift.IGiftClientExternal;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.ui.gift.GiftSendManager;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.GiftManager;
import com.garvato.core.gift.IGiftClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftServiceApiImpl extends IGiftServiceApi {

    /**
     * Registers this object as a core client so the CoreEvent-annotated handlers below can receive
     * IGiftClient events.
     */
    public GiftServiceApiImpl() {
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void setGiftConfigs(List<? extends ExternalGiftConfig> list) {
        GiftConfigParser.getInstance().addGiftItems(list);
    }

    @Override
    public void onReceiveEntProtocols(List<? extends EntProtocolProvider> list) {
        // A null or empty list does nothing. Otherwise each provider's protocol is unwrapped and
        // dispatched on its own, and providers whose protocol is null are skipped.
        if (list == null || list.isEmpty())
            return;

        for (EntProtocolProvider provider : list) {
            IEntProtocol protocol = provider.getEntProtocol();
            if (protocol != null) {
                ICoreManagerBase.notifyClients(IEntClient.class, "onReceive", protocol);
            }
        }
    }

    /**
     * Each listener replaces the one set before; clearGiftListeners sets them back to none.
     */
    @Override
    public void setFreeGiftConfigListener(GiftCondition listener) {
        CoreFactory.getCore(GiftCore.class).setArSendFilter(listener);
    }

    @Override
    public void setPaidGiftConfigListener(GiftListCallback callback) {
        CoreFactory.getCore(GiftCore.class).setPaidGiftInterceptor(callback);
    }

    @Override
    public void setGiftListener(GiftInterceptor listener) {
        CoreFactory.getCore(GiftCore.class).setComboGiftInterceptor(listener);
    }

    @Override
    public void clearGiftListeners() {
        setFreeGiftConfigListener(null);
        setPaidGiftConfigListener(null);
        setGiftListener(null);
    }

    @Override
    public List<ExternalFreeGiftConfig> getFreeGiftConfigs() {
        List<ExternalFreeGiftConfig> exList = new ArrayList<ExternalFreeGiftConfig>();
        List<GiftConfigParser.FreeGiftConfigItem> list = GiftConfigParser.getInstance().getFreeGiftItems();

        // An empty or null parser list still yields a new empty list, not null, so callers can
        // iterate without a check.
        if (list == null || list.isEmpty()) {
            return exList;
        }

        for (GiftConfigParser.FreeGiftConfigItem item : list) {
            // toExternalFreeGift returns null only for a null item, so null entries in the parser
            // list are skipped instead of copied.
            ExternalFreeGiftConfig config = this.toExternalFreeGift(item);
            if (config != null) {
                exList.add(config);
            }
        }

        return exList;
    }

    @Override
    public List<ExternalPaidGiftConfig> getPaidGiftConfigs() {
        List<GiftConfigParser.PaidGiftConfigItem> list = GiftConfigParser.getInstance().getPaidGiftItems();
        List<ExternalPaidGiftConfig> newList = new ArrayList<ExternalPaidGiftConfig>();
        // Each paid item is copied field by field into a fresh ExternalPaidGiftConfig, so changes
        // to the returned objects don't reach the parser's items.
        for (GiftConfigParser.PaidGiftConfigItem item : list) {
            ExternalPaidGiftConfig config = new ExternalPaidGiftConfig();
            config.isBig = item.isBig;
            config.price = item.price;
            config.gifPath = item.gifPath;
            config.grade = item.grade;
            config.description = item.description;
            config.iconPath = item.iconPath;
            config.name = item.name;
            config.type = item.type;
            newList.add(config);
        }

        return newList;
    }

    @Override
    public List<ExternalPaidGiftConfig> getPaidGiftConfigs(String gameId) {
        // An empty game id returns null rather than an empty list, unlike the no-argument
        // overload.
        if (CollectionUtil.isNullOrEmpty(gameId)) {
            return null;
        }
        // Reads paid items from the per-game gift held by GiftManager instead of the shared
        // parser, then copies them the same way as the overload above.
        List<GiftConfigParser.PaidGiftConfigItem> list = GiftManager.getInstance().getGift(gameId).getPaidGiftItems();
        List<ExternalPaidGiftConfig> newList = new ArrayList<ExternalPaidGiftConfig>();
        for (GiftConfigParser.PaidGiftConfigItem item : list) {
            ExternalPaidGiftConfig config = new ExternalPaidGiftConfig();
            config.isBig = item.isBig;
            config.price = item.price;
            config.gifPath = item.gifPath;
            config.grade = item.grade;
            config.description = item.description;
            config.iconPath = item.iconPath;
            config.name = item.name;
            config.type = item.type;
            newList.add(config);
        }

        return newList;
    }

    @Override
    public void clearGiftCache() {
        ICoreManagerBase.getCore(GiftCore.class).clearGiftCache();
    }

    @Override
    public void saveGiftData(Map<String, String> giftData, String appKey) {
        ICoreManagerBase.getCore(GiftCore.class).saveGiftData(giftData, appKey);
    }

    @Override
    public boolean isGiftValid(String gameId) {
        return GiftManager.getInstance().isValid(gameId);
    }

    @Override
    public void onGiftIconStateChange(GiftIconState state) {
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onChangeGiftIconState", state);
    }

    @Override
    public void reportGiftEvent(int type, long giftId, int users, int gold, Map<String, String> remarks) {
        ICoreManagerBase.getCore(GiftCore.class).reportGiftEvent(type, giftId, users, gold, remarks);
    }

    @Override
    public void consumeGift(String gameId) {
        // An empty game id skips consumption. Otherwise the per-game gift from GiftManager is
        // consumed.
        if (!CollectionUtil.isNullOrEmpty(gameId)) {
            GiftManager.getInstance().getGift(gameId).consume();
        }
    }

    @Override
    public boolean isGiftAvailable(int gameId) {
        return GiftConfigParser.getInstance().hasVrGift(gameId);
    }

    @Override
    public void showGiftPanel(Activity activity) {
        // Only calls getOrCreate with the activity; any display that follows happens inside
        // GiftSendManager.
        GiftSendManager.getOrCreate(activity);
    }

    @Override
    public void showGiftAnimation() {
        // With no manager instance, this method and hideGiftAnimation do nothing. This one
        // dismisses the confirm dialog, and hideGiftAnimation releases the manager.
        if (GiftSendManager.hasInstance()) {
            GiftSendManager.getInstance().dismissConfirmDialog();
        }
    }

    @Override
    public void hideGiftAnimation() {
        if (GiftSendManager.hasInstance()) {
            GiftSendManager.getInstance().release();
        }
    }

    private ExternalFreeGiftConfig toExternalFreeGift(GiftConfigParser.FreeGiftConfigItem item) {
        if (item == null) {
            return null;
        }

        // item.getType() goes to the constructor and item.type is also assigned to the type field.
        // business is converted from the item's raw value through the Business lookup, and the
        // other fields are copied as they are.
        ExternalFreeGiftConfig externalConfig = new ExternalFreeGiftConfig(item.getType());

        externalConfig.type = item.type;
        externalConfig.name = item.name;
        externalConfig.iconPath = item.iconPath;
        externalConfig.gifPath = item.gifPath;
        externalConfig.grade = item.grade;
        externalConfig.description = item.description;
        externalConfig.num = item.num;
        externalConfig.countDown = item.countDown;
        externalConfig.isCountDown = item.isCountDown;
        externalConfig.price = item.price;
        externalConfig.isAvaliable = item.isAvaliable;
        externalConfig.business = GiftConfigParser.FreeGiftConfigItem.Business.get(item.business);
        externalConfig.orderId = item.orderId;
        externalConfig.freezeMsg = item.freezeMsg;

        return externalConfig;
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onGiftConfigGet() {
        YLog.info(this, "onGiftConfigGet()");
        // GiftMode(0) is posted here for a config get and GiftMode(1) in onGiftConfigUpdate for an
        // update, so event-bus subscribers can tell the two apart.
        EventBus.getDefault().post(new GiftMode(0));
        ICoreManagerBase.notifyClients(IGiftClientExternal.class, "onGiftConfigGet");
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onGiftConfigUpdate() {
        YLog.info(this, "onGiftConfigUpdate()");
        EventBus.getDefault().post(new GiftMode(1));
        ICoreManagerBase.notifyClients(IGiftClientExternal.class, "onGiftConfigUpdate");
    }
}
