/*
 * Hosts a mobile live channel page. It resolves the channel from the launch intent or a subclass
 * request, builds and registers a template of host components, and pushes preview, quick-play and
 * game settings into the live core. While open it reacts to core events: live stop reasons decide
 * which leave page opens, and it also handles kick and role dialogs, invite-push prompts,
 * mic-queue linking and connectivity toasts. Back presses pass through a stack of weakly held
 * listeners before the default handling. `finish()` can be vetoed by a weakly held interrupter,
 * which `handleFinish()` bypasses. Stop, resume and destroy schedule or cancel a return-to-live
 * notification and release the template.
 */
package com.yy.mobile.ui.channeltemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedDispatcher;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.FinishHandler;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveHostComponentRoot;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.ElapsedTimeBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.yy.mobile.ui.mobilelive.LeaveBundleInfo;
import com.yy.mobile.ui.notify.LiveNotifyHelper;
import com.yy.mobile.ui.plugincenter.PluginCenterManager;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.windows.IWindowClient;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.forebackground.IForeBackgroundClient;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveInvitePushClient;
import com.garvato.core.mobilelive.IMobileLiveInvitePushCore;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.mobilelive.BeautyFilterCore;
import com.garvato.core.mobilelive.IMobileLiveInvitePushExt;
import com.garvato.core.mobilelive.MobileLiveCoreImpl;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.playtogether.IPlayTogetherApi;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore.ConnectivityState;
import com.garvato.core.wspx.FreeDataUtil;
import com.garvato.liveapi.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Stack;

/**
 * 直播频道页基类
 */
public abstract class ChannelTemplateActivity extends LiveBaseActivity implements BackPressedDispatcher, FinishHandler {

    public static final String TAG6 = "ChannelTemplateActivity";

    /**
     * Called with a resolved channel. Success with a non-zero sid stores sid and ssid, registers
     * them with the live core and sets isPrepareFinished, which enables the return-to-live
     * notification logic in onStop, onResume and onDestroy. Any failure, including sid 0, goes
     * through finish() and so can be vetoed by a finish interrupter.
     */
    public void handlePrepareFinish(boolean isSucceed, long sid, long ssid) {
        Logger2.info(TAG6, "onPrepareFinish: %b %d, %d", isSucceed, sid, ssid);
        if (isSucceed && sid != 0) {
            channelSid = sid;
            channelSsid = ssid;
            ICoreManagerBase.getCore(IMobileLiveCore.class).registerChannel(channelSid, channelSsid);
            isPrepareFinished = true;
        } else {
            //no sid or get channel info failed
            finish();
        }
    }

    /**
     * Intent extra keys read in onCreate. For the sid, only whether the extra is present decides
     * between using it and calling requestChannelInfo; the template id defaults to -1 when absent.
     */
    public static final String CHANNEL_SID_EXTRA = "channel_sid";
    public static final String CHANNEL_SSID_EXTRA = "channel_ssid";
    public static final String QUICK_PLAY_EXTRA = "quick_play";
    public static final String TEMPLATE_ID_EXTRA = "template_id";
    public static final String IS_PREVIEW_MODE_EXTRA = "is_preview_mode";
    public static final String GAME_ID_EXTRA = "gameId";

    /**
     * Zero until handlePrepareFinish succeeds, so the debug log in onCreate still shows 0 while
     * the channel is being requested.
     */
    private long channelSid;
    private long channelSsid;
    public Template template;
    private int templateId;
    /**
     * Static, so it is shared by every instance: it holds the hash of the most recently created
     * activity, and onDestroy only quits the live channel when it still equals this instance's
     * hash.
     */
    public static int activityHashCode = 0;

    public boolean isPreviewMode;

    public boolean isQuickPlay;

    /**
     * Listeners are held weakly and served last-in first-out; a collected reference is dropped
     * only when a back press reaches it.
     */
    private Stack<WeakReference<BackPressedListener>> backPressedListeners = new Stack<>();

