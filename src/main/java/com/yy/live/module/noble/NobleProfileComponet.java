/*
 * Shows the logged-in user's noble growth card (name, level, growth progress, points, expiry text
 * and an open or renew button) and a paged strip of noble item cards, four per page, with a small
 * popup pointing at a chosen card. Card data comes from the static EntIdentity.growthInfo and from
 * flash-light responses delivered to the CoreEvent handlers. onNobelActFlastLightRsp replaces
 * itemList, rebuilds the indicator dots and picks a page. ItemPagerAdapter binds each slot through
 * bindItemView and records weak references to slot images, which popupTouchInterceptor scans to
 * move the popup to another card. Views must exist, via onCreateView, before any refresh, because
 * refreshNobleInfo writes to them directly.
 */
package com.yy.live.module.noble;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.widget.AutoAdjustImageView;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleProtocol;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NobleProfileComponet extends Component implements View.OnClickListener {

	static final String PAGE_MARGIN_KEY = "key_page_margin";
	/**
	 * Fetched in onCreateView; onClick reads the current top mic id and the channel's topSid and
	 * subSid from it to build web URLs.
	 */
	private IChannelLinkCore channelLinkCore;
	View rootView;
	ViewPager viewPager;
	ItemPagerAdapter pagerAdapter;
	AutoAdjustImageView iconView;
	RecycleImageView metaImageView;
	TextView dataInfoView;
	TextView honorView;
	Button renewButton;
	TextView nameView;
	TextView levelView;
	ProgressBar growthProgressBar;
	TextView moreProfileView;
	LinearLayout indicatorLayout;
	long lastUpdateTime;
	PopupWindow flashPopup;
	LinearLayout flashPopupContent;
	RecycleImageView superImageView;
	RecycleImageView updateIconView;
	View expireLayout;
	TextView pointView;

	/**
	 * Positive page margin computed by pageMarginLayoutListener; its negative is what the
	 * ViewPager receives.
	 */
	int pageMarginValue;
	/**
	 * Left margin given to every indicator dot except the first, so dots are spaced but the row
	 * does not start with a gap.
	 */
	int indicatorMargin;

	/**
	 * is highlight view
	 */
	boolean isOn = true;
	/**标记PagerView的ItemImage弱引用*/
	List<WeakReference<ImageView>> itemImageRefs = new ArrayList<WeakReference<ImageView>>();
	/**
	 * Every page view ever inflated; instantiateItem reuses the first one with no parent, so the
	 * list only grows when all cached pages are attached.
	 */
	List<View> pageViews = new ArrayList<View>();
	/** indicator dot size */
	int dotSize = 0;

	/** 隐藏 "正在闪" popup window 任务 */
	private Runnable dismissPopupTask = new Runnable() {

		// Posted by showFlashPopup with a 1000 ms delay; it only dismisses when the popup is still
		// showing, so running it after a manual dismiss is harmless.
		@Override
		public void run() {
			if (flashPopup != null && flashPopup.isShowing()) {
				flashPopup.dismiss();
			}
		}
	};

	/**
	 * popup 触摸拦截,实现点其他任意 [贵族卡], 点自己的则 radio-button 化.
	 */
	View.OnTouchListener popupTouchInterceptor = new View.OnTouchListener() {
		// Finds the card image under the raw touch point and decides by horizontal centre whether
		// it is the card the popup already points at; returning true keeps the event from the
		// popup window.
		@Override public boolean onTouch(View view, MotionEvent event) {
			boolean consume = false;// do not consume click event from popup window         

			// The arrow's left margin was set in showFlashPopup to centre it over its source card,
			// so the arrow's screen centre X equals that card's centre X.
			Rect popupRect = ViewUtils.getScreenRect(flashPopupContent.findViewById(R.id.iv_arrow));

			for (WeakReference<ImageView> itemRef : itemImageRefs) {
				// The itemList index is read from the tag stored on the item image.
				int index = -1;
				if (null == itemRef || null == itemRef.get()) {
					continue;
				}
				// The tag under key R.id.iv_logo1 is the itemList index set in instantiateItem;
				// index stays -1 when the tag is missing.
				Object itemIndex = itemRef.get().getTag(R.id.iv_logo1);
				if (itemIndex instanceof Integer) {
					index = (Integer) itemIndex;
				}
				Rect itemRect = ViewUtils.getScreenRect(itemRef.get());

				// Raw coordinates are screen coordinates, which matches the screen rects used on
				// both sides of the comparison.
				if (itemRect.contains((int)event.getRawX(), (int)event.getRawY())) {

					// Same centre means the touch landed on the card already shown; the event is
					// consumed and the popup is not dismissed here.
					if (itemRect.centerX() == popupRect.centerX()) {
						// hit self then do child normal action on this event.
						if (!Logger2.isDebugDisabled()) Logger2.debug("ly", "hit item view self", new Object[0]);
						consume = true;
					} else {
						//hit other: dismiss and consume
						flashPopup.dismiss();
						// The index must lie in 0..size-1 with a non-null entry; cards whose state
						// is "0" only close the popup and get no new one.
						if (null != itemList && index >= 0 && index <= itemList.size() - 1 && null != itemList.get(index) ) {
							if (!"0".equals(itemList.get(index).get("state"))) {
								ImageView imageView = itemRef.get();
								if (imageView != null) {
									// The popup is moved to the touched card, then performClick
									// runs that card's own listener as if it were tapped, which
									// may send setActFlastLight.
									showFlashPopup(imageView);
									imageView.performClick();
								}
							}
						}
						// Consumed in both hit branches; when no card contains the touch, consume
						// stays false and the popup handles the event itself, including an
						// outside-touch dismiss.
						consume = true;
					}

					break;
				}
			}

			return consume;
		}
	};

	/** 根据 ViewPager 宽度计算负的页间距, 使一页内显示多个条目 */
	ViewTreeObserver.OnGlobalLayoutListener pageMarginLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Example: width 1080 and item size 240 give margin (1080-960)/3 = 40 and pageMargin
			// 1080-240-40 = 800, so setPageMargin(-800) makes the next page start 280 px, one item
			// plus one gap, after the current one.
			int width = viewPager.getWidth();
			int itemSize = getResources().getDimensionPixelOffset(R.dimen.noble_profile_item_size);
			int margin = (width - itemSize * 4) / 3;
			if (!Logger2.isDebugDisabled())
				Logger2.debug("OnGlobalLayoutListener", "w=" + width + ",item-size=" + itemSize + ",margin=" + margin, new Object[0]);
			int pageMargin = width - itemSize - margin;
			pageMarginValue = pageMargin;
			viewPager.setPageMargin(-pageMargin);
			// The listener removes itself after its first layout so the margin is computed once;
			// API 16 renamed the removal method, hence the branch.
			if (Build.VERSION.SDK_INT >= 16) {
				viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	};

	/**
	 * One map per card with string keys such as "state", "type", "id", "level", "uri" and
	 * "endTime"; it is filled only by onNobelActFlastLightRsp, and item i sits on page i/4 in slot
	 * i%4.
	 */
	List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.noble_profile_layout, container, false);

		// Must be set before any click reaches onClick, which dereferences it without a check.
		channelLinkCore = ICoreManagerBase.getChannelLinkCore();
		initViews(savedInstanceState);
		if (!Logger2.isDebugDisabled())
			Logger2.debug(this, "onCreateView", new Object[0]);

		return rootView;
	}

	
	/**
	 * The adapter is attached before the card data is loaded, so the later notifyDataSetChanged in
	 * onNobelActFlastLightRsp has a ViewPager to act on.
	 */
	void initViews(Bundle savedInstanceState) {

		dotSize = getResources().getDimensionPixelOffset(R.dimen.noble_profile_xufei_margin_top2);
		indicatorMargin = getResources().getDimensionPixelOffset(R.dimen.noble_indicator_marging);

		iconView = (AutoAdjustImageView) rootView.findViewById(com.garvato.liveapi.R.id.iv_icon);
		iconView.setAdjustType(4);
		iconView.setOnClickListener(this);
		metaImageView = (RecycleImageView) rootView.findViewById(R.id.iv_meta);
		superImageView = (RecycleImageView) rootView.findViewById(R.id.iv_super);
		updateIconView = (RecycleImageView) rootView.findViewById(R.id.icon_update);
		expireLayout = rootView.findViewById(R.id.layout_expire);
		pointView = (TextView) rootView.findViewById(R.id.tv_point);
		honorView = (TextView) rootView.findViewById(R.id.tv_honor);
		dataInfoView = (TextView) rootView.findViewById(R.id.tv_data_info);
		renewButton = (Button) rootView.findViewById(R.id.btn_xufei);
		renewButton.setOnClickListener(this);
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		levelView = (TextView) rootView.findViewById(R.id.tv_jingqi);
		growthProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		moreProfileView = (TextView) rootView.findViewById(R.id.tv_more_profile);
		moreProfileView.setOnClickListener(this);
		rootView.findViewById(R.id.progress_layout).setOnClickListener(this);

		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.layout_indicate);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pagerAdapter = new ItemPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Does nothing when EntIdentity.growthInfo is still null; onNobelGrowupCardRsp refreshes
		// again once the card arrives.
		refreshNobleInfo();

		// A cached response is replayed at once so cards appear without a network round trip;
		// otherwise the reply arrives later through onNobelActFlastLightRsp.
		if (null != EntIdentity.flastLightRsp) {
			onNobelActFlastLightRsp(EntIdentity.flastLightRsp);
		} else {
			ICoreManagerBase.getCore(NobleCore2.class).requestActFlastLight(LoginUtil.getUid());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 登录成功后刷新贵族信息
	 */

	@CoreEvent(coreClientClass = IAuthClient.class)
	public void onLoginSucceed(long uid){
		// The login event can arrive before the view is inflated, and refreshNobleInfo would then
		// write to null views.
		if (rootView==null)
		{
			return;
		}
		refreshNobleInfo();
		// The card list belongs to the uid, so it is requested again for the newly logged-in user.
		ICoreManagerBase.getCore(NobleCore2.class).requestActFlastLight(LoginUtil.getUid());
	}

	private void showFlashPopup(View view) {

		// Fresh content is inflated on every call and swapped into the single PopupWindow; the
		// touch interceptor reads the arrow from this newest content.
		flashPopupContent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.noble_select_flash_pop, null);

		int w = getResources().getDimensionPixelOffset(R.dimen.noble_profile_pop_width);
		int h = getResources().getDimensionPixelOffset(R.dimen.noble_profile_pop_height);

		if (flashPopup == null) {
			flashPopup = new PopupWindow(flashPopupContent, w, h);
			// A background drawable is set so that, on older platform versions, outside touches
			// can dismiss the popup; the interceptor is installed only when the window is first
			// created.
			flashPopup.setBackgroundDrawable(new BitmapDrawable());
			flashPopup.setOutsideTouchable(true);
			flashPopup.setFocusable(true);
			flashPopup.setTouchInterceptor(popupTouchInterceptor);
		} else {
			flashPopup.setContentView(flashPopupContent);
		}

		// 位置
		Rect source = ViewUtils.getWindowRect(view);
		int left = source.centerX() - w / 2;
		// The popup is centred over the card, then shifted left to end at the screen edge if it
		// would reach it. Example: screen 1080, width 300, card centre 1000 gives left 850;
		// 850+300 >= 1080, so left becomes 780.
		if (DensityUtil.getScreenWidth(getActivity()) <= left + w) {
			left = DensityUtil.getScreenWidth(getActivity()) - w;
		}

		RecycleImageView flashIcon = (RecycleImageView) flashPopupContent.findViewById(R.id.iv_pop_icon);
		int defRes = "1".equals(EntIdentity.growthInfo.gender) ? R.drawable.noble_flow_facecoder_boy : R.drawable.noble_flow_facecoder_girl;
		// The plain tag holds the card image uri set in bindItemView; it is separate from the
		// keyed index tag the interceptor reads.
		if (view.getTag() != null) {
			ImageLoader.loadImage(flashIcon, view.getTag().toString(), defRes);
		}

		View arrowView = flashPopupContent.findViewById(R.id.iv_arrow);
		int arrowW = getResources().getDimensionPixelOffset(R.dimen.noble_profile_pop_arrow_width);
		int arrowH = getResources().getDimensionPixelOffset(R.dimen.noble_profile_pop_arrow_height);
		LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(arrowW, arrowH);
		// Arrow offset inside the popup. Continuing the example with arrow width 40: 1000-780-20 =
		// 200, so the arrow's centre sits exactly over the card.
		arrowLayoutParams.leftMargin = source.centerX() - left - arrowW / 2;
		arrowView.setLayoutParams(arrowLayoutParams);

		// The y offset of top minus popup height places the popup directly above the card.
		flashPopup.showAtLocation(view, Gravity.NO_GRAVITY, left, source.top - h);

		// Removing before posting restarts the one-second auto-dismiss each time the popup is
		// shown.
		getHandler().removeCallbacks(dismissPopupTask);
		getHandler().postDelayed(dismissPopupTask, 1000);
	}

	/**
	 * Scales by 0.1 and switches to 万 (ten thousands) above 10000, rounding to one decimal.
	 * Example: 123456 gives 12345.6, then "1.2万"; 5000 gives "500.0"; exactly 100000 gives
	 * 10000.0, which is not above the limit, so "10000.0".
	 */
	private String formatNumber(long number) {
		String str;
		double value = number * 0.1;
		if (value > 10000) {
			str = String.format("%.1f", value / 10000);
			str += "万";
		} else {
			str = String.format("%.1f", value);
		}
		return str;
	}

	/**
	 * Like formatNumber but truncates in the 万 branch instead of rounding. Example: 129990 gives
	 * 12999.0, /1000 is 12.999, floor 12, /10 is "1.2万", where formatNumber would print "1.3万".
	 */
	private String formatNumberShort(long number) {
		String str = "";
		double value = number * 0.1;
		if (value > 10000) {

			str = Math.floor(value / 1000) / 10 + "万";
		} else {
			str = String.format("%.1f", value);
		}
		return str;
	}
	
	
	/**
	 * 当前贵族信息
	 */
	private void refreshNobleInfo() {
		// All values come from the shared static EntIdentity.growthInfo; when it is null, no view
		// is changed.
		if (EntIdentity.growthInfo != null) {
			if (!Logger2.isDebugDisabled())
				Logger2.debug(this, "initNobleGrowthInfo " + EntIdentity.growthInfo, new Object[0]);
		
			nameView.setText(EntIdentity.growthInfo.nobleName);
			// Current growth uses the truncating formatter and the target uses the rounding one,
			// both scaled by 0.1.
			honorView.setText(formatNumberShort(EntIdentity.growthInfo.growthValue) + "/" + formatNumber(EntIdentity.growthInfo.growthTotal));

			// Percentage by double division, e.g. 250/1000 gives 25. If growthTotal is 0, the
			// division yields Infinity (or NaN when both are 0), which the int cast turns into
			// Integer.MAX_VALUE or 0.
			growthProgressBar.setProgress((int)(EntIdentity.growthInfo.growthValue * 1.0 / EntIdentity.growthInfo.growthTotal * 100));

			int defLogoRes = "1".equals(EntIdentity.growthInfo.gender) ? R.drawable.noble_profile_fragment_default_portriat_boy
					: R.drawable.noble_profile_fragment_default_portriat_girl;

			ImageOptions options = ImageOptions.defaultOptions();
			if (EntIdentity.isExpired()) {
				options = new ImageOptions(150, 199);
			}

			ImageLoader.loadImageWithListener(iconView, EntIdentity.growthInfo.logoUrl, defLogoRes, defLogoRes, new ImageLoader.ImageLoadListener() {
				@Override
				public void onLoadFailed(Exception e) {

				}

				@Override
				public void onLoadComplete(Object o, boolean b) {

					// Expiry is checked again when the load completes, so the grayscale filter is
					// applied to the image that was actually loaded.
					if (EntIdentity.isExpired()) {
						ViewUtils.grayscaleImageView(iconView);
					}
				}
			});
			levelView.setText("LV" + EntIdentity.growthInfo.level);

			int id = NobleResources.getNobleIcon(EntIdentity.growthInfo.nobleType);
			metaImageView.setImageResource(id);

			// points is a string; safeParseLong converts it, and formatNumber applies the same 0.1
			// scaling used for growth values.
			String pointNum = formatNumber(StringUtil.safeParseLong(EntIdentity.growthInfo.points));
			if (pointNum != null) {
				pointView.setText(pointNum);
			}

			String dataInfo = "";
			// remainingTime is compared in 86400-second days. Example: 200000 lies in (172800,
			// 259200], so "2天后到期" is shown. Above 604800 no text is shown; 0 or below falls
			// through to the expired tip only when isExpired() is true.
			long expire = EntIdentity.growthInfo.remainingTime;
			if (expire > 518400 && expire <= 604800) {
				dataInfo = "<font color='#FF0000'>" + "6天后到期</font>";
			} else if (expire > 432000 && expire <= 518400) {
				dataInfo = "<font color='#FF0000'>" + "5天后到期</font>";
			} else if (expire > 345600 && expire <= 432000) {
				dataInfo = "<font color='#FF0000'>" + "4天后到期</font>";
			} else if (expire > 259200 && expire <= 345600) {
				dataInfo = "<font color='#FF0000'>" + "3天后到期</font>";
			} else if (expire > 172800 && expire <= 259200) {
				dataInfo = "<font color='#FF0000'>" + "2天后到期</font>";
			} else if (expire > 86400 && expire <= 172800) {
				dataInfo = "<font color='#FF0000'>" + "1天后到期</font>";
			} else if (expire > 0 && expire <= 86400) {
				dataInfo = "<font color='#FF0000'>" + "今天24:00到期</font>";
			} else if (EntIdentity.isExpired()) {
				dataInfo = "<font color='#FF0000'>" + EntIdentity.getExpireTip() + "</font>";
			}

			if (!StringUtils.isEmpty(dataInfo)) {
				dataInfoView.setText(Html.fromHtml(dataInfo));
			} else {
				dataInfoView.setText("");
			}

			// Any upgradeFlag other than 0 or 1 leaves the update icon's visibility as it was.
			if (EntIdentity.growthInfo.upgradeFlag == 0) {
				updateIconView.setVisibility(View.GONE);
			} else if (EntIdentity.growthInfo.upgradeFlag == 1) {
				updateIconView.setVisibility(View.VISIBLE);
			}

			// The expired branch grays the icons and hides the super badge; the other branch
			// clears the grayscale again, so a renewed identity recovers its colours on the next
			// refresh.
			if (EntIdentity.isExpired()) {
				expireLayout.setVisibility(View.VISIBLE);
				ViewUtils.grayscaleImageView(metaImageView);
				superImageView.setVisibility(View.GONE);
				ViewUtils.toGrayscale(updateIconView.getBackground());
				ViewUtils.toGrayscale(levelView.getBackground());
				levelView.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.white));

				growthProgressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.noble_profile_overdue_progress_bg));
				honorView.setTextColor(Color.parseColor("#333333"));
			} else {
				expireLayout.setVisibility(View.GONE);

				ViewUtils.clearGrayscale(metaImageView.getDrawable());
				ViewUtils.clearGrayscale(updateIconView.getBackground());
				ViewUtils.clearGrayscale(levelView.getBackground());
				levelView.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.color_yellow));
				growthProgressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.noble_profile_progress_bg2));
				if (EntIdentity.growthInfo.isSuper) {
					superImageView.setVisibility(View.VISIBLE);
					ImageLoader.loadImageWithOptions(EntIdentity.growthInfo.superIconUrl, superImageView, ImageOptions.originalOptions(), R.drawable.king, R.drawable.king);
				} else {
					superImageView.setVisibility(View.GONE);
				}
				honorView.setTextColor(Color.parseColor("#8b4b00"));
			}

			// 续/开 按钮
			if (EntIdentity.isIdentityEmpty()) {
				// Button text follows isIdentityEmpty, and onClick makes the same check to choose
				// between the open and recharge web entries.
				renewButton.setText("开通");
				renewButton.setBackgroundResource(com.garvato.liveapi.R.drawable.btn_orange_selector);
			} else {
				renewButton.setText("续费");
				renewButton.setBackgroundResource(R.drawable.btn_green_selector);
			}

		}
	}

	/**
	 * Assumes every indicator child is one of the TextView dots built in onNobelActFlastLightRsp,
	 * one per page.
	 */
	private void updateIndicator(int position) {
		int count = indicatorLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView view = (TextView) indicatorLayout.getChildAt(i);
			if (position == i) {
				view.setBackgroundResource(R.drawable.noble_profile_dot_bg_selected);
			} else {
				view.setBackgroundResource(R.drawable.noble_profile_dot_bg_unselected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Runs for every click before dispatching on the view id.
		if (null != ICoreManagerBase.getCore(IProfileBasicCore.class)) {
			ICoreManagerBase.getCore(IProfileBasicCore.class).hidePersonalPageComponent(v);
		}
		int id = v.getId();
		if (id == R.id.btn_xufei) {
			// The web URL needs the current top mic id; until it is known (0 or less), a toast is
			// shown and nothing is opened.
			if (channelLinkCore.getCurrentTopMicId() > 0) {
				EntIdentity.WebEntry action;
				if (EntIdentity.isIdentityEmpty()) {
					action = EntIdentity.WebEntry.open_noble;
				} else {
					action = EntIdentity.WebEntry.channelNobleRecharge;
				}

				String url = EntIdentity.buildWebUrl(action,
						channelLinkCore.getCurrentTopMicId(),
						channelLinkCore.getCurrentChannelInfo().topSid,
						channelLinkCore.getCurrentChannelInfo().subSid,
						LoginUtil.getUid());
				if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
					CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), url);
				}

				// Statistic event 51007 is sent with sub-code 0001 for the open entry and 0002 for
				// the recharge entry.
				if (action == EntIdentity.WebEntry.open_noble) {
					ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
							"51007",
							"0001",
							LiveComponent.statisticProperty);
				} else {
					ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
							"51007",
							"0002",
							LiveComponent.statisticProperty);
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(), "正在获取麦序...", Toast.LENGTH_SHORT).show();
			}
		} else if (id == com.garvato.liveapi.R.id.iv_icon
				|| id == R.id.tv_more_profile
				|| id == R.id.progress_layout) {
			// The portrait, the "more" text and the progress area all open the noble center page
			// with the same channel parameters.
			if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), EntIdentity.buildWebUrl(EntIdentity.WebEntry.noble_center,
						channelLinkCore.getCurrentTopMicId(),
						channelLinkCore.getCurrentChannelInfo().topSid,
						channelLinkCore.getCurrentChannelInfo().subSid,
						LoginUtil.getUid()));
			}
		}
	}


	@Override public void onDestroyView() {
		super.onDestroyView();
		// The popup is attached to the window, not the view tree, so it is closed explicitly when
		// the view goes away.
		if (flashPopup != null && flashPopup.isShowing()) {
			flashPopup.dismiss();
		}
	}

	/** 缩放:开始端->计算终结端 */
	private void playScaleAnimation(View target) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		target.startAnimation(scaleAnimation);
	}

	/** 晃动:-计算终结端 */
	private void playShakeAnimation(View target) {
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, -5, 0, -5);
		translateAnimation.setDuration(400);

		//朝右上
		TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 5, 0, -5);
		translateAnimation1.setDuration(400);
		translateAnimation1.setStartOffset(400);

		//朝左下降
		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, -5, 0, 5);
		translateAnimation2.setDuration(400);
		translateAnimation2.setStartOffset(400 * 2);

		//朝右下降
		TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 5, 0, 5);
		translateAnimation3.setDuration(400);
		translateAnimation3.setStartOffset(400 * 3);

		animation.addAnimation(translateAnimation);
		animation.addAnimation(translateAnimation1);
		animation.addAnimation(translateAnimation2);
		animation.addAnimation(translateAnimation3);
		animation.setInterpolator(new CycleInterpolator(100));
		target.startAnimation(animation);
	}

	/**
	 * 绑定单个贵族卡条目
	 */
	void bindItemView(final ImageView flagIV, final ImageView lockIV, final RecycleImageView logoIV, final TextView infoTxt, final Map<String, String> itemData) {
		// Slot visuals depend on item state: "0" shows the lock, "2" shows the flag and selected
		// background only while isOn is true, and an expired identity hides both flag and lock
		// whatever the state.
		if (!Logger2.isDebugDisabled())
			Logger2.debug(this, "initItemView--itemData=" + itemData, new Object[0]);
		final String state = itemData.get("state");
		final String type = itemData.get("type");
		// A missing id becomes "0", so the Long.parseLong calls below receive at least a parseable
		// string in that case.
		final String actId = itemData.get("id") == null ? "0" : itemData.get("id");

		// destroyItem hides every slot when a page is recycled, so a bound slot must be made
		// visible again here.
		infoTxt.setVisibility(View.VISIBLE);
		logoIV.setVisibility(View.VISIBLE);

		// Type "1" items are labelled as events; other types show "LV" plus the level, and nothing
		// is set when the level is missing.
		if ("1".equals(type)) {
			infoTxt.setText("活动");
		} else {
			if (itemData.get("level") != null)
				infoTxt.setText("LV" + itemData.get("level"));
		}

		// Without a uri, no image, background, flag or lock visibility is set here for this slot.
		if (itemData.get("uri") != null) {
			// The uri is kept as the plain tag so showFlashPopup can load the same image into the
			// popup.
			logoIV.setTag(itemData.get("uri"));
			int defRes = "1".equals(EntIdentity.growthInfo.gender) ? R.drawable.noble_flow_facecoder_boy
					: R.drawable.noble_flow_facecoder_girl;
			
			ImageOptions options = ImageOptions.defaultOptions();

			if (EntIdentity.isExpired()) {

				options = new ImageOptions(80, 79);
				logoIV.setBackgroundResource(R.drawable.noble_profile_item_unselected);
				flagIV.setVisibility(View.INVISIBLE);
				lockIV.setVisibility(View.INVISIBLE);

			} else if ("0".equals(state)) {
				options = new ImageOptions(80, 79);
				logoIV.setBackgroundResource(R.drawable.noble_profile_item_unselected);
				flagIV.setVisibility(View.INVISIBLE);
				lockIV.setVisibility(View.VISIBLE);

			} else if ("1".equals(state)) {
				logoIV.setBackgroundResource(R.drawable.noble_profile_item_unselected);
				flagIV.setVisibility(View.INVISIBLE);
				lockIV.setVisibility(View.INVISIBLE);
			} else if ("2".equals(state)) {
				if (!Logger2.isDebugDisabled())
					Logger2.debug(this, "mIsOn=%b,level=%s", isOn, itemData.get("level"));

				if (isOn) {
					logoIV.setBackgroundResource(R.drawable.noble_profile_item_selected);
					flagIV.setVisibility(View.VISIBLE);
					lockIV.setVisibility(View.INVISIBLE);

				} else {
					logoIV.setBackgroundResource(R.drawable.noble_profile_item_unselected);
					flagIV.setVisibility(View.INVISIBLE);
					lockIV.setVisibility(View.INVISIBLE);
				}
			}
			ImageLoader.loadImage(logoIV, itemData.get("uri"), defRes);
		}

		// Type "0" acts only while remainingTime is positive: state "1" shows the popup and sends
		// setActFlastLight; state "2" sends it only when isOn is false, then shows the popup;
		// state "0" does nothing. Type "1" sends setActFlastLight unless endTime is "0". An
		// unparsable id is sent as 0.
		logoIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!Logger2.isDebugDisabled())
					Logger2.debug("NobleProfileFragment", "[item onClick] state=" + state, new Object[0]);

				if ("0".equals(type)) {

					if (EntIdentity.growthInfo.remainingTime > 0) {
						if ("0".equals(state)) {
							// no-act.
						} else if ("1".equals(state)) {
							// 未到期
							showFlashPopup(view);
							long nobleIdLong = 0;
							try {
								nobleIdLong = Long.parseLong(actId);
							} catch (NumberFormatException e) {
								Logger2.error(this, "NobleProfileFragment actId invalid!", new Object[0]);
							}

							ICoreManagerBase.getCore(NobleCore2.class).setActFlastLight(LoginUtil.getUid(), nobleIdLong);

						} else if ("2".equals(state)) {

							if (!isOn) {
								long nobleIdLong = 0;
								try {
									nobleIdLong = Long.parseLong(actId);
								} catch (NumberFormatException e) {
									Logger2.error(this, "NobleProfileFragment actId invalid!", new Object[0]);
								}
								ICoreManagerBase.getCore(NobleCore2.class).setActFlastLight(LoginUtil.getUid(), nobleIdLong);
							}
							showFlashPopup(view);
						}
					}

				} else if ("1".equals(type)) {
					// 活动贵族
					if (!"0".equals(itemData.get("endTime"))) {
						long nobleIdLong = 0;
						try {
							nobleIdLong = Long.parseLong(actId);
						} catch (NumberFormatException e) {
							Logger2.error(this, "NobleProfileFragment actId invalid!", new Object[0]);
						}
						ICoreManagerBase.getCore(NobleCore2.class).setActFlastLight(LoginUtil.getUid(),
								nobleIdLong);
					}
				}
			}
		});

		logoIV.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press is routed to the same click handling.
				view.performClick();
				return true;
			}
		});
	}


	@CoreEvent(coreClientClass = IEntIdentityClient.class)
	public void onNobelGrowupCardRsp(NobleProtocol.PMobNobelGrowupCardRsp rsp) {
		// Only a successful response for the logged-in uid triggers a redraw of the growth card.
		if (rsp.result.intValue() == 0 && rsp.uid.longValue() == LoginUtil.getUid()) {
			refreshNobleInfo();
		}
	}

	@CoreEvent(coreClientClass = IEntIdentityClient.class)
	public void onNobelActFlastLightRsp(NobleProtocol.PMobNobelActFlastLightRsp rsp) {
		if (!Logger2.isDebugDisabled())
			Logger2.debug(this, "onNobelActFlastLightRsp", new Object[0]);
		if (rsp.result.intValue() == 0 && rsp.uid.longValue() == LoginUtil.getUid()) {
			// flashState 0 sets isOn to true, which bindItemView uses to highlight state "2"
			// cards.
			isOn = rsp.flashState.intValue() == 0;

			itemList.clear();
			// Old references point at slots whose index tags refer to the previous list, so they
			// are dropped together with the items.
			itemImageRefs.clear();
			itemList.addAll(rsp.vecInfo);
			// The adapter override makes ViewPager rebuild every page, so all slots are rebound to
			// the new itemList.
			pagerAdapter.notifyDataSetChanged();

			if (!Logger2.isDebugDisabled())
				Logger2.debug(this, "onNobelActFlastLightRsp list.size=%d,rsp.vecInfo.size=%d", itemList.size(), rsp.vecInfo.size());

			// One dot per page is rebuilt; dots are sized dotSize square, and all start unselected
			// until updateIndicator runs.
			indicatorLayout.removeAllViews();
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				TextView view = new TextView(getActivity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
				if (i > 0) {
					layoutParams.leftMargin = indicatorMargin;
				}
				view.setLayoutParams(layoutParams);
				view.setBackgroundResource(R.drawable.noble_profile_dot_bg_unselected);

				indicatorLayout.addView(view);
			}

			// Counts cards up to the first state "2" card; index ends at its 1-based position.
			// Example: states 1,0,1,1,2 give index 5 and page (5-1)/4 = 1. With no "2" card, level
			// below 4 shows page 0, above 7 the last page, and levels 4 to 7 leave the page
			// unchanged.
			int index = 0;
			int unlightCount = 0;
			for (Map<String, String> data : itemList) {
				index++;
				if (!"2".equals(data.get("state"))) {
					unlightCount++;
				} else if ("2".equals(data.get("state"))) {
					break;
				}
			}
			if (unlightCount == itemList.size()) {
				if (EntIdentity.growthInfo.level < 4) {
					viewPager.setCurrentItem(0);
				} else if (EntIdentity.growthInfo.level > 7) {
					viewPager.setCurrentItem(pagerAdapter.getCount() - 1 >= 0 ? pagerAdapter.getCount() - 1 : 0);
				}
			} else {
				viewPager.setCurrentItem((index - 1) / 4);
			}

			// The indicator is set explicitly because the page listener fires only when the
			// selected page actually changes.
			updateIndicator(viewPager.getCurrentItem());
		}
	}

	@CoreEvent(coreClientClass = IEntIdentityClient.class)
	public void onSetNobelActFlastLightRsp(NobleProtocol.PMobSetNobelActFlastLightRsp rsp) {
		if (rsp.result.intValue() == 0 && rsp.uid.longValue() == LoginUtil.getUid()) {
			
		}
	}

	@CoreEvent(coreClientClass = IEntIdentityClient.class)
	public void onNobleHonourChanged(NobleProtocol.PMobNobelCardHonour rsp) {
		// Updates only name, honour text, progress, points and the upgrade icon; expiry text and
		// grayscale are left to refreshNobleInfo.
		if (getView() != null && EntIdentity.growthInfo != null && rsp.uid.longValue() == LoginUtil.getUid()) {
			if (!Logger2.isDebugDisabled())
				Logger2.debug(this, "onNobleHonourChanged", new Object[0]);
			
			nameView.setText(EntIdentity.growthInfo.nobleName);
			honorView.setText(formatNumberShort(EntIdentity.growthInfo.growthValue) + "/" + formatNumber(EntIdentity.growthInfo.growthTotal));

			growthProgressBar.setProgress((int)(EntIdentity.growthInfo.growthValue * 1.0 / EntIdentity.growthInfo.growthTotal * 100));

			if (pointView != null) {
				String pointNum = formatNumber(StringUtil.safeParseLong(EntIdentity.growthInfo.points));
				if (pointNum != null) {
					pointView.setText(pointNum);
				}
			}
			if (EntIdentity.growthInfo.upgradeFlag == 0) {
				updateIconView.setVisibility(View.GONE);
			} else if (EntIdentity.growthInfo.upgradeFlag == 1) {
				updateIconView.setVisibility(View.VISIBLE);
			}

		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only page selection matters here; the dots follow the selected page.
			updateIndicator(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Groups itemList into pages of four; each page view holds slots 1 to 4 and is recycled
	 * through pageViews.
	 */
	private class ItemPagerAdapter extends PagerAdapter {
		/**
		 * Number of upcoming getItemPosition calls that should report POSITION_NONE after a data
		 * change.
		 */
		int pendingNotifyCount = 0;

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Page count is size/4 rounded up. Example: 9 items give 3 pages, 3 items give 1 page,
			// and an empty list gives 0.
			int size = itemList.size();
			if (size == 0) {
				return 0;
			}
			if (size < 4) {
				return 1;
			}
			if (size % 4 == 0) {
				return size / 4;
			} else {
				return (size / 4) + 1;
			}
		}

		@Override
		public void notifyDataSetChanged() {
			// Taking the larger of the new page count and the attached children makes every page
			// currently present receive POSITION_NONE, so ViewPager destroys and re-instantiates
			// each one.
			pendingNotifyCount = Math.max(getCount(), viewPager.getChildCount());
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (pendingNotifyCount > 0) {
				pendingNotifyCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A cached page with no parent is free to reuse; an attached page must not be added to
			// the container twice.
			View rootView = null;
			for (View cacheView : pageViews) {
				if (cacheView.getParent() == null) {
					rootView = cacheView;
					break;
				}
			}

			if (rootView == null) {
				rootView = LayoutInflater.from(getActivity()).inflate(R.layout.noble_profile_item_layout, null);
				pageViews.add(rootView);
			}

			int index = 0;

			// Page p covers items 4p to 4p+3, cut at the list end. Example: 9 items on page 2 bind
			// only item 8 into slot 1, and the other slots stay as destroyItem left them.
			int offset = 4 * position;
			for (int i = offset; i < Math.min(offset + 4, itemList.size()); i++) {
				index++;

				// Slot views are looked up by name with the 1-based slot number; flagIdRes
				// resolves iv_logoN and iconIdRes resolves iv_flagN, and the iv_flagN view is what
				// bindItemView receives as flagIV.
				int flagIdRes = getResources().getIdentifier(getActivity().getPackageName() + ":id/iv_logo" + index, null, null);
				int infoIdRes = getResources().getIdentifier(getActivity().getPackageName() + ":id/txt_info" + index, null, null);
				int iconIdRes = getResources().getIdentifier(getActivity().getPackageName() + ":id/iv_flag" + index, null, null);
				int lockIdRes = getResources().getIdentifier(getActivity().getPackageName() + ":id/iv_lock" + index, null, null);

				RecycleImageView logoView = (RecycleImageView) rootView.findViewById(flagIdRes);
				ImageView iconView = (ImageView) rootView.findViewById(iconIdRes);
				ImageView lockView = (ImageView) rootView.findViewById(lockIdRes);
				TextView infoText = (TextView) rootView.findViewById(infoIdRes);

				// A reference is appended for every bound slot. The touch interceptor reads the
				// itemList index from the tag stored on the slot image.
				itemImageRefs.add(new WeakReference<ImageView>(logoView));
				// A keyed tag is used so it does not overwrite the plain uri tag that bindItemView
				// sets.
				logoView.setTag(R.id.iv_logo1, i);

				if (itemList.size() > i && i >= 0) {
					bindItemView(iconView, lockView, logoView, infoText, itemList.get(i));
				}

			}



			container.addView(rootView);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Hides all sixteen slot views so a page reused by instantiateItem does not show stale
			// cards in slots it does not rebind.
			ViewGroup view = (ViewGroup) object;
			container.removeView(view);

			view.findViewById(R.id.iv_logo1).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_logo2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_logo3).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_logo4).setVisibility(View.INVISIBLE);

			view.findViewById(R.id.txt_info1).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.txt_info2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.txt_info3).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.txt_info4).setVisibility(View.INVISIBLE);

			view.findViewById(R.id.iv_flag1).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_flag2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_flag3).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_flag4).setVisibility(View.INVISIBLE);

			view.findViewById(R.id.iv_lock1).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_lock2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_lock3).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_lock4).setVisibility(View.INVISIBLE);

			// Drops references whose image is attached but whose grandparent has no parent; for a
			// slot nested two levels below the page root, that grandparent is the page just
			// removed. Null or cleared references are skipped and kept.
			Iterator<WeakReference<ImageView>> targetIter  = itemImageRefs.iterator();
			while (targetIter.hasNext()) {
				WeakReference<ImageView> ref = targetIter.next();
				if (ref == null) {
					continue;
				}
				ImageView target = ref.get();
				if (target == null) {
					continue;
				}
				ViewParent parent = target.getParent();
				if (parent == null) {
					continue;
				}

				ViewParent gParent = parent.getParent();
				if (gParent == null) {
					continue;
				}

				ViewParent some = gParent.getParent();

				if (gParent != null && some == null) {
					targetIter.remove();
				}
			}
		}
	}
}
