/*
 * Runs a quick-play start: startLive2 shows a loading overlay and starts anchor authentication
 * twice, once through the live core and once through an AnchorAuthHelper. When the channel is
 * joined, a plugin is loaded; success changes the loading text and failure quits. A positive match
 * event switches the host into living mode. Auth codes 0 and 7 go to the caller's listener, and
 * other codes end the flow and show a dialog through AuthDialogHandler. The constructor registers
 * the presenter as a core client so the @CoreEvent methods receive events, and quitChannel,
 * destroy or onQuickPlayEnd unregisters it.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.plugin2.PluginLoader2;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.auth.AuthResultDialogs;
import com.yy.mobile.ui.auth.AuthResultListener;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelper;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelperImpl;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLiveLocationPresenter;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.MobileLiveFeedback;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.ui.utils.dialog.OkCancelDialog2;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.previewgame.LiveGameCore;
import com.garvato.core.live.livedata.LocationInfo;
import com.garvato.core.mobilelive.AnchorAuthParam;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.AnchorAuthResult;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;
import com.garvato.liveapi.plugincenter.event.PluginEventApi;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 快速开播：加载插件、进行主播认证，并在匹配成功后切换到开播模式。
 */
public class MobileLiveGreenChannelPresenter implements AuthResultListener {

    /**
     * Tag for the Logger2 calls.
     */
    private static final String TAG = "MobileLiveGreenChannlePresenter";
    /**
     * Passed to OkCancelDialog2 right after the OK text.
     */
    private static final int DEFAULT_CODE_PRIMARY = 0;
    private static final int DEFAULT_CODE_SECONDARY = 0;
    /**
     * The same key is used by loadPlugin and releasePlugin, so the plugin released on quit is the
     * one that was loaded.
     */
    private String pluginKey; // 插件key
    private PluginLoader2 pluginLoader;
    private Component loadingComponent;
    /**
     * Set on the first positive match. It stops changeToLivingMode from running again, lets
     * onQuickPlayEnd act, and makes destroy return early.
     */
    private boolean quickPlayMatching;
    private AuthDialogHandler authDialogHandler;
    /**
     * Set by the first quitChannel call. Later quitChannel calls return -1, and destroy skips its
     * teardown.
     */
    private boolean quited;
    /**
     * Created only in startLive2. quitChannel and destroy call release() on it without a null
     * check, so startLive2 must run before either of them.
     */
    private AnchorAuthHelper livingPresenter;
    /**
     * Receives only auth results with code 0 or 7.
     */
    private AuthResultListener clientCallback;
    /**
     * Holds a failure code 7 or 111 from onGetAnchorSimpleAuth. It is replayed and cleared in
     * onQuickPlayEnd, but only once a match has happened.
     */
    private AnchorAuthResult pendingAuthResult;

    /**
     * Subscription to the plugin load. It is disposed after the load finishes, on quit and in
     * destroy, each time only if it is still live.
     */
    Disposable pluginDisposable = null;

    public MobileLiveGreenChannelPresenter(MobileLiveLoading component, String pluginKey) {
        loadingComponent = component;
        this.pluginKey = pluginKey;
        this.pluginLoader = new PluginLoader2(loadingComponent.getActivity());
        this.authDialogHandler = new AuthDialogHandler(loadingComponent.getActivity());
        ICoreManagerBase.addClient(this);
    }

