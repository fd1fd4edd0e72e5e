/*
 * Keeps per-topic medal lists and medal counts in two concurrent maps that are created on first
 * use, and forwards channel lookups and web-page requests to the core manager. The setters create
 * their map on first use under a lock on this object. The removers and getters treat a map that
 * was never created as empty or absent. The whole-map getters return the map fields themselves, or
 * null before the first matching setter call, so callers see later puts and removes.
 */
package com.yy.mobile.api;

import android.content.Context;
import android.text.TextUtils;

import com.yy.mobile.liveapi.EmoticonApi;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChatMedalInfo;
import com.garvato.core.webview.IWebViewClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelLinkApiImpl extends EmoticonApi {

    private final String tag = "ChannelLinkApiImpl";

    /**
     * 勋章
     */
    private ConcurrentHashMap<String, List<ChatMedalInfo>> chatMedals;

    private ConcurrentHashMap<String, Integer> medalCounts;

    @Override
    public ChannelInfo getChannelInfo() {
        return ICoreManagerBase.getChannelCore().getCurrentChannelInfo();
    }

    @Override
    public void setChatMedals(String topic, List<ChatMedalInfo> chatMedal) {
        // A blank topic or an empty medal list is dropped without touching the map, so this method
        // can't clear an entry; removeChatMedal does that.
        if (!TextUtils.isEmpty(topic) && !CollectionUtil.isEmpty(chatMedal)) {
            YLog.info(tag, " setChatMedal -> medalId : " + topic + " medals.size : " + chatMedal, new Object[0]);
            // Creating the map under the lock stops two first callers from each installing a map
            // and losing the other's put. The put itself runs outside the lock because the map is
            // concurrent.
            synchronized (this) {
                if (chatMedals == null) {
                    chatMedals = new ConcurrentHashMap<String, List<ChatMedalInfo>>();
                }
            }
            chatMedals.put(topic, chatMedal);
        }
    }

    @Override
    public void removeChatMedal(String medalId) {
        YLog.info(tag, " removeChatMedal -> medalId : " + medalId + " mChatMedals : " + chatMedals, new Object[0]);
        if (!TextUtils.isEmpty(medalId) && null != chatMedals) {
            chatMedals.remove(medalId);
        }
    }

    @Override
    public void setMedalCount(String topic, int countNum) {
        if (!TextUtils.isEmpty(topic)) {
            synchronized (this) {
                if (null == medalCounts) {
                    medalCounts = new ConcurrentHashMap<String, Integer>();
                }
            }
            medalCounts.put(topic, countNum);
        }
    }

    @Override
    public void removeMedalCount(String str) {
        if (!TextUtils.isEmpty(str) && null != medalCounts) {
            medalCounts.remove(str);
        }
    }

    @Override
    public Map<String, List<ChatMedalInfo>> getChatMedals() {
        return chatMedals;
    }

    @Override
    public Map<String, Integer> getMedalCounts() {
        return medalCounts;
    }

    @Override
    public int getMedalCount(String jst) {
        // Blank topics, unknown topics and a map not yet created all read as 0, so a stored count
        // of 0 can't be told apart from a missing entry.
        if (TextUtils.isEmpty(jst) || null == medalCounts) {
            return 0;
        }
        Integer count = medalCounts.get(jst);
        if (count != null) {
            return count;
        }
        return 0;
    }

    @Override
    public void startWebAct(String startType, String webType) {
        ICoreManagerBase.notifyClients(IWebViewClient.class, "startAct", startType, webType);
    }

    @Override
    public void setWebSite(String topic, Map<String, Integer> website) {
        ICoreManagerBase.notifyClients(IWebViewClient.class, "setActWebSite", topic, website);
    }

    /** The plug-in's drawable named by the key, or 0 when there is none. */
    @Override
    public int getEmoticonIconRes(String imgKey) {
        Context context = ICoreManagerBase.getAppContext();
        return context.getResources().getIdentifier(imgKey, "drawable", context.getPackageName());
    }
}
