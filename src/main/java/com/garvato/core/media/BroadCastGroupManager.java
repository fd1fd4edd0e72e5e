package com.garvato.core.media;

import android.os.Build;
import android.util.Log;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.event.LineSwitchInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudienceStreamConfigInfo;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 多线路广播分组管理
 */
public class BroadCastGroupManager implements MediaSessionControl {

    public static final String TAG = "BroadCastGroupManager";
    public static int defaultLineId = 0;

    /**
     * 当前线路及广播信息
     */
    private VideoLineInfo mVideoLineInfo;
    /**
     * Line id last reported through onMultiRoadBroadCastBrokenNotify; -1 means none is pending.
     * notifyMultiRoadBroadcast clears it once that line reappears in lineIdList.
     */
    private int mLastBrokenLineId;
    /**
     * Guards the broken-line check in notifyMultiRoadBroadcast so that a missing current line is
     * not reported during the first update after construction or start().
     */
    private boolean mNeedInit = true;
    /*
    * 低中高清晰度对应的码率
    */
    public static int lowBitrateThreshold = 800;
    public static int midBitrateThreshold = 1200;
    public static int highBitrateThreshold = 4000;


    public BroadCastGroupManager() {
        mVideoLineInfo = new VideoLineInfo();
        mLastBrokenLineId = -1;
    }


    /**
     * A null config is ignored entirely, which leaves the previous groups, the selection and
     * mNeedInit unchanged.
     */
    @Override
    public void updateBroadCastGroupInfo(AudienceStreamConfigInfo pBroadcast) {

        if (pBroadcast != null) {
            // These lists must be emptied first because createVideoLineInfo and the H265 filters
            // only append to them; without the clears, lines and broadcasts from the previous
            // config would remain.
            mVideoLineInfo.videoLineMsg.lineIdList.clear();
            mVideoLineInfo.broadCastGroupInfoList.clear();
            mVideoLineInfo.videoLineMsg.subLineIds.clear();
            createVideoLineInfo(pBroadcast);
            //排序
            sortBroadCastLists(mVideoLineInfo);
            //选择当前线
            updateLineAndBroadCastList();
            //通知metadata变化
            notifyCurrentBroadcastMetadata();

            if (AppConfig.getInstance().isDebuggable()) {
                Logger2.info(TAG, "updateBroadCastGroupInfo mVideoLineInfo:" + mVideoLineInfo);
            }

            // Inside a channel, checkSubSidChange may call start() when the sub-sid differs, and it
            // then notifies. Outside a channel only the multi-line notification is sent.
            if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel ) {
                checkSubSidChange(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
            }
            else {
                notifyMultiRoadBroadcast();
            }
            // This is set only after the notifications, so the notifyMultiRoadBroadcast call made
            // during the first update still sees true and does not report the current line as
            // broken.
            mNeedInit = false;
        }
    }


    /**
     * Looks up the current broadcast and publishes its id, the high half of its stream key and its
     * attribute map. When getCurrentCodeRate throws BroadCastNotFoundException, the error is only
     * logged and no client is notified.
     */
    private void notifyCurrentBroadcastMetadata() {
        try {
            int broadCastId = mVideoLineInfo.videoLineMsg.currentBroadCastId;
            BroadCastConfigInfo info = mVideoLineInfo.getCurrentCodeRate(broadCastId);
            // Keeps the upper 32 bits of the key, for example (5L << 32 | 7) >> 32 gives 5.
            // filterBroadCastBy264 uses the same shift to tell which stream a broadcast belongs
            // to.
            long streamKey = info.streamKey >> 32;
            ICoreManagerBase.notifyClients(IMediaClient.class, "onNotifyCurrentBroadcastMetadata", broadCastId, streamKey, info.metaData);
        } catch (BroadCastNotFoundException ex) {
            Logger2.error(TAG, "ex=" + ex);
        }
    }


    /**
     * Drops the whole line and broadcast state so that the next updateBroadCastGroupInfo starts
     * over. checkSubSidChange also calls it when the sub-sid changes.
     */
    @Override
    public void start() {
        mVideoLineInfo.reset();
        mLastBrokenLineId = -1;
        mNeedInit = true;
    }

    /**
     * True only when the current line is 0, at least one group exists, and the current broadcast's
     * streamSize is above 1, meaning the same channel id was found under more than one stream key
     * during parsing.
     */
    @Override
    public boolean isCurrentBroadCastMultiStream() {
        boolean isRunning = false;

        // Any nonzero current line makes this false, even when the broadcast was seen in several
        // streams.
        if (mVideoLineInfo.videoLineMsg.currentLineId != 0) {
            return false;
        }
        if (mVideoLineInfo.broadCastGroupInfoList == null || mVideoLineInfo.broadCastGroupInfoList.size() <= 0) {
            return false;
        }
        try {
            BroadCastConfigInfo currentBoradCast = mVideoLineInfo.getCurrentCodeRate(mVideoLineInfo.videoLineMsg.currentBroadCastId);
            if (currentBoradCast != null && currentBoradCast.streamSize > 1) {
                isRunning = true;
            }
        } catch (BroadCastNotFoundException ex) {
        }
        return isRunning;
    }

