/*
 * Builds the red-diamond lucky list popup from three core events and shows it through
 * LuckyListPopupComponent. Queue messages carrying a TurnTableLottoryInfo record each treasure
 * id's sender name in senderMap, and every queue message fades out a popup already on screen. The
 * grab-chest result stores the current treasure id and how many red diamonds the viewer got. The
 * lucky-list result is used only when its treasure_id matches that stored id; the list, sender,
 * member count and gift fields then go into luckyListInfo, which is passed with the viewer's uid
 * in a Bundle.
 */
package com.yy.mobile.ui.turntable.popuptips;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.info.TurnTableLottoryInfo;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 幸运榜逻辑控制
 */
public class LuckyListController {

	private static final String TAG = "LuckyListController";

	private Context context;
	private Component component;

	/**
	 * 逻辑相关
	 */
	private String treasureId = "";// 宝箱id
	private String lastQueryKey = "";
	/**
	 * Diamonds the viewer grabbed from the latest chest, 0 when the grab failed; compared with
	 * third place to decide whether the viewer's own row is prepended.
	 */
	private int redDiamond;

	/**
	 * One instance reused for every popup; each matching lucky-list result overwrites its fields
	 * and rebuilds its list.
	 */
	private LuckyListInfo luckyListInfo = new LuckyListInfo();

	/*
	 * 收到开宝箱消息时记录宝箱ID对应的赠送者昵称，
	 * 查询幸运榜成功时再把赠送者记入幸运榜单
	 */
	private Map<String, String> senderMap = new HashMap<String, String>();// map<对应宝箱id,赠送者昵称>

	private String currentUid = "";// 当前用户uid
	private String currentNickName = "";// 当前用户昵称

	public LuckyListController(Context context, Component component) {
		super();
		// Registers with ICoreManagerBase, which delivers the @CoreEvent callbacks below;
		// release() undoes this.
		ICoreManagerBase.addClient(this);

		this.context = context;
		this.component = component;

		// Uid and nickname are read once here; without user info both stay empty strings, and the
		// viewer's own row then carries empty values.
		if (ICoreManagerBase.getUserCore().getUserInfo() != null) {
			currentUid = String.valueOf(LoginUtil.getUid());
			currentNickName = ICoreManagerBase.getUserCore().getUserInfo().nickName;
		}
	}

	/**
	 * <b>查询红钻开宝箱结果</b>
	 * 
	 * 记录宝箱ID和自己抢到的红钻数量
	 * 
	 * @param result
	 *            0:请求成功
	 * @param data
	 *            返回结果
	 * @param grabChestUserDetailInfo
	 *            红钻抢夺详情
	 */
	@CoreEvent(value = IChannelTurntableClient.class)
	public void onQueryTurnTableGrabChest(long result, Map<String, String> data, List<Map<String, String>> grabChestUserDetailInfo) {
		if (data != null) {
			if (!Logger2.isDisabled()) {
				Logger2.i(this, "------[onQueryTurnTableGrabChest],result==" + result + ",redDiamond==" + data.get("RED_DIAMOND"));
			}
			// Stored whatever the result, so a later lucky list for this chest still matches when
			// the grab failed.
			treasureId = data.get("treasure_id");
			
			if (result == 0) {
				redDiamond = StringUtil.parseInt(data.get("RED_DIAMOND"));// 获得的红钻数量
			} else {
				redDiamond = 0;//没抢到
			}
		}
	}

