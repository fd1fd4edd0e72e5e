/*
 * Builds the mobile-live bottom button bar as a fragment, using a portrait or a landscape layout,
 * and sends every button tap, including the taps on the beauty bubble's entries, through one
 * onClick to popups, dialogs, other components and core services. The host flag, the camera facing
 * and the selected voice effect are read from the arguments, the intent and the saved state, so
 * they survive recreation. Methods marked CoreEvent react to core notifications (voice changer,
 * plug-in center, verify status, PC screen-cast link) by updating button visibility and shared
 * fields such as authStatus and screenCapUid. A shared Handler runs delayed tasks that hide hints
 * or reopen buttons, and onDestroy cancels several of them. Screen-capture mode is read from and
 * written to ChannelFlags, so the record switch shares that global state with every listener told
 * through onUpdateRecordUI.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.module.business.LiveBusinessViewBinder;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.basicfunction.LiveShareModule;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveButtonBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.MobileLiveAnchorAccentGiftComponnent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.voicechanger.MobileLiveVoiceChangerComponent;
import com.yy.mobile.ui.gift.GiftComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicFounctionComponent;
import com.yy.mobile.ui.onlinebusiness.core.IOLBusinessClient;
import com.yy.mobile.ui.plugincenter.PluginCenterComponent;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.utils.ActivityStateUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.voicechanger.IVoiceChangerCore;
import com.yy.mobile.ui.voicechanger.VoiceInfo;
import com.yy.mobile.ui.widget.bubblelayout.BubblePopup;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginInfo;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserInfoClient;
import com.garvato.core.user.IUserInfoCore;
import com.garvato.core.yyconnector.IYYConnectorClient;

/**
 * Implementing MobileLiveButtonBehavior lets the template drive the bar from outside: the beauty
 * icon state, the margins, the hint bubbles and the business button.
 */
