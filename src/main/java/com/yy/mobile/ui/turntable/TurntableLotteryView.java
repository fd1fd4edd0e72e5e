/*
 * Draws a lottery turntable by stacking several children inside this RelativeLayout: an inflated
 * background layout, a page selection bar, a prize panel, a rotating pointer, a centre start
 * button and its label. setupViews must run first. It builds every child from
 * TurnTableManager.entryInfo.lotteryCfgs, loads the selected page and starts a background thread
 * that steps the pointer at a fixed interval. Tapping the button sends a draw query through
 * IChannelTurntableCore and sets a request lock. onLotteryResult then starts the pointer and sets
 * where it stops. The pointer's turn-state callback re-enables the button, opens the stored banner
 * and clears the lock. release stops the thread and drops the children and callbacks.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.turntable.core.IChannelTurntableCore;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.turntable.listener.TurnListener;
import com.yy.mobile.ui.turntable.listener.TurntableSelectListener;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IConnectivityCore;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class TurntableLotteryView extends RelativeLayout implements IFillterPage {
    private RefreshThread refreshThread;
    private PrizePanel prizePanel;
    /**
     * Volatile because RefreshThread reads it from its own thread while release sets it to null on
     * the caller's thread.
     */
    private volatile TurntablePointer pointer;
    private ImageView startButton;
    /**
     * Target period in milliseconds of one rotate step. setupViews sets it to 68 on a single-core
     * device and to 30 otherwise, roughly 15 or 33 steps per second.
     */
    private int refreshIntervalMs = 30;

    private TurnListener turnListener;
    /**
     * Mirrors the last state the pointer reported through turnListener. onLotteryResult reads it
     * so a second result cannot restart a spin already in progress.
     */
    private boolean isTurning;
    /**
     * Lock set when a draw query is sent. It is cleared when the spin stops, on a failed result,
     * in onRequestReset and on a connectivity change. While it is set, clicks on the select bar
     * are disabled.
     */
    private boolean isRequesting;//是否正在请求

    /**
     * 当前玩法的索引
     */
    private int currentPageIndex = 0;
    /**
     * Banner of the latest result. It is opened through the callback when the pointer next stops,
     * and only if it is non-empty.
     */
    private String banner = "";
    private Context context;
    public TurntableCallback turnTableCallback;
    private ViewGroup mainLayout;
    private TextView buttonText;
    /**
     * Used for both the width and the height of the start button. At a density factor of 3 this
     * gives a 330 px square.
     */
    private final int buttonSizeDp = 110;//摇奖按钮对应的Dp
    private TurntableSelectBar selectBar;

    private TurntableSelectListener selectListener;
    public View.OnClickListener clickCallback;//外部点击事件回调

    public void setClickCallback(View.OnClickListener eventCallback) {
        this.clickCallback = eventCallback;
    }

    public TurntableLotteryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // If startButton is still null, meaning setupViews has not built it, the state change is
        // dropped entirely. Otherwise the flag is stored at once, and the view changes are posted
        // to the button so they run on the UI thread.
        this.turnListener = new TurnListener() {
            @Override
            public void onTurnStateChanged(boolean turning) {
                if (startButton == null) {
                    return;
                }
                TurntableLotteryView.this.isTurning = turning;
                startButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pointer != null) {
                            // While turning, the button is disabled and the pointer is drawn on a
                            // hardware layer. When the spin ends, the layer is removed, the banner
                            // is opened, the callback is told the draw is done and the request
                            // lock is released.
                            if (isTurning) {
                                startButton.setEnabled(false);
                                buttonText.setText("抽奖中");
                                pointer.setLayerType(LAYER_TYPE_HARDWARE, null);
                            } else {
                                startButton.setEnabled(true);
                                buttonText.setText("点击\n抽奖");
                                pointer.setLayerType(LAYER_TYPE_NONE, null);
                                if(!StringUtil.isEmpty(banner)){
                                    reportBanner(banner);
                                }
                                if(turnTableCallback != null){
                                    turnTableCallback.onLotteryDone(10);
                                }
                                // The lock is released only here, at the end of a spin, so a new
                                // query cannot go out while the pointer is still moving.
                                isRequesting = false;
                            }
                            if (selectBar != null) {
                                // Page switching is blocked for as long as the pointer turns.
                                selectBar.clickDisabled = isTurning;
                            }
                        }
                        // Sent on every state change, even when the pointer is already null.
                        if (turnTableCallback != null) {
                            turnTableCallback.onVisibilityChanged(isTurning);
                        }
                    }
                });

            }

        };

        // On a page change from the bar, the index is recorded and the page images are reloaded.
        // The outer click callback then receives a null view.
        this.selectListener = new TurntableSelectListener() {
            @Override
            public void onPageSelected(int curIndex) {
                currentPageIndex = curIndex;
                loadPage(curIndex);
                if (clickCallback != null) {
                    clickCallback.onClick(null);
                }
            }
        };

        this.context = context;
    }

    public TurntableLotteryView(Context context) {
        super(context);
        this.turnListener = new TurnListener() {

            @Override
            public void onTurnStateChanged(boolean turning) {
                if (startButton == null) {
                    return;
                }
                TurntableLotteryView.this.isTurning = turning;
                startButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pointer != null) {
                            if (isTurning) {
                                startButton.setEnabled(false);
                                buttonText.setText("抽奖中");
                                pointer.setLayerType(LAYER_TYPE_HARDWARE, null);
                            } else {
                                startButton.setEnabled(true);
                                buttonText.setText("点击\n抽奖");
                                pointer.setLayerType(LAYER_TYPE_NONE, null);
                                if(!StringUtil.isEmpty(banner)){
                                    reportBanner(banner);
                                }
                                if(turnTableCallback != null){
                                    turnTableCallback.onLotteryDone(10);
                                }
                                isRequesting = false;
                            }
                            if (selectBar != null) {
                                selectBar.clickDisabled = isTurning;
                            }
                        }
                        if (turnTableCallback != null) {
                            turnTableCallback.onVisibilityChanged(isTurning);
                        }
                    }
                });

            }

        };

        this.selectListener = new TurntableSelectListener() {
            @Override
            public void onPageSelected(int curIndex) {
                currentPageIndex = curIndex;
                loadPage(curIndex);
                if (clickCallback != null) {
                    clickCallback.onClick(null);
                }
            }
        };

        this.context = context;
    }

    /**
     * 初始布局
     */
    public void setupViews(int pageIndex) {
        //一个可用玩法都没有，则不显示
        if(TurnTableManager.entryInfo.lotteryCfgs.size() == 0){
            // With no configured modes nothing is built, so the children stay null and the refresh
            // thread is never started.
            return;
        }

        // 单核设备降低刷新频率
        if (getNumCores() == 1) {
            // For example, one core found gives a 68 ms step period; two or more give 30 ms.
            this.refreshIntervalMs = 68;
        } else {
            this.refreshIntervalMs = 30;
        }

        //1、先根据横竖屏状态使用不同布局参数初始布局
        mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.turntable_main, null);
        // Landscape fills the parent. Portrait uses a fixed 360 dp height, which is 1080 px at a
        // density factor of 3.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏水平居中
            LayoutParams lLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainLayout.setLayoutParams(lLayoutParams);
        } else {//竖屏水平居中+高度设置
            LayoutParams lLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) dpToPx(360, getContext()));
            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainLayout.setLayoutParams(lLayoutParams);
        }
        addView(mainLayout);

        //2、设置Bar条
        selectBar = new TurntableSelectBar(context);
        selectBar.setPageData(10, TurnTableManager.entryInfo.lotteryCfgs);
        selectBar.setClickCallBack(clickCallback);

        // The bar settles the actual selected index, which is read back from it further down
        // rather than reusing pageIndex.
        selectBar.setupBar(pageIndex);

        LayoutParams  lcParams = new LayoutParams((int)dpToPx(350,context), (int)dpToPx(35,context));
        lcParams.addRule(CENTER_HORIZONTAL);
        // The bar is 350 by 35 dp, placed 270 dp below the top.
        lcParams.topMargin = (int) dpToPx(270, context);

        addView(selectBar, lcParams);

        selectBar.setSelectListener(selectListener);


        //3、设置奖项显示面板
        prizePanel = new PrizePanel(context);
        prizePanel.setParentView(this);
        LayoutParams prizePanelParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prizePanelParams.topMargin = (int) dpToPx(53, getContext());
        prizePanel.setCfgs(TurnTableManager.entryInfo.lotteryCfgs);
        prizePanel.setClickCallBack(clickCallback);
        addView(prizePanel, prizePanelParams);

        //4、设置指针
        pointer = new TurntablePointer(context);
        // This listener is the only route by which spin start and stop reach this view.
        pointer.setTurnListener(this.turnListener);
        addView(pointer);

        //5、设置摇奖按钮(居中摇奖按钮)
        startButton = new ImageView(context);
        startButton.setImageResource(R.drawable.lucky_btn_selector);
        // The button is 110 dp square with a 100 dp top margin, so it spans 100 to 210 dp. The
        // label placed 139 dp from the top falls inside that span.
        LayoutParams  params = new LayoutParams((int)dpToPx(buttonSizeDp,getContext()),(int)dpToPx(buttonSizeDp,getContext()));
        params.addRule(CENTER_HORIZONTAL);
        params.topMargin = (int) dpToPx(100, getContext());
        addView(startButton, params);
        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is ignored unless a callback is set and it reports its popup as
                // active.
                if (turnTableCallback == null || !turnTableCallback.isPopupActive()) {
                    return;
                }
                // When offline only a toast is shown and the lock stays untouched, so the user can
                // tap again.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.str_network_not_capable, Toast.LENGTH_SHORT).show();
                } else {
                    // The outer callback hears every online tap, even one rejected by the lock
                    // below.
                    if (clickCallback != null) {
                        clickCallback.onClick(v);
                    }
                    // Only one query may be outstanding. The lock is set whether or not a core
                    // exists and the index is in range.
                    if (!isRequesting) {
                        if (ICoreManagerBase.getCore(IChannelTurntableCore.class) != null) {
                            if(currentPageIndex < TurnTableManager.entryInfo.lotteryCfgs.size()){
                                // Sends the times and cost of the current page's config, along
                                // with 10.
                                ICoreManagerBase.getCore(IChannelTurntableCore.class).
                                        queryFastTimes(TurnTableManager.entryInfo.lotteryCfgs.get(currentPageIndex).times, TurnTableManager.entryInfo.
                                                        lotteryCfgs.get(currentPageIndex).cost,
                                                10);
                            }
                        }
                        isRequesting = true;
                        if (selectBar != null) {
                            selectBar.clickDisabled = isRequesting;
                        }
                    }
                }
            }

        });


        //6、设置摇奖按钮文案
        buttonText = new TextView(context);
        // Two lines, because the idle label contains a line break.
        buttonText.setLines(2);
        buttonText.setTextColor(Color.parseColor("#ffffff"));
        buttonText.setTextSize(12);
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setClickable(false);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.topMargin = (int) dpToPx(139, getContext());
        addView(buttonText, params);

        //加载当前选择的页面
        currentPageIndex = selectBar.getCurPageIndex();
        loadPage(currentPageIndex);

        // Started last, so the thread's first step already sees a pointer.
        startRefresh();

    }

    /**
     * 加载某个玩法页，注意此时需要用到pageIndex
     *
     * @param pageIndex 页面索引，索引顺序
     */
    private void loadPage(int pageIndex) {
        // An index beyond the config list is ignored. Image paths are built by prefixing
        // entryInfo.filePath to the file names in the config.
        if (pageIndex < TurnTableManager.entryInfo.lotteryCfgs.size()){
            //1、设置背景图
            RecycleImageView backGround = (RecycleImageView) mainLayout.findViewById(R.id.stage_bg);
            ImageLoader.loadImage(backGround, TurnTableManager.entryInfo.filePath+TurnTableManager.entryInfo.
                    lotteryCfgs.get(pageIndex).backupground, 0);

            //2、转盘背景
            RecycleImageView turnTableBack = (RecycleImageView) mainLayout.findViewById(R.id.turntable_bg);
            ImageLoader.loadImage(turnTableBack, TurnTableManager.entryInfo.filePath+TurnTableManager.entryInfo.
                    lotteryCfgs.get(pageIndex).turntable, 0);
            //3、设置指针所用Cfg
            if(pointer != null) {
                // Gives the pointer the config of the chosen page.
                pointer.setPageCfg(TurnTableManager.entryInfo.lotteryCfgs.get(pageIndex));
            }
            //4、设置奖项文字
            if (prizePanel != null){
                prizePanel.setPageIndex(pageIndex);
            }
            //5、设置按钮文字
            if (buttonText != null){
                // A page switch puts the label back to its idle text.
                buttonText.setText("点击\n抽奖");
            }
            //6、回调
            if(turnTableCallback != null){
                turnTableCallback.onPageSelected(pageIndex);
            }
        }
    }

    public void startRefresh() {

        // A Java Thread cannot be started twice, so a stopped one is replaced. A running one is
        // left alone, so repeated calls never start a second loop.
        if (this.refreshThread == null) {
            this.refreshThread = new RefreshThread();
            // Set before start so the loop does not exit on its first check.
            this.refreshThread.running = true;
            this.refreshThread.start();
        } else if (!this.refreshThread.running) {
            // 线程只能启动一次，重新创建
            this.refreshThread = new RefreshThread();
            this.refreshThread.running = true;
            this.refreshThread.start();
        }


    }

    public void stopRefresh() {

        if (refreshThread != null) {
            // Only clears the flag without joining. The thread exits after its current step or
            // sleep.
            refreshThread.running = false;
        }

    }

    /**
     * 设置回调
     */
    public void setTurnTableCommon(TurntableCallback turnCallback) {
        this.turnTableCallback = turnCallback;
    }



    /**
     * 收到抽奖请求失败时的回调，去除请求锁，可重新抽奖
     */
    public void onRequestReset(int requestId, int seq, int resultCode, int reward_map) {
        // Clears the lock and re-enables bar clicks without touching the pointer.
        isRequesting = false;
        if(selectBar != null){
            selectBar.clickDisabled = isRequesting;
        }
    }

    /**
     * 收到抽奖结果后调用
     */
    public void onLotteryResult(TurnTableLotteryResult lotteryResult) {
        // A null result, or a result arriving after release has nulled the pointer, is ignored.
        if (lotteryResult == null || pointer == null) {
            return;
        }
        // Result 0 is the success path. The spin starts only if this view sent the query and is
        // not already turning. The current page's times are then deducted through the callback.
        if (lotteryResult.result == 0) {
            if (isRequesting && !isTurning) {
                pointer.startRotate();
            }
                if (turnTableCallback != null) {
                    if(currentPageIndex < TurnTableManager.entryInfo.lotteryCfgs.size()){
                        turnTableCallback.deductLotteryNum(TurnTableManager.entryInfo.lotteryCfgs.get(currentPageIndex).times);
                    }
                }
        } else {
            // Any non-zero result frees the lock so the user can retry.
            isRequesting = false;
            if (selectBar != null) {
                selectBar.clickDisabled = isRequesting;
            }
        }

        //保存走马灯地址
        banner = lotteryResult.banner;

        ///设置摇奖数据
        if (lotteryResult.showId - 1 >= 0) {//showId为0时不设置停止位置
            setStopRotate(lotteryResult.showId - 1);
        }
        // The reward map goes to the pointer on every result, even a failed one.
        pointer.setRewardCount(lotteryResult.reward_map);
    }

    /**
     * 设置中奖属性
     *
     * @param stopWhere
     */
    public void setStopRotate(int stopWhere) {
        // Does nothing before setupViews or after release.
        if (pointer != null) {
            pointer.setStopRotate(stopWhere);
        }
    }

    /**
     * Steps the pointer in a loop until running is cleared, sleeping away whatever is left of each
     * period.
     */
    private class RefreshThread extends Thread {

        public volatile boolean running;

        @Override
        public void run() {
            try {
                while (running) {

                    // Times one doRotate. With a 30 ms period and a 12 ms step it sleeps 18 ms. A
                    // step of 30 ms or more loops again at once. A negative difference, from the
                    // clock moving backwards, also skips the sleep.
                    long time = System.currentTimeMillis();
                    if (pointer != null)
                        pointer.doRotate();
                    time = System.currentTimeMillis() - time;
                    if (time < 0) {
                        continue;
                    }
                    if (time >= refreshIntervalMs) {
                        continue;
                    }

                    // An interrupt during the sleep lands in the catch below and ends the loop.
                    Thread.sleep(refreshIntervalMs - time);

                }
            } catch (Throwable e) {
                // Any throwable from doRotate or the sleep ends the thread after being logged.
                Log.e("TurntableLotteryView", "Empty Catch on run", e);
            }
        }

    }


    //回收等清理操作
    public void release() {
        // The thread is stopped before the pointer is nulled. The volatile pointer lets a step
        // that is still in flight see null and skip doRotate.
        stopRefresh();
        refreshThread = null;
        if (prizePanel != null) {
            prizePanel.release();
            prizePanel = null;
        }
        if (pointer != null) {
            pointer.release();
            pointer = null;
        }
        if (selectBar != null){
            selectBar.release();
        }

        context = null;
        // Detaches every child, including the inflated main layout.
        removeAllViews();

        turnTableCallback = null;
        clickCallback = null;
    }


    public float dpToPx(float dp, Context context) {
        // Scales dp by densityDpi over the 160 dpi baseline. At 480 dpi the factor is 3, so 110 dp
        // becomes 330 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * 获取手机设置的手机cpu数量
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // Any exception yields 1 core. A null listing also ends up here, through the
        // NullPointerException it causes on files.length.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    //玩法选择回调

    @Override
    public void onSelected(int position, boolean isSelected) {
        // Acts only on selection. The callback receives position, while the page reloaded is
        // currentPageIndex.
        if (isSelected) {
            if (turnTableCallback != null) {
                turnTableCallback.onConfigLoaded(10, position, TurnTableManager.entryInfo.lotteryCfgs);
            }
            loadPage(currentPageIndex);
        }
    }

    public void onSelectedPage(int pageIndex) {

    }

    public void setPageIndex(int pageIndex) {

    }

    /**
     * 关闭奖项面板的提示
     */
    public void refreshPrizePanel() {
        if (prizePanel != null) {
            // Hides the prize panel's tip; does nothing after release.
            prizePanel.hideTip();
        }
    }

    /**
     * 上报新的走马灯地址
     * @param bannerUrl
     */
    private void reportBanner(String bannerUrl){
        if(turnTableCallback != null){
            // The banner is handed to the callback to open; without a callback it is dropped.
            turnTableCallback.openUrl(bannerUrl);
        }
    }

    /**
     * 网络不是不可用状态时重置请求状态(网络监听)
     * @param beforeState
     * @param afterState
     */
    public void onConnectivityChanged(IConnectivityCore.ConnectivityState beforeState, IConnectivityCore.ConnectivityState afterState) {
        // Any state other than NetworkUnavailable clears the lock and re-enables bar clicks.
        if (afterState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            isRequesting = false;
            if (selectBar != null) {
                selectBar.clickDisabled = isRequesting;
            }
        }
    }

    /**
     * 设置是否全屏（横屏影响）
     * @param fullScreen
     */
    public void setFullScreen(boolean fullScreen) {
        // Uses the same two layouts setupViews picks by orientation: full screen matches
        // landscape, otherwise the height is fixed at 360 dp. Does nothing before setupViews.
        if(mainLayout != null){
            if(fullScreen){
                LayoutParams lLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mainLayout.setLayoutParams(lLayoutParams);
            } else {
                LayoutParams lLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) dpToPx(360, getContext()));
                lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mainLayout.setLayoutParams(lLayoutParams);
            }
        }
    }


    /**
     * Reflects the last state reported by the pointer, not whether a query is pending.
     */
    public boolean getIsTurning(){
        return isTurning;
    }
}