    /**
     * Subclasses fetch the channel when the intent has no sid extra; the result is expected back
     * through handlePrepareFinish.
     */
    public abstract void requestChannelInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupBackground, which looks up the channel_template view
        // and otherwise returns without a background.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_template);
        setupBackground();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        isPreviewMode = getIntent().getBooleanExtra(IS_PREVIEW_MODE_EXTRA, false);
        isQuickPlay = getIntent().getBooleanExtra(QUICK_PLAY_EXTRA, false);
        String gameId = getIntent().getStringExtra(GAME_ID_EXTRA);
        ICoreManagerBase.getCore(IMobileLiveCore.class);
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this,"onCreate getIntent mPreviewMode = " + isPreviewMode);
        isPrepareFinished = false;
        // Preview and quick-play launches skip channel resolution entirely, so isPrepareFinished
        // stays false and no return-to-live notification is ever posted for them.
        if (!isPreviewMode && !isQuickPlay) {
            if (!getIntent().hasExtra(CHANNEL_SID_EXTRA)) {
                requestChannelInfo();
            } else {
                // Only the sid is taken from the intent; ssid is passed as 0.
                handlePrepareFinish(true, getIntent().getLongExtra(CHANNEL_SID_EXTRA, -1), 0);
            }
        }
        // The mode flags and game id are pushed to the live core before the template is built, so
        // components created by the template can read them.
        ICoreManagerBase.getCore(IMobileLiveCore.class).setPreviewLive(isPreviewMode);
        ICoreManagerBase.getCore(IMobileLiveCore.class).setQuickPlayLive(isQuickPlay);
        ICoreManagerBase.getCore(IMobileLiveCore.class).setLiveGameId(gameId);

        initPlayTogether();

        templateId = getIntent().getIntExtra(TEMPLATE_ID_EXTRA, -1);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onCreate getIntent sid = " + channelSid + "; ssid = " + channelSsid);
        }

        setupTemplate(templateId);
        // Recorded after the template is set up; onDestroy compares against it so an older
        // instance destroyed after a newer one was created leaves the shared live model alone.
        activityHashCode = this.hashCode();
        ICoreManagerBase.getCore(IMobileLiveCore.class).setMobileLiveType(MobileLiveType.MOBILE_LIVE_TYPE_NORMAL);

        // A sticker panel left open elsewhere is swapped for the floating sticker window when this
        // page opens.
        if (ICoreManagerBase.getCore(IMobileLiveStickerCore.class).isPanelShowing()) {
            ICoreManagerBase.getCore(IMobileLiveStickerCore.class).hidePanelWindow();
            ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).showStickerFloatWindow();
        }
        // The game list is requested only when the cached list is empty, so reopening the page
        // does not repeat the request.
        if (ICoreManagerBase.getCore(GameCategoryCore.class).getGameList().size() == 0) {
            ICoreManagerBase.getCore(GameCategoryCore.class).requestGameList();
        }
        ICoreManagerBase.getCore(BeautyFilterCore.class).requestAllFilter();
        // Paired with unregisterConfigReceiver in onDestroy; the registered flag keeps either call
        // from running twice.
        registerConfigReceiver();
    }

    private void initPlayTogether() {
        // The play-together API is optional; without a registered implementation nothing is
        // initialised.
        if (CoreApiManager.getInstance().getApi(IPlayTogetherApi.class) != null) {
            CoreApiManager.getInstance().getApi(IPlayTogetherApi.class).initPlayTogether(this);
        }
    }

    private void initPluginCenter() {
        PluginCenterManager.getInstance().init();
    }

    /**
     * A new template is built with the intent's template id and the host component root, and
     * registered under that id. It is bound to this activity as context, back-press dispatcher,
     * finish handler, lifecycle source and
     * fragment manager owner.
     */
    private void setupTemplate(int id) {
        initPluginCenter();
        // The local template shadows the field; the field is assigned only after binding, and the
        // template is then registered so isTemplateActive can look it up by id.
        Template template = new Template(id, MobileLiveHostComponentRoot.class);
        template.attach(this);
        template.setLifeCycleEventSource(this);
        template.setSupportFragmentManager(getSupportFragmentManager());
        this.template = template;
        TemplateManager.getInstance().registerTemplate(template);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ICoreManagerBase.getInstance().activityOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ICoreManagerBase.getInstance().activityOnResume();
        // Coming back in front within 500 ms of onStop removes the pending runnable before it can
        // post the notification, and any notification already shown is cancelled.
        if (isPrepareFinished) {
            getHandler().removeCallbacks(this.returnToLiveRunnable);
            LiveNotifyHelper.cancelDefaultNotify(getApplicationContext());
        }
        // Fore/background clients receive "LiveActivityResume" on every resume, whether or not the
        // channel was prepared.
        ICoreManagerBase.notifyClients(IForeBackgroundClient.class, "LiveActivityResume");
    }

    private boolean isPrepareFinished;
    private WeakReference<FinishInterrupter> finishInterrupter;

    /**
     * Shows the return-to-live notification only if the activity is still valid and the channel
     * was prepared when it fires; errors are logged rather than thrown from the handler.
     */
    private Runnable returnToLiveRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (isActivityValid() && isPrepareFinished)
                    LiveNotifyHelper.showLiveNotify(getApplicationContext(), MobileLiveChannelActivity.class);
            } catch (Throwable e) {
                Logger2.error(this, e);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        ICoreManagerBase.getInstance().activityOnStop();
        if (isPrepareFinished) {
            // Example: a stop at time t posts the notification at t+500 ms; a resume at t+300 ms
            // removes it first, so nothing is shown.
            getHandler().postDelayed(returnToLiveRunnable, 500);
        }
        ICoreManagerBase.notifyClients(IForeBackgroundClient.class, "LiveActivityStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ICoreManagerBase.getCore(GiftCore.class).clearGiftCache();
        if (ICoreManagerBase.getCore(StatsApi.class) != null) {
            ICoreManagerBase.getCore(StatsApi.class).stop();
        }
        // The live channel is quit only when this activity still owns the registered template and
        // is the most recent instance, so destroying an older or displaced page does not end the
        // current live.
        if (isTemplateActive() && activityHashCode == this.hashCode()) {
            // Ends the live's model (created in handlePrepareFinish), so the next live gets a new one.
            MobileLiveModelManager.getInstance().destroyModel();
            ICoreManagerBase.getCore(IMobileLiveCore.class).quitMobilePlayChannel();
        }

        if (template != null)
            template.release();

        // All three delayed runnables are removed here so none of them runs against a destroyed
        // activity.
        if (isPrepareFinished) {
            getHandler().removeCallbacks(this.returnToLiveRunnable);
            LiveNotifyHelper.cancelDefaultNotify(getApplicationContext());
        }
        getHandler().removeCallbacks(this.invitePushRunnable);
        getHandler().removeCallbacks(this.permissionDialogRunnable);
        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).removeInnerFloatWindow();
        unregisterConfigReceiver();
    }

    /**
     * 设置背景
     */
    private void setupBackground() {
        View channelView = findViewById(R.id.channel_template);
        if (channelView == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff555555, 0xff1a1a1a});
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawable.setGradientRadius(ImageOptions.getInstance().getConfig().getRadius());

        // setBackground exists only from API 16; older devices use the deprecated setter with the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            channelView.setBackground(drawable);
        } else {
            channelView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * True when the template registered under this page's template id is the one bound to this
     * activity's fragment manager; onDestroy uses it to tell whether this page still owns the
     * live.
     */
    public boolean isTemplateActive() {
        Template top_template;
        top_template = TemplateManager.getInstance().getTemplate(templateId);
        return top_template != null && top_template.getFragmentManager() == getSupportFragmentManager();
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(ConnectivityState preState, ConnectivityState nowState) {
        // Only a transition into the unavailable state shows the network check; staying offline
        // does not repeat it.
        if (preState != ConnectivityState.NetworkUnavailable && nowState == ConnectivityState.NetworkUnavailable) {
            if (isActivityValid()) {
                checkNetworkAndToast();
            }
        } else if (preState == ConnectivityState.NetworkUnavailable && nowState != ConnectivityState.NetworkUnavailable) {
        }

        // Any change that ends on a mobile connection shows the mobile-data tip, unless free-data
        // capture is on.
        if (nowState == ConnectivityState.ConnectedViaMobile) {
            if (!FreeDataUtil.isFreeDataCaptureOn() && isActivityValid()) {
                showToast(com.duowan.mobile.entlive.R.string.str_channel_video_3G_tips);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the stack is non-empty the default back handling is skipped: a live top listener
        // always consumes the press and is popped only when it returns true and persist() is
        // false; one returning false stays on top.
        if (!backPressedListeners.isEmpty()) {
            BackPressedListener top = backPressedListeners.peek().get();
            if (top == null) {
                backPressedListeners.pop();
                // After dropping a collected listener the press is retried on the next one,
                // reaching super.onBackPressed only once the stack is empty.
                onBackPressed();
            } else if (top.onBackPressed() && !top.persist()) {
                backPressedListeners.pop();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int careBackPressed(BackPressedListener listener) {
        if (listener == null) {
            return -1;
        }
        backPressedListeners.push(new WeakReference<>(listener));
        return listener.hashCode();
    }

    @Override
    public void cancel(int id) {
        // Only the top entry can be removed: if the id belongs to a listener lower in the stack,
        // or the top was collected, the stack is left unchanged.
        if (id == -1 || backPressedListeners.isEmpty()) {
            return;
        }
        BackPressedListener top = backPressedListeners.peek().get();
        if (top != null && top.hashCode() == id) {
            backPressedListeners.pop();
        }
    }

    public void setFinishInterrupter(FinishInterrupter interrupter) {
        // A null argument is ignored, so an interrupter already set stays in place.
        if (interrupter != null) {
            this.finishInterrupter = new WeakReference<>(interrupter);
        }
    }

    @Override
    public void finish() {
        // If the held interrupter is still alive and returns true, the finish is swallowed; a
        // collected interrupter no longer blocks anything.
        if (finishInterrupter != null) {
            FinishInterrupter interrupter = finishInterrupter.get();
            if (interrupter != null && interrupter.onFinishInterrupted()) {
                return;
            }
        }
        super.finish();
    }

    /**
     * Finishes directly through the base class, skipping the finish interrupter.
     */
    public void handleFinish() {
        super.finish();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentMultiKick(SessMultiKick sessmultikick) {
        // Offers a choice: cancel returns to the lobby and stops the live model at once; OK
        // restarts the live request on the sid from the kick message with subchannel 0.
        getDialogHelper().showTwoButtonDialog(getString(com.duowan.mobile.entlive.R.string.str_kick_other_client), false, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                Logger2.info(TAG6, "onCurrentMultiKick onCancel");
                ICoreManagerBase.getChannelLinkCore().backToLobby();
                MobileLiveModelManager.getInstance().stopModelImmediate(12, "账号在其他端在频道已取消本端开播");
            }

            @Override
            public void onOk() {
                Logger2.info(TAG6, "onCurrentMultiKick onOk et.sid = " + sessmultikick.getMSid());
                ICoreManagerBase.getCore(IMobileLiveCore.class).startMobileLiveRequest(sessmultikick.getMSid(), 0, sessmultikick);
            }
        });
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelRolesChangeFeedback(String feedback) {
        // The feedback dialog is shown only for logged-in users, and its OK button does nothing
        // beyond closing.
        if (LoginUtil.isLogined()) {
            getDialogHelper().showOneButtonDialog(
                    String.format(getString(com.duowan.mobile.entlive.R.string.str_changerole_anchor_feedback), feedback),
                    getString(com.duowan.mobile.entlive.R.string.str_changerole_anchor_feedback_ok), 0, true, new DialogLinkManager.OkDialogListener() {
                        @Override
                        public void onOk() {
                        }
                    });
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void mobileLiveStopped(int endId, String serverMsg, long sid, long endTimeInSec,
                                  long subSid, Map<String, String> altFeildsMaps) {
        Logger2.info(TAG6, "ChannelTemplateActivity mobileLiveStopped reason=" + endId);
        // If the activity is already invalid the method returns here, so the stop time, sticker
        // quit and screen-capture stop notification below are skipped as well.
        if (!isActivityValid()) {
            Logger2.info(TAG6, "ChannelTemplateActivity Finished Stopped reason=" + endId);
            return;
        }

        // the stop reason decides whether and how the leave page is shown
        switch (endId) {
        case -1:
        case 14:
        case 15:
        case 16:
        case 29: {
            MobileLiveInfo mobileLiveInfo0 = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo();
            boolean isMobileLiveTurn = MobileLiveModelManager.getInstance().getModelType() == 2;
            LeaveBundleInfo info = new LeaveBundleInfo(LoginUtil.getUid())
                    .setStatistics(sid, subSid, -1, mobileLiveInfo0.liveStartTime, endTimeInSec)
                    .setTitleAndError(mobileLiveInfo0.title, serverMsg)
                    .setLiveTurnAndLeaveType(isMobileLiveTurn, endId == 11 ? 11 : MobileLiveLeaveActivity.LEAVE_TYPE_REPLAY)
                    .setTidAndSid(mobileLiveInfo0.cid, mobileLiveInfo0.cid)
                    .setReplayInfo(false, mobileLiveInfo0.programId == null ? "" : mobileLiveInfo0.programId, "", "")
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info);
            if (isActivityValid())
                finish();
            break;
        }
        case 1: {
            LeaveBundleInfo info = new LeaveBundleInfo(LoginUtil.getUid())
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            // This branch fills only orientation, an invalid follow count and the server message,
            // with no statistics or title.
            info.guanzhuNum = MobileLiveLeaveActivity.INVALID_VALUE;
            info.errorMsg = serverMsg;
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info);
            if (isActivityValid())
                finish();
            break;
        }
        case 2:
        case 4:
        case 7:
        case 25: {
            // Kick-off codes mark the leave bundle with the kick-off flags and pass the server
            // message; no orientation or statistics are set.
            LeaveBundleInfo info2 = new LeaveBundleInfo(LoginUtil.getUid()).setKickOffInfo(true, true);
            info2.errorMsg = serverMsg;
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info2);
            if (isActivityValid())
                finish();
            break;
        }
        case 5:
        case 9:
        case 10: {
            Logger2.info(this, "MobileLiveStopCommon : STOP_LIVE_BY_UREASON_CPW_KICKOFF");
            LeaveBundleInfo info1 = new LeaveBundleInfo(LoginUtil.getUid())
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    .setStatistics(sid, subSid, -1,
                            ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().liveStartTime, endTimeInSec);

            info1.guanzhuNum = MobileLiveLeaveActivity.INVALID_VALUE;
            // A single space rather than the server message is used as the error text, and the
            // leave type is set to 10.
            info1.errorMsg = " ";
            info1.leaveType = 10;
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info1);
            if (isActivityValid())
                finish();
            break;
        }
        // These codes finish without opening a leave page.
        case 8:
        case 31:
            if (isActivityValid())
                finish();
            break;
        case 11: {
            Logger2.info(this, "MobileLiveStopCommon : STOP_LIVE_BY_MULTI_KICK");
            LeaveBundleInfo info_multikick = new LeaveBundleInfo(LoginUtil.getUid())
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    .setStatistics(sid, subSid, -1,
                            ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().liveStartTime, endTimeInSec);

            info_multikick.guanzhuNum = MobileLiveLeaveActivity.INVALID_VALUE;
            info_multikick.errorMsg = " ";
            info_multikick.leaveType = 11;
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info_multikick);
            if (isActivityValid())
                finish();
            break;
        }
        case 12: {
            Logger2.info(this, "MobileLiveStopCommon : STOP_LIVE_BY_KICK_MULTI");
            LeaveBundleInfo info_cpw = new LeaveBundleInfo(LoginUtil.getUid())
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    .setStatistics(sid, subSid, -1,
                            ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().liveStartTime, endTimeInSec);

            info_cpw.guanzhuNum = MobileLiveLeaveActivity.INVALID_VALUE;
            info_cpw.errorMsg = " ";
            info_cpw.leaveType = 12;
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info_cpw);
            if (isActivityValid())
                finish();
            break;
        }
        // These codes neither open a leave page nor finish; only the shared steps after the switch
        // run.
        case 13:
        case 34:
            break;
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22: {
            MobileLiveInfo mobileLiveInfo = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo();
            boolean isMobileLiveTurn1 = MobileLiveModelManager.getInstance().getModelType() == 2;
            // Unlike the first group, this group passes 0 as the third statistics value and uses
            // the normal leave type.
            LeaveBundleInfo info = new LeaveBundleInfo(LoginUtil.getUid())
                    .setStatistics(sid, subSid, 0, mobileLiveInfo.liveStartTime, endTimeInSec)
                    .setTitleAndError(mobileLiveInfo.title, serverMsg)
                    .setLiveTurnAndLeaveType(isMobileLiveTurn1, MobileLiveLeaveActivity.LEAVE_TYPE_NORMAL)
                    .setTidAndSid(mobileLiveInfo.cid, mobileLiveInfo.cid)
                    .setReplayInfo(false, mobileLiveInfo.programId == null ? "" : mobileLiveInfo.programId, "", "")
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info);
            if (isActivityValid())
                finish();
            break;
        }
        case 23:
        case 24: {
            MobileLiveInfo mobileLiveInfo = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo();
            boolean isMobileLiveTurn = MobileLiveModelManager.getInstance().getModelType() == 2;
            // The server message is replaced by a fixed error text for these two codes.
            LeaveBundleInfo info = new LeaveBundleInfo(LoginUtil.getUid())
                    .setStatistics(sid, subSid, 0, mobileLiveInfo.liveStartTime, endTimeInSec)
                    .setTitleAndError(mobileLiveInfo.title, "管理员将你从麦序移除，中断直播")
                    .setLiveTurnAndLeaveType(isMobileLiveTurn, MobileLiveLeaveActivity.LEAVE_TYPE_REPLAY)
                    .setTidAndSid(mobileLiveInfo.cid, mobileLiveInfo.cid)
                    .setReplayInfo(false, mobileLiveInfo.programId == null ? "" : mobileLiveInfo.programId, "", "")
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info);
            if (isActivityValid())
                finish();
            break;
        }
        case 33: {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(TAG6, "Underage Stop Live! Show Dialog！");
            MobileLiveInfo mobileLiveInfo = ICoreManagerBase.getCore(IMobileLiveCore
                    .class).getMobileLiveInfo();
            boolean isMobileLiveTurn = MobileLiveModelManager.getInstance().getModelType() == 2;
            LeaveBundleInfo info = new LeaveBundleInfo(LoginUtil.getUid())
                    .setStatistics(sid, subSid, 0, mobileLiveInfo.liveStartTime, endTimeInSec)
                    .setTitleAndError(mobileLiveInfo.title, serverMsg)
                    .setLiveTurnAndLeaveType(isMobileLiveTurn, MobileLiveLeaveActivity.LEAVE_TYPE_NORMAL)
                    .setTidAndSid(mobileLiveInfo.cid, mobileLiveInfo.cid)
                    .setReplayInfo(false, mobileLiveInfo.programId == null ? "" : mobileLiveInfo.programId, "", "")
                    .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            info.errorMsg = serverMsg;
            // The only branch that sets isShowKnowDialog, and the server message is written again
            // after the builder chain.
            info.isShowKnowDialog = true;
            LiveNavigationUtils.showLiveLeave(getActivityContext(), info);
            if (isActivityValid()) {
                finish();
            }
            break;
        }
        default:
            // Unlisted codes just finish, without a leave page.
            if (isActivityValid())
                finish();
            break;
        }
        // The stop time is saved for every handled reason, including the codes that neither finish
        // nor show a page.
        PrefUtil.getInstance().putLong(MobileLiveConstant.LAST_LIVE_STOP_TIME, System.currentTimeMillis());

        ICoreManagerBase.getCore(IMobileLiveStickerCore.class).mobileLiveQuit();
        if (ChannelFlags.getFirstFlag()) {
            ICoreManagerBase.notifyClients(IMobileLiveClient.class,
                    "screenCaptureLiveStop");
        }
    }

    /**
     * Holds the title the invite-push runnable reads when it fires, so the runnable sends whatever
     * was stored last, not the title at posting time.
     */
    String pendingInviteTitle = "";
    private Runnable invitePushRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends the invite push query with the pending title and reports a statistic event;
            // failures are logged.
            try {
                ((IMobileLiveInvitePushExt) ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class))
                        .startMobileLiveInvitePushQueryRequest(pendingInviteTitle, true);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportELive(LoginUtil.getUid(), "51302", "0023");
            } catch (Throwable e) {
                Logger2.error(this, e);
            }
        }
    };

    @CoreEvent(coreClientClass = IMobileLiveInvitePushClient.class)
    public void onQueryPushPopStatusRsp(final int code, final int popstatus, final int lefttime, final Map<String, String> extendInfo, final int invitestate, final String invitecontent) {
        Logger2.info(this, "onQueryPushPopStatusRsp:result" + code + " pop_status " + popstatus + " left_time" + lefttime + " extendInfo：" + extendInfo + "invitestate:" + invitestate);
        // A code of 0 selects one of three branches from popstatus and invitestate; other
        // combinations do nothing. A non-zero code shows a failure toast only when invitestate is
        // 2.
        if (code == 0) {
            if (popstatus == 1 && invitestate == 1) {
                ElapsedTimeBehavior foldComponent;
                // When the elapsed-time behavior exists and reports no fans, the automatic invite
                // is skipped; without that behavior the check is passed over.
                if (template != null && (foldComponent = template.getBehavior(ElapsedTimeBehavior.class)) != null && foldComponent.getFansCount() <= 0) {
                    Logger2.info(this, "onQueryPushPopStatusRsp, no fans");
                    return;
                }
                // The cached value is preferred as the title, falling back to the live info title
                // when it is empty.
                String title = MobileLiveCoreImpl.cachedUrl;
                if (TextUtils.isEmpty(title)) {
                    title = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().title;
                }
                Logger2.info(this, "onQueryPushPopStatusRsp, auto push invite title:" + title);
                // Example: a 20-character title becomes its first 16 characters plus "...", 19 in
                // all.
                if (title != null && title.length() > 16) {
                    title = title.substring(0, 16) + "...";
                }
                if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(title)) {
                    Logger2.info(this, "onQueryPushPopStatusRsp:containHighSensitiveWord" + " title:" + title);
                } else {
                    // Delay in seconds: 30 by default, replaced by the numeric startPushTime from
                    // extendInfo when present, e.g. "10" posts the push after 10000 ms.
                    long delayTime = 30L;
                    if (extendInfo != null) {
                        String delayStringTime = extendInfo.get("startPushTime");
                        if (delayStringTime != null && delayStringTime.length() > 0) {
                            delayTime = Long.parseLong(delayStringTime);
                        }
                        Logger2.info(this, "onQueryPushPopStatusRsp: startPushTimeStr:" + delayStringTime + " startPushTime=" + delayTime);
                    }
                    pendingInviteTitle = title;
                    getHandler().postDelayed(invitePushRunnable, delayTime * 1000);
                }
            } else if (popstatus == 1 && invitestate == 2) {
                getDialogHelper().showTextInputDialog("开播邀请", invitecontent, "在直播什么？告诉粉丝们吧", "发送", true, true, true, new DialogLinkManager.InputDialogListener() {
                    @Override
                    public boolean confirm(String content) {
                        // The input is trimmed first; empty, longer than 16 characters or highly
                        // sensitive text returns false with a toast where applicable, otherwise
                        // the anchor push is sent and a statistic reported.
                        boolean result = true;
                        content = content.trim();
                        if (TextUtils.isEmpty(content)) {
                            result = false;
                        } else if (content.length() > 16) {
                            showToast("标题已超过16个字，请进行精简");
                            result = false;
                        } else if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(content)) {
                            Logger2.info(this, "onQueryPushPopStatusRsp:containHighSensitiveWord" + content);
                            showToast("邀请标题含有敏感词，请重新填写");
                            result = false;
                        } else {
                            ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).startMobileLiveInviteAnchorLivePushRequest(content);
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportELive(LoginUtil.getUid(), "51302", "0023");
                        }
                        return result;
                    }

                    @Override
                    public void cancel() {
                        // Cancelling records that the invite prompt was answered.
                        ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).prefSetInviteRspedDone(true);
                    }

                    public void onExit() {

                    }
                });
            } else if (popstatus == 2 && invitestate == 2) {
                // Remaining wait is shown in seconds below 60, otherwise as whole minutes by
                // integer division: 150 gives 2 minutes.
                if (lefttime < 60) {
                    showToast(lefttime + "秒后可以再次发送开播邀请");
                } else {
                    showToast((lefttime / 60) + "分钟后可以再次发送开播邀请");
                }
            }
        } else if (invitestate == 2) {
            showToast("开播邀请发送失败，请稍后重新发送");
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveInvitePushClient.class)
    public void onAnchorLivePushRspRsp(final int code, final Map<String, String> extentInfo) {
        Logger2.info(this, "onAnchorLivePushRspRsp : result=" + code + ", extendInfo : " + extentInfo.toString());
        if (code == 0) {
            showToast("已发送开播邀请，两小时后可再次发送");
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onShowRecordPermissionDialog() {
        Logger2.info(TAG6, "ScreenCapture onShowRecordPermissionDialog()");
        // The dialog is shown 4 seconds later; onDestroy removes the pending runnable.
        getHandler().postDelayed(permissionDialogRunnable, 4000);
    }

    private Runnable permissionDialogRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG6, "ScreenCapture mShowPermissionDialogRun");
            // Any dialog already showing is dismissed first so the permission dialog replaces it.
            if (getDialogHelper().isDialogShowing()) {
                Logger2.info(TAG6, "ScreenCapture mShowPermissionDialog dismissDialog");
                getDialogHelper().dismissDialog();
            }
            getDialogHelper().showRecordPermissionDialog();
        }
    };

    /**
     * Uid of a guest dragged onto the mic while the anchor was not yet in the mic list; 0 means
     * none is waiting.
     */
    private long mWaitingAudioMicUid = 0;

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateDragAddMic(ChannelInfo channelInfo, long uid, long yyAdminUid) {
        Logger2.info(this, "channelMicStateDragAddMic micUid:" + uid + ", adminUid:" + yyAdminUid);
        // Only in admin mic mode; the toast appears only to the admin who dragged, with wording
        // chosen by whether the live has started.
        if (ICoreManagerBase.getChannelLinkCore().isChannelAdminMicMode()) {
            if (yyAdminUid == LoginUtil.getUid()) {
                if (ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
                    showToast("已将YY投屏助手添加到麦序");
                } else {
                    showToast("已将该用户添加到麦序");
                }
            }
            handleAudioLianMai(uid, yyAdminUid);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateMicKickLeave(ChannelInfo channelInfo, long adminUid) {
        if (ICoreManagerBase.getChannelLinkCore().isChannelAdminMicMode() && adminUid == LoginUtil.getUid()) {
            showToast("已将该用户从麦序中移除");
        }
    }

    /**
     * Links the anchor and a mic guest by audio once both are on the mic list, and only while the
     * live is started. If the anchor drags a guest before being listed, the guest uid is parked. A
     * later event where the anchor itself is dragged on, or the anchor drags while listed, resumes
     * with the parked uid if one exists.
     */
    private void handleAudioLianMai(long micUid, long yyAdminUid) {
        if (ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
            long myUid = LoginUtil.getUid();
            Logger2.info(this, "handleYYConnectorAudioLianMai getCurrentMicQueue:" + ICoreManagerBase
                    .getChannelLinkCore().getCurrentMicQueue());
            if (yyAdminUid == myUid && !ICoreManagerBase.getChannelLinkCore()
                    .isMicInList(myUid)) {
                // the anchor is not in the mic list yet, remember the guest until it is
                Logger2.info(this, "handleYYConnectorAudioLianMai anchor not in mic list, waiting for server");
                mWaitingAudioMicUid = micUid;
            } else if ((micUid == myUid && mWaitingAudioMicUid > 0) || (yyAdminUid == myUid && ICoreManagerBase.getChannelLinkCore()
                    .isMicInList(myUid))) {
                // Example: anchor not listed drags guest 42, so 42 is parked; when the anchor's
                // own drag arrives, micUid becomes 42 and lianmai is requested if 42 is listed,
                // otherwise 42 is dragged onto the mic list.
                if (mWaitingAudioMicUid != 0) {
                    // handle add mic list finish, handle missed guest audio lianmai request
                    micUid = mWaitingAudioMicUid;
                }
                if (ICoreManagerBase.getChannelLinkCore().isMicInList(micUid)) {
                    Logger2.info(this, "handleYYConnectorAudioLianMai start audio lian mai to " + micUid);
                    ChannelInfo info = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                    // The anchor's uid is passed as both requester and inviter, with the current
                    // channel's top and sub sids; the parked uid is cleared only after a request
                    // is sent.
                    ICoreManagerBase.getCore(ILianMaiCore.class).requestLianMai(myUid, myUid, micUid, info.topSid, info.subSid);
                    mWaitingAudioMicUid = 0;
                } else {
                    Logger2.info(this, "handleYYConnectorAudioLianMai uid:" + micUid + " not in mic list, drag to mic list");
                    ICoreManagerBase.getChannelLinkCore().dragAddMic(micUid);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStop() {
        Logger2.info(this, "onYYConnectorLiveStop clear mWaitingAudioMicUid:" + mWaitingAudioMicUid);
        // Clearing the parked guest stops a later anchor mic event from linking to a guest from an
        // ended live.
        mWaitingAudioMicUid = 0;
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus changes are forwarded to window clients with the focus flag.
        ICoreManagerBase.notifyClients(IWindowClient.class, "onWindowFocusChangedCall", hasFocus);
    }

    /**
     * Guards against registering the receiver twice or unregistering one never registered, which
     * Android would reject.
     */
    private boolean isConfigReceiverRegistered = false;

    private void registerConfigReceiver() {
        if (!isConfigReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            registerReceiver(configChangeReceiver, filter);
            isConfigReceiverRegistered = true;
        }
    }

    private void unregisterConfigReceiver() {
        if (isConfigReceiverRegistered) {
            unregisterReceiver(configChangeReceiver);
            isConfigReceiverRegistered = false;
        }
    }

    private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Orientation changes are forwarded only when ChannelFlags.getFirstFlag() is set;
            // landscape sends true, portrait false, and any other orientation or a null template
            // sends nothing.
            if (ChannelFlags.getFirstFlag()) {
                int orientation = context.getResources().getConfiguration().orientation;
                Logger2.info(TAG6, "[onConfigurationChanged] onReceive");
                if (template != null){
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Logger2.info(TAG6, "onReceive ORIENTATION_LANDSCAPE");
                        template.getBehavior(MobileLiveBehavior2.class).notifyScreenOrientationChanged(true);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Logger2.info(TAG6, "onReceive ORIENTATION_PORTRAIT");
                        template.getBehavior(MobileLiveBehavior2.class).notifyScreenOrientationChanged(false);
                    }
                }
            }
        }
    };
}
