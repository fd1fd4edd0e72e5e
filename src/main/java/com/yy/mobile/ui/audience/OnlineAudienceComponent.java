/*
 * Runs the live-room strip that holds the online audience list, a "more" icon that opens the
 * mic-order audience dialog, a mic-online dot and the exit button. Core events push in the
 * audience list view, mic-state and channel-info changes, chat-input toggles and tip messages, and
 * the strip updates the visibility of its views or the layout of its parent in response. Every
 * exit goes through onPreLeaveChannel, which picks one confirmation path before exitLive tears
 * down media, push and touch state, finishes the activity and leaves the channel. Views are bound
 * in onCreateView, onActivityCreated sets the orientation state and announces readiness, and
 * onDestroy clears the list, the exit listener and the tip popup.
 */
package com.yy.mobile.ui.audience;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.LinkDialogHelper;
import com.yy.mobile.ui.audience.uicore.IMicAudienceClient;
import com.yy.mobile.ui.audience.uicore.MicAudienceUiCore;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.FollowTipPopup;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.livepush.ILivePushCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mic.IMicClient;
import com.garvato.core.mic.uicore.MicOrderUiCore;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.StatisticCoreExt;

/**
 * 在线观众列表Fragment
 */
public class OnlineAudienceComponent extends Component {
    /**
     * Argument key read in onCreate. A missing Bundle or a missing key both give true.
     */
    public static final String IS_NEED_CLEAR_DATA = "IS_NEED_CLEAR_DATA";
    private ViewGroup audienceListLayout;

    private ImageView moreIcon;
    /**
     * Shown only while the mic is open for a logged-in user. channelMicStateisOpen and
     * channelMicStateisColse ignore Free_Mode and ADMIN_Mode, and updateCurrentChannelInfo hides
     * the dot in those modes.
     */
    private ImageView micOnlineDot;
    private View exitButton;

    private FollowTipPopup tipPopup;

    private RelativeLayout.LayoutParams moreIconParams;

    private RelativeLayout.LayoutParams micDotParams;

    /**
     * Taken from the IS_NEED_CLEAR_DATA argument in onCreate. It defaults to true when no argument
     * was supplied.
     */
    private boolean needClearData;

    /**
     * Builds an instance with no arguments, so onCreate falls back to needClearData = true.
     */
    public static OnlineAudienceComponent create() {
        return new OnlineAudienceComponent();
    }

