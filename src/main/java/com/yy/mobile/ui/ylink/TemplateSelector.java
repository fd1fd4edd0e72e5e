/*
 * Routes requests to open a live channel into activity launches and plugin preparation, through
 * one shared instance. The prepare entry points fill an intent for ChannelPrepareActivity with
 * argument_* extras and pass it to MobileLiveJumpChecker. The universal entry points may first ask
 * for confirmation when the user is in another channel. They then default the template id, check
 * the jump interceptor, optionally wait 650 ms, tell the core to start the template and launch
 * LiveTemplateActivity. Before that launch, preToChannel records the target in instance fields and
 * registers the instance for core events, so onRequestLiveShowStatus can later compare the
 * live-show answer against that stored target.
 */
package com.yy.mobile.ui.ylink;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.ui.LinkDialogHelper;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;
import com.yy.mobile.ui.utils.dialog.LiveDialogManager;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.live.template.ILiveTemplateCore;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.pluginsconfig.PluginConfigManager;

import java.util.HashMap;

public class TemplateSelector implements ITemplateSelector {

    public static final String TAG = "TemplateSelector";

    /**
     * Held in a volatile field so the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile TemplateSelector instance;

    /**
     * Target of the latest preToChannel call; each call overwrites these fields, so only the most
     * recent target is remembered when onRequestLiveShowStatus or getTemplateId reads them.
     */
    private String from;
    private String templateId;
    private long sid;
    private long ssid;
    private long anchorUid;
    private HashMap<String, String> extendInfo;

    /**
     * When true, gotoChannel postpones the template start by 650 ms; it is set from outside
     * through setDelayPending and never reset in this class.
     */
    private boolean delayPending = false;
    /**
     * Bound to the main looper, so a postponed template start runs on the UI thread.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    public static TemplateSelector getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (TemplateSelector.class) {
                if (instance == null) {
                    instance = new TemplateSelector();
                }
            }
        }
        return instance;
    }

    private ChannelTemplateConfig templateHandler;

    @Override
    public void gotoChannelPrepareByUid(Context context, long uid, HashMap<String, String> extendInfo) {
        // Uid-based preparation uses type 2 with empty cid, scid and from; the channel-based entry
        // point below uses type 1 and uid 0.
        startChannelPrepare(context, "", "", uid, 2, "", extendInfo);
    }

    @Override
    public void gotoChannelPrepare(Context context, String sid, String ssid, String from, HashMap<String, String> extendInfo) {
        startChannelPrepare(context, sid, ssid, 0, 1, from, extendInfo);
    }


    /**
     * Builds the prepare intent only when a context is given, so a null context does nothing; the
     * built intent goes to MobileLiveJumpChecker together with the ids and uid.
     */
    private void startChannelPrepare(final Context context, final String cid, final String scid, final long uid, int type, String from,
                                     HashMap<String, String> extendInfo) {
        if (context != null) {
            Logger2.info(TAG, "gotoChannelPrepare  cid:" + cid + " scid:" + scid);
            Intent intent = new Intent(context, ChannelPrepareActivity.class);
            intent.putExtra("argument_cid", cid);
            intent.putExtra("argument_scid", scid);
            intent.putExtra("argument_from", from);
            intent.putExtra("argument_uid", uid);
            intent.putExtra("argument_type", type);
            if (extendInfo != null) {
                intent.putExtra("argument_extendInfo", extendInfo);
            }

            if (MobileLiveJumpChecker.interceptMobileLiveJump(context, cid, scid, uid, intent)) {
                Logger2.info(TAG, "[kaede][gotoChannelPrepare] checkMobileLiveOpenDialog  is return ");
                return;
            }
        }
    }


    /**
     * 跳频道
     *
     * @param context   上下文
     * @param sid       频道sid
     * @param ssid      子频道ssid
     * @param from      跳转来源
     * @param templateId 模版ID
     * @param extendInfo 拓展信息
     */
    @Override
    public void universalToChannel(Context context, long sid, long ssid, String from, String templateId, HashMap<String, String> extendInfo) {
        Logger2.info(TAG, "[universalToChannel] sid = " + sid + " ssid =" + ssid + " from = " + from + " tempalteId = " + templateId + " extendInfo = " + extendInfo);
        // The shorter entry points pass no screenshot URL and path -1 to the shared inner method,
        // and this one also passes anchor uid 0.
        universalToChannelInner(context, sid, ssid, 0, from, templateId, null, -1, extendInfo);
    }