    @Override
    public boolean isCurrentBroadCastExist() {
        boolean broadCastExists = false;
        try {
            // True whenever the current broadcast id resolves to a config. Orientation is not
            // checked here, unlike isOrientationMatchingBroadCastGroup.
            BroadCastConfigInfo info = mVideoLineInfo.getCurrentCodeRate(mVideoLineInfo.videoLineMsg.currentBroadCastId);

            if (info != null) {
                broadCastExists = true;
            }

        } catch (BroadCastNotFoundException ex) {
            Log.e(TAG, "Empty Catch on isCurrentLineAndBoradCastExist", ex);
        }


        return broadCastExists;
    }

    @Override
    public boolean hasCurrentBroadCastGroup() {
        return mVideoLineInfo.hasCurrentBroadCastGroup();
    }

    @Override
    public boolean isOrientationMatchingBroadCastGroup() {
        boolean orientationMatches = false;
        try {
            BroadCastConfigInfo info = mVideoLineInfo.getCurrentCodeRate(mVideoLineInfo.videoLineMsg.currentBroadCastId);

            // Also requires the broadcast's orientation to match the orientation last stored
            // through setLandScape.
            if (info != null && info.isLandscapeBroadcast == mVideoLineInfo.videoLineMsg.isLandScape) {
                orientationMatches = true;
            }
        } catch (BroadCastNotFoundException ex) {
            Log.e(TAG, "Empty Catch on isOrientationConflictWithBroadCastGroup", ex);
        }
        return orientationMatches;
    }

    /**
     * Stores the switched-to broadcast and app id, then re-derives the current line from that
     * broadcast and rebuilds the code-rate item lists. A null switch info changes nothing.
     */
    @Override
    public void setCurrentBroadCast(LineSwitchInfo pLine) {

        if (pLine != null) {
            mVideoLineInfo.videoLineMsg.currentBroadCastId = pLine.broadCastId;

            mVideoLineInfo.videoLineMsg.currentAppId = pLine.appId;

            updateLineAndBroadCastList();

        }
    }

    /**
     * Clients get onCurrentMultiChangeNotify only when the line id actually changes, so setting
     * the same line twice notifies once.
     */
    private void setCurrentLineId(int pLineId) {

        if (mVideoLineInfo.videoLineMsg.currentLineId != pLineId) {
            mVideoLineInfo.videoLineMsg.currentLineId = pLineId;
            ICoreManagerBase.notifyClients(IMediaClient.class, "onCurrentMultiChangeNotify", pLineId);
            Logger2.info(TAG, "onCurrentMultiChangeNotify lineId:" + pLineId);
        }
    }

    @Override
    public void setLandScape(boolean pIsLansdScape) {
        // This value is the landscape flag. isOrientationMatchingBroadCastGroup compares against
        // it.
        mVideoLineInfo.videoLineMsg.isLandScape = pIsLansdScape;
    }

    /**
     * Returns the live message object rather than a copy, so callers see every later update and
     * can change it.
     */
    @Override
    public VideoLineMsg getVideoLineMsg() {
        return mVideoLineInfo.videoLineMsg;
    }

    /**
     * Delegates entirely to VideoLineInfo, which owns the group lists that the rate is resolved
     * from.
     */
    @Override
    public int resolveCodeRate(int currentLineId, int newLineId, int broadCastId) {
        return mVideoLineInfo.resolveCodeRate(currentLineId, newLineId, broadCastId);
    }


    /**
     * False for both a null lookup result and a thrown BroadCastNotFoundException; the exception
     * is only logged.
     */
    @Override
    public boolean isBroadCastExist(int broadCastId) {
        try {
            BroadCastConfigInfo currentBoradCast = mVideoLineInfo.getCurrentCodeRate(broadCastId);

            if (currentBoradCast != null) {
                return true;
            }
        } catch (BroadCastNotFoundException ex) {
            Log.e(TAG, "Empty Catch on isBroadCastExist", ex);
        }
        return false;
    }

    /**
     * 随机选择一条线路
     */
    @Override
    public int roundChooseLine() {
        int lineId = 0;
        if (mVideoLineInfo.videoLineMsg.lineIdList.size() > 0) {
            Random random = new Random();
            int lineIdIndex = random.nextInt(mVideoLineInfo.videoLineMsg.lineIdList.size());
            Logger2.info(TAG, "roundChooseLine lineList" + mVideoLineInfo.videoLineMsg.lineIdList + " choose lineIdIndex" + lineIdIndex);
            if (lineIdIndex >= 0 && mVideoLineInfo.videoLineMsg.lineIdList.size() > lineIdIndex) {
                lineId = mVideoLineInfo.videoLineMsg.lineIdList.get(lineIdIndex);
            }
        }
        return lineId;
    }

    /**
     * State is reset only when both the stored and the new sub-sid are positive and they differ; a
     * 0 on either side never resets. The multi-line notification is sent in every case.
     */
    @Override
    public void checkSubSidChange(long subSid) {
        if (mVideoLineInfo.videoLineMsg.currentVideoLineSubSid > 0 && subSid > 0) {
            if (subSid != mVideoLineInfo.videoLineMsg.currentVideoLineSubSid) {
                start();
            }
        }
        notifyMultiRoadBroadcast();
    }

    @Override
    public boolean isNeedInit() {
        // True from construction or start() until the first non-null updateBroadCastGroupInfo.
        return mNeedInit;
    }

    /**
     * Exposes the same instance this manager mutates, so changes made through it affect later
     * selection and notifications.
     */
    @Override
    public VideoLineInfo getVideoLineInfo() {
        return mVideoLineInfo;
    }


