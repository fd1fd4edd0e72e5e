/*
 * Implements the core service by registering itself for core events and the protocol, then turning
 * incoming ent responses into cached group info and client notifications. The render switch starts
 * from preferences and is updated and persisted by a config listener. requestGroupInfo sets
 * requestState to 1, and further calls are dropped until a TeamInfoRsp arrives, an error for it
 * arrives, or a 5-second timer resets it to 0. Login triggers a group request and logout clears
 * the cache. True-love callbacks and channel leaves set the flag read by isCurrentAnchorTrueLove.
 */
package com.garvato.core.paosao;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * des:跑男 请求响应接口。
 */
public class PaoSaoCoreImpl extends AbstractBaseCore implements PaoSaoCore {
    public static final String TAG = "PaoSaoCoreImpl";
    public static final String RN_SWITCH_KEY = "paosao_rn_switch";
    /**
     * Created by the first TeamInfoRsp and overwritten in place by later ones; becomes null after
     * clearGroupInfo or logout.
     */
    private UserTuanInfo groupInfo;
    /**
     * 1 while a group-info request is outstanding, 0 otherwise; requestGroupInfo uses it to drop
     * repeated calls.
     */
    private int requestState;

    private boolean rnSwitchOn = false;

    /**
     * Runs resetRequestRunnable on the main looper as the request timeout.
     */
    private Handler handler = new UiHandler(Looper.getMainLooper());
    /**
     * Reused by every getPaoSaoParams call rather than rebuilt.
     */
    private Map<String, String> paramsMap = new HashMap<>();

