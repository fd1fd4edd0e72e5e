/*
 * Host-attached module that supplies the share link while a channel is live. It follows the same
 * flow as LiveShareHelper, but it is driven by the module lifecycle: attachHost requests live-show
 * status and installs the share callback, and onDestroy tears both down. It also differs in three
 * ways. onShare also needs the host activity. The non-mobile tpl value comes from the channel
 * info's templateid field. Retries run on the handler returned by getHandler2().
 */
package com.yy.live.module.sharemodule;

import android.app.Activity;

import com.yy.live.url.HourRankUrls;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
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

/**
 * <p>
 * 主播直播 分享模块
 */
public class ShareModule extends ELBasicModule {

    /**
     * Taken from the host fragment in attachHost and cleared in onDestroy; onShare does nothing
     * but log while it is null.
     */
    private Activity activity2;
    private BasicFunctionApi basicFunctionApi;

    // 如果当前为主播在直播，并且拿到了状态信息之后，就不再重复请求
    private boolean statusRequestPending = true;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // Read from the host fragment, so attachHost must run while that fragment is attached to
        // an activity.
        activity2 = host.getFragment().getActivity();
        basicFunctionApi = CoreApiManager.getInstance().getApi(BasicFunctionApi.class);
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {//说明你已经进了频道
            if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                long uid = ICoreManagerBase.getChannelLinkCore().getUid();//发请求查状态
                ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveShowStatus(uid);
            }
        }

        //注册自定义分享回调
        if (shareCallBack != null) {
            ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(shareCallBack);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {//进频道回调
        // State is checked again rather than taken from the event. After onDestroy, the callback
        // is skipped, but the status request can still be sent.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            if (shareCallBack != null) {
                ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(shareCallBack);
            }
            if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                long uid = ICoreManagerBase.getChannelLinkCore().getUid();//发请求查状态
                ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveShowStatus(uid);
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onRequestLiveShowStatus(int resCode, MobileLiveInfo liveInfo) {
        // The first nonzero resCode clears the flag and schedules a single retry 1000 ms later.
        // Further failures schedule nothing until onDestroy resets the flag. Both getHandler2()
        // calls must return a handler for the task to be posted.
        if (resCode != 0 && statusRequestPending) {
            statusRequestPending = false;
            //延迟一秒再查询直播状态
            if (getHandler2() != null) {
                getHandler2().postDelayed(liveStatusTask, 1000);
            }
        }
    }

    //分享时回传分享链接
    private IBasicFunctionCore.CustomShareCallBack shareCallBack = new IBasicFunctionCore.CustomShareCallBack() {
        @Override
        public void onShare() {
            // Both the activity and the api must be present; otherwise the share is dropped and
            // only a log line is written.
            if (activity2 != null && basicFunctionApi != null) {
                long myUid = ICoreManagerBase.getChannelLinkCore().getUid();
                String url;
                if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                    url = basicFunctionApi.getShareUrl() + basicFunctionApi.getCurrentTopMicId() + "/" + basicFunctionApi.getMobileLiveInfoPid() + "?tpl=1";
                } else {
                    // Unlike LiveShareHelper, tpl here comes from
                    // getCurrentChannelInfo().templateid. Example: top mic 100, topSid 5, subSid 6
                    // and templateid 9 give the base + "100/5/6?tpl=9".
                    url = HourRankUrls.SHARE_URL_PHONE_LIVE_SHOW + basicFunctionApi.getCurrentTopMicId() + "/"
                                    + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid + "/"
                                    + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid + "?tpl="
                                    + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().templateid;
                }
                ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onRequestLiveShare", new Object[] { myUid,
                        url });
            } else {
                Logger2.info("myf", "share info is null");
            }
        }
    };
    private Runnable liveStatusTask = new Runnable() {

        @Override
        public void run() {
            // Rechecked when the task runs, since the channel may have been left during the delay.
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                if (ICoreManagerBase.getChannelLinkCore().isMobileLive()) {
                    long myUid = ICoreManagerBase.getChannelLinkCore().getUid();
                    ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveShowStatus(myUid);
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared and any pending retry is removed before the fields are nulled,
        // so neither the callback nor the retry can run against a destroyed module.
        ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(null);
        if (getHandler2() != null) {
            getHandler2().removeCallbacks(liveStatusTask);
        }
        shareCallBack = null;
        statusRequestPending = true;
        activity2 = null;

    }
}
