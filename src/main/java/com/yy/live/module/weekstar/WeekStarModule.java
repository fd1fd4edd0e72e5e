/*
 * Adds a slide-menu action tagged chuanyunjian to the basic-function core once a channel is
 * joined. When a logged-in user taps it, the week-star activity is started for the current top
 * mic. attachHost adds the item at once if already in a channel, and otherwise
 * onJoinChannelSuccess adds it; onDestroy removes the item and clears the stored ActionInfo. Core
 * events from the week-star and web-view clients show toasts for start responses, offer a dialog
 * that opens the TreasureNewMainEntrance fragment, and post notice messages into the public chat.
 * A single AlertDialog and its builder are created lazily and reused for every prompt.
 */
package com.yy.live.module.weekstar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.module.weekstar.model.WeekStarMessage;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.data.ActionCallBack;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.truelove.TreasureNewMainEntrance;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.ui.weekstar.core.IWeekStarCore;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.webview.IWebViewClient;

public class WeekStarModule extends ELBasicModule {

	private static final String TAG = "WeekStarModule";
	private static final String ACTION_KEY = "chuanyunjian";

	/**
	 * Inflated together with the ActionInfo and returned by its callback.
	 */
	private View menuItemView = null;

	private DialogLinkManager dialogLinkManager;
	/**
	 * Reused by showOkExitDialog; onDestroy dismisses it if it is still showing.
	 */
	private Dialog dialog;
	private android.app.AlertDialog.Builder dialogBuilder;

	/**
	 * The same fragment tag is used both to find an existing treasure entrance and to show a new
	 * one.
	 */
	private final String trueLoveTag = "truelove_tag";
	private ActionInfo actionInfo;

	@Override
	public void attachHost(BasicModuleHost host, String moduleName) {
		super.attachHost(host, moduleName);

		final IChannelLinkCore linkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);

