/*
 * Turns each anchor auth outcome routed by AuthResultDispatcher into a dialog on the given
 * Activity, all shown through the one DialogLinkManager built in the constructor. Several handlers
 * prefer the server's auth message when it is non-empty and fall back to a local string resource.
 * Button listeners navigate to other screens, open the feedback page or report statistic events.
 * The contact-server button follows MobileLiveConfig's isShowFeedback, read again each time a
 * dialog is built. The three plain error cases share showErrorWithMessage, and release clears the
 * manager, so show calls belong before it.
 */
package com.yy.mobile.ui.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.MobileLiveFeedback;
import com.yy.mobile.ui.utils.dialog.OkDialog;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.ui.utils.dialog.OkCancelDialog2;
import com.yy.mobile.ui.utils.dialog.OkDialog2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseActivityApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.mobilelive.AnchorAuthResult;
import com.garvato.core.statistic.IHiidoStatisticCore;

/**
 * implement AuthResultListener
 */
public class AuthResultDialogs extends AuthResultDispatcher {

    /**
     * Created once per instance for the same activity; every show method dereferences it, so after
     * release sets it to null a later show call throws NullPointerException.
     */
    protected DialogLinkManager dialogLinkManager;

    /**
     * Supplies the string and color resources and is the context passed to every navigation, login
     * and feedback call.
     */
    protected Activity activity;

    public AuthResultDialogs(Activity activity) {
        this.activity = activity;
        dialogLinkManager = new DialogLinkManager(activity);
    }

    @Override
    public void showChannelIdError(AnchorAuthResult result) {//频道ID有错误,拿不到cid
        // The text is always the local channel-id error string; the server's auth message is not
        // used here.
        dialogLinkManager.showDialog(new OkDialog(activity.getString(R.string.mobile_live_channle_id_error), true, true, null, false));
    }

    @Override
    public void showBindPhoneTip(AnchorAuthResult result) {//当前没有绑定手机
        // An empty or null server message falls back to the local bind tip. The contact button is
        // shown only when the live config's isShowFeedback is true.
        dialogLinkManager.showDialog(new OkCancelDialog2(
                TextUtils.isEmpty(result.getAuthMsg()) ? activity.getString(R.string.mobile_live_bind_tip) : result.getAuthMsg(),
                activity.getString(R.string.mobile_live_bind_tip_ok),
                0,
                activity.getString(R.string.mobile_live_bind_tip_cancel),
                0, true, false, new DialogLinkManager.OkCancelDialogListener() {

            @Override
            public void onOk() {//前往绑定
                // Navigation goes through the NavigationUtilApi looked up from CoreApiManager
                // rather than starting an activity directly.
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toBindPhoneNumberActivity(activity, false);
            }

            @Override
            public void onCancel() {//取消
            }
        }, new ContactServerListener() {

            @Override
            public void onContactServer() {
                MobileLiveFeedback.openFeedbackPage(activity, 1, 1);
            }
        }, ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback));
    }

    @Override
    public void showSendMessageTimeout(AnchorAuthResult result) {//禁止发言，时间已到
        dialogLinkManager.showDialog(new OkDialog(activity.getString(R.string.mobile_live_forbid_user_send_message_time_out), true, true, null, false));
    }

    @Override
    public void showErrorDialogWithTip(AnchorAuthResult result) {//错误提示,显示消息
        showErrorWithMessage(result.getAuthMsg(), true);
    }

    @Override
    public void showChannelErrorWithHelp(AnchorAuthResult result) {//频道打开错误,前往帮助
        // Uses the manager's own ok/cancel builder instead of OkCancelDialog2, so this dialog has
        // no contact-server button. A null or empty auth message falls back to the local channel
        // error string.
        dialogLinkManager.showOkCancelDialog(
                TextUtils.isEmpty(result.getAuthMsg()) ? activity.getString(R.string.mobile_live_get_channle_error) : result.getAuthMsg(),
                "去了解", "知道了", false, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        // Opens UriProvider.CHANNEL_HELP_URL in a web view that supports
                        // JavaScript.
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(activity, UriProvider.CHANNEL_HELP_URL);
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                false);
    }

    @Override
    public void showErrorDialog(AnchorAuthResult result) {//错误提示
        showErrorWithMessage(result.getAuthMsg(), false);
    }