public class MobileLiveAnchorBasicFunctionComponent extends Component implements View.OnClickListener,
        MobileLiveButtonBehavior {
    private static final String TAG = "MobileLiveAnchorBasicFunctionComponent";

    /**
     * The same key names an intent extra, read as the default in onCreate, and a saved-state
     * entry, which wins when present.
     */
    public static final String KEY_IS_CAMERA_FRONT = "is_camera_front";
    /**
     * Saved-state key for the selected VoiceInfo parcelable, written in onSaveInstanceState and
     * read back in onCreate and onViewStateRestored.
     */
    public static final String KEY_VOICE_CHANGER_EFFECT = "voice_changer_effect";
    public static final String KEY_FIRST_CLICK_SETTING_TIPS_FLAG = "first_click_setting_tips_flag";
    /**
     * Argument key filled by newInstance and read in onCreate.
     */
    public static final String KEY_IS_MOBILE_LIVE_HOST = "is_mobile_live_host";
    /**
     * Per-user preference that onCreateView writes false every time the view is built.
     */
    public static final String KEY_MOBILE_LIVE_ANCHOR_FIRST_PLAY = "is_mobile_live_anchor_first_play";
    /**
     * Written false whenever the settings button is tapped.
     */
    public static final String KEY_CHANGE_ORIENTATION_FIRST_NOTIFY = "is_change_orientation_founction_first_notify";
    public static final String KEY_FIRST_CLICK_SWITCH_CAMERA = "is_first_click_switch_camera";
    /**
     * Global flag that defaults to true; while it or the out-device flag is still true,
     * updateSettingNotify keeps the settings notice dot visible.
     */
    public static final String KEY_NOT_CLICK_FOR_DOUBLE_DEVICE = "IS_NOT_CLICK_FOR_DOUBLE_DEVICE";

    /**
     * Defaults to true, is overwritten in onCreate, and is written to outState so a recreated
     * fragment keeps it.
     */
    private boolean cameraFront = true;
    /**
     * True for the anchor; it selects accent gifts or the gift list, the anchor settings or
     * multi-mic settings, the share path, and whether the sound-effect button shows.
     */
    private boolean isHost = true;
    /**
     * Result of the last record-switch tap, where true means screen capture; it is derived from
     * ChannelFlags at tap time, not from its own last value.
     */
    private boolean recordState = true;
    /**
     * Gate for the record switch; false for 1500 ms after an accepted tap.
     */
    private boolean canClickRecord = true;
    /**
     * Gate for showAccentGift; false for 500 ms after an accepted call.
     */
    private boolean canClickGift = true;
    /**
     * Used only on the viewer share path through requestLiveShare, and detached and nulled in
     * onDestroy.
     */
    private LiveShareModule shareComponent;
    /**
     * Host share helper, released and nulled in onDestroy.
     */
    private MobileLiveShareComponent liveShareHelper;
    
    // 录屏或摄像头操作开关,防止快速点击连续发送
    private Runnable enableRecordClickTask = new Runnable() {
        
        @Override
        public void run() {
            // Posted 1500 ms after an accepted record-switch tap and removed in onDestroy, so the
            // gate reopens only while the fragment lives.
            canClickRecord = true;
        }
    };

    /**
     * Inflated in onCreateView; most methods look up child views through it, so they need that
     * method to have run first.
     */
    private YYRelativeLayout rootView;
    /**
     * setOffset casts this view's layout params to FrameLayout.LayoutParams before changing its
     * side margins.
     */
    private RelativeLayout basicFunctionLayout;
    /**
     * Visible only while the voice-changer core reports a voice effect in use; see onVoiceChange.
     */
    private ImageView voiceChangerView;
    /**
     * Bubble with four entries (beauty, face, label, voice changer), rebuilt on each view
     * creation; its entries share this class's onClick.
     */
    private BubblePopup beautyPopup;
    /**
     * Shows whether PluginCenterCore has pending plug-ins, refreshed on create, on tap and on
     * plug-in events.
     */
    private View interactionRedDot;
    private View interactionView;
    
    /**
     * Found in the activity on the first showMoreDoubleTips call and kept, so the stub is inflated
     * only once.
     */
    private ViewStub moreDoubleTipsStub;
    /**
     * Created lazily and reused, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private Runnable hideMoreDoubleTipsTask;
    
    /**
     * Replaced on each onQuickPlayEnd; hideGameTipsTask and onDestroy dismiss it.
     */
    private BubblePopup gameTipsPopup;

    /**
     * Putting isHost in the arguments bundle lets the framework hand it back when it recreates the
     * fragment.
     */
    public static MobileLiveAnchorBasicFunctionComponent newInstance(boolean isHost) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_MOBILE_LIVE_HOST, isHost);
        MobileLiveAnchorBasicFunctionComponent fragment = new MobileLiveAnchorBasicFunctionComponent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment.getArguments returns null when no bundle was set; the catch logs that and
        // leaves isHost at its default of true.
        try {
            isHost = getArguments().getBoolean(KEY_IS_MOBILE_LIVE_HOST);
        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }
        // The intent extra is the first source, with default true. Saved state then overrides it:
        // with an intent value of false and a saved value of true, cameraFront ends up true.
        cameraFront = getActivity().getIntent().getBooleanExtra(KEY_IS_CAMERA_FRONT, true);
        if (savedInstanceState != null) {
            cameraFront = savedInstanceState.getBoolean(KEY_IS_CAMERA_FRONT,
                    getActivity().getIntent().getBooleanExtra(KEY_IS_CAMERA_FRONT, true));
            // Puts the saved voice effect back into the shared core; when the bundle has no such
            // entry, null is passed.
            VoiceInfo voiceInfo = savedInstanceState.getParcelable(KEY_VOICE_CHANGER_EFFECT);
            ICoreManagerBase
                    .getCore(IVoiceChangerCore.class)
                    .setSelectedVoiceInfo(voiceInfo);
        }

        shareComponent = new LiveShareModule(getActivity());
        liveShareHelper = new MobileLiveShareComponent();
        
        // These two fields set the baseline for onConfigurationChanged, which decides in onDestroy
        // whether the voice statistic is sent and the selection cleared.
        orientationChanged = false;
        lastOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Applies the saved voice effect a second time, in the same way as onCreate.
        super.onViewStateRestored(savedInstanceState);
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onViewStateRestored");			
		}
        if (savedInstanceState != null) {
            VoiceInfo voiceInfo = savedInstanceState.getParcelable(KEY_VOICE_CHANGER_EFFECT);
            ICoreManagerBase
                    .getCore(IVoiceChangerCore.class)
                    .setSelectedVoiceInfo(voiceInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onSaveInstanceState");			
		}
        super.onSaveInstanceState(outState);

        // Saves the camera facing and the voice effect currently selected in the core.
        outState.putBoolean(KEY_IS_CAMERA_FRONT, cameraFront);
        outState.putParcelable(KEY_VOICE_CHANGER_EFFECT, ICoreManagerBase
                .getCore(IVoiceChangerCore.class)
                .getSelectedVoiceInfo());
    }

    /**
     * Exists only in the landscape layout and stays null in portrait, so later uses check for
     * null.
     */
    private ImageView pcConnectorView;

    /**
     * Landscape only, like pcConnectorView; its icon tracks GameCategoryCore's phone-camera-closed
     * flag.
     */
    private ImageView closePhoneCameraView;
    private ImageView recordSwitchView;
    /**
     * Its left coordinate places the more-double tips in showMoreDoubleTips.
     */
    private ImageView settingView;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Landscape adds the PC screen-cast buttons. The close-phone icon is set from
        // GameCategoryCore's flag and swapped again each time the button is tapped.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = (YYRelativeLayout) inflater.inflate(R.layout.component_anchor_basic_function_landscape, container, false);
            pcConnectorView = (ImageView) rootView.findViewById(R.id.iv_pc_connector);
            closePhoneCameraView = (ImageView)rootView.findViewById(R.id.iv_close_phone_camera);
            if(!ICoreManagerBase.getCore(GameCategoryCore.class).isPhoneCameraClosed()) {
                closePhoneCameraView.setImageResource(R.drawable.bg_anchor_close_phone_selector);
            }
            else {
                closePhoneCameraView.setImageResource(R.drawable.bg_anchor_open_phone_selector);
            }
            pcConnectorView.setOnClickListener(this);
            closePhoneCameraView.setOnClickListener(this);
            // Both landscape buttons show at once only if live has already started; otherwise
            // onScreenCapGetUid shows them later.
            if (CoreFactory.getCore(GameCategoryCore.class).isLiveStarted()) {
                pcConnectorView.setVisibility(View.VISIBLE);
                closePhoneCameraView.setVisibility(View.VISIBLE);
            }
        } else {
            rootView = (YYRelativeLayout) inflater.inflate(R.layout.component_anchor_basic_function, container, false);
        }
        rootView.findViewById(R.id.iv_share).setOnClickListener(this);
        interactionRedDot = rootView.findViewById(R.id.iv_interaction_red_dot);
        updateInteractionRedDot();
        interactionView = rootView.findViewById(R.id.iv_interaction);
        interactionView.setOnClickListener(this);
        // The interaction button is hidden when the live config type is LIANMAI_2st.
        if (((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.LIANMAI_2st) {
            interactionView.setVisibility(View.GONE);
        }
        // The beauty button shows only if the media core supports beauty, but its listener is
        // attached either way.
        rootView.findViewById(R.id.iv_switch_beauty).setVisibility(ICoreManagerBase.getMediaCore().isBeautySupported() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.iv_switch_beauty).setOnClickListener(this);
        recordSwitchView = (ImageView) rootView.findViewById(R.id.iv_record_switch);
        settingView = (ImageView) rootView.findViewById(R.id.iv_setting);
        settingView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_private_chat).setOnClickListener(this);
        voiceChangerView = (ImageView) rootView.findViewById(R.id.iv_use_voice_changer);
        // Sets the first visibility of the voice-changer icon; later updates come as core events.
        onVoiceChange();
        // For a viewer the gift and sound buttons are hidden and get no listener.
        if (!isHost) {
            rootView.findViewById(R.id.iv_gift_list).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_sound_effect).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_gift_list).setOnClickListener(this);
            rootView.findViewById(R.id.iv_sound_effect).setOnClickListener(this);
        }

        // The sound-effect button is also hidden once live has started, or when either the model
        // manager or the intent extra reports type 4.
        if (ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
            rootView.findViewById(R.id.iv_sound_effect).setVisibility(View.GONE);
        }
        if (MobileLiveModelManager.getInstance().getModelType() == 4
                || getActivity().getIntent().getIntExtra("mobile_live_type", 0) == 4) {
            rootView.findViewById(R.id.iv_sound_effect).setVisibility(View.GONE);
        }
        basicFunctionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_basic_founction);
        // One hint popup shared by showBeautyTips, showSettingTips, showShareTips and hideTips, so
        // only one hint shows at a time.
        tipsPopup = new VideoQualityTipsPopup(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mobile_live_layout_popup_view,
            null);
        // Each entry of the bubble gets this fragment as its listener, so its clicks reach the
        // popup branches of onClick.
        beautyPopup = new BubblePopup(getContext());
        beautyPopup.setBubbleContentView(contentView);
        contentView.findViewById(R.id.mobile_live_popup_beauty).setOnClickListener(this);
        contentView.findViewById(R.id.mobile_live_popup_face).setOnClickListener(this);
        contentView.findViewById(R.id.mobile_live_popup_label).setOnClickListener(this);
        contentView.findViewById(R.id.mobile_live_popup_voice_changer).setOnClickListener(this);
        // Runs after recordSwitchView has been assigned, because it sets that view's image.
        updateScreenCaptureUi();
        // In screen-capture mode any lianmai is closed and lianmai is then disabled.
        if (ChannelFlags.isScreenCaptureMode()) {
            Logger2.info("ScreenCaptureWork", "screenCaputre need close lianmai", new Object[0]);
            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).
                closeLianMai();
            ICoreManagerBase.getCore(ILianMaiCore.class).
                setLianMaiEnabled(false);
        }
        // Records that this user has now opened the anchor bar at least once.
        PreferenceUtil.forUser(LoginUtil.getUid()).putBoolean(KEY_MOBILE_LIVE_ANCHOR_FIRST_PLAY, false);
        updateSettingNotify();
        // In landscape the business button follows BusinessCore2 at once. In portrait, a layout
        // listener waits for a real icon position before it reports a margin.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ICoreManagerBase.getCore(BusinessCore2.class).isBusinessEnabled()) {
                setButtonVisible(true);
            } else {
                setButtonVisible(false);
            }
        } else {
            if (ICoreManagerBase.getCore(BusinessCore2.class).isBusinessEnabled()) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
        return rootView;
    }

    /**
     * The dot stays visible while either preference is true; both default to true. For example,
     * after a settings tap writes the first one false, the dot stays until the out-device one is
     * false too.
     */
    void updateSettingNotify() {
        if (PrefUtil.instance().getBoolean(KEY_NOT_CLICK_FOR_DOUBLE_DEVICE, true)
                || PrefUtil.instance().getBoolean("SETTING_POP_NOT_CLICK_OUT_DEVICE", true)) {
            rootView.findViewById(R.id.iv_new_setting_notify).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_new_setting_notify).setVisibility(View.GONE);
        }
    }

    /**
     * 屏幕录制时UI交互策略
     */
    private void updateScreenCaptureUi() {
        // The whole method does nothing outside screen-capture mode.
        if (ChannelFlags.isScreenCaptureMode()) {
            // 屏幕录制中
            if (isScreenCapturing()) {
                recordSwitchView.setImageResource(R.drawable.bg_anchor_camera_selector);
                if (!PrefUtil.instance().getBoolean("mobile_live_open_camera_tip", false)) {
                    showScreenCaptureTips(getResources().getString(R.string.screen_capture_open_camera_tip));
                    PrefUtil.instance().putBoolean("mobile_live_open_camera_tip", true);
                }
            } else { // 摄像头模式下
                recordSwitchView.setImageResource(R.drawable.bg_anchor_record_selector);
                if (!PrefUtil.instance().getBoolean("mobile_live_back_capture_tip", false)) {
                    showScreenCaptureTips(getResources().getString(R.string.screen_capture_back_to_capture_tip));
                    PrefUtil.instance().putBoolean("mobile_live_back_capture_tip", true);
                }
            }
            // Null check needed because the PC button exists only in the landscape layout.
            if (pcConnectorView != null) {
                pcConnectorView.setVisibility(View.GONE);
            }
            // While screen capture is active, interaction, the red dot, sound effect and beauty
            // are hidden. The record switch is shown and gets its listener only here.
            rootView.findViewById(R.id.iv_interaction).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_interaction_red_dot).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_sound_effect).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_switch_beauty).setVisibility(View.GONE);
            recordSwitchView.setVisibility(View.VISIBLE);
            recordSwitchView.setOnClickListener(this);
        }
    }

    @CoreEvent(coreClientClass = IVoiceChangerCore.class)
    public void onVoiceChange() {
        IVoiceChangerCore voiceChangerCore = ICoreManagerBase.getCore(IVoiceChangerCore.class);
        // The core is null-checked here, and voiceChangerView must already exist, so this runs
        // from onCreateView onward.
        if (voiceChangerCore != null) {
            voiceChangerView.setVisibility(voiceChangerCore.isUseVoiceChanger() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMoreDoubleTips() {
        // Made once and reused, so the removeCallbacks at the end cancels an earlier pending hide
        // and each call restarts the 5 s timer.
        if (hideMoreDoubleTipsTask == null) {
           hideMoreDoubleTipsTask = new Runnable() {
               
               @Override
               public void run() {
                   if (moreDoubleTipsStub != null) {
                       moreDoubleTipsStub.setVisibility(View.GONE);
                   }
               }
           };
        }
        // After inflation, ViewStub.setVisibility on the kept stub applies to the inflated view,
        // which is how the hide task and the settings tap still reach it.
        if (moreDoubleTipsStub == null && ActivityStateUtil.isValid(getActivity())) {
            moreDoubleTipsStub = (ViewStub)getActivity().findViewById(R.id.more_double_mobile_tips);
            final RelativeLayout stubLayout;
            if (moreDoubleTipsStub != null) {
                stubLayout = (RelativeLayout)moreDoubleTipsStub.inflate();
            } else {
                stubLayout = null;
            }
            if (stubLayout != null) {
                // Lines the tips up with settingView's left edge in its parent; a left of 600 px
                // gives a leftMargin of 600.
                int leftMargin = settingView.getLeft();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)stubLayout.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                stubLayout.setLayoutParams(layoutParams);
                // The tips are made visible in a later message, after the new layout params are
                // applied.
                stubLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stubLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // A call made while the tips are already showing just pushes the hide back to 5000 ms from
        // now.
        getHandler().removeCallbacks(hideMoreDoubleTipsTask);
        getHandler().postDelayed(hideMoreDoubleTipsTask, 5000);
    }
    
    /**
     * Each call dismisses a popup still showing from an earlier call, then builds a new one and
     * replaces the field, so hideGameTipsTask and onDestroy reach the one on screen.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onQuickPlayEnd() {
        // The game hint is anchored to the interaction button. If that view is missing, nothing is
        // shown and no hide is posted.
        View anchorView = rootView.findViewById(R.id.iv_interaction);
        if (anchorView != null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mobile_live_layout_popup_game_tips_view,
                    null);
            if (gameTipsPopup != null && gameTipsPopup.isShowing()) {
                gameTipsPopup.dismiss();
            }
            gameTipsPopup = new BubblePopup(getContext());
            gameTipsPopup.setBubbleContentView(contentView);
            gameTipsPopup.showBubble(anchorView);
            // The same runnable instance is posted each time, so onDestroy can cancel it by
            // reference.
            getHandler().postDelayed(hideGameTipsTask, 3000);
        }
    }

    /**
     * 显示录屏提示条
     */
    private void showScreenCaptureTips(String msgStr) {
        // 录屏提示
        if (screenCaptureTipsStub == null) {
            // The tips stub is found and inflated on the first call only; later calls reuse the
            // kept stub.
            screenCaptureTipsStub = (ViewStub) getActivity().findViewById(R.id.screen_capture_live_host_tips);
            if (screenCaptureTipsStub != null) {
                screenCaptureTipsStub.inflate();
            }
        }

        // The text view is looked up in the activity because the tips live in the activity layout,
        // outside rootView.
        if (getActivity() != null) {
            TextView tv = (TextView) getActivity().findViewById(R.id.tips1_text);
            if (tv != null) {
                tv.setText(msgStr);
            }
        }

        // Only a hidden stub is made visible. The text was already replaced above, so a hint that
        // is showing just changes its message.
        if (screenCaptureTipsStub != null
                && (screenCaptureTipsStub.getVisibility() == View.GONE || screenCaptureTipsStub.getVisibility() == View.INVISIBLE)) {
            screenCaptureTipsStub.setVisibility(View.VISIBLE);
        }
        // Each call restarts the 5000 ms hide timer.
        getHandler().removeCallbacks(hideScreenCapTipsTask);
        getHandler().postDelayed(hideScreenCapTipsTask, 5000);
    }

    private boolean isScreenCapturing() {
        return ChannelFlags.isScreenCapturing();
    }

    @Override
    public void setBeautySwitchOn(boolean on) {
        // Does nothing until the view has been built.
        if (rootView != null) {
            ((ImageView) rootView.findViewById(R.id.iv_switch_beauty))
                    .setImageResource(on ? R.drawable.mobile_live_switch_beauty_selector : R.drawable.mobile_live_switch_beauty_close_selector);
        }
    }

    @Override
    public void setOffset(boolean isLeft, int offset) {
        if (basicFunctionLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) basicFunctionLayout.getLayoutParams();
            if (isLeft) {
                layoutParams.leftMargin = offset;
            } else {
                layoutParams.rightMargin = offset;
            }
            basicFunctionLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getLeftMargin() {
        // Returns the sound-effect icon's x in the window, but only in portrait with a valid
        // activity; otherwise it returns -1. An icon at x 820 gives 820, landscape gives -1, and
        // the layout listener treats 0 or less as not ready.
        int[] xy = new int[2];
        View soundEffectView = rootView.findViewById(R.id.iv_sound_effect);
        soundEffectView.getLocationInWindow(xy);
        if (checkActivityValid() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return xy[0];
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        super.onDestroy();
        if (shareComponent != null) {
            shareComponent.detach();
            shareComponent = null;
        }
        if (liveShareHelper != null) {
            liveShareHelper.release();
            liveShareHelper = null;
        }
        // The listener may already have removed itself; removing it again here covers the case
        // where it never fired with a usable margin.
        if (rootView != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        // The voice statistic is sent and the selection cleared only if the orientation never
        // changed while this instance lived.
        if (!orientationChanged) {
            ICoreManagerBase
                    .getCore(IVoiceChangerCore.class).sendStatistic();
            ICoreManagerBase
                    .getCore(IVoiceChangerCore.class).setSelectedVoiceInfo(null);
        }
        // Pending handler tasks are cancelled so they do not touch views after destroy. The
        // game-tips hide is removed only while its popup still shows.
        getHandler().removeCallbacks(hideScreenCapTipsTask);
        getHandler().removeCallbacks(enableRecordClickTask);
        if (hideMoreDoubleTipsTask != null) {
            getHandler().removeCallbacks(hideMoreDoubleTipsTask);
        }
        if (gameTipsPopup != null && gameTipsPopup.isShowing()) {
            getHandler().removeCallbacks(hideGameTipsTask);
            gameTipsPopup.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the anchor's verify status. The answer arrives in onRequestVerifyStatus and
        // sets the authStatus that showAccentGift checks.
        ICoreManagerBase.getCore(IUserInfoCore.class)
                .requestVerifyStatus(ICoreManagerBase
                        .getCore(IMobileLiveCore.class).getLiveInfo().anchorUid);

        // The first image of the beauty icon comes from getMediaVideoOrientation; later changes
        // come through setBeautySwitchOn.
        if (ICoreManagerBase.getMediaCore().getMediaVideoOrientation()) {
            ((ImageView) rootView.findViewById(R.id.iv_switch_beauty))
                    .setImageResource(R.drawable.mobile_live_switch_beauty_selector);
        } else {
            ((ImageView) rootView.findViewById(R.id.iv_switch_beauty))
                    .setImageResource(R.drawable.mobile_live_switch_beauty_close_selector);
        }
        // The host binds the anchor business views to the given ids inside rootView, and a viewer
        // binds the audience pay button.
        if(isHost) {
            LiveBusinessViewBinder.bindAnchorBusinessViews("start_live_anchor", getActivity(),  R.id.iv_business_btn, R.id.iv_record_switch, R.id.iv_sound_effect,
                    R.id.iv_sound_effect, rootView);
        } else {
            LiveBusinessViewBinder.bindAudienceBusinessViews(getActivity(),  R.id.btn_pay_one, rootView);
        }
    }

    @Override
    public void onClick(View view) {
        // After opening the plug-in center, the red dot is read again from PluginCenterCore.
        if (view.getId() == R.id.iv_interaction) {
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51320", "0001");
            PluginCenterComponent.showPluginCenter(getActivity(), true, getTemplate());
            updateInteractionRedDot();
        } else if (view.getId() == R.id.iv_switch_beauty) {
            // The face entry is hidden for the DOUBLE config type, and the statistic is sent only
            // when it is shown. Nothing opens without a template.
            if (getTemplate() != null) {
                if(((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
                    beautyPopup.getContentView().findViewById(R.id.mobile_live_popup_face).setVisibility(View.GONE);
                } else {
                    beautyPopup.getContentView().findViewById(R.id.mobile_live_popup_face).setVisibility(View.VISIBLE);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51318", "0001");
                }
                beautyPopup.showBubble(view);
            }
        } else if (view.getId() == R.id.iv_setting) {
            // A settings tap first cancels and hides the more-double tips. The two preferences
            // written at the end are read by updateSettingNotify when the settings popup reports
            // its dismiss.
            if (hideMoreDoubleTipsTask != null) {
                getHandler().removeCallbacks(hideMoreDoubleTipsTask);
            }
            if (moreDoubleTipsStub != null) {
                moreDoubleTipsStub.setVisibility(View.GONE);
            }
            if (ChannelFlags.isScreenCapturing()) {//屏幕录制点击设置
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51312", "0022");
            }
            if (isHost) {
                showAnchorSettingPopup();
            } else {
                showMultiMicSettings();
            }
            PrefUtil.instance().putBoolean(MobileLiveAnchorBasicFunctionComponent
                    .KEY_CHANGE_ORIENTATION_FIRST_NOTIFY, false);
            PrefUtil.instance().putBoolean(KEY_NOT_CLICK_FOR_DOUBLE_DEVICE, false);
        } else if (view.getId() == R.id.iv_sound_effect) {
            if (isHost && getTemplate() != null) {
                IPopupComponent component = getTemplate()
                        .getPopupComponent(MobileLiveSoundEffectComponent.class);
                // Shows the popup only when its fragment is not already added, so a second tap
                // does not add it twice.
                if (component != null && !((Fragment) component).isAdded()) {
                    component.showPopup(null);
                }
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51308", "0007");

            }
        } else if (view.getId() == R.id.tv_private_chat) {
            // The static isChatDismissed flag is set before the chat is shown and is shared with
            // showPrivateChatFragment. The unread label below is hidden whether or not a chat
            // opened.
            if (getFragmentManager().findFragmentByTag("AbstractPrivateChatComponent") == null) {
                if (!AbstractPrivateChatComponent.isChatDismissed) {
                    AbstractPrivateChatComponent.isChatDismissed = true;
                    PrivateChatComponent component = PrivateChatComponent
                            .newInstance();
                    if (component != null) {
                        component.initData(
                                ICoreManagerBase
                                        .getCore(PrivateChatCore.class)
                                        .getLastMessage(),
                                ICoreManagerBase
                                        .getCore(IMobileLiveCore.class).getLiveInfo().anchorUid);
                        if (!component.isAdded()) {
                            component.show(getFragmentManager(), "PrivateChatComponent");
                        }
                    }
                }
            }
            rootView.findViewById(R.id.tv_private_chat_num).setVisibility(View.GONE);
            CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51302", "0007");

        } else if (view.getId() == R.id.iv_gift_list) {
            if (ChannelFlags.isScreenCapturing()) {//屏幕录制点击礼物流
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51312", "0024");
            }
            // The host opens accent gifts, which are gated on verify status, and a viewer opens
            // the normal gift list.
            if (isHost) {
                showAccentGift();
            } else {
                showGiftList();
            }
        } else if (view.getId() == R.id.iv_pc_connector) {
            togglePcConnection();
        } else if (view.getId() == R.id.iv_share) {
            if (ChannelFlags.isScreenCapturing()) {//屏幕录制点击分享流
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51312", "0023");
            }
            // A viewer shares through LiveShareModule, and the host shares its program id through
            // liveShareHelper.
            if(!isHost) {
                requestLiveShare();
            } else {
                liveShareHelper.shareLive(getActivity(), ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().programId);
            }
        } else if (view.getId() == R.id.iv_record_switch) {// 录屏摄像头切换操作开关
            // Taps within 1500 ms of an accepted one are ignored: taps at 0 s and 1 s give one
            // switch, while a tap at 1.6 s gives a second switch.
            if (canClickRecord) {
                // Any capture tip that is showing is hidden right away and its pending hide is
                // cancelled.
                if (screenCaptureTipsStub != null) {
                    getHandler().removeCallbacks(hideScreenCapTipsTask);
                    screenCaptureTipsStub.setVisibility(View.GONE);
                }
                canClickRecord = false;
                getHandler().postDelayed(enableRecordClickTask, 1500);
                // recordState is taken from the current capture mode, so each tap switches to the
                // other mode. The global flag is updated before the UI and listeners so they read
                // the new mode.
                recordState = !isScreenCapturing();
                ChannelFlags.setScreenCapturing(recordState);
                updateScreenCaptureUi();
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onUpdateRecordUI", new Object[0]);

                // The flag and the UI have already switched before this point, even when the
                // template has no MobileLiveBehavior2.
                MobileLiveBehavior2 mobileLiveBehavior = getTemplate().getBehavior(MobileLiveBehavior2.class);
                if (mobileLiveBehavior != null) {
                    if (recordState) {
                        mobileLiveBehavior.switchToScreenCapture(true);
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51312", "0020");
                    } else {
                        mobileLiveBehavior.switchToCamera(true);
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51312", "0019");
                    }
                }
            }
        } else if (view.getId() == R.id.iv_close_phone_camera) {
            // Toggles GameCategoryCore's phone-camera-closed flag, swaps the icon and tells
            // connector clients the new closed value.
            if(!ICoreManagerBase.getCore(GameCategoryCore.class).isPhoneCameraClosed()){
                CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51310", "0006");
                ICoreManagerBase.getCore(GameCategoryCore.class).setPhoneCameraClosed(true);
                closePhoneCameraView.setImageResource(R.drawable.bg_anchor_open_phone_selector);
                ICoreManagerBase.notifyClients(IYYConnectorClient.class, "onClosePhoneCamera", true);
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51310", "0005");
                ICoreManagerBase.getCore(GameCategoryCore.class).setPhoneCameraClosed(false);
                closePhoneCameraView.setImageResource(R.drawable.bg_anchor_close_phone_selector);
                ICoreManagerBase.notifyClients(IYYConnectorClient.class, "onClosePhoneCamera", false);
            }
        } else if (view.getId() == R.id.mobile_live_popup_beauty) {
            Logger2.info(TAG, "mobile_live_popup_beauty clicked");
            CoreFactory.getCore(IHiidoStatisticCore.class).
                    sendEventStatistic(LoginUtil.getUid(),
                    "51314", "0002");
            // The extra statistic carrying the uid is sent only while beauty is open; the filter
            // sheet and the bubble dismiss do not depend on it.
            if (ICoreManagerBase
                    .getCore(IMobileLiveStickerCore.class).isBeautyOpen()) {
                Property property = new Property();
                property.putString("key1", String.valueOf(LoginUtil.getUid()));
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(),
                        "51307",
                        "0001", property);
            }
            if (checkActivityValid()) {
                MobileLiveFilterSelectComponent.newInstance().show(
                        getActivity().getSupportFragmentManager(),
                        MobileLiveFilterSelectComponent.class.getName());
            }
            beautyPopup.dismiss();
        } else if (view.getId() == R.id.mobile_live_popup_face) {
            Logger2.info(TAG, "mobile_live_popup_face clicked");
            CoreFactory.getCore(IHiidoStatisticCore.class).
                    sendEventStatistic(LoginUtil.getUid(),
                    "51314", "0003");
            // Stickers are refused with a toast in YY-assist or out-device configs. In those
            // configs the bubble also stays open, since it is dismissed only otherwise.
            if (checkActivityValid()) {
                if (((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).isYyAssist()) {
                    toast(R.string.mobile_live_double_mobile_mode_can_not_use_function, Toast.LENGTH_SHORT);
                } else if (((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).isOutDevice()) {
                    toast(R.string.mobile_live_out_device_mode_can_not_use_function, Toast.LENGTH_SHORT);
                } else {
                    NewMobileLiveStickerComponent.newInstance().show(
                            getActivity().getSupportFragmentManager(),
                            NewMobileLiveStickerComponent.class.getName());
                }
            }
            if(!((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).isAssistOrOutDevice()){
                beautyPopup.dismiss();
            }
        } else if (view.getId() == R.id.mobile_live_popup_label) {
            Logger2.info(TAG, "mobile_live_popup_label clicked");
            // Same rules as the face entry: toasts in assist or out-device configs, and the bubble
            // is dismissed only in other configs.
            if (checkActivityValid()) {
                if (((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).isYyAssist()) {
                    toast(R.string.mobile_live_double_mobile_mode_can_not_use_function, Toast.LENGTH_SHORT);
                } else if (((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).isOutDevice()) {
                    toast(R.string.mobile_live_out_device_mode_can_not_use_function, Toast.LENGTH_SHORT);
                } else {
                    MobileLiveStickerComponent.newInstance().show(
                            getActivity().getSupportFragmentManager(),
                            MobileLiveStickerComponent.class.getName());
                }
            }
            if(!((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).isAssistOrOutDevice()){
                beautyPopup.dismiss();
            }
        } else if (view.getId() == R.id.mobile_live_popup_voice_changer) {
            Logger2.info(TAG, "mobile_live_popup_voice_changer clicked");
            // The statistic and the voice-changer sheet need a valid activity, but the bubble is
            // dismissed in every case.
            if (checkActivityValid()) {
                Logger2.info(TAG, "mobile_live_popup_voice_changer newInstance");
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                        LoginUtil.getUid(),
                        "51318", "0002");
                MobileLiveVoiceChangerComponent.
                        newInstance().show(getActivity().getSupportFragmentManager(),
                        MobileLiveVoiceChangerComponent.class.getName());
            }
            beautyPopup.dismiss();
        }
    }

    /**
     * Package-private and built in onCreateView; the hint methods use it without a null check, so
     * they need the view to exist.
     */
    VideoQualityTipsPopup tipsPopup;
    /**
     * Cancelled and reposted by showScreenCaptureTips, cancelled by a record-switch tap and by
     * onDestroy.
     */
    private Runnable hideScreenCapTipsTask = new Runnable() {
        @Override
        public void run() {
            if (screenCaptureTipsStub != null) {
                screenCaptureTipsStub.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Null until showScreenCaptureTips first runs.
     */
    private ViewStub screenCaptureTipsStub;
    /**
     * Becomes true on a real orientation change and is not set back to false anywhere in this
     * class.
     */
    private boolean orientationChanged;
    private int lastOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.info(TAG, "onConfigurationChanged");
        if(lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            orientationChanged = true;
        }
    }

    @Override
    public void togglePcConnection() {
        // When not live, it releases the camera, opens the QR scanner with request code 101 and
        // the current orientation, and shows a long toast. When live, it asks for confirmation
        // before stopping the PC link.
        if(!ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
            CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51310", "0001");
            YYCamera.getInstance().releaseCamera2();
            LiveNavigationUtils.toQRcodeScan(getActivity(), 101, getActivity().getRequestedOrientation());
            toast("1分钟内未返回开播界面会结束直播", Toast.LENGTH_LONG);
        } else {
            getLinkDialogManager().showOkCancelDialog("确定退出pc投屏模式？", "确定", "取消", true,
                    new DialogLinkManager.OkCancelDialogListener() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51310", "0003");
                            // On OK, stopConnect is forced after 10 s unless
                            // onScreenCapStopConnect arrives first and removes it. If the core
                            // reports the stop after 3 s, the forced call never runs.
                            getHandler().postDelayed(disconnectPcTask, 10 * 1000);
                            ICoreManagerBase.getCore(GameCategoryCore.class).requestStopConnect();
                            // A screenCapUid of 0 means no uid has come from onScreenCapGetUid, so
                            // nothing is removed.
                            if (screenCapUid != 0) {
                                ICoreManagerBase.getChannelCore().removeScreenCapUid(screenCapUid);
                            }
                        }
                    });
        }
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showPrivateChatFragment(final long uid) {
        if (getTemplate() == null) {
            return;
        }
        if (!AbstractPrivateChatComponent.isChatDismissed) {
            AbstractPrivateChatComponent.isChatDismissed = true;

            PrivateChatComponent component;
            component = (PrivateChatComponent) getTemplate()
                    .getPopupComponent(PrivateChatComponent.class);
            if (!component.isAdded()) {
                component.initData(
                        ICoreManagerBase
                                .getCore(PrivateChatCore.class)
                                .getLastMessage(), uid);
                component.show(getFragmentManager(), "AbstractPrivateChatComponent");
            }
        }
    }

    public void requestLiveShare() {
        // Viewer share path; it does nothing after onDestroy has nulled shareComponent.
        if(shareComponent != null) {
            shareComponent.onRequestLiveShare();
        }
    }

    /**
     * Runs on every layout pass until the sound-effect icon has a positive x. It then turns the
     * business flag off, sends that margin once and unregisters itself. A first pass with x 0 is
     * skipped and a later pass with 820 sends 820.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int margin = getLeftMargin();
            if(margin > 0 && ICoreManagerBase.getCore(BusinessCore2.class).isBusinessEnabled()) {
                ICoreManagerBase.getCore(BusinessCore2.class).setBusinessEnabled(false);
                ICoreManagerBase.notifyClients(IOLBusinessClient.class, "onLeftMargin", margin);
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    @Override
    public void showBeautyTips() {
        if (!tipsPopup.isShowing()) {
            tipsPopup.showArrowDown(true);
            tipsPopup.setContent(getString(R.string.mobile_live_beauty_filter_tips));
            View parent = rootView.findViewById(R.id.iv_switch_beauty);
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int x = location[0] + DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 9);
            int y = location[1] - tipsPopup.getContentHeight() - DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 4);
            tipsPopup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsPopup.dismiss();
                }
            }, 3000);
        }
    }

    /**
     * Only the ordinals are stored, in authStatus. AUTHING has ordinal 0, the int default, so it
     * is the state until a verify response arrives.
     */
    enum CurrentAuthInfo {
        AUTHING,
        AUTH_SUCESS,
        NO_AUTH,
    }

    /**
     * Same placement as showBeautyTips, but anchored to the settings button and with a caller-given
     * duration in milliseconds.
     */
    @Override
    public void showSettingTips(String labelName, int showTime) {
        if (!tipsPopup.isShowing()) {
            tipsPopup.showArrowDown(true);
            tipsPopup.setContent(labelName);
            View parent = rootView.findViewById(R.id.iv_setting);
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int x = location[0] + DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 9);
            int y = location[1] - tipsPopup.getContentHeight() - DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 4);
            tipsPopup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsPopup.dismiss();
                }
            }, showTime);

            // Sent only when the hint was actually shown.
            CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51302", "0013");
        }
    }

    @Override
    public void hideTips() {
        if (tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }

    /**
     * Unlike showBeautyTips, this dismisses any current hint first, so the share hint always shows for 3
     * s.
     */
    @Override
    public void showShareTips() {
        tipsPopup.dismiss();
        tipsPopup.showArrowDown(true);
        tipsPopup.setContent("点击分享召唤更多朋友过来");
        // Anchored to the settings button, with the same 9 dp and 4 dp offsets as the other hints.
        View parent = rootView.findViewById(R.id.iv_setting);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0] + DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 9);
        int y = location[1] - tipsPopup.getContentHeight() - DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 4);
        tipsPopup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipsPopup.dismiss();
            }
        }, 3000);
        CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51302", "0021");
    }

    /**
     * Holds a CurrentAuthInfo ordinal; it starts at 0, which is AUTHING.
     */
    private int authStatus;

    @CoreEvent(coreClientClass = IUserInfoClient.class)
    public void onRequestVerifyStatus(int errorCode, long uid, int isAuth) {
        if (errorCode == 0) {
            if (isAuth == 0) {
                authStatus = CurrentAuthInfo.AUTH_SUCESS.ordinal();
            } else {
                authStatus = CurrentAuthInfo.NO_AUTH.ordinal();
            }
        }
    }

    public void showAnchorSettingPopup() {
        // The statistic below is sent even when the template or the popup component is missing.
        if (getTemplate() != null && getTemplate().getPopupComponent(MobileLiveAnchorSettingPopupComponent.class) != null) {
            getTemplate().getPopupComponent(MobileLiveAnchorSettingPopupComponent.class).showPopup(new Bundle());
        }
        CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesEventStatistic(LoginUtil.getUid(), "51302", "0005");
    }

    public void showMultiMicSettings() {
        // Opened only when the template and its multi-mic popup component exist.
        if (getTemplate() != null && getTemplate().getPopupComponent(MobileLiveMultiMicFounctionComponent.class) != null) {
            getTemplate().getPopupComponent(MobileLiveMultiMicFounctionComponent.class).showPopup(new Bundle());
        }
    }

    public void showAccentGift() {
        // A second call within 500 ms is ignored. The popup opens only when verified, and then the
        // gift unread count is reset and gift clients are told.
        if (canClickGift) {
            canClickGift = false;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickGift = true;
                }
            }, 500);
            if (authStatus == CurrentAuthInfo.AUTH_SUCESS.ordinal()) {
                IPopupComponent component = getTemplate()
                        .getPopupComponent(MobileLiveAnchorAccentGiftComponnent.class);
                if (component != null) {
                    component.showPopup(new Bundle());
                    ICoreManagerBase.getCore(GiftCore.class).resetUnreadCount();
                    ICoreManagerBase.notifyClients(IGiftClient.class,
                            "onLiveGiftOpen", new Object[0]);
                }
            } else if (authStatus == CurrentAuthInfo.AUTHING.ordinal()) {
                toast(getResources().getString(R.string.mobile_live_quert_author));
                ICoreManagerBase.getCore(IUserInfoCore.class)
                        .requestVerifyStatus(ICoreManagerBase
                                .getCore(IMobileLiveCore.class).getLiveInfo().anchorUid);
            } else {
                // Not verified: the dialog text depends on whether the logged-in uid is the
                // anchor's uid.
                if (LoginUtil.getUid() == ICoreManagerBase
                        .getCore(IMobileLiveCore.class).getLiveInfo().anchorUid) {
                    getLinkDialogManager().showOkDialog(getResources().getString(R.string.mobile_live_un_auth), true, false, null, false,
                            getResources().getString(R.string.mobile_live_un_auth_but_tips));
                } else {
                    getLinkDialogManager().showOkDialog(getResources().getString(R.string.mobile_live_un_author_tips), true, false, null, false,
                            getResources().getString(R.string.mobile_live_un_auth_but_tips));
                }
            }
        }
    }

    public void showGiftList() {
        // Reuses the fragment tagged GiftComponent if one exists, showing it if added and
        // otherwise adding it to live_gift. commitAllowingStateLoss avoids an exception after
        // state has been saved.
        GiftComponent component = (GiftComponent) getFragmentManager().findFragmentByTag("GiftComponent");
        if (component == null) {
            component = new GiftComponent();
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        if (component.isAdded()) {
            fragmentTransaction.show(component).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(R.id.live_gift, component, "GiftComponent").commitAllowingStateLoss();
        }
        component.setTemplate(getTemplate());
        component.setSendSource("");
        component.registerBackPressed();
    }

    @Override
    public void setButtonVisible(boolean isVisible) {
        // Does nothing until the view exists.
        if (rootView != null) {
            if(isVisible) {
                rootView.findViewById(R.id.iv_business_btn).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.iv_business_btn).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Set by onScreenCapGetUid; 0 means no PC capture uid has been received.
     */
    private long screenCapUid;

    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapStartRsp(int result) {
        Logger2.info(this, "onScreenCapStartRsp result : " + result);
        if(result == 0) {
            Logger2.info(this, "onScreenCapStartRsp success");
        } else {
            toast("当前二维码已经失效（错误码:" + result + ")", Toast.LENGTH_LONG);
        }
    }

    /**
     * Fallback posted 10 s after the user confirms leaving PC mode, and removed in
     * onScreenCapStopConnect.
     */
    private Runnable disconnectPcTask = new Runnable() {
        @Override
        public void run() {
            CoreFactory.getCore(GameCategoryCore.class).stopConnect();
        }
    };

    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapGetUid(long uid) {
        Logger2.info(this, "onScreenCapGetUid uid : " + uid);
        if (pcConnectorView != null) {
            pcConnectorView.setVisibility(View.VISIBLE);
        }
        if(closePhoneCameraView != null) {
            closePhoneCameraView.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.iv_sound_effect).setVisibility(View.GONE);
        screenCapUid = uid;
        ICoreManagerBase.getChannelCore().addScreenCapUid(uid);
    }

    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapStopConnect() {
        Logger2.info(this, "onScreenCapStopConnect");
        getHandler().removeCallbacks(disconnectPcTask);
        if (pcConnectorView != null) {
            pcConnectorView.setVisibility(View.GONE);
        }
        if (closePhoneCameraView != null) {
            closePhoneCameraView.setVisibility(View.GONE);
        }
        if(isHost) {
            rootView.findViewById(R.id.iv_sound_effect).setVisibility(View.VISIBLE);
        }
        ICoreManagerBase.getCore(ILianMaiCore.class).resumeLianMai();
        if (screenCapUid != 0) {
            ICoreManagerBase.getChannelCore().removeScreenCapUid(screenCapUid);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onSelfMode(boolean selfMode) {
        // In self mode the record switch is disabled and dimmed to 60% alpha; leaving it restores
        // full alpha and clicks.
        if (selfMode) {
            recordSwitchView.setEnabled(false);
            recordSwitchView.setAlpha(0.6f);
        } else {
            recordSwitchView.setAlpha(1.0f);
            recordSwitchView.setEnabled(true);
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onGetPlugs(PluginInfo info) {
        if (interactionRedDot != null) {
            if (ICoreManagerBase.getCore(PluginCenterCore.class).hasPendingPlugin()) {
                interactionRedDot.setVisibility(View.VISIBLE);
            } else {
                interactionRedDot.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void clickAllNewPlugin() {
        if (interactionRedDot != null) {
            interactionRedDot.setVisibility(View.GONE);
        }
    }

    private void updateInteractionRedDot() {
        // Null check because plug-in events can arrive before the view exists.
        if (interactionRedDot != null) {
            if (ICoreManagerBase.getCore(PluginCenterCore.class).hasPendingPlugin()) {
                interactionRedDot.setVisibility(View.VISIBLE);
            } else {
                interactionRedDot.setVisibility(View.GONE);
            }
        }
    }
    
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onMobileLiveAnchorSettingPopupComponentDismiss() {
        Logger2.info(TAG, "onMobileLiveAnchorSettingPopupComponentDismiss");
        updateSettingNotify();
    }

    private Runnable hideGameTipsTask = new Runnable() {
        @Override
        public void run() {
            // Dismisses only a popup that still shows, so an early dismiss or a newer popup is
            // left alone.
            if (gameTipsPopup != null && gameTipsPopup.isShowing()) {
                gameTipsPopup.dismiss();
            }
        }
    };
}
