/*
 * Turns raw channel chat messages into styled Android spannables and hands them to a listener in
 * throttled batches. Incoming messages enter dispatchMessage and pass through a small priority
 * queue, a gift throttle and a bounded raw buffer. ChannelMessageTask then processes them one at a
 * time: it parses embedded XML attributes, filters the message, builds the styled text and appends
 * the result to the shared allMessages queue. Badge tags such as [noblelv], [role], [truelove],
 * [knight] and common-medal tags become image spans, or are stripped when icons are disabled for
 * the device. Delivery to the ChannelMessageListener is limited to one flush every 500 ms, and
 * medal or gift images that finish loading later rebuild their message and trigger another flush.
 * init must run before messages are processed, and release stops all scheduled work and empties
 * all four queues.
 */
package com.yy.mobile.ui.publicchat.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.liveapi.EmoticonApi;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.RichTextHost;
import com.yy.mobile.richtext.RichTextParser;
import com.yy.mobile.richtext.ParsedMessageTags;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.richtext.EmoticonReplacer;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.publicchat.UserClickSpan;
import com.yy.mobile.ui.publicchat.OnepieceXmlFilter;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channellink.ChannelMessageValidator;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.TaskProtocol;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChatMedalInfo;
import com.garvato.core.channel.NoticeMessage;
import com.garvato.core.channel.MessageRateLimiter;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.NobleLevelUpgradeChannelMessage;
import com.garvato.core.noble.emotion.NobleEmotionFilter;
import com.garvato.core.noble.emotion.NobleEmotionManager;
import com.garvato.core.paosao.PaoSaoUtil;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its state is touched from TaskScheduler tasks, from the main-looper handler and from image-load
 * callbacks. The queues are concurrent collections, and messageBuffer, priorityQueue and
 * allMessages are also locked in places, but the plain boolean flags and counters are not
 * synchronized.
 */
public class PublicChatBaseModel {
    public static enum ModelType {
        LIVE,
        REPLAY
    }

    /**
     * Processed messages ready for display, capped at 200 by ChannelMessageTask, which drops the
     * oldest first. On every flush this same queue object, not a snapshot, is passed to
     * chatCallback.
     */
    protected final ConcurrentLinkedQueue<ChannelMessage> allMessages = new ConcurrentLinkedQueue();
    /**
     * Receives message batches and late gift rebuilds. It is null until setChatCallback is called
     * and again after release, and both deliverQueue and the gift image callback check for that.
     */
    protected ChannelMessageListener chatCallback;
    /**
     * Set by init and cleared by release. ChannelMessageTask, the image callbacks and the badge
     * code all treat a null context as "not active".
     */
    protected Context context;
    public RichTextHost.SidChangeListener channelChangeListener;
    /**
     * Bound to the main looper, so queueFlushTask and every listener call reached through it run
     * on the UI thread. flushQueue is also called directly from image-load callbacks, on whichever
     * thread the loader uses.
     */
    protected final UiHandler handler = new UiHandler(Looper.getMainLooper());
    /**
     * 18 dp in pixels, set in init and used for noble, knight, combo and song-tail icons. It stays
     * 0 until init runs.
     */
    protected int smallIconSize;
    /**
     * 20 dp in pixels, set in init and used for flower and gift icons.
     */
    protected int iconSize;

    /**
     * Entry point for every message, including the notices built here and the gifts re-sent by
     * giftFlushTask. A null message or a message with null text is ignored. All further work
     * happens on the instance returned by getInstanceCopy, and the message is dropped when that
     * returns null.
     */
    protected void dispatchMessage(final ChannelMessage msg) {
        if (msg == null || msg.text == null) {
            return;
        }
        ChannelMessage copy = msg.getInstanceCopy();
        if (copy != null) {
            // Priority below 3 (for example 1 or 2) waits in the priority queue for up to
            // priorityDelayMs before joining the normal path. Priority 3 or higher goes straight
            // to enqueueMessage.
            if (copy.priority < 3) {
                enqueuePriorityMessage(copy);
            } else {
                enqueueMessage(copy);
            }
        }
    }

