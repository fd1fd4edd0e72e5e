/*
 * Collects incoming gift, union, text and channel events and routes them into separate queues and
 * maps that a display side polls or reads. Graded gifts go to a high-priority queue when the
 * sender is the logged-in user and to a low-priority queue otherwise. Zero-grade flashes go to
 * pendingMap (own) or comboMap (others), where repeats with the same unique key merge into one
 * item. A separate free-gift path rebuilds freeGiftList from type-to-count maps, stashes those
 * maps until the gift config is parsed, applies per-type countdowns and availability, and drives a
 * one-second countdown task. setFreeGifts must fill freeGiftList before updateFreeGiftCountDown
 * can apply anything. Queue methods synchronize on the instance, while free-gift lists are guarded
 * by FREE_GIFT_LOCK.
 */
package com.garvato.core.gift;

import android.annotation.SuppressLint;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigParser.BowknotFreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FolwerFreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.PrePaidGiftConfigItem;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理礼物数据，查询礼物信息，连击逻辑。
 * 根据优先级把礼物数据加入高级/低级队列，或加入连击表；由显示端读取队列进行显示操作。
 */
@SuppressLint("UseSparseArrays")
public class GiftContainer extends AbstractBaseCore {

    public static final String GIFT_TAG = "GIFT";

    /**
     * Static but not final: the constructor assigns these ids, so they read 0 until the first
     * instance is built, and every later instance reassigns them.
     */
    public static int FREE_GIFT_EVENT_ID;
    static int GIFT_EVENT_ID_NORMAL;
    static int GIFT_EVENT_ID_PAID;
    public static int GIFT_EVENT_ID_COMBO;
    public static int GIFT_EVENT_ID_UNION;
    public static int GIFT_EVENT_ID_TEXT;
    public static int GIFT_EVENT_ID_CHANNEL;
    public static int GIFT_EVENT_ID_SLOGAN;
    public static int GIFT_EVENT_ID_SPECIAL;
    protected static Map<Integer, Integer> GIFT_GROUP_A_MAP = new HashMap<Integer, Integer>();
    protected static Map<Integer, Integer> GIFT_GROUP_B_MAP = new HashMap<Integer, Integer>();
    /**
     * Value that marks a free gift type as unavailable, in both the countdown map and the
     * availability string. It is matched by exact string equality, so case matters.
     */
    static final String UNAVAILABLE_MARK = "FFFF";
    /**
     * These maps are keyed by grade 0 to 6 and shared by all instances. The getters clamp any
     * grade outside that range to 0 before the lookup.
     */
    protected final static Map<Integer, Integer> GRADE_ANIM_TIME_MAP = new HashMap<Integer, Integer>();
    protected final static Map<Integer, Integer> GRADE_DURATION_MAP = new HashMap<Integer, Integer>();
    protected final static Map<Integer, Integer> GRADE_COLOR_MAP = new HashMap<Integer, Integer>();
    /**
     * Seconds that getMaxCountDown returns when no countdown has been collected; countDownTask
     * lowers the value by one per tick.
     */
    public static final int FREE_GIFT_DEFAULT_COUNTDOWN = 300;
    // 免费礼物数据的锁
    static final Object FREE_GIFT_LOCK = new Object();
    /**
     * Holds graded gifts from other users, appended by enqueueLowPriority; pollGiftItem drains it
     * only while highPriorityQueue is empty.
     */
    protected LinkedList<GiftItem> lowPriorityQueue = new LinkedList<>();

    // 高等级礼物优先消息队列
    protected LinkedList<GiftItem> highPriorityQueue = new LinkedList<>();
    /**
     * Bounded by the limit of 100 given to LimitedLinkedList. It is read through pollDisplayGift
     * and getDisplayCount, and emptied by reset and by setFreeGiftEnabled(false).
     */
    protected LinkedList<GiftItem> displayQueue = new LimitedLinkedList<>(100L);
    // 连击队列，保存每个礼物
    protected LimitPutLinkHashMap<String, GiftItem> comboMap = new LimitPutLinkHashMap<>(100L);
    /**
     * Holds zero-grade flashes sent by the logged-in user, keyed by GiftItem.getUniqueKey.
     * Insertion order is kept, so iteration starts at the oldest key; a repeat flash updates the
     * stored item instead of adding a new one.
     */
    protected LinkedHashMap<String, GiftItem> pendingMap = new LinkedHashMap<>();
    // 礼物合体队列,包括自己和其他人
    protected LinkedList<UnionGiftItem> unionSelfQueue = new LinkedList<>();
    /**
     * Holds union animations from other senders; pollUnionGift reads it only after unionSelfQueue
     * is empty.
     */
    protected LinkedList<UnionGiftItem> unionOtherQueue = new LinkedList<>();
    // 礼物文本消息
    protected LinkedList<TextMessage> textMessageQueue = new LinkedList<>();

    // 礼物频道消息
    protected LinkedList<GiftChannelMessage> channelMessageQueue = new LinkedList<>();
    // 自己礼物频道消息
    protected LinkedList<GiftChannelMessage> selfChannelMessageQueue = new LinkedList<>();

