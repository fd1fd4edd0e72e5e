/*
 * Builds signed request URLs and JSON payloads for a payment server, and parses its URL-encoded
 * "data=" responses into small result objects. On the way out, buildPayData or
 * buildPayDataWithEntry fills a JSON template from the call arguments and device and app state.
 * buildPayUrl, buildQueryUrl, buildBalanceQueryUrl or buildAliAppPayUrl then sign the text
 * "data=<raw JSON>" through signData and append sign and the URL-encoded JSON as query parameters.
 * On the way back, the parse methods URL-decode the whole response, take the JSON after the first
 * "data=", and map statusCode through parseStatusCode to 1, -2 or -1. The only mutable static
 * state is the atomic sSigning flag.
 */
package com.garvato.core.pay;

import android.os.Build;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.model.store.HostState;
import com.yy.mobile.model.store.HostStore;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.SignUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.pay.IPayCore.PayType;
import com.garvato.core.pay.IPayCore.PayUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayUtils {
    /**
     * Payload for the check-sign request. The result slot is inserted raw, because
     * parseAliPayResult has already escaped its quotes. userId is a nested JSON object written as
     * an escaped string: userId 123 yields "userId":"{\"yyuid\":\"123\"}".
     */
    private static final String ALI_APP_RESULT_FORMAT = "{\"chId\":\"%s\",\"payMethod\":\"%s\",\"resultStatus\":\"%s\",\"memo\":\"%s\",\"result\":\"%s\", \"userId\":\"{\\\"yyuid\\\":\\\"%s\\\"}\"}";
    /**
     * Channel ids returned by getChannelId. CHANNEL_ID_WAP_ALI_PAY and CHANNEL_ID_WAP_APP_ALI_PAY
     * hold the same value, and so do their pay methods, so PayType.AliaPay and PayType.AliAppPay
     * produce identical chId and payMethod fields.
     */
    private static final String CHANNEL_ID_WAP_ALI_PAY = "Zfb";
    private static final String CHANNEL_ID_WAP_APP_ALI_PAY = "Zfb";
    private static final String CHANNEL_ID_WAP_UPOP_PAY = "Unionpay";
    private static final String CHANNEL_ID_WAP_WX_PAY = "Weixin";
    private static final String CHANNEL_ID_WAP_YY_PAY = "Vpay";
    /**
     * The three %s slots of each URL template are, in order: server base, appId, and the already
     * joined "sign=...&data=..." text built with SIGN_FORMAT.
     */
    private static final String CHECK_SIGN_URL_FORMAT = "%s/ut/ch/util/checkSign.do?appId=%s&%s";
    private static final String DATA_FORMAT = "data=%s";
    private static final String DATA_PREFIX = "data=";
    private static final String DATE_KEY = "date";
    private static final String LOGTAG = "YYPayUtils";
    private static final String NAME_KEY = "name";
    private static final String PARAM_CURRENCY_CODE = "currency_code";
    private static final String PARAM_PRODUCT_ID = "product_id";
    private static final String PARAM_STORE = "store";
    private static final String PAY_CALLBACK_URL = "https://payment.example/deposit/mobilePayCallBack.action";
    private static final String PAY_JSON_FORMAT = "{\"userContact\":\"%s\",\"chId\":\"%s\",\"payMethod\":\"%s\",\"prodId\":\"ANDYB\",\"prodName\":\"%s\",\"amount\":\"%.2f\",\"yyOper\":\"a\",\"source\":\"%s\",\"payUnit\":\"%s\",\"returnUrl\":\"%s\",\"userId\":\"%d\",\"category\":{\"source\":\"%s\",\"userAgent\":\"%s\",\"desc\":\"\",\"mac\":\"%s\",\"imei\":\"%s\",\"channelSource\":\"%s\",\"yyversion\":\"%s\"}}";
    /**
     * The outermost JSON object is deliberately left open: the final } closes orderAddiInfo, so
     * that buildPayData can append notifyUrl before adding the closing brace itself.
     */
    private static final String PAY_JSON_FORMAT_WITH_ADDI = "{\"userContact\":\"%s\",\"chId\":\"%s\",\"payMethod\":\"%s\",\"prodId\":\"ANDYB\",\"prodName\":\"%s\",\"amount\":\"%.2f\",\"yyOper\":\"a\",\"source\":\"%s\",\"payUnit\":\"%s\",\"returnUrl\":\"%s\",\"userId\":\"%d\",\"category\":{\"source\":\"%s\",\"userAgent\":\"%s\",\"desc\":\"\",\"mac\":\"%s\",\"imei\":\"%s\",\"channelSource\":\"%s\",\"yyversion\":\"%s\",\"topCid\":\"%s\",\"subCid\":\"%s\",\"isCrossPKVersion\":\"true\"},\"orderAddiInfo\":{\"appId\":\"%s\",\"hdid\":\"%s\"}";
    /**
     * Same as PAY_JSON_FORMAT_WITH_ADDI plus payEntry inside category, with the outer object
     * likewise left open; here topCid and subCid are caller-supplied strings.
     */
    private static final String PAY_JSON_FORMAT_WITH_ENTRY = "{\"userContact\":\"%s\",\"chId\":\"%s\",\"payMethod\":\"%s\",\"prodId\":\"ANDYB\",\"prodName\":\"%s\",\"amount\":\"%.2f\",\"yyOper\":\"a\",\"source\":\"%s\",\"payUnit\":\"%s\",\"returnUrl\":\"%s\",\"userId\":\"%d\",\"category\":{\"source\":\"%s\",\"userAgent\":\"%s\",\"desc\":\"\",\"mac\":\"%s\",\"imei\":\"%s\",\"channelSource\":\"%s\",\"yyversion\":\"%s\",\"payEntry\":\"%s\",\"topCid\":\"%s\",\"subCid\":\"%s\",\"isCrossPKVersion\":\"true\"},\"orderAddiInfo\":{\"appId\":\"%s\",\"hdid\":\"%s\"}";
    /**
     * Pay methods returned by getPayMethod; three of the five constants share one value, so for
     * those pay types only chId differs in the payload.
     */
    private static final String PAY_METHOD_WAP_ALI_PAY = "WapApp";
    private static final String PAY_METHOD_WAP_APP_ALI_PAY = "WapApp";
    private static final String PAY_METHOD_WAP_UPOP_PAY = "WapAdvance";
    private static final String PAY_METHOD_WAP_WX_PAY = "WapApp";
    private static final String PAY_METHOD_WAP_YY_PAY = "Sms";
    private static final String PAY_URL_FORMAT = "%s/ut/pay.do?appId=%s&%s";
    private static final String PRICE_KEY = "price";
    private static final String QUERY_URL_FORMAT = "%s/ut/query.do?appId=%s&%s";
    /**
     * In every URL built here, sign precedes data, and both values are URL-encoded before being
     * placed in this template.
     */
    private static final String SIGN_FORMAT = "sign=%s&%s";
    private static final String SIGN_TOKEN_NAME = "payplf";
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String STATUS_MSG_KEY = "statusMsg";
    /**
     * Flag written by setSigning and read by isSigning; AtomicBoolean makes a write on one thread
     * visible to reads on other threads without extra locking.
     */
    private static AtomicBoolean sSigning = new AtomicBoolean();

    /**
     * Returns null for null input, otherwise a list that may be empty; text that is not a JSON
     * array is logged and yields an empty list rather than an exception.
     */
    public static List<ProductInfo> parseProductList(String response) {
        if (response == null) {
            return null;
        }

        // Created before the try block so that entries parsed before a JSONException are still
        // returned.
        List<ProductInfo> list = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(response);
            int size = json.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws for an element that is not an object, so parsing stops
                // there and only the earlier products are kept.
                JSONObject productJson = json.getJSONObject(i);
                if (productJson != null) {
                    ProductInfo info = new ProductInfo();
                    // optString gives "" for a missing key, so absent fields become empty strings,
                    // never null.
                    info.productId = productJson.optString("product_id");
                    info.name = productJson.optString("name");
                    info.date = productJson.optString("date");
                    info.store = productJson.optString("store");
                    info.price = productJson.optString("price");
                    info.currencyCode = productJson.optString("currency_code");
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            Logger2.logErrorWithThrowable(LOGTAG, "YYPay parseProductList JSONException error: %s", e);
        }

        return list;
    }

    /**
     * Returns null for empty input, an empty data part, or JSON that fails to parse; otherwise
     * every field is filled, and missing keys become "".
     */
    public static VerifyOrderResult parseVerifyOrder(String response) {
        if (StringUtils.isNullOrEmpty(response)) {
            return null;
        }

        // The whole response is decoded before splitting. For example,
        // "sign=x&data=%7B%22statusCode%22%3A%22CODE_SUCCESS%22%7D" decodes to
        // sign=x&data={"statusCode":"CODE_SUCCESS"}, the JSON after "data=" is extracted, and code
        // becomes 1.
        response = urlDecode(response);
        String data = response.substring(response.indexOf(DATA_PREFIX) + DATA_PREFIX.length());
        if (StringUtils.isNullOrEmpty(data)) {
            return null;
        }

        VerifyOrderResult result = null;
        try {
            result = new VerifyOrderResult();
            JSONObject json = new JSONObject(data);
            result.orderId = json.optString(VerifyOrderResult.ID);
            result.codeString = json.optString(STATUS_CODE_KEY);
            // codeString is never null here because optString defaults to "", which
            // parseStatusCode maps to -1.
            result.code = parseStatusCode(result.codeString);
            result.statusMsg = json.optString(STATUS_MSG_KEY);
            return result;
        } catch (JSONException e) {
            Logger2.logErrorWithThrowable(LOGTAG, "YYPay parseVerifyOrder JSONException error: %s", e);
            return null;
        }
    }

    /**
     * Same decode-and-split steps as parseVerifyOrder. org.json's optDouble returns NaN for a
     * missing balance and optInt returns 0 for a missing yyuid.
     */
    public static BalanceResult parseBalance(String response) {
        if (StringUtils.isNullOrEmpty(response)) {
            return null;
        }

        response = urlDecode(response);
        String data = response.substring(response.indexOf(DATA_PREFIX) + DATA_PREFIX.length());
        if (StringUtils.isNullOrEmpty(data)) {
            return null;
        }

        BalanceResult result = null;
        try {
            result = new BalanceResult();
            JSONObject json = new JSONObject(data);
            result.balance = json.optDouble(BalanceResult.BALANCE);
            result.uid = json.optInt(BalanceResult.YYUID);
            result.codeString = json.optString(STATUS_CODE_KEY);
            result.code = parseStatusCode(result.codeString);
            result.statusMsg = json.optString(STATUS_MSG_KEY);
            return result;
        } catch (JSONException e) {
            Logger2.logErrorWithThrowable(LOGTAG, "YYPay parseBalance JSONException error: %s", e);
            return null;
        }
    }

    /**
     * Same decode-and-split steps as parseVerifyOrder, additionally reading payUrl and an order
     * id.
     */
    public static RechargeResult parseRecharge(String response) {
        if (StringUtils.isNullOrEmpty(response)) {
            return null;
        }

        response = urlDecode(response);
        String data = response.substring(response.indexOf(DATA_PREFIX) + DATA_PREFIX.length());
        if (StringUtils.isNullOrEmpty(data)) {
            return null;
        }

        RechargeResult result = null;
        try {
            result = new RechargeResult();
            JSONObject json = new JSONObject(data);
            result.payUrl = json.optString(RechargeResult.PAY_URL);
            result.codeString = json.optString(STATUS_CODE_KEY);
            result.code = parseStatusCode(result.codeString);
            result.orderId = json.optString(RechargeResult.ID);
            // Falls back to appOrderId when orderId is missing or empty; if both are absent,
            // orderId ends up as "".
            if (StringUtils.isNullOrEmpty(result.orderId)) {
                result.orderId = json.optString(RechargeResult.APP_ID);
            }
            result.statusMsg = json.optString(STATUS_MSG_KEY);
            return result;
        } catch (JSONException e) {
            Logger2.logErrorWithThrowable(LOGTAG, "YYPay parseRecharge JSONException error: %s", e);
            return null;
        }
    }
    public static AliAppPayRechargeResult parseAliAppPayRecharge(String response) {
        if (StringUtils.isNullOrEmpty(response)) {
            return null;
        }

        response = urlDecode(response);
        String data = response.substring(response.indexOf(DATA_PREFIX) + DATA_PREFIX.length());
        if (StringUtils.isNullOrEmpty(data)) {
            return null;
        }

        AliAppPayRechargeResult result = null;
        try {
            result = new AliAppPayRechargeResult();
            JSONObject json = new JSONObject(data);
            result.payUrl = json.optString(AliAppPayRechargeResult.PAY_URL);
            result.codeString = json.optString(STATUS_CODE_KEY);
            result.code = parseStatusCode(result.codeString);
            result.statusMsg = json.optString(STATUS_MSG_KEY);
            // Status details are logged only outside release builds.
            if (!Logger2.isReleaseBuild()) {
                Logger2.logDebug(LOGTAG, "YYPay parseAliAppPayRechargeGetUrl code: %s, statusMsg: %s", result.codeString,
                        result.statusMsg);
            }
            return result;
        } catch (JSONException e) {
            Logger2.logErrorWithThrowable(LOGTAG, "YYPay parseAliAppPayRechargeGetUrl JSONException error: %s", e);
            return null;
        }
    }


    /**
     * Parses a flat key=value text rather than JSON. For example,
     * "resultStatus={A};memo={B};result={x"y}" loses its braces, giving resultStatus "A", memo "B"
     * and result x\"y.
     */
    public static AliPayResult parseAliPayResult(String response) {
        if (StringUtils.isNullOrEmpty(response)) {
            return null;
        }

        AliPayResult result = new AliPayResult();
        // Braces are removed first so that they do not end up inside the extracted values.
        response = response.replace("{", "").replace("}", "");
        result.resultStatus = getContent(response, "resultStatus=", ";");
        result.memo = getContent(response, "memo=", ";");
        // A null end mark takes everything after "result=" to the end of the text, so result has
        // to be the last field.
        result.result = getContent(response, "result=", null);
        // Quotes are escaped here because buildAliPayResultJson puts result into its JSON without
        // passing it through jsonText.
        result.result = result.result.replace("\"", "\\\"");

        return result;
    }

    /**
     * Returns the order JSON that buildPayUrl expects as dataContent. Text arguments are escaped
     * with jsonText; a null text argument is written by String.format as the word null.
     */
    public static String buildPayData(String subject, double cost, PayUnit payUnit, String returnUrl, long userId,
            String source, PayType payType, String userContact) {
        // identityLong returns its argument unchanged.
        userId = identityLong(userId);
        String date = DateUtil.formatDate(AppConfig.getInstance().getContext());
        String time = DateUtil.formatTime(AppConfig.getInstance().getContext());
        String mac = DeviceUtil.getMacAddress(AppConfig.getInstance().getContext());
        String versionName =  VersionUtil.getVersionInfo(AppConfig.getInstance().getContext()).getVersionName();
        // topCid and subCid stay 0 when the channel link core reports no channel info.
        long topCid = 0;
        long subCid = 0;
        if(CoreFactory.getCore(IChannelLinkCore.class).getChannelInfo()!=null){
            topCid = CoreFactory.getCore(IChannelLinkCore.class).getChannelInfo().topSid;
            subCid = CoreFactory.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
        }
        String appId = "";
        // appId is filled only for PayType.WeiXin; for every other type the orderAddiInfo appId is
        // "".
        if (payType == PayType.WeiXin) {
            appId = HostStore.INSTANCE.getState().getWechatAppId();
        }

        // The 19 arguments fill the template's placeholders strictly by position, so adding a
        // field means changing both lists together. cost goes through %.2f (6 becomes "6.00", 0.5
        // becomes "0.50"), userId through %d, and topCid and subCid (longs) through %s as plain
        // decimals.
        String result = String.format(PAY_JSON_FORMAT_WITH_ADDI, jsonText(userContact), getChannelId(payType),
            getPayMethod(payType), jsonText(subject), cost, jsonText(source), payUnit.name(), jsonText(returnUrl),
            userId, jsonText(source), getOsVersion(),
            date, time, mac, versionName,topCid,subCid,jsonText(appId),
            HiidoSDK.instance().getHdid(AppConfig.getInstance().getContext()));

        // notifyUrl is added as a sibling of orderAddiInfo, which is possible only because the
        // template left the outer object open.
        if(!UiUtils.shouldSkipNotifyUrl()){
            result = result+",\"notifyUrl\":\"" + PAY_CALLBACK_URL + "\"";
        }
        // This brace closes the outer object, whether or not notifyUrl was appended.
        result = result+"}";

        if (!Logger2.isReleaseBuild()) {
            Logger2.logDebug(LOGTAG, "YYPay getDataContent ret: %s", result);
        }
        return result;
    }

    /**
     * Differs from buildPayData in adding payEntry and in taking topCid and subCid from the caller
     * as escaped strings, with no channel lookup. The same open-object and notifyUrl handling
     * applies.
     */
    public static String buildPayDataWithEntry(String subject, double cost, PayUnit payUnit, String returnUrl, long userId,
                                       String source, PayType payType, String userContact,String payEntry,String topCid, String subCid) {
        userId = identityLong(userId);
        String date = DateUtil.formatDate(AppConfig.getInstance().getContext());
        String time = DateUtil.formatTime(AppConfig.getInstance().getContext());
        String mac = DeviceUtil.getMacAddress(AppConfig.getInstance().getContext());
        String versionName =  VersionUtil.getVersionInfo(AppConfig.getInstance().getContext()).getVersionName();
        String appId = "";
        if (payType == PayType.WeiXin) {
            appId = HostStore.INSTANCE.getState().getWechatAppId();
        }

            String result = String.format(PAY_JSON_FORMAT_WITH_ENTRY, jsonText(userContact), getChannelId(payType),
                    getPayMethod(payType), jsonText(subject), cost, jsonText(source), payUnit.name(), jsonText(returnUrl),
                    userId, jsonText(source), getOsVersion(),
                    date, time, mac, versionName,jsonText(payEntry),jsonText(topCid),jsonText(subCid),jsonText(appId),
                    HiidoSDK.instance().getHdid(AppConfig.getInstance().getContext()));

            if(!UiUtils.shouldSkipNotifyUrl()){
                result = result+",\"notifyUrl\":\"" + PAY_CALLBACK_URL + "\"";
            }
            result = result+"}";

            if (!Logger2.isReleaseBuild()) {
                Logger2.logDebug(LOGTAG, "YYPay getDataContent ret: %s", result);
            }
            return result;
    }

    /**
     * For orderId "A1", the data is {"orderId":"A1"}, the signature covers the unencoded
     * data={"orderId":"A1"}, and the URL ends with &sign=<encoded
     * signature>&data=%7B%22orderId%22%3A%22A1%22%7D.
     */
    public static String buildQueryUrl(String orderId, String queryServer, String appId) {
        String dataContent = String.format("{\"orderId\":\"%s\"}", jsonText(orderId));
        String codeEncode = urlEncode(dataContent);

        return String.format(QUERY_URL_FORMAT, queryServer, appId,
                String.format(SIGN_FORMAT, urlEncode(signData(String.format(DATA_FORMAT, dataContent))), (String.format(DATA_FORMAT, codeEncode))));
    }

    private static final String BALANCE_QUERY_URL_FORMAT = "%s/ut/yb/balance/query.do?appId=%s&%s";
    private static final String BALANCE_QUERY_JSON_FORMAT = "{\"yyuid\":\"%d\"}";

    /**
     * uid 42 yields {"yyuid":"42"}; signing and encoding then follow the same steps as
     * buildQueryUrl, against the balance endpoint.
     */
    public static String buildBalanceQueryUrl(long uid, String queryServer, String appId) {
        String dataContent = String.format(BALANCE_QUERY_JSON_FORMAT, identityLong(uid));
        String codeEncode = urlEncode(dataContent);

        return String.format(BALANCE_QUERY_URL_FORMAT, queryServer, appId,
                String.format(SIGN_FORMAT, urlEncode(signData(String.format(DATA_FORMAT, dataContent))), (String.format(DATA_FORMAT, codeEncode))));
    }

    /**
     * dataContent is normally the output of buildPayData or buildPayDataWithEntry. The signature
     * is computed over the raw JSON, while the data parameter carries its URL-encoded form.
     */
    public static String buildPayUrl(String dataContent, String payServer, String appId) {
        String codeEncode = urlEncode(dataContent);

        return String.format(PAY_URL_FORMAT, payServer, appId,
                String.format(SIGN_FORMAT, identityString(urlEncode(signData(String.format(DATA_FORMAT, dataContent)))), String.format(DATA_FORMAT, codeEncode)));
    }

    /**
     * Turns an AliPayResult into a signed check-sign URL, using the same sign-then-encode steps as
     * buildPayUrl.
     */
    public static String buildAliAppPayUrl(AliPayResult result, long userId, String appId,
                                           String checkSignServer) {
        String dataContent = buildAliPayResultJson(result, userId);
        String codeEncode = urlEncode(dataContent);
        return String.format(CHECK_SIGN_URL_FORMAT, checkSignServer, appId, String.format(SIGN_FORMAT, identityString(urlEncode(signData(String.format(DATA_FORMAT, dataContent)))), String.format(DATA_FORMAT, codeEncode)));
    }

    // Signs the digest of the data with the login SDK's pay platform token.
    public static String signData(String source) {
        String sign = SignUtil.encrypt(source);
        return LoginSdk.SessionHolder.getInstance().getToken2(SIGN_TOKEN_NAME, sign);
    }

    /**
     * Only sets the shared flag; nothing in this method depends on its previous value.
     */
    public static void setSigning(boolean singing) {
        sSigning.set(singing);
    }

    static boolean isSigning() {
        return sSigning.get();
    }

    /**
     * Null or empty input is logged and gives "", so a failed signature shows up as an empty sign
     * parameter. URLEncoder turns spaces into "+" and quotes into %22. UTF-8 is a charset every
     * Java platform must support, so the catch branch is not expected to run.
     */
    static String urlEncode(String source) {

        if (StringUtils.isNullOrEmpty(source)) {
            Logger2.logError(LOGTAG, "YYPay YYPayUtils encode text is null");
            return "";
        }
        try {
            source = URLEncoder.encode(source, "UTF-8");
            return source;
        } catch (UnsupportedEncodingException e) {
            Logger2.logError(LOGTAG, "YYPay YYPayUtils encode exception: " + e);
            return source;
        }
    }

    /**
     * Null or empty input gives "". URLDecoder turns "+" into a space, and a malformed % escape
     * makes it throw IllegalArgumentException, which is not caught here and reaches the parse
     * method's caller.
     */
    static String urlDecode(String source) {
        if (StringUtils.isNullOrEmpty(source)) {
            Logger2.logError(LOGTAG, "YYPay YYPayUtils decode text is null");
            return "";
        }

        try {
            source = URLDecoder.decode(source, "UTF-8");
            return source;
        } catch (UnsupportedEncodingException e) {
            Logger2.logError(LOGTAG, "YYPay YYPayUtils decode exception: " + e);
            return source;
        }
    }

    /**
     * Any PayType not listed, and null as well, falls through to CHANNEL_ID_WAP_YY_PAY; comparing
     * with == never dereferences payType.
     */
    static String getChannelId(PayType payType) {
        if (payType == PayType.AliaPay) {
            return CHANNEL_ID_WAP_ALI_PAY;
        } else if (payType == PayType.UnionPay) {
            return CHANNEL_ID_WAP_UPOP_PAY;
        } else if (payType == PayType.AliAppPay) {
            return CHANNEL_ID_WAP_APP_ALI_PAY;
        }else if (payType == PayType.WeiXin) {
            return CHANNEL_ID_WAP_WX_PAY;
        }
        return CHANNEL_ID_WAP_YY_PAY;
    }

    /**
     * Mirrors getChannelId: unlisted or null pay types get PAY_METHOD_WAP_YY_PAY.
     */
    static String getPayMethod(PayType payType) {
        if (payType == PayType.AliaPay) {
            return PAY_METHOD_WAP_ALI_PAY;
        } else if (payType == PayType.UnionPay) {
            return PAY_METHOD_WAP_UPOP_PAY;
        } else if (payType == PayType.AliAppPay) {
            return PAY_METHOD_WAP_APP_ALI_PAY;
        } else if (payType == PayType.WeiXin) {
            return PAY_METHOD_WAP_WX_PAY;
        }
        return PAY_METHOD_WAP_YY_PAY;
    }

    /**
     * Used as the userAgent argument of the pay JSON templates, with the Android release string
     * appended after the "Android " prefix.
     */
    static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Case-insensitive: "code_success" gives 1 and "CODE_PENDING" gives -2, while any other text,
     * including "", gives -1. A null argument would throw, but the parse methods pass optString
     * results, which are not null.
     */
    static int parseStatusCode(String codeString) {
        if (codeString.equalsIgnoreCase("CODE_SUCCESS")) {
            return 1;
        } else if (codeString.equalsIgnoreCase("CODE_PENDING")) {
            return -2;
        }

        return -1;
    }

    /**
     * Result of parseVerifyOrder; the value of ID is the JSON key read for orderId.
     */
    public static class VerifyOrderResult {
        static final String ID = "orderId";

        /**
         * -1 matches the value parseStatusCode returns for an unknown status.
         */
        int code = -1;
        String orderId;
        String codeString;
        String statusMsg;

        /**
         * Compares all four fields, treating two nulls as equal; hashCode uses the same fields, so
         * equal results hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof VerifyOrderResult == false) {
                return false;
            }

            VerifyOrderResult other = (VerifyOrderResult) o;
            if (code != other.code) {
                return false;
            }

            if (orderId == null) {
                if (other.orderId != null) {
                    return false;
                }
            } else if (!orderId.equals(other.orderId)) {
                return false;
            }

            if (codeString == null) {
                if (other.codeString != null) {
                    return false;
                }
            } else if (!codeString.equals(other.codeString)) {
                return false;
            }

            if (statusMsg == null) {
                if (other.statusMsg != null) {
                    return false;
                }
            } else if (!statusMsg.equals(other.statusMsg)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination; a null field contributes 0.
            int hash = 17;
            hash = hash * 31 + code;
            hash = hash * 31 + (orderId == null ? 0 : orderId.hashCode());
            hash = hash * 31 + (codeString == null ? 0 : codeString.hashCode());
            hash = hash * 31 + (statusMsg == null ? 0 : statusMsg.hashCode());

            return hash;
        }

        @Override
        public String toString() {
            return "VerifyOrderResult [orderId=" + orderId + ", code=" + code + ", codeString=" + codeString
                    + ", statusMsg=" + statusMsg + "]";
        }
    }

    /**
     * Holds the three values parsed by parseAliPayResult; result is stored with its quotes already
     * escaped.
     */
    public static class AliPayResult {
        String resultStatus;
        String memo;
        String result;

        /**
         * Field-by-field, null-safe comparison of resultStatus, memo and result.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof AliPayResult == false) {
                return false;
            }

            AliPayResult other = (AliPayResult) o;
            if (resultStatus == null) {
                if (other.resultStatus != null) {
                    return false;
                }
            } else if (!resultStatus.equals(other.resultStatus)) {
                return false;
            }

            if (memo == null) {
                if (other.memo != null) {
                    return false;
                }
            } else if (!memo.equals(other.memo)) {
                return false;
            }

            if (result == null) {
                if (other.result != null) {
                    return false;
                }
            } else if (!result.equals(other.result)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 31 + (resultStatus == null ? 0 : resultStatus.hashCode());
            hash = hash * 31 + (memo == null ? 0 : memo.hashCode());
            hash = hash * 31 + (result == null ? 0 : result.hashCode());

            return hash;
        }

        @Override
        public String toString() {
            return "AliPayResult [resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result + "]";
        }
    }

    /**
     * Result of parseAliAppPayRecharge; it carries no order id, only the status and payUrl.
     */
    public static class AliAppPayRechargeResult {
        static final String PAY_URL = "payUrl";
        int code = -1;
        String codeString;
        String payUrl;
        String statusMsg;

        /**
         * Compares code, codeString, statusMsg and payUrl, treating two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof AliAppPayRechargeResult == false) {
                return false;
            }

            AliAppPayRechargeResult other = (AliAppPayRechargeResult) o;
            if (code != other.code) {
                return false;
            }

            if (codeString == null) {
                if (other.codeString != null) {
                    return false;
                }
            } else if (!codeString.equals(other.codeString)) {
                return false;
            }

            if (statusMsg == null) {
                if (other.statusMsg != null) {
                    return false;
                }
            } else if (!statusMsg.equals(other.statusMsg)) {
                return false;
            }

            if (payUrl == null) {
                if (other.payUrl != null) {
                    return false;
                }
            } else if (!payUrl.equals(other.payUrl)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 31 + code;
            hash = hash * 31 + (codeString == null ? 0 : codeString.hashCode());
            hash = hash * 31 + (statusMsg == null ? 0 : statusMsg.hashCode());
            hash = hash * 31 + (payUrl == null ? 0 : payUrl.hashCode());

            return hash;
        }

        @Override
        public String toString() {
            return "AliAppPayRechargeResult [code=" + code + ", codeString=" + codeString + ", payUrl=" + payUrl 
                    + ", statusMsg=" + statusMsg + "]";
        }
    }

    /**
     * Result of parseRecharge; orderId may come from either the ID key or the APP_ID key.
     */
    public static class RechargeResult {
        static final String ID = "orderId";
        static final String APP_ID = "appOrderId";
        static final String PAY_URL = "payUrl";

        int code = -1;
        String orderId;
        String codeString;
        String statusMsg;
        String payUrl;

        /**
         * Compares all five fields, treating two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof RechargeResult == false) {
                return false;
            }

            RechargeResult other = (RechargeResult) o;
            if (code != other.code) {
                return false;
            }

            if (orderId == null) {
                if (other.orderId != null) {
                    return false;
                }
            } else if (!orderId.equals(other.orderId)) {
                return false;
            }

            if (codeString == null) {
                if (other.codeString != null) {
                    return false;
                }
            } else if (!codeString.equals(other.codeString)) {
                return false;
            }

            if (statusMsg == null) {
                if (other.statusMsg != null) {
                    return false;
                }
            } else if (!statusMsg.equals(other.statusMsg)) {
                return false;
            }

            if (payUrl == null) {
                if (other.payUrl != null) {
                    return false;
                }
            } else if (!payUrl.equals(other.payUrl)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 31 + code;
            hash = hash * 31 + (orderId == null ? 0 : orderId.hashCode());
            hash = hash * 31 + (codeString == null ? 0 : codeString.hashCode());
            hash = hash * 31 + (statusMsg == null ? 0 : statusMsg.hashCode());
            hash = hash * 31 + (payUrl == null ? 0 : payUrl.hashCode());

            return hash;
        }

        @Override
        public String toString() {
            return "RechargeResult [orderId=" + orderId + ", code=" + code + ", codeString=" + codeString
                    + ", statusMsg=" + statusMsg + ", payUrl=" + payUrl + "]";
        }
    }

    /**
     * Result of parseBalance; BALANCE and YYUID are the JSON keys read.
     */
    public static class BalanceResult {
        static final String BALANCE = "balance";
        static final String YYUID = "yyuid";

        int uid;
        double balance;
        int code = -1;
        String codeString;
        String statusMsg;

        /**
         * Compares uid, balance, code, codeString and statusMsg.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof BalanceResult == false) {
                return false;
            }

            BalanceResult other = (BalanceResult) o;
            if (uid != other.uid) {
                return false;
            }

            if (balance != other.balance) {
                return false;
            }

            if (code != other.code) {
                return false;
            }

            if (codeString == null) {
                if (other.codeString != null) {
                    return false;
                }
            } else if (!codeString.equals(other.codeString)) {
                return false;
            }

            if (statusMsg == null) {
                if (other.statusMsg != null) {
                    return false;
                }
            } else if (!statusMsg.equals(other.statusMsg)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 12;
            hash = hash * 31 + uid;
            hash = hash * 31 + code;
            // Because >>> binds tighter than ^, this evaluates bits ^ (bits >>> 32), folding the
            // 64-bit pattern of balance into an int the same way Double.hashCode does.
            hash = hash * 31 + (int) (Double.doubleToLongBits(balance) ^ Double.doubleToLongBits(balance) >>> 32);
            hash = hash * 31 + (codeString == null ? 0 : codeString.hashCode());
            hash = hash * 31 + (statusMsg == null ? 0 : statusMsg.hashCode());

            return hash;
        }

        @Override
        public String toString() {
            return "BalanceResult [uid=" + uid + ", balance=" + balance + ", code=" + code + ", codeString="
                    + codeString + ", statusMsg=" + statusMsg + "]";
        }
    }

    /**
     * Returns value unchanged.
     */
    static String identityString(String value) {
        return value;
    }

    /**
     * Returns value unchanged.
     */
    static long identityLong(long value) {
        return value;
    }

    /**
     * Escapes resultStatus and memo, but not result, whose quotes were escaped in
     * parseAliPayResult; applying jsonText to it again would double the backslashes.
     */
    private static String buildAliPayResultJson(AliPayResult result, long userId) {
        return String
                .format(ALI_APP_RESULT_FORMAT, getChannelId(PayType.AliAppPay), getPayMethod(PayType.AliAppPay),
                    jsonText(result.resultStatus), jsonText(result.memo), result.result, identityLong(userId));
    }

    private static String jsonText(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Text between startMark and endMark (or up to the end); the whole input when the range is invalid.
    private static String getContent(String response, String startMark, String endMark) {
        // A null input or null start mark gives "".
        if (response == null || startMark == null) {
            return "";
        }

        int start = response.indexOf(startMark) + startMark.length();
        String content = response;
        try {
            if (endMark != null) {
                int end = response.indexOf(endMark, start);
                content = response.substring(start, end);
            } else {
                content = response.substring(start);
            }
        } catch (Exception e) {
            Log.e("PayUtils", "Empty Catch on getContent", e);
        }
        return content;
    }

}
