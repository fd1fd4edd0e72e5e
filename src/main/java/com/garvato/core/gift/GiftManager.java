package com.garvato.core.gift;

import com.yy.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gifts of the host's games: for each game id (the app key its gift data was saved under), the gift data the host
 * saved (gift type to count), read against the gift config, until the game consumes it.
 */
public class GiftManager {

    private static final GiftManager INSTANCE = new GiftManager();

    private final Map<String, GameGift> gifts = new HashMap<String, GameGift>();

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public synchronized GameGift getGift(String gameId) {
        GameGift gift = gifts.get(gameId);
        if (gift == null) {
            gift = new GameGift();
            gifts.put(gameId, gift);
        }
        return gift;
    }

    /** True while the game has saved gift data that it has not consumed. */
    public synchronized boolean isValid(String gameId) {
        GameGift gift = gifts.get(gameId);
        return gift != null && !gift.giftData.isEmpty();
    }

    public synchronized void clear() {
        gifts.clear();
    }

    public static class GameGift {
        final Map<String, String> giftData = new HashMap<String, String>();

        /** The paid gifts of the config that the game's data names. */
        public List<GiftConfigParser.PaidGiftConfigItem> getPaidGiftItems() {
            List<GiftConfigParser.PaidGiftConfigItem> items = new ArrayList<GiftConfigParser.PaidGiftConfigItem>();
            for (String type : giftData.keySet()) {
                GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(StringUtil.safeParseInt(type));
                if (item instanceof GiftConfigParser.PaidGiftConfigItem) {
                    items.add((GiftConfigParser.PaidGiftConfigItem) item);
                }
            }
            return items;
        }

        public void consume() {
            giftData.clear();
        }
    }
}
