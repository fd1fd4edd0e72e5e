/*
 * A RelativeLayout that runs the swivel chair game screen. It registers itself as a core client,
 * asks the turn-chair core for round state, user balance, history and public messages, and turns
 * each callback into changes on its own views or on a SwivelChairPanel. The panel is built 500 ms
 * after construction, so callbacks that arrive earlier update only this view's fields and text.
 * Balance, current round id, round mode and the marquee message queue are kept here and shared
 * across the callbacks. The owner must call onResume, onPause and release, and release unregisters
 * the view and stops every scheduled runnable.
 */
package com.yy.mobile.ui.swivelChair;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.utils.DialogFragmentUtils;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.SLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.turnchair.ITurnChairClient;
import com.garvato.core.turnchair.ITurnChairCore;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SwivelChairView extends RelativeLayout {
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    /**
     * Rounds in this mode query popularity instead of starting the round timer on the main
     * response; the timer starts later, when the lottery result arrives.
     */
    public static final int MODE_TWO = 2;
    private View contentView;
    private FragmentActivity activity;
    private int screenWidth;
    private TextView blueDiamondText;
    private TextView todayProfitText;
    private SwivelChairMarque marqueeView;
    private View helpButton;
    private View rewardButton;
    private View historyLayout;
    private View historyMainLayout;
    private View historyToggleView;
    private View emptyHistoryView;
    private GridView historyGrid;
    private SwivelChairRankAdapter historyAdapter;
    private final String ruleUrl = "https://tasks.example/tasksystem/ruleOfHappySwivelChair.html";
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private SwivelChairPanel turnChairPresenter;
    /**
     * Handed to the panel when initRunnable runs; onTurnChairUserInfo later reassigns only this
     * field, so the panel is updated through updateBets instead.
     */
    private Map<Integer, Integer> userBets;
    private String currentRoundId;
    private ArrayList<Integer> lotteryIndexes;
    /**
     * Balance shown in blueDiamondText: replaced by user info, raised by delta callbacks and
     * lowered by the selected amount after each accepted bet.
     */
    private long diamondCount = 0;
    private SwivelChairStateHelper stateHelper;
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper());
    /**
     * Kept from the main response so that a MODE_TWO round can start its timer once the lottery
     * result comes in.
     */
    private int leftTime;
    private int mode;
    private long bettingEndTime = 0;
    private SCLoadingView loadingView;
    /**
     * Queue of marquee messages, each a map read by its "msg" key; the head is removed as soon as
     * it is shown.
     */
    private ArrayList<Map<String, String>> pendingMessages = new ArrayList<>();
    private int messageCount = 0;
    /**
     * Set on construction so that only the first successful main response with time left starts
     * the public message fetch.
     */
    private boolean pendingFirstLoad = false;
    /**
     * Set by onPause, so that the next onResume queries the main state again.
     */
    private boolean awaitingReturn = false;
    private long todayProfit = 0;
    /**
     * Result codes from the betting response; each one picks its own toast in onTurnChairBetting.
     */
    private final int CODE_CLEAR_FORBIDDEN = 9;
    private final int CODE_TYPE_INVALID = 8;
    private final int CODE_EMPTY_BET = 6;
    private final int CODE_ROUND_INVALID = 7;
    private final int CODE_FETCH_FAILED = 5;
    private final int CODE_BETTING_FORBIDDEN = 10;
    private final int CODE_ANCHOR_INVALID = 11;
    private final int CODE_AMOUNT_INVALID = 12;
    private final int CODE_BET_REFUSED = 13;
    public static final String busyMessage = "\u5446\u840c\u5de5\u7a0b\u5e08\u6b63\u5728\u62a2\u4fee\u6b22\u4e50\u8f6c\u6905,\u8bf7\u7a0d\u5019\u518d\u8bd5";
    /**
     * Builds the panel from the inflated content and the current bet map and balance; until it
     * runs, turnChairPresenter is null and every handler skips its panel work.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            turnChairPresenter = new SwivelChairPanel(activity, contentView, userBets);
            turnChairPresenter.setUserBalance(diamondCount);
        }
    };

    /**
     * Both constructors need a FragmentActivity because the dialogs and web pages opened from this
     * view use it.
     */
    public SwivelChairView(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        this.initViews();
    }

    public SwivelChairView(FragmentActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        this.initViews();
    }

    /**
     * Unregisters from the core first so that no callbacks reach views that are being torn down.
     * Passing null to removeCallbacksAndMessages drops every pending runnable, including
     * initRunnable if the panel has not yet been built.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.stateHelper != null) {
            this.stateHelper.release();
        }

        if (this.hideAnimator != null && this.hideAnimator.isRunning()) {
            this.hideAnimator.cancel();
        }

        if (this.showAnimator != null && this.showAnimator.isRunning()) {
            this.showAnimator.cancel();
        }

        if (this.historyMainLayout != null) {
            this.historyMainLayout.clearAnimation();
        }

        if (this.turnChairPresenter != null) {
            this.turnChairPresenter.release();
        }

        if (this.marqueeView != null) {
            this.marqueeView.stopScroll();
        }

        if (this.userBets != null) {
            this.userBets.clear();
        }

        this.pendingFirstLoad = false;
        this.uiHandler.removeCallbacks(this.pollRunnable);
        this.uiHandler.removeCallbacks(this.resetPollRunnable);
    }

    public void onResume() {
        // These flags are static on SwivelChairPanel, so resetting them here affects every panel
        // instance.
        SwivelChairPanel.betSubmitted = false;
        SwivelChairPanel.interactionEnabled = true;
        if (this.awaitingReturn) {
            this.awaitingReturn = false;
            // The main state is queried again only for a logged-in user, matching the check made
            // in initViews.
            if (LoginUtil.isLogined()) {
                ICoreManagerBase.getCore(ITurnChairCore.class).queryMain();
            }
        }

        if (this.stateHelper != null) {
            // The argument values 3 and 4 are passed through to the state helper unchanged.
            this.stateHelper.onResumeState(3);
        }

    }

    public void onPause() {
        if (this.stateHelper != null) {
            // The flag is set only when a state helper exists, which initViews always creates.
            this.awaitingReturn = true;
            this.stateHelper.onResumeState(4);
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void updateUI(int type, int value) {
        if (this.turnChairPresenter != null) {
            // Only forwards to the panel; the event is dropped if it arrives before initRunnable
            // has run.
            this.turnChairPresenter.updateGameState(type, value);
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void gameEnd(boolean ended) {
        if (!SLog.isLogLevelAboveDebug()) {
            SLog.debug(this, "wwd swivelChair GameEnd", new Object[0]);
        }

        if (this.turnChairPresenter != null) {
            this.turnChairPresenter.resetData2(ended);
        }

    }

    protected boolean isActivityAlive() {
        // Activity.isDestroyed exists only from API 17, so on older devices only isFinishing is
        // checked.
        return this.activity != null && !this.activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !this.activity.isDestroyed());
    }

    private void initViews() {
        // Registration must come before queryMain, or the main response could arrive with no
        // client to receive it.
        ICoreManagerBase.addClient(this);
        // Inflating with a null root ignores the layout_ attributes on the XML root, so the
        // content is added with default params.
        this.contentView = LayoutInflater.from(this.activity).inflate(com.duowan.mobile.entlive.R.layout.swivelchair_main, null);
        this.addView(this.contentView);
        this.loadingView = new SCLoadingView(this.activity);
        // The loading view sits centered above the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.loadingView, params);
        this.stateHelper = new SwivelChairStateHelper();
        this.screenWidth = DensityUtil.getScreenWidth(AppConfig.getInstance().getAppContext());
        this.blueDiamondText = (TextView)this.contentView.findViewById(com.duowan.mobile.entlive.R.id.turnchair_blue_diamond);
        this.todayProfitText = (TextView)this.contentView.findViewById(com.duowan.mobile.entlive.R.id.turnchair_today_diamond);
        this.marqueeView = (SwivelChairMarque)this.contentView.findViewById(com.duowan.mobile.entlive.R.id.turnchair_marque_layout);
        // The marquee takes the screen width minus 133 dp, the room left beside the other header
        // views.
        this.marqueeView.setMarqueWidth((int)((float)this.screenWidth - DensityUtil.dipToPx(133.0F, this.activity)));
        this.marqueeView.setEndListener(this.marqueeEndRunnable);
        this.helpButton = this.contentView.findViewById(com.duowan.mobile.entlive.R.id.turnchair_help_btn);
        this.rewardButton = this.contentView.findViewById(com.duowan.mobile.entlive.R.id.turnchair_reward_btn);
        this.historyLayout = this.contentView.findViewById(com.duowan.mobile.entlive.R.id.history_layout);
        this.historyMainLayout = this.contentView.findViewById(com.duowan.mobile.entlive.R.id.history_main_layout);
        this.historyToggleView = this.contentView.findViewById(com.duowan.mobile.entlive.R.id.turnchair_history_text_layout);
        this.historyGrid = (GridView)this.contentView.findViewById(com.duowan.mobile.entlive.R.id.history_gridview);
        this.emptyHistoryView = this.contentView.findViewById(com.duowan.mobile.entlive.R.id.not_history);
        this.historyAdapter = new SwivelChairRankAdapter(this.activity);
        this.historyGrid.setAdapter(this.historyAdapter);
        this.helpButton.setOnClickListener(this.clickListener);
        this.rewardButton.setOnClickListener(this.clickListener);
        this.historyLayout.setOnClickListener(this.clickListener);
        this.historyToggleView.setOnClickListener(this.clickListener);
        this.pendingFirstLoad = true;
        // Without a login no query is sent, the loading view stays and pendingFirstLoad stays
        // true.
        if (LoginUtil.isLogined()) {
            ICoreManagerBase.getCore(ITurnChairCore.class).queryMain();
        }

        // Removing before posting ensures that only one panel construction is ever queued.
        this.uiHandler.removeCallbacks(this.initRunnable);
        this.uiHandler.postDelayed(this.initRunnable, 500L);
    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairMain(int result, String roundId, int roundMode, int roundLeftTime, ArrayList<Map<String, String>> chairUsers, ArrayList<Integer> betOptions) {
        if (!SLog.isLogLevelAboveDebug()) {
            SLog.debug(this, "wwd onTurnChairMain result=" + result + " leftTime=" + roundLeftTime + " recvTime=" + System.currentTimeMillis(), new Object[0]);
        }

        if (result == 0) {
            // The loading view is removed only once; later main responses find it detached.
            if (this.loadingView != null && this.indexOfChild(this.loadingView) != -1) {
                this.removeView(this.loadingView);
            }

            this.lotteryIndexes = betOptions;
            this.currentRoundId = roundId;
            this.leftTime = roundLeftTime;
            // With no time left, the round's chairs are not drawn; the lottery query runs, and its
            // response sets the winner and the spin.
            if (roundLeftTime == 0) {
                ICoreManagerBase.getCore(ITurnChairCore.class).queryLottery(roundId);
            } else {
                // Users are ordered by ascending numeric "rank", so the panel receives them in
                // rank order.
                Collections.sort(chairUsers, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> first, Map<String, String> second) {
                        return StringUtil.safeParseInt(first.get("rank")) - StringUtil.safeParseInt(second.get("rank"));
                    }
                });
                if (this.turnChairPresenter != null) {
                    this.turnChairPresenter.setChairUsers(chairUsers);
                    this.turnChairPresenter.setAnchorUid(roundId);
                    // Pick the bet option nearest to a third of the balance
                    int threshold = (int)(this.diamondCount / 3L);
                    int count = 0;
                    // count stops at the one-based position of the first option above the
                    // threshold, or equals the list size if none is above it.
                    for (Integer option : betOptions) {
                        long value = option.intValue();
                        count++;
                        if (value > threshold) {
                            break;
                        }
                    }

                    // Picks the nearer of the options at count and count-1, with ties going to
                    // count. Threshold 300 with options 100, 500: 500-300=200 is not greater than
                    // 300-100=200, so 2 is chosen. With 250, 1000: 700 > 50, so 1 is chosen. An
                    // empty list gives 0.
                    int selected = count > 1 && betOptions.get(count - 1).intValue() - threshold > threshold - betOptions.get(count - 2).intValue() ? count - 1 : count;

                    this.turnChairPresenter.setBetOptions(betOptions, selected, roundMode);
                    this.turnChairPresenter.setSkipSettlement(false);
                }

                this.mode = roundMode;
                if (roundMode == MODE_TWO) {
                    // In MODE_TWO no timer starts here; onTurnChairLottery starts it with the
                    // stored leftTime.
                    ICoreManagerBase.getCore(ITurnChairCore.class).queryPapular(roundId);
                } else if (this.stateHelper != null) {
                    this.stateHelper.onRoundTimer(roundLeftTime, roundId);
                }

                if (this.pendingFirstLoad) {
                    this.pendingFirstLoad = false;
                    // The first public query starts the marquee polling cycle.
                    ICoreManagerBase.getCore(ITurnChairCore.class).queryPublic();
                }
            }
        } else {
            if (!SLog.isLogLevelAboveDebug()) {
                SLog.debug(this, "wwd TurnChairMain return result!=0", new Object[0]);
            }

            // Same text as busyMessage.
            Toast.makeText(this.activity, "\u5446\u840c\u5de5\u7a0b\u5e08\u6b63\u5728\u62a2\u4fee\u6b22\u4e50\u8f6c\u6905,\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_SHORT).show();
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void updateUserDiamondInfo(long amount) {
        this.todayProfit += amount;
        this.diamondCount += amount;
        if (this.todayProfitText != null) {
            this.todayProfitText.setText(String.format("\u4eca\u65e5\u6536\u76ca %s", String.valueOf(this.todayProfit)));
        }

        if (this.blueDiamondText != null) {
            this.blueDiamondText.setText(String.format("\u6211\u7684\u788e\u94bb %s", String.valueOf(this.diamondCount)));
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void updateUserDiamondNumber(long amount) {
        this.diamondCount += amount;
        if (this.blueDiamondText != null) {
            this.blueDiamondText.setText(String.format("\u6211\u7684\u788e\u94bb %s", String.valueOf(this.diamondCount)));
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairBetting(int result, String roundId, int type, int betValue, long time, Map<Integer, Integer> bets) {
        if (!SLog.isLogLevelAboveDebug()) {
            SLog.debug(this, "wwd onTurnChairBetting result=" + result, new Object[0]);
        }

        if (result == 0 && this.currentRoundId.equals(roundId)) {
            this.bettingEndTime = time;
            if (type == 1) {
                if (this.turnChairPresenter != null) {
                    if (this.blueDiamondText != null) {
                        // The panel's currently selected amount is deducted, not betValue. The
                        // deduction is also skipped when blueDiamondText is null.
                        this.diamondCount -= (long)this.turnChairPresenter.getSelectedBetAmount();
                        this.blueDiamondText.setText(String.format("\u6211\u7684\u788e\u94bb %s", String.valueOf(this.diamondCount)));
                    }

                    // Status 0 reports acceptance to the panel, while the refused branch below
                    // passes 2.
                    this.turnChairPresenter.onBettingResult(betValue, 0, bets);
                }
            } else if (type == 2 && this.turnChairPresenter != null) {
                this.turnChairPresenter.clearBets();
            }
        } else {
            // A refused bet is reported to the panel without a toast; every other code shows a
            // toast and changes no balance.
            if (result == CODE_BET_REFUSED) {
                if (this.turnChairPresenter != null) {
                    this.turnChairPresenter.onBettingResult(0, 2, bets);
                }

                return;
            }

            if (result == CODE_AMOUNT_INVALID) {
                Toast.makeText(this.activity, "\u6295\u6ce8\u91d1\u989d\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_ANCHOR_INVALID) {
                Toast.makeText(this.activity, "\u6295\u6ce8\u4e3b\u64ad\u5e8f\u53f7\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_BETTING_FORBIDDEN) {
                Toast.makeText(this.activity, "\u5f53\u524d\u65f6\u95f4\u6bb5\u4e0d\u80fd\u6295\u6ce8", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_CLEAR_FORBIDDEN) {
                Toast.makeText(this.activity, "\u5f53\u524d\u65f6\u95f4\u6bb5\u4e0d\u53ef\u4ee5\u6e05\u7a7a\u6295\u6ce8", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_TYPE_INVALID) {
                Toast.makeText(this.activity, "type\u503c\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_ROUND_INVALID) {
                Toast.makeText(this.activity, "\u5f53\u524d\u8f6e\u6b21\u4fe1\u606f\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_EMPTY_BET) {
                Toast.makeText(this.activity, "\u7528\u6237\u6295\u6ce8\u4fe1\u606f\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == CODE_FETCH_FAILED) {
                Toast.makeText(this.activity, "\u83b7\u53d6\u5f53\u524d\u8f6e\u6b21\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached for unknown codes and for result 0 on a different round; the text matches
            // busyMessage.
            Toast.makeText(this.activity, "\u5446\u840c\u5de5\u7a0b\u5e08\u6b63\u5728\u62a2\u4fee\u6b22\u4e50\u8f6c\u6905,\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_SHORT).show();
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairPapular(int result, String roundId, int index) {
        // Results for any round other than the current one are ignored.
        if (result == 0 && roundId.equals(this.currentRoundId) && this.turnChairPresenter != null) {
            this.turnChairPresenter.moveHotIndicator(index);
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairLottery(int result, String roundId, int winnerPosition, int winnerId, String winnerName, int winnerAmount) {
        if (!SLog.isLogLevelAboveDebug()) {
            SLog.debug(this, "wwd onTurnChairLottery recvTime=" + System.currentTimeMillis(), new Object[0]);
        }

        if (result == 0 && roundId.equals(this.currentRoundId) && this.turnChairPresenter != null) {
            this.turnChairPresenter.setWinnerInfo(winnerId, winnerName, winnerAmount);
            // The server position is one-based, so position 3 becomes panel index 2.
            int winnerIndex = winnerPosition - 1;
            this.turnChairPresenter.setWinnerIndex(winnerIndex);
            // In MODE_TWO the timer starts now, using the leftTime from the last main response;
            // other modes spin the chair straight to the winner.
            if (this.mode == MODE_TWO) {
                if (this.stateHelper != null) {
                    this.stateHelper.onRoundTimer(this.leftTime, roundId);
                }
            } else {
                this.turnChairPresenter.spinToWinner(winnerIndex);
            }
        }

    }

    /**
     * Logout and kick-off both close the hosting activity.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        this.activity.finish();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] reason, int code) {
        this.activity.finish();
    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairUserInfo(int result, long uid, long balance, int todayIncome, int type, int status, Map<Integer, Integer> bets) {
        if (this.isActivityAlive()) {
            if (result == 0) {
                this.diamondCount = balance;
                // The map may be null; it is stored anyway and is passed to the panel only when
                // non-empty.
                this.userBets = bets;
                this.todayProfit = (long)todayIncome;
                if (this.blueDiamondText != null) {
                    this.blueDiamondText.setText(String.format("\u6211\u7684\u788e\u94bb %s", String.valueOf(balance)));
                }

                if (this.todayProfitText != null) {
                    this.todayProfitText.setText(String.format("\u4eca\u65e5\u6536\u76ca %s", String.valueOf(todayIncome)));
                }

                if (this.turnChairPresenter != null) {
                    this.turnChairPresenter.setUserBalance(balance);
                    if (bets != null && bets.size() > 0) {
                        this.turnChairPresenter.updateBets(bets);
                    }
                }
            } else {
                // Same text as busyMessage.
                Toast.makeText(this.activity, "\u5446\u840c\u5de5\u7a0b\u5e08\u6b63\u5728\u62a2\u4fee\u6b22\u4e50\u8f6c\u6905,\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairRecord(int result, ArrayList<Map<String, String>> records) {
        if (this.isActivityAlive()) {
            if (this.emptyHistoryView != null) {
                // The empty placeholder shows for a null or empty list.
                this.emptyHistoryView.setVisibility(records != null && records.size() != 0 ? View.GONE : View.VISIBLE);
            }

            int size;
            // The grid shows one row with a column per record; the column count and width are
            // changed only when the record count differs.
            if (records != null && records.size() > 0 && this.historyGrid != null && this.historyGrid.getNumColumns() != records.size()) {
                size = records.size();
                this.historyGrid.setNumColumns(size);
                ViewGroup.LayoutParams layoutParams = this.historyGrid.getLayoutParams();
                if (layoutParams != null) {
                    // Each column takes 60 dp, so 5 records make the grid 300 dp wide.
                    layoutParams.width = (int)((float)size * DensityUtil.dipToPx(60.0F, AppConfig.getInstance().getAppContext()));
                }

                this.historyGrid.requestLayout();
            }

            if (this.historyAdapter != null) {
                // The adapter gets the list even when it is null or empty; the placeholder above
                // handles that case.
                this.historyAdapter.setItems(records);
            }
        }

    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void chairChangeState(boolean changed) {
        if (changed) {
            // A visible history is refreshed at once; a hidden one is marked so that the next
            // showHistory fetches it.
            if (this.historyLayout != null && this.historyLayout.getVisibility() == View.VISIBLE) {
                ICoreManagerBase.getCore(ITurnChairCore.class).queryRecord();
            } else {
                this.firstShowHistory = true;
            }
        }

    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored once the activity is finishing or destroyed.
            if (isActivityAlive()) {
                if (view == helpButton) {
                    SwivelChairStatistic.reportHelpClick();
                    if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                                .toJSSupportedWebView(activity, ruleUrl, "\u73a9\u6cd5\u6d41\u7a0b");
                    }
                } else if (view == rewardButton) {
                    SwivelChairStatistic.reportRecordClick();
                    DialogFragmentUtils.showDialogFragment(activity, activity.getSupportFragmentManager(),
                            SwivelChairMyRecord.class, "SwivelChairMyRecord");
                } else if (view == historyLayout) {
                    // A tap on the history layout itself closes it.
                    hideHistory();
                } else if (view == historyToggleView
                        && (showAnimator == null || !showAnimator.isRunning())
                        && (hideAnimator == null || !hideAnimator.isRunning())) {
                    SwivelChairStatistic.reportHistoryClick();
                    if (historyLayout != null && historyLayout.getVisibility() == View.VISIBLE) {
                        hideHistory();
                    } else {
                        showHistory();
                    }
                }
            }
        }
    };
    /**
     * True until the first showHistory fetches records; chairChangeState sets it again when the
     * data changes while history is hidden.
     */
    private boolean firstShowHistory = true;

    private void showHistory() {
        if (this.historyLayout != null) {
            this.historyLayout.setVisibility(View.VISIBLE);
        }

        if (this.showAnimator == null) {
            // The animator is built once and reused. With a single value it animates from the
            // current translation, here back to 0 over 500 ms.
            this.showAnimator = ObjectAnimator.ofFloat(this.historyMainLayout, "translationY", new float[]{0.0F});
            this.showAnimator.setDuration(500L);
        }

        this.showAnimator.start();
        if (this.firstShowHistory) {
            this.firstShowHistory = false;
            // Records are fetched only on the first open after creation or after a change; later
            // opens reuse the adapter's items.
            ICoreManagerBase.getCore(ITurnChairCore.class).queryRecord();
        }

    }

    private void hideHistory() {
        if (this.historyLayout != null) {
            // The layout is hidden before the slide starts, while the animation moves
            // historyMainLayout down by 70 dp.
            this.historyLayout.setVisibility(View.GONE);
        }

        if (this.hideAnimator == null) {
            this.hideAnimator = ObjectAnimator.ofFloat(this.historyMainLayout, "translationY", new float[]{DensityUtil.dipToPx(70.0F, this.activity)});
            this.hideAnimator.setDuration(500L);
        }

        this.hideAnimator.start();
    }

    /**
     * Runs each time the marquee finishes a message. It shows the next queued message, or hides
     * the marquee and schedules a poll 10 s later when the queue is empty.
     */
    private Runnable marqueeEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityAlive() && marqueeView != null) {
                if (pendingMessages.size() > 0) {
                    marqueeView.setText(pendingMessages.get(0).get("msg"));
                    pendingMessages.remove(0);
                } else {
                    marqueeView.setVisibility(View.GONE);
                    uiHandler.removeCallbacks(pollRunnable);
                    uiHandler.postDelayed(pollRunnable, 10000L);
                }
            }
        }
    };
    /**
     * Sends a poll only when the network is up; otherwise it retries every 10 s until it is.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(pollRunnable);
            if (NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getAppContext())) {
                schedulePoll();
            } else {
                uiHandler.postDelayed(pollRunnable, 10000L);
            }
        }
    };
    /**
     * Acts as a timeout: if no public response cancels it within 10 s of a query, the next poll is
     * scheduled another 10 s later.
     */
    private Runnable resetPollRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(resetPollRunnable);
            uiHandler.removeCallbacks(pollRunnable);
            uiHandler.postDelayed(pollRunnable, 10000L);
        }
    };

    /**
     * The timeout is armed before the query, so a lost response cannot stop the polling cycle.
     */
    private void schedulePoll() {
        this.uiHandler.removeCallbacks(this.resetPollRunnable);
        this.uiHandler.postDelayed(this.resetPollRunnable, 10000L);
        ICoreManagerBase.getCore(ITurnChairCore.class).queryPublic();
    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onTurnChairPublic(int result, ArrayList<Map<String, String>> messages) {
        // Any response, even a failed one, ends the pending poll and timeout; the cycle continues
        // from the branches below.
        this.uiHandler.removeCallbacks(this.pollRunnable);
        this.uiHandler.removeCallbacks(this.resetPollRunnable);
        if (this.isActivityAlive() && this.marqueeView != null) {
            if (messages != null && messages.size() > 0) {
                // When the marquee is already showing, new messages only join the queue, and
                // marqueeEndRunnable plays them in turn.
                this.pendingMessages.addAll(messages);
                if (this.marqueeView.getVisibility() == View.GONE) {
                    this.marqueeView.setVisibility(View.VISIBLE);
                    this.marqueeView.setText(this.pendingMessages.get(0).get("msg"));
                    this.pendingMessages.remove(0);
                }
            } else {
                // An empty or null reply tries again after 10 s.
                this.uiHandler.postDelayed(this.pollRunnable, 10000L);
            }

        }
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState previous, IConnectivityCore.ConnectivityState current) {
        // Polls at once when the network comes back, but only if the marquee is idle with an empty
        // queue, so an active message cycle is not started twice.
        if (previous == IConnectivityCore.ConnectivityState.NetworkUnavailable && current != IConnectivityCore.ConnectivityState.NetworkUnavailable && this.marqueeView != null && this.pendingMessages.size() == 0 && this.marqueeView.getVisibility() == View.GONE) {
            this.schedulePoll();
        }
    }
}
