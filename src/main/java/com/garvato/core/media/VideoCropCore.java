/*
 * Fetches a channel whitelist over HTTP when constructed and answers whether a top and sub channel
 * pair is allowed by it. The response listener rebuilds the shared enableAll flag and whiteList
 * map from the JSON body, and isChannelInWhiteList reads both. onJoinChannelSuccess only logs that
 * answer. Until a response has been parsed, enableAll is false and the map is empty, so every
 * lookup returns false.
 */
package com.garvato.core.media;

import android.support.v4.util.LongSparseArray;

import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.utils.CommonParamUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCropCore extends AbstractBaseCore implements IMediaVideoCropCore {
	/**
	 * Set from the "videoCut" field: when it equals 1, every channel passes regardless of
	 * whiteList.
	 */
	private boolean enableAll = false;
	/**
	 * Maps a top channel id to its allowed sub channel ids; an empty list means every sub channel
	 * of that top channel is allowed.
	 */
	private LongSparseArray<ArrayList<Long>> whiteList = new LongSparseArray<ArrayList<Long>>();

	public VideoCropCore() {
		ICoreManagerBase.addClient(this);
		// Registers as a client before the request is sent, so join events can be received while
		// the response is pending.
		queryConfig();
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onJoinChannelSuccess(ChannelInfo channelInfo) {
		if (channelInfo != null) {
			YLog.info(this, "onJoinChannelSuccess isChannelInWhiteList:" + isChannelInWhiteList(channelInfo.topSid, channelInfo.subSid));
		}
	}

	@Override
	public boolean isChannelInWhiteList(long topSid, long subSid) {
		boolean isIn = true;
		if (enableAll) {
			YLog.info(this, "isChannelInWhiteList topSid:" + topSid + ", subSid:" + subSid + " true");
		} else {
			ArrayList<Long> subWhiteList = whiteList.get(topSid);
			if (subWhiteList == null) {
				isIn = false;
				YLog.info(this, "isChannelInWhiteList topSid:" + topSid + ", subSid:" + subSid + " false");
			} else {
				isIn = true;
				YLog.info(this, "isChannelInWhiteList topSid:" + topSid + ", subSid:" + subSid + " true");
				if (subWhiteList.size() != 0) {
					isIn = subWhiteList.contains(subSid);
				}
			}
		}
		return isIn;
	}

	public void queryConfig() {
		YLog.info(this, "queryConfig");
		// The request is asynchronous; results arrive only through the two listeners below, and a
		// failure leaves the previous flag and map unchanged.
		HttpRequestManager.getInstance().request(UriProvider.whiteListUri, CommonParamUtil.getCommonParams(), responseListener, errorListener);
	}

	private ResponseListener<String> responseListener = new ResponseListener<String>() {
		@Override
		public void onResponse(String response) {
			YLog.info(this, "onResponse " + response);
			if (response != null && response.length() != 0) {
				try {
					// State is reset before parsing, so a body that fails partway leaves only what
					// was parsed before the exception.
					enableAll = false;
					whiteList.clear();
					JSONObject responseJson = new JSONObject(response);
					enableAll = (responseJson.optInt("videoCut", 0) == 1);
					// create white list
					JSONObject tempWhites = responseJson.optJSONObject("white");
					
					// If "white" is absent, optJSONObject gives null and keys() throws; the catch
					// absorbs it, leaving enableAll set from "videoCut" and the map empty.
					Iterator<String> keys = tempWhites.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						long topSid = StringUtil.parseLong(key);
						// Keys that parse to zero or less are skipped, and two keys parsing to the
						// same id share one list.
						if (topSid > 0) {
							ArrayList<Long> subWhiteList = whiteList.get(topSid);
							if (subWhiteList == null) {
								subWhiteList = new ArrayList<Long>();
								// The list is stored before its entries are read, so a top id
								// whose array holds no valid sub ids keeps an empty list, which
								// allows all its sub channels.
								whiteList.put(topSid, subWhiteList);
							}
							JSONArray tempSubWhiteList = tempWhites.optJSONArray(key);
							for (int i = 0; i < tempSubWhiteList.length(); i++) {
								// Non-numeric entries come back as the default 0 and are then
								// dropped by the positive check.
								long subSid = tempSubWhiteList.optLong(i, 0);
								if (subSid > 0) {
									subWhiteList.add(subSid);
	                            }
                            }
                        }
                    }
                    YLog.info(this, "onResponse parse ok, enableAll:" + enableAll + ", whiteList:" + whiteList);
				} catch (Throwable e) {
					YLog.error(this, "onResponse parse error! " + e);
                }
            }
        }
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(RequestError error) {
			YLog.error(this, "onErrorResponse " + error);
		}
	};
}
