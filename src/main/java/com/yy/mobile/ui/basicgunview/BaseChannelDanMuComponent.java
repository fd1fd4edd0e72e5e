/*
 * Connects a channel danmu data manager to a danmu view so that messages are only received and
 * drawn in landscape. The manager is fetched in onCreate, and initViewsOnCreate uses it without a
 * null check, so onCreate must run first. Entering landscape and resuming register a client and
 * start receiving. Portrait, pause and view teardown stop receiving and empty both message queues.
 * When the view reports its open lanes, the listener polls queued messages, trims them, renders
 * each as a rich or plain item and adds it to the matching lane.
 */
package com.yy.mobile.ui.basicgunview;

import android.os.Bundle;

import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.GunPowderPlane;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.danmu.ChannelDanMuManager;
import com.garvato.core.channel.ChannelMessage;

import java.util.HashMap;

public class BaseChannelDanMuComponent extends BaseDanMuComponent {

	private static final String TAG = "BaseChannelDanMuComponent";
	/**
	 * Set in onCreate. The lifecycle hooks null-check it, but initViewsOnCreate,
	 * switchShowDanmuStatus and the listener dereference it directly.
	 */
	private ChannelDanMuManager channelDanMuManager;

	public static BaseChannelDanMuComponent newInstance() {
		return new BaseChannelDanMuComponent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.info(TAG, "onCreate");

		//初始化数据管理器
		channelDanMuManager = ICoreManagerBase.getCore(ChannelDanMuManager.class);
	}

	@Override
	public void initViewsOnCreate() {

		// Both queues start empty, so messages left in the shared manager from earlier are not
		// drawn on this view.
		channelDanMuManager.clearMessages();
		channelDanMuManager.clearMineMessages();

		//添加拿到数据添加到弹幕的条件监听
		if (isLandscape()) {
			// Portrait leaves the manager detached until onLandscapeEntered attaches it.
			channelDanMuManager.addClient();
			channelDanMuManager.setReceiving(true);
		} else {
			channelDanMuManager.removeClient();
			channelDanMuManager.setReceiving(false);
		}
		//添加权限打开监听器
		danmuView.addOpenStatusListener(openStatusListener);
	}

	@Override
	protected void onLandscapeEntered() {
		if (null != channelDanMuManager) {
			channelDanMuManager.addClient();
			channelDanMuManager.setReceiving(true);
		}
	}

	@Override
	protected void onPortraitEntered() {
		if (null != channelDanMuManager) {
			channelDanMuManager.removeClient();
			channelDanMuManager.setReceiving(false);
			// Leaving landscape discards queued messages, so a later return to landscape starts
			// from empty queues.
			channelDanMuManager.clearMessages();
			channelDanMuManager.clearMineMessages();
		}
	}

	@Override
	protected boolean shouldHandleChannelJoin() {
		return true;
	}

	@Override
	protected void afterChannelJoined() {
		if (null != danmuView) {
			danmuView.addOpenStatusListener(openStatusListener);
		}
	}

	@Override
	protected boolean isLiveStyleLayout() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receiving restarts only in landscape. onPause stops receiving but keeps the client
		// registered, unlike onDestroyView.
		if (isLandscape() && null != channelDanMuManager) {
			channelDanMuManager.addClient();
			channelDanMuManager.setReceiving(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != channelDanMuManager) {
			channelDanMuManager.setReceiving(false);
			channelDanMuManager.clearMessages();
			channelDanMuManager.clearMineMessages();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != channelDanMuManager) {
			channelDanMuManager.setReceiving(false);
			// Teardown undoes everything landscape entry set up and drops whatever is still
			// queued.
			channelDanMuManager.removeClient();
			channelDanMuManager.clearMessages();
			channelDanMuManager.clearMineMessages();
		}
	}

	@Override
	@CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
	public void switchShowDanmuStatus(boolean showDanmu) {
		if (showDanmu) {
			// Clearing before the view is shown again means only messages arriving after the
			// toggle appear.
			channelDanMuManager.clearMessages();
			channelDanMuManager.clearMineMessages();
		}
		super.switchShowDanmuStatus(showDanmu);
	}

