/*
 * Keeps the song-choose tail list in one lazily created instance and reports whether any entry
 * matches the current channel and has not expired.
 */
package com.yy.mobile.ui.publicchat;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SongChooseTailManager {
    private static volatile SongChooseTailManager instance;

    /**
     * Double-checked locking on the class, together with the volatile field, creates the instance
     * only once even when the first calls arrive at the same time.
     */
    public static SongChooseTailManager getInstance() {
        if (instance == null) {
            synchronized (SongChooseTailManager.class) {
                if (instance == null)
                    instance = new SongChooseTailManager();
            }
        }
        return instance;
    }

    private SongChooseTailManager() {
    }

    private void init() {

    }

    private List<Map<String, String>> tailList = new ArrayList<Map<String, String>>();

    public List<Map<String, String>> getTailList() {
        return tailList;
    }

    /**
     * Stores the given list reference itself, so later changes made by the caller show through
     * getTailList and hasActiveTail.
     */
    public void setTailList(List<Map<String, String>> list) {
        tailList = list;
        Logger2.info(this, "setSongChooseTailList list" + tailList);
    }

    /**
     * Each entry needs sid, ssid and expireTime strings. An entry is active when its sid and ssid
     * equal the current channel's top and sub ids as decimal strings and its expireTime, compared
     * as epoch milliseconds, is later than now.
     */
    public boolean hasActiveTail() {
        long now = System.currentTimeMillis();
        if (!tailList.isEmpty()) {
            for (Map<String, String> tail : tailList) {
                String psid = tail.get("sid");
                String pssid = tail.get("ssid");
                String timestamp = tail.get("expireTime");
                long expireTime = StringUtil.parseLong(timestamp);
                String sid = String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topASid);
                String ssid = String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid);
                Logger2.info(this, "psid = " + psid + ",sid = " + sid + ",pssid = " + pssid + ",ssid =" + ssid + ",uid = " + LoginUtil.getUid());
                if (psid.equals(sid) && pssid.equals(ssid) && expireTime > now) {
                    return true;
                }
            }
        }
        return false;
    }
}
