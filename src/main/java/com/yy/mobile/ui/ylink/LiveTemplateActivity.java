/*
 * Hosts a live room. It reads the channel ids and business id from the launch intent or the saved
 * state, registers room templates and extra components, and 800 ms later attaches a Template: type
 * 6 or 10 gets the vertical path, anything else gets template 3. The intent extras serve as the
 * record of the current channel: storeChannelInfo writes them, and onResume reads them back to
 * either join through IChannelLinkCore or just record the channel. Once ICoreManagerBase.addClient
 * runs, @CoreEvent methods receive core events and show kick, join-error and role dialogs, change
 * templates and queue kick notices. SwipeDetectorView callbacks switch to the next or previous
 * slip channel on vertical swipes, and show or hide the channel_template layout on horizontal
 * ones, with the dismissed flag held in ITouchCore.
 */
package com.yy.mobile.ui.ylink;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.entlive.TemplateComponentRegistry;
import com.duowan.mobile.entlive.EntCoreLoader;
import com.yy.android.small.Small;
import com.yy.crane.CraneTemplate;
import com.yy.mobile.ui.lianmai.crane.CraneMultiMicTemplate;
import com.yy.mobile.ui.lianmai.mobilelive.MultiMicComponentTemplate;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.hardwareencoder.util.MemoryUtil;
import com.yy.mobile.liveapi.ComponentApi;
import com.yy.mobile.liveapi.message.ChannelKickoffInfo;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.liveapi.common.ChannelTemplateApi;
import com.yy.mobile.liveapi.payone.LiveApiSpInterface;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.LinkDialogHelper;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedDispatcher;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.basicchanneltemplate.TemplateRegistrar;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponetConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.uicore.IBasicComponentClient;
import com.yy.mobile.ui.basicfunction.BrightnessHolder;
import com.yy.mobile.ui.basicfunction.BrightnessUtils;
import com.yy.mobile.ui.basicfunction.ScreenOrientation;
import com.yy.mobile.ui.basicfunction.behavior.IBasicFunctionBehavior;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.chatemotion.data.TailLightInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaCraneVideoViewFragment;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.plugincenter.PluginCenterManager;
import com.yy.mobile.ui.profile.InteractiveExpandComponent;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.ui.publicchat.model.PublicChatLiveModel;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.anim.AnimationGuard;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.webview.ActWebViewController;
import com.yy.mobile.ui.widget.CustomToast;
import com.yy.mobile.ui.widget.TouchInterceptRelativeLayout;
import com.yy.mobile.ui.widget.swipeloadingview.SwipeDetectorView;
import com.yy.mobile.ui.widget.swipeloadingview.SwipeLoadingListener;
import com.yy.mobile.ui.widget.swipeloadingview.SwipeAnimationListener;
import com.yy.mobile.ui.widget.swipeloadingview.log.SwipeLog;
import com.yy.mobile.ui.windows.IWindowClient;
import com.yy.mobile.ui.ylink.react.generate.ComponentFactory;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.StrUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo;
import com.yy.social.ui.LoadingComponent;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.OtherUserCurrentChannelKickoffInfo;
import com.garvato.core.channel.slipchannel.SlipChannelInfo;
import com.garvato.core.channelrole.RolesChangeFeedbackUtils;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.media.HardwareDecodeUtils;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.garvato.core.pcu.VideoStatisticsCore;
import com.garvato.core.playtogether.IPlayTogetherApi;
import com.garvato.core.playtogether.IPlayTogetherClient;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.share.IShareInfoCore;
import com.garvato.core.slipchannel.ISlipChannelCore;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.ChannelExitStatistic;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * The activity is also the swipe view's listener (set in onCreateSwipeDetectorView) and the
 * back-press dispatcher that components register with through careBackPressed.
 */
public class LiveTemplateActivity extends BaseLiveActivity implements BackPressedDispatcher, SwipeLoadingListener {

	public static final String TAG = "LiveTemplateActivity";

	/**
	 * Created per activity, but readIntentExtras, channelSlide and leaveCurrentChannel write
	 * PublicChatLiveModel's static subChannelId and subChannelName, so that state is shared across
	 * instances.
	 */
	private PublicChatLiveModel liveModel;
	/**
	 * Taken once in onCreate and used by every join, leave and state check; onSwipeFinish fetches
	 * it again if it is null.
	 */
	private IChannelLinkCore channelCore;

	/**
	 * The CHANNEL_* keys serve both the launch intent and the saved-state bundle; storeChannelInfo
	 * writes sid, ssid, from and template id back into the intent so later reads in onResume see
	 * the latest channel.
	 */
	public static final String CHANNEL_SID_KEY = "channel_sid";

	public static final String CHANNEL_SSID_KEY = "channel_ssid";

	public static final String CHANNEL_ANCHOR_UID_KEY = "channel_anchor_uid";

	public static final String CHANNEL_FROM_KEY = "channel_from";

	public static final String CHANNEL_TEMPLATE_ID_KEY = "channel_templateId";

	public static final String CHANNEL_SCREENSHOT_URL_KEY = "channel_screenshot_url";

	public static final String CHANNEL_MOBILE_LIVE_PATH_KEY = "channel_mobile_live_path";

	public static final String CHANNEL_EXTEND_INFO_KEY = "channel_extendInfo";
	/**
	 * Read as an int: initTemplateOnCreate defaults it to -1 and onNewIntent to 0, and only the
	 * values 6 and 10 select the vertical path.
	 */
	public static final String TEMPLATE_TYPE_KEY = "template_type";

	/**
	 * -1 means the extra was absent; onResume falls back to the core's previous sid and subSid
	 * when both are -1, and updateBrightnessHolder does nothing while the sid is 0.
	 */
	public long channelSid;  //频道id
	public long channelSsid; //子频道id
	private long anchorUid; //主播uid
	private String screenshotUrl; //直播间主播截图url
	private int mobileLivePath; // 直播方式
	private HashMap<String, String> extendInfo;

	private boolean isLandscape = false; //是否是横屏

	/**
	 * A string channel template id passed to the join calls and to ChannelTemplateApi lookups; it
	 * is separate from the int template index given to initTemplate. readIntentExtras reads it
	 * without a default, so a bundle without the key sets it to null.
	 */
	public String templateId = "0";      //频道类型, 可以控制切换不同的直播间模板

	private Template currentTemplate;    //当前频道模板

	/**
	 * 默认频道模板索引
	 */
	private int defaultTemplateId = 3;

	/**
	 * The top entry gets back presses first; the weak references let a listener be collected, and
	 * onBackPressed pops entries whose referent is gone.
	 */
	private Stack<WeakReference<BackPressedListener>> backPressedListeners = new Stack<WeakReference<BackPressedListener>>();

	public static final String SONG_CHOOSE_ACTIVITY_KEY = "SONG_CHOOSE_TEMPLATE_LIVE_ACTIVITY";

	/**
	 * Starts empty, so the first setBusinessId call sends no plugin destroy action;
	 * startPluginByBusinessId and destroyPluginByBusinessId switch on this value.
	 */
	private String businessId = "";
	private String fromSource = "";
	/**
	 * An instance field holding the saved-state key for the business id, read in readIntentExtras
	 * and written in onSaveInstanceState.
	 */
	private String BUSINESS_ID_KEY = "mBussinessId";

	/**
	 * 是否正在滑动频道切换模版
	 */
	private boolean isSlideChangingTemplate = false;

	private RelativeLayout swipeTipLayout;

	private RelativeLayout slideTipLayout;

	private RelativeLayout shareTipLayout;

	/**
	 * Each flag is written true before its tip's view stub is inflated, so a tip counts as shown
	 * even if the inflate fails.
	 */
	public static final String SWIPE_TIP_PREF_NAME = "shared_pref_name_swipe_tip";

	public static final String SLIDE_TIP_PREF_NAME = "shareed_pref_name_slide_tip";

	public static final String SHARE_TIP_PREF_NAME = "sharred_pref_name_share_tip";

	/**
	 * The frame animation currently running on a swipe hint image; it is stopped before being
	 * replaced and stopped and cleared in onDestroy.
	 */
	private AnimationDrawable swipeAnimation;

	private ImageView hintTopImage;

	private ImageView hintBottomImage;

	/**
	 * Inflated from a stub in inflateLoadingView and handed to the swipe view; it is shown when a
	 * vertical swipe starts and hidden again by resetSwipeState.
	 */
	private View loadingView;

	private SwipeDetectorView swipeDetectorView;

	/**
	 * These three settings URIs are watched by brightnessObserver only between onStart and onStop.
	 */
	private final Uri brightnessModeUri = Settings.System.getUriFor("screen_brightness_mode");

	private final Uri brightnessUri = Settings.System.getUriFor("screen_brightness");

	private final Uri autoBrightnessAdjUri = Settings.System.getUriFor("screen_auto_brightness_adj");

	/**
	 * Keeps registerBrightnessObserver from registering twice on repeated onStart calls;
	 * unregisterBrightnessObserver resets it.
	 */
	private boolean isBrightnessObserverRegistered = false;

	private BrightnessObserver brightnessObserver;

	/**
	 * Holds the TailLightInfo subscription made in sendCreateAction; sendDestroyAction disposes
	 * it.
	 */
	private Disposable tailLightDisposable;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		liveModel = new PublicChatLiveModel();
		// A translucent window format is set before any content so the room's window can be drawn
		// with transparency.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Set up here with this activity and released in onDestroy with
		// ComponentFactory.release(this).
		ComponentFactory.init(this, new TemplateComponentRegistry());
		// the room templates initTemplate looks up: 3 (default), and the vertical 6 (multi-mic) and 10 (crane)
		TemplateRegistrar.registerBasicChannelTemplate();
		TemplateManager.getInstance().registerTemplate(new Template(6L, MultiMicComponentTemplate.class));
		TemplateManager.getInstance().registerTemplate(new Template(10L, CraneMultiMicTemplate.class));
		// Paired with sendExitRoomAction, which runs as the last step of onDestroy.
		sendEnterRoomAction();

		// Cleared again in onDestroy after super.onDestroy(), so the loader refers to this
		// activity for its whole lifetime.
		EntCoreLoader.getInstance().setActivity(this);

		channelCore = ICoreManagerBase.getChannelLinkCore();

		// Recreation path: the ids come from the saved bundle. The template config is rebuilt from
		// the business id because onDestroy clears the holder, and the values are copied into the
		// intent because onResume reads only the intent.
		if (savedInstanceState != null) {
			// Shows the orientation-specific placeholder background; updateWindowBackground clears
			// it again after 100 ms.
			updateWindowBackground(true);
			readIntentExtras(savedInstanceState);
			storeTemplateConfig(businessId);
			initTemplateOnCreate();
			storeChannelInfo(channelSid, channelSsid, templateId, fromSource);
			updateDimissLayoutDelay();
			Logger2.info(TAG, "onCreate savedInstanceState sid = " + channelSid + "; ssid = " + channelSsid + " mChannelTemplateId = " + templateId, new Object[0]);
		} else if (getIntent() != null) {
			readIntentExtras(getIntent().getExtras());
			initTemplateOnCreate();
			// Opening from "living_bar" keeps ITouchCore's dismissed state and applies it to the
			// layout after 300 ms; any other source clears it so the room opens with its screen
			// elements visible.
			if (fromSource != null && fromSource.equals("living_bar")) {
				updateDimissLayoutDelay();
			} else {
				ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
			}
			Logger2.info(TAG, "onCreate getIntent sid = " + channelSid + "; ssid = " + channelSsid + " mChannelTemplateId = " + templateId, new Object[0]);
		}
		// Runs after channelSid is known, because the brightness holder is matched against the
		// channel ids.
		updateBrightnessHolder();

		if (ICoreManagerBase.getMediaCore() != null) {
			ICoreManagerBase.getMediaCore().setMediaVideoOrientation(true);
		}
		// Paired with setDelayPending(false) in onDestroy.
		TemplateSelector.getInstance().setDelayPending(true);
		// Starts the tail-light subscription and sends the "onCreate" lifecycle action for the
		// song-choice action name.
		sendCreateAction(SONG_CHOOSE_ACTIVITY_KEY);

