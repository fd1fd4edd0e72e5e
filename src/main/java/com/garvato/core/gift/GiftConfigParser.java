/*
 * Loads gift configuration XML into in-memory tables and answers gift lookups for the rest of the
 * client. Configuration comes in two ways: loadLocalGiftConfig parses preset XML files from the
 * local directory, newest first, and updateGiftConfig downloads a file by URL into that same
 * directory, after which parseGiftConfigFromUrl reads it. Both paths go through parseXml, a
 * pull-parser state machine that clears and refills one LinkedHashMap per gift section plus the
 * big-gift map. markBigGifts then flags the paid gifts and IGiftClient listeners are notified. The
 * tables live in a lazily created singleton; parser writes and the three list getters synchronize
 * on the static lock, and DOM-based methods marked @Deprecated fill the same tables.
 */
package com.garvato.core.gift;

import android.util.Xml;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.dnsparser.DnsParser;
import com.yy.mobile.rapidboot.BootTrace;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.CloseUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IHandlerCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every gift table is keyed by the item's type field, so one type id names one gift inside a
 * section; getGiftItem then decides which section wins when the same id appears in several.
 */
public class GiftConfigParser {
    /**
     * A VR entry is parsed with only its type and AR_PROPS_LV1..3 resource fields; name, price,
     * icon and the other display fields are copied in later by build from the paid gift with the
     * same type, when getVrGiftItems runs.
     */
    public static class VRGiftConfigItem extends PaidGiftConfigItem {

        public String lv1_src = "";
        public String lv2_src = "";
        public String lv3_src = "";
        /**
         * No parser in this class assigns lock_level, so every parsed VR gift keeps level1 unless
         * other code changes it.
         */
        public VRLockLevel lock_level = VRLockLevel.level1;

        @Override
        public String toString() {
            return "VRGiftConfigItem{" +
                    "lv1_src='" + lv1_src + '\'' +
                    ", lv2_src='" + lv2_src + '\'' +
                    ", lv3_src='" + lv3_src + '\'' +
                    ", lock_level='" + lock_level + '\'' +
                    super.toString() +
                    '}';
        }

        /**
         * Copies seven fields from the matching paid gift onto this VR object in place, so the
         * stored VR entry keeps them after the call; isBig is not copied and stays at this
         * object's own value.
         */
        public void build(final PaidGiftConfigItem item) {
            this.type = item.type;
            this.price = item.price;
            this.description = item.description;
            this.gifPath = item.gifPath;
            this.grade = item.grade;
            this.iconPath = item.iconPath;
            this.name = item.name;
        }
    }

    /**
     * 付费道具Item
     */
    public static class PaidGiftConfigItem extends GiftConfigItemBase {

        /**
         * Boxed so it stays null until a DWB_PROPS_PRICE attribute is read; integer parsing of
         * that attribute fills it.
         */
        public Integer price;
        /**
         * Set only by markBigGifts: true when bigGiftMap holds an entry whose key equals this
         * item's type.
         */
        public boolean isBig = false;

        public PaidGiftConfigItem() {
            super(GiftConfigType.PaidGift);
        }

        @Override
        public String toString() {
            return "GiftPaidPropsItem [price=" + price + ", grade=" + grade + ",isBig=" + isBig + ", description="
                    + description + ", gifPath=" + gifPath + ", type=" + type + ", name=" + name + ", iconPath="
                    + iconPath + "]";
        }
    }

    /**
     * 免费入场券（免费道具）
     */
    public static class FreeGiftConfigItem extends GiftConfigItemBase {

        public Integer num = 0;// 数目
        public Integer countDown = 0;// 倒计时
        public boolean isCountDown = true;// 是否有倒计时
        public Integer price = 0;// 价格
        public boolean isAvaliable = true;// 免费道具是否可用
        public Business business = Business.act; // 业务
        public int orderId = 0;  // 赠送道具的订单id
        public String freezeMsg = "";  // 赠送道具的冻结文案

        public FreeGiftConfigItem() {
            super(GiftConfigType.FreeGift);
        }

        @Override
        public String toString() {
            return "GiftFreePropsItem [num=" + num + "," + "countDown=" + countDown + "," + "isAvaliable=" + isAvaliable + "," + "price=" + price + ","
                    + "isCountDown=" + isCountDown + ", description=" + description + ", gifPath=" + gifPath + ", grade=" + grade + ", type=" + type + ","
                    + "freezeMsg=" + freezeMsg + "," + "business=" + business + "," + "orderId=" + orderId + ", name=" + name + ", iconPath=" + iconPath + "]";
        }

        /**
         * Maps the numeric FREE_PROPS_BUSINESS codes 1 to 6, in declaration order, onto these
         * constants; the two get methods convert in each direction.
         */
        public enum Business {
            /*活动赠送*/
            act,
            /*首次充值*/
            first_charge,
            /*奖励任务*/
            reward_task,
            /*礼物宝箱*/
            treasure,
            /*竞拍*/
            compet,
            /*首次赠送*/
            first_send,
            ;

            /**
             * Any code outside 1..6 falls back to act: get(3) gives reward_task, while get(0) or
             * get(99) give act.
             */
            public static Business get(int type) {
                Business business = act;
                switch (type) {
                    case 1:
                        business = act;
                        break;
                    case 2:
                        business = first_charge;
                        break;
                    case 3:
                        business = reward_task;
                        break;
                    case 4:
                        business = treasure;
                        break;
                    case 5:
                        business = compet;
                        break;
                    case 6:
                        business = first_send;
                        break;
                }
                return business;
            }

            /**
             * Reverse of get(int): first_send gives 6, and a null argument matches no branch and
             * gives 1, the same code as act.
             */
            public static int get(Business business) {
                int type = 1;
                if (business == act) {
                    type = 1;
                } else if (business == first_charge) {
                    type = 2;
                } else if (business == reward_task) {
                    type = 3;
                } else if (business == treasure) {
                    type = 4;
                } else if (business == compet) {
                    type = 5;
                } else if (business == first_send) {
                    type = 6;
                }
                return type;
            }
        }
    }

    // 预付费礼物 扩展自免费道具
    public static class PrePaidGiftConfigItem extends FreeGiftConfigItem {

        /**
         * Prefix that getId puts before the type id to build a string id for a prepaid gift.
         */
        public static final String PREFIX = "pp_";

        /**
         * String concatenation of the boxed type: type 42 gives "pp_42", and a type still null
         * gives "pp_null".
         */
        public String getId() {
            return PREFIX + type;
        }
    }

    // 鲜花（免费道具）
    public static class FolwerFreeGiftConfigItem extends FreeGiftConfigItem {

        /**
         * Built locally rather than parsed: fixed type -1000, name and gifPath set after the
         * FreeGiftConfigItem defaults are applied.
         */
        public FolwerFreeGiftConfigItem() {
            super();
            type = -1000;
            name = "鲜花";
            gifPath = "flower_gif";
        }
    }

    // 蝴蝶结（免费道具）
    public static class BowknotFreeGiftConfigItem extends FreeGiftConfigItem {

        public BowknotFreeGiftConfigItem() {
            super();
            // Fixed type -1001 with an empty gifPath; the other FreeGiftConfigItem defaults stay
            // as they are.
            type = -1001;
            name = "蝴蝶结";
            gifPath = "";
        }
    }

    /**
     * 组合道具
     */
    public static class ComboGiftConfigItem extends GiftConfigItemBase {