    @Override
    public void universalToChannelWithUid(Context context, long sid, long ssid, long anchorUid, String from, String templateId, HashMap<String, String> extendInfo) {
        Logger2.info(TAG, "[universalToChannel 2] sid = " + sid + " ssid =" + ssid + " uid=" + anchorUid + " from = " + from + " tempalteId = " + templateId + " extendInfo = " + extendInfo);
        universalToChannelInner(context, sid, ssid, anchorUid, from, templateId, null, -1, extendInfo);
    }

    @Override
    public void universalToChannelWithScreenshot(Context context, long sid, long ssid, long anchorUid, String from, String templateId, String screenShootUrl, int livePushInfoType, HashMap<String, String> extendInfo) {
        Logger2.info(TAG, "[universalToChannel 3] sid = " + sid + " ssid =" + ssid + " uid=" + anchorUid + " from = " + from + " tempalteId = " + templateId + " screenShootUrl=" + screenShootUrl + " toMobileLivePath=" + livePushInfoType + " extendInfo = " + extendInfo);
        universalToChannelInner(context, sid, ssid, anchorUid, from, templateId, screenShootUrl, livePushInfoType, extendInfo);
    }

    private void universalToChannelInner(final Context context, final long sid, final long ssid, final long anchorUid, final String from, final String templateId, final String screenShootUrl, final int toMobileLivePath, final HashMap<String, String> extendInfo) {
        Logger2.info(TAG, "[kaede][universalToChannelInner] sid = " + sid + " ssid =" + ssid + " from = " + from + " templateId = " + templateId + " extendInfo = " + extendInfo);
        // A confirmation is considered only when already in a channel and not called from
        // ChannelPrepareActivity; in every other case the jump goes straight to gotoChannel.
        ChannelState state = ICoreManagerBase.getInstance().getChannelState();
        if (ChannelState.In_Channel == state && !(context instanceof ChannelPrepareActivity)) {
            ChannelInfo info = ICoreManagerBase.getInstance().getChannelInfo();
            if (info != null) {
                // The same top and sub channel means no switch and no dialog. Example: while in
                // 100/200, a request for 100/201 differs in subSid and reaches the dialog check.
                if (!(sid == info.topSid && ssid == info.subSid)) {
                    // 频道切换频道
                    if (showMobileLiveOpenDialog(context, sid, ssid, anchorUid, from, templateId, screenShootUrl, toMobileLivePath, extendInfo)) {
                        // The dialog was shown, so gotoChannel now runs only from the dialog
                        // listener and must not also run here.
                        return;
                    }
                }
            }
        }

        gotoChannel(context, sid, ssid, anchorUid, from, templateId, screenShootUrl, toMobileLivePath, extendInfo);
    }

    /**
     * Returns what showLinkDialogIfNeeded reports. False lets the caller continue with gotoChannel
     * at once, while true leaves the jump to the listener, which proceeds only on event 1.
     */
    private boolean showMobileLiveOpenDialog(final Context context, final long sid, final long ssid, final long anchorUid, final String from,
                                             final String templateId, final String screenShootUrl, final int toMobileLivePath, final HashMap<String, String> extendInfo) {
        LinkDialogHelper linkDialogHelper = new LinkDialogHelper(createOpenDialog(context));
        linkDialogHelper.setListener(new LinkDialogHelper.LinkDialogListener() {
            @Override
            public void onDialogAction(int event) {
                if (event == 1) {
                    gotoChannel(context, sid, ssid, anchorUid, from, templateId, screenShootUrl, toMobileLivePath, extendInfo);
                }
            }
        });
        return linkDialogHelper.showLinkDialogIfNeeded();
    }

    private LiveDialogManager createOpenDialog(Context context) {
        return new LiveDialogManager(context);
    }

