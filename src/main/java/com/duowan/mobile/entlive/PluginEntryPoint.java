/*
 * Serves as the entry object that the plugin manager calls for the live-room plugin. initialize
 * wires routing, REST routes, API implementations, a template core and named template configs into
 * shared registries, and terminate undoes the core registration. mainEntry turns incoming intents
 * into navigation, dispatching on the action string plus a KEY extra: most cases go straight to
 * LiveNavigationUtils, and the main-activity case goes through gotoChannelIntent. The stored
 * plugin manager is shared state that initialize sets and terminate clears, so pluginManager and
 * getEntCoreManagerV2 only see a manager between those two calls.
 */
package com.duowan.mobile.entlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.PluginInitalizer;
import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.alibaba.android.arouter.launcher.ARouter;
import com.yy.voiceroom.VoiceRoomTemplateConfig;
import com.yy.android.small.pluginbase.IPluginEntryPoint;
import com.yy.android.small.pluginbase.IPluginManager;
import com.yy.plugin.QuickPlayLoadingListener;
import com.yy.plugin.PluginCenterApiImpl;
import com.yy.plugin.PluginCenterApiImpl2;
import com.yy.crane.CraneTemplate;
import com.yy.live.livetemplate.EntertainmentTemplateConfig;
import com.yy.mobile.api.LiveRoomApiImpl;
import com.yy.mobile.api.DanmuSwitchApiImpl;
import com.yy.mobile.api.ChannelLinkApiImpl;
import com.yy.mobile.api.ProtocolApiImpl;
import com.yy.mobile.api.LiveStateApiImpl;
import com.yy.mobile.api.GiftServiceApiImpl;
import com.yy.mobile.api.HttpApiImpl;
import com.yy.mobile.api.ComponentApiImpl;
import com.yy.mobile.api.LiveInfoApiImpl;
import com.yy.mobile.api.MicUserApiImpl;
import com.yy.mobile.api.LiveModuleApiImpl;
import com.yy.mobile.api.PaoSaoApiImpl;
import com.yy.mobile.api.PersonalInfoCardApiImpl;
import com.yy.mobile.api.PluginRenderApiImpl;
import com.yy.mobile.api.SwitchStateStore;
import com.yy.mobile.api.VoiceRoomApiImpl;
import com.yy.mobile.bizmodel.login.LoginType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.event.ui.ChangeGotoChannelEventArgs;
import com.yy.mobile.liveapi.EmoticonApi;
import com.yy.mobile.liveapi.ComponentApi;
import com.yy.mobile.liveapi.LiveInfoApi;
import com.yy.mobile.liveapi.LiveStateApi;
import com.yy.mobile.liveapi.liveroom.LiveRoomApi;
import com.yy.mobile.liveapi.http.HttpApi;
import com.yy.mobile.liveapi.livemodule.LiveModuleApi;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.liveapi.gift.GiftApiInterface;
import com.yy.mobile.liveapi.micuser.MicUserApi;
import com.yy.mobile.liveapi.protocol.ProtocolApi;
import com.yy.mobile.liveapi.liveservice.LiveServiceApi;
import com.yy.mobile.liveapi.competition.CompetitionActApi;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.liveapi.danmu.DanmuSwitchApi;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.liveapi.user.PersonalInfoCardShowApi;
import com.yy.mobile.liveapi.voiceroom.VoiceRoomApi;
import com.yy.mobile.rapidboot.BootTrace;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardUiImpl;
import com.yy.mobile.ui.anchorInfoCard.uicore.UserInfoCardApi;
import com.yy.mobile.ui.basicchanneltemplate.BasicChannelTemplateConfig;
import com.yy.mobile.ui.swivelChair.SwivelChairActivity;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.rest.ChannelApiList;
import com.yy.mobile.ui.utils.rest.NavRestRouteI;
import com.yy.mobile.ui.utils.rest.MobileLiveApiList;
import com.yy.mobile.ui.utils.rest.TurnTableApiList;
import com.yy.mobile.ui.utils.rest.base.INavRestCore;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.ui.ylink.TemplateConfigFactory;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobilelive.ui.template.MobileLiveTemplateConfig;
import com.yy.onepiece.OnePieceTemplateConfig;
import com.yy.social.template.SocialTemplateConfig;
import com.yy.yypk.template.PkTemplateConfig;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channelparams.ChannelParamsHolder;
import com.garvato.core.ent.v2.IEntCoreManagerV2;
import com.garvato.core.liveservice.LiveServiceApiImpl;
import com.garvato.core.gift.ArGiftProtoConverter;
import com.garvato.core.live.template.ILiveTemplateCore;
import com.garvato.core.live.template.LiveTemplateCoreImpl;
import com.garvato.core.treasurehunt.TreasureHuntCoreImpl;
import com.garvato.core.paosao.PaoSaoApi;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.plugincenter.PluginCenterApiExtend;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.trading.ITradingEventClient;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.plugincenter.PluginCenterApi;
import com.garvato.liveapi.plugincenter.event.PluginEventApi;

