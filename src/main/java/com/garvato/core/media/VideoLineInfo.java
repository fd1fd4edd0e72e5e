/*
 * Tracks which video line is current and the rate groups offered on each line. videoLineMsg holds
 * the current line id and the orientation. broadCastGroupInfoList holds one group per line, each
 * with landscape and vertical rate configs. Most lookups match a group's lineId against
 * videoLineMsg.currentLineId. resolveCodeRate carries a chosen rate over to another line by its
 * list position, and reset swaps both fields for fresh empty objects.
 */
package com.garvato.core.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线路信息。包含线路详细和码率信息。
 */
public class VideoLineInfo {
    //线路信息
    public VideoLineMsg videoLineMsg = new VideoLineMsg();
    //码率信息
    public List<BroadCastGroupInfo> broadCastGroupInfoList = new ArrayList<BroadCastGroupInfo>();

    public VideoLineInfo() {
    }

    /**
     * Delegates the id lookup to the group whose lineId equals the current line. It throws when
     * the list is null or empty or no group matches.
     */
    public BroadCastConfigInfo getCurrentCodeRate(int broadCastId) throws BroadCastNotFoundException {

        if (broadCastGroupInfoList != null && broadCastGroupInfoList.size() > 0) {
            for (BroadCastGroupInfo broadCastGroupInfo : broadCastGroupInfoList) {
                if (broadCastGroupInfo.lineId == this.videoLineMsg.currentLineId) {
                    return broadCastGroupInfo.getBroadCastById(broadCastId);
                }
            }
        }
        throw new BroadCastNotFoundException();
    }

    /**
     * 获取当前线路对应的码流组信息。若没有则返回码流列表中的第一条
     */
    public BroadCastGroupInfo getCurrentBroadCastGroup() {

        if (broadCastGroupInfoList != null && broadCastGroupInfoList.size() > 0) {
            // A single group is returned without checking its lineId, so a current line that
            // matches nothing still yields that group.
            if (broadCastGroupInfoList.size() == 1) {
                return broadCastGroupInfoList.get(0);
            } else {

                for (BroadCastGroupInfo broadCastGroupInfo : broadCastGroupInfoList) {
                    if (broadCastGroupInfo.lineId == this.videoLineMsg.currentLineId) {
                        return broadCastGroupInfo;
                    }
                }
            }

        }

        // Reached when several groups exist and none matches the current line, so the first group
        // serves as a fallback. An empty list gives null.
        return broadCastGroupInfoList.size() > 0 ? broadCastGroupInfoList.get(0) : null;

    }

