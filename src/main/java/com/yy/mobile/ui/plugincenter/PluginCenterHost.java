/*
 * Hosts plugin-center plugins inside an activity and runs at most one of them at a time through
 * the Small plugin framework. It listens for channel, login and plugin-center core events, fetches
 * the plugin list for the current channel and refreshes the Small config, retrying each up to a
 * limit. A start request from loadPlugin, onPluginOpen or onGetPlugs first claims the single
 * current-plugin slot kept in PluginCenterCore, then startPluginSetup runs Small.setUp, and the
 * main-looper handler sends the start intent. Every outcome is reported through updatePluginState,
 * which frees the slot on failure results, and a 15 second timeout frees a slot whose start never
 * finishes. init must run before events arrive and destroy releases the registrations and
 * subscriptions.
 */
package com.yy.mobile.ui.plugincenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.yy.android.small.Small;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.RxBus;
import com.yy.mobile.ui.werewolf.WereWolfAccessEntry;
import com.yy.mobile.ui.utils.ToastUtil;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginInfo;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.liveapi.plugincenter.PluginInfoResult;
import com.garvato.liveapi.plugincenter.PluginItem;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;
import com.garvato.liveapi.plugincenter.event.PluginCenterMutexEventArgv;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PluginCenterHost {


    private final static String TAG = "PluginCenterAccess";

    /**
     * Intent actions sent through Small.startAction: start carries the one-shot launch data,
     * payload info delivers a new payload to a plugin that is already running, and close carries
     * only the two ids.
     */
    private static final String ACTION_PLUGIN_START = "PLUGINCNETER_PLUGIN_START";
    public static final String ACTION_PAYLOAD_INFO = "PLUGINCNETER_PAYLOAD_INFO";
    public static final String ACTION_PLUGIN_CLOSE = "PLUGINCENTER_PLUGIN_CLOSE";

    /**
     * Set to null by destroy, which makes isActivityValid false so later callbacks skip toasts,
     * the loading HUD and intents.
     */
    private FragmentActivity hostActivity;
    private RelativeLayout container;

    private WereWolfAccessEntry accessEntry;

    private KProgressHUD loadingHud;

    /**
     * Message codes handled by handler on the main looper, so start, close and reload run on the
     * UI thread whichever thread posts them.
     */
    private final static int MSG_PLUGIN_READY = 1;
    private final static int MSG_PLUGIN_CLOSE = 2;
    private final static int MSG_LOAD_CURRENT_PLUGIN = 3;

    /**
     * Counts failures, not retries: with 3, a fetch or config load is tried once and retried twice
     * before giving up.
     */
    private final static int MAX_RETRY_COUNT = 3;

    /**
     * Only the first plugin-list response after init or a channel join may start plugins; later
     * refetches skip the start logic in onGetPlugs.
     */
    private boolean firstPluginFetch = true;
    /**
     * Both flags must be true before isPluginValid lets a plugin be set up; fetchPlugins resets
     * pluginsFetched so a setup waits for the new list.
     */
    private boolean configLoaded;
    private boolean pluginsFetched = false;

    private int pluginFetchRetryCount = 0;
    private int configRetryCount = 0;

    private List<Disposable> disposables = new ArrayList<>();
    /**
     * Zero means no channel is recorded yet; updateCurrentChannel treats both ids at or below zero
     * as unknown.
     */
    private long currentTopSid = 0;
    private long currentSubSid = 0;

    /**
     * Static, so it counts live hosts across the process; only the destroy that brings it to zero
     * clears the shared plugin info and closes the current plugin.
     */
    private static int instanceCount = 0;

    /**
     * Records the channel, closes any plugin still held in the core's slot from earlier, registers
     * for core events, then starts the list fetch and config load in parallel.
     */
    public void init(FragmentActivity activity, RelativeLayout container) {
        ++instanceCount;

        Logger.info(TAG, "init instance: %d", instanceCount);

        this.hostActivity = activity;
        this.container = container;
        if (ICoreManagerBase.getChannelLinkCore() != null) {
            setCurrentChannel(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo());
        }
        // The slot lives in PluginCenterCore and can outlive a previous host, so a leftover plugin
        // is closed before this host starts new ones.
        closePluginInternal(getCurrentPlugin());

        // Registration is what delivers the @CoreEvent methods below; destroy removes it.
        ICoreManagerBase.addClient(this);
        fetchPlugins();
        loadConfig();

        accessEntry = new WereWolfAccessEntry();
        accessEntry.attach(activity, null);

        subscribeMutexEvent();

        loadingHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(2);
    }

    /**
     * Forwards the host's pause and resume to the access entry; both are no-ops until init has
     * created it.
     */
    public void onHostPause() {
        if (null != accessEntry)
            accessEntry.onStop();
    }

    public void onHostResume() {
        if (null != accessEntry)
            accessEntry.onStart();
    }


    /**
     * Reverses init: the counter is clamped at zero so an extra destroy cannot make it negative.
     */
    public void destroy() {
        --instanceCount;
        instanceCount = instanceCount < 0 ? 0 : instanceCount;
        Logger.info(TAG, "destroy instance: %d", instanceCount);
        // Drops queued start, close and reload messages and the pending hide-loading task, so none
        // run against the released activity.
        handler.removeCallbacksAndMessages(null);
        ICoreManagerBase.removeClient(this);
        if (null != accessEntry) {
            accessEntry.detach();
        }

        // Only the last live host clears the shared plugin list and closes the plugin, since other
        // hosts still use them.
        if (instanceCount == 0) {
            ICoreManagerBase.getCore(PluginCenterCore.class).clearPluginInfo();
            closePluginInternal(getCurrentPlugin());
        }
        hostActivity = null;

        // Disposes the mutex-event subscription so the bus stops calling into this released host.
        if (null != disposables) {
            for (Disposable disposable : disposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    /**
     * Refetches only when the role change concerns the logged-in user; after the first response
     * this updates the list without starting any plugin.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelRolesChange(long userId, AdminInfo adminInfo, boolean bAddOrDel) {
        Logger.info(TAG, "onChannelRolesChange");
        if (userId == LoginUtil.getUid()) {
            // this user is current
            fetchPlugins();
        }
    }

    /**
     * Any change of the logged-in user's powers in the channel triggers a refetch, since the
     * available plugins may differ.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelCurrentLoginRolers(ChannelInfo channelInfo, ChannelLoginUserPowerInfo powerInfo, boolean bAddOrDel) {
        Logger.info(TAG, "onChannelCurrentLoginRolers ");
        fetchPlugins();
    }

    /**
     * After a kick-off or a new login the stored plugin list belongs to the old session, so it is
     * cleared before refetching.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] ip, int cir) {
        Logger.info(TAG, "onChannelCurrentLoginRolers");
        ICoreManagerBase.getCore(PluginCenterCore.class).clearPluginInfo();
        fetchPlugins();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long userId) {
        Logger.info(TAG, "onLoginSucceed");
        ICoreManagerBase.getCore(PluginCenterCore.class).clearPluginInfo();
        fetchPlugins();
    }

    /**
     * Treats a join as a fresh start: pending messages are dropped, the shared list is cleared,
     * the plugin is closed only if the channel really changed, and all flags and retry counters
     * are reset before the list and config are requested again.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        Logger.info(TAG, "onJoinChannelSuccess ");
        handler.removeCallbacksAndMessages(null);
        ICoreManagerBase.getCore(PluginCenterCore.class).clearPluginInfo();
        if (updateCurrentChannel(channelInfo)) {
            // channel changed, close the current plugin
            closePluginInternal(getCurrentPlugin());
        }
        configLoaded = false;
        firstPluginFetch = true;
        pluginFetchRetryCount = 0;
        configRetryCount = 0;
        fetchPlugins();
        loadConfig();
    }

    /**
     * Returns true only when a channel was already recorded and the new one differs. Example:
     * recorded (0, 0) and new (100, 200) just records it and returns false; recorded (100, 200)
     * and new (100, 201) records it and returns true.
     */
    private boolean updateCurrentChannel(ChannelInfo channelInfo) {
        if (null == channelInfo) {
            Logger.info(TAG, "updateCurrentChannel failed, because channelInfo is null, old topsid: %d, old subsid: %d", currentTopSid, currentSubSid);
            return false;
        }

        Logger.info(TAG, "updateCurrentChannel old topsid: %d, old subsid: %d, new topsid: %d, new subsid: %d", currentTopSid, currentSubSid, channelInfo.topSid, channelInfo.subSid);

        if ((currentTopSid <= 0 && currentSubSid <= 0)) {
            setCurrentChannel(channelInfo);
            return false;
        } else if (channelInfo.topSid == this.currentTopSid && channelInfo.subSid == this.currentSubSid) {
            return false;
        }

        setCurrentChannel(channelInfo);
        return true;
    }

    /**
     * A null channel leaves the recorded ids unchanged.
     */
    private void setCurrentChannel(ChannelInfo channelInfo) {
        if (null != channelInfo) {
            Logger.info(TAG, "setCurrentChannel old topsid: %d, old subsid: %d, new topsid: %d, new subsid: %d", currentTopSid, currentSubSid, channelInfo.topSid, channelInfo.subSid);
            this.currentTopSid = channelInfo.topSid;
            this.currentSubSid = channelInfo.subSid;
        }
    }

    /**
     * Dismisses the loading HUD once the plugin reports it has finished initialising, if the
     * activity is still usable.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void pluginInitFinish() {
        if (isActivityValid()) {
            loadingHud.dismiss();
        }
    }

    /**
     * A change of rights may change which plugins are offered, so the list is fetched again.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onOwRightChange(long owManagerUid, long owUid, long operationid, boolean result) {
        fetchPlugins();
    }

    /**
     * Marks the list as fetched even when it is null or a later response, so isPluginValid can
     * pass for plugins started by other paths.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onGetPlugs(final PluginInfo pluginInfo) {

        Logger.info(TAG, "onGetPlugins %s", pluginInfo);
        pluginsFetched = true;

        if (firstPluginFetch) {
            firstPluginFetch = false;
        } else {
            return;
        }

        if (pluginInfo == null) {
            Logger.info(TAG, "onGetPlugs  info is null");
            return;
        }

        if (getCurrentPlugin() == null) {
            // The first living entry with a real pluginId claims the slot and is set up. The next
            // living entry finds the slot taken, so it is told OTHER_PLUGIN_HAD_START and the loop
            // stops. At most one plugin starts from this list.
            for (PluginItem pluginInfoResult : pluginInfo.plugs) {
                if (pluginInfoResult != null && pluginInfoResult.living) {
                    if (pluginInfoResult.pluginId != Long.MIN_VALUE) {
                        boolean update = updatePluginStateImpl(pluginInfoResult, LoadPluginListener.Result.OTHER_PLUGIN_HAD_START, true, false);
                        if (update) {
                            startPluginSetup(pluginInfoResult);
                        } else {
                            break;
                        }
                    }
                }
            }

        } else {
            // A plugin claimed before the list arrived could not pass isPluginValid then; now that
            // the list is here its setup is retried.
            startPluginSetup(getCurrentPlugin());
        }
    }

    /**
     * Example: the first two errors (count 1 and 2) refetch; the third stops and reports
     * GET_PLUGIN_INFO_FAILED, which frees the slot. The counter is reset only by
     * onJoinChannelSuccess.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onGetPlugsError(Exception e) {
        ++pluginFetchRetryCount;
        Logger.info(TAG, "onGetPlugsError pluginRetryCount=" + pluginFetchRetryCount);

        if (pluginFetchRetryCount < MAX_RETRY_COUNT) {
            fetchPlugins();
        } else {
            PluginItem currentPlugin = getCurrentPlugin();
            if (currentPlugin != null) {
                updatePluginState(currentPlugin, LoadPluginListener.Result.GET_PLUGIN_INFO_FAILED);
            }
        }
    }

    /**
     * Handles a request to open a plugin by id with a payload. If that plugin already holds the
     * slot, the payload is forwarded to it; otherwise the matching list entry gets the one-shot
     * launch data and is started.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onPluginOpen(long topSid, long subSid, long pluginId, String payload, HashMap<String, String> msgType) {
        Logger.info(TAG, "onPluginOpen pluginid: %s, data: %s, extendInfo: %s", pluginId, payload, msgType);
        PluginInfo pluginInfo = ICoreManagerBase.getCore(PluginCenterCore.class).getPluginInfo();
        if (pluginInfo == null) {
            Logger.info(TAG, "pluginInfo is null");
            return;
        }

        PluginItem currentPlugin = findActivePlugin(pluginId);
        if (currentPlugin == null) {
            for (PluginItem pluginInfoResult : pluginInfo.plugs) {
                if (pluginInfoResult == null) {
                    continue;
                }

                if (pluginInfoResult.pluginId == pluginId) {
                    // will launch
                    pluginInfoResult.positive = false;
                    pluginInfoResult.payload = payload;
                    pluginInfoResult.msgType = msgType;
                    pluginInfoResult.extend = null;

                    // Claims the slot with the default listener but without the 15 second timeout;
                    // a second entry with the same id finds the slot taken, is told
                    // OTHER_PLUGIN_HAD_START and ends the loop.
                    boolean update = updatePluginStateImpl(pluginInfoResult, LoadPluginListener.Result.OTHER_PLUGIN_HAD_START, true, false);
                    if (update) {
                        startPluginSetup(pluginInfoResult);
                    } else {
                        break;
                    }
                }
            }
        } else {
            // The running plugin receives the new payload under ACTION_PAYLOAD_INFO, while
            // positive and extend come from the item as it stands now.
            Intent intent = new Intent(ACTION_PAYLOAD_INFO);
            intent.putExtra("taskid", currentPlugin.pluginId);
            intent.putExtra("pluginid", currentPlugin.packageId);
            intent.putExtra("payload", payload);
            intent.putExtra("msgtype", msgType);
            intent.putExtra("positive", currentPlugin.positive);
            intent.putExtra("extend", currentPlugin.extend);
            intent.putExtra("action_plugin_filter", currentPlugin.packageId);
            Small.startAction(intent, hostActivity, container);

            Logger.info(TAG, "plugin %s has start", currentPlugin.pluginId);
        }
    }

    /**
     * Handles a user request to start a plugin. A plugin that already holds the slot gets a toast
     * and HAD_STARTED; otherwise the slot is claimed with a 15 second timeout, or, if another
     * plugin holds it, OTHER_PLUGIN_HAD_START is reported and nothing starts.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void loadPlugin(PluginItem plugin, Bundle bundle, boolean showLoading) {
        Logger.info(TAG, "loadPlugin plug = %s, bundle = %s, showLoading = %s", plugin, bundle, showLoading);

        // Long.MIN_VALUE as pluginId marks an entry with no task.
        if (plugin == null || plugin.pluginId == Long.MIN_VALUE) {
            Logger.info(TAG, "onLoadPlugin plug is null");
            return;
        }

        PluginItem active = findActivePlugin(plugin.pluginId);
        // The toast needs a live activity; without one the request falls through to the claim
        // below, which reports OTHER_PLUGIN_HAD_START because the slot is taken.
        if (active != null && isActivityValid()) {
            Toast.makeText(hostActivity, plugin.pluginName + "已启动", Toast.LENGTH_SHORT).show();
            updatePluginState(plugin, LoadPluginListener.Result.HAD_STARTED);
            return;
        }

        if (updatePluginState(plugin, LoadPluginListener.Result.OTHER_PLUGIN_HAD_START)) {

            // The HUD is hidden later by loadPluginFinish or pluginInitFinish.
            if (showLoading) {
                loadingHud.show();
            }

            // Marks a user-started launch; the extras are copied so later changes by the caller do
            // not reach the plugin.
            plugin.positive = true;
            if (bundle != null) {
                plugin.extend = new Bundle(bundle);
            }

            // If the config is not loaded yet the claimed plugin waits; MSG_LOAD_CURRENT_PLUGIN
            // starts it once loadConfig succeeds.
            if (configLoaded && isPluginInCenterConfig(plugin)) {
                startPluginSetup(plugin);
            }
        }
    }

    /**
     * Looks up the list entry whose pluginId equals taskId and hands it to loadPlugin; with no
     * stored list it only shows a failure toast, and an unknown id does nothing.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void loadPluginByTaskId(long taskId, Bundle extend, boolean showLoading) {
        PluginInfo pluginInfo = ICoreManagerBase.getCore(PluginCenterCore.class).getPluginInfo();
        if (null != pluginInfo) {
            for (PluginItem pluginInfoResult : pluginInfo.plugs) {
                if (pluginInfoResult == null) {
                    continue;
                }

                if (pluginInfoResult.pluginId == taskId) {
                    loadPlugin(pluginInfoResult, extend, showLoading);
                    return;
                }
            }
        } else {
            Toast.makeText(hostActivity, "加载失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fills an empty slot with the matching entry and starts nothing; a held slot is left as it is
     * and only an error is logged.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void notifyStartByPluginId(long pluginId) {
        Logger.info(TAG, "notifyStartByAndroidId pluginId: %s", pluginId);
        PluginItem current = getCurrentPlugin();
        if (null != current) {
            Logger.error(TAG, "had activated plugin, can not start another plugin : %s", pluginId);
            return;
        }

        PluginInfo pluginInfo = ICoreManagerBase.getCore(PluginCenterCore.class).getPluginInfo();
        if (pluginInfo != null && pluginInfo.plugs != null) {
            for (PluginItem pluginInfoResult : pluginInfo.plugs) {
                if (pluginInfoResult == null) {
                    continue;
                }

                // The argument is matched against pluginId. The slot is filled directly, with no
                // listener and no timeout.
                if (pluginId == pluginInfoResult.pluginId) {
                    setCurrentPlugin(pluginInfoResult);
                    return;
                }
            }
        }
    }

    /**
     * Closes the current plugin only when its packageId equals the argument, and only while the
     * activity is usable.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void closePluginByAndroidId(String androidId) {
        Logger.info(TAG, "closePluginByAndroidId androidId=" + androidId);

        PluginItem current = getCurrentPlugin();
        if (!isActivityValid() || TextUtils.isEmpty(androidId) || null == current) {
            Logger.info(TAG, "closePluginByAndroidId androidId is null or activity unvalid , or current is not activated plugin");
            return;
        }

        // The argument is compared with packageId, not pluginId.
        if (androidId.equals(current.packageId)) {
            // The close is posted so closePluginInternal runs on the main looper.
            Message msg = new Message();
            msg.what = MSG_PLUGIN_CLOSE;
            msg.obj = getCurrentPlugin();
            handler.sendMessage(msg);
        } else {
            Logger.info(TAG, "closePluginByAndroidId fail, current activated is %s, but not %s ", current.packageId, androidId);
        }
    }

    /**
     * Same as closePluginByAndroidId, but matched on pluginId.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void closePluginByPluginId(long pluginId) {
        PluginItem current = getCurrentPlugin();
        Logger.info(TAG, "closePluginByPluginId pluginid=" + pluginId + " , currentPlugin = " + current);
        if (isActivityValid() == false || null == current) {
            Logger.info(TAG, "closePluginByPluginId  activity unvalid , or current is not activated plugin");
            return;
        }

        // Here the argument is compared with pluginId.
        if (current.pluginId == pluginId) {
            Message msg = new Message();
            msg.what = MSG_PLUGIN_CLOSE;
            msg.obj = current;
            handler.sendMessage(msg);
        }
    }

    /**
     * Debounces the HUD hide: each call restarts a 500 ms wait, so several finishes in a row hide
     * it once.
     */
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void loadPluginFinish() {
        handler.removeCallbacks(hideLoadingTask);
        handler.postDelayed(hideLoadingTask, 500);
    }

    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(hideLoadingTask);
            if (isActivityValid()) {
                loadingHud.dismiss();
            }
        }
    };


    /**
     * Receives mutex events on the main thread; loadPluginListener posts one when a start is
     * refused because a plugin already runs.
     */
    private void subscribeMutexEvent() {


        Disposable disposable = RxBus.getDefault().register(PluginCenterMutexEventArgv.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PluginCenterMutexEventArgv>() {
            @Override
            public void accept(@NonNull PluginCenterMutexEventArgv event) {
                acceptMutexEvent(event);
            }

            public void acceptMutexEvent(@NonNull PluginCenterMutexEventArgv pluginCenterMutexEventArgv) {
                Logger.info(TAG, "PluginCenterMutexEventArgv ");
                // Asks the core to resync plugin state for the current user and channel, so both
                // sides agree on which plugin holds the slot.
                ICoreManagerBase.getCore(PluginCenterCore.class).requestSyncPluginState(LoginUtil.getUid(), ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
            }
        });

        disposables.add(disposable);
    }

    /**
     * Resets pluginsFetched first so no setup passes isPluginValid until the new response arrives;
     * with no top channel nothing is requested and the flag stays false.
     */
    private void fetchPlugins() {
        pluginsFetched = false;
        if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid > 0) {
            ICoreManagerBase.getCore(PluginCenterCore.class).requestPlugins(LoginUtil.getUid(), ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
        } else {
            Logger.info(TAG, "getPlugs error topSid=0");
        }
    }

    /**
     * Returns the slot holder only if it has this pluginId, else null.
     */
    private PluginItem findActivePlugin(long pluginId) {
        PluginItem currentPlugin = getCurrentPlugin();
        if (currentPlugin != null && currentPlugin.pluginId == pluginId) {
            return currentPlugin;
        } else {
            return null;
        }
    }


    /**
     * Asks Small to refresh its plugin config and retries on failure until MAX_RETRY_COUNT
     * failures.
     */
    private void loadConfig() {
        Logger.info(TAG, "loadConfig");
        Small.updatePlugins(2, new Small.OnUpdatePluginListener() {
            @Override
            public void onFinish(boolean result) {
                Logger.info(TAG, "load config result=" + result);
                if (result) {
                    // Posts a reload so a plugin claimed while the config was missing is now set
                    // up on the main looper.
                    configLoaded = true;
                    Message msg = new Message();
                    msg.what = MSG_LOAD_CURRENT_PLUGIN;
                    handler.sendMessage(msg);
                } else {
                    ++configRetryCount;
                    Logger.info(TAG, "configRetryCount=" + configRetryCount);
                    if (configRetryCount < MAX_RETRY_COUNT) {
                        loadConfig();
                    } else {
                        // Reports SMALL_CONFIG_UPDATE_FAIL, which frees the slot, only if no
                        // earlier attempt had succeeded.
                        if (!configLoaded) {
                            PluginItem currentPlugin = getCurrentPlugin();
                            if (currentPlugin != null) {
                                updatePluginState(currentPlugin, LoadPluginListener.Result.SMALL_CONFIG_UPDATE_FAIL);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Activity.isDestroyed exists only from API 17, so older devices are checked with isFinishing
     * alone.
     */
    protected boolean isActivityValid() {
        return hostActivity != null && !hostActivity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !hostActivity.isDestroyed());
    }

    /**
     * Calls super first, then routes the message; the instanceof checks also cover a null obj.
     */
    private Handler handler = new UiHandler(Looper.getMainLooper()) {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg == null) {
                return;
            }
            Logger.info(TAG, "dispatchMessage msg=" + msg.toString());

            switch (msg.what) {
                case MSG_PLUGIN_READY:
                    if (!(msg.obj instanceof PluginItem)) {
                        break;
                    }
                    dispatchPluginStart((PluginItem) msg.obj);
                    break;
                case MSG_PLUGIN_CLOSE:
                    if (!(msg.obj instanceof PluginItem)) {
                        break;
                    }
                    closePluginInternal((PluginItem) msg.obj);
                    break;
                case MSG_LOAD_CURRENT_PLUGIN:
                    startPluginSetup(getCurrentPlugin());
                    break;
            }
        }
    };

    /**
     * Default listener attached when a plugin claims the slot. A null result is treated as
     * UNKNOWN_FAILED; a refusal because a plugin already runs posts a mutex event with the holder
     * and the refused plugin, and a timeout shows a retry toast.
     */
    private LoadPluginListener loadPluginListener = new LoadPluginListener() {

        @Override
        public void onResult(PluginItem plugin, LoadPluginListener.Result wrapper) {
            Logger.info(TAG, "load plugin finish, result : %s, plugin: %s", wrapper, plugin);

            if (wrapper == null) {
                wrapper = Result.UNKNOWN_FAILED;
            }

            PluginItem currentPlugin = getCurrentPlugin();
            if (wrapper == Result.HAD_STARTED || wrapper == Result.OTHER_PLUGIN_HAD_START) {
                RxBus.getDefault().post(new PluginCenterMutexEventArgv(currentPlugin, plugin));
            } else if (wrapper == Result.TIME_OUT) {
                ToastUtil.showToast("加载超时，请重试！");
            }
        }
    };

    /**
     * Returns false for a null plugin or an empty or missing list.
     */
    private boolean isPluginInCenterConfig(PluginItem currentPlugin) {
        if (currentPlugin == null) {
            return false;
        }

        PluginInfo pluginInfo = ICoreManagerBase.getCore(PluginCenterCore.class).getPluginInfo();
        if (pluginInfo == null || CollectionUtil.isEmpty(pluginInfo.plugs)) {
            return false;
        }

        // Falls back to matching on pluginId when the object itself is not in the list.
        if (pluginInfo.plugs.contains(currentPlugin)) {
            return true;
        } else {
            for (PluginItem p : pluginInfo.plugs) {
                if (currentPlugin.pluginId == p.pluginId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false without side effects while the plugin, config or list is missing, so the slot
     * stays claimed for a later retry. A plugin that Small should not run, or that is absent from
     * the plugin-center list, is told why, loses the slot and has its timeout cancelled.
     */
    private boolean isPluginValid(PluginItem currentPlugin) {
        if (currentPlugin == null || !configLoaded || !pluginsFetched) {
            Logger.info(TAG, "isPluginValid false,  isConfigLoad: %s, isGetPluginFinish: %s, plugin: %s,", configLoaded, pluginsFetched, currentPlugin);
            return false;
        }

        // assert: configLoaded and pluginsFetched are true
        if (!Small.isPluginShouldRun(currentPlugin.packageId)) {
            Logger.info(TAG, " plugin not in small config, plugin: %s", currentPlugin);
            currentPlugin.notifyResult(new PluginInfoResult(currentPlugin), LoadPluginListener.Result.NOT_IN_CONFIG);
            setCurrentPlugin(null);
            TaskExecutor.removeTask(timeoutTask);
            return false;
        } else if (!isPluginInCenterConfig(currentPlugin)) {
            Logger.info(TAG, " plugin not in plugin center config, plugin: %s", currentPlugin);
            currentPlugin.notifyResult(new PluginInfoResult(currentPlugin), LoadPluginListener.Result.NOT_IN_PLUGIN_CENTER);
            setCurrentPlugin(null);
            TaskExecutor.removeTask(timeoutTask);
            return false;
        }

        return true;
    }

    /**
     * Time a claimed plugin may take to report SUCCEED before timeoutTask frees the slot.
     */
    private static final long TIME_OUT_STARTUP = 15 * 1000;
    /**
     * True between the start of Small.setUp and its callback or the timeout, so a second setup
     * cannot run at the same time.
     */
    private boolean isLoadingPlugin = false;
    // 竞争锁
    private Lock lock = new ReentrantLock();

    /**
     * The slot is stored in PluginCenterCore, so all hosts and the core see the same current
     * plugin.
     */
    public void setCurrentPlugin(@Nullable PluginItem plugin) {
        ICoreManagerBase.getCore(PluginCenterCore.class).setCurrentActivatedPlugin(plugin);
    }

    @Nullable
    public PluginItem getCurrentPlugin() {
        return ICoreManagerBase.getCore(PluginCenterCore.class).getCurrentActivatedPlugin();
    }

    /**
     * Sets up a plugin through Small and, on success, posts MSG_PLUGIN_READY so
     * dispatchPluginStart sends the start intent on the main looper. On failure SMALL_SETUP_FAILED
     * frees the slot; in both cases loadPluginFinish is sent so the HUD gets hidden.
     */
    private void startPluginSetup(final PluginItem inputPlugin) {
        Logger.info(TAG, "loadPlugin plug=" + inputPlugin);

        lock.lock();
        try {
            // The lock makes the validity check and the setting of isLoadingPlugin one step, so
            // two callers cannot both begin a setup.
            if (!isPluginValid(inputPlugin) || isLoadingPlugin) {
                Logger.info(TAG, "plugin is invalid or the same plugin is loading, isLoadingPlugin = %s", isLoadingPlugin);
                return;
            }

            if (inputPlugin != null) {
                isLoadingPlugin = true;
                Small.setUp(inputPlugin.packageId, new Small.OnSetupListener() {
                    @Override
                    public void onSetup(Small.SetupResult result) {
                        Logger.info(TAG, "load plugin result=" + result + ", pluginid=" + inputPlugin.pluginId);
                        // Cleared before handling the result so a later request can set up again.
                        isLoadingPlugin = false;

                        if (result == Small.SetupResult.PluginSetupSuccess) {
                            Message msg = new Message();
                            msg.what = MSG_PLUGIN_READY;
                            msg.obj = inputPlugin;
                            handler.sendMessage(msg);
                            // Asks other clients to hide the plugin center panel once the plugin
                            // is ready.
                            ICoreManagerBase.notifyClients(IPluginCenterClient.class, "hidePluginCenter");
                        } else {
                            updatePluginState(inputPlugin, LoadPluginListener.Result.SMALL_SETUP_FAILED);
                        }

                        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "loadPluginFinish");
                    }
                });
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the start intent with the launch data to the container. SUCCEED keeps the slot and
     * cancels the timeout; if the slot was freed meanwhile, this call claims it again and arms a
     * new timeout.
     */
    private void dispatchPluginStart(PluginItem plugin) {
        Logger.info(TAG, "startAction %s ", plugin);
        if (plugin == null || !isActivityValid()) {
            return;
        }

        updatePluginState(plugin, LoadPluginListener.Result.SUCCEED);

        Intent intent = new Intent(ACTION_PLUGIN_START);
        intent.putExtra("taskid", plugin.pluginId);
        intent.putExtra("pluginid", plugin.packageId);
        intent.putExtra("payload", plugin.payload);
        intent.putExtra("msgtype", plugin.msgType);
        intent.putExtra("positive", plugin.positive);
        intent.putExtra("extend", plugin.extend);
        intent.putExtra("action_plugin_filter", plugin.packageId);
        Small.startAction(intent, hostActivity, container);

        // Clears the one-shot launch data after sending it. A later start of the same
        // PluginItem then does not resend the old payload or extras.
        plugin.payload = null;
        plugin.msgType = null;
        plugin.positive = false;
        plugin.extend = null;
    }


    private void closePluginInternal(PluginItem plugin) {
        PluginItem currentPlugin = getCurrentPlugin();
        // Closes only the plugin that holds the slot, matched by pluginId. Reporting CLOSED frees
        // the slot, even when the close intent cannot be sent.
        if (null == currentPlugin || null == plugin || currentPlugin.pluginId != plugin.pluginId) {
            return;
        }

        Logger.info(TAG, "closePlugin pluginid = " + plugin.pluginId);
        // CLOSED is not one of the kept results, so this clears the slot and cancels the timeout.
        updatePluginState(plugin, LoadPluginListener.Result.CLOSED);

        if (isActivityValid()) {
            Intent intent = new Intent(ACTION_PLUGIN_CLOSE);
            intent.putExtra("taskid", plugin.pluginId);
            intent.putExtra("pluginid", plugin.packageId);
            // The close intent is sent without the container.
            Small.startAction(intent, hostActivity);
        }
    }

    /**
     * Updates the load state of a plugin.<br/>
     * If there is no current plugin, {@code plugin} becomes the current plugin and {@code true} is returned.<br/>
     * Otherwise {@code result} is reported to the plugin; results other than
     * {@link LoadPluginListener.Result#HAD_STARTED}, {@link LoadPluginListener.Result#OTHER_PLUGIN_HAD_START}
     * and {@link LoadPluginListener.Result#SUCCEED} clear the current plugin.
     */
    private boolean updatePluginState(@NonNull PluginItem plugin, @Nullable LoadPluginListener.Result result) {
        return updatePluginStateImpl(plugin, result, true, true);
    }

    /**
     * Core of the slot logic. With an empty slot, plugin claims it, optionally gets the default
     * listener and a fresh 15 second timeout, and true is returned. With a held slot, a non-null
     * result is reported to plugin; HAD_STARTED, OTHER_PLUGIN_HAD_START and SUCCEED keep the slot,
     * any other result frees it. A null result with a held slot changes nothing.
     */
    private boolean updatePluginStateImpl(@NonNull PluginItem plugin, @Nullable LoadPluginListener.Result result, boolean isDefaultListener, boolean isDefaultTimeout) {

        PluginItem currentPlugin = getCurrentPlugin();
        // 当前没有启动插件
        if (currentPlugin == null) {
            Logger.info(TAG, "currentPlugin is null, isDefaultListener: %s, isDefaultTimeout: %s; plugin: %s", isDefaultListener, isDefaultTimeout, plugin);
            if (isDefaultListener) {
                plugin.addListener(loadPluginListener);
            }
            setCurrentPlugin(plugin);
            // Any earlier timeout is cancelled first so only one timeout is ever pending for the
            // slot.
            TaskExecutor.removeTask(timeoutTask);
            if (isDefaultTimeout) {
                TaskExecutor.executeDelayed(timeoutTask, TIME_OUT_STARTUP);
            }
            return true;
        }

        Logger.info(TAG, "updateCurrentPluginState currentPlugin: %s; \n plugin: %s", currentPlugin, plugin);

        if (result != null) {
            if (result == LoadPluginListener.Result.SUCCEED) {
                // SUCCEED ends the startup wait, so the timeout is cancelled even though the slot
                // is kept.
                TaskExecutor.removeTask(timeoutTask);
            }

            plugin.notifyResult(new PluginInfoResult(plugin), result);
            if (result == LoadPluginListener.Result.HAD_STARTED || result == LoadPluginListener.Result.OTHER_PLUGIN_HAD_START || result == LoadPluginListener.Result.SUCCEED) {
                return false;
            }
            // Failure results free the slot so another plugin can start.
            TaskExecutor.removeTask(timeoutTask);
            setCurrentPlugin(null);
        }

        return false;
    }

    /**
     * Fires 15 s after a claim that armed it: resets isLoadingPlugin so setup is not blocked,
     * reports TIME_OUT, which frees the slot and shows the retry toast, and sends loadPluginFinish
     * to hide the HUD.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            PluginItem plugin = getCurrentPlugin();
            if (plugin != null) {
                isLoadingPlugin = false;
                updatePluginState(getCurrentPlugin(), LoadPluginListener.Result.TIME_OUT);
                ICoreManagerBase.notifyClients(IPluginCenterClient.class, "loadPluginFinish");
            }
        }
    };
}
