/*
 * Runs the turntable stage UI inside a TurnTableComponent. attach builds the child views (close
 * and out buttons, header lottery panel, free-count view, item bar, inline toast, web-view group)
 * into the stage root and starts a delayed gift-list query. detach releases them and cancels the
 * runnables posted on the component's Handler. In between, the TurntableCallback methods and
 * public update methods pass lottery results, balances, config and page changes to the child
 * views, most of them null-checking their target. Paths, URLs and the first_lottery flag are read
 * from the shared TurnTableManager.entryInfo.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.turntable.core.IChannelTurntableCore;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo.PageCfg;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.turntable.listener.ComposeListener;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.MarqueeLayout;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.gift.GiftConfigParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TurntableStagePresenter implements TurntableCallback {
    private TurnTableComponent turntableComponent;
    private TextView headerTipsText;
    private View closeButton;
    private RecycleImageView outButton;
    private TextView toastText;
    /**
     * Posted by showToast two seconds out and removed by hideToast and detach.
     */
    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            hideToast();
        }
    };
    private ViewGroup headerTipsLayout;
    private TurntableWebViewHolder webPanel;
    private MarqueeLayout marqueeLayout;
    private TurntableMarqueeView lotteryPanel;
    private TurnTableFreeView freeView;
    private TurntableItemBar itemBar;
    public OnClickListener clickListener;
    /**
     * Last page index passed to onPageSelected, used to pick the PageCfg for the free view.
     */
    private int pageIndex;
    /**
     * Set from the freeCost argument of onConfigLoaded and compared with 10 in
     * onVisibilityChanged.
     */
    private int consType;
    private ArrayList<PageCfg> pageCfgs;
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses only while the component reports itself active.
            if (turntableComponent != null && turntableComponent.isComponentActive()) {
                turntableComponent.dismissAllowingStateLoss();
            }
        }
    };
    // Polls the turntable state and reschedules itself every 40 seconds while attached.
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run asks the core to query the gift list. It reposts itself only while
            // turntableComponent is set, and detach both clears that field and removes any pending
            // run.
            IChannelTurntableCore core = ICoreManagerBase.getCore(IChannelTurntableCore.class);
            core.queryTurnTableGiftList();
            if (turntableComponent != null) {
                turntableComponent.getHandler().postDelayed(this, 40000L);
            }
        }
    };
    private ComposeListener composeListener = new ComposeListener() {
        @Override
        public void onComposeResult(int composeNum, int finalChipNum, int finalChipNoId) {
            String messager = "";
            String finalChipName = "";
            // If the chip id has no gift item, or its name is null or empty, the message uses a
            // fixed fallback name instead.
            if (GiftConfigParser.getInstance().getGiftItem(finalChipNoId) != null) {
                finalChipName = GiftConfigParser.getInstance().getGiftItem(finalChipNoId).name;
            }
            // The message puts composeNum on the first line, then the chip name, "*" and
            // finalChipNum on a second line.
            messager = messager + "抽中" + composeNum + "个碎片\n自动合成" + ((finalChipName == null || "".equals(finalChipName)) ? "大礼物" : finalChipName) + "*" + finalChipNum;
            freeView.showMessage(messager);
        }
    };

    public void attach(final TurnTableComponent component, ViewGroup stageRootView, final OnClickListener listener) {
        this.turntableComponent = component;
        this.clickListener = listener;
        // The stage background comes from the first page config and is skipped when there are no
        // pages.
        if (!TurnTableManager.entryInfo.pageCfgs.isEmpty()) {
            ImageLoader.loadImage((RecycleImageView) stageRootView.findViewById(R.id.stage_bg), TurnTableManager.entryInfo.filePath + TurnTableManager.entryInfo.pageCfgs.get(0).backupground, 0);
        }
        this.closeButton = stageRootView.findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(this.closeClickListener);
        this.headerTipsLayout = (ViewGroup) stageRootView.findViewById(R.id.header_tips_layout);
        this.marqueeLayout = (MarqueeLayout) stageRootView.findViewById(R.id.layout_marquee);
        this.headerTipsText = (TextView) stageRootView.findViewById(R.id.header_tips_txt);
        this.outButton = (RecycleImageView) stageRootView.findViewById(R.id.out_btn);
        TextView outText = (TextView) stageRootView.findViewById(R.id.out_name_txt);
        // The out icon is loaded only for a non-empty address, with R.drawable.rule_btn_normal
        // passed as the default image.
        if (!StringUtil.isNullOrEmpty(TurnTableManager.entryInfo.out_icon)) {
            ImageLoader.loadImageWithOptions(TurnTableManager.entryInfo.out_icon, this.outButton, ImageOptions.defaultOptions(), R.drawable.rule_btn_normal);
        }
        if (!StringUtil.isNullOrEmpty(TurnTableManager.entryInfo.out_name)) {
            outText.setText(TurnTableManager.entryInfo.out_name);
        }
        // The outer listener is told first, and the web panel then opens out_url if one is set.
        this.outButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (!StringUtil.isNullOrEmpty(TurnTableManager.entryInfo.out_url)) {
                    openUrl(TurnTableManager.entryInfo.out_url);
                }
            }
        });
        this.lotteryPanel = new TurntableMarqueeView(this.turntableComponent.getActivity());
        View wgetView = this.lotteryPanel.getView();
        // The panel keeps its space in the header.
        wgetView.setVisibility(View.INVISIBLE);
        addHeaderView(wgetView);
        // In first-lottery mode the tip is shown and polling does not start. Otherwise the first
        // query runs after 200 ms and then every 40 s.
        if (TurnTableManager.entryInfo.first_lottery != 1) {
            this.turntableComponent.getHandler().postDelayed(this.refreshRunnable, 200L);
        } else {
            showFirstLotteryTip();
        }
        this.freeView = new TurnTableFreeView(this.turntableComponent.getContext());
        this.freeView.setClickCallBack(listener);
        LayoutParams freeViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels; at density 2.0, 30 dp becomes 60 px.
        freeViewParams.topMargin = DensityUtil.dip2px(this.turntableComponent.getContext(), 30.0f);
        freeViewParams.leftMargin = DensityUtil.dip2px(this.turntableComponent.getContext(), 16.0f);
        // This id is what the toast's BELOW rule refers to, so the free view needs it to position
        // the toast.
        this.freeView.setId(R.id.truntable_freecout_layout);
        stageRootView.addView(this.freeView, freeViewParams);
        this.itemBar = new TurntableItemBar(this.turntableComponent.getContext(), stageRootView);
        this.itemBar.setClickCallBack(listener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this.turntableComponent.getContext(), 35.0f));
        // Pins the item bar to the stage bottom.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DensityUtil.dip2px(this.turntableComponent.getContext(), 10.0f);
        this.itemBar.setComposeListener(this.composeListener);
        // The outer listener is notified before the recharge page opens in the web panel.
        this.itemBar.setRechargeClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                openRechargePage();
            }
        });
        this.itemBar.setFromPage(this.turntableComponent.fromPage);
        stageRootView.addView(this.itemBar, params);
        this.toastText = new TextView(this.turntableComponent.getContext());
        this.toastText.setBackgroundColor(Color.parseColor("#dfdde1"));
        this.toastText.setTextColor(Color.parseColor("#291130"));
        this.toastText.setTextSize(11.0f);
        // The toast padding is scaled with the application context rather than the component's
        // context.
        Context context = AppConfig.getInstance().getAppContext();
        this.toastText.setPadding(DensityUtil.dip2px(context, 20.0f), DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 20.0f), DensityUtil.dip2px(context, 5.0f));
        this.toastText.setGravity(Gravity.CENTER);
        this.toastText.setId(R.id.turntable_toast_tv);
        this.toastText.setVisibility(View.INVISIBLE);
        LayoutParams paramsToast = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the toast below the free-count view.
        paramsToast.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsToast.addRule(RelativeLayout.BELOW, R.id.truntable_freecout_layout);
        paramsToast.leftMargin = DensityUtil.dip2px(context, 20.0f);
        paramsToast.rightMargin = DensityUtil.dip2px(context, 20.0f);
        stageRootView.addView(this.toastText, paramsToast);
        RelativeLayout webRoot = new RelativeLayout(this.turntableComponent.getContext());
        // The full-size web group is added last, so it draws above the earlier
        // children when shown.
        webRoot.setVisibility(View.GONE);
        webRoot.setId(R.id.turntable_webview_group);
        stageRootView.addView(webRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The web panel draws into webRoot and shows fragments through the component's child
        // fragment manager.
        this.webPanel = new TurntableWebViewHolder(this.turntableComponent.getContext(), webRoot);
        this.webPanel.setFragmentManager(this.turntableComponent.getChildFragmentManager());
    }

    /**
     * Releases child views and removes the pending refresh and hide-toast runnables. The Handler
     * is reached through turntableComponent, so the removals have to happen before that field is
     * cleared. The item bar is released but stays referenced, so later item-bar updates still
     * reach it.
     */
    public void detach() {
        if (this.webPanel != null) {
            this.webPanel.release();
            this.webPanel = null;
        }
        if (this.marqueeLayout != null) {
            this.marqueeLayout.stopMarquee();
        }
        if (this.lotteryPanel != null) {
            this.lotteryPanel.release();
            this.lotteryPanel = null;
        }
        if (this.turntableComponent != null) {
            this.turntableComponent.getHandler().removeCallbacks(this.refreshRunnable);
            this.turntableComponent.getHandler().removeCallbacks(this.hideToastRunnable);
        }
        if (!(this.itemBar == null || this.itemBar.popup == null)) {
            this.itemBar.popup.dismiss();
        }
        if (this.freeView != null) {
            this.freeView.release();
            this.freeView = null;
        }
        if (this.itemBar != null) {
            this.itemBar.release();
        }
        this.toastText = null;
        this.turntableComponent = null;
        this.clickListener = null;
    }

    public RecycleImageView getOutButton() {
        return this.outButton;
    }

    // Shows the inline toast and hides it again after two seconds.
    private void showToast(String message) {
        // Cancelling a pending hide first gives each toast a full two seconds; a second toast at
        // 1.5 s stays up until 3.5 s.
        hideToast();
        if (this.toastText != null) {
            this.toastText.setText(message);
            this.toastText.setVisibility(View.VISIBLE);
        }
        if (this.turntableComponent != null) {
            this.turntableComponent.getHandler().postDelayed(this.hideToastRunnable, 2000L);
        }
    }

    private void hideToast() {
        if (this.turntableComponent != null) {
            this.turntableComponent.getHandler().removeCallbacks(this.hideToastRunnable);
        }
        if (this.toastText != null) {
            this.toastText.setVisibility(View.INVISIBLE);
        }
    }

    public void showFirstLotteryTip() {
        if (this.headerTipsText != null) {
            // Sets a fixed first-draw tip, repeated three times with spaces between.
            this.headerTipsText.setText("少侠请留步！今日首抽百分百不亏！机智如你，一定不会错过的！    少侠请留步！今日首抽百分百不亏！机智如你，一定不会错过的！    少侠请留步！今日首抽百分百不亏！机智如你，一定不会错过的！");
        }
    }

    public void clearHeaderTips() {
        if (this.headerTipsText != null) {
            this.headerTipsText.setText("");
        }
    }

    /**
     * Does nothing unless attach has already found the header layout.
     */
    public void addHeaderView(View widget) {
        if (this.headerTipsLayout != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.headerTipsLayout.addView(widget, params);
        }
    }

    /**
     * Hides the web panel and asks the item bar to query the diamond balance again.
     */
    public void refreshPanels() {
        if (this.webPanel != null) {
            this.webPanel.hide();
        }
        if (this.itemBar != null) {
            this.itemBar.queryDiamondBalance();
        }
    }

    public void onLotteryRecords(long systemTime, Map<String, String> freeCostInfo, List<Map<String, String>> records) {
        // Records reach the lottery panel only when systemTime is 0, the list is non-empty, the
        // panel exists and first-lottery mode is off.
        if (systemTime == 0 && records.size() != 0 && this.lotteryPanel != null && TurnTableManager.entryInfo.first_lottery != 1) {
            for (int i = 0; i < records.size(); i++) {
                this.lotteryPanel.addNotification((Map) records.get(i));
            }
        }
    }

    public void reloadWebView() {
        if (this.webPanel != null) {
            this.webPanel.reload();
        }
    }

    public void openRechargePage() {
        IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
        // Builds the recharge address from the user id and the channel's topSid, each turned into
        // text by concatenation with "".
        openUrl(TurnTableManager.buildLotteryUrl("" + core.getUid(), "" + core.getChannelInfo().topSid));
    }

    public void onLotteryResult(TurnTableLotteryResult lotteryResult) {
        // The free view only receives results whose cost_type is 20, while the item bar receives
        // every result.
        if (!(this.freeView == null || lotteryResult.cost_type != 20)) {
            this.freeView.setLotteryResult(lotteryResult);
        }
        if (this.itemBar != null) {
            this.itemBar.applyAddedGifts(lotteryResult);
        }
    }

    public void updateProgress(boolean isBluray, long total) {
        if (this.itemBar != null) {
            this.itemBar.updateDiamondNum(isBluray, total);
        }
    }

    public void updateItemBar(long cost, Map<String, String> normalCostInfo, List<Map<String, String>> jewelModes) {
        if (this.itemBar != null) {
            this.itemBar.updateItemInfo(cost, normalCostInfo, jewelModes);
        }
    }

    @Override
    public void openUrl(String url) {
        if (this.webPanel != null) {
            this.webPanel.showUrl(url);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Returns early when hidden, or when consType is 10 in first-lottery mode.
        if ((this.consType == 10 && TurnTableManager.entryInfo.first_lottery == 1) || !visible) {
            return;
        }
        if (this.turntableComponent != null) {
            // Removing before reposting keeps a single refresh chain; the next query runs 200 ms
            // later instead of several stacking up.
            this.turntableComponent.getHandler().removeCallbacks(this.refreshRunnable);
            this.turntableComponent.getHandler().postDelayed(this.refreshRunnable, 200L);
            clearHeaderTips();
        }
    }

    @Override
    public void onLotteryDone(int costType) {
        if (this.itemBar != null) {
            this.itemBar.onLotteryDone();
        }
        // Uses the same cost type 20 filter as onLotteryResult.
        if (!(this.freeView == null || costType != 20)) {
            this.freeView.handleLotteryResult();
        }
    }

    @Override
    public void displayToast(String message) {
        showToast(message);
    }

    @Override
    public void dismissToast() {
        hideToast();
    }

    @Override
    public boolean isPopupActive() {
        // Always reports no active popup.
        return false;
    }

    @Override
    public void dismissPopups() {
        if (this.freeView != null) {
            this.freeView.hideMessage();
        }
        if (!(this.itemBar == null || this.itemBar.popup == null)) {
            this.itemBar.popup.dismiss();
        }
    }

    @Override
    public void onPageSelected(int index) {
        this.pageIndex = index;
        // Ignored until onConfigLoaded has supplied page configs, or when the index is past their
        // end.
        if (this.pageCfgs != null && index < this.pageCfgs.size() && this.freeView != null) {
            this.freeView.updatePage(this.pageIndex, this.pageCfgs.get(this.pageIndex));
        }
    }

    @Override
    public void onConfigLoaded(int freeCost, int costType, ArrayList<PageCfg> pageCfgs) {
        // consType takes freeCost, and costType is not stored.
        this.consType = freeCost;
        this.pageCfgs = pageCfgs;
        if (this.itemBar != null) {
            this.itemBar.setConsType(freeCost);
        }
    }

    @Override
    public void deductDiamond(long cost) {
        // Deducts only when the balance stays non-negative; a balance of 100 with cost 30 becomes
        // 70, while cost 150 leaves it unchanged.
        if (this.itemBar != null && this.itemBar.diamondNum - cost >= 0) {
            this.itemBar.diamondNum -= cost;
            this.itemBar.setDiamodNum(this.itemBar.diamondNum);
        }
    }

    @Override
    public void deductLotteryNum(int costNum) {
        // Same rule for draw counts: 5 minus 2 becomes 3, and 5 minus 6 leaves 5.
        if (this.itemBar != null && this.itemBar.lotteryNum - costNum >= 0) {
            this.itemBar.setLotteryNum(this.itemBar.lotteryNum - costNum);
        }
    }

    public void setLotteryNum(int lotteryNum) {
        if (this.itemBar != null) {
            this.itemBar.setLotteryNum(lotteryNum);
        }
    }
}