    /**
     * The line is chosen before the item lists are rebuilt because the rebuild copies the group
     * whose lineId equals currentLineId. When the current broadcast belongs to no group, the
     * previous line is kept and its group, if still present, is used.
     */
    private void updateLineAndBroadCastList() {
        //选择当前录制线
        setCurrentLineId(getCurrentLineIdOrDefault(mVideoLineInfo.videoLineMsg));
        //update VideoLines
        mVideoLineInfo.videoLineMsg.landScapeCodeRateMsg.items.clear();
        // Both lists are cleared even when no group matches, which leaves them empty rather than
        // stale.
        mVideoLineInfo.videoLineMsg.verticalCodeRateMsg.items.clear();

        if (hasBroadCastGroup(mVideoLineInfo)) {
            for (BroadCastGroupInfo broadCastGroupInfo : mVideoLineInfo.broadCastGroupInfoList) {
                //获取当前线路的BroadCastId列表
                if (broadCastGroupInfo.lineId == mVideoLineInfo.videoLineMsg.currentLineId) {
                    // The groups were sorted by codeRate in updateBroadCastGroupInfo, so these
                    // items keep ascending rate order; a group of rates 1200, 800 and 4000 yields
                    // items 800, 1200 and 4000.
                    mVideoLineInfo.videoLineMsg.landScapeCodeRateMsg.items.addAll(convertToLineItemList(broadCastGroupInfo.landscapeConfigs));
                    mVideoLineInfo.videoLineMsg.verticalCodeRateMsg.items.addAll(convertToLineItemList(broadCastGroupInfo.verticalConfigs));
                    // Line ids are unique across groups because createVideoLineInfo reuses an
                    // existing group for a repeated line, so stopping at the first match loses
                    // nothing.
                    break;
                }
            }
        }

    }

    /**
     * Keeps only the broadcast id and code rate of each config, in list order; a null or empty
     * list gives an empty result.
     */
    private List<BroadCastToCodeRateInfo> convertToLineItemList(List<BroadCastConfigInfo> broadCastConfigList) {
        List<BroadCastToCodeRateInfo> result = new ArrayList<>();
        if (isListNotEmpty(broadCastConfigList)) {
            for (int i = 0; i < broadCastConfigList.size(); i++) {
                BroadCastConfigInfo broadCastConfig = broadCastConfigList.get(i);
                result.add(createLineItem(broadCastConfig.broadCastId, broadCastConfig.codeRate));
            }
        }
        return result;
    }


    private BroadCastToCodeRateInfo createLineItem(int broadCastId, int codeRate) {
        BroadCastToCodeRateInfo broadCastToCodeRateInfo = new BroadCastToCodeRateInfo();
        broadCastToCodeRateInfo.broadCastId = broadCastId;
        broadCastToCodeRateInfo.codeRate = codeRate;
        return broadCastToCodeRateInfo;
    }

    private boolean isListNotEmpty(List<BroadCastConfigInfo> items) {
        return items != null && items.size() > 0;
    }



    private boolean hasBroadCastGroup(VideoLineInfo lineInfo) {
        return lineInfo != null && lineInfo.broadCastGroupInfoList != null && lineInfo.broadCastGroupInfoList.size() > 0;
    }

    /**
     * Searches vertical configs before landscape ones in each group and returns the line of the
     * first match, or -1 when no group holds the id.
     */
    private int findLineIdByBroadCastId(int broadCastId) {
        for (BroadCastGroupInfo broadCastGroupInfo : mVideoLineInfo.broadCastGroupInfoList) {
            //竖屏
            for (BroadCastConfigInfo configInfo : broadCastGroupInfo.verticalConfigs) {
                if (configInfo.broadCastId == broadCastId) {
                    return broadCastGroupInfo.lineId;
                }
            }
            //横屏
            for (BroadCastConfigInfo configInfo : broadCastGroupInfo.landscapeConfigs) {
                if (configInfo.broadCastId == broadCastId) {
                    return broadCastGroupInfo.lineId;
                }
            }
        }
        return -1;
    }

    private int getCurrentLineIdOrDefault(VideoLineMsg xliveInfo) {
        //获得broadCastId所在的LineId，找不到时沿用当前LineId
        int currentLineId = findLineIdByBroadCastId(xliveInfo.currentBroadCastId);
        if (currentLineId < 0) {
            return xliveInfo.currentLineId;
        } else {
            return currentLineId;
        }
    }


