package com.garvato.core.mobilelive;
import android.os.Build;
import android.text.TextUtils;

import com.yy.hiidostatis.inner.implementation.DeviceInfoUtil;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.game.GameInfo;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.CommonParamUtil;
import java.util.HashMap;
import java.util.Map;

public class MobileLiveCoreImpl extends AbstractBaseCore implements ConfigApi, ConfigListener, MobileLiveCoreExt {
    /**
     * Read once when the class loads. Later changes to the app config do not affect it.
     */
    public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();
    private MobileLiveInfo mobileLiveInfo;
    private String liveShowStatusContext = "";
    /**
     * Copies title and address into mobileLiveInfo as well as into req, so mobileLiveInfo must be
     * non-null before this runs. The title is always overwritten, but the location is only updated
     * when param.location is non-null, so an old address stays otherwise.
     */
    private void fillAnchorAuthReq(MobileLiveProtocol.AnchorAuthReq req, AnchorAuthParam param) {
        req.title = (param.title);
        if (param.location != null) {
            req.location = (param.location.address);
            mobileLiveInfo.location = (param.location.address);
        }
        mobileLiveInfo.title = (param.title);
        if (!StringUtil.isNullOrEmpty(param.timestamp)) {
            req.extendInfo.put("timestamp", param.timestamp);
        }
        // create_ch and binding_ch are never both sent; createChannel wins. The tcid key below is
        // still added whenever bindingChannelId > 0, even when createChannel is set.
        if(param.createChannel){
            req.extendInfo.put("create_ch", "1");
        }else if(param.bindingChannelId > 0){
            req.extendInfo.put("binding_ch", String.valueOf(param.bindingChannelId));
        }
        IHiidoStatisticCore statCore = (IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        if (statCore != null) {
            req.extendInfo.put("hdid", statCore.getHdid());
        }
        // Stays "0" when there is no third-party type or when the type is not one of the four
        // listed.
        String loginType = "0";
        ThirdType thirdType = LoginUtil.getThirdPartyLoginType();
        if (thirdType != null) {
            if (thirdType.equals(ThirdType.None)) {
                loginType = "5";
            } else if (ThirdType.SINA.equals(thirdType)) {
                loginType = "9";
            } else if (ThirdType.QQ.equals(thirdType)) {
                loginType = "7";
            } else if (ThirdType.WECHAT.equals(thirdType)) {
                loginType = "8";
            }
        }
        req.extendInfo.put("loginType", String.valueOf(loginType));
        req.extendInfo.put("anchorExtra", buildAnchorExtra());
        req.extendInfo.put("videoQuality", String.valueOf(ICoreManagerBase.getLiveConfigCore().getVideoQuality()));
        if (!StringUtil.isNullOrEmpty(param.photo)) {
            req.extendInfo.put("photo", param.photo);
        }
        if (!StringUtil.isNullOrEmpty(param.recentLiveId)) {
            req.extendInfo.put("recentLiveId", param.recentLiveId);
        }
        req.extendInfo.put("continue_flag", String.valueOf(param.continueFlag));
        // When a location is given, all of its keys are always sent. Longitude and latitude are
        // sent as empty strings rather than left out when hasLatLng() is false.
        if (param.location != null) {
            req.extendInfo.put("country", param.location.country);
            req.extendInfo.put("province", param.location.province);
            req.extendInfo.put("city", param.location.city);
            req.extendInfo.put("department", param.location.department);
            if (param.location.hasLatLng()) {
                req.extendInfo.put("longitude", String.valueOf(param.location.longitude));
                req.extendInfo.put("latitude", String.valueOf(param.location.latitude));
            } else {
                req.extendInfo.put("longitude", "");
                req.extendInfo.put("latitude", "");
            }
            req.extendInfo.put("LBSErrorCode", String.valueOf(param.location.lbsErrorCode));
            req.extendInfo.put("LBSErrorMsg", String.valueOf(param.location.lbsErrorMsg));
        }
        if (param.enableLocation) {
            req.extendInfo.put("enable_location", "1");
        } else {
            req.extendInfo.put("enable_location", "0");
        }
        if (param.channelType > 0) {
            req.extendInfo.put("ctype", param.channelType+"");
        }
        if (param.bindingChannelId > 0) {
            req.extendInfo.put("tcid", param.bindingChannelId + "");
        }
        if (param.subChannelId > 0) {
            req.extendInfo.put("scid", param.subChannelId + "");
        }
        if (param.isLianmai) {
            req.extendInfo.put("lianmai", "1");
            req.extendInfo.put("lianmai_tcid", param.bindingChannelId + "");
            req.extendInfo.put("lianmai_scid", param.subChannelId + "");
        }
        req.extendInfo.put("imei", DeviceInfoUtil.getImei(AppConfig.getInstance().getContext()));
        req.extendInfo.put("mac", DeviceInfoUtil.getMac(AppConfig.getInstance().getContext()));
        req.extendInfo.put("osVersionExpired", ((ILianMaiCore) ICoreManagerBase.getCore(ILianMaiCore.class)).isOsVersionExpired() ? "1" : "0" );
        if(param.srcVstreamTid != 0 ) {//发起的跨频道直播
            req.extendInfo.put("src_vstream_tid", String.valueOf(param.srcVstreamTid));
            req.extendInfo.put("src_vstream_sid", String.valueOf(param.srcVstreamSid));
        }
        // Only added when both key and value are non-empty. It is written after the fixed keys
        // above.
        if (!TextUtils.isEmpty(param.extraKey) && !TextUtils.isEmpty(param.extraValue)) {
            req.extendInfo.put(param.extraKey, param.extraValue);
        }
        if (param.isMobileScreencap) {
            req.extendInfo.put("mobile_screencap", "1");
            // game_id is left out when there is no current game, but mobile_screencap is still
            // sent as "1".
            GameInfo gameInfo = ((GameCategoryCore) ICoreManagerBase.getCore(GameCategoryCore.class)).getCurrentGameInfo();
            if (gameInfo != null) {
                req.extendInfo.put("game_id", String.valueOf(gameInfo.gameId));
            }
        }
        if (param.specialLogic) {
            req.extendInfo.put("special_logic_tag", "1");
        }
    }
    /**
     * Sends a simple auth request whose extendInfo has no location keys and no enable_location
     * flag.
     */
    public void requestAnchorSimpleAuthDefault() {
        requestAnchorSimpleAuth(null);
    }
    @Override
    public void requestAnchorSimpleAuth(final AnchorAuthParam param) {
        final MobileLiveProtocol.AnchorSimpleAuthReq req = new MobileLiveProtocol.AnchorSimpleAuthReq();
        // A null param is allowed and sends the request with none of these keys.
        if (param != null) {
            if (param.location != null) {
                req.extendInfo.put("country", param.location.country);
                req.extendInfo.put("province", param.location.province);
                req.extendInfo.put("city", param.location.city);
                req.extendInfo.put("department", param.location.department);
                if (param.location.hasLatLng()) {
                    req.extendInfo.put("longitude", String.valueOf(param.location.longitude));
                    req.extendInfo.put("latitude", String.valueOf(param.location.latitude));
                } else {
                    req.extendInfo.put("longitude", "");
                    req.extendInfo.put("latitude", "");
                }
            }
            if (param.enableLocation) {
                req.extendInfo.put("enable_location", "1");
            } else {
                req.extendInfo.put("enable_location", "0");
            }
        }
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "requestAnchorSimpleAuth: " + req, new Object[0]);
    }
    @Override
    public void requestDescant(long uid, long topSid, long subSid, boolean checkSid) {
        Logger2.info("MobileLiveCoreImpl", "requestDescant uid:" + uid + ", topSid:" + topSid + ", subSid:" + subSid + ", checkSid:" + checkSid, new Object[0]);
        // When checkSid is false, the white-list check is skipped and the query is always sent.
        if (!checkSid || isInWhiteList(topSid, subSid)) {
            MobileLiveProtocol.PCliQueryCommonDataReq req = new MobileLiveProtocol.PCliQueryCommonDataReq();
            req.uid = new Uint32(uid);
            req.topSid = new Uint32(topSid);
            req.subSid = new Uint32(subSid);
            sendEntRequest(req);
            Logger2.info("MobileLiveCoreImpl", "requestDescant: " + req, new Object[0]);
        } else {
            Logger2.info("MobileLiveCoreImpl", "requestDescant ignore, " + topSid + " " + subSid + " not in white list", new Object[0]);
        }
    }
    @Override
    public void queryLeaveReplayInfo(String channelId, long subSid, long topSid) {
        final MobileLiveProtocol.QueryLeaveReplayInfoReq req = new MobileLiveProtocol.QueryLeaveReplayInfoReq();
        req.channelId = channelId;
        req.subSid = Uint32.toUInt(subSid);
        req.topSid = Uint32.toUInt(topSid);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "queryLeaveReplayInfo: req = " + req.toString(), new Object[0]);
    }
    @Override
    public void queryRecordListInfoHistory(long uid, int pageNum, int pageSize) {
        final MobileLiveProtocol.QueryRecordHistoryReq req = new MobileLiveProtocol.QueryRecordHistoryReq();
        req.uid = Uint32.toUInt(uid);
        req.pageNum = Uint32.toUInt(pageNum);
        req.pageSize = Uint32.toUInt(pageSize);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "queryRecordListInfoHistory: req = " + req.toString(), new Object[0]);
    }
    /**
     * Returns one JSON string of device and app fields, sent as the anchorExtra value. Key order
     * in the output is not fixed because a HashMap is used.
     */
    private String buildAnchorExtra() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("yyVersion", VersionUtil.getLocalVersion(AppConfig.getInstance().getContext()).getVersionName());
        map.put("ispType", String.valueOf(CommonParamUtil.getIspType()));
        map.put("netType", String.valueOf(CommonParamUtil.getNetType()));
        map.put("channelId", DeviceUtil.getChannelId(AppConfig.getInstance().getContext()));
        map.put("imei", DateUtil.getImei(AppConfig.getInstance().getContext()));
        return JsonUtil.toJson(map);
    }
    @Override
    public void refreshAnchorState(long uid) {
        final MobileLiveProtocol.LiveShowStatusReq req = new MobileLiveProtocol.LiveShowStatusReq();
        req.uid = Uint32.toUInt(uid);

        // liveShowStatusContext starts as "", so the first call cancels nothing. Later calls
        // cancel the previous status request so that only the newest one is outstanding.
        if (null != liveShowStatusContext && !liveShowStatusContext.equals("")) {
            if (ICoreManagerBase.getEntCore() != null) {
                ICoreManagerBase.getEntCore().cancelRequest(liveShowStatusContext);
            }
            if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("MobileLiveCoreImpl", "requestLiveShowStatus cancel mRequestLiveShowStatusContext=" + liveShowStatusContext, new Object[0]);
            }
        }
        Logger2.info("MobileLiveCoreImpl", "requestLiveShowStatus req:" + req + "mRequestLiveShowStatusContext =" + liveShowStatusContext, new Object[0]);

        // The returned context is kept so the next refresh can cancel this request. The first
        // argument is 1000 * 5 = 5000.
        liveShowStatusContext = ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(1000 * 5, 3, 0f, false));
    }
    @Override
    public void requestSendBallot(long topSid, long subSid) {
        MobileLiveProtocol.FansSendBallotReq req = new MobileLiveProtocol.FansSendBallotReq();
        req.topSid = Uint32.toUInt(topSid);
        req.subSid = Uint32.toUInt(subSid);
        sendEntRequest(req);
        // Logged only in debuggable builds, and only when the log level allows debug output.
        if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("MobileLiveCoreImpl", "requestSendHeart req:" + req, new Object[0]);
        }
    }
    private void reportFansEnterLiving(long sid) {
        MobileLiveProtocol.FansEnterLivingReq req = new MobileLiveProtocol.FansEnterLivingReq();
        req.sid = Uint32.toUInt(sid);
        Logger2.info("MobileLiveCoreImpl", "reportFansEnterLiving req:" + req, new Object[0]);
        sendEntRequest(req);
    }
}
