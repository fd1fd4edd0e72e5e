/*
 * Holds one user's team and group attributes and fills them from server responses whose data
 * arrives as a string-to-string map. Both response paths end in copyFromMap, which reads each
 * known key, parses the numeric ones and writes an empty string or zero for any key that is
 * absent. The TeamInfoRsp path also takes isTeammate from the response, while the UidGroupInfoRsp
 * path may take uid from a separate map. maxNum and uType are filled only from the map, so the
 * field-by-field constructor leaves them at zero.
 */
package com.garvato.core.paosao;

import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;

import java.util.Map;

/**
 * 用户所在团队的数据
 */
public class UserTuanInfo {

    public long uid;
    public String teamName;
    public long teamId;
    public String medalUrl;
    public int isTeammate;

    public long groupId;
    public int level;
    public int finishHeart;
    public int dOpen;
    public int dType;
    public int maxNum;
    public int uType;

    public UserTuanInfo(long uid, String teamName, long teamId, String medalUrl, int isTeammate, long groupId, int level
            , int finishHeart, int dOpen, int dType) {
        this.uid = uid;
        this.teamName = teamName;
        this.teamId = teamId;
        this.medalUrl = medalUrl;
        this.isTeammate = isTeammate;
        this.groupId = groupId;
        this.level = level;
        this.finishHeart = finishHeart;
        this.dOpen = dOpen;
        this.dType = dType;
    }

    /**
     * Leaves every field at its Java default when the response is null or its data map is empty,
     * so isTeammate is not read in that case either.
     */
    public UserTuanInfo(PaoSaoProtocol.TeamInfoRsp tempT) {
        if (tempT == null || StringUtils.isEmpty(tempT.data)) {
            return;
        }
        copyFromTeamInfo(tempT);
    }

    public void copyFromTeamInfo(PaoSaoProtocol.TeamInfoRsp tempT) {
        if (tempT == null) {
            return;
        }
        // Set before the map is checked, so isTeammate changes even when copyFromMap then finds
        // the map empty and returns.
        this.isTeammate = tempT.isTeammate.intValue();
        copyFromMap(tempT.data);
    }

    public void copyFromUidGroupInfo(PaoSaoProtocol.UidGroupInfoRsp tempT) {
        if (tempT == null || StringUtils.isEmpty(tempT.data)) {
            return;
        }
        // The uid comes from uidInfo, not from data; a uid that fails to parse is logged, the old
        // uid is kept and the team map is still copied.
        if (!StringUtils.isEmpty(tempT.uidInfo)) {
            if (tempT.uidInfo.containsKey("uid")) {
                try {
                    this.uid = Long.valueOf(tempT.uidInfo.get("uid"));
                } catch (Throwable tr) {
                    Logger2.error("updateData"
                            , "PQueryUserUidGroupInfoRsp error=" + tr.getMessage());
                }
            }
        }
        copyFromMap(tempT.data);
    }

    /**
     * Each key present overwrites its field and each absent key resets it, so a map holding only
     * t_name sets every number back to 0. One try covers all steps: if t_level holds "abc", the
     * name, id, medal and group fields are already updated, but level and every field after it
     * keep their earlier values and the error is only logged.
     */
    private void copyFromMap(Map<String, String> map) {
        try {
            if (StringUtils.isEmpty(map)) {
                return;
            }
            if (map.containsKey("t_name")) {
                this.teamName = map.get("t_name");
            } else {
                this.teamName = "";
            }
            if (map.containsKey("t_id")) {
                this.teamId = Long.valueOf(map.get("t_id"));
            } else {
                this.teamId = 0;
            }
            if (map.containsKey("t_medal_url")) {
                this.medalUrl = map.get("t_medal_url");
            } else {
                this.medalUrl = "";
            }
            if (map.containsKey("g_id")) {
                this.groupId = Long.valueOf(map.get("g_id"));
            } else {
                this.groupId = 0;
            }
            if (map.containsKey("t_level")) {
                this.level = Integer.valueOf(map.get("t_level"));
            } else {
                this.level = 0;
            }
            if (map.containsKey("t_finish_heart")) {
                this.finishHeart = Integer.valueOf(map.get("t_finish_heart"));
            } else {
                this.finishHeart = 0;
            }
            if (map.containsKey("d_open")) {
                this.dOpen = Integer.valueOf(map.get("d_open"));
            } else {
                this.dOpen = 0;
            }
            if (map.containsKey("d_type")) {
                this.dType = Integer.valueOf(map.get("d_type"));
            } else {
                this.dType = 0;
            }
            if (map.containsKey("t_max_num")) {
                this.maxNum = Integer.valueOf(map.get("t_max_num"));
            } else {
                this.maxNum = 0;
            }
            if (map.containsKey("u_type")) {
                this.uType = Integer.valueOf(map.get("u_type"));
            } else {
                this.uType = 0;
            }
        } catch (Throwable tr) {
            Logger2.error("UserTuanInfo"
                    , "error=" + tr.getMessage());
        }
    }

    /**
     * Leaves numbers at 0 and strings at null, unlike copyFromMap, which writes "" for absent
     * strings.
     */
    public UserTuanInfo() {
    }

    /**
     * Labels use the data map's wire keys rather than field names, so a logged object can be
     * compared key by key with a raw response.
     */
    @Override
    public String toString() {
        return "UserTuanInfo{" +
                "uid=" + uid +
                ", t_name='" + teamName + '\'' +
                ", t_id=" + teamId +
                ", t_medal_url='" + medalUrl + '\'' +
                ", is_teammate=" + isTeammate +
                ", g_id=" + groupId +
                ", t_level=" + level +
                ", t_finish_heart=" + finishHeart +
                ", d_open=" + dOpen +
                ", d_type=" + dType +
                ", t_max_num=" + maxNum +
                ", u_type=" + uType +
                "}";
    }
}
