package com.garvato.core.noble;

import com.garvato.core.UrlSettings;
import com.garvato.core.channel.audience.SuperSeatInfo;
import com.yy.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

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
        public String identity;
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
        public static int tempNobleLevel;
        public static int state;
        public static String expireTime = "";
        public static String saveTime = "";
        public static int notifyType;
        public static int warnExp;
        public static long noticeUid;
        public static long noticeLevel;
        public static int nobleInfoType;
    }

    /** The user's growth card; replaced by each card of his that NobleCore receives. */
    public static NobleGrowthInfo growthInfo = new NobleGrowthInfo();
    /** Own level-ups in this sub channel, others' level-ups, and others' top-level notices. */
    public static Queue<NobleGrowthInfo> levelUpQueue = new LinkedList<NobleGrowthInfo>();
    public static Queue<NobleGrowthInfo> growthQueue = new LinkedList<NobleGrowthInfo>();
    public static Queue<NobleGrowthInfo> tempGrowthQueue = new LinkedList<NobleGrowthInfo>();
    /** The user's own top-level notices. */
    public static List<NobleGrowthInfo> growthInfos = new ArrayList<NobleGrowthInfo>();
    public static List<NobelCardHonour> honours = new ArrayList<NobelCardHonour>();
    public static List<SuperSeatInfo> superSeats = new ArrayList<SuperSeatInfo>();
    /** Nobles entering the channel, the user's own first. */
    public static LinkedList<NobleVipEnterChannelInfo> vipEnterQueue = new LinkedList<NobleVipEnterChannelInfo>();
    public static NobleProtocol.PMobNobelActFlastLightRsp flastLightRsp;

    /** A growth card: the card's numbers and its extras, each extra under its own name. */
    public static class NobleGrowthInfo {
        public long uid;
        public int level;
        public long countdownSeconds;
        public long growthSeconds;
        public String nick = "";
        public String nobleName = "";
        public int nobleType;
        public int levelNumber;
        public long growthLevel;
        public long growthValue;
        public long growthTotal;
        public String points = "";
        public long remainingTime;
        public int upgradeFlag;
        public long upgradeType;
        public long duration;
        public String time = "";
        public String imageUri = "";
        public String logoUrl = "";
        public String superIconUrl = "";
        public boolean isSuper;
        public String gender = "";
        public String sexFlag = "";
        public String jifen = "";
        public long honourPoints;
        public long honourRank;
        /** The expiry notice of the card: 1 the noble runs out, 2 and 3 the renewal rebate, 4 coupons run out. */
        public int expireStatus;
        public int rebatePercent;
        public int couponCount;
        public int remainingDays;
        /** Red diamond coupons given for a renewal on the last day. */
        public int renewReward;
        /** The honour task of the card: the value the level starts at, the user's value, the next level's value. */
        public long baseValue;
        public long currentValue;
        public long nextValue;
        /** How many task tips wait; specialFlag 1 when the noble reached the top (isFengDingUp). */
        public int tipCount;
        public int specialFlag;

        public NobleGrowthInfo() {
        }

        public NobleGrowthInfo(NobleProtocol.PMobNobelGrowupCardRsp rsp) {
            Map<String, String> extras = rsp.extras;
            uid = rsp.uid.longValue();
            level = rsp.type.intValue();
            countdownSeconds = rsp.countdown.longValue();
            growthSeconds = rsp.growth.longValue();
            nick = extras.get("nick");
            nobleName = extras.get("nobleName");
            nobleType = StringUtil.safeParseInt(extras.get("nobleType"));
            levelNumber = StringUtil.safeParseInt(extras.get("levelNumber"));
            growthLevel = StringUtil.safeParseLong(extras.get("growthLevel"));
            growthValue = StringUtil.safeParseLong(extras.get("growthValue"));
            growthTotal = StringUtil.safeParseLong(extras.get("growthTotal"));
            points = extras.get("points");
            remainingTime = StringUtil.safeParseLong(extras.get("remainingTime"));
            upgradeFlag = StringUtil.safeParseInt(extras.get("upgradeFlag"));
            upgradeType = StringUtil.safeParseLong(extras.get("upgradeType"));
            duration = StringUtil.safeParseLong(extras.get("duration"));
            time = extras.get("time");
            imageUri = extras.get("imageUri");
            logoUrl = extras.get("logoUrl");
            superIconUrl = extras.get("superIconUrl");
            isSuper = "1".equals(extras.get("isSuper"));
            gender = extras.get("gender");
            sexFlag = extras.get("sexFlag");
            jifen = extras.get("jifen");
            expireStatus = StringUtil.safeParseInt(extras.get("expireStatus"));
            rebatePercent = StringUtil.safeParseInt(extras.get("rebatePercent"));
            couponCount = StringUtil.safeParseInt(extras.get("voucherNum"));
            remainingDays = StringUtil.safeParseInt(extras.get("remainingDays"));
            renewReward = StringUtil.safeParseInt(extras.get("renewReward"));
            baseValue = StringUtil.safeParseLong(extras.get("baseValue"));
            currentValue = StringUtil.safeParseLong(extras.get("currentValue"));
            nextValue = StringUtil.safeParseLong(extras.get("nextValue"));
            tipCount = StringUtil.safeParseInt(extras.get("tipCount"));
            specialFlag = StringUtil.safeParseInt(extras.get("isFengDingUp"));
        }

        public void reset() {
            uid = 0;
            level = 0;
            countdownSeconds = 0;
            growthSeconds = 0;
            nick = "";
            honourPoints = 0;
            honourRank = 0;
        }
    }

    /** A change of the user's honour (NobleProtocol.PMobNobelCardHonour). */
    public static class NobelCardHonour {
        public long uid;
        public int type;
        public long points;
        public long rank;
        public Map<String, String> extInfo;

        public NobelCardHonour(NobleProtocol.PMobNobelCardHonour honour) {
            uid = honour.uid.longValue();
            type = honour.type.intValue();
            points = honour.points.longValue();
            rank = honour.rank.longValue();
            extInfo = honour.extInfo;
        }
    }

    /** A noble entering the channel; shown for duration ms. */
    public static class NobleVipEnterChannelInfo {
        public long uid;
        public int grade;
        public String nick;
        public String jifen;
        public int showInChn;
        public long duration;
    }

    /** A noble sold through the seller (saleUid), with the seller's commission. */
    public static class SaleNobelCommissionWarn {
        public long saleUid;
        public long uid;
        public int nobelLevel;
        public String nick;
        public long commision;
        public String time;

        public SaleNobelCommissionWarn() {
        }

        public SaleNobelCommissionWarn(NobleProtocol.PMobileSaleNobelCommissionWarn warn) {
            saleUid = warn.saleUid.longValue();
            uid = warn.uid.longValue();
            nobelLevel = StringUtil.safeParseInt(warn.info.get("nobelLevel"));
            nick = warn.info.get("nick");
            commision = StringUtil.safeParseLong(warn.info.get("commision"));
            time = warn.info.get("time");
        }
    }

    /** A noble bought in the channel, waiting in the noble queue. */
    public static class BuyNobleBcInfo {
        public long uid;
        public int type;
        public String nick;
        public int level;
    }

    /** Web pages of the live shop (full and landscape panel), the diamond shop and the week tasks. */
    public static final String BUSINESS_URL = UrlSettings.DATA_BASE_URL + "/web/business/index";
    public static final String BUSINESS_LANDSCAPE_URL = UrlSettings.DATA_BASE_URL + "/web/business/landscape";
    public static final String DIAMOND_SHOP_URL = UrlSettings.DATA_BASE_URL + "/web/task/diamond_shop";
    public static final String WEEK_TASK_URL = UrlSettings.DATA_BASE_URL + "/web/task/week_task";

    /** The week star page; the caller appends the anchor as its query. */
    public static String getWeekStarUrl() {
        return UrlSettings.DATA_BASE_URL + "/web/weekstar/index";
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

    /** The noble cores bring the identity the user shows in line with his noble state whenever they change it. */
    public static void updateCurrent() {
        current.level = UserNobleInfo.level;
        current.nobleLevel = UserNobleInfo.level;
        current.isNoble = UserNobleInfo.level > 0 && UserNobleInfo.state == 1;
    }

    public static boolean isNoble() {
        return UserNobleInfo.nobleType > 0;
    }

    /** True while the user's noble time counts down (the growth card's type is not 0 and time is left). */
    public static boolean isNobleActive() {
        return growthInfo != null && resolveState(growthInfo.level, growthInfo.countdownSeconds, growthInfo.growthSeconds);
    }

    /** A noble of that type is active while its countdown runs; with the countdown over it is only growing. */
    public static boolean resolveState(int type, long countdown, long growth) {
        return type != 0 && countdown > 0;
    }

    /** Moves what waits in source behind what waits in target. */
    public static void initQueues(Queue<NobleGrowthInfo> target, Queue<NobleGrowthInfo> source) {
        target.addAll(source);
        source.clear();
    }

    public static String levelName(int level) {
        return NobleUtil.getNobleName(level);
    }

    public static boolean isNobleHidden() {
        return UserNobleInfo.state == STATE_HIDDEN;
    }

    public static boolean isExpired() {
        return UserNobleInfo.state == STATE_EXPIRED;
    }

    /** The notice of a noble that has run out. */
    public static String getExpireTip() {
        return "已过期";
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
