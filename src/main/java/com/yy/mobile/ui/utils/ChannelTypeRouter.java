/*
 * Chooses where to navigate for a requested channel from the channel-type answer delivered on the
 * core event bus, and falls back to a local decision if no answer comes in time. The constructor
 * registers the instance as a client and reads the saved interval list. scheduleTimeout arms a
 * three-second timer. An answer for these ids cancels that timer, and both the answer path and the
 * timer unregister the client. An answer may also replace the saved interval list, which the
 * timeout path reads as ranges of top ids to report as not existing.
 */
package com.yy.mobile.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.dispensechannel.IDispenseChannelClient;
import com.garvato.core.mobilelive.ILivePluginCore;

import java.util.ArrayList;
import java.util.Map;

/**
 * Routes a channel jump according to the channel type returned by the server.
 */
public class ChannelTypeRouter {

	private Handler handler;
	private Context context;
	private String intervalConfig;
	private SharedPreferences preferences;

	private String topCid;
	private String subCid;
	private String fromSource;

	private boolean timedOut;

	public final static int TYPE_UNKNOWN = -1;
	public final static int TYPE_SINGLE = 0;
	public final static int TYPE_LIVE_PLUGIN = 1;
	public final static int TYPE_GAME_VOICE = 2;

	public final static String PREF_CHANNEL_INTERVAL = "mobile_channel_interval";

	public ChannelTypeRouter(Context context, String topCid, String subCid, String fromSource) {
		handler = new UiHandler(Looper.getMainLooper());
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Comma-separated list read in low/high pairs by parseChannelRanges; the fallback string
		// forms one pair. It is read once here, so values saved later affect only new instances.
		intervalConfig = preferences.getString(PREF_CHANNEL_INTERVAL, "3080000000,3090000000");
		this.topCid = topCid;
		this.subCid = subCid;
		this.fromSource = fromSource;
		// Registration lets onRequestChannelType receive answers; the instance is removed again on
		// a matching answer or on timeout.
		ICoreManagerBase.addClient(this);
	}

	@CoreEvent(coreClientClass = IDispenseChannelClient.class)
	public void onRequestChannelType(String requestTopCid, String requestSubCid, String respTopCid,
			String respSubCid, int type, long entUid, Map<String, String> params) {
		Logger.info(this, "receive requestChannelType topCid:" + requestTopCid + ",subCid:" + requestSubCid + ",reTopCid:"
				+ respTopCid + ",reSubCid:" + respSubCid + ",type:" + type + ",uid:" + entUid);
		// The request is sent with "" for a null id, and the answer names the ids as sent.
		if (!TextUtils.equals(requestTopCid, topCid == null ? "" : topCid)
				|| !TextUtils.equals(requestSubCid, subCid == null ? "" : subCid)) {
			// An answer for other ids is ignored, so this router stays registered and its timer
			// keeps running.
			return;
		}
		// Cancelling the fallback first keeps the timeout path from navigating or toasting a
		// second time.
		handler.removeCallbacks(timeoutTask);
		ICoreManagerBase.removeClient(this);
		switch (type) {
		case TYPE_SINGLE:
			long currentTopCid = StringUtil.safeParseLong(respTopCid);
			long currentSubCid = StringUtil.safeParseLong(respSubCid);
			CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
					.toChannel(context, currentTopCid, currentSubCid, fromSource);
			break;
		case TYPE_GAME_VOICE:
			currentTopCid = StringUtil.safeParseLong(respTopCid);
			currentSubCid = StringUtil.safeParseLong(respSubCid);
			// params.get may still return null; TextUtils.isEmpty treats null and "" alike, so
			// both show the not-exist toast.
			String shoupinId = "";
			if (params != null) {
				shoupinId = params.get("shoupinId");
			}

			if (TextUtils.isEmpty(shoupinId)) {
				postNotExistToast();
			} else {
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
						.toGameVoiceChannel(context, currentTopCid, currentSubCid, shoupinId, "", "");
			}

			break;
		case TYPE_LIVE_PLUGIN:
			// A zero uid leaves nothing to open, so the user gets the not-exist toast instead.
			if (entUid == 0) {
				postNotExistToast();
			} else {
				ILivePluginCore core = ICoreManagerBase.getCore(ILivePluginCore.class);
				// With no live-plugin core nothing happens and no toast is shown.
				if (core != null) {
					core.getNavigation().gotoChannelPrepareByUid(context, entUid, null);
				}
			}
			break;
		default:
			postNotExistToast();
			break;
		}

		// The new value is saved for routers created later, because this instance has already
		// parsed its own copy in the constructor.
		if (params != null) {
			String temporaryInterval = params.get("temporary_interval");
			if (TextUtils.isEmpty(temporaryInterval)) {
				return;
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PREF_CHANNEL_INTERVAL, temporaryInterval);
			editor.apply();
		}
	}

