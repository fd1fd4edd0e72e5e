/*
 * Panel shown after a chest is opened, describing the prize from a GiftCfg: its name, how many the
 * user owns, tips, and for some gift types a sponsor line and a button leading to gift sending.
 * bindData fills the views and sets the click handlers; it runs from onViewCreated and again from
 * setGiftCfg. The send button notifies the gift UI at once and 200 ms later asks to show the gift
 * bag and leave the turntable; onDestroyView cancels that delayed step and clears the listeners.
 */
package com.yy.mobile.ui.turntable.popuptips;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo.GiftCfg;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.ICoreManagerBase;

/**
 * 宝箱砸开以后的界面，让用户知道砸开的东西是什么、赞助商是谁，亦或者是对应的礼物
 */

public class NoticeBoxController extends AbstractViewController {

	/**
	 * UI相关
	 */
	private TextView noticeGiftNameText;
	private TextView noticeGiftNumText;
	private TextView giftTipsText;
	private TextView sponsorText;
	private RelativeLayout sponsorBar;
	
	private TextView closeText;
	private TextView gotoSendGiftText;
	
	private GiftCfg giftCfg;
	/**
	 * Disables the send button while true; setGiftSending only stores it, so it takes effect at
	 * the next bindData, for example through setGiftCfg.
	 */
	private boolean giftSending= false;

	public NoticeBoxController(GiftCfg giftCfg) {
		super();
		this.giftCfg = giftCfg;
	}
	
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.layout_turntable_notice_box, null);
		// A clickable root consumes touches, so taps on the panel do not reach views below it.
		contentView.setClickable(true);
		return contentView;
	}
	
	@Override
	protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		
		noticeGiftNameText = (TextView)view.findViewById(R.id.tv_notice_gift_name);
		noticeGiftNumText = (TextView)view.findViewById(R.id.tv_notice_gift_num);
		giftTipsText = (TextView)view.findViewById(R.id.tv_gift_tips);
		closeText = (TextView)view.findViewById(R.id.tv_close);
		sponsorBar = (RelativeLayout)view.findViewById(R.id.sponor_bar);
		sponsorText = (TextView)view.findViewById(R.id.tv_sponor);
		gotoSendGiftText = (TextView)view.findViewById(R.id.tv_goto_send_gift);
		
		bindData();
	}
	
	public void setGiftSending(boolean giftSending) {
		this.giftSending = giftSending;
	}
	
	/**
	 * 绑定数据，更新UI
	 */
	public void setGiftCfg(GiftCfg giftCfg){
		// bindData writes to the views directly, so this must only be called after onViewCreated
		// has bound them.
		this.giftCfg = giftCfg;
		bindData();
	}
	
	private void bindData(){
		
		if (giftCfg != null) {
			if (giftCfg.name != null) {
				noticeGiftNameText.setText(giftCfg.name);
			}

			// A negative count leaves the owned-count text as inflated.
			if (giftCfg.num >= 0) {
				noticeGiftNumText.setText("(拥有:"+ String.valueOf(giftCfg.num)+"个)");
			}

			if (giftCfg.tips != null) {
				giftTipsText.setText(giftCfg.tips);
			}
			
			closeText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			//只有类型1、3、4显示前往赠送按钮和赞助商信息
			if(giftCfg.type != 1 && giftCfg.type != 3 && giftCfg.type != 4){
				// Types 1 and 3 show both sponsor bar and send button, type 4 only the button,
				// every other type neither.
				gotoSendGiftText.setVisibility(View.GONE);
				sponsorBar.setVisibility(View.GONE);
			}else{
				//类型4不显示赞助商
				sponsorBar.setVisibility(giftCfg.type == 4?View.GONE:View.VISIBLE);
				gotoSendGiftText.setVisibility(View.VISIBLE);
				
				//设置前往按钮是否可用
				if(giftCfg.num > 0 && !giftSending){
					// Enabled only with at least one owned and no send in progress; num 0 gives
					// the disabled background with white text.
					gotoSendGiftText.setEnabled(true);
					gotoSendGiftText.setTextColor(Color.parseColor("#333333"));
					gotoSendGiftText.setBackgroundResource(R.drawable.bg_turntable_send_gift_btn_selector);
				}else{
					gotoSendGiftText.setEnabled(false);
					gotoSendGiftText.setTextColor(Color.parseColor("#ffffff"));
					gotoSendGiftText.setBackgroundResource(R.drawable.bg_turntable_send_gift_btn_disable);
				}
				
				//设置赞助商信息
				if("".equals(giftCfg.sponsor)){//赞助商为空时显示"虚位以待"
					// An empty sponsor is replaced in giftCfg itself by placeholder text; a null
					// sponsor leaves the sponsor text unset.
					giftCfg.sponsor = "虚位以待";
				}
				if(giftCfg.sponsor != null){
					// The marquee scrolls only while the text view holds focus, hence
					// focusable-in-touch-mode and requestFocus.
					sponsorText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					sponsorText.setText(giftCfg.sponsor);
					sponsorText.setFocusableInTouchMode(true);
					sponsorText.requestFocus();
				}
				
				gotoSendGiftText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The entertainment template loads the turntable's own gift component; any
						// other template, or no template config, asks rich-top clients to show
						// gifts.
						if (TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
							if ("entertainment"
									.equals(TemplateConfigHolder.getInstance()
											.getTemplateConfig().businessId)) {
								ICoreManagerBase.notifyClients(
										IChannelTurntableClient.class,
										"loadGiftComponent");
							}else{
								ICoreManagerBase.notifyClients(
										IRichTopClient.class,"showGift");
							}
						} else {
							ICoreManagerBase.notifyClients(
									IRichTopClient.class,"showGift");
						}
						// Without a handler the delayed gift-bag and leave step never runs.
						if(getHandler() != null){
							getHandler().postDelayed(leaveRunnable, 200);
						}
					}
				});
			}
			
			adjustPosition();
		}
	}

	/**
	 * 调整位置 随游戏界面的具体位置而设定
	 */
	private void adjustPosition() {
		// Runs only once the view is attached. Places the panel 200dp wide at the bottom right,
		// 20dp from the right and 55dp from the bottom, using RelativeLayout rules that apply when
		// the parent is a RelativeLayout.
		if (null != contentView && contentView.getParent() != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)DensityUtil.toPx(200, getContext()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = (int)DensityUtil.toPx(20, getContext());
			lp.bottomMargin = (int)DensityUtil.toPx(55, getContext());
			contentView.setLayoutParams(lp);
		}
	}

	@Override
	protected void onDestroyView() {
		super.onDestroyView();
		giftCfg = null;
		
		if(closeText != null){
			closeText.setOnClickListener(null);
		}
		if(gotoSendGiftText != null){
			gotoSendGiftText.setOnClickListener(null);
		}
		if(getHandler() != null){
			// Removes a pending leaveRunnable, so a tap just before teardown does not open the
			// gift bag or leave the turntable afterwards.
			getHandler().removeCallbacks(leaveRunnable);
		}
		clearViews();
	}
	
	/**
	 * Posted 200 ms after the send button is tapped: asks for the gift bag, then notifies
	 * turntable clients with onLeaveTurnTable.
	 */
	private Runnable leaveRunnable = new Runnable() {
		
		@Override
		public void run() {
			ICoreManagerBase.notifyClients(IGiftUIListener.class,"showGiftBag");
			ICoreManagerBase.notifyClients(IChannelTurntableClient.class,"onLeaveTurnTable");
		}
	};

}