    /**
     * Keeps the flag in the fragment arguments rather than a field, so onCreate reads it back when
     * the fragment is rebuilt.
     */
    public static OnlineAudienceComponent newInstance(boolean needClearData) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_NEED_CLEAR_DATA, needClearData);
        OnlineAudienceComponent onlineAudienceComponent = new OnlineAudienceComponent();
        onlineAudienceComponent.setArguments(bundle);
        return onlineAudienceComponent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.needClearData = getArguments().getBoolean(IS_NEED_CLEAR_DATA, true);
        } else {
            this.needClearData = true;
        }
    }

    /**
     * Written by onScreenOrientationChanged from the configuration in onActivityCreated.
     */
    private boolean landscape = false;


    /**************************
     * Life cycle of component
     ***************************/
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((StatisticCoreExt) (Object) StatisticManager.get().getCore(StatisticCoreExt.class)).onAudienceViewCreated();
        rootView = inflater.inflate(R.layout.fragment_live_online_audience, container, false);
        audienceListLayout = (ViewGroup) rootView.findViewById(R.id.audience_list_layout);
        moreIcon = (ImageView) rootView.findViewById(R.id.audience_icon_more);
        micOnlineDot = (ImageView) rootView.findViewById(R.id.audience_mic_onlice_dot);
        exitButton = rootView.findViewById(R.id.btn_exit_portrait);
        exitButton.setOnClickListener(exitClickListener);
        moreIcon.setOnClickListener(moreClickListener);
        // Sets the dot's first state from the channel core and changes it only for a logged-in
        // user. Otherwise the dot keeps the visibility from the layout file.
        if (ICoreManagerBase.getChannelCore().isMicOpened()) {
            if (isLogined() && (micOnlineDot != null)) {
                micOnlineDot.setVisibility(View.VISIBLE);
            }
        } else {
            if (isLogined() && (micOnlineDot != null)) {
                micOnlineDot.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recomputed on every start because program and link state may have changed while the
        // component was stopped.
        updateLayoutPosition();
    }


    /**
     * Acts only when the user is in a channel with channel info and a positive topSid. If official
     * program info exists and the link is not off, the parent gets a 38dp-high row placed right of
     * the official program component with a 12dp top margin. Otherwise the row sits right of the
     * regular program component with no margins.
     */
    private void updateLayoutPosition() {
        if (ICoreManagerBase.getChannelCore() != null && ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel && ICoreManagerBase.getChannelCore().getChannelInfo() != null) {
            ChannelInfo info = ICoreManagerBase.getChannelCore().getChannelInfo();
            if (info.topSid <= 0) {
                return;
            }
            if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(info.topSid) != null
                    && !((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiOff()) {
                if (rootView != null) {
                    View v = (View) rootView.getParent();
                    if (v != null) {
                        // Fresh params replace the parent's old ones entirely, so rules from the
                        // other branch do not linger. Switching from official to regular drops the
                        // 12dp top margin.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 38.0f));
                        lp.setMargins(DensityUtils.dp2px(getActivity(), 0.0f), DensityUtils.dp2px(getActivity(), 12.0f), 0,
                                0);
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.basic_live_official_program_component);
                        v.setLayoutParams(lp);
                    }
                }
            } else if (rootView != null) {
                View v = (View) rootView.getParent();
                if (v != null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 38.0f));
                    lp.setMargins(0, 0, 0, 0);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.basic_live_program_component);
                    v.setLayoutParams(lp);
                }
            }
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tap does nothing unless MicAudienceUiCore is registered, because
            // showMicAudienceList calls show() on it.
            if (ICoreManagerBase.getCore(MicAudienceUiCore.class) != null) {
                showMicAudienceList(getTemplate(), getFragmentManager());
            }
        }

    };

    /**
     * Shows the audience dialog held by the template's MicOrderUiCore, but only when that
     * component exists and the dialog is not already added. The isAdded check stops a double tap
     * from adding the same fragment twice. The statistic is reported even when show() throws,
     * because the exceptions are only logged.
     */
    public void showMicAudienceList(Template template, FragmentManager fragmentManager) {
        if (template != null && template.getComponent(MicOrderUiCore.class) != null) {
            MicOrderUiCore micOrderUiCore = template.getComponent(MicOrderUiCore.class);
            DialogFragment dialogFragment = micOrderUiCore.getAudienceListFragment();
            if (dialogFragment != null && !dialogFragment.isAdded()) {
                ICoreManagerBase.getCore(MicAudienceUiCore.class).show();
                // DialogFragment.show commits a fragment transaction, which throws
                // IllegalStateException once the activity state has been saved. Catching it keeps
                // a late tap from crashing the room.
                try {
                    dialogFragment.show(fragmentManager, "AbstractMicOrderComponent");
                } catch (IllegalStateException illegalState) {
                    Logger2.error(this, "showMicAudienceListFragment IllegalStateException " + illegalState);
                } catch (Exception e) {
                    Logger2.error(this, "showMicAudienceListFragment Exception " + e);
                }
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51001", "0019");
            }
        }
    }

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing false means a user on the mic goes through showMicExitDialog rather than the
            // on-mic confirmation dialog.
            onPreLeaveChannel(false);
        }
    };

    @CoreEvent(libraray = IMicAudienceClient.class)
    public void onPreLeaveChannel(Object object) {
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51001", "0005");
        // The AR tip appears once, because the pref flag is set right after showing it. This
        // branch never leaves the channel, so the user must press exit again.
        if (!(PrefUtil.getDefault().getBoolean("shareed_pref_ar_reward_tip", false))
                && CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class).isArOpen()) {
            getLinkDialogManager().showOkDialog(getString(R.string.ar_live_exit_reward_tip)
                    , "确定"
                    , true
                    , true
                    , new DialogLinkManager.OkDialogListener() {
                        @Override
                        public void onOk() {
                            CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class).setArRewardEnabled(false);
                        }
                    });
            PrefUtil.getDefault().putBoolean("shareed_pref_ar_reward_tip", true);
            // Records whether the reward box was checked at the moment the dialog opened, not
            // after the user responds.
            String targetType = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class).isArRewardChecked() ? "1" : "0";
            Property property = new Property();
            property.putString("key1", targetType);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51033", "0011", property);
        } else if (!PrefUtil.getDefault().getBoolean("shared_pref_name_swipe_tip", false) && !((LiveMediaCoreApi) ICoreManagerBase.getLiveMediaCore()).isCameraOpened()) {
            ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onSwipeSwitchTipNotify");
        } else if (ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class) != null && ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).hasUnfinishedOrder()) {
            // OK cancels the order and marks the service stopped before exiting, so the order is
            // not left running after the activity finishes. Cancel keeps the user in the room.
            getLinkDialogManager().showOkCancelDialog("当前订单未服务完，退出直播会中断服务，请停留在直播间",
                    "确定",
                    "取消",
                    false,
                    false,
                    new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onOk() {
                            ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).cancelOrder();
                            ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).setServiceStopped(true);
                            exitLive();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else if (ICoreManagerBase.getCore(ISongChooseCore.class) != null
                && ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen()
                && (ICoreManagerBase.getChannelCore().getCurrentRole()
                == ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().roleCode)) {
            // Applies only when the user's current channel role equals the song-choose roleCode.
            // Here OK means stay. Cancel exits first and then tells clients the user forced the
            // exit.
            getLinkDialogManager().showOkCancelDialog(
                    "真的要离开吗？",
                    "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~",
                    "留在主播间",
                    "残忍离去",
                    false,
                    false, new DialogLinkManager.OkCancelDialogListener() {
                @Override
                public void onOk() {

                }

                @Override
                public void onCancel() {
                    exitLive();
                    ICoreManagerBase.notifyClients(ISongChooseClient.class, "onSongChooseUserForceExitLive");
                }
            });
        } else if (LoginUtil.isLogin() && ICoreManagerBase.getChannelCore().getMicUsers() != null &&
                ICoreManagerBase.getChannelCore().getMicUsers().contains(LoginUtil.getUid())) {

            // The user's uid is among the mic users. For Boolean false, exitLive runs directly
            // unless the link dialog takes over.
            if (object != null && !((Boolean) object).booleanValue()) {
                if (!showMicExitDialog()) {
                    exitLive();
                }
            } else {
                getLinkDialogManager().showOkCancelDialog("您当前在麦上,是否退出?",
                        "退出",
                        "取消",
                        false,
                        false,
                        new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onOk() {
                                exitLive();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } else if (!showMicExitDialog()) {
            // When no link dialog is needed, the user leaves at once with no confirmation.
            exitLive();
        }
    }

    /**
     * Returns showLinkDialogIfNeeded's result. True means a dialog is up and exit happens only on
     * action code 1. False tells the caller to exit by itself.
     */
    private boolean showMicExitDialog() {
        LinkDialogHelper dialogHelper = new LinkDialogHelper(getLinkDialogManager());
        dialogHelper.setListener(new LinkDialogHelper.LinkDialogListener() {
            @Override
            public void onDialogAction(int actionCode) {
                if (actionCode == 1) {
                    exitLive();
                }
            }
        });
        return dialogHelper.showLinkDialogIfNeeded();
    }

    /**
     * Turns off mirroring while the camera is on, disables push, resets the brightness cache to -1
     * and disables touch before finishing. leaveChannel runs last, and it runs even when the
     * activity is no longer valid.
     */
    private void exitLive() {
        if (((LiveMediaCoreApi) ICoreManagerBase.getLiveMediaCore()).isCameraOpened()) {
            ((LiveMediaCoreApi) ICoreManagerBase.getLiveMediaCore()).setMirror(false);
        }
        ICoreManagerBase.getCore(ILivePushCore.class).setLivePushEnabled(false);
        ICoreManagerBase.getCore(IBasicFunctionCore.class).setLiveRoomBrightnessCache(-1);
        ICoreManagerBase.getCore(ITouchCore.class).setTouchEnabled(false);
        /// 结束当前Activity
        if (checkActivityValid()) {
            getActivity().finish();
        }
        ICoreManagerBase.getChannelCore().leaveChannel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips setup when no view was created, since onScreenOrientationChanged uses exitButton
        // without a null check.
        if (rootView != null) {

            onScreenOrientationChanged(getActivity().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            if (ICoreManagerBase.getCore(MicAudienceUiCore.class) != null) {
                ICoreManagerBase.getCore(MicAudienceUiCore.class).setInteractive(true);
            }
            // Sent after the interactive flag is set, so clients that react to it see the core
            // already interactive.
            ICoreManagerBase.notifyClients(IMicAudienceClient.class, "onOnlineAudienceSuccessedNotify");
        }
    }

    /**
     * Stores the orientation, and the exit button is made visible in both orientations. It needs
     * onCreateView to have run first.
     */
    public void onScreenOrientationChanged(boolean landscape) {
        this.landscape = landscape;
        exitButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Empties and drops the list container. A late addAudienceListView then returns early on
        // the null check.
        if (audienceListLayout != null) {
            audienceListLayout.removeAllViews();
            audienceListLayout = null;
        }
        if (exitButton != null) {
            exitButton.setOnClickListener(null);
        }
        // Pending callbacks are removed before dismissing, so the delayed task cannot run against
        // a destroyed fragment.
        getHandler().removeCallbacks(dismissTipTask);
        dismissTip();
        tipPopup = null;
    }


    /**
     * Posted by showTipPopup to close the tip 3000 ms after it appears.
     */
    private Runnable dismissTipTask = new Runnable() {

        @Override
        public void run() {
            dismissTip();
        }
    };


    @CoreEvent(libraray = IMicAudienceClient.class)
    public void addAudienceListView(View audienceListView) {
        ((StatisticCoreExt) (Object) StatisticManager.get().getCore(StatisticCoreExt.class)).onAudienceListAdded();

        // The statistic above is reported even when the view is ignored here.
        if (audienceListView == null || audienceListLayout == null)
            return;
        // A view can have only one parent, and addView throws if it still has one, so it is
        // detached first. Existing content is then replaced, leaving exactly one list view.
        if (audienceListView.getParent() != null) {
            ((ViewGroup) audienceListView.getParent()).removeView(audienceListView);
        }
        audienceListLayout.removeAllViews();
        audienceListLayout.addView(audienceListView);
        audienceListLayout.setVisibility(View.VISIBLE);
    }

    @CoreEvent(libraray = IChannelMicStateClient.class)
    public void channelMicStateisOpen(ChannelInfo info) {
        // Shows the dot only for logged-in users outside Free_Mode and ADMIN_Mode.
        if (isLogined() && (micOnlineDot != null) && (info.channelMode != ChannelInfo.ChannelMode.Free_Mode)
                && (info.channelMode != ChannelInfo.ChannelMode.ADMIN_Mode)) {
            micOnlineDot.setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(libraray = IChannelMicStateClient.class)
    public void channelMicStateisColse(ChannelInfo info) {
        // Mirror of the open handler. It hides the dot under the same login and mode conditions.
        if (isLogined() && (micOnlineDot != null) && (info.channelMode != ChannelInfo.ChannelMode.Free_Mode)
                && (info.channelMode != ChannelInfo.ChannelMode.ADMIN_Mode)) {
            micOnlineDot.setVisibility(View.GONE);
        }
    }

    @CoreEvent(libraray = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo channelInfo) {
        // In Free_Mode or ADMIN_Mode the dot is hidden. The layout is recomputed on every
        // channel-info update, even a null one, because program or link state may change with it.
        if (channelInfo != null && (channelInfo.channelMode == ChannelInfo.ChannelMode.Free_Mode || channelInfo.channelMode == ChannelInfo.ChannelMode.ADMIN_Mode) && (micOnlineDot != null)) {
            micOnlineDot.setVisibility(View.GONE);
        }
        updateLayoutPosition();
    }

    /**
     * 通知显示聊天输入框*
     */
    @CoreEvent(libraray = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean show) {
        // Routes true to showChatInput and false to hideChatInput.
        if (show) {
            showChatInput();
        } else {
            hideChatInput();
        }
    }

    /** The audience row gives way to the chat input while it is open. */
    private void showChatInput() {
        if (rootView != null) {
            // INVISIBLE rather than GONE keeps the row's space, so views laid out against it do
            // not shift.
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideChatInput() {
        // Runs when the chat input closes (show is false) and makes the row visible again.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(libraray = IMicClient.class)
    public void notifyAnchorImMediateOPlayer(String msg) {
        // Builds the log string only when debug logging is enabled.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "notifyAnchorImMediateOPlayer msg =" + msg);
        }
        // Shows a tip only for non-empty text while the activity is valid and the fragment is
        // resumed. Tips arriving in the background are dropped, not queued.
        if (!TextUtils.isEmpty(msg) && checkActivityValid() && isResumed()) {
            showTipPopup(msg);
        }
    }

    /**
     * A new tip replaces a tip that is still showing and cancels its pending dismiss. Without the
     * cancel, the old timer would close the new tip early. The popup is anchored under moreIcon
     * and closes after 3000 ms.
     */
    private void showTipPopup(String tips) {
        if (moreIcon == null) {
            return;
        }
        if (!checkActivityValid()) {
            return;
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        if (getActivity() != null) {
            getHandler().removeCallbacks(dismissTipTask);
            tipPopup = new FollowTipPopup(getActivity(), tips);
            tipPopup.setText(tips);
            tipPopup.showAsDropDown(moreIcon);
            getHandler().postDelayed(dismissTipTask, 3000);
        }
    }

    /**
     * Does nothing if no popup exists or it is already hidden, so onDestroy and the timer may both
     * call it.
     */
    private void dismissTip() {
        if (tipPopup != null) {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }
    }

    /**
     * Replaces the default exit handler, which skips onPreLeaveChannel entirely. Before
     * onCreateView exitButton is null, so the call has no effect, and onCreateView later sets the
     * default listener.
     */
    public void setExitClickListener(View.OnClickListener listener){
        if(exitButton != null){
            exitButton.setOnClickListener(listener);
        }
    }
}