    @Override
    public void showRealNameForbidDialog(AnchorAuthResult result) {//请先认证
        // Unlike the underage dialog below, the text always comes from the local resource and
        // ignores the result's auth message; the cancel label is drawn in gray.
        dialogLinkManager.showDialog(
                new OkCancelDialog2(activity.getString(R.string.mobile_live_auth_realname_live_forbid), activity.getString(R.string.mobile_live_auth_realname_ok), 0, activity.getString(R.string.mobile_live_auth_realname_canle), activity.getResources().getColor(R.color.gray),
                        false, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        // The event is reported before the login check, so the ok press is counted
                        // whether or not the user is logged in.
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "51304", "0001");
                        // The certificate page needs the login uid, so a logged-out user gets the
                        // login dialog with its tip instead and must press ok again after logging
                        // in.
                        if (LoginUtil.isLogin()) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRealNameCertificateWebView(activity, LoginUtil.getLoginUid());
                        } else {
                            CoreApiManager.getInstance().getApi(BaseActivityApi.class).showLoginDialogWithText(activity, activity.getString(R.string.mobile_live_login_tip));
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only reports its own event code; the dialog is simply dismissed.
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "51304", "0002");
                    }
                }, new ContactServerListener() {
                    @Override
                    public void onContactServer() {
                        MobileLiveFeedback.openFeedbackPage(activity, 1, 2);
                    }
                }, ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback));
    }

    @Override
    public void showUnderageRealNameDialog(AnchorAuthResult result) {//直播需要实名认证
        // Same layout as the real-name forbid dialog, but the server message wins when non-empty
        // and neither button reports statistic events.
        dialogLinkManager.showDialog(new OkCancelDialog2(
                TextUtils.isEmpty(result.getAuthMsg()) ? activity.getString(R.string.mobile_live_auth_underage_realname_live_forbid) : result.getAuthMsg(),
                activity.getString(R.string.mobile_live_auth_underage_realname_ok),
                0,
                activity.getString(R.string.mobile_live_auth_underage_realname_canle),
                activity.getResources().getColor(R.color.gray),
                false,
                false,
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        //go real name web
                        if (LoginUtil.isLogin()) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toUnderageCertificateWebView(activity, LoginUtil.getLoginUid());
                        } else {
                            CoreApiManager.getInstance().getApi(BaseActivityApi.class).showLoginDialogWithText(activity, activity.getString(R.string.mobile_live_login_tip));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }, new ContactServerListener() {

            @Override
            public void onContactServer() {
                MobileLiveFeedback.openFeedbackPage(activity, 1, 2);
            }
        }, ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback));
    }

    @Override
    public void showRealNameVerifyingDialog(AnchorAuthResult result) {//实名认证中
        // A single-button dialog: the ok label is the verifying string, and pressing it only
        // reports an event, with no navigation.
        dialogLinkManager.showDialog(new OkDialog2(activity.getString(R.string.mobile_live_auth_realname_live_forbiding), activity.getString(R.string.mobile_live_auth_realnameing), activity.getResources().getColor(R.color.gray), false,
                false, new DialogLinkManager.OkDialogListener() {
            @Override
            public void onOk() {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "51304", "0003");
            }
        },
                new ContactServerListener() {

                    @Override
                    public void onContactServer() {
                        MobileLiveFeedback.openFeedbackPage(activity, 1, 2);
                    }
                }, ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback));
    }

    @Override
    public void showUnknownErrorDialog(AnchorAuthResult result) {
        showErrorWithMessage(result.getAuthMsg(), false);
    }

    /**
     * Shared by the tip, error and unknown-error handlers. Example: msg null and isHelpBtnEnable
     * false gives the channel error string with no contact button whatever the config says; with
     * isHelpBtnEnable true the button appears only when isShowFeedback is true.
     */
    private void showErrorWithMessage(String msg, boolean isHelpBtnEnable) {
        dialogLinkManager.showDialog(new OkDialog2(
                TextUtils.isEmpty(msg) ? activity.getString(R.string.mobile_live_get_channle_error) : msg,
                "确定",
                activity.getResources().getColor(R.color.dialog_styles_right_text_color),
                false,
                false, new DialogLinkManager.OkDialogListener() {

            @Override
            public void onOk() {
            }
        },
                new ContactServerListener() {

                    @Override
                    public void onContactServer() {
                        // Uses a different last argument from the other feedback calls in this
                        // class.
                        MobileLiveFeedback.openFeedbackPage(activity, 1, 4);
                    }
                }, isHelpBtnEnable ? ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback : false));
    }

    @Override
    public void release() {
        dialogLinkManager = null;
    }

}