	/**
	 * <b>查询红钻幸运榜</b>
	 * 
	 * @param result
	 *            查询结果 0:请求成功
	 * @param data
	 *            幸运榜信息
	 * @param luckylistItemInfo
	 *            幸运榜详情
	 */
	@CoreEvent(value = IChannelTurntableClient.class)
	public void onQueryTrunTableLuckyList(long result, Map<String, String> data, List<Map<String, String>> luckylistItemInfo) {
		if (data != null && luckylistItemInfo != null) {
			if (!Logger2.isDisabled()) {
				Logger2.i(this, "------[onQueryTrunTableLuckyList],result==" + result + ",mem_count==" + data.get("mem_count"));
			}
			// Results for any other chest are ignored. The sender is null if no queue message for
			// this id was seen, and the popup then leaves the sender line unset.
			if (result == 0 && treasureId != null && treasureId.equals(data.get("treasure_id"))) {
				
				luckyListInfo.sender = senderMap.get(treasureId);// 赠送者昵称
				luckyListInfo.personNum = data.get("mem_count");
				luckyListInfo.giftId = data.get("gift_id");
				luckyListInfo.gift_type = data.get("gift_type");

				luckyListInfo.luckylistItemInfo.clear();

				/*
				 * 自己抢到的钻数可能不在幸运榜单的前三名之内，此时需要自己增加信息：
				 * 第0个位置放自己，后面依次放榜单的前三名
				 */
				if (luckylistItemInfo.size() < 3) {// 参加抢夺的人在三人以下，直接显示
					luckyListInfo.luckylistItemInfo = luckylistItemInfo;
				} else {// 三个人及三人以上，看自己是不是在前三名之内，如果在就不添加特例进去了
					// Index 2 is third place. Example: top three grabbed 50, 30, 20 and the viewer
					// got 25: 20 <= 25, so the server list is shown as is; had the viewer got 10,
					// the next branch runs.
					if (StringUtil.parseInt(luckylistItemInfo.get(2).get("grab_val")) <= redDiamond) {// 自己在前三，不需要做自己抢到的钻石数的特殊加入处理
						luckyListInfo.luckylistItemInfo = luckylistItemInfo;
					} else {// 自己不在前三
						if (redDiamond > 0) {// 如果我打开也得到了红钻
							// 自己的钻数信息
							Map<String, String> leadProperty = new HashMap<String, String>();
							leadProperty.put("uid", currentUid);
							leadProperty.put("grab_val",String.valueOf(redDiamond));
							leadProperty.put("nick_name", currentNickName);
							
							// For the example above this builds [viewer 10, 50, 30, 20]; the popup
							// recognises this layout by the first value being below the fourth and
							// ranks the first row 4+.
							luckyListInfo.luckylistItemInfo.add(0, leadProperty);// 第0个位置放我
							luckyListInfo.luckylistItemInfo.add(1,luckylistItemInfo.get(0));
							luckyListInfo.luckylistItemInfo.add(2,luckylistItemInfo.get(1));// 同时后面依次排我的钻数以上的人
							luckyListInfo.luckylistItemInfo.add(3,luckylistItemInfo.get(2));
							
						} else {// 我打开红钻箱子没抢到红钻，直接显示榜单
							luckyListInfo.luckylistItemInfo = luckylistItemInfo;
						}
					}
				}

				// 弹窗
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", luckyListInfo);
				bundle.putString("uid", currentUid);

				//显示幸运榜popup
				ViewUtils.showPopupFragment(component.getActivity(),
								component.getFragmentManager(), bundle,
								LuckyListPopupComponent.class,LuckyListPopupComponent.TAG);
			}
		}
	}
	
	/**
	 * <b>排队执行的结果回调</b>
	 */
	@CoreEvent(value = IQueueClient.class)
	public void onExecute(QueueMessage msg) {
		if(msg != null ){
			//将礼物赠送者相关信息保存起来
			if(msg.data instanceof TurnTableLottoryInfo){
				TurnTableLottoryInfo lottoryInfo = (TurnTableLottoryInfo)msg.data;
				senderMap.put(lottoryInfo.treasure_id, lottoryInfo.fromName);
			}
		}
		
		//下一个消息来了，让当前弹窗淡出然后隐藏
		if(component != null){
			// Runs for every queue message, null included, so a new message fades out the lucky
			// list still shown; skipped once release() has cleared component.
			Fragment fragment = component.getFragmentManager().findFragmentByTag(LuckyListPopupComponent.TAG);
			if(fragment != null){
				LuckyListPopupComponent luckyListpopupComponent = (LuckyListPopupComponent)fragment;
				luckyListpopupComponent.fadeOutAndClose();
			}
		}
	}

	public void release() {
		ICoreManagerBase.removeClient(this);
		component = null;
		context = null;
	}

}
