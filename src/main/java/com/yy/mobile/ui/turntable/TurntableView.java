/*
 * Builds and runs a lottery turntable screen. initViews inflates the stage layout and stacks a
 * page select bar, prize panel, rotating pointer, start button and caption over it, using the page
 * configs held in TurnTableManager.entryInfo. A background RefreshThread calls pointer.doRotate at
 * a fixed interval to animate the pointer. Pressing start asks the IChannelTurntableCore for a
 * draw and sets requesting; onLotteryResult then starts the spin and sets the stop slot. The
 * pointer's turn callback restores the button, caption and select bar when spinning ends, and page
 * changes from the bar or onSelected go through loadPage.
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

/**
 * 转盘主页
 */
public class TurntableView extends RelativeLayout implements IFillterPage {

	private TurntablePointer pointer;
	private TurntableSelectBar selectBar;
	private PrizePanel prizePanel;

	private ImageView startButton;

	private TextView lotteryText;

	private Context context;

	/** 刷新时间 */
	private int refreshInterval = 30;
	/** 当前页 */
	private int pageIndex = 0;
	/** 是否正在转动 */
	private boolean turning;
	/**
	 * True from the moment a draw is requested until a failed result, the end of the spin, a
	 * server reset or a usable network clears it; while true, start presses send no further query
	 * and the select bar is locked.
	 */
	private boolean requesting;

	/** 刷新线程 */
	private RefreshThread refreshThread;
	/** 抽奖结果返回的banner */
	private String banner = "";
	public TurntableCallback turntableCallback;
	private ViewGroup contentView;
	/** 按钮尺寸 */
	private final int buttonSize = 110;

	public TurntableView(Context context) {
		super(context);
		this.context = context;
	}

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public OnClickListener clickCallback;

	public void setClickCallback(OnClickListener listener) {
		this.clickCallback = listener;
	}

	/**
	 * With no page configs it returns before creating any child, so later calls see null children
	 * and skip their work. Children added later draw above earlier ones, which puts the start
	 * button and caption over the pointer and stage.
	 */
	public void initViews() {
		if (TurnTableManager.entryInfo.pageCfgs.size() == 0) {
			return;
		}

		// One cpuN entry, or a failed lookup, slows the animation to 68 ms frames, about 15 per
		// second instead of about 33.
		if (this.getNumCores() == 1) {
			this.refreshInterval = 68;
		} else {
			this.refreshInterval = 30;
		}

		contentView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.turntable_main, null);