    // Keeps at most 10 pending low-priority messages; a priority-2 message evicts a priority-1 one (or the oldest).
    private void enqueuePriorityMessage(ChannelMessage msg) {
        // When 10 messages are already pending, a new message whose priority is not 2 is not
        // queued at all. A new priority-2 message removes the first priority-1 entry found, or the
        // head of the queue if there is none. Example: 10 pending, all priority 2, and a new
        // priority-2 arrives: no priority-1 entry exists, so the oldest is polled and the new one
        // is appended.
        ChannelMessage m;
        boolean replaced = false;
        if (this.priorityQueue.size() < 10) {
            this.priorityQueue.add(msg);
        } else if (msg.priority == 2) {
            Iterator<ChannelMessage> iterator = this.priorityQueue.iterator();
            while (iterator.hasNext()) {
                m = iterator.next();
                if (m.priority == 1) {
                    // The loop breaks right after removing, so the iterator is not advanced past
                    // the removed element and only one entry is evicted.
                    this.priorityQueue.remove(m);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                this.priorityQueue.poll();
            }
            this.priorityQueue.add(msg);
        }
        // At most one flush is pending at a time. The flag is cleared by priorityFlushTask after
        // it drains the queue. A flush is scheduled even when the incoming message itself was not
        // queued, as long as none is already pending.
        if (this.priorityFlushScheduled) {
            return;
        }
        TaskScheduler.getInstance().removeRunnable(this.priorityFlushTask);
        TaskScheduler.getInstance().execute(this.priorityFlushTask, (long) this.priorityDelayMs);
        this.priorityFlushScheduled = true;
    }

    /**
     * Moves a message into messageBuffer, or defers it when it is part of a gift burst, and then
     * makes sure ChannelMessageTask is running. It is called from dispatchMessage and from
     * priorityFlushTask.
     */
    private void enqueueMessage(ChannelMessage msg) {
        synchronized (this.messageBuffer) {
            // This eviction happens before the gift check. A gift that is then deferred to
            // giftQueue still pushes out the oldest waiting message once 200 are buffered.
            if (this.messageBuffer.size() >= 200) {
                this.messageBuffer.poll();
            }
            // After three gift/flower messages, further ones are deferred to the throttled gift queue
            if ((msg instanceof GiftChannelMessage) || (msg instanceof FlowerChinneMessage)) {
                // Counts gift and flower messages since giftFlushTask last reset the counter.
                // Example: a burst of 10 gifts lets gifts 1 to 3 into messageBuffer and sends
                // gifts 4 to 10 to giftQueue.
                this.giftCounter++;
                if (this.giftCounter > 3) {
                    // giftQueue holds at most 100 entries. Later gifts in the same burst are
                    // discarded, but a flush is still scheduled.
                    if (this.giftQueue.size() < 100) {
                        this.giftQueue.add(msg);
                    }
                    if (this.giftFlushScheduled) {
                        return;
                    }
                    TaskScheduler.getInstance().removeRunnable(this.giftFlushTask);
                    TaskScheduler.getInstance().execute(this.giftFlushTask, (long) this.giftDelayMs);
                    this.giftFlushScheduled = true;
                    return;
                }
            }
            this.messageBuffer.add(msg);
        }
        // After release messageProcessTask is null, so buffered messages are not processed.
        if (this.messageProcessTask == null) {
            return;
        }
        // The running flag prevents starting a second run while one is active. A running task
        // reschedules itself while messageBuffer is non-empty.
        if (!this.messageProcessTask.running) {
            TaskScheduler.getInstance().execute(this.messageProcessTask, 0);
        }
    }

    public List<RichTextManager.Feature> richTextFeatures = new ArrayList();

    /**
     * Raw messages waiting for ChannelMessageTask, capped at 200 by enqueueMessage. Its monitor
     * guards the size check, the gift counting and the add as one step.
     */
    protected final ConcurrentLinkedQueue<ChannelMessage> messageBuffer = new ConcurrentLinkedQueue();

    protected boolean queueDispatching = false;

    /**
     * Delay in milliseconds between gift batches released by giftFlushTask.
     */
    private int giftDelayMs = 500;

    /**
     * Set by release and cleared by init. flushQueue checks it so that no delayed flush is posted
     * after release.
     */
    protected boolean released = false;
    /**
     * Drains every pending low-priority message into enqueueMessage while holding the
     * priorityQueue lock. Those messages then pass through the same 200 cap and gift throttling as
     * any other message. The scheduled flag is cleared only after the drain.
     */
    protected Runnable priorityFlushTask = new Runnable() {
        @Override
        public void run() {
            synchronized (PublicChatBaseModel.this.priorityQueue) {
                while (PublicChatBaseModel.this.priorityQueue.size() > 0) {
                    PublicChatBaseModel.this.enqueueMessage(PublicChatBaseModel.this.priorityQueue.poll());
                }
            }
            PublicChatBaseModel.this.priorityFlushScheduled = false;
        }
    };
    /**
     * Resets giftCounter before re-sending, so the up to three gifts taken from giftQueue pass the
     * counter check instead of being deferred again. They go back through dispatchMessage, which
     * makes a new copy and applies priority routing once more.
     */
    protected Runnable giftFlushTask = new Runnable() {
        @Override
        public void run() {
            PublicChatBaseModel.this.giftCounter = 0;
            PublicChatBaseModel.this.giftFlushScheduled = false;
            // Releases at most three gifts per tick. Example: 7 deferred gifts go out as 3, 3 and
            // 1 over three ticks, 500 ms apart.
            for (int i = 0; i < 3; i++) {
                if (PublicChatBaseModel.this.giftQueue.size() > 0) {
                    PublicChatBaseModel.this.dispatchMessage(PublicChatBaseModel.this.giftQueue.poll());
                }
            }
            // Schedules the next tick while gifts remain. When the queue is empty the flag stays
            // false, so the next burst schedules a new tick.
            if (PublicChatBaseModel.this.giftQueue.size() > 0) {
                TaskScheduler.getInstance().removeRunnable(PublicChatBaseModel.this.giftFlushTask);
                TaskScheduler.getInstance().execute(PublicChatBaseModel.this.giftFlushTask, (long) PublicChatBaseModel.this.giftDelayMs);
                PublicChatBaseModel.this.giftFlushScheduled = true;
            }
        }
    };

    /**
     * Processes one buffered message per run and then reschedules itself. release sets this field
     * to null, which stops further scheduling from enqueueMessage and from the task itself.
     */
    protected ChannelMessageTask messageProcessTask = new ChannelMessageTask();

    /**
     * Shared parser for rich text. init gives it the channel link listener and the noble emotion
     * filter, and release releases it.
     */
    public RichTextParser richTextParser = new RichTextParser();
    protected PublicChatEventHandler.ExitHandler listener;
    /**
     * Filled in by channelChangeListener just before listener.onExitRequested, so the exit handler
     * can read which channel was chosen.
     */
    public long selectedTopSid = 0;
    public long selectedSubSid = 0;
    /**
     * Time of the last delivery in milliseconds since the epoch. The starting value 0 makes the
     * first flushQueue call deliver at once.
     */
    protected long lastFlushTime = 0;
    protected final ConcurrentLinkedQueue<ChannelMessage> priorityQueue = new ConcurrentLinkedQueue();
    protected boolean giftFlushScheduled = false;
    protected int giftCounter = 0;
    /**
     * When false, channel links do not request an exit. The value is also passed to every
     * UserClickSpan created by applyNickColor.
     */
    public boolean canSwitchChannel = true;
    private int priorityDelayMs = 500;
    protected boolean priorityFlushScheduled = false;
    /**
     * Per-model state passed to ChannelMessageValidator.validateMessage for each processed
     * message.
     */
    protected MessageRateLimiter chatState = new MessageRateLimiter();
    /**
     * Gifts held back during a burst, capped at 100 and released three at a time by giftFlushTask.
     */
    protected ConcurrentLinkedQueue<ChannelMessage> giftQueue = new ConcurrentLinkedQueue();
    /**
     * Posted on the main handler after each processed message. It hands allMessages to flushQueue,
     * which throttles the actual delivery. release sets this field to null.
     */
    protected Runnable queueFlushTask = new Runnable() {
        @Override
        public void run() {
            PublicChatBaseModel.this.flushQueue(PublicChatBaseModel.this.allMessages);
        }
    };
    /**
     * Decided once in the instance initializer: false on low-end devices. When false, badge and
     * medal tags are removed from the text instead of being drawn as images.
     */
    protected boolean iconsEnabled;

    /**
     * Must run before messages are processed, because ChannelMessageTask stops at once while
     * context is null. It registers this object as a core client (release removes it) and converts
     * the icon sizes using the application context rather than the context passed in.
     */
    public void init(Context context) {
        this.released = false;
        this.context = context;
        ICoreManagerBase.addClient(this);
        this.iconSize = (int) DensityUtil.dip2px(20.0f, AppConfig.getInstance().getAppContext());
        this.smallIconSize = (int) DensityUtil.dip2px(18.0f, AppConfig.getInstance().getAppContext());
        // The listener set here is the one created in the instance initializer, which runs before
        // any method of this object.
        this.richTextParser.setSidChangeListener(this.channelChangeListener);
        this.richTextParser.addFilter(new NobleEmotionFilter());
    }

    public void onStart() {
    }

    // Delivers at most once every 500 ms; otherwise reschedules the flush for the remaining time.
    protected void flushQueue(ConcurrentLinkedQueue<ChannelMessage> currentMessageList) {
        long now = System.currentTimeMillis();
        // Example: with the last flush at 10 000 ms, a call at 10 300 ms reposts queueFlushTask
        // for 200 ms later, and a call at 10 500 ms or later delivers at once and moves
        // lastFlushTime forward.
        if (now - this.lastFlushTime >= 500) {
            this.lastFlushTime = now;
            deliverQueue(currentMessageList);
        } else if (!this.released) {
            this.handler.removeCallbacks(this.queueFlushTask);
            this.handler.postDelayed(this.queueFlushTask, 500 - (now - this.lastFlushTime));
        }
    }

    /**
     * Passes the live allMessages queue to the listener. Nothing happens while chatCallback is
     * null.
     */
    protected void deliverQueue(ConcurrentLinkedQueue<ChannelMessage> currentMessageList) {
        if (this.chatCallback != null) {
            this.queueDispatching = true;
            this.chatCallback.onMessagesReceived(currentMessageList);
        }
    }

    /**
     * Collects each "#" plus two-digit code that NobleEmotionManager maps to a GIF URL and strips
     * every occurrence of it from the text. It then puts up to three of the codes back in front.
     * It returns an empty string when no code maps to a URL, and the caller then keeps the text
     * unchanged.
     */
    private String extractTagPrefix(String message) {
        String insertedGifUrls = "";
        String tempMsg = message;
        StringBuilder stringBuilder = new StringBuilder();
        Matcher m = Pattern.compile("#\\d{2}").matcher(message);
        // The matcher scans the original message, so a repeated code is appended once per
        // occurrence even though replace has already removed all of its copies from tempMsg.
        while (m.find()) {
            String gifUrl = NobleEmotionManager.getInstance().getGifUrl(m.group());
            if (!TextUtils.isEmpty(gifUrl)) {
                stringBuilder.append(m.group());
                if (tempMsg.indexOf(m.group()) != -1) {
                    tempMsg = tempMsg.replace(m.group(), "");
                }
            }
        }
        // Each code is three characters, so the 9, 6 and 3 limits keep the first three, two or one
        // codes. Example: "#01hi#02" with both codes mapped gives the prefix "#01#02" and the
        // result "#01#02hi". With four mapped codes only the first three survive, and the fourth
        // is dropped from the text.
        if (stringBuilder.toString().length() >= 9) {
            insertedGifUrls = stringBuilder.substring(0, 9) + tempMsg;
        } else if (stringBuilder.toString().length() >= 6) {
            insertedGifUrls = stringBuilder.substring(0, 6) + tempMsg;
        } else if (stringBuilder.toString().length() >= 3) {
            insertedGifUrls = stringBuilder.substring(0, 3) + tempMsg;
        }
        return insertedGifUrls;
    }

    /**
     * Replaces each flag placeholder in the flower message with a small flower icon, using the
     * rose variant when isTrueLoveLv is set. It returns null when context is null.
     */
    private SpannableStringBuilder buildFlowerSpannable(Context context, FlowerChinneMessage msg) {
        if (context == null) {
            return null;
        }
        int drawableId = R.drawable.icon_xiao_hua;
        if (msg.isTrueLoveLv) {
            drawableId = R.drawable.icon_xiao_hua_rose;
        }
        SpannableStringBuilder msgBuilder = new SpannableStringBuilder(msg.text);
        Matcher m = Pattern.compile("REPLACE_IMGE_FLAG").matcher(msg.text);
        while (m.find()) {
            // If the nickname itself contains the flag text, no icon is placed anywhere, so a
            // placeholder typed into a name cannot produce an icon.
            if (!msg.nickname.contains("REPLACE_IMGE_FLAG")) {
                // A new drawable is created for each match, each sized iconSize square.
                BitmapDrawable bitmapDrawable = BitmapDrawables.fromResource(this.iconSize, this.iconSize, drawableId);
                bitmapDrawable.setBounds(0, 0, this.iconSize, this.iconSize);
                msgBuilder.setSpan(new CenteredImageSpan(bitmapDrawable, 2.0f), m.start(), m.end(), 33);
            }
        }
        return msgBuilder;
    }

    /**
     * Badges must be applied before the nickname color. Removing a badge tag also shortens
     * msg.medals, and applyNickColor uses msg.medals.length() as the nickname's start offset.
     */
    public SpannableStringBuilder decorateMessage(ChannelMessage channelMessage, SpannableStringBuilder ssb) {
        return applyNickColor(channelMessage, applyBadgeSpans(channelMessage, ssb));
    }

    /**
     * Replaces badge tags in str with image spans, or removes them, in this order: [noblelv],
     * [role], the [truelove] slot, the [knight] slot, then common medals. It returns null when
     * msg, str or context is null. The tag positions are looked up in the current builder, but the
     * alignment helpers read strText, the text as it was on entry. Most calls modify and return
     * str itself, except where an activity or medal-wall medal builder returns a different
     * instance.
     */
    public SpannableStringBuilder applyBadgeSpans(ChannelMessage msg, SpannableStringBuilder str) {
        if (msg == null || str == null || this.context == null) {
            return null;
        }
        int nObLeIndex;
        int align_l;
        int align_r;
        int comboTaskLevel;
        int width;
        int height;
        SpannableStringBuilder spannableStringBuilder = str;
        String strText = spannableStringBuilder.toString();
        // A noble level takes precedence over a vulgar level when both are positive.
        if (msg.nobleLevel > 0 || msg.vulgarLevel > 0) {
            nObLeIndex = spannableStringBuilder.toString().indexOf("[noblelv]");
            if (nObLeIndex > -1) {
                Drawable noble_lv;
                if (msg.nobleLevel > 0) {
                    noble_lv = this.context.getResources().getDrawable(NobleIconHelper.getNobleIcon(msg.nobleLevel));
                } else {
                    noble_lv = this.context.getResources().getDrawable(KnightIconHelper.getVulgarIcon(msg.vulgarLevel));
                }
                if (noble_lv != null) {
                    // When icons are disabled, the tag is removed from the spannable, from
                    // msg.medals and from msg.text, so that the medals length still matches the
                    // nickname's position in the text.
                    if (this.iconsEnabled) {
                        noble_lv.setBounds(0, 0, this.smallIconSize, this.smallIconSize);
                        align_l = getLeftAlign(strText, nObLeIndex);
                        align_r = getRightAlign(strText, nObLeIndex + "[noblelv]".length());
                        spannableStringBuilder.setSpan(new CenteredImageSpan(noble_lv, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), nObLeIndex, nObLeIndex + "[noblelv]".length(), 33);
                    } else {
                        spannableStringBuilder.replace(nObLeIndex, nObLeIndex + "[noblelv]".length(), "");
                        msg.medals.replace(nObLeIndex, nObLeIndex + "[noblelv]".length(), "");
                        msg.text = msg.text.replace("[noblelv]", "");
                    }
                }
            }
        }
        // The role icon is drawn 16 by 15 dp. The tag is stripped when RoleUtil has no drawable
        // for this uid or when icons are disabled.
        int ROLE_SPAN_INDEX = spannableStringBuilder.toString().indexOf("[role]");
        if (ROLE_SPAN_INDEX > -1) {
            Drawable drawable = RoleUtil.getRoleDrawableByUid(msg.uid);
            int ROLE_ICON_WIDTH = (int) DensityUtil.dip2px(16.0f, this.context);
            int ROLE_ICON_HEIGHT = (int) DensityUtil.dip2px(15.0f, this.context);
            if (drawable == null || !this.iconsEnabled) {
                align_l = ROLE_SPAN_INDEX;
                spannableStringBuilder.replace(ROLE_SPAN_INDEX, ROLE_SPAN_INDEX + "[role]".length(), "");
                msg.medals.replace(align_l, align_l + "[role]".length(), "");
                msg.text = msg.text.replace("[role]", "");
            } else {
                drawable.setBounds(0, 0, ROLE_ICON_WIDTH, ROLE_ICON_HEIGHT);
                align_l = getLeftAlign(strText, ROLE_SPAN_INDEX);
                align_r = getRightAlign(strText, ROLE_SPAN_INDEX + "[role]".length());
                spannableStringBuilder.setSpan(new CenteredImageSpan(drawable, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), ROLE_SPAN_INDEX, ROLE_SPAN_INDEX + "[role]".length(), 33);
            }
        }
        int tailStart;
        String cachedDrawable;
        Drawable badgeIcon;
        // A group badge with a non-empty name and a positive level takes the [truelove] slot in
        // place of the true-love medal. The true-love branch runs only when there is no such group
        // badge.
        if (StringUtil.isNullOrEmpty(msg.paoSaoGroupName) || msg.paoSaoGroupLevel <= 0) {
            if (!StringUtil.isNullOrEmpty(msg.trueloveMedal) && msg.trueLoveLevel > 0) {
                tailStart = spannableStringBuilder.toString().indexOf("[truelove]");
                if (tailStart > -1) {
                    if (this.iconsEnabled) {
                        Drawable trueloveIcon;
                        // isCBA selects the special badge drawable instead of the normal one; the
                        // level and medal name are passed to both.
                        if (msg.isCBA) {
                            trueloveIcon = TreasureBadgeCache.getInstance().createSpecialBadgeDrawable(msg.trueLoveLevel, msg.trueloveMedal, this.context);
                        } else {
                            trueloveIcon = TreasureBadgeCache.getInstance().createBadgeDrawable(msg.trueLoveLevel, msg.trueloveMedal, this.context);
                        }
                        align_l = getLeftAlign(strText, tailStart);
                        align_r = getRightAlign(strText, tailStart + "[truelove]".length());
                        spannableStringBuilder.setSpan(new CenteredImageSpan(trueloveIcon, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), tailStart, tailStart + "[truelove]".length(), 33);
                    } else {
                        align_l = tailStart;
                        spannableStringBuilder.replace(tailStart, tailStart + "[truelove]".length(), "");
                        msg.medals.replace(align_l, align_l + "[truelove]".length(), "");
                        msg.text = msg.text.replace("[truelove]", "");
                    }
                }
            }
        } else {
            // The group name is cut to its first three characters, so "ABCDEF" is drawn as "ABC".
            // This branch sets the span without consulting iconsEnabled.
            cachedDrawable = msg.paoSaoGroupName;
            if (cachedDrawable.length() > 3) {
                cachedDrawable = cachedDrawable.substring(0, 3);
            }
            badgeIcon = PaoSaoUtil.getInstance().createMedalDrawable(msg.paoSaoGroupLevel, cachedDrawable, this.context);
            tailStart = spannableStringBuilder.toString().indexOf("[truelove]");
            if (tailStart > -1) {
                align_l = getLeftAlign(strText, tailStart);
                align_r = getRightAlign(strText, tailStart + "[truelove]".length());
                spannableStringBuilder.setSpan(new CenteredImageSpan(badgeIcon, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), tailStart, tailStart + "[truelove]".length(), 33);
            }
        }
        // Only one icon fills the [knight] slot. The first matching case wins: song-choose tail
        // flag, medal-wall key, combo-task level, activity medal with a URL, then knight level.
        if (StringUtil.safeParseBoolean(msg.tailMap.get("songchooseTail"))) {
            tailStart = spannableStringBuilder.toString().indexOf("[knight]");
            if (tailStart > -1) {
                if (this.iconsEnabled) {
                    Drawable drawble = this.context.getResources().getDrawable(R.drawable.diange_weideng);
                    if (drawble != null) {
                        drawble.setBounds(0, 0, this.smallIconSize, this.smallIconSize);
                    }
                    align_l = getLeftAlign(strText, tailStart);
                    align_r = getRightAlign(strText, tailStart + "[knight]".length());
                    spannableStringBuilder.setSpan(new CenteredImageSpan(drawble, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), tailStart, tailStart + "[knight]".length(), 33);
                } else {
                    spannableStringBuilder.replace(tailStart, tailStart + "[knight]".length(), "");
                }
            }
        } else if (msg.tailMap.containsKey("UserMedalWallKey")) {
            tailStart = spannableStringBuilder.toString().indexOf("[knight]");
            if (tailStart > -1) {
                if (this.iconsEnabled) {
                    // An empty medal-wall URL removes the tag. Otherwise applyMedalImage draws the
                    // medal and may return a different builder.
                    comboTaskLevel = StringUtil.safeParseInt(msg.tailMap.get("UserMedalWallKey"));
                    String url = ICoreManagerBase.getCore(UserMedalCore.class).getMedalWallUrl(comboTaskLevel, TaskProtocol.MEDAL_TYPE.MOB_TAILLIGHT);
                    if (TextUtils.isEmpty(url)) {
                        spannableStringBuilder.replace(tailStart, tailStart + "[knight]".length(), "");
                    } else {
                        spannableStringBuilder = applyMedalImage(this.context, msg, spannableStringBuilder, url);
                    }
                } else {
                    spannableStringBuilder.replace(tailStart, tailStart + "[knight]".length(), "");
                }
            }
        } else {
            // The combo-task level comes from tailMap as text and indexes
            // KnightIconHelper.comboTaskIcons directly.
            if (msg.tailMap.containsKey("comboTaskLevel")) {
                comboTaskLevel = StringUtil.safeParseInt(msg.tailMap.get("comboTaskLevel"));
                tailStart = spannableStringBuilder.toString().indexOf("[knight]");
                if (tailStart > -1) {
                    if (this.iconsEnabled) {
                        Drawable comboDraw = this.context.getResources().getDrawable(KnightIconHelper.comboTaskIcons[comboTaskLevel]);
                        if (comboDraw != null) {
                            comboDraw.setBounds(0, 0, this.smallIconSize, this.smallIconSize);
                        }
                        align_l = getLeftAlign(strText, tailStart);
                        align_r = getRightAlign(strText, tailStart + "[knight]".length());
                        spannableStringBuilder.setSpan(new CenteredImageSpan(comboDraw, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), tailStart, tailStart + "[knight]".length(), 33);
                    } else {
                        spannableStringBuilder.replace(tailStart, tailStart + "[knight]".length(), "");
                    }
                }
            } else {
                // Without an activity medal URL, the knight icon is used only for levels 1 through
                // knightIcons.length minus 1. Other levels leave the tag in place.
                if (msg.actMedalInfo == null || StringUtil.isBlank(msg.actMedalInfo.medalUrl)) {
                    if (msg.knightLevel > 0 && msg.knightLevel < KnightIconHelper.knightIcons.length) {
                        width = spannableStringBuilder.toString().indexOf("[knight]");
                        if (width > -1) {
                            if (this.iconsEnabled) {
                                height = width;
                                Drawable knightDraw = this.context.getResources().getDrawable(KnightIconHelper.knightIcons[msg.knightLevel]);
                                if (knightDraw != null) {
                                    knightDraw.setBounds(0, 0, this.smallIconSize, this.smallIconSize);
                                }
                                align_l = getLeftAlign(strText, height);
                                align_r = getRightAlign(strText, height + "[knight]".length());
                                spannableStringBuilder.setSpan(new CenteredImageSpan(knightDraw, 2, DensityUtil.dip2px((float) align_l, this.context), DensityUtil.dip2px((float) align_r, this.context)), height, height + "[knight]".length(), 33);
                            } else {
                                spannableStringBuilder.replace(width, width + "[knight]".length(), "");
                            }
                        }
                    }
                } else {
                    spannableStringBuilder = applyActMedal(this.context, msg, spannableStringBuilder);
                }
            }
        }
        // Common medals are applied last, on the builder as left by all the earlier replacements.
        if (!CollectionUtil.isEmpty(msg.commonMedals)) {
            spannableStringBuilder = applyCommonMedals(msg, spannableStringBuilder);
        }
        return spannableStringBuilder;
    }

    // Spacing before a badge: 5 when it directly follows another tag, else 6, 0 at the text edges.
    private int getLeftAlign(String strText, int index) {
        // Returns 0 when the tag starts the text or the index lies outside it. Example: in
        // "[role][noblelv]abc", [noblelv] starts at 6, the character at 5 is ']', and the result
        // is 5.
        if (index <= 0 || index >= strText.length()) {
            return 0;
        }
        // The value is in dp and is converted to pixels by the caller before it becomes the span's
        // left spacing.
        return strText.charAt(index - 1) == ']' ? 5 : 6;
    }

    /**
     * The index is the position just after the tag. Example: in "[role][noblelv]abc", [role] ends
     * at 6 where '[' gives 5, [noblelv] ends at 15 where 'a' gives 6, and a tag that ends the text
     * gives 0.
     */
    private int getRightAlign(String strText, int index) {
        if (index <= 0 || index >= strText.length()) {
            return 0;
        }
        return strText.charAt(index) == '[' ? 5 : 6;
    }

    /**
     * Each medal's tag is "[" + imgKey + "]". Only its first occurrence in the text, as left by
     * the earlier removals, is handled.
     */
    private SpannableStringBuilder applyCommonMedals(ChannelMessage msg, SpannableStringBuilder str) {
        int align_l;
        int align_r;
        SpannableStringBuilder spannableStringBuilder = str;
        String strText = spannableStringBuilder.toString();
        // The raw list is cast to a list of ChatMedalInfo, and null entries are skipped.
        for (ChatMedalInfo info : (List<ChatMedalInfo>) (List) msg.commonMedals) {
            if (info != null) {
                String tag = info.imgKey;
                // The icon resource is looked up by the bare key, before the key is wrapped in
                // brackets to form the tag searched for in the text.
                int iconId = CoreApiManager.getInstance().getApi(EmoticonApi.class).getEmoticonIconRes(tag);
                tag = "[" + tag + "]";
                Drawable drawable = this.context.getResources().getDrawable(iconId);
                int index = strText.indexOf(tag);
                // A missing tag is skipped, and so is a tag that ends the text (its end index
                // equals the text length).
                if (index < 0 || index + tag.length() >= strText.length()) {
                    continue;
                } else if (drawable == null || !this.iconsEnabled) {
                    // Removes the tag from the spannable, msg.medals and msg.text together, so
                    // that the nickname offset used by applyNickColor stays correct.
                    int align_l2 = index;
                    spannableStringBuilder.replace(index, index + tag.length(), "");
                    msg.medals.replace(align_l2, align_l2 + tag.length(), "");
                    msg.text = msg.text.replace(tag, "");
                    // strText is re-read so the indexOf calls for later medals see positions after
                    // this removal.
                    strText = spannableStringBuilder.toString();
                } else {
                    align_l = index;
                    // Common medals keep the drawable's own intrinsic size instead of one of the
                    // fixed icon sizes.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    int align_l3 = getLeftAlign(strText, align_l);
                    align_r = getRightAlign(strText, align_l + tag.length());
                    spannableStringBuilder.setSpan(new CenteredImageSpan(drawable, 2, DensityUtil.dip2px((float) align_l3, this.context), DensityUtil.dip2px((float) align_r, this.context)), align_l, align_l + tag.length(), 33);
                }
            }
        }
        return spannableStringBuilder;
    }

    public SpannableStringBuilder applyNickColor(ChannelMessage msg, final SpannableStringBuilder str) {
        // Assumes the text starts with msg.medals followed directly by the nickname. The nickname
        // range gets a fixed color and a UserClickSpan carrying the sender uid. An empty nickname
        // leaves str untouched.
        if (msg.nickname.length() > 0) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), msg.medals.length(), msg.medals.length() + msg.nickname.length(), 33);
            str.setSpan(new UserClickSpan(this.canSwitchChannel, msg.uid), msg.medals.length(), msg.medals.length() + msg.nickname.length(), 33);
        }
        return str;
    }

    /**
     * Draws a medal-wall image for the message through KnightBadgeManager. An empty key returns
     * str unchanged. When the image is already cached, the medal is laid out at its configured
     * size right away. Otherwise a 1x1 placeholder is returned now and the image is fetched in the
     * background.
     */
    public SpannableStringBuilder applyMedalImage(Context context, final ChannelMessage msg, final SpannableStringBuilder str, final String imageKey) {
        if (CollectionUtil.isStringEmpty(imageKey)) {
            return str;
        }
        int medalHeight = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getAppContext());
        int medalWidth = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getAppContext());
        BitmapDrawable d = ImageLoader.getCachedDrawable(imageKey, ImageOptions.defaultOptions());
        // Until the image is cached, the placeholder is laid out at 1x1
        if (d == null) {
            medalWidth = 1;
            medalHeight = 1;
        }
        // The default medal bitmap is passed along with the size, so the span has something to
        // draw until the real image is ready.
        final SpannableStringBuilder spanner = KnightBadgeManager.getInstance().applyKnightBadge(this.context, msg, str, R.drawable.xunzhang_default_bitmap, medalWidth, medalHeight, imageKey);
        if (d == null) {
            ImageLoader.loadImage(AppConfig.getInstance().getAppContext(), imageKey, new ImageLoader.ImageLoadCallback() {
                public void onFail(Exception e) {
                }

                // Caches the downloaded bitmap and rebuilds msg.spannable from the same source
                // builder. It then flushes allMessages so the listener redraws the message. A
                // failed load is ignored and the placeholder remains.
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                        ImageLoader.putCachedDrawable(imageKey, drawable, ImageOptions.defaultOptions());
                        // After release, context is null and no rebuild or flush happens.
                        if (PublicChatBaseModel.this.context != null) {
                            int medalHeight = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getAppContext());
                            int medalWidth = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getAppContext());
                            msg.spannable = KnightBadgeManager.getInstance().applyKnightBadge(PublicChatBaseModel.this.context, msg, str, R.drawable.xunzhang_default_bitmap, medalWidth, medalHeight, imageKey);
                            PublicChatBaseModel.this.flushQueue(PublicChatBaseModel.this.allMessages);
                        }
                    }
                }
            });
        }
        return spanner;
    }

    /**
     * Same caching pattern as applyMedalImage, but the spannable comes from
     * msg.actMedalInfo.buildSpannable and the key is the activity medal URL. It returns str
     * unchanged when that URL is empty.
     */
    public SpannableStringBuilder applyActMedal(Context context, final ChannelMessage msg, final SpannableStringBuilder str) {
        final String imageUrl = msg.actMedalInfo.medalUrl;
        if (CollectionUtil.isStringEmpty(imageUrl)) {
            return str;
        }
        int medalHeight = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getAppContext());
        int medalWidth = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getAppContext());
        BitmapDrawable d = ImageLoader.getCachedDrawable(imageUrl, ImageOptions.defaultOptions());
        if (d == null) {
            medalWidth = 1;
            medalHeight = 1;
        }
        final SpannableStringBuilder spanner = msg.actMedalInfo.buildSpannable(this.context, msg, str, R.drawable.xunzhang_default_bitmap, medalWidth, medalHeight);
        if (d == null) {
            // The resources come from the context parameter and are captured before the
            // asynchronous load so the callback can wrap the bitmap.
            final Resources resources = context.getResources();
            ImageLoader.loadImage(AppConfig.getInstance().getAppContext(), imageUrl, new ImageLoader.ImageLoadCallback() {
                public void onFail(Exception e) {
                }

                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        ImageLoader.putCachedDrawable(imageUrl, new BitmapDrawable(resources, bitmap), ImageOptions.defaultOptions());
                        if (bitmap != null && PublicChatBaseModel.this.context != null) {
                            int medalHeight = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getAppContext());
                            int medalWidth = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getAppContext());
                            msg.spannable = msg.actMedalInfo.buildSpannable(PublicChatBaseModel.this.context, msg, str, R.drawable.xunzhang_default_bitmap, medalWidth, medalHeight);
                            PublicChatBaseModel.this.flushQueue(PublicChatBaseModel.this.allMessages);
                        }
                    }
                }
            });
        }
        return spanner;
    }

    /**
     * Builds the gift message right away in every branch, so a gift never waits for its icon. Only
     * when the icon path is known but not yet cached is the image loaded. After loading, the
     * message is rebuilt and chatCallback.onGiftMessage is told about the update. Nothing happens
     * when context is null.
     */
    protected void applyGiftImage(Context context, final GiftChannelMessage msg, final String strNickName, final int idx) {
        if (context != null) {
            final String giftIconPath = GiftConfigParser.getInstance().getGiftIconPath(msg.giftTypeId);
            if (CollectionUtil.isStringEmpty(giftIconPath)) {
                buildGiftMessage(msg, idx, strNickName);
            } else if (ImageLoader.getCachedDrawable(giftIconPath, ImageOptions.defaultOptions()) != null) {
                buildGiftMessage(msg, idx, strNickName);
            } else {
                final Resources resources = context.getResources();
                buildGiftMessage(msg, idx, strNickName);
                ImageLoader.loadImage(AppConfig.getInstance().getAppContext(), giftIconPath, new ImageLoader.ImageLoadCallback() {
                    public void onFail(Exception e) {
                    }

                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            ImageLoader.putCachedDrawable(giftIconPath, new BitmapDrawable(resources, bitmap), ImageOptions.defaultOptions());
                            PublicChatBaseModel.this.buildGiftMessage(msg, idx, strNickName);
                            if (PublicChatBaseModel.this.chatCallback != null) {
                                PublicChatBaseModel.this.chatCallback.onGiftMessage(msg);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the gift spannable with default gift and medal bitmaps, using the noble-icon overload
     * when the sender has a noble level. It then stores the decorated result in
     * giftMessage.spannable. idx is the offset where content starts, as computed by
     * ChannelMessageTask.
     */
    protected void buildGiftMessage(GiftChannelMessage giftMessage, int idx, String strNickName) {
        if (giftMessage != null && this.context != null) {
            SpannableStringBuilder spanner;
            if (giftMessage.nobleLevel > 0) {
                spanner = giftMessage.getSpannableString(this.context, NobleIconHelper.getNobleIcon(giftMessage.nobleLevel), R.drawable.ic_default_gift, R.drawable.xunzhang_default_bitmap, this.iconSize, this.iconSize);
            } else {
                spanner = giftMessage.getSpannableString(this.context, R.drawable.ic_default_gift, R.drawable.xunzhang_default_bitmap, this.iconSize, this.iconSize);
            }
            if (giftMessage.type == GiftChannelMessage.GiftType.ComboGift) {
                // For combo gifts, the count between the last "X" and the last "组" is enlarged to
                // 19 dp. Example: text ending in "X10组" gets the size span over "10".
                int firstIdx = giftMessage.text.lastIndexOf("X");
                int lastIdx = giftMessage.text.lastIndexOf("组");
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(19, true);
                spanner.setSpan(sizeSpan, firstIdx + 1, lastIdx, 33);
            }
            // Both branches color the content from idx to the end. When the
            // "client_show_style_tag" entry equals "1", a second span also gives the recipient
            // name, assumed to start three characters after idx, the nickname color.
            if (CollectionUtil.isMapEmpty(giftMessage.additional) || !giftMessage.additional.containsKey("client_show_style_tag") || !giftMessage.additional.get("client_show_style_tag").equals("1")) {
                spanner.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), idx, giftMessage.text.length(), 33);
            } else {
                spanner.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), idx, giftMessage.text.length(), 33);
                spanner.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), idx + 3, (idx + 3) + giftMessage.toName.length(), 33);
            }
            // Adds badges and the clickable nickname on top of the gift spannable.
            giftMessage.spannable = decorateMessage(giftMessage, spanner);
        }
    }

    public int getIconSize() {
        return this.iconSize;
    }

    /**
     * Reads the current channel from the channel core; the notice builders use it for the top sid.
     */
    protected ChannelInfo getTopChannelInfo() {
        return ICoreManagerBase.getChannelCore().getCurrentChannelInfo();
    }

    protected ChannelAdminListInfo getAdminListInfo() {
        return ICoreManagerBase.getChannelCore().getChannelAdminListInfo();
    }

    /**
     * The handler asked to exit when a channel link in a message is clicked, as decided by
     * channelChangeListener.
     */
    public void setListener(PublicChatEventHandler.ExitHandler listener) {
        this.listener = listener;
    }

    /**
     * Until this is set, processed messages pile up in allMessages but are not delivered.
     */
    public void setChatCallback(ChannelMessageListener chatCallback) {
        this.chatCallback = chatCallback;
    }

    /**
     * Builds a notice with uid 0, an empty nickname and the current top sid. It carries a fixed
     * text colored over its whole length and is sent through dispatchMessage, so it is queued like
     * any other message. ChannelMessageTask then reuses the prebuilt spannable for NOTICE-type
     * messages.
     */
    protected void sendSafetyNotice() {
        String strNotice = "QX安全提示：聊天中若有涉及财产的操作，请一定要先核实好友身份，谨防受骗！";
        NoticeMessage noticeMessage = new NoticeMessage();
        noticeMessage.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
        noticeMessage.uid = 0;
        noticeMessage.sid = getTopChannelInfo().topSid;
        noticeMessage.nickname = "";
        noticeMessage.text = strNotice;
        SpannableStringBuilder spanner = new SpannableStringBuilder(noticeMessage.text);
        spanner.setSpan(new ForegroundColorSpan(Color.parseColor("#bae05d")), 0, noticeMessage.text.length(), 33);
        noticeMessage.spannable = spanner;
        dispatchMessage(noticeMessage);
    }

    /**
     * Same construction as sendSafetyNotice, with a different fixed notice text.
     */
    protected void sendGreenLiveNotice() {
        String strNotice = "QX官方倡导绿色直播，对直播内容进行24小时在线巡查。任何传播违法、违规、低俗、暴力等不良信息将会封停账号。";
        NoticeMessage noticeMessage = new NoticeMessage();
        noticeMessage.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
        noticeMessage.uid = 0;
        noticeMessage.sid = getTopChannelInfo().topSid;
        noticeMessage.nickname = "";
        noticeMessage.text = strNotice;
        SpannableStringBuilder spanner = new SpannableStringBuilder(noticeMessage.text);
        spanner.setSpan(new ForegroundColorSpan(Color.parseColor("#bae05d")), 0, noticeMessage.text.length(), 33);
        noticeMessage.spannable = spanner;
        dispatchMessage(noticeMessage);
    }

    /**
     * Stops all scheduled work, empties all four queues and drops every listener and the context.
     * init can bring the model back into use.
     */
    public void release() {
        // Set first, so a flushQueue call that races with release does not post a new delayed
        // flush.
        this.released = true;
        ICoreManagerBase.removeClient(this);
        // The pending post is removed before the field is nulled, because it can no longer be
        // found afterwards.
        this.handler.removeCallbacks(this.queueFlushTask);
        this.queueFlushTask = null;
        TaskScheduler.getInstance().removeRunnable(this.messageProcessTask);
        TaskScheduler.getInstance().removeRunnable(this.giftFlushTask);
        TaskScheduler.getInstance().removeRunnable(this.priorityFlushTask);
        // With the task gone, enqueueMessage and a run still in progress both stop scheduling
        // further runs.
        this.messageProcessTask = null;
        this.allMessages.clear();
        this.messageBuffer.clear();
        this.giftQueue.clear();
        this.priorityQueue.clear();
        this.giftFlushScheduled = false;
        this.priorityFlushScheduled = false;
        this.chatCallback = null;
        this.listener = null;
        this.channelChangeListener = null;
        this.richTextParser.release();
        this.richTextFeatures.clear();
        // A task or image callback still in flight sees the null context and returns without
        // touching the model.
        this.context = null;
    }

    {
        // Runs before the constructor body. A low-end device disables icons and also drops the
        // CHANNELAIRTICKET rich-text feature, while the four other features are always added.
        this.iconsEnabled = !UiUtils.isLowEndDevice();
        if (this.iconsEnabled) {
            this.richTextFeatures.add(RichTextManager.Feature.CHANNELAIRTICKET);
        }
        this.richTextFeatures.add(RichTextManager.Feature.EMOTICON);
        this.richTextFeatures.add(RichTextManager.Feature.GROUPTICKET);
        this.richTextFeatures.add(RichTextManager.Feature.NOBLEEMOTION);
        this.richTextFeatures.add(RichTextManager.Feature.NOBLEGIFEMOTION);
        // Handles clicks on channel links in messages. A link to a different subchannel, or to a
        // top/sub pair different from the current one, asks the exit handler to leave, unless the
        // user is currently broadcasting from the top mic or canSwitchChannel is false.
        this.channelChangeListener = new RichTextHost.SidChangeListener() {
            @Override
            public void onSidClick(long topSid, long subSid) {
                // With a positive subchannel id, only the subchannel is compared. A link to the
                // current subchannel does nothing.
                if (subSid > 0) {
                    if (subSid != ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid) {
                        // The current user being live and holding the top mic blocks the switch;
                        // only a toast is shown.
                        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving() && ICoreManagerBase.getCore(IChannelLinkCore.class).getTopMicUid() == LoginUtil.getUid()) {
                            ToastUtils.showToast("你目前正在直播中，不能去别的直播间当观众哦");
                        } else if (PublicChatBaseModel.this.canSwitchChannel) {
                            // The chosen ids are stored before onExitRequested so the handler can
                            // read them.
                            PublicChatBaseModel.this.selectedTopSid = topSid;
                            PublicChatBaseModel.this.selectedSubSid = subSid;
                            if (PublicChatBaseModel.this.listener != null) {
                                PublicChatBaseModel.this.listener.onExitRequested();
                            }
                        }
                    }
                } else if (topSid == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid && subSid == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid) {
                } else {
                    // With no subchannel id, the link is ignored only when both ids equal the
                    // current channel's; otherwise the same broadcasting check and switch request
                    // apply.
                    if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving() && ICoreManagerBase.getCore(IChannelLinkCore.class).getTopMicUid() == LoginUtil.getUid()) {
                        ToastUtils.showToast("你目前正在直播中，不能去别的直播间当观众哦");
                    } else if (PublicChatBaseModel.this.canSwitchChannel) {
                        PublicChatBaseModel.this.selectedTopSid = topSid;
                        PublicChatBaseModel.this.selectedSubSid = subSid;
                        if (PublicChatBaseModel.this.listener != null) {
                            PublicChatBaseModel.this.listener.onExitRequested();
                        }
                    }
                }
            }
        };
    }

    /**
     * Does nothing here.
     */
    public void onStateChanged(boolean inChannel, boolean anonymousLogin, boolean live, boolean microphone) {
    }

    /**
     * Processes one buffered message per run: XML attribute extraction, emoticon handling,
     * validation, building the styled spannable, then appending to allMessages and posting a
     * flush. Each run ends by rescheduling itself while messageBuffer still has entries.
     */
    private class ChannelMessageTask implements Runnable {
        /**
         * Read by enqueueMessage to avoid scheduling a second run while one is active. It is
         * cleared on every exit path of run.
         */
        boolean running = false;

        private ChannelMessageTask() {
        }

        @Override
        public void run() {
            this.running = true;
            // After release, or before init, the run stops and leaves the buffer as it is.
            if (PublicChatBaseModel.this.context == null) {
                this.running = false;
                return;
            }
            boolean isNeedDeliver = false;
            ChannelMessage channelMessage = null;
            int messageCount = PublicChatBaseModel.this.messageBuffer.size();
            if (messageCount > 0) {
                channelMessage = PublicChatBaseModel.this.messageBuffer.poll();
                try {
                    channelMessage.text = channelMessage.text.trim();
                    // XML-formatted messages are reduced to plain text, and the parsed attributes
                    // are copied onto the message for applyBadgeSpans to use later.
                    if (RichMessageFormatter.isXmlMessage(channelMessage.text)) {
                        ParsedMessageTags xmlfilterderesult = OnepieceXmlFilter.filterXiaoerMessage(channelMessage.text);
                        channelMessage.text = xmlfilterderesult.text;
                        // A non-blank lamp tag records a hit for the sender with LikeLampCore.
                        if (!StringUtil.isBlank(xmlfilterderesult.lampTag)) {
                            ICoreManagerBase.getCore(LikeLampCore.class).recordHit(xmlfilterderesult.lampTag, channelMessage.uid);
                        }
                        // Only a non-empty result replaces the text, so a message without mapped
                        // noble emotion codes keeps its filtered text.
                        String after = PublicChatBaseModel.this.extractTagPrefix(channelMessage.text);
                        if (!TextUtils.isEmpty(after)) {
                            channelMessage.text = after;
                        }
                        // The message's own noble level takes priority. A vulgar level from the
                        // XML is used only when no noble level results and the value exceeds
                        // 10000.
                        if (channelMessage.nobleLevel <= 0) {
                            channelMessage.nobleLevel = xmlfilterderesult.nobleLevel;
                            if (channelMessage.nobleLevel <= 0 && xmlfilterderesult.vulgarLevel > 10000) {
                                channelMessage.vulgarLevel = xmlfilterderesult.vulgarLevel;
                            }
                        }
                        // These overwrite whatever the message carried before, including with
                        // empty or zero values from the parse.
                        channelMessage.trueloveMedal = xmlfilterderesult.trueloveMedal;
                        channelMessage.trueLoveLevel = xmlfilterderesult.trueLoveLevel;
                        channelMessage.paoSaoGroupName = xmlfilterderesult.paoSaoGroupName;
                        channelMessage.paoSaoGroupLevel = xmlfilterderesult.paoSaoGroupLevel;
                        channelMessage.isCBA = xmlfilterderesult.isCBA;
                        // Combo-task level and medal-wall key are stored in tailMap only when
                        // positive. applyBadgeSpans uses them to pick the [knight] icon.
                        if (xmlfilterderesult.comboTaskLevel > 0) {
                            channelMessage.tailMap.put("comboTaskLevel", Integer.toString(xmlfilterderesult.comboTaskLevel));
                        }
                        if (xmlfilterderesult.medalWallKey > 0) {
                            channelMessage.tailMap.put("UserMedalWallKey", String.valueOf(xmlfilterderesult.medalWallKey));
                        }
                        channelMessage.knightLevel = xmlfilterderesult.knightLevel;
                        // A new ActMedalInfo is always attached for XML messages; applyBadgeSpans
                        // uses it only when its medal URL is not blank.
                        channelMessage.actMedalInfo = new ActMedalInfo(xmlfilterderesult.actMedalData, xmlfilterderesult.actMedalUrl);
                        if (xmlfilterderesult.songChooseTail) {
                            channelMessage.tailMap.put("songchooseTail", String.valueOf(xmlfilterderesult.songChooseTail));
                        }
                        // Each raw map in the parsed list becomes a ChatMedalInfo, replacing any
                        // existing list. A null list leaves commonMedals untouched.
                        List mapList = xmlfilterderesult.commonMedals;
                        if (mapList != null) {
                            channelMessage.commonMedals = new ArrayList<>();
                            for (Map info : (List<Map>) mapList) {
                                channelMessage.commonMedals.add(new ChatMedalInfo(info));
                            }
                        }
                    }
                    // When the whole text maps to a GIF, the message is turned into a
                    // noble-emotion message carrying that URL.
                    String gifUrl = NobleEmotionManager.getInstance().getGifUrl(channelMessage.text);
                    if (!CollectionUtil.isStringEmpty(gifUrl)) {
                        channelMessage.gifUri = gifUrl;
                        channelMessage.channel_message_type = ChannelMessage.ChannelMsgType.NOBLEEMOTION_MESSAGE_TYPE;
                    }
                    // Remaining emoticon codes are replaced using the placeholder string given
                    // here before validation and styling.
                    channelMessage.text = EmoticonReplacer.replaceEmotion(channelMessage.text, "[会员表情]");
                    // A true result drops the message: it is never added to allMessages and no
                    // flush is posted. The task only clears running and continues with the next
                    // buffered message.
                    if (ChannelMessageValidator.validateMessage(channelMessage, PublicChatBaseModel.this.chatState)) {
                        this.running = false;
                        if (PublicChatBaseModel.this.messageProcessTask != null && PublicChatBaseModel.this.messageBuffer.size() > 0) {
                            TaskScheduler.getInstance().execute(PublicChatBaseModel.this.messageProcessTask, 0);
                        }
                        return;
                    }
                    // The user's own messages show the nickname from the current user info, not
                    // the one that arrived with the message.
                    if (LoginUtil.isLogined() && channelMessage.uid == LoginUtil.getUid() && ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
                        channelMessage.nickname = ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName;
                    }
                    // CUSTOMS-type messages skip all styling here and are added with whatever
                    // spannable they already carry.
                    if (!channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.CUSTOMS_MESSAGE_TYPE)) {
                        String oldMessage = channelMessage.text;
                        // oldMessage keeps the text without the nickname prefix so the default
                        // branch can parse just the content as rich text.
                        channelMessage.text = channelMessage.getFormatNick() + " " + channelMessage.text;
                        // Offset where message content starts, used by the color spans below. It
                        // is the combined length of medals, nickname and tail.
                        int contentStartIndex = (channelMessage.medals.length() + channelMessage.nickname.length()) + channelMessage.tail.length();
                        SpannableStringBuilder ssb = null;
                        // Gifts set their own spannable through applyGiftImage and leave ssb null,
                        // so decorateMessage is not applied a second time below.
                        if (channelMessage instanceof GiftChannelMessage) {
                            PublicChatBaseModel.this.applyGiftImage(PublicChatBaseModel.this.context, (GiftChannelMessage) channelMessage, channelMessage.nickname, contentStartIndex);
                        } else if (channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.NOBLEEMOTION_MESSAGE_TYPE)) {
                            // Noble emotion messages are rich-parsed only when the sender has a
                            // noble level; otherwise the text is shown as plain text.
                            isNeedDeliver = false;
                            if (!TextUtils.isEmpty(channelMessage.text) && PublicChatBaseModel.this.context != null) {
                                if (channelMessage.nobleLevel > 0) {
                                    ssb = PublicChatBaseModel.this.richTextParser.parse(PublicChatBaseModel.this.context, channelMessage.text, PublicChatBaseModel.this.richTextFeatures);
                                } else {
                                    ssb = new SpannableStringBuilder(channelMessage.text);
                                }
                                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), contentStartIndex, channelMessage.text.length(), 33);
                            }
                        } else if (channelMessage instanceof FlowerChinneMessage) {
                            // The whole flower message, prefix included, takes the nickname color.
                            ssb = PublicChatBaseModel.this.buildFlowerSpannable(PublicChatBaseModel.this.context, (FlowerChinneMessage) channelMessage);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), 0, channelMessage.text.length(), 33);
                        } else if (channelMessage instanceof NobleLevelUpgradeChannelMessage) {
                            ssb = new SpannableStringBuilder(channelMessage.text);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), contentStartIndex, channelMessage.text.length(), 33);
                        } else if (channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.TURE_LOVE_TYPE)) {
                            ssb = new SpannableStringBuilder(channelMessage.text);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), contentStartIndex, channelMessage.text.length(), 33);
                        } else if (channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.TURNTABLE_MESSAGE_TYPE)) {
                            if (PublicChatBaseModel.this.context != null) {
                                // Turntable text is rich-parsed, and an [lft] tag becomes the
                                // turntable icon with 6 dp on its right. The tag is located in the
                                // plain text, so its index assumes parsing has not shifted
                                // positions.
                                ssb = PublicChatBaseModel.this.richTextParser.parse(PublicChatBaseModel.this.context, channelMessage.text, PublicChatBaseModel.this.richTextFeatures);
                                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), contentStartIndex, ssb.length(), 33);
                                int index_lft = channelMessage.text.indexOf("[lft]");
                                if (index_lft > -1) {
                                    Drawable drawble = PublicChatBaseModel.this.context.getResources().getDrawable(R.drawable.turntable_icon);
                                    if (drawble != null) {
                                        drawble.setBounds(0, 0, drawble.getIntrinsicWidth(), drawble.getIntrinsicHeight());
                                    }
                                    ssb.setSpan(new CenteredImageSpan(drawble, 2, 0.0f, DensityUtil.dip2px(6.0f, PublicChatBaseModel.this.context)), index_lft, index_lft + "[lft]".length(), 33);
                                }
                            }
                        } else if (channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE)) {
                            // Notices reuse the spannable built when the notice was created.
                            ssb = channelMessage.spannable;
                        } else if (channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.SHARE_MESSAGE_TYPE) || channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.SUBSCRIBE_MESSAGE_TYPE)) {
                            ssb = new SpannableStringBuilder(channelMessage.text);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), contentStartIndex, channelMessage.text.length(), 33);
                        } else if (channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.TURNCHAIR_MESSAGE_TYPE)) {
                            // A turnchair message keeps its existing spannable. When that is null,
                            // ssb stays null and no decoration is applied.
                            isNeedDeliver = false;
                            if (channelMessage.spannable != null) {
                                ssb = channelMessage.spannable;
                            }
                        } else if (!TextUtils.isEmpty(oldMessage)) {
                            // Only the content is parsed, so the nickname prefix is never treated
                            // as rich text. This is also the only branch that asks for the
                            // play-together notification.
                            ssb = PublicChatBaseModel.this.richTextParser.parse(PublicChatBaseModel.this.context, oldMessage, PublicChatBaseModel.this.richTextFeatures);
                            ssb = new SpannableStringBuilder(channelMessage.getFormatNick()).append(" ").append(ssb);
                            isNeedDeliver = true;
                        }
                        if (ssb != null) {
                            channelMessage.spannable = PublicChatBaseModel.this.decorateMessage(channelMessage, ssb);
                        }
                        // The text after the nickname and its separating space, passed to
                        // play-together clients together with the sender uid.
                        CharSequence charSequence = channelMessage.spannable.subSequence(channelMessage.getFormatNick().length() + 1, channelMessage.spannable.length());
                        if (isNeedDeliver) {
                            ICoreManagerBase.notifyClients(LiveGuestPlayTogetherStateClient.class, "onMessageAdd", new Object[]{charSequence, channelMessage.uid});
                        }
                    }
                } catch (Throwable th) {
                    // Any failure above is logged, and the message is still added to allMessages
                    // below with whatever fields had been set.
                    YLog.error(this, "channel message : " + th, new Object[0]);
                }
                synchronized (PublicChatBaseModel.this.allMessages) {
                    // The cap is checked once before adding. When a notice is added too, both
                    // entries go in after that single check.
                    if (PublicChatBaseModel.this.allMessages.size() >= 200) {
                        PublicChatBaseModel.this.allMessages.poll();
                    }
                    // Messages from others that mention finances are followed by a safety notice
                    if (channelMessage.uid == LoginUtil.getUid() || !ICoreManagerBase.getCore(ISensitiveWordsCore.class).containFinanceSensitiveWord(channelMessage.text)) {
                        // The notice built in the else branch skips dispatchMessage and the
                        // processing task. It goes straight in right after the message it warns
                        // about.
                        PublicChatBaseModel.this.allMessages.add(channelMessage);
                    } else {
                        NoticeMessage noticeMessage = new NoticeMessage();
                        noticeMessage.text = "QX安全提示：聊天中若有涉及财产的操作，请一定要先核实好友身份，谨防受骗！";
                        noticeMessage.spannable = new SpannableStringBuilder(noticeMessage.text);
                        noticeMessage.spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#bae05d")), 0, noticeMessage.spannable.length(), 33);
                        PublicChatBaseModel.this.allMessages.add(channelMessage);
                        PublicChatBaseModel.this.allMessages.add(noticeMessage);
                    }
                }
                // Hands delivery to the main thread; flushQueue there decides whether to deliver
                // now or after the 500 ms window.
                PublicChatBaseModel.this.handler.removeCallbacks(PublicChatBaseModel.this.queueFlushTask);
                PublicChatBaseModel.this.handler.post(PublicChatBaseModel.this.queueFlushTask);
                this.running = false;
                // Continues with the next buffered message through the scheduler rather than
                // looping, so each run handles exactly one message.
                if (PublicChatBaseModel.this.messageProcessTask != null && PublicChatBaseModel.this.messageBuffer.size() > 0) {
                    TaskScheduler.getInstance().execute(PublicChatBaseModel.this.messageProcessTask, 0);
                }
            } else {
                // An empty buffer simply ends the run, and the next enqueueMessage starts a new
                // one.
                this.running = false;
            }
        }
    }
}