		// If the channel is not joined yet, onJoinChannelSuccess adds the item later.
		if (linkCore.getChannelState() == ChannelState.In_Channel) {
			addSlideMenuItem();
		}
	}

	@Override
	public void onVisibilityChanged(boolean isLandscape) {
			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing actionInfo makes a later addSlideMenuItem build a fresh item and view.
		actionInfo = null;

		ICoreManagerBase.getCore(IBasicFunctionCore.class).removeActionInfo("chuanyunjian");
		if(dialog != null && isDialogShowing())
			dismissDialog();
	}

	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void onJoinChannelSuccess(ChannelInfo channelInfo) {
		addSlideMenuItem();
	}

	private void addSlideMenuItem() {
		// The ActionInfo and its view are built only once; any later call registers the same
		// object with the core again.
		if (actionInfo == null) {
			actionInfo = new ActionInfo();
			actionInfo.actionPos = 1;
			actionInfo.showBusinessType = 4;
			actionInfo.actionTag = "chuanyunjian";
			menuItemView = LayoutInflater.from(activity).inflate(R.layout.view_chuanyunjian_slide_menu_biz_item, null);
			menuItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The LoginApi is looked up on each tap; when it is absent or the user is
					// logged out, the else branch runs.
					if (CoreApiManager.getInstance().getApi(LoginApi.class) != null &&CoreApiManager.getInstance().getApi(LoginApi.class).isLogined() ) {
						long uid = LoginUtil.getUid();
						long key = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
						long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
						long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
						// A top mic id of 0 stops here with a long toast, and the early return
						// also skips hiding the slide menu.
						if (key == 0) {
							Toast.makeText(getContext(), "主播当前不在麦，请在主播上麦后开启", Toast.LENGTH_LONG).show();
							return;
						}

						IWeekStarCore weekStarCore = ICoreManagerBase.getCore(IWeekStarCore.class);
						// Sends the user id, the top mic id and both channel ids, then records a
						// statistic event for the current user.
						weekStarCore.requestStartActivity(uid, key, topSid, subSid);

						CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0061");
						
					} else {
						// The login prompt is shown only when LoginApi exists; in either case the
						// slide menu is hidden afterwards.
						if (CoreApiManager.getInstance().getApi(LoginApi.class) != null) {
							CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(activity,"请先登录");
						}
					}
					ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
				}
			});
			actionInfo.callBack = new ActionCallBack() {
				@Override
				public View getView() {
					return menuItemView;
				}
			};
		}
        ICoreManagerBase.getCore(IBasicFunctionCore.class).addActionInfo(actionInfo);
	}

	@CoreEvent(coreClientClass = IWeekStarClient.class)
	public void onMobStarActRsp(int actRsp) {
		// Only the codes 1 and 2 produce a toast, and any other response is silent.
		if (actRsp == 1) {
			Toast.makeText(getContext(), "您已经开启了穿云箭活动，请勿重复开启！", Toast.LENGTH_LONG).show();
		} else if (actRsp == 2) {
			Toast.makeText(getContext(), "开启穿云箭活动失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	@CoreEvent(coreClientClass = IWebViewClient.class)
	public void applyTreasureDiaglog() {
		// Only onOk acts, by opening the treasure entrance. The dialog can be neither cancelled
		// nor dismissed by a touch outside it.
		showOkExitDialog("加入主播珍爱团后才可以参与本活动，是否现在开通？", "开通", false, false, new DialogLinkManager.OkExitDialogListener() {
			@Override
			public void onOk() {
				showTreasureEntrance();
			}

			public void onCancel() {

			}

			@Override
			public void onExit() {

			}

			@Override
			public void onMessageClick() {

			}
		});
	}

	private void showTreasureEntrance() {
		// Needs the hosting component, whose child fragment manager holds the entrance, and a live
		// activity.
		if (null != this.component && isActivityAlive()) {
			FragmentManager fm = this.component.getChildFragmentManager();
			TreasureNewMainEntrance entrance = (TreasureNewMainEntrance) fm.findFragmentByTag(trueLoveTag);
			// A new entrance gets a URL built from the top mic id, the top and sub channel ids and
			// the user id; an entrance found by tag keeps its existing arguments.
			if (null == entrance) {
				entrance = new TreasureNewMainEntrance();
				String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.ture_love_new_web,
						ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
						ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid,
						ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());

				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(TAG, "[showDifferentTreasureCard] url::" + url, new Object[0]);
				}

				Bundle bundleCard = new Bundle();
				bundleCard.putString("url", url);
				entrance.setArguments(bundleCard);
			}
			// An entrance that is already added is not shown again, so repeated requests do not
			// stack copies.
			if (!entrance.isAdded()) {
				entrance.show(fm, trueLoveTag);
			}
		}
	}

	/**
	 * Shows a dialog with a message, an ok button and an exit button.
	 */
	private void showOkExitDialog(final CharSequence message, final CharSequence content, boolean canceledOnTouchOutside, boolean cancelable,
			final DialogLinkManager.OkExitDialogListener listener) {
		// When the activity is not alive, nothing is shown and only a debug log is written.
		if (!isActivityAlive()) {

			if(!Logger2.isLogLevelAboveDebug())
				Logger2.debug("WeekStarModule", "showOkDisDialog ActivityInvalid....",new Object[0]);

		} else {
			if (dialogBuilder == null)
				dialogBuilder = new android.app.AlertDialog.Builder(getContext());

			// The first call creates the dialog; later calls reuse it and dismiss a visible one
			// first so that the new content replaces it.
			if (dialog == null) {
				dialog = dialogBuilder.create();
			} else {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

			// The layout is set after show(), once the dialog's window is set up, so that it
			// replaces the default alert content.
			dialog.show();
			Window window = dialog.getWindow();

			window.setContentView(R.layout.common_apply_dialog);

			TextView messageView = (TextView) window.findViewById(R.id.message_content_apply_common);
			if (!TextUtils.isEmpty(message)) {
				messageView.setText(message);
			}
			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMessageClick();
					}
				}
			});

			TextView okTextView = (TextView) window.findViewById(R.id.btn_ok_apply_common);
			if (!TextUtils.isEmpty(content)) {
				okTextView.setText(content);
            }
            // A label longer than four characters is shrunk to 14sp on screens at most 480 pixels
            // wide and 16sp otherwise. For example, a five-character label on a 720-pixel-wide
            // screen gets 16sp.
            if(content.length() > 4) {
                if(activity != null) {
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    if(dm.widthPixels <= 480)
                        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    else
                        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                } else {
                    okTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                }
            }
			okTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Both buttons dismiss the dialog and call their callback only when a
						// listener was given; with a null listener, taps do nothing.
						dialog.dismiss();
						listener.onOk();
					}
				}
			});

			window.findViewById(R.id.exit_dismiss_apply_common).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (listener != null) {
						dialog.dismiss();
						listener.onExit();
					}
				}
			});
		}
	}

	private boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	private void dismissDialog() {
		// Dismisses only while the activity and the dialog's window are both present.
		if (activity != null && dialog != null
				&& dialog.getWindow() != null) {
			dialog.dismiss();
		}
	}


	@CoreEvent(coreClientClass = IWebViewClient.class)
	public void showPublicChatMessage(long uid,String topSid,String SubSid) {
		// topSid and SubSid are passed on as the userName and content parts of the notice.
		sendNoticeMessage(uid, topSid, SubSid);
	}


	/**
	 * Posts the concatenated text as a highlighted notice message to the public chat.
	 */
	private void sendNoticeMessage(long uid,String userName,String content) {
		ChannelMessage channelMessage = new WeekStarMessage();
		channelMessage.channel_message_type= ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
		channelMessage.uid = uid;
		channelMessage.text = userName + content;
		SpannableStringBuilder builder = new SpannableStringBuilder(channelMessage.text);
		ForegroundColorSpan colorSpanName = new ForegroundColorSpan(Color.parseColor("#ffda81"));
		// One span colours the whole text: for userName "A" and content "BC", it covers indices 0
		// to 3.
		builder.setSpan(colorSpanName, 0, channelMessage.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		channelMessage.spannable = builder;
		ICoreManagerBase.getChannelLinkCore().appendChannelMessage(channelMessage);
	}
}
