/*
 * Shows a two-row panel of the user's task progress (daily, new-user, tipping, recharge, combo,
 * consume, noble), an icon that can shake, a red dot and a shop entry, and opens web pages or
 * login when tapped. The constructor registers the object with ICoreManagerBase, so the @CoreEvent
 * methods receive auth and task events; requestTaskProgress asks CavalierCore for data, and each
 * TaskProgressInfo from onTaskProgress goes through an update* method into one TaskItem per task
 * type. showTasks sorts the items once and binds the first two into the upper and lower slots. A
 * Handler runnable then slides both rows up every 4.5 s, and the slide's end listener rebinds the
 * slots from currentIndex. release must be called last: it unregisters, cancels animations and
 * drops the handler and activity, after which scrolling and clicks do nothing.
 */
package com.yy.mobile.ui.startask;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.widget.TextProgressBar;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.TaskProgressInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RechargeTaskProgress implements AbsRechargeTaskProgressController {

    /**
     * Compared by equality with TaskProgressInfo.taskType in onTaskProgress, and used by
     * findTaskItem as the key that keeps at most one TaskItem per type.
     */
    private static final int TYPE_NEW_USER_TASK = 1;
    private static final int TYPE_DAILY_TASK = 2;
    private static final int TYPE_STAR_TASK = 256;
    private static final int TYPE_RECHARGE_TASK = 512;
    private static final int TYPE_COMBO_TASK = 1024;
    private static final int TYPE_CONSUME_TASK = 2048;
    private static final int TYPE_NOBLE_TASK = 131072;
    /**
     * Stored as the tag of a task slot by the bind methods; TaskClickListener reads the tag to
     * decide whether the link gets "&ver=2" and which statistic event to send.
     */
    private static final String JUMP_NEW_USER_TASK_CENTER = "toNewUserTaskCenter";
    private static final String JUMP_WEEK_TASK_CENTER = "toWeekTaskCenter";
    private static final String JUMP_STAR_TASK_CENTER = "toStarTaskCenter";
    private static final String JUMP_RECHARGE_TASK_CENTER = "toRechargeTaskCenter";
    private static final String JUMP_COMBO_TASK_CENTER = "toComboTaskCenter";
    private static final String JUMP_CONSUME_TASK_CENTER = "toComsumeTaskCenter";
    private static final String JUMP_NOBLE_TASK_CENTER = "toNobleTaskCenter";

    private Activity activity;
    private View rootView;

    private View taskIconLayout;
    private RecycleImageView rechargeIcon;
    private View progressClickView;

    private View starTaskLayout;
    private TextView starTaskTitle;
    private TextProgressBar starTaskProgress;
    private RecycleImageView starRewardIcon;
    private TextView starRewardText;
    private RecycleImageView starTaskDoneIcon;
    private View rechargeTaskLayout;
    private TextView rechargeTaskTitle;
    private TextProgressBar rechargeTaskProgress;
    private RecycleImageView rechargeRewardIcon;
    private TextView rechargeRewardText;
    private RecycleImageView rechargeTaskDoneIcon;
    private View logoutInfoText;
    private AnimatorSet rotateAnimatorSet;
    private View redDotView;
    private View shopIcon;

    private TranslateAnimation slideAnimation;
    private Handler handler;
    /**
     * True from the first showTasks until resetTasks; scheduleAutoScroll refuses to start while it
     * is false.
     */
    private boolean isTaskListShown;
    /**
     * Position of the item shown in the upper slot; the lower slot shows the next one. It only
     * grows, and every read takes it modulo taskItems.size().
     */
    private int currentIndex;

    private TaskProgressInfo dailyTaskInfo;
    private TaskProgressInfo newUserTaskInfo;
    private TaskProgressInfo starTaskInfo;
    private TaskProgressInfo rechargeTaskInfo;
    private TaskProgressInfo comboTaskInfo;
    private TaskProgressInfo consumeTaskInfo;
    private TaskProgressInfo nobleTaskInfo;

    /**
     * Guards against posting autoScrollRunnable twice; only stopAutoScroll clears it, so once set,
     * later scheduleAutoScroll calls do nothing.
     */
    private boolean isScrollScheduled = false;
    /**
     * One TaskItem per task type, filled in by the update* methods. The update* methods change the
     * entries in place, so slots show new values at the next rebind.
     */
    private ArrayList<TaskItem> taskItems = new ArrayList<>();
    /**
     * Set from outside through updateVisibility, pauseAutoScroll and setHiddenState; it only gates
     * new scheduling and does not cancel a runnable already posted.
     */
    private boolean isAutoScrollEnabled = true;
    /**
     * True from the constructor until release.
     */
    public static boolean sAttached = false;

    /**
     * Makes the sort and the first bind in showTasks happen once per login session; resetTasks
     * clears it.
     */
    private boolean hasShownTasks = false;
    /**
     * Lets stopIconShake skip its work when no shake loop is running.
     */
    private boolean isRotating = false;

    /**
     * Read and cleared by bindViews when the user is logged in, which then shows the red dot once.
     */
    public static boolean sPendingRedDot = false;

    public RechargeTaskProgress(Activity activity, RelativeLayout layout) {
        ICoreManagerBase.addClient(this);
        this.activity = activity;
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.layout_recharge_task_progress, layout, true);
        isAutoScrollEnabled = true;
        sAttached = true;
        bindViews(rootView);
    }


    @Override
    public void updateVisibility(boolean visible) {
        // Passing true only clears the flag, so a scroll already posted keeps running until
        // pauseAutoScroll, setHiddenState(true) or release stops it.
        isAutoScrollEnabled = !visible;
        if (!visible) {
            scheduleAutoScroll();
        }
    }


    @Override
    public void pauseAutoScroll() {
        isAutoScrollEnabled = false;
        stopAutoScroll();
    }

    @Override
    public void setHiddenState(boolean hiddenState) {
        // Hidden stops the scroll at once; shown schedules it again, which still needs at least
        // two items and a shown task list.
        isAutoScrollEnabled = !hiddenState;
        if (hiddenState) {
            stopAutoScroll();
        } else {
            scheduleAutoScroll();
        }
    }

    @Override
    public void release() {
        // Listeners are removed before cancel so that the cancel's end callback cannot call
        // startIconShake and start a new loop.
        ICoreManagerBase.removeClient(this);
        if (rotateAnimatorSet != null) {
            rotateAnimatorSet.removeAllListeners();
            if (rotateAnimatorSet.isStarted()) {
                rotateAnimatorSet.cancel();
            }
        }
        isRotating = false;
        taskItems.clear();
        stopAutoScroll();
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
        // With handler null, scheduleAutoScroll does nothing; with activity null,
        // TaskClickListener ignores every click.
        handler = null;
        activity = null;
        sAttached = false;
    }

    @Override
    public void requestTaskProgress() {
        // Both queries go to CavalierCore, whose ICavalierClient events this class handles in
        // onTaskProgress and redDotTaskReward.
        ICoreManagerBase.getCore(CavalierCore.class).queryTaskProgress(LoginUtil.getUid());
        ICoreManagerBase.getCore(CavalierCore.class).queryTaskRewardList();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        resetTasks();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] cookie, int loginUid) {
        resetTasks();
    }

    /**
     * Returns the panel to its logged-out look. Only the star, recharge and daily infos are
     * cleared; the new-user, combo, consume and noble infos stay set, but their items are gone
     * with taskItems, so the next onTaskProgress rebuilds only from the types in its list.
     */
    private void resetTasks() {
        isTaskListShown = false;
        logoutInfoText.setVisibility(View.VISIBLE);
        ((TextView) logoutInfoText).setText("做任务赢碎钻，换丰厚奖品！");
        // GONE rather than INVISIBLE, so the reward-list query in bindViews, which checks for
        // INVISIBLE, is not triggered by this state.
        redDotView.setVisibility(View.GONE);
        starTaskLayout.setVisibility(View.INVISIBLE);
        rechargeTaskLayout.setVisibility(View.INVISIBLE);
        taskItems.clear();
        stopIconShake();
        stopAutoScroll();
        currentIndex = 0;
        // Clearing this lets the next showTasks sort and bind from index 0 again.
        hasShownTasks = false;
        starTaskInfo = null;
        rechargeTaskInfo = null;
        dailyTaskInfo = null;
    }

    private void bindViews(View root) {
        taskIconLayout = root.findViewById(R.id.task_icon_clicked);
        rechargeIcon = (RecycleImageView) root.findViewById(R.id.rechargeTask_icon);
        progressClickView = root.findViewById(R.id.task_progress_clicked);

        //打赏任务
        starTaskLayout = root.findViewById(R.id.star_task_layout);
        starTaskTitle = (TextView) root.findViewById(R.id.star_task_title_tv);
        starTaskProgress = (TextProgressBar) root.findViewById(R.id.star_task_progress);
        starRewardIcon = (RecycleImageView) root.findViewById(R.id.star_reward_icon);
        starRewardText = (TextView) root.findViewById(R.id.star_reward_tv);
        starTaskDoneIcon = (RecycleImageView) root.findViewById(R.id.star_task_done_icon);

        //充值任务
        rechargeTaskLayout = root.findViewById(R.id.recharge_task_layout);
        rechargeTaskTitle = (TextView) root.findViewById(R.id.recharge_task_title_tv);
        rechargeTaskProgress = (TextProgressBar) root.findViewById(R.id.recharge_task_progress);
        rechargeRewardIcon = (RecycleImageView) root.findViewById(R.id.recharge_reward_icon);
        rechargeRewardText = (TextView) root.findViewById(R.id.recharge_reward_tv);
        rechargeTaskDoneIcon = (RecycleImageView) root.findViewById(R.id.recharge_task_done_icon);

        logoutInfoText = root.findViewById(R.id.logout_txt_info);
        redDotView = root.findViewById(R.id.tv_accept_award_red_dot);
        shopIcon = root.findViewById(R.id.task_shop_icon);

        TaskClickListener listener = new TaskClickListener();
        // Listeners are attached only when all five views exist; if any is missing, no part of the
        // panel reacts to clicks.
        if (taskIconLayout != null && progressClickView != null
                && starTaskLayout != null && rechargeTaskLayout != null
                && shopIcon != null) {
            taskIconLayout.setOnClickListener(listener);
            progressClickView.setOnClickListener(listener);
            starTaskLayout.setOnClickListener(listener);
            rechargeTaskLayout.setOnClickListener(listener);
            shopIcon.setOnClickListener(listener);
        }

        // Created on the constructing thread, so autoScrollRunnable and the slide animation run on
        // that thread's looper.
        handler = new Handler();
        // Moves a view from its place up by one full own height; with no fill-after, the view
        // springs back when it ends, and onAnimationEnd rebinds it so the next item seems to slide
        // in.
        slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);
        slideAnimation.setDuration(500);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing both rows before rebinding keeps the shared animation from staying
                // attached to either view.
                if (starTaskLayout != null && rechargeTaskLayout != null) {
                    starTaskLayout.clearAnimation();
                    rechargeTaskLayout.clearAnimation();
                }
                // Example: with 3 items and currentIndex 2 after the runnable's increment, the
                // upper slot gets item 2 and the lower slot gets item (2 + 1) % 3 = 0.
                if (taskItems.size() > 1) {
                    bindStarTaskItem(taskItems.get(currentIndex % taskItems.size()));
                    bindRechargeTaskItem(taskItems.get((currentIndex + 1) % taskItems.size()));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The persistent flag keeps the red dot when logged out; onLoginSucceed and the
        // not-logged-in click path clear it.
        if (!LoginUtil.isLogined() && PrefUtil.instance().getBoolean("MeFragent_TaskIcon_RedDot_Tag_TaskManager", false)) {
            showRedDot();
        }

        if (!LoginUtil.isLogined()) {
            // A saved diamond count is shown once in the logged-out text, then reset to 0, so the
            // next inflation shows the default text instead.
            if (PrefUtil.instance().getInt("MeFragment_TaskProgress_DiamondCount_Tag", 0) != 0) {
                int count = PrefUtil.instance().getInt("MeFragment_TaskProgress_DiamondCount_Tag", 0);
                PrefUtil.instance().putInt("MeFragment_TaskProgress_DiamondCount_Tag", 0);
                String str = String.format("您有%d碎钻领取，登录领取", count);
                ((TextView) logoutInfoText).setText(str);
            } else {
                ((TextView) logoutInfoText).setText("做任务赢碎钻，换丰厚奖品！");
            }
        }
        if (LoginUtil.isLogined() && sPendingRedDot) {
            sPendingRedDot = false;
            showRedDot();
        }
        //红点未显示时查询是否有可领取的奖励
        if (redDotView.getVisibility() == View.INVISIBLE && LoginUtil.isLogined()) {
            ICoreManagerBase.getCore(CavalierCore.class).queryTaskRewardList();
        }
    }

    /**
     * Builds or refreshes the noble item. Progress is value / (upgradeValue + value) truncated to
     * a percent, e.g. value 30 and upgradeValue 70 give 30; both 0 give 0/0 = NaN, which the int
     * cast turns into 0.
     */
    private void updateNobleTask() {
        if (nobleTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_NOBLE_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_NOBLE_TASK;
                item.taskLevel = 6;
                item.clickTag = JUMP_NOBLE_TASK_CENTER;
                item.finishIcon = R.drawable.me_task_done_icon;
                taskItems.add(item);
            }
            item.title = "贵族晋升";
            // finished is 1 only when every stage is done; that also forces progress to 100 below,
            // which no other task type does.
            item.finished = nobleTaskInfo.taskCount == nobleTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) ((nobleTaskInfo.value) / ((nobleTaskInfo.upgradeValue + nobleTaskInfo.value) * 1.0f) * 100f);
            if (item.finished == 1) {
                item.progress = 100;
            }
            item.rewardText = "";
            // The icon shows the stage being worked on: 2 of 5 done gives index 3, 5 of 5 done
            // stays at 5, and 0 of 0 gives 1 because of the index != 0 check.
            int index = nobleTaskInfo.completeCount;
            if (index != 0 &&  nobleTaskInfo.taskCount == nobleTaskInfo.completeCount) {
                // 当完成了 而且 总分阶段数 和 完成阶段数一样时	不加1
            } else {
                index = index + 1;
            }
            item.medalIcon = KnightIconHelper.getNobleIcon(index);
        }
    }

    /**
     * Title and progress are refreshed on every call; with taskCount 4 and completeCount 1 the
     * title shows (1/4) and the medal index is 2.
     */
    private void updateConsumeTask() {
        if (consumeTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_CONSUME_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_CONSUME_TASK;
                item.taskLevel = 2;
                item.clickTag = JUMP_CONSUME_TASK_CENTER;
                item.finishIcon = R.drawable.me_task_done_icon;
                taskItems.add(item);
            }
            item.title = String.format("月度壕友成就(%d/%d)", consumeTaskInfo.completeCount, consumeTaskInfo.taskCount);
            item.finished = consumeTaskInfo.taskCount == consumeTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) ((consumeTaskInfo.value) / ((consumeTaskInfo.upgradeValue + consumeTaskInfo.value) * 1.0f) * 100f);
            // Same index rule as the noble task: completeCount + 1 unless all stages are done and
            // there is at least one, so consumeMedalIcons needs at least max(taskCount, 1) + 1
            // entries.
            int index = consumeTaskInfo.completeCount;
            if (index != 0 &&  consumeTaskInfo.taskCount == consumeTaskInfo.completeCount) {
                // 当完成了 而且 总分阶段数 和 完成阶段数一样时	不加1
            } else {
                index = index + 1;
            }
            item.medalIcon = KnightIconHelper.consumeMedalIcons[index];
            item.rewardText = "";
        }
    }

    /**
     * Title, level, tag and finish icon are fixed when the item is created; only finished,
     * progress and the medal change later.
     */
    private void updateComboTask() {
        if (comboTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_COMBO_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_COMBO_TASK;
                item.taskLevel = 3;
                item.title = "刷飞机才是土豪";
                item.clickTag = JUMP_COMBO_TASK_CENTER;
                item.finishIcon = R.drawable.me_task_done_icon;
                taskItems.add(item);
            }
            item.finished = comboTaskInfo.taskCount == comboTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) ((comboTaskInfo.value) / ((comboTaskInfo.upgradeValue + comboTaskInfo.value) * 1.0f) * 100f);
            int index = comboTaskInfo.completeCount;
            if (index != 0 &&  comboTaskInfo.taskCount == comboTaskInfo.completeCount) {
                // 当完成了 而且 总分阶段数 和 完成阶段数一样时	不加1
            } else {
                index = index + 1;
            }
            item.rewardText = "";
            // Same rule as consume: comboTaskIcons must have more entries than max(taskCount, 1).
            item.medalIcon = KnightIconHelper.comboTaskIcons[index];
        }
    }

    /**
     * Progress uses the same value / (upgradeValue + value) rule; a finished tipping task keeps
     * its computed progress rather than 100.
     */
    private void updateStarTask() {
        if (starTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_STAR_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_STAR_TASK;
                item.taskLevel = 4;
                item.title = "打赏任务";
                item.clickTag = JUMP_STAR_TASK_CENTER;
                item.finishIcon = R.drawable.me_task_done_icon;
                taskItems.add(item);
            }
            item.finished = starTaskInfo.taskCount == starTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) ((starTaskInfo.value) / ((starTaskInfo.upgradeValue + starTaskInfo.value) * 1.0f) * 100f);
            // From eight completed stages the medal depends on ispromote: 3 keeps the reward icon
            // and count, any other value shows the noble icon with no reward text.
            if (starTaskInfo.completeCount >= 8) {
                if (starTaskInfo.ispromote == 3) {
                    item.medalIcon = R.drawable.me_week_task_reward_icon;
                    // The reward shown is the last entry of awardCount, so the array must have at
                    // least one element.
                    item.rewardText = "x" + String.valueOf(starTaskInfo.awardCount[starTaskInfo.awardCount.length - 1]);

                } else {
                    item.rewardText = "";
                    item.medalIcon = com.garvato.liveapi.R.drawable.icon_noble_lord_25;
                }
            }
            else {
                item.medalIcon = R.drawable.me_week_task_reward_icon;
                item.rewardText = "x" + String.valueOf(starTaskInfo.awardCount[starTaskInfo.awardCount.length - 1]);
            }
        }
    }

    /**
     * Same shape as updateStarTask, but the switch to the noble icon happens at three completed
     * stages and also needs ispromote other than 3.
     */
    private void updateRechargeTask() {
        if (rechargeTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_RECHARGE_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_RECHARGE_TASK;
                item.taskLevel = 5;
                item.title = "累充任务";
                item.clickTag = JUMP_RECHARGE_TASK_CENTER;
                item.finishIcon = R.drawable.me_task_done_icon;
                taskItems.add(item);
            }
            item.finished = rechargeTaskInfo.taskCount == rechargeTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) ((rechargeTaskInfo.value) / ((rechargeTaskInfo.upgradeValue + rechargeTaskInfo.value) * 1.0f) * 100f);
            if (rechargeTaskInfo.completeCount < 3) {
                item.medalIcon = R.drawable.me_week_task_reward_icon;
                item.rewardText = "x" + String.valueOf(rechargeTaskInfo.awardCount[rechargeTaskInfo.awardCount.length - 1]);
            } else if (rechargeTaskInfo.ispromote == 3) {
                item.medalIcon = R.drawable.me_week_task_reward_icon;
                item.rewardText = "x" + String.valueOf(rechargeTaskInfo.awardCount[rechargeTaskInfo.awardCount.length - 1]);
            } else {
                item.rewardText = "";
                item.medalIcon = com.garvato.liveapi.R.drawable.icon_noble_viscount_25;
            }
        }
    }

    /**
     * Progress here is stage-based: 3 of 4 stages gives 75. The completeCount > 0 check makes 0
     * stages give 0 without dividing by taskCount.
     */
    private void updateDailyTask() {
        if (dailyTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_DAILY_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_DAILY_TASK;
                item.taskLevel = 1;
                item.title = "日常任务";
                // Finish icon and medal are set only when the item is created and are never
                // changed by later updates.
                item.finishIcon = R.drawable.me_week_task_done;
                item.medalIcon = R.drawable.me_week_task_reward_icon;
                item.clickTag = JUMP_WEEK_TASK_CENTER;
                taskItems.add(item);
            }
            item.finished = dailyTaskInfo.taskCount == dailyTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) (dailyTaskInfo.completeCount > 0 ? ((dailyTaskInfo.completeCount) / (dailyTaskInfo.taskCount * 1.0f) * 100f) : 0.0f);
            item.rewardText = "x" + String.valueOf(dailyTaskInfo.awardCount[dailyTaskInfo.awardCount.length - 1]);
        }
    }

    /**
     * Same rules as updateDailyTask; taskLevel 0 puts an unfinished new-user item first after
     * sorting.
     */
    private void updateNewUserTask() {

        if (newUserTaskInfo != null) {
            TaskItem item = findTaskItem(TYPE_NEW_USER_TASK);
            if (item == null) {
                item = new TaskItem();
                item.taskType = TYPE_NEW_USER_TASK;
                item.taskLevel = 0;
                item.title = "新手任务";
                item.finishIcon = R.drawable.me_week_task_done;
                item.medalIcon = R.drawable.me_week_task_reward_icon;
                item.clickTag = JUMP_NEW_USER_TASK_CENTER;
                taskItems.add(item);
            }
            item.finished = newUserTaskInfo.taskCount == newUserTaskInfo.completeCount ? 1 : 0;
            item.progress = (int) (newUserTaskInfo.completeCount > 0 ? ((newUserTaskInfo.completeCount) / (newUserTaskInfo.taskCount * 1.0f) * 100f) : 0.0f);
            item.rewardText = "x" + String.valueOf(newUserTaskInfo.awardCount[newUserTaskInfo.awardCount.length - 1]);
        }
    }

    /**
     * Only the first call after creation or resetTasks sorts and binds slots 0 and 1; later calls
     * leave the slots alone, and changed or new items appear through the slide rebinds, new ones
     * unsorted at the end of the list.
     */
    private void showTasks() {
        if (!hasShownTasks) {
            isTaskListShown = true;
            logoutInfoText.setVisibility(View.INVISIBLE);
            starTaskLayout.setVisibility(View.VISIBLE);
            rechargeTaskLayout.setVisibility(View.VISIBLE);
            hasShownTasks = true;
            sortTaskItems();
            // With a single item no slot is bound, and scheduleAutoScroll below will not start
            // either.
            if (taskItems.size() > 1) {
                bindStarTaskItem(taskItems.get(0));
                bindRechargeTaskItem(taskItems.get(1));
            }
        }

        // Called on every onTaskProgress; the isScrollScheduled guard keeps it from posting a
        // second runnable.
        scheduleAutoScroll();
    }

    /**
     * Fills the upper slot from an item and stores its clickTag as the layout's tag, which
     * TaskClickListener reads when that slot is tapped.
     */
    private void bindStarTaskItem(TaskItem item) {
        if (starTaskTitle != null && starTaskProgress != null && starRewardIcon != null
                && starTaskLayout != null && starRewardText != null && starTaskDoneIcon != null) {
            starTaskTitle.setText(item.title);
            starTaskProgress.setProgress(item.progress);
            starRewardIcon.setBackgroundResource(item.medalIcon);
            starTaskLayout.setTag(item.clickTag);
            if (!StringUtil.isNullOrEmpty(item.rewardText)) {
                starRewardText.setVisibility(View.VISIBLE);
                starRewardText.setText(item.rewardText);
            } else {
                starRewardText.setVisibility(View.INVISIBLE);
            }
            // A finished item fades the medal to 30% opacity, shows the done icon and hides the
            // reward text even when rewardText is set.
            if (item.finished == 1) {
                starRewardIcon.setAlpha(0.3f);
                starTaskDoneIcon.setVisibility(View.VISIBLE);
                starTaskDoneIcon.setBackgroundResource(item.finishIcon);
                starRewardText.setVisibility(View.INVISIBLE);
            } else {
                starRewardIcon.setAlpha(1f);
                starTaskDoneIcon.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Same binding as bindStarTaskItem, for the lower slot.
     */
    private void bindRechargeTaskItem(TaskItem item) {
        if (rechargeTaskTitle != null && rechargeTaskProgress != null && rechargeRewardIcon != null
                && rechargeTaskLayout != null && rechargeRewardText != null && rechargeTaskDoneIcon != null) {
            rechargeTaskTitle.setText(item.title);
            rechargeTaskProgress.setProgress(item.progress);
            rechargeRewardIcon.setBackgroundResource(item.medalIcon);
            rechargeTaskLayout.setTag(item.clickTag);
            if (!StringUtil.isNullOrEmpty(item.rewardText)) {
                rechargeRewardText.setVisibility(View.VISIBLE);
                rechargeRewardText.setText(item.rewardText);
            } else {
                rechargeRewardText.setVisibility(View.INVISIBLE);
            }
            if (item.finished == 1) {
                rechargeRewardIcon.setAlpha(0.3f);
                rechargeTaskDoneIcon.setVisibility(View.VISIBLE);
                rechargeTaskDoneIcon.setBackgroundResource(item.finishIcon);
                rechargeRewardText.setVisibility(View.INVISIBLE);
            } else {
                rechargeRewardIcon.setAlpha(1f);
                rechargeTaskDoneIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts a loop: each AnimatorSet waits 3000 ms, then rocks the icon 0 to -10 to 0 to -5 to 0
     * degrees over 800 ms, and its end listener calls this method again, so one cycle takes 3.8 s
     * until stopIconShake.
     */
    public void startIconShake() {
        if (rechargeIcon != null) {
            isRotating = true;
            // Listeners are removed before cancel because cancel also ends the set, and the old
            // end listener would otherwise start a second loop.
            if (rotateAnimatorSet != null) {
                rotateAnimatorSet.removeAllListeners();
                if (rotateAnimatorSet.isStarted()) {
                    rotateAnimatorSet.cancel();
                }
            }
            rotateAnimatorSet = new AnimatorSet();
            // Resets the angle so a shake cut off midway does not leave the icon tilted.
            rechargeIcon.setRotation(0);
            ObjectAnimator animator = ObjectAnimator.ofFloat(rechargeIcon, "rotation", 0, -10, 0, -5, 0);
            animator.setDuration(800);
            rotateAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startIconShake();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            rotateAnimatorSet.setStartDelay(3000);
            rotateAnimatorSet.play(animator);
            rotateAnimatorSet.start();
        }
    }

    /**
     * Does nothing unless a loop was started; otherwise breaks the loop the same way as
     * startIconShake and resets the angle.
     */
    public void stopIconShake() {
        if (isRotating) {
            isRotating = false;
            if (rotateAnimatorSet != null) {
                rotateAnimatorSet.removeAllListeners();
                if (rotateAnimatorSet.isStarted()) {
                    rotateAnimatorSet.cancel();
                }
            }
            if (rechargeIcon != null) {
                rechargeIcon.setRotation(0);
            }
        }
    }

    /**
     * Each call sends a statistic event, even when the dot is already visible.
     */
    private void showRedDot() {
        if (redDotView != null) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208","0007");
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRedDot() {
        if (redDotView != null) {
            redDotView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each tick moves the index on by one, starts the slide on both rows (the slot rebind happens
     * in the animation's end listener) and posts itself again 4500 ms later, so it repeats until
     * stopAutoScroll or release removes it.
     */
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            currentIndex++;
            handler.removeCallbacks(autoScrollRunnable);
            starTaskLayout.startAnimation(slideAnimation);
            rechargeTaskLayout.startAnimation(slideAnimation);
            handler.postDelayed(autoScrollRunnable, 4500);
        }
    };
    /**
     * All five conditions must hold; the first slide comes 4500 ms after scheduling, not at once.
     */
    private void scheduleAutoScroll() {
        if (handler != null && taskItems.size() > 1 && !isScrollScheduled && isAutoScrollEnabled && isTaskListShown) {
            isScrollScheduled = true;
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 4500);
        }
    }

    /**
     * Clearing isScrollScheduled here is what lets a later scheduleAutoScroll post again.
     */
    private void stopAutoScroll() {
        isScrollScheduled = false;
        starTaskLayout.clearAnimation();
        rechargeTaskLayout.clearAnimation();
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    class TaskClickListener implements View.OnClickListener {

        /**
         * Taps are ignored unless the navigation API is available and the activity is still set,
         * which release clears.
         */
        @Override
        public void onClick(View v) {
            if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null && activity != null) {
                if (v == shopIcon) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208","0014");
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(activity, EntIdentity.DIAMOND_SHOP_URL, "钻石商店");
                } else {
                    boolean isIcon = false;
                    if (v == taskIconLayout) {
                        // The event code sent depends on whether the red dot was visible at the
                        // time of the tap.
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208", redDotView.getVisibility() == View.VISIBLE ? "0008" : "0013");
                        isIcon = true;
                    }
                    if (LoginUtil.isLogined()) {
                        hideRedDot();
                        // The task page link carries the current top mic id, the channel's top and
                        // sub sid, the uid and the CavalierCore reward message as dateStr.
                        String link = EntIdentity.buildWebUrl(EntIdentity.WebEntry.task_list_web, ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid,
                                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid())
                                + "&dateStr="
                                + ICoreManagerBase.getCore(CavalierCore.class).getRewardMessage();


                        // Only taps on a task slot look at the tag; a tap on progressClickView
                        // goes to the else branch and so uses the lower slot's tag.
                        if (starTaskLayout != null
                                && rechargeTaskLayout != null && !isIcon ) {
                            Object tag;
                            if (v == starTaskLayout) {
                                tag = starTaskLayout.getTag();
                            } else {
                                tag = rechargeTaskLayout.getTag();
                            }
                            // Daily and new-user tags are not in this list, so their links go out
                            // without "&ver=2".
                            if (JUMP_STAR_TASK_CENTER.equals(tag)
                                    || JUMP_RECHARGE_TASK_CENTER.equals(tag)
                                    || JUMP_COMBO_TASK_CENTER.equals(tag)
                                    || JUMP_CONSUME_TASK_CENTER.equals(tag)
                                    || JUMP_NOBLE_TASK_CENTER.equals(tag)
                                    ) {
                                link += "&ver=2";
                            }
                        }
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(activity, link, "任务");
                    } else {
                        // A logged-out tap clears the persistent red dot flag before sending the
                        // user to login.
                        if (PrefUtil.instance().getBoolean("MeFragent_TaskIcon_RedDot_Tag_TaskManager", false)) {
                            PrefUtil.instance().putBoolean("MeFragent_TaskIcon_RedDot_Tag_TaskManager", false);
                            hideRedDot();
                        }
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLogin(activity, true, false);
                    }
                    // Runs whether or not the user is logged in; the combo, consume and noble tags
                    // send no event here.
                    if (v == starTaskLayout || v == rechargeTaskLayout) {
                        Object tag;
                        if (v == starTaskLayout) {
                            tag = starTaskLayout.getTag();
                        } else {
                            tag = rechargeTaskLayout.getTag();
                        }
                        if (JUMP_STAR_TASK_CENTER.equals(tag)) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208","0011");
                        } else if (JUMP_RECHARGE_TASK_CENTER.equals(tag)) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208","0012");
                        } else if (JUMP_WEEK_TASK_CENTER.equals(tag)) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208","0009");
                        } else if (JUMP_NEW_USER_TASK_CENTER.equals(tag)) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50208","0010");
                        }
                    }
                }
            }
        }
    }

    /**
     * One row's display data. finished is 0 or 1 and is the first sort key; taskLevel is the
     * second and is different for each task type, from 0 to 6.
     */
    class TaskItem {
        public int taskType;
        public String title;
        public int progress;
        public int medalIcon;
        public int finished;
        public int finishIcon;
        public int taskLevel;
        public String rewardText;
        public String clickTag;

        @Override
        public String toString() {
            return "TranslateData{" +
                    "id=" + taskType +
                    ", title='" + title + '\'' +
                    ", progerss=" + progress +
                    ", medalIcon=" + medalIcon +
                    ", finish=" + finished +
                    ", finishIcon=" + finishIcon +
                    ", taskLevel=" + taskLevel +
                    ", rewardtv='" + rewardText + '\'' +
                    ", clickTag='" + clickTag + '\'' +
                    '}';
        }
    }

    /**
     * Puts unfinished items (finished 0) before finished ones, then orders by ascending taskLevel.
     * Example: daily (level 1, unfinished), star (4, finished) and recharge (5, unfinished) end up
     * as daily, recharge, star.
     */
    private void sortTaskItems() {
        if (taskItems.size() > 1) {
            Collections.sort(taskItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    TaskItem lhs = (TaskItem) o1;
                    TaskItem rhs = (TaskItem) o2;
                    if (lhs.finished == rhs.finished) {
                        // Never returns 0; two different items never tie here because findTaskItem
                        // keeps one item per type and each type has its own level.
                        return lhs.taskLevel < rhs.taskLevel ? -1 : 1;
                    }
                    return lhs.finished - rhs.finished;
                }
            });
        }
    }

    /**
     * Linear search that returns the first item of the given type, or null if none exists; the
     * update* methods create an item only on null.
     */
    private TaskItem findTaskItem(int taskType) {
        for (TaskItem item : taskItems) {
            if (item != null && item.taskType == taskType) {
                return item;
            }
        }
        return null;
    }

    private void handleTaskInfo(TaskProgressInfo data) {
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskProgress(int taskType, List<TaskProgressInfo> list) {
        // A null or empty list changes nothing; the taskType parameter is not used, since each
        // entry is dispatched by its own taskType.
        if (list != null && list.size() > 0) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "wwd taskList progress has data!", new Object[0]);
            }
            String version = VersionUtil.getVersionName(AppConfig.getInstance().getAppContext());
            float org = new Float(StringUtil.getMainVersion(version)).compareTo(new Float("6.5"));
            // Types not in this chain are skipped; a type missing from the list keeps its earlier
            // item and info.
            for (TaskProgressInfo taskProgressInfo : list) {
                if (taskProgressInfo.taskType == TYPE_DAILY_TASK) {
                    dailyTaskInfo = taskProgressInfo;
                    updateDailyTask();
                } else if (taskProgressInfo.taskType == TYPE_RECHARGE_TASK) {
                    rechargeTaskInfo = taskProgressInfo;
                    updateRechargeTask();
                } else if (taskProgressInfo.taskType == TYPE_STAR_TASK) {
                    starTaskInfo = taskProgressInfo;
                    updateStarTask();
                } else if (taskProgressInfo.taskType == TYPE_NEW_USER_TASK) {
                    newUserTaskInfo = taskProgressInfo;
                    updateNewUserTask();
                } else if (taskProgressInfo.taskType == TYPE_COMBO_TASK) {
                    comboTaskInfo = taskProgressInfo;
                    updateComboTask();
                } else if (taskProgressInfo.taskType == TYPE_CONSUME_TASK) {
                    consumeTaskInfo = taskProgressInfo;
                    updateConsumeTask();
                } else if (taskProgressInfo.taskType == TYPE_NOBLE_TASK) {
                    nobleTaskInfo = taskProgressInfo;
                    updateNobleTask();
                }
            }
            showTasks();
        }
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void redDotTaskReward(int count) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd redDotTaskReward awardCount = " + count, new Object[0]);
        }
        // Any positive count shows the dot; 0 or a negative count hides it.
        if (count > 0) {
            showRedDot();
        } else {
            hideRedDot();
        }

    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long currentUid) {
        // After login the logged-out red dot flag is dropped, so bindViews will not restore that
        // dot on the next inflation.
        if (PrefUtil.instance().getBoolean("MeFragent_TaskIcon_RedDot_Tag_TaskManager", false)) {
            PrefUtil.instance().putBoolean("MeFragent_TaskIcon_RedDot_Tag_TaskManager", false);
            hideRedDot();
        }
    }
}
