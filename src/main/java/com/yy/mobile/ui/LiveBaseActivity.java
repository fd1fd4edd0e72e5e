/*
 * Base activity for live-streaming screens that several core event handlers share. onCreate
 * registers the instance with ICoreManagerBase so its @CoreEvent methods receive login, mic-queue,
 * mic-link (lian mai), anchor-auth, web-popup, bind-phone and free-data events, and onDestroy
 * unregisters it. The per-instance mResumed flag and the static sAppForeground flag gate most
 * handlers, so only a visible screen shows dialogs. Status fragments (loading, reload, no data,
 * network error) are swapped into a shared status_layout container under one tag, so hideStatus
 * can remove whichever is showing. A mic-link invite shows a dialog with a 15 second auto-dismiss,
 * dialogs are closed when the mic queue changes, and a server response of 2 starts anchor
 * authorization whose success opens LiveTemplateActivity.
 */
package com.yy.mobile.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.yy.live.basic.ELModudleConfig;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.auth.AuthResultListener;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelper;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelperImpl;
import com.yy.mobile.ui.common.LoadingFragment;
import com.yy.mobile.ui.common.NetworkErrorFragment;
import com.yy.mobile.ui.common.NoDataFragment;
import com.yy.mobile.ui.common.NoMobileLiveFragment;
import com.yy.mobile.ui.common.ReloadFragment;
import com.yy.mobile.ui.entmoduleconfig.ModuleInfo;
import com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.LiveDialogManager;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.valid.NameValidator;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseActivityApi;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.yy.mobile.ylink.bridge.coreapi.BindPhoneApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.BindPhoneAfterLoginClient;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.live.livedata.LocationInfo;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mic.IMicClient;
import com.garvato.core.mobilelive.AnchorAuthParam;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.AnchorAuthResult;
import com.garvato.core.playtogether.anchor.timeelapse.TimeElapseMessageManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.core.wspx.IFreeDataServiceCallback;
import com.garvato.core.wspx.IFreeDataServiceCore;
import com.garvato.liveapi.R;

import java.util.List;

/**
 * Subclasses customise behaviour by overriding getLoadListener, getNoMobileLiveDataListener,
 * getLoadMoreListener, getTemplateType and shouldHandleLianMaiInvite; the defaults return null, 6
 * and true.
 */
public class LiveBaseActivity extends DialogBaseActivity implements IDataStatus, IDialogBaseActivity {
    private static final String STATUS_FRAGMENT_TAG = "STATUS_TAG";
    /**
     * Static, so it is shared by every instance; because Android pauses the outgoing activity
     * before resuming the incoming one, the flag ends up true while any of these activities is
     * resumed and false once the last one pauses.
     */
    private static boolean sAppForeground;

    private static final String TAG = "LiveBaseActivity";
    private Context mContext;

    private Toast mToast;
    private boolean mResumed;
    /**
     * Bound to the main looper so posted runnables, such as the mic-link invite timeout, run on
     * the UI thread; onDestroy clears everything still queued on it.
     */
    private UiHandler mHandler = new UiHandler(Looper.getMainLooper());
    private LiveDialogManager mDialogHelper;
    /**
     * Cached answer of the free-data service core, false until loadFreeDataGuidePolicy runs or
     * whenever that core is unavailable.
     */
    private boolean mFreeDataGuidePolicy;
    private long mLoginUid;

    private long mUnusedTimestamp;

    /**
     * Created once and reused; each new invite dialog removes it from the handler and posts it
     * again, so the 15 second countdown restarts per invite.
     */
    private Runnable mLianMaiTimeoutTask;

    /**
     * Separate dialog manager for the channel mic invite dialog, so it can be dismissed on
     * mic-queue changes independently of mDialogHelper.
     */
    DialogLinkManager mLinkDialogManager;
    /**
     * Uid of the host whose mic invite dialog is pending; 0 means no pending invite, and both
     * dialog buttons reset it to 0.
     */
    long mLinkMicUid = 0;

    /**
     * Returns the lazily created LiveDialogManager typed as a DialogLinkManager, not
     * mLinkDialogManager.
     */
    public DialogLinkManager getDialogLinkManager() {
        return getDialogHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so getActivityContext already returns this activity if
        // the superclass's onCreate calls back into toast or dialog helpers.
        mContext = this;
        super.onCreate(savedInstanceState);
        // Registering here is what delivers the @CoreEvent callbacks below; it must be paired with
        // removeClient in onDestroy or the core keeps a reference to the finished activity.
        ICoreManagerBase.addClient(this);
        mDialogHelper = new LiveDialogManager(mContext);
        // Fills this instance's router-annotated fields before subclasses use them.
        ARouter.getInstance().inject(this);
        if (AppConfig.getInstance().isElModuleEnabled()) {
            initElModules();
        }

        if (!Logger2.isVerboseDisabled()) {
            Logger2.verbose(this, "LiveBaseActivity onCreate");
        }
    }

