/*
 * Connects a public chat model to a UI callback and to core events. attach does its setup once
 * until release: it loads the per-user switches and registers this object so the CoreEvent methods
 * receive media, input, web-data and layout events. It also gives the model a message listener and
 * an exit handler. Model messages and most core events reach the callback only while one is set.
 * release clears the callback, unregisters and resets the started flag, so a later attach sets
 * everything up again.
 */
package com.yy.mobile.ui.publicchat;

import android.content.Context;
import android.widget.RelativeLayout;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.ui.publicchat.model.ChannelMessageListener;
import com.yy.mobile.ui.publicchat.model.ChatComponentCallback;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.jscallmethod.IJscallMethodClient;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PublicChatEventHandler {
    private boolean started = false;
    private Context context;

    private boolean likeEnabled = true;
    private boolean approachEnabled = true;
    private boolean shareEnabled = true;
    private boolean followEnabled = true;

    private DialogLinkManager dialogManager;

    private PublicChatBaseModel model;
    private ChatComponentCallback callback;

    public interface ExitHandler {
        void onExitRequested();
    }

    /**
     * Forwards each kind of model message to the current callback; messages that arrive before
     * setCallback or after release are dropped.
     */
    private ChannelMessageListener chatListener = new ChannelMessageListener() {

        @Override
        public void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> msgs) {
            if (callback != null) {
                callback.onMessagesReceived(msgs);
            }
        }

        @Override
        public void onGiftMessage(GiftChannelMessage msg) {
            if (callback != null) {
                callback.onGiftMessage(msg);
            }
        }

        @Override
        public void onMergeMessage(MergeChannelMessage msg) {
            if (callback != null) {
                callback.onMergeMessage(msg);
            }
        }
    };

    /**
     * Picks the exit flow. Mobile live leaves at once. An open song-choose session whose anchor
     * holds the top mic shows a stay-or-leave dialog. Everything else shows a plain confirm
     * dialog.
     */
    private ExitHandler exitHandler = new ExitHandler() {

        @Override
        public void onExitRequested() {
            if (ICoreManagerBase.getCore(IMobileLiveCore.class) != null &&
                    ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                //移动视频直播点击顶部退出不要弹框
                jumpToChannel();
            } else if (ICoreManagerBase.getCore(ISongChooseCore.class) != null &&
                    ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen() &&
                    (ICoreManagerBase.getChannelLinkCore().getTopMicUid() ==
                            ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().anchorUid)
                    ) {
                dialogManager.showOkCancelDialogWithTitle("真的要离开吗？", "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~",
                        "留在主播间"
                        , "残忍离去", false, false, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling this dialog is the leave path: it jumps and tells
                                // song-choose clients the user forced an exit, while onOk keeps
                                // the user in the room.
                                jumpToChannel();
                                //通知唱歌模板退出
                                ICoreManagerBase.notifyClients(ISongChooseClient.class, "onSongChooseUserForceExitLive");
                            }

                            @Override
                            public void onOk() {
                            }
                        });
            } else {
                dialogManager.showOkCancelDialog("您确定要离开此直播间吗？", "确定", "取消", true, true, exitDialogListener, true);
            }
        }
    };

    /**
     * Only confirming leaves the room through jumpToChannel; cancelling does nothing.
     */
    DialogLinkManager.OkCancelDialogListener exitDialogListener = new DialogLinkManager.OkCancelDialogListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onOk() {
            jumpToChannel();
        }
    };

    public PublicChatEventHandler(PublicChatBaseModel m) {
        model = m;
    }

    /**
     * The context is replaced on every call, but the rest of the setup is guarded by started, so
     * repeated attach calls neither register twice nor create a second dialog manager.
     */
    public void attach(Context ctx) {
        this.context = ctx;

        if (!started) {
            started = true;
            // The switch state is pushed to the model before model.init runs.
            loadSwitches();
            ICoreManagerBase.addClient(this);

            model.init(this.context);
            model.setListener(exitHandler);
            model.setChatCallback(chatListener);

            // release dismisses dialogs through this manager, so it relies on attach having run
            // first.
            dialogManager = new DialogLinkManager(ctx);
        }
    }

    public void setCallback(ChatComponentCallback cb) {
        this.callback = cb;
    }

    public void refresh() {
        model.onStart();
    }

    /**
     * Runs only while the model allows channel switching or there is no model. The chat list gets
     * fixed layout params with two or more video streams. It also gets them with at least one
     * stream when no template config exists and the mobile live type is set and not NOT_LIVING.
     * Otherwise its location is measured; for example, one stream under a loaded template config
     * leads to measureChatListLocation(false).
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoStart(StreamInfo streamInfo, List<StreamInfo> streamInfos) {
        if (callback != null) {
            if (model == null || (model.canSwitchChannel)) {
                // 多路视频，或无模板且正在移动直播的单路视频时设置公屏layoutParams，否则测量公屏位置
                if (ICoreManagerBase.getMediaCore().getVideoStreamCount() >= 2 ||
                        (TemplateConfigHolder.getInstance().getTemplateConfig() == null
                                && ICoreManagerBase.getCore(IMobileLiveCore.class)
                                .getMobileLiveType() != null && ICoreManagerBase.getCore(IMobileLiveCore.class)
                                .getMobileLiveType() != MobileLiveType.NOT_LIVING && ICoreManagerBase.getMediaCore().getVideoStreamCount() >= 1)) {
                    callback.applyChatListLayoutParams(false);
                } else {
                    callback.measureChatListLocation(false);
                }
            }
        }
    }

    /**
     * Uses the same decision as onMediaVideoStart, repeated inline, so any change to one condition
     * has to be made in both.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        if (callback != null) {
            if (model == null || (model.canSwitchChannel)) {
                if (ICoreManagerBase.getMediaCore().getVideoStreamCount() >= 2 ||
                        (TemplateConfigHolder.getInstance().getTemplateConfig() == null
                                && ICoreManagerBase.getCore(IMobileLiveCore.class)
                                .getMobileLiveType() != null && ICoreManagerBase.getCore(IMobileLiveCore.class)
                                .getMobileLiveType() != MobileLiveType.NOT_LIVING && ICoreManagerBase.getMediaCore().getVideoStreamCount() >= 1)) {
                    callback.applyChatListLayoutParams(false);
                } else {
                    callback.measureChatListLocation(false);
                }
            }
        }
    }

    /**
     * Opening the input measures the list with true and clears canSwitchChannel, which makes both
     * video handlers skip layout changes until the input closes.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean open) {
        if (model != null && callback != null) {
            if (open) {
                callback.measureChatListLocation(true);
                model.canSwitchChannel = false;
            } else {
                callback.measureChatListLocation(false);
                model.canSwitchChannel = true;
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStopFlagSwitch(boolean stopFlag) {
        // The debug line is built only when the log level allows debug output.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onMediaVideoBasicStopFlagSwitch] stopFlag = " + stopFlag);
        }
        if (callback != null) {
            // On stop, the callback is given the chat input shown state before the link core flag is
            // set. On resume, only the link core flag is cleared and the callback is not told.
            if (stopFlag) {
                boolean showEntrys = ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown();
                callback.onStopFlagChanged(showEntrys, callback.getChatListWidth(showEntrys));
                ICoreManagerBase.getChannelLinkCore().setStopFlag(true);
            } else {
                ICoreManagerBase.getChannelLinkCore().setStopFlag(false);
            }
        }
    }

    /**
     * Any key containing one of the four suffixes reloads all switches, whichever uid prefix the
     * key carries.
     */
    @CoreEvent(coreClientClass = IJscallMethodClient.class)
    public void onPersistWebData(String key, String value) {
        if (key.contains("_like") || key.contains("_approach") || key.contains("_share") || key.contains("_follow")) {
            loadSwitches();
        }
    }

    /**
     * Reads four per-user preferences keyed by the login uid plus a suffix. A missing key defaults
     * to "1", so a switch stays on unless a different value was stored; for uid 42, a stored
     * "42_like" of "0" turns likeEnabled off. All four results go to the model together.
     */
    public void loadSwitches() {
        final String likeColumn = LoginUtil.getUid() + "_like";
        final String approachColumn = LoginUtil.getUid() + "_approach";
        final String shareColumn = LoginUtil.getUid() + "_share";
        final String followColumn = LoginUtil.getUid() + "_follow";

        String value = PrefUtil.getInstance().getString(likeColumn, "1");
        String value3 = PrefUtil.getInstance().getString(approachColumn, "1");
        String value4 = PrefUtil.getInstance().getString(shareColumn, "1");
        String value5 = PrefUtil.getInstance().getString(followColumn, "1");

        likeEnabled = StringUtil.isEqual(value, "1");
        approachEnabled = StringUtil.isEqual(value3, "1");
        shareEnabled = StringUtil.isEqual(value4, "1");
        followEnabled = StringUtil.isEqual(value5, "1");

        model.onStateChanged(likeEnabled, approachEnabled, shareEnabled, followEnabled);
    }

    /**
     * Jumps only with a context, a model and at least one positive channel id; both ids are passed
     * as decimal strings along with a fixed source code.
     */
    private void jumpToChannel() {
        if (context != null && model != null && (model.selectedTopSid > 0 || model.selectedSubSid > 0)) {
            TemplateSelector.getInstance().gotoChannelPrepare(context, String.valueOf(model.selectedTopSid),
                    String.valueOf(model.selectedSubSid), "90001", null);
        }
    }

    /**
     * Clearing started lets the next attach repeat the full setup, and clearing callback stops all
     * forwarding from the listeners and core events.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        dialogManager.dismissDialog();
        model.release();

        started = false;
        callback = null;
        context = null;
    }

    /**
     * Passes layout params broadcast to public chat clients straight to the callback.
     */
    @CoreEvent(coreClientClass = IPublicChatBroadcastClient.class)
    public void onUpdateChatLayoutParams(RelativeLayout.LayoutParams param) {
        if (callback != null) {
            callback.updateLayoutParams(param);
        }
    }
}