	/**
	 * The same listener instance is added in initViewsOnCreate and again after a channel join.
	 */
	private IDanmuOpenStatus openStatusListener = new IDanmuOpenStatus() {

		@Override
		public void onShowStatusChanged(final HashMap<Integer, Boolean> typeArray) {
			// Status changes are ignored while not receiving, so nothing is drawn in portrait or
			// while paused.
			if (channelDanMuManager.isReceiving()) {
				try {
					ChannelMessage mChannelMessage;
					// Lanes are visited from the highest index down. For example, with three
					// entries, i takes the values 2, 1 and 0, and only lanes mapped to true are
					// served.
					for (int i = typeArray.size() - 1; i >= 0; i--) {
						if (typeArray.get(i)) {
							//有这样的模式
							if (danmuView.getLevelMap() == null || (danmuView.getLevelMap().size() > i && danmuView.getLevelMap().get(i) > 1)) {
								return;
							}
							// The top lane first takes from the mine queue and falls back to the
							// general queue only when the mine queue is empty.
							if (i == typeArray.size() - 1) {//优先级最高的那个

								if (channelDanMuManager.getMineMessageList() != null && channelDanMuManager.getMineMessageList().size() > 0) {
									mChannelMessage = channelDanMuManager.getMineMessageList().poll();
									if (mChannelMessage == null || mChannelMessage.text == null || mChannelMessage.nickname == null) {
										// An incomplete message is dropped after polling, and the
										// loop moves on to the next lane.
										continue;
									}
									// Nicknames are cut to seven characters, so a ten-character
									// name keeps its first seven.
									if (mChannelMessage.nickname.length() >= 7) {
										mChannelMessage.nickname = mChannelMessage.nickname.substring(0, 7);
									}
									// Text matched as rich text becomes a GunPowderPlane, built
									// with the channel ids parsed from that text. Any other text
									// becomes a GunNewPower item.
									if (RichTextChecker.matches(mChannelMessage.text) || RichTextFilter.matches(mChannelMessage.text)) {
										parseChannelIds(mChannelMessage.text);
										// The final true marks this item as coming from the mine
										// queue. Items from the general queue pass false.
										GunPowderPlane grid = new GunPowderPlane(mChannelMessage.uid, mChannelMessage.text, mChannelMessage.nickname, channelTopSid, channelSubSid, true);
										grid.renderBitmap(getActivity());
										danmuView.addDanmu(grid, i);
									} else {
										// Plain text longer than 30 characters is cut. For
										// example, a 45-character text becomes its first 30
										// characters plus "...", 33 in total.
										if (mChannelMessage.text.length() > 30) {
											mChannelMessage.text = mChannelMessage.text.substring(0, 30) + "...";
										}
										GunNewPower grid = new GunNewPower(mChannelMessage.uid, mChannelMessage.text, true);
										grid.nickname = mChannelMessage.nickname;
										grid.renderBitmap(getActivity());
										danmuView.addDanmu(grid, i);
									}
								} else if (channelDanMuManager.getMessageList() != null && channelDanMuManager.getMessageList().size() > 0) {
									mChannelMessage = channelDanMuManager.getMessageList().poll();
									if (mChannelMessage == null || mChannelMessage.text == null || mChannelMessage.nickname == null) {
										continue;
									}
									if (mChannelMessage.nickname.length() >= 7) {
										mChannelMessage.nickname = mChannelMessage.nickname.substring(0, 7);
									}
									if (RichTextChecker.matches(mChannelMessage.text) || RichTextFilter.matches(mChannelMessage.text)) {
										parseChannelIds(mChannelMessage.text);
										GunPowderPlane grid = new GunPowderPlane(mChannelMessage.uid, mChannelMessage.text, mChannelMessage.nickname, channelTopSid, channelSubSid, false);
										grid.nickname = mChannelMessage.nickname;
										grid.renderBitmap(getActivity());
										danmuView.addDanmu(grid, i);
									} else {
										if (mChannelMessage.text.length() > 30) {
											mChannelMessage.text = mChannelMessage.text.substring(0, 30) + "...";
										}
										GunNewPower grid = new GunNewPower(mChannelMessage.uid, mChannelMessage.text, false);
										grid.nickname = mChannelMessage.nickname;
										grid.renderBitmap(getActivity());
										danmuView.addDanmu(grid, i);
									}
								}
							} else {//否则

								// Lower lanes only draw from the general queue. Polling an empty
								// queue yields null, which the check below skips.
								if (channelDanMuManager.getMessageList() != null && channelDanMuManager.getMessageList().size() >= 0) {
									mChannelMessage = channelDanMuManager.getMessageList().poll();
									if (mChannelMessage == null || mChannelMessage.text == null || mChannelMessage.nickname == null) {
										continue;
									}
									// This uses a strict comparison where the top lane uses >=,
									// but both leave names of seven or fewer characters unchanged.
									if (mChannelMessage.nickname.length() > 7) {
										mChannelMessage.nickname = mChannelMessage.nickname.substring(0, 7);
									}
									if (RichTextChecker.matches(mChannelMessage.text) || RichTextFilter.matches(mChannelMessage.text)) {
										parseChannelIds(mChannelMessage.text);
										GunPowderPlane grid = new GunPowderPlane(mChannelMessage.uid, mChannelMessage.text, mChannelMessage.nickname, channelTopSid, channelSubSid, false);
										grid.nickname = mChannelMessage.nickname;
										grid.renderBitmap(getActivity());
										danmuView.addDanmu(grid, i);
									} else {
										if (mChannelMessage.text.length() > 30) {
											mChannelMessage.text = mChannelMessage.text.substring(0, 30) + "...";
										}
										GunNewPower grid = new GunNewPower(mChannelMessage.uid, mChannelMessage.text, false);
										grid.nickname = mChannelMessage.nickname;
										grid.renderBitmap(getActivity());
										danmuView.addDanmu(grid, i);
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					// Any failure is logged and ends this pass, so the remaining lanes wait for
					// the next status change.
					Logger2.error(TAG, e);
				}
			}
		}
	};

}
