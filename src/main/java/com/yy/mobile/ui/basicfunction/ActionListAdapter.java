/*
 * Feeds the slide-out function menu from a list of ActionInfo entries. The constructor and
 * updateFunctionOptionList both pass the list to filterActionsByVisibility, which removes entries
 * from that same list object using a visibility map read from plugin config. getView picks a row
 * layout for the display mode and binds the icon, the title and click forwarding. It then applies
 * two name-based cases: the AUDIO_MODE row shows the current video stop state, and the PRIVATECHAT
 * row shows a red dot when shouldShowRedDot finds unread private messages.
 */
package com.yy.mobile.ui.basicfunction;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.liveapi.plugincenter.PluginLivePropKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 横竖屏模板下侧滑界面的Adapter
 */
public class ActionListAdapter extends BaseAdapter {

	/** TAG. */
	private static final String TAG = ActionListAdapter.class.getSimpleName();

	/** The action list. */
	private List<ActionInfo> mActions = null;

	/** 主要用来区分业务Adapter和其他两个（portrait、landscape）*/
	private int mDisplayMode = 0;

	private Context mContext = null;

	@SuppressWarnings("unused")
	private boolean mNeedsRefresh = true;

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mActions == null ? null : mActions.get(position);
	}

	/**
	 *
	 * @param context
	 * @param actions
	 * @param displayMode 1 表示业务列表，其他值按当前横竖屏加载布局
	 */
	public ActionListAdapter(Context context, List<ActionInfo> actions, int displayMode) {
		mContext = context;
		mActions = actions;
		mDisplayMode = displayMode;
		// Filtering runs before the first draw, so getCount already counts only visible actions.
		// The caller's list is shortened in place, because mActions is the same object.
		filterActionsByVisibility(mActions);
	}

	/**
	 * Holds the last visibility map taken from plugin config. It stays empty until a HashMap
	 * arrives.
	 */
	private Map<String,Object> mVisibilitySet = new HashMap<>();

	/**
	 * 根据插件配置中的可见性设置，决策是否过滤Action
	 * @param actions  action List
	 */
	private void filterActionsByVisibility(List<ActionInfo> actions){
		Object visibilitySet = ICoreManagerBase.getCore(PluginConfigCore.class)
				.getPluginProperty(PluginLivePropKey.SlideFunctionItemVisibleSet.getKey(), null);
		// Any other result, including null, leaves the list unfiltered, so with no config every
		// action is shown.
		if (visibilitySet != null && visibilitySet instanceof HashMap) {
			mVisibilitySet = (Map<String,Object>) visibilitySet;
			Iterator<ActionInfo> iterator = actions.iterator();
			while (iterator.hasNext()){
				ActionInfo actionInfo = iterator.next();
				// An action missing from the map is removed, so the map acts as an allow-list.
				if(!mVisibilitySet.containsKey(actionInfo.actionName)){
					//如果不存在,删除该项
					iterator.remove();
					Logger2.info(this, "[sun] filter action=" + actionInfo.actionName);
				} else {
					Object visible = mVisibilitySet.get(actionInfo.actionName);
					// Only a Boolean true keeps the entry. For example, {AUDIO_MODE: true,
					// PRIVATECHAT: "true"} keeps AUDIO_MODE but removes PRIVATECHAT, because the
					// String "true" is not equal to Boolean.TRUE.
					if(visible == null||!visible.equals(true)){
						//如果visible不为true,删除该项
						iterator.remove();
						Logger2.info(this, "[sun] filter action=" + actionInfo.actionName);
					}
				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		try{
			// In display mode 1 an action may supply its own row through callBack.getView(). Such
			// a row is returned at once and skips all binding below. The generic business row is
			// inflated only when there is no callback or it returns null.
			if (mDisplayMode == 1) {
				if (mActions != null && position < mActions.size() && mActions.get(position).callBack != null){
					currentView = mActions.get(position).callBack.getView();
					if(currentView != null){
						return currentView;
					}
				}
				// Inflated with a null parent, so the row root's XML layout params are not
				// applied. The orientation rows below pass parent with attach false instead.
				currentView = LayoutInflater.from(mContext).inflate(R.layout.view_slide_menu_biz_item, null, false);
			} else {
				// 每次都要重新做判断，不能根据当前所处横竖屏信息加载，因为有点时候切换屏幕比较快的时候，
				// 有可能出现这里的getView还在水平对应位置加载，并加载了该位置对应的动作按钮，但是事件已经显示加载到竖屏的动作位置了
				if (Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation) {
					currentView = LayoutInflater.from(mContext).inflate(R.layout.view_slide_menu_setting_item_portrait, parent, false);
				} else {
					currentView = LayoutInflater.from(mContext).inflate(R.layout.view_slide_menu_setting_item_landscape, parent, false);
				}
			}
		} catch (Throwable throwable) {
			// A failure is only logged. currentView then stays as the recycled convertView,
			// possibly null, and the check below returns it unbound.
			Logger2.error(this, "getView failed! throwable = " + throwable);
		}

		if (currentView == null || mActions == null || position >= mActions.size()) {
			return currentView;
		}

		ActionListAdapter.ViewHolder holder = new ActionListAdapter.ViewHolder();
		holder.iconView = (ImageView) currentView.findViewById(R.id.img_option_item_icon);
		holder.nameView = (TextView) currentView.findViewById(R.id.tv_option_item_name);
		try{
			// If a layout has no red-dot view, findViewById returns null, and the later null
			// checks skip the dot.
			holder.redDotView = (ImageView) currentView.findViewById(R.id.img_option_item_discovery);
		}catch (Throwable throwable){
			Logger2.error("BasicFunctionAdapter","Inflater the reddot view error!");
		}
		// A zero resource id or a null title leaves whatever the layout or the recycled view
		// already shows.
		if (mActions.get(position).iconResId != 0) {
			holder.iconView.setImageResource(mActions.get(position).iconResId);
		}
		if (mActions.get(position).title != null) {
			holder.nameView.setText(mActions.get(position).title);
		}
		// The listener captures position but reads mActions only at click time. It re-checks
		// bounds and nulls because updateFunctionOptionList may have swapped the list in between.
		currentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(this, "[wangtao] position=" + position);
				}
				if (mActions == null || position >= mActions.size() || mActions.get(position) == null || mActions.get(position).clickListener == null) {
					return;
				}
				mActions.get(position).clickListener.onClick();
			}
		});

		// Video off with the stop flag set shows the video-mode label and icon. Video off only
		// through the automatic stop shows the audio-mode ones. Video on shows audio mode and
		// re-enables the row.
		if (StringUtil.equal(mActions.get(position).actionName, "AUDIO_MODE")) {
			if (isVideoOff()) {
				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(this, "[wangtao] video off, button disable");
				}
				if (!ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getVideoStopFlag()) {
					holder.nameView.setText("音频模式");
					holder.iconView.setImageResource(R.drawable.bg_slide_function_component_voice_mode);
				} else {
					holder.nameView.setText("视频模式");
					holder.iconView.setImageResource(R.drawable.bg_slide_function_component_video_mode);
				}
			} else {
				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(this, "[wangtao] video on, button normal");
				}
				holder.nameView.setText("音频模式");
				holder.iconView.setImageResource(R.drawable.bg_slide_function_component_voice_mode);
				currentView.setEnabled(true);
			}
		}

		// Every other row hides the dot explicitly, since a recycled view may have shown it for
		// PRIVATECHAT.
		if(StringUtil.equal(mActions.get(position).actionName, "PRIVATECHAT")){
			if(holder.redDotView != null){
				if(shouldShowRedDot()){
					holder.redDotView.setVisibility(View.VISIBLE);
				}else{
					holder.redDotView.setVisibility(View.GONE);
				}
			}
		}else{
			if(holder.redDotView != null){
				holder.redDotView.setVisibility(View.GONE);
			}
		}
		return currentView;
	}

	@Override
	public int getCount() {
		return mActions == null ? 0 : mActions.size();
	}

	/**
	 * Replaces the list, filters it in place with the current plugin config, then calls
	 * notifyDataSetChanged so every row is bound again.
	 */
	public void updateFunctionOptionList(List<ActionInfo> functionOptionList) {
		if (!Logger2.isLogLevelAboveDebug()) {
			Logger2.debug(this, "[wangtao] BasicFunctionAdapter updateFunctionOptionList");
		}
		mActions = functionOptionList;
		mNeedsRefresh = true;
		filterActionsByVisibility(mActions);
		notifyDataSetChanged();
	}

	private boolean isVideoOff(){
		IMediaVideoBasicCore mediaVideoBasicCore  = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
		// Video counts as off when either the automatic stop or the explicit stop flag is set.
		return mediaVideoBasicCore.isVideoAutomaticallyStopped() || mediaVideoBasicCore.getVideoStopFlag();
	}

	static class ViewHolder {
		ImageView iconView;
		TextView nameView;
		ImageView redDotView;
	}

	/**
	 * True only when logged in, the uid is nonzero, and getMessageCount returns a positive value.
	 */
	public boolean shouldShowRedDot(){
		boolean ret = false;
		if(LoginUtil.isLogined()){
			long myUid = LoginUtil.getUid();
			if(myUid != 0){
				int unreadMessage = ICoreManagerBase.getCore(PrivateChatCore.class).getMessageCount(myUid);
				if(!Logger2.isLogLevelAboveDebug()){
					Logger2.debug(this, "[needShowRedDot] unreadMessage count = " + unreadMessage);
				}
				if(unreadMessage > 0){
					ret = true;
				}
			}
		}

		return ret;
	}

}
