/*
 * Queues revenue channel messages and plays them one at a time in a scrolling marquee.
 * appendRevenueMessage puts the current user's own messages into lowQueue and everyone else's into
 * highQueue, then scheduleShow posts showRunnable on the main handler. showRunnable drains
 * lowQueue first, then highQueue up to maxConsecutive items per reset window. It builds styled
 * text for each item, shows it, and re-posts itself after a duration clamped between minDuration
 * and maxDuration. The canShow flag blocks new scheduling while a message is on screen, and
 * COMSUME_TASK items are handed to cavalier clients, blocking the queues until resumeRunnable
 * runs. releaseResources removes the pending callbacks and nulls the handlers on teardown.
 */
package com.yy.mobile.ui.publicchat;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.RichTextHost;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.ui.publicchat.ui.RevenueMarqueeLayout;
import com.yy.mobile.ui.startask.TaskChannelMessage;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.ui.widget.SpaceSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.NoticeMessage;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;

import java.util.Comparator;
import java.util.List;

public class PublicChatRevenueController extends AbstractViewController {

    /**
     * Supplies channelChangeListener for clicks on rich-text segments and applyBadgeSpans for
     * default-styled messages.
     */
    private PublicChatBaseModel model;

    private RevenueMarqueeLayout marqueeLayout;
    private LinearLayout ticketBackground;
    private View rootView;

    // 一些过渡性参数
    public final long maxDuration = 5 * 1000;		// 最大滚动时间
    /**
     * All durations are in milliseconds; showRunnable clamps each display time into [minDuration,
     * maxDuration], so a marquee duration of 8000 becomes 5000 and one of 1200 becomes 3000.
     */
    public final long minDuration = 3 * 1000;		// 最小滚动时间
    public final float defaultSpeed = 3.5f;			// 默认滚动速度
    /**
     * After the first counted highQueue show, resetRunnable runs this many milliseconds later and
     * clears highQueue and the counters.
     */
    public final int resetDelay = 30 * 1000;		// 信息队列重置延迟
    /**
     * Caps how many highQueue messages are shown, and accepted, per reset window; it is also the
     * capacity given to highQueue.
     */
    public final int maxConsecutive = 5;			// 最大连续播放信息个数
    /**
     * Longer nicknames are cut to the first maxNickLength - 3 characters plus "...", so a
     * 16-character nickname becomes 10 characters plus "..." (13 in total).
     */
    public final int maxNickLength = 13;			// 最大昵称展示长度

    /**
     * 连击相关
     */
    private RecycleImageView comboTaskEffectView;
    /**
     * Medal and effect views for COMBOTASK items; buildMessageSpannable sets the medal by level
     * and spins the effect view.
     */
    private RecycleImageView comboTaskMedalView;

    /**
     * Runs showRunnable and resumeRunnable on the main looper; both handlers are set to null by
     * releaseResources, which turns scheduleShow into a no-op.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that constructs the controller; carries resetRunnable and
     * sampleRunnable.
     */
    private UiHandler workHandler = new UiHandler(Looper.myLooper());

    /**
     * Holds other users' messages, bounded by maxConsecutive and ordered by queueComparator; it is
     * emptied by clearQueues.
     */
    private final BoundedSortedQueue<QueueItem> highQueue;
    /**
     * Holds the current user's own messages, bounded at 100; showRunnable always serves it before
     * highQueue, and clearQueues does not empty it.
     */
    private final BoundedSortedQueue<QueueItem> lowQueue;

    /**
     * 序列号，用于同优先级消息排序
     */
    private int sequence = 0;
    /**
     * 标记当前消息是否是从 lowQueue 里面取出的
     * 如果是 那么重置 shownCount
     */
    private boolean fromLowQueue = false;
    /**
     * 为false表示正在显示信息，此时不会触发新的显示
     */
    private volatile boolean canShow = true;

    /**
     * Counts highQueue messages shown since the last reset; it is set back to 0 by a lowQueue
     * show, by clearQueues, and by the song-choose block in showRunnable.
     */
    private volatile int shownCount = 0;

    /**
     * 是否允许显示跑马灯（由点歌状态控制）
     */
    private boolean canShowMarquee = true;

    /**
     * 标记是否被任务队列阻塞
     */
    private boolean taskBlocked = false;

