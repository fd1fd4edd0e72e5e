package com.garvato.core.media;

import android.annotation.SuppressLint;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams.ChannelMetaData;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.mobilelive.MobileLiveTranscodingRsp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {
    private static final String TAG = "MediaCore";
    /**
     * Fallback transcode responses, used only while transcodingInfo is still null. Each _LAND
     * variant swaps the width and height of its code entries. For example, code "1" of
     * VIDEO_PK_SCREEN_SHARE is 720x1280, and 1280x720 in the landscape form.
     */
    private static final String VIDEO_FORWARDING = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":640,\"width\":368}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":800,\"cid\":0,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"1\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"width\":320}},\"playcode\":{\"hcode\":\"10\",\"vcode\":\"11\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_FORWARDING_LAND = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":600,\"framerate\":24,\"height\":368,\"minBitrate\":0,\"width\":640}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":800,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"1\":{\"bitrate\":600,\"framerate\":24,\"height\":360,\"minBitrate\":200,\"width\":240}},\"playcode\":{\"hcode\":\"01\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_PK = "{\"code\":200,\"data\":{\"isTrans\":false,\"mic\":{\"0\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"width\":320}},\"playcode\":{\"hcode\":\"10\",\"vcode\":\"11\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}\n";
    private static final String VIDEO_PK_LAND = "{\"code\":200,\"data\":{\"isTrans\":false,\"mic\":{\"0\":{\"bitrate\":600,\"framerate\":24,\"height\":360,\"minBitrate\":200,\"width\":240}},\"playcode\":{\"hcode\":\"01\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}\n";
    private static final String VIDEO_PK_SCREEN_SHARE = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":1200,\"cid\":0,\"framerate\":24,\"height\":1280,\"width\":720},\"2\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":640,\"width\":368}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":1200,\"cid\":0,\"framerate\":24,\"height\":720,\"minBitrate\":600,\"width\":480},\"1\":{\"bitrate\":800,\"cid\":0,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"2\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"width\":320}},\"playcode\":{\"hcode\":\"10\",\"vcode\":\"11\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_PK_SCREEN_SHARE_LAND = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":1200,\"framerate\":24,\"height\":720,\"minBitrate\":0,\"width\":1280},\"2\":{\"bitrate\":600,\"framerate\":24,\"height\":368,\"minBitrate\":0,\"width\":640}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":1200,\"framerate\":24,\"height\":720,\"minBitrate\":600,\"width\":480},\"1\":{\"bitrate\":800,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"2\":{\"bitrate\":600,\"framerate\":24,\"height\":360,\"minBitrate\":200,\"width\":240}},\"playcode\":{\"hcode\":\"01\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_ACROSS = "{\"code\":200,\"data\":{\"mic\":{\"0\":{\"bitrate\":600,\"broadnum\":1,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"model\":0,\"width\":320},\"1\":{\"bitrate\":200,\"broadnum\":2,\"framerate\":24,\"height\":368,\"minBitrate\":200,\"model\":1,\"width\":240},\"2\":{\"bitrate\":200,\"broadnum\":2,\"framerate\":24,\"height\":368,\"minBitrate\":200,\"model\":1,\"width\":240}},\"playcode\":{\"hcode\":\"11\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private int appId = 15013;
    private MobileLiveTranscodingInfo transcodingInfo;
    private boolean isNewBroadCastGroup = true;
    private LiveConfig liveConfig = new LiveConfig();
    private MediaEngine mediaEngine;
    private MediaSessionControl mediaHelper;
    private int[] currentAppIds;
    private int[] defaultAppIds;
    private List<Integer> allowedChannelIds = new ArrayList();

    /**
     * Returns the first index holding curChannelId, or -1 for a null array or no match.
     */
    private int indexOfChannel(int[] channelIds, int curChannelId) {
        if (channelIds == null) {
            return -1;
        }
        for (int i = 0; i < channelIds.length; i++) {
            if (curChannelId == channelIds[i]) {
                return i;
            }
        }
        return -1;
    }

    private int mapCodeToChannelId(int codeRate) {
        List<BroadCastToCodeRateInfo> codeRateInfos = getCurrentChannelInfos();
        if (codeRateInfos != null && codeRateInfos.size() > 0) {
            for (BroadCastToCodeRateInfo info : codeRateInfos) {
                // Matches on broadCastId and returns the codeRate of the first match. Returns -1
                // when nothing matches or there are no infos.
                if (info.broadCastId == codeRate) {
                    return info.codeRate;
                }
            }
        }
        return -1;
    }

    private int mapChannelIdToCode(int channelId) {
        List<BroadCastToCodeRateInfo> codeRateInfos = getCurrentChannelInfos();
        if (codeRateInfos != null && codeRateInfos.size() > 0) {
            for (int i = 0; i < codeRateInfos.size(); i++) {
                // The reverse of mapCodeToChannelId: matches on codeRate and returns broadCastId,
                // or -1 when absent.
                if (codeRateInfos.get(i).codeRate == channelId) {
                    return codeRateInfos.get(i).broadCastId;
                }
            }
        }
        return -1;
    }

    private List<BroadCastToCodeRateInfo> getCurrentChannelInfos() {
        // isNewBroadCastGroup selects which recorder list both mapping methods read, so toggling
        // it changes their results without touching either list.
        return this.isNewBroadCastGroup ? this.mediaHelper.getRecorder().getCodeRateInfos() : this.mediaHelper.getRecorder().channelIdMap.codeRateInfos;
    }

    private int getVideoCodeRateLevel(int codeRate) {
        int level = 1;
        // Level 1 covers defaultLineId to lowBitrateThreshold inclusive, 2 is above low up to mid,
        // 3 is above mid and below high, and 4 is high and above. These bounds must stay in step
        // with the ranges in findBroadcastInfoForLevel. When the thresholds ascend, a rate below
        // defaultLineId matches no inner branch and stays at 1.
        if (codeRate < BroadCastGroupManager.defaultLineId || codeRate > BroadCastGroupManager.lowBitrateThreshold) {
            if (codeRate > BroadCastGroupManager.lowBitrateThreshold && codeRate <= BroadCastGroupManager.midBitrateThreshold) {
                level = 2;
            } else if (codeRate > BroadCastGroupManager.midBitrateThreshold && codeRate < BroadCastGroupManager.highBitrateThreshold) {
                level = 3;
            } else if (codeRate >= BroadCastGroupManager.highBitrateThreshold) {
                level = 4;
            }
        }
        return level;
    }

    // Prefers an H265 entry within the level's code rate range, otherwise the entry with the highest code rate in it.
    private BroadCastConfigInfo findBroadcastInfoForLevel(int level) {
        Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level, new Object[0]);
        BroadCastGroupInfo groupInfo = this.mediaHelper.getSessionInfo().getBroadCastGroupInfo();
        if (groupInfo == null) {
            return null;
        }
        List<BroadCastConfigInfo> list = groupInfo.landscapeConfigs;
        // Landscape recorders prefer landscapeConfigs and portrait ones verticalConfigs. Either
        // falls back to the other list only when its own is empty, so both lists must be non-null.
        if (this.mediaHelper.getRecorder().isLandscape) {
            if (list.size() == 0) {
                list = groupInfo.verticalConfigs;
            }
        } else {
            list = groupInfo.verticalConfigs;
            if (list.size() == 0) {
                list = groupInfo.landscapeConfigs;
            }
        }
        BroadCastConfigInfo targetInfo = null;
        // In every level the first H265 entry (encodeType 2) in range is returned at once,
        // whatever its rate. Otherwise the H264 candidate is replaced only by a strictly higher
        // codeRate, so ties keep the earlier entry. A level outside 1 to 4 returns null after
        // logging.
        switch (level) {
            case 1:
                for (BroadCastConfigInfo info : list) {
                    if (info.codeRate >= BroadCastGroupManager.defaultLineId && info.codeRate <= BroadCastGroupManager.lowBitrateThreshold) {
                        if (info.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info, new Object[0]);
                            return info;
                        } else if (targetInfo != null && (targetInfo == null || info.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info;
                        }
                    }
                }
                break;
            case 2:
                for (BroadCastConfigInfo info2 : list) {
                    if (info2.codeRate > BroadCastGroupManager.lowBitrateThreshold && info2.codeRate <= BroadCastGroupManager.midBitrateThreshold) {
                        if (info2.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info2, new Object[0]);
                            return info2;
                        } else if (targetInfo != null && (targetInfo == null || info2.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info2;
                        }
                    }
                }
                break;
            case 3:
                for (BroadCastConfigInfo info3 : list) {
                    if (info3.codeRate > BroadCastGroupManager.midBitrateThreshold && info3.codeRate < BroadCastGroupManager.highBitrateThreshold) {
                        if (info3.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info3, new Object[0]);
                            return info3;
                        } else if (targetInfo != null && (targetInfo == null || info3.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info3;
                        }
                    }
                }
                break;
            case 4:
                for (BroadCastConfigInfo info4 : list) {
                    if (info4.codeRate >= BroadCastGroupManager.highBitrateThreshold) {
                        if (info4.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info4, new Object[0]);
                            return info4;
                        } else if (targetInfo != null && (targetInfo == null || info4.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info4;
                        }
                    }
                }
                break;
        }
        Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【NOT FOUND】 , so use H264 broadcast info, info detail : " + targetInfo, new Object[0]);
        return targetInfo;
    }

    private Map<Integer, ChannelMetaData> buildChannelMetaData(LiveConfig config) {
        Map<Integer, ChannelMetaData> channelMetaDataMap;
        // isYyConnector takes priority over isLianmai2st. The remaining mode expects defaultAppIds
        // and currentAppIds to hold at least three entries each.
        if (config.isYyConnector()) {
            channelMetaDataMap = buildAllChannelMetaData(config);
        } else {
            channelMetaDataMap = new HashMap();
            if (config.isLianmai2st()) {
                Logger2.info(TAG, "getChannelMetaData channelIdMap:" + this.mediaHelper.getRecorder().channelIdMap.codeRateInfos + ", portraitChannelIdMap:" + this.mediaHelper.getRecorder().portraitChannelIdMap.codeRateInfos, new Object[0]);
                channelMetaDataMap = buildChannelMapMetaData(config);
            } else {
                // isLianmai2st is false on this path, so every isChannelAllowed check below passes
                // and the ternaries never substitute 0.
                channelMetaDataMap.put(Integer.valueOf(this.defaultAppIds[0]), buildBaseParams(config, false));
                if (isChannelAllowed(config, this.currentAppIds[0], this.allowedChannelIds)) {
                    channelMetaDataMap.put(Integer.valueOf(this.currentAppIds[0]), buildLevelParams(config, this.defaultAppIds[0], true));
                }
                // Index 1 pairs with transcode level 2 and index 2 with level 1. Each current id
                // takes its params from its default counterpart.
                putChannelMetaData(config, channelMetaDataMap, 2, isChannelAllowed(config, this.defaultAppIds[1], this.allowedChannelIds) ? this.defaultAppIds[1] : 0, isChannelAllowed(config, this.currentAppIds[1], this.allowedChannelIds) ? this.currentAppIds[1] : 0);
                putChannelMetaData(config, channelMetaDataMap, 1, isChannelAllowed(config, this.defaultAppIds[2], this.allowedChannelIds) ? this.defaultAppIds[2] : 0, isChannelAllowed(config, this.currentAppIds[2], this.allowedChannelIds) ? this.currentAppIds[2] : 0);
            }
        }
        return channelMetaDataMap;
    }

    private void putChannelMetaData(LiveConfig config, Map<Integer, ChannelMetaData> channelMetaDataMap, int level, int masterId, int assistantId) {
        MobileLiveTranscodeInfo transcodeInfo = getTranscodeInfo(level, config.videoLevel, config.isLianmai() || config.isAcross(), config.isLianmai2st());
        // A masterId of 0 or missing transcode info skips the pair entirely. The assistant is
        // added only alongside its master and takes its params from masterId.
        if (transcodeInfo != null && masterId > 0) {
            channelMetaDataMap.put(Integer.valueOf(masterId), buildTranscodeParams(config, transcodeInfo, false));
            if (assistantId > 0) {
                channelMetaDataMap.put(Integer.valueOf(assistantId), buildLevelParams(config, masterId, true));
            }
        }
    }

    private boolean isChannelAllowed(LiveConfig config, int channelId, List<Integer> allowedChannelIds) {
        // Filtering applies only in isLianmai2st mode; in every other mode any id is allowed.
        return config.isLianmai2st() ? allowedChannelIds.contains(Integer.valueOf(channelId)) : true;
    }

    // Loads a built-in transcode configuration for the given video level when none is present yet.
    private void loadTranscodeInfoIfAbsent(int level, boolean isLianmai2st) {
        // Parsed once and cached. Later calls with another level or mode reuse the first result,
        // since this method never replaces a non-null transcodingInfo. The _LAND variants follow
        // liveConfig.landscape, not the recorder's isLandscape.
        if (this.transcodingInfo == null) {
            String json = "";
            if (isLianmai2st) {
                json = VIDEO_ACROSS;
            } else {
                switch (level) {
                    case 1:
                        if (this.liveConfig.landscape) {
                            json = VIDEO_PK_LAND;
                            break;
                        } else {
                            json = VIDEO_PK;
                            break;
                        }
                    case 2:
                        if (this.liveConfig.landscape) {
                            json = VIDEO_FORWARDING_LAND;
                            break;
                        } else {
                            json = VIDEO_FORWARDING;
                            break;
                        }
                    case 3:
                        if (this.liveConfig.landscape) {
                            json = VIDEO_PK_SCREEN_SHARE_LAND;
                            break;
                        } else {
                            json = VIDEO_PK_SCREEN_SHARE;
                            break;
                        }
                }
            }
            this.transcodingInfo = MobileLiveTranscodingRsp.parseTranscodeInfo(json, false);
            Logger2.info("MediaCore", "checkHasTranCode level=" + level, new Object[0]);
        }
    }

    private MobileLiveTranscodeInfo getTranscodeInfo(int appId, int level, boolean isAcross, boolean isAcross2Stages) {
        MobileLiveTranscodeInfo info = null;
        // level only matters for the first load; the lookup below depends on appId and the two
        // mode flags. For example, appId 1 in across mode picks mic "1" in two-stage mode and mic
        // "2" otherwise. appId 3 resolves only when isAcross and yields null otherwise.
        loadTranscodeInfoIfAbsent(level, isAcross2Stages);
        if (this.transcodingInfo != null) {
            String index;
            switch (appId) {
                case 1:
                    if (!isAcross) {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transCodeInfos, "2");
                    } else {
                        if (isAcross2Stages) {
                            index = "1";
                        } else {
                            index = "2";
                        }
                        return findTranscodeInfoByLevel(this.transcodingInfo.transMicInfos, index);
                    }
                case 2:
                    if (!isAcross) {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transCodeInfos, "1");
                    } else {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transMicInfos, "1");
                    }
                case 3:
                    if (isAcross) {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transMicInfos, "0");
                    }
                    break;
            }
            Logger2.info("MediaCore", "MobileLiveTranscodeInfo return null", new Object[0]);
        }
        return info;
    }

    private MobileLiveTranscodeInfo findTranscodeInfoByLevel(ArrayList<MobileLiveTranscodeInfo> infos, String level) {
        Logger2.info("MediaCore", "getTransCodeConfig mobileLiveTranscodeInfos:" + infos + " level:" + level, new Object[0]);
        MobileLiveTranscodeInfo info = null;
        if (infos != null && infos.size() > 0) {
            Iterator<MobileLiveTranscodeInfo> it = infos.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MobileLiveTranscodeInfo temp = it.next();
                // Exact string match on index, so the first entry with that index wins. Every
                // entry must have a non-null index.
                if (temp.index.equals(level)) {
                    info = temp;
                    break;
                }
            }
        }
        Logger2.info("MediaCore", "MobileLiveTranscodeInfo return: " + info, new Object[0]);
        return info;
    }

    private Map<Integer, ChannelMetaData> buildAllChannelMetaData(LiveConfig config) {
        Map<Integer, ChannelMetaData> channelMetaDataMap = new HashMap();
        int masterChannelId = this.defaultAppIds[0];
        channelMetaDataMap.put(Integer.valueOf(masterChannelId), buildBaseParams(config, false));
        // Every default id after the first and every current id is keyed to the master. A current
        // id equal to a default id overwrites that entry, since currents are put last.
        for (int i = 1; i < this.defaultAppIds.length; i++) {
            channelMetaDataMap.put(Integer.valueOf(this.defaultAppIds[i]), buildLevelParams(config, masterChannelId, false));
        }
        for (int j = 0; j < this.currentAppIds.length; j++) {
            channelMetaDataMap.put(Integer.valueOf(this.currentAppIds[j]), buildLevelParams(config, masterChannelId, true));
        }
        return channelMetaDataMap;
    }

    private Map<Integer, ChannelMetaData> buildChannelMapMetaData(LiveConfig config) {
        Map<Integer, ChannelMetaData> channelMetaDataMap = new HashMap();
        int masterChannelId = this.defaultAppIds[0];
        // The master is added without an isChannelAllowed check; only the other ids are filtered.
        channelMetaDataMap.put(Integer.valueOf(masterChannelId), buildBaseParams(config, false));
        for (int i = 1; i < this.defaultAppIds.length; i++) {
            int assistantChannelIds = this.defaultAppIds[i];
            if (isChannelAllowed(config, assistantChannelIds, this.allowedChannelIds)) {
                channelMetaDataMap.put(Integer.valueOf(assistantChannelIds), buildLevelParams(config, masterChannelId, false));
            }
        }
        int screenShareChannelId = this.currentAppIds[0];
        if (isChannelAllowed(config, screenShareChannelId, this.allowedChannelIds)) {
            // Current ids take their params from the screen-share channel, not the master. All of
            // them are dropped when that channel is not allowed or no transcode info is found.
            MobileLiveTranscodeInfo transcodeInfo = getTranscodeInfo(2, config.videoLevel, true, true);
            if (transcodeInfo != null) {
                channelMetaDataMap.put(Integer.valueOf(screenShareChannelId), buildTranscodeParams(config, transcodeInfo, true));
                for (int i2 = 1; i2 < this.currentAppIds.length; i2++) {
                    int channelId = this.currentAppIds[i2];
                    if (isChannelAllowed(config, channelId, this.allowedChannelIds)) {
                        channelMetaDataMap.put(Integer.valueOf(channelId), buildLevelParams(config, screenShareChannelId, true));
                    }
                }
            }
        }
        return channelMetaDataMap;
    }

    @Override
    public void pauseCapture() {
        Logger2.info(TAG, "updateSdkLiveConfig mIsNewBroadCastGroup:" + this.isNewBroadCastGroup + ", sdkMetaData:" + this.liveConfig.sdkMetaData + ", channelIdToMetaDatas:" + (this.liveConfig.channelIdToMetaDatas == null ? "" : this.liveConfig.channelIdToMetaDatas.keySet()), new Object[0]);
        // Extra metadata is always pushed. Channel metadata is pushed only for the new broadcast
        // group, and code rates come last in both cases.
        this.mediaEngine.setExtraMetaData(this.liveConfig.sdkMetaData);
        // channelIdToMetaDatas and each of its values must be non-null here for the loops below;
        // only the first log line tolerates a null map.
        if (this.isNewBroadCastGroup) {
            Map<Long, ChannelMetaData> userGroupIdToMetaDatas = new HashMap();
            for (Integer channelId : this.liveConfig.channelIdToMetaDatas.keySet()) {
                userGroupIdToMetaDatas.put(channelId == null ? null : Long.valueOf(toUserGroupId(channelId.intValue())), this.liveConfig.channelIdToMetaDatas.get(channelId));
            }
            StringBuilder sb = new StringBuilder();
            for (Long l : userGroupIdToMetaDatas.keySet()) {
                sb.append(l).append(" -> ").append(((ChannelMetaData) userGroupIdToMetaDatas.get(l)).metaData).append("; ");
            }
            Logger2.info(TAG, "updateSdkLiveConfig setChannelMetaData: " + sb, new Object[0]);
            this.mediaEngine.setChannelMetaData(this.appId, userGroupIdToMetaDatas);
        }
        setCodeRates(this.liveConfig.mediaConfigs);
    }
}
