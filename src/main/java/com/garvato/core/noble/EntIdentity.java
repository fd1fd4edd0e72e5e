package com.garvato.core.noble;

import com.garvato.core.UrlSettings;

/**
 * The logged-in user's noble identity, kept by the noble cores from the server's notices, and the
 * noble web pages.
 */
public class EntIdentity {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_EXPIRED = 2;

    /** The picture shown with the user's noble identity. */
    public static String imageUri;
    /** The page of the user's active flash light. */
    public static String uri;
    public static UserInfo userInfo = new UserInfo();
    public static Identity current = new Identity();

    /** The user as the noble notices describe him. */
    public static class UserInfo {
        public String sex = "";
    }

    /** The identity the user shows now. */
    public static class Identity {
        public int identity;
        public int nobleLevel;
        public int level;
        public boolean isNoble;
    }

    /** The user's noble state; state is STATE_NORMAL, STATE_HIDDEN or STATE_EXPIRED. */
    public static class UserNobleInfo {
        public static long uid;
        public static int level;
        public static String nick = "";
        public static int nobleType;
        public static int actNobleType;
        public static int nobleLevel;
        public static int state;
        public static String expireTime = "";
        public static String saveTime = "";
        public static int notifyType;
        public static int warnExp;
        public static long noticeUid;
        public static int noticeLevel;
        public static int nobleInfoType;
    }

    /** A noble bought in the channel, waiting in the noble queue. */
    public static class BuyNobleBcInfo {
        public long uid;
        public int type;
        public String nick;
        public int level;
    }

    /** The noble web pages. */
    public enum WebEntry {
        channelNobleOpen,
        channelNobleRecharge,
        channelTrueLoveOpen,
        channelTrueLoveRecharge,
        lamp_web,
        moreItemNobleGrowup,
        noble_center,
        open_noble,
        star_task_web,
        task_list_web,
        true_love_person_fans_web,
        truelove_introduce,
        ture_love_new_web,
        week_task_reward_web
    }

    public static boolean isNoble() {
        return UserNobleInfo.nobleType > 0;
    }

    public static boolean isNobleHidden() {
        return UserNobleInfo.state == STATE_HIDDEN;
    }

    public static boolean isExpired() {
        return UserNobleInfo.state == STATE_EXPIRED;
    }

    /** True while the user has no noble identity at all. */
    public static boolean isIdentityEmpty() {
        return UserNobleInfo.nobleType <= 0 && UserNobleInfo.actNobleType <= 0;
    }

    /**
     * The address of a noble web page; the parameters (such as the anchor, the channel and the user)
     * follow as p0, p1 ... in the order given.
     */
    public static String buildWebUrl(WebEntry entry, Object... params) {
        StringBuilder url = new StringBuilder(UrlSettings.DATA_BASE_URL).append("/web/noble/").append(entry.name());
        for (int i = 0; i < params.length; i++) {
            url.append(i == 0 ? '?' : '&').append('p').append(i).append('=').append(params[i]);
        }
        return url.toString();
    }
}
