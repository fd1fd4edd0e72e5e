/*
 * Holds process-wide turntable state as statics: the last seen entry config version and one shared
 * TurnTableEntryInfo, which entry replies merge into and account events clear.
 */
package com.yy.mobile.ui.turntable.core;

import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.util.log.Logger;

import java.util.Map;

public class TurnTableManager {

    public final static String RULE_URL = "https://m.app.example/act/carousel/rule.html?tabId=1";
    public final static String LOTTERY_URL = "https://m.app.example/act/lottery/lottery_mobile_v3.html";

    public static String frontVersion = "0";
    public static TurnTableEntryInfo entryInfo = new TurnTableEntryInfo();

    public  static String buildLotteryUrl(String pi, String cid) {
        // pi and cid are appended as raw query values, so pi "1" and cid "2" add ?piUid=1&chId=2
        // to the lottery address.
        return LOTTERY_URL + "?piUid=" + pi + "&chId=" + cid;
    }

    public static void updateEntryInfo(Map<String, String> extendInfo) {
        if (extendInfo == null) {
            Logger.warn("TurnTableManager", "extendinfo is null", new Object[0]);
        } else {
            String tempVersion = extendInfo.get("cfg_version");
            Logger.info("TurnTableManager", "tempVersion" + tempVersion, new Object[0]);

            // A missing or unchanged cfg_version only refreshes the free-lottery fields. A new
            // version, such as "3" after "0", replaces frontVersion and rebuilds entryInfo from
            // scratch.
            if (tempVersion == null || tempVersion.equals(frontVersion)) {
                TurnTableEntryInfo.updateFreeLottery(extendInfo, entryInfo);
            } else {
//                Not the same as the existing value
                frontVersion = tempVersion;
                TurnTableEntryInfo.clear(entryInfo);
                TurnTableEntryInfo.parseEntryInfo(extendInfo, entryInfo);
            }
            if (!Logger.isDebugLogDisabled()) {
                Logger.debug("TurnTableManager", "mTurnTableEntryInfo=" + entryInfo.toString(), new Object[0]);
            }
        }
    }

    public  static void clearAccountInfo() {
        TurnTableEntryInfo.clearAccountInfo(entryInfo);
    }
}
