/*
 * Shows the current user's treasure group profile in a channel: icon, level, medal, vitality
 * progress, rank and notice. Its buttons open a card view, a group rank list, a recharge page and
 * an intro page. Sibling fragments are added into the container given to newInstance, and that
 * container's id is saved so the same target is still used after recreation. Group data comes
 * first from a cache keyed by user and top mic, then from onQueryTreasureGroupInfo events.
 * isAnchor decides whether the charge button shows; it is set on creation, on becoming visible and
 * on mic queue changes in the current channel.
 */
package com.yy.live.module.treasure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.TrueLoveInfo;

public class TreasureProfileFragment extends Component implements OnClickListener {

	public static final String CARD_TAG = "card";
	public static final String GROUP_RANK_TAG = "treasure_group_rank";
	/**
	 * Bundle keys for the anchor flag and the container id kept across recreation.
	 */
	static final String IS_ANCHOR_KEY = "KEY_IS_ANCHOR";
	static final String CONTAINER_ID_KEY = "KEY_CONTAINER_ID";
	/**
	 * True when the current user is both the top mic and the anchor; anchors get no charge button.
	 */
	boolean isAnchor;
	View rootView;
	/**
	 * Live reference, set only by newInstance and cleared in onDestroy; containerId is the
	 * fallback read from saved state.
	 */
	private ViewGroup container;
	private int containerId;

	RecycleImageView groupIcon;
	TextView groupNick;
	TextView groupMedal;
	TextView groupLevel;
	TextView groupInfo;
	TextView groupRankInfo;
	TextView notice;

	Button fanceButton;
	Button rankButton;
	Button chargeButton;

	RecycleImageView aboutIcon;

	private IChannelLinkCore channelLinkCore;