    private void gotoChannel(final Context context, final long sid, final long ssid, final long anchorUid, final String from, String templateId, final String screenShootUrl, final int toMobileLivePath, final HashMap<String, String> extendInfo) {
        // Null or empty template ids become "0" before any further use, so the core, the intent
        // and the plugin lookup never see an empty id.
        if (TextUtils.isEmpty(templateId)) {
            templateId = "0";
        }
        final String templateIdFinal = templateId;
        // Unlike the prepare path, no intent is passed to the checker here; an intercept stops the
        // jump before the core is told anything.
        if (MobileLiveJumpChecker.interceptMobileLiveJump(context, String.valueOf(sid), String.valueOf(ssid), anchorUid, null)) {
            Logger2.info(TAG, "[kaede][gotoChannelPrepare] checkMobileLiveOpenDialog  is return ");
            return;
        }

        // Either the pending flag or a failed earlier jump delays the start by 650 ms; the delayed
        // runnable uses the captured final copy of the defaulted template id.
        if (getDelayPending() || MobileLiveJumpChecker.getJumpFailed()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLiveTemplate(context, sid, ssid, anchorUid, from, templateIdFinal, screenShootUrl, toMobileLivePath, extendInfo);
                }
            }, 650);
        } else {
            startLiveTemplate(context, sid, ssid, anchorUid, from, templateIdFinal, screenShootUrl, toMobileLivePath, extendInfo);
        }
    }

    private void startLiveTemplate(Context context, long sid, long ssid, long anchorUid, String from, String templateId, String screenShootUrl, int toMobileLivePath, HashMap<String, String> extendInfo) {
        // The core is told to start the template before the activity intent is built and launched.
        ICoreManagerBase.getInstance().startLiveTemplate(sid, ssid, templateId, from, extendInfo);
        Intent intent = new Intent(context, LiveTemplateActivity.class);
        intent.putExtra("channel_sid", sid);
        intent.putExtra("channel_ssid", ssid);
        intent.putExtra("channel_from", from);
        intent.putExtra("channel_screenshot_url", screenShootUrl);
        intent.putExtra("channel_mobile_live_path", toMobileLivePath);
        intent.putExtra("channel_anchor_uid", anchorUid);
        intent.putExtra("channel_templateId", templateId);
        if (extendInfo != null) {
            intent.putExtra("channel_extendInfo", extendInfo);
        }
        //加载插件
        preToChannel(templateId, sid, ssid, anchorUid, from, extendInfo);
        // A marker entry whose key and value are both "ChannelPrepareActivity" selects a plain
        // startActivity. The marker is removed from the map before launching, so it is consumed
        // once. Without the marker, the launch goes through LiveNavigationUtils.startIntentAlt.
        if (extendInfo != null && extendInfo.containsKey("ChannelPrepareActivity") && "ChannelPrepareActivity".equals(extendInfo.get("ChannelPrepareActivity"))) {
            extendInfo.remove("ChannelPrepareActivity");
            context.startActivity(intent);
        } else {
            LiveNavigationUtils.startIntentAlt(context, intent);
        }
    }

    /**
     * 处理直播状态回调，主播在其他频道直播时进入该频道
     *
     * @param result 返回码
     * @param info   直播信息
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onRequestLiveShowStatus(int result, MobileLiveInfo info) {
        // Unregisters first, so each preToChannel registration handles at most one status answer,
        // whatever branch follows.
        ICoreManagerBase.removeClient(this);
        Logger2.info(TAG, "[kaede][onRequestLiveShowStatus] result:" + result + ", info:" + info + " @" + hashCode());
        // For the check-channel result, the method returns early when the mobile-live core reports
        // no channel; in either case nothing else happens in this branch.
        if (result == MobileLiveProtocol.LiveShowStatusRsp.CHECK_CHANNEL_RESULT) {
            if (ICoreManagerBase.getCore(IMobileLiveCore.class).getChannelState() == ChannelState.No_Channel) {
                Logger2.info(TAG, "[kaede][onRequestLiveShowStatus] getmChannelState() == ChannelState.No_Channel");
                return;
            }

        } else if (info != null && info.state == MobileLiveInfo.State.Unknown) {
            Logger2.info(TAG, "[kaede][onRequestLiveShowStatus] info.state == MobileLiveInfo.State.Unknown");

        } else if (info != null && info.state == MobileLiveInfo.State.Live) {

            // A non-null, non-empty program id is joined before the anchor check, whether or not a
            // redirect follows.
            if (info.programId != null && !info.programId.equals("")) {
                IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
                mobileLiveCore.joinProgram(info.programId);
            }

            // Only an answer about the anchor recorded by preToChannel can redirect. If that
            // anchor is live in a channel other than the stored sid, the template restarts there
            // with info.cid as both top and sub channel, plus the stored template id, source and
            // extend info. Example: stored sid 100, anchor live in cid 300, giving
            // startLiveTemplate(300, 300, ...).
            if (anchorUid == info.anchorUid) {
                if (info.cid != sid) {
                    Logger2.info(TAG, "[kaede][onRequestLiveShowStatus] joinChannel  cid = " + info.cid + " mSid = " + this.sid);
                    ICoreManagerBase.getInstance().startLiveTemplate(info.cid, info.cid, templateId, from, extendInfo);
                }
            }
        } else {
            Logger2.info(TAG, "[kaede][onRequestLiveShowStatus] info == null || info.state != MobileLiveInfo.State.Live");
        }
    }

    /**
     * 准备进频道
     *
     * @param templateId 模版ID
     * @param sid        频道sid
     * @param ssid       子频道ssid
     * @param anchorUid  主播uid
     * @param from       跳转来源
     * @param extendInfo 拓展信息
     */
    public void preToChannel(String templateId, long sid, long ssid, long anchorUid, String from, HashMap<String, String> extendInfo) {
        // Stores the target before registering, so the status callback compares against this
        // call's values.
        this.sid = sid;
        this.anchorUid = anchorUid;
        this.ssid = ssid;
        this.templateId = templateId;
        this.from = from;
        this.extendInfo = extendInfo;
        // The next live-show status answers for this target (onRequestLiveShowStatus).
        ICoreManagerBase.addClient(this);
        // Plugin choice: with no config, null is prepared. A configured plugin that is not
        // available falls back to "general". Otherwise the configured plugin is prepared.
        PluginConfigInfo.BasePluginConfigInfo config = PluginConfigManager.getInstance().getPlugin(templateId, sid, ssid);
        Logger2.info(TAG, "[kaede][preToChannel] is templateId = " + templateId + " sid = " + sid + " ssid = " + ssid + " from = " + from + " extendInfo = " + extendInfo + " info = " + config);
        if (config == null) {
            Logger2.info(TAG, "[kaede][preToChannel] doing pre jobs before joining channel info =  null  templateId = " + templateId);
            ICoreManagerBase.getCore(ILivePluginCore.class).preparePlugin(null);
        } else {
            if (!isPluginAvailable(config.plugin)) {
                ICoreManagerBase.getCore(ILivePluginCore.class).preparePlugin("general");
            } else {
                ICoreManagerBase.getCore(ILivePluginCore.class).preparePlugin(config.plugin);
            }
        }
    }

    /**
     * 按插件名称匹配small中的插件，判断其是否可用
     */
    private boolean isPluginAvailable(String plugin) {
        // Three names get a real check; "onepiece" matches by suffix, so any name ending in it is
        // covered, and every other name counts as available.
        if (plugin.equals("social")) {
            return PluginManager.INSTANCE.isPluginActive("5");
        } else if (plugin.equals("pk")) {
            ILiveTemplateCore liveTemplateCore = (ILiveTemplateCore) PluginEntryPoint.INSTANCE.pluginManager().query(ILiveTemplateCore.class);
            return liveTemplateCore.hasTemplate(196610);
        } else if (plugin.endsWith("onepiece")) {
            return PluginManager.INSTANCE.isPluginActive("14");
        }
        return true;
    }

    public boolean getDelayPending() {
        return delayPending;
    }

    public void setDelayPending(boolean delay) {
        this.delayPending = delay;
    }

    public ChannelTemplateConfig getTemplateHandler() {
        TemplateConfig tc = TemplateConfigHolder.getInstance().getTemplateConfig();
        // The held config's business id is used unless the config is missing; a missing config and
        // a "general" id both resolve to "general" for the factory lookup.
        String businessId = "general";
        if (tc != null && !"general".equals(tc.businessId)) {
            businessId = tc.businessId;
        }
        Logger2.info(TAG, "getTemplateHandler businessId:" + businessId);
        return TemplateConfigFactory.INSTANCE.getTemplateHandler(businessId);
    }

    /**
     * Returns the id stored by the latest preToChannel, already defaulted to "0" when it came
     * through gotoChannel; it stays null before any call.
     */
    public String getTemplateId() {
        return templateId;
    }
}