    /**
     * Gates addChannelMessage only; the other add methods do not read it.
     */
    protected boolean enabled = false;
    /**
     * While false, addGiftFlash drops every flash; switching it off also clears displayQueue.
     */
    protected boolean freeGiftEnabled = false;
    // 免费礼物列表
    protected List<FreeGiftConfigItem> freeGiftList = new CopyOnWriteArrayList<>();
    // 免费礼物剩余时间
    protected ArrayList<Integer> countDownList = new ArrayList<>();
    /**
     * Seconds left on the free gift timer. startCountDown sets it from getMaxCountDown, each
     * countDownTask tick lowers it by one, and listeners receive each new value.
     */
    protected int freeGiftCountDown = FREE_GIFT_DEFAULT_COUNTDOWN;
    // 免费礼物倒计时任务
    protected Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // The value drops before clients are notified, so the first tick, posted with zero
            // delay, already reports max minus one; a start at 300 reports 299, then 298 one
            // second later.
            freeGiftCountDown--;
            IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
            handlerCore.notifyClients(IGiftClient.class, "onFreeGiftStatusUpdate", freeGiftCountDown);
            // The task reposts itself until the value reaches 0. A start at 300 therefore sends
            // 300 notifications, the last one carrying 0.
            if (freeGiftCountDown > 0) {
                TaskScheduler.getInstance().postDelayed(countDownTask, 1000L);
            }
        }
    };
    // 刷新免费礼物图标任务
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // setFreeGifts posts this with zero delay, so icon preloading and the re-sort it
            // triggers run on TaskScheduler.
            loadFreeGiftIcons();
        }
    };

    /**
     * These hold maps stashed while the free gift config or freeGiftList is still empty.
     * checkPendingFreeGifts replays them. They are replaced and cleared under FREE_GIFT_LOCK, and
     * the successful setFreeGifts and updateFreeGiftCountDown paths clear them.
     */
    private Map<String, String> pendingFreeGiftData = new HashMap<>();
    private Map<String, String> pendingCountDownData = new HashMap<>();
    private Map<String, String> pendingFreezeData = new HashMap<>();

    /**
     * Records the first non-null map passed to setFreeGifts while this map is empty, and
     * updateFreeGiftFromData replays it. Only reset empties it, which lets a later map be
     * recorded.
     */
    private Map<String, String> freeGiftData = new HashMap<>();
    /**
     * Optional listener: every call site checks it for null, and clearListener drops it.
     */
    private GiftQueueListener giftListener;
    // 是否接收礼物事件
    private boolean acceptEvents = true;

    /**
     * Each construction reassigns the static event ids and refills the shared GRADE_COLOR_MAP from
     * app resources, so AppConfig must already hold an application context.
     */
    public GiftContainer() {
        FREE_GIFT_EVENT_ID = 1156;
        GIFT_EVENT_ID_NORMAL = 1155;
        GIFT_EVENT_ID_PAID = 1163;
        GIFT_EVENT_ID_COMBO = 1158;
        GIFT_EVENT_ID_UNION = 1160;
        GIFT_EVENT_ID_TEXT = 1159;
        GIFT_EVENT_ID_CHANNEL = 1161;
        GIFT_EVENT_ID_SLOGAN = 1162;
        GIFT_EVENT_ID_SPECIAL = 5060;

        GRADE_COLOR_MAP.put(0, loadGradeColor(R.color.gift_grade0));
        GRADE_COLOR_MAP.put(1, loadGradeColor(R.color.gift_grade1));
        GRADE_COLOR_MAP.put(2, loadGradeColor(R.color.gift_grade2));
        GRADE_COLOR_MAP.put(3, loadGradeColor(R.color.gift_grade3));
        GRADE_COLOR_MAP.put(4, loadGradeColor(R.color.gift_grade4));
        GRADE_COLOR_MAP.put(5, loadGradeColor(R.color.gift_grade5));
        GRADE_COLOR_MAP.put(6, loadGradeColor(R.color.gift_grade6));
    }

    /**
     * Resolves a color resource through the application context's Resources and boxes the packed
     * ARGB int for the grade map.
     */
    private Integer loadGradeColor(int resId) {
        return Integer.valueOf(AppConfig.getInstance().getAppContext().getResources().getColor(resId));
    }

    /**
     * Grades outside 0 to 6 fall back to grade 0, so both 9 and -1 read the grade-0 entry.
     */
    public int getGradeAnimTime(int grade) {
        if (grade < 0 || grade > 6) {
            grade = 0;
        }
        return GRADE_ANIM_TIME_MAP.get(grade);
    }

    /**
     * Uses the same clamping to grade 0 as getGradeAnimTime, applied to the duration map.
     */
    public int getGradeDuration(int grade) {
        if (grade < 0 || grade > 6) {
            grade = 0;
        }
        return GRADE_DURATION_MAP.get(grade);
    }

    /**
     * Uses the same clamping; the color entries come from the resources loaded in the constructor.
     */
    public int getGradeColor(int grade) {
        if (grade < 0 || grade > 6) {
            grade = 0;
        }

        return GRADE_COLOR_MAP.get(grade);
    }

    /**
     * Looks up the configured grade for the gift type and passes it, with the gift count, to
     * computeNum. addGiftFlash keeps only flashes for which this returns 0.
     */
    public int getAdjustedNum(int giftType, int comboNum) {
        int grade = GiftConfigParser.getInstance().getGiftGrade(giftType);
        return computeNum(grade, comboNum);
    }

    public void resetState() {
        reset();
    }

    /**
     * The maximum is read first. stopCountDown then removes any queued tick so a restart does not
     * run two tick chains, and the first tick is posted with no delay.
     */
    public void startCountDown() {
        freeGiftCountDown = getMaxCountDown();
        stopCountDown();
        TaskScheduler.getInstance().postDelayed(countDownTask, 0L);
    }

    /**
     * 礼物数目校正
     */
    public int computeNum(int grade, int comboNum) {
        // Adds the combo level to the grade and subtracts 3, and any negative result becomes 0.
        // Grade 2 with 100 gifts gives level 3 and 2+3-3 = 2. Grade 1 with 30 gifts gives level 2
        // and 0. Fewer than 10 gifts gives level -1, which always yields 0.
        int combo = getComboLevel(comboNum);
        int num = 0;
        if (combo != -1 && (grade + combo - 3 >= 0)) {
            num = grade + combo - 3;
        }

        return num;
    }

    /**
     * Null messages, and any message while disabled, are dropped. A message whose uid equals the
     * logged-in uid goes to the self queue; every other message goes to the shared queue.
     */
    public synchronized void addChannelMessage(GiftChannelMessage msg) {
        if (msg != null && enabled) {
            if (msg.uid == LoginUtil.getUid()) {
                selfChannelMessageQueue.add(msg);
            } else {
                channelMessageQueue.add(msg);
            }
        }
    }

    public void clearChannelMessages() {
        channelMessageQueue.clear();
        selfChannelMessageQueue.clear();
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Copies the text, position, size and display time into a new TextMessage and appends it. Text
     * messages pass no acceptEvents or enabled gate.
     */
    public void addTextMessage(String text, int x, int y, int width, int height, int showTime) {
        TextMessage msg = new TextMessage();
        msg.text = text;
        msg.x = x;
        msg.y = y;
        msg.width = width;
        msg.height = height;
        msg.duration = showTime;
        enqueueTextMessage(msg);
    }

    /**
     * Routes by sender: the logged-in user's own unions go to unionSelfQueue, which pollUnionGift
     * drains first.
     */
    public void addUnionGift(int unionId, long beginId, long acceptId, String from, String to) {

        UnionGiftItem item = new UnionGiftItem();
        item.unionId = unionId;
        item.fromId = beginId;
        item.toId = acceptId;
        item.fromName = from;
        item.toName = to;
        if (item.fromId == LoginUtil.getUid()) {
            enqueueUnionSelf(item);
        } else {
            enqueueUnionOther(item);
        }
    }

    public void addGiftFlash(String sloganPrefix, long fromId, String from, long toId, String to, int num,
                             int giftType, String giftName, String headUrl, boolean isFastSend, int repeatCount,
                             int maxCombo, boolean isPaid, Map<String, String> extras) {

        // Starts true, so a gift type with no free config, or with a non-free config, counts as
        // valid.
        boolean isValidFreeGift = true;
        boolean isSpecialFreeGift = false;
        GiftConfigItemBase giftItem = GiftConfigParser.getInstance().getGiftItem(giftType);

        // A free config whose business is first_charge or first_send marks the gift special, which
        // forces the grade to 0 below.
        if (giftItem instanceof FreeGiftConfigItem) {
            FreeGiftConfigItem freeGiftItem = (FreeGiftConfigItem) giftItem;
            isValidFreeGift = freeGiftItem.business != FreeGiftConfigItem.Business.first_charge &&
                    freeGiftItem.business != FreeGiftConfigItem.Business.first_send;
            isSpecialFreeGift = !isValidFreeGift;
        }

        // A valid gift with exactly this name that was not paid is also treated as special.
        if (isValidFreeGift && giftName.equals("fcg") && !isPaid) {
            isSpecialFreeGift = true;
        }

        // Special gifts skip grading. Other gifts get computeNum of their configured grade and
        // num, so only flashes whose adjusted value is 0 pass the next check. Grade 3 with 10
        // gifts gives 3+1-3 = 1, and that flash is dropped.
        int maxGrade = isSpecialFreeGift ? 0 : getAdjustedNum(giftType, num);
        // Flashes are ignored entirely while free gifts are disabled.
        if (maxGrade == 0 && freeGiftEnabled) {
            GiftItem item = new GiftItem();
            item.fromUid = fromId;
            item.fromName = from;
            item.toUid = toId;
            item.toName = to;
            item.num = num;
            item.giftType = giftType;
            item.giftName = giftName;
            item.grade = maxGrade;
            item.sloganPrefix = sloganPrefix;
            item.headUrl = headUrl;
            item.isFastSend = isFastSend;
            item.repeatCount = repeatCount;
            item.maxCombo = maxCombo;
            item.isPaid = isPaid;
            if (extras != null && !extras.isEmpty()) {
                item.extras.putAll(extras);
            }
            // Set to 1 only for special gifts; the self branch below uses it to skip
            // onFreeGiftChanged.
            item.isFree = isSpecialFreeGift ? 1 : 0;

            // The logged-in user's flashes go to pendingMap at LEVEL_TWO, and other users' flashes
            // go to comboMap at LEVEL_FOUR. Both maps merge repeats by unique key.
            if (item.fromUid == LoginUtil.getUid()) {
                if (item.isFree != 1 && giftListener != null) {
                    giftListener.onFreeGiftChanged(false, isFastSend);
                }
                item.flashLevel = GiftFlashLevel.LEVEL_TWO;
                putPending(item);
            } else {
                item.flashLevel = GiftFlashLevel.LEVEL_FOUR;
                putCombo(item);
            }
        }
    }

    public void addGiftItem(String sloganPrefix, long fromId, String fromHeadUrl, String from, long toId,
                            String to, int num, int giftType, String giftName, int combo, int repeatCount,
                            int maxCombo, int sendMode, int grade, String giftImage, String sex,
                            boolean isPaid, Map<String, String> extras) {
        GiftItem item = new GiftItem();
        item.fromUid = fromId;
        item.fromName = from;
        item.toUid = toId;
        item.toName = to;
        item.num = num;
        item.giftType = giftType;
        item.giftName = giftName;
        item.grade = grade;
        item.combo = combo;
        item.repeatCount = repeatCount;
        item.maxCombo = maxCombo;
        item.sendMode = sendMode;
        item.sloganPrefix = sloganPrefix;
        item.imageUri = giftImage;
        item.sex = sex;
        item.headUrl = fromHeadUrl;
        item.isPaid = isPaid;
        // Copies the entries into the item's own map, so later changes to the caller's map do not
        // reach the item.
        if (extras != null && !extras.isEmpty()) {
            item.extras.putAll(extras);
        }
        // Only a positive grade is queued; an item with grade 0 or below is built and then
        // discarded. Own gifts first notify onFreeGiftChanged(true, false), then go to the
        // high-priority queue at LEVEL_ONE. Other users' gifts go to the low-priority queue at
        // LEVEL_THREE.
        if (item.grade > 0) {
            if (item.fromUid == LoginUtil.getUid()) {
                if (giftListener != null) {
                    giftListener.onFreeGiftChanged(true, false);
                }
                item.flashLevel = GiftFlashLevel.LEVEL_ONE;
                enqueueHighPriority(item);
            } else {
                item.flashLevel = GiftFlashLevel.LEVEL_THREE;
                enqueueLowPriority(item);
            }
        }
    }

    /**
     * Empties every queue, map and free-gift list and cancels the queued countdown tick, clearing
     * the free-gift maps under FREE_GIFT_LOCK. The listener, the enabled, freeGiftEnabled and
     * acceptEvents flags, and freeGiftCountDown keep their values.
     */
    public void reset() {
        if (!Logger2.isVerboseDisabled()) {
            Logger2.verbose(this, "reset");
        }
        lowPriorityQueue.clear();
        highPriorityQueue.clear();
        displayQueue.clear();
        synchronized (FREE_GIFT_LOCK) {
            freeGiftList.clear();
            pendingFreeGiftData.clear();
            pendingCountDownData.clear();
            pendingFreezeData.clear();
        }
        unionSelfQueue.clear();
        unionOtherQueue.clear();
        textMessageQueue.clear();
        channelMessageQueue.clear();
        selfChannelMessageQueue.clear();
        countDownList.clear();
        comboMap.clear();
        pendingMap.clear();
        freeGiftData.clear();
        stopCountDown();
    }

    /**
     * Removes only a queued tick; freeGiftCountDown keeps its current value.
     */
    public void stopCountDown() {
        TaskScheduler.getInstance().removeCallbacks(countDownTask);
    }

    public void setFreeGiftEnabled(boolean enabled) {
        this.freeGiftEnabled = enabled;
        if (!enabled) {
            clearDisplayQueue();
        }
    }

    private synchronized void clearDisplayQueue() {
        displayQueue.clear();
    }

    /**
     * 获取连击等级
     * <p/>
     * 0-9 无 | 10-29 1 | 30-65 2 | 66-187 3 | 188-519 4 | 520-1313 5 | 大于等于1314 6
     */
    protected int getComboLevel(int combo) {
        // Returns -1 below 10, and computeNum treats that as no adjustment. Each upper bound is
        // exclusive, so 188 is level 4 while 187 is level 3.
        int level = -1;
        if (combo >= 10) {
            if (10 <= combo && combo < 30) {
                level = 1;
            } else if (30 <= combo && combo < 66) {
                level = 2;
            } else if (66 <= combo && combo < 188) {
                level = 3;
            } else if (188 <= combo && combo < 520) {
                level = 4;
            } else if (520 <= combo && combo < 1314) {
                level = 5;
            } else if (1314 <= combo) {
                level = 6;
            }
        }
        return level;
    }

    /**
     * @param gift 礼物Item
     */
    protected synchronized void enqueueLowPriority(GiftItem gift) {
        // Dropped while acceptEvents is false. notifyQueueChanged runs after the add, so its size
        // count already includes this gift.
        if (acceptEvents) {
            lowPriorityQueue.add(gift); // 插入队尾
            notifyQueueChanged();
            if (giftListener != null) {
                giftListener.onGiftQueued(GiftFlashLevel.LEVEL_THREE);
            }
        }
    }

    /**
     * @param gift 礼物Item
     */
    protected synchronized void enqueueHighPriority(GiftItem gift) {
        // Uses the same gate and ordering as enqueueLowPriority, but reports LEVEL_ONE to the
        // listener.
        if (acceptEvents) {
            highPriorityQueue.add(gift); // 插入队尾
            notifyQueueChanged();
            if (giftListener != null) {
                giftListener.onGiftQueued(GiftFlashLevel.LEVEL_ONE);
            }
        }
    }

    /**
     * text消息
     */
    protected synchronized void enqueueTextMessage(TextMessage msg) {
        textMessageQueue.add(msg);
    }


    /**
     * 礼物合体动画
     */
    protected synchronized void enqueueUnionOther(UnionGiftItem item) {
        unionOtherQueue.add(item);
    }

    /**
     * 礼物合体动画
     */
    protected synchronized void enqueueUnionSelf(UnionGiftItem item) {
        unionSelfQueue.add(item);
    }

    @Deprecated
    protected synchronized void pushFrontLowPriority(GiftItem gift) {
        // Inserts at the head, so this gift is polled before older low-priority gifts. The
        // acceptEvents gate is not applied here.
        lowPriorityQueue.addFirst(gift);
    }

    public synchronized TextMessage pollTextMessage() {
        return textMessageQueue.poll();
    }

    /**
     * Own unions always come first; the method returns null only when both queues are empty.
     */
    public synchronized UnionGiftItem pollUnionGift() {
        UnionGiftItem item = unionSelfQueue.poll();
        if (item == null) {
            item = unionOtherQueue.poll();
        }
        return item;
    }

    /**
     * High-priority gifts always come first. The combo and pending maps are not polled here;
     * callers read them through getComboMap and getPendingMap.
     */
    public synchronized GiftItem pollGiftItem() {
        GiftItem gift = highPriorityQueue.poll();
        if (gift == null) {
            gift = lowPriorityQueue.poll();
        }
        return gift;
    }

    public synchronized GiftChannelMessage pollChannelMessage() {
        return channelMessageQueue.poll();
    }

    public synchronized GiftChannelMessage pollSelfChannelMessage() {
        return selfChannelMessageQueue.poll();
    }

    /**
     * Returns the live queue rather than a copy, so the caller's changes affect later polls.
     */
    public synchronized LinkedList<GiftChannelMessage> getChannelMessages() {
        return channelMessageQueue;
    }

    public synchronized LinkedList<GiftChannelMessage> getSelfChannelMessages() {
        return selfChannelMessageQueue;
    }

    /**
     * Puts the message at the head of the queue chosen by uid, so it is polled next.
     */
    public synchronized void addChannelMessageFirst(GiftChannelMessage msg) {
        if (msg.uid == LoginUtil.getUid()) {
            selfChannelMessageQueue.addFirst(msg);
        }else {
            channelMessageQueue.addFirst(msg);
        }
    }

    public synchronized int getLowPriorityCount() {
        return lowPriorityQueue.size();
    }

    private synchronized void enqueueDisplay(GiftItem gift) {
        displayQueue.add(gift);
    }

    private synchronized void pushFrontDisplay(GiftItem gift) {
        displayQueue.addFirst(gift);
    }

    /**
     * The first flash for a key is stored as is, with sameGiftCount set to its num. A later flash
     * overwrites num on the stored item and increments comboIndex, and numChanges records the new
     * num at that index only when the num differs. Counts 1, 1, 5 leave comboIndex 3, num 5 and
     * numChanges {3=5}.
     */
    private synchronized void putCombo(GiftItem gift) {
        if (acceptEvents) {
            String uniqueKey = gift.getUniqueKey(); // 设想一个key,谁送的什么礼物
            if (comboMap.containsKey(uniqueKey)) {
                // Read before the overwrite, so the change check compares against the stored
                // count.
                final int oldNum = comboMap.get(uniqueKey).num;

                comboMap.get(uniqueKey).num = gift.num; // 更新送的数目
                comboMap.get(uniqueKey).comboIndex++; // 连击数+1

                if (oldNum != gift.num) {
                    int combo = comboMap.get(uniqueKey).comboIndex;
                    comboMap.get(uniqueKey).numChanges.put(combo, gift.num);
                }
            } else {
                comboMap.put(uniqueKey, gift);
                if (comboMap.get(uniqueKey) != null) {
                    comboMap.get(uniqueKey).sameGiftCount = gift.num;
                }
            }
            notifyQueueChanged();
        }
    }

    /**
     * Merges the same way as putCombo, but only a new key fires onGiftQueued(LEVEL_TWO), so
     * repeated own flashes do not trigger it again.
     */
    private synchronized void putPending(GiftItem gift) {
        if (acceptEvents) {
            String uniqueKey = gift.getUniqueKey();
            if (pendingMap.containsKey(uniqueKey)) {
                int oldNum = pendingMap.get(uniqueKey).num;
                pendingMap.get(uniqueKey).num = gift.num; // 连击的各种操作，送的数目  连击  连击的map
                pendingMap.get(uniqueKey).comboIndex++;
                if (oldNum != gift.num) {
                    int combo = pendingMap.get(uniqueKey).comboIndex;
                    pendingMap.get(uniqueKey).numChanges.put(combo, gift.num);
                }
            } else {
                pendingMap.put(uniqueKey, gift);
                pendingMap.get(uniqueKey).sameGiftCount = gift.num;
                if (giftListener != null) {
                    giftListener.onGiftQueued(GiftFlashLevel.LEVEL_TWO);
                }
            }
            notifyQueueChanged();
        }
    }

    /**
     * 通知监听者队列状态改变
     */
    private void notifyQueueChanged() {
        // Counts both maps and both priority queues after the insert. A total of exactly 1 fires
        // onFirstGiftQueued, which also happens when a merge hits the only existing entry. Every
        // caller holds the instance lock.
        final int size = comboMap.size() + pendingMap.size() + lowPriorityQueue.size()
                + highPriorityQueue.size();
        if (size == 1) {
            if (giftListener != null) {
                giftListener.onFirstGiftQueued();
            }
        }
    }

    public synchronized GiftItem pollDisplayGift() {
        return displayQueue.poll();
    }

    public synchronized int getDisplayCount() {
        return displayQueue.size();
    }

    public int getFreeGiftListSize() {
        return freeGiftList.size();
    }

    public int getFreeGiftCountDown() {
        return freeGiftCountDown;
    }

    public int getDefaultCountDown() {
        return FREE_GIFT_DEFAULT_COUNTDOWN;
    }

    // 倒计时列表为空时返回默认值，否则返回最大的倒计时
    public int getMaxCountDown() {
        // Takes the maximum of the countdowns collected by updateFreeGiftCountDown, so [30, 120]
        // gives 120.
        if (countDownList.size() == 0) {
            return getDefaultCountDown();
        } else {
            return Collections.max(countDownList);
        }
    }

    // 对免费礼物排序
    public List<FreeGiftConfigItem> getSortedFreeGifts() {

        // Sorts a snapshot copy, then replaces freeGiftList's contents with the sorted order under
        // FREE_GIFT_LOCK, so calling this reorders the shared list. An empty list skips sorting.
        if (freeGiftList != null && freeGiftList.size() > 0) {
            List<FreeGiftConfigItem> tmep = new ArrayList<FreeGiftConfigItem>();
            for (FreeGiftConfigItem t : freeGiftList) {
                tmep.add(t);
            }

            // 排序规则为：
            // 1, 可用且isCountDown的排在前面
            // 2, prepaid免费礼物排在前面
            // 3, 比较orderId
            // 4, 再比较type
            Collections.sort(tmep, new Comparator<FreeGiftConfigItem>() {
                @Override
                public int compare(FreeGiftConfigItem lhs, FreeGiftConfigItem rhs) {
                    // Items with both flags set sort first. An available item with isCountDown set
                    // therefore precedes a prepaid item without it, whatever their orderId.
                    if ((lhs.isAvaliable && lhs.isCountDown) && !(rhs.isAvaliable && rhs.isCountDown)) {
                        return -1;
                    } else if (!(lhs.isAvaliable && lhs.isCountDown) && (rhs.isAvaliable && rhs.isCountDown)) {
                        return 1;
                    }

                    if (lhs instanceof PrePaidGiftConfigItem &&
                            !(rhs instanceof PrePaidGiftConfigItem)) {
                        return -1;
                    } else if (!(lhs instanceof PrePaidGiftConfigItem) &&
                            rhs instanceof PrePaidGiftConfigItem) {
                        return 1;
                    }

                    if (lhs.orderId == rhs.orderId) {
                        // Equal orderId falls back to ascending type order through the boxed
                        // type's compareTo.
                        return lhs.type.compareTo(rhs.type);
                    } else if (lhs.orderId < rhs.orderId) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });

            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "getFreeGift sorted tmep " + tmep);
            }

            synchronized (FREE_GIFT_LOCK) {
                freeGiftList.clear();
                freeGiftList.addAll(tmep);
            }
        }
        // Returns the live CopyOnWriteArrayList, not the sorted copy.
        return freeGiftList;
    }  

    // type是否存在于freeGiftList内
    public boolean hasFreeGiftType(int type) {
        // A linear scan by type that skips null entries.
        if (freeGiftList != null) {
            for (int i = 0; i < freeGiftList.size(); i++) {
                FreeGiftConfigItem item = freeGiftList.get(i);
                if (item != null && item.type == type) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    // 判断freeGiftList里面是否有type，并且此type是否为预支付
    public boolean isPrePaidFreeGift(int type) {
        // Presence is checked in freeGiftList, but the prepaid test uses the config item that
        // GiftConfigParser returns for the type. The first matching entry decides the result.
        if (freeGiftList != null) {
            for (FreeGiftConfigItem freeGiftItem : freeGiftList) {
                if (freeGiftItem != null && freeGiftItem.type == type) {
                    FreeGiftConfigItem targetGift = GiftConfigParser.getInstance().getFreeGiftItem(type);
                    if (targetGift instanceof PrePaidGiftConfigItem) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    // freeGiftList里面是否有first send礼物
    public boolean hasFirstSendGift() {
        // Stops at the first entry whose business is first_send.
        if (freeGiftList != null) {
            for (FreeGiftConfigItem freeGiftItem : freeGiftList) {
                if (freeGiftItem != null && freeGiftItem.business == FreeGiftConfigItem.Business.first_send) {
                    return true;
                }
            }
        }
        return false;
    }

    // 获取freeGiftList里面的first send礼物
    public FreeGiftConfigItem getFirstSendGift() {
        // Returns the first match in the list's current order, which getSortedFreeGifts may have
        // changed; returns null when there is none.
        if (freeGiftList != null) {
            for (FreeGiftConfigItem freeGiftItem : freeGiftList) {
                if (freeGiftItem != null && freeGiftItem.business == FreeGiftConfigItem.Business.first_send) {
                    return freeGiftItem;
                }
            }
        }
        return null;
    }

    /**
     * Set by the add paths: ONE for own graded gifts, TWO for own flashes, THREE for other users'
     * graded gifts and FOUR for other users' flashes.
     */
    public enum GiftFlashLevel {
        LEVEL_ONE(1),
        LEVEL_TWO(2),
        LEVEL_THREE(3),
        LEVEL_FOUR(4);

        private int index;

        GiftFlashLevel(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * Takes a map of gift type to count as strings, and returns at once on null. When the parser
     * has no free gift items yet, the map is only stashed. Otherwise freeGiftList is rebuilt from
     * entries with a positive count whose type has a free config. Non-numeric text parses as 0, so
     * a bad count is skipped and a bad key is looked up as type 0.
     */
    public synchronized void setFreeGifts(Map<String, String> propsInfoArray) {
        Logger2.info(this, "huiping, setFreeGift propsInfoArray = " + propsInfoArray);
        if (propsInfoArray == null) return;
        // Records the map only while freeGiftData is empty, so later calls leave the first record
        // in place.
        if (freeGiftData.isEmpty()) {
            freeGiftData.putAll(propsInfoArray);
        }
        // The free gift config is not parsed yet, so a copy of the caller's map is stashed for
        // checkPendingFreeGifts to replay.
        if (GiftConfigParser.getInstance().getFreeGiftItems().size() == 0) {
            synchronized (FREE_GIFT_LOCK) {
                pendingFreeGiftData = new HashMap<String, String>(propsInfoArray);
            }
            return;
        }

        synchronized (FREE_GIFT_LOCK) {
            // The list is cleared before the rebuild. With {"5":"0","7":"3"}, only type 7 remains,
            // with num 3, if it has a free config.
            freeGiftList.clear();
        }

        for (Map.Entry<String, String> entry : propsInfoArray.entrySet()) {
            int type = parseIntSafe(entry.getKey());
            int num = parseIntSafe(entry.getValue());
            Logger2.info(this, "huiping, get free gift: TYPE:" + type + ", NUM:" + num);
            if (num > 0) {
                FreeGiftConfigItem freeGift = GiftConfigParser.getInstance().getFreeGiftItem(type);
                if (freeGift != null) {
                    freeGift.num = num;
                    synchronized (FREE_GIFT_LOCK) {
                        freeGiftList.add(freeGift);
                    }
                }
            }
        }
        // Icon preloading is posted to TaskScheduler, and that run also re-sorts freeGiftList
        // through getSortedFreeGifts.
        TaskScheduler.getInstance().postDelayed(refreshTask, 0);

        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "huiping, setFreeGift: " + freeGiftList.toString());
        }

        // A completed rebuild drops the stashed map, so checkPendingFreeGifts will not replay it.
        synchronized (FREE_GIFT_LOCK) {
            pendingFreeGiftData.clear();
        }
    }

    /**
     * Preloads icons for every free gift in sorted order, for the first paid gift from the parser,
     * and for each type in a fixed list that has a config.
     */
    private void loadFreeGiftIcons() {
        for (GiftConfigParser.FreeGiftConfigItem gift : this.getSortedFreeGifts()) {
            ImageLoader.preloadImage(gift.iconPath, ImageOptions.defaultOptions(), 0);
        }
        List<GiftConfigParser.PaidGiftConfigItem> paidGiftList = GiftConfigParser.getInstance().getPaidGiftItems();
        if (paidGiftList.size() > 0) {
            final GiftConfigItemBase targetGift = paidGiftList.get(0);
            ImageLoader.preloadImage(targetGift.iconPath, ImageOptions.defaultOptions(), 0);
        }

        int[] specialGiftType = {402, 1003, 1006};
        for (int type : specialGiftType) {
            GiftConfigItemBase paidGift = GiftConfigParser.getInstance().getGiftItem(type);
            if (paidGift != null) {
                ImageLoader.preloadImage(paidGift.iconPath, ImageOptions.defaultOptions(), 0);
            }
        }
    }

    /**
     * Null or empty countdowns clear the collected values and reset every gift without starting
     * the timer. While freeGiftList is empty, the maps are stashed only if setFreeGifts already
     * stashed a gift map. Otherwise each entry marks its type unavailable or records a positive
     * countdown, and then the timer restarts from the largest value.
     */
    public void updateFreeGiftCountDown(Map<String, String> countDownArray, Map<String, String> freezeArray) {
        Logger2.info(this, "huiping, setFreeGift countDownArray = " + countDownArray);
        if (countDownArray == null || countDownArray.size() == 0) {
            countDownList.clear();
            resetFreeGiftCountDown();
            return;
        }
        if (freeGiftList.size() == 0) {
            // The countdown map is kept by reference, while freezeArray is copied.
            if (!StringUtils.isMapEmpty(pendingFreeGiftData)) {
                synchronized (FREE_GIFT_LOCK) {
                    pendingCountDownData = countDownArray;
                    pendingFreezeData = new HashMap<String, String>(freezeArray);
                }
            }
            return;
        }

        countDownList.clear();
        resetFreeGiftCountDown();

        // With {"3":"120","4":UNAVAILABLE_MARK}, and both types in the list, type 3 gets countdown
        // 120 and type 4 becomes unavailable with its freeze message; getMaxCountDown then returns
        // 120.
        for (Map.Entry<String, String> entry : countDownArray.entrySet()) {
            int type = parseIntSafe(entry.getKey());

            // FFFF说明该类型礼物不可用
            if (UNAVAILABLE_MARK.equals(entry.getValue())) {
                for (FreeGiftConfigItem gift : freeGiftList) {
                    if (gift != null && gift.type != null && gift.type == type) {
                        gift.isAvaliable = false;
                        this.applyFreezeMsg(freezeArray, gift);
                        break;
                    }
                }
            } else {
                int countDown = parseIntSafe(entry.getValue());
                Logger2.info(this, "huiping, get free gift: TYPE:" + type + ", NUM:" + countDown);
                // Zero, negative or non-numeric countdowns leave the gift in its reset state:
                // available, isCountDown true, countDown 0.
                if (countDown > 0) {
                    for (FreeGiftConfigItem gift : freeGiftList) {
                        if (gift != null && gift.type != null && gift.type == type) {
                            gift.countDown = countDown;
                            gift.isCountDown = false;
                            gift.isAvaliable = true;
                            countDownList.add(countDown);
                            break;
                        }
                    }
                }
            }
        }

        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "huiping, setFreeGift: " + freeGiftList.toString());
        }

        synchronized (FREE_GIFT_LOCK) {
            pendingCountDownData.clear();
            pendingFreezeData.clear();
        }

        // Restarts the ticker even when no positive countdown matched; in that case it counts from
        // the default of 300.
        startCountDown();
    }

    /**
     * Sets the baseline that every countdown update starts from, so types missing from the new map
     * end up available with no freeze message.
     */
    private void resetFreeGiftCountDown() {
        for (FreeGiftConfigItem gift : freeGiftList) {
            if (gift != null) {
                gift.isCountDown = true;
                gift.isAvaliable = true;
                gift.countDown = 0;
                gift.freezeMsg = "";  //清空一下
            }
        }
    }

    /**
     * Reads pipe-separated type-value pairs. When StringUtil.isEmpty reports the input empty, the
     * gifts are left untouched. Otherwise every gift first becomes available with its freeze
     * message cleared, and then each pair valued UNAVAILABLE_MARK marks its type unavailable and
     * applies the freeze message. Pairs without a dash are skipped.
     */
    public void setFreeGiftAvailable(String freeGiftAvailable, Map<String, String> freezeArray) {

        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "setFreeGiftAvailable countDownArray=" + freeGiftAvailable);
        }

        boolean isEmpty = StringUtil.isEmpty(freeGiftAvailable);
        // An exception while parsing or looking up a freeze message is logged; changes already
        // made stay, and the pairs after it are not processed.
        try {
            if (!isEmpty) {
                if (freeGiftList.size() == 0) {
                    Logger2.info(this, "setFreeGiftAvailable mFreeProps size=0");
                } else {
                    //设置所有类型都为可用
                    for (FreeGiftConfigItem gift : freeGiftList) {
                        if (gift != null) {
                            gift.isAvaliable = true;
                            gift.freezeMsg = "";  //清空一下
                        }
                    }

                    // type-num|type-num|type-num 示例：0-10|1-100|259-FFFF
                    String[] typeList = freeGiftAvailable.split("\\|");
                    for (String s : typeList) {  //遍历所有类型
                        String[] typeNum = s.split("-");
                        if (typeNum.length > 1) {  //如果类型有数字
                            int type = parseIntSafe(typeNum[0]);  //类型
                            // FFFF说明该类型礼物不可用
                            boolean isAvaliable = !UNAVAILABLE_MARK.equals(typeNum[1]);
                            for (FreeGiftConfigItem gift : freeGiftList) {  //遍历所有可用礼物
                                if (gift != null && gift.type != null && gift.type == type) {
                                    gift.isAvaliable = isAvaliable;
                                    if(!isAvaliable){
                                        applyFreezeMsg(freezeArray, gift);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(this, "setFreeGiftAvailable error="+e);
        }
    }

    private void applyFreezeMsg(Map<String, String> freezeArray, FreeGiftConfigItem gift) {
        // Builds the key from "freeze_" and the type, so type 12 reads "freeze_12". A missing or
        // empty message keeps the current freezeMsg, which both callers have already cleared.
        String freezeMsg = freezeArray.get("freeze_" + gift.type);
        if(!StringUtil.isNullOrEmpty(freezeMsg)) {
            gift.freezeMsg = freezeMsg;
        }
    }

    /**
     * Sums num over the free gifts, excluding FolwerFreeGiftConfigItem and
     * BowknotFreeGiftConfigItem items. Counts of 3 and 5, plus 10 on an excluded item, give 8.
     */
    public int getFreeGiftTotalCount() {
        int count = 0;
        synchronized (FREE_GIFT_LOCK) {
            for (int i = 0; i < freeGiftList.size(); i++) {
                if (!(freeGiftList.get(i) instanceof FolwerFreeGiftConfigItem) && !(freeGiftList.get(i) instanceof BowknotFreeGiftConfigItem)) {
                    count += freeGiftList.get(i).num;
                }
            }
        }
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "huiping, getFreeGiftCount count = " + count);
        }
        return count;
    }

    /**
     * Returns 0 and logs for null, empty or non-numeric input, so callers cannot tell a bad value
     * from a real 0.
     */
    private int parseIntSafe(String s) {
        int i = 0;
        try {
            i = Integer.valueOf(s);
        } catch (Exception e) {
            Logger2.error(this, "parseInt error! " + e);
        }
        return i;
    }

    /**
     * Replays the stashed gift map, then the stashed countdown map if there is one. Call it once
     * the gift config has parsed; otherwise setFreeGifts only stashes the map again.
     */
    public void checkPendingFreeGifts() {
        if (!StringUtils.isMapEmpty(pendingFreeGiftData)) {
            Logger2.info(this, "checkFreeGiftUpdate mFreePropsCache is not empty");
            setFreeGifts(pendingFreeGiftData);
            if (!StringUtils.isMapEmpty(pendingCountDownData)) {
                updateFreeGiftCountDown(pendingCountDownData, pendingFreezeData);
            }
        } else {
            Logger2.info(this, "checkFreeGiftUpdate mFreePropsCache is empty");
        }
    }

    /**
     * Rebuilds from the first recorded gift map instead of the stash, then applies any stashed
     * countdowns.
     */
    public void updateFreeGiftFromData() {
        if (!StringUtils.isMapEmpty(freeGiftData)) {
            Logger2.info(this, "updateFreeGift mFreeGiftData is not empty");
            setFreeGifts(freeGiftData);
            if (!StringUtils.isMapEmpty(pendingCountDownData)) {
                updateFreeGiftCountDown(pendingCountDownData, pendingFreezeData);
            }
        } else {
            Logger2.info(this, "updateFreeGift mFreeGiftData is empty");
        }
    }

    public void setGiftListener(GiftQueueListener giftListener) {
        this.giftListener = giftListener;
    }

    public synchronized LinkedHashMap<String, GiftItem> getPendingMap() {
        return pendingMap;
    }

    public synchronized LinkedHashMap<String, GiftItem> getComboMap() {
        return comboMap;
    }

    public synchronized LinkedList<GiftItem> getHighPriorityQueue() {
        return highPriorityQueue;
    }

    public synchronized LinkedList<GiftItem> getLowPriorityQueue() {
        return lowPriorityQueue;
    }

    /**
     * Removes the key from pendingMap when isPending is true, otherwise from comboMap. Keys come
     * from GiftItem.getUniqueKey.
     */
    public void removePending(String key, boolean isPending) {
        if (isPending) {
            synchronized (this) {
                pendingMap.remove(key);
            }
        } else {
            synchronized (this) {
                comboMap.remove(key);
            }
        }
    }

    /**
     * The key must be present in the chosen map, because the flag is set on the item that get
     * returns.
     */
    public void setHidden(String key, boolean isPending, boolean isHidden) {
        if (isPending) {
            synchronized (this) {
                pendingMap.get(key).isHidden = isHidden;
            }
        } else {
            synchronized (this) {
                comboMap.get(key).isHidden = isHidden;
            }
        }
    }

    public void clearListener() {
        giftListener = null;
    }

    /**
     * Switching events off also empties both maps and both priority queues, while the union, text,
     * channel and display queues keep their contents. Switching back on restores nothing.
     */
    public synchronized void setAcceptEvents(boolean enable) {
        this.acceptEvents = enable;
        if (!enable) {
            comboMap.clear();
            pendingMap.clear();
            lowPriorityQueue.clear();
            highPriorityQueue.clear();
        }
    }

    /*************************礼物信息项**********************************/

    public static class TextMessage {
        public String text = "";
        public int x;
        public int y;
        public int width;
        public int height;
        public int duration;
    }

    /**
     * 礼物合体动画
     */
    public static class UnionGiftItem {
        /** 合体id */
        public int unionId;

        /**
         * Compared with the logged-in uid to choose the self or the other union queue.
         */
        public long fromId;

        public long toId;

        public String fromName = "";
        public String toName = "";

        @Override
        public String toString() {
            return "UnionGiftItem{" +
                    "unionId=" + unionId +
                    ", fromId=" + fromId +
                    ", toId=" + toId +
                    ", fromName='" + fromName + '\'' +
                    ", toName='" + toName + '\'' +
                    '}';
        }
    }

    public static class GiftItem {
        public final static String KEY_SLOGAN_PREFIX = "slogan_prefix";
        public final static String KEY_SLOGAN_SUFFIX = "slogan_suffix";
        public final static String KEY_TO_NAME_SUBFIX = "to_name_subfix";
        public final static String KEY_GIFT_ICON_SUBFIX = "gift_icon_subfix";
        public final static String KEY_STREAM_TO_NAME = "KEY_STREAM_TO_NAME";
        /**
         * 流名前缀
         */
        public final static String KEY_STREAM_TO_NAME_PREFIX = "KEY_STREAM_TO_NAME_PREFIX";
        /**
         * 流名尾缀
         */
        public final static String KEY_STREAM_TO_NAME_SUFFIX = "KEY_STREAM_TO_NAME_SUFFIX";
        public final static String KEY_FROM_NAME_COLOR = "KEY_FROM_NAME_COLOR";

        public final static String KEY_TO_NAME_COLOR = "KEY_TO_NAME_COLOR";
        public final static String KEY_DISPLAY_TYPE = "KEY_DISPLAY_TYPE";

        public final static String KEY_CLIENT_SHOW_STYLE_TAG = "client_show_style_tag";

        public final static int FLAG_SPECIAL = 1;
        public final static int FLAG_NORMAL = 0;

        /**
         * 送礼者UID
         */
        public long fromUid;
        /**
         * 被送礼者UID
         */
        public long toUid;
        /**
         * 礼物数目
         */
        public int num;
        /**
         * 礼物类型
         */
        public int giftType;
        /**
         * 礼物等级
         */
        public int grade;
        public int combo;
        public int repeatCount;
        public int maxCombo;
        public int sendMode;
        /**
         * 标语前缀
         */
        public String sloganPrefix;
        /**
         * 礼物图像URI
         */
        public String imageUri;
        /**
         * 头像URL
         */
        public String headUrl;
        /**
         * 性别
         */
        public String sex;
        /**
         * 送礼者昵称
         */
        public String fromName = "";
        /**
         * 被礼者昵称
         */
        public String toName = "";
        /**
         * Set to the first flash's num when the item enters the combo or pending map; later merges
         * leave it unchanged.
         */
        public int sameGiftCount = 1;
        public boolean isHidden;
        /**
         * Maps a comboIndex to the new num each time a merged flash changes the count, in
         * insertion order.
         */
        public LinkedHashMap<Integer, Integer> numChanges = new LinkedHashMap<>();
        public String giftName = "";
        public boolean isFastSend = false;
        public int priority = 0;
        /**
         * Starts at 1 for the first flash, and each merge into the same key increments it.
         */
        public int comboIndex = 1;
        public GiftFlashLevel flashLevel;
        public boolean isPaid;
        public String extraData;
        public Map<String, String> extras = new HashMap<>();
        /**
         * Holds 1 for special free flashes and 0 for every other item.
         */
        public int isFree = 0;

        /**
         * Joins the sender uid and gift type, adding the slogan suffix from extras when it is
         * non-empty. Uid 42 with type 7 gives "42_7", or "42_7_x" with suffix "x". Flashes with
         * equal keys merge into one map entry.
         */
        public String getUniqueKey() {
            String sloganPostfix = extras.get(KEY_SLOGAN_SUFFIX);

            return StringUtils.isEmpty(sloganPostfix) ?
                    String.format(Locale.getDefault(), "%d_%d", fromUid, giftType) :
                    String.format(Locale.getDefault(), "%d_%d_%s", fromUid, giftType, sloganPostfix);
        }

        public String getDisplayType() {
            return extras.get(KEY_DISPLAY_TYPE);
        }

        @Override
        public String toString() {
            return "GiftItem{" +
                    "from_uid=" + fromUid +
                    ", from_name='" + fromName + '\'' +
                    ", to_uid=" + toUid +
                    ", to_name='" + toName + '\'' +
                    ", num=" + num +
                    ", type=" + giftType +
                    ", giftName='" + giftName + '\'' +
                    ", grade=" + grade +
                    ", combo=" + combo +
                    ",imageUri=" + imageUri +
                    ", headUrl=" + headUrl +
                    ",sex=" + sex +
                    ",isFastSend=" + isFastSend +
                    ",isPaid=" + isPaid +
                    '}';
        }
    }

    /**
     * onFirstGiftQueued and onGiftQueued run while the container's instance lock is held;
     * onFreeGiftChanged is called from the unsynchronized add methods.
     */
    public static interface GiftQueueListener {

        public void onFirstGiftQueued();

        /**
         * Fires for every accepted graded gift, but among flashes only for new pendingMap keys;
         * comboMap inserts never fire it.
         */
        public void onGiftQueued(GiftFlashLevel level);

        public void onFreeGiftChanged(boolean visible, boolean fast);
    }

    /**
     * A gift the recorded uid received; GiftCoreImpl keeps the newest fifty.
     */
    public static class ReceivedGift {
        public String fromName;
        public int num;
        public int giftType;
    }
}
