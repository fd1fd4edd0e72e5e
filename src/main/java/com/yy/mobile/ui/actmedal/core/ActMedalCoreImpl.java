/*
 * Keeps activity medal data for the logged-in user, the current channel anchor and other users,
 * and answers lookups from it. Medal service responses arrive through onReceive. Info responses
 * are forwarded to IActMedalClient listeners. List responses set the user and anchor medal lists,
 * store one displayable medal per response in myMedalInfo or a uid-keyed cache, and preload its
 * image. The lists are flattened lazily into parameter maps that parseMedalInfo reads back and
 * that MedalDataManager pulls through a provider. Auth, channel, gift-button and true-love events
 * reset flags, clear data and send new requests; a map reflects a newer list only after its ready
 * flag is reset.
 */
package com.yy.mobile.ui.actmedal.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动勋章接口实现类
 */
public class ActMedalCoreImpl extends AbstractBaseCore implements ActMedalCore {

    private static final String TAG = "ActMedalCoreImpl";

    /*存储勋章信息所以使用的key*/
    public static final String UID_KEY = "uid";
    /**
     * Keys shared by response maps and outgoing query maps: a response entry carries uid,
     * priority, madel_info, url and showtype, while queries carry uid, actid and anchoruid.
     */
    public static final String ACT_ID_KEY = "actid";
    public static final String ANCHOR_UID_KEY = "anchoruid";
    public static final String PRIORITY_KEY = "priority";
    public static final String MEDAL_INFO_KEY = "madel_info";
    public static final String URL_KEY = "url";
    public static final String MARK_SHOW_KEY = "mark_show";
    public static final String SHOW_TYPE_KEY = "showtype";

    /*活动type 一、活动  二、活动2*/
    public static final int MEDAL_ACT_TYPE_FIRST = 4; 
    /**
     * Compared with actType in handleMedalListRsp; a response with any other actType is dropped.
     */
    public static final int MEDAL_ACT_TYPE_SECOND = 5;

    /*勋章开关*/
    public static final int MEDAL_FLAG_ON = 1;
    public static final int MEDAL_FLAG_OFF = 0;

    /*勋章的宽高*/
    public static final int MEDAL_WIDTH_DP = 20;
    /**
     * Sizes in dp, turned into pixels by getMedalWidth and getMedalHeight.
     */
    public static final int MEDAL_HEIGHT_DP = 20;

    /**
     * Keys of the flattened user map built by fillMedalParams: the ID list key holds comma-joined
     * "madel_info:showtype" tokens, and each token behind the URL prefix maps to that medal's url;
     * parseMedalInfo reads the same keys back.
     */
    public static final String USER_MEDAL_ID_LIST_KEY = "userMedalIDList";
    public static final String USER_MEDAL_URL_PREFIX = "userMedalUrl_";

    /**
     * Same layout for the anchor map, which MedalDataManager reaches through medalDataProvider.
     */
    public static final String ANCHOR_MEDAL_ID_LIST_KEY = "anchorMedalIDList";
    public static final String ANCHOR_MEDAL_URL_PREFIX = "anchorMedalUrl_";

    /*用户自己的活动勋章信息*/
    public ActMedalInfo myMedalInfo = null;

    /*判断当前主播与用户是否联麦*/
    private boolean isLinkedAnchor = false;

    /*存储的勋章信息缓存，<UID，勋章信息>*/
    private LongSparseArray<ActMedalInfo> medalInfoCache = new LongSparseArray<>();

    /**
     * 服务器返回的用户和主播的勋章信息列表
     */
    private List<Map<String, String>> userMedalList = new ArrayList<>();
    /**
     * Each list is replaced by the whole response list when any entry's uid matches the login uid
     * or the current anchor uid, and is emptied in place by the clear methods.
     */
    private List<Map<String, String>> anchorMedalList = new ArrayList<>();

    /*用户和主播的勋章IDList 以及 勋章URL*/
    private Map<String, String> userMedalParams = new HashMap<>();
    /**
     * Filled lazily from the lists above; once a ready flag is set no rebuild happens, so a newer
     * list shows up only after clearUserMedal or clearAnchorMedal resets the flag.
     */
    private Map<String, String> anchorMedalParams = new HashMap<>();
    private boolean userParamsReady = false;
    private boolean anchorParamsReady = false;

