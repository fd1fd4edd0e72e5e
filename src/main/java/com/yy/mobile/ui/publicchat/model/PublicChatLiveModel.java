/*
 * Builds and routes the live-room public chat feed on top of PublicChatBaseModel. Incoming channel
 * events and text arrive through the CoreEvent handlers and pass through dispatchChannelMessage.
 * From there a message goes straight to dispatchMessage, goes to IPublicChatBroadcastClient
 * listeners as a revenue message with a priority, is dropped, or, for other users' free likes and
 * plain enter messages, is collected in mergeMessageMap. A 3-second loop on mainHandler turns each
 * pooled group into a MergeChannelMessage in the shared allMessages queue and asks for an
 * immediate flush. After the base class delivers the queue, deliverQueue schedules a 250 ms scroll
 * that switches the newest group's text to its next user and reports it through chatCallback. init
 * starts that loop, release stops it, and channel join and leave clear the queues inherited from
 * the base class.
 */
package com.yy.mobile.ui.publicchat.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.google.gson.GsonBuilder;
import com.yy.live.module.weekstar.model.WeekStarMessage;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.liveapi.payone.PayOneClient;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.ui.gift.argift.ArGiftMessage;
import com.yy.mobile.ui.likelamp.LikeLampChannelMessage;
import com.yy.mobile.ui.publicchat.EnterChannelMessage;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.yy.mobile.ui.publicchat.PublicChatRevenueController;
import com.yy.mobile.ui.publicchat.ChatUserInfo;
import com.yy.mobile.ui.publicchat.UserClickSpan;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.ui.publicchat.tinyvideo.TinyVideoEnterInfo;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.publicchat.core.EnterChannelCore;
import com.yy.mobile.ui.publicchat.core.TinyVideoEnterCore;
import com.yy.mobile.ui.sharebroadcast.ShareMessage;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.swivelChair.TurnChairMessage;
import com.yy.mobile.ui.turntable.info.TurnTableTurMessage;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.cavalier.TaskMessage;
import com.garvato.core.cavalier.TaskProtocol;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.NoticeMessage;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.NobleLevelUpgradeChannelMessage;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.TrueLoveMessage;
import com.garvato.liveapi.plugincenter.PluginPublicMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直播间公聊消息模型
 * 基于PublicChatBaseModel扩展：合并点亮/入场消息，并按类型分发频道消息
 */
public class PublicChatLiveModel extends PublicChatBaseModel {

    // 合并间隔：3秒，控制合并消息的刷新频率
    private final long mergeIntervalMs = 3000;

    // 合并消息滚动任务的延迟：250ms
    private final long scrollIntervalMs = 250;

    // 入场消息昵称最大长度（超出截断）
    private final int maxNameLength = 13;

    private final int defaultNameLength = 9;

    // 点亮消息昵称最大长度（超出截断）
    private final int maxLampNameLength = 11;

    // 合并消息容器：key=合并类型（点亮/入场），value=合并消息
    protected final ConcurrentHashMap<MergeChannelMessage.MergeMessageType, MergeChannelMessage> mergeMessageMap = new ConcurrentHashMap<>();

    // 合并消息已加入队列、等待滚动
    private boolean mergeScrollPending = false;

    // 最后加入队列的合并消息的唯一ID，用于滚动时匹配队列中的合并消息
    private String lastMergeUniqueId = "";

    // 当前线程Handler，用于调度合并消息刷新任务
    private final UiHandler mainHandler = new UiHandler(Looper.myLooper());

    // 开关标记：控制特定类型消息是否处理（免费点亮/入场/分享/订阅）
    private boolean freeLikeEnabled = true;
    /**
     * These toggles, like freeLikeEnabled above, start true and are rewritten only by
     * onStateChanged; dispatchChannelMessage reads them, and a false value makes that kind of
     * message drop silently instead of being pooled or dispatched.
     */
    private boolean enterMessageEnabled = true;
    private boolean shareMessageEnabled = true;
    private boolean subscribeMessageEnabled = true;

    // 测试用昵称
    String[] fakeNicknames = {"零零魂九昵称很长呢长长常常常常够累", "一休", "蠢二", "张三", "李四", "赵武 昵称很长长长常常常常", "陆六", "单七", "王八", "what about english name how long"};

    // 最近一次点亮消息的昵称点击Span
    private UserClickSpan lastClickSpan = null;

    // 模拟点赞数量（用于本地测试合并展示）
    int fakeLikeCount = 0;

    // 模拟入场数量（用于本地测试合并展示）
    int fakeEnterCount = 0;

    // 合并消息刷新任务：周期性地将合并池中的消息加入队列，随机选中的一条最后加入并等待滚动
    private Runnable flushMergeRunnable = new Runnable() {
        @Override
        public void run() {
            // Once released, the runnable returns before re-posting itself, so the 3-second loop
            // ends even if a post was already queued.
            if (released) return;

            if (!mergeMessageMap.isEmpty()) {
                // 随机选择一条合并消息
                int randomIdx = (int) (Math.random() * mergeMessageMap.size());
                // randomIdx falls in 0..size-1, and because idx is incremented before the
                // comparison, idx - 1 is the zero-based position of the current entry. Example:
                // with FREE_LIKE and ENTER both pooled, size is 2 and a random value of 0.7 gives
                // randomIdx 1, so the first entry visited is queued at once and the second is held
                // back as selected.
                MergeChannelMessage selected = null;
                int idx = 0;

                for (Map.Entry<MergeChannelMessage.MergeMessageType, MergeChannelMessage> entry : mergeMessageMap.entrySet()) {
                    idx++;
                    // Every pooled group is rebuilt from its first collected user just before
                    // queuing, because appendMergeMessage builds the group's text before any user
                    // has been added to it.
                    MergeChannelMessage merge = entry.getValue();
                    if (merge == null) break;

                    // 重新构建合并消息内容
                    merge.spannable = buildMergeSpannable(merge);

                    if (randomIdx == idx - 1) {
                        selected = merge;
                    } else {
                        // 非选中的合并消息直接加入普通队列
                        addToMessageQueue(merge);
                    }
                }

                // The selected group is queued last, so it becomes the newest MergeChannelMessage
                // in allMessages. Its uniqueId is kept so scrollMergeRunnable can tell whether a
                // newer group has replaced it, and mergeScrollPending tells deliverQueue to
                // schedule that scroll.
                if (selected != null) {
                    addToMessageQueue(selected);
                    mergeScrollPending = true;
                    lastMergeUniqueId = selected.uniqueId;
                }

                // 立即flush队列，确保合并消息能尽快展示
                synchronized (this) {
                    // Resetting lastFlushTime and re-posting queueFlushTask asks the base class
                    // for an immediate delivery, and removing the earlier post first keeps a
                    // single flush pending. The monitor held here is this Runnable, not the model.
                    lastFlushTime = 0;
                    handler.removeCallbacks(queueFlushTask);
                    handler.post(queueFlushTask);
                }
                // Clearing the pool after queuing makes each interval start empty. The next enter
                // or like of a type creates a fresh MergeChannelMessage, and appendMergeMessage no
                // longer touches the groups already queued.
                mergeMessageMap.clear();
            }

            // The runnable re-posts itself every 3000 ms whether or not anything was pooled. Only
            // release or the released check stops it; leaveCurrentChannel does not cancel it.
            mainHandler.postDelayed(this, mergeIntervalMs);
        }
    };