/**
 * 插件远程模块入口
 *
 */
public enum PluginEntryPoint implements IPluginEntryPoint {
    /**
     * The single enum constant makes this the one process-wide instance, so every field below is
     * shared by all callers.
     */
    INSTANCE;

    private static final String TAG = "PluginEntryPoint";

    /**
     * Filled by the ARouter inject call in initialize, not by any code in this class; it must be
     * set before addPluginRouteMap reads it.
     */
    @PluginInitalizer
    public IPluginInitalizer mPluginInitalizer;
    /**
     * Set in initialize and cleared to null in terminate; it is also null before the first
     * initialize.
     */
    private IPluginManager mPluginManager;

    /**
     * Order matters here: inject must run before addPluginRouteMap so that the annotated field is
     * populated, and the plugin manager is stored before it is queried for the template core.
     * BootTrace begin and end use the same label, so the startup trace measures the whole method
     * as one span.
     */
    @Override
    public void initialize(IPluginManager pluginManager) {
        BootTrace.INSTANCE.begin("@PluginInitializeEntLive");
        Log.i("Plugin", "[PluginEntryPoint] initialize livecore");
        ARouter.getInstance().inject(this);
        ARouter.getInstance().addPluginRouteMap(mPluginInitalizer);
        mPluginManager = pluginManager;
        EntCoreLoader.load();
        initRestApi();

        //插件的使用的API有用了底层的定义核心注册的API.
        CoreApiManager.getInstance().putApi(PluginCenterApi.class, new PluginCenterApiImpl2());
        //底层的声明。
        CoreApiManager.getInstance().putApi(UserInfoCardApi.class, new AnchorInfoCardUiImpl());
        //插件的。
        CoreApiManager.getInstance().putApi(PluginCenterApiExtend.class, new PluginCenterApiImpl());
        // Each putApi binds an interface class to one implementation instance in the shared
        // CoreApiManager, so other modules look the implementation up by interface instead of
        // constructing it.
        CoreApiManager.getInstance().putApi(PluginEventApi.class, new QuickPlayLoadingListener());

        // Registration is skipped when a template core is already present, so calling initialize
        // again keeps the existing instance. With a null manager, no core is registered at all.
        if (mPluginManager != null && mPluginManager.query(ILiveTemplateCore.class) == null) {
            //接下来配置需要注册的Core模块
            LiveTemplateCoreImpl templateCore = new LiveTemplateCoreImpl();
            mPluginManager.register(ILiveTemplateCore.class, templateCore);
        }
        regLiveApiToBase();
        // The config request and the group lookup are posted to the main looper with a 100 ms
        // delay instead of running inline, so initialize does not wait for them.
        new UiHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //直播间初始化的时候需要请求配置信息.
                PluginConfigManager.getInstance().requestConfig();
                // When the user is logged out this step is skipped, and this runnable does not
                // retry it later.
                if (LoginUtil.isLogin()) {
                    ICoreManagerBase.getCore(PaoSaoCore.class).requestGroupInfo(0L);
                }
            }
        }, 100);
        //注册模版
        regTemplateConfig();
        // Closes the trace span opened at the top; the delayed runnable above runs outside this
        // span.
        BootTrace.INSTANCE.end("@PluginInitializeEntLive");
    }

    /**
     * 注册模版。
     */
    private void regTemplateConfig() {
        //1.注册通用模版
        TemplateConfigFactory.INSTANCE.putTemplateConfig("general", new BasicChannelTemplateConfig());
        //添加ent 模版
        TemplateConfigFactory.INSTANCE.putTemplateConfig("entertainment", new EntertainmentTemplateConfig());
        //添加 mobilelive 模版
        TemplateConfigFactory.INSTANCE.putTemplateConfig("mobilelive", new MobileLiveTemplateConfig());
        // Like the entries above, each call binds one string name to a new config instance in the
        // shared TemplateConfigFactory; all names used in this method are distinct.
        TemplateConfigFactory.INSTANCE.putTemplateConfig("social", new SocialTemplateConfig());
        TemplateConfigFactory.INSTANCE.putTemplateConfig("pk", new PkTemplateConfig());
        //添加海贼团的模版。
        TemplateConfigFactory.INSTANCE.putTemplateConfig("onepiece", new OnePieceTemplateConfig());
        TemplateConfigFactory.INSTANCE.putTemplateConfig("voiceroom", new VoiceRoomTemplateConfig());

        //鹤鸟模版
        TemplateConfigFactory.INSTANCE.putTemplateConfig("crane", new CraneTemplate());
    }

    /**
     * Binds each live-room API interface to its implementation in CoreApiManager. Several pairs do
     * not match by name: EmoticonApi is served by ChannelLinkApiImpl, CompetitionActApi by
     * SwitchStateStore and BasketballApi by PluginRenderApiImpl. Check the binding here before
     * changing either side.
     */
    private void regLiveApiToBase() {
        CoreApiManager.getInstance().putApi(ComponentApi.class, new ComponentApiImpl());
        CoreApiManager.getInstance().putApi(HttpApi.class, new HttpApiImpl());
        CoreApiManager.getInstance().putApi(LiveRoomApi.class, new LiveRoomApiImpl());
        CoreApiManager.getInstance().putApi(EmoticonApi.class, new ChannelLinkApiImpl());
        CoreApiManager.getInstance().putApi(DanmuSwitchApi.class, new DanmuSwitchApiImpl());
        CoreApiManager.getInstance().putApi(IGiftServiceApi.class, new GiftServiceApiImpl());
        CoreApiManager.getInstance().putApi(LiveInfoApi.class, new LiveInfoApiImpl());
        // GiftApiInterface is bound to the gift proto converter from the core package rather than
        // to one of the api package implementations.
        CoreApiManager.getInstance().putApi(GiftApiInterface.class, new ArGiftProtoConverter());
        CoreApiManager.getInstance().putApi(PersonalInfoCardShowApi.class, new PersonalInfoCardApiImpl());
        CoreApiManager.getInstance().putApi(LiveStateApi.class, new LiveStateApiImpl());
        CoreApiManager.getInstance().putApi(ProtocolApi.class, new ProtocolApiImpl());
        CoreApiManager.getInstance().putApi(MicUserApi.class, new MicUserApiImpl());
        CoreApiManager.getInstance().putApi(CompetitionActApi.class, new SwitchStateStore());
        CoreApiManager.getInstance().putApi(ARTreasureHuntApi.class, new TreasureHuntCoreImpl());
        CoreApiManager.getInstance().putApi(LiveModuleApi.class, new LiveModuleApiImpl());
        CoreApiManager.getInstance().putApi(VoiceRoomApi.class, new VoiceRoomApiImpl());
        CoreApiManager.getInstance().putApi(LiveServiceApi.class, new LiveServiceApiImpl());
        CoreApiManager.getInstance().putApi(BasketballApi.class, new PluginRenderApiImpl());
        CoreApiManager.getInstance().putApi(PaoSaoApi.class, new PaoSaoApiImpl());
    }

    /**
     * Adds four REST route lists to the navigation REST core. If that core is not available, no
     * routes are added and initialize continues without any message.
     */
    private void initRestApi() {
        INavRestCore iNavRestCore = ICoreManagerBase.getCore(INavRestCore.class);
        if (iNavRestCore != null) {
            iNavRestCore.addRoute(new TurnTableApiList().build());
            iNavRestCore.addRoute(new NavRestRouteI().build());
            iNavRestCore.addRoute(new ChannelApiList().build());
            iNavRestCore.addRoute(new MobileLiveApiList().build());
        }
    }

    /**
     * Looks the V2 entertainment core up in the stored plugin manager and casts it. mPluginManager
     * must be non-null, so call this only between initialize and terminate. A null query result is
     * returned as null, and an object of another type fails the cast.
     */
    public IEntCoreManagerV2 getEntCoreManagerV2() {
        return (IEntCoreManagerV2) mPluginManager.query(IEntCoreManagerV2.class);
    }

    /**
     * Dispatches on the intent action and, except for ENT_GET_CORE, on the KEY extra. Two
     * independent chains run one after the other: the first handles the swivel-chair and
     * main-activity actions, the second handles live room, mobile live, replay, multi-mic, revenue
     * and anchor actions. An action matched in the first chain matches no branch of the second.
     */
    @Override
    public void mainEntry(Intent intent, Activity activity, ViewGroup viewGroup) {
        String action = intent.getAction();

        // ENT_GET_CORE is checked before the KEY test, so it works even without a KEY extra; the
        // core that is fetched is not used here.
        if ("ENT_GET_CORE".equals(action)) {
            EntCoreLoader.getCore();
            return;
        }

        String key = intent.getStringExtra("KEY");
        // Every other action needs both an action and a KEY extra. This includes
        // MAIN_ACTIVITY_ON_NEW_INTENT, even though its own handling never reads KEY.
        if (action == null || key == null)
            return;
        String pluginid = intent.getStringExtra("pluginid");
        // pluginid, taskid and positive are read only for the log line below; when the extras are
        // missing they show as null, 0 and true.
        long taskid = intent.getLongExtra("taskid", 0L);
        boolean positive = intent.getBooleanExtra("positive", true);
        Logger2.info(TAG, String.format("live PluginEntryPoint main entry action = [%s],[%s],[%d],[%s]", action, pluginid, taskid, positive));

        // The swivel chair opens only when the activity's static isVisible flag is false, so a
        // visible instance is not opened a second time.
        if ("LIVE_ACTION_TURN_CHAIR".equals(action) && "ToSwivelChairActivity".equals(key)) {
            boolean isRunning = SwivelChairActivity.isVisible;
            if (!isRunning) {
                LiveNavigationUtils.toSwivelChair(activity);
            }
        } else if ("MAIN_ACTIVITY_ON_NEW_INTENT".equals(action)) {
            // An int extra equal to 111 sends the request to mobile-live start instead of channel
            // navigation. The default is Integer.MIN_VALUE, so an absent extra never matches.
            if (intent.getIntExtra("EXTRA_START_FROM_ANCHOR_PER", Integer.MIN_VALUE) == 111) {
                startMobileLive(activity);
                return;
            }

            gotoChannelIntent(intent, activity);
        }
        if ("START_ACTION_LIVE_ROOM".equals(action)) {
            // Missing numeric extras default to 0 and booleans to false, so the navigation helper
            // receives 0 for a missing cid or sid instead of failing here.
            if (StringUtil.isEqual("toMobileLiveWithCidAndCtype", key)) { //jump to mobile live.
                LiveNavigationUtils.toMobileLiveChannelWithParams(activity, intent.getLongExtra("cid", 0), intent.getLongExtra("sid", 0), intent.getIntExtra("ctype", 0), intent.getStringExtra("programId"), intent.getStringExtra("screenShootUrl"), intent.getBooleanExtra("isCameraFront", false),
                        intent.getLongExtra("channelType", 0));
            } else if (StringUtil.isEqual("toChannelAfterTicket", key)) {
                // Here cid and sid are read as strings, unlike the long extras in the branch
                // above.
                LiveNavigationUtils.openDispenseChannel(activity, intent.getStringExtra("cid"), intent.getStringExtra("sid"), intent.getStringExtra("fromKey"));
            }
        } else if (StringUtil.isEqual("START_ACTION_MOBILE_LIVE", action)) {
            if (StringUtil.isEqual("toMobileLivePricyLeave", key)) {
                intent.getIntExtra("mobileType", 0);
                LiveNavigationUtils.toMobileLivePricyLeave(activity, intent.getBooleanExtra("iskickoff", false), intent.getBooleanExtra("isPricyReason", false), intent.getStringExtra("errorMsg"));
            } else if (StringUtil.isEqual(key, "toCameraPerviewActivity")) {
                // The whole extras bundle is forwarded unchanged, so the target reads whatever
                // keys the caller put in.
                LiveNavigationUtils.toMobileLiveChannelWithBundle(activity, intent.getExtras());
            } else if (StringUtil.isEqual(key, "toSubChannelLinkListForResult")) {
                LiveNavigationUtils.toChannelLinkSubList(activity, intent.getIntExtra("resultCode", 0));
            } else if (StringUtil.isEqual(key, "toMobileLiveWithCidOfGuest")) {
                LiveNavigationUtils.toMobileLiveChannelBySid(activity, intent.getLongExtra("cid", 0));
            } else if (StringUtil.isEqual(key, "toMobileLiveMShowActivity")) {
                LiveNavigationUtils.toMobileLiveMShow(activity, intent.getLongExtra("tid", 0), intent.getLongExtra("sid", 0));
            }
        } else if (StringUtil.isEqual("START_ACTION_REPLAY", action)) {
            if (StringUtil.isEqual(key, "toMobileReplayLeaveWithLandscapeLive")) {
                // The replay leave screen takes eighteen values from the intent; missing longs and
                // ints become 0, booleans false and strings null.
                LiveNavigationUtils.toMobileLiveLeaveWithParams(activity, intent.getBooleanExtra("isIntentReplay", false),
                        intent.getLongExtra("praiseNum", 0),
                        intent.getLongExtra("guestNum", 0),
                        intent.getLongExtra("guanzhuNum", 0),
                        intent.getLongExtra("timeLength", 0),
                        intent.getLongExtra("anchorId", 0),
                        intent.getStringExtra("replayId"),
                        intent.getStringExtra("playurl"),
                        intent.getStringExtra("bgImgurl"),
                        intent.getStringExtra("mobileLiveTitle"),
                        intent.getStringExtra("title"),
                        intent.getStringExtra("errorMsg"),
                        intent.getBooleanExtra("isLiveTurn", false),
                        intent.getIntExtra("LeaveType", 0), intent.getLongExtra("tid", 0),
                        intent.getLongExtra("sid", 0), intent.getLongExtra("timeStart", 0), intent.getBooleanExtra("isLandscape", false));
            } else if (StringUtil.isEqual(key, "toMobileLivePersonalReplayActivity")) {
                LiveNavigationUtils.toMobileLivePersonalReplay(activity, intent.getLongExtra("uid", 0));
            } else if (StringUtil.isEqual(key, "toMobileLivePersonalReplayActivityPath")) {
                LiveNavigationUtils.toMobileLivePersonalReplayWithPath(activity, intent.getLongExtra("uid", 0), intent.getIntExtra("toMobileLiveReplayPath", 0));
            } else if (StringUtil.isEqual(key, "toMobileLiveReplayWithTitle")) {
                LiveNavigationUtils.toMobileLiveReplay(activity, intent.getStringExtra("replayId"),
                        intent.getLongExtra("uid", 0),
                        intent.getStringExtra("playurl"),
                        intent.getStringExtra("imgUrl"),
                        intent.getStringExtra("title"),
                        intent.getIntExtra("toMobileLiveReplayPath", 0));
            } else if (StringUtil.isEqual(key, "MOBILE_LIVE_REPLAY_WITH_TYPE")) {
                // Uses the same extras as the titled replay above, plus a replay type read from
                // MOBILE_LIVE_REPLAY_TYPE_KEY that defaults to 0.
                LiveNavigationUtils.toMobileLiveReplayWithType(activity,
                        intent.getStringExtra("replayId"),
                        intent.getLongExtra("uid", 0),
                        intent.getStringExtra("playurl"),
                        intent.getStringExtra("imgUrl"),
                        intent.getStringExtra("title"),
                        intent.getIntExtra("toMobileLiveReplayPath", 0),
                        intent.getIntExtra("MOBILE_LIVE_REPLAY_TYPE_KEY", 0));
            }
        } else if (StringUtil.isEqual("START_ACTION_MULTI_MIC", action)) {
            if (StringUtil.isEqual(key, "toMobileLiveMultiMicActivity")) {
                // Builds the launch intent for the template activity directly instead of calling a
                // named helper. Both channel ids are copied across and become -1 when the source
                // intent lacks them.
                Intent playLocalAdIntent = new Intent(activity, LiveTemplateActivity.class);
                playLocalAdIntent.putExtra("template_type", 6);
                playLocalAdIntent.putExtra("channel_sid", intent.getLongExtra("channel_sid", -1));
                playLocalAdIntent.putExtra("channel_ssid", intent.getLongExtra("channel_ssid", -1));
                playLocalAdIntent.putExtra("channel_from", "MULTI_MIC");
                LiveNavigationUtils.startIntentAlt(activity, playLocalAdIntent);
            }
        } else if (StringUtil.isEqual("START_ACTION_REVENUE", action)) {
            if (StringUtil.isEqual(key, "toTurnTableAttachedActivity")) {
                LiveNavigationUtils.toTurnTable(activity);
            }
        } else if (StringUtil.isEqual(" LIVE_ACTION_TURN_CHAIR", action)) {
            // This branch matches an action string that begins with a space, which is distinct
            // from LIVE_ACTION_TURN_CHAIR above. It calls the toSwivelChairSafely variant, and no
            // isVisible test is made here.
            if ("ToSwivelChairActivity".equals(key)) {
                LiveNavigationUtils.toSwivelChairSafely(activity);
            }
        } else if (StringUtil.isEqual("ANCHOR_OPEN_EVENT_LIVEPLUGIN", action)) {
            if ("ANCHOR_OPEN_LEFT_BUTTON_WIDTH_KEY".equals(key)) {
                // The client method is named by a string rather than by a compiled call, so the
                // compiler does not check it against the client interface.
                ICoreManagerBase.notifyClients(com.yy.mobile.ui.onlinebusiness.core.IOLBusinessClient.class, "moveMobileLiveButtonLeft");
            } else if ("ANCHOR_OPEN_SHOW_TRADING_BUTTON_KEY".equals(key)) {
                ICoreManagerBase.notifyClients(ITradingEventClient.class, "moveMobileLiveButton");
            }
        }
    }

    /**
     * Unregisters the template core under its interface key and drops the stored manager. After
     * this, pluginManager returns null and getEntCoreManagerV2 cannot be used until initialize
     * runs again; the manager passed in is not read.
     */
    @Override
    public void terminate(IPluginManager iPluginManager) {
        if (mPluginManager != null) {
            mPluginManager.unregister(ILiveTemplateCore.class);
        }
        mPluginManager = null;
    }

    @Override
    public IPluginManager pluginManager() {
        return this.mPluginManager;
    }

    /**
     * Returns whether the network is available and shows the not-capable toast only when it is
     * not, so callers can simply stop on false without showing their own message.
     */
    public boolean checkNetToast(Context context) {
        boolean b;
        if (b = NetworkUtil.isNetworkAvailable(context)) {
        } else {
            ToastUtils.show(context, R.string.str_network_not_capable);
        }
        return b;
    }

    /**
     * Does nothing beyond the toast when there is no network. A logged-in user is first taken out
     * of any current channel and then sent to the mobile-live screen; a logged-out user is sent to
     * login with a source tag string.
     */
    private void startMobileLive(Context activity) {
        Logger2.info(TAG, "startMobileLive from mainActivity");
        if (checkNetToast(activity)) {
            if (LoginUtil.isLogin()) {
                // Leaving first means the mobile-live screen starts with no channel joined; the
                // leave call is skipped when the state already reports No_Channel.
                if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
                    ICoreManagerBase.getChannelCore().leaveChannel();
                }
                LiveNavigationUtils.toMobileLiveChannel(activity);
            } else {
                Context context = activity;
                // The navigation API is looked up from CoreApiManager and used without a null
                // check, so it must already be registered before this path runs.
                NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                navigationUtilApi.toLoginFrom(context, "MAIN_ON_LOGIN_SUCCEED_FROM_MOBILE_LIVE");
            }
        }
    }

    /**
     * Opens a channel described by the main activity's new intent. It posts
     * ChangeGotoChannelEventArgs(true) first and a matching false once navigation starts. Three
     * sources are tried in order: extras from another app (mainflag plus other_channel_from), a
     * foreground notification marker, and a data URI carrying sid and ssid.
     */
    private void gotoChannelIntent(Intent intent, final Activity self) {
        if (intent == null) return;

        try {
            EventBus.getDefault().post(new ChangeGotoChannelEventArgs(true));

            final String flag = intent.getStringExtra("mainflag");
            final String otherChannelFrom = intent.getStringExtra("other_channel_from");
            final String notifyChannelFromForeground = intent.getStringExtra("notify_channel_from_foreground");
            // Missing channel ids default to -1, which the later tests treat as no channel because
            // they require a positive top id.
            final long topSid = intent.getLongExtra("channel_sid", -1);
            final long subSid = intent.getLongExtra("channel_ssid", -1);

            final String username = intent.getStringExtra("username");
            final String password = intent.getStringExtra("password");
            final String uidMark = intent.getStringExtra("key_uid_mark");
            final String gameForm = intent.getStringExtra("key_game_form");
            final String eventToken = intent.getStringExtra("key_event_token");

            Uri uri = intent.getData();
            // The other-app branch needs both mainflag and other_channel_from. Its optional values
            // are copied to the shared ChannelParamsHolder only when non-empty, so an absent value
            // leaves any earlier value in place.
            if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(otherChannelFrom)) {
                ChannelParamsHolder.getInstance().mainFlag = flag;
                if (!TextUtils.isEmpty(uidMark)) {
                    ChannelParamsHolder.getInstance().uidMark = uidMark;
                }
                if (!TextUtils.isEmpty(gameForm)) {
                    ChannelParamsHolder.getInstance().gameForm = gameForm;
                }
                if (!TextUtils.isEmpty(eventToken)) {
                    ChannelParamsHolder.getInstance().eventToken = eventToken;
                }
                Logger2.info(this, "gotoChannelIntent otherAPP: flag = " + (flag == null ? "null" : flag) + " other_channel_from = " + (otherChannelFrom == null ? "null" : otherChannelFrom) + " key_uid_mark = " + (uidMark == null ? "null" : uidMark) +
                        " key_game_form = " + (gameForm == null ? "null" : gameForm) + " key_event_token = " + (eventToken == null ? "null" : eventToken));
                // A statistic event is sent for the gamelive and lolgame flags only when no
                // positive top channel id came with the intent. With a channel id, or with any
                // other flag, nothing is recorded here.
                if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(otherChannelFrom) && flag != null && flag.equals("gamelive") && topSid <= 0) {
                    //web other app to hdio static begin
                    IHiidoStatisticCore statisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                    statisticCore.sendEvent(LoginUtil.getUid(), "OhterAppToHome", otherChannelFrom);
                    //web other app to hdio static end
                }

                if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(otherChannelFrom) && flag != null && flag.equals("lolgame") && topSid <= 0) {
                    //web other app to hdio static begin
                    IHiidoStatisticCore statisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                    statisticCore.sendEvent(LoginUtil.getUid(), "OhterAppToHome", otherChannelFrom);
                    //web other app to hdio static end
                }


                // Logged-in path: the intent's credentials trigger a confirm dialog only when
                // username and password are both present and the username differs from the current
                // account; otherwise the channel opens directly.
                if (LoginUtil.isLogin()) {

                    if (!TextUtils.isEmpty(username) && !LoginUtil.getAccountName().equals(username) && !TextUtils.isEmpty(password)) {
                        //The current login is not the same as the last login account, prompting for login
                        DialogLinkManager dialogLinkManager = new DialogLinkManager(self);
                        dialogLinkManager.showOkCancelDialog(self.getString(R.string.str_otherapp_username_notice, username), self.getString(R.string.str_otherapp_username_notice_ok),
                                self.getString(R.string.str_otherapp_username_notice_cancle), false, new DialogLinkManager.OkCancelDialogListener() {

                                    // Ok logs the current user out before logging in with the
                                    // supplied account. Both Ok and Cancel then open the channel
                                    // and finish the activity when topSid is positive, so
                                    // dismissing the dialog still reaches the channel.
                                    @Override
                                    public void onOk() {
                                        //logout before login
                                        ICoreManagerBase.getUserCore().logout();
                                        ICoreManagerBase.getUserCore().login(username, password, LoginType.Passport, UserInfo.OnlineState.Online, true);
                                        if (topSid > 0) {
                                            // The ids are passed to gotoChannelPrepare as strings;
                                            // for example, topSid 123 and subSid -1 become "123"
                                            // and "-1".
                                            TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), otherChannelFrom, null);
                                            EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
                                            self.finish();
                                        }

                                    }

                                    @Override
                                    public void onCancel() {
                                        if (topSid > 0) {
                                            TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), otherChannelFrom, null);
                                            EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
                                            self.finish();
                                        }
                                    }
                                }

                        );
                    } else {
                        // With no credential mismatch the channel opens immediately. With topSid
                        // -1 nothing happens here, and no false event follows the true one posted
                        // at the start.
                        if (topSid > 0) {
                            TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), otherChannelFrom, null);
                            EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
                            self.finish();
                        }
                    }

                } else {
                    // Logged-out path: the dialog appears when both username and password are
                    // given, and Ok logs in with them without a prior logout.
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        //prompting before logging in with the account passed by the other app
                        DialogLinkManager dialogLinkManager = new DialogLinkManager(self);
                        dialogLinkManager.showOkCancelDialog(self.getString(R.string.str_otherapp_username_notice, username), self.getString(R.string.str_otherapp_username_notice_ok),
                                self.getString(R.string.str_otherapp_username_notice_cancle), false, new DialogLinkManager.OkCancelDialogListener() {

                                    @Override
                                    public void onOk() {
                                        ICoreManagerBase.getUserCore().login(username, password, LoginType.Passport, UserInfo.OnlineState.Online, true);
                                        if (topSid > 0) {
                                            TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), otherChannelFrom, null);
                                            EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
                                            self.finish();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (topSid > 0) {
                                            TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), otherChannelFrom, null);
                                            EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
                                            self.finish();
                                        }
                                    }
                                }

                        );
                    } else if (topSid > 0) {
                        // Without credentials the channel opens directly, but only for a positive
                        // top id.
                        TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), otherChannelFrom, null);
                        EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
                        self.finish();
                    }
                }
            } else if (!TextUtils.isEmpty(notifyChannelFromForeground) && "notify_channel_from_foreground".equals(notifyChannelFromForeground)) {
                // The notification branch requires the extra to equal its own key name exactly. It
                // passes that marker as the source and does not finish the activity, and it
                // navigates even when topSid or subSid is -1, producing "-1" strings.
                Logger2.info(this, "gotoChannelIntent notify");
                TemplateSelector.getInstance().gotoChannelPrepare(self, String.valueOf(topSid), String.valueOf(subSid), notifyChannelFromForeground, null);
                EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
            } else if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("sid")) && !TextUtils.isEmpty(uri.getQueryParameter("ssid"))) {
                // Runs only when both the sid and ssid query values are non-empty. For a URI
                // ending in ?sid=123&ssid=456 with no tpl, universalToChannel receives 123, 456
                // and the default template string; the source argument is the foreground extra,
                // which on this branch is absent or something other than the marker.
                long sid = StringUtil.parseLong(uri.getQueryParameter("sid"));
                long ssid = StringUtil.parseLong(uri.getQueryParameter("ssid"));
                String tpl = uri.getQueryParameter("tpl");
                TemplateSelector.getInstance().universalToChannel(self, sid, ssid, notifyChannelFromForeground, StringUtils.isEmpty(tpl) ? "16777217" : tpl, null);
                EventBus.getDefault().post(new ChangeGotoChannelEventArgs(false));
            }
        } catch (Throwable e) {
            // Catching Throwable keeps errors from the dialog, login or navigation calls out of
            // mainEntry so that they only reach the log; in that case the false event may never be
            // posted.
            Logger2.error(this, e);
        }
    }

}
