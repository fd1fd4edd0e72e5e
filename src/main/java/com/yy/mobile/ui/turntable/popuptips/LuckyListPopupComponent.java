/*
 * Dialog fragment showing the lucky list the controller packed into its arguments: a sender line,
 * a participant count, one LuckyListItemView per entry and a button that asks to open the
 * turntable. onCreate reads the arguments; onCreateView then binds and fills every view once
 * through bindViews, which depends on them. The controller calls fadeOutAndClose when the next
 * queue message arrives, and onDestroy stops that fade.
 */
package com.yy.mobile.ui.turntable.popuptips;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;

/**
 * 玩法：幸运榜组件
 */
public class LuckyListPopupComponent extends BasePopupComponent {

	public static final String TAG = "LuckyListPopupComponent";

	/*
	 * UI相关
	 */
	private RelativeLayout popRoot;
	private LinearLayout listContainer;
	private TextView senderNameText;
	private TextView personNumText;
	private TextView closeText;
	private RelativeLayout gotoTurntableBtn;
	
	/*
	 * 其它
	 */
	private LuckyListInfo luckyListInfo  = new LuckyListInfo();
	/**
	 * Viewer uid from the arguments; the row with the same uid is highlighted.
	 */
	private String currentUid = "";
	/**
	 * Single info object reused for every row; each LuckyListItemView reads it in its constructor,
	 * so overwriting it for the next row leaves earlier rows unchanged.
	 */
	private LuckyListItemInfo itemInfo = new LuckyListItemInfo();
	private ObjectAnimator alphaAnimator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		luckyListInfo = (LuckyListInfo) getArguments().getSerializable("info");
		currentUid = getArguments().getString("uid");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Tapping outside dismisses; the window is transparent, centred, 250dp wide and as tall as
		// its content.
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout((int)DensityUtil.toPx(250, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.layout_luckylist_popup, null);
		bindViews(v);
		return v;
	}
	
	/**
	 * 显示赠送者姓名
	 */
	private void showSender(){
		//剪切最大长度为7个字符
		if(luckyListInfo.sender != null && luckyListInfo.sender.length() > 7){
			// The cut is written back into luckyListInfo.sender; a 9-character name keeps its
			// first 7.
			String nickName = luckyListInfo.sender.substring(0, 7);
			luckyListInfo.sender = nickName;
		}
		
		if (luckyListInfo.sender != null) {
			SpannableString spannableString = new SpannableString("感谢"
					+ luckyListInfo.sender + "送酷炫大礼");
			// End of the name in the text is the 2-character prefix plus the name length, so a
			// 7-character name spans characters 2 to 9, which are coloured and bolded.
			int sendLen = luckyListInfo.sender.length() + "感谢".length();
			spannableString.setSpan(
					new ForegroundColorSpan(getHostActivity().getResources()
							.getColor(R.color.lucky_list_sender_name)),
					"感谢".length(), sendLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//加粗
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), "感谢".length(), sendLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			senderNameText.setText(spannableString);
		}
	}
	
	/**
	 * 显示多少人参加了用户的红钻抢夺
	 */
	private void showPersonNum(){
		SpannableString spannableNumString = new SpannableString(
				"共被" + luckyListInfo.personNum + "位幸运儿抢到!");
		
		// Example: personNum "12" gives characters 2 to 4 coloured and bold, covering just the
		// number.
		int numLen = luckyListInfo.personNum.length() + "共被".length();
		spannableNumString.setSpan(
				new ForegroundColorSpan(getHostActivity().getResources()
						.getColor(R.color.lucky_list_person_num)),
				"共被".length(), numLen,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//加粗
		spannableNumString.setSpan(new StyleSpan(Typeface.BOLD), "共被".length(), numLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		personNumText.setText(spannableNumString);
	}
	
	/**
	 * 绑定views
	 */
	private void bindViews(View v){
		listContainer = (LinearLayout)v.findViewById(R.id.lucky_list_ll);
		senderNameText = (TextView)v.findViewById(R.id.tv_sender_name);
		personNumText = (TextView)v.findViewById(R.id.tv_person_num);
		closeText = (TextView)v.findViewById(R.id.tv_close);
		popRoot = (RelativeLayout)v.findViewById(R.id.lucky_list_pop_root);
		closeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSelf();
			}
		});
		
