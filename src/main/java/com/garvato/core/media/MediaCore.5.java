package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams.ChannelMetaData;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.data.AudienceStreamConfigInfo;
import com.yy.mobile.sdkwrapper.yylive.media.data.AudienceStreamConfigInfo.AppChannelConfig;
import com.yy.mobile.sdkwrapper.yylive.media.data.AudienceStreamConfigInfo.ChannelDetail;
import com.yy.mobile.sdkwrapper.yylive.media.data.CodeRateChangeEvent;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.mobilelive.IMobileLiveCore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {

	private int hasVideo;
	private int appId = 15013;
	private boolean autoChangeChannel = false;
	private LiveConfig liveConfig = new LiveConfig();
	private long forwardSid = -1L;
	private long bottomSid = -1L;
	private int[] currentAppIds;
	private int[] defaultAppIds;
	private List<StreamInfo> streamList;
	private HashMap<Long, IYYVideoView.VideoState> videoStateMap;
	private SparseArray<YYVideoCodeRateInfo> codeRateInfos;
	private MediaState mediaState;
	private MediaEngine mediaEngine;
	private BroadCastGroupManager mediaHelper;

	//-----------------Audience stream config-----------------

	private void logAudienceStreamConfigInfo(AudienceStreamConfigInfo infos) {
		Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog start.", new Object[0]);
		// Any failure while walking the config, such as a null map or metaData, is logged and
		// swallowed, so logging never throws to the caller.
		try {
			Set<Entry<Long, AppChannelConfig>> entrySet = infos.appChannelConfigs.entrySet();
			Iterator<Entry<Long, AppChannelConfig>> itor = entrySet.iterator();
			while (itor.hasNext()) {
				Entry<Long, AppChannelConfig> entry = itor.next();
				Long key = entry.getKey();
				AppChannelConfig value = entry.getValue();
				Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog : key = "
						+ key + ", value = [appid = " + value.appId + " ,subsid = " + value.subSid
						+ " ,channelConfigs.size = " + CollectionUtil.sizeOf(value.channelConfigs) + "]", new Object[0]);
				Set<Entry<Integer, ChannelDetail>> channelSet = value.channelConfigs.entrySet();
				Iterator<Entry<Integer, ChannelDetail>> channelItor = channelSet.iterator();
				while (channelItor.hasNext()) {
					Entry<Integer, ChannelDetail> channelEntry = channelItor.next();
					Integer channelkey = channelEntry.getKey();
					ChannelDetail detail = channelEntry.getValue();
					Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog : "
							+ "detail : key = %s , value = [hasVideo = %d ,metaData = %s]", new Object[]{channelkey, detail.hasVideo, detail.metaData.toString()});
				}
			}
		} catch (Throwable e) {
			Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog error : " + e.toString(), new Object[0]);
		}
		Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog end.", new Object[0]);
	}

	private void completeSidForwardChannelIds2(AudienceStreamConfigInfo infos) {
		Logger2.info("MediaCore", "completeSidForwardChannelIds called", new Object[0]);
		if (!getLiveConfig2().isAcross()) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds isTransChannelLianMai false , so return", new Object[0]);
			return;
		}
		if (!((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive()) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds isLoginUserMobileLive false , so return", new Object[0]);
			return;
		}
		// Forward filling needs configs from more than one source; with one or none there is
		// nothing to fill.
		if (CollectionUtil.sizeOf(infos.appChannelConfigs) <= 1) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds() size<=1 , so return", new Object[0]);
			return;
		}

		Logger2.info("MediaCore", "completeSidForwardChannelIds() called, start.", new Object[0]);

		// 找到底部流信息
		List<AppChannelConfig> bottomAppConfigList = new ArrayList<>();
		for (Entry<Long, AppChannelConfig> entry : infos.appChannelConfigs.entrySet()) {
			if (entry.getValue().subSid == ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).getCurrentLiveInfo().subSid) {
				bottomAppConfigList.add(entry.getValue());
			}
		}
		// Filling is only needed when the current subSid owns more than one app config; this path
		// returns without logging.
		if (bottomAppConfigList.size() <= 1) {
			return;
		}

		// 在配置中查找一个有效的源channelId
		int finalChannelId = findChannelIdInConfig(liveConfig, defaultAppIds);
		if (finalChannelId == 0) {
			finalChannelId = findChannelIdInConfig(liveConfig, currentAppIds);
		}
		if (finalChannelId == 0 && liveConfig.channelIdToMetaDatas.keySet().size() > 0) {
			finalChannelId = liveConfig.channelIdToMetaDatas.keySet().iterator().next();
		}
		if (finalChannelId == 0) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds no source channelId", new Object[0]);
			return;
		}

		// 找里面没有的流信息补上
		Map<Long, ChannelMetaData> newForwardMetaDatas = new HashMap<>();
		for (Integer channelId : liveConfig.channelIdToMetaDatas.keySet()) {
			// A null channel id stays a null key instead of being converted.
			newForwardMetaDatas.put(channelId == null ? null : toUserGroupId(channelId), liveConfig.channelIdToMetaDatas.get(channelId));
		}
		boolean needReset = false;
		for (AppChannelConfig config : bottomAppConfigList) {
			for (Integer channelId : config.channelConfigs.keySet()) {
				// Ids already in liveConfig are never overwritten; only bottom-stream channels
				// missing from the forward map get filled, and only then is a reset sent.
				if (!newForwardMetaDatas.containsKey(toUserGroupId(channelId))) {
					ChannelDetail detail = config.channelConfigs.get(channelId);
					// A channel counts as video only when its metaData holds key 81 with value 1;
					// a missing key counts as audio-only.
					boolean isVideo = detail.metaData.containsKey(81) ? detail.metaData.get(81) == 1 : false;
					newForwardMetaDatas.put(toUserGroupId(channelId), buildLevelParams(liveConfig, finalChannelId, isVideo));
					Logger2.info("MediaCore", "completeSidForwardChannelIds fill " + channelId + ", copy from " + finalChannelId, new Object[0]);
					needReset = true;
				}
			}
		}
		if (needReset) {
			// Keys 83 and 100 are stamped on every entry, including entries copied from
			// liveConfig, before the forward call; 100 goes out as 1 here and as 0 in the living
			// reset.
			setMetaDatasByLong(newForwardMetaDatas, 83, 1);
			applyPlayTypeMetadata(newForwardMetaDatas, true);
			setMetaDatasByLong(newForwardMetaDatas, 100, 1);
			StringBuilder lbuilder = new StringBuilder();
			for (Long key : newForwardMetaDatas.keySet()) {
				lbuilder.append(key).append(" -> ").append(newForwardMetaDatas.get(key).metaData).append("; ");
			}
			Logger2.info("MediaCore", "completeSidForwardChannelIds setForwardChannelMetaData: " + lbuilder, new Object[0]);
			mediaEngine.setForwardChannelMetaData(appId, forwardSid, bottomSid, newForwardMetaDatas);

			// Each entry gets a fresh metaData map, so setting key 100 to 0 below leaves the maps
			// already passed to setForwardChannelMetaData at 1.
			Map<Long, ChannelMetaData> livingResetMetaData = new HashMap<>();
			for (Entry<Long, ChannelMetaData> entry : newForwardMetaDatas.entrySet()) {
				ChannelMetaData data = new ChannelMetaData();
				data.metaData = new HashMap<>();
				data.metaData.putAll(entry.getValue().metaData);
				livingResetMetaData.put(entry.getKey(), data);
			}
			setMetaDatasByLong(livingResetMetaData, 100, 0);
			lbuilder = new StringBuilder();
			for (Long key : livingResetMetaData.keySet()) {
				lbuilder.append(key).append(" -> ").append(livingResetMetaData.get(key).metaData).append("; ");
			}
			Logger2.info("MediaCore", "completeSidForwardChannelIds livingResetMetaData: " + lbuilder, new Object[0]);
			resetMetaDataWithMap(liveConfig.landscape, livingResetMetaData);
		} else {
			Logger2.info("MediaCore", "completeSidForwardChannelIds no need to fill", new Object[0]);
		}

		Logger2.info("MediaCore", "completeSidForwardChannelIds() called, end.", new Object[0]);
	}

	private int findChannelIdInConfig(LiveConfig liveConfig, int[] fromChannelIds) {
		// The array is scanned from the end, so the last listed id present in the config wins. For
		// example, with {3, 5, 7} and 3 and 5 configured, the result is 5.
		for (int i = fromChannelIds.length - 1; i >= 0; i--) {
			if (liveConfig.channelIdToMetaDatas.containsKey(fromChannelIds[i])) {
				return fromChannelIds[i];
			}
		}
		return 0;
	}

	//-----------------Audience stream config-----------------

	//-----------------Video codeRate begin-----------------
	private void roundChooseMultiLine2() {
		Logger2.info("MediaCore", "roundChooseMultiLine() called", new Object[0]);
		if (mediaHelper.isPreparing()) {
			Logger2.info("MediaCore", "roundChooseMultiLine,isCurrentLineExist : true", new Object[0]);
			if (mediaHelper.getRecorder().canChooseMultiLine && mediaHelper.getRecorder().lineIdList.size() > 1) {
				//支持多线路切换，可以多线路切换
				Logger2.info("MediaCore", "roundChooseMultiLine, multi lines can be chosen", new Object[0]);

				// The value from getState is used as the line id to move to next.
				int nextRoundLineId = mediaHelper.getState();

				// If the next line is already current, only the quality is reselected; otherwise
				// the line itself is switched.
				if (mediaHelper.getRecorder().currentLineId == nextRoundLineId) {
					//直接根据当前线路选清晰度
					Logger2.info("MediaCore", "roundChooseMultiLine, mBroadCastGroupManager.getVideoLineMsg().currentLineId == lineId", new Object[0]);
					selectBroadCastFromCurrentLine2();
				} else {
					Logger2.info("MediaCore", "roundChooseMultiLine, mBroadCastGroupManager.getVideoLineMsg().currentLineId != lineId", new Object[0]);
					//切换线路
					setLogLevel(nextRoundLineId);
				}
			} else {
				//不支持线路切换，直接根据当前线路选清晰度
				Logger2.info("MediaCore", "roundChooseMultiLine, no multi lines can be chosen", new Object[0]);
				selectBroadCastFromCurrentLine2();
			}

		} else {
			// When not preparing, a line switch is attempted only if at least one line id is
			// known.
			if (mediaHelper.getRecorder().lineIdList.size() > 0) {
				Logger2.info("MediaCore", "roundChooseMultiLine,mBroadCastGroupManager.getVideoLineMsg().lineIdList.size() > 0", new Object[0]);
				setLogLevel(mediaHelper.getState());
			}
		}
	}

	private void selectBroadCastFromCurrentLine2() {
		Logger2.info("MediaCore", "selectBroadCastFromCurrentLine() called", new Object[0]);
		int channelId = getMappingChannelId(mediaHelper.getRecorder().appId, -1);

		// Only a positive id triggers a switch; -1 and 0 leave the current channel.
		if (channelId > 0) {
			Logger2.info("MediaCore", "onAudienceStreamConfigInfo currentChannelId:" + mediaHelper.getRecorder().currentChannelId + ", change to channelId:" + channelId, new Object[0]);
			isSizeSupported(mediaHelper.getRecorder().appId, channelId);
		} else {
			Logger2.info("MediaCore", "onAudienceStreamConfigInfo not change to channelId:" + channelId + ", isLoginUserMobileLive:" + ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive(), new Object[0]);
		}
	}

	private int getMappingChannelId(int appId, int originChannelId) {
		YYVideoCodeRateInfo info = codeRateInfos.get(appId);
		if (info != null) {
			int netAdjustChannelId = getNetAdjustChannelId(info.codeRateList);
			if (netAdjustChannelId > 0) {
				Logger2.info("MediaCore", "getMappingChannelId : netAdjustChannelId=" + netAdjustChannelId, new Object[0]);
				originChannelId = netAdjustChannelId;
			}
		} else {
			Logger2.info("MediaCore", "onAudienceStreamConfigInfo no codeRateInfo for appId:" + appId + " in " + codeRateInfos, new Object[0]);
		}
		// An origin of -1 passes through unchanged, because the adjustment only applies to
		// non-negative ids. Callers must check the result is positive.
		int channelId = adjustChannelIdForNetwork(originChannelId);
		Logger2.info("MediaCore", "getMappingChannelId : result channelId=" + channelId, new Object[0]);
		return channelId;
	}

	private void notifyBroadcastGroupCodeRateInfo(final int appId) {
		List<BroadCastToCodeRateInfo> currentChannels = getCurrentChannelInfos();
		List<Integer> codeRates = new ArrayList<>();
		int currentCodeRate = -1;
		// currentCodeRate stays -1 when no entry matches currentChannelId. If several entries
		// match, the last one wins.
		for (int i = 0; currentChannels != null && i < currentChannels.size(); i++) {
			codeRates.add(currentChannels.get(i).codeRate);
			currentCodeRate = currentChannels.get(i).broadCastId == mediaHelper.getRecorder().currentChannelId ?
					currentChannels.get(i).codeRate : currentCodeRate;
		}

		Logger2.info("MediaCore", "[onAudienceStreamConfigInfo] notifyBroadcastGroupCodeRateInfo, fake call onVideoCodeRateNotify appId:"
				+ appId + ", " + codeRates, new Object[0]);
		handleVideoCodeRateNotify(appId, codeRates);
		Logger2.info("MediaCore", "[onAudienceStreamConfigInfo] notifyBroadcastGroupCodeRateInfo appId:"
				+ appId + ", channelId:" + mediaHelper.getRecorder().currentChannelId + ", codeRate:" + currentCodeRate + ", fake onVideoCodeRateChange", new Object[0]);
		handleCodeRateChange(new CodeRateChangeEvent(appId, currentCodeRate, 1));
	}

	@Override
	public void setLogLevel(int roadId) {
		Logger2.info("MediaCore", "changeBroadCastRoadId roadId:" + roadId, new Object[0]);
		// Asking for the line already in use does nothing.
		if (mediaHelper.getRecorder().currentLineId == roadId) {
			Logger2.info("MediaCore", "changeBroadCastRoadId failed", new Object[0]);
		} else {
			int toChannel = mediaHelper.getVideoCodeRateLevel(mediaHelper.getRecorder().currentLineId, roadId, mediaHelper.getRecorder().currentChannelId);
			Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel=" + toChannel, new Object[0]);
			BroadCastGroupInfo info = mediaHelper.getSessionInfo().getBroadCastGroupInfo();
			if (info != null) {
				List<BroadCastConfigInfo> configInfoList = mediaHelper.getRecorder().landscape ? info.landscapeConfigs : info.verticalConfigs;
				boolean isH265 = false;
				BroadCastConfigInfo sourceConfigInfo = null;
				for (BroadCastConfigInfo configInfo : configInfoList) {
					if (configInfo.broadCastId == toChannel) {
						sourceConfigInfo = configInfo;
						// Within this method, encodeType 2 is the value treated as H265.
						if (configInfo.encodeType == 2) {
							Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel is H265", new Object[0]);
							isH265 = true;
						}
					}
				}
				if (!isH265 && sourceConfigInfo != null) {
					Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel is NOT H265", new Object[0]);
					// A non-H265 target is swapped for an H265 channel of the same code-rate
					// level. If several qualify, the last one in the list is used.
					for (BroadCastConfigInfo configInfo : configInfoList) {
						if (getVideoCodeRateLevel(configInfo.codeRate) == getVideoCodeRateLevel(sourceConfigInfo.codeRate)
								&& configInfo.broadCastId != toChannel && configInfo.encodeType == 2) {
							Logger2.info("MediaCore", "changeBroadCastRoadId : found an channelId in the same level and its encode type is H265, " +
									"so use this channel-->" + configInfo.broadCastId, new Object[0]);
							toChannel = configInfo.broadCastId;
						}
					}
				}
			}
			Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel finally is " + toChannel, new Object[0]);

			// The switch is skipped when no target channel resolves to a positive id.
			if (toChannel > 0) {
				isSizeSupported(mediaHelper.getRecorder().appId, toChannel);
			}
		}
	}

	/**
	 * 是否需要自动切码率
	 */
	private boolean needAutoChangeChannelId() {
		// An audio filter together with an H265 broadcast config forces auto-change, whatever the
		// pause state.
		if (((LiveFilterCore) ICoreManagerBase.getCore(LiveFilterCore.class)).isAudioFiltered()
				&& mediaHelper.getSessionInfo().containsH265BroadcastConfigInfo()) {
			Logger2.info("MediaCore", "needAutoChangeChannelId : support H265 && "
					+ "getCurrentVideoLineInfo().containsH265BroadcastConfigInfo() , so return true", new Object[0]);
			return true;
		}
		// This returns false only when autoChangeChannel is set and the helper is paused.
		return !autoChangeChannel || !mediaHelper.isPaused();
	}

	private int getNetAdjustChannelId(List<Integer> codeRateList) {
		int size = CollectionUtil.size(codeRateList);
		// An empty or missing list gives -1, which getMappingChannelId treats as "no adjustment".
		if (size <= 0) return -1;
		boolean isWifi = NetworkUtil.isWifiActive(AppConfig.getInstance().getAppContext());
		int isWifiCodeRate = 0;
		// Index 1 is used only on Wi-Fi with at least two rates; otherwise index 0 is used. For
		// example, [500, 1200] gives 1200 on Wi-Fi and 500 otherwise.
		if (size >= 2 && isWifi) {
			isWifiCodeRate = 1;
		}
		// 根据码率返回适合的channelId
		int channelId = findBroadcastInfoForLevel(getVideoCodeRateLevel(codeRateList.get(isWifiCodeRate))).broadCastId;
		Logger2.info("MediaCore", "[onAudienceStreamConfigInfo] getNetAdjustChannelId:" + channelId + ", netAdjustCodeRate" + codeRateList.get(isWifiCodeRate)
				+ ", isWifi:" + isWifi + ", codeRateList:" + codeRateList + ", landscape:" + mediaHelper
				.getRecorder().landscape, new Object[0]);
		return channelId;
	}

	private int adjustChannelIdForNetwork(int originChannelId) {
		if (originChannelId >= 0 && isChannelSwitchAvailable()
				&& !mediaHelper.isStopped()) {
			boolean isVertical = !mediaHelper.getRecorder().landscape;
			int channelId = findMatchingChannelId(isVertical, originChannelId);
			if (channelId > 0) {
				originChannelId = channelId;
			}
		}
		return originChannelId;
	}
	//-----------------Video codeRate end-----------------

	public boolean isSizeSupported(int appId, int channelId) {
		Logger2.info("MediaCore", "changeVideoBroadCastGroup appId:" + appId + ", channelId:" + channelId + ", currentChannelId:" + getMicVolume(), new Object[0]);
		// A negative appId or channelId is rejected and nothing changes. true means the group
		// change was requested.
		if (appId >= 0 && channelId >= 0) {
			setSpeakerVolume(channelId);
			setAudioMode(appId);
			mediaEngine.changeVideoBroadCastGroup(appId, channelId);
			return true;
		} else {
			Logger2.info("MediaCore", "changeVideoBroadCastGroup appId < 0 || channelId < 0, so return", new Object[0]);
		}
		return false;
	}

	//-----------------MediaCore接口实现-----------------
	@Override
	public boolean isMuted() {
		// This is true exactly when hasVideo equals 1.
		if (hasVideo == 1) {
			return true;
		}
		return false;
	}

	@Override
	public MediaState getMediaState() {
		return mediaState;
	}

	@Override
	public void startPublish() {
		// Without a channel, mediaState is left unchanged and nothing starts.
		if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.No_Channel) {
			return;
		}
		Logger2.info("MediaCore", "startVideo: mediaState = " + mediaState + " HasVideo = " + isMuted() + " videoStateMap = " + videoStateMap, new Object[0]);
		// The state moves to Start_Video even when there are no streams to start.
		mediaState = MediaState.Start_Video;
		if (streamList != null && streamList.size() > 0) {
			for (StreamInfo streamInfo : streamList) {
				// Streams that already have a state keep it; only new ones are marked as loading.
				if (!videoStateMap.containsKey(streamInfo.streamId)) {
					videoStateMap.put(streamInfo.streamId, IYYVideoView.VideoState.Video_Loading);
					Logger2.info("MediaCore", "startVideo: videoStateMap Video_Loading", new Object[0]);
				}
			}
			/** bind video **/
			bindVideo();
			// Every stream in the list is started again, including those that already had a state.
			for (StreamInfo streamInfo : streamList) {
				mediaEngine.startVideo(streamInfo.userGroupId, streamInfo.streamId);
				Logger2.info("MediaCore", "startVideo stream.userGroupId = " + streamInfo.userGroupId + " stream.streamId = " + streamInfo.streamId, new Object[0]);
			}
			// Clients are notified only when at least one stream was started.
			ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
		}
	}

}
