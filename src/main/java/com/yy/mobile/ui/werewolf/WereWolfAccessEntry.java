/*
 * Controls a plugin-center entry button that opens the werewolf game tab. attach stores the
 * context, registers this object for core events and calls updateAccessState. updateAccessState
 * requests the game status from IWereWolfCore only when LiveFilterCore reports the current channel
 * as filtered, and joining a channel repeats the check. A status reply of 1 lazily builds the
 * button and its PluginViewParams and broadcasts addPluginView; any other reply broadcasts
 * removePluginView. detach must pair with attach: it unregisters, dismisses any open dialog and
 * drops all view references.
 */
package com.yy.mobile.ui.werewolf;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.werewolf.IWereWolfClient;
import com.garvato.core.werewolf.IWereWolfCore;
import com.garvato.liveapi.plugincenter.PluginViewParams;

/**
 * 狼人杀入口功能
 */
public class WereWolfAccessEntry {

    /**
     * The same key is used in both the add and remove notifications, so the plugin center can
     * match them.
     */
    private static final String WEREWOLF_ACCESS_CLASS = "com.yy.mobile.ui.werewolf.WereWolfAccess";

    private Context context;
    private RelativeLayout container;
    private ImageView entryButton;

    private PluginViewParams pluginView;

    /**
     * Passed unchanged to addPluginView. Its unit is decided by the receiver.
     */
    private int pluginMarginBottom = 30;
    private DialogLinkManager dialogManager;

    public void attach(Context context, String tag) {
        this.context = context;

        // Registration happens before the status request so that a reply to that request can reach
        // onLRSStatusRsp.
        ICoreManagerBase.addClient(this);
        updateAccessState();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void detach() {
        ICoreManagerBase.removeClient(this);
        if (dialogManager != null) {
            dialogManager.dismissDialog();
        }

        // Clearing the context makes later status replies of 1 skip building. Clearing the
        // container and params makes the next attach rebuild both.
        this.context = null;
        this.container = null;
        this.entryButton = null;
        this.pluginView = null;
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        updateAccessState();
    }

    @CoreEvent(clientClass = IWereWolfClient.class)
    public void onLRSStatusRsp(int result) {
        // Only a result of 1 shows the entry, and every other value removes it.
        if (result == 1) {
            // While detached, a result of 1 is ignored, but a removal is still broadcast.
            if (context != null) {
                buildEntryView();
                // Arguments are passed in positional order after the method name: key, margin,
                // view, params.
                ICoreManagerBase.notifyClients(IPluginCenterClient.class,
                        "addPluginView",
                        WEREWOLF_ACCESS_CLASS, pluginMarginBottom, container, pluginView);
            }
        } else {
            ICoreManagerBase.notifyClients(IPluginCenterClient.class,
                    "removePluginView",
                    WEREWOLF_ACCESS_CLASS);
        }
    }

    private void buildEntryView() {
        // The container and button are built once per attach, so repeated replies of 1
        // re-broadcast the same views.
        if (container == null) {

            container = new RelativeLayout(context);
            container.setBackgroundResource(R.drawable.werewolf_bg);
            container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            entryButton = new ImageView(context);
            entryButton.setImageResource(R.drawable.werewolf_btn_selector);
            entryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing if no navigation API is registered.
                    NavigationUtilApi api = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                    if (api != null) {
                        IChannelLinkCore channelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
                        // the current user holds the top mic, so leaving interrupts the live show
                        if (channelLinkCore.getCurrentTopMicId() == LoginUtil.getUid()) {
                            // The dialog manager is created on first need, reused for later
                            // clicks, and dismissed in detach.
                            if (dialogManager == null) {
                                dialogManager = new DialogLinkManager(context);
                            }
                            dialogManager.showOkCancelDialog("\u5f53\u524d\u64cd\u4f5c\u4f1a\u4e2d\u65ad\u76f4\u64ad\u662f\u5426\u7ee7\u7eed", true,
                                    new DialogLinkManager.OkCancelDialogListener() {
                                        @Override
                                        public void onOk() {
                                            // Confirming stops the live model immediately and then
                                            // opens the tab. Cancelling leaves the live show and
                                            // the tab unchanged.
                                            MobileLiveModelManager.getInstance().stopModelImmediate(0, "点击狼人杀入口");
                                            openWereWolfTab();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        } else {
                            openWereWolfTab();

                        }

                    }
                }
            });
            RelativeLayout.LayoutParams entryParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 5dp margin is converted to pixels using the application context.
            entryParams.bottomMargin = DensityUtil.dpToPx(AppConfig.getInstance().getContext(), 5.0f);
            container.addView(entryButton, entryParams);
        }
        // The params are checked separately from the container, so they are rebuilt whenever
        // detach has cleared them.
        if (pluginView == null) {
            pluginView = new PluginViewParams();
            PluginViewParams.Layout portrait = new PluginViewParams.Layout();
            // The entry size is 53dp, converted to pixels.
            portrait.size = DensityUtil.dpToPx(AppConfig.getInstance().getContext(), 53.0f);
            portrait.visible = true;
            portrait.clickable = true;

            PluginViewParams.Layout landscape = new PluginViewParams.Layout();
            landscape.size = portrait.size;
            landscape.visible = true;
            landscape.clickable = true;

            pluginView.landscapeLayout = portrait;
            pluginView.portraitLayout = portrait;
        }
    }

    private void updateAccessState() {
        LiveFilterCore filter = ICoreManagerBase.getCore(LiveFilterCore.class);
        // The current channel info is read twice without a null check. The status is requested
        // only when the user is filtered, so otherwise the entry is never added.
        boolean isFiltered = filter.isUserFiltered(
                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid,
                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
        if (isFiltered) {
            ICoreManagerBase.getCore(IWereWolfCore.class).getLRSStatus();
        }
    }

    private void openWereWolfTab() {
        NavigationUtilApi api = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
        // The stored context must be an Activity. The API is fetched again here and used without
        // the null check that the click handler performs.
        api.toInteractTab((Activity) context, "TAB_BIZ_WEREWOLF");
    }
}
