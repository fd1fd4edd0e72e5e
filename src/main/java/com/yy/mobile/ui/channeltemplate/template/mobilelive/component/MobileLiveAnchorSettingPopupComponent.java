/*
 * Shows the broadcaster's settings as a full-width dialog pinned to the bottom of the screen. In
 * portrait, each control is a SettingItem placed on the pages of a ViewPager; in landscape, one
 * flat layout holds the controls directly. After the views are bound, refreshPanel runs a fixed
 * chain of checks against the media core's live config, PK state, cross-channel link-mic state and
 * room mode, and these checks enable, dim or remove controls. Core events and several clicks
 * re-run that chain whenever live state changes. The toggle handlers compare each checkbox with
 * the value the core already holds, so the sync methods can call setChecked without sending
 * requests again. Camera facing is kept in step across the activity intent, the saved instance
 * state and preferences.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.module.camera.CameraSwitchHelper;
import com.yy.live.module.camera.CameraHelperHolder;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveButtonBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting.MobileLiveSettingViewLevelConfig;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting.MobileLiveSettingPagerAdapter;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting.SettingItem;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.doubledevice.OpenLiveFilter;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveInvitePushCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.RedPacketCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.truelove.IQueryRoomIdCallBack;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.yyconnector.IYYConnectorClient;

import java.util.Map;

public class MobileLiveAnchorSettingPopupComponent extends BasePopupComponent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MobileLiveAnchorSettingPopupComponent";
    /**
     * Preference key for the one-time badge on the orientation button. It defaults to true and
     * refreshPanel sets it to false as soon as the badge is shown.
     */
    public static final String IS_CHANGE_ORIENTATION_NEW_NOTIFY = "is_change_orientation_founction_new_notify";
    /**
     * Used both as an intent extra and as a saved-state key. onCreate reads the intent first and
     * lets saved state override it.
     */
    public static final String IS_CAMERA_FRONT = "is_camera_front";
    /**
     * Root of whichever layout onCreateView inflated; both init methods look up their views under
     * it.
     */
    private View rootView;
    /**
     * Only assigned in portrait. In landscape it stays null, which is why onResume checks it.
     */
    private ViewPager settingPager;
    /**
     * The first of two page-indicator dots; the page listener in initPortraitViews swaps the
     * images of the two dots.
     */
    private ImageView pointOneImage;
    private ImageView pointTwoImage;
    /**
     * Created in onCreate, before any view exists, so both init paths and the event handlers can
     * add or remove items. onDestroy releases it and sets it to null.
     */
    private MobileLiveSettingPagerAdapter settingAdapter;
    private CheckBox lianMaiCheckBox;
    private CheckBox mirrorImageCheckBox;
    private CheckBox flashCheckBox;
    private Button forbidMessageButton;

    /**
     * Views for the double-phone and out-device features. Each red point stays visible until its
     * button has been clicked once, as recorded in the SETTING_POP_NOT_CLICK_* preferences.
     */
    private View doublePhoneLayout;
    private View outDeviceLayout;
    private YYButton doublePhoneButton;
    private YYButton outDeviceButton;
    private YYImageView doublePhoneRedPoint;
    private YYImageView outDeviceRedPoint;

    private Button bonusEntryButton;
    private Button yyConnectorButton;
    private Button changeOrientationButton;
    private Button hdButton;
    private View dualModeContainer;
    private Button dualModeButton;
    private Button switchCameraButton;
    private ImageView bonusNumImage;
    private ImageView orientationNewImage;

    /**
     * Starts as true and is overwritten by the asynchronous room query in onCreateView. Until that
     * callback arrives, the red-packet click behaves as if this is the anchor's own channel.
     */
    private boolean isOwnChannel = true;

    /**
     * Kept as a field so onLianMaiLiveStart and onLianMaiLiveStop can remove it from the adapter
     * and add it back.
     */
    private SettingItem yyConnectorItem;

    /**
     * Kept as a field so onChannelCurrentLoginRolers can add or remove it when the user's channel
     * permissions change.
     */
    SettingItem channelManageItem;

    /**
     * Time in milliseconds of the last link-mic toggle that was accepted. It starts at 0, so the
     * first toggle always passes the 2000 ms gate in onCheckedChanged.
     */
    private long lastLianMaiToggleTime = 0;

    /**
     * Read once in onCreate. Every double-phone and out-device branch checks it, and config
     * changes after creation are not picked up.
     */
    private boolean doubleDeviceEnabled = false;

    /**
     * Defaults to front. toggleCamera re-reads it from preferences before flipping it, so the
     * preference value wins over the intent or saved state.
     */
    private boolean isCameraFront = true;

    /**
     * Built only in portrait. updateDoublePhoneState removes them from the adapter when the
     * feature is off or out-device use is not allowed.
     */
    private SettingItem doublePhoneItem;
    private SettingItem outDeviceItem;

    /**
     * When run, asks GameCategoryCore to request the game list again.
     */
    private Runnable refreshGameStateTask = new Runnable() {
        @Override
        public void run() {
            CoreFactory.getCore(GameCategoryCore.class).requestGameList();
        }
    };

    /**
     * Preference keys that default to true, meaning the button has not been clicked yet. Each
     * click writes false, and the next refresh then hides the matching red point.
     */
    public static final String SETTING_POP_NOT_CLICK_DOUBLE_DEVICE = "SETTING_POP_NOT_CLICK_DOUBLE_DEVICE";
    public static final String SETTING_POP_NOT_CLICK_OUT_DEVICE = "SETTING_POP_NOT_CLICK_OUT_DEVICE";
    /**
     * Captured in onCreate and used to load drawables. updateMirrorImageState does nothing while
     * it is still null.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info("MobileLiveAnchorSettingPopupComponent", "onCreate");
        super.onCreate(savedInstanceState);
        context = getContext();

        // If neither the intent nor saved state holds the key, the camera is treated as
        // front-facing.
        isCameraFront = getActivity().getIntent().getBooleanExtra(IS_CAMERA_FRONT, true);
        //savedInstanceState may have newer state info than the intent
        if (savedInstanceState != null) {
            isCameraFront = savedInstanceState.getBoolean(IS_CAMERA_FRONT, getActivity().getIntent().getBooleanExtra(IS_CAMERA_FRONT, true));
        }

        // Sets a full-screen, untitled theme. onCreateDialog then shrinks the window to a bottom
        // strip.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        settingAdapter = new MobileLiveSettingPagerAdapter(getChildFragmentManager());
        // Read once here, so double-device availability is fixed for the life of this dialog.
        doubleDeviceEnabled = OpenLiveFilter.isConfigValid();
        // Initialises the trans-channel core before the view code queries isTransChannelActive and
        // isBasketballMode on it.
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).init();
    }


    /**
     * A single static Property shared by every instance. It is sent with the red-packet stat event
     * in onClick.
     */
    public static final Property redPacketProperty = new Property();

    /**
     * Chooses the layout from the current configuration: the landscape layout has no pager, the
     * portrait one pages SettingItems. refreshPanel must run after either init method, because it
     * writes to the views they bind.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info("MobileLiveAnchorSettingPopupComponent", "onCreateView");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//Landscape
            rootView = inflater.inflate(R.layout.mobile_live_anchor_setting_landscape, container, false);
            initLandscapeViews();
        } else {
            rootView = inflater.inflate(R.layout.mobile_live_anchor_settring1, container, false);
            initPortraitViews();
        }

        refreshPanel();

        // Answered asynchronously; the callback only updates isOwnChannel and logs the result.
        ICoreManagerBase.getCore(ITrueLoveCore.class).isLunMaiChannel(LoginUtil.getUid(), new IQueryRoomIdCallBack() {
            @Override
            public void onQueryRoomId(long uid, boolean success, boolean isMySelf, Map<String, String> extendInfo) {
                isOwnChannel = isMySelf;
                Logger2.info(this, "Living in Own Channel isMySelf =" + isOwnChannel);
            }
        });
        ICoreManagerBase.getCore(RedPacketCore.class).setEntryType(2);
        return rootView;
    }

    /**
     * Saves camera facing so that a recreated dialog picks it up in onCreate ahead of the intent
     * extra.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_CAMERA_FRONT, isCameraFront);
    }

    /**
     * Calls the base dismissal first, then broadcasts to IMobileLiveClient listeners that this
     * panel has closed.
     */
    @Override//android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onMobileLiveAnchorSettingPopupComponentDismiss");
    }

    /**
     * Builds one SettingItem per control, binds this class's fields to the views inside each item,
     * then adds the items in display order. Optional items are skipped when their condition fails.
     * The link-mic and mirror listeners are not attached here but in onViewCreated.
     */
    private void initPortraitViews() {
        settingPager = (ViewPager) rootView.findViewById(R.id.vp_mobile_live_setting);
        pointOneImage = (ImageView) rootView.findViewById(R.id.img_anchor_setting_point_1);
        pointTwoImage = (ImageView) rootView.findViewById(R.id.img_anchor_setting_point_2);
        settingPager.setAdapter(settingAdapter);
        SettingItem changeOrientationItem = new SettingItem(getContext(), R.layout.view_item_change_orientation, MobileLiveSettingViewLevelConfig.SETTING_VIEW_CHANGE_ORIENTATION);
        yyConnectorItem = new SettingItem(getContext(), R.layout.view_item_yyconnector, MobileLiveSettingViewLevelConfig.SETTING_VIEW_YY_CONNECTOR);
        SettingItem bonusEntryItem = new SettingItem(getContext(), R.layout.view_item_bonus_entry, MobileLiveSettingViewLevelConfig.SETTING_VIEW_RED_PACKET);
        SettingItem lianMaiItem = new SettingItem(getContext(), R.layout.view_item_lianmai, MobileLiveSettingViewLevelConfig.SETTING_VIEW_LIANMAI_SWITCH);
        SettingItem mirrorImageItem = new SettingItem(getContext(), R.layout.view_item_mirror_image, MobileLiveSettingViewLevelConfig.SETTING_VIEW_LIANMAI_SWITCH);
        SettingItem inviteItem = new SettingItem(getContext(), R.layout.view_item_invite, MobileLiveSettingViewLevelConfig.SETTING_VIEW_INVITE);
        SettingItem changeLiveQualityItem = new SettingItem(getContext(), R.layout.view_item_change_live_quality, MobileLiveSettingViewLevelConfig.SETTING_VIEW_CHANGE_LIVE_QUALITY);
        SettingItem flashItem = new SettingItem(getContext(), R.layout.view_item_switch_flash, MobileLiveSettingViewLevelConfig.SETTING_VIEW_FLASH_SWITCH);
        SettingItem privateChatItem = new SettingItem(getContext(), R.layout.view_item_private_chat, MobileLiveSettingViewLevelConfig.SETTING_VIEW_PRIVATE_CHAT);
        SettingItem forbidMessageItem = new SettingItem(getContext(), R.layout.view_item_forbid_message, MobileLiveSettingViewLevelConfig.SETTING_VIEW_FORBID_CHAT);
        channelManageItem = new SettingItem(getContext(), R.layout.view_item_channel_message, MobileLiveSettingViewLevelConfig.SETTING_VIEW_CHANNEL_MANAGE);
        SettingItem switchCameraItem = new SettingItem(getContext(), R.layout.view_item_more_switch_camera, MobileLiveSettingViewLevelConfig.SETTING_VIEW_SWITCH_CAMERA);
        SettingItem dualModeItem = new SettingItem(getContext(), R.layout.view_item_more_dual_mode, MobileLiveSettingViewLevelConfig.SETTING_VIEW_DUAL_MODE);

        // These two items are always built here. updateDoublePhoneState later removes them from
        // the adapter if the feature is disabled.
        doublePhoneItem = new SettingItem(getContext(), R.layout.view_item_double_phone, MobileLiveSettingViewLevelConfig.SETTING_DOUBLE_PHONE);
        outDeviceItem = new SettingItem(getContext(), R.layout.view_item_out_device, MobileLiveSettingViewLevelConfig.SETTING_OUT_DEVICE);

        doublePhoneButton = doublePhoneItem.view.findViewById(R.id.double_phone_button);
        doublePhoneRedPoint = doublePhoneItem.view.findViewById(R.id.red_point_for_double_phone);
        doublePhoneLayout = doublePhoneItem.view.findViewById(R.id.double_phone_layout);
        doublePhoneButton.setOnClickListener(this);
        outDeviceButton = outDeviceItem.view.findViewById(R.id.out_device_button);
        outDeviceRedPoint = outDeviceItem.view.findViewById(R.id.red_point_for_out_device);
        outDeviceLayout = outDeviceItem.view.findViewById(R.id.out_device_layout);
        outDeviceButton.setOnClickListener(this);


        lianMaiCheckBox = (CheckBox) lianMaiItem.view.findViewById(R.id.rl_switch_lianmai);
        mirrorImageCheckBox = (CheckBox) mirrorImageItem.view.findViewById(R.id.rl_switch_mirror_image);
        flashCheckBox = (CheckBox) flashItem.view.findViewById(R.id.rl_switch_flash);
        forbidMessageButton = (Button) forbidMessageItem.view.findViewById(R.id.rl_switch_forbid_message);
        hdButton = (Button) changeLiveQualityItem.view.findViewById(R.id.rl_switch_hd);
        switchCameraButton = (Button) switchCameraItem.view.findViewById(R.id.rl_btn_switch_camera);
        dualModeButton = (Button) dualModeItem.view.findViewById(R.id.rl_btn_dual_mode);
        bonusEntryButton = (Button) bonusEntryItem.view.findViewById(R.id.rl_bonus_entry);
        changeOrientationButton = (Button) changeOrientationItem.view.findViewById(R.id.bt_change_orientation);
        orientationNewImage = (ImageView) changeOrientationItem.view.findViewById(R.id.iv_orientation_new);
        bonusNumImage = (ImageView) bonusEntryItem.view.findViewById(R.id.tv_bonus_num);

        flashCheckBox.setOnCheckedChangeListener(this);
        changeOrientationButton.setOnClickListener(MobileLiveAnchorSettingPopupComponent.this);
        bonusEntryButton.setOnClickListener(MobileLiveAnchorSettingPopupComponent.this);
        forbidMessageButton.setOnClickListener(MobileLiveAnchorSettingPopupComponent.this);
        hdButton.setOnClickListener(MobileLiveAnchorSettingPopupComponent.this);
        switchCameraButton.setOnClickListener(MobileLiveAnchorSettingPopupComponent.this);
        dualModeButton.setOnClickListener(MobileLiveAnchorSettingPopupComponent.this);

        yyConnectorButton = (Button) yyConnectorItem.view.findViewById(R.id.bt_setting_yyconnector);
        yyConnectorButton.setOnClickListener(this);

        inviteItem.view.findViewById(R.id.rl_switch_invite).setOnClickListener(this);
        privateChatItem.view.findViewById(R.id.bt_private_chat).setOnClickListener(this);
        channelManageItem.view.findViewById(R.id.bt_channel_manage).setOnClickListener(this);

        // If the orientation cannot be changed now, the button is disabled and dimmed to 0.6 alpha
        // instead of being removed.
        if (!canChangeOrientation()) {
            changeOrientationButton.setEnabled(false);
            changeOrientationButton.setAlpha(0.6f);
        }

        // The order of these addItem calls is the order in which the controls appear across the
        // pager's pages.
        settingAdapter.addItem(changeOrientationItem);
        settingAdapter.addItem(bonusEntryItem);
        settingAdapter.addItem(switchCameraItem);
        // The dual-camera item is added only when the media core reports support for two cameras.
        if (((LiveMediaCoreApi)ICoreManagerBase.getMediaCore()).isDoubleCameraSupported()) {
            settingAdapter.addItem(dualModeItem);
        }
        if (isLianMaiEnabled())
            settingAdapter.addItem(lianMaiItem);
        settingAdapter.addItem(mirrorImageItem);
        settingAdapter.addItem(inviteItem);
        if (!isLimitedLiveMode())
            settingAdapter.addItem(changeLiveQualityItem);
        settingAdapter.addItem(flashItem);
        settingAdapter.addItem(privateChatItem);
        if (isChannelManageVisible()) {
            settingAdapter.addItem(channelManageItem);
        }
        settingAdapter.addItem(forbidMessageItem);
        if (isYYConnectorVisible()) {
            settingAdapter.addItem(yyConnectorItem);
        }
        settingAdapter.addItem(doublePhoneItem);
        settingAdapter.addItem(outDeviceItem);

        // Used only to drive the indicator dots. Only positions 0 and 1 change the images, so a
        // third page would leave the dots showing page 1.
        settingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                 @Override
                                                 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                     if (!Logger2.isLogLevelAboveDebug()) {
                                                         Logger2.debug(this, "onPageScrolled : " + position + "," + positionOffset + " " + positionOffsetPixels);
                                                     }
                                                 }

                                                 @Override
                                                 public void onPageSelected(int position) {
                                                     if (!Logger2.isLogLevelAboveDebug()) {
                                                         Logger2.debug(this, "onPageSelected : " + position);
                                                     }
                                                     if (position == 0) {
                                                         pointOneImage.setImageResource(R.drawable.anchor_setting_selected);
                                                         pointTwoImage.setImageResource(R.drawable.anchor_setting_unselected);
                                                     } else if (position == 1) {
                                                         pointOneImage.setImageResource(R.drawable.anchor_setting_unselected);
                                                         pointTwoImage.setImageResource(R.drawable.anchor_setting_selected);
                                                     }
                                                 }

                                                 @Override
                                                 public void onPageScrollStateChanged(int state) {
                                                     if (!Logger2.isLogLevelAboveDebug()) {
                                                         Logger2.debug(this, "onPageScrollStateChanged : " + state);
                                                     }
                                                 }
                                             }

        );
        // The second dot is shown only when the adapter reports more than one page.
        if (settingAdapter.getCount() > 1) {
            pointTwoImage.setVisibility(View.VISIBLE);
        } else {
            pointTwoImage.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the user is in a channel and holds at least one of the two live-room
     * permissions. onChannelCurrentLoginRolers repeats this test.
     */
    private boolean isChannelManageVisible() {
        return (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel)
                && ( (ICoreManagerBase.getCore(IChannelLinkCore.class).isLiveRoomSettingAllowed())
                || (ICoreManagerBase.getCore(IChannelLinkCore.class).isCancelLiveRoomAllowed()));
    }

    /**
     * Needs screen capture enabled, a live config that is not audio-only, and the intent extra
     * mobile_live_type equal to 1. When the extra is absent it defaults to 0, so the connector
     * stays hidden.
     */
    private boolean isYYConnectorVisible() {
        return ICoreManagerBase.getCore(GameCategoryCore.class).isScreenCapEnabled()
                && (!ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig().isAudioOnly())
                && ((getActivity().getIntent().getIntExtra("mobile_live_type", 0) == 1) );
    }

    /**
     * Acts only when ChannelFlags.getSecondFlag is set: it forces link-mic off and mirror on, and
     * dims and locks the other controls. It is called from onViewCreated after the listeners are
     * attached, so these setChecked calls pass through onCheckedChanged, which acts only on a
     * mismatch with the core's value.
     */
    public void disableControlsInPk() {
        if (ChannelFlags.getSecondFlag()) {
            lianMaiCheckBox.setChecked(false);
            lianMaiCheckBox.setClickable(false);
            lianMaiCheckBox.setAlpha(0.6f);
            mirrorImageCheckBox.setChecked(true);
            flashCheckBox.setAlpha(0.6f);
            flashCheckBox.setClickable(false);
            hdButton.setAlpha(0.6f);
            hdButton.setClickable(false);
            changeOrientationButton.setClickable(false);
            changeOrientationButton.setAlpha(0.6f);

            yyConnectorButton.setAlpha(0.6f);
            yyConnectorButton.setClickable(false);

            // The double-device buttons exist only when the feature was enabled in onCreate; the
            // out-device button is touched only when it is also allowed.
            if (doubleDeviceEnabled) {
                doublePhoneButton.setAlpha(0.6f);
                doublePhoneButton.setClickable(false);
                if (OpenLiveFilter.isAllowOutDevice()) {
                    outDeviceButton.setAlpha(0.6f);
                    outDeviceButton.setClickable(false);
                }
            }
        }
    }

    /**
     * Re-applies every state-dependent restriction. Order matters: updateDoublePhoneState can
     * re-enable the link-mic checkbox and connector button when the room mode is 3, and the checks
     * after it only disable controls. Moving it later would let it undo the PK, cross-channel,
     * isAr and basketball restrictions.
     */
    private void refreshPanel() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            changeOrientationButton.setText("竖屏");
        }
        // Shows the orientation badge only for version names starting with "6.2", and at most
        // once, because the preference is cleared right after the badge is made visible.
        if (VersionUtil.getVersionInfo(getActivity()).getVersionName().startsWith("6.2")) {
            if (PrefUtil.getInstance().getBoolean(IS_CHANGE_ORIENTATION_NEW_NOTIFY, true)){
                orientationNewImage.setVisibility(View.VISIBLE);
                PrefUtil.getInstance().putBoolean(IS_CHANGE_ORIENTATION_NEW_NOTIFY, false);
            }
        }

        disableControlsForDouble();

        updateDoublePhoneState();

        disableControlsForPk();

        disableLianMaiForAcross();

        disableLianMaiWhenLocked();

        disableMirrorForBasketball();
    }

    /**
     * When the live config reports isAr, the connector, link-mic and both double-device buttons
     * are disabled. The compound drawables are swapped for their invalid versions.
     */
    private void disableLianMaiWhenLocked() {
        if(((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isAr()){
            yyConnectorButton.setEnabled(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_connector_invalid);
            // setCompoundDrawables draws a drawable using its own bounds, so the bounds must be
            // set to its minimum size first or the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            yyConnectorButton.setCompoundDrawables(null, drawable, null, null);
            lianMaiCheckBox.setEnabled(false);
            Drawable lianMaiDrawable = context.getResources().getDrawable(R.drawable.ico_linkm_invalid);
            lianMaiDrawable.setBounds(0, 0, lianMaiDrawable.getMinimumWidth(), lianMaiDrawable.getMinimumHeight());
            lianMaiCheckBox.setCompoundDrawables(null, lianMaiDrawable, null, null);

            //双手机
            outDeviceButton.setEnabled(false);
            outDeviceButton.setAlpha(0.5f);
            doublePhoneButton.setEnabled(false);
            doublePhoneButton.setAlpha(0.5f);
        }
    }

    /**
     * Applies to an ACROSS live type or an active trans-channel link, and disables link-mic, the
     * connector and the double-device buttons. initLandscapeViews, onQueryTransLianMaiAuth and
     * refreshPanel all call it.
     */
    private void disableLianMaiForAcross() {
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.ACROSS
                || (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelActive())) {
            lianMaiCheckBox.setEnabled(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_linkm_invalid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lianMaiCheckBox.setCompoundDrawables(null, drawable, null, null);
            yyConnectorButton.setEnabled(false);
            Drawable connectorDrawable = context.getResources().getDrawable(R.drawable.ico_connector_invalid);
            connectorDrawable.setBounds(0, 0, connectorDrawable.getMinimumWidth(), connectorDrawable.getMinimumHeight());
            yyConnectorButton.setCompoundDrawables(null, connectorDrawable, null, null);
            //双手机
            disableDoublePhoneButtons();
        }
    }

    /**
     * Only in an across live config that is also in basketball mode: camera switching and the
     * mirror toggle are locked. updateMirrorImageState separately forces mirror on for basketball
     * mode.
     */
    private void disableMirrorForBasketball() {
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isAcross()
                && ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isBasketballMode()) {
            switchCameraButton.setAlpha(0.6f);
            switchCameraButton.setEnabled(false);
            mirrorImageCheckBox.setEnabled(false);
            Logger2.info(TAG, "initHappyBasketballUI set enable false");
        }
    }

    /**
     * Sets each control from the room mode when the live type is YY_ASSIST, OUT_DEVICE or SINGLE.
     * With mode 1, link-mic and the connector are disabled, the out-device button is dimmed, and
     * the double-phone button stays enabled. Mode 2 dims the double-phone button instead. Mode 3
     * enables link-mic and the connector and leaves both double-device buttons enabled. Any other
     * live type disables both buttons.
     */
    private void updateDoublePhoneState() {
        if (doubleDeviceEnabled) {
            LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
            if (liveConfig.type == LiveConfig.Type.YY_ASSIST
                    || liveConfig.type == LiveConfig.Type.OUT_DEVICE
                    || liveConfig.type == LiveConfig.Type.SINGLE) {
                int roomMode = ICoreManagerBase.getCore(StatsApi.class).getRoomMode();

                // Only room mode 3 enables the link-mic checkbox; every other mode shows the
                // invalid icon.
                if (roomMode != 3) {
                    //DisableLianmai
                    lianMaiCheckBox.setEnabled(false);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ico_linkm_invalid);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    lianMaiCheckBox.setCompoundDrawables(null, drawable, null, null);
                } else {
                    //EnableLianmai
                    lianMaiCheckBox.setEnabled(true);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.lianmai_selector);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    lianMaiCheckBox.setCompoundDrawables(null, drawable, null, null);
                }

                outDeviceButton.setEnabled(roomMode != 1);
                outDeviceButton.setAlpha(roomMode == 1 ? 0.6f : 1.0f);

                // The red point is updated only while its button is enabled, and it shows only if
                // the button has never been clicked.
                if (roomMode != 1) {
                    outDeviceRedPoint.setVisibility(PrefUtil.getInstance().getBoolean(SETTING_POP_NOT_CLICK_OUT_DEVICE, true) ? View.VISIBLE : View.GONE);
                }

                doublePhoneButton.setEnabled(roomMode != 2);
                doublePhoneButton.setAlpha(roomMode == 2 ? 0.6f : 1.0f);

                if (roomMode != 2) {
                    doublePhoneRedPoint.setVisibility(PrefUtil.getInstance().getBoolean(SETTING_POP_NOT_CLICK_DOUBLE_DEVICE, true) ? View.VISIBLE : View.INVISIBLE);
                }
                yyConnectorButton.setEnabled(roomMode == 3);
                yyConnectorButton.setAlpha(roomMode == 3 ? 1.0f : 0.6f);
            } else {
                disableDoublePhoneButtons();
            }
            // This check is outside the live-type test, so the out-device item is dropped whenever
            // out-device use is not allowed.
            if (!OpenLiveFilter.isAllowOutDevice()) {
                outDeviceLayout.setVisibility(View.GONE);
                outDeviceButton.setVisibility(View.GONE);
                outDeviceRedPoint.setVisibility(View.GONE);
                settingAdapter.removeItem(outDeviceItem);
            }
        } else {
            doublePhoneLayout.setVisibility(View.GONE);
            doublePhoneButton.setVisibility(View.GONE);
            doublePhoneRedPoint.setVisibility(View.GONE);
            outDeviceLayout.setVisibility(View.GONE);
            outDeviceButton.setVisibility(View.GONE);
            outDeviceRedPoint.setVisibility(View.GONE);
            settingAdapter.removeItem(doublePhoneItem);
            settingAdapter.removeItem(outDeviceItem);
        }

    }

    /**
     * Runs during an active PK or on an ACROSS live type. It disables link-mic, the connector,
     * orientation change and quality, and also the double-device buttons.
     */
    private void disableControlsForPk() {
        if (ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress()
                || ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.ACROSS) {
            lianMaiCheckBox.setEnabled(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_linkm_invalid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lianMaiCheckBox.setCompoundDrawables(null, drawable, null, null);
            yyConnectorButton.setEnabled(false);
            Drawable connectorDrawable = context.getResources().getDrawable(R.drawable.ico_connector_invalid);
            connectorDrawable.setBounds(0, 0, connectorDrawable.getMinimumWidth(), connectorDrawable.getMinimumHeight());
            yyConnectorButton.setCompoundDrawables(null, connectorDrawable, null, null);
            changeOrientationButton.setEnabled(false);
            changeOrientationButton.setAlpha(0.6f);
            Drawable disableHdDrawable = context.getResources().getDrawable(R.drawable.kaibo_btn_hd_pre);
            disableHdDrawable.setBounds(0, 0,
                    disableHdDrawable.getMinimumWidth(), disableHdDrawable.getMinimumHeight());
            hdButton.setCompoundDrawables(null, disableHdDrawable, null, null);
            hdButton.setEnabled(false);
            //双手机
            disableDoublePhoneButtons();
        }
    }


    /**
     * The DOUBLE live type blocks only link-mic and the connector.
     */
    private void disableControlsForDouble() {
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
            lianMaiCheckBox.setEnabled(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_linkm_invalid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lianMaiCheckBox.setCompoundDrawables(null, drawable, null, null);
            yyConnectorButton.setEnabled(false);
            Drawable connectorDrawable = context.getResources().getDrawable(R.drawable.ico_connector_invalid);
            connectorDrawable.setBounds(0, 0, connectorDrawable.getMinimumWidth(), connectorDrawable.getMinimumHeight());
            yyConnectorButton.setCompoundDrawables(null, connectorDrawable, null, null);
        }
    }

    /**
     * All four must hold: no active trans-channel link, model type 1 or 2, game live not started,
     * and a live config that is not audio-only.
     */
    private boolean canChangeOrientation() {
        return !ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelActive() &&
                (MobileLiveModelManager.getInstance().getModelType() == 1
                        || MobileLiveModelManager.getInstance().getModelType() == 2)
                        && !CoreFactory.getCore(GameCategoryCore.class).isLiveStarted()
                        && !ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig().isAudioOnly();
    }

    /**
     * Binds the flat landscape layout. Here unavailable controls are hidden with setVisibility
     * rather than removed from an adapter, and the double-device fields are bound from the root
     * view rather than from SettingItems.
     */
    private void initLandscapeViews() {
        changeOrientationButton = (Button) rootView.findViewById(R.id.bt_change_orientation);
        changeOrientationButton.setOnClickListener(this);
        if (!canChangeOrientation()) {
            changeOrientationButton.setEnabled(false);
        }
        rootView.findViewById(R.id.out_device_button).setOnClickListener(this);
        bonusEntryButton = (Button) rootView.findViewById(R.id.rl_bonus_entry);
        bonusNumImage = (ImageView) rootView.findViewById(R.id.tv_bonus_num);
        bonusEntryButton.setOnClickListener(this);
        lianMaiCheckBox = (CheckBox) rootView.findViewById(R.id.rl_switch_lianmai);

        mirrorImageCheckBox = (CheckBox) rootView.findViewById(R.id.rl_switch_mirror_image);
        // Draws the mirror state before onViewCreated attaches its listener.
        updateMirrorImageState();

        if (!isLianMaiEnabled()) {
            lianMaiCheckBox.setVisibility(View.GONE);
        }

        switchCameraButton = (Button) rootView.findViewById(R.id.rl_btn_switch_camera);
        dualModeContainer = rootView.findViewById(R.id.rl_btn_dual_mode_container);
        dualModeButton = (Button) rootView.findViewById(R.id.rl_btn_dual_mode);
        dualModeButton.setOnClickListener(this);


        // The dual-camera container is shown only when the hardware supports two cameras and
        // isDualModeAvailable holds.
        if (((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isDoubleCameraSupported() && isDualModeAvailable()) {
            dualModeContainer.setVisibility(View.VISIBLE);
        } else {
            dualModeContainer.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.rl_btn_switch_camera).setOnClickListener(this);
        rootView.findViewById(R.id.rl_switch_invite).setOnClickListener(this);
        hdButton = (Button) rootView.findViewById(R.id.rl_switch_hd);
        hdButton.setOnClickListener(this);
        if (isLimitedLiveMode()) {
            hdButton.setVisibility(View.GONE);
        }

        flashCheckBox = (CheckBox) rootView.findViewById(R.id.rl_switch_flash);
        flashCheckBox.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.bt_private_chat).setOnClickListener(this);

        forbidMessageButton = (Button) rootView.findViewById(R.id.rl_switch_forbid_message);
        forbidMessageButton.setOnClickListener(this);
        rootView.findViewById(R.id.bt_channel_manage).setOnClickListener(this);
        if (isChannelManageVisible()) {
            rootView.findViewById(R.id.bt_channel_manage).setVisibility(View.VISIBLE);
        }
        orientationNewImage = (ImageView) rootView.findViewById(R.id.iv_orientation_new);

        yyConnectorButton = (Button) rootView.findViewById(R.id.bt_setting_yyconnector);
        yyConnectorButton.setOnClickListener(this);
        // The connector is also hidden once game live has started, a condition the portrait path
        // does not check here.
        if (!isYYConnectorVisible() || CoreFactory.getCore(GameCategoryCore.class).isLiveStarted()) {
            yyConnectorButton.setVisibility(View.GONE);
        }

        doublePhoneButton = rootView.findViewById(R.id.double_phone_button);
        doublePhoneRedPoint = rootView.findViewById(R.id.red_point_for_double_phone);
        doublePhoneLayout = rootView.findViewById(R.id.double_phone_layout);
        doublePhoneButton.setOnClickListener(this);
        outDeviceButton = rootView.findViewById(R.id.out_device_button);
        outDeviceRedPoint = rootView.findViewById(R.id.red_point_for_out_device);
        outDeviceLayout = rootView.findViewById(R.id.out_device_layout);
        outDeviceButton.setOnClickListener(this);
        disableLianMaiForAcross();
    }

    /**
     * True only with no active trans-channel link and a live type of SINGLE or DOUBLE, so the
     * button can both enter and leave dual mode.
     */
    private boolean isDualModeAvailable() {
        return !ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelActive()
                && (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.SINGLE
                || ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE);
    }

    /**
     * Reads camera facing from YYCamera when hardware encoding is on and from the media core
     * otherwise. For example, a front camera in SINGLE mode gives false, while a front camera in
     * DOUBLE mode, or any rear camera, gives true.
     */
    private boolean isFlashEnabled() {
        boolean isCameraFront = false;
        if(ICoreManagerBase.getMediaCore().isHardwareEncoding()) {
            isCameraFront = YYCamera.getInstance().isCameraFront2();
        } else {
            isCameraFront = ICoreManagerBase.getMediaCore().isFrontCamera();
        }
        boolean isDual = ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE;
        return !isCameraFront || isDual;
    }

    /**
     * Listeners are attached only after the views exist. The link-mic listener is skipped once
     * game live has started, so toggles then reach no handler. syncLianMaiSwitch runs after the
     * attach; its setChecked re-enters onCheckedChanged with a value equal to the core's, so
     * nothing is sent.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!CoreFactory.getCore(GameCategoryCore.class).isLiveStarted()) {
            lianMaiCheckBox.setOnCheckedChangeListener(this);
        }
        syncLianMaiSwitch();

        mirrorImageCheckBox.setOnCheckedChangeListener(this);
        updateMirrorImageState();

        updateFlashState();
        disableControlsInPk();

    }

    /**
     * The window is cancelled by touches outside it, has no dimming and a transparent background,
     * fills the width at the bottom, and is 90dp tall in landscape or 204dp in portrait.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(isLandscape ? 90.0f : 204.0f, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * Releases the adapter and clears the field. Later code that uses settingAdapter would then
     * meet null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingAdapter != null) {
            settingAdapter.release();
            settingAdapter = null;
        }
    }

    /**
     * One handler serves three checkboxes, told apart by view id. Each branch compares the new
     * value with the core's current value, so a programmatic setChecked that matches the core does
     * nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.rl_switch_flash) {
            IMediaCore mediaCore = ICoreManagerBase.getMediaCore();
            // The flash state is read from isFlashOn(), and updateFlashState reads it the same
            // way. Keep the two in step.
            boolean flashOn = mediaCore.isFlashOn();
            if (flashOn != isChecked) {
                // The flash can be set only when isFlashEnabled allows it. Otherwise the checkbox
                // is flipped back.
                if (isFlashEnabled()) {
                    if (!flashOn) {
                        // The stat event is sent only when the flash is being turned on.
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "1902", "0003");
                    }
                    ICoreManagerBase.getMediaCore().setFlashOn(!flashOn);
                    flashCheckBox.setTextColor(isChecked ? getResources().getColor(R.color.social_color_10) : getResources().getColor(R.color.social_color_9_transparent_50));
                    flashCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.flash_selector, 0, 0);
                } else {
                    // Reverting re-enters this method with the core's value. For example, with a
                    // front camera and the flash off, a user check gives isChecked true; this sets
                    // it back to false, which matches flashOn false, so the second call does
                    // nothing.
                    buttonView.setChecked(!isChecked);
                    flashCheckBox.setTextColor(!isChecked ? getResources().getColor(R.color.social_color_10) : getResources().getColor(R.color.social_color_9_transparent_50));
                }
            }
        } else if (buttonView.getId() == R.id.rl_switch_lianmai) {
            LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
            // While the live config reports isAr, the checkbox is kept disabled and nothing is
            // sent to the link-mic core.
            if (liveConfig != null && liveConfig.isAr()) {
                lianMaiCheckBox.setEnabled(false);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ico_linkm_invalid);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lianMaiCheckBox.setCompoundDrawables(null, drawable, null, null);
            } else {
                lianMaiCheckBox.setEnabled(true);
                boolean isApplySwitchOn = ICoreManagerBase.getCore(ILianMaiCore.class).isApplySwitchOn();
                // Acts only when the checkbox differs from the core's apply switch. Matching
                // values come from the sync calls.
                if (isApplySwitchOn != isChecked) {
                    long now = System.currentTimeMillis();
                    // ignore toggles that come within two seconds of the last accepted one
                    if (now - lastLianMaiToggleTime > 2000) {
                        // For example, if the last accepted toggle was at 10000 ms and another
                        // comes at 11500 ms, the gap of 1500 is not above 2000, so
                        // syncLianMaiSwitch puts the checkbox back to the core's value. The
                        // timestamp is advanced before canApplyLianMai is checked, so a refused
                        // toggle still restarts the window.
                        lastLianMaiToggleTime = now;
                        if (ICoreManagerBase.getCore(ILianMaiCore.class).canApplyLianMai()) {
                            Logger2.info(TAG, "onCheckedChanged info lianmai apply open = " + isChecked);

                            if (isChecked) {
                                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51029", "0010");
                            } else {
                                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51029", "0011");
                            }

                            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).resetApplyState();
                            ICoreManagerBase.getCore(ILianMaiCore.class).setApplySwitch(isChecked);
                        }
                    } else {
                        syncLianMaiSwitch();
                    }
                }
            }
        } else if (buttonView.getId() == R.id.rl_switch_mirror_image) {
            // isPressed separates a user's touch from a programmatic setChecked. Programmatic
            // changes only redraw from the core's state.
            if (buttonView.isPressed()) {
                Logger2.info(TAG, "onCheckedChanged MirrorImage = " + isChecked);
                boolean isMirrorImageOn = ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).isMirrorImageOn();
                if (isChecked != isMirrorImageOn) {
                    // The change is broadcast to IMobileLiveClient listeners instead of being
                    // applied here, and the checkbox is then redrawn from the core's
                    // isMirrorImageOn.
                    ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onEnableMirrorImage", isChecked);
                    updateMirrorImageState();
                    if (isChecked) {
                        SpannableString ss = new SpannableString("镜像开启，观众看到的画面与你一致");
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFDD00"));
                        // The 16-character message gets the yellow span over indices 12 to 15,
                        // which are its last four characters.
                        ss.setSpan(span, 12, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getContext(), ss, Toast.LENGTH_SHORT).show();

                    } else {
                        SpannableString ss = new SpannableString("镜像关闭，观众看到的画面与你相反");
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFDD00"));
                        ss.setSpan(span, 12, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getContext(), ss, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                updateMirrorImageState();
            }
        }
    }

    /**
     * Mirrors the core's flash state into the checkbox when the flash is available. When it is
     * not, only the text colour and icon are greyed and the checked state is left as it was.
     * setChecked here re-enters onCheckedChanged, which does nothing because the values now match.
     */
    void updateFlashState() {
        if (isFlashEnabled()) {
            boolean flashOn = ICoreManagerBase.getMediaCore().isFlashOn();
            flashCheckBox.setTextColor(flashOn ? getResources().getColor(R.color.social_color_10) : getResources().getColor(R.color.social_color_9_transparent_50));
            flashCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.flash_selector, 0, 0);
            if (flashOn) {
                flashCheckBox.setChecked(true);
            } else {
                flashCheckBox.setChecked(false);
            }
        } else {
            flashCheckBox.setTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
            flashCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disabled_flash_pressed, 0, 0);
        }
        flashCheckBox.refreshDrawableState();
    }

    /**
     * Skipped entirely while ChannelFlags.getSecondFlag is set. It also leaves the checkbox alone
     * during PK or when link-mic is not enabled, so disableControlsInPk's forced state is not
     * overwritten.
     */
    private void syncLianMaiSwitch() {
        if(!ChannelFlags.getSecondFlag()) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "isInPKing=" + ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress());
            }

            if (!ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress() && isLianMaiEnabled()) {
                if (ICoreManagerBase.getCore(ILianMaiCore.class).isApplySwitchOn()) {
                    lianMaiCheckBox.setChecked(true);
                } else {
                    lianMaiCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * There are three outcomes. In basketball mode the checkbox is forced on and disabled. With a
     * front camera and ChannelFlags.getFirstFlag unset, it is enabled and shows the core's mirror
     * state. In every other case it is disabled with the neutral icon, and its checked state is
     * left unchanged.
     */
    private void updateMirrorImageState() {
        if (context != null) {
            TransChannelLianMaiCore tracore = ICoreManagerBase.getCore(TransChannelLianMaiCore.class);
            // A null check on the core result guards the basketball test.
            if (tracore != null && tracore.isBasketballMode()) {
                mirrorImageCheckBox.setEnabled(false);
                Drawable drawable = context.getResources().getDrawable(R.drawable.mirror_checked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mirrorImageCheckBox.setCompoundDrawables(null, drawable, null, null);
                mirrorImageCheckBox.setChecked(true);
                mirrorImageCheckBox.setText("镜像开");
            } else if (ICoreManagerBase.getMediaCore().isFrontCamera() && !ChannelFlags.getFirstFlag()) {
                mirrorImageCheckBox.setEnabled(true);
                if (((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).isMirrorImageOn()) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.mirror_checked);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mirrorImageCheckBox.setCompoundDrawables(null, drawable, null, null);
                    mirrorImageCheckBox.setChecked(true);
                    mirrorImageCheckBox.setText("镜像开");
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.mirror_unchecked);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mirrorImageCheckBox.setCompoundDrawables(null, drawable, null, null);
                    mirrorImageCheckBox.setChecked(false);
                    mirrorImageCheckBox.setText("镜像关");
                }
            } else {
                mirrorImageCheckBox.setEnabled(false);
                Drawable drawable = context.getResources().getDrawable(R.drawable.mirror_disable);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mirrorImageCheckBox.setCompoundDrawables(null, drawable, null, null);
                mirrorImageCheckBox.setText("镜像");
            }
        }
    }


    /**
     * Link-mic is offered only outside the limited live mode, when the core allows applying, and
     * before game live starts. The portrait pager, the landscape visibility and syncLianMaiSwitch
     * all depend on it.
     */
    private boolean isLianMaiEnabled() {
        return !isLimitedLiveMode()
                && ICoreManagerBase.getCore(ILianMaiCore.class).canApplyLianMai()
                && !CoreFactory.getCore(GameCategoryCore.class).isLiveStarted();
    }

    /**
     * Resyncs the checkbox to the confirmed state, then toasts the new state, but only when the
     * host is a LiveBaseActivity.
     */
    @CoreEvent(ILianMaiClient.class)
    public void onLianMaiApplySwitchChanged(boolean on) {
        Logger2.info(TAG, "onLianMaiApplySwitchChanged info lianmai open = " + on);
        syncLianMaiSwitch();
        if (getActivity() != null && getActivity() instanceof LiveBaseActivity) {
            int resId = on ? R.string.lianmai_applay_on : R.string.lianmai_applay_off;
            ((LiveBaseActivity) getActivity()).showToast(resId);
        }
    }


    /**
     * Resyncing after a failure returns the checkbox to the value the core still holds.
     */
    @CoreEvent(ILianMaiClient.class)
    public void onSetLianMaiApplySwitchFailure() {
        Logger2.info(TAG, "onSetLianMaiApplySwitchFailure");
        syncLianMaiSwitch();

        Toast.makeText(getActivity(), R.string.lianmai_applay_setting_failed, Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(IChannelLinkClient.class)
    public void onChannelCurrentLoginRolers(ChannelInfo info, ChannelLoginUserPowerInfo tinyInfo, boolean myself) {
        // Same condition as isChannelManageVisible. The connector button is left to its own
        // conditions (view creation, onLianMaiLiveStart/Stop).
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel
                && ((ICoreManagerBase.getCore(IChannelLinkCore.class).isLiveRoomSettingAllowed())
                || (ICoreManagerBase.getCore(IChannelLinkCore.class).isCancelLiveRoomAllowed()))) {
            settingAdapter.addItem(channelManageItem);
        } else {
            settingAdapter.removeItem(channelManageItem);
        }
    }

    /**
     * Date-based key shared by the red-packet warning badge: onAnchorGoldRemind shows the badge
     * and the red-packet click hides it for the day.
     */
    public static final String RED_PACKET_MONEY_LIMIT_WARN = "redpacket_money_limit_warn";

    /**
     * Only the true case is handled. A false remind leaves the badge as it is.
     */
    @CoreEvent(IRedPacketClient.class)
    public void onAnchorGoldRemind(boolean hasRemind, String remindText) {
        if (hasRemind) {
            ViewUtils.setVisibilityByDate(bonusNumImage, RED_PACKET_MONEY_LIMIT_WARN);
        }
    }

    /**
     * True for model type 4 or a live config that reports isDescant. It hides link-mic and the
     * quality control in both layouts.
     */
    private boolean isLimitedLiveMode() {
        return MobileLiveModelManager.getInstance().getModelType() == 4
                || ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isDescant();

    }

    /**
     * Both layouts use the same view ids, so this single dispatcher serves portrait and landscape
     * alike.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_switch_forbid_message) {
            if (ChannelFlags.getFirstFlag()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51312", "0031");
            }
            // The stat event carries the channel's topSid as key1 and is sent only when the list
            // component was created.
            ForbiddenUsersListComponent component = ForbiddenUsersListComponent.newInstance();
            if (component != null) {
                ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getChannelInfo();
                Property property = new Property();
                property.putString("key1", String.valueOf(channelInfo.topSid));
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .statEventWithProperty(LoginUtil.getUid(), "51305", "0007", property);
                component.show(getFragmentManager(), "ForbiddenUsersListComponent");
            }
        } else if (view.getId() == R.id.bt_private_chat) {
            if (ChannelFlags.getFirstFlag()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51312", "0029");
            }
            // Opens only if no fragment is tagged "AbstractPrivateChatComponent" and the static
            // isChatDismissed flag is false. The flag is set before showing, so further clicks do
            // nothing while it stays set. The stat event at the end still fires on every click.
            if ((getFragmentManager().findFragmentByTag("AbstractPrivateChatComponent") == null) && (!AbstractPrivateChatComponent.isChatDismissed)) {
                AbstractPrivateChatComponent.isChatDismissed = true;
                PrivateChatComponent component = PrivateChatComponent.newInstance();
                if (component != null) {
                    component.initData((ICoreManagerBase.getCore(PrivateChatCore.class).getLastMessage()), (ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().anchorUid));
                    if (!component.isAdded()) {
                        component.show(getFragmentManager(), "PrivateChatComponent");
                    }
                }
            }
            CoreFactory.getCore(IHiidoStatisticCore.class).statEventAlt(LoginUtil.getUid(), "51302", "0007");
        } else if (view.getId() == R.id.rl_switch_invite) {
            ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).invite(2);
            if (ChannelFlags.getFirstFlag()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51312", "0028");

            }
        } else if (view.getId() == R.id.bt_channel_manage) {
            if (ChannelFlags.getFirstFlag()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51312", "0030");
            }
            // Needs the JS-capable web component to be registered. The settings permission takes
            // priority over the cancel permission; with neither, the method returns without
            // showing anything. For example, topSid 123 and subSid 456 build the base URL followed
            // by "?sid=123&ssid=456".
            if (getComponentManager() != null && getComponentManager().getComponent((CoreApiManager.getInstance().getApi(BasicFunctionApi.class).getJsSupporttedComponentClass())) != null) {

                CoreFactory.getCore(IHiidoStatisticCore.class).statEventAlt(LoginUtil.getUid(), "51022", "0011");
                Bundle bundle = new Bundle();
                String liveUrl = "";
                if (CoreFactory.getCore(IChannelLinkCore.class).isLiveRoomSettingAllowed()) {
                    liveUrl = LinkUriProvider.LIVE_ROOM_SETTING_URL + "?sid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid + "&ssid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
                } else if (CoreFactory.getCore(IChannelLinkCore.class).isCancelLiveRoomAllowed()) {
                    liveUrl = LinkUriProvider.CANCEL_LIVE_ROOM_URL + "?sid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid + "&ssid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
                } else {
                    return;
                }
                bundle.putString("yyweburl", liveUrl);
                getComponentManager().getComponent((CoreApiManager.getInstance().getApi(BasicFunctionApi.class).getJsSupporttedComponentClass())).show(bundle);
            }
        } else if (view.getId() == R.id.rl_bonus_entry) {
            // A channel that is not the anchor's own shows a toast and returns before any stat
            // event or red-packet UI.
            if (!isOwnChannel) {
                Toast.makeText(getContext(), getResources().getString(R.string.mobile_live_channel_not_support_red_packet), Toast.LENGTH_SHORT).show();
                return;
            }
            if (ChannelFlags.getFirstFlag()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51312", "0027");
            }
            RedPacketController.getInstance().showAdRedPacketAnchorSet(getActivity());
            ViewUtils.hideOncePerDay(bonusNumImage, RED_PACKET_MONEY_LIMIT_WARN);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).statEventWithProperty(LoginUtil.getUid(), "51027", "0002", redPacketProperty);
            // Dismisses with state loss allowed, so the panel closes even if the host's state has
            // already been saved.
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.rl_switch_hd) {
            if (getComponentManager() != null && getComponentManager().getComponent(MobileLiveChangeQualityComponent.class) != null) {
                getComponentManager().getComponent(MobileLiveChangeQualityComponent.class).show(new Bundle());
            }

        } else if (view.getId() == R.id.bt_change_orientation) {
            // Works only without an active trans-channel link. key1 is "1" when the activity
            // currently requests portrait and "2" otherwise. Hardware encoding is turned on before
            // setLandscape is called with true when the activity is currently portrait, which
            // flips the orientation. The preference records true when the configuration is
            // currently portrait. refreshPanel runs even if the behavior is not found.
            if(!ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelActive()) {
                if (getComponentManager() != null && getComponentManager().findComponent(MobileLiveBehavior2.class) != null) {
                    Property property = new Property();
                    property.putString("key1", getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "1" : "2");
                    CoreFactory.getCore(IHiidoStatisticCore.class)
                            .statEventWithProperty(LoginUtil.getUid(), "51313", "0001", property);
                    ((LiveMediaCoreApi)ICoreManagerBase.getMediaCore()).setHardwareEncode(true);
                    getComponentManager().findComponent(MobileLiveBehavior2.class).setLandscape(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    PrefUtil.getInstance().putBoolean("mobile_live_current_live_is_landscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                }
                refreshPanel();
            }

        } else if (view.getId() == R.id.bt_setting_yyconnector) {
            if (getComponentManager() != null && getComponentManager().findComponent(MobileLiveButtonBehavior.class) != null) {
                getComponentManager().findComponent(MobileLiveButtonBehavior.class).showMoreDoubleTips();
            }
        } else if (view.getId() == R.id.rl_btn_switch_camera) {
            toggleCamera();
        } else if (view.getId() == R.id.double_phone_button) {
            // Marks the button as clicked so its red point goes away. Off Wi-Fi, room mode is set
            // to 1 and listeners are asked to show the Wi-Fi dialog. On Wi-Fi, the connection
            // panel opens with reason 1. refreshPanel then applies the new room mode, which
            // disables the out-device button for mode 1.
            PrefUtil.getInstance().putBoolean(SETTING_POP_NOT_CLICK_DOUBLE_DEVICE, false);
            int netType = NetworkUtil.getNetworkType(context);
            Logger2.info(TAG, "double_phone_button, netType:%d", netType);
            if (netType != ConnectivityManager.TYPE_WIFI) {
                StatsApi ms = ICoreManagerBase.getCore(StatsApi.class);
                if (ms != null) {
                    ms.setRoomMode(1);
                }
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "showSetWifiDialog", R.string.mobile_live_double_mobile_must_in_one_wifi);
            } else {
                if (getComponentManager() != null && getComponentManager().getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("THE_REASON_TO_SHOW_COMPONENT", 1);
                    getComponentManager().getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class).show(bundle);
                }
            }
            refreshPanel();
        } else if (view.getId() == R.id.out_device_button) {
            // Same flow as the double-phone button, but with room mode 2 and reason 2. The refresh
            // that follows dims the double-phone button.
            PrefUtil.getInstance().putBoolean(SETTING_POP_NOT_CLICK_OUT_DEVICE, false);
            int netType = NetworkUtil.getNetworkType(context);
            Logger2.info(TAG, "out_device_button, netType:%d", netType);
            if (netType != ConnectivityManager.TYPE_WIFI) {
                StatsApi ms = ICoreManagerBase.getCore(StatsApi.class);
                if (ms != null) {
                    ms.setRoomMode(2);
                }
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "showSetWifiDialog", R.string.mobile_live_out_device_must_in_one_wifi);
            } else {
                if (getComponentManager() != null && getComponentManager().getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("THE_REASON_TO_SHOW_COMPONENT", 2);
                    getComponentManager().getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class).show(bundle);
                }
            }
            refreshPanel();
        } else if (view.getId() == R.id.rl_btn_dual_mode) {
            // Dual mode cannot be changed while a link-mic request is pending. Otherwise the click
            // leaves DOUBLE or joins it through client broadcasts, and stat 0004 is sent for every
            // accepted click in addition to the direction-specific one.
            if (((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiRequesting()) {
                showToast("正在处理连麦请求，无法开启双摄像头模式哦~");
            } else {
                Logger2.info(TAG, "onClick v.getId() = R.id.tv_camera_dual, isDualLive() = " + (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE));
                if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
                    ICoreManagerBase.notifyClients(IMobileLiveClient.class, "quitDualLiveModel");
                    CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51315", "0008");
                    refreshPanel();
                } else {
                    ICoreManagerBase.notifyClients(IMobileLiveClient.class, "joinDualLiveModel");
                    CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51315", "0006");
                    refreshPanel();
                }
                CoreFactory.getCore(IHiidoStatisticCore.class).statEvent(LoginUtil.getUid(), "51315", "0004");
            }
        }
    }

    /**
     * While link-mic live runs, the connector is hidden in landscape and its item is removed from
     * the portrait pager.
     */
    @CoreEvent(value = IMobileLiveClient.class)
    public void onLianMaiLiveStart() {
        yyConnectorButton.setVisibility(View.GONE);
        settingAdapter.removeItem(yyConnectorItem);
    }

    /**
     * Undoes onLianMaiLiveStart. The item is added back without checking isYYConnectorVisible
     * again.
     */
    @CoreEvent(value = IMobileLiveClient.class)
    public void onLianMaiLiveStop() {
        yyConnectorButton.setVisibility(View.VISIBLE);
        settingAdapter.addItem(yyConnectorItem);
    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void onYYConnectorLiveStart() {
    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void onYYConnectorLiveStop() {
    }

    /**
     * Each time the dialog resumes, the pager jumps back to its first page without animation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (settingPager != null) {
            settingPager.setCurrentItem(0, false);
        }
    }

    /**
     * Mirroring depends on facing, so the mirror control is redrawn whenever the camera switches.
     */
    @CoreEvent(ILiveClient.class)
    public void onSwitchCamera(boolean isFront) {
        Logger2.info(this, "onSwitchCamera isFront = " + isFront);
        updateMirrorImageState();
    }

    /**
     * A live mode change can alter every condition refreshPanel checks, so the whole chain runs
     * again.
     */
    @CoreEvent(value = IMobileLiveClient.class)
    public void onLiveModeChanged(int mode) {
        refreshPanel();
    }

    /**
     * Does nothing when the double-device feature is off. The out-device button is touched only
     * when it is also allowed, and the red points are hidden along with the buttons.
     */
    private void disableDoublePhoneButtons() {
        if (doubleDeviceEnabled) {
            //disable double_phone and out_device
            doublePhoneButton.setEnabled(false);
            doublePhoneButton.setAlpha(0.6f);
            doublePhoneRedPoint.setVisibility(View.GONE);
            if (OpenLiveFilter.isAllowOutDevice()) {
                outDeviceButton.setEnabled(false);
                outDeviceButton.setAlpha(0.6f);
                outDeviceRedPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the cross-channel restriction is re-applied here, not the full refresh.
     */
    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onQueryTransLianMaiAuth(int result) {
        Logger2.info(TAG, "onQueryTransLianMaiAuth : authResultCode=" + result);
        disableLianMaiForAcross();
    }
    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onTargetAcceptTransLianMai() {
        Logger2.info(TAG, "onTargetAcceptTransLianMai");
        refreshPanel();
    }
    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiReqPush(long pushSeqno, long reqUid, long destOfOtherPartyUid) {
        refreshPanel();
    }

    /**
     * Switching from rear to front is refused while the camera switch is locked; switching from
     * front to rear is never refused. After the flip, the new facing goes to preferences and the
     * intent extra so that recreation restores it. The flash is forced off when moving to the
     * front, where isFlashEnabled would not allow it. The mirror control is redrawn after 200 ms,
     * once the switch has had time to take effect.
     */
    private void toggleCamera() {
        isCameraFront = PrefUtil.getInstance().getBoolean(MobileLiveConstant.IS_CAMERA_FRONT_KEY, isCameraFront);
        if (!isCameraFront) {
            if (((CameraSwitchHelper)CameraHelperHolder.instance.get()).isCameraSwitchLocked()) {
                Logger2.info(TAG, "camera front forbidden");
                ToastUtils.show("寻宝中不能切换摄像头");

                return;
            }
            CoreFactory.getCore(IHiidoStatisticCore.class).statEventAlt(LoginUtil.getUid(), "51302", "0001");
        } else {
            CoreFactory.getCore(IHiidoStatisticCore.class).statEventAlt(LoginUtil.getUid(), "51302", "0002");
        }
        isCameraFront = !isCameraFront;
        PrefUtil.getInstance().putBoolean(MobileLiveConstant.IS_CAMERA_FRONT_KEY, isCameraFront);
        getActivity().getIntent().putExtra(IS_CAMERA_FRONT, isCameraFront);
        ICoreManagerBase.getMediaCore().switchCamera(isCameraFront);
        if (isCameraFront) {
            ICoreManagerBase.getMediaCore().setFlashOn(false);
        }
        updateFlashState();
        showMirrorHintDelayed();
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMirrorImageState();
            }
        }, 200);
    }

    /**
     * Runs 2000 ms later and shows the mirror hint only on first use, and only if the camera is
     * front-facing at that moment. The application context is used because this fragment may be
     * gone by then. The first-use flag is cleared only when the hint is actually shown.
     */
    private void showMirrorHintDelayed() {
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PrefUtil.getInstance().getBoolean("is_first_use_mirror_image", true)) {
                    if (ICoreManagerBase.getMediaCore().isFrontCamera()) {
                        SpannableString ss = new SpannableString("镜像开启，观众看到的画面与你一致");
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFDD00"));
                        ss.setSpan(span, 12, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (AppConfig.getInstance().getAppContext() != null) {
                            Toast.makeText(AppConfig.getInstance().getAppContext(), ss, Toast.LENGTH_SHORT).show();
                        }
                        PrefUtil.getInstance().putBoolean("is_first_use_mirror_image", false);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Only a result code of 0 triggers a refresh; any other result is just logged.
     */
    @CoreEvent(value = IYYConnectorClient.class)
    public void onScreenCapStartRsp(int result) {
        Logger2.info(this, "onScreenCapStartRsp result : " + result);
        if (result == 0) {
            Logger2.info(this, "onScreenCapStartRsp success");
            refreshPanel();
        }
    }

    /**
     * Only entering basketball mode refreshes the panel. Leaving it triggers nothing here, so the
     * controls disabled for basketball stay disabled until another refresh.
     */
    @CoreEvent(IMobileLiveClient.class)
    public void onBasketballStateChanged(boolean on) {

        if (on) {
            refreshPanel();
        }
    }

}
