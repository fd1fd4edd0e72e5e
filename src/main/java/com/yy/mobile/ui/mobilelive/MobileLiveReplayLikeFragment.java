/*
 * Plays like animations over a mobile-live replay from two sources. Cumulative ballot counts from
 * updateReplayCurrentBallotInfo become deltas, which BallotHolder scatters across 3-second slots
 * and BallotTask releases onto the FavorLayout through a Handler, pushing a running total back to
 * the mobile-live core after each slot. Separately, likeTimerTask re-arms itself through
 * TaskScheduler from onResume until onPause. It adds single animated likes at random, but only
 * while replay events mark playback as playing, with a probability set by view count, message
 * count or the tape's dirty flag.
 */
package com.yy.mobile.ui.mobilelive;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.widget.FavorLayout;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.TapeDataInfo;

import java.util.LinkedList;
import java.util.Random;

public class MobileLiveReplayLikeFragment extends Component {
    private View rootView;
    private FavorLayout favorLayout;

    /**
     * Ballot time and cumulative count from the previous progress callback; the next delta is
     * measured against these.
     */
    private long lastBallotTime;
    private long lastBallotNum;
    /**
     * The current slot player; scheduleBallots stops it before replacing it, so an old task's
     * posts are cancelled before a new one starts.
     */
    private BallotTask ballotTask;

    /**
     * Share of likeShowRatio that comes from the view count, kept so notifyReplayMessageCount can
     * add the message share on top of it.
     */
    private double viewCountRatio;

    /**
     * Used as a multiplier in likeTimerTask, so while it is 0 no random like is shown; volatile
     * because core events write it while the timer reads it.
     */
    private volatile int replayPlaying = 0;//0:暂停状态 1:播放状态.
    /**
     * Probability that one timer run shows a random like; a value of 1 or more shows one on every
     * run while playing.
     */
    private volatile double likeShowRatio = 0;
    /**
     * Set from the tape info; while true, each timer run forces likeShowRatio to 0.3, overriding
     * the view and message ratios.
     */
    private volatile boolean isDirty = false;

