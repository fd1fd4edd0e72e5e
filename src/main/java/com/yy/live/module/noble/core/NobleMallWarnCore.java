/*
 * Turns noble mall warning notices into display text and queues them for the UI. The constructor
 * registers the notice type, subscribes as a core client and starts the "noble_mall_warn" queue
 * running, so an instance has to exist before any notice is handled. onReceive keeps only
 * protocols whose module and command ids match the notice and passes them to buildAndShowWarn.
 * buildAndShowWarn walks each warning entry, appends a sentence for each known type, picks a mall
 * page link and enqueues a WarnMessage. sendTestNotifies feeds locally built notices through the
 * same path.
 */
package com.yy.live.module.noble.core;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class NobleMallWarnCore extends AbstractBaseCore implements INobleMallCore {
    public NobleMallWarnCore() {
        NobleMallHelper.registerProtos();
        ICoreManagerBase.addClient(this);
        QueueRegistry.getQueue("noble_mall_warn").setRunning(true);
    }

    /**
     * Receives IEntClient protocol events; protocols with other ids are ignored, and the cast is
     * reached only for matching ones.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (protocol.getModuleId() == NobleMallHelper.NobleMallModuleId.MODULE_ID_VALUE &&
                protocol.getCommandId() == NobleMallHelper.NobleMallWarnNotify.SUB_ID) {
            NobleMallHelper.NobleMallWarnNotify notify = (NobleMallHelper.NobleMallWarnNotify) protocol;
            Logger2.info(this, "tk onReceive " + notify, new Object[0]);
            buildAndShowWarn(notify);
        }

    }

    // 本地构造测试提醒，类型在5~8之间循环
    private void sendTestNotifies() {
        // The counter starts at -1, so the first pre-increment gives 0 and type 5.
        int type = -1;
        for (int i = 0; i < 10; i++) {
            NobleMallHelper.NobleMallWarnNotify notify = new NobleMallHelper.NobleMallWarnNotify();
            notify.uid = new Uint32(1274843705);
            if (++type > 3) {
                type = -1;
            }
            notify.type = new Uint32(type + 5);
            Map<String, String> info = new HashMap<>();
            info.put("type", String.valueOf(type + 5));
            // Data is the counter plus one, so the type 5 notice carries "1" and takes the "today"
            // branch of buildAndShowWarn.
            info.put("data", String.valueOf(type + 1));
            notify.warnInfo.add(info);
            buildAndShowWarn(notify);
        }
    }

    private void buildAndShowWarn(NobleMallHelper.NobleMallWarnNotify notify) {
        // The notice-level type and uid only go into the WarnMessage; the text is chosen per
        // entry, by each entry's own type.
        int type = notify.type.intValue();
        long uid = notify.uid.longValue();
        StringBuilder message = new StringBuilder();
        // Stays empty when no entry has a known type; the message is then empty too but is still
        // enqueued.
        String jumpUrl = "";
        for (Map<String, String> info : notify.warnInfo) {
            // Entries without a type key are skipped; types that are unknown or fail to parse
            // match no case and add nothing.
            if (info.get("type") == null) {
                continue;
            }
            switch (StringUtil.safeParseInt(info.get("type"))) {
                case NobleMallHelper.NobleMallWarnNotify.TYPE_GOODS_EXPIRE_DATE:
                    message.append("您的贵族商品将于");
                    if (info.get("data") != null) {
                        // Data "1" reads as expiring today at 24:00; any other value, e.g. "3", is
                        // shown as that many days from now. Missing data leaves the time out.
                        if ("1".equals(info.get("data"))) {
                            message.append("今天24:00");
                        } else {
                            message.append(info.get("data"));
                            message.append("天后");
                        }
                    }
                    message.append("到期.去商城免费兑换吧>>");
                    // Each matching entry appends its own sentence, but the link is overwritten,
                    // so with several entries the last one with a known type decides the page.
                    // Types 5 and 6 open the goods page and types 7 and 8 the mall page, each
                    // tagged with the anchor, the current channel and the notice uid.
                    jumpUrl = NobleMallHelper.buildWebUrl(NobleMallHelper.MY_NOBLE_GOODS_URL,
                            ICoreManagerBase.getChannelCore().getAnchorUid(),
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid,
                            uid);
                    break;
                case NobleMallHelper.NobleMallWarnNotify.TYPE_GOODS_EXPIRING:
                    message.append("您有贵族商品即将到期,去商城免费兑换吧>>");
                    jumpUrl = NobleMallHelper.buildWebUrl(NobleMallHelper.MY_NOBLE_GOODS_URL,
                            ICoreManagerBase.getChannelCore().getAnchorUid(),
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid,
                            uid);
                    break;
                case NobleMallHelper.NobleMallWarnNotify.TYPE_POINTS_ENOUGH:
                    message.append("您有贵族商品积分足够兑换至上贵宾席.去商城免费兑换吧>>");
                    jumpUrl = NobleMallHelper.buildWebUrl(NobleMallHelper.NOBLE_MALL_URL,
                            ICoreManagerBase.getChannelCore().getAnchorUid(),
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid,
                            uid);
                    break;
                case NobleMallHelper.NobleMallWarnNotify.TYPE_POINTS_EXPIRING:
                    message.append("您有一笔贵族商城积分xxx,xxx,xxx将于");
                    if (info.get("data") != null) {
                        message.append(info.get("data"));
                    }
                    message.append("天后到期.去商城免费兑换吧>>");
                    jumpUrl = NobleMallHelper.buildWebUrl(NobleMallHelper.NOBLE_MALL_URL,
                            ICoreManagerBase.getChannelCore().getAnchorUid(),
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                            ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid,
                            uid);
                    break;
            }
        }
        WarnMessage msg = new WarnMessage(uid, type, message.toString(), jumpUrl);
        QueueMessage queueMessage = new QueueMessage(20000L, msg);
        // Uses the same queue name that the constructor set running.
        QueueRegistry.getQueue("noble_mall_warn").enqueue(queueMessage);

    }


    /**
     * Plain carrier for consumers of the noble_mall_warn queue; jumpUrl may be empty.
     */
    public static class WarnMessage {
        public long uid;
        public int type;
        public String message;
        public String jumpUrl;

        public WarnMessage(long uid, int type, String message, String jumpUrl) {
            this.uid = uid;
            this.type = type;
            this.message = message;
            this.jumpUrl = jumpUrl;
        }
    }

}
