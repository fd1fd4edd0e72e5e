/*
 * Runs one betting round over seven chairs: a horizontal list of bet amounts, chair views that
 * place a bet when tapped, a state label with a countdown, a slot-style highlight that circles the
 * chairs and stops on the winner, a result tip, and diamonds that fly from the winning chair.
 * Outside code pushes data in through setChairUsers, setBetOptions, setWinnerIndex, setWinnerInfo,
 * updateBets, onBettingResult, updateGameState and resetData2. Each state push stores fields and
 * posts message 1 to the main-looper handler, which moves the round between betting (0), spinning
 * (1) and result (2) and chains the timed follow-up messages. Bets, clears and state queries go to
 * ITurnChairCore. The handler re-sends queryMain when a query is still loading after the timeout.
 * setChairUsers should run before setBetOptions so the chair views get their user info, and
 * setWinnerIndex should run before the spinning state arrives so the spin can land on the winner.
 */
package com.yy.mobile.ui.swivelChair;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.likelamp.ui.SpacingItemDecoration;
import com.yy.mobile.ui.utils.TextWidthUtil;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.turnchair.ITurnChairClient;
import com.garvato.core.turnchair.ITurnChairCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Holds no lock, and the handler runs on the main looper, so calls that change state should come
 * from the main thread.
 */
public class SwivelChairPanel {
    /**
     * Static, so every panel instance shares this value. It is cleared when a bet is sent or a
     * spin starts, and set back to true by onBettingResult, resetData2 and release.
     */
    public static boolean interactionEnabled = true;
    /**
     * Static as well. It is set when a chair tap sends a bet, and reset by resetData2 and release.
     */
    public static boolean betSubmitted = false;  // 本地是否下注
    /**
     * Tip types accepted by showTip. Type 2 needs a non-empty nickname and a reward of at least 1,
     * otherwise no tip is shown.
     */
    public static final int TIP_INSUFFICIENT_DIAMOND = 1;  // 碎钻余额不足
    public static final int TIP_WINNER_REWARD = 2;

    /**
     * gameState values: 0 is betting open, STATE_SPINNING is the spin and STATE_RESULT is the
     * result. These are compared against gameState, not used as handler message codes.
     */
    private final int STATE_SPINNING = 1;
    private final int STATE_RESULT = 2;  // 本轮结果
    /**
     * Handler message codes are 1 (state refresh), 2 (move highlight), 3 (hide tip), 4 (next
     * diamond), 5 (query lottery), 6 (query timeout), 8 (spin end), 9 (settle) and 10 (unselect
     * pending chair). They must stay distinct because one handler dispatches on all of them.
     */
    private final int MSG_UPDATE_HIGHLIGHT = 2;

    /**
     * Sizes diamondFlyViews and sets how many diamond flights one win plays.
     */
    private final int DIAMOND_FLY_COUNT = 3;  // 飞钻石数量
    /**
     * A handler message code, not a step count. Each delivery plays one more diamond flight, 250
     * ms after the previous one.
     */
    private final int ANIM_END_STEP = 4;
    /**
     * The chair that MSG_HIGHLIGHT_CHAIR unselects. It is set just before that message is sent.
     */
    private int pendingHighlightIndex = 0;

    /**
     * The handler compares gameStateText with these labels, so each state change runs once even
     * though message 1 arrives on every countdown tick.
     */
    private final String TEXT_BET_PREFIX = "本轮投注:";
    private final String TEXT_BET_OPEN = "请下注";
    private final String TEXT_ANCHOR_SPIN = "主播转身";
    private final String TEXT_RESULT = "本轮结果";

    /**
     * MSG_QUERY_STATE asks the core for the lottery result. MSG_QUERY_TIMEOUT checks whether a
     * queryMain call is still loading.
     */
    private final int MSG_QUERY_STATE = 5;
    private final int MSG_QUERY_TIMEOUT = 6;

    /**
     * Chair indices run 0..6. betMap keys are seat numbers 1..7, so seat = index + 1 everywhere.
     */
    private static final int CHAIR_COUNT = 7;
    private static final int MSG_SPIN_END = 8;

    /**
     * Built once on the first setBetOptions call and handed to the adapter, so changes to the
     * selected flags here are what the list shows.
     */
    private LinkedList<BettingItem> bettingItems = new LinkedList<>();
    /**
     * Amount sent when a chair is tapped. It is also compared with userBalance before sending.
     */
    private int selectedBetAmount = 0;

    private RecyclerView betRecyclerView;
    private Button clearButton;
    private TextView anchorNameText;
    private TextView gameStateText;
    private TextView countDownText;
    private LinearLayoutManager betLayoutManager;
    private BettingDataAdapter betListAdapter;
    private View rootView;

    public int getSelectedBetAmount() {
        return selectedBetAmount;
    }

    /**
     * The user's own total for this round, shown after TEXT_BET_PREFIX. showClearButton needs it
     * above 0.
     */
    private int totalBet = 0;
    private Context context;
    /**
     * Only one slot animation exists at a time. startSlotAnimation, spinToWinner, resetData2 and
     * release all strip its listeners and end it before replacing or dropping it.
     */
    private ValueAnimator slotAnimator;

    private RelativeLayout tipContainer;
    private RecycleImageView tipImage;
    private TextView tipText;
    private TextView currentBetText;

    /**
     * Sent with bet requests and queryLottery. It must be set through setAnchorUid before either
     * runs.
     */
    private String anchorUid;

    /**
     * These layout params are created once and reused, for the hot indicator and for every diamond
     * flight.
     */
    private RelativeLayout.LayoutParams tipLayoutParams;
    private RelativeLayout.LayoutParams flyLayoutParams;

