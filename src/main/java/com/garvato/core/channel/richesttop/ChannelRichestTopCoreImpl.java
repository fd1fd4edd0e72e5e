/*
 * Sends channel richest-rank and gift-list queries and keeps decoded results in two lists. The
 * constructor registers this core with ICoreManagerBase and registers the RichestTopProtocols
 * messages before any query can be sent. Query methods fill a request with Uint32 ids and pass it
 * to sendEntRequest. Failures of the three richest-top requests are forwarded to
 * IChannelRichestTopClient. The handle methods rebuild a list from string maps and notify clients
 * with that same list object, which the getters also return, while reset clears both lists and
 * both loaded flags.
 */
package com.garvato.core.channel.richesttop;

import android.text.TextUtils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description:ChannelRichestTopCoreImpl
 */
public class ChannelRichestTopCoreImpl extends AbstractBaseCore implements IChannelRichestTopCore {

    // 频道富豪信息
    public List<ChannelRichestInfo> richestList;
    /**
     * Getters return these lists themselves, so callers see each later clear and refill.
     */
    public List<ChannelRichGiftInfo> richestGiftList;
    public boolean topLoaded;
    public boolean giftLoaded;

    public ChannelRichestTopCoreImpl() {
        ICoreManagerBase.addClient(this);
        RichestTopProtocols.registerAll();

        richestList = new ArrayList<>();
        richestGiftList = new LinkedList<>();
        topLoaded = false;
        giftLoaded = false;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol receive) {

    }

    /**
     * Only the three richest-top request types are forwarded; errors from any other request are
     * ignored here.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol request, EntError error) {
        if (request instanceof RichestTopProtocols.RankRequest
                || request instanceof RichestTopProtocols.GiftListReq
                || request instanceof RichestTopProtocols.RankQueryReq) {
            notifyClients(IChannelRichestTopClient.class, "onQueryChannelRichestError", request, error);
        }
    }

    @Override
    public void queryChannelRichestTop(long topCid, long subCid, long uid) {
        MLog.info("jdoe", "ChannelRichestTopCoreImpl queryChannelRichestTop topCid = " + topCid + " subCid = " + subCid + " uid = " + uid);
        // Two specific topCid values use RankQueryReq and every other channel uses RankRequest.
        // For example, topCid 22544816 sends a RankQueryReq, while topCid 1 sends a RankRequest.
        // Both carry the same three ids.
        if (topCid == 47171833L || topCid == 22544816L) {
            RichestTopProtocols.RankQueryReq req = new RichestTopProtocols.RankQueryReq();
            req.topCid = Uint32.toUInt(topCid);
            req.subCid = Uint32.toUInt(subCid);
            req.uid = Uint32.toUInt(uid);
            sendEntRequest(req);
        } else {
            RichestTopProtocols.RankRequest req = new RichestTopProtocols.RankRequest();
            req.topCid = Uint32.toUInt(topCid);
            req.subCid = Uint32.toUInt(subCid);
            req.uid = Uint32.toUInt(uid);
            sendEntRequest(req);
        }
    }

    @Override
    public void queryChannelRichestGift(long topCid, long subCid, long uid) {
        MLog.info("jdoe", "ChannelRichestTopCoreImpl queryChannelRichestGift topCid = " + topCid + " subCid = " + subCid + " uid = " + uid);
        RichestTopProtocols.GiftListReq req = new RichestTopProtocols.GiftListReq();
        req.topCid = Uint32.toUInt(topCid);
        req.subCid = Uint32.toUInt(subCid);
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
    }

    /**
     * Clears richestList in both branches, so a null or empty list still notifies clients, with an
     * empty list.
     */
    private void handleRichestTopRsp(long sid, long ssid, List<Map<String, String>> list) {
        if (list == null || list.size() <= 0) {
            richestList.clear();
        } else {
            richestList.clear();
            for (Map<String, String> map : list) {
                ChannelRichestInfo item = new ChannelRichestInfo();
                item.uid = StringUtil.safeParseLong(map.get("uid"));
                // Contribution is read from the key "diamons"; numeric fields go through
                // StringUtil's safe parsers, while name and portraitUrl take the raw map value.
                item.contribution = StringUtil.safeParseLong(map.get("diamons"));
                item.name = map.get("nick");
                item.portraitUrl = map.get("icon");
                item.identity = StringUtil.safeParseInt(map.get("identity"));
                item.level = StringUtil.safeParseInt(map.get("level"));
                richestList.add(item);
            }
        }
        // Passes the live richestList, which the next response or reset empties in place.
        notifyClients(IChannelRichestTopClient.class, "onQueryChannelRichestTop", sid, ssid, richestList);
    }