    /**
     * Flattens the stream map into one config per channel id, copying the app id and sub-sid from
     * each stream's config and reading orientation, codec, source broadcast and video type from
     * the channel's attribute map.
     */
    private Map<Integer, BroadCastConfigInfo> parseAudienceStreamConfigInfo(AudienceStreamConfigInfo streamConfigInfo) {
        Map<Integer, BroadCastConfigInfo> broadCastConfigInfoMap = new HashMap<>();
        if (streamConfigInfo != null) {
            Logger2.info(TAG, "parseAudienceStreamConfigInfo size" + streamConfigInfo.streamKeyToConfig.size());
            // Null keys, null stream configs, null channel maps and channels with no attributes
            // are skipped without any error.
            for (Long pKey : streamConfigInfo.streamKeyToConfig.keySet()) {
                if (pKey != null) {
                    AudienceStreamConfigInfo.AppChannelConfig srsTmpConfig = streamConfigInfo.streamKeyToConfig.get(pKey);
                    if (srsTmpConfig != null) {
                        if (srsTmpConfig.channelDetails != null) {
                            //有可能出现key有值时，value为空
                            for (Integer channelId : srsTmpConfig.channelDetails.keySet()) {
                                AudienceStreamConfigInfo.ChannelDetail channelDetail = srsTmpConfig.channelDetails.get(channelId);
                                if (channelDetail != null && channelDetail.attributes != null) {
                                    BroadCastConfigInfo broadCastInfo = new BroadCastConfigInfo();
                                    broadCastInfo.appId = srsTmpConfig.appId;
                                    broadCastInfo.broadCastId = channelId;
                                    // This stores the same attribute map, not a copy, so removing
                                    // key 52 in filterBroadAndMultiLine also changes the incoming
                                    // config.
                                    broadCastInfo.metaData = channelDetail.attributes;
                                    // Attribute 38 takes precedence over 7, and both are divided
                                    // by 1000 with integer division; 1500000 becomes 1500 and 999
                                    // becomes 0. With neither key present, codeRate keeps its
                                    // initial value.
                                    if (channelDetail.attributes.containsKey(38)) {
                                        broadCastInfo.codeRate = channelDetail.attributes.get(38) / 1000;
                                    } else if (channelDetail.attributes.containsKey(7)) {
                                        broadCastInfo.codeRate = channelDetail.attributes.get(7) / 1000;
                                    }

                                    if (channelDetail.attributes.containsKey(46)) {
                                        broadCastInfo.encodeType = channelDetail.attributes.get(46);//2->H265
                                    }

                                    if (channelDetail.attributes.containsKey(50)) {
                                        broadCastInfo.fromBroadcastId = channelDetail.attributes.get(50);
                                    }
                                    if (channelDetail.attributes.containsKey(81)) {
                                        broadCastInfo.isLandscapeBroadcast = channelDetail.attributes.get(81) == 0;//0->横屏
                                    }
                                    if (channelDetail.attributes.containsKey(47)) {
                                        broadCastInfo.videoType = channelDetail.attributes.get(47);
                                    }

                                    // Only a flag value of exactly 1 counts as having video;
                                    // filterBroadAndMultiLine later drops every entry without it.
                                    broadCastInfo.hasVideo = channelDetail.videoFlag == 1 ? true : false;
                                    broadCastInfo.streamKey = pKey;
                                    broadCastInfo.subSid = srsTmpConfig.subSid;
                                    // A channel id seen under several stream keys keeps the
                                    // higher-rate config while streamSize counts every sighting.
                                    // Rates 800 then 1200 replace the entry with streamSize 2;
                                    // 1200 then 800 keep the first and raise it to 2; equal rates
                                    // keep the first.
                                    if (broadCastConfigInfoMap.containsKey(channelId)) {
                                        BroadCastConfigInfo value = broadCastConfigInfoMap.get(channelId);
                                        if (broadCastInfo.codeRate > value.codeRate) {
                                            broadCastConfigInfoMap.remove(channelId);
                                            broadCastInfo.streamSize = value.streamSize + 1;
                                            broadCastConfigInfoMap.put(channelId, broadCastInfo);
                                        } else {
                                            value.streamSize++;
                                        }
                                    } else {
                                        broadCastInfo.streamSize = 1;
                                        broadCastConfigInfoMap.put(channelId, broadCastInfo);
                                    }

                                    if (AppConfig.getInstance().isDebuggable()) {
                                        Logger2.info(TAG, "parseAudienceStreamConfigInfo " +
                                                broadCastInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return broadCastConfigInfoMap;
    }


    /**
     * Does nothing unless the last parse found a line attribute. Otherwise it sends the current
     * sorted line list and then, outside the first update after start(), reports the current line
     * as broken when that list no longer contains it.
     */
    private void notifyMultiRoadBroadcast() {
        if (getVideoLineMsg().isMultiLine && getVideoLineMsg().lineIdList != null) {
            Logger2.info(TAG, "notifyMultiRoadBroadcast:" + getVideoLineMsg().lineIdList + " currentLineId:" + getVideoLineMsg().currentLineId);
            //之前挂过的线，现在恢复了
            if (getVideoLineMsg().lineIdList.contains(mLastBrokenLineId)) {
                mLastBrokenLineId = -1;
            }
            ICoreManagerBase.notifyClients(IMediaClient.class, "onMultiRoadBroadCastNotify", getVideoLineMsg().lineIdList);
            //非进入频道，并且当前线不在其中，说明当前线已挂线
            if (!mNeedInit && !getVideoLineMsg().lineIdList.contains(getVideoLineMsg().currentLineId)) {
                notifyMultiLineBroken(getVideoLineMsg().currentLineId);
            }
        }
    }

    /**
     * Negative ids are ignored, and an id equal to the last reported one is suppressed until
     * notifyMultiRoadBroadcast clears the marker.
     */
    private void notifyMultiLineBroken(int lineId) {
        if (lineId >= 0 && mLastBrokenLineId != lineId) {
            mLastBrokenLineId = lineId;
            Logger2.info(TAG, "notifyMultiLineBroken lineId:" + lineId);
            ICoreManagerBase.notifyClients(IMediaClient.class, "onMultiRoadBroadCastBrokenNotify", lineId);
        }
    }

    /**
     * 创建BroadCastId列表，lineid列表
     */
    private void createVideoLineInfo(AudienceStreamConfigInfo streamConfigInfo) {
        // Stream filtering must happen before parsing because the two filters remove channel
        // entries from the incoming stream maps, which parseAudienceStreamConfigInfo then reads.
        Logger2.info(TAG, "[createVideoLineInfo] streamKeyToConfig:" + streamConfigInfo.streamKeyToConfig);
        if (streamConfigInfo == null) {
            return;
        }
        // 只保留两路流共有的子流
        filterDuplicateChannels(streamConfigInfo);
        // 过滤含有H265编码的子流
        filterH265Channels(streamConfigInfo);

        // Parsing merges channels that are shared between streams; the next steps drop unusable
        // broadcasts and rewrite video types before anything is grouped.
        Map<Integer, BroadCastConfigInfo> tmpSameBroadcastInfoList = parseAudienceStreamConfigInfo(streamConfigInfo);
        Map<Integer, BroadCastConfigInfo> broadCastInfos = filterBroadAndMultiLine(tmpSameBroadcastInfoList);

        // 转换广播类型
        broadCastInfos = parseRealBroadCastType(broadCastInfos);

        // 过滤264广播
        if (ICoreManagerBase.getCore(LiveFilterCore.class).isAudioFiltered()) {
            // Runs only when isAudioFiltered is true, the same condition under which
            // filterH265Channels and filterBroadAndMultiLine keep encodeType 2 entries.
            broadCastInfos = filterBroadCastBy264(broadCastInfos);
        }

        // isMultiLine is written only when the filtered map has entries; an empty result keeps the
        // earlier value because updateBroadCastGroupInfo does not clear it.
        if (broadCastInfos != null) {
            if (broadCastInfos.keySet().size() > 0) {
                mVideoLineInfo.videoLineMsg.isMultiLine = hasMultiRoadBroadCast(broadCastInfos);
            }

            for (Integer integer : broadCastInfos.keySet()) {
                BroadCastConfigInfo info = broadCastInfos.get(integer);
                if (info != null) {
                    BroadCastGroupInfo broadCastGroupInfo = null;
                    // The loop has no break, but at most one group can match because a group is
                    // created only when no existing group has that line id.
                    if (mVideoLineInfo.broadCastGroupInfoList.size() > 0) {
                        for (BroadCastGroupInfo bg : mVideoLineInfo.broadCastGroupInfoList) {
                            int lineId = 0;
                            if (info.metaData.containsKey(52)) {
                                lineId = info.metaData.get(52);
                            }
                            if (bg.lineId == lineId) {
                                broadCastGroupInfo = bg;
                            }
                        }
                    }

                    //如果当前线路不存在分组
                    if (broadCastGroupInfo == null) {
                        broadCastGroupInfo = new BroadCastGroupInfo();
                        int lineId = 0;
                        if (info.metaData.containsKey(52)) {
                            lineId = info.metaData.get(52);
                        }
                        broadCastGroupInfo.lineId = lineId;
                        mVideoLineInfo.broadCastGroupInfoList.add(broadCastGroupInfo);
                    }

                    // Orientation comes from attribute 81 during parsing; a broadcast without it
                    // lands in whichever list its default flag selects.
                    if (info.isLandscapeBroadcast) {
                        broadCastGroupInfo.landscapeConfigs.add(info);
                    } else {
                        broadCastGroupInfo.verticalConfigs.add(info);
                    }

                    // These are overwritten for every broadcast, so after the loop they hold the
                    // values of the last entry visited in the map's iteration order.
                    mVideoLineInfo.videoLineMsg.currentVideoLineAppId = info.appId;
                    mVideoLineInfo.videoLineMsg.currentVideoLineSubSid = info.subSid;
                    // The contains check keeps each line id once however many broadcasts share it.
                    if (!mVideoLineInfo.videoLineMsg.lineIdList.contains(broadCastGroupInfo.lineId)) {
                        mVideoLineInfo.videoLineMsg.lineIdList.add(broadCastGroupInfo.lineId);
                    }
                }
            }

            // Sorts the line ids in ascending order, for example 2, 0, 1 becomes 0, 1, 2, which is
            // the order clients receive in onMultiRoadBroadCastNotify.
            Collections.sort(mVideoLineInfo.videoLineMsg.lineIdList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Integer i1 = (Integer) o1;
                    Integer i2 = (Integer) o2;
                    return i1 - i2;
                }
            });
            Logger2.info(TAG, "createVideoLineInfo return:" + mVideoLineInfo);

        }
    }

    /**
     * 过滤含有H265编码的子流
     */
    private void filterH265Channels(AudienceStreamConfigInfo streamConfigInfo) {
        // Removes every channel id that is H265 (attribute 46 equal to 2) in either of the first
        // two streams from both of them, so neither stream offers it.
        Logger2.info(TAG, "lineUpIsSupport265ChannelIds  called");

        // When isAudioFiltered is true, H265 channels are kept here; filterBroadCastBy264 later
        // removes their same-rate non-H265 duplicates instead.
        if (ICoreManagerBase.getCore(LiveFilterCore.class).isAudioFiltered()) {
            Logger2.info(TAG, "lineUpIsSupport265ChannelIds : isH265Support = true , so return;");
            return;
        }

        // With fewer than two streams nothing is compared or removed, and filterBroadAndMultiLine
        // still drops encodeType 2 entries one by one.
        if (StringUtils.size(streamConfigInfo.streamKeyToConfig) < 2) {
            Logger2.info(TAG, "lineUpIsSupport265ChannelIds : streamKeyToConfig size < 2 , so return;");
            return;
        }
        Logger2.info(TAG, "lineUpIsSupport265ChannelIds : start");

        // Only the first two configs in the map's iteration order are examined, and any further
        // streams are left untouched.
        List<AudienceStreamConfigInfo.AppChannelConfig> srsTmpConfigs = new ArrayList<AudienceStreamConfigInfo.AppChannelConfig>();
        for (Long pKey : streamConfigInfo.streamKeyToConfig.keySet()) {
            srsTmpConfigs.add(streamConfigInfo.streamKeyToConfig.get(pKey));
        }

        List<Integer> filterChannelIds = new ArrayList<Integer>();
        if (srsTmpConfigs.size() >= 2) {
            // 提取所有H265编码的子流
            for (int index = 0; index < 2; index++) {
                // A stream with no channel map adds no ids and loses none.
                if (srsTmpConfigs.get(index).channelDetails == null) {
                    continue;
                }
                for (Map.Entry<Integer, AudienceStreamConfigInfo.ChannelDetail> channelDetail : srsTmpConfigs.get(index).channelDetails.entrySet()) {
                    if (channelDetail.getValue() != null && channelDetail.getValue().attributes != null
                            && channelDetail.getValue().attributes.containsKey(46) && channelDetail.getValue().attributes.get(46).equals(new Integer(2))) {
                        // Collecting ids first and removing them in a second pass means an id
                        // found in only one stream is still removed from both.
                        if (!filterChannelIds.contains(channelDetail.getKey())) {
                            Logger2.info(TAG, "lineUpIsSupport265ChannelIds : shoule filter stream_" + index + " -> " + channelDetail.getKey());
                            filterChannelIds.add(channelDetail.getKey());
                        }
                    }
                }
            }

            // Returns early when no H265 channel exists, which leaves both streams unchanged.
            if (filterChannelIds.size() == 0) {
                Logger2.info(TAG, "lineUpIsSupport265ChannelIds : both has no H265 channelIds");
                return;
            }

            // 从两路流中移除这些子流
            for (int index = 0; index < 2; index++) {
                if (srsTmpConfigs.get(index).channelDetails == null) {
                    continue;
                }
                for (Iterator<Map.Entry<Integer, AudienceStreamConfigInfo.ChannelDetail>> iterator = srsTmpConfigs.get(index).channelDetails.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<Integer, AudienceStreamConfigInfo.ChannelDetail> entry = iterator.next();
                    // Removal goes through the iterator, so entries can be deleted from the map
                    // while it is walked.
                    if (filterChannelIds.contains(entry.getKey())) {
                        Logger2.info(TAG, "lineUpIsSupport265ChannelIds : remove stream_" + index + " -> " + entry.getKey());
                        iterator.remove();
                    }
                }
            }
            Logger2.info(TAG, "lineUpIsSupport265ChannelIds : finished");
        }
    }

    /**
     * 只保留两路流共有的子流
     */
    private void filterDuplicateChannels(AudienceStreamConfigInfo streamConfigInfo) {
        // Trims the stream with more channels down to the ids of the other stream, so channel ids
        // usually line up across the first two streams before parsing merges them.
        Logger2.info(TAG, "lineUpChannelIds called");

        // One stream, or none, leaves the map as it is.
        if (StringUtils.size(streamConfigInfo.streamKeyToConfig) < 2) {
            Logger2.info(TAG, "lineUpChannelIds : streamKeyToConfig size < 2 , so return;");
            return;
        }
        Logger2.info(TAG, "lineUpChannelIds : start");


        List<AudienceStreamConfigInfo.AppChannelConfig> srsTmpConfigs = new ArrayList<AudienceStreamConfigInfo.AppChannelConfig>();
        for (Long pKey : streamConfigInfo.streamKeyToConfig.keySet()) {
            srsTmpConfigs.add(streamConfigInfo.streamKeyToConfig.get(pKey));
        }

        if (srsTmpConfigs.size() >= 2) {
            AudienceStreamConfigInfo.AppChannelConfig stream_1 = srsTmpConfigs.get(0);
            AudienceStreamConfigInfo.AppChannelConfig stream_2 = srsTmpConfigs.get(1);
            // This also returns when either stream has a null channel map, since
            // isTotallyDifferentChannels treats that as totally different.
            if (isTotallyDifferentChannels(stream_1, stream_2)) {//如果两个流中的channelId完全不同
                Logger2.info(TAG, "lineUpChannelIds : The two video streams' channelIds are Totally Different , so return;");
                return;
            }
            AudienceStreamConfigInfo.AppChannelConfig manyStream;
            AudienceStreamConfigInfo.AppChannelConfig littleStream;

            // On a tie, stream_2 is trimmed. For example, with {1, 2, 3} and {2, 3} channel 1 is
            // removed; with {1, 2} and {2, 3}, channel 3 leaves the second stream and channel 1
            // stays in the first.
            if (stream_1.channelDetails.size() > stream_2.channelDetails.size()) {
                manyStream = stream_1;
                littleStream = stream_2;
            } else {
                manyStream = stream_2;
                littleStream = stream_1;
            }
            // The smaller stream is never changed; only the larger one loses entries.
            List<Integer> littleStreamChannelIds = new ArrayList<Integer>();
            for (Integer channelId : littleStream.channelDetails.keySet()) {
                littleStreamChannelIds.add(channelId);
            }
            // 移除子流较多的那路流中不存在于另一路流的子流
            for (Iterator<Map.Entry<Integer, AudienceStreamConfigInfo.ChannelDetail>> iterator = manyStream.channelDetails.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, AudienceStreamConfigInfo.ChannelDetail> entry = iterator.next();
                if (!littleStreamChannelIds.contains(entry.getKey())) {
                    Logger2.info(TAG, "lineUpChannelIds : The stream(which has more channelIds) remove : " + entry.getKey());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * True when either map is null or the two maps share no channel id; a single common id such as
     * 4 in {4, 9} and {4, 7} gives false.
     */
    private boolean isTotallyDifferentChannels(AudienceStreamConfigInfo.AppChannelConfig stream_1, AudienceStreamConfigInfo.AppChannelConfig stream_2) {
        if (stream_1.channelDetails == null || stream_2.channelDetails == null) {
            return true;
        }
        for (Integer channelId_1 : stream_1.channelDetails.keySet()) {
            for (Integer channelId_2 : stream_2.channelDetails.keySet()) {
                if (channelId_1.equals(channelId_2)) {
                    return false;
                }
            }
        }
        return true;
    }


    // 按码率排序
    private void sortBroadCastLists(VideoLineInfo videoLineInfoInfo) {
        // Sorts each group's lists in place by ascending code rate; updateLineAndBroadCastList and
        // the item lists rely on this order.
        if (videoLineInfoInfo != null && videoLineInfoInfo.broadCastGroupInfoList != null
                && videoLineInfoInfo.broadCastGroupInfoList.size() > 0) {
            for (BroadCastGroupInfo broadCastGroupInfo : videoLineInfoInfo.broadCastGroupInfoList) {

                if (isListNotEmpty(broadCastGroupInfo.landscapeConfigs)) {
                    Collections.sort(broadCastGroupInfo.landscapeConfigs, sBroadCastInfoComparator);
                }
                if (isListNotEmpty(broadCastGroupInfo.verticalConfigs)) {
                    Collections.sort(broadCastGroupInfo.verticalConfigs, sBroadCastInfoComparator);
                }

            }
        }
    }


    private boolean hasMultiRoadBroadCast(Map<Integer, BroadCastConfigInfo> broadCastInfos) {
        if (broadCastInfos != null) {
            BroadCastConfigInfo info;
            for (Integer i : broadCastInfos.keySet()) {
                info = broadCastInfos.get(i);
                if (info != null && info != null && info.metaData != null) {
                    if (info.metaData.containsKey(52)) {
                        Logger2.info(TAG, "hasMultiRoadBroadCast true");
                        return true;
                    }
                }
            }
        }
        Logger2.info(TAG, "hasMultiRoadBroadCast false");
        return false;
    }

    /**
     * Builds a new map that leaves out blocked, video-less and unsupported-codec broadcasts, and
     * applies the multi-line permission. The kept config objects are the same instances as in the
     * input map.
     */
    private Map<Integer, BroadCastConfigInfo> filterBroadAndMultiLine(Map<Integer, BroadCastConfigInfo> broadcastInfo) {
        Map<Integer, BroadCastConfigInfo> tmpBroadcastInfo = null;
        if (broadcastInfo == null) {
            return null;
        }
        tmpBroadcastInfo = new HashMap<>();
        for (Integer i : broadcastInfo.keySet()) {
            BroadCastConfigInfo info = broadcastInfo.get(i);
            if (info != null) {
                // The filter is given the app id as a decimal string, for example app id 15
                // becomes "15".
                if (MediaBroadCastGroupFilter.isBroadCastFiltered("" + info.appId, info.broadCastId)) {
                    Logger2.info(TAG, "filterBroadAndMultiLine appId:" + info.appId + " broadCastId:" + info.broadCastId + " drop for isNotSupportChannelId");
                    continue;
                }
                if (!info.hasVideo) {
                    Logger2.info(TAG, "filterBroadAndMultiLine broadCastId:" + info.broadCastId + " drop for hasVideo:" + info.hasVideo);
                    continue;
                }
                // H265 entries are dropped when isAudioFiltered is false, and their ids are
                // recorded in subLineIds.
                if (info.encodeType == 2 && !ICoreManagerBase.getCore(LiveFilterCore.class).isAudioFiltered()) {
                    Logger2.info(TAG, "filterBroadAndMultiLine broadCastId:" + info.broadCastId + " drop for not support h265, model:" + Build.MODEL);
                    mVideoLineInfo.videoLineMsg.subLineIds.add(info.broadCastId);

                    continue;
                }
                if (!MediaBroadCastGroupFilter.isLineAllowed(AppConfig.getInstance().getAppContext())) {
                    Logger2.info(TAG, "isCanUseMultiLine version:" + VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()));
                    if (info.metaData.containsKey(52) && info.metaData.get(52) != 0) {
                        continue;
                    } else if (info.metaData.containsKey(52)) {
                        // This removes the key from the attribute map shared with the incoming
                        // stream config as well.
                        info.metaData.remove(52);
                    }
                }
                if (tmpBroadcastInfo.containsKey(i)) {
                    BroadCastConfigInfo value = tmpBroadcastInfo.get(i);
                    if (info.codeRate > value.codeRate) {
                        tmpBroadcastInfo.put(i, info);
                    }
                } else {
                    tmpBroadcastInfo.put(i, info);
                }
            }
        }
        Logger2.info(TAG, "filterBroadAndMultiLine broadcastInfo return:" + broadcastInfo);
        return tmpBroadcastInfo;
    }

    /**
     * 获取实际可用的BroadCastType
     * 如当前流是通过主流截流的，那么将当前videoType改为主流对应的类型
     *
     * @param broadCastInfoList 广播信息
     */
    public Map<Integer, BroadCastConfigInfo> parseRealBroadCastType(Map<Integer, BroadCastConfigInfo> broadCastInfoList) {
        // The returned map is new, but the configs in it are the input's own objects, so the
        // videoType rewrite is visible to every holder of those configs.
        Map<Integer, BroadCastConfigInfo> tmpBroadCastInfoList = null;
        if (broadCastInfoList == null) {
            return null;
        }
        tmpBroadCastInfoList = new HashMap<>();
        tmpBroadCastInfoList.putAll(broadCastInfoList);

        for (Integer bId : tmpBroadCastInfoList.keySet()) {
            BroadCastConfigInfo broadCastConfigInfo = tmpBroadCastInfoList.get(bId);
            // Only type 2 entries whose source broadcast (attribute 50) is still present in the
            // map are rewritten; a missing source leaves the type at 2.
            if (broadCastConfigInfo.videoType == 2) {
                if (tmpBroadCastInfoList.containsKey(broadCastConfigInfo.fromBroadcastId)) {
                    // For example, broadcast 9 of type 2 from broadcast 3 becomes type 3 when
                    // broadcast 3 has type 0, and type 4 for any other source type.
                    broadCastConfigInfo.videoType = getRealBroadCastType(tmpBroadCastInfoList.get(broadCastConfigInfo.fromBroadcastId).videoType);
                }
            }
        }
        Logger2.info(TAG, "[parseRealBroadCastType] broadCastConfigInfoMap=" + tmpBroadCastInfoList);
        return tmpBroadCastInfoList;
    }

    /**
     * Maps a source type of 0 to 3 and every other value, including negatives, to 4.
     */
    private int getRealBroadCastType(int baseBroadCastType) {
        return (baseBroadCastType == 0) ? 3 : 4;
    }

    /**
     * 存在H265广播时，移除与之对应的其他编码广播
     *
     * @param broadCastInfoList 广播信息
     */
    public Map<Integer, BroadCastConfigInfo> filterBroadCastBy264(Map<Integer, BroadCastConfigInfo> broadCastInfoList) {
        // For each H265 broadcast, removes any non-H265 broadcast on the same stream with the same
        // orientation and the same code rate, and records the removed ids in subLineIds.
        Map<Integer, BroadCastConfigInfo> tmpBroadCastInfoList = null;
        if (broadCastInfoList == null) {
            return null;
        }
        tmpBroadCastInfoList = new HashMap<>();
        // Removal happens on this copy while both loops walk the original values, so deleting
        // entries does not disturb the iteration.
        tmpBroadCastInfoList.putAll(broadCastInfoList);

        for (BroadCastConfigInfo info : broadCastInfoList.values()) {
            if (info.encodeType == 2) {//移除同一路流、同方向、同码率的非H265广播
                long streamId = (info.streamKey >> 32);
                for (BroadCastConfigInfo infoo : broadCastInfoList.values()) {
                    // For example, H265 broadcast 8 and H264 broadcast 9, both landscape at 1200
                    // with stream-key high half 5, leave only 8; a broadcast 10 at 800 stays.
                    if (streamId == (infoo.streamKey >> 32) && info.isLandscapeBroadcast == infoo.isLandscapeBroadcast && infoo.encodeType != 2 && infoo.codeRate == info.codeRate) {
                        tmpBroadCastInfoList.remove(infoo.broadCastId);
                        // An id matched by more than one H265 broadcast is added once for each
                        // match.
                        mVideoLineInfo.videoLineMsg.subLineIds.add(infoo.broadCastId);
                    }
                }
            }
        }

        Logger2.info(TAG, "[filterBroadCastBy264] broadCastConfigInfoMap=" + tmpBroadCastInfoList);
        return tmpBroadCastInfoList;
    }


    /**
     * Orders configs by ascending codeRate, for example 800 before 1200 before 4000; equal rates
     * compare as 0, and Collections.sort keeps such entries in their existing order.
     */
    public static final Comparator<BroadCastConfigInfo> sBroadCastInfoComparator = new Comparator<BroadCastConfigInfo>() {
        @Override
        public int compare(BroadCastConfigInfo o1, BroadCastConfigInfo o2) {
            return compareByStartTime(o1, o2);
        }

        public int compareByStartTime(BroadCastConfigInfo pSrc, BroadCastConfigInfo pDest) {
            return pSrc.codeRate - pDest.codeRate;
        }
    };

    /**
     * Orders line items by ascending codeRate in the same way as sBroadCastInfoComparator, so 800
     * comes before 1200.
     */
    public static final Comparator<BroadCastToCodeRateInfo> sLineInfoComparator = new Comparator<BroadCastToCodeRateInfo>() {
        @Override
        public int compare(BroadCastToCodeRateInfo o1, BroadCastToCodeRateInfo o2) {
            return compareByLineOrder(o1, o2);
        }

        public int compareByLineOrder(BroadCastToCodeRateInfo pSrc, BroadCastToCodeRateInfo pDest) {
            return pSrc.codeRate - pDest.codeRate;
        }
    };

}