    /**
     * Created in the constructor but added to rootView only on the first moveHotIndicator call.
     * The result cleanup hides it.
     */
    private RecycleImageView hotIndicatorImage;
    /**
     * highlightChairIndex is the chair chosen by updateHighlight from slotPosition.
     * currentHighlightIndex is the chair drawn as selected, so the handler knows which one to
     * unselect.
     */
    private int highlightChairIndex = 0;
    private int currentHighlightIndex = 0;
    /**
     * Filled in the constructor. Slot i holds chair view i.
     */
    private RelativeLayout[] chairContainers = new RelativeLayout[CHAIR_COUNT];
    private SwivelChairSeatView[] chairViews = new SwivelChairSeatView[CHAIR_COUNT];
    /**
     * Last animator value handled. Starting at -1 makes the first update always differ, and the
     * equality check skips repeated frames with the same integer.
     */
    private int slotPosition = -1;
    private int chairCount = CHAIR_COUNT;
    /**
     * Recomputed by spinToWinner from the time left. The values 27, 13 and 6 are each 6 more than
     * a multiple of 7, which keeps the landing chair right (see spinToWinner).
     */
    private int spinStepCount = 27;  // 转轮停下需要转的格数
    /**
     * Milliseconds of spin left. spinToWinner sets it to countDown * 1000 minus the core's lottery
     * duration.
     */
    public int slotMachineTime = 5000;
    /**
     * Pixel offsets added to the chair container's window position when placing the hot indicator.
     */
    private int hotLeftOffset = (int) DensityUtil.dpToPx(12, AppConfig.getInstance().getContext());
    private int hotTopOffset = (int) DensityUtil.dpToPx(30, AppConfig.getInstance().getContext());
    /**
     * Winning chair index, or -1 when unknown. The result cleanup sets it back to -1 so the next
     * spinning state runs the free slot animation instead of a targeted spin.
     */
    private int winnerChairIndex = -1;
    /**
     * While true, showTip returns at once. The flag is cleared by hideTipRunnable or by the result
     * cleanup.
     */
    private boolean tipShowing = false;
    /**
     * When true, the handler skips the result tip and settlement, and the cleanup clears the label
     * instead of querying again.
     */
    private boolean skipSettlement = false;

    /**
     * Created lazily, one per flight index. They are reused across wins because each animation
     * ends by hiding the view and zeroing its translation.
     */
    private RecycleImageView[] diamondFlyViews = new RecycleImageView[DIAMOND_FLY_COUNT];
    /**
     * Target point, in pixels, in rootView's layout coordinates. Each flight translates by the
     * target minus the view's margins.
     */
    private float flyTargetX = DensityUtil.dpToPx(40, AppConfig.getInstance().getContext());
    private float flyTargetY = DensityUtil.dpToPx(9, AppConfig.getInstance().getContext());
    /**
     * Compared with selectedBetAmount before a bet is sent. It is only updated through
     * setUserBalance.
     */
    private long userBalance = 0;
    /**
     * Next flight slot, 0..2. It returns to 0 after the third flight.
     */
    private int diamondFlyIndex = 0;

    /**
     * Maps seat number (1-based) to the user's bet. The constructor keeps the caller's map by
     * reference, so clear() here also empties the caller's map until onBettingResult or updateBets
     * swaps in another.
     */
    private Map<Integer, Integer> betMap;
    /**
     * One map per chair, keyed "multiple", "nick", "icon" and "rank". Entry i belongs to chair i.
     * setChairUsers caps the list at CHAIR_COUNT.
     */
    private ArrayList<Map<String, String>> chairUsers;
    /**
     * 0 betting, 1 spinning, 2 result. It is written by updateGameState and resetData2 and read
     * when message 1 is handled.
     */
    private int gameState;
    private int winMultiple;
    private String winnerNickname;
    private int winAmount;
    /**
     * Loaded on the first winner tip and reused. Bounds are set to the drawable's intrinsic size
     * so the span can draw it.
     */
    private Drawable diamondDrawable;
    private CenteredImageSpan diamondSpan;
    /**
     * Seconds left in the current state. It is multiplied by 1000 for animation durations.
     */
    private int countDown;

    /**
     * Despite the name, this is the wait before checking whether a queryMain call is still
     * loading.
     */
    private final int SPIN_DELAY_MS = 5000;
    /**
     * Blocks repeat clear requests until clearBets runs.
     */
    private boolean clearRequested = false;
    /**
     * Counts consecutive timeout checks that found the query still loading. It is reset only when
     * the timeout toast is shown.
     */
    private int queryFailCount = 0;

    /**
     * selectedIndex is 1-based and must lie within options. For example, options [10, 100, 1000]
     * with selectedIndex 2 gives selectedBetAmount 100 and marks only the second item selected.
     * interactionMode 2 starts the list disabled. Afterwards, each non-null chairUsers entry fills
     * the matching chair view's multiple, name and icon.
     */
    public void setBetOptions(ArrayList<Integer> options, int selectedIndex, int interactionMode) {
        // A null or empty list returns before the adapter or chair views are touched.
        if (options == null || (options != null && options.size() == 0)) {
            return;
        }
        if (betListAdapter == null) {
            selectedBetAmount = options.get(selectedIndex - 1);
            int count = 1;
            for (int betItem : options) {
                BettingItem item = new BettingItem();
                if (selectedIndex == count) {
                    item.selected = true;
                }else{
                    item.selected = false;
                }
                item.amount = betItem;
                bettingItems.add(item);
                count++;
            }

            betListAdapter = new BettingDataAdapter(context, bettingItems);
            if (interactionMode == 2) {
                betListAdapter.setEnabled(false);
            }else{
                betListAdapter.setEnabled(true);
            }
            betListAdapter.setItemClickListener(betItemSelectListener);
            betRecyclerView.setAdapter(betListAdapter);
        }else{
            // Later calls show the list built the first time again and re-enable it. The options,
            // selectedIndex and interactionMode arguments are not read on this path.
            if (!betListAdapter.getEnabled()) {
                betListAdapter.setEnabled(true);
            }
            betListAdapter.setItems(bettingItems);
            betListAdapter.notifyDataSetChanged();
        }
        // Entry i is written to chairViews[i]. setChairUsers keeps the size at most CHAIR_COUNT,
        // so the index stays inside the array.
        if (chairUsers != null) {
            Map<String, String> chairUser;
            for (int i = 0; i < chairUsers.size(); i++) {
                if(chairUsers.get(i) != null){
                    chairUser = chairUsers.get(i);
                    chairViews[i].setMultiple(StringUtil.parseInt(chairUser.get("multiple")));

                    String nick = chairUsers.get(i).get("nick");
                    chairViews[i].setAnchorName(nick);

                    String icon = chairUsers.get(i).get("icon");
                    chairViews[i].setAnchorIcon(icon);
                }
            }
        }
    }