    /*标记需要在点击礼物按钮后刷新主播勋章数据*/
    private boolean needsMedalRefresh = false;
    
    /*当前显示的勋章*/
    private UserMedalInfo showedMedal = null;

    /**
     * Lets MedalDataManager pull the anchor parameter map, built on first use, and the anchor's
     * showed medal from this core.
     */
    MedalDataManager.DataProvider medalDataProvider = new MedalDataManager.DataProvider() {

        @Override
        public Map<String, String> getAnchorMedalParams() {
            return ActMedalCoreImpl.this.getAnchorMedalParams();
        }

        @Override
        public UserMedalInfo getShowedMedal() {
            return ActMedalCoreImpl.this.showedMedal;
        }
    };

    public ActMedalCoreImpl() {
        // 注册事件监听
        ICoreManagerBase.addClient(this);

        // 注册协议
        ActMedalProtocol.init();


        // 注册勋章数据提供者
        MedalDataManager.getInstance().register(medalDataProvider);

    }

    /**
     * 底层协议回调，处理勋章相关的响应
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        // Only medal service packets are handled; info responses are just forwarded, while list
        // responses change this core's state.
        if (entProtocol.getServiceType() == ActMedalProtocol.Service2.ACT_MEDAL_SERVICE) {
            if (entProtocol.getCommandType() == ActMedalProtocol.Command.ACT_MEDAL_INFO_RSP) {
                ActMedalProtocol.ActMedalInfoRsp medalInfoRsp = (ActMedalProtocol.ActMedalInfoRsp) entProtocol;
                // Passed as-is to IActMedalClient listeners through onActMedalInfoRsp; nothing is
                // cached here.
                ICoreManagerBase.notifyClients(IActMedalClient.class, "onActMedalInfoRsp", new Object[]{medalInfoRsp.actMedalInfo});

            } else if (entProtocol.getCommandType() == ActMedalProtocol.Command.MEDAL_LIST_RSP) {
                ActMedalProtocol.MedalListRsp medalListRsp = (ActMedalProtocol.MedalListRsp) entProtocol;
                handleMedalListRsp(medalListRsp);

            }
        }
    }

    /**
     * Processes a list only when resultCode is 0, actType is 4 or 5 and status is MEDAL_FLAG_ON.
     * Entries are scanned in order, and the first one with showtype "0" or "2" becomes the stored
     * medal for its uid and ends the scan. Any exception in the scan is logged, and fields already
     * changed stay changed.
     */
    private void handleMedalListRsp(ActMedalProtocol.MedalListRsp medalListRsp) {


        if (medalListRsp != null) {

            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG,medalListRsp.toString());
            }