		//可以前往房间去参与红钻抢夺
		gotoTurntableBtn = (RelativeLayout) v.findViewById(R.id.goto_turntable_btn);
		gotoTurntableBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开红钻房
				ICoreManagerBase.notifyClients(IChannelTurntableClient.class, "requestOpenTurnTable");
				hideSelf();
			}
		});
		
		//直播间内或幸运榜被屏蔽时隐藏前往按钮
		if (ICoreManagerBase.getCore(IMobileLiveCore.class).isInLiveRoom() || UiUtils.isLuckyListBlocked()) {
			gotoTurntableBtn.setVisibility(View.GONE);
		}
		
		showSender();
		showPersonNum();
		
		//动态生成数据
		for (int i = 0; i < luckyListInfo.luckylistItemInfo.size(); i++) {
			
			//单元格排名：自己不在前三时第0条显示4+
			if(luckyListInfo.luckylistItemInfo.size() > 3 && StringUtil.parseInt(luckyListInfo.luckylistItemInfo.get(0).get("grab_val"))
					< StringUtil.parseInt(luckyListInfo.luckylistItemInfo.get(3).get("grab_val"))){
				// The controller put the viewer at index 0, ahead of the top three, when the viewer
				// got fewer diamonds than third place: index 0 gets rank 0 ("4+") and indices 1 to
				// 3 get ranks 1 to 3. A list as the server ranked it starts from rank 1.
				itemInfo.rank = i;
			}else{
				// Example: a server list of 50, 30, 20 fails the check, as 50 is not below 20, so
				// rows get ranks 1, 2, 3.
				itemInfo.rank = i + 1;
			}
			
			itemInfo.nickName = luckyListInfo.luckylistItemInfo.get(i).get("nick_name");
			//剪切最大长度为7个字符
			if(itemInfo.nickName != null && itemInfo.nickName.length() > 7){
				String nickName = itemInfo.nickName.substring(0, 7);
				itemInfo.nickName = nickName;
			}
			itemInfo.num = luckyListInfo.luckylistItemInfo.get(i).get("grab_val");
			itemInfo.giftId = luckyListInfo.giftId;
			itemInfo.giftType = luckyListInfo.gift_type;
			
			LuckyListItemView itemView = new LuckyListItemView(getContext(),itemInfo);
			//自己数据添加背景色
			if(luckyListInfo.luckylistItemInfo.get(i).get("uid").equals(currentUid)){
				// Every entry needs a uid, including the row the controller builds for the viewer,
				// since equals is called on it.
				itemView.setBackgroundColor(Color.parseColor("#fff4db"));
			}
			listContainer.addView(itemView);
		}
	}

	/**
	 * 淡出隐藏
	 */
	public void fadeOutAndClose(){
		// Does nothing if the view was never created.
		if(popRoot != null){
			
			// Fades the whole popup from opaque to transparent over 3000 ms, and hideSelf runs
			// only when the animation ends; the listener is attached after start but still gets
			// the later end event.
			alphaAnimator = ObjectAnimator.ofFloat(popRoot, "alpha", 1.0f, 0.0f);
			alphaAnimator.setDuration(3000);
			alphaAnimator.start();
			
			alphaAnimator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					hideSelf();
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a fade still running and drops its listener, so the animator no longer refers to
		// this destroyed fragment.
		if(alphaAnimator != null){
			alphaAnimator.cancel();
			alphaAnimator.removeAllListeners();
		}
	}
	
}