        /**
         * Filled from COMBI_PAID_PROPS_ID pairs written as "id:count" and separated by commas,
         * e.g. "101:1,102:3" gives {101=1, 102=3}; insertion order follows the attribute text.
         */
        public LinkedHashMap<Integer, Integer> propsId = new LinkedHashMap<Integer, Integer>();
        public String mbIconUrl;
        public String mbEffectUrl;
        public String flashUrl;
        public String _7zResUrl;
        public String webResUrl;

        public ComboGiftConfigItem() {
            super(GiftConfigType.GiftCombo);
        }

        @Override
        public String toString() {
            return "GiftComboPropsItem{" + "type=" + type + ", name=" + name + ", propsId=" + propsId.toString() + ", mbIconUrl='"
                    + mbIconUrl + '\'' + ", mbEffectUrl='" + mbEffectUrl + '\'' + ", flashUrl='" + flashUrl + '\'' + ", _7zResUrl='" + _7zResUrl + '\''
                    + ", webResUrl='" + webResUrl + '\'' + '}';
        }
    }

    /**
     * 大礼物
     */
    public static class BigGiftConfigItem {

        /**
         * Key of this entry in bigGiftMap; markBigGifts compares it against paid gift types to set
         * isBig.
         */
        public int type;
        public String pcUrl = "";
        public int mobileTime;
        public int mobileFrame;
        public String thumbnailUrl = "";
        public String mobileUrl = "";
        public String mobileSvgUrl = "";
    }

    /**
     * One table per section, created in the constructor for FreeGift, PaidGift, GiftCombo,
     * PrepaidGift and VrGift; BigGift and None have no entry here, so get returns null for them.
     */
    private Map<GiftConfigType, LinkedHashMap<Integer, GiftConfigItemBase>> giftMaps = new HashMap<GiftConfigType, LinkedHashMap<Integer, GiftConfigItemBase>>();
    /**
     * Rebuilt on each parse: cleared at the start of a document and filled from the bigGift
     * section, keyed by BIGGIFT_PROPS_TYPE.
     */
    private Map<Integer, BigGiftConfigItem> bigGiftMap = new HashMap<Integer, BigGiftConfigItem>();

    /**
     * URL whose file was last parsed successfully by parseGiftConfigFromUrl (or the deprecated DOM
     * variant); updateGiftConfig compares against it to skip a re-parse.
     */
    private String lastConfigUrl;
    /**
     * Static, so it is shared by every instance; parser writes and the list getters hold it while
     * they touch the tables.
     */
    static final Object lock = new Object();
    private static GiftConfigParser instance;

    /**
     * Caps re-querying after a bad downloaded file: once set to 1, later parse failures no longer
     * call queryGiftConfig until resetCounters.
     */
    private int retryCount = 0;
    /**
     * Remaining download retries: starting from 3, one failed download plus three retries makes
     * four attempts before giving up; a successful download sets it back to 3.
     */
    private int downloadErrorCount = 3;

    /**
     * Creating the five section maps up front lets getters and clearGiftMap call giftMaps.get(...)
     * for these types without null checks, and lets items added later through addGiftItems land in
     * an existing map.
     */
    public GiftConfigParser() {
        // 初始化，后面会有动态添加的道具item
        giftMaps.put(GiftConfigType.FreeGift, new LinkedHashMap<Integer, GiftConfigItemBase>());
        giftMaps.put(GiftConfigType.PaidGift, new LinkedHashMap<Integer, GiftConfigItemBase>());
        giftMaps.put(GiftConfigType.GiftCombo, new LinkedHashMap<Integer, GiftConfigItemBase>());
        giftMaps.put(GiftConfigType.PrepaidGift, new LinkedHashMap<Integer, GiftConfigItemBase>());
        giftMaps.put(GiftConfigType.VrGift, new LinkedHashMap<Integer, GiftConfigItemBase>());
    }

    /**
     * Restores both retry budgets to their starting values so a fresh config cycle may retry the
     * download and the re-query again.
     */
    public void resetCounters() {
        this.retryCount = 0;
        this.downloadErrorCount = 3;
    }

    /**
     * Lazily creates the shared instance under the class monitor, so concurrent first calls get
     * the same object.
     */
    public static synchronized GiftConfigParser getInstance() {
        if (instance == null) {
            instance = new GiftConfigParser();
        }
        return instance;
    }

    // 付费礼物
    public List<PaidGiftConfigItem> getPaidGiftItems() {
        // Copies the paid table's values into a new list while holding the lock, in the table's
        // insertion order; entries that are not PaidGiftConfigItem are skipped.
        LinkedHashMap<Integer, GiftConfigItemBase> paidGiftItems = giftMaps.get(GiftConfigType.PaidGift);
        List<PaidGiftConfigItem> result = new ArrayList<PaidGiftConfigItem>();
        synchronized (lock) {
            for (Map.Entry<Integer, GiftConfigItemBase> en : paidGiftItems.entrySet()) {
                GiftConfigItemBase item = en.getValue();
                if (item instanceof PaidGiftConfigItem)
                    result.add((PaidGiftConfigItem) item);
            }
        }
        return result;
    }

