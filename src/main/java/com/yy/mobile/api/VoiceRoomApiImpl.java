/*
 * Implements the voice room API by handing each call on to the app's own core services. Client
 * callbacks go out through ICoreManagerBase, dialogs are built from the app's dialog classes, and
 * navigation and login go through CoreApiManager. The two dialog methods build a dialog, wire its
 * button callbacks and return it to the caller. Several of those callbacks record a statistics
 * event for the current uid before they act. Other methods log a line under TAG and then notify
 * clients or stop music.
 */
package com.yy.mobile.api;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.voiceroom.VoiceRoomApi;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.ui.utils.dialog.BaseDialog;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.MobileLiveFeedback;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.ui.utils.dialog.OkCancelDialog2;
import com.yy.mobile.ui.utils.dialog.InputDialog;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseActivityApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.mobilelive.IMobileLiveInvitePushCore;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

/**
 * 聚星语音模块将内部实现的方法给外部提供
 */
public class VoiceRoomApiImpl extends VoiceRoomApi {

    private static final String TAG = "VoiceRoomApiImpl";

    @SuppressWarnings("unchecked")
    @Override
    public void setProgramInfoUid(long uid) {
        Logger2.i(TAG, "setVoiceRoomProgramInfoUid: " + uid);
        // The callback is named by the string onSetProgramUid, and the uid is the only argument
        // passed with it.
        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetProgramUid", uid);
    }

    @Override
    public String getWebUrl() {
        // Returns the id from TemplateSelector as is; no URL is built here.
        return TemplateSelector.getInstance().getTemplateId();
    }

    /**
     * 实名认证弹框（没有通过实名，不能开播），调用了{@link DialogLinkManager}
     */
    @Override
    public BaseDialog showRealNameAuthDialog(final Activity activity) {
        // The last constructor argument comes from the mobile live config's isShowFeedback flag,
        // and the contact-server listener opens the feedback page. Cancel and OK each send a
        // statistics event under 51304, with 0002 and 0001 respectively.
        BaseDialog dialog = new OkCancelDialog2(
                activity.getString(R.string.mobile_live_auth_realname_live_forbid),
                activity.getString(R.string.mobile_live_auth_realname_ok),
                0,
                activity.getString(R.string.mobile_live_auth_realname_canle),
                activity.getResources().getColor(R.color.gray),
                false,
                false,
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                        IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                        statisticCore.sendEventStatistic(LoginUtil.getUid(), "51304", "0002");
                    }

                    @Override
                    public void onOk() {
                        IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                        statisticCore.sendEventStatistic(LoginUtil.getUid(), "51304", "0001");
                        // Only a logged-in user is sent to the real-name certification web page
                        // for their uid. Anyone else gets the login dialog with the login tip
                        // instead, so certification always needs a login first.
                        if (LoginUtil.isLogined()) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRealNameCertificateWebView(activity, LoginUtil.getUid());
                        } else {
                            CoreApiManager.getInstance().getApi(BaseActivityApi.class).showLoginDialogWithText(activity, activity.getString(R.string.mobile_live_login_tip));
                        }
                    }
                },
                new ContactServerListener() {
                    @Override
                    public void onContactServer() {
                        MobileLiveFeedback.openFeedbackPage(activity, 1, 2);
                    }
                },
                ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback
        );
        return dialog;
    }

    /**
     * 开播邀粉弹框
     */
    @Override
    public BaseDialog showInviteDialog(final Activity activity, String defaultStartTitle) {
        // The input is pre-filled with defaultStartTitle. The listener's confirm result decides
        // whether the typed title is accepted.
        BaseDialog dialog = new InputDialog(activity,
                "开播邀请",
                defaultStartTitle,
                "在直播什么？告诉粉丝们吧",
                "发送",
                true,
                true,
                true,
                new DialogLinkManager.InputDialogListener() {
                    @Override
                    public boolean confirm(String text) {
                        // Every check runs on the trimmed text, so a title of only spaces counts
                        // as empty. That case returns false with no toast.
                        String textin = text.trim();
                        boolean ret = true;
                        if (TextUtils.isEmpty(textin)) {
                            ret = false;
                        } else if (textin.length() > 16) {
                            Toast.makeText(activity, "标题已超过16个字，请进行精简", Toast.LENGTH_SHORT).show();
                            ret = false;
                        } else {
                            ISensitiveWordsCore sensitiveWordsCore = ICoreManagerBase.getCore(ISensitiveWordsCore.class);
                            boolean b = sensitiveWordsCore.containHighSensitiveWord(textin);
                            // A title with a high-sensitive word gets a toast and no push. It
                            // returns false, so the dialog stays open for a new title. Only a clean
                            // title is pushed and counted under 51302/0023.
                            if (b) {
                                Logger2.i(this, "onQueryPushPopStatusRsp:containHighSensitiveWord" + textin);
                                Toast.makeText(activity, "邀请标题含有敏感词，请重新填写", Toast.LENGTH_SHORT).show();
                            } else {
                                ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).anchorLivePushReq(textin);
                                IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                                statisticCore.sendEventStatistic(LoginUtil.getUid(), "51302", "0023");
                            }
                            ret = !b;
                        }
                        return ret;
                    }

                    @Override
                    public void cancel() {
                        // Cancelling sends no push. It only sets the push core's querying-push-pop
                        // flag to true.
                        IMobileLiveInvitePushCore liveInvitePushCore = ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class);
                        liveInvitePushCore.setQueryingPushPop(true);
                    }

                    public void onExit() {
                    }
                });
        return dialog;
    }
    /**
     * 停止正在播放的音乐并通知音乐组件隐藏
     */
    @Override
    public void closeMusicComponent() {
        Logger2.i(TAG, "closeMusicComponent");
        // stopMusic runs only while something is playing, but the hide notification below goes out
        // in every case.
        if (AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stopMusic();
        }
        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onMusicComponentHide");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void switchChatPlugin(boolean open) {
        Logger2.i(TAG, "switchChatPlugin:" + open);
        // Passes the open flag unchanged with the onChatPluginSwitch callback to
        // IChatEmotionClient listeners.
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onChatPluginSwitch", open);
    }
}
