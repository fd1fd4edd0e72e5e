/*
 * Sends sign-in requests to the server and turns the replies into client callbacks. Each request
 * method fills a SignInProtocols request object and passes it to sendEntRequest. Replies come back
 * through onReceive, which drops packets from other services and dispatches on the command id. It
 * then parses the JSON payload and notifies ISignInClient with a success flag, the parsed info and
 * the response's extras map. The registrations done in the constructor are in place before any
 * request method can run.
 */
package com.garvato.core.signin;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.signin.info.CheckSignedRespInfo;
import com.garvato.core.signin.info.SignDetailsTodayRespInfo;
import com.garvato.core.signin.info.SignHistoryRespInfo;
import com.garvato.core.signin.info.SignInRespInfo;

public class SignInCore extends AbstractBaseCore implements ISignInCore {

    /**
     * Registers this instance with ICoreManagerBase and the sign-in packet classes with
     * ProtosMapper, once, at construction.
     */
    public SignInCore() {
        ICoreManagerBase.addClient(this);
        SignInProtocols.registerProtocols();
     }

    @Override
    public void signIn(long uid, String signKey, String signValue) {

        SignInProtocols.SignInRequest reqSignIn = new SignInProtocols.SignInRequest () ;

        // new String throws NullPointerException on a null argument, so signKey and signValue must
        // both be non-null.
        reqSignIn.signKey = new String(signKey);
        reqSignIn.signValue = new String(signValue);

        sendEntRequest(reqSignIn);
    }

    /* 检查签到 */
    @Override
    public void checkSigned(long uid) {
        SignInProtocols.CheckSignedRequest req = new SignInProtocols.CheckSignedRequest ();
        sendEntRequest(req);

        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "send checkSigned uid = " + uid, new Object[] {});
    }

    /* 收包 : 检查签到 见 @signIn */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(final IEntProtocol data) {

        // Only packets carrying SignInModuleId.SERVICE_ID go further; anything else returns at
        // once, before any cast.
        if (!data.getServiceId().equals(SignInProtocols.SignInModuleId.SERVICE_ID)) {
            return;
        }

        if (data.getCommand().equals(SignInProtocols.SignInCmd.CHECK_SIGNED_RSP)) {
            // The cast assumes that a packet with this command id is a CheckSignedResponse,
            // matching the class registered for it in SignInProtocols.
            SignInProtocols.CheckSignedResponse res = (SignInProtocols.CheckSignedResponse)data;

            // A check counts as successful only when the code is exactly 0. This is stricter than
            // sign-in, which also accepts 1, 3 and 5.
            boolean isSuccess = res.result.intValue() == 0;

            CheckSignedRespInfo checkSignedRespInfo = res.parseCheckSignedInfo();
            // The callback arguments are positional: success flag, parsed info (null when infoJson
            // is null), then the extras map from the packet.
            notifyClients(ISignInClient.class, "onCheckSigned", new Object[]{isSuccess, checkSignedRespInfo, res.extras});
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "onReceive-->SIGN_IN_CHECK_RSP", new Object[]{});
        } else if (data.getCommand().equals(SignInProtocols.SignInCmd.SIGN_IN_RSP)) {
            SignInProtocols.SignInResponse res = (SignInProtocols.SignInResponse)data;
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "onSignDetailsTodyResp result:" + res.result + ",resp:"+res.parseSignInInfo(), new Object[] {});

            /* 本次请求的状态码 是否成功*/
            boolean isSuccess = isSignInSuccess(res.result);
            SignInRespInfo signInRespInfo = res.parseSignInInfo();
            // isSuccess and showSuccess are separate flags. For example, result 1 or 5 reports
            // success without showing it, result 3 both reports and shows it, and result 2 gives
            // false for both.
            signInRespInfo.showSuccess = isShowSuccessCode(res.result);
            notifyClients(ISignInClient.class, "onSignedIn", new Object[]{isSuccess, signInRespInfo, res.extras});
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "onReceive-->SIGN_IN_SIGN_RSP", new Object[]{});
        } else if (data.getCommand().equals(SignInProtocols.SignInCmd.SIGN_HISTORY_RSP)) {/*签到历史*/
            SignInProtocols.SignHistoryResponse res = (SignInProtocols.SignHistoryResponse)data;

            // History uses the same rule as the check: only result 0 is success.
            boolean isSuccess = res.result.intValue() == 0;
            SignHistoryRespInfo info = res.parseHistoryInfo();
            notifyClients(ISignInClient.class, "onSignHistoryResp", new Object[]{isSuccess, info, res.extras});
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "onReceive-->SIGN_HISTORY_RSP", new Object[]{});
        } else if (data.getCommand().equals(SignInProtocols.SignInCmd.SIGN_DETAILS_TODAY_RSP)) {/*今日签到详情*/
            SignInProtocols.SignDetailsTodayResponse res = (SignInProtocols.SignDetailsTodayResponse)data;

            boolean isSuccess = res.result.intValue() == 0;
            SignDetailsTodayRespInfo info = res.parseDetailsTodayInfo();
            // The callback name is passed as a string, so it must match the ISignInClient method
            // name as spelled here.
            notifyClients(ISignInClient.class, "onSignDetailsTodyResp", new Object[]{isSuccess, info, res.extras});
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "onReceive-->SIGN_DETAILS_TODAY_RSP", new Object[]{});
        }
    }


    /**签到结果码是否视为签到成功（0、1、3、5）*/
    private boolean isSignInSuccess(Uint32 reultCode) {
        boolean isSuccess = false;
        int code = reultCode.intValue();
        // Codes 0, 1, 3 and 5 fall through to true; every other value goes to the default case and
        // yields false.
        switch (code) {
            case 0:
            case 1:
            case 3:
            case 5:
                isSuccess = true;
                break;
            default:
                isSuccess = false;
        }

        return isSuccess;
    }

    /**需要展示签到成功的 */
    private boolean isShowSuccessCode(Uint32 resultCode) {
        int code = resultCode.intValue();
        // Only 0 and 3 show a success, a subset of the codes isSignInSuccess accepts.
        return (code == 0
                || code == 3);
    }

    @Override
    public void requestSignHistory(long uid) {
        SignInProtocols.SignHistoryRequest res = new SignInProtocols.SignHistoryRequest ();
        // Of the four requests, only this one writes the uid into its body, as a Uint32.
        res.uid = new Uint32(uid);
        sendEntRequest(res);
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "send reqSignHistory uid = " + uid, new Object[] {});
    }

    @Override
    public void requestSignDetailsToday(long uid) {
        SignInProtocols.SignDetailsTodayRequest res = new SignInProtocols.SignDetailsTodayRequest ();
        // The request body carries only the default extras map; the reply is handled in onReceive
        // under SIGN_DETAILS_TODAY_RSP.
        sendEntRequest(res);
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "send reqSignDetailsToday uid = " + uid, new Object[]{});
    }


}
