/*
 * Holds the turntable entry state decoded from a signalling map of string keys and values: scalar
 * settings, first-recharge coupon counters, page configs split by cost type, and gift entries.
 * parseEntryInfo builds it, parsing each "page_cfg_*" and "giftlist*" value through
 * ParseStringToObject.setFileValue and sorting the results by key. updateFreeLottery later
 * refreshes the scalars and the free-lottery data of configs already present. clearAccountInfo
 * drops per-account data but keeps the configs, and clear empties the configs themselves. PageCfg
 * and GiftCfg are filled by reflection, so their field names must match the names inside the
 * values.
 */
package com.yy.mobile.ui.turntable.info;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * 对进入信息的封装类
 * 
 */
@DontProguardClass
public class TurnTableEntryInfo {

    public static final int DIAMOND_TYPE = 20;

    /**
     * A PageCfg whose cost_type equals this value goes to lotteryCfgs; any other cost_type sends
     * it to pageCfgs.
     */
    public static final int LOTTERY_TYPE = 10;
    public int status;
    public String icon_src;
    public int icon_size;
    public String zip_url;
    public String zip_secret;
    public String bannerurl;
    public String out_name;
    public String out_url;
    public String out_icon;
    public float web_page_ration;
    public int first_lottery;

    public int fast_times;
    public int money_num;

    public int coupon_qty;
    public int fc_got_coupon;
    public int fc_coupon_can_get;
    public int fc_tomorrow_coupon;
    public int fc_lastday;
    // 转盘内容
    public ArrayList<PageCfg> pageCfgs;
    /**
     * Configs with cost_type LOTTERY_TYPE, kept apart from pageCfgs and sorted by key in the same
     * way.
     */
    public ArrayList<PageCfg> lotteryCfgs;
    // 可中个体信息
    public ArrayList<GiftCfg> gifts;

    /**
     * True only when the last parse or update saw all three of fc_got_coupon, fc_coupon_can_get
     * and fc_tomorrow_coupon; fc_lastday is read in that case but is not required.
     */
    public boolean hasFirstRecharge;

    /**
     * Strings start empty and lists start empty, so readers can use them before any parse; the
     * parsers may later set strings to null when their keys are absent.
     */
    public TurnTableEntryInfo() {
        status = 0;
        icon_src = "";
        icon_size = 0;
        zip_url = "";
        zip_secret = "";
        bannerurl = "";
        out_name = "";
        out_url = "";
        out_icon = "";
        web_page_ration = 0;
        first_lottery = 0;
        fast_times = 0;
        money_num = 0;
        pageCfgs = new ArrayList<PageCfg>();
        lotteryCfgs = new ArrayList<PageCfg>();
        gifts = new ArrayList<GiftCfg>();
        filePath = "";
        coupon_qty = 0;
        fc_got_coupon = 0;
        fc_coupon_can_get = 0;
        fc_tomorrow_coupon = 0;
        fc_lastday = 0;
    }

    /**
     * One turntable page config, filled from a "page_cfg_*" value such as
     * "cost=100,times=1,cost_type=10". Only its int, long and String fields can be set by the
     * reflective parser, and key is overwritten with the map key afterwards.
     */
    @DontProguardClass
    public static class PageCfg {
        public String key;
        public String backupground;
        public String pos1;
        public String pos2;
        public String pos3;
        public String pos4;
        public String pos5;
        public String pos6;
        public String pos7;
        public String pos8;
        public String tip1;
        public String tip2;
        public String tip3;
        public String tip4;
        public String tip5;
        public String tip6;
        public String tip7;
        public String tip8;
        public String turntable;
        public long cost;
        public int times;
        public int cost_type;
        /**
         * Attached from the matching "free_lottery_*" entry; stays null while that entry is
         * missing or blank.
         */
        public TurnTableFreeLottery freeLottery;

        public PageCfg() {
            key = "";
            backupground = "";
            pos1 = "";
            pos2 = "";
            pos3 = "";
            pos4 = "";
            pos5 = "";
            pos6 = "";
            pos7 = "";
            pos8 = "";
            tip1 = "";
            tip2 = "";
            tip3 = "";
            tip4 = "";
            tip5 = "";
            tip6 = "";
            tip7 = "";
            tip8 = "";
            turntable = "";
        }

        @Override
        public String toString() {
            return "PageCfg={" + "cost=" + cost + "key=" + key + "times=" + times + "backupground=" + backupground + "pos1=" + pos1 + "pos2="
                    + pos2 + "pos3=" + pos3 + "pos4=" + pos4 + "pos5=" + pos5 + "pos6=" + pos6 + "pos7=" + pos7 + "pos8=" + pos8 + "tip1=" + tip1
                    + "tip2=" + tip2 + "tip3=" + tip3 + "tip4=" + tip4 + "tip5=" + tip5 + "tip6=" + tip6 + "tip7=" + tip7 + "tip8=" + tip8
                    + "turntable=" + turntable + "cost_type=" + cost_type + "freeLottery=" + (freeLottery != null ? freeLottery.toString() : freeLottery) + '}';
        }
    }

