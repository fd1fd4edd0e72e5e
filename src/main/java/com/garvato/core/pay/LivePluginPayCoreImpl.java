/*
 * Starts WeChat and Alipay payments for a plugin page and reports outcomes through the JsCallback
 * stored by the latest call of each kind. A WeChat payment sends a PayReq built from JSON; its
 * outcome arrives later through the @CoreEvent methods onWXPaySuccess and onWXPayCancel. An Alipay
 * payment runs PayTask on a background task and posts the raw result to a main-looper Handler. Its
 * status is then checked locally, and a sign check request goes out over HTTP, whose response
 * passes through parseRecharge and handleRecharge to the callback. Callbacks receive 1 for success
 * and other numbers for each failure stage.
 */
package com.garvato.core.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ui.shortcutRecharge.IShortCutPayClient;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.garvato.baseapi.R;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import org.json.JSONObject;

public class LivePluginPayCoreImpl extends AbstractBaseCore implements ILivePluginPayCore {

    public static final String PAY_CORE_TAG = "ILivePluginPayCore";

    /**
     * Created in the constructor and created again on each WeChat payment; isWXPayAvailable
     * returns false only while it is null.
     */
    private IWXAPI wxApi = null;

    /**
     * Message.what that marks an Alipay result; any other message falls through to the default
     * Handler handling.
     */
    private static final int ALI_PAY_MESSAGE_WHAT = 1929;
    /**
     * Alipay resultStatus that counts as success; compared case-insensitively in checkAliPaySign.
     */
    private static final String ALI_SUCCESS_STATUS = "9000";
    public static String PAY_URL = "https://pay-gate.example";
    public static String PAY_TEST_URL = "https://pay-gate-test.example";

    /**
     * Each field holds the callback of the latest payment of its kind; a new payment overwrites
     * it, so results of an earlier payment still in flight reach the newer callback.
     */
    private IApiModule.JsCallback aliPayCallback;
    private IApiModule.JsCallback wxPayCallback;
    private String errorRetryMessage;

    /**
     * Bound to the main looper, so checkAliPaySign starts on the main thread although PayTask.pay
     * runs on a background task. Example: an empty result string reports code 4 and stops there.
     */
    private Handler alipayHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(!Logger2.isLogLevelAboveVerbose())
                Logger2.verbose(this,"mAlipayHander handleMessage " + msg,new Object[0]);
            if(msg != null && msg.what == ALI_PAY_MESSAGE_WHAT){
                String result = (String) msg.obj;
                if (StringUtils.isNullOrEmpty(result)) {
                    invokeAliPayFailedCallback(4);
                    Logger2.error(PAY_CORE_TAG, "YYPay parseRechargeGetUrl the result from alipay-app-pay is empty or null", new Object[0]);
                    return;
                }
                else {
                    checkAliPaySign(result);
                }
            }
            else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Adds this instance as an ICoreManagerBase client, creates and registers the WeChat API with
     * the application context, and loads the localized retry message logged on HTTP errors.
     */
    public LivePluginPayCoreImpl(){
        ICoreManagerBase.addClient(this);
        wxApi = WXAPIFactory.createWXAPI(getContext().getApplicationContext(),
                "WX_APP_ID_PLACEHOLDER", false);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        this.errorRetryMessage = AppConfig.getInstance().getAppContext().getString(
                R.string.str_pay_error_pls_retry);
    }

    /**
     * 微信是否支持当前支付
     */
    public boolean isWXPayAvailable() {
        return wxApi != null ? wxApi.isWXAppInstalled() : false;
    }