            if (medalListRsp.resultCode.intValue() == 0) {
                if (medalListRsp.actType.intValue() == MEDAL_ACT_TYPE_FIRST || medalListRsp.actType.intValue() == MEDAL_ACT_TYPE_SECOND) {
                    if (medalListRsp.status.intValue() == MEDAL_FLAG_ON) {
                        if (StringUtils.isEmpty(medalListRsp.medalList)) {//如果勋章数据为空，直接返回
                            return;
                        }
                        try {
                            for (Map<String, String> medalInfo : medalListRsp.medalList) {
                                long uid = StringUtil.safeParseLong(medalInfo.get(UID_KEY));
                                // A match assigns the entire response list, not just this entry;
                                // the parameter maps are not rebuilt until their ready flag is
                                // reset.
                                if (uid == LoginUtil.getUid()) {//我自己的
                                    userMedalList = medalListRsp.medalList;
                                } else if (uid == ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid()) {//主播的
                                    // The whole list becomes the anchor's list, and the anchor's
                                    // medal is then cached below like any other user's.
                                    anchorMedalList = medalListRsp.medalList;
                                }

                                String showType = medalInfo.get(SHOW_TYPE_KEY);

                                final String medaUrl = medalInfo.get(URL_KEY);
                                if (!Logger2.isLogLevelAboveDebug()) {
                                    // String concatenation shows a missing url as the text "null"
                                    // in this log line.
                                    Logger2.debug(this, "wwd medaUrl:" + medaUrl);
                                }
                                String medalIDAndType = medalInfo.get(MEDAL_INFO_KEY);
                                int priority = StringUtil.safeParseInt(medalInfo.get(PRIORITY_KEY));
                                ActMedalInfo actMedalInfo = new ActMedalInfo(medalIDAndType, medaUrl);
                                actMedalInfo.priority = priority;

                                // Example: entries with showtype "1", "2", "0" in that order: the
                                // first only goes through the uid list check, the second is stored
                                // and preloaded, and the loop breaks before the third.
                                if ("0".equals(showType) || "2".equals(showType)) {
                                    // The login user's medal goes into myMedalInfo instead of the
                                    // cache, matching cacheActMedalInfo, which ignores the login
                                    // uid.
                                    if (uid == LoginUtil.getUid()) {
                                        this.myMedalInfo = actMedalInfo;
                                    } else {
                                        cacheActMedalInfo(uid, actMedalInfo);
                                    }

                                    //预加载勋章图片并缓存
                                    ImageLoader.loadBitmap(AppConfig.getInstance().getAppContext(), medaUrl, new ImageLoader.ImageLoadCallback() {

                                        // A failed load is dropped; the medal info is already
                                        // stored, only its image is not preloaded.
                                        @Override
                                        public void onLoadFailed(Exception e) {
                                        }

                                        @Override
                                        public void onLoadComplete(Bitmap bitmap) {
                                            // The bitmap is wrapped once and stored under the
                                            // medal url in both the image cache and the drawable
                                            // cache.
                                            if (bitmap != null) {
                                                BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                                                ImageLoader.putImageCache(medaUrl, drawable, ImageOptions.defaultOptions());
                                                ImageLoader.putDrawableCache(medaUrl, drawable);
                                            }
                                        }
                                    });

                                    // Ends the scan, so one response stores at most one medal.
                                    break;
                                }
                            }

                        } catch (Throwable throwable) {
                            Logger2.error(TAG, throwable);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清理勋章缓存，超过200条时移除最早的一条
     */
    private void trimMedalCache() {
        // Recreated if null so the size check and the put that follows in cacheActMedalInfo have a
        // map to work on.
        if (medalInfoCache == null) {
            medalInfoCache = new LongSparseArray<>();
        }

        try {
            // LongSparseArray keeps keys sorted, so removeAt(0) drops the entry with the smallest
            // uid. Because this runs before each put, the cache tops out at 201: at 200 nothing is
            // trimmed and the put makes 201, and the next new uid trims to 200 and then adds back
            // to 201.
            if (medalInfoCache.size() > 200) {
                medalInfoCache.removeAt(0);
            }
        }catch (Throwable throwable) {
            Logger2.error(TAG, throwable);
        }
    }

    /**
     * 获取当前展示的勋章信息
     *
     * @param uid 用户id
     */
    @Override
    public void requestShowedMedal(long uid) {
        // Non-positive uids are ignored; a ShowedMedalReq with one query map of uid and actid "0"
        // is sent.
        if (uid > 0) {
            ActMedalProtocol.ShowedMedalReq showedMedalReq = new ActMedalProtocol.ShowedMedalReq();
            final Map<String, String> params = new HashMap<>();
            params.put(ActMedalCoreImpl.UID_KEY, String.valueOf(uid));
            params.put(ActMedalCoreImpl.ACT_ID_KEY, "0");
            showedMedalReq.params.add(params);

            sendEntRequest(showedMedalReq);

            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "trueLove wwd ============>1");
            }
        }
    }

    /**
     * 请求指定用户的活动勋章信息，uid为0时不请求。
     *
     * @param uid 用户id
     */
    @Override
    public void requestMedalInfo(long uid) {
        // Any non-zero uid, including a negative one, is sent. For the login uid, user data is
        // cleared first, so getActMedalInfo and getUserMedalParams return nothing stale while the
        // response is pending.
        if (uid != 0) {
            if (uid == LoginUtil.getUid()) {
                clearUserMedal();
            }

            List<Map<String, String>> queryList = new ArrayList<>();
            Map<String, String> query = new HashMap<>();
            query.put(ACT_ID_KEY, "0");
            query.put(UID_KEY, String.valueOf(uid));
            // The anchor uid goes out only for the login user while isLinkedAnchor is set by
            // onAllTloveAnchor; every other query sends "0".
            if (isLinkedAnchor && uid == LoginUtil.getUid()) {//已与主播联麦时带上主播uid
                query.put(ANCHOR_UID_KEY, String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid()));
            } else {
                query.put(ANCHOR_UID_KEY, "0");
            }
            queryList.add(query);
            // Source "1", the value 4 for the page index field and page size 1 are passed on
            // unchanged.
            sendMedalRequest("1", 4, 1, queryList);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "trueLove wwd ============>2");
            }
        }
    }

    /**
     * The type argument is written into pageIndex; a null dataList leaves the request's default
     * queryList.
     */
    private void sendMedalRequest(String source, int type, int pageSize, List<Map<String, String>> dataList) {
        ActMedalProtocol.MedalListReq req = new ActMedalProtocol.MedalListReq();
        req.source = source;
        req.pageIndex = new Uint32(type);
        req.pageSize = new Uint32(pageSize);
        if (dataList != null) {
            req.queryList = dataList;
        }

        sendEntRequest(req);
    }

    /**
     * 获取缓存的活动勋章信息，缓存中没有时发起请求
     *
     * @param uid 用户id
     */
    @Override
    public ActMedalInfo getActMedalInfo(long uid) {
        // Non-blocking lookup: uid 0 gives null, and the login uid returns myMedalInfo without a
        // request. A cache miss for another uid sends a request and returns null now. The value
        // reaches the cache when handleMedalListRsp processes the response, so callers must ask
        // again later, and each miss while pending sends another request.
        if (uid == 0) {
            return null;
        } else {
            if (uid == LoginUtil.getUid()) {
                return myMedalInfo;
            } else {
                ActMedalInfo actMedalInfo = medalInfoCache.get(uid);
                if (actMedalInfo == null) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "trueLove wwd========>3");
                    }
                    requestMedalInfo(uid);
                }
                return actMedalInfo;
            }
        }
    }

    /**
     * 缓存勋章信息（当前用户的不需要缓存）
     * 有缓存数量限制，为了控制内存，
     *
     * @param uid
     * @param actMedalInfo
     */
    @Override
    public void cacheActMedalInfo(long uid, ActMedalInfo actMedalInfo) {
        // Null info and the login uid are ignored; the trim runs before the put to bound the cache
        // size.
        if (actMedalInfo != null) {
            if (uid != LoginUtil.getUid()) {// 登录用户不需要缓存;
                trimMedalCache();
                medalInfoCache.put(uid, actMedalInfo);
            }
        }
    }

    /**
     * 获取用户自己的勋章ID列表信息
     */
    @Override
    public Map<String, String> getUserMedalParams() {
        // Builds the map on the first call and returns the live map, not a copy. If userMedalList
        // is still empty nothing is filled and the flag stays false, so a later call tries again.
        if (userMedalParams.size() <= 0 && !userParamsReady) {
            fillMedalParams(userMedalList, userMedalParams, true);
        }
        return userMedalParams;
    }

    /**
     * 获取当前主播的勋章ID列表信息
     */
    private Map<String, String> getAnchorMedalParams() {
        // Same lazy rule as getUserMedalParams, applied to anchorMedalList.
        if (anchorMedalParams.size() <= 0 && !anchorParamsReady) {
            fillMedalParams(anchorMedalList, anchorMedalParams, false);
        }
        return anchorMedalParams;
    }

    /**
     * 转换解析勋章数据
     *
     * @param medalList
     * @param medalParams
     * @param isUser    是否是用户数据
     */
    private void fillMedalParams(List<Map<String, String>> medalList, Map<String, String> medalParams, boolean isUser) {
        // A null or empty list leaves the map and its ready flag untouched; otherwise the map is
        // cleared and rebuilt. Example: for a user list of ("12", "0", u1) and ("15", "1", u2),
        // the map gets userMedalUrl_12:0 -> u1, userMedalUrl_15:1 -> u2 and userMedalIDList ->
        // "12:0,15:1".
        if (medalList != null && medalList.size() > 0) {
            medalParams.clear();

            String medalIDList = "";
            for (Map<String, String> medalmap : medalList) {
                // String concatenation turns a missing madel_info or showtype into the text "null"
                // inside the token.
                String mt = medalmap.get(MEDAL_INFO_KEY) + ":" + medalmap.get(SHOW_TYPE_KEY);
                String url = medalmap.get(URL_KEY);
                medalIDList += mt + ",";
                if (isUser) {
                    medalParams.put(USER_MEDAL_URL_PREFIX + mt, url);
                } else {
                    medalParams.put(ANCHOR_MEDAL_URL_PREFIX + mt, url);
                }
            }
            // Every pass appends a comma, so the last character here is a comma and is cut off
            // before storing.
            if (!StringUtil.isNullOrEmpty(medalIDList)) {
                //去除最后一个逗号
                medalIDList = medalIDList.substring(0, medalIDList.length() - 1);
                if (isUser) {
                    medalParams.put(USER_MEDAL_ID_LIST_KEY, medalIDList);
                } else {
                    medalParams.put(ANCHOR_MEDAL_ID_LIST_KEY, medalIDList);
                }
            }
            // Ready is marked only after a non-empty list was flattened.
            if (isUser) {
                userParamsReady = true;
            } else {
                anchorParamsReady = true;
            }
        }
    }


    /**
     * 从用户参数中解析出ActMedalInfo，如果没有medal数据，则返回null
     *
     * @param userMessageMap
     */
    @Override
    public ActMedalInfo parseMedalInfo(Map<String, String> userMessageMap) {
        // Reads only user keys and reverses fillMedalParams. The ID list is split on commas, the
        // first token of form a:b whose second part is "0" or "2" is taken, and its url is looked
        // up under the user URL prefix. Example: "12:1,15:2" skips "12:1", picks "15:2" and reads
        // userMedalUrl_15:2. A missing list, token or url gives null, and any exception, such as
        // from a null map, is logged and also gives null.
        try {
            String medalIDList = userMessageMap.get(USER_MEDAL_ID_LIST_KEY);

            if (StringUtil.isNullOrEmpty(medalIDList)) {
                return null;
            }

            String[] medalIDAndType = medalIDList.split(",");
            String iDAndType = "";
            if (medalIDAndType == null || medalIDAndType.length <= 0) {
                return null;
            }
            for (String IAndT : medalIDAndType) {
                if (StringUtil.isNullOrEmpty(IAndT)) continue;
                String[] ids = IAndT.split(":");
                // Tokens that do not split into exactly two parts are skipped.
                if (ids == null || ids.length != 2) continue;
                if ("0".equals(ids[1]) || "2".equals(ids[1])) {
                    iDAndType = IAndT;
                    break;
                }
            }
            if (StringUtil.isNullOrEmpty(iDAndType)) {
                return null;
            }
            final String url = userMessageMap.get(USER_MEDAL_URL_PREFIX + iDAndType);
            if (StringUtil.isNullOrEmpty(iDAndType) || StringUtil.isNullOrEmpty(url)) {
                return null;
            }

            // The medal info here is built from the whole token, type suffix included.
            return new ActMedalInfo(iDAndType, url);
        } catch (Throwable throwable) {
            Logger2.error(TAG, throwable);
        }
        return null;
    }

    @Override
    public int getMedalWidth(Context context) {
        // Converts the fixed dp size to pixels for the context's density and truncates to int.
        return (int) DensityUtil.dip2px(MEDAL_WIDTH_DP, context);
    }

    @Override
    public int getMedalHeight(Context context) {
        return (int) DensityUtil.dip2px(MEDAL_HEIGHT_DP, context);
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // Only logs; medal data is fetched by the other handlers.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onLoginSucceed -> " + uid);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
    }

    /**
     * 离开当前频道，重置联麦及刷新标记
     *
     * @param channelInfo 当前频道信息
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Only the link and refresh flags are reset here; the cache and the user and anchor data
        // are kept.
        isLinkedAnchor = false;
        needsMedalRefresh = false;
    }


    /**
     * 根据麦序变化标记需要刷新主播勋章
     *
     * @param uids       麦序数据
     * @param uidsSize   总麦序数
     * @param myPosition 自己的麦位置
     * @param isAdminMgr 是否是管理人员返回
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> uids, long uidsSize, long myPosition, boolean isAdminMgr) {
        // Marks a refresh only for an admin-side update while this user is queued and not last.
        // Position 2 of 5 sets the flag; position 5 of 5 or position 0 does not. The flag is
        // consumed by onGiftButtonClick and cleared on leave.
        if (myPosition > 0 && uidsSize != myPosition) {
            if (isAdminMgr) {
                needsMedalRefresh = true;
            }
        }
    }

    /**
     * 点击礼物按钮时，若已标记需要刷新，则重新获取当前主播的勋章
     */
@CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftButtonClick(View view) {
        // Without a current anchor the flag stays set for a later click.
        if (ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid() > 0) {
            if (needsMedalRefresh) {
                // The flag is cleared before the request, so repeated clicks send one refresh per
                // mark.
                needsMedalRefresh = false;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "trueLove wwd ==========>4");
                }
                //清除主播勋章数据
                clearAnchorMedal();
                /* 获取当前主播的勋章*/
                requestMedalInfo(ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid());
            }
        }
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onAllTloveAnchor(Uint32 resCode, long trueLoveUid, Map<Uint32, TrueLoveInfo.TrueLoveUserData> tLoveMicSeatInfos, Map<String, String> exts) {
        if (tLoveMicSeatInfos.size() > 0) {
            // The variable holds the current anchor uid; the user counts as linked when the seat
            // map has an entry under that uid wrapped in Uint32.
            long myUid = ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid();
            if (tLoveMicSeatInfos.get(new Uint32(myUid)) != null) {
                isLinkedAnchor = true;
            } else {
                isLinkedAnchor = false;
            }
        } else {
            isLinkedAnchor = false;
        }
        // The flag is set before the re-request, because requestMedalInfo reads it to decide
        // whether to send the anchor uid. The cache and user data are cleared here; the anchor
        // data is not.
        clearMedalCache();
        // 重新获取登录用户的勋章
        requestMedalInfo(LoginUtil.getUid());


    }

    /**
     * 退出登录时，清理数据
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        // Clears the uid cache, user data and anchor data; the link flag and showedMedal are left
        // as they are.
        clearMedalCache();
        clearAnchorMedal();
    }

    /**
     * Also clears the user's own data through clearUserMedal.
     */
    private void clearMedalCache() {
        if (medalInfoCache != null) {
            medalInfoCache.clear();
        }
        clearUserMedal();
    }

    private void clearAnchorMedal() {
        if (anchorMedalList != null) anchorMedalList.clear();
        anchorMedalParams.clear();
        // Resetting the flag lets the next getAnchorMedalParams rebuild the map from the current
        // list.
        anchorParamsReady = false;
    }

    private void clearUserMedal() {
        if (userMedalList != null) {
            userMedalList.clear();
        }
        userParamsReady = false;
        userMedalParams.clear();
        // With myMedalInfo null, getActMedalInfo for the login uid returns null until a new
        // response arrives.
        myMedalInfo = null;
    }


@CoreEvent(coreClientClass = ICavalierClient.class)
    public void onPQueryShowedMedalRsp(List<UserMedalInfo> showedMedalList) {
        // Keeps the first entry whose uid equals the current anchor uid, which medalDataProvider
        // hands out; when none matches, the previous showedMedal stays.
        long myUid = ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid();
        for (UserMedalInfo medalinfo:showedMedalList) {
            if (medalinfo.uid == myUid) {
                showedMedal = medalinfo;
                break;
            }
        }
    }
}
