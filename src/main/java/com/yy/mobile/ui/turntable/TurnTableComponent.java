/*
 * Shows a bottom-anchored popup dialog with two swipeable prize pages: a coupon lottery view at
 * flipper index 0 and a turntable view at index 1. A stage presenter handles the tool bar, toasts,
 * popups and web content. show() packs the arguments, initViews reads them and wires touch
 * handling and a shared callback that forwards page events to the presenter, and setupPages picks
 * the starting page from TurnTableManager.entryInfo. currentPageIndex, the flipper's shown child
 * and the arrow states must change together, which showNextPage and showPreviousPage do. Core
 * events route lottery outcomes to the page matching cost_type, or else to the current page, and
 * pass the rest to the presenter.
 */
package com.yy.mobile.ui.turntable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.shortcutRecharge.IShortCutPayClient;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.IChannelTurntableCore;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 大转盘弹窗组件
 *
 */
public class TurnTableComponent extends BasePopupComponent {

    /**
     * Indexes into both the pages list and the flipper: 0 is the lottery view and 1 the turntable
     * view, because setupPages adds them to both in that order.
     */
    public static final int PAGE_INDEX_FIRST = 0;
    public static final int PAGE_INDEX_SECOND = 1;

    /**
     * A fling changes page only if it exceeds both limits: 120 pixels of horizontal travel and 200
     * pixels per second of horizontal speed.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MIN_VELOCITY = 200;

    /**
     * Copied from the fragment arguments in initViews. pageIndex picks the starting page only when
     * both config lists in entryInfo are non-empty.
     */
    public String filePath;
    public int fromPage;
    public int pageIndex;
    private ViewFlipper flipper;
    private View toolLayout;
    private TurntableStagePresenter toolController;
    private GestureDetector gestureDetector;

    private View leftArrow;
    private View rightArrow;

    /**
     * The page the flipper is showing. It must change in step with flipper.showNext or
     * showPrevious, or onSelected calls and event routing go to the wrong page.
     */
    private int currentPageIndex = 0;

    /**
     * Filled once by setupPages with exactly two entries, so valid indexes are 0 and 1.
     */
    private ArrayList<IFillterPage> pages = new ArrayList<IFillterPage>();
    private TurntableCallback turnTableCallback;
    /**
     * Built lazily on the first page change in each direction and reused afterwards.
     */
    private TranslateAnimation nextInAnimation;
    private TranslateAnimation nextOutAnimation;
    private TranslateAnimation prevInAnimation;
    private TranslateAnimation prevOutAnimation;
    private IChannelTurntableCore channelTurntableCore;
    private TurntableView turntableView;
    private TurntableLotteryView lotteryView;
    private DialogLinkManager dialogLinkManager;

    public TurnTableComponent() {

    }