    /**
     * 转盘中的某个物品
     * 
     */
    @DontProguardClass
    public static class GiftCfg {
        /**
         * Set to the map key after parsing, which overrides any key pair inside the value, and
         * used as the sort key for gifts.
         */
        public String key;
        public int id;
        public int type;
        public String icon;
        public String name;
        public String treasure_box_url;
        public int fragment_target;
        public int fragment_num;
        public int grade;
        /**
         * num and playAnim are reset by clearAccountInfo; playAnim is a boolean, so the reflective
         * parser never sets it from the value string.
         */
        public int num;
        public boolean playAnim;
        public String sponsor;
        public String tips;

        public GiftCfg() {
            key = "";
            icon = "";
            name = "";
            treasure_box_url = "";
            sponsor = "";
            tips = "";
            playAnim = false;
        }

        @Override
        public String toString() {
            return "GiftCfg={" + "id=" + id + "key=" + key + "icon=" + icon + "type=" + type + "name=" + name + "treasure_box_url=" + treasure_box_url
                    + "fragment_target=" + fragment_target + "fragment_num=" + fragment_num + "grade=" + grade + "num=" + num + "sponsor=" + sponsor
                    + "tips=" + tips + '}';
        }
    }

    /**
     * 解析信令包填充自身 静态函数
     * 
     * @param extendInfo
     * @param info
     */
    public static void parseEntryInfo(Map<String, String> extendInfo, final TurnTableEntryInfo info) {

        // A null map or target leaves everything untouched; the debug line is written only when
        // the log level allows debug output.
        if ((null == extendInfo) || (null == info)) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("TurnTable", "extendinfo or info is null");
            }
            return;
        }

        info.status = StringUtil.safeParseInt(extendInfo.get("status"));
        // String fields take the map value as is, so a missing key sets them to null rather than
        // the constructor's empty string.
        info.icon_src = extendInfo.get("icon_src");
        info.icon_size = StringUtil.safeParseInt(extendInfo.get("icon_size"));
        info.zip_url = extendInfo.get("zip_url");
        info.zip_secret = extendInfo.get("zip_secret");
        info.bannerurl = extendInfo.get("bannerurl");
        info.out_name = extendInfo.get("out_name");
        info.out_url = extendInfo.get("out_url");
        info.out_icon = extendInfo.get("out_icon");
        info.web_page_ration = StringUtil.toFloat(extendInfo.get("web_page_ration"));
        info.first_lottery = StringUtil.safeParseInt(extendInfo.get("first_lottery"));
        info.fast_times = StringUtil.safeParseInt(extendInfo.get("fast_times"));
        info.money_num = StringUtil.safeParseInt(extendInfo.get("money_num"));

        // 金券相关的内容
        info.coupon_qty = StringUtil.safeParseInt(extendInfo.get("coupon_qty"));
        // The coupon block needs all three keys; otherwise hasFirstRecharge is false and the fc_*
        // fields keep whatever they held before.
        if (extendInfo.containsKey("fc_got_coupon") && extendInfo.containsKey("fc_coupon_can_get") && extendInfo.containsKey("fc_tomorrow_coupon")) {
            info.hasFirstRecharge = true;

            info.fc_got_coupon = StringUtil.safeParseInt(extendInfo.get("fc_got_coupon"));
            info.fc_coupon_can_get = StringUtil.safeParseInt(extendInfo.get("fc_coupon_can_get"));
            info.fc_tomorrow_coupon = StringUtil.safeParseInt(extendInfo.get("fc_tomorrow_coupon"));
            info.fc_lastday = StringUtil.safeParseInt(extendInfo.get("fc_lastday"));
        } else {
            info.hasFirstRecharge = false;
        }

        // Entries are appended to the existing lists rather than replacing them; clear empties the
        // lists.
        Set<String> keySet = extendInfo.keySet();
        if (null != keySet) {
            for (String key : keySet) {
                if (null == key) {
                    continue;
                }
                String value;

                // Every key beginning with "giftlist" becomes one GiftCfg; blank values and the
                // literal text "null" are skipped.
                if (key.startsWith("giftlist")) {
                    value = extendInfo.get(key);
                    if ((null == value) || "".equals(value) || "null".equals(value)) {
                        continue;
                    }

                    GiftCfg giftCfg = new GiftCfg();
                    ParseStringToObject.setFileValue(giftCfg, value);
                    giftCfg.key = key;
                    info.gifts.add(giftCfg);
                } else if (key.startsWith("page_cfg_")) {
                    value = extendInfo.get(key);
                    if ((null == value) || "".equals(value) || "null".equals(value)) {
                        continue;
                    }

                    PageCfg pageCfg = new PageCfg();
                    ParseStringToObject.setFileValue(pageCfg, value);
                    pageCfg.key = key;
                    // Example: "page_cfg_2" with value "cost_type=10,cost=50" lands in
                    // lotteryCfgs, while cost_type 0 or any other number lands in pageCfgs.
                    if (pageCfg.cost_type == LOTTERY_TYPE) {
                        info.lotteryCfgs.add(pageCfg);
                    } else {
                        info.pageCfgs.add(pageCfg);
                    }

                    // The free-lottery key is derived from the config key, e.g. "page_cfg_2"
                    // becomes "free_lottery_2"; replace acts on every occurrence of the text.
                    String freeLottrey = key.replace("page_cfg", "free_lottery");
                    value = extendInfo.get(freeLottrey);
                    // The config has already been added at this point, so one without a
                    // free-lottery entry is kept with freeLottery null.
                    if ((null == value) || "".equals(value) || "null".equals(value)) {
                        continue;
                    }

                    TurnTableFreeLottery freeLotteryInfo = new TurnTableFreeLottery();
                    ParseStringToObject.setFileValue(freeLotteryInfo, value);
                    freeLotteryInfo.key = freeLottrey;
                    pageCfg.freeLottery = freeLotteryInfo;
                }
            }

            // Keys compare as plain strings, so "page_cfg_10" sorts before "page_cfg_2"; keys are
            // never null here because each one comes from a checked map key.
            if (!info.pageCfgs.isEmpty()) {
                Collections.sort(info.pageCfgs, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return comparePageCfgKeys((PageCfg) lhs, (PageCfg) rhs);
                    }

                    public int comparePageCfgKeys(PageCfg lhs, PageCfg rhs) {
                        return lhs.key.compareTo(rhs.key);
                    }
                });
            }

            if (!info.lotteryCfgs.isEmpty()) {
                Collections.sort(info.lotteryCfgs, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareLotteryCfgKeys((PageCfg) lhs, (PageCfg) rhs);
                    }

                    public int compareLotteryCfgKeys(PageCfg lhs, PageCfg rhs) {
                        return lhs.key.compareTo(rhs.key);
                    }
                });
            }

            // Gift order follows the key strings the same way, e.g. "giftlist1", "giftlist10",
            // "giftlist2".
            if (!info.gifts.isEmpty()) {
                Collections.sort(info.gifts, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareGiftCfgKeys((GiftCfg) lhs, (GiftCfg) rhs);
                    }

                    public int compareGiftCfgKeys(GiftCfg lhs, GiftCfg rhs) {
                        return lhs.key.compareTo(rhs.key);
                    }
                });
            }
        }
    }

    /**
     * 更新基本信息及已有转盘配置的免费抽奖信息
     * 
     * @param extendInfo
     * @param info
     */
    public static void updateFreeLottery(Map<String, String> extendInfo, final TurnTableEntryInfo info) {
        if ((null == extendInfo) || (null == info)) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("TurnTable", "extendinfo or info is null");
            }
            return;
        }

        // Refreshes the same scalars as parseEntryInfo except out_name, out_url and out_icon,
        // which keep their values; the lists are not rebuilt.
        info.status = StringUtil.safeParseInt(extendInfo.get("status"));
        info.icon_src = extendInfo.get("icon_src");
        info.icon_size = StringUtil.safeParseInt(extendInfo.get("icon_size"));
        info.zip_url = extendInfo.get("zip_url");
        info.zip_secret = extendInfo.get("zip_secret");
        info.bannerurl = extendInfo.get("bannerurl");
        info.web_page_ration = StringUtil.toFloat(extendInfo.get("web_page_ration"));
        info.first_lottery = StringUtil.safeParseInt(extendInfo.get("first_lottery"));
        info.fast_times = StringUtil.safeParseInt(extendInfo.get("fast_times"));
        info.money_num = StringUtil.safeParseInt(extendInfo.get("money_num"));

        // 金券相关的内容
        info.coupon_qty = StringUtil.safeParseInt(extendInfo.get("coupon_qty"));
        if (extendInfo.containsKey("fc_got_coupon") && extendInfo.containsKey("fc_coupon_can_get") && extendInfo.containsKey("fc_tomorrow_coupon")) {
            info.hasFirstRecharge = true;

            info.fc_got_coupon = StringUtil.safeParseInt(extendInfo.get("fc_got_coupon"));
            info.fc_coupon_can_get = StringUtil.safeParseInt(extendInfo.get("fc_coupon_can_get"));
            info.fc_tomorrow_coupon = StringUtil.safeParseInt(extendInfo.get("fc_tomorrow_coupon"));
            info.fc_lastday = StringUtil.safeParseInt(extendInfo.get("fc_lastday"));
        } else {
            info.hasFirstRecharge = false;
        }

        /*
         * 遍历已有的PageCfg，由其key值得到免费抽奖的key，再从extendInfo中查找免费抽奖的配置信息。
         */
        for (PageCfg one_cfg : info.pageCfgs) {
            // Only configs already in the lists are visited, so a new page_cfg key in extendInfo
            // is ignored here.
            if (one_cfg == null || one_cfg.key == null) {
                continue;
            }

            String freeLottrey = one_cfg.key.replace("page_cfg", "free_lottery");
            String value = extendInfo.get(freeLottrey);
            // A missing or blank free-lottery value keeps the config's previous freeLottery
            // instead of clearing it.
            if ((null == value) || "".equals(value) || "null".equals(value)) {
                continue;
            }

            TurnTableFreeLottery freeLotteryInfo = new TurnTableFreeLottery();
            ParseStringToObject.setFileValue(freeLotteryInfo, value);
            freeLotteryInfo.key = freeLottrey;
            one_cfg.freeLottery = freeLotteryInfo;
        }
        // lotteryCfgs get the same treatment as pageCfgs.
        for (PageCfg one_cfg : info.lotteryCfgs) {
            if (one_cfg == null || one_cfg.key == null) {
                continue;
            }

            String freeLottrey = one_cfg.key.replace("page_cfg", "free_lottery");
            String value = extendInfo.get(freeLottrey);
            if ((null == value) || "".equals(value) || "null".equals(value)) {
                continue;
            }

            TurnTableFreeLottery freeLotteryInfo = new TurnTableFreeLottery();
            ParseStringToObject.setFileValue(freeLotteryInfo, value);
            freeLotteryInfo.key = freeLottrey;
            one_cfg.freeLottery = freeLotteryInfo;
        }

    }

    /**
     * 清除账号信息
     * 
     * @param info
     */
    public static void clearAccountInfo(TurnTableEntryInfo info) {
        // Keeps all configs and gifts but drops per-account values: first_lottery, every attached
        // freeLottery, and each gift's num and playAnim.
        if (info == null)
            return;

        info.first_lottery = 0;

        for (PageCfg one_cfg : info.pageCfgs) {
            if (one_cfg == null) {
                continue;
            }
            one_cfg.freeLottery = null;
        }
        for (PageCfg one_cfg : info.lotteryCfgs) {
            if (one_cfg == null) {
                continue;
            }
            one_cfg.freeLottery = null;
        }

        for (GiftCfg one_cfg : info.gifts) {
            if (one_cfg == null) {
                continue;
            }
            one_cfg.num = 0;
            one_cfg.playAnim = false;
        }
    }

    /**
     * 清除转盘配置信息
     * 
     * @param info
     */
    public static void clear(TurnTableEntryInfo info) {
        // Empties the three lists and resets the basic display fields; out_name, out_url,
        // out_icon, fast_times, money_num, hasFirstRecharge and the coupon fields keep their
        // values.
        if (info == null)
            return;

        info.status = 0;
        info.icon_src = "";
        info.icon_size = 0;
        info.zip_url = "";
        info.zip_secret = "";
        info.bannerurl = "";
        info.web_page_ration = 0;
        info.first_lottery = 0;
        info.pageCfgs.clear();
        info.lotteryCfgs.clear();
        info.gifts.clear();
        info.filePath = "";
    }

    @Override
    public String toString() {
        // Prints every field except hasFirstRecharge and filePath; the nested lists print through
        // the PageCfg and GiftCfg toString methods.
        return "[status=" + status + ",icon_src=" + icon_src + ",icon_size=" + icon_size + ",zip_url=" + zip_url + ",zip_secret=" + zip_secret
                + ",bannerurl=" + bannerurl + ",out_name=" + out_name + ",out_url=" + out_url + ",out_icon=" + out_icon + ",web_page_ration="
                + web_page_ration + ",first_lottery=" + first_lottery + ",fast_times=" + fast_times + ",money_num=" + money_num + ",coupon_qty="
                + coupon_qty + ",fc_got_coupon=" + fc_got_coupon + ",fc_coupon_can_get=" + fc_coupon_can_get + ",fc_tomorrow_coupon="
                + fc_tomorrow_coupon + ",fc_lastday=" + fc_lastday + ",pageCfgs=" + (pageCfgs != null ? pageCfgs.toString() : pageCfgs)
                + ",lotteryCfgs=" + (lotteryCfgs != null ? lotteryCfgs.toString() : lotteryCfgs) + ",gifts=" + (gifts != null ? gifts.toString() : gifts)
                + "]";
    }

    /** 本地文件的路径. */
    public String filePath;
}
