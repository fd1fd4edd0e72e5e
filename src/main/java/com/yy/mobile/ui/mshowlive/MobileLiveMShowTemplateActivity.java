/*
 * Hosts a landscape, full-screen mobile live session built from a Template. onCreate reads the
 * intent extras and, unless in preview mode, either joins the channel named by the sid extra
 * through prepareChannel or calls the abstract requestChannelSid; it then attaches the chosen
 * template to the fragment manager. The activity serves that template as back-press dispatcher and
 * finish handler, keeping a stack of weakly held back listeners and an optional finish interrupter
 * that can veto finish. Core events drive the rest: live-stop reasons lead to a leave screen, a
 * dialog or a plain finish, and invite-push responses send an invite or prompt for one. Once a
 * channel is joined, mLiveReady makes onStop post a delayed live notification, which onResume and
 * onDestroy cancel.
 */
package com.yy.mobile.ui.mshowlive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedDispatcher;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.FinishHandler;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.ElapsedTimeBehavior;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.yy.mobile.ui.mobilelive.LeaveBundleInfo;
import com.yy.mobile.ui.notify.LiveNotifyHelper;
import com.yy.mobile.ui.plugincenter.PluginCenterManager;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.windows.IWindowClient;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveInvitePushClient;
import com.garvato.core.mobilelive.IMobileLiveInvitePushCore;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.mobilelive.MobileLiveCoreImpl;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.liveapi.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Stack;

/**
 * Subclasses supply requestChannelSid, which onCreate calls when the live must start but the
 * intent carries no channel sid.
 */
