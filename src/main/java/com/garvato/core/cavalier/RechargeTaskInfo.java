/*
 * Holds one user's recharge task state, with a list of reward levels that can be filled from a
 * comma-separated string, trimmed one level at a time, and checked for anything left to claim.
 */
package com.garvato.core.cavalier;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtil;

import java.util.ArrayList;

@DontProguardClass
public class RechargeTaskInfo {
    public String drawAward = "";
    public boolean exists;
    public boolean fullLevel;
    public float growValue;
    public boolean isdraw;
    public boolean isnoble;
    public int ispromote;
    public int isshow;
    public int level;
    public int maxLevel;
    public String msg = "";
    public int result;
    public ArrayList<Integer> rewardLevels = new ArrayList();
    public String arawd = "";
    public long uid;
    public boolean upgrade;
    public float upgradeValue;
    public float value;

    /**
     * Appends one entry per comma-separated piece without clearing first, so calling twice
     * duplicates levels; for example "3,5" adds 3 and 5, while null or blank input changes
     * nothing. Each piece goes through StringUtil.safeParseInt.
     */
    public void paseDrawAward(String daward) {
        if (daward != null && daward.trim().length() > 0) {
            String[] tmp = daward.split(",");
            if (tmp != null && tmp.length > 0) {
                for (String item : tmp) {
                    this.rewardLevels.add(Integer.valueOf(StringUtil.safeParseInt(item)));
                }
            }
        }
    }

    /**
     * Removes only the first entry equal to level; returning right after the removal means the
     * shifted indices never matter, and an absent level leaves the list unchanged.
     */
    public void delDrawAward(int level) {
        int len = this.rewardLevels.size();
        for (int i = 0; i < len; i++) {
            if (this.rewardLevels.get(i).intValue() == level) {
                this.rewardLevels.remove(i);
                return;
            }
        }
    }

    /**
     * True when isdraw is set and levels remain, or when fullLevel is set and ispromote is 0;
     * otherwise false.
     */
    public boolean hasReward() {
        if (this.isdraw && !this.rewardLevels.isEmpty()) {
            return true;
        }
        if (this.fullLevel && this.ispromote == 0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "CavalierInfo{, uid=" + this.uid + ", result=" + this.result + ", msg=" + this.msg + ", value=" + this.value + ", exists=" + this.exists + ", leve=" + this.level + ", isdraw=" + this.isdraw + ", upgrade=" + this.upgrade + ", isshow=" + this.isshow + ", ispromote=" + this.ispromote + ", fullLevel=" + this.fullLevel + ", upgradeValue=" + this.upgradeValue + ", arawd=" + this.arawd + ", isDraw=" + this.isdraw + ", drawAward=" + this.drawAward + ", rewardLevels=" + this.rewardLevels + ", isnoble=" + this.isnoble + '}';
    }
}