	/**
	 * The container is held in a field rather than in arguments, so it is lost on recreation;
	 * onSaveInstanceState stores its id to cover that.
	 */
	public static TreasureProfileFragment newInstance(ViewGroup container) {
		TreasureProfileFragment newFragment = new TreasureProfileFragment();
		newFragment.container = container;
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved flag and id are restored; on a fresh start the flag is
		// computed from the current mic state and containerId stays 0.
		if (savedInstanceState != null) {
			isAnchor = savedInstanceState.getBoolean(IS_ANCHOR_KEY);
			containerId = savedInstanceState.getInt(CONTAINER_ID_KEY);
		} else {
			isAnchor = TrueLoveInfo.isMyselfTopMicAndAnchor();
		}
		// Must be set here, because findViews, run from onCreateView, reads the current top mic id
		// through it.
		channelLinkCore = ICoreManagerBase.getChannelLinkCore();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(IS_ANCHOR_KEY, isAnchor);
			// Saves the live container's id when it still exists, else the restored one, so
			// repeated recreation keeps the same target.
			outState.putInt(CONTAINER_ID_KEY, getContainerId());
		}
	}

	private int getContainerId() {
		return container != null ? container.getId() : containerId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.treasure_fragment_profile, container, false);
		findViews();
		return rootView;
	}

	private void findViews() {
		groupIcon = (RecycleImageView) rootView.findViewById(R.id.iv_treasure_icon);

		groupLevel = (TextView) rootView.findViewById(R.id.tv_group_level);
		groupMedal = (TextView) rootView.findViewById(R.id.tv_group_media);
		groupNick = (TextView) rootView.findViewById(R.id.tv_group_nick);
		groupInfo = (TextView) rootView.findViewById(R.id.tv_group_info);
		groupRankInfo = (TextView) rootView.findViewById(R.id.tv_group_rank_info);

		notice = (TextView) rootView.findViewById(R.id.tv_treasure_notice);

		chargeButton = (Button) rootView.findViewById(R.id.btn_charge);
		rankButton = (Button) rootView.findViewById(R.id.btn_rank);
		fanceButton = (Button) rootView.findViewById(R.id.btn_fance);
		aboutIcon = (RecycleImageView) rootView.findViewById(R.id.icon_treasure_about);

		chargeButton.setOnClickListener(this);
		rankButton.setOnClickListener(this);
		fanceButton.setOnClickListener(this);
		aboutIcon.setOnClickListener(this);
		if (isAnchor) {
			chargeButton.setVisibility(View.GONE);
		} else {
			chargeButton.setVisibility(View.VISIBLE);
		}
		// 取已缓存的团信息先显示
		TrueLoveInfo.TreasureGroupData cachedData = TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas
				.get(String.valueOf(LoginUtil.getUid()) + String.valueOf(channelLinkCore.getCurrentTopMicId()));
		// The key is the login uid followed by the top mic id as strings; for example, uid 123 and
		// top mic 456 give "123456". A hit fills the views before any fresh result arrives.
		if (cachedData != null) {
			onQueryTreasureGroupInfo(cachedData);
		}
	}

	/**
	 * Shared by hidden-state and mic-queue changes.
	 */
	private void updateChargeButton() {
		if (isAnchor) {
			chargeButton.setVisibility(View.GONE);
		} else {
			chargeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The flag is recomputed only when the fragment is shown; when it is hidden, the button is
		// still updated from the old flag.
		if (!hidden) {
			isAnchor = TrueLoveInfo.isMyselfTopMicAndAnchor();
		}
		updateChargeButton();
	}

	/**
	 * Values above 10000 are shown in units of ten thousand with up to two decimals and trailing
	 * zeros dropped; 10000 and below are shown as plain digits.
	 */
	private String formatVitality(long vitality) {
		String num;
		if (vitality > 10000) {
			String res = String.format("%.2f", vitality / 10000.0);
			if (!Logger2.isDebugDisabled()) {
				Logger2.debug(this, "getRes=%s", res);
			}
			final String ZERO = "0";
			int index = res.indexOf(".");
			// For example, 30000 gives "3.00" with both decimals zero, so "3"; 25000 gives "2.50",
			// so "2.5"; 12345 gives "1.23", which is kept.
			if (ZERO.equals(res.charAt(index + 1) + "") && ZERO.equals(res.charAt(index + 2) + "")) {
				res = res.substring(0, index);
			} else if (!ZERO.equals(res.charAt(index + 1) + "") && ZERO.equals(res.charAt(index + 2) + "")) {
				res = res.substring(0, index + 2);
			}
			num = res + "万";
		} else {
			num = vitality + "";
		}
		return num;
	}

	/**
	 * 更新团信息
	 */
	@CoreEvent(coreClientClass = ITrueLoveClient.class)
	public void onQueryTreasureGroupInfo(final TrueLoveInfo.TreasureGroupData treasureGroupData) {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "onQueryTreasureGroupInfo treasureGroupData=" + treasureGroupData);
		}

		// Ignores missing data, a nonzero result code, and data for any user other than the
		// logged-in one.
		if (treasureGroupData == null || treasureGroupData.result != 0 || (treasureGroupData.uid != LoginUtil.getUid())) {
			return;
		}

		ImageLoader.loadImage(treasureGroupData.groupPic, groupIcon, new ImageOptions(140, 140),
				R.drawable.truelove_default_group_icon);

		// Level, nickname, notice and medal are overwritten only when a new value is present, so
		// otherwise the earlier text stays.
		if (treasureGroupData.groupLevel > 0) {
			groupLevel.setText("LV" + treasureGroupData.groupLevel);
		}

		if (!StringUtils.isEmpty(treasureGroupData.groupNick)) {
			groupNick.setText(treasureGroupData.groupNick);
		}

		// Below max level, the text shows vitality and the amount still needed: vitality 25000
		// with nextLevel 30000 gives a lack of 5000, shown as "2.5万" and "5000". At max level only
		// vitality is shown.
		if ((treasureGroupData.maxLevel - treasureGroupData.groupLevel) > 0) {
			long lack = treasureGroupData.nextLevel - treasureGroupData.vitality;

			groupInfo.setText(getResources().getString(R.string.treasure_group_info,
					formatVitality(treasureGroupData.vitality), formatVitality(lack)));
		} else {
			groupInfo.setText(getResources().getString(R.string.treasure_group_info2,
					formatVitality(treasureGroupData.vitality)));
		}

		groupRankInfo.setText(getResources().getString(R.string.treasure_group_rank_info,
				String.valueOf(treasureGroupData.groupRank), String.valueOf(treasureGroupData.numb),
				String.valueOf(treasureGroupData.score)));
		
		if (!StringUtils.isEmpty(treasureGroupData.notice)) {
			notice.setText(treasureGroupData.notice);
		}

		if (!StringUtils.isEmpty(treasureGroupData.groupMedalName)) {
			groupMedal.setText(treasureGroupData.groupMedalName);
			// The medal background follows the group level; a level outside 1 to 5 gives resource
			// 0, which clears the background.
			groupMedal.setBackgroundResource(TreasureGroupIconHelper.getGroupIconRes(treasureGroupData.groupLevel));
		}

	}

	@Override
	public void onClick(View v) {
		// Every click first hides the personal page component, whichever view was pressed.
		IProfileBasicCore profileCore = ICoreManagerBase.getCore(IProfileBasicCore.class);
		if (profileCore != null) {
			profileCore.hidePersonalPageComponent(v);
		}

		int viewId = v.getId();
		if (viewId == R.id.btn_fance) {
			
			showCardFragment();

		} else if (viewId == R.id.btn_rank) {
			
			showGroupRankFragment();

		} else if (viewId == R.id.btn_charge) {
			
			IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
			statisticCore.sendEventStatistic(LoginUtil.getUid(), "51006", "0002", LiveComponent.statisticProperty);
			
			// The URL carries the top mic id, the current channel's top and sub sid and the user's
			// uid. It opens in a script-capable web view only when the navigation API is
			// available.
			String url = EntIdentity.buildWebUrl(
					EntIdentity.WebEntry.channelTrueLoveRecharge, 
					channelLinkCore.getCurrentTopMicId(),
					channelLinkCore.getCurrentChannelInfo().topSid,
					channelLinkCore.getCurrentChannelInfo().subSid,
					LoginUtil.getUid());
			if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(
						this.getActivity(), url);
			}
			
		} else if (viewId == R.id.icon_treasure_about) {
			// Same parameters and opening checks as the recharge page, but for the intro entry.
			String url = EntIdentity.buildWebUrl(
					EntIdentity.WebEntry.truelove_introduce, 
					channelLinkCore.getCurrentTopMicId(),
					channelLinkCore.getCurrentChannelInfo().topSid,
					channelLinkCore.getCurrentChannelInfo().subSid,
					LoginUtil.getUid());
			if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(
						this.getActivity(), url);
			}
		}

	}

	@CoreEvent(coreClientClass = IChannelMicClient.class)
	public void onMicQueueChanged(long topSid, long subSid, MicTopInfo micTopInfo) {
		// Only mic changes in the channel currently joined recompute the anchor flag.
		if (topSid == channelLinkCore.getCurrentChannelInfo().topSid && subSid == channelLinkCore.getCurrentChannelInfo().subSid) {
			if (!Logger2.isDebugDisabled()) {
				Logger2.debug(this, "onMicQueueChanged invoked!");
			}
			isAnchor = TrueLoveInfo.isMyselfTopMicAndAnchor();
			updateChargeButton();
		}
	}

	/**
	 * Reuses the card fragment by tag: a detached one is reattached, one never added goes into the
	 * profile's container, and a hidden one is shown. One that is already visible is left as is.
	 */
	private void showCardFragment() {
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment card = fm.findFragmentByTag(CARD_TAG);
		FragmentTransaction ft = fm.beginTransaction();
		if (card == null) {
			card = Fragment.instantiate(getActivity(), TreasureCardFragment.class.getCanonicalName());
		}
		if (card.isDetached()) {
			ft.attach(card);
		} else if (!card.isAdded()) {
			ft.add(getContainerId(), card, CARD_TAG);
		} else if (card.isHidden()) {
			ft.show(card);
		}
		// Lets the click work even after state is saved, though the transaction is lost if the
		// activity is then restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Same reuse steps as showCardFragment, for the group rank list under its own tag.
	 */
	private void showGroupRankFragment() {
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(GROUP_RANK_TAG);
		FragmentTransaction ft = fm.beginTransaction();
		if (fragment == null) {
			fragment = Fragment.instantiate(getActivity(), TreasureGroupRankFragment.class.getCanonicalName());
		}
		if (fragment.isDetached()) {
			ft.attach(fragment);
		} else if (!fragment.isAdded()) {
			ft.add(getContainerId(), fragment, GROUP_RANK_TAG);
		} else if (fragment.isHidden()) {
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view reference so the fragment no longer holds the container's hierarchy;
		// getContainerId then falls back to the saved id.
		container = null;
	}
}