    /**
     * A nonzero curUid overrides the map's uid on every row. For example, curUid 42 gives each
     * item uid 42 whatever "uid" holds, while curUid 0 falls back to a non-empty "uid" string.
     */
    private void handleRichestGiftRsp(long sid, long ssid, List<Map<String, String>> list, long curUid) {
        if (list == null || list.size() <= 0) {
            richestGiftList.clear();
        } else {
            richestGiftList.clear();
            for (Map<String, String> map : list) {
                ChannelRichGiftInfo item = new ChannelRichGiftInfo();
                String uidStr = map.get("uid");
                String giftIdStr = map.get("giftId");
                String giftName = map.get("giftName");
                String giftNum = map.get("giftNum");
                // The gift config looked up by parsed giftId supplies the icon URL and a fallback
                // name; with no config the URL is "" and the name stays null unless the server
                // sent one.
                GiftConfigItemBase giftConfigItem = GiftConfigParser.getInstance().getGiftItem(StringUtil.safeParseInt(giftIdStr));
                if (null != giftConfigItem) {
                    item.giftUrl = giftConfigItem.iconPath;
                } else {
                    item.giftUrl = "";
                }
                if (curUid != 0) {
                    item.uid = curUid;
                } else if (!TextUtils.isEmpty(uidStr)) {
                    item.uid = StringUtil.safeParseLong(uidStr);
                }
                // A name is filled only for rows whose uid is the logged-in user and only when
                // current user info exists; other rows keep name null.
                if (LoginUtil.isLogined() && item.uid != 0 && item.uid == LoginUtil.getUid()) {
                    if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
                        item.name = ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName;
                    }
                }
                // A non-empty server giftName takes priority over the config name.
                if (!TextUtils.isEmpty(giftName)) {
                    item.giftName = giftName;
                } else {
                    if (null != giftConfigItem) {
                        item.giftName = giftConfigItem.name;
                    }
                }
                if (!TextUtils.isEmpty(giftNum)) {
                    // giftNum stays null when the server string is empty.
                    item.giftNum = StringUtil.safeParseInt(giftNum);
                }
                richestGiftList.add(item);
            }
        }
        notifyClients(IChannelRichestTopClient.class, "onQueryChannelRichestGift", sid, ssid, richestGiftList);
    }

    @Override
    public void reset() {
        // Clears in place rather than replacing the lists, so references already handed to clients
        // also become empty.
        richestGiftList.clear();
        richestList.clear();
        topLoaded = false;
        giftLoaded = false;
    }

    @Override
    public List<ChannelRichestInfo> getRichestList() {
        return richestList;
    }

    @Override
    public List<ChannelRichGiftInfo> getRichestGiftList() {
        return richestGiftList;
    }

    @Override
    public boolean isTopLoaded() {
        return topLoaded;
    }

    @Override
    public boolean isGiftLoaded() {
        return giftLoaded;
    }

    @Override
    public void setTopLoaded(boolean isLoaded) {
        // Unlike setGiftLoaded, this assigns the argument directly, so topLoaded can be set to
        // true or false.
        this.topLoaded = isLoaded;
    }

    @Override
    public void setGiftLoaded(boolean isLoaded) {
        // only ever clears the flag, never sets it
        if (giftLoaded && !isLoaded) {
            giftLoaded = false;
        }
    }
}