		// Landscape fills the parent and portrait caps the stage at 360 dp; setFullScreenLayout
		// switches between the same two layouts.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contentView.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) dpToPx(360,
							getContext()));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contentView.setLayoutParams(params);
		}

		addView(contentView);

		selectBar = new TurntableSelectBar(context);
		selectBar
				.setPageData(20, TurnTableManager.entryInfo.pageCfgs);
		selectBar.setClickCallBack(clickCallback);
		selectBar.setup();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) dpToPx(350, context), (int) dpToPx(35, context));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Margins are in dp and converted per screen, e.g. 270 dp at densityDpi 480 is 810 px.
		params.topMargin = (int) dpToPx(270, context);
		addView(selectBar, params);
		selectBar.setSelectListener(selectListener);

		prizePanel = new PrizePanel(context);
		prizePanel.setParentView(this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) dpToPx(53, getContext());
		prizePanel.setCfgs(TurnTableManager.entryInfo.pageCfgs);
		prizePanel.setClickCallBack(clickCallback);
		addView(prizePanel, params);

		pointer = new TurntablePointer(context);
		pointer.setTurnListener(turnListener);
		addView(pointer);

		startButton = new ImageView(context);
		startButton.setImageResource(R.drawable.lucky_btn_selector);
		params = new RelativeLayout.LayoutParams((int) dpToPx(buttonSize,
				getContext()), (int) dpToPx(buttonSize, getContext()));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (int) dpToPx(100, getContext());
		addView(startButton, params);

		// Does nothing unless the popup reports itself active; offline it only shows a toast,
		// otherwise the outer click callback fires and, if no draw is pending, a quick-draw query
		// is sent with the current page's times and cost.
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (turntableCallback == null || !turntableCallback.isPopupActive()) {
					return;
				}
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.str_network_not_capable, Toast.LENGTH_SHORT).show();
				} else {
					if (clickCallback != null) {
						clickCallback.onClick(v);
					}
					// The click callback above has already run even when this returns early.
					if (requesting) {
						return;
					}
					if (ICoreManagerBase.getCore(IChannelTurntableCore.class) != null && pageIndex < TurnTableManager.entryInfo.pageCfgs.size()) {
						ICoreManagerBase.getCore(IChannelTurntableCore.class).queryFastTimes(
								TurnTableManager.entryInfo.pageCfgs.get(pageIndex).times,
								TurnTableManager.entryInfo.pageCfgs.get(pageIndex).cost,
								20);
					}

					// Set even when the core is absent or pageIndex is out of range, so the button
					// stays locked until a result, reset or network change clears it.
					requesting = true;

					if (selectBar != null) {
						// The bar mirrors the flag so the page cannot be switched while a draw is
						// pending.
						selectBar.clickDisabled = requesting;
					}
				}
			}
		});

		lotteryText = new TextView(context);
		lotteryText.setLines(2);
		lotteryText.setTextColor(Color.parseColor("#ffffff"));
		lotteryText.setTextSize(12);
		lotteryText.setGravity(Gravity.CENTER);
		lotteryText.setClickable(false);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (int) dpToPx(139, getContext());
		addView(lotteryText, params);

		// Takes the bar's initial page so pointer, prize panel and caption all start on the same
		// page before the animation thread begins.
		this.pageIndex = selectBar.getCurPageIndex();
		loadPage(pageIndex);

		startRefresh();
	}

	/**
	 * Called by the pointer when a spin starts or stops. turning is stored at once so getIsTurning
	 * sees it, while the view updates are posted to startButton so they run on the UI thread
	 * whichever thread reports the change.
	 */
	private TurnListener turnListener = new TurnListener() {

		@Override
		public void onTurnStateChanged(final boolean isTurning) {
			if (startButton == null) {
				return;
			}

			turning = isTurning;

			startButton.post(new Runnable() {

				@Override
				public void run() {
					if (pointer != null) {
						if (turning) {
							// During a spin the start button is disabled and the pointer gets a
							// hardware layer, which is dropped again when the spin ends.
							startButton.setEnabled(false);

							lotteryText.setText("抽奖中");
							pointer.setLayerType(LAYER_TYPE_HARDWARE, null);
						} else {
							startButton.setEnabled(true);

							if (turntableCallback != null) {
								turntableCallback.onLotteryDone(20);
							}

							// The ending caption is chosen as in loadPage, a pending free draw
							// first and then the draw count, but without the first-draw case.
							if (TurnTableManager.entryInfo.pageCfgs.get(pageIndex).freeLottery != null &&
									TurnTableManager.entryInfo.pageCfgs.get(pageIndex).freeLottery.nextFree == 1){
								lotteryText.setText("本次\n免单");
							} else {
								switch (TurnTableManager.entryInfo.pageCfgs.get(pageIndex).times) {
								case 10:
									lotteryText.setText("十连抽");
									break;
								case 100:
									lotteryText.setText("一百\n连抽");
									break;
								case 1:
									lotteryText.setText("点击\n抽奖");
									break;
								}
							}

							pointer.setLayerType(LAYER_TYPE_NONE, null);

							// The banner stored by onLotteryResult is handed to openUrl only once
							// the spin has finished.
							if (!StringUtil.isEmpty(banner)) {
								reportBanner(banner);
							}

							// The end of a spin is what frees the start button for the next draw.
							requesting = false;
						}

						if (selectBar != null) {
							selectBar.clickDisabled = turning;
						}
					}

					if (turntableCallback != null) {
						turntableCallback.onVisibilityChanged(turning);
					}
				}
			});
		}
	};

	/**
	 * Keeps pageIndex in step with the bar, reloads that page and then notifies the click callback
	 * with a null view.
	 */
	private TurntableSelectListener selectListener = new TurntableSelectListener() {

		@Override
		public void onPageSelected(int pageIndex) {
			TurntableView.this.pageIndex = pageIndex;
			loadPage(pageIndex);
			if (clickCallback != null) {
				clickCallback.onClick(null);
			}
		}
	};

	/**
	 * Out-of-range indexes are ignored. Image paths join entryInfo.filePath directly to each
	 * config's file name, so any separator must already be part of filePath.
	 */
	private void loadPage(int pageIndex) {
		if (pageIndex < TurnTableManager.entryInfo.pageCfgs.size()) {
			RecycleImageView stageBg = (RecycleImageView) contentView.findViewById(R.id.stage_bg);
			ImageLoader.loadImage(stageBg, TurnTableManager.entryInfo.filePath + TurnTableManager.entryInfo.pageCfgs.get(pageIndex).backupground, 0);

			RecycleImageView turntableBg = (RecycleImageView) contentView.findViewById(R.id.turntable_bg);
			ImageLoader.loadImage(turntableBg, TurnTableManager.entryInfo.filePath + TurnTableManager.entryInfo.pageCfgs.get(pageIndex).turntable, 0);

			if (pointer != null) {
				pointer.setPageCfg(TurnTableManager.entryInfo.pageCfgs.get(pageIndex));
			}

			if (prizePanel != null) {
				prizePanel.setPageIndex(pageIndex);
			}

			if (lotteryText != null) {
				// Caption priority: a pending free draw, then the first-draw offer on single-draw
				// pages, then the draw count, e.g. first_lottery 1 on a page with times 10 still
				// shows the ten-draw caption; counts other than 1, 10 or 100 fall back to the
				// single-draw text.
				String lt = "";
				if (TurnTableManager.entryInfo.pageCfgs.get(pageIndex).freeLottery != null &&
						TurnTableManager.entryInfo.pageCfgs.get(pageIndex).freeLottery.nextFree == 1) {
					lt = "本次\n免单";
				} else if (TurnTableManager.entryInfo.first_lottery == 1 && TurnTableManager.entryInfo.pageCfgs.get(pageIndex).times == 1) {
					lt = "首抽\n必中";
				} else {
					switch (TurnTableManager.entryInfo.pageCfgs.get(pageIndex).times) {
						case 1: {
							lt = "点击\n抽奖";
						} break;
						case 10: {
							lt = "十连抽";
						} break;
						case 100: {
							lt = "一百\n连抽";
						} break;
						default: {
							lt = "点击\n抽奖";
						}
					}
				}
				lotteryText.setText(lt);
			}

			if (turntableCallback != null) {
				turntableCallback.onPageSelected(pageIndex);
			}
		}
	}

	/**
	 * Starts a thread if there is none or the last one was told to stop; a running thread is left
	 * alone, so repeated calls start only one.
	 */
	public void startRefresh() {
		if (refreshThread == null) {
			refreshThread = new RefreshThread();
			refreshThread.running = true;
			refreshThread.start();
		} else if (!refreshThread.running) {
			// a stopped thread cannot be started again, so a new one is created
			refreshThread = new RefreshThread();
			refreshThread.running = true;
			refreshThread.start();
		}
	}

	/**
	 * Only clears the flag; the thread exits after its current frame and sleep, up to
	 * refreshInterval ms later.
	 */
	public void stopRefresh() {
		if (refreshThread != null) {
			refreshThread.running = false;
		}
	}

	public void setTurnTableCommon(TurntableCallback turnTableCommon) {
		this.turntableCallback = turnTableCommon;
	}

	/**
	 * Each pass rotates the pointer and sleeps what is left of refreshInterval, e.g. a 12 ms
	 * rotate with a 30 ms interval sleeps 18 ms; a rotate that takes the whole interval or more
	 * gets no sleep.
	 */
	private class RefreshThread extends Thread {

		/**
		 * volatile so that a flag cleared from another thread is seen by the loop.
		 */
		public volatile boolean running;

		@Override
		public void run() {
			try {
				while (running) {
					long start = System.currentTimeMillis();
					if (pointer != null) {
						pointer.doRotate();
					}
					int sleepTime = (int) (System.currentTimeMillis() - start);
					if (sleepTime >= 0 && sleepTime < refreshInterval) {
						sleep(refreshInterval - sleepTime);
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop and is only logged.
				Log.e("TurntableView", "Empty Catch on run", e);
			}
		}
	}

	/**
	 * The thread is signalled but not joined, so it may run one more pass; pointer is nulled here,
	 * so that pass skips rotation.
	 */
	public void release() {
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

		if (selectBar != null) {
			selectBar.release();
		}

		context = null;

		removeAllViews();

		turntableCallback = null;
		clickCallback = null;
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline, e.g. 360 dp at 320 dpi gives 720 px.
	 */
	public float dpToPx(float dp, Context context) {
		return dp
				* ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Counts entries named cpu followed by a single digit under the sysfs cpu directory; any
	 * exception keeps the default of 1.
	 */
	private int getNumCores() {
		int cores = 1;
		try {
			cores = new File("/sys/devices/system/cpu/").listFiles(
					new CpuDirFilter()).length;
		} catch (Exception e) {

		}

		return cores;
	}

	static class CpuDirFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	public void refreshPrizePanel() {
		if (prizePanel != null) {
			prizePanel.hideTip();
		}
	}

	/**
	 * The index is zero-based; onLotteryResult converts the one-based showId before calling this.
	 */
	public void setStopRotate(int index) {
		if (pointer != null) {
			pointer.setStopRotate(index);
		}
	}
	
	private void reportBanner(String banner) {
		if (turntableCallback != null) {
			turntableCallback.openUrl(banner);
		}
	}

	/**
	 * Clears the pending draw and unlocks the bar; the arguments are not read.
	 */
	public void onLotteryStateReset(int expire, int gid, int sid, int uid) {
		requesting = false;
		if (selectBar != null) {
			selectBar.clickDisabled = requesting;
		}
	}

	/**
	 * result 0 means success, and the spin starts only if a draw is pending and none is running;
	 * any other code just unlocks the start button and bar.
	 */
	public void onLotteryResult(TurnTableLotteryResult result) {
		if (result == null || pointer == null) {
			return;
		}

		if (result.result == 0) {
			if (requesting && !turning) {
				pointer.startRotate();
			}
		} else {
			requesting = false;
			if (selectBar != null) {
				selectBar.clickDisabled = requesting;
			}
		}

		// Kept for turnListener, which opens it when the spin stops.
		banner = result.banner;

		// showId is one-based and a value of 0 or less leaves the stop slot unchanged, e.g. showId
		// 3 stops on slot 2.
		if (result.showId - 1 >= 0) {
			setStopRotate(result.showId - 1);
		}

		pointer.setRewardCount(result.reward_map);

		// Successful draws that were not free deduct cost times draw count, e.g. cost 20 with
		// times 10 deducts 200.
		if (result.result == 0 && pageIndex < TurnTableManager.entryInfo.pageCfgs.size() &&
				(TurnTableManager.entryInfo.pageCfgs.get(pageIndex).freeLottery == null || TurnTableManager.entryInfo.pageCfgs.get(pageIndex).freeLottery.nextFree != 1)
				&& turntableCallback != null &&
				pageIndex < TurnTableManager.entryInfo.pageCfgs.size())
			turntableCallback.deductDiamond(TurnTableManager.entryInfo.pageCfgs.get(pageIndex).cost * TurnTableManager.entryInfo.pageCfgs.get(pageIndex).times);
	}

	/**
	 * Any state other than unavailable clears the pending draw, so a request lost to a dropped
	 * connection does not leave the button locked.
	 */
	public void onNetworkStateChanged(
			IConnectivityCore.ConnectivityState previousState,
			IConnectivityCore.ConnectivityState currentState) {
		if (currentState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
			requesting = false;
			if (selectBar != null) {
				selectBar.clickDisabled = requesting;
			}
		}
	}

	/**
	 * Uses the same two layouts as initViews and does nothing before initViews has built the
	 * content view.
	 */
	public void setFullScreenLayout(boolean isFullsScreen) {
		if (contentView != null) {
			if (isFullsScreen) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				contentView.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, (int) dpToPx(
						360, getContext()));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				contentView.setLayoutParams(params);
			}
		}
	}

	public boolean getIsTurning() {
		return turning;
	}

	public void setPageIndex(int pageIndex) {

	}

	public void onSelectedPage(int pageIndex) {

	}

	/**
	 * On show, passes the configs to the callback and reloads the current page so images and
	 * caption are refreshed; hiding changes nothing.
	 */
	@Override
	public void onSelected(int type, boolean show) {
		if (show) {
			if (turntableCallback != null) {
				turntableCallback.onConfigLoaded(20, type, TurnTableManager.entryInfo.pageCfgs);
			}

			loadPage(pageIndex);
		}
	}
}