    /**
     * Chair views report taps with their 0-based chair index.
     */
    public interface ChairClickListener {
        void onChairItemClick(int position);
    }

    /**
     * A tap places a bet only if every guard passes, in this order: the chair has a user, the list
     * is enabled, countDown is at least 1, and the countdown text is not "0". After that, an
     * insufficient balance shows a tip instead of sending the bet.
     */
    private ChairClickListener chairClickListener = new ChairClickListener() {
        @Override
        public void onChairItemClick(int position) {
            // position is 0-based, so chair 3 needs at least 4 entries in chairUsers.
            if (chairUsers == null || chairUsers.size() < position + 1) {
                Toast.makeText(context, "椅子上无主播", Toast.LENGTH_SHORT).show();
                return;
            }
            if (betListAdapter == null || (betListAdapter != null && !betListAdapter.getEnabled())) {
                return;
            }
            if (countDown < 1) {
                if (!Logger2.isRelease()) {
                    Logger2.debug(this, "wwd onChairItemClickEvent currentCountDown=" + countDown);
                }
                return;
            }
            // The countdown text can still read "0" after countDown has changed, because the label
            // is only refreshed when message 1 is handled.
            if (countDownText != null && countDownText.getText().toString().equals("0")) {
                if (!Logger2.isRelease()) {
                    Logger2.debug(this, "wwd onChairItemClickEvent tx_game_time=0");
                }
                return;
            }
            if (selectedBetAmount > userBalance) {
                showTip(TIP_INSUFFICIENT_DIAMOND, "", 0, 0);
            } else {
                // Both flags are set before the request goes out. onBettingResult sets
                // interactionEnabled back once the core answers.
                interactionEnabled = false;
                betSubmitted = true;
                Map<Integer, Integer> bets = new HashMap<>();
                // The bet is keyed by the chair user's "rank" value, not by the chair index. Type
                // 1 places a bet; the clear button sends type 2 with no map.
                bets.put(StringUtil.parseInt(chairUsers.get(position).get("rank")), selectedBetAmount);
                ICoreManagerBase.getCore(ITurnChairCore.class).bet(LoginUtil.getUid(), 1, anchorUid, bets);
            }
        }
    };

    private static final int MSG_SETTLE_BET = 9;
    private static final int MSG_HIGHLIGHT_CHAIR = 10;