    // VR礼物
    public List<VRGiftConfigItem> getVrGiftItems() {
        // Joins each VR entry with the paid entry of the same type: for VR type 7 with paid type 7
        // present, build fills the VR object and it is returned; a VR entry without a type or
        // without a paid match is left out.
        LinkedHashMap<Integer, GiftConfigItemBase> vrGiftItems = giftMaps.get(GiftConfigType.VrGift);
        LinkedHashMap<Integer, GiftConfigItemBase> paidGiftItems = giftMaps.get(GiftConfigType.PaidGift);
        List<VRGiftConfigItem> result = new ArrayList<VRGiftConfigItem>();
        if (vrGiftItems != null && vrGiftItems.size() > 0) {
            synchronized (lock) {
                for (Map.Entry<Integer, GiftConfigItemBase> en : vrGiftItems.entrySet()) {
                    GiftConfigItemBase item = en.getValue();
                    if (item instanceof VRGiftConfigItem) {
                        VRGiftConfigItem vrGift = (VRGiftConfigItem) item;
                        if (vrGift.type != null) {
                            GiftConfigItemBase base = paidGiftItems.get(vrGift.type);
                            if (base instanceof PaidGiftConfigItem) {
                                vrGift.build((PaidGiftConfigItem) base);
                                result.add(vrGift);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches the joined list from getVrGiftItems, so each call rebuilds every VR item from its
     * paid match and a VR gift with no paid match is not found.
     */
    public VRGiftConfigItem findVrGiftByType(int type) {
        for (VRGiftConfigItem vrGift : getVrGiftItems()) {
            if (vrGift.type != null && vrGift.type == type) {
                return vrGift;
            }
        }
        return null;
    }


    /**
     * Returns the stored object straight from the VR table without calling build, so its paid-side
     * fields are filled only if getVrGiftItems has already run on it.
     */
    public synchronized VRGiftConfigItem getVrGiftById(int giftId) {
        LinkedHashMap<Integer, GiftConfigItemBase> items = giftMaps.get(GiftConfigType.VrGift);
        if (items != null) {
            GiftConfigItemBase item = items.get(giftId);
            if (item instanceof VRGiftConfigItem) {
                return (VRGiftConfigItem) item;
            }
        }
        return null;
    }

    /**
     * Only checks for a key in the VR table; a null id returns false before any lookup.
     */
    public boolean hasVrGift(Integer id) {
        if (id == null) {
            return false;
        }
        LinkedHashMap<Integer, GiftConfigItemBase> vrGiftItems = giftMaps.get(GiftConfigType.VrGift);
        return vrGiftItems != null && vrGiftItems.get(id) != null;
    }

    // 免费礼物
    public List<FreeGiftConfigItem> getFreeGiftItems() {
        // Same copy-under-lock pattern as getPaidGiftItems, applied to the free table.
        LinkedHashMap<Integer, GiftConfigItemBase> freeGiftItems = giftMaps.get(GiftConfigType.FreeGift);
        List<FreeGiftConfigItem> result = new ArrayList<FreeGiftConfigItem>();
        synchronized (lock) {
            for (Map.Entry<Integer, GiftConfigItemBase> en : freeGiftItems.entrySet()) {
                GiftConfigItemBase item = en.getValue();
                if (item instanceof FreeGiftConfigItem)
                    result.add((FreeGiftConfigItem) item);
            }
        }
        return result;
    }

    /**
     * Falls back to the prepaid table only when the id is absent from the free table; an id
     * present there with another class gives null without checking prepaid.
     */
    public FreeGiftConfigItem getFreeGiftItem(int id) {
        GiftConfigItemBase item = giftMaps.get(GiftConfigType.FreeGift).get(id);
        if (item != null && item instanceof FreeGiftConfigItem) {
            return (FreeGiftConfigItem) item;
        }
        if (item == null) {
            return getPrePaidGiftItem(id);
        }
        return null;
    }

    // 预付费礼物
    public FreeGiftConfigItem getPrePaidGiftItem(int id) {
        // Returns the entry only when it is a PrePaidGiftConfigItem, typed as its
        // FreeGiftConfigItem parent.
        GiftConfigItemBase item = giftMaps.get(GiftConfigType.PrepaidGift).get(id);
        if (item != null && item instanceof PrePaidGiftConfigItem) {
            return (FreeGiftConfigItem) item;
        }
        return null;
    }

    /**
     * Null for an id with no big-gift entry.
     */
    public BigGiftConfigItem getBigGift(int id) {
        return bigGiftMap.containsKey(id) ? bigGiftMap.get(id) : null;
    }

    /**
     * Returns the live map itself, so callers see later parses and any change they make reaches
     * this parser's table.
     */
    public Map<Integer, BigGiftConfigItem> getBigGiftMap() {
        return bigGiftMap;
    }

    /**
     * 礼物item
     * @param id：礼物id
     */
    public GiftConfigItemBase getGiftItem(int id) {
        // Searches free, then prepaid, then paid, then combo, and the first hit wins: an id
        // present in both the free and paid tables resolves to the free item. The VR table is not
        // searched.
        GiftConfigItemBase item = giftMaps.get(GiftConfigType.FreeGift).get(id);
        if (item == null) {
            item = giftMaps.get(GiftConfigType.PrepaidGift).get(id);
            if (item == null) {
                item = giftMaps.get(GiftConfigType.PaidGift).get(id);
                if (item == null) {
                    item = giftMaps.get(GiftConfigType.GiftCombo).get(id) != null ? giftMaps.get(
                            GiftConfigType.GiftCombo).get(id) : null;
                    if (item == null && item == null) {
                        item = null;
                    }
                }
            }
        }
        return item;
    }

    public ComboGiftConfigItem getComboGiftItem(int id) {
        return (ComboGiftConfigItem) giftMaps.get(GiftConfigType.GiftCombo).get(id);
    }

    /**
     * Returns 0 for an id that getGiftItem cannot find, otherwise the grade stored on the item.
     */
    public int getGiftGrade(int giftId) {
        GiftConfigItemBase item = getGiftItem(giftId);
        if (item == null) {
            return 0;
        }
        return item instanceof PaidGiftConfigItem ? ((PaidGiftConfigItem) item).grade
                : (item instanceof FreeGiftConfigItem ? ((FreeGiftConfigItem) item).grade : item.grade);
    }

    /**
     * Price comes from a paid or free item; combo gifts and ids that are not found match neither
     * instanceof test and give 0.
     */
    public int getGiftPrice(int giftId) {
        GiftConfigItemBase item = getGiftItem(giftId);
        return item instanceof PaidGiftConfigItem ? ((PaidGiftConfigItem) item).price
                : (item instanceof FreeGiftConfigItem ? ((FreeGiftConfigItem) item).price : 0);
    }

    /**
     * 按礼物类型获取礼物表
     */
    public LinkedHashMap<Integer, GiftConfigItemBase> getGiftMap(GiftConfigType type) {
        // Returns the live section table; BigGift and None have no table and give null.
        return giftMaps.containsKey(type) ? giftMaps.get(type) : null;
    }

    public String getGiftIconPath(int giftId) {
        GiftConfigItemBase item = getGiftItem(giftId);
        return item != null ? item.iconPath : null;
    }

    // URL处理，当前原样返回
    private String processUrl(String url) {
        // Every URL attribute parsed below goes through this single point, so a rewrite of URLs
        // only needs to change here; it currently hands the input back unchanged.
        return url;
    }

    // 预置礼物配置
    public void loadLocalGiftConfig() {
        // Work runs on TaskScheduler with a delay argument of 10 rather than on the caller's
        // thread.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.info("GiftConfigParser", "->parseLocalGiftConfig start!");
                // With no local directory configured, nothing is parsed and no listener is
                // notified.
                File localPath = AppConfig.getInstance().getLocalDir();
                if (localPath != null) {
                    // The filter checks only the trailing "xml", so any file name ending in those
                    // letters is accepted, with or without a dot before them.
                    File[] localXmls = localPath.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith("xml");
                        }
                    });
                    if (localXmls == null || localXmls.length == 0) {//没有预置的资源
                        Logger2.info("GiftConfigParser", "->parseLocalGiftConfig local files is null!");
                        return;
                    }

                    // 按修改时间从新到旧排序
                    Arrays.sort(localXmls, new Comparator() {
                        @Override
                        public int compare(Object a, Object b) {
                            return compareFiles((File) a, (File) b);
                        }

                        public int compareFiles(File a, File b) {
                            // Sorts newest first: if a was modified at 2000 and b at 1000,
                            // subValue is 1000, compare returns -1 and a comes before b.
                            long subValue = a.lastModified() - b.lastModified();
                            return subValue > 0 ? -1 : subValue == 0 ? 0 : 1;
                        }
                    });

                    // A LinkedList so parseLocalXmlFiles can poll the head file and pass the rest
                    // on to the next attempt.
                    LinkedList<File> preloadXmls = new LinkedList<>(Arrays.asList(localXmls));
                    // 从新到旧遍历xml
                    if (preloadXmls.isEmpty()) {
                        Logger2.info("GiftConfigParser", "->parseLocalGiftConfig local have no xmls!");
                    } else {
                        if (!Logger2.isReleaseBuild()) {
                            Logger2.debug("GiftConfigParser", "->parseLocalGiftConfig find local xmls "
                                    + preloadXmls);
                        }
                        // Only reached with at least one file, which parseLocalXmlFiles needs
                        // because it polls and uses the head without a null check.
                        parseLocalXmlFiles(preloadXmls);
                    }
                }
            }
        }, 10);
    }

    @Deprecated
    private void parseLocalXmlFilesLegacy(LinkedList<String> xmls) {
        // Takes the entries as plain file names and rebuilds each path under the local directory;
        // the head name is consumed by poll.
        String localXmlPath = AppConfig.getInstance().getLocalDir().getAbsolutePath() + File.separator + xmls.poll();
        NodeList nodelist = parseXmlDocument(localXmlPath);
        // parseXmlDocument returns null on any parse or IO exception, so null and an empty node
        // list both count as a bad file: it is deleted and the next name is tried.
        if (nodelist == null || nodelist.getLength() == 0) {//说明解释出错，解释下一个xml
            Logger2.info("GiftConfigParser",
                    "->parseLocalGiftConfig nodeList is null or empty,delete error xml");
            FileExistUtils.deleteFile(localXmlPath);
            if (!xmls.isEmpty()) {
                parseLocalXmlFilesLegacy(xmls);
            }
            return;
        }

        synchronized (lock) {
            // The big-gift table is emptied before the sections are walked so that only bigGift
            // entries from this file survive.
            bigGiftMap.clear();
        }

        // Item 0 is the document's first child; its child elements are the sections, and
        // parseGiftNode clears and refills each section it meets, while missing sections keep
        // their old contents.
        NodeList items = nodelist.item(0).getChildNodes();
        int itemNum = items.getLength();
        for (int i = 0; i < itemNum; i++) {
            Node node = items.item(i);
            String nodename = node.getNodeName();
            if (nodename.equals("paid")) { // 付费列表解释
                parseGiftNode(node, GiftConfigType.PaidGift);
            } else if (nodename.equals("free")) {
                parseGiftNode(node, GiftConfigType.FreeGift);
            } else if (nodename.equals("combi")) {
                parseGiftNode(node, GiftConfigType.GiftCombo);// 组合礼物列表解释
            } else if (nodename.equals("prepaid")) {
                parseGiftNode(node, GiftConfigType.PrepaidGift);// 预付费礼物列表解释
            } else if (nodename.equals("bigGift")) {
                parseBigGiftNode(node);
            }
        }
        // Must run after the sections are read so that isBig reflects this file's bigGift entries.
        markBigGifts();
        // A file counts as usable only if it left at least one paid gift; otherwise the next file
        // is tried and, once the list runs out, no listener is notified.
        if (giftMaps.get(GiftConfigType.PaidGift) != null && !giftMaps.get(GiftConfigType.PaidGift).isEmpty()) {
            Logger2.info(this, "kelan, parseLocalGiftConfig succ! paidItems size "
                    + giftMaps.get(GiftConfigType.PaidGift).size());

            ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(IGiftClient.class,
                    "onGiftConfigGet");

            GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
            giftCore.getGiftContainer().checkPendingFreeGifts();
        } else {
            if (!xmls.isEmpty()) {
                // 尝试解释其他本地xml
                parseLocalXmlFilesLegacy(xmls);
            }
        }
    }

    /**
     * Takes the newest remaining file; callers pass a non-empty list because the head is used
     * without a null check.
     */
    private void parseLocalXmlFiles(LinkedList<File> preloadXmls) {
        File localXmlFile = preloadXmls.poll();
        String localXmlPath = localXmlFile.getAbsolutePath();
        try {
            // Any exception from opening or parsing, including a non-numeric numeric attribute,
            // sends control to the catch block.
            parseXmlFile(localXmlPath);
        } catch (Exception e) {
            Logger2.error(this, "parseLocalXmlNew error=" + e);
            // A file that fails to parse is deleted so it is not picked up again on the next
            // start, then the next-newest file is tried.
            FileExistUtils.deleteFile(localXmlPath);
            if (!preloadXmls.isEmpty()) {
                parseLocalXmlFiles(preloadXmls);
            }
            return;
        }
        // Runs after a successful parse so isBig flags match the freshly filled paid table.
        markBigGifts();
        // Parsing without an exception is not enough: the file must also yield at least one paid
        // gift before onGiftConfigGet and checkPendingFreeGifts are fired.
        if (giftMaps.get(GiftConfigType.PaidGift) != null && !giftMaps.get(GiftConfigType.PaidGift).isEmpty()) {
            Logger2.info(this, "kelan, parseLocalXmlNew succ! paidItems size "
                    + giftMaps.get(GiftConfigType.PaidGift).size());

            ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(IGiftClient.class,
                    "onGiftConfigGet");

            GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
            giftCore.getGiftContainer().checkPendingFreeGifts();
        } else {
            // A file that parsed but held no paid gifts is kept on disk; only the next file in the
            // list is tried.
            if (!preloadXmls.isEmpty()) {
                // 尝试解释其他本地xml
                parseLocalXmlFiles(preloadXmls);
            }
        }
    }

    // 更新礼物配置，下载并解析礼物列表xml
    public void updateGiftConfig(final String configUrl) {
        // A null or empty URL is ignored, with no download, parse or notification.
        if (StringUtils.isEmpty(configUrl)) {
            return;
        }

        // Captured on the caller's thread before the task is posted, so it reflects the paid table
        // as it was when updateGiftConfig was called.
        final boolean hasPaidGiftItems = giftMaps.get(GiftConfigType.PaidGift).size() > 0;
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.info(this, "checkGiftConfig configUrl=" + configUrl);
                // The processed URL is what gets stored in preferences under "GiftProps",
                // downloaded, mapped to a local path and compared with lastConfigUrl.
                final String processedUrl = processUrl(configUrl);
                //保存礼物配置地址
                PrefUtil.getInstance().putString("GiftProps", processedUrl);
                // The local file name is the URL's last segment, so two URLs with the same last
                // segment share one local file.
                String filePath = getLocalConfigPath(processedUrl);
                // Runs before the exists check on purpose: a file of 1000 bytes or less is deleted
                // here, so the check below sees it as missing and downloads it again.
                isConfigFileValid(filePath);
                // 本地没有该url对应的xml文件时才下载
                if (!FileExistUtils.exists(filePath)) {
                    Logger2.info(this, "kelan, download giftConfig url = " + processedUrl + ", save to "
                            + filePath);
                    // Downloads straight to the local config path; on success the same URL is
                    // parsed from that file.
                    HttpRequestManager.getInstance().download(processedUrl, filePath,
                            new ResponseListener() {
                                @Override
                                public void onResponse(Object root) {
                                    Logger2.info("GiftConfigParser", "download xml success!");
                                    parseGiftConfigFromUrl(processedUrl);
                                    // A successful download restores the full retry budget for
                                    // later updates.
                                    downloadErrorCount = 3;
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(RequestError error) {
                                    Logger2.error(this, "kelan, onErrorResponse: " + error.toString());
                                    Logger2.error(this, "Network error ,url:"
                                            + DnsParser.resolveHost(processedUrl));
                                    // Each retry goes through updateGiftConfig again, which
                                    // re-posts the task, rewrites the preference and re-checks the
                                    // file before downloading; at 0 the failure is only logged.
                                    if (downloadErrorCount > 0) {
                                        Logger2.info("GiftConfigParser", "downloadErrorCount ="
                                                + downloadErrorCount);
                                        downloadErrorCount--;
                                        updateGiftConfig(processedUrl);
                                    }
                                }
                            }, new DownloadProgressCallback() {
                                @Override
                                public void onProgress(DownloadProgress progress) {
                                }
                            });

                } else if (hasPaidGiftItems && processedUrl.equals(lastConfigUrl)) {
                    // Reached when the file is already on disk, paid gifts existed when the call
                    // was made and this URL was the last one parsed: listeners get
                    // onGiftConfigUpdate and pending free gifts are checked without reading the
                    // XML again.
                    Logger2.info(this, "mGiftConfigMap has paidGiftItems,no need to parseXml!");

                    // 如果已经初始化成功了，就不用parsexml了，在这里回调
                    GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
                    giftCore.getGiftContainer().checkPendingFreeGifts();

                    ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(IGiftClient.class,
                            "onGiftConfigUpdate");
                } else {
                    // File present but either the tables were empty or the URL differs from the
                    // last parsed one, so the file is parsed.
                    parseGiftConfigFromUrl(processedUrl);
                }
            }
        }, 0);
    }

    @Deprecated
    private void parseGiftConfigLegacy(final String url) {
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // DOM-based parse of the downloaded file; it reads the same section names as
                // parseXml except arGift.
                Logger2.info(this, "kelan, parseGiftConfig url = " + url);
                String filePath = getLocalConfigPath(url);
                final NodeList nodelist = parseXmlDocument(filePath);

                if (nodelist == null || nodelist.getLength() == 0) {//说明解释出错，备份xml并重新请求配置
                    Logger2.info(this, "nodeList is null or empty,delete error xml");

                    // The bad file is moved to the backup directory under the same name, then the
                    // local path is deleted so the next update does not find it.
                    FileExistUtils.moveFile(filePath, getBackupConfigPath(url));
                    FileExistUtils.deleteFile(filePath);

                    // Re-queries the configuration only once per counter cycle; resetCounters
                    // re-arms it.
                    if (retryCount < 1) {
                        retryCount = 1;
                        Logger2.info(this, "parseGiftConfig retry queryGiftConfig");
                        GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
                        giftCore.queryGiftConfig();
                    }

                    return;
                }

                synchronized (lock) {
                    // Cleared before the walk so that big-gift entries from an earlier file do not
                    // survive into this one.
                    bigGiftMap.clear();
                }
                NodeList items = nodelist.item(0).getChildNodes();
                int itemNum = items.getLength();
                for (int i = 0; i < itemNum; i++) {
                    Node node = items.item(i);
                    String nodename = node.getNodeName();
                    if (nodename.equals("paid")) { // 付费列表解释
                        parseGiftNode(node, GiftConfigType.PaidGift);
                    } else if (nodename.equals("free")) {
                        parseGiftNode(node, GiftConfigType.FreeGift);// 免费礼物列表解释
                    } else if (nodename.equals("combi")) {
                        parseGiftNode(node, GiftConfigType.GiftCombo);// 组合礼物列表解释
                    } else if (nodename.equals("prepaid")) {
                        parseGiftNode(node, GiftConfigType.PrepaidGift);// 预付费礼物列表解释
                    } else if (nodename.equals("bigGift")) {
                        parseBigGiftNode(node);
                    }
                }
                markBigGifts();
                if (giftMaps.get(GiftConfigType.PaidGift) != null) {
                    Logger2.info(this, "kelan, parseGiftConfig succ! paidItems size"
                            + giftMaps.get(GiftConfigType.PaidGift).size());
                }
                // Listeners are notified even when the paid table is empty, unlike the local-file
                // path, which moves on to another file in that case.
                ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(IGiftClient.class,
                        "onGiftConfigGet");

                GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
                giftCore.getGiftContainer().checkPendingFreeGifts();

                // Recorded only after a parse succeeds, which lets updateGiftConfig skip
                // re-parsing this same URL later.
                lastConfigUrl = url;
            }
        }, 0);
    }

    // 解析已下载到本地的礼物配置xml
    private void parseGiftConfigFromUrl(final String url) {
        // Parses the file that getLocalConfigPath derives from the URL; the download callback and
        // updateGiftConfig both call here.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.info(this, "kelan, parseGiftConfigNew url = " + url);
                String filePath = getLocalConfigPath(url);

                try {
                    // Any exception, including a missing file or a bad numeric attribute, counts
                    // as a broken config.
                    parseXmlFile(filePath);
                } catch (Exception e) {//说明解释出错，备份xml并重新请求配置
                    Logger2.error(this, "parseGiftConfigNew error=" + e);

                    // Keeps a copy under the backup directory, then removes the local file so the
                    // next updateGiftConfig sees it missing and downloads it again.
                    FileExistUtils.moveFile(filePath, getBackupConfigPath(url));
                    FileExistUtils.deleteFile(filePath);

                    // Allows one call to queryGiftConfig per counter cycle; further failures only
                    // back up and delete the file.
                    if (retryCount < 1) {
                        retryCount = 1;
                        Logger2.info(this, "parseGiftConfigNew retry queryGiftConfig");
                        GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
                        giftCore.queryGiftConfig();
                    }
                    return;
                }
                // Must follow the parse so the isBig flags come from the bigGift section that was
                // just read.
                markBigGifts();
                if (giftMaps.get(GiftConfigType.PaidGift) != null) {
                    Logger2.info(this, "kelan, parseGiftConfigNew succ! paidItems size"
                            + giftMaps.get(GiftConfigType.PaidGift).size());
                }
                ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(IGiftClient.class,
                        "onGiftConfigGet");

                GiftCore giftCore = ICoreManagerBase.getCore(GiftCore.class);
                // Network-updated configs replay the free gift data through updateFreeGiftFromData, while local
                // preloads replay only the pending data (checkPendingFreeGifts).
                giftCore.getGiftContainer().updateFreeGiftFromData();

                // Set only on success; a failed parse leaves the previous URL in place.
                lastConfigUrl = url;
            }
        }, 0);
    }

    private void parseXmlFile(String path) throws FileNotFoundException {
        // The stream opened here is closed inside parseXml, on success and on error.
        InputStream inputStream = new FileInputStream(path);
        parseXml(inputStream);
    }

    private void parseXml(InputStream inputStream) {
        BootTrace.INSTANCE.mark("parseXml start!");
        // Pull parsing reads the file in one forward pass, with the current section tracked by the
        // local type variable.
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(inputStream, "utf-8");
            // None until a section tag is seen; an item outside any section meets no case in
            // parseGiftXmlItem, so nothing is stored.
            GiftConfigType type = GiftConfigType.None;
            // The loop reads the current event, acts on it, then advances with next() at the
            // bottom, so the first pass handles START_DOCUMENT.
            while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (pullParser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event after setInput, so the big-gift table
                        // is emptied once per document before any bigGift items arrive.
                        synchronized (lock) {
                            bigGiftMap.clear();
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        // Each section tag sets the current type and clears that table, so a
                        // section in the file fully replaces its old contents while sections
                        // absent from the file keep theirs.
                        if ("paid".equals(pullParser.getName())) {
                            type = GiftConfigType.PaidGift;
                            clearGiftMap(type);
                        } else if ("free".equals(pullParser.getName())) {
                            type = GiftConfigType.FreeGift;
                            clearGiftMap(type);
                        } else if ("combi".equals(pullParser.getName())) {
                            type = GiftConfigType.GiftCombo;
                            clearGiftMap(type);
                        } else if ("prepaid".equals(pullParser.getName())) {
                            type = GiftConfigType.PrepaidGift;
                            clearGiftMap(type);
                        } else if ("bigGift".equals(pullParser.getName())) {
                            // The bigGift section does not clear anything here because bigGiftMap
                            // was already cleared at START_DOCUMENT.
                            type = GiftConfigType.BigGift;
                        } else if ("arGift".equals(pullParser.getName())) {
                            type = GiftConfigType.VrGift;
                            clearGiftMap(type);
                        } else if ("item".equals(pullParser.getName())) {
                            // item and aritem tags are both routed by the current section type,
                            // not by the tag name.
                            parseGiftXmlItem(pullParser, type);
                        } else if ("aritem".equals(pullParser.getName())) {// VR道具
                            parseGiftXmlItem(pullParser, type);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing a section resets the type to None, so item tags that come after
                        // it are not put into that section's table.
                        if ("configData".equals(pullParser.getName())) {
                            Logger2.info(this, "parseLocalXmlNew success!");
                        } else if ("paid".equals(pullParser.getName())) {
                            type = GiftConfigType.None;
                        } else if ("free".equals(pullParser.getName())) {
                            type = GiftConfigType.None;
                        } else if ("combi".equals(pullParser.getName())) {
                            type = GiftConfigType.None;
                        } else if ("prepaid".equals(pullParser.getName())) {
                            type = GiftConfigType.None;
                        } else if ("bigGift".equals(pullParser.getName())) {
                            type = GiftConfigType.None;
                        } else if ("arGift".equals(pullParser.getName())) {// VR道具
                            type = GiftConfigType.None;
                        }
                        break;
                }
                // Advances to the next event; a malformed document throws from here and the
                // exception is handled by the catch block below.
                pullParser.next();
            }
            // The stream is closed on the success path here and in the catch block on failure.
            CloseUtils.closeQuietly(inputStream);
            BootTrace.INSTANCE.mark("parseXml end!");
        } catch (Throwable e) {
            CloseUtils.closeQuietly(inputStream);
            // Rethrows the original Throwable unchanged, including checked ones, so callers' catch
            // blocks see the real cause.
            throw sneakyThrow(e);
        }
    }

    private void clearGiftMap(GiftConfigType type) {
        // Clearing keeps the same map object, so references returned earlier by getGiftMap see the
        // emptied and then refilled table.
        LinkedHashMap<Integer, GiftConfigItemBase> items = giftMaps.get(type);
        synchronized (lock) {
            items.clear();
        }
    }

    private void markBigGifts() {
        // With no big gifts in the document the paid items keep whatever isBig values they had
        // before.
        if (bigGiftMap.isEmpty()) {
            Logger2.info(this, "checkBigGift is emtpty");
            return;
        }
        LinkedHashMap<Integer, GiftConfigItemBase> paidItems = giftMaps.get(GiftConfigType.PaidGift);
        // Rewrites isBig on every paid item: with bigGiftMap keys {20} and paid types 10 and 20,
        // type 20 becomes true and type 10 becomes false.
        for (Map.Entry<Integer, GiftConfigItemBase> en : paidItems.entrySet()) {
            GiftConfigItemBase item = en.getValue();
            if (item instanceof PaidGiftConfigItem) {
                PaidGiftConfigItem paidItem = (PaidGiftConfigItem) item;
                if (bigGiftMap.containsKey(paidItem.type)) {
                    paidItem.isBig = true;
                } else {
                    paidItem.isBig = false;
                }
            }
        }
    }

    /**
     * DOM counterpart of parseBigGiftXml; it reads each item child of the bigGift element and does
     * not clear the table itself, relying on the caller to have cleared it.
     */
    @Deprecated
    private void parseBigGiftNode(Node node) {
        NodeList items = node.getChildNodes();
        int itemNum = items.getLength();
        for (int i = 0; i < itemNum; i++) {
            Node child = items.item(i);
            if (child.getNodeName().equals("item")) {
                BigGiftConfigItem item = parsePrepaidBigGiftItemNode(child);
                synchronized (lock) {
                    bigGiftMap.put(item.type, item);
                }
            }
        }
    }

    private void parseBigGiftXml(XmlPullParser pullParser) {
        // Later entries with the same BIGGIFT_PROPS_TYPE replace earlier ones in bigGiftMap.
        BigGiftConfigItem item = parseBigGiftItem(pullParser);
        synchronized (lock) {
            bigGiftMap.put(item.type, item);
        }
    }

    @Deprecated
    private void parseGiftNode(Node node, GiftConfigType type) {
        // Clears and refills one section; a second element of the same section name in a file
        // would replace the first one's items.
        LinkedHashMap<Integer, GiftConfigItemBase> items = giftMaps.get(type);
        synchronized (lock) {
            items.clear();
        }
        NodeList children = node.getChildNodes();
        int childCount = children.getLength();
        for (int j = 0; j < childCount; j++) {
            Node child = children.item(j);
            // Only item children are read; text and whitespace nodes between elements are skipped
            // by this name check.
            if (child.getNodeName().equals("item")) {
                GiftConfigItemBase item = null;
                switch (type) {
                    case FreeGift:
                        item = parseFreeItemNode(child);
                        break;
                    case PaidGift:
                        item = parsePaidItemNode(child);
                        break;
                    case GiftCombo:
                        item = parseComboItemNode(child);
                        break;
                    case PrepaidGift:
                        item = parsePrepaidItemNode(child);
                        break;
                    // BigGift has its own routine, parseBigGiftNode, so nothing is parsed here and
                    // item stays null.
                    case BigGift:
                        break;
                }
                // Keyed by type: a repeated type replaces the earlier item while keeping its
                // original position in the LinkedHashMap.
                if (item != null) {
                    synchronized (lock) {
                        items.put(item.type, item);
                    }
                }
            }
        }
    }

    private void parseGiftXmlItem(XmlPullParser pullParser, GiftConfigType type) {
        // items is null for BigGift and None, but it is only used when item is non-null, which
        // those two cases never produce.
        LinkedHashMap<Integer, GiftConfigItemBase> items = giftMaps.get(type);
        GiftConfigItemBase item = null;
        switch (type) {
            case FreeGift:
                item = parseFreeItem(pullParser);
                break;
            case PaidGift:
                item = parsePaidItem(pullParser);
                break;
            case GiftCombo:
                item = parseComboItem(pullParser);
                break;
            case PrepaidGift:
                item = parsePrepaidItem(pullParser);
                break;
            case BigGift:
                // Big-gift items go into bigGiftMap directly, so item stays null and nothing is
                // put into a section table.
                parseBigGiftXml(pullParser);
                break;
            case VrGift:
                item = parseVrItem(pullParser);
                break;
        }
        // An item with no type attribute is stored under the null key; a duplicate type replaces
        // the earlier item but keeps its position.
        if (item != null) {
            synchronized (lock) {
                items.put(item.type, item);
            }
        }
    }

    /**
     * DOM counterpart of parseBigGiftItem; here BIGGIFT_PROPS_THUMBNAIL_URL is stored as given,
     * without processUrl.
     */
    @Deprecated
    private BigGiftConfigItem parsePrepaidBigGiftItemNode(Node itemNode) {
        BigGiftConfigItem item = new BigGiftConfigItem();
        NamedNodeMap attr = itemNode.getAttributes();
        for (int a = 0; a < attr.getLength(); a++) {
            if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_TYPE")) {
                item.type = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_PC_URL")) {
                item.pcUrl = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_MOBILETIME")) {
                item.mobileTime = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_MOBILEFRAME")) {
                item.mobileFrame = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_THUMBNAIL_URL")) {
                item.thumbnailUrl = attr.item(a).getNodeValue();
            } else if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_MOBILE_URL")) {
                item.mobileUrl = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("BIGGIFT_PROPS_MOBILE_SVG_URL")) {
                item.mobileSvgUrl = processUrl(attr.item(a).getNodeValue());
            }
        }
        return item;
    }

    /**
     * Unknown attributes are ignored and missing ones keep the field defaults; a non-numeric type,
     * time or frame value throws NumberFormatException out of the parse.
     */
    private BigGiftConfigItem parseBigGiftItem(XmlPullParser pullParser) {
        BigGiftConfigItem item = new BigGiftConfigItem();
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("BIGGIFT_PROPS_TYPE".equals(name)) {
                item.type = Integer.parseInt(value);
            } else if ("BIGGIFT_PROPS_PC_URL".equals(name)) {
                item.pcUrl = processUrl(value);
            } else if ("BIGGIFT_PROPS_MOBILETIME".equals(name)) {
                item.mobileTime = Integer.parseInt(value);
            } else if ("BIGGIFT_PROPS_MOBILEFRAME".equals(name)) {
                item.mobileFrame = Integer.parseInt(value);
            } else if ("BIGGIFT_PROPS_THUMBNAIL_URL".equals(name)) {
                item.thumbnailUrl = processUrl(value);
            } else if ("BIGGIFT_PROPS_MOBILE_URL".equals(name)) {
                item.mobileUrl = processUrl(value);
            } else if ("BIGGIFT_PROPS_MOBILE_SVG_URL".equals(name)) {
                item.mobileSvgUrl = processUrl(value);
            }
        }
        return item;
    }

    @Deprecated
    private FreeGiftConfigItem parsePrepaidItemNode(Node itemNode) {
        FreeGiftConfigItem item = new PrePaidGiftConfigItem();
        NamedNodeMap attr = itemNode.getAttributes();
        for (int a = 0; a < attr.getLength(); a++) {
            if (attr.item(a).getNodeName().equals("PAID_PROPS_TYPE")) {
                item.type = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_NAME")) {
                item.name = attr.item(a).getNodeValue().replaceAll("5\\.0$", "");
            } else if (attr.item(a).getNodeName().equals("DWB_PROPS_PRICE")) {
                item.price = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_GRADE")) {
                item.grade = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_DESCRIPTION")) {
                item.description = attr.item(a).getNodeValue();
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_GIF_PATH")) {
                item.gifPath = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PROPS_MOBILE_ICON_PATH")) {
                item.iconPath = processUrl(attr.item(a).getNodeValue());
            }
        }
        return item;
    }

    /**
     * 预付费礼物
     */
    private FreeGiftConfigItem parsePrepaidItem(XmlPullParser pullParser) {
        // The object is a PrePaidGiftConfigItem so getPrePaidGiftItem's instanceof check accepts
        // it; it reads the same PAID_PROPS attribute names as paid gifts.
        FreeGiftConfigItem item = new PrePaidGiftConfigItem();
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("PAID_PROPS_TYPE".equals(name)) {
                item.type = Integer.parseInt(value);
            } else if ("PAID_PROPS_NAME".equals(name)) {
                // Strips a literal "5.0" only at the end of the name: "Rose5.0" becomes "Rose",
                // while "5.0Rose" is left unchanged.
                item.name = value.replaceAll("5\\.0$", "");
            } else if ("DWB_PROPS_PRICE".equals(name)) {
                item.price = Integer.parseInt(value);
            } else if ("PAID_PROPS_GRADE".equals(name)) {
                item.grade = Integer.parseInt(value);
            } else if ("PAID_PROPS_DESCRIPTION".equals(name)) {
                item.description = value;
            } else if ("PAID_PROPS_GIF_PATH".equals(name)) {
                item.gifPath = processUrl(value);
            } else if ("PROPS_MOBILE_ICON_PATH".equals(name)) {
                item.iconPath = processUrl(value);
            }
        }
        return item;
    }

    @Deprecated
    private PaidGiftConfigItem parsePaidItemNode(Node itemNode) {
        PaidGiftConfigItem item = new PaidGiftConfigItem();
        NamedNodeMap attr = itemNode.getAttributes();
        for (int a = 0; a < attr.getLength(); a++) {
            if (attr.item(a).getNodeName().equals("PAID_PROPS_TYPE")) {
                item.type = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_NAME")) {
                item.name = attr.item(a).getNodeValue().replaceAll("5\\.0$", "");
            } else if (attr.item(a).getNodeName().equals("DWB_PROPS_PRICE")) {
                item.price = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_GRADE")) {
                item.grade = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_DESCRIPTION")) {
                item.description = attr.item(a).getNodeValue();
            } else if (attr.item(a).getNodeName().equals("PAID_PROPS_GIF_PATH")) {
                item.gifPath = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("PROPS_MOBILE_ICON_PATH")) {
                item.iconPath = processUrl(attr.item(a).getNodeValue());
            }
        }
        return item;
    }

    /**
     * Reads the paid attributes into a new item; price and grade stay unset if their attributes
     * are absent.
     */
    private PaidGiftConfigItem parsePaidItem(XmlPullParser pullParser) {
        PaidGiftConfigItem item = new PaidGiftConfigItem();
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("PAID_PROPS_TYPE".equals(name)) {
                item.type = Integer.parseInt(value);
            } else if ("PAID_PROPS_NAME".equals(name)) {
                item.name = value.replaceAll("5\\.0$", "");
            } else if ("DWB_PROPS_PRICE".equals(name)) {
                item.price = Integer.parseInt(value);
            } else if ("PAID_PROPS_GRADE".equals(name)) {
                item.grade = Integer.parseInt(value);
            } else if ("PAID_PROPS_DESCRIPTION".equals(name)) {
                item.description = value;
            } else if ("PAID_PROPS_GIF_PATH".equals(name)) {
                item.gifPath = processUrl(value);
            } else if ("PROPS_MOBILE_ICON_PATH".equals(name)) {
                item.iconPath = processUrl(value);
            }
        }
        return item;
    }

    /**
     * Only type and the three resource URLs come from the XML; the display fields are filled later
     * by build from the matching paid gift.
     */
    private VRGiftConfigItem parseVrItem(XmlPullParser pullParser) {
        VRGiftConfigItem item = new VRGiftConfigItem();
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("AR_PROPS_TYPE".equals(name)) {
                item.type = Integer.parseInt(value);
            } else if ("AR_PROPS_LV1".equals(name)) {
                item.lv1_src = processUrl(value);
            } else if ("AR_PROPS_LV2".equals(name)) {
                item.lv2_src = processUrl(value);
            } else if ("AR_PROPS_LV3".equals(name)) {
                item.lv3_src = processUrl(value);
            }
        }
        return item;
    }

    /**
     * DOM counterpart of parseFreeItem; business and order id go through StringUtil.toInt here
     * rather than Integer.parseInt.
     */
    @Deprecated
    private FreeGiftConfigItem parseFreeItemNode(Node itemNode) {
        FreeGiftConfigItem item = new FreeGiftConfigItem();
        NamedNodeMap attr = itemNode.getAttributes();
        for (int a = 0; a < attr.getLength(); a++) {
            if (attr.item(a).getNodeName().equals("FREE_PROPS_TYPE")) {
                item.type = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_NAME")) {
                item.name = attr.item(a).getNodeValue().replaceAll("5\\.0$", "");
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_NUM")) {
                item.num = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_DESCRIPTION")) {
                item.description = attr.item(a).getNodeValue();
            } else if (attr.item(a).getNodeName().equals("PROPS_MOBILE_ICON_PATH")) {
                item.iconPath = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_IMAGE")) {
                item.gifPath = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_GRADE")) {
                item.grade = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("DWB_PROPS_PRICE")) {
                item.price = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_BUSINESS")) {
                // The numeric code is turned into a Business constant by Business.get, so unknown
                // codes become act.
                item.business = FreeGiftConfigItem.Business.get(StringUtil.toInt(attr.item(a).getNodeValue()));
            } else if (attr.item(a).getNodeName().equals("FREE_PROPS_ORDERID")) {
                item.orderId = StringUtil.toInt(attr.item(a).getNodeValue());
            }
        }
        return item;
    }

    /**
     * Missing attributes keep the FreeGiftConfigItem defaults: num 0, price 0, business act,
     * orderId 0.
     */
    private FreeGiftConfigItem parseFreeItem(XmlPullParser pullParser) {
        FreeGiftConfigItem item = new FreeGiftConfigItem();
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("FREE_PROPS_TYPE".equals(name)) {
                item.type = Integer.parseInt(value);
            } else if ("FREE_PROPS_NAME".equals(name)) {
                item.name = value.replaceAll("5\\.0$", "");
            } else if ("FREE_PROPS_NUM".equals(name)) {
                item.num = Integer.parseInt(value);
            } else if ("FREE_PROPS_DESCRIPTION".equals(name)) {
                item.description = value;
            } else if ("PROPS_MOBILE_ICON_PATH".equals(name)) {
                item.iconPath = processUrl(value);
            } else if ("FREE_PROPS_IMAGE".equals(name)) {
                item.gifPath = processUrl(value);
            } else if ("FREE_PROPS_GRADE".equals(name)) {
                item.grade = Integer.parseInt(value);
            } else if ("DWB_PROPS_PRICE".equals(name)) {
                item.price = Integer.parseInt(value);
            } else if ("FREE_PROPS_BUSINESS".equals(name)) {
                // A non-numeric business code throws; a numeric code outside 1..6 becomes act.
                item.business = FreeGiftConfigItem.Business.get(Integer.parseInt(value));
            } else if ("FREE_PROPS_ORDERID".equals(name)) {
                item.orderId = Integer.parseInt(value);
            }
        }
        return item;
    }

    /**
     * DOM counterpart of parseComboItem, with the same attribute names and the same parsing of the
     * id pairs.
     */
    @Deprecated
    private ComboGiftConfigItem parseComboItemNode(Node itemNode) {
        ComboGiftConfigItem item = new ComboGiftConfigItem();
        NamedNodeMap attr = itemNode.getAttributes();
        for (int a = 0; a < attr.getLength(); a++) {
            if (attr.item(a).getNodeName().equals("COMBI_TYPE")) {
                item.type = Integer.valueOf(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("COMBI_NAME")) {
                item.name = attr.item(a).getNodeValue().replaceAll("5\\.0$", "");
            } else if (attr.item(a).getNodeName().equals("COMBI_PAID_PROPS_ID")) {
                // Each comma-separated entry must contain a colon: in "101:2,103" the "103" entry
                // splits into one part and is skipped.
                String[] idArray = attr.item(a).getNodeValue().split("\\,");
                for (int j = 0; j < idArray.length; j++) {
                    String[] temp = idArray[j].split("\\:");
                    if (temp.length > 1) {
                        item.propsId.put(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
                    }
                }
            } else if (attr.item(a).getNodeName().equals("COMBI_MB_ICON_URL")) {
                item.mbIconUrl = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("COMBI_MB_EFFECT_URL")) {
                item.mbEffectUrl = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("FLASH_URL")) {
                item.flashUrl = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("COMBI_7Z_RES_URL")) {
                item._7zResUrl = processUrl(attr.item(a).getNodeValue());
            } else if (attr.item(a).getNodeName().equals("COMBI_WEB_RES_URL")) {
                item.webResUrl = processUrl(attr.item(a).getNodeValue());
            }
        }
        return item;
    }

    /**
     * Reads combo attributes into a fresh item; propsId starts empty for every item.
     */
    private ComboGiftConfigItem parseComboItem(XmlPullParser pullParser) {
        ComboGiftConfigItem item = new ComboGiftConfigItem();
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("COMBI_TYPE".equals(name)) {
                item.type = Integer.parseInt(value);
            } else if ("COMBI_NAME".equals(name)) {
                item.name = value.replaceAll("5\\.0$", "");
            } else if ("COMBI_PAID_PROPS_ID".equals(name)) {
                // For "101:1,102:3" the loop puts 101 with 1 and then 102 with 3; a repeated id
                // keeps its first position but takes the last count.
                String[] idArray = value.split("\\,");
                for (int j = 0; j < idArray.length; j++) {
                    String[] temp = idArray[j].split("\\:");
                    if (temp.length > 1) {
                        // A non-numeric side in a pair throws NumberFormatException, which ends
                        // the whole parse.
                        item.propsId.put(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
                    }
                }
            } else if ("COMBI_MB_ICON_URL".equals(name)) {
                item.mbIconUrl = processUrl(value);
            } else if ("COMBI_MB_EFFECT_URL".equals(name)) {
                item.mbEffectUrl = processUrl(value);
            } else if ("FLASH_URL".equals(name)) {
                item.flashUrl = processUrl(value);
            } else if ("COMBI_7Z_RES_URL".equals(name)) {
                item._7zResUrl = processUrl(value);
            } else if ("COMBI_WEB_RES_URL".equals(name)) {
                item.webResUrl = processUrl(value);
            }
        }
        return item;
    }

    @Deprecated
    private NodeList parseXmlDocument(String filePath) {
        InputStream stream = null;
        NodeList nodes = null;
        try {
            // Builds a full DOM tree of the file in memory; any exception is logged and turned
            // into a null result.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            stream = new FileInputStream(filePath);
            Document document = builder.parse(stream);
            // The document's child list is returned; callers read item(0) as the root element and
            // walk its children.
            nodes = document.getChildNodes();
        } catch (Exception e) {
            Logger2.error(this, e.toString());
        } finally {
            CloseUtils.closeQuietly(stream);
        }
        return nodes;
    }

    private String getLocalConfigPath(String url) {
        int slashIndex = url.lastIndexOf(File.separatorChar);
        String name = slashIndex == -1 ? url : url.substring(slashIndex + 1);
        return AppConfig.getInstance().getLocalDir().getAbsolutePath() + File.separator + name;
    }

    /**
     * Same name derivation as getLocalConfigPath, but placed under the backup directory, so a file
     * moves between the two folders under one name.
     */
    private String getBackupConfigPath(String url) {
        int slashIndex = url.lastIndexOf(File.separatorChar);
        String name = slashIndex == -1 ? url : url.substring(slashIndex + 1);
        return AppConfig.getInstance().getBackupDir().getAbsolutePath() + File.separator + name;
    }

    private boolean isConfigFileValid(String configPath) {

        if (StringUtils.isEmpty(configPath)) {
            return false;
        }

        File tFile = new File(configPath);
        // File.length() gives 0 for a missing file, so a missing path falls into the invalid
        // branch with nothing to delete.
        long tLenth = tFile.length();
        // The limit is strict: a 1001-byte file is valid, while a 1000-byte file is deleted and
        // reported invalid.
        if (tLenth > 1000) {
            if (!Logger2.isReleaseBuild()) {
                Logger2.debug(this, "kelan, file valid, length = " + tLenth + " byte");
            }
            return true;
        } else {
            if (tFile.exists()) {
                tFile.delete();
                Logger2.error(this, "kelan, file inValid, length = " + tLenth + " byte, delete it!");
            }
            return false;
        }
    }

    // 动态添加道具
    public void addGiftItems(List<? extends GiftConfigItemBase> list) {
        // A null or empty list adds nothing; otherwise each item goes into the table chosen by its
        // getType() and is keyed by its type field, replacing any entry with the same key.
        if (list != null && !list.isEmpty()) {
            for (GiftConfigItemBase item : list) {
                giftMaps.get(item.getType()).put(item.type, item);
            }
        }
    }

    // 不声明受检异常地原样抛出，交给调用方处理
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown as-is while the
        // signature stays free of checked exceptions; the declared return type lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