    /**
     * payUrl is parsed as a JSON object of WeChat prepay fields. When it contains retcode, nothing
     * is sent and the callback is never invoked. A parse error or any missing key throws, and the
     * catch reports code 3; for example, a payload lacking "sign" makes getString throw, so the
     * callback receives toResultJson(3).
     */
    public void payByWX(String payUrl, IApiModule.JsCallback callback) {
        Logger2.info(PAY_CORE_TAG, "[payByWX] payUrl=" + payUrl ,new Object[0]);
        try{
            final JSONObject json = new JSONObject(payUrl);
            if (json != null && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = "WX_APP_ID_PLACEHOLDER";
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data";

                this.setPayContextFromPlugin();

                // Stored before sendReq because the outcome does not come back from sendReq; the
                // @CoreEvent methods below read this field later.
                wxPayCallback = callback;
                // The API object is recreated with the request's app id right before sending.
                wxApi = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), req.appId, false);
                wxApi.registerApp(req.appId);
                wxApi.sendReq(req);
                Logger2.info(PAY_CORE_TAG, "[payByWX] winxinPay start success" ,new Object[0]);
            }
        }
        catch (Exception e){
            if (callback != null) {
                callback.invokeCallback(JsonParser.toResultJson(3));
            }
            Logger2.info(PAY_CORE_TAG, "[payByWX] winxinPay start error" ,new Object[0]);
        }
    }

    /**
     * 微信支付成功
     */
    @CoreEvent(coreClientClass = IShortCutPayClient.class)
    public void onWXPaySuccess(int errCode){
        Logger2.info(PAY_CORE_TAG,"[onWXPaySuccess] onWXPaySuccess code=%d", new Object[]{errCode});
        // errCode is only logged; the success callback fires whatever its value.
        this.invokeWXPaySuccessCallback();
        Logger2.info(PAY_CORE_TAG,"[onWXPaySuccess] success" ,new Object[0]);
    }

    /**
     * 微信支付失败
     */
    @CoreEvent(coreClientClass = IShortCutPayClient.class)
    public void onWXPayCancel(int errCode){
        Logger2.info(PAY_CORE_TAG,"[onWXPayCancel] onWXPayCancel code=%d", new Object[]{errCode});
        // Maps WeChat codes to callback codes: -2 becomes 6 and -1 becomes 100; any other code
        // passes through unchanged, so -5 reaches the callback as -5.
        int invokeResultCode = errCode;
        if(errCode == -2){
            invokeResultCode = 6;
        }
        else if(errCode == -1){
            invokeResultCode = 100;
        }
        this.invokeWXPayFailedCallback(invokeResultCode);
    }

    /**
     * Does nothing when no WeChat payment has stored a callback, so an event with no pending
     * payment produces no output.
     */
    private void invokeWXPaySuccessCallback(){
        if (wxPayCallback != null) {
            Logger2.info(PAY_CORE_TAG, "[invokeWXPaySuccessCallback]" ,new Object[0]);
            String succCallbackJson = JsonParser.toResultJson(1);
            wxPayCallback.invokeCallback(succCallbackJson);
        }
    }

    private void invokeWXPayFailedCallback(int errCode){
        if (wxPayCallback != null) {
            Logger2.info(PAY_CORE_TAG, "[invokeWXPayFailedCallback]" ,new Object[0]);
            String failCallbackJson = JsonParser.toResultJson(errCode);
            wxPayCallback.invokeCallback(failCallbackJson);
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on TaskScheduler with zero delay
     * and its result is handed to alipayHandler. A null activity reports code 2 at once without
     * scheduling anything. Any exception inside the task reports code 3 from the background
     * thread.
     */
    public void payByAli(final Activity activity,final String orderInfo, final IApiModule.JsCallback callback) {
        Logger2.info(PAY_CORE_TAG,"[payByAli] mActivity=" + activity,new Object[0]);
        if (activity != null) {
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //alipay sdk pay的部分
                        setPayContextFromPlugin();
                        // Set inside the task, so the callback is stored only once the task starts
                        // running.
                        aliPayCallback = callback;
                        PayTask alipay = new PayTask(activity);
                        String result = alipay.pay(orderInfo, true);

                        // Tagged with ALI_PAY_MESSAGE_WHAT so handleMessage routes the result
                        // string to checkAliPaySign.
                        Message msg = Message.obtain();
                        msg.what = ALI_PAY_MESSAGE_WHAT;
                        msg.obj = result;
                        alipayHandler.sendMessage(msg);
                        Logger2.info(PAY_CORE_TAG,"[payByAli] YYPay alipay result: %s", new Object[]{result});
                    } catch (Exception e) {
                        invokeAliPayFailedCallback(3);
                        Logger2.error(PAY_CORE_TAG,"[payByAli] parseRechargeGetUrl error! " + e.toString(), new Object[0]);
                    }
                }
            }, 0L);
        }
        else{
            if (callback != null) {
                callback.invokeCallback(JsonParser.toResultJson(2));
            }
            Logger2.error(PAY_CORE_TAG,"[payByAli] mActivity is null", new Object[0]);
        }
    }

    /**
     * 经过手机端校签后,由YY后台的校签逻辑
     */
    private void checkAliPaySign(String resultStr) {
        Logger2.info(PAY_CORE_TAG,"[checkSign] aliPay checkSigh(String resultStr) " + resultStr,new Object[0]);
        // Failure stages map to distinct codes: unparseable result 4, not logged in 5, empty
        // resultStatus 6, a status other than 9000 is 7, and an exception while building or
        // sending is 4.
        PayUtils.AliPayResult aliPayResult = PayUtils
                .parseAliPayResult(resultStr);

        if (aliPayResult == null) {
            invokeAliPayFailedCallback(4);
            Logger2.error(PAY_CORE_TAG,"YYPay checkSign parse alipay app pay content error", new Object[0]);
        } else {
            if (LoginUtil.isLogined()) {
                long uid = LoginUtil.getUid();
                try {
                    if (StringUtils.isNullOrEmpty(aliPayResult.resultStatus)) {
                        invokeAliPayFailedCallback(6);
                        Logger2.error(this, "YYPay error resultStatus from AliPay is null or empty", new Object[0]);
                    } else {
                        if (aliPayResult.resultStatus.equalsIgnoreCase(ALI_SUCCESS_STATUS)) {
                            // Example: resultStatus "9000" with a logged-in uid builds the check
                            // url from the result, the uid, the app id and PAY_TEST_URL when the
                            // test environment is on, otherwise PAY_URL.
                            String signCheckUrl = PayUtils.buildAliAppPayUrl(aliPayResult, uid, getAliPayOrderInfo(), getPayUrl());
                            sendRequest(signCheckUrl, QueryType.AliAppPayRechargeCheckSign, IPayCore.PayType.AliAppPay);
                        } else {
                            invokeAliPayFailedCallback(7);
                            Logger2.error(this, "YYPay recharge error resultStatus:%s, meno: %s", new Object[]{aliPayResult.resultStatus, aliPayResult.memo});
                        }
                    }
                } catch (Exception e) {
                    invokeAliPayFailedCallback(4);
                    Logger2.errorWithThrowable(this, "YYPay checkSign error: %s", e, new Object[0]);
                }
            } else {
                invokeAliPayFailedCallback(5);
                Logger2.error(PAY_CORE_TAG,"YYPay recharge error, not login", new Object[0]);
            }
        }
    }

    /**
     * Returns the app id from AppIdHolder, which buildAliAppPayUrl receives in its order info
     * position.
     */
    private String getAliPayOrderInfo() {
        return AppIdHolder.getInstance().getAppId();
    }

    private String getPayUrl() {
        return BaseEnv.getInstance().isTestEnv()? PAY_TEST_URL : PAY_URL;
    }

    /**
     * 请求url，校签请求的结果交由parseRecharge处理
     */
    public void sendRequest(final String url, final QueryType queryType, final IPayCore.PayType payType) {
        if(!Logger2.isLogLevelAboveVerbose())
            Logger2.verbose(PAY_CORE_TAG,"[sendRequest] YYPay sendRequest url: " + url ,new Object[0]);
        // Empty responses report code 4; a non-empty response is parsed only when queryType is
        // AliAppPayRechargeCheckSign, and other query types are just logged. A request error
        // reports code 0 to the Alipay callback, whatever pay type was passed.
        HttpRequestManager.getInstance().submitRequest(url, null, new ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String)response);
                    }

                    public void handleResponse(String response) {
                        Logger2.info(PAY_CORE_TAG,"onResponse url:" + url + ", response:" + response, new Object[0]);
                        if (StringUtils.isNullOrEmpty(response)) {
                            invokeAliPayFailedCallback(4);
                        } else if (queryType == QueryType.AliAppPayRechargeCheckSign) {
                            parseRecharge(response, payType);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        invokeAliPayFailedCallback(0);
                        // The retry message is only logged here and is never shown to the user.
                        String errorMes = errorRetryMessage;
                        Logger2.error(PAY_CORE_TAG,"onErrorResponse url:" + url + ", error:" + errorMes, new Object[0]);
                    }
                }
        );
    }

    /**
     * A null input or unparseable content both report code 4; otherwise the parsed code, order id,
     * pay url and status message go to onRecharge.
     */
    private void parseRecharge(String result, IPayCore.PayType payType) {
        if (result == null) {
            invokeAliPayFailedCallback(4);
            Logger2.info(PAY_CORE_TAG,"[parseRecharge] pay result Is Null!" ,new Object[0]);
        } else {
            PayUtils.RechargeResult rechargeResult = PayUtils.parseRecharge(result);
            if (rechargeResult == null) {
                invokeAliPayFailedCallback(4);
                Logger2.error(PAY_CORE_TAG,"[parseRecharge] YYPay parseRecharge error! result.content parse error" ,new Object[0]);
            } else {
                onRecharge(payType, rechargeResult.code, rechargeResult.orderId, rechargeResult.payUrl, rechargeResult.statusMsg);
            }
        }
    }

    // 标记支付来自插件
    private void setPayContextFromPlugin() {
        // Casts the registered IPayCore to PluginPayContext and overwrites its context with
        // PAY_CONTEXT_KEY, but only when a context is already set; with no core or a null context
        // it does nothing.
        if(ICoreManagerBase.getCore(IPayCore.class) != null
                && ((PluginPayContext)ICoreManagerBase.getCore(IPayCore.class)).getPayContext() != null){
            ((PluginPayContext)ICoreManagerBase.getCore(IPayCore.class)).setPayContext(PluginPayContext.PAY_CONTEXT_KEY);
        }
    }

    public void onRecharge(IPayCore.PayType payType, int code, String orderId, String payUrl, String statusMsg) {
        Logger2.info(PAY_CORE_TAG,
                "[onRecharge] payType:" + payType + ", code: " + code + ", orderId: " + orderId + ", payUrl: " + payUrl + ", statusMsg: " + statusMsg,
                new Object[0]);
        this.handleRecharge(payType, code, orderId, payUrl, statusMsg);
    }

    /**
     * 经过YY后台的校签同步
     */
    private void handleRecharge(IPayCore.PayType payType, int code, String orderId, String payUrl, String statusMsg) {
        Logger2.info(PAY_CORE_TAG,"[handleRecharge]", new Object[0]);
        // Server codes: 1 reports success, -1 reports 4, -3 reports 2 and shows a toast, and -2 is
        // only logged as a start for AliAppPay with no callback yet. Any other code leaves the
        // callback untouched.
        if (code == -2) {
            if(payType == IPayCore.PayType.AliAppPay){
                Logger2.info(PAY_CORE_TAG,"[handleRecharge] aliappPay start success" ,new Object[0]);
            }
        } else if (code == -1) {
            invokeAliPayFailedCallback(4);
            Logger2.info(PAY_CORE_TAG,"[handleRecharge] code:"+code+" statusMsg:"+statusMsg,new Object[0]);
        } else if (code == -3) {
            invokeAliPayFailedCallback(2);
            Toast.makeText(getContext().getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
        } else if (code == 1) {
            invokeAliPaySuccessCallback();
            Logger2.info(PAY_CORE_TAG,"[handleRecharge] pay success ! payType="+payType,new Object[0]);
        }
    }

    private void invokeAliPaySuccessCallback(){
        if (aliPayCallback != null) {
            Logger2.info(PAY_CORE_TAG, "[invokeAliPaySuccessCallback]", new Object[0]);
            String succCallbackJson = JsonParser.toResultJson(1);
            aliPayCallback.invokeCallback(succCallbackJson);
        }
    }

    /**
     * Like the WeChat variant, a no-op when no Alipay callback is stored; JsonParser.toResultJson
     * turns the code into the result JSON.
     */
    private void invokeAliPayFailedCallback(int errCode){
        if (aliPayCallback != null) {
            Logger2.info(PAY_CORE_TAG, "[invokeAliPayFailedCallback]", new Object[0]);
            String failCallbackJson = JsonParser.toResultJson(errCode);
            aliPayCallback.invokeCallback(failCallbackJson);
        }
    }

    /**
     * checkAliPaySign passes AliAppPayRechargeCheckSign, the only value sendRequest acts on; the
     * other values are not referenced in this file.
     */
    private enum QueryType {
        GetProductList,
        Balance,
        Recharge,
        VerifyOrder,
        AliAppPayRechargeGetUrl,
        AliAppPayRechargeCheckSign
    }
}
