/*
 * Groups the broadcasts of one line into landscape and vertical lists and picks a broadcast from
 * them. Lookups by id scan landscape first, then vertical. Orientation lookups prefer the list
 * that matches the requested orientation and fall back to the other list when that one is empty.
 * getFirstBroadCastId picks the entry, choosing the second entry on preferred devices when a list
 * has at least two entries.
 */
package com.garvato.core.media;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DeviceStateUtil;

import java.util.ArrayList;
import java.util.List;

public class BroadCastGroupInfo {
    public int lineId;
    public List<BroadCastConfigInfo> landscapeConfigs = new ArrayList<>();
    public List<BroadCastConfigInfo> verticalConfigs = new ArrayList<>();

    /**
     * Returns the first match, so an id present in both lists resolves to the landscape entry.
     * Null or empty lists are skipped, and no match throws BroadCastNotFoundException instead of
     * returning null.
     */
    public BroadCastConfigInfo getBroadCastById(int broadCastId) throws BroadCastNotFoundException {
        if (landscapeConfigs != null && landscapeConfigs.size() > 0) {
            for (BroadCastConfigInfo broadcast : landscapeConfigs) {
                if (broadcast.broadCastId == broadCastId) {
                    return broadcast;
                }
            }
        }
        if (verticalConfigs != null && verticalConfigs.size() > 0) {
            for (BroadCastConfigInfo broadcast : verticalConfigs) {
                if (broadcast.broadCastId == broadCastId) {
                    return broadcast;
                }
            }
        }
        throw new BroadCastNotFoundException();
    }

    /**
     * Both lists must be non-null here. The entry index is chosen inside getFirstBroadCastId, and
     * 0 means both lists are empty.
     */
    public int getBroadCastIdByOrientation(boolean isLandscape) {
        if (isLandscape) {
            if (landscapeConfigs.size() > 0) {
                if (landscapeConfigs.size() >= 2 && DeviceStateUtil.isPreferredDevice(AppConfig.getInstance().getAppContext())) {
                    return getFirstBroadCastId(landscapeConfigs);
                }
                return getFirstBroadCastId(landscapeConfigs);
            } else if (verticalConfigs.size() > 0) {
                    return getFirstBroadCastId(verticalConfigs);
                }
        } else if (verticalConfigs.size() > 0) {
                return getFirstBroadCastId(verticalConfigs);
            } else if (landscapeConfigs.size() > 0) {
                return getFirstBroadCastId(landscapeConfigs);
            }

        return 0;
    }

    /**
     * Returns the field list itself, so changes made by the caller affect this group. When both
     * lists are empty it returns the empty list for the requested orientation.
     */
    public List<BroadCastConfigInfo> getConfigsByOrientation(boolean isLandscape) {
        if (isLandscape) {
            if (landscapeConfigs.size() > 0) {
                return landscapeConfigs;
            } else if (verticalConfigs.size() > 0) {
                return verticalConfigs;
            }
        } else if (verticalConfigs.size() > 0) {
                return verticalConfigs;
            } else if (landscapeConfigs.size() > 0) {
                return landscapeConfigs;
            }
        return isLandscape? landscapeConfigs : verticalConfigs;
    }


    /**
     * For example, ids [10, 20] give 20 on a preferred device and 10 otherwise, [10] gives 10, and
     * an empty list gives 0.
     */
    public int getFirstBroadCastId(List<BroadCastConfigInfo> broadCastList) {
        int broadCastId = 0;
        if (broadCastList.size() >= 2 && DeviceStateUtil.isPreferredDevice(AppConfig.getInstance().getAppContext())) {
            broadCastId = broadCastList.get(1).broadCastId;
        } else if (broadCastList.size() > 0) {
            broadCastId = broadCastList.get(0).broadCastId;
        }
        return broadCastId;
    }

    @Override
    public String toString() {
        return "BroadCastGroupInfo{" +
                "lineId=" + lineId +
                ", landscapeConfigs=" + landscapeConfigs +
                ", verticalConfigs=" + verticalConfigs +
                '}';
    }
}
