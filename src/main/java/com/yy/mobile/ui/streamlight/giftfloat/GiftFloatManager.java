/*
 * Turns replay gift broadcasts into stream-light float items and chat messages. Combo broadcasts
 * are sorted and filtered, then passed to addGiftFloat, which queues items with a positive grade
 * at level three. Paid gift broadcasts go either to addTopGiftFloat, which merges grade-zero items
 * into normalGiftMap by sender and gift, or to addGiftFloat, and each one also produces a channel
 * message through sendGiftMessage. The inherited maps and queues are shared state guarded by
 * synchronizing on this instance, and notifyIfFirst tells the listener when the first pending item
 * arrives. The constructor registers for core events, onStop unregisters, and a replay seek clears
 * pending items.
 */
package com.yy.mobile.ui.streamlight.giftfloat;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理流光队列的具体流程
 */
public class GiftFloatManager extends GiftQueue {


    public GiftFloatManager() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * 录播连击礼物流光
     */
    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void updateReplayCurrentComboFloat(int id, List<GiftProtocol.ComboFloatEffectsMobBC> array) {
        if (!Logger2.isEnabled())
            Logger2.debug(this,"tkr 录播流光 updateReplayCurrentComboFloat");
        // A null list is ignored, and an empty list simply runs no iterations.
        if (array == null) {
            return;
        }
        // Sorting groups each sender and gift together with combo counts ascending, e.g. entries
        // (uid 7, type 3, combo 5) and (uid 7, type 3, combo 2) end up as combo 2 then combo 5; a
        // single-element list needs no sort.
        if (array.size() > 1) {//对结果集进行排序
            sortCombos(array);
        }
        for(GiftProtocol.ComboFloatEffectsMobBC item: array) {
            // Gifts with no entry in the local gift config are dropped before any extend field is
            // read.
            if(isUnknownGift(item.TYPE.intValue())) continue;
            int noble = StringUtil.parseInt(item.EXTEND.get("noble"));
            int actNobleType = StringUtil.parseInt(item.EXTEND.get("actNobleType"));
            int nobleV2 = StringUtil.parseInt(item.EXTEND.get("nobleV2"));
            String actId = item.EXTEND.get("actId");
            String headUrl = item.EXTEND.get("headUrl");
            String medalUrl = item.EXTEND.get("medalUrl");
            String medalId = item.EXTEND.get("medalId");
            // imageUri and sex default to empty strings when absent, so the float item never
            // receives null for them.
            String sloganPrefix = "";
            if(item.EXTEND.get("imageUri")!=null) {
                sloganPrefix = item.EXTEND.get("imageUri");
            }
            String sex = "";
            if(item.EXTEND.get("sex")!=null) {
                sex = item.EXTEND.get("sex");
            }
            // 判断是否是特效礼物
            boolean isBigGift = false;
            // The broadcast flag wins; otherwise the local big-gift table decides, so a gift
            // listed there counts as big even without the flag.
            if (item.EXTEND.containsKey("isbiggift")
                && "1".equals(item.EXTEND.get("isbiggift"))){
                isBigGift = true;
            } else {
                // 也判断是否是大礼物，防止是老版本的小解说。
                if (GiftConfigParser.getInstance().getBigGiftMap().containsKey(item.TYPE.intValue())){
                    isBigGift = true;
                }
            }
            // 普通模式下生效 && 大礼物需要过滤(公聊和公屏无法展示效果)
            if (isBigGift && AppConfig.getInstance().mode == 2){
                continue;
            }
            // Argument order matters. medalUrl fills the parameter named sloganPrefix, and
            // imageUri fills sloganImage. noble, nobleV2 and actNobleType land in repeatCount,
            // maxCombo and sendMode, and EFFECT_LV becomes the grade. The absence of an isprepaid
            // key is passed as prepaid. An EFFECT_LV of 0 makes addGiftFloat drop the item.
            addGiftFloat(medalUrl, item.FROM_ID.longValue(), headUrl, item.FROM_NICK, item.TO_ID.longValue(), item.TO_NICK, item.NUM.intValue(), item.TYPE.intValue(),
                "", item.NOW_COMBO.intValue(), noble, nobleV2, actNobleType, item.EFFECT_LV.intValue(), sloganPrefix, sex,!item.EXTEND.containsKey("isprepaid"));
        }
    }