    /**
     * Order matters: the listener and a default activity result of -2 are set first. Then the
     * overlay whose click quits is shown, and then both auth requests are sent, built from the
     * same location.
     */
    public void startLive2(AuthResultListener listener) {
        Log.i("zhangsan", "notifyClients startLive(), setResult");
        this.clientCallback = listener;
        // onAuthResult overwrites this with a failure code, then sets it back to -2 once its quit
        // has run.
        loadingComponent.getActivity().setResult(-2);

        PluginEventApi pluginCore = (PluginEventApi) CoreApiManager.getInstance().getApi(PluginEventApi.class);
        pluginCore.showLoading(loadingComponent, "启动游戏中", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        LocationInfo location = new MobileLiveLocationPresenter().getLocationInfo();
        AnchorAuthParam quickPlayParam = new AnchorAuthParam(location, "", "", "");
        ((MobileLiveCoreExt)ICoreManagerBase.getCore(IMobileLiveCore.class)).startAnchorAuth(quickPlayParam);

        livingPresenter = new AnchorAuthHelperImpl(loadingComponent.getActivity());
        // This request goes to the helper with authFlag false and forceAuth true. The core request
        // above keeps the constructor defaults.
        AnchorAuthParam livingParam = new AnchorAuthParam(location, "", "", "").setAuthFlag(false);
        livingParam.forceAuth = true;
        livingPresenter.requestAuth(livingParam);
        // Helper results come back into onAuthResult below. The dispatcher is cleared.
        livingPresenter.setAuthResultListener(this);
        livingPresenter.setAuthResultDispatcher(null);
    }

    /**
     * Each step is skipped on its own when its component lookup returns null. For example, with no
     * ChannelSectionTemplate, the behaviour can still swap the loading view for the living view.
     */
    private void changeToLivingMode() {
        Log.i("zhangsan", "changeToLivingMode");
        ChannelSectionTemplate livingComponent = getLivingComponent();
        if (livingComponent != null) {
            livingComponent.setSource("MobileLiveLoading");
            livingComponent.refreshHeader();
        }
        MobileLiveBehavior2 livingBehavior = (MobileLiveBehavior2) loadingComponent.getHost().getComponent(MobileLiveBehavior2.class);
        if (livingBehavior != null) {
            livingBehavior.showLivingView();
            livingBehavior.hideLoadingView();
        }
    }

    /**
     * Returns null when the host is null, when the host has no current component, or when that
     * component is not a ChannelSectionTemplate.
     */
    private ChannelSectionTemplate getLivingComponent() {
        ChannelSectionTemplate livingComponent = loadingComponent.getHost() != null && loadingComponent.getHost().getCurrentComponent() != null
                        && loadingComponent.getHost().getCurrentComponent() instanceof ChannelSectionTemplate ? (ChannelSectionTemplate) loadingComponent
                        .getHost().getCurrentComponent() : null;
        return livingComponent;
    }

    @Override
    public void onAuthResult(AnchorAuthResult result) {
        Log.i("zhangsan", "onAuthResult result:" + result.resultCode);
        // Codes 0 and 7 are only forwarded. They neither quit nor show a dialog, and with no
        // listener they are dropped.
        switch (result.resultCode) {
        case 0:
        case 7:
            if (clientCallback != null) {
                clientCallback.onAuthResult(result);
            }
            return;
        }

        // Other codes, for example 3: the activity result becomes 3 and quit runs. If quit returns
        // 0, the dialog for 3 is shown and the result is set back to -2. If an earlier quit
        // already ran, quit returns -1 and nothing is shown.
        loadingComponent.getActivity().setResult(result.resultCode);
        if (quit() == 0) {
            authDialogHandler.onAuthResult(result);
            if (loadingComponent.getActivity() != null) {
                loadingComponent.getActivity().setResult(-2);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onQuickPlayMatch(String uid, boolean autoAddBalance) {
        Log.i("zhangsan", "onQuickPlayMatch:" + autoAddBalance);
        if (autoAddBalance && !quickPlayMatching) {
            quickPlayMatching = autoAddBalance;
            changeToLivingMode();
        } else if (!autoAddBalance) {
            quit();
        }
    }

    /**
     * Does nothing before a match. After a match it shows any pending failure dialog, then quits
     * as a server-side quit, which also sets the core's live-quit flag. It unregisters either way.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onQuickPlayEnd() {
        if (quickPlayMatching) {
            if (pendingAuthResult != null) {
                authDialogHandler.onAuthResult(pendingAuthResult);
                quitChannel(true);
                pendingAuthResult = null;
            }
            ICoreManagerBase.removeClient(this);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        Logger2.info(TAG, "onJoinChannelSuccess");
        Log.i("zhangsan", "onJoinChannelSuccess");
        pluginDisposable = pluginLoader.loadPlugin(pluginKey).subscribe(new Consumer<LoadPluginListener.Result>() {
            @Override
            public void accept(@NonNull LoadPluginListener.Result result) {
                onPluginLoadFinish(result);
            }
        });
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetAnchorSimpleAuth(int result) {
        Logger2.info("zhangsan", "onGetAnchorSimpleAuth: " + result);
        if(result == 7 || result == 111){
            pendingAuthResult = new AnchorAuthResult(result);
        }
    }

    @UiThread
    public void onPluginLoadFinish(LoadPluginListener.Result result) {
        Logger2.info(TAG, "pugin onFinish result: " + result.toString());
        Log.i("zhangsan", "plugin onFinish result:" + result.toString());
        // SUCCEED keeps the flow running with new loading text. Any other result shows a retry
        // toast and quits.
        switch (result) {

        case SUCCEED:
            PluginEventApi pluginCore = (PluginEventApi) CoreApiManager.getInstance().getApi(PluginEventApi.class);
            pluginCore.showLoading(loadingComponent, "正在匹配其他玩家");
            break;

        default:
            // The toast is posted through a Handler on the main looper, so it reaches the UI
            // thread whichever thread delivers the result. Message 1 only triggers handleMessage.
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Toast.makeText(AppConfig.getInstance().getAppContext(), R.string.mobile_live_retry_quick_play, Toast.LENGTH_SHORT)
                                    .show();
                }
            }.obtainMessage(1).sendToTarget();
            quit();
            break;
        }

        // After quit the subscription is already disposed, so this check stops a second dispose.
        if (pluginDisposable != null && !pluginDisposable.isDisposed()) {
            pluginDisposable.dispose();
        }
    }

    /**
     * Not a server-side quit, so the core's live-quit flag is left untouched.
     */
    public int quit() {
        return quitChannel(false);
    }

    // 只执行一次，重复调用返回 -1
    public synchronized int quitChannel(boolean fromServer) {
        if (quited) {
            return -1;
        }
        quited = true;
        if (pluginDisposable != null && !pluginDisposable.isDisposed()) {
            pluginDisposable.dispose();
        }
        pluginLoader.releasePlugin(pluginKey);

        Logger2.info(TAG, "quit : " + fromServer);
        Log.i("zhangsan", "quit:"+ fromServer);
        if (fromServer) {
            ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).setLiveQuit(true);
        }
        // The channel is left only if one is joined. The current channel's cid is set to -1 before
        // leaving.
        if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
            ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).getCurrentChannel().cid = -1;
            ICoreManagerBase.getChannelCore().leaveChannel();
        }
        // When already living, it picks page 1, stops model 34 and strips the living template.
        // Otherwise it stops model 8 and finishes the activity.
        if (((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLiving()) {
            ((LiveGameCore) ICoreManagerBase.getCore(LiveGameCore.class)).setSelectedPage(1);
            MobileLiveModelManager.getInstance().stopModelImmediate(34, "");
            stopLiving();
        } else {
            MobileLiveModelManager.getInstance().stopModelImmediate(8, "");
            if (loadingComponent.getActivity() != null) {
                loadingComponent.getActivity().finish();
            }
        }
        // Needs startLive2 to have created the helper.
        livingPresenter.release();
        PluginEventApi pluginCore = (PluginEventApi) CoreApiManager.getInstance().getApi(PluginEventApi.class);
        pluginCore.hideLoading();

        // Unregistering here stops match, join and auth events from reaching an already-quit
        // presenter.
        ICoreManagerBase.removeClient(this);
        return 0;

    }

    /**
     * Cleans up the template only when getLivingComponent finds one.
     */
    private void stopLiving() {
        ChannelSectionTemplate livingComponent = getLivingComponent();
        if (livingComponent != null) {
            livingComponent.removeUnusedComponents();
            livingComponent.refreshFooter();
        }
    }

    /**
     * This partial teardown runs only if there was no match and no quit. It does not release the
     * plugin, does not finish the activity and does not set quited. It leaves the channel without
     * checking the channel state.
     */
    public void destroy() {
        Logger2.info(TAG, "onDestroy isQuickPlayMatch = " + quickPlayMatching + " isQuited = " + quited);
        if (quickPlayMatching || quited) {
            return;
        }
        livingPresenter.release();
        if (pluginDisposable != null && !pluginDisposable.isDisposed()) {
            pluginDisposable.dispose();
        }
        PluginEventApi pluginCore = (PluginEventApi) CoreApiManager.getInstance().getApi(PluginEventApi.class);
        pluginCore.hideLoading();
        ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).getCurrentChannel().cid = -1;
        ICoreManagerBase.getChannelCore().leaveChannel();
        MobileLiveModelManager.getInstance().stopModelImmediate(8, "");
        ICoreManagerBase.removeClient(this);
    }

    /**
     * 认证失败时的弹窗处理，实名认证弹窗使用游戏结束后的提示文案。
     */
    private class AuthDialogHandler extends AuthResultDialogs {

        public AuthDialogHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void showRealNameForbidDialog(AnchorAuthResult result) {
            String confirmText = activity.getString(R.string.mobile_live_auth_realname_after_play);
            String okText = activity.getString(R.string.mobile_live_auth_realname_ok);
            String cancelText = activity.getString(R.string.mobile_live_auth_realname_canle);
            int cancelColor = activity.getResources().getColor(R.color.gray);
            OkCancelDialog2 dialog = new OkCancelDialog2(confirmText, okText, DEFAULT_CODE_PRIMARY, cancelText,
                            cancelColor, false, false, new DialogLinkManager.OkCancelDialogListener() {

                                @Override
                                public void onCancel() {
                                    IHiidoStatisticCore statisticCore = (IHiidoStatisticCore) ICoreManagerBase
                                                    .getCore(IHiidoStatisticCore.class);
                                    statisticCore.sendStatistic(LoginUtil.getUid(), "51304", "0002");
                                }

                                @Override
                                public void onOk() {
                                    IHiidoStatisticCore statisticCore = (IHiidoStatisticCore) ICoreManagerBase
                                                    .getCore(IHiidoStatisticCore.class);
                                    statisticCore.sendStatistic(LoginUtil.getUid(), "51304", "0001");
                                    if (LoginUtil.isLogined()) {
                                        NavigationUtilApi liveNav = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                                        liveNav.toRealNameCertificateWebView(activity, LoginUtil.getUid());
                                    } else {
                                        ((LiveBaseActivity) activity).showLoginDialogWithText(activity
                                                        .getString(R.string.mobile_live_login_tip));
                                    }
                                }
                            }, new ContactServerListener() {

                                @Override
                                public void onContactServer() {
                                    MobileLiveFeedback.openFeedbackPage(activity, 1, 2);
                                }
                            }, ((MobileLiveConfig) ((IConfigCore) ICoreManagerBase.getCore(IConfigCore.class))
                                            .getConfig(MobileLiveConfig.class)).getData().realNameDialogConfig);
            // Shown through the dialogLinkManager inherited from AuthResultDialogs.
            dialogLinkManager.showDialog(dialog);
        }
    }

}