    public static MobileLiveReplayLikeFragment newInstance() {
        MobileLiveReplayLikeFragment fragment = new MobileLiveReplayLikeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_live_like, container, false);
        favorLayout = (FavorLayout) rootView.findViewById(R.id.layout_root);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        favorLayout.pauseAnimation();
        // Removing the timer task here pairs with the scheduling in onResume, so the
        // self-rescheduling chain stops while the fragment is paused.
        TaskScheduler.getInstance().removeTask(likeTimerTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        favorLayout.resumeAnimation();
        // Starts the random-like chain one second after the fragment resumes; each run then
        // schedules the next.
        TaskScheduler.getInstance().scheduleDelayed(likeTimerTask, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        favorLayout.stopAnimation();
    }

    public void showLikeView() {
        favorLayout.setVisibility(View.VISIBLE);
    }

    public void hideLikeView() {
        favorLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows number likes without animation and is used for the batched replay slots; zero or
     * negative counts, such as empty slots, are skipped.
     */
    private void addLikes(long number, boolean isFavor) {
        if (number <= 0)
            return;
        favorLayout.addFavor(number, false);
    }

    /**
     * Animated variant, used for single likes from the local user and from the random timer.
     */
    private void addLikesAnimated(long number, boolean isFavor) {
        if (number <= 0)
            return;
        favorLayout.addFavor(number, true);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAddLocalLike() {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "qingbo -- onAddLocalLike", new Object[0]);
        addLikesAnimated(1, true);
    }

    /**
     * 回放时获取到点赞进度的回调.
     *
     * @param curBallot_time            被点赞的时间.
     * @param curBallot_num             获取现在被点赞的总数.
     * @param dataPackageIntervalSecond 数据包的时间段的秒数.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void updateReplayCurrentBallotInfo(long curBallot_time, long curBallot_num, int dataPackageIntervalSecond) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]updateReplayCurrentBallotInfo lastGetBallotTime=" +
                    lastBallotTime + ",lastPlayBallotNum=" + lastBallotNum +
                    "; currentPlayTime=" + curBallot_time + ",currentPlayBallotNum=" + curBallot_num, new Object[0]);
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]updateReplayCurrentBallotInfo currentPlayTime=" +
                    curBallot_time + ",currentPlayBallotNum=" +
                    curBallot_num + ", dataPackageDuration=" + dataPackageIntervalSecond, new Object[0]);
        // Normal path, where neither the ballot time nor the cumulative count moved backward.
        // Example: last count 100 and current 130 give a delta of 30 to animate, while an equal
        // count only advances the stored baseline.
        if (!(lastBallotTime > curBallot_time || lastBallotNum > curBallot_num)) { //正常情况.
            if (lastBallotNum < curBallot_num) {
                //当前票数比上一Plot的票数多才显示动画.
                long ballotNum = curBallot_num - lastBallotNum;
                if (ballotNum > 0) {
                    if (!Logger2.isLogLevelAboveDebug())
                        Logger2.debug(this, "[kaede][mobilelivereplay][like]updateReplayCurrentBallotInfo showAnimation ballotNum=" + ballotNum, new Object[0]);
                    showBallotAnimation(ballotNum, dataPackageIntervalSecond, curBallot_num);
                }
            }
            lastBallotTime = curBallot_time;
            lastBallotNum = curBallot_num;
        } else { //异常情况.
            lastBallotTime = curBallot_time;
            lastBallotNum = curBallot_num;
            IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            mobileLiveCore.setReplayBallotNum(curBallot_num);
            if (ballotTask != null) {
                ballotTask.stop();
            }
        }
    }

    private void showBallotAnimation(long ballotNum, int dataPackageIntervalSecond, long curBallot_num) {
        // Seconds become milliseconds; 9 seconds gives 9000, which BallotHolder splits into
        // 9000/3000 + 1 = 4 slots.
        long interval = dataPackageIntervalSecond * 1000;
        scheduleBallots(ballotNum, interval, curBallot_num);

    }

    /**
     * The third argument receives the cumulative ballot count from updateReplayCurrentBallotInfo,
     * not a duration; BallotHolder subtracts undelivered ballots from it to report running totals.
     */
    private void scheduleBallots(long ballot_num, long interval, long total_ms) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]showBallot current_internal=" + interval, new Object[0]);
        // Stopping the old task first drops any slots of the previous delta that were not yet
        // shown.
        if (ballotTask != null)
            ballotTask.stop();
        BallotHolder ballotHolder = new BallotHolder(ballot_num, interval, total_ms);
        Handler handler = getHandler();
        ballotTask = new BallotTask(ballotHolder, handler);
        ballotTask.start();
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetShowControlBar(boolean isShowControl) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]onGetShowControlBar isShowControl=" + isShowControl, new Object[0]);
        if (isShowControl) {
            showLikeView();
        } else {
            hideLikeView();
        }
    }

    /**
     * 播放或暂停.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onReplayPlayOrPause(boolean isPlaying) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]onReplayPlayOrPause isPlaying=" + isPlaying, new Object[0]);
        // Pausing removes the pending post. Resuming reposts after one second and continues from
        // the next undelivered slot, because BallotHolder keeps its index.
        if (ballotTask != null) {
            if (isPlaying && !ballotTask.isRunning())
                ballotTask.startDelayed();
            if (!isPlaying && ballotTask.isRunning())
                ballotTask.stop();
        }
    }

    /**
     * 获取回放的票数，但无连续的数据.
     *
     * @param ballot_num 获取到的票数.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onUpateBallotNum(long ballot_num) {
        // Only logs; this count does not affect the animation or the stored baseline.
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]onUpateBallotNum ballotNum=" + ballot_num, new Object[0]);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onCleanAllReplayInfo() {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[kaede][mobilelivereplay][like]onCleanAllReplayInfo", new Object[0]);
        // Stops slot playback but leaves the baseline as is, so the next progress callback still
        // compares against the old values.
        if (ballotTask != null)
            ballotTask.stop();
    }

    /**
     * BallotHolder manages the retrieval next ballot info within the specified
     * time range.
     * <p>
     * time is broken into each ballot interval, and ballot number is randomly
     * distributed into each interval.
     */
    class BallotHolder {
        LinkedList<Long> ballots;
        long remainingTime;
        long totalTime;
        int ballotIndex;
        long interval;

        /**
         * The second parameter is the slot window in milliseconds and the third the cumulative
         * count. remainingTime starts as the delta and counts undelivered ballots. With delta 30
         * and count 130, getElapsedTime starts at 100 and reaches 130 once every slot is taken.
         */
        public BallotHolder(long ballot_num, long total_time, long total_ms) {
            remainingTime = ballot_num;
            totalTime = total_ms;
            ballotIndex = 0;
            // One slot per full 3 seconds plus one, so even a window under 3 seconds gets a single
            // slot.
            int ballotsCount = (int) (total_time / 3000 + 1);
            interval = 3000;
            ballots = new LinkedList<Long>();
            for (int i = 0; i < ballotsCount; ++i) {
                ballots.add(0L);
            }
            distributeBallots(ballot_num);
        }

        /**
         * Distribute the ballot_num into all the ballot interval.
         */
        private void distributeBallots(long ballot_num) {
            Random random = new Random();
            // Ballots are handed out in chunks of fraction, which keeps the loop near 100 passes.
            // The last chunk is cut short so the sum equals ballot_num: 250 ballots give fraction
            // 3 and 84 chunks, 250 in all.
            long fraction = 1 + ballot_num / 100;
            for (int i = 0; i < ballot_num; i += fraction) {
                // Slots are chosen uniformly at random, so one slot may receive several chunks and
                // another none.
                int index = random.nextInt(ballots.size());
                long count = ballots.get(index);
                ballots.set(index, count + Math.min(fraction, ballot_num - i));
            }

            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "[kaede][mobilelivereplay][like] BallotHolder.toString = " + toString(), new Object[0]);
        }

        public long getInterval() {
            return interval;
        }

        /**
         * Callers must check isExhausted first, because reading past the last slot throws from
         * LinkedList.get. Subtracting the slot's count makes getElapsedTime rise by the ballots
         * just shown.
         */
        public long nextBallot() {
            long temp = ballots.get(ballotIndex++);
            remainingTime -= temp;
            return temp;
        }

        public long getElapsedTime() {
            return totalTime - remainingTime;
        }

        public Boolean isExhausted() {
            return ballotIndex >= ballots.size();
        }

        public String toString() {
            return "internal = " + getInterval() + ", Ballots  = " + ballots.toString();
        }
    }

    /**
     * BallotTask shows the ballot in a random time interval.
     */
    class BallotTask implements Runnable {
        BallotHolder ballotHolder;
        Handler handler;
        Random random;
        /**
         * Boxed flag set by start, startDelayed and stop. A run that finds the holder exhausted
         * clears it, but the run that delivers the last slot leaves it set.
         */
        Boolean running;

        public BallotTask(BallotHolder holder, Handler handler) {
            ballotHolder = holder;
            this.handler = handler;
            random = new Random();
        }

        /**
         * Posts the first slot at once, unlike startDelayed, which waits one second.
         */
        public void start() {
            handler.post(this);
            running = true;
        }

        public void startDelayed() {
            handler.postDelayed(this, 1000);
            running = true;
        }

        public void stop() {
            handler.removeCallbacks(this);
            running = false;
        }

        public Boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "[kaede][mobilelivereplay][like]TaskShowBallot run", new Object[0]);
            if (ballotHolder.isExhausted()) {
                running = false;
                return;
            }
            long ballot = ballotHolder.nextBallot();
            addLikes(ballot, true);
            IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            // Reports lastBallotNum plus the ballots shown so far, for example 112 after a first
            // slot of 12 from a delta of 30 over a base of 100.
            mobileLiveCore.setReplayBallotNum(ballotHolder.getElapsedTime());
            // No repost after the final slot, so the chain ends without an extra run.
            if (!ballotHolder.isExhausted())
                handler.postDelayed(this, getNextInterval());
        }

        public long getNextInterval() {
            // Rate lies in [0.2, 1.5), so with the 3000 ms slot the gap is 600 to just under 4500
            // ms; a delta can therefore play out faster or slower than its data package window.
            float rate = 0.2f + random.nextFloat() * 1.3f;
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "[kaede][mobilelivereplay][like]TaskShowBallot getInternal rate =" + rate, new Object[0]);
            return (long) (rate * ballotHolder.getInterval());
        }

    }

    /**
     * Periodically adds a random like while the replay is playing; rescheduled
     * with a random delay after each run.
     */
    private Runnable likeTimerTask = new Runnable() {
        @Override
        public void run() {

            // The dirty flag overwrites the ratio on every run, so later view or message
            // notifications take effect only until the next run.
            if (isDirty) {
                likeShowRatio = 0.3;
            }

            double randomSeek = Math.random();
            boolean needShow = randomSeek < likeShowRatio;
            // Equals 1 only when the random draw hit and replay is playing.
            final int ballot = (needShow ? 1 : 0) * replayPlaying;
            if (ballot == 1) {
                // The like is added through the activity's UI thread because it changes a view.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addLikesAnimated(ballot, true);
                    }
                });
            }

            // envType 2 selects the shorter delay range; any other value selects the longer one.
            boolean addOne = AppConfig.getInstance().envType == 2 ? false : true;
            long delay = getNextLikeDelay(addOne);
            TaskScheduler.getInstance().scheduleDelayed(this, delay);
        }
    };

    private final float MAX_DELAY = 800.0f;
    private final float MIN_DELAY = 50.0f;

    /**
     * Returns a uniform delay in [50, 850) ms when addOne is true, otherwise in [50, 550) ms.
     */
    long getNextLikeDelay(boolean addOne) {
        if (addOne) {
            return (long) (Math.random() * MAX_DELAY + MIN_DELAY);
        } else {
            return (long) (Math.random() * 500.0f + MIN_DELAY);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetTape(TapeDataInfo tapeDataInfo) {
        if (tapeDataInfo != null) {
            // A tape value of 1 clears isDirty and 0 sets it; any other value, or a null tape,
            // leaves it unchanged.
            if (tapeDataInfo.isDirty == 1) {
                isDirty = false;
            } else if (tapeDataInfo.isDirty == 0) {
                Logger2.info(this, "replay is_dirty=0", new Object[0]);
                isDirty = true;
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplayPlaying(int duration) {
        replayPlaying = 1;
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplayPause() {
        replayPlaying = 0;
    }


    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void notifyReplayViewCount(long viewCount) {
        // Buckets the view count: under 2000 gives 0, under 10000 gives 0.3, and otherwise 0.5.
        // This also replaces likeShowRatio, discarding any message share added earlier.
        if (viewCount < 2000) {
            viewCountRatio = 0;
        } else if (viewCount < 10000) {
            viewCountRatio = 0.3;
        } else {
            viewCountRatio = 0.5;
        }
        likeShowRatio = viewCountRatio;
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void notifyReplayMessageCount(int messageCount) {
        //消息数占比 15
        double messageRatio = messageCount / 15.0;
        // Each message adds 1/15 on top of the view share; 5000 views and 3 messages give 0.3 +
        // 0.2 = 0.5.
        likeShowRatio = viewCountRatio + messageRatio;
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "notifyReplayMessageCount=" + messageCount + "likeShowControlRatio=" + likeShowRatio, new Object[0]);
    }
}
