// Stand-in for the host live API library's EmoticonApi (channel info, chat medals, web acts).
package com.yy.mobile.liveapi;

import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChatMedalInfo;
import java.util.List;
import java.util.Map;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Channel info and chat medals the plug-in offers the host through CoreApiManager.
 */
public abstract class EmoticonApi extends BaseApi {

    public abstract ChannelInfo getChannelInfo();

    public abstract void setChatMedals(String topic, List<ChatMedalInfo> chatMedal);

    public abstract void removeChatMedal(String medalId);

    public abstract void setMedalCount(String topic, int countNum);

    public abstract void removeMedalCount(String str);

    public abstract Map<String, List<ChatMedalInfo>> getChatMedals();

    public abstract Map<String, Integer> getMedalCounts();

    public abstract int getMedalCount(String jst);

    public abstract void startWebAct(String startType, String webType);

    public abstract void setWebSite(String topic, Map<String, Integer> website);

    /** The drawable of a chat medal's image key. */
    public abstract int getEmoticonIconRes(String imgKey);
}
