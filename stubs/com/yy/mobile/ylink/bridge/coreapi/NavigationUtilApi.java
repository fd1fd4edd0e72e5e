// Stand-in for the host app's navigation API.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvato.core.moment.MomentInfo;
import com.yy.android.small.Small;
import com.yy.mobile.ylink.bridge.HostPages;

import java.util.Map;

/**
 * The host's pages open as HostPages intents. A channel is opened by handing the plug-ins the command the host
 * sends for it (MAIN_ACTIVITY_ON_NEW_INTENT with the channel in the data URI); the anchor's preview page by the
 * plug-in's command START_ACTION_MOBILE_LIVE / toCameraPerviewActivity.
 */
public class NavigationUtilApi extends BaseApi {

    public void navTo(Context context, String uri) {
        HostPages.open(context, "navTo", "uri", uri);
    }

    public void toJSSupportedWebView(Context context, String url) {
        HostPages.open(context, "web", "url", url);
    }

    public void toJSSupportedWebView(Context context, String url, String title) {
        HostPages.open(context, "web", "url", url, "title", title);
    }

    public void toRealNameCertificateWebView(Context context, long uid) {
        HostPages.open(context, "realNameCertificate", "uid", uid);
    }

    public void toUnderageCertificateWebView(Context context, long uid) {
        HostPages.open(context, "underageCertificate", "uid", uid);
    }

    public void toLogin(Context context, boolean fromLive, boolean anonymous) {
        HostPages.open(context, "login");
    }

    public void toLogin(Context context, MomentInfo momentInfo) {
        HostPages.open(context, "login");
    }

    public void toLoginFrom(Context context, String from) {
        HostPages.open(context, "login", "from", from);
    }

    public void toShareMomentActivity(Context context, MomentInfo momentInfo) {
        HostPages.open(context, "shareMoment");
    }

    public void toAnchorInfo(Context context, long uid) {
        HostPages.open(context, "anchorInfo", "uid", uid);
    }

    public void toAnchorInfo(Context context, long uid, int from) {
        HostPages.open(context, "anchorInfo", "uid", uid, "from", from);
    }

    public void toProfile(Context context, long uid, int from) {
        HostPages.open(context, "profile", "uid", uid, "from", from);
    }

    public void toSignDetail(Context context) {
        HostPages.open(context, "signDetail");
    }

    public void toBindPhoneNumberActivity(Context context, boolean fromLogin) {
        HostPages.open(context, "bindPhone");
    }

    public void toBindPhoneNumberNewActivity(Context context) {
        HostPages.open(context, "bindPhone");
    }

    public void toRechargeActivity(Context context, boolean fromGift) {
        HostPages.open(context, "recharge");
    }

    public String shortcutRechargeReturnUri(Class<?> from) {
        return "host://rechargeReturn?from=" + from.getName();
    }

    public void shortcutRechargeYYPayWebviewActivity(Context context, String orderId, String payUrl) {
        HostPages.open(context, "pay", "orderId", orderId, "url", payUrl);
    }

    public void toShortVideoDisplayActivity(Context context, long videoId, String videoUrl, String coverUrl) {
        HostPages.open(context, "shortVideo", "id", videoId, "url", videoUrl);
    }

    public void toShortVideoDisplayActivity(Context context, Object resId, String videoUrl, Object dpi, String coverUrl, Map<String, String> extend) {
        HostPages.open(context, "shortVideo", "id", resId, "url", videoUrl);
    }

    public void toPlayPreviewVideo(Activity activity, String video) {
        HostPages.open(activity, "previewVideo", "url", video);
    }

    public void toInteractTab(Activity activity, String tab) {
        HostPages.open(activity, "interact", "tab", tab);
    }

    public void toUnicomWspxActivity(Context context) {
        HostPages.open(context, "unicomFreeData");
    }

    public void toLianMaiFailed(Context context) {
        HostPages.open(context, "lianMaiFailed");
    }

    public void showAnchorAuthDialog(Activity activity, String avatarUrl, String avatarFrameUrl, String userName, String userTag, String pos, boolean isAuth, long ctype, long cid, long subsid) {
        HostPages.open(activity, "anchorAuth", "cid", cid, "subsid", subsid, "auth", isAuth);
    }

    public void showAnchorAuthJianqian(Activity activity, String avatarUrl, String avatarFrameUrl, String userName, String userTag, String pos, boolean isAuth, long cid, long subsid, long ctype) {
        HostPages.open(activity, "anchorAuth", "cid", cid, "subsid", subsid, "auth", isAuth);
    }

    public void showDialogFailed(Activity activity, long uid, long ctype, long cid) {
        HostPages.open(activity, "anchorAuthFailed", "uid", uid, "cid", cid);
    }

    public void toPhotoPickActivityForResult(Context context, boolean crop, boolean landscape, int requestCode) {
        HostPages.openForResult((Activity) context, requestCode, "photoPick");
    }

    public void toQrcodePhotoPickActivityForResult(Activity activity, boolean crop, boolean landscape, int requestCode, String pathKey) {
        HostPages.openForResult(activity, requestCode, "photoPick", "resultKey", pathKey);
    }

    public void toCameraPerviewActivity(Activity activity) {
        Small.startAction(new Intent("START_ACTION_MOBILE_LIVE").putExtra("KEY", "toCameraPerviewActivity"), activity);
    }

    public void toChannel(Context context, long sid, long ssid, String from) {
        Intent intent = new Intent("MAIN_ACTIVITY_ON_NEW_INTENT").putExtra("KEY", "toChannel")
                .setData(Uri.parse("host://channel?sid=" + sid + "&ssid=" + ssid));
        Small.startAction(intent, context);
    }

    public void universalToChannel(Context context, String sid, String ssid, String from, Map<String, String> extendInfo) {
        toChannel(context, Long.parseLong(sid), Long.parseLong(ssid), from);
    }

    public void toGameVoiceChannel(Context context, long sid, long ssid, String shoupinId, String from, String extend) {
        HostPages.open(context, "gameVoiceChannel", "sid", sid, "ssid", ssid, "shoupinId", shoupinId);
    }
}