    /**
     * Just Test！！
     */
    String[] sampleTexts = {
        "0、 文本区域要足够长 够长了吗 end",
        "1、 文本区域要足够长 够长了吗 好像还没有 再加些文字呗 嗯 加了 再看看 有了 end",
        "2、 在频道47862202狂中价值150万红钻的热气球之约！~ end",
        "3、 文本区域要足够长 够长了吗 好像还没有 再加些文字呗 嗯 end",
        "4、 文本区域要足够长 够长了吗 好像还没有 end",
        "5、 再看看 end",
        "6、 未定义类型信息 优先级最低 end"
    };

    /**
     * Random index 0..6 that picks both the sample text and, through Priority.valueOf, its
     * priority.
     */
    int sampleIndex = 0;

    /**
     * Builds a random test notice, enqueues it, and re-posts itself on workHandler after
     * (sampleIndex + 1) seconds; for example, index 2 gives NOBLE and a 3000 ms delay.
     */
    private Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            sampleIndex = (int) (Math.random() * 7);

            NoticeMessage message = new NoticeMessage();
            message.text = sampleTexts[sampleIndex];
            // Roughly one run in twenty uses the current uid, so appendRevenueMessage sends that
            // message to lowQueue.
            if ((int) (Math.random() * 20) == 1) {
                message.uid = LoginUtil.getCurrentUid();
                message.text = "自己的信息 " + message.text;
            }

