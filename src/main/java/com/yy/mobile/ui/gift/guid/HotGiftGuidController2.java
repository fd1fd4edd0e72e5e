/*
 * Drives a small gift-guide button that runs in one of two modes held in guidType: a hot-gift
 * counter (0), fed by onGetStatusOfHitIcon, and a PK eraser-gift counter (1), fed by the IPKClient
 * callbacks. Core events cache the gift id, the current count and the target count in fields. A
 * click on the gift layout then sends that gift, or, on a user's first send of each kind, shows an
 * explanatory popup instead. Successful sends come back through the IGiftClient callbacks, which
 * show a coloured count/target label for four seconds and float a +1 label.
 */
package com.yy.mobile.ui.gift.guid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.live.module.pk.PKSendGiftPopupComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.liveapi.pk.PkArGiftApi;
import com.yy.mobile.liveapi.pk.PkSummary;
import com.yy.mobile.liveapi.pk.OfficialInfoCore;
import com.yy.mobile.ui.gift.GiftSendManager;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.AnimatorListenerAdapter2;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 热礼物／橡皮玩法引导入口
 */
public class HotGiftGuidController2 extends AbstractViewController {
	/**
	 * The two SHOW_ keys are counters in the shared PrefUtil store that cap how often the hot and
	 * eraser tips appear.
	 */
	private static final String SHOW_HOT_GIFT_KEY = "key_show_hot_gift";
	private static final String SHOW_ERASER_GIFT_KEY = "key_show_eraser_gift";
	/**
	 * The FIRST_SEND_ keys are booleans stored per user through PreferenceUtil.forUser, so each
	 * logged-in account sees the first-send popup separately.
	 */
	private static final String FIRST_SEND_HOT_GIFT_KEY = "first_send_hot_gift";
	private static final String FIRST_SEND_ERASER_GIFT_KEY = "first_send_eraser_gift";
	/**
	 * How long the count/target label stays visible after the latest successful send before
	 * hideProgressRunnable hides it.
	 */
	private static final int DISPLAY_DURATION_MS = 4000;

	RecycleImageView giftIcon;
	CircleProgressView progressView;
	TextView progressText;
	TextView plusOneText;
	TextView plusTwoText;
	TextView plusThreeText;
	View giftLayout;
	/**
	 * Pool of the three +1 labels; a label whose tag is null is free, and a label tagged with its
	 * running AnimatorSet is busy.
	 */
	List<TextView> plusViews = new ArrayList<>();
	/**
	 * Receives an entry when all three +1 labels are busy animating; resetPlusViews clears it.
	 */
	LinkedList<Integer> pendingPlusQueue = new LinkedList<>();
	/**
	 * Parent passed to onCreateView, kept so showHotGiftPanel can add the hot-gift panel to the
	 * same container.
	 */
	ViewGroup container;
	private int guidType = 0;// 0.热礼物 1.橡皮

	// 当前道具感谢数
	private int currentNum;

	// 当前道具id
	private int giftId;

	// 当前道具要求数量
	private int totalNum;

	HotGiftGuidTips tipPopup;
	HotGiftGuidController hotGiftView;

	/**
	 * Posted with a delay by showProgress and also run directly by resetPlusViews to hide the
	 * label at once.
	 */
	private Runnable hideProgressRunnable = new Runnable() {
		@Override
		public void run() {
			progressText.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认显示状态
		showOnCreate = true;
		// Created here rather than later because event handlers and restoreGuidState read
		// giftStatus as soon as events arrive.
		this.giftStatus = new HotGiftStatus();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = container;
		return inflater.inflate(R.layout.layout_hot_gift, container, false);
	}

	@Override
	protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressText = (TextView) findViewById(R.id.tv_progress);
		plusOneText = (TextView) findViewById(R.id.tv_plus);
		plusTwoText = (TextView) findViewById(R.id.tv_plus2);
		plusThreeText = (TextView) findViewById(R.id.tv_plus3);
		giftLayout = findViewById(R.id.layout_gift);
		giftIcon = (RecycleImageView) findViewById(R.id.gift_icon);
		progressView = (CircleProgressView) findViewById(R.id.circle_progress);
		plusViews.add(plusOneText);
		plusViews.add(plusTwoText);
		plusViews.add(plusThreeText);
		plusOneText.setVisibility(View.GONE);
		plusTwoText.setVisibility(View.GONE);
		plusThreeText.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);