		loadFreeDataGuidePolicy();
		initPlayTogether();
		// Registration comes last, so every @CoreEvent method starts receiving events only after
		// the fields above are set.
		ICoreManagerBase.addClient(this);
	}

	private void initPlayTogether() {
		// The play-together API is optional; the activity is attached only when CoreApiManager has
		// it.
		if (CoreApiManager.getInstance().getApi(IPlayTogetherApi.class) != null) {
			IPlayTogetherApi playTogetherApi = CoreApiManager.getInstance().getApi(IPlayTogetherApi.class);
			playTogetherApi.attachActivity(this);
		}
	}

	/**
	 * Maps the AR API's component keys to fixed component ids: 4, 3 and 2 each get their own id
	 * and any other key is skipped. Each class is instantiated by reflection, and the one instance
	 * is added under "entertainment", "mobilelive" and "treasurehunt". If instantiation throws,
	 * the catch skips only that entry and the loop goes on.
	 */
	private void putArComponents() {
		ARTreasureHuntApi arTreasureHuntApi = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class);
		if (arTreasureHuntApi == null) {
			Logger2.warn(TAG, "~~~ putComponentForAr but api is null");
			return;
		}
		Map<Integer, Class<? extends IComponent>> arComponentMap = arTreasureHuntApi.getComponents();
		if (arComponentMap != null && arComponentMap.size() > 0) {
			Set<Map.Entry<Integer, Class<? extends IComponent>>> set = arComponentMap.entrySet();
			for (Map.Entry<Integer, Class<? extends IComponent>> entry : set) {
				int key = entry.getKey();
				String componentId;
				if (key == 4) {
					componentId = "basic_map_component";
				} else if (key == 3) {
					componentId = "basic_ar_popup_component_id";
				} else if (key == 2) {
					componentId = "basic_ar_animation_component_id";
				} else {
					continue;
				}
				try {
					ComponetConfig componetConfig = new ComponetConfig();
					componetConfig.componentId = componentId;
					componetConfig.component = entry.getValue().newInstance();
					Logger2.warn(TAG, "~~~ putComponentForAr id = %s", componentId);
					CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(componetConfig, "entertainment");
					CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(componetConfig, "mobilelive");
					CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(componetConfig, "treasurehunt");
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns a new instance on each call. It returns null, after a log line, when the API is
	 * missing, when the API has no component class, or when instantiation throws.
	 */
	private IComponent createPayOneComponent(){
		LiveApiSpInterface liveApiSpInterface = CoreApiManager.getInstance().getApi(LiveApiSpInterface.class);
		if (liveApiSpInterface == null) {
			Logger2.warn(TAG, "~~~ putComponentForPayOne but api is null");
			return null;
		} else if(liveApiSpInterface.getPayOneComponentClass() == null){
			Logger2.warn(TAG, "~~~ putComponentForPayOne but getPayOneComponent is null");
			return null;
		} else {
			try {
				return liveApiSpInterface.getPayOneComponentClass().newInstance();
			} catch (Exception e){
				Logger2.error(TAG, "~~~ putComponentForPayOne error:%s", e.getMessage());
				return null;
			}
		}
	}

	/**
	 * One instance is shared across six business ids. The "fromType" = 1 argument is set only when
	 * the instance is a Component, since only that type takes a Bundle here.
	 */
	private void putPayOneComponent() {
		IComponent component = createPayOneComponent();
		if(component != null){
			ComponetConfig config = new ComponetConfig();
			config.componentId = "basic_payone_component";
			if(component instanceof Component){
				Bundle bundle = new Bundle();
				bundle.putInt("fromType", 1);
				Component componentImpl = (Component) component;
				componentImpl.setArguments(bundle);
			}
			config.component = component;
			Logger2.warn(TAG, "~~~ putComponentForPayOne id = %s", config.componentId);
			CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(config, "general");
			CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(config, "entertainment");
			CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(config, "mobilelive");
			CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(config, "social");
			CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(config, "pk");
			CoreApiManager.getInstance().getApi(ComponentApi.class).addComponent(config, "onepiece");
		}
	}

	/**
	 * Components are registered before the template is attached. The template type is read from
	 * getIntent() when the 800 ms runnable fires, not when it is posted. For example, 6 gives
	 * initVerticalTemplate(6), and an absent extra (-1) gives initTemplate(3, false). onDestroy's
	 * removeCallbacksAndMessages drops the runnable if the activity dies first.
	 */
	private void initTemplateOnCreate() {
		putArComponents();
		putPayOneComponent();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int templateType = getIntent().getIntExtra(TEMPLATE_TYPE_KEY, -1);
				Logger2.info(TAG, "onCreateInitTemplate template_tyep:" + templateType, new Object[0]);
				if (isSpecialTemplate(templateType)) {
					initVerticalTemplate(templateType);
				} else {
					initTemplate(defaultTemplateId, false);
				}
			}
		}, 800);
	}

	/**
	 * subChannelId is cleared first, so it stays null unless this bundle has a "TinyVideoData"
	 * entry. Defaults are: sid and ssid -1, anchor uid 0, live path -1, business "general" and
	 * source "". A null bundle changes nothing else.
	 */
	private void readIntentExtras(Bundle bundle) {
		PublicChatLiveModel.subChannelId = null;
		if (bundle != null) {
			channelSid = bundle.getLong(CHANNEL_SID_KEY, -1);
			channelSsid = bundle.getLong(CHANNEL_SSID_KEY, -1);
			anchorUid = bundle.getLong(CHANNEL_ANCHOR_UID_KEY, 0);
			templateId = bundle.getString(CHANNEL_TEMPLATE_ID_KEY);
			screenshotUrl = bundle.getString(CHANNEL_SCREENSHOT_URL_KEY, null);
			mobileLivePath = bundle.getInt(CHANNEL_MOBILE_LIVE_PATH_KEY, -1);
			setBusinessId(bundle.getString(BUSINESS_ID_KEY, "general"));
			fromSource = bundle.getString(CHANNEL_FROM_KEY, "");

			// extendInfo is replaced only when the extra is a HashMap; otherwise the previous
			// value is kept. Any error while reading it sets extendInfo to null and is logged.
			if (bundle.getSerializable(CHANNEL_EXTEND_INFO_KEY) != null
					&& (bundle.getSerializable(CHANNEL_EXTEND_INFO_KEY) instanceof HashMap)) {
				try {
					extendInfo = (HashMap<String, String>) bundle.getSerializable(CHANNEL_EXTEND_INFO_KEY);
					if (extendInfo != null) {
						PublicChatLiveModel.subChannelId = extendInfo.get("TinyVideoData");
						String account = extendInfo.get("account");
						String loginType = extendInfo.get("loginType");
						// The play-with account and its login type are copied into
						// InteractiveExpandComponent's static fields only when "account" is
						// present; loginType may still be null.
						if (account != null) {
							Logger2.info(TAG, "is from play wirh mc : " + account, new Object[0]);
							InteractiveExpandComponent.playWithMcAccount = account;
							InteractiveExpandComponent.playWithMcAccountType = loginType;
						}
					}
				} catch (Throwable t) {
					extendInfo = null;
					Logger2.error(TAG, t);
				}
			}
			// Set whenever a bundle is given, even when it has no extend info.
			PublicChatLiveModel.subChannelName = fromSource;
		}
	}

	/**
	 * Does nothing when the id is unchanged. When it changes, the old plugin's destroy action is
	 * sent only if the old id was non-empty; for example "" to "general" sends nothing, while
	 * "social" to "pk" first sends the social destroy action. Starting the new plugin is left to
	 * initTemplate.
	 */
	private void setBusinessId(String bId) {
		if (!StrUtil.isEqual(bId, businessId)) {

			if (!StrUtil.isEmpty(businessId)) {
				destroyPluginByBusinessId();
			}

			Logger2.info(TAG, "setBusinessId: %s", bId);

			businessId = bId;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Sid and ssid come from the core's channel info rather than the fields, and are saved
		// only when topSid is non-zero. Any failure is logged and the save action below is still
		// sent, possibly with a partly filled bundle.
		try {
			if (channelCore.getChannelInfo() != null
					&& channelCore.getChannelInfo().topSid != 0) {
				Logger2.info(TAG, "onSaveInstanceState: sid = " + channelCore.getChannelInfo().topSid + "; ssid = " + channelCore.getChannelInfo().subSid, new Object[0]);
				savedInstanceState.putLong(CHANNEL_SID_KEY, channelCore.getChannelInfo().topSid);
				savedInstanceState.putLong(CHANNEL_SSID_KEY, channelCore.getChannelInfo().subSid);
			}
			if (!StrUtil.isBlank(businessId)) {
				savedInstanceState.putString(BUSINESS_ID_KEY, businessId);
				Logger2.info(TAG, "qx onSaveInstanceState: mBussinessId = " + businessId, new Object[0]);
			}

			savedInstanceState.putString(CHANNEL_TEMPLATE_ID_KEY, templateId);
			savedInstanceState.putString(CHANNEL_FROM_KEY, fromSource);
			super.onSaveInstanceState(savedInstanceState);
		} catch (Throwable e) {
			Logger2.error(TAG, e);
		}
		sendSaveAction(SONG_CHOOSE_ACTIVITY_KEY, savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sendRestoreAction(SONG_CHOOSE_ACTIVITY_KEY, savedInstanceState);
	}

	public void storeChannelInfo(long sid, long ssid, String templateId, String fromSource) {
		// Writes into the activity's own intent, which acts as the current-channel record read by
		// onResume and onActivityResult. anchorUid is not written. Without an intent nothing is
		// stored.
		if (getIntent() != null) {
			Logger2.info(TAG, "storeChannelInfo sid = " + sid + " subSid = " + ssid + " templateId = " + templateId, new Object[0]);
			getIntent().putExtra(CHANNEL_SID_KEY, sid);
			getIntent().putExtra(CHANNEL_SSID_KEY, ssid);
			getIntent().putExtra(CHANNEL_FROM_KEY, fromSource);
			getIntent().putExtra(CHANNEL_TEMPLATE_ID_KEY, templateId);
		}
	}

	/**
	 * @param bussinessId 业务ID
	 */
	public void storeTemplateConfig(String bussinessId) {
		// Fills the holder only when it is empty and the id is non-empty, so an existing config is
		// never replaced here. If the factory has no config for the id, this is logged and the
		// holder stays empty.
		if (TemplateConfigHolder.getInstance().getTemplateConfig() == null && !StringUtils.isEmpty(bussinessId)) {
			TemplateConfig templateConfig = TemplateConfigFactory.INSTANCE.getTemplateConfig(bussinessId);
			if (templateConfig != null) {
				TemplateConfigHolder.getInstance().setTemplateConfig(templateConfig);
				Logger2.info(TAG, "qx storeTemplateConfigByBussinessId bussinessId == " + bussinessId + " TemplateConfig == " + templateConfig.toString(), new Object[0]);
			} else {
				Logger2.info(TAG, "qx storeTemplateConfigByBussinessId bussinessId == " + bussinessId +
						" TemplateConfigFactory have not config  ", new Object[0]);
			}
		}
	}

	/**
	 * Order matters. The held config's business id replaces the field first, which may send the
	 * old plugin's destroy action. Plugin center state is reset, and the requested index falls
	 * back to defaultTemplateId. The old template is hidden and released only when its id differs;
	 * the same id is attached again without a release. The new plugin is then started before the
	 * template attaches to the activity and the fragment manager. isNeedBG is only logged.
	 */
	private void initTemplate(int templateId, boolean isNeedBG) {
		if (TemplateConfigHolder.getInstance() != null && TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
			setBusinessId(TemplateConfigHolder.getInstance().getTemplateConfig().businessId);
		}
		clearTemplateSwitchState();


		Logger2.info(TAG, "qx initTemplate templateId == " + templateId + " isNeedBG == " + isNeedBG + " mBussinessId == " + businessId, new Object[0]);
		Template newTemplate = TemplateManager.getInstance().getTemplate(templateId);
		if (newTemplate == null) {
			newTemplate = TemplateManager.getInstance().getTemplate(defaultTemplateId);
		}

		// For example, moving from template 3 to 6 hides and releases 3, while calling
		// initTemplate(3) again while 3 is current keeps it and attaches it again.
		if (currentTemplate != null && currentTemplate.getTemplateId() != newTemplate.getTemplateId()) {
			currentTemplate.hideContent();
			currentTemplate.release();
		}

		currentTemplate = newTemplate;

		startPluginByBusinessId();

		currentTemplate.attach(this);
		if (ICoreManagerBase.getCore(ChannelTemplateApi.class) != null) {
			// Publishes the attached template index so other code can read it from
			// ChannelTemplateApi.
			ICoreManagerBase.getCore(ChannelTemplateApi.class).setCurrentTemplateId(currentTemplate.getTemplateId());
		}

		currentTemplate.attachTo(getSupportFragmentManager());
	}

	/**
	 * 清理模板切换开始时的相关状态
	 */
	private void clearTemplateSwitchState() {
		PluginCenterManager.getInstance().reset();
	}

	public void updateWindowBackground(boolean needBG) {
		// With needBG false nothing happens. Otherwise the landscape or portrait placeholder is
		// set, and a runnable removes it 100 ms later if the activity is still valid.
		if (needBG && isActivityVaild()) {
			if (isLandscape) {
				getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.mediavideo_basic_bg_horizontal));
			} else {
				getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.mediavideo_basic_bg_vertical));
			}
			if (getHandler() != null && isActivityVaild()) {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isActivityVaild()) {
							getWindow().setBackgroundDrawable(null);
						}
					}
				}, 100);
			}
		}
	}


	/**
	 * The holder tracks brightness per channel. When sid or ssid differ from the holder, or it is
	 * invalid, the current screen brightness is recorded for this channel, the holder is marked
	 * invalid, and nothing is applied. Only a valid holder for the same channel has its brightness
	 * cached and applied. For example, holder 100/200 valid with 120 and channel 100/200 caches
	 * and sets 120; with -1 it caches -1 and applies nothing.
	 */
	private void updateBrightnessHolder() {
		Logger2.info(TAG, "[updateBrightnessHolder] updateBrightnessHolder");
		if (CoreFactory.getCore(IBasicFunctionCore.class) != null) {
			BrightnessHolder holder = CoreFactory.getCore(IBasicFunctionCore.class).getBrightnessHolder();

			if (holder == null || channelSid == 0) {
				return;
			}

			if (channelSid != holder.sid || channelSsid != holder.ssid || !holder.isValid) {
				if (holder != null) {
					try {
						holder.sid = channelSid;
						holder.ssid = channelSsid;
						holder.isValid = false;
						holder.brightness = BrightnessUtils.getScreenBrightness(this);
						CoreFactory.getCore(IBasicFunctionCore.class).setBrightnessHolder(holder);
					} catch (Throwable th) {
						Logger2.error(TAG,
								"update ScreenBrightnessProgress error! " + th);
					}
				}
				return;
			}
			if (isActivityVaild()) {
				try {
					Logger2.info(TAG,
							"setScreenBrightnessProgress " + holder.brightness);
					CoreFactory.getCore(IBasicFunctionCore.class).setLiveRoomBrightnessCache(holder.brightness);
					if (holder.brightness >= 0) {
						BrightnessUtils.setBrightness(this, holder.brightness);
					}
				} catch (Throwable th) {
					Logger2.error(TAG,
							"setScreenBrightnessProgress error! " + th);
				}
			}
		}
	}

	/**
	 * Called from onResume only while the slide-tip preference is still false. The tip is skipped
	 * while the camera is open, and any exception, including the media-core cast, is only logged.
	 */
	private void initFirstEnterRotateTip() {

		Logger2.info(TAG, "[linxy] initFirstEnterLiveRoomRotateTip");


		try {
			if (isActivityVaild() && !((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened()) {
				showSlideTip();
			}
		} catch (Exception e) {
			Logger2.info(TAG, "inflate show rotate tip stubview failed !");
		}
	}

	private void initFirstEnterShareTip() {

		Logger2.info(TAG, "initFirstEnterLiveRoomShareTip");

		// Two guards apply: the template handler's own share-tip flag here, and
		// SHARE_TIP_PREF_NAME inside showShareTip.
		boolean showShare = !TemplateSelector.getInstance().getTemplateHandler().isShareTipShown();


		if (isActivityVaild() && showShare && !((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened()) {
			showShareTip();
		}

	}

	/** 初始化Loading界面 */
	private void inflateLoadingView() {
		// After a ViewStub inflates, it is replaced in the hierarchy, so a second call finds no
		// stub and throws. onCreateSwipeDetectorView catches that and keeps using the loadingView
		// it already holds.
		ViewStub viewstud_loading = (ViewStub) findViewById(R.id.viewstud_loading);
		viewstud_loading.inflate();
		loadingView = findViewById(com.duowan.mobile.livecore.R.id.view_loading);
		hintTopImage = (ImageView) findViewById(R.id.iv_hint_top);
		// The top hint image is turned 180 degrees so the same swipe animation points the other
		// way for upward swipes.
		ViewCompat.setRotation(hintTopImage,180);
		hintBottomImage = (ImageView) findViewById(R.id.iv_hint_bottom);
	}

	private void initFirstEnterSwipeTip() {
		// Once the preference is set, the tip is never shown again. Tapping the query image hides
		// the tip. The layout's empty click listener absorbs taps so they do not reach the views
		// below, and its touch listener returns false so the click listener still receives the
		// events.
		if (!CommonPref.instance().getBoolean(SWIPE_TIP_PREF_NAME, false)) { //只显示一次
			try {
				CommonPref.instance().putBoolean(SWIPE_TIP_PREF_NAME, true);
				ViewStub viewStub = (ViewStub) findViewById(R.id.layout_swipe_tip);
				viewStub.inflate();
				swipeTipLayout = (RelativeLayout) findViewById(com.garvato.liveapi.R.id.rl_swipe_tip_container);
				if (swipeTipLayout != null) {

					ImageView swipeTip = (ImageView) swipeTipLayout.findViewById(com.garvato.liveapi.R.id.img_query_tip);
					swipeTip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (swipeTipLayout != null && swipeTipLayout.getVisibility() == View.VISIBLE) {
								//隐藏提示
								swipeTipLayout.setVisibility(View.GONE);
							}
						}
					});
					swipeTipLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//拦截外部点击事件
						}
					});
					swipeTipLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							return false;
						}
					});
				}
			} catch (Exception e) {
				Logger2.error(TAG, "inflate show swipe tip stubview failed !");
				Log.e("LiveTemplateActivity", "Empty Catch on doFirstEnterLiveSwipeSwitchTip", e);

			}
		}
	}

	private void showShareTip() {

		// Shown at most once per preference. Tapping the share button only hides the tip; the
		// empty click listener on the layout absorbs taps aimed at views below.
		if (!CommonPref.instance().getBoolean(SHARE_TIP_PREF_NAME, false)) { //只显示一次
			try {
				CommonPref.instance().putBoolean(SHARE_TIP_PREF_NAME, true);
				ViewStub viewStub = (ViewStub) findViewById(R.id.layout_share_tip);
				viewStub.inflate();
				shareTipLayout = (RelativeLayout) findViewById(R.id.rl_share_tip_container);
				if (shareTipLayout != null) {

					View shareBtn = shareTipLayout.findViewById(R.id.btn_channel_room_share);
					shareBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (shareTipLayout != null && shareTipLayout.getVisibility() == View.VISIBLE) {
								//隐藏提示
								shareTipLayout.setVisibility(View.GONE);
							}

						}
					});
				}
				shareTipLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//拦截外部点击事件
					}
				});

			} catch (Exception e) {
				Logger2.error(TAG, "inflate show share tip stubview failed !");
			}
		}
	}

	/**
	 * Has no preference check of its own; onResume checks SLIDE_TIP_PREF_NAME before scheduling
	 * it. Dismissing the tip tells touch components that it disappeared and then chains to the
	 * share tip, so the first visit shows the slide tip first and the share tip after it.
	 */
	private void showSlideTip() {
		try {
			CommonPref.instance().putBoolean(SLIDE_TIP_PREF_NAME, true);
			ViewStub viewStub = (ViewStub) findViewById(R.id.layout_slide_tip);
			viewStub.inflate();
			slideTipLayout = (RelativeLayout) findViewById(com.garvato.liveapi.R.id.rl_slide_tip_container);
			if (slideTipLayout != null) {

				ImageView swipeTip = (ImageView) slideTipLayout.findViewById(com.garvato.liveapi.R.id.sliding_img_query_tip);
				swipeTip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (slideTipLayout != null && slideTipLayout.getVisibility() == View.VISIBLE) {
							//隐藏提示
							slideTipLayout.setVisibility(View.GONE);
							ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSlideTipsDisappears");
							initFirstEnterShareTip();
						}
					}
				});
				slideTipLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//拦截外部点击事件
					}
				});
				slideTipLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return false;
					}
				});
			}
		} catch (Exception e) {
			Logger2.error(TAG, "inflate show slide tip stubview failed !");
			Log.e("LiveTemplateActivity", "Empty Catch on doFirstEnterLiveSlidTip", e);

		}

	}

	@Override
	public void finish() {
		// If a swipe or slide tip is visible, this finish call only hides it, unless the camera is
		// open. Both helpers always run, so one call can hide both tips. When the activity is not
		// valid, finish proceeds straight away.
		if (isActivityVaild()) {
			boolean tipHidden = processSwipeTipVisibility();
			if (processSlideTipVisibility()) {
				tipHidden = true;
			}
			boolean isCamera = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened();
			// 有提示被关闭时本次不退出
			if (tipHidden && !isCamera) {
				return;
			}
		}
		super.finish();
	}

	/**
	 * 隐藏滑动切换提示，返回是否隐藏了提示
	 */
	private boolean processSwipeTipVisibility() {
		// The views are looked up again because the fields may still be null if the stubs were
		// inflated elsewhere or never inflated. The result is true only when this call hid the
		// tip.
		swipeTipLayout = (RelativeLayout) findViewById(com.garvato.liveapi.R.id.rl_swipe_tip_container);
		if (swipeTipLayout != null && swipeTipLayout.getVisibility() == View.VISIBLE) {
			//隐藏提示
			swipeTipLayout.setVisibility(View.GONE);
			slideTipLayout = (RelativeLayout) findViewById(com.garvato.liveapi.R.id.rl_slide_tip_container);
			return true;
		}
		return false;
	}

	/**
	 * 隐藏滑动切换频道提示，返回是否隐藏了提示
	 */
	private boolean processSlideTipVisibility() {
		// Hiding the slide tip here also sends the same "onSlideTipsDisappears" notice as tapping
		// its image.
		slideTipLayout = (RelativeLayout) findViewById(com.garvato.liveapi.R.id.rl_slide_tip_container);
		if (slideTipLayout != null && slideTipLayout.getVisibility() == View.VISIBLE) {
			//隐藏提示
			slideTipLayout.setVisibility(View.GONE);
			ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSlideTipsDisappears");
			return true;
		}
		return false;
	}

	@CoreEvent(value = IBasicFunctionClient.class)
	public void onSwipeSwitchTipNotify() {
		// The core asks for the swipe tip; it is skipped while the camera is open, and
		// initFirstEnterSwipeTip's preference limits it to one showing.
		if (isActivityVaild()) {
			boolean showSwipeTip = !((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened();
			if (showSwipeTip) {

				initFirstEnterSwipeTip();
			}
		}

	}

	@Override
	protected void onPause() {
		// An exception from the base onPause is logged and swallowed, so the rest of the method
		// still runs.
		try {
			super.onPause();
		} catch (Throwable e) {
			Logger2.error(TAG, e);
		}
		Logger2.info(TAG, "onPause", new Object[0]);
	}

	@Override
	protected void onResume() {
		// As in onPause, a failure in the base onResume is logged and the room setup below still
		// runs.
		try {
			super.onResume();
		} catch (Throwable e) {
			Logger2.error(TAG, "qx super.onResume()" + e, new Object[0]);
		}
		Logger2.info(TAG, "onResume", new Object[0]);
		IShareInfoCore shareInfoCore = ICoreManagerBase.getCore(IShareInfoCore.class);
		if (shareInfoCore != null) {
			shareInfoCore.refreshShareInfo();
		}

		// The channel is re-read from the intent on every resume. When sid and ssid are both -1,
		// the core's previous ids are used. Only in the No_Channel state is a join issued;
		// otherwise the ids are just recorded, so returning from another screen does not rejoin.
		// fromSource is the field, not an intent value.
		if (getIntent() != null) {
			channelSid = getIntent().getLongExtra(CHANNEL_SID_KEY, -1);
			channelSsid = getIntent().getLongExtra(CHANNEL_SSID_KEY, -1);
			templateId = getIntent().getStringExtra(CHANNEL_TEMPLATE_ID_KEY);
			anchorUid = getIntent().getLongExtra(CHANNEL_ANCHOR_UID_KEY, 0);

			if (channelSid == -1 && channelSsid == -1) {
				channelSid = channelCore.getPreSid();
				channelSsid = channelCore.getPreSubSid();
				Logger2.info(TAG, "onResume savedInstanceState getPreSid = " + channelSid + "; getPreSubSid = " + channelSsid, new Object[0]);
			}

			if (channelCore.getChannelState() == ChannelState.No_Channel) {
				joinChannel(channelSid, channelSsid, templateId, anchorUid, fromSource);
			} else {
				initJoinChannel(channelSid, channelSsid, templateId, anchorUid, fromSource);
			}
		} else {
			Logger2.error(TAG, "onResume getIntent is NULL", new Object[0]);
		}

		// The slip-channel core gets the current channel as the reference point for finding the
		// next and previous rooms.
		ICoreManagerBase.getCore(ISlipChannelCore.class).setCurrentChannel(channelSid, channelSsid, anchorUid, businessId, templateId);


		// On the first visit, the slide tip is scheduled after 1 s; once that preference is set,
		// only the share tip is scheduled, with its own guards.
		if (CommonPref.instance().getBoolean(SLIDE_TIP_PREF_NAME, false)) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initFirstEnterShareTip();
				}
			}, 1000);
		} else {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActivityVaild()) {
						initFirstEnterRotateTip();
					}
				}
			}, 1000);
		}

		showHuYaWindowDelayed();
	}

	//延时30s显示
	private void showHuYaWindowDelayed() {
		// The window is scheduled only when all of these hold: the API's request result is true,
		// its download flag is false, the SDK is 13 or higher, the core's current template id is
		// "67108867", appExist is false, and UiUtils.isFastClick returns false. When the delay
		// ends, the activity, the In_Channel state and the template id are checked again, so
		// leaving or switching rooms in the meantime skips the window.
		if (CoreApiManager.getInstance().getApi(BasicFunctionApi.class).showWindowRequestResult()
				&& !CoreApiManager.getInstance().getApi(BasicFunctionApi.class).isShowDownloadHuYa()) {
			if (Build.VERSION.SDK_INT >= 13) {
				if (channelCore != null && !TextUtils.isEmpty(channelCore.getTemplateId()) && channelCore.getTemplateId().equals("67108867")) {
					if (getActivityContext() != null && !CoreApiManager.getInstance().getApi(BasicFunctionApi.class).appExist(this)) {
						if (getHandler() != null && isActivityVaild() && !UiUtils.isFastClick()) {
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isActivityVaild() && channelCore != null && channelCore.getChannelState() == ChannelState.In_Channel
											&& !TextUtils.isEmpty(channelCore.getTemplateId()) && channelCore.getTemplateId().equals("67108867")) {
										CoreApiManager.getInstance().getApi(BasicFunctionApi.class).showHuYaWindowAfterOneMin(LiveTemplateActivity.this);
									}
								}
							}, 30 * 1000);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		// A failure in the base class here is logged and not rethrown.
		try {
			super.onResumeFragments();
		} catch (Throwable e) {
			Logger2.error(TAG, "qx onResumeFragments()" + e, new Object[0]);
		}
	}


	@Override
	protected void onPostResume() {
		try {
			super.onPostResume();
		} catch (Throwable e) {
			Logger2.error(TAG, "qx onPostResume()" + e, new Object[0]);
		}
	}

	/**
	 * The channel is left first, while the room still hears it; then clients are removed so no
	 * core event reaches a half-torn-down activity, and queued
	 * handler callbacks (template init, tips, window delay) are dropped. The template config
	 * holder and report type are reset for the next room. Plugin destroy and the room exit action
	 * go out after super.onDestroy().
	 */
	@Override
	protected void onDestroy() {
		Logger2.info(TAG, "qxonDestroy", new Object[0]);

		channelCore.leaveChannel();
		ICoreManagerBase.removeClient(this);

		getWindow().setBackgroundDrawable(null);

		if (currentTemplate != null) {
			// Releases the template's content before the fragment manager is torn down by
			// super.onDestroy().
			currentTemplate.release();
		}

		ARTreasureHuntApi arTreasureHuntApi = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class);
		if (arTreasureHuntApi != null) {
			arTreasureHuntApi.clearAudienceComponents();
		}

		TemplateSelector.getInstance().setDelayPending(false);

		ICoreManagerBase.getCore(ISlipChannelCore.class).clearSlipChannel();

		ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onLiveRoomDestroy");

		ComponentFactory.release(this);

		// The holder is cleared because storeTemplateConfig fills only an empty holder; without
		// this, the next room would keep this room's config.
		TemplateConfigHolder.getInstance().setTemplateConfig(null);

		// -1 is the value updateBrightnessHolder treats as "nothing to apply".
		ICoreManagerBase.getCore(IBasicFunctionCore.class).setLiveRoomBrightnessCache(-1);

		if (getHandler() != null) {
			getHandler().removeCallbacksAndMessages(null);
		}

		if (swipeAnimation != null && swipeAnimation.isRunning()) {
			swipeAnimation.stop();
		}
		swipeAnimation = null;

		// Reverses the setMediaVideoOrientation(true) made in onCreate.
		ICoreManagerBase.getMediaCore().setMediaVideoOrientation(false);

		// Only the reference is dropped here; unregistering happens in onStop, which runs before
		// onDestroy.
		if (brightnessObserver != null) {
			brightnessObserver = null;
		}

		currentTemplate = null;

		// Set to null so the kick-notice handlers, which check for null, skip any event that still
		// arrives.
		if (pendingKickoffInfos != null) {
			pendingKickoffInfos.clear();
			pendingKickoffInfos = null;
		}

		try {
			super.onDestroy();
		} catch (Throwable e) {
			Logger2.error(TAG, "qx onDestroy()" + e, new Object[0]);
		}

		EntCoreLoader.getInstance().setActivity(null);
		sendDestroyAction(SONG_CHOOSE_ACTIVITY_KEY);
		destroyPluginByBusinessId();
		sendExitRoomAction();
	}

	//only when template 3
	public boolean isTemplateActive() {
		// True only when template 3's fragment manager is this activity's support fragment
		// manager.
		Template template = TemplateManager.getInstance().getTemplate(defaultTemplateId);
		return template != null && template.getFragmentManager() == getSupportFragmentManager();
	}

	@CoreEvent(value = IConnectivityClient.class)
	public void onConnectivityChange(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState) {
		// Only transitions matter: losing the network triggers the toast check, regaining it
		// refreshes share info, and unchanged states do nothing.
		if (oldState != IConnectivityCore.ConnectivityState.NetworkUnavailable && newState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
			if (isActivityVaild()) {
				checkNetworkAndToast();
			}
		}
		if (oldState == IConnectivityCore.ConnectivityState.NetworkUnavailable && newState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
			IShareInfoCore shareInfoCore = ICoreManagerBase.getCore(IShareInfoCore.class);
			if (shareInfoCore != null) {
				shareInfoCore.refreshShareInfo();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterBrightnessObserver in onStop.
		registerBrightnessObserver();
		// Back in the foreground while in a channel, background video statistics end and the moral
		// quality state is requested again.
		if (channelCore.getChannelState() == ChannelState.In_Channel) {
			ICoreManagerBase.getCore(VideoStatisticsCore.class).endBackGroupStatistic();
			ICoreManagerBase.getCore(LiveSidebarApi.class).requestMoralQualityState();
		}
		Logger2.info(TAG, "onStart", new Object[0]);

		// Puts the template layout at the position that matches ITouchCore's dismissed flag, for
		// example after returning in a different orientation.
		checkDimissLayoutPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Audio is reset on every stop, and background statistics start only while in a channel.
		ICoreManagerBase.getMediaCore().resetAudio();
		if (channelCore != null && channelCore.getChannelState() == ChannelState.In_Channel) {
			ICoreManagerBase.getCore(VideoStatisticsCore.class).startBackGroupStatistic();
		}
		unregisterBrightnessObserver();
		Logger2.info(TAG, "onStop", new Object[0]);
	}

	@Override
	public void onBackPressed() {
		// The top listener decides first. An entry whose listener was collected is popped and the
		// method runs again for the next one. A live listener is popped only when it consumed the
		// press and does not persist. For example, with [A(persist), B], B consumes and is popped,
		// then A consumes and stays. If a live top listener returns false, nothing is popped and
		// the default back action does not run.
		if (backPressedListeners == null || backPressedListeners.isEmpty()) {
			super.onBackPressed();
			return;
		}
		WeakReference<BackPressedListener> weak = backPressedListeners.peek();
		BackPressedListener listener = weak.get();

		if (listener == null) {
			backPressedListeners.pop();
			onBackPressed();
		} else {
			boolean eaten = listener.onBackPressed();
			boolean alwaysCare = listener.persist();
			if (eaten && !alwaysCare) {
				backPressedListeners.pop();
			}
		}

	}

	@Override
	public int careBackPressed(BackPressedListener listener) {
		if (listener == null) {
			return -1;
		}
		backPressedListeners.push(new WeakReference<BackPressedListener>(listener));
		return listener.hashCode();
	}

	@Override
	public void cancel(int hashedId) {
		if (hashedId == -1 || backPressedListeners.isEmpty()) {
			return;
		}
		WeakReference<BackPressedListener> weak = backPressedListeners.peek();
		BackPressedListener listener = weak.get();
		if (listener != null && listener.hashCode() == hashedId) {
			backPressedListeners.pop();
		}
	}

	/**
	 * Updates the fields and the intent record without asking the core to join.
	 */
	public void initJoinChannel(long sid, long ssid, String templateId, long anchorUid, String fromSource) {
		Logger2.info(TAG, "qx initJoinChannel sid = " + sid + " subSid = " + ssid + " templateId = " + templateId, new Object[0]);
		channelSid = sid;
		channelSsid = ssid;
		this.fromSource = fromSource;
		this.templateId = templateId;
		this.anchorUid = anchorUid;
		storeChannelInfo(channelSid, channelSsid, this.templateId, fromSource);
	}

	public void joinChannel(long sid, long ssid, String templateId, long anchorUid, String fromSource) {
		Logger2.info(TAG, "qx joinChannel sid = " + sid + " subSid = " + ssid + " templateId = " + templateId, new Object[0]);
		initJoinChannel(sid, ssid, templateId, anchorUid, fromSource);
		// The join uses the current extendInfo, which comes from the last readIntentExtras.
		channelCore.joinChannel(sid, ssid, templateId, fromSource, extendInfo);
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onCurrentChannelTypeChange(ChannelInfo channelInfo, ChannelInfo.ChannelType oldChannelType, ChannelInfo.ChannelType newChannelType) {
		// Ignored once the activity is no longer valid. The business id is read from
		// TemplateConfigHolder after preToChannel is called with source "tuoren", and then the
		// room switches to the template for the new type.
		if (!isActivityVaild()) {
			return;
		}
		Logger2.info(TAG, "onCurrentChannelTypeChange oldChannelType = " + oldChannelType + " newChannelType = " + newChannelType, new Object[0]);

		TemplateSelector.getInstance().preToChannel(channelInfo.templateid, channelInfo.topSid, channelInfo.subSid, -1, "tuoren", null);
		if (TemplateConfigHolder.getInstance() != null && TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
			setBusinessId(TemplateConfigHolder.getInstance().getTemplateConfig().businessId);
		}

		changeTemplateInside();
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onCurrentMultiKickNotify(final String toastNotify) {
		Logger2.info(TAG, "onCurrentMultiKickNotify() called", new Object[0]);
		getDialogHelper().showOkDialog(getString(R.string.str_kicked_by_other_client), false, false, new DialogLinkManager.OkDialogListener() {
			@Override
			public void onOk() {
				if (isActivityVaild()) {
					finish();
				}
			}
		});
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onCurrentMultiKick(final SessMultiKick kick) {
		getDialogHelper().showOkCancelDialog(getString(R.string.str_kick_other_client), false, new DialogLinkManager.OkCancelDialogListener() {

			@Override
			public void onCancel() {
				Logger2.info(TAG, "onCurrentMultiKick onCancel", new Object[0]);
				if (isActivityVaild()) {
					finish();
				}
			}

			@Override
			public void onOk() {
				Logger2.info(TAG, "onCurrentMultiKick sid = " + channelSid + "; subsid = " + channelSsid + "; kick.sid = " + kick.getSid(), new Object[0]);
				if (channelSid == 0) {
					channelSid = kick.getSid();
					channelSsid = 0;
				}
				channelCore.rejoinAfterKick(channelSid, channelSsid, kick, templateId, fromSource, extendInfo);
			}
		});
	}

	public boolean needBackToMainWhenKickedOff() {
		return false;
	}

	@CoreEvent(value = IChannelMicStateClient.class)
	public void channelMicStateDragAddMic(final ChannelInfo channelInfo, final long lUid, final long deviceId) {
	}

	@CoreEvent(value = IChannelMicStateClient.class)
	public void channelMicStateMicKickLeave(final ChannelInfo channelInfo, final long lUid) {
		if (lUid == LoginUtil.getUid()) {
			showToast("操作成功");
		} else {
			if (getChannelConfig() != null && getChannelConfig().isHostChannel()) {
				showToast("你已被主播移除麦序");
			}
		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onCurrentChannelKickoff(final ChannelKickoffInfo kickoffInfo) {
		// Only toSid -1 or 0 shows a dialog; any other value does nothing here. The reason bytes
		// are decoded with the platform default charset. kickType 0 and unknown types give the
		// plain admin text, 1 adds the ID-ban text and 2 and 3 add the IP-ban text, with the
		// message appended when non-empty. For example, type 2 with empty bytes gives the admin
		// text plus the IP-ban text. The dialog appears after 400 ms.
		if (kickoffInfo.toSid == -1 || kickoffInfo.toSid == 0) {

			String msg = new String(kickoffInfo.reason);

			String reason;
			switch (kickoffInfo.kickType) {
				case 0:
					if (!TextUtils.isEmpty(msg)) {
						reason = getString(R.string.str_channel_kickoff_admin_reason) + msg;
					} else {
						reason = getString(R.string.str_channel_kickoff_admin);
					}
					break;
				case 1:
					if (!TextUtils.isEmpty(msg)) {
						reason = getString(R.string.str_channel_kickoff_admin_reason) + getString(R.string.str_user_ban_id) + msg;
					} else {
						reason = getString(R.string.str_channel_kickoff_admin) + getString(R.string.str_user_ban_id);
					}
					break;
				case 2:
					if (!TextUtils.isEmpty(msg)) {
						reason = getString(R.string.str_channel_kickoff_admin_reason) + getString(R.string.str_user_ban_ip) + msg;
					} else {
						reason = getString(R.string.str_channel_kickoff_admin) + getString(R.string.str_user_ban_ip);
					}
					break;
				case 3:
					if (!TextUtils.isEmpty(msg)) {
						reason = getString(R.string.str_channel_kickoff_admin_reason) + getString(R.string.str_user_ban_ip) + msg;
					} else {
						reason = getString(R.string.str_channel_kickoff_admin) + getString(R.string.str_user_ban_ip);
					}
					break;
				default:
					if (!TextUtils.isEmpty(msg)) {
						reason = getString(R.string.str_channel_kickoff_admin_reason) + msg;
					} else {
						reason = getString(R.string.str_channel_kickoff_admin);
					}
					break;
			}
			final String expReason = reason;
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {

					showJoinErrorDialog(expReason);
				}
			}, 400);

		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onRequestJoinChannelNoChannel(ChannelInfo channelInfo, final CoreError joinError) {
		Logger2.info(TAG, "onRequestJoinChannelNoChannel parseJoinError Channel_Join_NoChannel = " + joinError.code, new Object[0]);

		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {

				showJoinErrorDialogByCode(joinError.code);
			}
		}, 400);
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onRequestJoinChannelError(ChannelInfo channelInfo, final CoreError joinError) {
		Logger2.info(TAG, "onRequestJoinChannelError parseJoinError code = " + joinError.code, new Object[0]);
		ChannelStatistic channelStatistic = StatisticManager.getInstance().getStatistic(ChannelStatistic.class);
		channelStatistic.onJoinFailed();
		if (!isActivityVaild()) {
			Logger2.info(TAG, " onRequestJoinChannelError channel not checkActivityValid", new Object[0]);
			return;
		}
		// 6、401、405 为需要输入密码的情况
		if (joinError.code == 6 || joinError.code == 401 || joinError.code == 405) {
			Logger2.info(TAG, " onRequestJoinChannelError parseJoinError SUB_Channel_Join_NoChannel = " + joinError.code, new Object[0]);

			// If the activity is not resumed, no password prompt appears and the error is only
			// logged. Otherwise the channel state is reset before asking. Confirm rejoins the
			// stored sid and ssid with the password and an empty source; cancel finishes.
			if (!isResumed()) {
				Logger2.info(TAG, "onRequestJoinChannelError  not isResumed");
			} else {
				channelCore.resetChannelState();
				getDialogHelper().showInputDialog(getString(R.string.str_user_need_passwd), false, true, true, new DialogLinkManager.InputDialogListener() {
					@Override
					public void cancel() {
						if (isActivityVaild()) {
							finish();
						}
					}

					@Override
					public boolean confirm(String passwd) {
						channelCore.joinChannelWithPassword(channelSid, channelSsid, passwd, templateId, "", extendInfo);
						return true;
					}

					public void onExit() {
					}
				});
			}

		} else {
			// Any other code shows the two-button error dialog after 400 ms.
			if (!Logger2.isReleaseBuild()) {
				Logger2.debug(TAG, "[linxy] 进入频道失败，非输入密码的情况 ", new Object[0]);
			}
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {

					showJoinErrorDialogByCode(joinError.code);
				}
			}, 400);

		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, final CoreError joinError) {
		Logger2.info(TAG, "onRequestJoinChannelTimeout parseJoinError code = " + joinError.code, new Object[0]);
		ChannelStatistic channelStatistic = StatisticManager.getInstance().getStatistic(ChannelStatistic.class);
		channelStatistic.onJoinFailed();

		if (!isActivityVaild()) {
			Logger2.info(TAG, " onRequestJoinChannelTimeout not isResumed", new Object[0]);
			return;
		} else {
			getDialogHelper().showOkDialog(ChannelUtils.parseJoinError(this, joinError.code), false, false, new DialogLinkManager.OkDialogListener() {
				@Override
				public void onOk() {
					if (!Logger2.isReleaseBuild()) {
						Logger2.debug(TAG, "onRequestJoinChannelTimeout onOK", new Object[0]);
					}
					channelCore.resetChannelState();
					if (isActivityVaild()) {
						finish();
					}
				}
			});
			return;
		}
	}

	/**
	 * The error text comes from the status code. The OK callback swipes on to the next room, and
	 * the cancel callback resets the channel state and finishes. The dialog cannot be dismissed by
	 * an outside tap.
	 */
	public void showJoinErrorDialogByCode(int statusCode) {
		final String closeStr = "随便看看";
		final String quitStr = "回到首页";
		String content = ChannelUtils.parseJoinError(this, statusCode);

		Logger2.info(TAG, "进频道失败：" + statusCode, new Object[0]);
		getDialogHelper().showOkCancelDialogWithText(content, closeStr, quitStr, false, new DialogLinkManager.OkCancelDialogListener() {
			@Override
			public void onOk() {
				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "自动上滑到下个直播间", new Object[0]);
				}
				swipeToNextRoom();
			}

			@Override
			public void onCancel() {
				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "onRequestJoinChannelTimeout onCancel", new Object[0]);
				}
				channelCore.resetChannelState();
				if (isActivityVaild()) {
					finish();
				}
			}
		});
	}

	/**
	 * Same two choices as showJoinErrorDialogByCode, but the caller supplies the text, for example
	 * the kick reason.
	 */
	public void showJoinErrorDialog(String str) {
		final String closeStr = "随便看看";
		final String quitStr = "回到首页";

		Logger2.info(TAG, "进频道失败：" + str, new Object[0]);
		getDialogHelper().showOkCancelDialogWithText(str, closeStr, quitStr, false, new DialogLinkManager.OkCancelDialogListener() {
			@Override
			public void onOk() {
				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "自动上滑到下个直播间", new Object[0]);
				}
				swipeToNextRoom();
			}

			@Override
			public void onCancel() {
				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "onRequestJoinChannelTimeout onCancel", new Object[0]);
				}
				channelCore.resetChannelState();
				if (isActivityVaild()) {
					finish();
				}
			}
		});
	}

	public void showVrJoinFailedDialog(String str) {
		// Single-button variant: OK always resets the channel state and finishes.
		Logger2.info(TAG, "进频道失败：" + str, new Object[0]);
		getDialogHelper().showSimpleDialog(str, false, new DialogLinkManager.OkDialogListener() {
			@Override
			public void onOk() {
				channelCore.resetChannelState();
				if (isActivityVaild()) {
					finish();
				}
			}
		});
	}

	/**
	 * Drives the swipe view as if the user had swiped up (direction 1): header shown, view
	 * scrolled to 50, loading input disabled, then animated to the next room. 200 ms after the
	 * animation ends onSwipeFinish(1) runs and performs the real switch. Without a swipe
	 * view this does nothing.
	 */
	private void swipeToNextRoom() {
		if (swipeDetectorView != null) {
			final SwipeLoadingListener swipeListener = swipeDetectorView.getOnSwipeListener();
			final SwipeDetectorView.TouchEventProxy touchEventProxy = swipeDetectorView.getTouchEventProxy();
			if (touchEventProxy != null) {
				touchEventProxy.setSwipeDirection(1);
				if (swipeListener != null) {
					swipeListener.onVerticalSwipeStart(1);
				}
				touchEventProxy.scrollTo(50, 1);
			}
			if (swipeListener != null) {
				swipeListener.onDraggingChanged(false);
				swipeListener.onPostSwipe(1);
			}
			swipeDetectorView.animateSwipeToRoom(true, 1, new SwipeAnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					SwipeLog.log(TAG, "[onPostTouch] Swipe Finish");
					if (swipeListener != null) {
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (swipeListener != null) {
									swipeListener.onSwipeFinish(1);
								}
							}
						}, 200);
					}
				}
			});
		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onChannelRolesChangeFeedback(String name) {
		// Shown only to a logged-in user; the role name is formatted into the feedback string, and
		// OK does nothing further.
		if (LoginUtil.isLoggedIn()) {
			getDialogHelper().showDialogWithText(String.format(getString(R.string.str_changerole_anchor_feedback), name), getString(R.string.str_changerole_anchor_feedback_ok), 0, true, new DialogLinkManager.OkDialogListener() {
				@Override
				public void onOk() {
				}
			});
		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onCommonAuthUnicast() {
		// Event "0001" is reported when the dialog is shown and "0002" when OK is tapped. OK opens
		// the bind-phone screen only when that navigation API is registered, but marks the role
		// feedback as pending either way.
		if (LoginUtil.isLoggedIn()) {
			getDialogHelper().showTwoButtonDialog(getString(R.string.str_changerole_feedback_title), getString(R.string.str_changerole_feedback), getString(R.string.str_changerole_feedback_ok), getString(R.string.str_changerole_feedback_cancel), true, true, new DialogLinkManager.OkCancelDialogListener() {
				@Override
				public void onOk() {
					if (CoreApiManager.getInstance().containsApi(NavigationUtilApi.class)) {
						CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toBindPhoneNumberNewActivity(LiveTemplateActivity.this);
					}
					RolesChangeFeedbackUtils.getInstance().setPending(true);
					CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid() , "51025" , "0002");
				}

				@Override
				public void onCancel() {

				}
			});
			CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid() , "51025" , "0001");
		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onChannelTuoRenChanged(ChannelInfo channelInfo) {
		Logger2.info(TAG, "onChannelTuoRenChanged channelInfo = " + channelInfo, new Object[0]);
		if (channelInfo != null) {
			storeChannelInfo(channelInfo.topSid, channelInfo.subSid, channelCore.getTemplateId(), "drag");
			TemplateSelector.getInstance().preToChannel(channelInfo.templateid, channelInfo.topSid, channelInfo.subSid, -1, "tuoren", null);
			String businessId = "";
			if (TemplateConfigHolder.getInstance() != null && TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
				businessId = TemplateConfigHolder.getInstance().getTemplateConfig().businessId;
			}
			if (this.businessId != null && !this.businessId.equals(businessId)) {
				Logger2.info(TAG, "qx onChannelTuoRenChanged start changeTemplate bussinessId==" + businessId);
				initTemplate(defaultTemplateId, true);
			}

			ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
		}
	}

	private void resetSwipeState() {
		// Animates the swipe view back to rest and hides the loading view; called after every
		// switch or dialog outcome.
		if (swipeDetectorView != null) {
			swipeDetectorView.animateSwipeBack(false, -1, null);
		}
		hideLoadingView();
	}

	private void hideLoadingView() {
		// Looked up by id rather than through the field, so it works even when the field was never
		// set.
		View loadingView = findViewById(com.duowan.mobile.livecore.R.id.view_loading);
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onJoinChannelSuccess(ChannelInfo channelInfo) {
		Logger2.info(TAG, "onJoinChannelSuccess channelInfo = " + channelInfo, new Object[0]);
		if (channelInfo != null) {
			storeChannelInfo(channelInfo.topSid, channelInfo.subSid, channelCore.getTemplateId(), fromSource);

			// Only a slide that also changed the template re-applies the dismissed layout state.
			if (isActivityVaild() && fromSource != null && fromSource.equals("slide") && isSlideChangingTemplate) {
				updateDimissLayout();
			}

			resetSwipeState();
		}

		if (pendingKickoffInfos != null && pendingKickoffInfos.size() > 0) {
			pendingKickoffInfos.clear();
		}

		ICoreManagerBase.getCore(LiveSidebarApi.class).requestMoralQualityState();
	}

	/**
	 * 根据收起状态更新直播间布局的显示
	 */
	public void updateDimissLayout() {
		// Touch interception is turned off and visibility follows ITouchCore's dismissed flag; the
		// layout's translation is left unchanged.
		TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);

		if (dimissLayout != null) {
			dimissLayout.setInterceptTouch(false);
			if (ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
				dimissLayout.setVisibility(View.GONE);
				Logger2.info(TAG, "qx updateDimissLayout is call dimissLayout is INVISIBLE", new Object[0]);
			} else {
				dimissLayout.setVisibility(View.VISIBLE);
				Logger2.info(TAG, "qx updateDimissLayout is call dimissLayout is VISIBLE", new Object[0]);
			}
		}

	}

	public void updateDimissLayoutDelay() {
		// The 300 ms delay gives the template time to build channel_template before it is looked
		// up.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger2.info(TAG, "qx updateDimissLayoutDelay is call ", new Object[0]);
				updateDimissLayout();
			}
		}, 300);
	}


	/**
	 * Defaults to true and is set false only when the user taps OK, so the notice keeps appearing
	 * until it is acknowledged.
	 */
	private static final String prefKeyHardwareDecodeNotice = "PREF_HARDWARE_DECODE_NOTICE_SHOULD_SHOW_V2";

	/**
	 * Shown only while the preference is still true and hardware decoding is in use.
	 */
	private void showHardwareDecodeNotice() {
		if (CommonPref.instance().getBoolean(prefKeyHardwareDecodeNotice, true) && HardwareDecodeUtils.shouldUseHardwareDecode()) {
			getDialogHelper().showDialogWithText(getString(R.string.str_channel_hardware_decode_notice), getString(R.string.str_i_know), 0, false, new DialogLinkManager.OkDialogListener() {
				@Override
				public void onOk() {
					CommonPref.instance().putBoolean(prefKeyHardwareDecodeNotice, false);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.info(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data, new Object[0]);
		// Handled only for request 10001 with RESULT_OK and data. A missing sid or ssid falls back
		// to the intent's value. Four fixed template ids map straight to a business id; any other
		// id goes through the plugin config lookup, or "" if that finds nothing. For example,
		// "16777217" while already "entertainment" starts that plugin but does not change the
		// template.
		if (requestCode == 10001 && resultCode == RESULT_OK && data != null && getIntent() != null) {
			long sid = data.getLongExtra(CHANNEL_SID_KEY, getIntent().getLongExtra(CHANNEL_SID_KEY, -1));
			long ssid = data.getLongExtra(CHANNEL_SSID_KEY, getIntent().getLongExtra(CHANNEL_SSID_KEY, -1));
			String newTemplateId = data.getStringExtra(CHANNEL_TEMPLATE_ID_KEY);
			storeChannelInfo(sid, ssid, newTemplateId, fromSource);
			String newBusinessId;
			if ("268435460".equals(newTemplateId)) {
				newBusinessId = "social";
			} else if ("16777217".equals(newTemplateId)) {
				newBusinessId = "entertainment";
			} else if ("33554465".equals(newTemplateId)) {
				newBusinessId = "pk";
			} else if ("33554514".equals(newTemplateId)) {
				newBusinessId = "onepiece";
			} else {
				PluginConfigInfo.BasePluginConfigInfo info = PluginConfigManager.getInstance()
						.getPlugin(newTemplateId, sid, ssid);
				if (info != null) {
					newBusinessId = info.plugin;
				} else {
					newBusinessId = "";
				}
			}
			ICoreManagerBase.getCore(ILivePluginCore.class).startPlugin(newBusinessId);
			if (businessId != null && !businessId.equals(newBusinessId)) {
				changeTemplateInside();
			}
		}
		// Every result, not just 10001, is passed to each non-null fragment, and errors from the
		// fragment manager are logged.
		try {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "onActivityResult ", e, new Object[0]);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (!Logger2.isReleaseBuild()) {
			Logger2.debug(TAG, "onNewIntent: sid = " + intent.getLongExtra(CHANNEL_SID_KEY, -1) + "; ssid = "
					+ intent.getLongExtra(CHANNEL_SSID_KEY, -1) + "channelTemplateId = "
					+ getIntent().getStringExtra(CHANNEL_TEMPLATE_ID_KEY) + " intent.getIntExtra(TEMPLATE_TYPE,0):"
					+ intent.getIntExtra(TEMPLATE_TYPE_KEY, 0), new Object[0]);
		}
		// Types 6 and 10 switch to the vertical template without calling setIntent, so the rest of
		// the new intent's extras are not read. Any other type replaces the intent, re-reads the
		// extras, leaves a current vertical template, switches to the default template and records
		// the channel.
		int templateType = intent.getIntExtra(TEMPLATE_TYPE_KEY, 0);
		if (isSpecialTemplate(templateType)) {
			initVerticalTemplate(templateType);
		} else {
			setIntent(intent);
			readIntentExtras(intent.getExtras());
			// Leaving template 6 or 10: playback flags are cleared and the vertical state is reset
			// before the default template is attached.
			if (currentTemplate != null && currentTemplate.getTemplateId() != defaultTemplateId && isSpecialTemplate(currentTemplate.getTemplateId())) {
				setVideoPlaybackState(false, false);
				resetVerticalTemplate();
			}
			changeTemplateInside();
			storeChannelInfo(channelSid, channelSsid, templateId, fromSource);
		}
		super.onNewIntent(intent);
	}

	private void initVerticalTemplate(int templateType) {
		// Portrait is forced and fullscreen is cleared before the template attaches. The intent
		// gets mobile_live_type 3. A verticalStyle of 0 marks video playing, 1 marks camera, and
		// any other value leaves the playback state alone.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prepareVerticalTemplate();
		getIntent().putExtra("mobile_live_type", 3);
		initTemplate(templateType, false);
		if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().verticalStyle == 0) {
			setVideoPlaybackState(true, false);
		} else if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().verticalStyle == 1) {
			setVideoPlaybackState(false, true);
		}
	}

	/**
	 * 模板类型 6 和 10 使用竖屏模板
	 */
	private boolean isSpecialTemplate(long templateType) {
		return templateType == 6 || templateType == 10;
	}

	@Override
	protected int getScreenOrientationType() {
		// Only a CraneTemplate channel config overrides the orientation type; every other config
		// uses the base value.
		if (CraneTemplate.class.equals(getChannelConfig().getClass())) {
			return 10;
		} else {
			return super.getScreenOrientationType();
		}
	}

	public void channelSlide(TemplateConfig config, long sid, long ssid, String templateId, long anchorUid, String fromSource) {
		if (isActivityVaild()) {
			// A slide that arrives while the core is still Entering_Channel is only logged, which
			// drops rapid repeat slides.
			if (channelCore != null && channelCore.getChannelState() == ChannelState.Entering_Channel) {
				Logger2.info(TAG, "qx channelSlide is slide so fast  getChannelState ==  " + String.valueOf(channelCore.getChannelState()), new Object[0]);
			} else {
				Logger2.info(TAG, "qx channelSlide TemplateConfig == " + config.toString() + " sid == " + sid + " ssid == " + ssid
						+ " anchorId == " + anchorUid + " from == " + fromSource, new Object[0]);
				if (channelSid == sid && channelSsid == ssid || sid != 0) {
				}
				// The join always happens. The template is rebuilt only when config.businessId
				// differs from the current id, and isSlideChangingTemplate records which case
				// occurred for onJoinChannelSuccess.
				joinChannel(sid, ssid, templateId, anchorUid, fromSource);
				if (businessId != null && !businessId.equals(config.businessId)) {
					Logger2.info(TAG, "qx channelSlide start changeTemplate bussinessId==" + config.businessId, new Object[0]);
					changeTemplateInside();
					isSlideChangingTemplate = true;
				} else {
					isSlideChangingTemplate = false;
				}
				PublicChatLiveModel.subChannelName = fromSource;
				// The report carries the target sid, the slip shake mode, and "1" for portrait or
				// "0" for anything else.
				Property property = new Property();
				property.putString("key1", String.valueOf(sid));
				property.putString("key2", String.valueOf(ICoreManagerBase.getCore(ISlipChannelCore.class).getSlipShakeMode()));
				if (isActivityVaild() && getActivityContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					property.putString("key5", "1");
				} else {
					property.putString("key5", "0");
				}
				CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51001", "0039", property);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isActivityVaild()) {
			// Only landscape and portrait update the flag; any other orientation value keeps the
			// previous value.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;
			}
			checkDimissLayoutPosition();
		}
	}

	@CoreEvent(value = ITouchComponentClient.class)
	public void onCreateSwipeDetectorView(SwipeDetectorView view) {

		// A null view keeps the earlier swipe view. The finally block wires the view even when the
		// loading stub was already inflated and inflateLoadingView threw.
		if (view == null) {
			Logger2.info(TAG, "qx onCreateSwipeDetectorView swipeDetectorView is null");
		} else {
			swipeDetectorView = view;
		}
		try {
			inflateLoadingView();
		} catch (Exception e) {
			Logger2.error(TAG, "inflate show view_loading  stubview failed !");
			Log.e("LiveTemplateActivity", "Empty Catch on onCreateSwipeDetectorView", e);
		} finally {
			if (swipeDetectorView != null) {
				// When the config disables swiping, setEnable is not called at all; otherwise
				// swiping is enabled only while the camera is closed.
				if (!getChannelConfig().isSwipeDisabled()) {
					boolean isCamera = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened();
					swipeDetectorView.setEnable(!isCamera);
				}

				swipeDetectorView.setOnSwipeListener(this);
				// The loading view is handed over only once it exists. The fallback looks it up by
				// id and attaches it only when a non-null view came with this event.
				if (loadingView != null) {
					swipeDetectorView.setLoadingView(loadingView);
					loadingView.setVisibility(View.GONE);
				} else {
					loadingView = findViewById(com.duowan.mobile.livecore.R.id.view_loading);
					if (view != null) {
						swipeDetectorView.setLoadingView(loadingView);
						loadingView.setVisibility(View.GONE);
					}
				}
				final TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);

				if (dimissLayout != null) {
					swipeDetectorView.setmTranslateView(dimissLayout);
					// Guards "lsse" and "lhse" cover the swipe view's left and right translations
					// of the template layout; both are closed on end or cancel.
					swipeDetectorView.setTranslateXLeftAnimatorListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
							AnimationGuard.begin("lsse", dimissLayout);
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							AnimationGuard.end("lsse");
						}

						@Override
						public void onAnimationCancel(Animator animator) {
							AnimationGuard.end("lsse");
						}

						@Override
						public void onAnimationRepeat(Animator animator) {

						}
					});

					swipeDetectorView.setTranslateXRightAnimatorListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
							AnimationGuard.begin("lhse", dimissLayout);
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							AnimationGuard.end("lhse");
						}

						@Override
						public void onAnimationCancel(Animator animator) {
							AnimationGuard.end("lhse");
						}

						@Override
						public void onAnimationRepeat(Animator animator) {

						}
					});

					// Starting position 0 when screen elements are shown and 2 when dismissed,
					// matching the values set in onShowScreenElementsView and
					// onHideScreenElementsView.
					if (!ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
						swipeDetectorView.setCurrentPosition(0);
					} else {
						swipeDetectorView.setCurrentPosition(2);
					}
				} else {
					Logger2.info(TAG, "qx onCreateSwipeDetectorView dimissLayout is null");
				}
			}
		}
	}

	@CoreEvent(value = IBasicComponentClient.class)
	public void onLayoutSizeChanged(int posX, int posY, int width, int height) {
		if (swipeDetectorView != null) {
			// The swipe view re-measures whenever a component reports a layout size change.
			swipeDetectorView.refreshLayout();
		}
	}

	@CoreEvent(value = ITouchComponentClient.class)
	public void onDestroySwipeDetectorView(SwipeDetectorView view) {
		// Only the reference is dropped; the loading view is hidden so it does not stay on screen
		// without a swipe view.
		swipeDetectorView = null;
		
		View loadingView = findViewById(com.duowan.mobile.livecore.R.id.view_loading);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVerticalSwipeStart(int direction) {
		// Direction 1 shows the top hint and its text, and direction 3 shows the bottom hint. Only
		// direction 1 hides the surface danmu in landscape; onSwipeFinish and onSwipeCancel turn
		// it back on. Other directions only reach the notification below.
		if (direction == 1) {
			Logger2.info(TAG, "[akane][onSwipeStart] direction =" + direction, new Object[0]);
			if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "showSurfaceDanmuStatus", false);
			}
			startSwipeAnimation(hintTopImage);
			hintTopImage.setVisibility(View.VISIBLE);
			hintBottomImage.setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_hint_top_text).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_hint_bottom_text).setVisibility(View.INVISIBLE);
		}
		if (direction == 3) {
			Logger2.info(TAG, "[akane][onSwipeStart] direction =" + direction, new Object[0]);
			if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
			}
			startSwipeAnimation(hintBottomImage);
			hintBottomImage.setVisibility(View.VISIBLE);
			hintTopImage.setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_hint_top_text).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_hint_bottom_text).setVisibility(View.VISIBLE);
		}

		ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeStart", direction);
	}

	@Override
	public void onSwipeProgress(float progress, int direction) {

	}

	/**
	 * Opens the "lswipe" guard; it is closed in onSwipeFinish or
	 * onSwipeCancel.
	 */
	@Override
	public void onPostSwipe(final int direction) {
		Logger2.info(TAG, "[akane][onPostSwipe] 手指离开，开始动画 direction =" + direction, new Object[0]);
		// Phases 6 and 1 start when the finger lifts; onSwipeFinish ends phase 1.
		TimingTracker.getInstance().startPhase6();
		TimingTracker.getInstance().startPhase1();
		AnimationGuard.begin("lswipe", loadingView);
	}

	/**
	 * Closes the "lswipe" guard opened in onPostSwipe. Leaving is confirmed first when a
	 * song choice is active in this channel or the user is on the mic; each dialog path resets the
	 * swipe state itself and returns. Otherwise the switch starts and the swipe view is reset 10
	 * ms later.
	 */
	@Override
	public void onSwipeFinish(final int direction) {
		AnimationGuard.end("lswipe");
		// silentChangeChannel also lands here without a prior onPostSwipe, using a direction
		// chosen by a touch component.
		TimingTracker.getInstance().endPhase1();

		if (isActivityVaild()) {
			ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeVertical");
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "showSurfaceDanmuStatus", true);
			}
			if (channelCore == null) {
				channelCore = ICoreManagerBase.getChannelLinkCore();
			}

			// The song-choice check compares the core's current sid with the song choice's
			// channelSid, so an open song choice in another channel does not block the swipe.
			if (ICoreManagerBase.getCore(ISongChooseCore.class) != null && ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen() && ICoreManagerBase.getChannelLinkCore().getChannelSid() == ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().channelSid) {
				getDialogHelper().showTwoButtonDialog("真的要离开吗？", "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~", "留在主播间", "残忍离去", true, true, new DialogLinkManager.OkCancelDialogListener() {
					@Override
					public void onOk() {
						resetSwipeState();
					}

					@Override
					public void onCancel() {
						switchSlideChannel(direction);
						resetSwipeState();
						ICoreManagerBase.notifyClients(ISongChooseClient.class, "onSongChooseUserForceExitLive");
					}
				});
				return;
			} else if (LoginUtil.isLoggedIn() && channelCore != null && channelCore.getOnMicUids() != null && channelCore.getOnMicUids().contains(LoginUtil.getUid())) {
				getDialogHelper().showOkCancelDialogWithText("您当前在麦上,是否退出?", "退出", "取消", false, new DialogLinkManager.OkCancelDialogListener() {
					@Override
					public void onOk() {
						switchSlideChannel(direction);
						resetSwipeState();
					}

					@Override
					public void onCancel() {
						resetSwipeState();
					}
				});
				return;
			} else if (showSwipeConfirmDialog(direction)) {
				return;
			}
			switchSlideChannel(direction);
			// The reset is deferred 10 ms so the switch calls above run before the swipe view
			// snaps back.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resetSwipeState();
				}
			}, 10);
		}
	}

	private boolean showSwipeConfirmDialog(int direction) {
		LinkDialogHelper linkDialogHelper = new LinkDialogHelper(getDialogHelper());
		final int targetDirection = direction;
		linkDialogHelper.setListener(new LinkDialogHelper.LinkDialogListener() {
			@Override
			public void onDialogAction(int which) {
				// Action 1 switches channels; any action resets the swipe state.
				if (which == 1) {
					switchSlideChannel(targetDirection);
				}
				resetSwipeState();
			}
		});

		return linkDialogHelper.showLinkDialogIfNeeded();
	}

	/*
	* 滑动切换频道
	* */
	public void switchSlideChannel(int direction) {
		// Returns silently without a network or without a target. Direction 1 takes the next
		// channel, 3 the previous, and any other value finds no target. Switch statistics are
		// recorded before preToChannel, and channelSlide uses the config held at that moment.
		Logger2.info(TAG, "[akane][onSwipeFinished] 切换频道 direction =" + direction, new Object[0]);

		if (false == isNetworkAvailable()) {
			return;
		}

		SlipChannelInfo target = null;
		if (direction == 1) {
			target = ICoreManagerBase.getCore(ISlipChannelCore.class).getNextChannel();
		} else if (direction == 3) {
			target = ICoreManagerBase.getCore(ISlipChannelCore.class).getPrevChannel();
		}
		if (target == null) {
			Logger2.info(TAG, "[akane][onSwipeFinished] 没有可切换的频道!");
			return;
		}

		//公共埋点统计
		StatisticManager.getInstance().getStatistic(ChannelExitStatistic.class).recordSwitch(target.sid, target.ssid);
		StatisticManager.getInstance().getStatistic(ChannelStatistic.class).recordSwitch(target.sid, target.ssid);

		TemplateSelector.getInstance().preToChannel(String.valueOf(target.tpl), target.sid, target.ssid, target.uid, "Slide", null);
		channelSlide(TemplateConfigHolder.getInstance().getTemplateConfig(), target.sid, target.ssid, String.valueOf(target.tpl), target.uid, "slide");

		// The "ENTROOM_SLIDE_CHANGE" action lets other modules know a slide switch started.
		Intent intent = new Intent("ENTROOM_SLIDE_CHANGE");
		Small.startAction(intent, this);

		ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onEntroomSlideChange");
	}

	@Override
	public void onSwipeCancel(int direction) {
		// Closes the "lswipe" guard and restores landscape danmu; the loading view and swipe
		// position are left unchanged here.
		AnimationGuard.end("lswipe");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "showSurfaceDanmuStatus", true);
		}
	}

	@Override
	public void onHorizontalSwipe(int direction) {
		TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
		Logger2.info(TAG, "qx onSwipeLandScape direction ==" + direction);
		if (dimissLayout != null) {
			// Direction 0 brings back dismissed elements, or opens slide functions when nothing is
			// dismissed. Direction 2 marks the elements dismissed; the event reported is "0047" in
			// landscape and "0040" in portrait, and it is reported only on the change. Visibility
			// is not changed here. Without the template layout, the dismissed flag is cleared.
			dimissLayout.setInterceptTouch(false);
			if (direction == 0) {

				if (ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
					ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
					ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeLandScape", "swipe_left");
					Logger2.info(TAG, "qx onSwipeLandScape direction == SwipeConstants.SWIPE_TO_LEFT    ICoreManagerBase.getCore(ITouchCore.class).getBModuleIsDimiss() = " + ICoreManagerBase.getCore(ITouchCore.class).isDimissed(), new Object[0]);
				} else {
					ICoreManagerBase.getCore(IBasicFunctionCore.class).showSlideFunctions();
				}

				Logger2.info(TAG, "qx onSwipeLandScape direction == SwipeConstants.SWIPE_TO_LEFT");
			}

			if (direction == 2) {

				if (!ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
					ICoreManagerBase.getCore(ITouchCore.class).setDimissed(true);
					if (isLandscape) {
						CoreFactory.getCore(IHiidoStatisticCore.class).reportEventC(LoginUtil.getUid() , "51001" , "0047");
					} else {
						CoreFactory.getCore(IHiidoStatisticCore.class).reportEventB(LoginUtil.getUid() , "51001" , "0040");
					}
				}

				ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeLandScape", "swipe_right");
				Logger2.info(TAG, "qx onSwipeLandScape direction == SwipeConstants.SWIPE_TO_RIGHT");
			}
		} else {
			ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
		}
	}

	@Override
	public void onDraggingChanged(boolean dragging) {

		TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
		// The layout's intercept flag follows the dragging state; onHorizontalSwipe and
		// updateDimissLayout turn it off again.
		if (dimissLayout != null) {
			dimissLayout.setInterceptTouch(dragging);
		}
	}

	@Override
	public void onSwipeDistance(float distance) {
		if (!Logger2.isReleaseBuild()) {
			Logger2.debug(this, "[onSwipeDistance] distance=" + distance);
		}
		// The swipe distance is passed to the basic-function behavior, which scales alpha from it;
		// nothing happens without a behavior.
		IBasicFunctionBehavior behavior = getBasicFunctionBehavior();
		if (behavior != null) {
			behavior.transformSwipeAlpha(distance);
		}
	}

	@CoreEvent(value = ITouchComponentClient.class)
	public void silentChangeChannel(int direction) {
		Logger2.info(TAG, "silentChangeChannel direction=" + direction);
		// Runs the same finish path as a real swipe, including the song-choice, mic and link
		// confirmations, but without the swipe animation.
		onSwipeFinish(direction);
	}

	@CoreEvent(value = ITouchComponentClient.class)
	public void silentChangeChannelError(int direction) {
		Logger2.info(TAG, "silentChangeChannelError direction=" + direction);
		ToastUtils.showToast("没有可切换的频道");
	}

	private void startSwipeAnimation(ImageView imageView) {
		// The drawable resource is set again before casting, so getDrawable returns the swipe
		// animation; any running animation is stopped before the new one starts.
		imageView.setImageResource(com.garvato.liveapi.R.drawable.anim_ylink_swipe);
		if (swipeAnimation != null && swipeAnimation.isRunning()) {
			swipeAnimation.stop();
		}

		swipeAnimation = null;
		swipeAnimation = (AnimationDrawable) imageView.getDrawable();
		if (swipeAnimation != null && !swipeAnimation.isRunning()) {
			swipeAnimation.start();
		}
	}

	private void registerBrightnessObserver() {
		try {
			// The observer is created lazily. It is unregistered before being registered for the
			// three URIs, so no duplicate registration remains. Failures are only debug-logged.
			if (brightnessObserver == null) {
				brightnessObserver = createBrightnessObserver();
			}
			if (brightnessObserver != null) {
				if (!isBrightnessObserverRegistered) {
					if (!Logger2.isReleaseBuild()) {
						Logger2.debug(TAG, "[linxy] register mBrightnessObserver");
					}
					ContentResolver contentResolver = getContentResolver();
					contentResolver.unregisterContentObserver(brightnessObserver);
					contentResolver.registerContentObserver(brightnessModeUri, false, brightnessObserver);
					contentResolver.registerContentObserver(brightnessUri, false, brightnessObserver);
					contentResolver.registerContentObserver(autoBrightnessAdjUri, false, brightnessObserver);
					isBrightnessObserverRegistered = true;
				}
			}
		} catch (Throwable e) {
			if (!Logger2.isReleaseBuild()) {
				Logger2.debug(TAG, "[linxy] register BrightnessObserver error! " + e);
			}
		}
	}

	private void unregisterBrightnessObserver() {
		try {
			// The flag and the reference are reset even if unregistering throws, so the next
			// onStart always creates a new observer.
			if (isBrightnessObserverRegistered) {
				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "[linxy] unregister mBrightnessObserver");
				}
				if (brightnessObserver != null) {
					getContentResolver().unregisterContentObserver(brightnessObserver);
					brightnessObserver.release();
				}
			}
		} catch (Throwable e) {
			if (!Logger2.isReleaseBuild()) {
				Logger2.debug(TAG, "[linxy] unregister mBrightnessObserver error! " + e);
			}
		}
		isBrightnessObserverRegistered = false;
		brightnessObserver = null;
	}

	private BrightnessObserver createBrightnessObserver() {
		return new BrightnessObserver(this);
	}

	@CoreEvent(value = IBasicFunctionClient.class)
	public void onShowScreenElementsView() {
		Logger2.info(TAG, "qx onShowScreenElementsView call ", new Object[0]);
		final TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
		if (dimissLayout != null) {
			// When dismissed, the layout slides in from the right over 400 ms; it stays hidden
			// until the animation ends, when the flag is cleared, the layout becomes visible and
			// "swipe_left" is sent. When not dismissed, it is just made visible.
			if (ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
				if (swipeDetectorView != null) {
					swipeDetectorView.setCurrentPosition(0);
				}
				//从右侧滑入
				ObjectAnimator xTranslate = ObjectAnimator.ofFloat(dimissLayout, "translationX", new float[]{(float) ScreenUtil.getScreenWidth(getActivityContext()), (float) 0});
				xTranslate.setDuration(400);
				xTranslate.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

						AnimationGuard.begin("lsse", dimissLayout);
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						AnimationGuard.end("lsse");
						ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
						dimissLayout.setVisibility(View.VISIBLE);
						ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeLandScape", "swipe_left");
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						AnimationGuard.end("lsse");
					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				xTranslate.start();
				Logger2.info(TAG, "qx onSwipeLandScape direction == SwipeConstants.SWIPE_TO_LEFT    ICoreManager.getCore(ITouchCore.class).getBModuleIsDimiss() = " + ICoreManagerBase.getCore(ITouchCore.class).isDimissed(), new Object[0]);
			} else {
				dimissLayout.setVisibility(View.VISIBLE);
			}
			dimissLayout.setInterceptTouch(false);
		} else {
			ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
		}

		// This runs right after the animation starts, so the swipe position becomes -1 before the
		// animation ends.
		if (swipeDetectorView != null) {
			swipeDetectorView.setCurrentPosition(-1);
		}
	}

	@CoreEvent(value = IBasicFunctionClient.class)
	public void onHideScreenElementsView() {
		Logger2.info(TAG, "qx onHideScreenElementsView call ", new Object[0]);
		final TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
		if (dimissLayout != null) {
			// The layout slides out to the right over 400 ms. Only when the animation ends are the
			// dismissed flag set, the layout hidden and "swipe_right" sent. If it is already
			// dismissed, it is just hidden.
			if (!ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {

				if (swipeDetectorView != null) {
					swipeDetectorView.setCurrentPosition(2);
				}
				//向右侧收起
				ObjectAnimator xPosition = ObjectAnimator.ofFloat(dimissLayout, "translationX", new float[]{(float) 0, (float) ScreenUtil.getScreenWidth(getActivityContext())});
				xPosition.setDuration(400);
				xPosition.start();
				xPosition.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						ICoreManagerBase.getCore(ITouchCore.class).setDimissed(true);
						dimissLayout.setVisibility(View.GONE);
						ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeLandScape", "swipe_right");
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				Logger2.info(TAG, "qx onSwipeLandScape direction == SwipeConstants.SWIPE_TO_RIGHT    ICoreManagerBase.getCore(ITouchCore.class).getBModuleIsDimiss() = " + ICoreManagerBase.getCore(ITouchCore.class).isDimissed(), new Object[0]);
			} else {
				dimissLayout.setVisibility(View.GONE);
			}
			dimissLayout.setInterceptTouch(false);
		} else {
			ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
		}

		if (swipeDetectorView != null) {
			swipeDetectorView.setCurrentPosition(-1);
		}
	}

	private void checkDimissLayoutPosition() {
		TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
		if (dimissLayout != null) {
			// 1080 is used only when there is no activity context. A dismissed layout at offset 0
			// is moved one screen width to the right, for example to 1920 on a 1920-wide landscape
			// screen. A shown layout with a positive offset returns to 0, and a negative offset is
			// left as it is.
			int screenWidth = 1080;

			if (getActivityContext() != null) {
				screenWidth = ScreenUtil.getScreenWidth(getActivityContext());
			}

			if (ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
				dimissLayout.setVisibility(View.GONE);
				if (dimissLayout.getTranslationX() == 0) {
					dimissLayout.setTranslationX(screenWidth);
				}

				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "[linxy] checkDimissLayoutPosition dimissLayout.setVisibility(View.GONE) dimissLayoutX == " + dimissLayout.getTranslationX());
				}
			} else {
				dimissLayout.setVisibility(View.VISIBLE);
				if (dimissLayout.getTranslationX() > 0) {
					dimissLayout.setTranslationX(0);
				}
				if (!Logger2.isReleaseBuild()) {
					Logger2.debug(TAG, "[linxy] checkDimissLayoutPosition dimissLayout.setVisibility(View.VISIBLE)  dimissLayoutX == " + dimissLayout.getTranslationX());
				}
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Levels of 15 and above are reported with the level's text under event "52002"/"0002".
		if (level >= 15) {

			Property property = new Property();
			property.putString("key1", StrUtil.levelToString(level));
			ICoreManagerBase.getCore(IHiidoStatisticCore.class)
					.reportEventWithProperty(LoginUtil.getUid(), "52002", "0002", property);
			Logger2.warn(TAG, "qx onTrimMemory level == %s", StrUtil.levelToString(level));
		}

		// Used memory is logged on a background task in megabytes with one decimal, for example
		// 157286400 bytes gives ",mem,150.0". UI_HIDDEN and levels below RUNNING_LOW are skipped.
		if (AppConfig.getInstance().isMemoryLogEnabled() && level != TRIM_MEMORY_UI_HIDDEN && level >= TRIM_MEMORY_RUNNING_LOW) {
			TaskScheduler.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String mem = ",mem," + String.format("%.1f", (float) MemoryUtil.getUsedMemory() / 1024 / 1024);
					Logger2.warn(TAG, "qx onTrimMemory level == %s,UsedMem=%s", StrUtil.levelToString(level), mem);

				}
			}, 0);
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!Logger2.isReleaseBuild()) {
			Logger2.debug(TAG, "qx onWindowFocusChanged hasFocus == " + hasFocus, new Object[0]);
		}
		// Focus changes reach window clients as "onWindowFocusChangedCall".
		ICoreManagerBase.notifyClients(IWindowClient.class, "onWindowFocusChangedCall", hasFocus);
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void onChannelRolesChange(long uid, AdminInfo info, boolean isUp) {
		Logger2.info(this, " onChannelRolesChange  uid = " + uid + " isUp = " + isUp + " role = " + info.toString());

		// When UiUtils.isFastClick returns true, the method returns before both the toasts and the
		// admin announcement.
		if (UiUtils.isFastClick()) {
			return;
		}
		// Toasts are shown only for the logged-in user: on promotion to role 150 or above, or on
		// demotion from a previous role of 150 or above. The announcement covers any uid above 0
		// promoted to 150 or above.
		if (isUp && uid == LoginUtil.getUid() && info.role >= 150) {
			CustomToast.showRoleToast(getResources().getString(R.string.role_transform_up_tips), RoleUtil.getRoleDrawable(info), "");
		} else if (!isUp && uid == LoginUtil.getUid() && info.preRole >= 150) {
			CustomToast.showRoleToast(getResources().getString(R.string.role_transform_down_left_tips), RoleUtil.getPreRoleDrawable(info), getResources().getString(R.string.role_transform_down_right_tips));
		}

		if (isActivityVaild()) {
			if (uid > 0 && isUp && info != null && info.role >= 150) {
				RoleUtil.announceNewAdmin(uid, info);
			}
		}
	}

	/**
	 * Kick notices that wait for user info, keyed by uid, so a later kick for the same uid
	 * replaces the earlier one. Cleared on join success and on leaving, and set to null in
	 * onDestroy.
	 */
	private TreeMap<Long, OtherUserCurrentChannelKickoffInfo> pendingKickoffInfos = new TreeMap<Long, OtherUserCurrentChannelKickoffInfo>();

	// 用户信息不在缓存中时先请求用户信息，再显示通知
	@CoreEvent(value = IChannelLinkClient.class)
	public void onOtherUserCurrentChannelKickoff(final OtherUserCurrentChannelKickoffInfo kickoffInfo) {
		Logger2.info(this, "[onOtherUserCurrentChannelKickoff] OtherUserCurrentChannelKickoffInfo = " + kickoffInfo);
		// Only in In_Channel and with toSubSid -1 or 0. Kick types 0, 1 and 2 each have a notice
		// text; other types produce nothing.
		if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
			if (kickoffInfo.toSubSid == -1 || kickoffInfo.toSubSid == 0) {

				final UserInfo userInfo = ICoreManagerBase.getUserCore().getUserInfo(kickoffInfo.uid);
				if (userInfo != null) {
					final String nickname = userInfo.nickName;
					if (kickoffInfo.kickType == 0) {
						ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nickname + " 被管理员踢出频道");
					} else if (kickoffInfo.kickType == 1) {
						ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nickname + " 被管理员封ID");
					} else if (kickoffInfo.kickType == 2) {
						ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nickname + " 被管理员封IP");
					}
				} else if (pendingKickoffInfos != null) {
					pendingKickoffInfos.put(kickoffInfo.uid, kickoffInfo);
					ICoreManagerBase.getUserCore().requestUserInfo(kickoffInfo.uid, false);
				}
			}
		}
	}

	@CoreEvent(value = IUserClient.class)
	public void onRequestDetailUserInfo(final long uid, UserInfo userInfo, boolean fromServer, CoreError error) {
		// Errors, null info and uids of 0 or below are ignored. A queued entry is removed only
		// when it is actually shown, which requires still being in the channel and the same
		// toSubSid condition; user info for uids not in the queue is ignored.
		if (error != null || userInfo == null || uid <= 0) {
			return;
		}
		if (pendingKickoffInfos == null || pendingKickoffInfos.size() <= 0) {
			return;
		}
		OtherUserCurrentChannelKickoffInfo otherUserChannelKickoffInfo = pendingKickoffInfos.get(uid);
		if (otherUserChannelKickoffInfo != null && userInfo != null && ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel && (otherUserChannelKickoffInfo.toSubSid == -1 || otherUserChannelKickoffInfo.toSubSid == 0)) {
			String nickname = userInfo.nickName;
			if (otherUserChannelKickoffInfo.kickType == 0) {
				ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nickname + " 被管理员踢出频道");
			} else if (otherUserChannelKickoffInfo.kickType == 1) {
				ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nickname + " 被管理员封ID");
			} else if (otherUserChannelKickoffInfo.kickType == 2) {
				ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nickname + " 被管理员封IP");
			}
			pendingKickoffInfos.remove(uid);
		}
	}

	@CoreEvent(value = IChannelLinkClient.class)
	public void leaveCurrentChannel(ChannelInfo channelInfo) {
		if (!Logger2.isReleaseBuild()) {
			Logger2.debug(this, "[leaveCurrentChannel]");
		}
		if (pendingKickoffInfos != null) {
			pendingKickoffInfos.clear();
		}

		PublicChatLiveModel.subChannelId = null;

		clearCurrentChannelConfig();
	}

	private void clearCurrentChannelConfig() {
		ComponentApi api = CoreApiManager.getInstance().getApi(ComponentApi.class);
		if (api != null) {
			api.removeComponents(null);
		}
	}

	private void sendDestroyAction(String destroyActionName) {
		// The subscription is disposed before the "onDestroy" action goes out, so no tail-light
		// event reaches SongChooseTailManager after the room closes.
		if (tailLightDisposable != null) {
			tailLightDisposable.dispose();
			tailLightDisposable = null;
		}

		Intent intent = new Intent(destroyActionName);
		intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onDestroy");
		Small.startAction(intent, this);
	}

	private void sendCreateAction(String createActionName) {
		//订阅尾灯信息
		tailLightDisposable = EventBus.getDefault().observe(TailLightInfo.class).subscribe(new Consumer<TailLightInfo>() {
			@Override
			public void accept(@NonNull TailLightInfo tailLightInfo) {
				handleTailLight(tailLightInfo);
			}

			public void handleTailLight(@NonNull TailLightInfo tailLightInfo) {
				SongChooseTailManager.getInstance().setTailList(tailLightInfo.tailList);
			}
		});

		Intent intent = new Intent(createActionName);
		// "VIEW_LIFE_FUNCTION_NAME_KET" names the lifecycle step for receivers of the song-choice
		// action; the restore and save actions also carry their bundle.
		intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onCreate");
		Small.startAction(intent, this);
	}

	private void sendRestoreAction(String restoreActionName, Bundle bundle) {
		Intent intent = new Intent(restoreActionName);
		intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onRestoreInstanceState");
		intent.putExtra("ON_RESTORE_INSTANCE_STATE_PARAM_BUNDLE", bundle);
		Small.startAction(intent, this);
	}

	private void sendSaveAction(String saveActionName, Bundle bundle) {
		Intent intent = new Intent(saveActionName);
		intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onSaveInstanceState");
		intent.putExtra("ON_SAVE_INSTANCE_STATE_PARAM_BUNDLE", bundle);
		Small.startAction(intent, this);
	}

	private void startPluginByBusinessId() {
		Logger2.info(this, "pluginStartAction mBussinessId=" + businessId);
		// Runs from initTemplate. "social", "pk", "onepiece" and "voiceroom" send a start action
		// and start the core plugin. "social" also blocks right swipes, "voiceroom" blocks right
		// and vertical swipes, and "crane" turns off vertical touch and forces portrait from
		// landscape. Because changeTemplateInside sets the swipe flags before calling
		// initTemplate, these settings win. Swipe changes apply only when a swipe view exists.
		switch (businessId) {
			case "social":
				Intent intent = new Intent("START_ACTION_LOVE_MAIN");
				Small.startAction(intent, this);
				ICoreManagerBase.getCore(ILivePluginCore.class).startPlugin("social");
				if (swipeDetectorView != null) {
					swipeDetectorView.setDisableSwipeToRight(true);
				}
				break;
			case "pk":
				Intent intentPK = new Intent("START_ACTION_YYPK_MAIN");
				Small.startAction(intentPK, this);
				ICoreManagerBase.getCore(ILivePluginCore.class).startPlugin("pk");
				break;
			case "onepiece":
				Intent intentOnePiece = new Intent("START_ACTION_ONE_PIECE_MAIN");
				Small.startAction(intentOnePiece, this);
				ICoreManagerBase.getCore(ILivePluginCore.class).startPlugin("onepiece");
				break;
			case "voiceroom":
				Intent intentVoiceRoom = new Intent("START_ACTION_VOICE_MAIN");
				Small.startAction(intentVoiceRoom, this);
				ICoreManagerBase.getCore(ILivePluginCore.class).startPlugin("voiceroom");
				if (swipeDetectorView != null) {
					swipeDetectorView.setDisableSwipeToRight(true);
					swipeDetectorView.setDisableSwipeToUpOrDown(true);
				}
				break;
			case "crane":
				if (swipeDetectorView != null) {
					swipeDetectorView.setVerticalTouchEnable(false);
					if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
						ScreenOrientation.setPortrait(this);
					}
				}
				break;
			default:
				break;
		}
	}

	private void destroyPluginByBusinessId() {
		Logger2.info(this, "pluginDestroyAction mBussinessId=" + businessId);

		// Only "social", "onepiece" and "voiceroom" have destroy actions; "pk" and any other id
		// send nothing.
		switch (businessId) {
			case "social":
				Intent intent = new Intent("START_ACTION_LOVE_DESTROY");
				Small.startAction(intent, this);
				break;
			case "onepiece":
				Intent intentOnePiece = new Intent("START_ACTION_ONE_PIECE_DESTROY");
				Small.startAction(intentOnePiece, this);
				break;
			case "voiceroom":
				Intent intentVoiceRoom = new Intent("START_ACTION_VOICE_DESTROY");
				Small.startAction(intentVoiceRoom, this);
				break;
			default:
				break;
		}
	}

	private void sendEnterRoomAction() {
		// Sent from onCreate before any template or channel setup.
		Intent intent = new Intent("ENTROOM_ENTER");
		Small.startAction(intent, this);
	}

	private void sendExitRoomAction() {
		// Sent last in onDestroy, after the plugin destroy action.
		Intent intent = new Intent("ENTROOM_EXIT");
		Small.startAction(intent, this);
	}


	/**
	 * 在模版内部切换
	 */
	private void changeTemplateInside() {
		Logger2.info(TAG, "templateChangeInside 1" + getSupportFragmentManager().getFragments().size());
		// The channel config is refreshed first. A loading config shows the loading fragment,
		// blocks right swipes, refreshes the sub channel when dismissed and forces portrait. Any
		// other config forces portrait only when it is portrait-only, shows the video fragment and
		// enables all swipes. Both paths then attach the default template, even when coming from a
		// vertical one.
		refreshChannelConfig();
		if (getChannelConfig().isLoadingTemplate()) {
			Logger2.info(TAG, "templateChangeInside 2" + getSupportFragmentManager().getFragments().size());
			showLoadingFragment();
			if (swipeDetectorView != null) {
				swipeDetectorView.setDisableSwipeToRight(true);
				swipeDetectorView.setDisableSwipeToUpOrDown(false);
			}
			if (ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
				ICoreManagerBase.getCore(IBasicFunctionCore.class).refreshSubChannel();
			}
			if (isLandscape) {
				ScreenOrientation.setPortrait(this);
			}
		} else {
			if (getChannelConfig().isPortraitOnly() && isLandscape) {
				ScreenOrientation.setPortrait(this);
			}
			showLiveVideoFragment();
			if (swipeDetectorView != null) {
				swipeDetectorView.setDisableSwipeToRight(false);
				swipeDetectorView.setDisableSwipeToUpOrDown(false);
			}
		}

		initTemplate(defaultTemplateId, true);
	}

	private void showLiveVideoFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.basic_live_video_component, createVideoComponent(), "basic_live_video_component");
		// commitAllowingStateLoss avoids an exception after state was saved, and
		// executePendingTransactions applies the replacement right away, before initTemplate runs.
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void showLoadingFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Uses the same container and tag as the video fragment, so each replaces the other.
		transaction.replace(R.id.basic_live_video_component, LoadingComponent.createInstance(), "basic_live_video_component");
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	protected Component createVideoComponent() {
		// A CraneTemplate config gets MediaCraneVideoViewFragment; every other config uses the
		// base video component.
		if (CraneTemplate.class.equals(getChannelConfig().getClass())) {
			return new MediaCraneVideoViewFragment();
		} else {
			return super.createVideoComponent();
		}
	}

	@CoreEvent(value = IProfileBasicClient.class)
	public void showVRMotionWithTouchWrapper() {
		// Swiping is re-enabled only while the camera is closed and the config allows swiping.
		if (swipeDetectorView != null && !getChannelConfig().isSwipeDisabled()) {
			boolean isCamera = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened();
			swipeDetectorView.setEnable(!isCamera);
		}
	}

	@CoreEvent(value = IProfileBasicClient.class)
	public void notifyJoinVrLiveFailed() {
		// Nothing happens without a swipe view. Otherwise swiping is enabled again, and the
		// failure dialog appears only when no other dialog is showing.
		if (swipeDetectorView != null) {
			swipeDetectorView.setEnable(true);
			if (!getDialogHelper().isDialogShowing()) {
				showVrJoinFailedDialog(getString(R.string.str_vr_channel_join_failed));
			}
		}
	}

	@CoreEvent(value = IPlayTogetherClient.class)
	public void onPluginActivated() {
		// Registers the pay-one component for the business ids, then creates a separate instance
		// for the play-together container; the two instances are distinct.
		putPayOneComponent();
		IComponent component = createPayOneComponent();
		if(component != null){
			ICoreManagerBase.notifyClients(ILiveComponentClient.class, "onAddArComponent",R.id.play_together_component,component);
		}
	}

	@Override
	public void setVideoPlaybackState(boolean isPlaying, boolean byCamera) {
		super.setVideoPlaybackState(isPlaying, byCamera);

		// When playback starts or the camera is active, the elements are forced back on screen:
		// the dismissed flag is cleared, the layout is made visible and its offset is set to 0.
		if (isPlaying || byCamera) {
			ICoreManagerBase.getCore(ITouchCore.class).setDimissed(false);
			TouchInterceptRelativeLayout dimissLayout = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
			dimissLayout.setVisibility(View.VISIBLE);
			dimissLayout.setTranslationX(0);
		}
	}

	@CoreEvent(value = IMediaClient.class)
	public void onVideoMetaDataInfoUpdate(StreamInfo streamInfo, List<StreamInfo> streamInfoList) {
		// The static flag tracks whether the current stream's screenType is 1 and changes with
		// each metadata update.
		ActWebViewController.isDoubleScreen = (streamInfo.screenType == 1);
	}

	@Override
	protected boolean shouldHandleLianMaiInvite() {
		// LianMai invites are not handled while the config is a CraneTemplate.
		if (CraneTemplate.class.equals(getChannelConfig().getClass())) {
			return false;
		} else {
			return true;
		}
	}
}