            // The "[knight]" placeholder is at index 0, and the image span below covers exactly
            // its characters so the icon replaces it.
            message.text = "[knight]" + message.text;
            message.spannable = new SpannableStringBuilder(message.text);
            int start = message.text.indexOf("[knight]");
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.turntable_icon);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(d, 2f);
            span.offset = DensityUtil.dipToPx(7f, getContext());
            message.spannable.setSpan(span, start, start + "[knight]".length(),
                                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours the full text, including the placeholder span range.
            message.spannable.setSpan(new ForegroundColorSpan(getContext().getResources()
                                                                  .getColor(com.garvato.liveapi.R.color.live_common_color_9)), 0, message.text.length(), Spannable
                                          .SPAN_EXCLUSIVE_EXCLUSIVE);

            Priority priority = Priority.valueOf(sampleIndex);
            appendRevenueMessage(message, priority);

            workHandler.postDelayed(this, (sampleIndex + 1) * 1000);
        }
    };

    /**
     * Field initializers, queueComparator included, run before this body, so both queues get a
     * non-null comparator.
     */
    public PublicChatRevenueController(PublicChatBaseModel model) {
        this.model = model;
        highQueue = new BoundedSortedQueue<>(maxConsecutive, queueComparator);
        lowQueue = new BoundedSortedQueue<>(100, queueComparator);
        sequence = 0;
    }

    /**
     * Runs after a COMSUME_TASK item's display time: it lifts the task block, hides the marquee,
     * re-opens canShow and starts the next show.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            taskBlocked = false;
            setMarqueeVisible(false);
            canShow = true;
            scheduleShow();
        }
    };

    /**
     * One step of the display loop. It either returns without re-posting, which stops the loop
     * until scheduleShow is called again, or shows an item and re-posts itself after the display
     * time.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // While song choose is open and the marquee is disallowed, the loop stops here and the
            // reset timer is dropped; onCanRevenueMarqueeShow(true) restarts it.
            if (ICoreManagerBase.getCore(ISongChooseCore.class) != null
                    && ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen() && !canShowMarquee) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "wwd2 isSonging=true mCanShowMarquee=false");
                }
                shownCount = 0;
                workHandler.removeCallbacks(resetRunnable);
                return;
            }

            QueueItem item;
            // lowQueue is checked first and is not limited by shownCount, so the user's own
            // messages go ahead of every highQueue item.
            if (!lowQueue.isEmpty()) {
                // When revenue is blocked or a task is showing, the item stays queued and canShow
                // is re-opened so the next scheduleShow can retry.
                if ((ICoreManagerBase.getCore(UserMedalCore.class) != null
                        && ICoreManagerBase.getCore(UserMedalCore.class).isRevenueBlocked())
                        || taskBlocked) {
                    canShow = true;
                    return;
                }
                item = lowQueue.poll();
                fromLowQueue = true;
            } else {
                // When highQueue is empty or the per-window cap is reached, the loop hides the
                // marquee and stops; leftover items wait until resetRunnable clears them.
                if (highQueue.isEmpty() || shownCount >= maxConsecutive) {
                    setMarqueeVisible(false);
                    canShow = true;
                    return;
                }
                if ((ICoreManagerBase.getCore(UserMedalCore.class) != null
                        && ICoreManagerBase.getCore(UserMedalCore.class).isRevenueBlocked())
                        || taskBlocked) {
                    canShow = true;
                    return;
                }
                item = highQueue.poll();
                fromLowQueue = false;
            }

            // 消耗任务总是允许立即显示
            if (item.priority == Priority.COMSUME_TASK) {
                // canShow is forced true so the hand-off branch below is always taken for this
                // priority.
                canShow = true;
            }

            // An empty item is skipped by posting this runnable again at once to try the next one.
            if (item == null || item.message == null) {
                mainHandler.post(this);
                return;
            }
            // 消耗任务交由骑士跑马灯展示
            if (item.priority == Priority.COMSUME_TASK && canShow) {
                // taskBlocked makes later runs return early until resumeRunnable clears it;
                // canShow stays true, so appends can still post this runnable, but those runs
                // return at the blocked check.
                taskBlocked = true;
                setMarqueeVisible(true);
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "onShowRevenueMarqueByCommonBc", new Object[]{false});
                TaskChannelMessage msg = (TaskChannelMessage) item.message;
                // PaoSao messages are passed whole; the others are passed as uid, level, nickname
                // and nobleLevel.
                if (msg.type == TaskChannelMessage.MessageType.PaoSao) {
                    ICoreManagerBase.notifyClients(ICavalierClient.class, "onComsueTaskMessageMarquee", new Object[]{msg});
                } else {
                    ICoreManagerBase.notifyClients(ICavalierClient.class, "onComsueTaskMarquee", new Object[]{
                        msg.uid, msg.level, msg.nickname, msg.nobleLevel
                    });
                }
                // The task's own getTime() sets how long the queue stays blocked before
                // resumeRunnable runs.
                mainHandler.postDelayed(resumeRunnable, msg.getTime());
                return;
            }

            // A build failure logs the error and moves on to the next item instead of stopping the
            // loop.
            try {
                item.message.spannable = buildMessageSpannable(item);
            } catch (Exception exception) {
                mainHandler.post(this);
                Logger.error(PublicChatRevenueController.this, "parse Marque message error.", exception);
                return;
            }
            // Both helpers change the builder in place: the nickname is shortened and bolded, then
            // a 15dp spacer is put at the front.
            SpannableStringBuilder content = abbreviateNickname(item.message.spannable, item.message.nickname);

            content = prependSpace(content);
            Logger.info(PublicChatRevenueController.this, "show marque content = " + content);
            // Empty or null content, such as a TRUE_LOVE message with no spannable, is skipped and
            // the next item is tried.
            if (TextUtils.isEmpty(content)) {
                mainHandler.post(this);
                return;
            }
            // While canShow is false, scheduleShow does nothing, so the postDelayed at the end is
            // the only way the loop continues.
            canShow = false;
            setMarqueeVisible(true);
            marqueeLayout.requestLayout();
            marqueeLayout.setComboTask(false);
            // Turntable-plane items scroll within the ticket background width minus 7.5dp and pass
            // true; other items pass width 0 and false.
            if (item.priority == Priority.PLANE_TURN_TABLE) {
                int width = ticketBackground.getMeasuredWidth() - (int) DensityUtil.dipToPx(7.5f, getContext());
                marqueeLayout.showContent(content, width, true);
            } else if (item.priority == Priority.COMBOTASK) {
                marqueeLayout.setComboTask(true);
                marqueeLayout.showContent(content, 0, false);
            } else {
                marqueeLayout.showContent(content, 0, false);
            }

            // The first counted show of a window starts the 30000 ms reset timer; five more
            // other-user messages inside that window reach maxConsecutive and block highQueue
            // until the reset.
            if (!fromLowQueue) {
                shownCount++;
                if (shownCount == 1) {
                    workHandler.removeCallbacks(resetRunnable);
                    workHandler.postDelayed(resetRunnable, resetDelay);
                }
            } else {
                // A lowQueue show restarts the count and cancels the pending reset.
                shownCount = 0;
                workHandler.removeCallbacks(resetRunnable);
            }
            // A scrolling text uses the layout's duration, otherwise minDuration is used; with a
            // scroll duration of 4200 the next run is posted 4200 ms later.
            boolean isScrolling = marqueeLayout.isScrolling();
            long duration;
            if (isScrolling) {
                duration = marqueeLayout.getDuration();
            } else {
                duration = minDuration;
            }
            if (duration > maxDuration) {
                duration = maxDuration;
            } else if (duration < minDuration) {
                duration = minDuration;
            }
            mainHandler.postDelayed(this, duration);
        }
    };

    /**
     * Inflates the layout, then applies the configured scroll speed (defaultSpeed when unset) and
     * the maxDuration cap to the marquee.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_public_chat_revenue, parent, false);
        marqueeLayout = (RevenueMarqueeLayout) rootView.findViewById(R.id.public_chat_revenue);
        ticketBackground = (LinearLayout) rootView.findViewById(R.id.public_chat_marque_ticket_bg);

        float speedProperty = (Float) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(
            PluginPropertyKey.RevenueMarqueSpeed.getKey(), defaultSpeed);
        marqueeLayout.setSpeed((defaultSpeed == speedProperty) ? defaultSpeed : speedProperty);

        marqueeLayout.setMaxDuration(maxDuration);

        comboTaskEffectView = (RecycleImageView) rootView.findViewById(R.id.comboTask_effect_riv);
        comboTaskMedalView = (RecycleImageView) rootView.findViewById(R.id.comboTask_medal);

        // Both the ticket and the marquee start hidden until the first item is shown.
        setTicketVisible(false);
        setMarqueeVisible(false);
        return rootView;
    }

    @Override
    public void create(Bundle savedInstanceState, ViewGroup container) {
        super.create(savedInstanceState, container);
    }

    /**
     * Does nothing before onCreateView. Showing the ticket sets the marquee's right margin to 0,
     * and hiding it sets a 15dp margin; the layout params are assumed to be RelativeLayout params.
     */
    private void setTicketVisible(boolean visible) {
        if (ticketBackground == null) {
            return;
        }

        if (visible) {
            ticketBackground.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) marqueeLayout.getLayoutParams();
            layoutParams.rightMargin = 0;
            marqueeLayout.setLayoutParams(layoutParams);
        } else {
            ticketBackground.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) marqueeLayout.getLayoutParams();
            layoutParams.rightMargin = (int) DensityUtil.dipToPx(15, getContext());
            marqueeLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ignored before the view exists or after releaseResources nulls marqueeLayout.
     */
    public void setMarqueeWidth(int width) {
        if (marqueeLayout != null) {
            marqueeLayout.setMarqueWidth(width);
        }
    }

    /**
     * 执行一次显示操作
     */
    private void scheduleShow() {
        // Removing before posting keeps at most one pending showRunnable, so a burst of appends
        // triggers one show; this is a no-op after release or while a message is on screen.
        if (mainHandler == null || !canShow) {
            return;
        }
        mainHandler.removeCallbacks(showRunnable);
        mainHandler.post(showRunnable);
    }

    /**
     * Scheduled by showRunnable resetDelay after the first counted highQueue show of a window.
     */
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            // 清除队列
            clearQueues();
        }
    };

    // 按优先级值从大到小排序，优先级相同时序号大的在前
    private final Comparator<QueueItem> queueComparator = new Comparator<QueueItem>() {
        // Example: PLANE (7) against NOBLE (2) gives 2 - 7 = -5, so PLANE sorts ahead;
        // COMSUME_TASK (-1) sorts behind every other priority.
        @Override
        public int compare(QueueItem lhs, QueueItem rhs) {
            int result = rhs.priority.value() - lhs.priority.value();
            if (result == 0) {
                result = rhs.order - lhs.order;
            }
            return result;
        }
    };

    /**
     * Turntable-plane items show the ticket and get a click listener that only logs shownCount;
     * every other priority hides the ticket and clears the listener.
     */
    private void applyPriorityStyle(QueueItem item) {

        if (item.priority == Priority.PLANE_TURN_TABLE) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("devlog", "---------------------------飞机票------------------------");
            }
            setTicketVisible(true);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("devlog", "点击了 " + shownCount);
                    }
                }
            });
        } else {
            setTicketVisible(false);
            rootView.setOnClickListener(null);
        }
    }

    /**
     * Inserts a 9-character placeholder at index 0, which moves existing spans right, and covers
     * it with a 15dp SpaceSpan; empty or null input is returned unchanged.
     */
    private SpannableStringBuilder prependSpace(SpannableStringBuilder builder) {
        if (!TextUtils.isEmpty(builder)) {
            builder.insert(0, "<space15>");
            builder.setSpan(new SpaceSpan(DensityUtil.dipToPx(15, getContext())), 0, "<space15>".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Resets the ticket, the combo medal frame and the root click listener first, so nothing from
     * the previous item stays on screen. It then builds the text according to the item's priority.
     */
    protected SpannableStringBuilder buildMessageSpannable(QueueItem item) {
        SpannableStringBuilder resultSpannable = null;
        ChannelMessage message = item.message;
        //判断是什么类型的信息
        setTicketVisible(false);
        if (rootView != null && rootView.findViewById(R.id.comboTask_medal_fl).getVisibility() == View.VISIBLE) {
            rootView.findViewById(R.id.comboTask_medal_fl).setVisibility(View.GONE);
        }
        rootView.setOnClickListener(null);
        switch (item.priority) {
        case PLANE_TURN_TABLE:
        case TURN_TABLE:
        case PLANE:
        case COMBOTASK:
            // 消息中带有可点击片段时，去掉该片段并设置点击事件
            if (RichTextChecker.hasRichText(message.text)) {
                List<RichTextHost.Segment> segments = RichTextHost.parseSegments(message.text);
                if (segments != null && !segments.isEmpty()) {
                    final RichTextHost.Segment segment = segments.get(0);
                    StringBuilder stringBuilder = new StringBuilder(message.text);
                    stringBuilder.replace(segment.start, segment.end, "");
                    message.text = stringBuilder.toString();
                    setTicketVisible(true);
                    rootView.setEnabled(true);
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            model.channelChangeListener.onSegmentClick(segment.targetId, segment.subId);
                        }
                    });
                }
            }
            // The "[lft]" placeholder at index 0 is replaced by the turntable icon drawn 7dp
            // offset. Example: nickname "Ann" with text "gift" gives "[lft]Ann gift", bolded over
            // 5..8, because the following space makes 8 < 13.
            if (item.priority == Priority.PLANE_TURN_TABLE || item.priority == Priority.TURN_TABLE) {
                String nickname = message.nickname;
                message.text = "[lft]" + nickname + " " + message.text;
                resultSpannable = new SpannableStringBuilder(message.text);
                if (getContext() != null) {
                    int start = message.text.indexOf("[lft]");
                    if (start > -1) {
                        Drawable d = getContext().getResources().getDrawable(R.drawable.turntable_icon);
                        if (d != null) {
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        }
                        CenteredImageSpan span = new CenteredImageSpan(d, 2, 0f, DensityUtil.dipToPx(7f, getContext()));
                        resultSpannable.setSpan(span, start, start + "[lft]".length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                int nStart = message.text.indexOf(nickname);
                int nEnd = nStart + nickname.length();
                if (nStart >= 0 && nEnd < resultSpannable.length()) {
                    resultSpannable.setSpan(new StyleSpan(Typeface.BOLD), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (getContext() != null) {
                    ForegroundColorSpan colorSpan =
                        new ForegroundColorSpan(getContext().getResources()
                                                    .getColor(com.garvato.liveapi.R.color.live_common_color_9));
                    resultSpannable.setSpan(colorSpan, 0, resultSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (item.priority == Priority.COMBOTASK) {
                // A positive level shows the medal frame with the icon indexed by that level and
                // spins the effect view; level 0 or below leaves the frame hidden.
                TaskChannelMessage comboTaskMessage = (TaskChannelMessage) message;
                int level = comboTaskMessage.getLevel();
                if (level > 0) {
                    rootView.findViewById(R.id.comboTask_medal_fl).setVisibility(View.VISIBLE);
                    comboTaskMedalView.setBackgroundResource(KnightIconHelper.consumeMedalIcons[level]);
                    spinView(comboTaskEffectView);
                }

                message.text = message.getFormatNick() + " " + message.text;
                resultSpannable = message.spannable;
                if (resultSpannable == null) {
                    resultSpannable = new SpannableStringBuilder(message.text);
                }
            } else {
                // Other priorities in this group (PLANE) use the supplied spannable if present,
                // otherwise the default styling.
                if (message.spannable != null) {
                    resultSpannable = message.spannable;
                } else {
                    resultSpannable = buildDefaultSpannable(message);
                }
            }
            break;
        case TRUE_LOVE:
            // Taken as is; a null spannable ends up skipped by the empty check in showRunnable.
            resultSpannable = message.spannable;
            break;
        case NOBLE:
            // Always rebuilt with default styling, even when the message already has a spannable.
            resultSpannable = buildDefaultSpannable(message);
            break;
        default:
            if (message.spannable != null) {
                resultSpannable = message.spannable;
            } else {
                resultSpannable = buildDefaultSpannable(message);
            }
            break;
        }
        return resultSpannable;
    }

    /**
     * Puts the formatted nick in front of message.text, which only matters when the message has no
     * spannable. It then colours the whole text and lets the model add badge spans, which may
     * return a different builder.
     */
    private SpannableStringBuilder buildDefaultSpannable(ChannelMessage message) {
        message.text = message.getFormatNick() + " " + message.text;
        SpannableStringBuilder resultSpannable = message.spannable;
        if (resultSpannable == null) {
            resultSpannable = new SpannableStringBuilder(message.text);
        }
        ForegroundColorSpan colorSpan =
            new ForegroundColorSpan(getContext().getResources()
                                        .getColor(com.garvato.liveapi.R.color.live_common_color_9));
        resultSpannable.setSpan(colorSpan, 0, resultSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (model != null) {
            resultSpannable = model.applyBadgeSpans(message, resultSpannable);
        }

        return resultSpannable;
    }

    /**
     * 把超长的昵称变短
     */
    private SpannableStringBuilder abbreviateNickname(SpannableStringBuilder builder, String nickname) {
        // Colours the whole text, strips line separators from the nickname and shortens it. The
        // first occurrence of the original nickname is replaced only if it is found and does not
        // run to the end of the text.
        if (!TextUtils.isEmpty(builder)) {
            ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(getContext().getResources()
                                            .getColor(com.garvato.liveapi.R.color.live_common_color_9));
            builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!TextUtils.isEmpty(nickname)) {
                String shortNick = nickname.replace(System.getProperty("line.separator"), "");
                int len = shortNick.length();
                if (len > maxNickLength) {
                    shortNick = shortNick.substring(0, maxNickLength - 3) + "...";
                }
                String text = builder.toString();
                int nickStart = text.indexOf(nickname);
                int nickEnd = nickStart + nickname.length();
                if (nickStart >= 0 && nickEnd < builder.length()) {
                    builder.replace(nickStart, nickEnd, shortNick);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), nickStart, nickStart + shortNick.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * Only broadcasts visibility to IPublicChatBroadcastClient listeners; no view is changed here.
     */
    private void setMarqueeVisible(boolean visible) {
        ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "onShowRevenueMarque", new Object[]{visible});
    }

    /**
     * 添加一条营收消息到显示队列
     */
    @CoreEvent(value = IPublicChatBroadcastClient.class)
    public void appendRevenueMessage(ChannelMessage message, Priority priority) {
        // Works on the instance returned by getInstanceCopy; a null result drops the message.
        message = message.getInstanceCopy();
        if (message == null) {
            return;
        }
        Logger.info(PublicChatRevenueController.this, "appendRevenueMessage msg = " + message);
        // The current user's own messages skip the singer check and the shownCount cap and go to
        // lowQueue.
        if (message.uid == LoginUtil.getCurrentUid()) {
            sequence += 1;
            QueueItem item = new QueueItem(message, priority, sequence);
            lowQueue.offer(item);
            scheduleShow();
            return;
        }
        // The three getCore calls each fetch the core again; the message is dropped only when song
        // choose is open and the current user is the singer.
        if (ICoreManagerBase.getCore(ISongChooseCore.class) != null
                && ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen()
                && ICoreManagerBase.getCore(ISongChooseCore.class).isCurrentSinger(LoginUtil.getCurrentUid())) {
            // 此时正在演唱，并且麦上主持人就是登录用户则不响应
            return;
        }
        // 过了最大值也不接受信息
        if (shownCount >= maxConsecutive) {
            // At the cap the message is dropped rather than queued, until resetRunnable sets
            // shownCount back to 0.
            return;
        }
        // The rising sequence gives later messages a larger order, so among equal priorities the
        // newest sorts first.
        sequence += 1;
        QueueItem item = new QueueItem(message, priority, sequence);
        highQueue.offer(item);
        scheduleShow();
    }

    /**
     * Clears highQueue only (lowQueue keeps its items), resets sequence, shownCount and canShow,
     * and does not start a show.
     */
    private void clearQueues() {
        highQueue.clear();
        sequence = 0;
        shownCount = 0;
        canShow = true;
    }

    @CoreEvent(value = ISongChooseClient.class)
    public void onCanRevenueMarqueeShow(boolean canshow) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "wwd2 onCanRevenueMarqueeShow " + canshow);
        }
        canShowMarquee = canshow;
        if (canShowMarquee) {
            canShow = true;
            scheduleShow();
        } else {
            if (mainHandler != null && canShow) {
                mainHandler.removeCallbacks(showRunnable);
            }
            setMarqueeVisible(false);
        }
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Unregisters first so no new events arrive, then clears state, releases the marquee,
        // removes all four runnables and nulls the handlers so scheduleShow does nothing
        // afterwards.
        ICoreManagerBase.removeClient(this);
        clearQueues();
        canShow = true;
        if (marqueeLayout != null) {
            marqueeLayout.release();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(showRunnable);
            mainHandler.removeCallbacks(resumeRunnable);
        }
        if (workHandler != null) {
            workHandler.removeCallbacks(sampleRunnable);
            workHandler.removeCallbacks(resetRunnable);
        }
        marqueeLayout = null;
        mainHandler = null;
        workHandler = null;
    }

    /**
     * Queue Item
     */
    public class QueueItem {
        /**
         * Message shown for this entry; toString dereferences it.
         */
        ChannelMessage message;
        Priority priority = Priority.NONE;
        /**
         * Sequence number given at enqueue; it breaks ties among equal priorities in
         * queueComparator.
         */
        int order = 0;

        public QueueItem(ChannelMessage message, Priority priority, int order) {
            this.message = message;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public String toString() {
            return "QueueItem { priority = " + priority + "(" + priority.value() + " ) , order = "
                   + order + " , text = " + message.text + " }.";
        }
    }

    /**
     * Each constant's value drives queue order, highest first. The int valueOf maps only -1 to 6;
     * any other number, including 7, 8 and 100, returns NONE.
     */
    public enum Priority {

        COMSUME_TASK(-1),

        PLANE_TURN_TABLE(0),

        TURN_TABLE(1),

        NOBLE(2),

        TRUE_LOVE(3),

        TASK(4),

        TURN_CHAIR(5),

        PLUGIN_MESSAGE(6),

        PLANE
                (7),

        COMBOTASK(8),

        NONE(100);

        /**
         * The initializer value is always overwritten by the constructor.
         */
        private int value = 100;

        Priority(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static Priority valueOf(int value) {
            Priority priority = Priority.NONE;
            switch (value) {
            case 0:
                priority = Priority.PLANE_TURN_TABLE;
                break;
            case 1:
                priority = Priority.TURN_TABLE;
                break;
            case 2:
                priority = Priority.NOBLE;
                break;
            case 3:
                priority = Priority.TRUE_LOVE;
                break;
            case 4:
                priority = Priority.TASK;
                break;
            case 5:
                priority = Priority.TURN_CHAIR;
                break;
            case 6:
                priority = Priority.PLUGIN_MESSAGE;
                break;
            case -1:
                priority = Priority.COMSUME_TASK;
                break;
            }

            return priority;
        }
    }

    /**
     * 连击特效旋转动画
     */
    private void spinView(RecycleImageView view) {
        // One full turn per 1000 ms; setRepeatCount(5) adds five repeats, so the view turns six
        // times over 6 seconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(5);
        animator.start();
    }
}
