/*
 * Supplies the share link for a live channel screen and retries a failed live-show status request.
 * register adds this object as a core client, requests status when already in a mobile-live
 * channel, and installs shareCallBack; onJoinChannelSuccess repeats both after a join. A nonzero
 * status reply schedules one retry on the UiHandler 1000 ms later, gated by statusRequestPending.
 * unregister undoes all of this.
 */
package com.yy.live.module.sharemodule;

import com.yy.live.url.HourRankUrls;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.user.UserInfo;

/**
 * <p>
 *     直播Activity 设置分享信息
 */
public class LiveShareHelper {
    /**
     * Set in register; onShare returns early while it is null, so no URL is produced before
     * register.
     */
    private BasicFunctionApi basicFunctionApi;
    private UserInfo userInfo;
    private String defaultSubSid = "00";

    public static final String SCREENSHOT_URL_KEY = "channel_screenshot_url";

    private String shareText = "";
    // 如果当前为主播在直播，并且拿到了状态信息之后，就不再重复请求
    private boolean statusRequestPending = true;
    /**
     * Holds the delayed liveStatusTask; unregister removes it from here.
     */
    private UiHandler handler = new UiHandler();
    public boolean shareEnabled = false;

    /**
     * basicFunctionApi is fetched before the callback is installed so onShare can find it. If the
     * channel is not joined yet, the status request is left to onJoinChannelSuccess.
     */
    public void register () {
        ICoreManagerBase.addClient(this);
        basicFunctionApi = CoreApiManager.getInstance().getApi(BasicFunctionApi.class);
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {//说明你已经进了频道
            if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                long uid = ICoreManagerBase.getChannelLinkCore().getUid();//发请求查状态
                ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveShowStatus(uid);
            }
        }

        //注册自定义分享回调
        ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(shareCallBack);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {//进频道回调
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {

            ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(shareCallBack);

            if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                long uid = ICoreManagerBase.getChannelLinkCore().getUid();//发请求查状态
                ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveShowStatus(uid);
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onRequestLiveShowStatus(int resCode, MobileLiveInfo liveInfo) {
        // Only the first nonzero resCode schedules a retry, because the flag is cleared here.
        // Example: replies 1 then 1 give one delayed request, not two. A resCode of 0 does
        // nothing.
        if (resCode != 0 && statusRequestPending) {
            statusRequestPending = false;
            //延迟一秒再查询直播状态
            if (handler != null) {
                handler.postDelayed(liveStatusTask, 1000);
            }
        }
    }

    //分享时回传分享链接
    private IBasicFunctionCore.CustomShareCallBack shareCallBack = new IBasicFunctionCore.CustomShareCallBack() {
        @Override
        public void onShare() {

            if (basicFunctionApi == null) {
                Logger2.info("myf", "share info is null");
                return;
            }
            long myUid = ICoreManagerBase.getChannelLinkCore().getUid();
            String url;
            // Mobile live: with top mic id 100 and pid 7 the URL is the getShareUrl() base +
            // "100/7?tpl=1"; here tpl is fixed at 1.
            if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                url = basicFunctionApi.getShareUrl() + basicFunctionApi.getCurrentTopMicId() + "/" + basicFunctionApi.getMobileLiveInfoPid() + "?tpl=1";
            } else {
                // Other channels: top mic 100, topSid 5, subSid 6 and template id 9 from the link
                // core give the phone-live-show base + "100/5/6?tpl=9".
                url = HourRankUrls.SHARE_URL_PHONE_LIVE_SHOW + basicFunctionApi.getCurrentTopMicId() + "/"
                                + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid + "/"
                                + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid + "?tpl="
                                + ICoreManagerBase.getChannelLinkCore().getTemplateId();
            }

            // The result goes out as the onRequestLiveShare event, with uid and url as its two
            // arguments.
            ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onRequestLiveShare", new Object[] { myUid,
                    url });
        }
    };
    private Runnable liveStatusTask = new Runnable() {

        @Override
        public void run() {
            // State is read again when the task runs, because the channel may have been left or
            // changed type during the one-second delay; in that case nothing is sent.
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                    long myUid = ICoreManagerBase.getChannelLinkCore().getUid();
                    ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveShowStatus(myUid);
                }
            }
        }

    };
    /**
     * Also cancels a pending retry and resets statusRequestPending, so a later register can retry
     * once more.
     */
    public void unregister () {
        ICoreManagerBase.removeClient(this);
        ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(null);
        if (handler != null) {
            handler.removeCallbacks(liveStatusTask);
        }
        statusRequestPending = true;
    }
}
