/*
 * Shows a centered popup card for the user currently on the top mic. The anchor uid is read from
 * the channel link core in onCreate. When the view is built, the cached user info for that uid
 * fills the avatar and nickname. If nothing is cached, a detail request is sent, and its reply
 * arrives at onRequestDetailUserInfo, which fills the view. When the popup becomes visible again
 * after the top mic changed, the uid and info are reloaded. The join button closes the popup,
 * sends a statistic event and opens a web page built from the current mic and channel ids.
 */
package com.yy.live.module.treasure;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

public class TreasureCardDialog extends PopupComponent implements View.OnClickListener
{
	public static final String COMPONENT_TAG = "TREASURECARD_COMPENENT";

	private RecycleImageView iconView;
	private TextView introView;
	private UserInfo userInfo;
	/**
	 * Uid of the top-mic user whose card is shown. It stays 0 when the channel link core was null
	 * in onCreate, and onHiddenChanged updates it when the top mic changes.
	 */
	private long anchorId;
	/**
	 * Captured in onCreate; onClick falls back to a fresh lookup while this is still null.
	 */
	private IChannelLinkCore channelLinkCore;
	public static TreasureCardDialog newInstance() {
		return new TreasureCardDialog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a channel link core, anchorId stays 0 and userInfo stays null, so updateUserView
		// takes its request branch.
		if(ICoreManagerBase.getChannelLinkCore() != null){
			channelLinkCore = ICoreManagerBase.getChannelLinkCore();
			this.anchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
			if(!MLog.isLogLevelAboveDebug()){
				MLog.debug(this, "[onCreateView],mAnchorId==" + this.anchorId);
			}
			// Only the cache is read here. A miss leaves userInfo null, and updateUserView turns
			// that into a network request.
			userInfo = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(anchorId);
			if(!MLog.isLogLevelAboveDebug()){
				MLog.debug(this, "onCreate anchorid=%d", anchorId);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Touching outside cancels the popup. The window has no title, a transparent undimmed
		// background and the fullscreen flag, and it is centered, 305 dp wide, with its height
		// wrapping the content.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout((int) DensityUtil.dipToPx(305, getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the card's width comes from the window layout set in
		// onCreateDialog.
		View rootView = inflater.inflate(R.layout.treasure_card_dialog, null);
		rootView.findViewById(R.id.btn_close_treasure_card).setOnClickListener(this);
		iconView = (RecycleImageView) rootView.findViewById(R.id.iv_treasure_icon);
		introView = (TextView) rootView.findViewById(R.id.tv_treasure_intro);
		rootView.findViewById(R.id.btn_treasure_join).setOnClickListener(this);
		// The icon and intro views must be bound before this call, because updateUserView writes
		// into both.
		updateUserView();
		return rootView;
	}
	
	/**
	 * Fills the avatar and nickname from userInfo. When userInfo is null, it asks the user core
	 * for full details of anchorId instead, and the reply later comes back here through
	 * onRequestDetailUserInfo.
	 */
	private void updateUserView(){
		if(userInfo==null)
		{
			if(!MLog.isLogLevelAboveDebug()

			){
				MLog.debug(this, "init userinfo=null");
			}

			ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorId,true);
		}
		else
		{
			// Icon indexes 10001 and 32767 show the bundled header drawable. Any other index goes
			// through getIconUrl, with the same drawable passed as the placeholder.
			if (userInfo.iconIndex == 10001 || userInfo.iconIndex == 32767) {
				ImageLoader.loadImageResource(com.garvato.liveapi.R.drawable.info_header_bg,iconView, ImageOptions.defaultOptions());
			}else{
				if(!MLog.isLogLevelAboveDebug()){
					MLog.debug(this, "anchor icon url=%s",getIconUrl(userInfo.iconUrl_100_100, userInfo.iconIndex));
				}
				ImageLoader.loadImage(getIconUrl(userInfo.iconUrl_100_100, userInfo.iconIndex), iconView,ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.info_header_bg);
			}
			String name=userInfo.nickName;
			// An empty nickname leaves the intro text as the layout had it.
			if(!StringUtils.isEmpty(name)){
				introView.setText(name);
			}
		}
	}

	/**
	 * Failed replies and replies for other uids are ignored, so a late reply for an earlier anchor
	 * cannot overwrite the card after the top mic changed.
	 */
	@CoreEvent(coreClientClass = IUserClient.class)
	public void onRequestDetailUserInfo(long reqUid, UserInfo info, boolean isSuccess, CoreError error) {
		if (!MLog.isLogLevelAboveDebug()) {
			MLog.debug(this, "onRequestDetailUserInfo userId=%d,info.uid=%d,mAnchorId=%d", reqUid, info == null ? null : info.userId, anchorId);
		}
		
		if (isSuccess && reqUid == anchorId) {
			userInfo = info;
			updateUserView();
		}
	}
	
	/**
	 * A positive index other than 999 is formatted into the indexed-head URL string resource; for
	 * example, index 5 fills the format with 5. Zero, a negative index or 999 returns oldUrl, the
	 * 100x100 icon URL.
	 */
	private String getIconUrl(String oldUrl, final int iconIndex) {
		if( iconIndex != 999 && iconIndex > 0 ) {
			return getActivity().getResources().getString(R.string.str_friend_head_index_url_format, iconIndex);
		}
		return oldUrl;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!MLog.isLogLevelAboveDebug()) {
			MLog.debug(this, "[onHiddenChanged],hidden==" + hidden);
		}
		super.onHiddenChanged(hidden);
		// Reloads only when the popup becomes visible and the top mic differs from anchorId. The
		// cache lookup may return null, in which case updateUserView requests the details.
		if(!hidden && ICoreManagerBase.getChannelLinkCore() != null && anchorId!=ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()){
			anchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
			userInfo = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(anchorId);
			updateUserView();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_close_treasure_card)
		{
			dismiss();
		}
		else if(id == R.id.btn_treasure_join)
		{
			// The popup is dismissed first, then the personal page component is hidden and the
			// click is recorded.
			dismiss();
			ICoreManagerBase.getCore(IProfileBasicCore.class).hidePersonalPageComponent(v);
			ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51006", "0001", LiveComponent.statisticProperty);

			// Prefers the link core captured in onCreate. With none at all, no web page opens,
			// although the statistic event has already been sent.
			IChannelLinkCore linkCore = channelLinkCore != null ? channelLinkCore : ICoreManagerBase.getChannelLinkCore();
			if (linkCore == null) {
				return;
			}
			// Built from the live top-mic uid and channel ids at click time, not from anchorId.
			String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelTrueLoveOpen
					, linkCore.getCurrentTopMicId()
					, linkCore.getCurrentChannelInfo().topSid
					, linkCore.getCurrentChannelInfo().subSid
					, LoginUtil.getUid());
			// Navigation happens only when both the core API manager and its navigation API are
			// available.
			if (CoreApiManager.getInstance() != null &&
					CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), url);
			}
		}
	}
	
}