    /**
     * 合并消息滚动任务：队列中最后一条合并消息仍是最近加入的那条时，滚动到下一个用户
     */
    private Runnable scrollMergeRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) return;

            // 查找队列中最后一条合并消息
            MergeChannelMessage lastMerge = null;
            // Walks the whole queue so that lastMerge ends as the newest MergeChannelMessage. On
            // the way, every merge message has its medal id, combo task level and song-tail flag
            // re-read from its tailMap, and only a parsed task level above zero overwrites
            // comboTaskLevel.
            for (ChannelMessage msg : allMessages) {
                if (msg instanceof MergeChannelMessage) {
                    lastMerge = (MergeChannelMessage) msg;
                    // 更新勋章、任务等级和点歌尾灯信息
                    lastMerge.medalWallMedalId = StringUtil.safeParseInt(msg.tailMap.get("UserMedalWallKey"));
                    if (msg.tailMap.containsKey("comboTaskLevel")) {
                        String taskLevel = msg.tailMap.get("comboTaskLevel");
                        int taskLevelInt = taskLevel == null ? 0 : StringUtil.safeParseInt(taskLevel);
                        if (taskLevelInt > 0) {
                            lastMerge.comboTaskLevel = taskLevelInt;
                        }
                    }
                    if (msg.tailMap.containsKey("songchooseTail")) {
                        lastMerge.songChooseTail = StringUtil.safeParseBoolean(msg.tailMap.get("songchooseTail"));
                    }
                }
            }

            if (!released) {
                // Scrolls only when the newest queued group is still the one the flush loop last
                // selected and queueDispatching is false. Otherwise the pending flag is dropped,
                // and nothing changes until the next delivery or visibility report schedules this
                // runnable again.
                if (lastMerge != null && lastMergeUniqueId.equals(lastMerge.uniqueId) && !queueDispatching) {
                    dispatchMergeScroll(lastMerge);
                } else {
                    mergeScrollPending = false;
                }
            }
        }
    };

    // ==================== 公共API ====================

    @Override
    public void init(Context context) {
        super.init(context);

        // The two notices and the enterChannelFrom call happen only if the viewer is already in a
        // channel when init runs; a later join goes through onJoinChannelSuccess instead.
        // Mobile-live rooms skip the call, and an active song-choose tail adds a fixed greeting
        // text. The merge flush loop is started after this check regardless of channel state and
        // first runs 3 s after init.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            sendGreenLiveNotice();
            sendSafetyNotice();

            if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                if (SongChooseTailManager.getInstance().hasActiveTail()) {
                    ((TinyVideoEnterCore) ICoreManagerBase.getCore(EnterChannelCore.class)).enterChannelFrom("点歌特权用户，欢迎来到直播间", subChannelId, subChannelName);
                } else {
                    ((TinyVideoEnterCore) ICoreManagerBase.getCore(EnterChannelCore.class)).enterChannelFrom(null, subChannelId, subChannelName);
                }
            }
        }

        // 启动合并消息刷新任务
        mainHandler.postDelayed(flushMergeRunnable, mergeIntervalMs);
    }


    @Override
    public void onStart() {
        // After the base start, the messages already held in allMessages are handed to the base
        // flushQueue once more.
        super.onStart();
        flushQueue(allMessages);
    }

    /**
     * 分发频道消息：根据消息类型分发到不同的处理分支
     */
    public void dispatchChannelMessage(ChannelMessage channelMessage) {
        if (channelMessage == null) {
            return;
        }

        // 他人的免费点亮 — 进合并池
        if (channelMessage instanceof LikeLampChannelMessage
                && channelMessage.uid != LoginUtil.getUid()
                && !((LikeLampChannelMessage) channelMessage).isPaidLikeLamp) {
            // This branch comes first, so only free likes from other users are pooled; the
            // viewer's own likes and paid likes fall through to the type checks below. With
            // freeLikeEnabled false these likes are dropped, not dispatched.
            if (freeLikeEnabled) {
                handleMergeMessage(channelMessage, MergeChannelMessage.MergeMessageType.FREE_LIKE);
            }
            return;
        }

        // 周星消息直接分发
        if (channelMessage instanceof WeekStarMessage) {
            // Week-star messages are tested before the revenue branches and go straight to
            // dispatchMessage, regardless of iconsEnabled.
            dispatchMessage(channelMessage);
            return;
        }

        // 入场消息 — 进合并池
        if (channelMessage instanceof EnterChannelMessage) {
            // Enter messages return here whatever the toggle says. Disabled ones are dropped, and
            // enabled ones go to handleMergeMessage, which may still show them directly rather
            // than pooling them.
            if (enterMessageEnabled) {
                handleMergeMessage(channelMessage, MergeChannelMessage.MergeMessageType.ENTER);
            }
            return;
        }

        // 转盘消息
        if (channelMessage instanceof TurnTableTurMessage) {
            // Turntable messages reach revenue listeners only when RichTextFilter lets the text
            // through and icons are enabled, and RichTextChecker chooses between the
            // PLANE_TURN_TABLE and TURN_TABLE priorities. Each revenue branch below also drops its
            // message when iconsEnabled is false instead of falling back to dispatchMessage.
            if (!RichTextFilter.shouldFilter(channelMessage.text) && iconsEnabled) {
                if (RichTextChecker.isPlaneTurnTable(channelMessage.text)){
                    ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage",channelMessage, PublicChatRevenueController.Priority.PLANE_TURN_TABLE);
                } else {
                    ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage",channelMessage, PublicChatRevenueController.Priority.TURN_TABLE);
                }
            }
        } else if (channelMessage instanceof NobleLevelUpgradeChannelMessage) {
            // 贵族升级消息不做处理
            if (!iconsEnabled) {
            }
        } else if(channelMessage instanceof TrueLoveMessage){
            // 真爱消息
            if (iconsEnabled) {
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage", channelMessage, PublicChatRevenueController.Priority.TRUE_LOVE);
            }
        }else if(channelMessage instanceof TaskMessage){ // 任务消息
            if (iconsEnabled) {
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage", channelMessage, PublicChatRevenueController.Priority.TASK);
            }
        }else if(channelMessage instanceof TurnChairMessage) {
            // 转椅消息
            if (iconsEnabled) {
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage", channelMessage, PublicChatRevenueController.Priority.TURN_CHAIR);
            }
        } else if (channelMessage instanceof PluginPublicMessage) {
            // 插件公聊消息
            if (iconsEnabled) {
                // Plugin messages share the PLANE priority with AR gift messages further down.
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage", channelMessage, PublicChatRevenueController.Priority.PLANE);
            }
        } else if (channelMessage instanceof ShareMessage) {
            // Share messages depend only on shareMessageEnabled, not on iconsEnabled.
            if (shareMessageEnabled) {
                // 分享消息
                dispatchMessage(channelMessage);
            }
        } else if (channelMessage instanceof ArGiftMessage) {
            // AR礼物消息，以PLANE优先级进入营收消息通道
            if (iconsEnabled) {
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage", channelMessage, PublicChatRevenueController.Priority.PLANE);
            }
        } else if (channelMessage.channel_message_type == ChannelMessage.ChannelMsgType.SUBSCRIBE_MESSAGE_TYPE) {
            // Subscribe messages are recognized by channel_message_type rather than by class, so
            // this test runs only after every class check above has failed. The final else
            // dispatches whatever remains.
            if (subscribeMessageEnabled) {
                // 订阅消息
                dispatchMessage(channelMessage);
            }
        } else {
            // 其他消息直接分发
            dispatchMessage(channelMessage);
        }
    }

    /**
     * 处理合并类消息（入场/点亮）：
     * - 来自PayOne：直接展示带图标的入场消息，图标可点击；
     * - 带小视频入场信息的入场消息：直接展示带小视频图标的入场消息；
     * - 其他：写进合并池。
     */
    private void handleMergeMessage(ChannelMessage channelMessage, MergeChannelMessage.MergeMessageType type) {
        // The PayOne check runs before the type check, so a message tagged from=fromPayOne is
        // shown at once, for either merge type, with a 40x16 dp clickable icon and never enters
        // the pool. A click forwards the original message to PayOneClient listeners.
        if (TextUtils.equals("fromPayOne", channelMessage.tailMap.get("from"))) {
            appendTinyVideoMessage(channelMessage, R.drawable.liveroom_btn_enter_pei_nor, 40, 16, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICoreManagerBase.notifyClients(PayOneClient.class, "onPayoneChatMsgClick", channelMessage);
                }
            });
        } else {
            // 从入场消息 tailMap 取小视频入场信息
            String tinyVideoEnterJson = channelMessage.tailMap.get("fromTinyVideoEnter");
            // A new Gson instance parses the fromTinyVideoEnter tail on each call; when the tail
            // is absent, Gson returns null for the null string and the message is pooled. Only
            // ENTER messages whose parsed resId is non-zero bypass the pool.
            TinyVideoEnterInfo enterInfo = new GsonBuilder().create()
                    .fromJson(tinyVideoEnterJson, TinyVideoEnterInfo.class);
            if (type == MergeChannelMessage.MergeMessageType.ENTER
                    && enterInfo != null && enterInfo.resId != 0) {
                appendTinyVideoEnterMessage(channelMessage, enterInfo); // 小视频入场：直接展示
            } else {
                appendMergeMessage(channelMessage, type); // 普通合并消息
            }
        }
    }

    // 带指定图标的入场消息
    private void appendTinyVideoMessage(ChannelMessage channelMessage, int id, int iconWidthDp, int iconHeightDp, final View.OnClickListener clickListener) {
        // The text is the nickname followed by a fixed suffix holding the [tinyVideoIcon] tag. The
        // end check passes because the suffix follows the name, so the name gets a UserClickSpan
        // for the sender's uid; the color span that follows covers the whole text, name included.
        final String nickName = channelMessage.nickname;
        String message = channelMessage.nickname + " 通过[tinyVideoIcon]进入直播间";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);

        int nickNameStart = message.lastIndexOf(nickName);
        if (nickNameStart >= 0 && nickNameStart + nickName.length() < spannableString.length()) {
            UserClickSpan clickSpan = new UserClickSpan(true, channelMessage.uid);
            spannableString.setSpan(clickSpan, nickNameStart, nickNameStart + nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffda81"));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int nobleStart = message.indexOf("[noblelv]");
        applyNobleIcon(channelMessage, spannableString, nobleStart);

        // The tag is searched in the built text. Both branches store the spannable on the message
        // and dispatch it; they differ only in whether the icon and click spans are added.
        String msgStr = spannableString.toString();
        int tagStart = msgStr.indexOf("[tinyVideoIcon]");
        Drawable shortVideoDrawable = loadScaledDrawable(id, iconWidthDp, iconHeightDp);
        if (tagStart > -1 && shortVideoDrawable != null) {
            if (clickListener != null) {
                ClickableSpan clickableSpan = new ClickableSpan(){
                    @Override
                    public void onClick(View widget) {
                        if (clickListener != null) {
                            clickListener.onClick(widget);
                        }
                    }

                };
                // The click span and the image span cover the same 15-character tag range, so
                // tapping the drawn icon reaches clickListener while the image is drawn in place
                // of the tag text.
                spannableString.setSpan(clickableSpan, tagStart, tagStart + "[tinyVideoIcon]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(shortVideoDrawable, 2,
                    DensityUtil.dpToPx(5, context), DensityUtil.dpToPx(5, context));
            spannableString.setSpan(centeredImageSpan, tagStart, tagStart + "[tinyVideoIcon]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            channelMessage.spannable = spannableString;
            dispatchMessage(channelMessage);
        } else {
            channelMessage.spannable = spannableString;
            dispatchMessage(channelMessage);
        }
    }

    /**
     * Replaces the 9-character [noblelv] placeholder at noLevelPlaceIndex with the sender's noble
     * icon at iconSize, or deletes it when icons are disabled. Nothing happens for nobleLevel 0, a
     * negative index or a null drawable. A deletion shifts every later offset left by 9, so
     * indexes computed before the call no longer match.
     */
    private void applyNobleIcon(@NonNull ChannelMessage channelMessage, @NonNull SpannableStringBuilder spannableStringBuilder, int noLevelPlaceIndex) {
        if(channelMessage.nobleLevel > 0 && noLevelPlaceIndex > -1 ){ // 占位
            Drawable drawable = context.getResources().getDrawable(NobleIconHelper.getNobleIcon(channelMessage.nobleLevel));
            if (drawable != null) {
                if (iconsEnabled) {
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    CenteredImageSpan imgSpan = new CenteredImageSpan(drawable, 2, 0, DensityUtil.dpToPx(6, context));
                    spannableStringBuilder.setSpan(imgSpan, noLevelPlaceIndex, noLevelPlaceIndex + "[noblelv]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 不显示贵族头像，隐藏标示
                    spannableStringBuilder.replace(noLevelPlaceIndex, noLevelPlaceIndex + "[noblelv]".length(), "");
                }
            }
        }
    }

    /**
     * Returns null when any argument is zero so callers can leave the icon out. Otherwise the
     * resource is loaded, and for positive sizes its bounds are set from dp converted to pixels,
     * e.g. 40x16 dp at density 2 gives 80x32 px. A negative size returns the drawable without
     * setting bounds.
     */
    private Drawable loadScaledDrawable(int resId, int widthDp, int heightDp) {
        if (resId == 0 || widthDp == 0 || heightDp == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable != null && widthDp > 0 && heightDp > 0) {
            drawable.setBounds(0, 0, (int) DensityUtil.dpToPx(widthDp, context), (int) DensityUtil.dpToPx(heightDp, context));
        }
        return drawable;
    }

    // 小视频入场
    private void appendTinyVideoEnterMessage(ChannelMessage channelMessage, final TinyVideoEnterInfo info) {
        // Builds the same nickname click span, full-text color and placeholder handling as
        // appendTinyVideoMessage; only the icon and what a tap on it does differ.
        final String nickName = channelMessage.nickname;
        String message = channelMessage.nickname + " 通过[tinyVideoIcon]进入直播间";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        int nickNameStart = message.lastIndexOf(nickName);
        if (nickNameStart >= 0 && nickNameStart + nickName.length() < spannableString.length()) {
            UserClickSpan clickSpan = new UserClickSpan(true, channelMessage.uid);
            spannableString.setSpan(clickSpan, nickNameStart, nickNameStart + nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffda81"));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(channelMessage.nobleLevel > 0){ // 贵族等级
            int nobleStart = message.indexOf("[noblelv]");
            if (nobleStart > -1 ) { // 占位
                Drawable drawable = context.getResources().getDrawable(NobleIconHelper.getNobleIcon(channelMessage.nobleLevel));
                if (drawable != null) {
                    if (iconsEnabled) {
                        drawable.setBounds(0, 0, iconSize, iconSize);
                        CenteredImageSpan imgSpan = new CenteredImageSpan(drawable, 2, 0, DensityUtil.dpToPx(6, context));
                        spannableString.setSpan(imgSpan, nobleStart, nobleStart + "[noblelv]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // 不显示贵族头像，隐藏标示
                        spannableString.replace(nobleStart, nobleStart + "[noblelv]".length(), "");
                    }
                }
            }
        }
        String msgStr = "";
        // The icon is added only for a non-zero resId, and handleMergeMessage already requires
        // that before calling here. Showing the icon records one statistic event for the current
        // uid, and each click records another.
        if (info != null && info.resId != 0) {
            if (AppConfig.getInstance().isDebuggable() && !Logger2.isLogDisabled()) {
                Logger2.debug(this,"info.isFromTinyVideo-->" + info, new Object[0]);
            }

            // 添加统计
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51035","0001");
            msgStr = spannableString.toString();
            int shortVideoIconStart = msgStr.indexOf("[tinyVideoIcon]");
            if (shortVideoIconStart > -1) {
                // The icon is sized to 50x16 dp and shares its tag range with the click span, as
                // in appendTinyVideoMessage.
                Drawable shortVideoDrawable = context.getResources().getDrawable(R.drawable.chat_tiny_video_icon);
                if (shortVideoDrawable != null){
                    shortVideoDrawable.setBounds(0, 0,(int) DensityUtil.dpToPx(50, context), (int)DensityUtil.dpToPx(16,context));
                }
                ClickableSpan PNSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A tap is ignored while the channel link reports busy. Otherwise it
                        // records a statistic and opens the short-video screen with the parsed
                        // resource id, video URL, dpi and cover URL, passing an empty map as the
                        // last argument.
                        if (!ICoreManagerBase.getCore(IChannelLinkCore.class).isChannelBusy()) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51035","0002");
                            ((NavigationUtilApi) (Object) CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toShortVideoDisplayActivity(context, info.resId, info.videoUrl,
                                    info.dpi, info.coverUrl, new HashMap<>());
                        }
                    }
                };
                spannableString.setSpan(PNSpan, shortVideoIconStart, shortVideoIconStart + "[tinyVideoIcon]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                CenteredImageSpan centeredImageSpan = new CenteredImageSpan(shortVideoDrawable, 2,
                        DensityUtil.dpToPx(5, context), DensityUtil.dpToPx(5, context));
                spannableString.setSpan(centeredImageSpan, shortVideoIconStart, shortVideoIconStart + "[tinyVideoIcon]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 直接分发，不进合并池
        channelMessage.spannable = spannableString;
        dispatchMessage(channelMessage);
    }

    /**
     * 将点亮/入场消息加入合并池，每种类型最多记录10个用户。
     */
    private void appendMergeMessage(ChannelMessage channelMessage, MergeChannelMessage.MergeMessageType mergeMessageType) {
        if (!Logger2.isLogDisabled()) {
            Logger2.debug(this, "[appendMergeMessage] ChannelMessage = " + channelMessage.toString() + "MergeChannelMessage.MergeMessageType = " + mergeMessageType, new Object[0]);
        }

        // A blank or whitespace-only nickname drops the message entirely: it is neither pooled nor
        // dispatched.
        if (TextUtils.isEmpty(channelMessage.nickname) || TextUtils.isEmpty(channelMessage.nickname.trim())) {
            return;
        }

        // 勋章墙勋章ID
        int medId = 0;
        // Three tail entries feed the pooled user: UserMedalWallKey gives a medal id,
        // comboTaskLevel a task level and songchooseTail a boolean. Each defaults to 0 or false
        // when absent, and only positive numbers are copied onto the group and the user.
        if (channelMessage.tailMap.containsKey("UserMedalWallKey")) {
            medId = StringUtil.safeParseInt(channelMessage.tailMap.get("UserMedalWallKey"));
        }
        int comboTaskLevel = 0;
        if (channelMessage.tailMap.containsKey("comboTaskLevel")) {
            String taskLevel = channelMessage.tailMap.get("comboTaskLevel");
            comboTaskLevel = taskLevel == null ? 0 : StringUtil.safeParseInt(taskLevel);
        }

        boolean isDianGeAuth = false;
        if (channelMessage.tailMap.containsKey("songchooseTail") && channelMessage.tailMap.get("songchooseTail") != null) {
            isDianGeAuth = StringUtil.safeParseBoolean(channelMessage.tailMap.get("songchooseTail"));
        }
        // from is written onto the group on every call, so the group carries the latest sender's
        // value; buildEnterSpannable later stamps that value onto the group's first user.
        String from = channelMessage.tailMap.containsKey("from") ?
                channelMessage.tailMap.get("from") : "";

        // Strips the platform line separator from the incoming message's nickname, changing the
        // message itself, so the name stays on one line in both the group and its user entry.
        channelMessage.nickname = channelMessage.nickname.replace(System.getProperty("line.separator"), "");
        MergeChannelMessage mereMsgInfo = mergeMessageMap.get(mergeMessageType);
        // The first message of a type in a flush interval creates the group and gives it its
        // nickname, uid, levels and tailMap; later messages of that type only append users. The
        // text built here is replaced when the flush loop rebuilds it from the first user.
        if (mereMsgInfo == null) {
            mereMsgInfo = new MergeChannelMessage();
            mereMsgInfo.mergeType = mergeMessageType;
            mereMsgInfo.nickname = channelMessage.nickname;
            mereMsgInfo.uid = channelMessage.uid;
            mereMsgInfo.songChooseTail = isDianGeAuth;
            mereMsgInfo.nobleLevel = channelMessage.nobleLevel;
            mereMsgInfo.vulgarLevel = channelMessage.vulgarLevel;
            if (comboTaskLevel > 0) mereMsgInfo.comboTaskLevel = comboTaskLevel;
            if (medId > 0) mereMsgInfo.medalWallMedalId = medId;
            mereMsgInfo.tailMap = channelMessage.tailMap;

            mereMsgInfo.spannable = buildMergeSpannable(mereMsgInfo);
            mergeMessageMap.put(mergeMessageType, mereMsgInfo);
        }
        mereMsgInfo.from = from;
        // At most 10 users are kept per group per interval, and later senders are dropped until
        // the flush loop clears the pool. Example: 12 enters within 3 s keep the first 10, and
        // scrolling can then step through users 0 to 9.
        if (mereMsgInfo.mergeMsgList == null || mereMsgInfo.mergeMsgList.size() < 10) {
            // ChatUserInfo fields carry other values here: rank holds vulgarLevel, vipLevel the
            // combo task level, badgeId the medal id, isAnchor the song-choose flag and avatarUrl
            // the from tail. The span builders read them back with these meanings.
            ChatUserInfo chatUserInfo = new ChatUserInfo();
            chatUserInfo.nickname = channelMessage.nickname;
            chatUserInfo.uid = channelMessage.uid;
            chatUserInfo.nobleLevel = channelMessage.nobleLevel;
            chatUserInfo.rank = channelMessage.vulgarLevel;
            if (comboTaskLevel > 0) chatUserInfo.vipLevel = comboTaskLevel;
            if (medId > 0) chatUserInfo.badgeId = medId;
            chatUserInfo.isAnchor = isDianGeAuth;
            chatUserInfo.avatarUrl = from;
            mereMsgInfo.addMergeMessageInfo(chatUserInfo);
        }
    }

    // ==================== 队列分发监听 ====================

    /**
     * deliverQueue 完成后的回调：若有合并消息刚加入队列，安排合并消息滚动任务。
     */
    @Override
    protected void deliverQueue(ConcurrentLinkedQueue<ChannelMessage> snapshot) {
        // Runs after the base class has delivered the snapshot. Without a handler nothing can be
        // scheduled, so both flags are reset and no scroll follows.
        super.deliverQueue(snapshot);

        if (handler == null) {
            mergeScrollPending = false;
            queueDispatching = false;
            return;
        }

        // 移除可能的旧滚动任务
        handler.removeCallbacks(scrollMergeRunnable);

        // 仅当未释放时才安排滚动
        if (!released) {
            // 合并消息滚动待处理标记
            if (mergeScrollPending) {
                // Only a delivery that follows a flush-loop selection schedules the 250 ms scroll.
                // queueDispatching is cleared first so the check in scrollMergeRunnable can pass,
                // and since any earlier post was removed above, rapid deliveries collapse into a
                // single scroll.
                queueDispatching = false;
                handler.postDelayed(scrollMergeRunnable, scrollIntervalMs); // 延迟触发合并消息滚动
            }
            // Every delivery consumes the pending flag, so within this class a selected group gets
            // at most one scroll from this path; further steps come from
            // isMergeMessageVisibleInLast.
            mergeScrollPending = false;
        }
    }

    /**
     * 合并消息内容变化通知
     */
    protected void notifyMergeMessageChanged(MergeChannelMessage merge) {
        // Does nothing when no callback is attached; otherwise the callback receives the same
        // group object whose index and spannable were just changed.
        if (chatCallback != null) {
            chatCallback.onMergeMessage(merge);
        }
    }

    // ==================== 公共事件回调 ====================

    /**
     * 合并消息是否在UI底部可见的回调
     * 用于控制合并消息滚动任务的触发时机
     */
    @CoreEvent(coreClientClass = IPublicChatBroadcastClient.class)
    public void isMergeMessageVisibleInLast(boolean isLastVisible) {
        // Each visibility report cancels a pending scroll, and a true report re-posts it with the
        // 250 ms delay, so repeated true reports can step the newest group through successive
        // users. handler must be set before this event arrives.
        handler.removeCallbacks(scrollMergeRunnable);
        if (isLastVisible) {
            handler.postDelayed(scrollMergeRunnable, scrollIntervalMs);
        }
    }

    // ==================== 本地测试方法 ====================

    /**
     * 生成本地模拟合并消息（用于测试合并展示功能）
     */
    private void generateFakeMergeMessages() {
        // Fills mergeMessageMap with 50 sample messages split at random between the two types. The
        // counters restart at zero, so names cycle through the 10 sample nicknames plus a running
        // number, and uids count up from 10000000 for likes and 20000000 for enters.
        fakeLikeCount = 0;
        fakeEnterCount = 0;

        for (int i = 0; i < 50; i++) {
            // randomIdx is 0 or 1; it is compared with FREE_LIKE.value() and turned back into a
            // type with valueOf, and the else branch is taken for whichever value is not
            // FREE_LIKE's.
            int randomIdx = (int) (Math.random() * 2);
            NoticeMessage msg;

            if (randomIdx == MergeChannelMessage.MergeMessageType.FREE_LIKE.value()) {
                msg = new NoticeMessage();
                msg.nickname = fakeNicknames[fakeLikeCount % 10] + " 点赞 " + fakeLikeCount;
                msg.text = msg.nickname + " 点赞了";
                msg.uid = 10000000 + fakeLikeCount;
                fakeLikeCount++;
            } else {
                msg = new NoticeMessage();
                msg.nickname = fakeNicknames[fakeEnterCount % 10] + " 进场 " + fakeEnterCount;
                msg.text = "欢迎 " + msg.nickname + " 进入直播间";
                msg.uid = 20000000 + fakeEnterCount;
                fakeEnterCount++;
            }

            // nobleLevel is drawn from 0 to 4, so some sample users get the [noblelv] placeholder
            // when their text is built.
            msg.nobleLevel = (int) (Math.random() * 5);

            // 与appendMergeMessage相同的合并逻辑
            MergeChannelMessage.MergeMessageType mergeType = MergeChannelMessage.MergeMessageType.valueOf(randomIdx);
            MergeChannelMessage mereMsgInfo = mergeMessageMap.get(mergeType);
            if (mereMsgInfo == null) {
                mereMsgInfo = new MergeChannelMessage();
                mereMsgInfo.mergeType = mergeType;
                mereMsgInfo.nickname = msg.nickname;
                mereMsgInfo.uid = msg.uid;
                mereMsgInfo.nobleLevel = msg.nobleLevel;
                mereMsgInfo.vulgarLevel = msg.vulgarLevel;
                mergeMessageMap.put(mergeType, mereMsgInfo);
            }
            // Groups are created here without text and capped at 10 users, as in
            // appendMergeMessage; the flush loop builds their text when it queues them.
            if (mereMsgInfo.mergeMsgList == null || mereMsgInfo.mergeMsgList.size() < 10) {
                ChatUserInfo chatUserInfo = new ChatUserInfo();
                chatUserInfo.nickname = msg.nickname;
                chatUserInfo.uid = msg.uid;
                chatUserInfo.nobleLevel = msg.nobleLevel;
                chatUserInfo.rank = msg.vulgarLevel;
                mereMsgInfo.addMergeMessageInfo(chatUserInfo);
            }
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 将消息加入显示队列（线程安全），队列最多保留200条
     */
    private synchronized void addToMessageQueue(ChannelMessage msg) {
        // Synchronized on the model. A null message is ignored, and when 200 messages are held the
        // oldest is polled first, so additions made here never push the queue past 200.
        if (msg != null) {
            if (allMessages.size() >= 200) {
                allMessages.poll();
            }
            allMessages.add(msg);
        }
    }

    /**
     * 根据合并消息类型，格式化Spannable内容
     */
    private SpannableStringBuilder buildMergeSpannable(MergeChannelMessage merge) {
        SpannableStringBuilder spannable;

        // Only the two merge types get custom text; any other type falls back to the group's plain
        // text field.
        if (MergeChannelMessage.MergeMessageType.FREE_LIKE == merge.mergeType) {
            spannable = buildLikeSpannable(merge);
        } else if (MergeChannelMessage.MergeMessageType.ENTER == merge.mergeType) {
            spannable = buildEnterSpannable(merge);
        } else {
            spannable = new SpannableStringBuilder(merge.text);
        }

        return spannable;
    }

    /**
     * 构建入场合并消息的Spannable（取第一个用户）
     */
    private SpannableStringBuilder buildEnterSpannable(MergeChannelMessage merge) {
        // Stamps the group's latest from value onto the first user, so a near_by_live tail adds
        // the prefix. With no users, the group's previous spannable is returned unchanged.
        if (merge.mergeMsgList != null && !merge.mergeMsgList.isEmpty()) {
            ChatUserInfo chatUserInfo = merge.mergeMsgList.get(0);
            chatUserInfo.avatarUrl = merge.from;
            merge.spannable = buildEnterInfoSpannable(chatUserInfo);
        }
        return merge.spannable;
    }

    /**
     * 构建单个入场用户的Spannable
     */
    private SpannableStringBuilder buildEnterInfoSpannable(ChatUserInfo chatUserInfo) {
        String text;
        boolean isDiangeAuth = false;

        // isAnchor carries the song-choose flag set by appendMergeMessage. It chooses the greeting
        // text and also forces the [knight] placeholder and the song-tail icon below.
        if (chatUserInfo.isAnchor) {
            isDiangeAuth = true;
            text = "点歌特权用户，欢迎来到直播间";
        } else {
            isDiangeAuth = false;
            text = " 来了";
        }

        SpannableStringBuilder spannableString;
        if (chatUserInfo == null) {
            spannableString = new SpannableStringBuilder(text);
        } else {
            // The name is cut to 13 characters and gets the [noblelv] prefix for noble users; this
            // path never passes the vulgar-level flag.
            String nickname = truncateNickname(chatUserInfo.nickname, chatUserInfo.nobleLevel,
                    maxNameLength, "[noblelv]", false);

            String message;
            if (chatUserInfo.vipLevel > 0 || isDiangeAuth || chatUserInfo.badgeId > 0) {
                message = nickname + "[knight]" + text;
            } else {
                message = nickname + text;
            }
            // avatarUrl holds the from tail here, and near_by_live puts a prefix before the name,
            // so the name no longer starts at 0; setUserSpan finds it with lastIndexOf.
            if ("near_by_live".equals(chatUserInfo.avatarUrl)){
                message = "附近的 " + message;
            }

            spannableString = new SpannableStringBuilder(message);
            setUserSpan(chatUserInfo.uid, message, nickname, spannableString);

            if (spannableString != null) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffda81"));
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The noble index is taken from message, which still matches the builder because
                // nothing has been edited yet. Removing the placeholder when icons are off shifts
                // everything after it left by 9.
                if (chatUserInfo.nobleLevel > 0) {
                    int imgStart = message.indexOf("[noblelv]");
                    if (imgStart > -1) {
                        Drawable drawable = context.getResources().getDrawable(NobleIconHelper.getNobleIcon(chatUserInfo.nobleLevel));
                        if (drawable != null) {
                            if (iconsEnabled) {
                                drawable.setBounds(0, 0, iconSize, iconSize);
                                CenteredImageSpan imgSpan = new CenteredImageSpan(drawable, 2, 0, DensityUtil.dpToPx(6, context));
                                spannableString.setSpan(imgSpan, imgStart, imgStart + "[noblelv]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spannableString.replace(imgStart, imgStart + "[noblelv]".length(), "");
                            }
                        }
                    }
                }

                // Icon priority is the song-choose flag first, then the medal id, then a combo
                // task level used as an index into knightIcons. Example: vipLevel 3 with no medal
                // and no flag uses knightIcons[3] when the array has more than 3 entries.
                int iconResId = 0;
                if (isDiangeAuth) {
                    iconResId = R.drawable.diange_weideng;
                } else if (chatUserInfo.badgeId > 0) {
                    iconResId = chatUserInfo.badgeId;
                } else if (chatUserInfo.vipLevel > 0 && chatUserInfo.vipLevel < KnightIconHelper.knightIcons.length) {
                    iconResId = KnightIconHelper.knightIcons[chatUserInfo.vipLevel];
                }

                if (iconResId > 0) {
                    // The [knight] index is read from the builder's current text because deleting
                    // [noblelv] above may have moved it 9 characters left.
                    int imgStart = spannableString.toString().indexOf("[knight]");
                    if (imgStart > -1) {
                        Drawable drawable = null;
                        // A medal id is not a resource: UserMedalCore turns it into a tail-light
                        // URL, and KnightBadgeManager supplies the drawable, which may be null.
                        // The song-tail and knight cases load a resource directly.
                        if (!isDiangeAuth && chatUserInfo.badgeId >= 1) {
                            String tagString = ICoreManagerBase.getCore(UserMedalCore.class).getMedalWallUrl(iconResId, TaskProtocol.MEDAL_TYPE.MOB_TAILLIGHT);
                            if(!TextUtils.isEmpty(tagString)) {
                                drawable = KnightBadgeManager.getInstance().getBadgeDrawable(tagString);
                            }
                        } else {
                            drawable = context.getResources().getDrawable(iconResId);
                        }
                        // When no drawable is available, the default medal bitmap is shrunk to 1x1
                        // px with zero padding, so the [knight] text is still covered by an image
                        // span but takes almost no width.
                        int dpi = (int) DensityUtil.dpToPx(6, context);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, smallIconSize, smallIconSize);
                        } else {
                            dpi = 0;
                            drawable = context.getResources().getDrawable(R.drawable.xunzhang_default_bitmap);
                            drawable.setBounds(0, 0, 1, 1);
                        }
                        CenteredImageSpan vulgarImageSpan = new CenteredImageSpan(drawable, 2, dpi, dpi);
                        spannableString.setSpan(vulgarImageSpan, imgStart, imgStart + "[knight]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        return spannableString;
    }

    /**
     * Puts a UserClickSpan for uid over the last occurrence of displayText in fullText. It is
     * skipped when the name is absent or would reach the end of the text, so a name with nothing
     * after it gets no span. fullText must match the builder's text at call time for the offsets
     * to line up.
     */
    private void setUserSpan(long uid, String fullText, String displayText, SpannableStringBuilder spannable) {
        int idx = fullText.lastIndexOf(displayText);
        if (spannable != null && idx >= 0 && (idx + displayText.length()) < spannable.length()) {
            UserClickSpan clickSpan = new UserClickSpan(true, uid);
            spannable.setSpan(clickSpan, idx, idx + displayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 构建点亮合并消息的Spannable（取第一个用户）
     */
    private SpannableStringBuilder buildLikeSpannable(MergeChannelMessage merge) {
        // Like buildEnterSpannable, shows the first pooled user and keeps the old spannable when
        // the list is empty.
        if (merge.mergeMsgList != null && !merge.mergeMsgList.isEmpty()) {
            ChatUserInfo chatUserInfo = merge.mergeMsgList.get(0);
            merge.spannable = buildLampLikeSpannable(chatUserInfo);
        }
        return merge.spannable;
    }

    /**
     * 将文本中的 lampIcon 替换为图标
     */
    public SpannableStringBuilder createLampIconSpannable(String text, BitmapDrawable drawable) {
        // Each occurrence of the word lampIcon gets its own CenteredImageSpan, all sharing one
        // drawable sized 18x18 dp. Empty text returns null, and drawable must be non-null.
        // Example: a text ending in " lampIcon" gets one span over its last 8 characters.
        if (StringUtils.isEmpty(text)) {
            return null;
        }

        int width = (int) DensityUtil.dpToPx(18, context);
        int height = (int) DensityUtil.dpToPx(18, context);
        SpannableStringBuilder spa = new SpannableStringBuilder(text);

        Matcher matcher = Pattern.compile("lampIcon").matcher(text);
        drawable.setBounds(0, 0, width, height);
        while (matcher.find()) {
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable, 2.0F);
            spa.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spa;
    }

    /**
     * 构建单个点亮用户的Spannable
     */
    private SpannableStringBuilder buildLampLikeSpannable(ChatUserInfo chatUserInfo) {
        SpannableStringBuilder spannableString;
        if (chatUserInfo == null) {
            spannableString = new SpannableStringBuilder(" 点亮了 lampIcon");
        } else {
            // A user with no noble level but a rank above 10000 counts as vulgar level: the
            // [noblelv] placeholder is still added, then filled with the vulgar icon for that
            // rank. Example: nobleLevel 0 and rank 12000 give the placeholder and
            // KnightIconHelper.getVulgarIcon(12000). Names are cut at 11, so a 15-character name
            // shows its first 8 characters plus three dots.
            boolean isVulgarLevel = chatUserInfo.nobleLevel == 0 && chatUserInfo.rank > 10000;
            String nickName = truncateNickname(chatUserInfo.nickname,
                    chatUserInfo.nobleLevel, maxLampNameLength, "[noblelv]", isVulgarLevel);

            String suffix;
            if (chatUserInfo.vipLevel > 0 || chatUserInfo.isAnchor || chatUserInfo.badgeId > 0) {
                suffix = "[knight] 点亮了 lampIcon";
            } else {
                suffix = " 点亮了 lampIcon";
            }
            String nickNameMessage = nickName + suffix;

            spannableString = null;
            // The like icon is built as an 18x18 dp bitmap drawable. If that yields null, the
            // fallback builder below keeps lampIcon as plain text.
            BitmapDrawable icon = BitmapDrawables.createBitmapDrawable((int) DensityUtil.dpToPx(18, context), (int) DensityUtil.dpToPx(18, context), R.drawable.icon_like_test);
            if (icon != null) {
                spannableString = createLampIconSpannable(nickNameMessage, icon);
            }

            if (spannableString == null) {
                spannableString = new SpannableStringBuilder(nickNameMessage);
            }

            if (spannableString != null) {
                // The click span covers the placeholder as well as the name, since nickName
                // already carries the [noblelv] prefix. It is also stored in lastClickSpan, which
                // therefore holds the span of the most recently built like text.
                int nicknameStart = nickNameMessage.lastIndexOf(nickName);
                if (nicknameStart >= 0 && (nicknameStart + nickName.length()) < spannableString.length()) {
                    lastClickSpan = new UserClickSpan(true, chatUserInfo.uid);
                    spannableString.setSpan(lastClickSpan, nicknameStart, nicknameStart + nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffda81"));
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (chatUserInfo.nobleLevel > 0 || isVulgarLevel) {
                    int imgStart = nickNameMessage.indexOf("[noblelv]");
                    if (imgStart > -1) {
                        Drawable drawable;
                        if (isVulgarLevel) {
                            drawable = context.getResources().getDrawable(KnightIconHelper.getVulgarIcon(chatUserInfo.rank));
                        } else {
                            drawable = context.getResources().getDrawable(NobleIconHelper.getNobleIcon(chatUserInfo.nobleLevel));
                        }
                        if (drawable != null) {
                            if (iconsEnabled) {
                                drawable.setBounds(0, 0, iconSize, iconSize);
                                CenteredImageSpan imgSpan = new CenteredImageSpan(drawable, 2, 0, DensityUtil.dpToPx(6, context));
                                spannableString.setSpan(imgSpan, imgStart, imgStart + "[noblelv]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spannableString.replace(imgStart, imgStart + "[noblelv]".length(), "");
                            }
                        }
                    }
                }

                int iconResId = 0;
                if (chatUserInfo.isAnchor) {
                    iconResId = R.drawable.diange_weideng;
                } else if (chatUserInfo.badgeId > 0) {
                    iconResId = chatUserInfo.badgeId;
                } else if (chatUserInfo.vipLevel > 0 && chatUserInfo.vipLevel < KnightIconHelper.knightIcons.length) {
                    iconResId = KnightIconHelper.knightIcons[chatUserInfo.vipLevel];
                }

                // The [knight] index is read from the builder's current text because deleting
                // [noblelv] above may have moved it. Unlike the enter builder, the 1x1 px fallback
                // image here keeps the 6 dp padding.
                if (iconResId > 0) {
                    int knightStart = spannableString.toString().indexOf("[knight]");
                    if (knightStart > -1) {
                        Drawable drawable = null;
                        if (!chatUserInfo.isAnchor && chatUserInfo.badgeId >= 1) {
                            String tagString = ICoreManagerBase.getCore(UserMedalCore.class).getMedalWallUrl(iconResId, TaskProtocol.MEDAL_TYPE.MOB_TAILLIGHT);
                            if(!TextUtils.isEmpty(tagString)) {
                                drawable = KnightBadgeManager.getInstance().getBadgeDrawable(tagString);
                            }
                        } else {
                            drawable = context.getResources().getDrawable(iconResId);
                        }
                        if (drawable != null) {
                            drawable.setBounds(0, 0, smallIconSize, smallIconSize);
                        } else {
                            drawable = context.getResources().getDrawable(R.drawable.xunzhang_default_bitmap);
                            drawable.setBounds(0, 0, 1, 1);
                        }
                        CenteredImageSpan vulgarImageSpan = new CenteredImageSpan(drawable, 2, DensityUtil.dpToPx(6, context), DensityUtil.dpToPx(6, context));
                        spannableString.setSpan(vulgarImageSpan, knightStart, knightStart + "[knight]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableString;
    }

    /**
     * 裁剪昵称：超过最大长度添加省略号；有贵族等级或显示等级图标时加占位符前缀
     */
    private String truncateNickname(String nickname, int nobleLevel, int maxLength, String noblePlaceholder, boolean isVulgarLevel) {
        // Adds the placeholder prefix when the user has a noble level or the vulgar flag, then
        // cuts names longer than maxLength to maxLength - 3 characters plus three dots, so the
        // visible name is at most maxLength UTF-16 units long. Example: a 15-character name with
        // maxLength 13 becomes 10 characters plus three dots, 13 in all. nickname must be non-null
        // and maxLength at least 3.
        String placeMentNoblv = (nobleLevel > 0 || isVulgarLevel) ? noblePlaceholder : "";
        return placeMentNoblv + (nickname.length() > maxLength
                ? nickname.substring(0, maxLength - 3) + "..."
                : nickname);
    }

    /**
     * 分发合并滚动展示：根据合并消息类型分发到对应的滚动逻辑
     */
    private void dispatchMergeScroll(MergeChannelMessage merge) {
        // Other merge types are ignored, and the group stays as it is.
        if (MergeChannelMessage.MergeMessageType.FREE_LIKE == merge.mergeType) {
            scrollFreeLike(merge);
        } else if (MergeChannelMessage.MergeMessageType.ENTER == merge.mergeType) {
            scrollEnter(merge);
        }
    }

    /**
     * 点亮合并消息滚动到下一个用户
     */
    private void scrollFreeLike(MergeChannelMessage merge) {
        // Advances one user per call. It returns without change when the group has no text yet,
        // index is negative, or index already points at the last user. Example: with 3 users and
        // index 0, successive calls move index to 1, then 2, then stop. mergeMsgList must be
        // non-null once spannable is set.
        List<ChatUserInfo> list = merge.mergeMsgList;
        int nowIndex = merge.index;
        if (merge.spannable == null || nowIndex < 0 || nowIndex >= list.size() -1) {
            return;
        }

        ChatUserInfo chatUserInfo = list.get(nowIndex + 1);
        nowIndex = nowIndex + 1;
        merge.index = nowIndex;
        merge.spannable = buildLampLikeSpannable(chatUserInfo);
        notifyMergeMessageChanged(merge);
    }

    /**
     * 入场合并消息滚动到下一个用户
     */
    private void scrollEnter(MergeChannelMessage merge) {
        // Same stepping as scrollFreeLike, but the text comes from buildEnterInfoSpannable, so
        // each user keeps the from value it was pooled with instead of having the group's latest
        // one stamped on it.
        List<ChatUserInfo> list = merge.mergeMsgList;
        int nowIndex = merge.index;
        if (merge.spannable == null || nowIndex < 0 || nowIndex >= list.size() - 1) {
            return;
        }

        ChatUserInfo chatUserInfo = list.get(nowIndex + 1);
        merge.spannable = buildEnterInfoSpannable(chatUserInfo);
        merge.index = nowIndex + 1;
        notifyMergeMessageChanged(merge);
    }

    // ==================== 事件监听 ====================

    /**
     * 频道文字消息（忽略自己发送的）
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMessage(SessOnText text) {
        // The current user's own text is skipped only when logged in, so a logged-out viewer gets
        // every message. The rest are wrapped as PublicChatMessage with uid, sid, nickname and
        // text and routed like any other channel message.
        if (text != null) {
            if (!LoginUtil.isLogined() || text.uid != LoginUtil.getUid()) {
                PublicChatMessage publicChatMessage = new PublicChatMessage();
                publicChatMessage.uid = text.uid;
                publicChatMessage.sid = text.sid;
                publicChatMessage.nickname = text.nickname;
                publicChatMessage.text = text.text;
                dispatchChannelMessage(publicChatMessage);
            }
        }
    }

    /**
     * 频道消息到达
     *
     * @param channelMessage channelMessage
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onAppendChannelMsg(final ChannelMessage channelMessage) {
        // Logs only in debuggable builds with logging enabled. Every message is passed on, and
        // dispatchChannelMessage ignores null.
        if(AppConfig.getInstance().isDebuggable() && !Logger2.isLogDisabled()){
            Logger2.debug("PublicChatLiveModel", " message = " + channelMessage, new Object[0]);
        }
        dispatchChannelMessage(channelMessage);
    }

    /**
     * 加入频道成功
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // 清空队列
        allMessages.clear();
        // All four queues are emptied before the callback receives allMessages, so it gets an
        // empty list. The notices follow, then outside mobile live enterChannelWithTinyVideo, with
        // the greeting text when a song-choose tail is active. mergeMessageMap is not cleared
        // here, unlike in leaveCurrentChannel.
        messageBuffer.clear();
        giftQueue.clear();
        priorityQueue.clear();
        if (chatCallback != null) chatCallback.onMessagesReceived(allMessages);

        sendGreenLiveNotice();
        sendSafetyNotice();

        // 发送进场事件
        if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
            if (SongChooseTailManager.getInstance().hasActiveTail()) {
                ICoreManagerBase.getCore(EnterChannelCore.class).enterChannelWithTinyVideo("点歌特权用户，欢迎来到直播间", subChannelId);
            } else {
                ICoreManagerBase.getCore(EnterChannelCore.class).enterChannelWithTinyVideo(null, subChannelId);
            }
        }
    }

    /**
     * 退出频道事件
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo vid) {
        // Cancels the base class's pending flush and processing tasks, clears the cached chat
        // state, every queue and the merge pool, and resets the gift and priority scheduling
        // flags. The merge loop on mainHandler and any posted scroll are left running.
        handler.removeCallbacks(queueFlushTask);
        TaskScheduler.getInstance().removeTask(messageProcessTask);
        TaskScheduler.getInstance().removeTask(giftFlushTask);
        TaskScheduler.getInstance().removeTask(priorityFlushTask);
        chatState.clearCache();
        mergeMessageMap.clear();
        allMessages.clear();
        messageBuffer.clear();
        giftQueue.clear();
        priorityQueue.clear();
        giftFlushScheduled = false;
        priorityFlushScheduled = false;
    }

    // ==================== 辅助方法 ====================

    /**
     * 读取字符串资源，context为空时返回空串
     */
    public final String getStringRes(@StringRes int id) {
        // Both string helpers return an empty string instead of reading resources when context is
        // null.
        return context == null ? "" : context.getResources().getString(id);
    }

    /**
     * 格式化字符串
     */
    public final String getFormattedString(@StringRes int formatResId, Object... formatArgs) {
        return context == null ? "" : context.getResources().getString(formatResId, formatArgs);
    }

    @Override
    public void release() {
        // The base release runs first, then the pool is cleared and both runnables are removed
        // from their handlers; the released flag also makes a run already in progress return
        // early.
        super.release();
        mergeMessageMap.clear();
        if (handler != null) {
            handler.removeCallbacks(scrollMergeRunnable);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(flushMergeRunnable);
        }
    }

    /**
     * Static, so shared by every instance. init passes both to enterChannelFrom,
     * onJoinChannelSuccess passes only subChannelId, and onChangeSubChannelSuccess sets
     * subChannelId to null; nothing else in this class assigns them.
     */
    public static String subChannelName;
    public static String subChannelId;

    @Override
    public void onStateChanged(boolean isEnableFreeLikeMessage, boolean isEnableEnterMessage, boolean isEnableShareMessage, boolean isEnableSubscribeMessage) {
        // Only channel admins can turn message kinds off. When the current uid is in the admin
        // list the four flags follow the arguments; otherwise all four are forced back to true
        // whatever was passed.
        if(AppConfig.getInstance().isDebuggable() && !Logger2.isLogDisabled()){
            Logger2.debug(this, "tester channelAdminList: " + getAdminListInfo().channelAdminList + " myuid: " + LoginUtil.getUid(), new Object[0]);
        }
        if (getAdminListInfo().channelAdminList.contains(LoginUtil.getUid())) {
            freeLikeEnabled = isEnableFreeLikeMessage;
            enterMessageEnabled = isEnableEnterMessage;
            shareMessageEnabled = isEnableShareMessage;
            subscribeMessageEnabled = isEnableSubscribeMessage;
        } else {
            freeLikeEnabled = true;
            enterMessageEnabled = true;
            shareMessageEnabled = true;
            subscribeMessageEnabled = true;
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChangeSubChannelSuccess(ChannelInfo info) {
        // Only subChannelId is cleared, and subChannelName keeps its value.
        subChannelId = null;
    }
}
