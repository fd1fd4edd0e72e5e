/*
 * Turns the raw SubChannelItem entries of a channel-list response into ChannelInfo objects and
 * keeps them ordered. editTopChannelInfo must run first: it appends one entry per item whose
 * parent is "0" or the current topSid. editSubChannelInfo then hangs the remaining items under
 * matching entries of that same list. sortAllChannelInfos orders both levels by order, largest
 * first, and fillFromChannelList copies a matched entry's fields onto a given ChannelInfo.
 * parseChannelInfo updates the current ChannelInfo in place instead, and every public method
 * except mergeTreeMaps is static synchronized, so they serialize on the class lock.
 */
package com.garvato.core.channel;

import android.text.TextUtils;

import com.yy.mobile.bizmodel.channel.SubChannelItem;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelInfoUtils {

    /**
     * Template id values, each compared with String.equals against the text read from an item's
     * template field, so only an exact textual match selects a channel type.
     */
    public static final String ENT_CODE_16777217 = "16777217";
    public static final String GAME_CODE = "67108867";
    public static final String ENT_CODE_33554490 = "33554490";
    public static final String ENT_1931_CODE = "33554452";
    public static final String ENT_CODE_33554493 = "33554493";
    public static final String ENT_CODE_33554494 = "33554494";
    public static final String FRIEND_CODE = "268435460";
    public static final String CODE_33554434 = "33554434";
    public static final String CODE_33554487 = "33554487";
    public static final String CODE_268435457 = "268435457";
    public static final String CODE_268435465 = "268435465";
    public static final String PK_CODE = "33554465";
    public static final String ONE_PIECE_CODE = "33554514";

    public static final String VOICE_ROOM_CODE = "33554519";


    /**
     * Appends a new ChannelInfo to channelInfoList for each item with a non-empty sid whose parent
     * is "0" or currentChInfo.topSid. Other items are left for editSubChannelInfo. Nothing is
     * de-duplicated, so calling this twice on the same list adds each entry twice. subList must be
     * non-null. The item whose own sid equals topSid also writes its name and logo onto
     * currentChInfo.
     */
    public static synchronized void editTopChannelInfo(List<SubChannelItem> subList, ChannelInfo currentChInfo, List<ChannelInfo> channelInfoList) {
        for (SubChannelItem next : subList) {
            // Each field is read from the item and turned into a String. The numeric ones are
            // parsed later with Long.parseLong or Integer.parseInt, which throw
            // NumberFormatException on non-numeric text and end the whole loop.
            String sidStr = new String(next.getField(257));
            //频道名
            String chNameStr = new String(next.getField(256));
            //频道头像
            String chLogoStr = new String(next.getField(292));
            //频道模式
            String chStyleStr = new String(next.getField(275));
            //密码
            String hasPasswdStr = new String(next.getField(274));
            //父sid
            String parentSidStr = new String(next.getField(262));
            //频道模版id
            String templateidStr = new String(next.getField(8196));

            //子频道序号
            String subOrderStr = new String(next.getField(290));
            // A null currentChInfo is replaced by a blank ChannelInfo that exists only inside this
            // call. The caller then sees none of the top name or logo updates, and topSid is
            // whatever a new ChannelInfo holds.
            if (currentChInfo == null) {
                Logger2.warn("ChannelInfoUtils", "editTopChInfo currentChannelInfo  is null");
                currentChInfo = new ChannelInfo();
            }

            // An item without a sid has nothing to key on. This check also means the
            // Long.parseLong of sidStr below never sees empty text.
            if (sidStr.equals("")) {
                continue;
            }

            //只处理父sid为0或顶级频道的频道
            if (!parentSidStr.equals("0") && !parentSidStr.equals(String.valueOf(currentChInfo.topSid))) {
                // Example: with topSid 100, items whose parent is "0" or "100" pass. An item whose
                // parent is "205" waits for editSubChannelInfo.
                continue;
            }

            // topASid and topSid are copied from the current channel, so every entry built in one
            // call shares them.
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.topASid = currentChInfo.topASid;
            channelInfo.topSid = currentChInfo.topSid;
            // The fallback reads channelTopName from currentChInfo, so it yields the current
            // channel's top name.
            channelInfo.channelName = TextUtils.isEmpty(chNameStr) ? currentChInfo.channelTopName : chNameStr;
            channelInfo.subSid = TextUtils.isEmpty(sidStr) ? channelInfo.subSid : Long.parseLong(sidStr);
            // An empty parent falls back to topSid, one of the two values an accepted item's
            // parent may hold.
            channelInfo.parentSid = TextUtils.isEmpty(parentSidStr) ? channelInfo.topSid : Long.parseLong(parentSidStr);
            channelInfo.order = TextUtils.isEmpty(subOrderStr) ? channelInfo.order : Integer.parseInt(subOrderStr);
            channelInfo.templateid = TextUtils.isEmpty(templateidStr) ? channelInfo.templateid : templateidStr;

            // An empty template id leaves channelType at whatever a new ChannelInfo holds.
            // Example: "33554493" lands in the first branch, giving Ent_Type with is1931Type true.
            // ENT_1931_CODE gives Ent_1931_Type and leaves is1931Type untouched. Any unlisted id
            // becomes Base_Type.
            if (!TextUtils.isEmpty(templateidStr)) {
                if (templateidStr.equals(ENT_CODE_16777217)
                        || templateidStr.equals(ENT_CODE_33554490)
                        || templateidStr.equals(ENT_CODE_33554493)
                        || templateidStr.equals(ENT_CODE_33554494)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.Ent_Type;
                    if (templateidStr.equals(ENT_CODE_33554493)) {
                        channelInfo.is1931Type = true;
                    }
                } else if (templateidStr.equals(ENT_1931_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.Ent_1931_Type;
                } else if (templateidStr.equals(GAME_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.Game_Type;
                } else if (templateidStr.equals(FRIEND_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.FRIEND;
                } else if (templateidStr.equals(PK_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.PK;
                } else if (templateidStr.equals(ONE_PIECE_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.ONE_PIECE;
                } else if (templateidStr.equals(VOICE_ROOM_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.VOICE_ROOM;
                } else {
                    channelInfo.channelType = ChannelInfo.ChannelType.Base_Type;
                }
            }

            // Any value other than "0", an empty field included, marks the channel as password
            // protected. For the mode, "0" is Free_Mode, "1" is ADMIN_Mode, and anything else,
            // empty included, is MicQueue_Mode.
            channelInfo.hasPassWord = !hasPasswdStr.equals("0");
            if (chStyleStr.equals("0")) {
                channelInfo.channelMode = ChannelInfo.ChannelMode.Free_Mode;
            } else if (chStyleStr.equals("1")) {
                channelInfo.channelMode = ChannelInfo.ChannelMode.ADMIN_Mode;
            } else {
                channelInfo.channelMode = ChannelInfo.ChannelMode.MicQueue_Mode;
            }

            // The item describing the top channel itself supplies the top name and logo to
            // currentChInfo, keeping the old values when its fields are empty.
            if (channelInfo.subSid == currentChInfo.topSid) {
                //顶级频道的频道名和logo是从子频道共用
                currentChInfo.channelTopName = TextUtils.isEmpty(chNameStr) ? currentChInfo.channelTopName : chNameStr;
                currentChInfo.channelLogo = TextUtils.isEmpty(chLogoStr) ? currentChInfo.channelLogo : chLogoStr;

                channelInfo.channelTopName = TextUtils.isEmpty(chNameStr) ? channelInfo.channelTopName : chNameStr;
                channelInfo.channelLogo = TextUtils.isEmpty(chLogoStr) ? channelInfo.channelLogo : chLogoStr;
                channelInfo.isRootChannel = true;

                // Sorting is by order, descending, so this value puts the root entry ahead of any
                // entry with a smaller order, such as 3.
                channelInfo.order = 99999999;
            }

            // With a null list the built entry is discarded after logging, but the currentChInfo
            // updates above have already happened.
            if (channelInfoList != null) {
                channelInfoList.add(channelInfo);
            } else {
                Logger2.warn("ChannelInfoUtils", "editTopChInfo channelInfoList  is null");
            }
        }
    }

    /**
     * Handles the complement of editTopChannelInfo: items whose parent is neither "0" nor topSid.
     * Each is added to the subChannelList of the first entry in channelInfoList whose subSid
     * equals the item's parentSid, so the list must already hold the top-level entries. Only
     * top-level entries are searched, so an item whose parent is itself a sub-channel finds no
     * match and is dropped. Every item is dropped when the list is null or empty.
     */
    public static synchronized void editSubChannelInfo(List<SubChannelItem> subList, ChannelInfo currentChInfo, List<ChannelInfo> channelInfoList) {
        for (SubChannelItem next : subList) {
            String subSidStr = new String(next.getField(257));
            String chNameStr = new String(next.getField(256));
            String chLogoStr = new String(next.getField(292));
            String chStyleStr = new String(next.getField(275));
            String hasPasswdStr = new String(next.getField(274));
            String parentSidStr = new String(next.getField(262));
            String templateidStr = new String(next.getField(8196));
            String subOrderStr = new String(next.getField(290));

            if (currentChInfo == null) {
                Logger2.warn("ChannelInfoUtils", "editSubChInfo currentChannelInfo  is null");
                currentChInfo = new ChannelInfo();
            }
            if (subSidStr.equals("")) {
                continue;
            }
            //频道列表给到的子频道
            if (parentSidStr.equals("0") || parentSidStr.equals(String.valueOf(currentChInfo.topSid))) {
                continue;
            }

            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.topASid = currentChInfo.topASid;
            channelInfo.topSid = currentChInfo.topSid;
            // A missing name falls back to currentChInfo.channelTopName, as in editTopChannelInfo.
            channelInfo.channelName = TextUtils.isEmpty(chNameStr) ? currentChInfo.channelTopName : chNameStr;
            channelInfo.subSid = TextUtils.isEmpty(subSidStr) ? channelInfo.subSid : Long.parseLong(subSidStr);
            channelInfo.parentSid = TextUtils.isEmpty(parentSidStr) ? channelInfo.subSid : Long.parseLong(parentSidStr);
            channelInfo.order = TextUtils.isEmpty(subOrderStr) ? channelInfo.order : Integer.parseInt(subOrderStr);

            channelInfo.templateid = TextUtils.isEmpty(templateidStr) ? channelInfo.templateid : templateidStr;
            // This chain has fewer branches than editTopChannelInfo, so PK_CODE, ONE_PIECE_CODE
            // and VOICE_ROOM_CODE all become Base_Type here.
            if (!TextUtils.isEmpty(templateidStr)) {
                if (templateidStr.equals(ENT_CODE_16777217)
                        || templateidStr.equals(ENT_CODE_33554490)
                        || templateidStr.equals(ENT_CODE_33554493)
                        || templateidStr.equals(ENT_CODE_33554494)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.Ent_Type;
                    if (templateidStr.equals(ENT_CODE_33554493)) {
                        channelInfo.is1931Type = true;
                    }
                } else if (templateidStr.equals(ENT_1931_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.Ent_1931_Type;
                } else if (templateidStr.equals(GAME_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.Game_Type;
                } else if (templateidStr.equals(FRIEND_CODE)) {
                    channelInfo.channelType = ChannelInfo.ChannelType.FRIEND;
                } else {
                    channelInfo.channelType = ChannelInfo.ChannelType.Base_Type;
                }
            }


            channelInfo.hasPassWord = !hasPasswdStr.equals("0");

            if (chStyleStr.equals("0")) {
                channelInfo.channelMode = ChannelInfo.ChannelMode.Free_Mode;
            } else if (chStyleStr.equals("1")) {
                channelInfo.channelMode = ChannelInfo.ChannelMode.ADMIN_Mode;
            } else {
                channelInfo.channelMode = ChannelInfo.ChannelMode.MicQueue_Mode;
            }

            if (channelInfo.subSid == currentChInfo.topSid) {
                //顶级频道的频道名和logo是从子频道共用
                currentChInfo.channelTopName = TextUtils.isEmpty(chNameStr) ? currentChInfo.channelTopName : chNameStr;
                currentChInfo.channelLogo = TextUtils.isEmpty(chLogoStr) ? currentChInfo.channelLogo : chLogoStr;

                channelInfo.channelTopName = TextUtils.isEmpty(chNameStr) ? channelInfo.channelTopName : chNameStr;
                channelInfo.channelLogo = TextUtils.isEmpty(chLogoStr) ? channelInfo.channelLogo : chLogoStr;
                channelInfo.isRootChannel = true;
            }

            if (channelInfoList == null) {
                Logger2.warn("ChannelInfoUtils", "editSubChInfo channelInfoList  is null");
            }

            if (channelInfoList != null && channelInfoList.size() > 0) {
                // Example: an item with parent 205 goes under the entry whose subSid is 205. That
                // entry's subChannelList is created as a CopyOnWriteArrayList on first use.
                for (ChannelInfo ch : channelInfoList) {
                    if (ch.subSid == channelInfo.parentSid) {
                        if (ch.subChannelList == null) {
                            ch.subChannelList = new CopyOnWriteArrayList<>();
                        }

                        ch.subChannelList.add(channelInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sorts the list and each non-empty subChannelList by order, largest first. Equal orders
     * compare as 0, and Collections.sort is stable, so such entries keep their existing relative
     * order.
     */
    private static void sortChannelInfos(List<ChannelInfo> channelInfos) {
        final Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                return this.compareOrder((ChannelInfo) o1, (ChannelInfo) o2);
            }

            public int compareOrder(ChannelInfo o1, ChannelInfo o2) {
                // Example: orders 5 and 99999999 give 99999999 - 5, a positive result, so the
                // 99999999 entry sorts ahead of the other.
                return o1.order != o2.order ? o2.order - o1.order : 0;
            }
        };

        //频道按照order从大到小排序
        Collections.sort(channelInfos, comparator);
        //subchannel也需要排序
        for (ChannelInfo channelInfo : channelInfos) {
            if (channelInfo != null && channelInfo.subChannelList != null && channelInfo.subChannelList.size() > 0) {
                // The sub-list is sorted as a copy and written back with clear and addAll, so the
                // entry keeps the same subChannelList object.
                List tmp = new ArrayList(channelInfo.subChannelList);
                Collections.sort(tmp, comparator);
                channelInfo.subChannelList.clear();
                channelInfo.subChannelList.addAll(tmp);
            }
        }
    }

    /**
     * A null list is only logged. Otherwise the list is sorted in place under the class lock.
     */
    public static synchronized void sortAllChannelInfos(List<ChannelInfo> channelInfos) {
        if (channelInfos != null) {
            sortChannelInfos(channelInfos);
        } else {
            Logger2.warn("ChannelInfoUtils", "eachSortChInfo channelInfoList  is null");
        }
    }

    /**
     * 只补充频道的名字、类型、是否有密码、模式和模板id
     *
     * @param currentSubChInfo
     * @param channelInfoList
     * @return currentSubChInfo，未找到时为null
     */
    public synchronized static ChannelInfo fillFromChannelList(ChannelInfo currentSubChInfo, List<ChannelInfo> channelInfoList) {
        //频道列表给到的子频道
        if (channelInfoList != null && channelInfoList.size() > 0) {

            // Searches two levels: each top entry is matched by its own subSid, then its direct
            // subChannelList is checked. The first match wins, and currentSubChInfo is updated and
            // returned, so it must be non-null whenever the list is non-empty. Deeper levels are
            // not searched.
            for (ChannelInfo ch : channelInfoList) {
                if (ch.subSid == currentSubChInfo.subSid) {
                    currentSubChInfo.channelName = ch.channelName;
                    currentSubChInfo.channelType = ch.channelType;
                    currentSubChInfo.hasPassWord = ch.hasPassWord;
                    currentSubChInfo.channelMode = ch.channelMode;

                    currentSubChInfo.templateid = ch.templateid;
                    currentSubChInfo.channelType = ch.channelType;
                    return currentSubChInfo;
                } else {
                    //有子频道
                    if (ch.subChannelList != null) {
                        for (ChannelInfo channelInfo : ch.subChannelList) {
                            if (channelInfo.subSid == currentSubChInfo.subSid) {
                                currentSubChInfo.channelName = channelInfo.channelName;
                                currentSubChInfo.channelType = channelInfo.channelType;
                                currentSubChInfo.hasPassWord = channelInfo.hasPassWord;
                                currentSubChInfo.channelMode = channelInfo.channelMode;

                                // On a sub-channel match, templateid and channelType come from the
                                // parent entry ch, so the parent's type replaces the type copied
                                // two lines above.
                                currentSubChInfo.templateid = ch.templateid;
                                currentSubChInfo.channelType = ch.channelType;
                                return currentSubChInfo;
                            }
                        }
                    }
                }
            }
        } else {
            // A null or empty list is logged and falls through to the null return.
            Logger2.warn("ChannelInfoUtils", "editThisChInfo channelInfoList  is null");
        }

        //未找到频道,返回null
        return null;
    }

    /**
     * Writes only into currentChInfo. Every item with a non-empty sid and parent "0" refreshes the
     * top name and logo, and the item whose sid equals currentChInfo.subSid fills the remaining
     * fields. Empty fields keep the existing value, and flags read true only for "1". When several
     * items match, later ones overwrite earlier ones.
     */
    public static synchronized void parseChannelInfo(List<SubChannelItem> subList, ChannelInfo currentChInfo) {
        // The method returns before subList is touched, so a null currentChInfo never reaches the
        // loop.
        if (currentChInfo == null) {
            Logger2.warn("ChannelInfoUtils", "parseChannelInfo currentChannelInfo is null");
            return;
        }

        for (SubChannelItem next : subList) {
            String sidStr = new String(next.getField(257));
            String chNameStr = new String(next.getField(256));
            String chLogoStr = new String(next.getField(292));
            String chStyleStr = new String(next.getField(275));
            String hasPasswdStr = new String(next.getField(274));
            String parentSidStr = new String(next.getField(262));
            String templateidStr = new String(next.getField(8196));
            String subOrderStr = new String(next.getField(290));
            String waitingTimeStr = new String(next.getField(294));
            String maxLengthStr = new String(next.getField(295));
            String needBindMobileStr = new String(next.getField(323));
            String forbidGuestUrl = new String(next.getField(308));
            String forbidMemberUrl = new String(next.getField(318));
            String forbidGuestVoice = new String(next.getField(306));
            String guestLimit = new String(next.getField(297));
            String guestJoinMaixu = new String(next.getField(296));
            String isTxtLimit = new String(next.getField(288));
            String txtLimitTime = new String(next.getField(289));
            String guestTxtLimit = new String(next.getField(304));
            Logger2.info("ChannelInfoUtils", " parseChannelInfo sid = " + sidStr
                    + " name = " + chNameStr
                    + " pid = " + parentSidStr
                    + " logo = " + chLogoStr
                    + " style = " + chStyleStr
                    + " haspasswd = " + hasPasswdStr
                    + " templateid = " + templateidStr
                    + " order = " + subOrderStr
                    + " waitingTime = " + waitingTimeStr
                    + " maxLength = " + maxLengthStr
                    + " bindMobile = " + needBindMobileStr
                    + " forbidGuestUrl = " + forbidGuestUrl
                    + " forbidMemberUrl = " + forbidMemberUrl
                    + " forbidGuestVoice = " + forbidGuestVoice
                    + " guestLimit = " + guestLimit
                    + " guestJoinMaixu = " + guestJoinMaixu
                    + " isTxtLimit = " + isTxtLimit
                    + " txtLimitTime = " + txtLimitTime
                    + " guestTxtLimit = " + guestTxtLimit
            );
            Logger2.info("ChannelInfoUtils", " parseChannelInfo currentChannelInfo topASid = " + currentChInfo.topASid
                    + " currentChannelInfo topsid = " + currentChInfo.topSid
                    + " currentChannelInfo subsid = " + currentChInfo.subSid
            );

            //父sid为0的信息带顶级频道的logo和名字
            if (!TextUtils.isEmpty(sidStr) && parentSidStr.equals("0")) {
                currentChInfo.channelTopName = TextUtils.isEmpty(chNameStr) ? currentChInfo.channelTopName : chNameStr;
                currentChInfo.channelLogo = TextUtils.isEmpty(chLogoStr) ? currentChInfo.channelLogo : chLogoStr;

            }
            // Example: with subSid 205, the item with sid "205" proceeds, and every other item
            // stops here after the top-name check above.
            if (TextUtils.isEmpty(sidStr) || !sidStr.equals(String.valueOf(currentChInfo.subSid))) {
                continue;
            }
            currentChInfo.channelName = TextUtils.isEmpty(chNameStr) ? currentChInfo.channelName : chNameStr;
            currentChInfo.parentSid = TextUtils.isEmpty(parentSidStr) ? currentChInfo.parentSid : Long.parseLong(parentSidStr);
            currentChInfo.order = TextUtils.isEmpty(subOrderStr) ? currentChInfo.order : Integer.parseInt(subOrderStr);
            currentChInfo.templateid = TextUtils.isEmpty(templateidStr) ? currentChInfo.templateid : templateidStr;

            // Same mapping as editTopChannelInfo except VOICE_ROOM_CODE, which becomes Base_Type
            // here. is1931Type is only ever set to true, never cleared.
            if (!TextUtils.isEmpty(templateidStr)) {
                if (templateidStr.equals(ENT_CODE_16777217)
                        || templateidStr.equals(ENT_CODE_33554490)
                        || templateidStr.equals(ENT_CODE_33554493)
                        || templateidStr.equals(ENT_CODE_33554494)) {
                    currentChInfo.channelType = ChannelInfo.ChannelType.Ent_Type;
                    if (templateidStr.equals(ENT_CODE_33554493)) {
                        currentChInfo.is1931Type = true;
                    }
                } else if (templateidStr.equals(ENT_1931_CODE)) {
                    currentChInfo.channelType = ChannelInfo.ChannelType.Ent_1931_Type;
                } else if (templateidStr.equals(GAME_CODE)) {
                    currentChInfo.channelType = ChannelInfo.ChannelType.Game_Type;
                } else if (templateidStr.equals(FRIEND_CODE)) {
                    currentChInfo.channelType = ChannelInfo.ChannelType.FRIEND;
                } else if (templateidStr.equals(PK_CODE)) {
                    currentChInfo.channelType = ChannelInfo.ChannelType.PK;
                } else if (templateidStr.equals(ONE_PIECE_CODE)) {
                    currentChInfo.channelType = ChannelInfo.ChannelType.ONE_PIECE;
                } else {
                    currentChInfo.channelType = ChannelInfo.ChannelType.Base_Type;
                }
            }

            // Unlike the edit methods, an empty password or mode field keeps the previous value.
            // The mode text is also trimmed, so " 1" still counts as ADMIN_Mode.
            if (!TextUtils.isEmpty(hasPasswdStr)) {
                currentChInfo.hasPassWord = !hasPasswdStr.equals("0");
            }

            if (!TextUtils.isEmpty(chStyleStr)) {
                if (chStyleStr.trim().equals("0")) {
                    currentChInfo.channelMode = ChannelInfo.ChannelMode.Free_Mode;
                } else if (chStyleStr.trim().equals("1")) {
                    currentChInfo.channelMode = ChannelInfo.ChannelMode.ADMIN_Mode;
                } else {
                    currentChInfo.channelMode = ChannelInfo.ChannelMode.MicQueue_Mode;
                }
            }

            if (!TextUtils.isEmpty(guestLimit)) {
                // Any non-empty value other than "1", such as "0" or "2", sets the flag to false.
                currentChInfo.isGuestLimited = "1".equals(guestLimit);
            }

            // Integer.parseInt throws NumberFormatException on non-numeric text, which aborts the
            // loop for the remaining items.
            currentChInfo.guestWaitingTime = TextUtils.isEmpty(waitingTimeStr)
                    ? currentChInfo.guestWaitingTime
                    : Integer.parseInt(waitingTimeStr);
            currentChInfo.guestMaxLength = TextUtils.isEmpty(maxLengthStr)
                    ? currentChInfo.guestMaxLength
                    : Integer.parseInt(maxLengthStr);

            if (!TextUtils.isEmpty(needBindMobileStr)) {
                currentChInfo.needBindMobile = "1".equals(needBindMobileStr);
            }

            if (!TextUtils.isEmpty(forbidGuestUrl)) {
                currentChInfo.forbidGuestSendUrl = "1".equals(forbidGuestUrl);
            }

            if (!TextUtils.isEmpty(forbidMemberUrl)) {
                currentChInfo.forbidMemberSendUrl = "1".equals(forbidMemberUrl);
            }

            if (!TextUtils.isEmpty(forbidGuestVoice)) {
                currentChInfo.forbidGuestVoice = "1".equals(forbidGuestVoice);
            }

            if (!TextUtils.isEmpty(guestJoinMaixu)) {
                currentChInfo.guestJoinMaixu = "1".equals(guestJoinMaixu);
            }

            if (!TextUtils.isEmpty(isTxtLimit)) {
                currentChInfo.isTxtLimit = "1".equals(isTxtLimit);
            }

            if (!TextUtils.isEmpty(txtLimitTime)) {
                currentChInfo.txtLimitTime = StringUtil.parseLong(txtLimitTime);
            }

            if (!TextUtils.isEmpty(guestTxtLimit)) {
                currentChInfo.guestTxtLimit = "1".equals(guestTxtLimit);
            }

            // isRootChannel is only ever set to true here. A later call where the sids differ does
            // not reset it.
            if (currentChInfo.subSid == currentChInfo.topSid) {
                currentChInfo.isRootChannel = true;
            }

            Logger2.info("ChannelInfoUtils", " parseChannelInfo " + currentChInfo);
        }
    }

    /**
     * @param onto 要被合并的数据，from中的数据更新到这里
     * @param from 待合并进来的数据
     * @return result 修改后的数据
     */
    public static TreeMap<Long, Integer> mergeTreeMaps(TreeMap<Long, Integer> onto, TreeMap<Long, Integer> from) {
        // Example: onto {1=5, 2=6} and from {2=9, 3=1} leave onto as {1=5, 2=9, 3=1}, which is
        // returned as the same object. A null or empty from returns onto unchanged, possibly null,
        // and a null onto returns from itself. This method is not synchronized.
        TreeMap<Long, Integer> result = from;
        if (from == null || from.size() == 0) {
            return onto;
        }
        if (onto != null) {
            for (int i = 0; i < from.size(); i++) {
                Iterator<Long> it = from.keySet().iterator();
                while (it.hasNext()) {
                    long key = it.next();
                    // A key present in both maps takes from's value.
                    onto.put(key, from.get(key));
                }
            }
            result = onto;
        }
        return result;
    }
}
