/*
 * Drives the noble-growth strip in the gift panel's star-task area. show() inflates the layout
 * into the container, registers this instance for core events, attaches a first-recharge banner
 * and an upgrade card, then draws. refreshView reads EntIdentity state and picks one of three
 * views: the noble progress layout (level texts, icons, progress bar, grey style when expired),
 * the not-noble entry, or the upgrade card. Core events for honour changes, growup-card responses
 * and gift UI show/hide update giftShowing and redraw. The click listeners send statistics and
 * open web pages through NavigationUtilApi. hide() undoes show(); after it, component is null and
 * every listener returns at its null check.
 */
package com.yy.mobile.ui.gift;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.url.HourRankUrls;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.firstrecharge.FirstRechargeBanner;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.widget.TextSeekBar;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleProtocol;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class NobleTaskController {

	/**
	 * 是否是显示在礼物面板中
	 */
	private boolean giftShowing;

	private RecycleImageView icon;

	private RecycleImageView nextIcon;

	private TextView lvText;

	private TextView nextLvText;

	private RecycleImageView lvBackground;

	private RecycleImageView nextLvBackground;

	private TextSeekBar progressBar;

	private TextView tipText;

	private View nobleLayout;

	private TextView notNobleView;

	private ViewGroup rootView;
	private ViewGroup starTaskContainer;
	private View contentView;
	private Handler handler;
	
	private int lastValue = 0;

	private Component component;

	/**
	 * Built in show() over the same content view. refreshView hides it for nobles and for users
	 * with no noble info, refreshes it when NobleCore3 reports a positive type, and hide()
	 * releases it.
	 */
	private NobleUpgradeView cardController;

	static final String dayFirstKey = "noble_day_first";

	static final String clickFirstKey = "noble_click_first";

	/**
	 * Cached from NobleCore3 on each non-noble refresh that gets past the fast-click check.
	 */
	private NobleInfoBean nobleInfo;

	/**
	 * Static, so all instances share it. show() stores the current channel's top sid under key1,
	 * and the recharge and not-noble click reports attach it.
	 */
	public static final Property statisticProperty = new Property();

	FirstRechargeBanner starTaskHelper;

	/**
	 * Order matters here. The container must be found before inflating into it; with attachToRoot
	 * true, contentView is that container. Every view field must be bound before refreshView reads
	 * them, and cardController must exist so refreshView can hide or refresh it.
	 */
	public void show(ViewGroup view, Handler handler, Component component) {
		// From here until hide() removes this instance, the @CoreEvent methods below receive
		// events.
		ICoreManagerBase.addClient(this);
		statisticProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
		giftShowing = true;
		this.component = component;
		this.handler = handler;
		this.rootView = view;
		starTaskContainer = (ViewGroup) view.findViewById(R.id.star_task);
		contentView = LayoutInflater.from(component.getActivity()).inflate(R.layout.startask_controller_layout, starTaskContainer, true);
		nobleLayout = contentView.findViewById(R.id.noble_layout);
		lvText = (TextView) contentView.findViewById(R.id.noble_lv);
		nextLvText = (TextView) contentView.findViewById(R.id.noble_next_lv);
		lvBackground = (RecycleImageView) contentView.findViewById(R.id.noble_lv_bg);
		nextLvBackground = (RecycleImageView) contentView.findViewById(R.id.noble_next_lv_bg);
		progressBar = (TextSeekBar) contentView.findViewById(R.id.noble_progress);
		tipText = (TextView) contentView.findViewById(R.id.noble_tip_text);
		notNobleView = (TextView) contentView.findViewById(R.id.not_noble);
		icon = (RecycleImageView) contentView.findViewById(R.id.noble_icon);
		nextIcon = (RecycleImageView) contentView.findViewById(R.id.noble_next_icon);
		starTaskHelper = new FirstRechargeBanner();
		// The banner shares starTaskContainer with the inflated noble layout.
		starTaskHelper.attach(component.getActivity(), starTaskContainer, 2);
		cardController = new NobleUpgradeView(component.getContext(), contentView);
		refreshView();
	}

	/**
	 * View fields are kept after this call. Because component becomes null, the click listeners
	 * stop doing anything.
	 */
	public void hide() {

		ICoreManagerBase.removeClient(this);
		if(cardController !=null){
			cardController.release();
		}
		this.handler = null;
		this.component = null;
		if(starTaskHelper!=null){
			starTaskHelper.detach();
		}
	}

	/**
	 * Reset to false when leaving a channel and when a growup-card response carries a positive
	 * tipCount.
	 */
	boolean hasShownTip = false;

	@CoreEvent(value = IChannelLinkClient.class)
	public void leaveCurrentChannel(ChannelInfo info) {
		hasShownTip = false;
	}

	@CoreEvent(value = IGiftUIListener.class)
	public void onGiftUIShow() {
		// Showing the gift UI redraws at once, so the strip reflects growth changes made while the
		// panel was hidden.
		giftShowing = true;
		refreshView();
	}

	@CoreEvent(value = IGiftUIListener.class)
	public void onGiftUIHide() {
		giftShowing = false;
	}

	private boolean isNoble() {
		// Counts as noble only when EntIdentity reports nobility and nobleType is below 3. Any
		// other user takes the non-noble branch of refreshView.
		return EntIdentity.isNoble() && EntIdentity.growthInfo.nobleType < 3;
	}

	@CoreEvent(value = IEntIdentityClient.class)
	public void onNobleHonourChanged(NobleProtocol.PMobNobelCardHonour honour) {
		// Ignores honours for other users, and any update while the panel is hidden or the
		// component has no activity.
		if (giftShowing && component != null && component.getActivity() != null && honour.uid.longValue() == LoginUtil.getUid()) {
			// Both values are shifted by baseValue so the bar measures progress within the current
			// level. For example, current 1500, next 2000 and base 1000 give 500 of 1000, which is
			// 50.
			setProgress(honour.currentValue.longValue() - EntIdentity.growthInfo.baseValue, honour.nextValue.longValue() - EntIdentity.growthInfo.baseValue);
			setLevelText(EntIdentity.growthInfo.level);
		}
	}

	@CoreEvent(value = IEntIdentityClient.class)
	public void onNobelGrowupCardRsp(NobleProtocol.PMobNobelGrowupCardRsp onNobelGrowupCardRsp) {
		if (EntIdentity.growthInfo.tipCount > 0)
			hasShownTip = false;
		if (giftShowing && component != null && component.getActivity() != null) {
			refreshView();
		}
	}

	private void openNobleWebPage() {
		// Does nothing when the navigation API is not registered. Nobles go to the noble page and
		// others to the open-noble page, and the 51010/0028 report is sent only when a page opens.
		if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
			StringBuffer url = new StringBuffer();
			if (isNoble()) {
				url.append(HourRankUrls.NOBLE_PAGE_URL);
			} else {
				url.append(HourRankUrls.NOBLE_OPEN_URL);
			}
			CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(component.getActivity(), url.toString());
			ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51010", "0028");
		}
	}

	/**
	 * Flag true sets the fengding drawable with a visible thumb. Flag false only hides the thumb,
	 * keeping the normal progress drawable that refreshView set just before.
	 */
	private void updateProgressStyle(boolean isFengding) {
		if (progressBar != null) {
			if (isFengding) {
				progressBar.setProgressDrawable(component.getResources().getDrawable(R.drawable.bg_noble_progress_fengding));
				progressBar.setThumb(component.getResources().getDrawable(R.drawable.noble_honor_progress_thumble));
			} else {
				progressBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}

	/**
	 * When UiUtils.isFastClick() returns true, the noble branch returns at once. The non-noble
	 * branch then only hides nobleLayout.
	 */
	private void refreshView() {

		if (isNoble()) {
			if (UiUtils.isFastClick()) {
				return;
			}
			if (cardController != null) {
				cardController.hideNobleView();
			}
			nobleLayout.setVisibility(View.VISIBLE);
			notNobleView.setVisibility(View.GONE);
			icon.setImageResource(NobleIconHelper.getNobleIcon(EntIdentity.growthInfo.nobleType));
			// Both icons show the same nobleType; only the level texts differ between the current
			// and next side.
			nextIcon.setImageResource(NobleIconHelper.getNobleIcon(EntIdentity.growthInfo.nobleType));
			setLevelText(EntIdentity.growthInfo.level);
			if(nextLvBackground.getVisibility()!=View.VISIBLE){
				nextLvBackground.setVisibility(View.VISIBLE);
			}
			if(nextLvText.getVisibility()!=View.VISIBLE){
				nextLvText.setVisibility(View.VISIBLE);
			}
			if(tipText.getVisibility()!=View.VISIBLE){
				tipText.setVisibility(View.VISIBLE);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("我的贵族");
			tipText.setText(sb.toString());

			// The expired branch never calls setProgress, so the bar keeps whatever progress it
			// last had and is only restyled as disabled.
			if (EntIdentity.isExpired()) {
				progressBar.setProgressDrawable(component.getResources().getDrawable(R.drawable.bg_noble_progress_disable));
				nextLvBackground.setBackgroundResource(R.drawable.gift_noble_lv_bg_1);
				lvBackground.setBackgroundResource(R.drawable.gift_noble_lv_bg_1);
				// Saturation 0 makes the icons greyscale. The non-expired branch clears the filter
				// with null, which is needed because the same views are reused on every refresh.
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				icon.setColorFilter(filter);
				nextIcon.setColorFilter(filter);
				icon.setOnClickListener(onWebEntryClick);
				nextIcon.setOnClickListener(onWebEntryClick);
				lvText.setOnClickListener(onWebEntryClick);
				nextLvText.setOnClickListener(onWebEntryClick);
				progressBar.setOnClickListener(onWebEntryClick);

				progressBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
				tipText.setOnClickListener(onTipClick);
			}else {
				icon.setColorFilter(null);
				nextIcon.setColorFilter(null);
				nextLvBackground.setBackgroundResource(R.drawable.gift_noble_lv_bg);
				lvBackground.setBackgroundResource(R.drawable.gift_noble_lv_bg);
				progressBar.setProgressDrawable(component.getResources().getDrawable(R.drawable.bg_noble_progress_normal));
				setProgress(EntIdentity.growthInfo.currentValue - EntIdentity.growthInfo.baseValue,EntIdentity.growthInfo.nextValue - EntIdentity.growthInfo.baseValue);
				tipText.setOnClickListener(onTipClick);
				icon.setOnClickListener(onWebEntryClick);
				nextIcon.setOnClickListener(onWebEntryClick);
				lvText.setOnClickListener(onWebEntryClick);
				nextLvText.setOnClickListener(onWebEntryClick);
				progressBar.setOnClickListener(onWebEntryClick);
				// specialFlag 1 selects the fengding style; any other value keeps the normal bar
				// with a hidden thumb.
				updateProgressStyle(EntIdentity.growthInfo.specialFlag == 1 ? true : false);
			}
		} else {
			nobleLayout.setVisibility(View.GONE);
			if (!UiUtils.isFastClick()) {
				nobleInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
				// No info, or a type of 0 or below, shows the not-noble entry. A positive type
				// hands off to the upgrade card and leaves notNobleView as it was.
				if (!(nobleInfo != null && nobleInfo.type > 0)) {
					if (cardController != null) {
						cardController.hideNobleView();
					}
					notNobleView.setVisibility(View.VISIBLE);
					// A new listener is set on every refresh, replacing the previous one.
					notNobleView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (component == null || component.getActivity() == null) {
								return;
							}
							if (!Logger2.isLogDisabled()) {
								Logger2.info(this, "noble open statistics 5", new Object[0]);
							}

							ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51010", "0005", statisticProperty);
							// Logged-out users get a login dialog instead of the web page; the
							// 0005 report is sent either way.
							if (LoginUtil.isLogined()) {
								openNobleWebPage();
							}else {
								BaseFragmentApi baseFragmentApi = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
								baseFragmentApi.showLoginDialogWithText(component.getActivity(), "登录后才能使用该功能");
							}
						}
					});
				}else {
					if (cardController != null) {
						cardController.refreshUpgradeView();
					}
				}
			}
		}
	}

	/**
	 * Reports 0008 for an expired identity and 0007 otherwise, then opens the recharge page.
	 */
	private View.OnClickListener onRechargeClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (component == null || component.getActivity() == null) {
				return;
			}
			if (EntIdentity.isExpired()) {
				ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51010", "0008", statisticProperty);
			} else {
				ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51010", "0007", statisticProperty);
			}
			openRechargePage();
		}
	};

	private View.OnClickListener onWebEntryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (component == null || component.getActivity() == null) {
				return;
			}
			ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51716", "0003");
			openNobleWebPage();
		}
	};

	private View.OnClickListener onTipClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (component == null || component.getActivity() == null) {
				return;
			}
			ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51716", "0006");
			openNobleWebPage();
			// Opening the web page from the tip also closes the gift component immediately, but
			// only if the gift UI is currently showing.
			if(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()){
				ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideGiftComponentImmediately",true);
			}
		}
	};

	private void openRechargePage() {
		// A nobleType of 0 or below always uses open_noble. Otherwise, an empty identity uses
		// open_noble and any other identity uses channelNobleRecharge.
		EntIdentity.WebEntry entry = EntIdentity.isIdentityEmpty() ? EntIdentity.WebEntry.open_noble : EntIdentity.WebEntry.channelNobleRecharge;
		String nobleUrl = EntIdentity.buildWebUrl(EntIdentity.growthInfo.nobleType > 0 ? entry : EntIdentity.WebEntry.open_noble, ICoreManagerBase.getChannelLinkCore().getPresenterUid(),
				ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid, LoginUtil.getUid());
		if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
			CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(component.getActivity(), nobleUrl);
		}
	}

	/**
	 * Level 30 is treated as the top, so the next text repeats it. For example, 12 shows 12 and
	 * 13, while 30 shows 30 and 30.
	 */
	private void setLevelText(int lv) {
		if (lv != 30) {
			nextLvText.setText("" + (lv + 1));
		} else {
			nextLvText.setText("" + lv);
		}
		lvText.setText("" + lv);
	}

	/**
	 * Maps value/nextValue onto a 0..100 bar, and a nextValue of 0 or below shows it full. The
	 * multiply happens in long before the divide, so 250 of 1000 gives 25. A result outside 0..100
	 * is passed on as is, and ProgressBar clamps it.
	 */
	private void setProgress(long value, long nextValue) {
		progressBar.setMax(100);
		if (nextValue <= 0) {
			progressBar.setProgress(100);
		} else {
			progressBar.setProgress((int) (100 * value / nextValue));
		}
	}

	/**
	 * 更新UI背景色
	 */
	private void updateBackground(boolean isLandscape) {
		// In portrait, the common_color_11 background is shown only for nobles, and the background
		// is transparent otherwise. In landscape, it is always common_color_11.
		if (!isLandscape) {
			starTaskContainer.setBackgroundColor(component.getResources().getColor(isNoble() ? R.color.common_color_11 : R.color.transparent));
		} else {
			starTaskContainer.setBackgroundColor(component.getResources().getColor(R.color.common_color_11));
		}

	}

}