    public PaoSaoCoreImpl() {
        ICoreManagerBase.addClient(this);
        PaoSaoProtocol.register();
        // Starts from the persisted value so the switch has a value before any config update
        // arrives.
        rnSwitchOn = PrefUtil.instance().getBoolean(RN_SWITCH_KEY, false);
        // Each update copies the parsed flag and writes it back to preferences for the next start;
        // null or foreign config objects are ignored.
        ICoreManagerBase.getCore(IConfigCore.class).getConfig(PaoSaoConfig.class).addListener(new ConfigListener() {
            @Override
            public void onUpdate(Config config) {
                Logger2.info(TAG, "onUpdate: " + config, new Object[0]);
                if (config == null || (!(config instanceof PaoSaoConfig))) {
                    return;
                }
                rnSwitchOn = ((PaoSaoConfig) config).getData().open;
                PrefUtil.instance().putBoolean(RN_SWITCH_KEY, rnSwitchOn);
            }
        });

        // Runs only when a cached config exists; the listener above is added before this call.
        PaoSaoConfig config = ICoreManagerBase.getCore(IConfigCore.class).getCachedConfig(PaoSaoConfig.class);
        if (config != null) {
            ICoreManagerBase.getCore(IConfigCore.class).updateConfig(config);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(final IEntProtocol data) {
        // Every message outside this feature's max URI is ignored.
        if (!data.getMaxType().equals(PaoSaoProtocol.PaoSaoUris.PAOSAO_URI)) {
            return;
        }

        // A team-info response ends the outstanding request: the state is cleared and the timeout
        // cancelled, so the next requestGroupInfo is sent at once.
        if (data.getMinType().equals(PaoSaoProtocol.TeamInfoRsp.URI)) {
            requestState = 0;
            handler.removeCallbacks(resetRequestRunnable);
            PaoSaoProtocol.TeamInfoRsp rsp = (PaoSaoProtocol.TeamInfoRsp) data;
            if (groupInfo == null) {
                groupInfo = new UserTuanInfo(rsp);
            } else {
                groupInfo.copyFromTeamInfo(rsp);
            }

            // The uid is the logged-in user's id, not a value taken from the response.
            groupInfo.uid = ICoreManagerBase.getAuthCore().getUserId();
            Logger2.info(TAG, "data=" + groupInfo.toString(), new Object[0]);
            checkGroupInfo(groupInfo);
            notifyClients(ICavalierClient.class, "onCurrentUserPaoSaoGroupInfo",
                    groupInfo.teamName, groupInfo.level, groupInfo.groupId, groupInfo.medalUrl, groupInfo.dType, new HashMap<String, String>());
        } else if (data.getMinType().equals(PaoSaoProtocol.UidGroupInfoRsp.URI)) {
            // Medal info for any uid is built into a fresh object that is passed to clients and
            // never cached.
            PaoSaoProtocol.UidGroupInfoRsp rsp = (PaoSaoProtocol.UidGroupInfoRsp) data;
            UserTuanInfo data1 = new UserTuanInfo();
            data1.copyFromUidGroupInfo(rsp);

            Logger2.info(TAG, "data1=" + data1.toString(), new Object[0]);
            notifyClients(ICavalierClient.class, "onUserRunMedalInfo", data1);
        } else if (data.getMinType().equals(PaoSaoProtocol.TeamMateEnterBroadcast.URI)) {
            PaoSaoProtocol.TeamMateEnterBroadcast rsp = (PaoSaoProtocol.TeamMateEnterBroadcast) data;
            // The group name arrives Base64-encoded and is decoded with flag 0 into a String using
            // the platform default charset.
            String groupName = new String(Base64Utils.decode(rsp.encodedName, 0));
            notifyClients(ICavalierClient.class, "onPaosaoTeamMateEnterChannelBroadcast", rsp.uid.longValue(), rsp.channelId.intValue(), rsp.nickname, groupName, rsp.type.intValue());
            // A second notification goes to IPaoSaoClient with the current user's id and a display
            // text of nickname, group name and "进入直播间".
            ICoreManagerBase.notifyClients(IPaoSaoClient.class, "onPaoSaoWishEnterChannel", ICoreManagerBase.getAuthCore().getUserId(), rsp.nickname + " " + groupName + "进入直播间", rsp.type.intValue());
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(final IEntProtocol data, EntError error) {
        if (!data.getMaxType().equals(PaoSaoProtocol.PaoSaoUris.PAOSAO_URI)) {
            return;
        }

        // An error on the team-info request also releases the pending state so a retry can be
        // sent.
        if (data.getMinType().equals(PaoSaoProtocol.TeamInfoRsp.URI)) {
            requestState = 0;
            handler.removeCallbacks(resetRequestRunnable);
        }
    }

    private void checkGroupInfo(UserTuanInfo groupInfo) {
        if (groupInfo.dType == 1 && groupInfo.dOpen == 1 && LoginUtil.isLogined() && ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
        }
    }

    @Override
    public void requestGroupInfo(long uid) {
        // Only requestState is checked, so a call for a different uid is dropped too while a
        // request is pending.
        if (requestState == 1) {
            return;
        }

        Logger2.info(TAG, "requestCurrentUserGroupInfo uid=" + uid, new Object[0]);
        // The timer is posted before sending; after 5000 ms the state returns to 0 even if no
        // response or error ever arrives.
        handler.postDelayed(resetRequestRunnable, 5 * 1000);
        PaoSaoProtocol.GroupInfoReq req = new PaoSaoProtocol.GroupInfoReq();
        req.uid = new Uint32(uid);
        sendEntRequest(req);
        requestState = 1;
    }

    Runnable resetRequestRunnable = new Runnable() {
        @Override
        public void run() {
            requestState = 0;
        }
    };

    /**
     * Not throttled: each call sends a request.
     */
    public void requestMedalInfo(long uid) {
        PaoSaoProtocol.MedalInfoReq req = new PaoSaoProtocol.MedalInfoReq();
        req.uid = new Uint32(uid);
        sendEntRequest(req);
    }

    @Override
    public void clearGroupInfo() {
        groupInfo = null;
    }

    @Override
    public final UserTuanInfo getGroupInfo() {
        return groupInfo;
    }

    @Override
    public boolean isRnSwitchOn() {
        return rnSwitchOn;
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // Inside a channel the group info is always refreshed; outside a channel it is requested
        // only when nothing is cached. Both calls pass 0 as the uid.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState()
                == ChannelState.In_Channel) {
            requestGroupInfo(0);
        } else {
            if (groupInfo == null) {
                requestGroupInfo(0);
            }
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        clearGroupInfo();
    }

    @Override
    public Map<String, String> getPaoSaoParams() {
        // Missing group info or role 0 empties the map; any other role is stored under
        // "paosaorole". The same map instance is returned on every call.
        if (groupInfo == null || groupInfo.uType == 0) {
            paramsMap.clear();
        } else {
            paramsMap.put("paosaorole", String.valueOf(groupInfo.uType));
        }
        return paramsMap;
    }

    @Override
    public boolean isCurrentAnchorTrueLove() {
        return isTrueLove;
    }

    private boolean isTrueLove;

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onAllTloveAnchor(Uint32 channelTopSid, long anchorId, Map<Uint32, TrueLoveInfo.TrueLoveUserData> loveListMap, Map<String, String> ext) {
        // True only when the list is non-empty and contains the current anchor's uid wrapped as a
        // Uint32; an empty list gives false.
        if (loveListMap.size() > 0) {
            long tlover = ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid();
            if (loveListMap.get(new Uint32(tlover)) != null) {
                //主播是自己的真爱用户
                isTrueLove = true;
            } else {
                isTrueLove = false;
            }
        } else {
            isTrueLove = false;
        }

        Logger2.info(TAG, "isCurrentAnchorTrueLove=" + isTrueLove, new Object[0]);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Leaving a channel clears the flag until the next true-love callback.
        isTrueLove = false;
    }
}