public abstract class MobileLiveMShowTemplateActivity extends LiveBaseActivity implements BackPressedDispatcher,
        FinishHandler {

    private static final String TAG = "MobileLiveMShowTemplateActivity";
    /**
     * {@link #mTemplate} attached to {@link #mTemplateId}'s template
     */
    private int mTemplateId;
    /**
     * 当前的 Template
     */
    public Template mTemplate;
    /**
     * true: preview only, otherwise start live
     */
    public boolean mPreviewMode;

    /**
     * Channel ids are written only by prepareChannel. They stay 0 in preview mode or when the join
     * is refused.
     */
    private long mSid;
    private long mSsid;

    /**
     * Back listeners are held weakly, so a released component does not stay reachable through this
     * stack. Entries whose referent was collected are dropped lazily in onBackPressed.
     */
    private Stack<WeakReference<BackPressedListener>> mBackPressedStack = new Stack<>();

    /**
     * Weakly held. Once its referent is collected, finish proceeds normally again.
     */
    private WeakReference<FinishInterrupter> mFinishInterrupterRef;

    /**
     * Reset to false in onCreate and set to true only after joinAnchorChannel is called. Until
     * then the lifecycle methods neither post nor cancel the live notification.
     */
    private boolean mLiveReady;

    /**
     * Intent extra keys read in onCreate and mobileLiveStopped. The two descant sids default to 0
     * when absent and are passed on to every leave screen.
     */
    public static final String EXTRA_CHANNEL_SID = "channel_sid";
    public static final String EXTRA_CHANNEL_SSID = "channel_ssid";
    public static final String EXTRA_CHANNEL_CTYPE = "channel_ctype";
    public static final String EXTRA_TEMPLATE_ID = "template_id";
    public static final String EXTRA_PREVIEW_MODE = "is_preview_mode";
    public static final String EXTRA_DESCANT_TOP_SID = "descant_top_sid";
    public static final String EXTRA_DESCANT_SUB_SID = "descant_sub_sid";

    public abstract void requestChannelSid();

    /**
     * A channel is joined only when isReady is true and the sid is nonzero; every other
     * combination finishes the activity. mLiveReady gates the notification handling in onResume,
     * onStop and onDestroy.
     */
    public void prepareChannel(boolean isReady, long channelSid, long channelSsid) {
        Logger2.info(TAG, "onPrepareFinish: %b %d, %d", isReady, channelSid, channelSsid);
        if (isReady && channelSid != 0L) {
            mSid = channelSid;
            mSsid = channelSsid;
            ICoreManagerBase.getCore(IMobileLiveCore.class).joinAnchorChannel(mSid, mSsid);
            mLiveReady = true;
        } else {
            finish();
        }
    }

    /**
     * Static and therefore shared by all instances: it holds the hash of the most recently created
     * activity. onDestroy compares against it so that an older instance destroyed after a newer
     * one was created does not tear down the newer one's live model and state.
     */
    public static int activityHashCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before applyGradientBackground, which looks up
        // R.id.channel_template in it.
        setContentView(R.layout.activity_channel_template);
        applyGradientBackground();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN );

        Intent intent = getIntent();
        //是否视频预览
        mPreviewMode = intent.getBooleanExtra(EXTRA_PREVIEW_MODE, true);
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "onCreate getIntent mPreviewMode = " + mPreviewMode);

        mLiveReady = false;
        // Only a real live needs a channel. When the sid extra is present it is joined directly
        // with ssid 0; otherwise the subclass is asked for the sid.
        if (!mPreviewMode) {
            if (!intent.hasExtra(EXTRA_CHANNEL_SID)) {
                requestChannelSid();
            } else {
                long channelSid = intent.getLongExtra(EXTRA_CHANNEL_SID, -1L);
                prepareChannel(true, channelSid, 0);
            }
        }

        // The core is told the mode even in preview, where no channel was joined.
        ICoreManagerBase.getCore(IMobileLiveCore.class).setPreviewMode(mPreviewMode);

        // Template id 8 is used when the intent names none.
        mTemplateId = intent.getIntExtra(EXTRA_TEMPLATE_ID, 8);

        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "onCreate getIntent sid = " + mSid + "; ssid = " + mSsid);
        //Set TemplateManager to show the Template
        setupTemplate(mTemplateId);
        // Recorded only after the template is attached. onDestroy checks this value together with
        // isTemplateAttached.
        activityHashCode = this.hashCode();
        ICoreManagerBase.getCore(IMobileLiveCore.class)
                .setLiveType(MobileLiveType.MOBILE_LIVE_TYPE_MSHOW);
    }

    /**
     * Prefers the user's reserve1 field and falls back to nickName, then prefixes it to a fixed
     * suffix. Names longer than 11 characters keep only their first 9, plus "...". For example, a
     * 14-character name becomes its first 9 characters, "..." and the suffix, while an
     * 11-character name is kept whole. A null or empty name leaves only the suffix.
     */
    private String buildLiveTitle() {
        String nickName = "";
        if (TextUtils.isEmpty(ICoreManagerBase.getCore(IUserCore.class).getUserInfo().reserve1)) {
            nickName = ICoreManagerBase.getCore(IUserCore.class).getUserInfo().nickName;
        } else {
            nickName = ICoreManagerBase.getCore(IUserCore.class).getUserInfo().reserve1;
        }
        String title = "正在直播";
        try {
            if (nickName != null && nickName.length() > 0) {
                if (nickName.length() > 11) {
                    title = nickName.substring(0, 9) + "..." + title;
                } else {
                    title = nickName + title;
                }
            }
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        return title;
    }

    private void hidePluginCenter() {
        PluginCenterManager.getInstance().hidePluginCenter();
    }

    private void setupTemplate(final int tempId) {
        // The plugin center is hidden before the template's fragments are attached.
        hidePluginCenter();

        // The LiveShowComponent template is registered before the lookup on each call, so it is in
        // the manager when getTemplate runs.
        TemplateManager.getInstance().registerTemplate(new Template(LiveShowComponent.TEMPLATE_ID, LiveShowComponent.class));
        //设置 模板id,执行后续逻辑
        Template template = TemplateManager.getInstance().getTemplate(tempId);
        //模板附着到 FragmentManager，加载后续逻辑
        template.setBackPressedDispatcher(this);
        template.setFinishHandler(this);
        template.attachTo(getSupportFragmentManager());
        mTemplate = template;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to the core manager so it can follow the activity's
        // foreground state.
        ICoreManagerBase.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ICoreManagerBase.getInstance().onResume();
        if (mLiveReady) {
            // Returning within 500 ms of onStop removes the pending notification before it is
            // shown. A notification already shown is cancelled.
            getHandler().removeCallbacks(returnToShowRunnable);
            LiveNotifyHelper.cancelDefaultNotify(getApplicationContext());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ICoreManagerBase.getInstance().onStop();
        if (mLiveReady) {
            // Delayed by 500 ms, so a stop followed quickly by onResume shows no notification.
            getHandler().postDelayed(returnToShowRunnable, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gift cache is cleared on every destroy, whatever the live state.
        ICoreManagerBase.getCore(GiftCore.class).clearGiftCache();
        // The live model and state are torn down only if this is the latest instance and the
        // template is still attached to its own fragment manager. This keeps an older instance
        // from ending a session owned by a newer one.
        if (isTemplateAttached() && activityHashCode == this.hashCode()) {
            // Ending the live's model (created in prepareChannel) leaves the channel.
            MobileLiveModelManager.getInstance().destroyModel();
            ICoreManagerBase.getCore(IMobileLiveCore.class).clearLiveState();
        }
        if (mTemplate != null) {
            // The template is released even when the check above failed, because each instance
            // owns the template it attached.
            mTemplate.release();
        }
        if (mLiveReady) {
            getHandler().removeCallbacks(returnToShowRunnable);
            LiveNotifyHelper.cancelDefaultNotify(getApplicationContext());
        }
    }

    /**
     * Posted by onStop. It shows an ongoing-live notification that reopens
     * MobileLiveMShowActivity, but only if the activity is still valid and the channel was joined.
     * Any Throwable is logged, so a failed notification cannot escape the handler callback.
     */
    private Runnable returnToShowRunnable = new Runnable() {
        @Override public void run() {
            try {
                if (isActivityValid() && mLiveReady) {
                    LiveNotifyHelper.showLiveNotify(getApplicationContext(),
                            MobileLiveMShowActivity.class
                    );
                }
            } catch (Throwable e) {
                Logger2.error(this, e);
            }
        }
    };

    private void applyGradientBackground() {
        // Radial gradient running from mid grey to near black. Its radius comes from the image
        // configuration's size.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF555555, 0xFF1A1A1A});
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setGradientRadius(ImageOptions.getInstance().getConfig().getSize());
        // View.setBackground exists only from API 16. Older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            findViewById(R.id.channel_template).setBackground(gradient);
        } else {
            findViewById(R.id.channel_template).setBackgroundDrawable(gradient);
        }
    }

    /**
     * True if template attached to this Activity
     */
    public boolean isTemplateAttached() {
        // The template is looked up by id from the shared TemplateManager and compared by
        // reference with this activity's FragmentManager. A template attached by another instance
        // therefore counts as not attached.
        Template template = TemplateManager.getInstance().getTemplate(mTemplateId);
        return (template != null && template.getFragmentManager() == getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        // Only the top listener is asked. While the stack is non-empty, the default back handling
        // is never reached, even when that listener returns false. A listener that handled the
        // press and does not persist is popped. A top entry whose referent was collected is
        // popped, and the method recurses until it finds a live listener or the stack is empty.
        Stack<WeakReference<BackPressedListener>> stack = mBackPressedStack;
        if (!stack.isEmpty()) {
            BackPressedListener listener = stack.peek().get();
            if (listener == null) {
                stack.pop();
                onBackPressed();
            } else if (listener.onBackPressed() && !listener.persist()) {
                stack.pop();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int careBackPressed(BackPressedListener listener) {
        // Returns the listener's hashCode as the cancel token, or -1 for null. Duplicate pushes of
        // the same listener stack up and need one cancel each.
        if (listener == null) return -1;
        mBackPressedStack.push(new WeakReference<>(listener));
        return listener.hashCode();
    }

    @Override
    public void cancel(int code) {
        Stack<WeakReference<BackPressedListener>> stack = mBackPressedStack;
        // Only the top entry can be cancelled. If the token does not match the top listener, or
        // the top referent was collected, nothing is removed.
        if (code == -1 || stack.isEmpty()) return;
        BackPressedListener listener = stack.peek().get();
        if (listener != null && listener.hashCode() == code) stack.pop();
    }

    public void setFinishInterrupter(FinishInterrupter interrupter) {
        // A null argument is ignored, so an interrupter, once set, can only be replaced, not
        // cleared.
        if (interrupter != null) mFinishInterrupterRef = new WeakReference<>(interrupter);
    }

    @Override
    public void finish() {
        // The interrupter can veto the close by returning true. In that case super.finish is
        // skipped and the activity stays open.
        FinishInterrupter interrupter;
        if (mFinishInterrupterRef != null) {
            if ((interrupter = mFinishInterrupterRef.get()) != null) {
                if (interrupter.onFinishInterrupted()) return;
            }
        }
        super.finish();
    }

    /**
     * Calls super.finish directly, so the finish interrupter is bypassed.
     */
    public void handleFinish() {
        super.finish();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentMultiKick(final SessMultiKick et) {
        // The dialog is not cancelable. Cancel gives up this client: it leaves the channel and
        // stops the model immediately with reason 12. OK asks the core to kick the other session,
        // using the event's sid.
        getDialogHelper().showOkCancelDialog(getString(com.duowan.mobile.entlive.R.string.str_kick_other_client), false,
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override public void onCancel() {
                        Logger2.info(TAG, "onCurrentMultiKick onCancel");
                        ICoreManagerBase.getChannelLinkCore().leaveCurrentChannel();
                        MobileLiveModelManager.getInstance().stopModelImmediate(12, "账号在其他端在频道已取消本端开播");
                    }

                    @Override public void onOk() {
                        Logger2.info(TAG, "onCurrentMultiKick onOk et.sid = " + et.getSid());
                        ICoreManagerBase.getCore(IMobileLiveCore.class)
                                .kickMultiSession(et.getSid(), 0, et);
                    }
                });
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelRolesChangeFeedback(final String nickName) {
        // Shown only to a logged-in user. The OK listener does nothing.
        if (LoginUtil.isLogined()) {
            getDialogHelper().showOkDialogWithOkText(
                    String.format(
                            getString(com.duowan.mobile.entlive.R.string.str_changerole_anchor_feedback),
                            nickName
                    ),
                    getString(com.duowan.mobile.entlive.R.string.str_changerole_anchor_feedback_ok),
                    0, true,
                    new DialogLinkManager.OkDialogListener() {
                        @Override public void onOk() {
                        }
                    });
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void mobileLiveStopped(int reason, String msg, long finalGuest, long finalYb, long replayEnable,
                                  Map<String, String> extendInfo) {
        // Each group of stop reasons picks a leave screen, a dialog or a plain finish. Because
        // every branch breaks out of the switch, every reason, including 34, which does nothing
        // else, then records the stop time and clears stickers below.
        switch (reason) {
            case -1:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 29:
                // This group builds its leave screen only when the activity is still valid;
                // invalid activities do nothing here. The model counts as live when its type is 2.
                // The leave type is replay, the third statistics value is -1, and a null programId
                // becomes an empty string.
                if (isActivityValid()) {
                    MobileLiveInfo mobileLiveInfo = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo();
                    boolean modelLive = MobileLiveModelManager.getInstance().getModelType() == 2 ? true : false;
                    LeaveBundleInfo bundleInfo = new LeaveBundleInfo(LoginUtil.getUid())
                            .setStatistics(finalGuest, replayEnable, -1, mobileLiveInfo.liveStartTime, finalYb).setTitleAndError(mobileLiveInfo.title, msg)//设置错误消息
                            .setLiveTurnAndLeaveType(modelLive, MobileLiveLeaveActivity.LEAVE_TYPE_REPLAY)
                            .setTidAndSid(mobileLiveInfo.cid, mobileLiveInfo.cid)
                            .setReplayInfo(false, (mobileLiveInfo.programId != null ? mobileLiveInfo.programId : ""), "", "")//设置回看
                            .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            .setDescantSids(getIntent().getLongExtra(EXTRA_DESCANT_TOP_SID, 0) ,getIntent().getLongExtra(EXTRA_DESCANT_SUB_SID, 0));
                    LiveNavigationUtils.startLeaveActivity(getActivityContext(), bundleInfo);
                    finish();
                }
                break;
            case 1:
                // Reason 1 opens the leave screen even if the activity is no longer valid; only
                // finish is guarded. guanzhuNum is set to the leave screen's invalid marker.
                LeaveBundleInfo leaveBundleInfo = new LeaveBundleInfo(LoginUtil.getUid())
                        .setDescantSids(getIntent().getLongExtra(EXTRA_DESCANT_TOP_SID, 0) ,getIntent().getLongExtra(EXTRA_DESCANT_SUB_SID, 0))
                        .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                leaveBundleInfo.guanzhuNum = MobileLiveLeaveActivity.INVALID_VALUE;
                leaveBundleInfo.errorMsg = msg;
                LiveNavigationUtils.startLeaveActivity(getActivityContext(), leaveBundleInfo);
                if (isActivityValid()) {
                    finish();
                }
                break;
            case 2:
            case 4:
            case 7:
            case 25:
                // These reasons open the leave screen with kick-off info and the raw message,
                // without statistics.
                LeaveBundleInfo bundleInfo = new LeaveBundleInfo(LoginUtil.getUid())
                        .setDescantSids(getIntent().getLongExtra(EXTRA_DESCANT_TOP_SID, 0) ,getIntent().getLongExtra(EXTRA_DESCANT_SUB_SID, 0))
                        .setKickOffInfo(true, true);//被踢离开
                bundleInfo.errorMsg = msg;
                LiveNavigationUtils.startLeaveActivity(getActivityContext(), bundleInfo);
                if (isActivityValid()) {
                    finish();
                }

                break;
            case 5:
            case 9:
            case 10:
            case 11:

                // These reasons show a non-cancelable dialog. The activity finishes only when OK
                // is pressed, and only if it is still valid then.
                Logger2.info(this, "MobileLiveStopCommon : STOP_LIVE_BY_MULTI_KICK");
                getDialogHelper().showOkDialog(getString(com.duowan.mobile.entlive.R.string.str_kicked_by_other_client),
                        false, false, new DialogLinkManager.OkDialogListener() {
                            @Override
                            public void onOk() {
                                Logger2.info(this, "STOP_LIVE_BY_MULTI_KICK : ok clicked");
                                if (isActivityValid()) {
                                    finish();
                                }
                            }
                        });

                break;
            case 8:
                if (isActivityValid()) {
                    finish();
                }
                break;
            case 32:
                if (isActivityValid()) {
                    // Shows the server message with an acknowledge button. Finishing waits for the
                    // press.
                    getDialogHelper().showOkDialogWithOkText(msg,
                            getString(com.duowan.mobile.entlive.R.string.str_i_know), 0, false, new DialogLinkManager.OkDialogListener() {
                                @Override
                                public void onOk() {
                                    if (isActivityValid()) {
                                        finish();
                                    }
                                }
                            });
                }
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // Unlike the first group, this one opens the leave screen without the validity
                // check. It uses the normal leave type and passes 0 as the third statistics value
                // instead of -1.
                MobileLiveInfo mobileLiveInfo = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo();
                boolean live = MobileLiveModelManager.getInstance().getModelType() == 2 ? true : false;
                LeaveBundleInfo leave = new LeaveBundleInfo(LoginUtil.getUid())
                        .setStatistics(finalGuest, replayEnable, 0, mobileLiveInfo.liveStartTime, finalYb).setTitleAndError(mobileLiveInfo.title, msg)//设置错误消息
                        .setLiveTurnAndLeaveType(live, MobileLiveLeaveActivity.LEAVE_TYPE_NORMAL)
                        .setTidAndSid(mobileLiveInfo.cid, mobileLiveInfo.cid)
                        .setReplayInfo(false, (mobileLiveInfo.programId != null ? mobileLiveInfo.programId : ""), "", "")//设置回看
                        .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        .setDescantSids(getIntent().getLongExtra(EXTRA_DESCANT_TOP_SID, 0) ,getIntent().getLongExtra(EXTRA_DESCANT_SUB_SID, 0));
                LiveNavigationUtils.startLeaveActivity(getActivityContext(), leave);
                if (isActivityValid()) {
                    finish();
                }
                break;
            case 23:
            case 24:
                MobileLiveInfo mobileLiveInfo1 = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo();
                boolean live1 = MobileLiveModelManager.getInstance().getModelType() == 2 ? true : false;
                // Same as above, but with the replay leave type and a fixed error text in place of
                // msg.
                LeaveBundleInfo leave1 = new LeaveBundleInfo(LoginUtil.getUid())
                        .setStatistics(finalGuest, replayEnable, 0, mobileLiveInfo1.liveStartTime, finalYb).setTitleAndError(mobileLiveInfo1.title, "管理员将你从麦序移除，中断直播")//设置错误消息
                        .setLiveTurnAndLeaveType(live1, MobileLiveLeaveActivity.LEAVE_TYPE_REPLAY)
                        .setTidAndSid(mobileLiveInfo1.cid, mobileLiveInfo1.cid)
                        .setReplayInfo(false, (mobileLiveInfo1.programId != null ? mobileLiveInfo1.programId : ""), "", "")//设置回看
                        .setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        .setDescantSids(getIntent().getLongExtra(EXTRA_DESCANT_TOP_SID, 0) ,getIntent().getLongExtra(EXTRA_DESCANT_SUB_SID, 0));
                LiveNavigationUtils.startLeaveActivity(getActivityContext(), leave1);
                if (isActivityValid()) {
                    finish();
                }
                break;
            case 34:
                break;
            default:
                if (isActivityValid()) {
                    finish();
                }
        }
        // The time of this stop is saved in preferences under KEY_LAST_LIVE_STOP_TIME.
        PrefUtil.instance().putLong(MobileLiveConstant.KEY_LAST_LIVE_STOP_TIME, System.currentTimeMillis());
        ICoreManagerBase.getCore(IMobileLiveStickerCore.class).clearSticker();
    }

    @CoreEvent(coreClientClass = IMobileLiveInvitePushClient.class)
    public void onQueryPushPopStatusRsp(int result, int popStatus, int leftTime, Map<String, String> extendInfo, int inviteType, String dispatchMsg) {
        Logger2.info(this, "onQueryPushPopStatusRsp:result" + result + "pop_status " + popStatus + "left_time" + leftTime);
        //主播拉取开播邀请的返回，result 结果，pop_status 弹不弹，left_time 剩余时间（力度是秒）
        if (result == 0) {
            // Invite type 1 sends the invite without asking the anchor. An ElapsedTimeBehavior
            // reporting zero or fewer fans suppresses it. Without a template or that behavior, the
            // invite goes ahead.
            if (popStatus == 1 && inviteType == 1) {
                if (mTemplate != null) {
                    ElapsedTimeBehavior elapsedTimeBehavior = mTemplate.getBehavior(ElapsedTimeBehavior.class);
                    if (elapsedTimeBehavior != null && elapsedTimeBehavior.getFansCount() <= 0) {
                        Logger2.info(this, "onQueryPushPopStatusRsp, no fans");
                        return;
                    }
                }

                // A preset push title takes precedence. An empty one falls back to the current
                // live title.
                String title = MobileLiveCoreImpl.pushInviteTitle;
                if (TextUtils.isEmpty(title)) {
                    title = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().title;
                }
                Logger2.info(this, "onQueryPushPopStatusRsp, auto push invite title:" + title);
                // Titles longer than 16 characters are cut before the sensitive-word check. For
                // example, a 20-character title becomes its first 16 characters followed by "...",
                // 19 characters in all, and only that shortened text is checked and sent.
                if (title != null && title.length() > 16) {
                    title = title.substring(0, 16) + "...";
                }
                if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(title)) {
                    Logger2.info(this, "onQueryPushPopStatusRsp:containHighSensitiveWord title:" + title);
                    return;
                }
                ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).sendLivePushInvite(title);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0023");
            } else if (popStatus == 1 && inviteType == 2) {
                // Invite type 2 asks the anchor for a title in an input dialog, with dispatchMsg
                // as its message.
                getDialogHelper().showInputDialog("开播邀请", dispatchMsg,
                        "在直播什么？告诉粉丝们吧", "发送", true,
                        true, true, new DialogLinkManager.InputDialogListener() {
                            @Override
                            public void cancel() {
                                //点击取消将弹过的标识设为true
                                ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).setPopped(true);
                            }

                            @Override
                            public boolean confirm(String msg) {
                                // Returning false keeps the dialog open. An empty trimmed title is
                                // rejected silently, while one over 16 characters shows a toast;
                                // for example, a 17-character title is refused with no truncation.
                                String title = msg.trim();
                                if (TextUtils.isEmpty(title)) {
                                    return false;
                                }

                                if (title.length() > 16) {
                                    showToast("标题已超过16个字，请进行精简");
                                    return false;
                                }
                                // A sensitive title shows a toast and returns false, so the
                                // dialog stays open for a new title.
                                if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(title)) {
                                    Logger2.info(this, "onQueryPushPopStatusRsp:containHighSensitiveWord" + title);
                                    showToast("邀请标题含有敏感词，请重新填写");
                                    return false;
                                }
                                ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).sendLivePushInvite(title);
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0023");
                                return true;
                            }

                            public void onExit() {
                            }
                        });
            } else if (popStatus == 2 && inviteType == 2) {
                // popStatus 2 reports a cooldown. leftTime is in seconds and is floored to whole
                // minutes from 60 up. For example, 45 shows "45" seconds, and 150 shows 150/60 = 2
                // minutes.
                if (leftTime < 60) {
                    showToast(leftTime + "秒后可以再次发送开播邀请");
                } else {
                    showToast((leftTime / 60) + "分钟后可以再次发送开播邀请");
                }
            }
        } else {
            // A failed query shows a toast only for invite type 2. Type 1 fails silently.
            if (inviteType == 2) {
                showToast("开播邀请发送失败，请稍后重新发送");
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveInvitePushClient.class)
    public void onAnchorLivePushRspRsp(int result, Map<String, String> extendInfo) {
        Logger2.info(this, "onAnchorLivePushRspRsp : result=" + result + ", extendInfo : " + extendInfo.toString());
        if (result == 0) {
            // Only a zero result shows the confirmation toast. Other results are only logged.
            showToast("已发送开播邀请，两小时后可再次发送");
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateDragAddMic(ChannelInfo channelInfo, long mure, long muter) {
        // The toast appears only if the current user is a channel admin and the muter equals the
        // current uid.
        if (ICoreManagerBase.getChannelLinkCore().isChannelAdmin() && muter == LoginUtil.getUid()) {
            showToast("已将该用户添加到麦序");
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateMicKickLeave(ChannelInfo channelInfo, long uid) {
        // Same admin check, here matching the removed uid against the current uid.
        if (ICoreManagerBase.getChannelLinkCore().isChannelAdmin() && uid == LoginUtil.getUid()) {
            showToast("已将该用户从麦序中移除");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The focus change is re-broadcast to IWindowClient subscribers by method name, with the
        // flag boxed in an argument array.
        ICoreManagerBase.notifyClients(IWindowClient.class, "onWindowFocusChangedCall", new Object[]{hasFocus});
    }
}
