/*
 * Routes an anchor auth result to exactly one abstract show method chosen by its result code;
 * subclasses decide what each case displays. A null result is ignored without logging; otherwise
 * the code is logged first. Codes 0 with a positive channel id and 9 show nothing, and any code
 * not listed goes to showUnknownErrorDialog.
 */
package com.yy.mobile.ui.auth;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.mobilelive.AnchorAuthResult;

/**
 * dispatches the auth result to the matching handler by its result code
 */
public abstract class AuthResultDispatcher implements AuthResultListener{

    @Override
    public void onAuthResult(AnchorAuthResult result) {
        // A null result returns without logging or showing anything.
        if(result != null) {
            Logger2.info(this, "onAuthResult resultcode:" + result.resultCode, new Object[0]);
            switch (result.resultCode) {
                case 0: // success still needs a valid channel id
                    // Example: code 0 with cid 0 or -1 shows the channel id error; code 0 with cid
                    // 12 falls to the break and shows nothing.
                    if (result.getAuthCid() <= 0) {
                        showChannelIdError(result);
                        break;
                    }
                    break;
                case 2://绑定手机
                    showBindPhoneTip(result);
                    break;
                case 100://禁止发言时间已到
                    showSendMessageTimeout(result);
                    break;
                // Codes 3 and 6 share one handler.
                case 3: //显示消息
                case 6: //显示消息
                    showErrorDialogWithTip(result);
                    break;
                case 5: //获取频道出错
                    showChannelErrorWithHelp(result);
                    break;
                case 4: //错误消息
                    showErrorDialog(result);
                    break;
                case 7:
                    showRealNameForbidDialog(result);
                    break;
                case 111:
                    showUnderageRealNameDialog(result);
                    break;
                case 8:
                    showRealNameVerifyingDialog(result);
                    break;
                case 9: // no dialog for this code
                    break;
                // Any unlisted code, for example 1 or 10, lands here, so new server codes get a
                // generic error instead of silence.
                default:
                    showUnknownErrorDialog(result);
                    break;
            }
        }
    }

    public abstract void showChannelIdError(AnchorAuthResult result);

    public abstract void showBindPhoneTip(AnchorAuthResult result);

    public abstract void showSendMessageTimeout(AnchorAuthResult result);

    public abstract void showErrorDialogWithTip(AnchorAuthResult result);

    public abstract void showChannelErrorWithHelp(AnchorAuthResult result);

    public abstract void showErrorDialog(AnchorAuthResult result);

    public abstract void showRealNameForbidDialog(AnchorAuthResult result);

    public abstract void showUnderageRealNameDialog(AnchorAuthResult result);

    public abstract void showRealNameVerifyingDialog(AnchorAuthResult result);

    public abstract void showUnknownErrorDialog(AnchorAuthResult result);

    /**
     * Not called by onAuthResult; the owner must call it once it stops delivering results.
     */
    public abstract void release();
}