    /**
     * Stores the arguments under the same keys that initViews reads back, so renaming a key here
     * breaks the read.
     */
    public static void show(FragmentActivity activity, String filePath, int fromPage, int pageIndex) {
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        args.putInt("fromPage", fromPage);
        args.putInt("pageIndex", pageIndex);
        ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), args,
                TurnTableComponent.class, "turntablecomponent");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the popup is hosted by TurnTableAttachedActivity, closing it also finishes that
        // activity, so no empty host is left behind.
        if(getActivity() instanceof TurnTableAttachedActivity) {
            getActivity().finish();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside cancels the dialog. The window is titleless, transparent, fullscreen
        // and anchored to the bottom.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.left_bottom_popup_scale_menu_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Landscape covers the whole screen. Portrait is full width and 360 dp tall, for example
        // 1080 px at a density of 3.0.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(360, getActivity()));
        }
        // With dimming cleared, the screen above the popup stays fully visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Used by onLottery and dismissed in onDestroy, which calls it without a null check and so
        // relies on onCreate having run.
        dialogLinkManager = new DialogLinkManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.turntable_fragment, container, false);
        initViews(v);
        return v;
    }

    public void onFullScreenChanged(boolean isFullScreen) {
        // turntableView is null before setupPages and after release, so the call is skipped then.
        if (turntableView != null) {
            turntableView.setFullScreenLayout(isFullScreen);
        }
    }

    @Override
    protected Handler getHandler() {
        return super.getHandler();
    }

    public boolean isComponentActive() {
        // Public wrapper so the callback's isPopupActive can report whether the popup is still
        // active.
        return isActive();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached first and the dialogs are closed. Both views are then released
        // and nulled, so core events arriving later fail their null checks and do nothing.
        if (toolController != null)
            toolController.detach();
        dialogLinkManager.dismissAll();
        if (turntableView != null) {
            turntableView.release();
            turntableView = null;
        }
        if (lotteryView != null) {
            lotteryView.release();
            lotteryView = null;
        }
        // Dismissal allows state loss because destruction may come after the state has been saved.
        if (isActive()) {
            dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    private void initViews(View view) {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: null path and zeros. With arguments, a
        // missing key gives an empty path or 0.
        if (bundle != null) {
            filePath = bundle.getString("filePath", "");
            fromPage = bundle.getInt("fromPage", 0);
            pageIndex = bundle.getInt("pageIndex", 0);
        }

        toolLayout = view.findViewById(R.id.turntable_tool_layout);
        // The presenter is attached to the root view before setupPages runs, so pages created
        // there can forward to it at once.
        toolController = new TurntableStagePresenter();
        toolController.attach(this, (ViewGroup) view, toolClickListener);
        leftArrow = view.findViewById(R.id.left_arrow);
        rightArrow = view.findViewById(R.id.right_arrow);
        leftArrow.setOnClickListener(arrowClickListener);
        rightArrow.setOnClickListener(arrowClickListener);
        flipper = (ViewFlipper) view.findViewById(R.id.turntable_flipper);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap calls toolClickListener with a null view, which refreshes both
                // prize panels and closes presenter popups.
                if (toolClickListener != null)
                    toolClickListener.onClick(null);
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                                   final float velocityY) {
                try {
                    // Paging is refused while either wheel is spinning or when either config list
                    // is empty. Returning true still consumes the fling. Any exception here is
                    // logged and the fling is reported as unhandled.
                    if ((turntableView != null && turntableView.getIsTurning()) || (lotteryView != null && lotteryView.getIsTurning()) ||
                            TurnTableManager.entryInfo.pageCfgs.isEmpty() || TurnTableManager.entryInfo.lotteryCfgs.isEmpty()) {
                        return true;
                    }
                    // Example: a swipe from x=400 to x=250 travels 150 px to the left, over 120,
                    // so at more than 200 px/s it shows the next page. The mirrored rightward
                    // swipe shows the previous page.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                            Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        showNextPage();
                        return true;
                    }
                    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                            Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        showPreviousPage();
                        return true;
                    }
                } catch (Exception e) {
                    Logger2.error("TurnTableComponent","onFling error");
                }
                return false;
            }
        });
        // Each touch goes first to the tool layout, so its controls still react, and then to the
        // gesture detector. Returning true keeps the flipper receiving the rest of the gesture.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (toolLayout != null) {
                    toolLayout.dispatchTouchEvent(event);
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Shared by both pages. Each method forwards to the presenter when it exists, except
        // isPopupActive, which answers from this component's own state.
        turnTableCallback = new TurntableCallback() {

            @Override
            public void openUrl(String url) {
                if (toolController != null) {
                    toolController.openUrl(url);
                }
            }

            @Override
            public void onVisibilityChanged(boolean isVisibility) {
                if (toolController != null)
                    toolController.onVisibilityChanged(isVisibility);
            }

            @Override
            public void onLotteryDone(int cost) {
                if (toolController != null)
                    toolController.onLotteryDone(cost);
            }

            @Override
            public void displayToast(String text) {
                if (toolController != null)
                    toolController.displayToast(text);
            }

            @Override
            public void dismissToast() {
                if (toolController != null)
                    toolController.dismissToast();
            }

            @Override
            public void dismissPopups() {
                if (toolController != null)
                    toolController.dismissPopups();
            }

            @Override
            public void onPageSelected(int pageIndex) {
                if (toolController != null)
                    toolController.onPageSelected(pageIndex);
            }

            @Override
            public void onConfigLoaded(int pageIndex, int turnNum, ArrayList<TurnTableEntryInfo.PageCfg> pageCfgs) {
                if (toolController != null)
                    toolController.onConfigLoaded(pageIndex, turnNum, pageCfgs);
            }

            @Override
            public void deductDiamond(long diamond) {
                if (toolController != null)
                    toolController.deductDiamond(diamond);
            }

            @Override
            public void deductLotteryNum(int deductNum) {
                if (toolController != null)
                    toolController.deductLotteryNum(deductNum);
            }

            @Override
            public boolean isPopupActive() {
                return isComponentActive();
            }

        };
        setupPages();
    }

    private void setupPages() {
        // Both views get toolClickListener and the shared callback, so taps and page events from
        // either page reach the same presenter.
        turntableView = new TurntableView(getActivity());
        turntableView.setClickCallback(toolClickListener);
        turntableView.initViews();
        turntableView.setTurnTableCommon(turnTableCallback);

        lotteryView = new TurntableLotteryView(getActivity());
        lotteryView.setClickCallback(toolClickListener);
        // Start page inside the lottery view: 2 when entryInfo has at least 10 coupons, else 0.
        // For example 12 coupons gives 2 and 9 gives 0. A null entryInfo also gives 0 here.
        int lotteryPage = (TurnTableManager.entryInfo != null && TurnTableManager.entryInfo.coupon_qty >= 10)
                ? 2 : 0;
        lotteryView.setupViews(lotteryPage);
        lotteryView.setTurnTableCommon(turnTableCallback);

        // Added in the same order to pages and flipper, so one index names the same page in both.
        pages.add(lotteryView);
        pages.add(turntableView);
        flipper.addView(lotteryView);
        flipper.addView(turntableView);
        // Kept for onFastTimes, which asks it for a new token after a successful request.
        channelTurntableCore = ICoreManagerBase.getCore(IChannelTurntableCore.class);

        // With no pageCfgs the popup stays on index 0 with both arrows disabled. With no
        // lotteryCfgs it moves to index 1, also with both arrows disabled. Otherwise pageIndex
        // decides, and a value other than 0 or 1 selects no page.
        if (TurnTableManager.entryInfo.pageCfgs.isEmpty()) {
            pages.get(PAGE_INDEX_FIRST).onSelected(PAGE_INDEX_FIRST,true);
            leftArrow.setEnabled(false);
            rightArrow.setEnabled(false);
        }else if (TurnTableManager.entryInfo.lotteryCfgs.isEmpty()) {
            // The index is raised before the matching showNext so that both agree on page 1.
            currentPageIndex++;
            pages.get(PAGE_INDEX_SECOND).onSelected(PAGE_INDEX_SECOND,true);
            flipper.showNext();
            rightArrow.setEnabled(false);
            leftArrow.setEnabled(false);
        }else if (pageIndex == PAGE_INDEX_FIRST) {
            pages.get(PAGE_INDEX_FIRST).onSelected(PAGE_INDEX_FIRST,true);
            leftArrow.setEnabled(false);
        } else if (pageIndex ==  PAGE_INDEX_SECOND) {
            currentPageIndex++;
            pages.get(PAGE_INDEX_SECOND).onSelected(PAGE_INDEX_SECOND,true);
            rightArrow.setEnabled(false);
            flipper.showNext();
        }
    }

    /**
     * Arrow clicks share the paging methods with flings, so the same guards and arrow updates
     * apply to both.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == leftArrow) {
                showPreviousPage();
            } else if (v == rightArrow) {
                showNextPage();
            }
        }
    };

    private void showNextPage() {
        // Returns when inactive, before the flipper exists, or when already on the last page,
        // where 1 + 1 >= 2.
        if (!isActive() || flipper == null || currentPageIndex + 1 >= pages.size())
            return;
        if (currentPageIndex < PAGE_INDEX_SECOND) {
            if (nextOutAnimation == null) {
                // RELATIVE_TO_SELF values are fractions of the view's own width. The outgoing page
                // slides one full width to the left over 500 ms while the incoming page enters
                // from one width to the right.
                nextOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f);
                nextOutAnimation.setDuration(500);
            }

            if (nextInAnimation == null) {
                nextInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f);
                nextInAnimation.setDuration(500);
            }

            // The index is raised before showNext and onSelected, so the newly shown page receives
            // its own index.
            currentPageIndex++;
            flipper.setInAnimation(nextInAnimation);
            flipper.setOutAnimation(nextOutAnimation);
            flipper.showNext();
            pages.get(currentPageIndex).onSelected(currentPageIndex, true);
        }
        // After moving onto the second page, only going back is offered.
        if (currentPageIndex == PAGE_INDEX_SECOND) {
            leftArrow.setEnabled(true);
            rightArrow.setEnabled(false);
        }
    }

    private void showPreviousPage() {
        if (!isActive() || flipper == null || currentPageIndex - 1 >= pages.size())
            return;
        // Mirror of showNextPage: the outgoing page slides right and the incoming page enters from
        // the left, also over 500 ms.
        if (currentPageIndex > PAGE_INDEX_FIRST) {
            if (prevOutAnimation == null) {
                prevOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f);
                prevOutAnimation.setDuration(500);
            }

            if (prevInAnimation == null) {
                prevInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f);
                prevInAnimation.setDuration(500);
            }

            currentPageIndex--;
            flipper.setInAnimation(prevInAnimation);
            flipper.setOutAnimation(prevOutAnimation);
            flipper.showPrevious();
            pages.get(currentPageIndex).onSelected(currentPageIndex, true);
        }
        // On the first page only going forward is offered. This also runs when no move happened
        // because the index was already 0.
        if (currentPageIndex == PAGE_INDEX_FIRST) {
            leftArrow.setEnabled(false);
            rightArrow.setEnabled(true);
        }
    }

    /**
     * A tap anywhere refreshes both prize panels and asks the presenter to dismiss its popups;
     * nothing happens once inactive.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isActive())
                return;
            if (turntableView != null)
                turntableView.refreshPrizePanel();
            if (lotteryView != null)
                lotteryView.refreshPrizePanel();
            if (toolController != null)
                toolController.dismissPopups();
        }
    };

    /**
     * 获取兑換單信息
     */
    @CoreEvent(value = IChannelTurntableClient.class)
    public void onQueryTurnTablePropsList(long result, Map<String, String> turntableGiftsInfo, List<Map<String, String>> allTurnTableGifts) {
        // Only a zero result updates the item bar; a failure leaves it unchanged without any
        // message.
        if (result == 0) {
            if (toolController != null) {
                toolController.updateItemBar(result, turntableGiftsInfo, allTurnTableGifts);
            }
        }
    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onFastTimes(int result, int fastTimes, int moneyNum, int costType) {
        // The debug check avoids building the log string when debug logging is off.
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("dev", "Turntable fast_times=" + fastTimes +
                    ", money_num=" + moneyNum + ", cost_type=" + costType + ", resutl=" + result);
        }
        // On success a token query is always sent. Only cost type 20 also overwrites fast_times
        // and money_num in the shared entryInfo with the server values.
        if (result == 0) {
            if (channelTurntableCore != null)
                channelTurntableCore.queryTurnTableToken();
            if (20 == costType) { //大转盘
                TurnTableManager.entryInfo.fast_times = fastTimes;
                TurnTableManager.entryInfo.money_num = moneyNum;
            }
        } else {
            // On failure a toast is shown, then the page state is reset. Type 20 resets the
            // turntable view and type 10 the lottery view; any other type resets whichever page is
            // current, identified with instanceof.
            if (toolController != null) {
                toolController.displayToast("抽奖失败，再试试吧！");
            }
            if (20 == costType && turntableView != null) //大转盘
                turntableView.onLotteryStateReset(result, fastTimes, moneyNum, costType);
            else if (10 == costType && lotteryView != null) {//抽奖券
                lotteryView.onRequestReset(result, fastTimes, moneyNum, costType);
            } else if (currentPageIndex < pages.size()) {
                IFillterPage page = pages.get(currentPageIndex);
                if (page instanceof TurntableView && turntableView != null) {
                    turntableView.onLotteryStateReset(result, fastTimes, moneyNum, costType);
                } else if (page instanceof TurntableLotteryView && lotteryView != null) {
                    lotteryView.onRequestReset(result, fastTimes, moneyNum, costType);
                }
            }
        }
    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onLottery(TurnTableLotteryResult lotteryResult) {
        // A null result is ignored entirely, and the presenter is not told either.
        if (lotteryResult != null) {
            if (!Logger2.isDebugDisabled())
                Logger2.debug("dev", "Turntable lotteryResult=" + lotteryResult.toString());
            // Same routing as onFastTimes: type 20 goes to the turntable view, type 10 to the
            // lottery view, and anything else to the current page.
            if (lotteryResult.cost_type == 20 && turntableView != null) {
                turntableView.onLotteryResult(lotteryResult);
            }
            else if (lotteryResult.cost_type == 10 && lotteryView != null) {
                lotteryView.onLotteryResult(lotteryResult);
            }
            else if (currentPageIndex < pages.size()) {
                IFillterPage page = pages.get(currentPageIndex);
                if (page instanceof TurntableView && turntableView != null) {
                    turntableView.onLotteryResult(lotteryResult);
                } else if (page instanceof TurntableLotteryView && lotteryView != null) {
                    lotteryView.onLotteryResult(lotteryResult);
                }
            }
            // The presenter gets every non-null result, success or failure, after the page has
            // handled it.
            if (toolController != null) {
                toolController.onLotteryResult(lotteryResult);
            }
            // Nonzero codes: 2 opens an OK/cancel dialog whose OK asks the presenter to open the
            // recharge page, 12 opens an OK-only dialog, 1, 3, 4 and 7 show their own short
            // toasts, and any other code shows the default toast.
            if (lotteryResult.result != 0) {
                if(lotteryResult.result == 2) {
                    dialogLinkManager.showOkCancelDialog("您的红钻不足，请先兑换",
                            "兑换", "取消", true, true,
                            new DialogLinkManager.OkCancelDialogListener() {

                                @Override
                                public void onOk() {
                                    if (toolController != null) {
                                        toolController.openRechargePage();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else if (lotteryResult.result == 12) {
                    dialogLinkManager.showOkDialog("抽奖券不足", "确定", true, true, null);
                } else {
                    // Each switch branch assigns a toast, so show is always reached for these
                    // codes.
                    Toast toast = null;
                    switch (lotteryResult.result) {
                        case 1:
                            toast = Toast.makeText(getContext(), "服务器配表未加载完成", Toast.LENGTH_SHORT);
                            break;
                        case 3:
                            toast = Toast.makeText(getContext(), "数据库错误", Toast.LENGTH_SHORT);
                            break;
                        case 4:
                            toast = Toast.makeText(getContext(), "SSDB数据库错误", Toast.LENGTH_SHORT);
                            break;
                        case 7:
                            toast = Toast.makeText(getContext(), "休息，休息，休息一下，太快了呢。 ", Toast.LENGTH_SHORT);
                            break;
                        default:
                            toast = Toast.makeText(getContext(), "服务器请求超时", Toast.LENGTH_SHORT);
                    }
                    if(toast != null)
                        toast.show();
                }
            }
        }
    }

    @CoreEvent(value = IPayClient.class)
    public void onQueryRedDiamondAmount(boolean isSuccess, long amount) {
        // Pay amount updates reach the presenter only while the popup is active.
        if (isActive() && toolController != null)
            toolController.updateProgress(isSuccess, amount);

    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onJsCallCloseWeb() {
        if (isActive() && toolController != null) {
            // When the page's web content is closed, the presenter refreshes its panels, but only
            // while active.
            toolController.refreshPanels();
        }
    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onLeaveTurnTable() {
        // Releases the turntable view and dismisses the popup if active. If turntableView is
        // already null, for example after a kick-off, the event does nothing.
        if (turntableView != null) {
            turntableView.release();
            turntableView = null;
            if (isActive()) {
                dismissAllowingStateLoss();
            }
        }
    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onUpdateLottery() {
        if (isActive() && toolController != null && TurnTableManager.entryInfo != null) {
            // Pushes the current coupon count from entryInfo to the presenter, but only while
            // active.
            toolController.setLotteryNum(TurnTableManager.entryInfo.coupon_qty);
        }
    }

    @CoreEvent(value = IAuthClient.class)
    public void onKickOff(byte[] additionalInfo, int kickOffReason) {
        // Kick-off is handled like leaving: release the turntable view, null it, and dismiss if
        // still active.
        if (turntableView != null) {
            turntableView.release();
            turntableView = null;
            if (isActive()) {
                dismissAllowingStateLoss();
            }
        }
    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onQueryTurnTableWinBroadcast(long result, Map<String, String> recordInfo, List<Map<String, String>> winMapList) {
        if (isActive() && toolController != null) {
            // Win records and broadcast data go to the presenter unchanged.
            toolController.onLotteryRecords(result, recordInfo, winMapList);
        }
    }

    @CoreEvent(value = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState) {
        // Only the turntable view is told about network state changes.
        if (isActive() && turntableView != null) {
            turntableView.onNetworkStateChanged(oldState, newState);
        }
    }

    @CoreEvent(value = IShortCutPayClient.class)
    public void refreshWebByShortCutPay() {
        // After a shortcut payment the presenter reloads its web view, but only while active.
        if (isActive() && toolController != null) {
            toolController.reloadWebView();
        }
    }
}