    /**
     * 录播榜单／普通背包／ 普通礼物
     */
    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void updateReplayCurrentGiftFloat(int id, List<GiftProtocol.PPaidGiftBroadcastMerge> array) {
        if (!Logger2.isEnabled())
            Logger2.debug(this,"tkr 录播流光 updateReplayCurrentGiftFloat");
        if(array == null)
            return;
        for (GiftProtocol.PPaidGiftBroadcastMerge pPaidGiftBroadcastMerge: array) {
            // These four values live outside the inner loop and are overwritten for each single
            // broadcast, so every item uses its own extend values.
            String headUrl = "";
            String medalUrl = "";
            String noble = "0";
            String nobleV2 = "0";
            for (GiftProtocol.PPaidGiftBroadcastSingle pPaidGiftBroadcastMerge2 : pPaidGiftBroadcastMerge.BROADCAST_ARRAY) {
                // Entries without a sender id, or with an unknown gift type, get neither a float
                // nor a chat message.
                if (pPaidGiftBroadcastMerge2.FROM_ID == null || isUnknownGift(pPaidGiftBroadcastMerge2.TYPE.intValue())) continue;
                headUrl = pPaidGiftBroadcastMerge2.EXTEND.get("headUrl");
                medalUrl = pPaidGiftBroadcastMerge2.EXTEND.get("medalUrl");
                noble = pPaidGiftBroadcastMerge2.EXTEND.get("noble") == null? "0" : pPaidGiftBroadcastMerge2.EXTEND.get("noble");
                nobleV2 = pPaidGiftBroadcastMerge2.EXTEND.get("nobleV2") == null? "0" : pPaidGiftBroadcastMerge2.EXTEND.get("nobleV2");
                String sloganPrefix = "";
                if(pPaidGiftBroadcastMerge2.EXTEND.get("imageUri")!=null) {
                    sloganPrefix = pPaidGiftBroadcastMerge2.EXTEND.get("imageUri");
                }
                String sex = "";
                if(pPaidGiftBroadcastMerge2.EXTEND.get("sex")!=null) {
                    sex = pPaidGiftBroadcastMerge2.EXTEND.get("sex");
                }
                int actNobleType = StringUtil.parseInt(pPaidGiftBroadcastMerge2.EXTEND.get("actNobleType"));
                String key = "PBUY_KEY_PRODUCTINFO";
                // The presence of the product-info key alone marks the gift as prepaid; its value
                // is not read.
                boolean prepaid = (pPaidGiftBroadcastMerge2.EXTEND.get(key) != null);


                // 判断是否是特效礼物
                boolean isBigGift = false;
                if (GiftConfigParser.getInstance().getBigGiftMap().containsKey(pPaidGiftBroadcastMerge2.TYPE.intValue()) ||
                    (pPaidGiftBroadcastMerge2.EXTEND.containsKey("isbiggift") &&
                        "1".equals(pPaidGiftBroadcastMerge2.EXTEND.get("isbiggift")))){
                    isBigGift = true;
                }

                // 普通模式下生效 && 大礼物需要过滤(公聊和公屏无法展示效果)
                if(!isBigGift) {
                    addTopGiftFloat(medalUrl, pPaidGiftBroadcastMerge2.FROM_ID.longValue(), pPaidGiftBroadcastMerge2.FROM_NAME, pPaidGiftBroadcastMerge2.TO_ID.longValue(), pPaidGiftBroadcastMerge2.TO_NAME, pPaidGiftBroadcastMerge2.NUM.intValue(), pPaidGiftBroadcastMerge2.TYPE.intValue(), "", headUrl, prepaid, StringUtil.parseInt(noble), true);
                } else if (AppConfig.getInstance().mode != 2) {
                    addGiftFloat(medalUrl, pPaidGiftBroadcastMerge2.FROM_ID.longValue(), headUrl, pPaidGiftBroadcastMerge2.FROM_NAME, pPaidGiftBroadcastMerge2.TO_ID.longValue(), pPaidGiftBroadcastMerge2.TO_NAME, pPaidGiftBroadcastMerge2.NUM.intValue(), pPaidGiftBroadcastMerge2.TYPE.intValue(), "", 1, StringUtil.parseInt(noble), StringUtil.parseInt(nobleV2), actNobleType, 6, sloganPrefix, sex,true);
                }
                    // The chat message below is sent for every accepted item, whichever float
                    // branch ran and even when none did.
                    int UserMedalWallKey = StringUtil.parseInt(pPaidGiftBroadcastMerge2.EXTEND.get("UserMedalWallKey"));
                    String knightLevelStr = pPaidGiftBroadcastMerge2.EXTEND.get("knightLevel");
                    // An absent knightLevel or comboTaskLevel becomes 0, and only positive levels
                    // later add tail entries.
                    int knightLevel = (knightLevelStr == null ? 0 : StringUtil.parseInt(knightLevelStr));
                    String comboTaskLevelStr = pPaidGiftBroadcastMerge2.EXTEND.get("comboTaskLevel");
                    int comboTaskLevel = (comboTaskLevelStr == null ? 0 : StringUtil.parseInt(comboTaskLevelStr));
                    boolean songchooseTail = StringUtil.safeParseBoolean(pPaidGiftBroadcastMerge2.EXTEND.get("songchooseTail"));

                    // TreasureFansLevel
                    int treasureFansLevel = 0;
                    if (pPaidGiftBroadcastMerge2.EXTEND != null) {
                        treasureFansLevel = StringUtil.parseInt(pPaidGiftBroadcastMerge2.EXTEND.get("treasureFansLevel"));
                    }

                    // 活动大勋章
                    ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class).parseMedalInfo(pPaidGiftBroadcastMerge2.EXTEND);
                    // cache
                    if (actMedalInfo != null) {
                        ICoreManagerBase.getCore(ActMedalCore.class).cacheActMedalInfo(pPaidGiftBroadcastMerge2.FROM_ID.longValue(), actMedalInfo);
                    }
                    // treasureGroupMedalType is passed as the isCBA argument, and
                    // treasureFansLevel as the true-love level.
                    sendGiftMessage(id, medalUrl, pPaidGiftBroadcastMerge2.FROM_NAME, pPaidGiftBroadcastMerge2.FROM_ID.longValue(), pPaidGiftBroadcastMerge2.TYPE.intValue(), pPaidGiftBroadcastMerge2.NUM.intValue(), StringUtil.parseInt(noble), StringUtil.parseInt(nobleV2), actNobleType, pPaidGiftBroadcastMerge2.EXTEND.get("treasureGroupMedalName"), knightLevel, comboTaskLevel, songchooseTail, treasureFansLevel, actMedalInfo, pPaidGiftBroadcastMerge2.EXTEND.get("treasureGroupMedalType"), UserMedalWallKey);
            }

        }
    }

    /**
     * 新增榜单礼物
     */
    public void addTopGiftFloat(String sloganPrefix, long uid, String nickName, long toUid, String toName, int num,
                                int giftType, String giftName, String headUrl,boolean prepaid,int nobleLevel, boolean isForReplay) {
        // getAdjustedNum decides the grade, and any nonzero grade means this method does nothing.
        int grade = ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().getAdjustedNum(giftType, num);
        if (grade == 0){
            GiftContainer.GiftItem event = new GiftContainer.GiftItem();
            event.fromUid = uid;
            event.fromName = nickName;
            event.toUid = toUid;
            event.toName = toName;
            event.num = num;
            event.giftType = giftType;
            event.giftName = giftName;
            event.grade = grade;
            event.sloganPrefix = sloganPrefix;
            event.headUrl = headUrl;
            // isForReplay is stored in isFastSend and the noble level in repeatCount; the flash
            // level is fixed at four before merging by sender and gift.
            event.isFastSend = isForReplay;
            event.repeatCount = nobleLevel;
            event.isPaid = prepaid;
            event.flashLevel = GiftContainer.GiftFlashLevel.LEVEL_FOUR;
            mergeGift(event);
        }
    }

    /**
     * 新增流光礼物
     *
     * @param uid       uid
     * @param nickName  昵称
     * @param toUid     toUid
     * @param toName    toName
     * @param num       礼物数量
     * @param giftType  礼物id
     * @param giftName  礼物名字
     */
    public void addGiftFloat(String sloganPrefix, long uid, String headUrl, String nickName, long toUid, String toName, int num,
                             int giftType, String giftName, int combo, int repeatCount, int maxCombo, int sendMode, int grade, String sloganImage, String sex, boolean prepaid) {
        GiftContainer.GiftItem event = new GiftContainer.GiftItem();
        event.fromUid = uid;
        event.fromName = nickName;
        event.toUid = toUid;
        event.toName = toName;
        event.num = num;
        event.giftType = giftType;
        event.giftName = giftName;
        event.grade = grade;
        event.combo = combo;
        event.repeatCount = repeatCount;
        event.maxCombo = maxCombo;
        event.sendMode = sendMode;
        event.sloganPrefix = sloganPrefix;
        event.imageUri = sloganImage;
        event.sex = sex;
        event.headUrl = headUrl;
        // The prepaid argument is stored as isFastSend.
        event.isFastSend = prepaid;
        // Only a positive grade is queued, at level three; with a grade of 0 or below the item is
        // built and then discarded.
        if (event.grade > 0) {
            event.flashLevel = GiftContainer.GiftFlashLevel.LEVEL_THREE;
            queueLevelThree(event);
        }
    }

    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void onReplaySeekbarChanged(int progress) {
        // Seeking clears normalGiftMap and levelThreeQueue, so items from the old playback
        // position are not shown; levelTwoGiftMap and levelOneQueue are left as they are.
        clearQueues();
    }

    /**
     * Inserts the high priority gift.
     */
    protected synchronized void queueLevelThree(GiftContainer.GiftItem event) {
        // The item is added before notifyIfFirst counts sizes, so if every map and queue was
        // empty, the count is 1 and onFirstGiftQueued fires ahead of onGiftQueued.
        levelThreeQueue.add(event);
        notifyIfFirst();
        if (queueListener != null) {
            queueListener.onGiftQueued(GiftContainer.GiftFlashLevel.LEVEL_THREE);
        }
    }

    /**
     * 道具礼物流光
     */
    protected synchronized void queueLevelOne(GiftContainer.GiftItem event) {
        levelOneQueue.add(event);
        notifyIfFirst();
        if (queueListener != null) {
            queueListener.onGiftQueued(GiftContainer.GiftFlashLevel.LEVEL_ONE);
        }
    }
    
    private synchronized void mergeGift(GiftContainer.GiftItem event) {
        // The key is the sender uid and gift type joined by an underscore, e.g. uid 5 and type 20
        // give "5_20"; setItemFlag and removeItem use the same key.
        String extra = event.fromUid + "_" + event.giftType;
        // A repeat from the same sender and gift updates the stored entry instead of adding one.
        // num takes the new value and comboIndex advances. numChanges records the new num at that
        // index only when it differs, e.g. nums 10, 10, 66 record just 66.
        if (normalGiftMap.containsKey(extra)) {
            int previousNum = normalGiftMap.get(extra).num;
            normalGiftMap.get(extra).num = event.num;
            normalGiftMap.get(extra).comboIndex++;
            if (previousNum != event.num) {
                int index = normalGiftMap.get(extra).comboIndex;
                normalGiftMap.get(extra).numChanges.put(index, event.num);
            }
        } else {
            // A new key stores this event itself and seeds sameGiftCount with its num.
            normalGiftMap.put(extra, event);
            if (normalGiftMap.get(extra) != null) {
                normalGiftMap.get(extra).sameGiftCount = event.num;
            }
        }
        notifyIfFirst();
    }
    
    private synchronized void mergeLevelTwoGift(GiftContainer.GiftItem event) {
        // Uses the same merge rule as mergeGift on the level-two map, but only a new key fires
        // onGiftQueued for level two.
        String extra = event.fromUid + "_" + event.giftType;
        if (levelTwoGiftMap.containsKey(extra)) {
            int previousNum = levelTwoGiftMap.get(extra).num;
            levelTwoGiftMap.get(extra).num = event.num;
            levelTwoGiftMap.get(extra).comboIndex++;
            if (previousNum != event.num) {
                int index = levelTwoGiftMap.get(extra).comboIndex;
                levelTwoGiftMap.get(extra).numChanges.put(index, event.num);
            }
        } else {
            levelTwoGiftMap.put(extra, event);
            levelTwoGiftMap.get(extra).sameGiftCount = event.num;
            if (queueListener != null) {
                queueListener.onGiftQueued(GiftContainer.GiftFlashLevel.LEVEL_TWO);
            }
        }
        notifyIfFirst();
    }
    
    private void notifyIfFirst() {
        // Sums all four pending collections, and the callback fires only when the total is exactly
        // 1. An update to an existing key leaves the sizes unchanged, so merging into the sole
        // pending entry fires it again. It is called only from synchronized methods of this class,
        // so the sizes are read under the lock.
        if ((normalGiftMap.size() + levelTwoGiftMap.size() + levelThreeQueue.size() + levelOneQueue.size()) == 1) {
            if (queueListener != null) {
                queueListener.onFirstGiftQueued();
            }
        }
    }
    
    public void clearQueues() {
        synchronized (this) {
            normalGiftMap.clear();
            levelThreeQueue.clear();
        }
    }
    
    @Override
    public void setItemFlag(String extra, boolean isLevelTwo, boolean isHidden) {
        // isLevelTwo picks the map, and a key with no entry is ignored.
        if (isLevelTwo) {
            synchronized (this) {
                if (levelTwoGiftMap.get(extra) != null) {
                    levelTwoGiftMap.get(extra).isHidden = isHidden;
                }
            }
        } else {
            synchronized (this) {
                if (normalGiftMap.get(extra) != null) {
                    normalGiftMap.get(extra).isHidden = isHidden;
                }
            }
        }
    }
    
    @Override
    public void removeItem(String extra, boolean isLevelTwo) {
        // Removing an absent key has no effect.
        if (isLevelTwo) {
            synchronized (this) {
                levelTwoGiftMap.remove(extra);
            }
        } else {
            synchronized (this) {
                normalGiftMap.remove(extra);
            }
        }
    }

    @Override
    public void onStop() {
        // Undoes the constructor's registration so replay events stop arriving.
        ICoreManagerBase.removeClient(this);
    }

    private boolean isUnknownGift(int type) {
        // Returns true when the gift config has no entry for the type; both replay handlers use
        // this to skip entries.
        GiftConfigItemBase giftInfo = GiftConfigParser.getInstance().getGiftItem(type);
        if (giftInfo == null) {
            return true;
        }
        return false;
    }

    /**
     * 对结果集进行排序
     */
    private void sortCombos(List<GiftProtocol.ComboFloatEffectsMobBC> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                GiftProtocol.ComboFloatEffectsMobBC e1 = (GiftProtocol.ComboFloatEffectsMobBC) o1;
                GiftProtocol.ComboFloatEffectsMobBC e2 = (GiftProtocol.ComboFloatEffectsMobBC) o2;
                // Compares by sender uid, then gift type, then NOW_COMBO, all ascending; equal
                // combos for the same sender and gift return 0.
                if (e1.FROM_ID.longValue() == e2.FROM_ID.longValue() && e1.TYPE.intValue() == e2.TYPE.intValue()) {
                    if (e1.NOW_COMBO.intValue() <= e2.NOW_COMBO.intValue()) {
                        if (e1.NOW_COMBO.intValue() < e2.NOW_COMBO.intValue()) {
                            return -1;
                        }
                        return 0;
                    }
                    return 1;
                }
                if (e1.FROM_ID.longValue() != e2.FROM_ID.longValue()) {
                    return e1.FROM_ID.longValue() < e2.FROM_ID.longValue() ? -1 : 1;
                }
                return e1.TYPE.intValue() < e2.TYPE.intValue() ? -1 : 1;
            }
        });
    }

    /**
     * Builds the paid gift channel message and notifies the replay client.
     */
    private void sendGiftMessage(int id,String medalUrl, String nickName, long uid, int giftType, int giftCount, int noble, int nobleV2, int actNobleType, String trueloveMedal, int knightLevel, int comboTaskLevel, boolean songchooseTail, int mTrueLoveLevel,ActMedalInfo actMedalInfo, String isCBA,int userMedalWallKey) {
        // An unconfigured gift type yields an empty gift name.
        GiftConfigItemBase giftInfo = GiftConfigParser.getInstance().getGiftItem(giftType);
        String giftName = "";
        if (giftInfo != null) {
            giftName = giftInfo.name;
        }
        String sendGiftText;
        // Modes below 2 use the low format with count and name; other modes use a format that also
        // takes the gift type id.
        if (AppConfig.getInstance().mode < 2) {
            sendGiftText = AppConfig.getInstance().getContext().getResources().getString(R.string.new_str_send_gift_text_format_low, giftCount, giftName);
        } else {
            sendGiftText = AppConfig.getInstance().getContext().getResources().getString(R.string.new_str_send_gift_text_format, giftCount, giftName,giftType);
        }
        // medalUrl is logged only when non-empty, but it is passed to the message either way.
        if (!StringUtil.isEmpty(medalUrl)) {
            Logger2.info(this, "sendPaidGiftText, medalUrl=" + medalUrl);
        }
        GiftChannelMessage msgDto = new GiftChannelMessage(GiftChannelMessage.GiftType.PaidGift, medalUrl);
        msgDto.giftTypeId = giftType;
        msgDto.giftName = giftName;
        msgDto.nickname = nickName;
        msgDto.uid = uid;
        msgDto.text = sendGiftText;
        // Falls back to the activity noble type when the noble level is not positive, e.g. noble 0
        // and actNobleType 3 give 3.
        msgDto.nobleLevel = noble > 0 ? noble : actNobleType;
        msgDto.vulgarLevel = nobleV2;
        msgDto.isReplay = true;
        // Tail entries are added only for positive levels and a true song-choose flag.
        if (comboTaskLevel > 0) {
            msgDto.tailMap.put("comboTaskLevel", Integer.toString(comboTaskLevel));
        }
        if (songchooseTail) {
            msgDto.tailMap.put("songchooseTail", "true");
        }
        // 哈勋章
        if (userMedalWallKey > 0) {
            msgDto.tailMap.put("UserMedalWallKey", String.valueOf(userMedalWallKey));
        }
        msgDto.knightLevel = knightLevel;
        msgDto.trueloveMedal = trueloveMedal == null ? "" : trueloveMedal;
        msgDto.trueLoveLevel = mTrueLoveLevel;
        msgDto.actMedalInfo = actMedalInfo;
        // Without a medal type, the CBA flag is derived from the medal name; with one, only "1"
        // sets it.
        if (isCBA == null) {
            msgDto.isCBA = MedalRules.isCbaMedal(trueloveMedal);
        } else {
            msgDto.isCBA = "1".equals(isCBA);
        }
        // Builds one message per call and delivers it with the replay id through
        // updateReplayCurrentMessage.
        List<GiftChannelMessage> msgList = new ArrayList<>();
        msgList.add(msgDto);
        ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class,"updateReplayCurrentMessage",new Object[]{id, msgList});
    }
}
