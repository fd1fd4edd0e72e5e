/*
 * Drives in-app payments. Recharges, balance and product-list lookups and order checks go to an
 * HTTP pay gateway, while diamond and money balances go out as PayProtocol requests whose replies
 * come back through onReceive. Each public entry point checks network, arguments and app id,
 * builds a URL with PayUtils and calls sendRequest, whose listeners dispatch on QueryType to a
 * response handler. Results and failures reach IPayClient listeners through notifyClients rather
 * than return values. In-app Alipay chains three steps: the gateway returns a pay URL, PayTask
 * runs it on a worker thread, and the main-thread handler checks the outcome and asks the gateway
 * to verify it.
 */
package com.garvato.core.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint8;
import com.garvato.baseapi.R;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.pay.IPayCore.PayType;
import com.garvato.core.pay.IPayCore.PayUnit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayCoreImpl extends AbstractBaseCore implements PluginPayContext {

    private static PayCoreImpl sInstance;

    /**
     * Both gateway URLs are resolved once, when the class loads. getPayGateUrl picks one of them
     * on every request according to BaseEnv.isTestEnv().
     */
    public static String PAY_GATE_URL = EnvUriSetting.getServerUrl("paygate", "https://payplf-gate.example");
    public static String PAY_GATE_TEST_URL = EnvUriSetting.getServerUrl("paygate", "https://payplf-gate-test.example");
    /**
     * String.format fills the first %s with the app id and the second with the version, in that
     * order, and does not URL-encode either value.
     */
    public static String PRODUCT_LIST_URL_FORMAT = "https://iap.proxy.example/iap_list.php?app_id=%s&v=%s";

    /**
     * This is the Message.what value the Alipay worker thread posts to alipayHandler. The handler
     * passes messages with any other what to the default Handler behaviour.
     */
    private static final int MSG_ALIPAY_RESULT = 0x123;
    /**
     * checkAliPaySign compares resultStatus with this value, ignoring case. Only a match leads to
     * the sign-check request to the gateway; any other non-empty status is reported as error_16.
     */
    private static final String ALIPAY_SUCCESS_CODE = "9000";

    /**
     * Pairs a display name with the type code that onReceive compares against the value under key
     * 1 of each RedDiamodQueryRsp item.
     */
    private enum RedDiamodInquireType {
        RED_DIAMOD("红钻", "9"),
        ACTIVITY_RED_DIAMOD("活动红钻", "7");

        private String typename;
        private String RedDiamodType;

        RedDiamodInquireType(final String typename, String RedDiamodType) {
            this.typename = typename;
            this.RedDiamodType = RedDiamodType;
        }

        public String toTypename() {
            return typename;
        }

        public String toRedDiamodType() {
            return RedDiamodType;
        }
    }

    /**
     * 查询类型
     */
    private enum QueryType {
        /**
         * sendRequest's listeners capture the value, and it decides both which parser runs and
         * which client callback fires. The two Ali values mark the first gateway call (fetch a pay
         * URL) and the second (verify the SDK result) of the in-app Alipay flow.
         */
        GetProductList, Balance, Recharge, VerifyOrder, AliAppPayRechargeGetUrl, AliAppPayRechargeCheckSign,
    }

    /**
     * PayTask needs this Activity. It is filled only while null, either by registerAliPayActivity
     * or by the in-app Alipay recharge methods, and emptied by clearAliPayActivity. The first
     * Activity stored therefore wins until it is cleared.
     */
    private Activity aliPayActivity;

    /**
     * When true, the next RED_DIAMOD_QUERY_RSP also tallies activity diamonds and fires
     * onQueryActivityRedDiamod. onReceive resets it to false after notifying, so it covers one
     * reply.
     */
    private boolean queryingActivityRedDiamod;

    /**
     * An opaque string kept for PluginPayContext; setPayContext stores it and getPayContext
     * returns it unchanged.
     */
    private String payExtra;

    /**
     * Starts at -1 and holds the uid from the latest Alipay-app or Weixin recharge call.
     * checkAliPaySign sends it in the verification URL, so it reflects the most recent call, not
     * necessarily the payment whose result is arriving.
     */
    private long payUid = -1;

    private Handler alipayHandler;

    public PayCoreImpl() {
        // The handler is bound to the main Looper. As a result, checkAliPaySign and the client
        // notifications it triggers run on the main thread, whichever thread posts the PayTask
        // result.
        alipayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.verbose(this, "mAlipayHander handleMessage " + msg);
                }
                // The worker thread posts the SDK's result string as obj, or an empty message (obj
                // null) after an exception. A null or empty result is reported as onRecharge with
                // error_13; anything else is parsed and checked by checkAliPaySign.
                if (msg != null && msg.what == MSG_ALIPAY_RESULT) {
                    final String jsonPayResult = (String) msg.obj;
                    if (StringUtils.isEmpty(jsonPayResult)) {
                        notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_13_" + LoginUtil.getLoginErrorCode(), defaultErrorMsg);
                        Logger2.error(this, "AppPay parseRechargeGetUrl the result from alipay-app-pay is empty or null");
                    } else {
                        checkAliPaySign(jsonPayResult);
                    }
                } else {
                    super.handleMessage(msg);
                }
            };
        };
        ICoreManagerBase.addClient(this);
        PayProtocol.init();
    }

    private long redDiamondAmount = 0;

    /**
     * Java runs field initializers before the constructor body, so this message is already set
     * when the handler built there first runs. The string resource is read once per instance.
     */
    private String defaultErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_error_pls_retry);

    public long getRedDiamondAmount() {
        return redDiamondAmount;
    }

    // 获取产品列表
    public void queryProductList(final String productListAppId, final String productListVersion) {
        // Failures use code -3 when there is no network and -1 for bad arguments, passing a null
        // list. An empty app id or version stops the query before any URL is built.
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = "network is not available";
            notifyClients(IPayClient.class, "onGetProductList", -3, null, netErrorMsg);
            Logger2.error(this, "AppPay queryProductList error! " + netErrorMsg);
            return;
        }

        if (StringUtils.isEmpty(productListAppId) || StringUtils.isEmpty(productListVersion)) {
            final String argsErrorMsg = "appId OR version is empty, productListAppId = " + productListAppId + ", productListVersion = "
                    + productListVersion;
            notifyClients(IPayClient.class, "onGetProductList", -1, null, argsErrorMsg);
            Logger2.error(this, "AppPay queryProductList error! " + argsErrorMsg);
            return;
        }

        // For example, app id "100" and version "2" produce a URL whose query string is
        // app_id=100&v=2. The reply is handled by handleProductListResponse.
        final String url = String.format(PRODUCT_LIST_URL_FORMAT, productListAppId, productListVersion);
        sendRequest(url, QueryType.GetProductList, null);
    }

    // 查询账户余额
    public void queryBalance(final long uid) {
        // Checks run in a fixed order: network (-3), then uid, then app id (both -1). The first
        // failure is reported through onBalance with balance -1; for example, uid 0 gives code -1
        // and the message "invalid uid : 0". The app id is read up front but only checked last.
        final String appId = getAppId();
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = "network is not available";
            notifyClients(IPayClient.class, "onBalance", -3, uid, -1, netErrorMsg);
            Logger2.error(this, "AppPay queryBalance error! " + netErrorMsg);
            return;
        }

        if (uid <= 0) {
            final String argsErrorMsg = "invalid uid : " + uid;
            notifyClients(IPayClient.class, "onBalance", -1, uid, -1, argsErrorMsg);
            Logger2.error(this, "AppPay queryBalance error! " + argsErrorMsg);
            return;
        }

        if (StringUtils.isEmpty(appId)) {
            final String argsErrorMsg = "invalid appId : " + appId;
            notifyClients(IPayClient.class, "onBalance", -1, uid, -1, argsErrorMsg);
            Logger2.error(this, "AppPay queryBalance error! " + argsErrorMsg);
            return;
        }

        final String url = PayUtils.buildBalanceQueryUrl(uid, getPayGateUrl(), appId);
        sendRequest(url, QueryType.Balance, null);
    }

    // 阿里支付宝充值
    public void rechargeByAlipay(final String productName, final double payAmount, final PayUnit payUnit, final String payParam, final long uid, final String channelId) {
        // This web-style Alipay path needs no Activity and leaves aliPayActivity and payUid
        // untouched. Through startRecharge it uses QueryType.Recharge, so the gateway reply goes
        // straight to clients as onRecharge. Its failures carry error_1 tags.
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.AliaPay, -3, "", "error_1_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipay error! " + netErrorMsg);
            return;
        }

        // Validation happens only after the network check, so with no network, invalid arguments
        // are never reported.
        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.AliaPay, -1, "", "error_1_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipay error! " + argErrorMsg);
            return;
        }

        // The final null is the pay sub type; only rechargeBySms passes a real value there.
        final String payData = PayUtils.buildPayData(productName, payAmount, payUnit, payParam, uid, channelId, PayType.AliaPay, null);
        startRecharge(payData, PayType.AliaPay);
    }

    // 阿里移动充值
    @Override
    public void rechargeByAli(final String subject, final double totalFee, final PayUnit unit, final String body, final long topCid, final String paySource, final Activity act) {
        // In-app Alipay recharge. topCid fills the uid role here: it is validated as the uid,
        // stored in payUid and passed into the pay data. A missing Activity is rejected with
        // error_2 before argument checks.
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -3, "", "error_2_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + netErrorMsg);
            return;
        }

        if (act == null) {
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_2_" + LoginUtil.getLoginErrorCode(), defaultErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + defaultErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(subject, totalFee, unit, body, topCid, paySource)) {
            Logger2.info(this, "invalid argument, prodName: " + subject + ", payAmount: " + totalFee + ", payUnit: " + unit + ", returnUrl: "
                    + body + ", uid: " + topCid + ", source: " + paySource);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_2_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + argErrorMsg);
            return;
        }
        // An Activity registered earlier takes precedence, so act is kept only when nothing is
        // stored yet.
        if (aliPayActivity == null) {
            Logger2.info(this, "dbg mAct支付宝context 未通过registerAliPayContext接口赋值");
            aliPayActivity = act;
        }
        payUid = topCid;
        // With PayType.AliAppPay, startRecharge switches to AliAppPayRechargeGetUrl. The gateway
        // reply therefore goes to handleAliAppPayUrlResponse, which launches PayTask, instead of
        // going straight to clients.
        startRecharge(PayUtils.buildPayData(subject, totalFee, unit, body, topCid, paySource, PayType.AliAppPay, null), PayType.AliAppPay);
    }

    // 微信支付
    @Override
    public void rechargeByWeixin(final String productName, final double payAmount, final PayUnit payUnit, final String payParam, final long uid, final String channelId, Activity act) {
        // Weixin recharge requires a non-null Activity but does not store it. Only payUid is
        // updated before the request. Failures carry error_3 tags.
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.WeiXin, -3, "", "error_3_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + netErrorMsg);
            return;
        }

        if (act == null) {
            notifyClients(IPayClient.class, "onRecharge", PayType.WeiXin, -1, "", "error_3_" + LoginUtil.getLoginErrorCode(), defaultErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + defaultErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.WeiXin, -1, "", "error_3_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + argErrorMsg);
            return;
        }
        payUid = uid;
        startRecharge(PayUtils.buildPayData(productName, payAmount, payUnit, payParam, uid, channelId, PayType.WeiXin, null), PayType.WeiXin);
    }

    /**
     * UnionPay recharge neither needs an Activity nor updates payUid. The gateway reply is
     * reported to clients directly as onRecharge, and failures carry error_4 tags.
     */
    @Override
    public void rechargeByUnion(final String productName, final double payAmount, final PayUnit payUnit, final String payParam, final long uid, final String channelId) {
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.UnionPay, -3, "", "error_4_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByUnionPay error! " + netErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.UnionPay, -1, "", "error_4_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByUnionPay error! " + argErrorMsg);
            return;
        }

        final String payData = PayUtils.buildPayData(productName, payAmount, payUnit, payParam, uid, channelId, PayType.UnionPay, null);
        startRecharge(payData, PayType.UnionPay);
    }

    /**
     * SMS recharge is the only path that forwards paySubType into buildPayData. Failures carry
     * error_5 tags.
     */
    public void rechargeBySms(final String productName, final double payAmount, final PayUnit payUnit, final String payParam, final long uid, final String channelId, final String paySubType) {
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.Sms, -3, "", "error_5_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeBySms error! " + netErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.Sms, -1, "", "error_5_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeBySms error! " + argErrorMsg);
            return;
        }

        final String payData = PayUtils.buildPayData(productName, payAmount, payUnit, payParam, uid, channelId, PayType.Sms, paySubType);
        startRecharge(payData, PayType.Sms);
    }

    /**
     * Sends a PayProtocol request with no network or uid checks. The answer arrives later in
     * onReceive under RED_DIAMOD_QUERY_RSP, so call setQueryingActivityRedDiamod(true) first when
     * activity diamonds are also wanted.
     */
    @Override
    public void queryRedDiamondAmount(long uid) {
        final PayProtocol.RedDiamodQueryReq queryReq = new PayProtocol.RedDiamodQueryReq();
        queryReq.uid = new Uint32(uid);
        queryReq.type = new Uint8(0);
        // Sent as given; the same string is used in queryMoneyBalance.
        queryReq.source = "yy_xiaomi";
        sendEntRequest(queryReq);
        Logger2.info(this, "[core][mipay][queryRedDiamondAmount] uid = " + uid);
    }

    /**
     * Requests the four type codes that onReceive sums into MoneyBalance.amount. Type 29, which
     * onReceive stores as redDiamond, is not in this default list.
     */
    public void queryMoneyBalance(long uid) {
        List<Integer> types = new ArrayList<Integer>();
        types.add(8);
        types.add(9);
        types.add(10);
        types.add(7);
        queryMoneyBalance(uid, types);
    }

    @Override
    public void queryMoneyBalance(long uid, List<Integer> types) {
        // A uid of 0 returns without sending anything and without notifying clients. Negative uids
        // are not rejected here.
        if (uid == 0) {
            Logger2.info(this, "dbg queryMoneyBalance uid is 0!");
            return;
        }
        final PayProtocol.MoneyQueryReq queryReq = new PayProtocol.MoneyQueryReq();
        queryReq.uid = new Uint32(uid);
        queryReq.type = new Uint8(0);
        queryReq.source = "yy_xiaomi";
        // Each requested type is appended in list order as a Uint32. The reply is handled under
        // MONEY_QUERY_RSP in onReceive.
        for (Integer type : types) {
            queryReq.types.add(new Uint32(type.intValue()));
        }
        sendEntRequest(queryReq);

        Logger2.info(this, "[core][mipay][queryMoneyAmount] uid = " + uid + " max = " + PayProtocol.MoneyQueryReq.MAX.intValue()
                + " min = " + PayProtocol.MoneyQueryReq.MIN.intValue());
    }

    private void notifyCreateOrderFail(PayType payType) {
        notifyClients(IPayClient.class, "onReChargeReDiamodOrder", -1, payType, "Create Order Fail");
    }

    private void notifyReDiamodPayResult(int errorCode, PayType payType, String msg) {
        notifyClients(IPayClient.class, "onReChargeReDiamodPay", errorCode, payType, msg);
    }

    /**
     * The app id is checked here, after each caller's own checks, and reported with error_17. The
     * pay type decides the query type: only AliAppPay goes through the pay-URL step, and every
     * other type is sent as a plain Recharge.
     */
    private void startRecharge(String payData, PayType payType) {
        final String appId = getAppId();
        if (StringUtils.isEmpty(appId)) {
            final String argsErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error) + "\ninvalid appId: " + appId;
            notifyClients(IPayClient.class, "onRecharge", payType, -1, "", "error_17_" + LoginUtil.getLoginErrorCode(), argsErrorMsg);
            Logger2.error(this, "AppPay recharge error! invalid appId: " + appId);
            return;
        }

        final String url = PayUtils.buildPayUrl(payData, getPayGateUrl(), appId);
        QueryType queryType = QueryType.Recharge;
        if (payType == PayType.AliAppPay) {
            queryType = QueryType.AliAppPayRechargeGetUrl;
        }
        sendRequest(url, queryType, payType);
    }

    /**
     * All six conditions must hold. For example, payAmount 0, uid -5, or an empty channelId each
     * make the method return false, as does a null payUnit.
     */
    private boolean isRechargeArgsValid(final String productName, final double payAmount, final PayUnit payUnit, final String payParam, final long uid, final String channelId) {
        return !(StringUtils.isEmpty(productName) || payAmount <= 0 || payUnit == null || StringUtils.isEmpty(payParam) || uid <= 0 || StringUtils
                .isEmpty(channelId));
    }

    // 充值结果查询
    public void verifyOrder(final String orderId) {
        // Checks run network (-3), then orderId, then app id (both -1), with the rejected orderId
        // echoed back. The gateway reply is handled by handleVerifyOrderResponse.
        final String appId = getAppId();
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = "network is not available";
            notifyClients(IPayClient.class, "onVerifyOrder", -3, orderId, netErrorMsg);
            Logger2.error(this, "AppPay verifyOrder error! " + netErrorMsg);
            return;
        }

        if (StringUtils.isEmpty(orderId)) {
            final String argsErrorMsg = "invalid orderId : " + orderId;
            notifyClients(IPayClient.class, "onVerifyOrder", -1, orderId, argsErrorMsg);
            Logger2.error(this, "AppPay verifyOrder error! " + argsErrorMsg);
            return;
        }

        if (StringUtils.isEmpty(appId)) {
            final String argsErrorMsg = "invalid appId : " + appId;
            notifyClients(IPayClient.class, "onVerifyOrder", -1, orderId, argsErrorMsg);
            Logger2.error(this, "AppPay verifyOrder error! " + argsErrorMsg);
            return;
        }

        final String url = PayUtils.buildQueryUrl(orderId, getPayGateUrl(), appId);
        sendRequest(url, QueryType.VerifyOrder, null);
    }

    /**
     * 发送查询和充值请求
     */
    public void sendRequest(final String url, final QueryType queryType, final PayType payType) {
        // Fires one request through HttpRequestManager. The listeners capture url, queryType and
        // payType, so each reply is routed by the type it was sent with. A null or empty body is
        // dropped with no client callback. A transport error reports -1 with defaultErrorMsg,
        // tagged error_6, error_7 or error_8 for Recharge, the pay-URL fetch and the sign check.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.verbose(this, "AppPay sendRequest url: " + url);
        }
        HttpRequestManager.getInstance().request(url, null, new ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.verbose(this, "onResponse url:" + url + ", response:" + response);
                }
                if (!StringUtils.isEmpty(response)) {
                    if (queryType == QueryType.GetProductList) {
                        handleProductListResponse(response);
                    } else if (queryType == QueryType.Balance) {
                        handleBalanceResponse(response);
                    } else if (queryType == QueryType.Recharge) {
                        handleRechargeResponse(response, payType);
                    } else if (queryType == QueryType.VerifyOrder) {
                        handleVerifyOrderResponse(response);
                    } else if (queryType == QueryType.AliAppPayRechargeGetUrl) {
                        handleAliAppPayUrlResponse(response, payType);
                    } else if (queryType == QueryType.AliAppPayRechargeCheckSign) {
                        // The sign-check reply has the same shape as a recharge reply, so clients
                        // see onRecharge with the gateway's code and orderId.
                        handleRechargeResponse(response, payType);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(final RequestError error) {
                final String errorMsg = defaultErrorMsg;
                Logger2.error(this, "onErrorResponse url:" + url + ", error:" + errorMsg);
                if (queryType == QueryType.GetProductList) {
                    notifyClients(IPayClient.class, "onGetProductList", -1, null, errorMsg);
                } else if (queryType == QueryType.Balance) {
                    // On failure, onBalance receives -1 for the uid rather than the uid that was
                    // queried.
                    notifyClients(IPayClient.class, "onBalance", -1, -1, -1, errorMsg);
                } else if (queryType == QueryType.Recharge) {
                    notifyClients(IPayClient.class, "onRecharge", payType, -1, "", "error_6_" + LoginUtil.getLoginErrorCode(), errorMsg);
                } else if (queryType == QueryType.VerifyOrder) {
                    notifyClients(IPayClient.class, "onVerifyOrder", -1, "", errorMsg);
                } else if (queryType == QueryType.AliAppPayRechargeGetUrl) {
                    notifyClients(IPayClient.class, "onRecharge", payType, -1, "", "error_7_" + LoginUtil.getLoginErrorCode(), errorMsg);
                } else if (queryType == QueryType.AliAppPayRechargeCheckSign) {
                    notifyClients(IPayClient.class, "onRecharge", payType, -1, "", "error_8_" + LoginUtil.getLoginErrorCode(), errorMsg);
                }
            }
        });
    }

    /**
     * Success is reported with code 1, whatever parseProductList returns, and an empty message.
     */
    private void handleProductListResponse(final String response) {
        if (response == null) {
            return;
        }
        final List<ProductInfo> productList = PayUtils.parseProductList(response);
        notifyClients(IPayClient.class, "onGetProductList", 1, productList, "");
    }

    /**
     * A parse failure becomes code -1 with uid and balance -1. Otherwise the gateway's code, uid,
     * balance and status message are passed through unchanged.
     */
    private void handleBalanceResponse(final String response) {
        if (response == null) {
            return;
        }
        final PayUtils.BalanceResult result = PayUtils.parseBalance(response);
        if (result == null) {
            final String errorMsg = "result.content parse error";
            notifyClients(IPayClient.class, "onBalance", -1, -1, -1, errorMsg);
            Logger2.error(this, "AppPay parseBalance error! " + errorMsg);
        } else {
            notifyClients(IPayClient.class, "onBalance", result.code, result.uid, result.balance, result.statusMsg);
        }
    }

    /**
     * A parse failure is reported as error_9. Otherwise clients get the gateway's code, orderId
     * and payUrl, plus the status message in place of the error tag.
     */
    private void handleRechargeResponse(final String response, PayType payType) {
        if (response == null) {
            Logger2.info(this, "dbg pay result Is Null!");
            return;
        }

        final PayUtils.RechargeResult result = PayUtils.parseRecharge(response);
        if (result == null) {
            final String errorMsg = defaultErrorMsg;
            notifyClients(IPayClient.class, "onRecharge", payType, -1, "", "error_9_" + LoginUtil.getLoginErrorCode(), errorMsg);
            Logger2.error(this, "AppPay parseRecharge error! " + "result.content parse error");
        } else {
            notifyClients(IPayClient.class, "onRecharge", payType, result.code, result.orderId, result.payUrl, result.statusMsg);
        }
    }

    /**
     * The flow proceeds only when parsing succeeds, the code is -2 and payUrl is non-empty. These
     * failures are tagged error_10, error_11 and error_12 in that order. No client is notified on
     * success at this step; the next report comes after PayTask finishes.
     */
    private void handleAliAppPayUrlResponse(final String response, PayType payType) {
        if (response == null) {
            return;
        }
        final PayUtils.AliAppPayRechargeResult result = PayUtils.parseAliAppPayRecharge(response);
        String errorMsg = "";
        if (result == null) {
            Logger2.info(this, "parse json error");
            errorMsg = defaultErrorMsg;
            notifyClients(IPayClient.class, "onRecharge", payType, -1, "", "error_10_" + LoginUtil.getLoginErrorCode(), errorMsg);
            Logger2.error(this, "AppPay parseRechargeGetUrl error! " + errorMsg);
            return;
        } else {
            // -2: order is pending and a pay url is expected
            if (result.code != -2) {
                Logger2.info(this, "code is not CODE_PENDING. code : " + result.codeString);
                errorMsg = defaultErrorMsg;
                notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_11_" + LoginUtil.getLoginErrorCode(), errorMsg);
                Logger2.error(this, "AppPay parseRechargeGetUrl error! " + errorMsg);
                return;
            }
            if (StringUtils.isEmpty(result.payUrl)) {
                Logger2.info(this, "payUrl is empty or null. payUrl : " + result.payUrl);
                errorMsg = defaultErrorMsg;
                notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_12_" + LoginUtil.getLoginErrorCode(), errorMsg);
                Logger2.error(this, "AppPay parseRechargeGetUrl error! " + errorMsg);
                return;
            }
        }
        final String payUrl = result.payUrl;
        // PayTask.pay blocks until the Alipay flow finishes, so it runs on its own thread.
        // aliPayActivity is read when the thread runs, not when the URL request was made. An
        // exception is logged and reported to clients as an empty result.
        new Thread() {
            @Override
            public void run() {
                try {
                    final PayTask payTask = new PayTask(aliPayActivity);
                    final String jsonPayResult = payTask.pay(payUrl, true);

                    // The result string travels as obj to alipayHandler, which does the parsing
                    // and checking on the main thread.
                    final Message msg = Message.obtain();
                    msg.what = MSG_ALIPAY_RESULT;
                    msg.obj = jsonPayResult;
                    alipayHandler.sendMessage(msg);

                    Logger2.info(this, "dbg AppPay alipay result: %s", jsonPayResult);
                } catch (Exception e) {
                    Logger2.error(this, "parseRechargeGetUrl error! " + e.toString());
                    // An empty message has obj null, which the handler reports as error_13.
                    alipayHandler.sendEmptyMessage(MSG_ALIPAY_RESULT);
                }
            };
        }.start();

    }

    /**
     * Parses the string PayTask returned. A parse failure gives error_14, and an empty
     * resultStatus gives error_15. A status other than ALIPAY_SUCCESS_CODE gives error_16 with the
     * SDK's memo as the message. A success status triggers the verification request with payUid,
     * the app id and the gateway URL.
     */
    private void checkAliPaySign(final String resultStr) {
        Logger2.info(this, "dbg aliPay checkSigh(String resultStr) " + resultStr);
        final PayUtils.AliPayResult result = PayUtils.parseAliPayResult(resultStr);
        if (result == null) {
            final String errorMsg = defaultErrorMsg;
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_14_" + LoginUtil.getLoginErrorCode(), errorMsg);
            Logger2.error(this, "AppPay checkSign parse alipay app pay content error");
            return;
        } else {
            // An exception thrown while checking or building the URL is only logged, so clients
            // receive no onRecharge callback for that payment.
            try {
                if (StringUtils.isEmpty(result.resultStatus)) {
                    final String errorMsg = defaultErrorMsg;
                    notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_15_" + LoginUtil.getLoginErrorCode(), errorMsg);
                    Logger2.error(this, "AppPay recharge error resultStatus from AliPay is null or empty");
                    return;
                }

                if (!result.resultStatus.equalsIgnoreCase(ALIPAY_SUCCESS_CODE)) {
                    final String errorMsg = result.memo;
                    notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_16_" + LoginUtil.getLoginErrorCode(), errorMsg);
                    Logger2.error(this, "AppPay recharge error resultStatus:%s, meno: %s", result.resultStatus, result.memo);
                } else {
                    final String url = PayUtils.buildAliAppPayUrl(result, payUid, getAppId(), getPayGateUrl());
                    sendRequest(url, QueryType.AliAppPayRechargeCheckSign, PayType.AliAppPay);
                }
            } catch (Exception e) {
                Log.e("PayCoreImpl", "Empty Catch on checkSign", e);
                Logger2.errorWithThrowable(this, "AppPay checkSign error: %s", e);
            }
        }
    }

    /**
     * An empty response returns silently. A parse failure notifies -1 with an empty orderId;
     * otherwise the gateway's code, orderId and status message are passed on.
     */
    private void handleVerifyOrderResponse(final String response) {
        if (StringUtils.isEmpty(response)) {
            return;
        }
        final PayUtils.VerifyOrderResult result = PayUtils.parseVerifyOrder(response);
        if (result == null) {
            final String errorMsg = "AppPay parseVerifyOrder result.content parse error";
            notifyClients(IPayClient.class, "onVerifyOrder", -1, "", errorMsg);
            Logger2.error(this, errorMsg);
        } else {
            notifyClients(IPayClient.class, "onVerifyOrder", result.code, result.orderId, result.statusMsg);
        }
    }

    /**
     * Read from AppIdHolder on each call, so a changed app id applies to the next request.
     */
    private String getAppId() {
        return AppIdHolder.getInstance().getAppId();
    }

    /**
     * Evaluated per request, so switching the environment affects the next call without rebuilding
     * the instance.
     */
    private String getPayGateUrl() {
        return BaseEnv.getInstance().isTestEnv() ? PAY_GATE_TEST_URL : PAY_GATE_URL;
    }

    /**
     * 接收钻石、妙币通知
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(final IEntProtocol request) {
        // Only PAY_SERVICE replies with the two query-response commands are handled; everything
        // else is ignored. For the diamond reply, a non-zero code reports failure with amount 0.
        // If an activity query was pending, that path also clears the flag and reports zeros with
        // a null date.
        if (request.getServiceId().equals(PayProtocol.ServiceNames.PAY_SERVICE)) {
            if (request.getCommandId().equals(PayProtocol.CommandNames.RED_DIAMOD_QUERY_RSP)) {
                PayProtocol.RedDiamodQueryRsp rsp = (PayProtocol.RedDiamodQueryRsp) request;
                long code = rsp.code.longValue();
                if (code != 0) {
                    notifyClients(IPayClient.class, "onQueryRedDiamondAmount", false, 0);
                    if (queryingActivityRedDiamod) {
                        queryingActivityRedDiamod = false;
                        notifyClients(IPayClient.class, "onQueryActivityRedDiamod", 0L, false, 0L, null);
                    }
                    return;
                }

                long redDiamond = 0;
                long todayActivityRed = 0;
                boolean moreActivityRedDiamodNotToday = false;
                long latestActivityRedDiamodValue = 0;
                Date latestRedActivityRedDiamodDate = null;
                // count records how many items the first loop visited, including the RED_DIAMOD
                // item where it stops, so the second loop resumes right after it. For items
                // [activity, red, activity], the first loop stops with count 2 and the second
                // handles index 2. If no RED_DIAMOD item exists, count equals the size and
                // redDiamond stays 0.
                int count = 0;
                for (Map<Uint32, String> item : rsp.items) {
                    count++;
                    // In each item, key 1 holds the type code, key 2 the amount as text and key 4
                    // a yyyy-MM-dd date.
                    if (item.get(new Uint32(1)).equals(RedDiamodInquireType.RED_DIAMOD.toRedDiamodType())) {
                        redDiamond = StringUtil.parseLong(item.get(new Uint32(2)));
                        break;
                    }
                    if (queryingActivityRedDiamod && item.get(new Uint32(1)).equals(RedDiamodInquireType.ACTIVITY_RED_DIAMOD.toRedDiamodType())) {
                        String date = item.get(new Uint32(4));
                        long theDayRedDiamond = StringUtil.parseLong(item.get(new Uint32(2)));
                        // The first activity item with a parseable date sets the tracked date and
                        // its value. If parsing fails, the date stays null and the next activity
                        // item tries again.
                        if (latestRedActivityRedDiamodDate == null) {
                            moreActivityRedDiamodNotToday = false;

                            // get latest activity red diamond date
                            DateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd");
                            try {
                                latestRedActivityRedDiamodDate = dateFormat.parse(date);
                                latestActivityRedDiamodValue = theDayRedDiamond;
                            } catch (Exception e) {
                                Log.e("PayCoreImpl", "Empty Catch on onReceive", e);
                            }
                        } else {
                            // check whether date is same as latest date
                            DateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd");
                            try {
                                Date theDate = dateFormat.parse(date);

                                // An earlier date replaces the tracked one and marks that other
                                // days exist, while an equal date adds to the value. The tracked
                                // date therefore ends as the earliest one seen. Example: day 3
                                // with 5, then day 1 with 3, then day 1 with 4 gives day 1, value
                                // 7, flag true.
                                if (theDate.getTime() - latestRedActivityRedDiamodDate.getTime() < 0) {
                                    latestRedActivityRedDiamodDate = theDate;
                                    latestActivityRedDiamodValue = theDayRedDiamond;
                                    moreActivityRedDiamodNotToday = moreActivityRedDiamodNotToday ? true : true;
                                } else if ((theDate.getTime() - latestRedActivityRedDiamodDate.getTime()) == 0) {
                                    latestActivityRedDiamodValue += theDayRedDiamond;
                                } else if (((theDate.getTime() - latestRedActivityRedDiamodDate.getTime()) > 0)) {
                                    if (!moreActivityRedDiamodNotToday) {
                                        moreActivityRedDiamodNotToday = true;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("PayCoreImpl", "Empty Catch on onReceive", e);
                            }
                        }
                        // Every activity item adds here whatever its date or parse result; in the
                        // earlier example this total is 12.
                        todayActivityRed += theDayRedDiamond;
                    }
                }

                // 查询全部活动红钻
                if (queryingActivityRedDiamod && count < rsp.items.size()) {
                    for (; count < rsp.items.size(); count++) {
                        Map<Uint32, String> item = rsp.items.get(count);

                        if (item.get(new Uint32(1)).equals(RedDiamodInquireType.ACTIVITY_RED_DIAMOD.toRedDiamodType())) {
                            String date = item.get(new Uint32(4));
                            long theDayActivityRedDiamond = StringUtil.parseLong(item.get(new Uint32(2)));
                            if (latestRedActivityRedDiamodDate == null) {
                                moreActivityRedDiamodNotToday = false;

                                // get latest activity red diamond date
                                DateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd");
                                try {
                                    latestRedActivityRedDiamodDate = dateFormat.parse(date);
                                    latestActivityRedDiamodValue = theDayActivityRedDiamond;
                                } catch (Exception e) {
                                    Log.e("PayCoreImpl", "Empty Catch on onReceive", e);
                                }
                            } else {
                                // check whether date is same as latest date
                                DateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd");
                                try {
                                    Date theDate = dateFormat.parse(date);

                                    if (theDate.getTime() - latestRedActivityRedDiamodDate.getTime() < 0) {
                                        if (!moreActivityRedDiamodNotToday) {
                                            moreActivityRedDiamodNotToday = true;
                                        }

                                        latestRedActivityRedDiamodDate = theDate;
                                        latestActivityRedDiamodValue = theDayActivityRedDiamond;
                                    } else if ((theDate.getTime() - latestRedActivityRedDiamodDate.getTime()) == 0) {
                                        // same day, then plus
                                        latestActivityRedDiamodValue += theDayActivityRedDiamond;
                                    } else if (((theDate.getTime() - latestRedActivityRedDiamodDate.getTime()) > 0)) {
                                        if (!moreActivityRedDiamodNotToday) {
                                            moreActivityRedDiamodNotToday = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("PayCoreImpl", "Empty Catch on onReceive", e);
                                }
                            }
                            todayActivityRed += theDayActivityRedDiamond;
                        }
                    }
                }

                // The flag is cleared as the result is sent, so later replies skip the activity
                // tally until setQueryingActivityRedDiamod(true) is called again.
                if (queryingActivityRedDiamod) {
                    queryingActivityRedDiamod = false;
                    notifyClients(IPayClient.class, "onQueryActivityRedDiamod", todayActivityRed, moreActivityRedDiamodNotToday, latestActivityRedDiamodValue,
                            latestRedActivityRedDiamodDate);
                }

                // The cached amount changes only on the success path. Clients are told true with
                // redDiamond even when it is unchanged or 0.
                if (redDiamondAmount != redDiamond) {
                    final long oldValue = redDiamondAmount;
                    redDiamondAmount = redDiamond;
                }

                notifyClients(IPayClient.class, "onQueryRedDiamondAmount", true, redDiamond);

            } else if (request.getCommandId().equals(PayProtocol.CommandNames.MONEY_QUERY_RSP)) {
                Logger2.info(this, "EntCore " + "[core][mipay][PayMobQueryMoneyRsp] ");
                PayProtocol.MoneyQueryRsp rsp = (PayProtocol.MoneyQueryRsp) request;
                long code = rsp.code.longValue();
                Logger2.info(this, "[PayMobQueryMoneyRsp]  rsp = " + rsp.items);
                if (code == 0) {
                    MoneyBalance moneyBalance = new MoneyBalance();//存储所有需要的项
                    // SYSTIME from the reply's extra map becomes every item's date. When it is
                    // blank, the current time is formatted with DateUtils instead.
                    String time = rsp.extra.get("SYSTIME");
                    for (Map<Uint32, String> item : rsp.items) {
                        // Each item gets its own one-element list, stored in typeMap under its
                        // parsed type code.
                        int type = StringUtil.parseInt(item.get(new Uint32(1)));
                        List<PayMoneyInfo> payMoneyInfoList = new ArrayList<PayMoneyInfo>();
                        moneyBalance.typeMap.put(type, payMoneyInfoList);
                        PayMoneyInfo info = new PayMoneyInfo();
                        info.type = type;
                        info.amount = StringUtil.parseLong(item.get(new Uint32(2)));
                        info.name = item.get(new Uint32(3));
                        info.expireDate = item.get(new Uint32(4));
                        info.extra1 = StringUtil.parseInt(item.get(new Uint32(5)));
                        info.extra2 = StringUtil.parseInt(item.get(new Uint32(6)));
                        if (StringUtil.isBlank(time)) {
                            info.date = DateUtils.formatDate(System.currentTimeMillis(), "year-mon-day");
                        } else {
                            info.date = time;
                        }
                        payMoneyInfoList.add(info);

                        // Summing by type code: 9 adds its amount, and 10 adds ten times its
                        // amount. 8 and 7 add only when parseDateToMillis(expireDate) times 1000
                        // exceeds parseDateToMillis(date). 29 goes to redDiamond instead. For
                        // example, type 9 with 3 plus type 10 with 2 gives 23.
                        if (type == 9) {
                            moneyBalance.amount += info.amount;
                        }

                        if (type == 8) {
                            // parseDateToMillis returns 0 for unparseable text on either side, so
                            // an unparseable expire date against a parseable date leaves the
                            // amount out.
                            if (parseDateToMillis(info.expireDate) * 1000 > parseDateToMillis(info.date))
                                moneyBalance.amount += info.amount;
                        }

                        if (type == 7) {
                            if (parseDateToMillis(info.expireDate) * 1000 > parseDateToMillis(info.date))
                                moneyBalance.amount += info.amount;
                        }
                        if (type == 10) {
                            moneyBalance.amount += (info.amount * 10);
                        }
                        if (type == 29) {
                            moneyBalance.redDiamond = StringUtil.parseLong(item.get(new Uint32(2)));

                        }

                    }

                    // This callback uses 0 for success with the balance and 1 for a non-zero reply
                    // code with null.
                    notifyClients(IPayClient.class, "onQueryMoneyBalance", 0, moneyBalance);
                } else {
                    notifyClients(IPayClient.class, "onQueryMoneyBalance", 1, null);
                }
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd day in the default locale and time zone and returns midnight in
     * milliseconds. Any failure, including null, is logged and gives 0. DateFormat.parse(String)
     * may stop before the end, so "yyyy-MM-dd HH:mm" text yields just the day.
     */
    private long parseDateToMillis(final String datetime) {
        long millis = 0;
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            millis = dataFormat.parse(datetime).getTime();
        } catch (Exception e) {
            Logger2.e(this, e);
        }
        return millis;
    }

    private long dateMillisToDayMillis(long dateMillis) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return parseDateToMillis(fmt.format(new Date(dateMillis)));
    }

    /**
     * Only the cached diamond amount is reset; payUid, aliPayActivity and the activity-query flag
     * keep their values.
     */
    @CoreEvent(value = IAuthClient.class)
    public void onLogout() {
        redDiamondAmount = 0;
    }

    /**
     * Must be set before queryRedDiamondAmount for that reply to include the activity-diamond
     * tally.
     */
    public void setQueryingActivityRedDiamod(boolean queryingActivityRedDiamod) {
        this.queryingActivityRedDiamod = queryingActivityRedDiamod;
    }

    /**
     * Because stores only happen while the field is null, clearing is what lets a later register
     * or recharge call supply a different Activity.
     */
    public void clearAliPayActivity() {
        if (aliPayActivity != null) {
            Logger2.info(this, "dbg mAct支付宝context 被置空!");
            aliPayActivity = null;
        }
    }

    /**
     * Has no effect when an Activity is already stored, even if mAct differs.
     */
    public void registerAliPayActivity(final Activity mAct) {
        if (aliPayActivity == null) {
            Logger2.info(this, "dbg mAct支付宝context 通过registerAliPayContext接口赋值");
            aliPayActivity = mAct;
        }
    }

    /**
     * The value is held only in this field; nothing else in this class reads it.
     */
    @Override
    public void setPayContext(String extra) {
        payExtra = extra;
    }

    @Override
    public String getPayContext() {
        return payExtra;
    }

    /**
     * Same checks and error_2 tags as rechargeByAli, but uid is validated and stored in payUid.
     * payEntry, topCid and subCid go in as decimal strings, for example 3, 100 and 0 become "3",
     * "100", "0". With AliAppPay, the reply also takes the pay-URL and PayTask route.
     */
    @Override
    public void rechargeByAliInChannel(String productName, double payAmount
            , final PayUnit payUnit, final String payParam, final long uid
            , final String channelId, Activity act, int payEntry, long topCid, long subCid) {
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -3, "", "error_2_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + netErrorMsg);
            return;
        }

        if (act == null) {
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_2_" + LoginUtil.getLoginErrorCode(), defaultErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + defaultErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId + "payEntry:" + payEntry + ", topCid:" + topCid + ", subCid:" + subCid);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.AliAppPay, -1, "", "error_2_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + argErrorMsg);
            return;
        }
        if (aliPayActivity == null) {
            Logger2.info(this, "dbg mAct支付宝context 未通过registerAliPayContext接口赋值");
            aliPayActivity = act;
        }
        payUid = uid;
        final String payData = PayUtils.buildPayDataWithEntry(productName, payAmount, payUnit, payParam, uid, channelId, PayType.AliAppPay, null, payEntry + "", topCid + "", subCid + "");
        startRecharge(payData, PayType.AliAppPay);
    }

    /**
     * Mirrors rechargeByWeixin with error_3 tags. It requires act without storing it, sets payUid,
     * and adds payEntry, topCid and subCid as decimal strings through buildPayDataWithEntry.
     */
    @Override
    public void rechargeByWeixinInChannel(final String productName, final double payAmount, final PayUnit payUnit, final String payParam, final long uid, final String channelId, Activity act, int payEntry, long topCid, long subCid
    ) {
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.WeiXin, -3, "", "error_3_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + netErrorMsg);
            return;
        }

        if (act == null) {
            notifyClients(IPayClient.class, "onRecharge", PayType.WeiXin, -1, "", "error_3_" + LoginUtil.getLoginErrorCode(), defaultErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + defaultErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId + "payEntry:" + payEntry + ", topCid:" + topCid + ", subCid:" + subCid);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.WeiXin, -1, "", "error_3_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByAlipayApp error! " + argErrorMsg);
            return;
        }
        payUid = uid;
        final String payData = PayUtils.buildPayDataWithEntry(productName, payAmount, payUnit, payParam, uid, channelId, PayType.WeiXin, null, payEntry + "", topCid + "", subCid + "");
        startRecharge(payData, PayType.WeiXin);
    }

    /**
     * Mirrors rechargeByUnion with error_4 tags and no Activity or payUid. The only difference is
     * the three channel fields, which are appended as decimal strings.
     */
    @Override
    public void rechargeByUnionInChannel(String productName, double payAmount, PayUnit payUnit, String payParam, long uid, String channelId, int payEntry, long topCid, long subCid
    ) {
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            final String netErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_network_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.UnionPay, -3, "", "error_4_" + LoginUtil.getLoginErrorCode(), netErrorMsg);
            Logger2.error(this, "AppPay rechargeByUnionPay error! " + netErrorMsg);
            return;
        }

        if (!isRechargeArgsValid(productName, payAmount, payUnit, payParam, uid, channelId)) {
            Logger2.info(this, "invalid argument, prodName: " + productName + ", payAmount: " + payAmount + ", payUnit: " + payUnit + ", returnUrl: "
                    + payParam + ", uid: " + uid + ", source: " + channelId + "payEntry:" + payEntry + ", topCid:" + topCid + ", subCid:" + subCid);
            final String argErrorMsg = AppConfig.getInstance().getContext().getString(R.string.str_pay_invalid_param_error);
            notifyClients(IPayClient.class, "onRecharge", PayType.UnionPay, -1, "", "error_4_" + LoginUtil.getLoginErrorCode(), argErrorMsg);
            Logger2.error(this, "AppPay rechargeByUnionPay error! " + argErrorMsg);
            return;
        }

        final String payData = PayUtils.buildPayDataWithEntry(productName, payAmount, payUnit, payParam, uid, channelId, PayType.UnionPay, null, payEntry + "", topCid + "", subCid + "");
        startRecharge(payData, PayType.UnionPay);
    }

}