		// Each click must pass the checks below in order, which are login, being in a channel and
		// the host being on the top mic, before the mode in guidType picks what to send.
		giftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogined()) {
					showLoginPrompt("请先登录");
					return;
				}
				if (ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.In_Channel) {
					return;
				}
				long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
				if (!isHostOnMic(topSid)) {
					return;
				}
				Logger2.info("hot_gift_guid", "guidType=" + guidType, new Object[0]);
				if (guidType == 0) {
					sendHotGift();
				} else if (guidType == 1) {
					sendEraserGift();
				}
			}
		});
		// The GiftSendManager instance created here is released in onDestroyView.
		GiftSendManager.getOrCreate(getHostActivity());
		onVisibleChanged(getInitialVisible());
		// When the view is built after the join event has already fired, calling
		// onJoinChannelSuccess directly still requests PK and gift data for the current channel.
		ChannelState state = ICoreManagerBase.getChannelLinkCore().getChannelState();
		if(state == ChannelState.In_Channel) {
			onJoinChannelSuccess(null);
		}
	}

	/**
	 * On a user's first click this shows the explanatory popup and sets the flag, and it does not
	 * send a gift; every later click sends giftId to the current top mic id.
	 */
	private void sendHotGift() {
		PreferenceUtil preferenceUtil = PreferenceUtil.forUser(LoginUtil.getUid());
		boolean firstSend = preferenceUtil.getBoolean(FIRST_SEND_HOT_GIFT_KEY, false);
		if (!firstSend) {
			Bundle args = new Bundle();
			args.putString("args_title", "热度礼物");
			args.putBoolean("args_hot_gift", true);
			args.putString("args_msg", String.format("累计%d个,直播间爆出惊喜", totalNum));
			GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(giftId);
			if (item != null) {
				args.putSerializable("args_item", item);
			}
			ViewUtils.showPopupFragment(getHostActivity(), getChildFragmentManager(), args, PKSendGiftPopupComponent.class, "pk_send_gift_pop");
			preferenceUtil.putBoolean(FIRST_SEND_HOT_GIFT_KEY, true);
		} else {
			Map<String, String> extendInfo = new HashMap<>();
			// The JSON marker travels with the send and is echoed back in onSendPaidGiftExtend,
			// which uses it to tell hot-gift sends apart from other paid gifts.
			extendInfo.put("PBUY_KEY_PRODUCTINFO", "{\"isHitGift\": \"true\"}");
			ICoreManagerBase.getCore(GiftCore.class).
					sendGiftWithExtras(giftId, ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), 1, 1, extendInfo);
		}
	}

	private String requestId;

	/**
	 * With PK state 0 the host's state is queried asynchronously and the send resumes in
	 * onReceiveMstate; states 2 and 3 only show a toast, and any other state sends straight away.
	 */
	private void sendEraserGift() {
		if (CoreFactory.getCore(PkArGiftApi.class).getPkInfo().state == 0) {
			// 查询主播状态，结果在 onReceiveMstate 中处理
			long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
			long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
			// The returned id is kept so onReceiveMstate can ignore replies to other requests.
			requestId = CoreFactory.getCore(PkArGiftApi.class).requestMstate(topSid, subSid, ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId());
		} else {
			if (CoreFactory.getCore(PkArGiftApi.class).getPkInfo().state == 2) {
				showToast("由于主播设备不支持显示脸萌特效，不可赠送道具礼物");
			} else if (CoreFactory.getCore(PkArGiftApi.class).getPkInfo().state == 3) {
				showToast("赠送失败，由于主播版本问题，暂未支持道具玩法");
			} else {
				this.sendEraserGiftDirect();
			}
		}
	}

	/**
	 * The first-send popup needs mPkLoserGiftInfo for its count. If that is still null the method
	 * returns without setting the flag, so the popup is tried again on the next click.
	 */
	private void sendEraserGiftDirect() {
		PreferenceUtil preferenceUtil = PreferenceUtil.forUser(LoginUtil.getUid());
		boolean firstSend = preferenceUtil.getBoolean(FIRST_SEND_ERASER_GIFT_KEY, false);
		if (!firstSend) {
			if (mPkLoserGiftInfo == null) {
				Logger2.info("hot_gift_guid", "mPkLoserGiftInfo = null", new Object[0]);
				return;
			}
			Bundle args = new Bundle();
			args.putString("args_title", "特效神油");
			args.putBoolean("args_hot_gift", false);
			args.putString("args_msg", String.format("累计%d个,消除止血贴", mPkLoserGiftInfo.count));
			GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(giftId);
			if (item != null) {
				args.putSerializable("args_item", item);
			}
			ViewUtils.showPopupFragment(getHostActivity(), getChildFragmentManager(), args, PKSendGiftPopupComponent.class, "pk_send_gift_pop");
			preferenceUtil.putBoolean(FIRST_SEND_ERASER_GIFT_KEY, true);
		} else {
			Map<String, String> extendInfo = new HashMap<>();
			extendInfo.put("isGlobalGift", "1");
			ICoreManagerBase.getCore(GiftCore.class).
					sendGiftWithExtras(giftId, ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), 1, 1, extendInfo);
		}
	}

	/**
	 * The panel is created and shown once. Later calls show it again only if isShowing() reports
	 * true, and in every case they play the animation chosen by isSparkMode().
	 */
	private void showHotGiftPanel() {
		reportExposure();
		if (hotGiftView == null) {
			hotGiftView = new HotGiftGuidController();
			hotGiftView.attachTo(getHostActivity());
			hotGiftView.show(null, container);
		} else if (hotGiftView.isShowing()) {
			hotGiftView.attachTo(getHostActivity());
			hotGiftView.show(null, container);
		}

		if (!isSparkMode()) {
			hotGiftView.playAnimation("hot_gift_up.y2a");
		} else {
			hotGiftView.playAnimation("hot_gift_spark.y2a");
		}
	}

	/**
	 * A zero count or a zero target hides the label. Otherwise the count is capped at the target:
	 * for previous 12 and total 10 the label reads "10/10", and for previous 3 it reads "3/10",
	 * with only the leading number coloured.
	 */
	private void showProgress(int previous, int total) {
		if (previous == 0 || total == 0) {
			progressText.setVisibility(View.GONE);
		} else {
			int newNum = Math.min(previous, total);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(String.valueOf(newNum));
			// styleEnd marks the end of the count digits, so the colour span covers the count and
			// not the slash or the target.
			int styleEnd = builder.length();
			builder.append("/");
			builder.append(String.valueOf(total));
			builder.setSpan(new ForegroundColorSpan(0xFFFFDD00), 0, styleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressText.setVisibility(View.VISIBLE);
			progressText.setText(builder);
			// Removing the pending hide before posting it again means that repeated sends keep the
			// label up for four seconds after the last one.
			getHandler().removeCallbacks(hideProgressRunnable);
			getHandler().postDelayed(hideProgressRunnable, DISPLAY_DURATION_MS);
			animatePlusOne();
		}
	}

	/**
	 * Refreshes the text only while the label is already visible. Unlike showProgress it neither
	 * restarts the hide timer nor plays a +1 animation, so status updates never make the label
	 * appear.
	 */
	private void updateProgressText(int previous, int total) {
		if (previous == 0 || total == 0) {
			return;
		}
		if (progressText.getVisibility() != View.VISIBLE) {
			return;
		}

		int newNum = Math.min(previous, total);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(String.valueOf(newNum));
		int styleEnd = builder.length();
		builder.append("/");
		builder.append(String.valueOf(total));
		builder.setSpan(new ForegroundColorSpan(0xFFFFDD00), 0, styleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		progressText.setText(builder);
	}

	/**
	 * Takes the first free label from plusViews, scanning in order from tv_plus to tv_plus3, and
	 * animates it upward while shrinking and fading it; if all three are busy, only an entry is
	 * queued.
	 */
	private void animatePlusOne() {
		if (plusViews.isEmpty()) {
			return;
		}
		TextView plusOneView = null;
		for (TextView view : plusViews) {
			if (view.getTag() == null) {
				plusOneView = view;
				break;
			}
		}

		if (plusOneView == null) {
			if (!(Logger2.isLogLevelAboveDebug())) {
				Logger2.debug("HotGiftGuidController", "->animPlusOne it is in anim! wait for it!", new Object[0]);
			}
			pendingPlusQueue.addLast(1);
			return;
		}
		final TextView animateView = plusOneView;
		final AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(
				ObjectAnimator.ofFloat(plusOneView, "translationY", 0.0f, -90.0f),
				ObjectAnimator.ofFloat(plusOneView, "scaleX", 1.0f, 0.2f),
				ObjectAnimator.ofFloat(plusOneView, "scaleY", 1.0f, 0.2f),
				ObjectAnimator.ofFloat(plusOneView, "alpha", 1.0f, 0.2f)
		);
		animSet.addListener(new AnimatorListenerAdapter2() {
			@Override
			public void onAnimationStart(Animator animation) {
				animateView.setVisibility(View.VISIBLE);
				// Tagging the label with its own AnimatorSet marks it busy and lets resetPlusViews
				// find and cancel it later.
				animateView.setTag(animSet);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animateView.setTranslationY(0);
				animateView.setAlpha(1.0f);
				animateView.setVisibility(View.GONE);
				animateView.setTag(null);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Translation and alpha are restored so that the label starts from its layout
				// position the next time it is reused; the end listener also polls one entry off
				// pendingPlusQueue.
				animateView.setTranslationY(0);
				animateView.setAlpha(1.0f);
				animateView.setVisibility(View.GONE);
				animateView.setTag(null);
				Integer poll = pendingPlusQueue.poll();
				if (poll != null) {
				}
			}
		});
		animSet.setDuration(1500).start();
	}

	/**
	 * Snapshot of the arguments of the last onGetStatusOfHitIcon call, kept so restoreGuidState
	 * and pkLoserGiftInfoNotify can replay the hot-gift state after the eraser mode ends.
	 */
	static class HotGiftStatus {
		/**
		 * 是否广播
		 */
		public boolean broadcast;

		/**
		 * 是否展示热礼物
		 */
		public boolean showHot;

		public int result;


		// 道具id
		public int type;

		// 当前道具数量
		public int num;

		// 热礼物总数
		public int totalNum;

		public HashMap<String, String> extras;

	}

	private HotGiftStatus giftStatus;

	@Override
	public void reportExposure() {
		// The statistic events are sent only in spark mode and differ by guidType;
		// super.reportExposure runs in every case.
		if (isSparkMode()) {
			if (guidType == 0) {
				ICoreManagerBase.getCore(IHiidoStatisticCore.class).
						sendEventStatistic(LoginUtil.getUid(), "51010", "0032");
			} else if (guidType == 1) {
				ICoreManagerBase.getCore(IHiidoStatisticCore.class).
						sendEventStatistic(LoginUtil.getUid(), "51010", "0031");
			}
		}
		super.reportExposure();
	}

	//------------------------------------ event handler ------------------------------------------

	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void onJoinChannelSuccess(ChannelInfo channelInfo) {
		// The channelInfo argument is ignored because the ids are read from the channel core; this
		// lets onViewCreated call the method with null.
		long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
		long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
		CoreFactory.getCore(PkArGiftApi.class).requestPkGiftInfo(topSid, subSid, ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId());
		ICoreManagerBase.getCore(GiftCore.class).requestGiftList();
	}

	/**
	 * Reacts only to result 0 with a PBUY_KEY_PRODUCTINFO entry whose isHitGift parses as true and
	 * a uid equal to the logged-in user. With currentNum 4, giftCount 1 and totalNum 10 the label
	 * shows "5/10"; currentNum itself is not changed here.
	 */
	@CoreEvent(coreClientClass = IGiftClient.class)
	public void onSendPaidGiftExtend(int result, long uid, int giftId, int giftCount, Map<String, String> extendInfo) {
		if (result == 0) {
			if (extendInfo != null && extendInfo.get("PBUY_KEY_PRODUCTINFO") != null) {
				String isHitGift = extendInfo.get("PBUY_KEY_PRODUCTINFO");
				JsonParser parser = new JsonParser();
				// The value was built as the string "true" in sendHotGift, and Gson's getAsBoolean
				// parses a string primitive, so it yields true.
				JsonObject info = parser.parse(isHitGift).getAsJsonObject();
				if (info != null
						&& info.get("isHitGift") != null
						&& info.get("isHitGift").getAsBoolean()
						) {
					if (uid == LoginUtil.getUid()) {
						Logger2.info(this, "onSendPaidGiftExtend send hot gift succ! type=" + giftId, new Object[0]);
						// 点击送出后累加一次
						showProgress(currentNum + giftCount, totalNum);
					} else if (result == GiftProtocol.PSendGiftRsp.RESULT_1.intValue()) {
						if (uid == LoginUtil.getUid()) {
						}
					}
				}
			}

		}
	}

	/**
	 * Only successful sends of the PK eraser gift id count here. A stored count of 0 is raised to
	 * 1 first, because showProgress hides the label on 0; a first send with total 20 therefore
	 * shows "1/20".
	 */
	@CoreEvent(coreClientClass = IGiftClient.class)
	public void onSendPaidGift(int code, int giftType, int giftCount) {
		if (CoreFactory.getCore(PkArGiftApi.class).getPkInfo() == null) {
			return;
		}
		if (code == 0) {
			if (giftType != CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId) {
				return;
			}
			Logger2.info("hot_gift_guid", "onSendPaidGift mCurrentNum" + currentNum, new Object[0]);
			if (currentNum == 0) {
				currentNum = 1;
			}
			showProgress(currentNum, totalNum);
		}

	}

	@CoreEvent(coreClientClass = IGiftClient.class)
	public void onGetStatusOfHitIcon(int result, boolean broadcast, int type, int num, int totalNum, boolean isShowIcon, HashMap<String, String> extras) {
		Logger2.info("HotGiftGuidController", "->onGetStatusOfHitIcon result=%d,broadcast=%b,type=%d,num=%d,totalNum=%d,showHot=%b", result, broadcast, type, num, totalNum, isShowIcon);

		// The snapshot is stored before any early return, so even an ignored update can later be
		// replayed by restoreGuidState or pkLoserGiftInfoNotify.
		giftStatus.broadcast = broadcast;
		giftStatus.result = result;
		giftStatus.type = type;
		giftStatus.num = num;
		giftStatus.totalNum = totalNum;
		giftStatus.extras = extras;
		giftStatus.showHot = isShowIcon;

		if (CoreFactory.getCore(PkArGiftApi.class).isPkEnded()) {
			resetPlusViews();
			dismissGuide();
			return;
		}

		// While the eraser guide owns the view, hot-gift updates are only recorded in giftStatus.
		if (guidType == 1) {
			Logger2.info("hot_gift_guid", "guidType=" + guidType, new Object[0]);
			return;
		}

		if (result != 0) {
			resetPlusViews();
			dismissGuide();
			return;
		}

		// This check runs before the icon-visibility test, so the panel can open even while the
		// gift icon is hidden. With num 10 and totalNum 10 it opens; with num 0 and totalNum 0 it
		// does not.
		if (num >= totalNum && num > 0) {
			//达到要求数量时展现热礼物面板
			showHotGiftPanel();
		}

		if (!ICoreManagerBase.getCore(IGiftUICore.class).isGiftIconVisible()) {
			Logger2.info("HotGiftGuidController", "->onGetStatusOfHitIcon gift icon is hide!", new Object[0]);
			return;
		}

		// 缓存数据
		this.giftId = type;
		// Cached values are used by clicks and by the send callbacks; when the icon is hidden the
		// method has already returned, so these fields keep their previous values.
		this.currentNum = num;
		this.totalNum = totalNum;

		updateProgressText(num, totalNum);
		// For broadcast updates the tip shows only at count 0; for non-broadcast updates it is
		// requested each time, subject to showHotTip's display cap.
		if (isShowIcon) {
			if (broadcast) {
				if (num == 0) {
					showHotTip(totalNum, type);
				}
			} else {
				showHotTip(totalNum, type);
			}
			GiftConfigItemBase giftItem = GiftConfigParser.getInstance().getGiftItem(type);
			if (giftItem != null) {
				ImageLoader.loadImage(giftIcon, giftItem.iconPath, R.drawable.ic_default_gift);
			}
			// The ring takes a percentage: num 7 with totalNum 10 gives 70, and num 12 is capped
			// to 10 and gives 100. A zero target sets 0 and avoids dividing by zero.
			if (totalNum > 0) {
				int progress = Math.min(num, totalNum);
				progressView.setProgress(progress * 100 / totalNum);
			} else {
				progressView.setProgress(0);
			}
			reportExposure();
		} else {
			resetPlusViews();
			dismissGuide();
		}
	}


	@CoreEvent(coreClientClass = IPKClient.class)
	public void onReceiveMstate(OfficialInfoCore info, String requestId) {
		if (isSparkMode()) {
			return;
		}
		// Null info or a reply whose requestId differs from the last requestMstate call is
		// dropped; the same state codes as in sendEraserGift then decide between a toast and a
		// direct send.
		if (info == null || !StringUtil.equal(requestId, this.requestId)) {
			return;
		}
		if (info.state == 2) {
			showToast("由于主播设备不支持显示脸萌特效，不可赠送道具礼物");
			return;
		} else if (info.state == 3) {
			showToast("赠送失败，由于主播版本问题，暂未支持道具玩法");
			return;
		}
		this.sendEraserGiftDirect();
	}


	//------------------------------------PK Gift & Eraser Guide
	PkSummary mPkLoserGiftInfo;

	/**
	 * Accepts only info that has votes, whose winnerUid equals the channel's topSid and whose
	 * timestamp equals its subSid, while a PK info with a state other than 1 exists; then it
	 * switches the button to eraser mode.
	 */
	@CoreEvent(coreClientClass = IPKClient.class)
	public void pkLoserGiftInfoRsp(PkSummary pkLoserGiftInfo) {
		if (CoreFactory.getCore(PkArGiftApi.class).isPkEnded()) {
			resetPlusViews();
			dismissGuide();
			return;
		}
		long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
		long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
		OfficialInfoCore officialInfoCore = CoreFactory.getCore(PkArGiftApi.class).getPkInfo();
		if (pkLoserGiftInfo == null
				|| pkLoserGiftInfo.votes <= 0
				|| officialInfoCore == null
				|| officialInfoCore.state == 1
				|| pkLoserGiftInfo.winnerUid != topSid
				|| pkLoserGiftInfo.timestamp != subSid
				) {
			return;
		}
		// mPkLoserGiftInfo and totalNum are stored before the icon-visibility check, so a later
		// click or restoreGuidState still has them even if this call stops there.
		mPkLoserGiftInfo = pkLoserGiftInfo;

		totalNum = pkLoserGiftInfo.count;

		if (!ICoreManagerBase.getCore(IGiftUICore.class).isGiftIconVisible()) {
			Logger2.info("HotGiftGuidController", "->onGetStatusOfHitIcon gift icon is hide!", new Object[0]);
			return;
		}

		// The eraser tip is requested only while the root view is not visible. Unlike
		// pkLoserGiftInfoNotify, this path leaves currentNum and the progress text unchanged.
		if (rootView != null) {
			if (rootView.getVisibility() != View.VISIBLE) {
				showEraserTip(CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId);
			}
		}
		this.giftId = CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId;
		GiftConfigItemBase giftItem = GiftConfigParser.getInstance().getGiftItem(CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId);
		if (giftItem != null) {
			ImageLoader.loadImage(giftIcon, giftItem.iconPath, R.drawable.ic_default_gift);
		}

		// The ring shows pkRank as a share of count; pkRank 5 with count 20 gives 25.
		if (pkLoserGiftInfo.pkRank > 0) {
			progressView.setProgress(pkLoserGiftInfo.pkRank * 100 / pkLoserGiftInfo.count);
		} else {
			progressView.setProgress(0);
		}

		guidType = 1;
		reportExposure();

	}

	/**
	 * Rebuilds the mode from stored data: it first assumes hot mode, switches to eraser mode if
	 * the stored PK info has votes, dismisses on level 2 without votes, and otherwise replays the
	 * saved hot-gift status.
	 */
	public void restoreGuidState() {
		if (CoreFactory.getCore(PkArGiftApi.class).isPkEnded()) {
			resetPlusViews();
			dismissGuide();
			return;
		}
		guidType = 0;
		OfficialInfoCore officialInfoCore = CoreFactory.getCore(PkArGiftApi.class).getPkInfo();
		if (mPkLoserGiftInfo != null
				&& officialInfoCore != null
				&& officialInfoCore.state != 1
				) {
			if (mPkLoserGiftInfo.votes > 0) {
				this.giftId = CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId;
				this.currentNum = mPkLoserGiftInfo.pkRank;
				this.totalNum = mPkLoserGiftInfo.count;
				updateProgressText(currentNum, totalNum);
				GiftConfigItemBase giftItem = GiftConfigParser.getInstance().getGiftItem(CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId);
				if (giftItem != null) {
					ImageLoader.loadImage(giftIcon, giftItem.iconPath, R.drawable.ic_default_gift);
				}
				if (mPkLoserGiftInfo.pkRank > 0) {
					progressView.setProgress(mPkLoserGiftInfo.pkRank * 100 / mPkLoserGiftInfo.count);
				} else {
					progressView.setProgress(0);
				}
				guidType = 1;
				reportExposure();
			} else if (mPkLoserGiftInfo.level == 2) {
				resetPlusViews();
				dismissGuide();
			}
		}

		// The replay passes true for isShowIcon, which matches the condition that allowed it, so
		// onGetStatusOfHitIcon takes its display branch again.
		if (guidType == 0 && giftStatus.showHot) {
			onGetStatusOfHitIcon(giftStatus.result, giftStatus.broadcast, giftStatus.type, giftStatus.num, giftStatus.totalNum, true, giftStatus.extras);
		}

	}

	//离开频道时复位
	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void leaveCurrentChannel(ChannelInfo channelInfo) {
		// Only the eraser mode is reset on leaving a channel; the hot-gift guide and giftStatus
		// are left as they are.
		if (guidType == 1) {
			dismissGuide();
			resetPlusViews();
			guidType = 0;
		}
	}

	@CoreEvent(coreClientClass = IPKClient.class)
	public void showHotGiftGuid(PkSummary pkLoserGiftInfo) {
		// Both IPKClient events share the same handling.
		pkLoserGiftInfoNotify(pkLoserGiftInfo);
	}

	@CoreEvent(coreClientClass = IPKClient.class)
	public void pkLoserGiftInfoNotify(PkSummary pkLoserGiftInfo) {
		if (CoreFactory.getCore(PkArGiftApi.class).isPkEnded()) {
			resetPlusViews();
			dismissGuide();
			return;
		}
		// guidType starts at 0 so that, unless the info below switches to eraser mode, the saved
		// hot-gift status is replayed at the end.
		guidType = 0;
		long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
		long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
		OfficialInfoCore officialInfoCore = CoreFactory.getCore(PkArGiftApi.class).getPkInfo();
		// Unlike pkLoserGiftInfoRsp, info with zero votes still passes this filter and is stored;
		// it then either dismisses the guide at level 2 or falls through to the hot-gift replay.
		if (pkLoserGiftInfo != null
				&& officialInfoCore != null
				&& officialInfoCore.state != 1
				&& pkLoserGiftInfo.winnerUid == topSid
				&& pkLoserGiftInfo.timestamp == subSid) {

			mPkLoserGiftInfo = pkLoserGiftInfo;

			// When the icon is hidden the method returns here with guidType still 0 and skips the
			// hot-gift replay too.
			if (pkLoserGiftInfo.votes > 0) {
				if (!ICoreManagerBase.getCore(IGiftUICore.class).isGiftIconVisible()) {
					Logger2.info("HotGiftGuidController", "->onGetStatusOfHitIcon gift icon is hide!", new Object[0]);
					return;
				}
				if (rootView != null) {
					if (rootView.getVisibility() != View.VISIBLE) {
						showEraserTip(CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId);
					}
				}
				this.giftId = CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId;
				this.currentNum = pkLoserGiftInfo.pkRank;
				this.totalNum = pkLoserGiftInfo.count;
				updateProgressText(currentNum, totalNum);
				GiftConfigItemBase giftItem = GiftConfigParser.getInstance().getGiftItem(CoreFactory.getCore(PkArGiftApi.class).getPkInfo().cfEraserGiftId);
				if (giftItem != null) {
					ImageLoader.loadImage(giftIcon, giftItem.iconPath, R.drawable.ic_default_gift);
				}
				if (pkLoserGiftInfo.pkRank > 0) {
					progressView.setProgress(pkLoserGiftInfo.pkRank * 100 / pkLoserGiftInfo.count);
				} else {
					progressView.setProgress(0);
				}
				guidType = 1;
				reportExposure();
			} else if (pkLoserGiftInfo.level == 2) {
				resetPlusViews();
				dismissGuide();
			}
		}

		if (guidType == 0 && giftStatus.showHot) {
			onGetStatusOfHitIcon(giftStatus.result, giftStatus.broadcast, giftStatus.type, giftStatus.num, giftStatus.totalNum, true, giftStatus.extras);
		}
	}


	@CoreEvent(coreClientClass = IPKClient.class)
	public void hidHotGiftGuid() {
		Logger2.info("hot_gift_guid", "hidHotGiftGuid", new Object[0]);
		resetPlusViews();
		dismissGuide();
	}

	/**
	 * The tip appears only while the stored counter is not 2. The counter grows on each passing
	 * call even when neither show branch runs, so after two passes the tip stops.
	 */
	private void showHotTip(int num, int gift) {
		final PrefUtil shared = PrefUtil.getInstance();
		int showTimes = shared.getInt(SHOW_HOT_GIFT_KEY, 0);
		if (showTimes != 2) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(String.format("热击%d", num));
			int styleEnd = builder.length();
			builder.append("\n");
			builder.append(String.format("点击满%d下直播间触发惊喜特效", num));
			builder.setSpan(new ForegroundColorSpan(0xFFFFDD00), 0, styleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// tipPopup is shared with showEraserTip; once it exists, later calls reuse that
			// instance instead of building one from this text.
			if (tipPopup == null) {
				tipPopup = new HotGiftGuidTips(builder, gift);
				tipPopup.attachTo(getHostActivity());
				tipPopup.show(null, (ViewGroup) getHostActivity().findViewById(android.R.id.content));
			} else if (tipPopup.isShowing()) {
				tipPopup.attachTo(getHostActivity());
				tipPopup.show(null, (ViewGroup) getHostActivity().findViewById(android.R.id.content));
			}
			PrefUtil.getInstance().putInt(SHOW_HOT_GIFT_KEY, showTimes + 1);
		}

	}

	/**
	 * Same display cap as showHotTip but under its own key, with fixed text instead of a count.
	 */
	private void showEraserTip(int gift) {
		int showTimes = PrefUtil.getInstance().getInt(SHOW_ERASER_GIFT_KEY, 0);
		if (showTimes != 2) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append("治疗神油");
			int styleEnd = builder.length();
			builder.append("\n满二十个即可消除魔力贴纸");
			builder.setSpan(new ForegroundColorSpan(0xFFFFDD00), 0, styleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (tipPopup == null) {
				tipPopup = new HotGiftGuidTips(builder, gift);
				tipPopup.attachTo(getHostActivity());
				tipPopup.show(null, (ViewGroup) getHostActivity().findViewById(android.R.id.content));
			} else if (tipPopup.isShowing()) {
				tipPopup.attachTo(getHostActivity());
				tipPopup.show(null, (ViewGroup) getHostActivity().findViewById(android.R.id.content));
			}
			PrefUtil.getInstance().putInt(SHOW_ERASER_GIFT_KEY, showTimes + 1);
		}

	}

	/**
	 * When visible the button sits 2dp from the right and 50dp from the bottom. When hidden, its
	 * right margin is measured from the gift icon's left edge plus 4dp: with a screen 1080px wide,
	 * an icon left edge of 900 and 4dp at 12px, it becomes 192.
	 */
	@Override
	protected void onVisibleChanged(boolean visible) {
		if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			Rect giftIconRect = ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect();
			int screenWidth = ScreenUtil.getScreenWidth(getHostActivity());
			if (giftIconRect != null) {
				if (visible) {
					params.rightMargin = DensityUtil.dpToPx(getHostActivity(), 2);
					params.bottomMargin = DensityUtil.dpToPx(getHostActivity(), 50);
				} else {
					int diff = DensityUtil.dpToPx(getHostActivity(), 4);
					params.rightMargin = screenWidth - giftIconRect.left + diff;
					params.bottomMargin = DensityUtil.dpToPx(getHostActivity(), 72 - 67.5f);
				}
			}
		}
		// The popups are told about the change so they can follow the button's visibility.
		if (tipPopup != null) {
			tipPopup.notifyVisibleChanged(visible);
		}
		if (hotGiftView != null) {
			hotGiftView.notifyVisibleChanged(visible);
		}

	}

	/**
	 * Listeners are removed before cancel so onAnimationCancel does not run; the loop then hides
	 * each label and clears its tag itself, which returns all three labels to the free pool.
	 */
	public void resetPlusViews() {
		pendingPlusQueue.clear();
		hideProgressRunnable.run();
		for (TextView textView : plusViews) {
			textView.setVisibility(View.GONE);
			if (textView.getTag() instanceof AnimatorSet) {
				AnimatorSet set = (AnimatorSet) textView.getTag();
				set.removeAllListeners();
				set.cancel();
				textView.setTag(null);
			}
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		if (hotGiftView != null) {
			hotGiftView.onPause();
		}
	}

	@Override
	protected void onDestroyView() {
		// resetPlusViews cancels any running +1 animations before the popups, the panel and the
		// shared GiftSendManager are torn down.
		super.onDestroyView();
		resetPlusViews();
		if (GiftSendManager.hasInstance()) {
			GiftSendManager.getInstance().release();
		}
		if (tipPopup != null) {
			tipPopup.destroy();
		}
		if (hotGiftView != null) {
			hotGiftView.destroy();
		}
	}

	// 主播是否连麦
	private boolean isHostOnMic(long black) {
		// The argument is compared with the current top mic id; on a mismatch a toast is shown and
		// the click stops there.
		long hostId = (ICoreManagerBase.getCore(IChannelLinkCore.class)).
				getCurrentTopMicId();
		if (hostId != black) {
			showToast("赠送的主播不在麦上");
			return false;
		}
		return true;
	}

	//PK结束时隐藏面板
	private void hidePanelIfPkEnded() {
		// Performs the same PK-ended check and reset that several event handlers run before doing
		// anything else.
		if (CoreFactory.getCore(PkArGiftApi.class).isPkEnded()) {
			resetPlusViews();
			dismissGuide();
		}
	}

	protected void showLoginPrompt(String prompt) {
		// If no BaseFragmentApi is registered, nothing is shown and the click simply ends.
		if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
			CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
					.showLoginDialogWithText(getHostActivity(), prompt);
		}
	}
}