	public void scheduleTimeout() {
		// Must be called after construction; without it an unanswered request never navigates or
		// shows a toast.
		handler.postDelayed(timeoutTask, java.util.concurrent.TimeUnit.SECONDS.toMillis(3L));
	}

	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			ICoreManagerBase.removeClient(ChannelTypeRouter.this);
			timedOut = true;
			Logger.info(ChannelTypeRouter.this, "requestChannelType timeout");
			// A non-numeric top id skips the range check and falls through to the not-exist toast.
			if (StringUtil.isNumeric(topCid)) {
				ArrayList<ChannelRange> ranges = parseChannelRanges();
				long currentCid = StringUtil.safeParseLong(topCid);
				boolean inInterval = false;
				// With the fallback config, a top id between the two bounds matches the only range
				// and shows the toast, while "123" matches nothing and goes to toChannel with the
				// parsed sub id.
				for (ChannelRange range : ranges) {
					if (range.inRange(currentCid)) {
						inInterval = true;
						break;
					}
				}

				if (inInterval) {
					Toast.makeText(context, R.string.str_channel_not_exist, Toast.LENGTH_SHORT).show();
					return;
				}

				long subCid = StringUtil.safeParseLong(ChannelTypeRouter.this.subCid);
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
						.toChannel(context, currentCid, subCid, fromSource);
				return;
			}
			Toast.makeText(context, R.string.str_channel_not_exist, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Posted through the main-looper handler, so the toast runs on the main thread.
	 */
	private Runnable notExistTask = new Runnable() {

		@Override
		public void run() {
			ToastUtils.showToast(context, R.string.str_channel_not_exist);
		}
	};

	private void postNotExistToast() {
		handler.post(notExistTask);
	}

	/**
	 * Values are taken in pairs and an odd trailing value is dropped, so "1,5,9" gives only [1,5].
	 * On an exception the error is logged and the ranges built so far are returned.
	 */
	private ArrayList<ChannelRange> parseChannelRanges() {
		ArrayList<ChannelRange> ranges = new ArrayList<ChannelRange>();
		try {
			String[] split = intervalConfig.split(",");
			if (split != null && split.length > 0) {
				int groupSize = split.length / 2;
				for (int index = 0; index < groupSize; index++) {
					String lowStr = split[index * 2];
					String highStr = split[index * 2 + 1];
					ChannelRange range = new ChannelRange(lowStr, highStr);
					ranges.add(range);
				}
			}
		} catch (Exception e) {
			Logger.error(this, e);
		}
		return ranges;
	}

	static class ChannelRange {
		long low;
		long high;

		/**
		 * Reversed bounds are swapped, so ("9","1") gives [1,9]; equal bounds give a one-value
		 * range.
		 */
		public ChannelRange(String low, String high) {
			long lowLong = StringUtil.safeParseLong(low);
			long highLong = StringUtil.safeParseLong(high);
			if (lowLong < highLong) {
				this.low = lowLong;
				this.high = highLong;
			} else {
				this.low = highLong;
				this.high = lowLong;
			}
		}

		public boolean inRange(long current) {
			// Both bounds are inclusive.
			return current >= low && current <= high;
		}

	}

}