    /**
     * Unlike getCurrentBroadCastGroup there is no first-group fallback: this is true only when
     * some group's lineId equals currentLineId.
     */
    public boolean hasCurrentBroadCastGroup() {

        if (broadCastGroupInfoList != null && broadCastGroupInfoList.size() > 0) {

                for (BroadCastGroupInfo broadCastGroupInfo : broadCastGroupInfoList) {
                    if (broadCastGroupInfo.lineId == this.videoLineMsg.currentLineId) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * 通过线路id，resolve出属于那个线路的码率id
     */
    public int resolveCodeRate(int currentLineId, int newLineId, int broadCastId) {
        // Staying on the same line keeps the rate id unchanged, so no group lookup is needed.
        if (newLineId == currentLineId) {
            return broadCastId;
        }
        BroadCastGroupInfo currentBroadCastGroupInfo = null;
        BroadCastGroupInfo newBroadCastGroupInfo = null;
        if (broadCastGroupInfoList != null && broadCastGroupInfoList.size() > 0) {

            // The two ids differ at this point, so a group can match at most one of them. With
            // duplicate lineIds the last matching group wins.
            for (BroadCastGroupInfo info : broadCastGroupInfoList) {
                if (info.lineId == currentLineId) {
                    currentBroadCastGroupInfo = info;
                } else if (info.lineId == newLineId) {
                    newBroadCastGroupInfo = info;
                }
            }
        }
        // Without both groups there is no position to carry over. The new group's default id for
        // the orientation is used only when it is positive; otherwise the incoming id is returned
        // as given, which also covers a missing new group.
        if (null == currentBroadCastGroupInfo || null == newBroadCastGroupInfo) {
            if (null != newBroadCastGroupInfo) {
                if (newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape)
                        > 0) {
                    broadCastId = newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape);
                }
            }
        } else {
            // The target list follows videoLineMsg.isLandScape, while the old position is searched
            // in both of the current group's lists, landscape first.
            List<BroadCastConfigInfo> configInfoList =
                    newBroadCastGroupInfo.getConfigsByOrientation(videoLineMsg.isLandScape);
            //先在当前码率组的横屏码率中查找
            for (int i = 0; i < currentBroadCastGroupInfo.landscapeConfigs.size(); i++) {
                if (currentBroadCastGroupInfo.landscapeConfigs.get(i).broadCastId == broadCastId) {
                    // Same index when the new list is long enough, else its last entry when the
                    // index is exactly one past the end. If the id sits at index 2, a new list of
                    // 5 gives entry 2, a list of 2 gives entry 1, and a list of 1 falls to the
                    // orientation default.
                    if (configInfoList.size() > i) {
                        broadCastId = configInfoList.get(i).broadCastId;
                    } else if (configInfoList.size() == i && i > 0) {
                        broadCastId = configInfoList.get(i - 1).broadCastId;
                    } else {
                        if (newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape)
                                > 0) {
                            broadCastId = newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape);
                        }
                    }
                    // Returning here on the first match means the vertical list is searched only
                    // when the id is not a landscape rate.
                    return broadCastId;
                }
            }
            //再在竖屏码率中查找
            for (int i = 0; i < currentBroadCastGroupInfo.verticalConfigs.size(); i++) {
                if (currentBroadCastGroupInfo.verticalConfigs.get(i).broadCastId == broadCastId) {
                    if (configInfoList.size() > i) {
                        broadCastId = configInfoList.get(i).broadCastId;
                    } else if (configInfoList.size() == i && i > 0) {
                        broadCastId = configInfoList.get(i - 1).broadCastId;
                    } else {
                        if (newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape)
                                > 0) {
                            broadCastId = newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape);
                        }
                    }
                    return broadCastId;
                }
            }
            // The id is in neither of the current group's lists, so use the new group's positive
            // default or keep the id.
            if (newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape)
                    > 0) {
                broadCastId = newBroadCastGroupInfo.getBroadCastIdByOrientation(videoLineMsg.isLandScape);
            }


        }
        return broadCastId;
    }

    /**
     * True as soon as any config in any group, landscape or vertical, has metadata key 46 equal to
     * 2. Null config lists are skipped.
     */
    public boolean hasVideoStream() {
        if (broadCastGroupInfoList != null && broadCastGroupInfoList.size() > 0) {
            for (BroadCastGroupInfo info : broadCastGroupInfoList) {
                if ((info.landscapeConfigs != null) && (info.landscapeConfigs.size() > 0)) {
                    for (BroadCastConfigInfo broadCastConfigInfo : info.landscapeConfigs) {
                        Map<Integer, Integer> metaData = broadCastConfigInfo.metaData;
                        // 元数据46的值为2时视为有视频流
                        if(metaData.containsKey(46) && metaData.get(46).equals(new Integer(2))) {
                            return true;
                        }
                    }
                }
                if ((info.verticalConfigs != null) && (info.verticalConfigs.size() > 0)) {
                    for (BroadCastConfigInfo broadCastConfigInfo : info.verticalConfigs) {
                        Map<Integer, Integer> metaData = broadCastConfigInfo.metaData;
                        if(metaData.containsKey(46) && metaData.get(46).equals(new Integer(2))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * New objects replace the old ones instead of clearing them, so references taken earlier keep
     * their old contents.
     */
    public void reset() {
        this.videoLineMsg = new VideoLineMsg();
        this.broadCastGroupInfoList = new ArrayList<BroadCastGroupInfo>();
    }

    @Override
    public String toString() {
        return "VideoLineInfo{" +
                ", videoLineMsg=" + videoLineMsg +
                ", broadCastGroupInfoList=" + broadCastGroupInfoList +
                '}';
    }


}