    /**
     * Bound to the main looper, so every message and posted runnable runs on the UI thread in the
     * order it was queued.
     */
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 turns gameState and countDown into UI. The label checks below let each
            // transition run once while ticks keep arriving in the same state.
            if (msg.what == 1) {
                // Betting opens: the list is re-enabled and refreshed only if it had been
                // disabled.
                if (!gameStateText.getText().toString().equals(TEXT_BET_OPEN) && gameState == 0) { // 下注
                    if (!betListAdapter.getEnabled()) {
                        betListAdapter.setEnabled(true);
                        betListAdapter.notifyDataSetChanged();
                    }
                    gameStateText.setText(TEXT_BET_OPEN);
                } else if (!gameStateText.getText().toString().equals(TEXT_ANCHOR_SPIN) && gameState == STATE_SPINNING) {
                    if (!Logger2.isRelease()) {
                        Logger2.debug(this, "wwd slotMachineTime updateUi");
                    }
                    betListAdapter.setEnabled(false);
                    betListAdapter.notifyDataSetChanged();
                    gameStateText.setText(TEXT_ANCHOR_SPIN);
                    interactionEnabled = false;

                    if (winnerChairIndex > -1 && winnerChairIndex < CHAIR_COUNT) {
                        spinToWinner(winnerChairIndex);
                    } else {
                        startSlotAnimation(countDown);
                        sendEmptyMessageDelayed(MSG_QUERY_STATE, 1000);
                    }
                } else if (!gameStateText.getText().toString().equals(TEXT_RESULT) && gameState == STATE_RESULT && !skipSettlement) {
                    interactionEnabled = false;
                    showTip(TIP_WINNER_REWARD, winnerNickname, winMultiple, winAmount);
                    gameStateText.setText(TEXT_RESULT);

                    if (winnerChairIndex > -1 && winnerChairIndex < CHAIR_COUNT) {
                        // Expects chairUsers to hold an entry at the winner index.
                        String nick = chairUsers.get(winnerChairIndex).get("nick");
                        if(nick != null && !nick.equals("")){
                            anchorNameText.setVisibility(View.VISIBLE);
                            anchorNameText.setText(nick);
                        }
                    }
                    sendEmptyMessageDelayed(MSG_SETTLE_BET, 550);
                }

                // End-of-round cleanup. It runs whenever the result state has reached 0 seconds,
                // including right after resetData2, which sets exactly these values.
                if (gameState == STATE_RESULT && countDown == 0) {
                    if (betListAdapter != null && betListAdapter.getEnabled()) {
                        betListAdapter.setEnabled(false);
                        betListAdapter.notifyDataSetChanged();
                    }
                    hotIndicatorImage.setVisibility(View.INVISIBLE);
                    currentBetText.setText(TEXT_BET_PREFIX + Integer.toString(totalBet));

                    if (clearButton.getVisibility() == View.VISIBLE) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    anchorNameText.setVisibility(View.GONE);

                    // The winner chair stops its frame animation and resets. All other chairs hide
                    // their info. Once winnerChairIndex is -1, no later i can match it.
                    for (int i = 0; i < CHAIR_COUNT; i++) {
                        if (i == winnerChairIndex) {
                            chairViews[winnerChairIndex].stopFrameAnimation();
                            chairViews[winnerChairIndex].resetAnchor();
                            winnerChairIndex = -1;  // 不再转轮
                            continue;
                        }
                        chairViews[i].hideInfo();
                    }

                    // Unselects the last highlighted chair and returns the highlight to chair 0
                    // for the next spin.
                    if (highlightChairIndex > -1) {
                        if (chairViews[highlightChairIndex] != null) {
                            chairViews[highlightChairIndex].setSelected(false);
                        }
                        highlightChairIndex = 0;
                    }

                    // The tip is removed at once and its pending hide runnable is dropped, so that
                    // runnable cannot hide a later tip.
                    if (tipShowing) {
                        tipShowing = false;
                        uiHandler.removeCallbacks(hideTipRunnable);
                        if (tipContainer != null) {
                            tipContainer.setVisibility(View.GONE);
                        }
                    }
                    // Without skipping, the main state is requested again and a timeout check is
                    // armed. With skipping, the label is simply emptied.
                    if (!skipSettlement) {
                        ICoreManagerBase.getCore(ITurnChairCore.class).queryMain();
                        uiHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, SPIN_DELAY_MS);
                    } else {
                        gameStateText.setText("");
                    }
                }
                // In the betting state, the clear button is hidden once 5 seconds or fewer remain.
                // onBettingResult only shows it with more than 5 left, so undo closes for the last
                // five seconds.
                if (gameState == 0) {
                    if (countDown <= 5) {
                        hideClearButton();
                    }
                }
                // Runs on every message 1 in every state. The chair tap guard reads this text.
                countDownText.setText(Integer.toString(countDown));
            } else if (msg.what == MSG_UPDATE_HIGHLIGHT) {
                if (currentHighlightIndex != highlightChairIndex) {
                    if (chairViews[currentHighlightIndex] != null) {
                        chairViews[currentHighlightIndex].setSelected(false);
                    }
                    currentHighlightIndex = highlightChairIndex;
                }
                if (chairViews[highlightChairIndex] != null) {
                    chairViews[highlightChairIndex].setSelected(true);
                }
            } else if (msg.what == MSG_HIDE_TIP) {
                if (tipContainer != null) {
                    tipContainer.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_SPIN_END) {
                if (chairViews[winnerChairIndex] != null) {
                    chairViews[winnerChairIndex].setSelected(false);
                }
            } else if (msg.what == MSG_SETTLE_BET) {
                for (int i = 0; i < CHAIR_COUNT; i++) {
                    chairViews[i].clearBetMoney();
                }

                if (winnerChairIndex != -1 && chairViews[winnerChairIndex] != null) {
                    ICoreManagerBase.notifyClients(ITurnChairClient.class, "chairChangeState", true);
                    chairViews[winnerChairIndex].startFrameAnimation();
                    int winChairIdx = winnerChairIndex + 1;  // betMap 的 key 为座位号，从 1 开始
                    int multiple = chairViews[winnerChairIndex].getMultiple();
                    if (betMap != null && betMap.get(winChairIdx) != null && betMap.get(winChairIdx) > 0) {
                        ICoreManagerBase.notifyClients(ITurnChairClient.class, "updateUserDiamondInfo", (long) (multiple * betMap.get(winChairIdx)));
                        playDiamondFly(diamondFlyIndex, winnerChairIndex);
                        diamondFlyIndex++;

                        // The first flight is played here. The second and third follow through
                        // ANIM_END_STEP at 250 ms spacing.
                        sendEmptyMessageDelayed(ANIM_END_STEP, 250);
                    }
                }
            } else if (msg.what == ANIM_END_STEP) {
                playDiamondFly(diamondFlyIndex, winnerChairIndex);
                diamondFlyIndex++;
                if (diamondFlyIndex < DIAMOND_FLY_COUNT) {
                    sendEmptyMessageDelayed(ANIM_END_STEP, 250);
                } else {
                    diamondFlyIndex = 0;
                }
            } else if (msg.what == MSG_QUERY_STATE) {
                ICoreManagerBase.getCore(ITurnChairCore.class).queryLottery(anchorUid);
            } else if (msg.what == MSG_QUERY_TIMEOUT) {
                if (ICoreManagerBase.getCore(ITurnChairCore.class).isMainLoading()) {
                    Logger2.warn(this, "wwd QueryTurnChairMainState can't success!");
                    queryFailCount++;
                    if (queryFailCount > 2) {
                        queryFailCount = 0;
                        Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    }else{
                        uiHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, SPIN_DELAY_MS);
                        ICoreManagerBase.getCore(ITurnChairCore.class).queryMain();
                    }
                }
            } else if (msg.what == MSG_HIGHLIGHT_CHAIR) {
                if (chairViews[pendingHighlightIndex] != null) {
                    chairViews[pendingHighlightIndex].setSelected(false);
                }
            }
        }
    };


    /**
     * rootView must be a ViewGroup, because the hot indicator and the diamonds are added to it
     * later. betMap is stored first so the initial total and the chair bet amounts can read it.
     * The constructor ends by requesting the main state.
     */
    public SwivelChairPanel(Context context, View rootView, Map<Integer, Integer> betMap) {
        this.betMap = betMap;
        this.context = context;

        betRecyclerView = (RecyclerView) rootView.findViewById(R.id.betting_btn_list);
        clearButton = (Button) rootView.findViewById(R.id.swivelchair_clear_btn);
        // A clear is sent only when bets exist and none is pending. clearRequested stays set until
        // clearBets runs.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearRequested) {
                    return;
                }
                if (hasBetsPlaced()) {
                    clearRequested = true;
                    ICoreManagerBase.getCore(ITurnChairCore.class).bet(LoginUtil.getUid(), 2, anchorUid, null);
                }
            }
        });
        anchorNameText = (TextView) rootView.findViewById(R.id.tx_anchor_name);
        gameStateText = (TextView) rootView.findViewById(R.id.tx_game_state);
        countDownText = (TextView) rootView.findViewById(R.id.tx_game_time);
        tipContainer = (RelativeLayout) rootView.findViewById(R.id.tip_container_rl);
        tipImage = (RecycleImageView) rootView.findViewById(R.id.game_brocast_riv);
        tipText = (TextView) rootView.findViewById(R.id.game_tips_tv);
        currentBetText = (TextView) rootView.findViewById(R.id.tx_current_betting_diamond);
        // Works only because betMap was assigned above.
        totalBet = totalBetAmount();
        currentBetText.setText(TEXT_BET_PREFIX + Integer.toString(totalBet));
        betLayoutManager = new LinearLayoutManager(this.context);
        betLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotIndicatorImage = new RecycleImageView(this.context);
        int spacing = (int) DensityUtil.dpToPx(3, AppConfig.getInstance().getContext());
        betRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        betRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        betRecyclerView.setLayoutManager(betLayoutManager);
        betRecyclerView.setHasFixedSize(true);

        ImageLoader.loadImage(R.drawable.swivelchair_current_hot, hotIndicatorImage, ImageOptions.defaultOptions());

        this.rootView = rootView; // 父布局
        // Array slot i is the chair index used everywhere else. The layout ids are bound out of
        // order, so chair i is placed in the container the layout reserves for it.
        chairContainers[4] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_0);
        chairContainers[5] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_1);
        chairContainers[6] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_2);
        chairContainers[3] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_3);
        chairContainers[1] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_4);
        chairContainers[0] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_5);
        chairContainers[2] = (RelativeLayout) rootView.findViewById(R.id.chairPos_container_6);

        // Must follow the container lookups, since each chair view is added to chairContainers[i].
        createChairViews();
        hideClearButton();

        requestTurnChairState();
    }

    /**
     * Starts the same query-and-timeout cycle that the result cleanup uses. The 5000 ms delay
     * equals SPIN_DELAY_MS.
     */
    private void requestTurnChairState() {
        ICoreManagerBase.getCore(ITurnChairCore.class).queryMain();
        uiHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, 5000);
    }

    /**
     * Creates chair view i with its index and tap listener, shows seat i + 1's amount from betMap
     * if present, and attaches it to its container.
     */
    private void createChairViews() {
        for (int i = 0; i < CHAIR_COUNT; i++) {
            chairViews[i] = new SwivelChairSeatView(context, i);
            chairViews[i].setListener(chairClickListener);
            int seat = i + 1;
            if (betMap != null && betMap.size() > 0 && betMap.get(seat) != null) {
                chairViews[i].setBetMoney(betMap.get(seat));
            }
            chairContainers[i].addView(chairViews[i].getView());
        }
    }

    /**
     * Ignored while the list is disabled. Otherwise only the tapped position is marked selected,
     * its amount becomes the bet size, and every other item is unselected.
     */
    private BettingDataAdapter.OnBettingItemClickListener betItemSelectListener = new BettingDataAdapter.OnBettingItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (betListAdapter.getEnabled()) {
                int index = 0;

                for (int i = 0; i < bettingItems.size(); i++) {
                    if (index == position) {
                        selectedBetAmount = bettingItems.get(i).amount;
                        bettingItems.get(i).selected = true;
                    } else {
                        bettingItems.get(i).selected = false;
                    }
                    index++;
                }

                betListAdapter.setItems(bettingItems);
                betListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only stores the values and posts message 1. A second call before that message is handled
     * overwrites them, so both queued messages act on the newest state.
     */
    public void updateGameState(int gameState, int currentCountDown) {
        if (gameStateText == null || countDownText == null) {
            return;
        }
        this.gameState = gameState;
        this.countDown = currentCountDown;
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Returns the shared static flags to their defaults, stops the list, the animator and the
     * chair views, empties betMap, and removes every pending message and runnable so no handler
     * code touches released views.
     */
    public void release() {
        interactionEnabled = true;
        SwivelChairPanel.betSubmitted = false;

        if (betListAdapter != null) {
            betListAdapter.release();
        }

        betItemSelectListener = null;
        chairClickListener = null;

        if (slotAnimator != null) {
            slotAnimator.removeAllUpdateListeners();
            slotAnimator.end();
            slotAnimator = null;
        }

        if (betMap != null && betMap.size() > 0) {
            betMap.clear();
        }

        for (int i = 0; i < chairCount; i++) {
            if (chairViews[i] != null) {
                chairViews[i].release();
            }
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    // 隐藏撤销按钮
    public void hideClearButton() {
        if (clearButton != null) {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    // 显示撤销按钮
    public void showClearButton() {
        // Shows the button only when the user has bets, it is currently INVISIBLE, and the list is
        // enabled. betListAdapter is dereferenced here, so setBetOptions must have built it first.
        if (clearButton != null && totalBet > 0 && clearButton.getVisibility() == View.INVISIBLE && betListAdapter.getEnabled()) {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message 3 hides the tip container. hideTipRunnable clears tipShowing first, so a new tip can
     * be shown before that message is handled.
     */
    private final int MSG_HIDE_TIP = 3;
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipShowing = false;
            uiHandler.sendEmptyMessage(MSG_HIDE_TIP);
        }
    };

    // nickname,multiple,result
    public void showTip(int tipType, String nickname, int multiple, int result) {
        if (tipShowing) {
            return;
        }
        SpannableString ss = null;
        final int colorOrange = Color.rgb(0xEE, 0x69, 0x40);
        final int colorPurple = Color.rgb(0xCC, 0x00, 0xFF);

        if (tipType == TIP_INSUFFICIENT_DIAMOND) {
            final String tip = "客观,碎钻余额不足,快去完成活跃任务获得更多";
            ss = new SpannableString(tip);
            ss.setSpan(new ForegroundColorSpan(colorOrange), 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ImageLoader.loadImage(R.drawable.swivelchair_tip_1, tipImage, ImageOptions.defaultOptions());
        } else if (tipType == TIP_WINNER_REWARD) {

            // A winner tip with no nickname or a reward below 1 returns before any view changes.
            if (nickname == null || nickname.equals("") || result < 1) {
                return;
            }

            if (diamondDrawable == null) {
                diamondDrawable = context.getResources().getDrawable(R.drawable.swivelchair_blue_diamondb);
                diamondDrawable.setBounds(0, 0, diamondDrawable.getIntrinsicWidth(), diamondDrawable.getIntrinsicHeight());
            }
            if (diamondSpan == null) {
                diamondSpan = new CenteredImageSpan(diamondDrawable, 1f);
            }

            // 最多显示10个字符(中文5个)
            int maxLength = 5;
            int len = nickname.length();
            String validNickname = "";
            int display = TextWidthUtil.getDisplayWidth(nickname);
            if (display > 8) {
                if (TextWidthUtil.containsChinese(nickname)) {
                    maxLength = 5; // 最多显示中文5个
                    validNickname = nickname.substring(0, maxLength);
                }else{
                    maxLength = 10; // 英文最多显示10个
                    validNickname = nickname.substring(0, len >= maxLength ? maxLength : len);
                }
            }else{
                validNickname = nickname;
            }

            String multiplyStr = Integer.toString(result);
            // The text is "恭喜", then the name, then the middle text, a "p" placeholder and the
            // reward. The spans colour the first two characters orange and the name purple, swap
            // the "p" for the diamond image and colour the amount orange. With reward 300,
            // multiplyStr has length 3, so the "p" sits at tip.length() - 4.
            String tip = String.format("恭喜%s本轮获得%d倍返奖，赢得p%s", validNickname, multiple, multiplyStr);
            ss = new SpannableString(tip);
            ss.setSpan(new ForegroundColorSpan(colorOrange), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(colorPurple), 2, validNickname.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(colorOrange), validNickname.length() + 2, tip.length() - multiplyStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(diamondSpan, tip.length() - multiplyStr.length() - 1, tip.length() - multiplyStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(colorOrange), tip.length() - multiplyStr.length(), tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ImageLoader.loadImage(R.drawable.swivelchair_tip_2, tipImage, ImageOptions.defaultOptions());
        }
        tipText.setText(ss);
        // tipShowing is set only when the container was hidden. Text is still updated and the hide
        // timer restarted when it was already visible.
        if (tipContainer != null && tipContainer.getVisibility() == View.GONE) {
            tipShowing = true;
            tipContainer.setVisibility(View.VISIBLE);
        }
        // Removing the runnable first restarts the 5 s timer instead of stacking a second hide.
        uiHandler.removeCallbacks(hideTipRunnable);
        uiHandler.postDelayed(hideTipRunnable, 5000);
    }

    // skipSettlement 不展示结算动画 true跳过结算动画
    public void resetData2(boolean skipSettlement) {
        if (!Logger2.isRelease()) {
            Logger2.debug(this, "wwd GamePannel resetData()");
        }
        interactionEnabled = true;
        betSubmitted = false;
        countDown = 0;
        gameState = STATE_RESULT;
        this.skipSettlement = skipSettlement;
        if (skipSettlement) {  // 需要取消倒计时
            // This also drops any hideTipRunnable and query timeout. The cleanup branch still
            // hides a visible tip itself.
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Zeroed before message 1, so the cleanup shows a total of 0.
        totalBet = 0;
        ICoreManagerBase.getCore(ITurnChairCore.class).setLotteryDuration(0);
        if (slotAnimator != null && slotAnimator.isRunning()) {
            slotAnimator.removeAllUpdateListeners();
            slotAnimator.end();
            slotAnimator = null;
        }
        if (betMap != null) {
            betMap.clear();
        }
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Stores the index as given. Only spinToWinner passes it through convertSeatIndex. Settlement
     * and cleanup use it directly as an index into chairViews, chairUsers and chairContainers.
     */
    public void setWinnerIndex(int winnerChairIndex) {
        this.winnerChairIndex = winnerChairIndex;
    }

    public void setAnchorUid(String anchorUid) {
        this.anchorUid = anchorUid;
    }

    /**
     * users must not be null. A longer list is copied down to its first CHAIR_COUNT entries; a
     * shorter one is kept by reference.
     */
    public void setChairUsers(ArrayList<Map<String, String>> users) {
        if (users.size() > CHAIR_COUNT) {
            chairUsers = new ArrayList<>(users.subList(0, CHAIR_COUNT));
        } else {
            chairUsers = users;
        }
    }

    /**
     * originType 0 means the bet was accepted: the returned map replaces betMap, each seat's
     * amount is shown on chair seat - 1, and totalBet is recalculated. originType 2 shows the
     * low-balance tip. interactionEnabled is set back in every case.
     */
    public void onBettingResult(int source, int originType, Map<Integer, Integer> betMap) {
        interactionEnabled = true;
        if (originType == 0) {
            if (!Logger2.isRelease()) {
                Logger2.debug(this, "wwd BettingSuccess size=" + betMap.size());
            }
            if (this.betMap != null) {
                this.betMap.clear();
            }
            this.betMap = betMap;
            totalBet = 0;
            for (Map.Entry<Integer, Integer> value : betMap.entrySet()) {
                int seat = value.getKey();
                // Key 0 is skipped. Any other key must be a seat from 1 to 7, since seat - 1
                // indexes chairViews.
                if (seat != 0) {
                    int index = seat - 1;

                    if (chairViews[index] != null) {
                        if (!Logger2.isRelease()) {
                            Logger2.debug(this, "wwd value==" + value.getValue());
                        }
                        chairViews[index].setBetMoney(value.getValue());
                    }
                    totalBet = totalBet + value.getValue();
                }
            }
            currentBetText.setText(TEXT_BET_PREFIX + Integer.toString(totalBet));
            // Matches the 5-second rule in the handler that hides the button near the end of
            // betting.
            if (countDown > 5) {
                showClearButton();
            }
        } else if (originType == 2) {
            showTip(TIP_INSUFFICIENT_DIAMOND, "", 0, 0);
        }
    }

    // 清空投注
    public void clearBets() {
        // The core reports the amount being cleared. Clients get the sum of betMap before it is
        // emptied, so bets {1: 100, 3: 50} report 150.
        totalBet = 0;
        // 自己下注，则自己更新界面
        ICoreManagerBase.notifyClients(ITurnChairClient.class, "updateUserDiamondNumber", (long) totalBetAmount());
        // Must run after the totalBetAmount() call above has summed the map, or clients would be
        // told 0.
        if (betMap != null) {
            betMap.clear();
        }
        for (int i = 0; i < CHAIR_COUNT; i++) {
            chairViews[i].clearBetMoney();
            // 客户端是否下注标志位
            chairViews[i].setHasBet(false);
        }
        currentBetText.setText(TEXT_BET_PREFIX + Integer.toString(totalBet));
        clearRequested = false;
    }

    // 本轮中奖玩家信息
    public void setWinnerInfo(int multiple, String nickname, int amount) {
        this.winMultiple = multiple;
        winnerNickname = nickname;
        winAmount = amount;
    }

    // 跳过结算动画
    public void setSkipSettlement(boolean skipAnimation) {
        skipSettlement = skipAnimation;
    }

    // 用户余额
    public void setUserBalance(long userBalance) {
        this.userBalance = userBalance;
    }

    /**
     * Replaces betMap and sets each chair's amount from its seat. totalBet is recalculated only
     * when it was 0, so a running total is kept. For example, from 0 the map {2: 100, 5: 200}
     * shows 300. Chairs whose seat is missing keep their previous amount.
     */
    public void updateBets(Map<Integer, Integer> betMap) {
        this.betMap = betMap;
        int seat;
        int index;

        boolean testMoney = false;

        if (totalBet == 0) {
            testMoney = true;
        }

        for (int i = 0; i < CHAIR_COUNT; i++) {
            if (chairViews[i] != null) {
                if ((seat = i + 1) != 0 && betMap != null && betMap.size() > 0 && betMap.get(seat) != null) {
                    if (testMoney) {
                        totalBet = totalBet + betMap.get(seat);
                    }
                    chairViews[i].setBetMoney(betMap.get(seat));
                }
            }
        }
        if (testMoney && totalBet > 0) {
            currentBetText.setText(TEXT_BET_PREFIX + Integer.toString(totalBet));
        }
    }

    /**
     * index is a 1-based seat, and 0 does nothing. The indicator is placed from the chair
     * container's window position: up by the container's measured height, then shifted by the
     * pixel offsets. It is added to rootView the first time and only moved after that.
     */
    public void moveHotIndicator(int index) {
        if (index != 0) {
            int seat = index - 1;
            int[] location = new int[2];
            chairContainers[seat].getLocationInWindow(location);

            if (tipLayoutParams == null) {
                tipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int layoutH = chairContainers[seat].getMeasuredHeight();
            tipLayoutParams.topMargin = location[1] - layoutH + hotTopOffset;
            tipLayoutParams.leftMargin = location[0] + hotLeftOffset;

            if (((ViewGroup) rootView).indexOfChild(hotIndicatorImage) == -1) {
                ((ViewGroup) rootView).addView(hotIndicatorImage, tipLayoutParams);
            } else {
                hotIndicatorImage.setLayoutParams(tipLayoutParams);
            }

            if (hotIndicatorImage.getVisibility() == View.INVISIBLE) {
                hotIndicatorImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Free-running spin used when the winner is not yet known. It animates 0..20 over currentTime
     * seconds and moves the highlight on each new integer.
     */
    private void startSlotAnimation(int currentTime) {
        if (!Logger2.isRelease()) {
            Logger2.debug(this, "wwd slotMachineTime pre currentTime=" + currentTime + "  runTime=" + System.currentTimeMillis());
        }
        if (slotAnimator != null) {
            slotAnimator.removeAllUpdateListeners();
            slotAnimator.end();
            slotAnimator = null;
        }

        slotAnimator = ValueAnimator.ofInt(0, 20);
        slotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (slotPosition != value) {
                    slotPosition = value;
                    updateHighlight();

                    // Value 20 is step 6 (20 % 7), which updateHighlight maps to chair 1. Chair 1
                    // is therefore the one unselected 200 ms later.
                    if (slotPosition == 20) {
                        pendingHighlightIndex = 1;
                        // 延时取消第1个椅子的选中状态
                        uiHandler.sendEmptyMessageDelayed(MSG_HIGHLIGHT_CHAIR, 200);
                    }
                }
            }
        });

        // currentTime is in seconds. A value of 0 gives a zero-length run.
        slotAnimator.setDuration(currentTime * 1000);
        slotAnimator.start();
    }

    // 主播转轮，停在中奖椅子上
    public void spinToWinner(int winnerIndex) {
        if (!Logger2.isRelease()) {
            Logger2.debug(this, "wwd slotMachineTime=" + slotMachineTime + " currentCountDown=" + countDown + "  runTime=" + System.currentTimeMillis());
        }
        winnerIndex = convertSeatIndex(winnerIndex); // 数据校准索引顺序
        int lotteryDuration = ICoreManagerBase.getCore(ITurnChairCore.class).getLotteryDuration();
        // Example: countDown 4 and a lottery duration of 1500 give 2500 ms, which falls in the
        // 13-step band.
        slotMachineTime = (countDown * 1000) - lotteryDuration;  // 剩余时间
        if (!Logger2.isRelease()) {
            Logger2.debug(this, "wwd slotMachineTime=" + slotMachineTime);
        }
        if (slotMachineTime >= 500 && slotMachineTime < 3000) {
            spinStepCount = 13;
        } else if (slotMachineTime < 500) {
            spinStepCount = 6;
        } else {
            spinStepCount = 27;
        }

        if (slotAnimator != null) {
            slotAnimator.removeAllUpdateListeners();
            slotAnimator.end();
            slotAnimator = null;
        }

        // The chair lit by an earlier free-running spin is unselected at once.
        if (highlightChairIndex > -1 && highlightChairIndex < this.chairCount) {
            pendingHighlightIndex = highlightChairIndex;
            uiHandler.sendEmptyMessage(MSG_HIGHLIGHT_CHAIR);
        }

        final int endStep = spinStepCount - (this.chairCount - 1 - winnerIndex);

        if (highlightChairIndex < 0) {
            highlightChairIndex = 0;
        }

        // The start value is the current highlight index used as a step, so the spin continues
        // from around the chair already lit. The decelerate interpolator slows the last steps.
        slotAnimator = ValueAnimator.ofInt(highlightChairIndex, endStep);
        slotAnimator.setInterpolator(new DecelerateInterpolator());
        slotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (slotPosition != value) {

                    slotPosition = value;
                    updateHighlight();

                    // Both conditions hold together on the final step, by the convertSeatIndex and
                    // step-count invariant above.
                    if (slotPosition == endStep && highlightChairIndex == winnerChairIndex) {
                        if (!Logger2.isRelease()) {
                            Logger2.debug(this, "wwd SlotMachineLogic = end ");
                        }
                        uiHandler.sendEmptyMessageDelayed(MSG_SPIN_END, 200);
                    }
                }
            }
        });

        // If the lottery duration has already passed the remaining time, the whole countdown is
        // used instead.
        slotAnimator.setDuration(slotMachineTime < 0 ? countDown * 1000 : slotMachineTime);
        slotAnimator.start();
    }

    /**
     * Flight index selects the diamond view, and winnerIndex selects the chair it starts from. The
     * start point uses fixed dp offsets per chair, plus the container's window x. The view moves
     * to the target over 800 ms, and at the end it hides and clears its translation so it can fly
     * again.
     */
    private void playDiamondFly(final int index, int winnerIndex) {
        if (!Logger2.isRelease()) {
            Logger2.debug(this, "wwd playDiamondFlyAnimation() idx=" + index);
        }
        if (diamondFlyViews[index] == null) {
            diamondFlyViews[index] = new RecycleImageView(context);
            ImageLoader.loadImage(R.drawable.swivelchair_blue_diamonda, diamondFlyViews[index], ImageOptions.defaultOptions());
        }

        diamondFlyViews[index].setVisibility(View.INVISIBLE);

        if (flyLayoutParams == null) {
            flyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int[] location = new int[2];
        chairContainers[winnerIndex].getLocationInWindow(location);  // 椅子容器的左上角坐标

        int top = 0;
        int left = 0;

        // Row offset by chair index: chairs 4–6 use 96 dp, chairs 2–3 use 206 dp, and chairs 0–1
        // use 316 dp. The column offset is 58 dp for chairs 0, 1 and 3, and 8 dp for the rest.
        if (winnerIndex > 3) {
            top = 96;
        } else if (winnerIndex > 1 && (winnerIndex == 2 || winnerIndex == 3)) {
            top = 206;
        } else if (winnerIndex < 2 && (winnerIndex == 0 || winnerIndex == 1)) {
            top = 316;
        }

        if (winnerIndex == 1 || winnerIndex == 3 || winnerIndex == 0) {
            left = 58;
        } else {
            left = 8;
        }

        flyLayoutParams.topMargin = (int) DensityUtil.dpToPx(top, AppConfig.getInstance().getContext());
        flyLayoutParams.leftMargin = (int) DensityUtil.dpToPx(left, AppConfig.getInstance().getContext()) + location[0];

        if (((ViewGroup) rootView).indexOfChild(diamondFlyViews[index]) == -1) {
            ((ViewGroup) rootView).addView(diamondFlyViews[index], flyLayoutParams);
        } else {
            diamondFlyViews[index].setLayoutParams(flyLayoutParams);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Moving by the target minus the start margin lands the view on the target. For a left
        // margin of 200 px and a target of 120 px, the shift is -80 px.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(diamondFlyViews[index], "translationX", flyTargetX - flyLayoutParams.leftMargin);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(diamondFlyViews[index], "translationY", flyTargetY - flyLayoutParams.topMargin);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(800);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                diamondFlyViews[index].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                diamondFlyViews[index].setVisibility(View.INVISIBLE);
                diamondFlyViews[index].setTranslationX(0);
                diamondFlyViews[index].setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }

    // 数据校准
    private int convertSeatIndex(int seatIndex) {
        if (seatIndex == 1) {
            seatIndex = 6;
        } else if (seatIndex == 2) {
            seatIndex = 1;
        } else if (seatIndex == 3) {
            seatIndex = 5;
        } else if (seatIndex == 4) {
            seatIndex = 2;
        } else if (seatIndex == 5) {
            seatIndex = 3;
        } else if (seatIndex == 6) {
            seatIndex = 4;
        }
        return seatIndex;
    }

    /**
     * Each lap of 7 steps visits the chairs in the order 0, 2, 4, 5, 6, 3, 1. The actual selection
     * change is posted to the handler as MSG_UPDATE_HIGHLIGHT.
     */
    private void updateHighlight() {
        int step = slotPosition % CHAIR_COUNT;

        if (step == 0) {
            highlightChairIndex = step;
        } else if (step == 1) {
            highlightChairIndex = 2;
        } else if (step == 2) {
            highlightChairIndex = 4;
        } else if (step == 3) {
            highlightChairIndex = 5;
        } else if (step == 4) {
            highlightChairIndex = 6;
        } else if (step == 5) {
            highlightChairIndex = 3;
        } else if (step == 6) {
            highlightChairIndex = 1;
        }

        uiHandler.sendEmptyMessage(MSG_UPDATE_HIGHLIGHT);
    }

    /**
     * Sums every betMap value. A null or empty map gives 0.
     */
    private int totalBetAmount() {
        int total = 0;
        if (betMap != null && betMap.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : betMap.entrySet()) {
                total = total + entry.getValue();
            }
        }
        return total;
    }

    /**
     * True for any non-empty map, even one whose values are all 0.
     */
    private boolean hasBetsPlaced() {
        return betMap != null && betMap.size() > 0;
    }
}