    public Context getActivityContext() {
        return mContext;
    }

    /**
     * Lazy creation covers callers that run before onCreate; after onDestroy sets mContext to
     * null, a call here would build a helper with a null context.
     */
    public LiveDialogManager getDialogHelper() {
        if (mDialogHelper == null) {
            mDialogHelper = new LiveDialogManager(mContext);
        }
        return mDialogHelper;
    }

    private void initElModules(){
        // Replaces the static module list on every onCreate and registers each listed name again
        // with the module config core.
        ELModudleConfig.elModules = new ELModudleConfig.ModuleList();

        for(String moduleName : ELModudleConfig.elModules.moduleNames){
            // The class name is a fixed package prefix plus the module name, so a module named
            // "chat" becomes that prefix followed by "chat".
            ModuleInfo moduleInfo = new ModuleInfo(moduleName, "com.yy.live.module."+moduleName, true);
            ICoreManagerBase.getCore(IModuleConfigCore.class).addModule(moduleInfo);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so handlers triggered during the superclass's resume already
        // see this screen as resumed.
        mResumed = true;
        sAppForeground = true;

        super.onResume();
    }

    @Override
    protected void onStart() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "before start:" + TimeElapseMessageManager.INSTANCE.toString());
        }

        super.onStart();
        // Caps the inherited dialog queue at two dialogs shown at once; the null check covers a
        // queue the superclass has not created.
        if(mDialogQueue != null){
            mDialogQueue.setMaxShowSize(2);
        }

        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "after start:" + TimeElapseMessageManager.INSTANCE.toString());
        }
    }

    public boolean isActivityResumed() {
        return mResumed;
    }

    public static boolean isAppForeground() {
        return sAppForeground;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing both flags stops event handlers that check mResumed or sAppForeground from
        // opening dialogs while the screen is hidden.
        mResumed = false;
        sAppForeground = false;
        // Cancelling the shared toast keeps it from staying on screen after the activity leaves
        // the foreground.
        if (mToast != null) {
            mToast.cancel();
        }

        KeyboardUtil.hideKeyboard(this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void showToast(int msg) {
        showToastWithDuration(msg, Toast.LENGTH_SHORT);
    }

    /**
     * One Toast per activity is reused: the first call creates it with the given duration, and
     * later calls only replace its text, so the duration passed then is not applied. Nothing is
     * shown when the context has already been cleared.
     */
    public void showToastWithDuration(int msg, int duration) {
        if (mToast == null) {
            if(getActivityContext() == null){
                return;
            }
            mToast = Toast.makeText(getActivityContext(), msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void showToast(String msg) {
        showToastWithDuration(msg, Toast.LENGTH_SHORT);
    }

    public void showToastWithDuration(String msg, int duration) {
        if (mToast == null) {
            if(getActivityContext() == null){
                return;
            }
            mToast = Toast.makeText(getActivityContext(), msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Default click listener for the retry buttons of the reload, no-data and network-error
     * fragments; null means those buttons get no listener unless a subclass overrides this.
     */
    public View.OnClickListener getLoadListener() {
        return null;
    }

    public View.OnClickListener getNoMobileLiveDataListener() {
        return null;
    }

    public View.OnClickListener getLoadMoreListener() {
        return null;
    }

    public void showLoading() {
        showLoading(0, 0);
    }

    public void showLoading(View loadingMore) {
        showLoading(loadingMore, 0, 0);
    }

    public void showReload() {
        showReload(0, 0);
    }

    public void showNoData() {
        showNoData(0, 0);
    }

    /**
     * These overloads taking an explicit layout or text are no-ops here and do nothing unless a
     * subclass overrides them.
     */
    public void showNoData(int icon, CharSequence text) {
    }

    public void showNoData(View statusLayout, int icon, CharSequence text) {

    }

    public void showNoDataWithBtn(int icon, String text, String btnText, View.OnClickListener listener) {

    }

    /**
     * Requires a view with id status_layout in the current content; the fragment fills that
     * container. When the activity is finishing or destroyed nothing happens.
     */
    public void showLoading(final int tip, final int icon) {
        if (isActivityValid()) {
            final View contentLayout = findViewById(R.id.status_layout);
            // The getId check also rejects a view whose id is View.NO_ID (-1), since a transaction
            // needs a real container id.
            if (contentLayout != null && contentLayout.getId() > 0) {
                LoadingFragment loading = LoadingFragment.newInstance(tip, icon);
                // replace with the shared tag removes any previous status fragment, so at most one
                // is shown; commitAllowingStateLoss avoids the IllegalStateException a plain
                // commit throws after onSaveInstanceState.
                getSupportFragmentManager().beginTransaction().replace(contentLayout.getId(), loading, STATUS_FRAGMENT_TAG).commitAllowingStateLoss();
            } else {
                Logger2.warn(this, "xuwakao, had not set layout id ");
            }
        }
    }

    public void showLoading(View loadingMore, int tip, int icon) {

    }

    public void showReload(final int tip, final int icon) {
        if (isActivityValid()) {
            final View contentLayout = findViewById(R.id.status_layout);
            if (contentLayout != null && contentLayout.getId() > 0) {
                ReloadFragment reload = ReloadFragment.newInstance(tip, icon);
                // The retry listener comes from getLoadListener, so it is null unless a subclass
                // supplies one.
                reload.setLoadListener(getLoadListener());
                getSupportFragmentManager().beginTransaction().replace(contentLayout.getId(), reload, STATUS_FRAGMENT_TAG).commitAllowingStateLoss();
            } else {
                Logger2.warn(this, "xuwakao, had not set layout id ");
            }
        }
    }

    public void showReload(View loadingMore, int tip, int icon) {

    }

    public void showNoData(final int tip, final int icon) {
        if (isActivityValid()) {
            final View contentLayout = findViewById(R.id.status_layout);
            if (contentLayout != null && contentLayout.getId() > 0) {
                NoDataFragment noData = null;
                // Any icon value of 0 or below picks the default fragment and drops tip; otherwise
                // icon is passed to getString, so it must be a string resource id whose text
                // becomes the fragment's second argument.
                if(icon <= 0){
                     noData = NoDataFragment.newInstance();
                }else{
                     noData = NoDataFragment.newInstanceWithTip(tip, getString(icon));
                }
                noData.setLoadListener(getLoadListener());
                getSupportFragmentManager().beginTransaction().replace(contentLayout.getId(), noData, STATUS_FRAGMENT_TAG).commitAllowingStateLoss();
            } else {
                Logger2.warn(this, "xuwakao, had not set layout id ");
            }
        }
    }

    public void showNoData(View loadingMore, int tip, int icon) {

    }

    public void showNetworkErr() {
        if (isActivityValid()) {
            final View contentLayout = findViewById(R.id.status_layout);
            if (contentLayout != null && contentLayout.getId() > 0) {
                NetworkErrorFragment neterr = NetworkErrorFragment.newInstance();
                neterr.setLoadListener(getLoadListener());
                getSupportFragmentManager().beginTransaction().replace(contentLayout.getId(), neterr, STATUS_FRAGMENT_TAG).commitAllowingStateLoss();
            } else {
                Logger2.warn(this, "xuwakao, had not set layout id ");
            }
        }
    }

    public void showNoMobileLiveData(){
        if (isActivityValid()) {
            final View contentLayout = findViewById(R.id.status_layout);
            if (contentLayout != null && contentLayout.getId() > 0) {
                NoMobileLiveFragment nodata = NoMobileLiveFragment.newInstance();
                // Uses the mobile-live specific listener rather than getLoadListener, letting
                // subclasses give this screen a different retry action.
                nodata.setLoadListener(getNoMobileLiveDataListener());
                getSupportFragmentManager().beginTransaction().replace(contentLayout.getId(), nodata, STATUS_FRAGMENT_TAG).commitAllowingStateLoss();
            } else {
                Logger2.warn(this, "xuwakao, had not set layout id ");
            }
        }
    }

    public void hideStatus() {
        // Finds the status fragment by the shared tag, so it removes whichever of loading, reload,
        // no-data, network-error or no-live fragments is current; does nothing when none is
        // attached.
        final Fragment statusFragment = getSupportFragmentManager().findFragmentByTag(STATUS_FRAGMENT_TAG);
        if (statusFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(statusFragment).commitAllowingStateLoss();
        }
    }

    public void showPageError(int tip) {
        if (isActivityValid()) {
            final View loadingMore = findViewById(R.id.loading_more);
            if (loadingMore == null) {
                Logger2.warn(this, "xuwakao, showReload more is NULL");
            } else {
                // Precondition: the loading_more view must sit directly inside a StatusLayout,
                // otherwise this cast throws ClassCastException.
                StatusLayout statusLayout = (StatusLayout) loadingMore.getParent();
                statusLayout.showPageError(tip, getLoadMoreListener());
            }
        }
    }

    public void showPageError(View loadingMore, int tip) {

    }

    public void showPageLoading() {
        if (isActivityValid()) {
            final View loadingMore = findViewById(R.id.loading_more);
            if (loadingMore == null) {
                Logger2.warn(this, "xuwakao, showReload more is NULL");
            } else {
                StatusLayout statusLayout = (StatusLayout) loadingMore.getParent();
                statusLayout.showPageLoading();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityValid() {
        // isDestroyed exists only from API 17, so the version check short-circuits before calling
        // it on older devices, where only isFinishing decides.
        return !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }

    public boolean isActivityVaild() {
        return isActivityValid();
    }

    public void showLoginDialog() {
        // Default prompt text; the actual dialog is built by the bridged BaseActivityApi with this
        // activity as host.
        showLoginDialogWithText("登录更精彩，免费送鲜花");
    }

    public void showLoginDialogWithText(String text) {
        CoreApiManager.getInstance().getApi(BaseActivityApi.class).showLoginDialogWithText(this, text);
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        mLoginUid = uid;
        // Only the resumed activity reports, so one login produces one report even when several
        // instances are registered for the event.
        if (isActivityResumed()) {
            // The third-party login type selects the numeric code passed to reportLogin; a type
            // not handled by these branches sends no report.
            if (LoginUtil.getThirdType().equals(ThirdType.None)) {
                CoreFactory.getCore(IHiidoStatisticCore.class).reportLogin(LoginUtil.getUid(), 5, ICoreManagerBase.getAuthCore().getLoginStatInfo(), ICoreManagerBase.getAuthCore().getLoginStatExtra());
            } else if (LoginUtil.getThirdType().equals(ThirdType.QQ)) {
                CoreFactory.getCore(IHiidoStatisticCore.class).reportLogin(LoginUtil.getUid(), 7, ICoreManagerBase.getAuthCore().getLoginStatInfo(), ICoreManagerBase.getAuthCore().getLoginStatExtra());
            } else if (LoginUtil.getThirdType().equals(ThirdType.SINA)) {
                CoreFactory.getCore(IHiidoStatisticCore.class).reportLogin(LoginUtil.getUid(), 9, ICoreManagerBase.getAuthCore().getLoginStatInfo(), ICoreManagerBase.getAuthCore().getLoginStatExtra());
            } else if (LoginUtil.getThirdType().equals(ThirdType.WECHAT)) {
                CoreFactory.getCore(IHiidoStatisticCore.class).reportLogin(LoginUtil.getUid(), 8, ICoreManagerBase.getAuthCore().getLoginStatInfo(), ICoreManagerBase.getAuthCore().getLoginStatExtra());
            } else if (LoginUtil.getThirdType().equals(ThirdType.MI)) {
            }
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginFail(CoreError error, ThirdType type) {
        // error is dereferenced without a check, so the core must never deliver a null CoreError
        // here.
        if (isActivityActive(this)) {
            // A non-empty server message is shown as is; only without one does the code and
            // network state decide what the user sees.
            if (!StringUtil.isNullOrEmpty(error.message)) {
                getDialogHelper().showMessageOkDialog(error.message, true, null, true);
            } else {
                // With code 0 and no network the user gets the offline toast and no dialog; with
                // code 0 and a working network, or any other code, the dialog shows the message
                // and the code.
                if (error.code == 0) {
                    if (!isNetworkAvailable()) {
                        showToast(com.duowan.mobile.entlive.R.string.str_network_not_capable);
                        return;
                    }
                }
                getDialogHelper().showCancelableOkDialog("登录失败:" + error.message + "\n" + "错误码:" + error.code, true, true, null);
            }
        }
    }

    protected boolean isActivityActive(Activity activity) {
        // Ignores everything about the argument except null, so in practice this is true exactly
        // while this instance is resumed.
        return activity != null && mResumed;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(this);
    }

    public boolean checkNetworkAndToast() {
        boolean ret = isNetworkAvailable();
        if (!ret) {
            // Uses the shared ToastUtils rather than the reusable mToast, and returns the same
            // availability value it tested.
            ToastUtils.showToast(getActivityContext(), com.duowan.mobile.entlive.R.string.str_network_not_capable);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the teardown that follows still relies on fields set up in
        // onCreate.
        super.onDestroy();
         // Removing all handler callbacks cancels a pending 15 second invite timeout; dismissing
         // can throw when the window is already gone, hence the catch that only logs.
         try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mDialogHelper != null) {
                mDialogHelper.dismissDialog();
            }
        } catch (Exception e) {
            Logger2.error(this, "onDestroy dismiss dialog error.",e);
        }
        // Unregistering stops further @CoreEvent deliveries to this destroyed instance.
        ICoreManagerBase.removeClient(this);

        if (mContext != null) {
            mContext = null;
        }

        if (mDialogHelper != null) {
            mDialogHelper = null;
        }

        // Releases only the most recent auth helper created by onServerRespond.
        if (mAnchorAuthHelper != null) {
            mAnchorAuthHelper.release();
        }

        if (!Logger2.isVerboseDisabled()) {
            Logger2.verbose(this, "LiveBaseActivity onDestroy");
        }
    }

    /**
     * 主播邀请观众连麦。
     *
     * @param micUid 主播uid
     */
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicMutiInvite(ChannelInfo info, long micUid) {

        // When the user is already linked as an audience member, the invite is accepted at once
        // with no dialog, even if the screen is not resumed.
        if(LoginUtil.isLogined() && CoreFactory.getCore(ILianMaiCore.class).isAudienceLianMai()) {
            Logger2.info(this, "channelMicMutiInvite isAudienceLianMai micUid=" + micUid);
            ICoreManagerBase.getCore(IChannelLinkCore.class).replyMicInvite(micUid,true);
        }
        else if(isActivityValid() && mResumed && LoginUtil.isLogined() && !CoreFactory.getCore(ILianMaiCore.class).isAudienceLianMai()) {

            Logger2.info(this, "channelMicMutiInvite not isAudienceLianMai micUid=" + micUid);

            // Falls back to the default label unless the current top-mic holder is the inviting
            // host and has a non-empty name.
            String title = "首麦";
            MicTopInfo micTopInfo = CoreFactory.getCore(IChannelMicCore.class).getMicTopInfo();
            if (micTopInfo != null && micTopInfo.uid == micUid) {
                title = NameValidator.isNullOrEmpty(micTopInfo.name) ? "首麦" : micTopInfo.name;
            }
            // Remembered so updateCurrentChannelMicQueue can close this dialog once the inviting
            // host leaves the mic list.
            mLinkMicUid = micUid;
            // Only one invite dialog is kept: a visible one is dismissed before a fresh manager
            // shows the new invite.
            if(mLinkDialogManager != null && mLinkDialogManager.isDialogShowing())
                mLinkDialogManager.dismissDialog();
            mLinkDialogManager = new DialogLinkManager(this);
            mLinkDialogManager.showOkCancelDialog(title + "邀请你同TA一起连麦", "接受", "拒绝", false, false, new DialogLinkManager.OkCancelDialogListener() {
                @Override
                public void onCancel() {
                    // Both buttons clear the pending uid first, then send the reply: false for
                    // refuse, true for accept.
                    mLinkMicUid = 0;
                    ICoreManagerBase.getCore(IChannelLinkCore.class).replyMicInvite(micUid,false);
                }

                @Override
                public void onOk() {
                    mLinkMicUid = 0;
                    ICoreManagerBase.getCore(IChannelLinkCore.class).replyMicInvite(micUid,true);
                }
            });
        }
    }

    /**
     * 当麦序列表变动时，连麦者进行相应的处理
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> uids, long amuseId, long plugId, boolean isMobileAudioLayout) {
        long uid = LoginUtil.getUid();
        Logger2.info(this, "updateCurrentChannelMicQueue  uid " + uid + " micList " + uids);
        // Mic membership is checked against the core's current mic list through isUidInMicList,
        // not against the uids argument.
        if (isActivityActive(this)) {
            if (LoginUtil.isLogined()) {
                if (mDialogHelper != null && mDialogHelper.isDialogShowing()) {
                    // The general dialog, for example an invite from onInviteLianMai, is closed
                    // once the user is no longer on the mic list.
                    if (!isUidInMicList(uid)) {
                        mDialogHelper.dismissDialog();
                    }
                }

                if (mLinkDialogManager != null && mLinkDialogManager.isDialogShowing()){
                    // The host invite dialog closes when the user left the list, or when a pending
                    // host (nonzero mLinkMicUid) left it.
                    if(!isUidInMicList(uid) || (mLinkMicUid != 0 && !isUidInMicList(mLinkMicUid))) {
                        mLinkDialogManager.dismissDialog();
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCancelLianMai(long topcid, long subcid, long inviterId, long inviteeId) {
        if (isActivityActive(this)) {
            if (LoginUtil.isLogined()) {
                // A visible general dialog is dismissed only when the logged-in uid equals subcid.
                if (LoginUtil.getUid() == subcid) {
                    if (mDialogHelper != null && mDialogHelper.isDialogShowing()) {
                        mDialogHelper.dismissDialog();
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onServerRespond(int resultCode, long topcid, long subcid, long inviterId, long inviteeId) {
        Logger2.info(this, "onServerRespond type:" + resultCode +
                ", inviter:" + topcid +
                ", invitee:" + subcid +
                ", topcid:" + inviterId +
                ", subcid:" + inviteeId);
        if (isActivityActive(this)) {
            if (LoginUtil.isLogined()) {
                if (LoginUtil.getUid() == subcid) {
                    // Only result code 2 starts anchor authorization; other codes are only logged.
                    if (2 == resultCode) {
                        // Elapsed realtime since boot, as a decimal string, is stored in the lian
                        // mai core and sent with the auth request, so both hold the same value.
                        String timestamp = String.valueOf(SystemClock.elapsedRealtime());
                        ICoreManagerBase.getCore(ILianMaiCore.class).setAuthTimestamp(timestamp);
                        AnchorAuthParam anchorAuthParam =
                                new AnchorAuthParam(new LocationInfo(),
                                        "",
                                        timestamp,
                                        "");
                        // Marks the request as mic-link and attaches the channel pair, which
                        // onAnchorAuthResult later compares through getAuthCid.
                        anchorAuthParam = anchorAuthParam.setLianMai(true).setChannel(inviterId, inviteeId);
                        // A new helper replaces any earlier one in this field; its result comes
                        // back asynchronously through onAnchorAuthResult.
                        mAnchorAuthHelper = new AnchorAuthHelperImpl(this);
                        mAnchorAuthHelper.setAuthResultListener(new AuthResultListener() {
                            @Override
                            public void onAuthResult(AnchorAuthResult authResult) {
                                onAnchorAuthResult(authResult);
                            }
                        });
                        mAnchorAuthHelper.requestAuth(anchorAuthParam);
                    }
                }
            }
        }
    }

    private AnchorAuthHelper mAnchorAuthHelper;

    private void onAnchorAuthResult(AnchorAuthResult authResult) {
        // Any nonzero result code counts as failure and is handed back to the lian mai core.
        if (authResult.resultCode != 0) {// fail
            ICoreManagerBase.getCore(ILianMaiCore.class).handleAnchorAuthFail();
        } else {// success
            boolean isInChannel = CoreFactory.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel;
            // getCurrentChannelInfo is dereferenced directly, so it must be non-null here; the
            // check passes only when its topSid equals the cid the auth result was issued for.
            boolean isCurrentChannelIsAuthChannel =
                    CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == authResult.getAuthCid();
            Logger2.info(this, "onGetAnchorAuth ok isInchannel:"
                    + isInChannel +
                    " currentChannelIsAuthChannel:" +
                    isCurrentChannelIsAuthChannel);
            if (!isInChannel) {
                getDialogHelper().showOkDialog("接受连麦失败，当前不在频道内", new DialogLinkManager.OkDialogListener() {
                    @Override
                    public void onOk() {
                        getDialogHelper().dismissDialog();
                    }
                });
            } else if (!isCurrentChannelIsAuthChannel) {
                getDialogHelper().showOkDialog("接受连麦失败，接受连麦频道不是当前频道", new DialogLinkManager.OkDialogListener() {
                    @Override
                    public void onOk() {
                        getDialogHelper().dismissDialog();
                    }
                });
            } else {
                // Success in the right channel opens the live template screen; subclasses choose
                // the template through getTemplateType.
                Intent intent = new Intent(getActivityContext(), LiveTemplateActivity.class);
                intent.putExtra("template_type",getTemplateType());
                LiveNavigationUtils.startIntentAlt(getActivityContext(), intent);
            }
        }
    }

    /**
     * 构造邀请信息
     *
     * @param inviter 邀请者uid
     */
    protected LinkInfo buildInviteDialogInfo(long inviter) {
        String name = "";
        // Name lookup order is the cached user info, then the core's first mic-link user; the cast
        // to LianMaiCoreExt throws ClassCastException if the core is another implementation.
        UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getCacheUserInfoByUid(inviter);
        if (info == null) {
            Logger2.info(TAG, "onInviteLianMai , getCacheUserInfoByUid is null , so get1stLianMaiUserInfo");
            info = ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).get1stLianMaiUserInfo();
        }
        if (info != null) {
            // reserve1 wins over nickName whenever it is non-empty.
            name = !TextUtils.isEmpty(info.reserve1) ? info.reserve1 : info.nickName;
        }

        // With no usable name, inviter 12345 yields "用户12345", so the text becomes
        // "用户12345向你发起连麦申请".
        name = StringUtil.isEmpty(name) ? "用户" + inviter : name;

        return new LinkInfo(name + "向你发起连麦申请", "接受", "拒绝");
    }

    /**
     * Subclasses return false to let another module handle invites; onInviteLianMai then only
     * logs.
     */
    protected boolean shouldHandleLianMaiInvite() {
        return true;
    }

    /**
     * 当有人邀请自己连麦时，弹出对话框，由用户选择是否接受连麦。
     *
     * @param inviter 邀请者uid
     * @param invitee 被邀请者uid
     * @param topcid  邀请者当前所在频道的topcid
     * @param subcid  邀请者当前所在频道的subcid
     */
    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteLianMai(long inviter, long invitee, long topcid, long subcid) {
        // Checks run in order: opt-out, low-end phone, busy media, then whether a dialog may be
        // shown at all.
        if (!shouldHandleLianMaiInvite()) {
            Logger2.info(TAG, "Lian mai invite need not handle, maybe handle in other module!");
        } else {
            Logger2.info(TAG, "onInviteLianMai isphoneLow =" + ICoreManagerBase.getCore(ILianMaiCore.class).isPhoneLow());
            // Low-end phones auto-decline with reply 1 and extra "1"; without this branch the
            // device would be offered a link it cannot run.
            if (ICoreManagerBase.getCore(ILianMaiCore.class).isPhoneLow()) {
                ICoreManagerBase.getCore(ILianMaiCore.class).autoReplyInvite(LoginUtil.getUid(), inviter, invitee,
                        topcid, subcid, 1, "1");
            } else if (ICoreManagerBase.getMediaCore().isBusy()) {
                // A busy media core also auto-declines with reply 1, but with an empty extra
                // string to tell it apart from the low-phone case.
                ICoreManagerBase.getCore(ILianMaiCore.class).autoReplyInvite(LoginUtil.getUid(), inviter, invitee,
                        topcid, subcid, 1, "");
            } else if (isActivityActive(this)) {
                // The dialog appears only for the logged-in invitee who is currently on the mic
                // list and only on a resumed screen; otherwise the invite is dropped silently.
                if (LoginUtil.isLogined()) {
                    if (LoginUtil.getUid() == invitee) {
                        if (isUidInMicList(invitee)) {
                            // The text comes from buildInviteDialogInfo; mDialogHelper is used
                            // directly and must already exist, as it does after onCreate.
                            final LinkInfo info = buildInviteDialogInfo(inviter);

                            mDialogHelper.showOkCancelDialogEx(info.title, info.message, info.confirmText, false, false,
                            new DialogLinkManager.OkCancelDialogListener() {
                                @Override
                                public void onCancel() {
                                    Logger2.info(this,"onInviteLianMai cancel clicked");
                                    // Login, uid and mic-list membership are checked again because
                                    // they can change while the dialog is open; a refusal is sent
                                    // only if all still hold, but the statistic is sent in every
                                    // case.
                                    if (LoginUtil.isLogined()) {
                                        if (LoginUtil.getUid() == invitee) {
                                            if (isUidInMicList(invitee)) {
                                                ICoreManagerBase.getCore(ILianMaiCore.class).replyInvite(
                                                        LoginUtil.getUid(), inviter, invitee,
                                                        topcid, subcid, 1);
                                            }
                                        }
                                    }
                                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0007");
                                }

                                @Override
                                public void onOk() {
                                    Logger2.info(this, "onInviteLianMai ok clicked");
                                    if (LoginUtil.isLogined()) {
                                        if (LoginUtil.getUid() == invitee) {
                                            if (isUidInMicList(invitee)) {
                                                // Acceptance needs camera and recording; only then
                                                // are the channel ids recorded, reply 0 sent and the
                                                // link marked accepted.
                                                if (ICoreManagerBase.getCore(IMobileLiveCore.class).isCameraAndRecordAvailable()) {
                                                    ICoreManagerBase.getCore(IMediaCore.class).recordMultiMicChannelIds();
                                                    ICoreManagerBase.getCore(ILianMaiCore.class).replyInvite(LoginUtil.getUid(), inviter, invitee,
                                                            topcid, subcid, 0);

                                                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0006");

                                                    // needReportLianMaiAccept acts as a one-shot flag:
                                                    // the extra report is sent once and the flag is
                                                    // cleared right after.
                                                    if (ICoreManagerBase.getCore(ILianMaiCore.class).needReportLianMaiAccept()) {
                                                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51029", "0009");
                                                        ICoreManagerBase.getCore(ILianMaiCore.class).setNeedReportLianMaiAccept(false);
                                                    }

                                                    ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).setLianMaiAccepted(true);
                                                } else {
                                                    // Without camera or recording the user can only
                                                    // acknowledge, and that acknowledgement declines the
                                                    // invite with reply 1.
                                                    mDialogHelper.showCancelableOkDialog(
                                                            getString(com.duowan.mobile.entlive.R.string.mobile_live_camera_and_record_open_fail),
                                                            false,
                                                            false,
                                                            new DialogLinkManager.OkDialogListener() {
                                                                @Override
                                                                public void onOk() {
                                                                    ICoreManagerBase.getCore(ILianMaiCore.class).replyInvite(
                                                                            LoginUtil.getUid(), inviter, invitee,
                                                                            topcid, subcid, 1);
                                                                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0007");

                                                                    if (ICoreManagerBase.getCore(ILianMaiCore.class).needReportLianMaiAccept()) {
                                                                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51029", "0009");
                                                                        ICoreManagerBase.getCore(ILianMaiCore.class).setNeedReportLianMaiAccept(false);
                                                                    }
                                                                }
                                                            }
                                                    );
                                                }
                                            }
                                        }
                                    }
                                }
                            }, true);
                            // 15 秒后自己关闭dialog
                            if (mLianMaiTimeoutTask != null) {
                                // Removing before posting again means a second invite within 15
                                // seconds restarts the countdown instead of leaving an older
                                // deadline in place.
                                getHandler().removeCallbacks(mLianMaiTimeoutTask);
                            }
                            if (mLianMaiTimeoutTask == null) {
                                mLianMaiTimeoutTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDialogHelper != null && mDialogHelper.isDialogShowing()) {
                                            mDialogHelper.dismissDialog();
                                        }
                                    }
                                };
                            }
                            // After 15000 ms the task dismisses whatever mDialogHelper dialog is
                            // showing then, not only the invite dialog.
                            getHandler().postDelayed(mLianMaiTimeoutTask, 15000);
                        }
                    }
                }
            }
        }
    }

    protected int getTemplateType(){
        // Value put into the launch intent as template_type by onAnchorAuthResult; subclasses
        // override it to pick another template.
        return 6;
    }

    private boolean isUidInMicList(long uid) {
        List<Long> uids = ICoreManagerBase.getChannelLinkCore().getMicList();
        // Null or empty lists count as "not on mic"; contains boxes the long into a Long, so the
        // comparison is by value.
        if (uids != null && uids.size() > 0 && uids.contains(uid)) {
            return true;
        }
        return false;
    }

    @CoreEvent(coreClientClass = IMicClient.class)
    public void notifyAnchorAuthTurnInfo(String avatarUrl, String avatarFrameUrl, String userName, String userTag, String pos, boolean isAuth, long ctype, long cid, long subsid, boolean success) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "notifyAnchorAuthTurnInfo isForeground =" + sAppForeground + " isResume = " + mResumed + " ctype = " + subsid + " cid = " + ctype + " subsid = " + cid);
        }
        // The auth turn dialog, or the failure dialog when success is false, is shown only by a
        // valid, resumed instance.
        if (isActivityValid() && mResumed) {
            if (success) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).showAnchorAuthDialog(this, avatarUrl, avatarFrameUrl, userName, userTag, pos, isAuth, ctype, cid, subsid);
            } else {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).showDialogFailed(this, LoginUtil.getUid(), ctype, cid);
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onOpenWebPopWindow(String url) {
        try {
            // In the foreground the page opens as a popup over this activity; otherwise the bridge
            // navigates to a full web view screen.
            if (isAppForeground()) {
                Bundle bundle = new Bundle();
                bundle.putString("yyweburl", url);
                BasePopupComponent component = CoreApiManager.getInstance().getApi(BasicFunctionApi.class).getJsSupporttedComponentInstance();
                if (component != null) {
                    // The current time in the tag gives each popup a distinct fragment tag; the
                    // url reaches the component through the bundle under the key "yyweburl".
                    component.show(getSupportFragmentManager(), "tag-" + System.currentTimeMillis());
                    component.setBundle(bundle);
                }

            } else {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(this, url);
            }
        } catch (Throwable e) {
            // Any Throwable is caught and logged so a failing popup does not propagate out of the
            // event handler.
            Logger2.logThrowable(this, e);
        }
    }

    @CoreEvent(coreClientClass = BindPhoneAfterLoginClient.class)
    public void onNavToBindPhone() {
        // Gated on the static foreground flag rather than mResumed, so it depends on some instance
        // being in the foreground, not necessarily this one.
        if (sAppForeground) {
            CoreApiManager.getInstance().getApi(BindPhoneApi.class).onNavToBindPhone(this);
        }
    }

    @CoreEvent(coreClientClass = IFreeDataServiceCallback.class)
    public void onShowFreeDataGuide(int guideType, boolean landingPage, String tips, String guideBtnBg, String skipBtnBg) {
        // Cancel does nothing; OK opens the free-data activity and reports a click statistic.
        getDialogHelper().showGuideDialog(tips, guideBtnBg, skipBtnBg, false, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toUnicomWspxActivity(LiveBaseActivity.this);
                String showReason = "0004";
                // Click reason depends on guideType and landingPage: type 0 gives "0006" for a
                // landing page and "0002" otherwise, and any other type gives "0004".
                if (guideType == 0) {
                    showReason = landingPage ? "0006" : "0002";
                }

                CoreFactory.getCore(IHiidoStatisticCore.class).
                        sendEventStatistic(LoginUtil.getUid(), "53501", showReason);
            }
        });

        // The show statistic is sent as soon as the dialog is requested, with the same scheme:
        // guideType 0 and landingPage false gives "0001", true gives "0005", any other type gives
        // "0003".
        String showReason = "0003";
        if (guideType == 0) {
            showReason = landingPage ? "0005" : "0001";
        }

        CoreFactory.getCore(IHiidoStatisticCore.class).
                sendEventStatistic(LoginUtil.getUid(), "53501", showReason);
    }

    protected void loadFreeDataGuidePolicy() {
        IFreeDataServiceCore freeDataServiceCore = ICoreManagerBase.getCore(IFreeDataServiceCore.class);
        if (freeDataServiceCore != null) {
            // Stores the policy once; isFreeDataGuideEnabled returns this cached value and does
            // not query the core itself.
            mFreeDataGuidePolicy = freeDataServiceCore.checkFreeDataGuidePolicy();
        }
    }

    /**
     * @return true 能展示免流量引导
     */
    public boolean isFreeDataGuideEnabled() {
        // Returns false until loadFreeDataGuidePolicy has run and the core reported an enabled
        // policy.
        return mFreeDataGuidePolicy;
    }
}
