/*
 * Decides, before a jump to another channel, whether the running mobile live broadcast allows it.
 * While broadcasting, with a model type other than 3, a jump to the current channel or to the
 * user's own uid is refused with a toast. From MobileLiveChannelActivity the user is asked to
 * confirm stopping the broadcast, and from any other context the broadcast is stopped. Otherwise
 * the intent is started and, from MobileLiveChannelActivity, that activity finishes; a static flag
 * records a failed jump for callers to read afterwards.
 */
package com.yy.mobile.ui.ylink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.OkCancelDialog;
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;

/**
 * 手游直播跳转前的检查
 */
public class MobileLiveJumpChecker {

    private static final String TAG = "TemplateSelectorCheckMobileLive";

    /**
     * Reset at the start of every check and set only in the catch branch, for contexts other than
     * ChannelPrepareActivity; being static, it reflects the most recent call.
     */
    private static boolean jumpFailed = false;

    /**
     * @param uid     与当前登录 uid 相同（且不为0）时拦截此次跳转
     * @param intent  要跳转的intent，为空时不跳转
     * @return 是否拦截了此次跳转
     */
    public static boolean interceptMobileLiveJump(Context context, String sid, String ssid, long uid, final Intent intent) {
        // Returns true when the jump is refused or left waiting on the dialog, and false after the
        // intent has been launched directly.
        jumpFailed = false;
        try {
            IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            // 正在直播
            if (mobileLiveCore.isLiving() && MobileLiveModelManager.getInstance().getModelType() != 3) {
                ChannelInfo mobileLiveChannelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo();
                long currentUid = LoginUtil.getUid();
                if (mobileLiveChannelInfo != null) {
                    // Example: sid "100" and ssid "200" while the current channel is topSid 100,
                    // subSid 200 give a toast and true; a uid of 0 never matches the login uid
                    // rule.
                    long targetSid = StringUtil.safeParseLong(sid);
                    long targetSsid = StringUtil.safeParseLong(ssid);
                    Logger2.info(TAG, " sid = " + targetSid + " ssid =" + targetSsid + " topSid=" + mobileLiveChannelInfo.topSid
                            + " subSid=" + mobileLiveChannelInfo.subSid + " uid=" + uid
                            + " loginUid=" + currentUid);
                    if ((targetSid == mobileLiveChannelInfo.topSid && targetSsid == mobileLiveChannelInfo.subSid)
                            || (uid != 0 && (uid == currentUid))) {
                        Toast.makeText(context, "您当前正在开播", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }

                Logger2.info(TAG, context.getClass().getSimpleName());
                // A MobileLiveChannelActivity that is finishing or destroyed skips the dialog and
                // falls through to the direct launch below, without stopping the broadcast.
                if (context instanceof MobileLiveChannelActivity) {
                    if (isActivityAlive(context)) {
                        OkCancelDialog okCancelDialog = new OkCancelDialog(context.getString(R.string.mobile_live_jump_leave_message)
                                , context.getString(R.string.mobile_live_jump_leave_ok), context.getString(R.string.mobile_live_jump_leave_cancel), true, true,
                                new OkCancelDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        Logger2.info(TAG, "onCancel");
                                    }

                                    @Override
                                    public void onOk() {
                                        Logger2.info(TAG, "onOk");
                                        try {
                                            ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).stopLive();
                                        } catch (Throwable th) {
                                            Logger2.error(TAG, th);
                                        }
                                        // Launch and finish happen only after the user confirms;
                                        // onCancel only logs, so cancelling drops the jump.
                                        launchAndFinish(context, intent);
                                    }
                                });
                        new DialogLinkManager(context).showDialog(okCancelDialog);
                        return true;
                    }
                } else {
                    // The catch below handles this error, so from any other context the broadcast
                    // is stopped and the intent is then launched.
                    throw new IllegalAccessError("call me sb");
                }
            }
        } catch (Throwable th) {
            Logger2.error(TAG, th);
            ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).stopLive();
            // Callers that are a ChannelPrepareActivity never set the failure flag.
            if (!(context instanceof ChannelPrepareActivity)) {
                jumpFailed = true;
            }
        }

        launchAndFinish(context, intent);

        return false;
    }

    /**
     * Meaningful only right after interceptMobileLiveJump, since the next call resets the flag.
     */
    public static boolean getJumpFailed() {
        return jumpFailed;
    }

    private static void launchAndFinish(Context context, Intent intent) {
        if (intent != null) {
            context.startActivity(intent);
        }
        // Only MobileLiveChannelActivity is finished; any other context stays open.
        if (context instanceof MobileLiveChannelActivity) {
            ((Activity) context).finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityAlive(Context context) {
        // Contexts that are not an Activity count as alive; isDestroyed is checked only from API
        // 17, where it was introduced.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }
}
