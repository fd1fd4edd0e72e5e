/*
 * Builds and sends share requests for the mobile live preview: Weibo through an
 * authorize-then-silent-share path, WeChat friends or Moments directly, plus a sharer display name
 * and a styled rules text. Weibo sharing goes from authorizeAndShareWeibo through the authorize
 * listener into shareByWeiboSilent, and only when the re-checked authorization holds. Each share
 * method fetches ShareApi from CoreApiManager and returns early when it is absent. Otherwise it
 * builds a share URL from the logged-in uid and channel ids, fills a ShareRequest from fallback
 * ShareInfo, picks an image through the same fallback chain and calls showShare. The static
 * methods keep no state between calls.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.share.BaseCopyClickListener;
import com.yy.mobile.share.BasePlatform;
import com.yy.mobile.share.BasePlatformActionListener;
import com.yy.mobile.share.BaseShareContentCustomizeCallback;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.SharePlatform;
import com.yy.mobile.share.ShareRequest;
import com.yy.mobile.ui.basicfunction.ShareUtil;
import com.yy.mobile.ui.basicfunction.ShareInfoHelper;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.ColorClickableSpan;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.share.ShareInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

import java.util.HashMap;
import java.util.Map;

public class MobileLivePreviewShareUtils {
    /**
     * Log tag used by most log calls in the static methods; some calls log with the listener
     * object instead.
     */
    public static final String TAG = "MobileLivePreviewShareUtils";

    private MobileLiveChannelActivity activity;


    /**
     * Extends UnderlineSpan only to reach updateDrawState, where it switches the underline off and
     * forces a fixed yellow text colour, so its range is recoloured without being underlined.
     */
    public static class HighlightSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFDD00"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * App自己的分享者名字显示
     */
    @NonNull
    private static String getDisplayName() {
        // Prefers reserve1, then nickName, then a built-in default string, so a null UserInfo or
        // two empty fields still give a non-null name, as the NonNull annotation promises.
        UserInfo userInfo = ICoreManagerBase.getUserCore().getUserInfo();
        String displayName = userInfo == null ? null : userInfo.reserve1;
        String yyNumber = userInfo == null ? null : userInfo.nickName;
        if(!TextUtils.isEmpty(displayName)) {
            displayName = displayName;
        } else if(!TextUtils.isEmpty(yyNumber)) {
            displayName = userInfo.nickName;
        } else {
            // 默认名称
            displayName = "\u5403\u74dc\u5c0f\u89c6\u9891";
        }
        return displayName;
    }

    /**
     * Codes as the methods below pass them: 0 for success, -1 for error or cancel. onAuthResult
     * comes from the Weibo authorize step, onShareResult from the WeChat share.
     */
    public interface ShareResultCallback {
        void onShareResult(int code);
        void onAuthResult(int code);
    }

    /**
     * 授权后，分享到微博
     */
    static void authorizeAndShareWeibo(final Context context, final long cid, final long sid, final long ssid, final String title, final String photoUrl, final String presenterName, final UserInfo presenterInfo, final ShareResultCallback callback) {
        // Held final so the anonymous listener below can read it. When it is null the method
        // returns before authorizing, and the callback is never called.
        final ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.warn("share", "shareapi is null");
            return;
        }
        shareApi.authorize(context, SharePlatform.Sina_Weibo, new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int action, HashMap<String, Object> res) {
                Logger2.info(TAG, "authShareByWeibo auth onComplete");
                ShareApi api = CoreApiManager.getInstance().getApi(ShareApi.class);
                // Re-checks authorization by the Weibo platform name before sharing.
                // onAuthResult(0) is still sent when this check fails, and it is sent before the
                // silent share reports anything.
                boolean result = api.isAuthorize(context, shareApi.getSinaWeiboName());
                if (result) {
                    // The outcome of this share is only logged and counted there; it never reaches
                    // the callback passed in here.
                    shareByWeiboSilent(context, cid, sid, ssid, title, photoUrl, presenterName, presenterInfo);
                }
                if (callback != null) {
                    callback.onAuthResult(0);
                }
            }

            @Override
            public void onError(BasePlatform platform, int action, Throwable throwable) {
                Logger2.info(this, "context weibo auth onError");
                if (callback != null) {
                    callback.onAuthResult(-1);
                }
            }

            @Override
            public void onCancel(BasePlatform platform, int action) {
                Logger2.info(this, "sina weibo auth onCancel");
                if (callback != null) {
                    callback.onAuthResult(-1);
                }
            }
        });
    }

    static void shareByWeiboSilent(final Context context, final long cid, final long sid, final long ssid, final String title, final String photoUrl, final String presenterName, final UserInfo presenterInfo) {
        final ShareApi api = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (api == null) {
            Logger2.warn("share", "shareapi is null");
            return;
        }
        // The same config id lookup as in shareByWechat; the id travels in the share URL's query
        // parameters.
        final int configId = ShareInfoHelper.getDefaultShareId(2, 1);
        final ShareRequest request = new ShareRequest();
        final Map<String, String> extraParams = new HashMap<>();
        // Weibo uses "4" for the platform URL parameter, while shareByWechat uses "0".
        extraParams.put("platform", "4");
        extraParams.put("config_id", String.valueOf(configId));
        final String shareUrl = ShareUtil.buildShareUrl(LoginUtil.getUid(), cid, sid, ssid, extraParams);
        Logger2.info(TAG, "shareByWeiboSilent. cid=" + cid + " sid=" + sid + " ts=" + ssid + " pid="+ presenterName +" url=" + shareUrl);
        // The title is passed as given, even when empty; unlike shareByWechat, there is no
        // fallback to the live info title here.
        final ShareInfo shareInfo = ShareInfoHelper.createFallbackShareInfo(2, 1, getDisplayName(), title);
        final String shareTextPrefix = shareInfo.weiboTitle;
        final String shareText = shareInfo.content;
        request.title = shareInfo.title;
        // Text is weiboTitle, then content, then a fixed suffix, with empty parts skipped. For
        // example, prefix "A" with empty content gives "A" followed by the suffix.
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(shareTextPrefix)) {
            stringBuilder.append(shareTextPrefix);
        }
        if (!TextUtils.isEmpty(shareText)) {
            stringBuilder.append(shareText);
        }
        stringBuilder.append("@YY\u76f4\u64ad");
        request.text = stringBuilder.toString();
        request.titleUrl = shareUrl;
        request.url = shareUrl;
        request.context = context;
        request.showText = true;
        request.notificationIcon = R.drawable.ic_launcher_yy;
        request.plateform = SharePlatform.Sina_Weibo;
        // shareByWechat does not set this flag, so it is the setting that separates the silent
        // Weibo request from the WeChat one.
        request.silent = true;
        request.imagePath = "";
        // Image fallback chain: an explicit photoUrl wins. Next comes the presenter's avatar, a
        // formatted URL when iconIndex is positive and iconUrl otherwise. With no presenter, the
        // formatted URL uses a fixed index.
        if (!StringUtils.isEmpty(photoUrl)) {
            request.imageUrl = photoUrl;
            Logger2.info(TAG, "photoUrl = " + photoUrl);
        } else if (presenterInfo != null) {
            if (presenterInfo.iconIndex > 0) {
                request.imageUrl = AppConfig.getInstance().getContext().getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, presenterInfo.iconIndex);
            } else {
                request.imageUrl = presenterInfo.iconUrl;
            }
        } else {
            request.imageUrl = AppConfig.getInstance().getContext().getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, 10001);
        }
        // Reached when, for example, the presenter has iconIndex 0 and an empty iconUrl; a bundled
        // bitmap is then decoded and sent as imageData instead.
        if (StringUtils.isEmpty(request.imageUrl)) {
            request.imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.yy_bear_logo);
        }
        Logger2.info(TAG, "shareByWeiboSilent share url:" + shareUrl);
        // Uses the application context, not the caller's context, and passes no content-customize
        // callback.
        api.showShare(context.getApplicationContext(), request, null, new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int action, HashMap<String, Object> res) {
                // Only a completed share records the statistic; error and cancel are just logged.
                Logger2.info(TAG, "shareByWeiboSilent share onComplete");
                //分享到微博统计
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .sendStatistic(LoginUtil.getUid(), "51301", "0014");
            }

            @Override
            public void onError(BasePlatform platform, int action, Throwable throwable) {
                Logger2.info(TAG, "shareByWeiboSilent share error=%s", throwable);
            }

            @Override
            public void onCancel(BasePlatform platform, int action) {
                Logger2.info(TAG, "shareByWeiboSilent cancel share");
            }
        });

    }

    /**
     * 直接分享到微信或朋友圈
     */
    static void shareByWechat(final Context context, final long cid, final long sid, final long ssid, final String title, final String photoUrl, final String presenterName, final UserInfo presenterInfo, final SharePlatform platform, final ShareResultCallback callback) {
        // As in the Weibo path, a missing ShareApi ends the call without invoking the callback.
        final ShareApi api = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (api == null) {
            Logger2.warn("share", "shareapi is null");
            return;
        }
        final int configId = ShareInfoHelper.getDefaultShareId(2, 1);
        final ShareRequest request = new ShareRequest();
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("platform", "0");
        extraParams.put("config_id", String.valueOf(configId));
        final String shareUrl = ShareUtil.buildShareUrl(LoginUtil.getUid(), cid, sid, ssid, extraParams);
        Logger2.info(TAG, "shareByWechat. cid=" + cid + " sid=" + sid + " ts=" + ssid + " pid="+ presenterName +" url=" + shareUrl);
        // When the caller gives no title, the current live info title from IMobileLiveCore is used
        // for the share text.
        String channelTitle = StringUtils.isEmpty(title) ? ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().title : title;
        final ShareInfo shareInfo = ShareInfoHelper.createFallbackShareInfo(2, 1, getDisplayName(), channelTitle);
        final String shareText = shareInfo.content;
        request.title = shareInfo.title;
        request.titleUrl = shareUrl;
        request.url = shareUrl;
        // Content and URL are joined with no separator, for example "watch now" plus the URL gives
        // "watch now" immediately followed by the URL.
        request.text = shareText + shareUrl;
        request.context = context;
        request.showText = true;
        request.notificationIcon = R.drawable.ic_launcher_yy;
        // The caller's platform decides whether this request goes to WeChat friends or to Moments;
        // the customize callback below then tailors fields by platform name.
        request.plateform = platform;
        request.imagePath = "";
        if (!StringUtils.isEmpty(photoUrl)) {
            request.imageUrl = photoUrl;
            Logger2.info(TAG, "photoUrl = " + photoUrl);
        } else if (presenterInfo != null) {
            if (presenterInfo.iconIndex > 0) {
                request.imageUrl = AppConfig.getInstance().getContext().getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, presenterInfo.iconIndex);
            } else {
                request.imageUrl = presenterInfo.iconUrl;
            }
        } else {
            request.imageUrl = AppConfig.getInstance().getContext().getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, 10001);
        }
        if (StringUtils.isEmpty(request.imageUrl)) {
            request.imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.yy_bear_logo);
        }
        // Copy action hands out the bare share URL, not the combined text.
        request.copyClickListener = new BaseCopyClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }

            @Override
            public String makeCopyText() {
                return shareUrl;
            }
        };

        // Adjusts the outgoing params per platform before sending; it returns false on every path.
        api.showShare(context, request, new BaseShareContentCustomizeCallback() {
            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                String platformName = platform.getName();
                Logger2.info(this, "shareByWechat onShare platformName=" + platformName);
                if (platformName != null) {
                    if (platformName.equals(api.getWechatMomentsName())) {
                        // For Moments, the share type is set to 6 and the content text becomes the
                        // title.
                        paramsToShare.setShareType(6);
                        paramsToShare.setTitle(shareText);
                    } else if (platformName.equals(api.getWechatName())) {
                        // For WeChat friends, the title and content stay in separate fields; other
                        // platform names leave the params untouched.
                        paramsToShare.setTitle(request.title);
                        paramsToShare.setText(shareText);
                    }

                }
                return false;
            }
        }, new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int action, HashMap<String, Object> res) {
                Logger2.info(TAG, "shareByWechat share onComplete platform=" + platform);

                // The statistic code is chosen by comparing the platform name with the Moments and
                // WeChat names. onShareResult(0) follows whether or not a name matched.
                if (platform != null && platform.getName() != null) {
                    String platformName = platform.getName();
                    if (platformName.equals(api.getWechatMomentsName())) {
                        //分享到朋友圈统计
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                                .sendStatistic(LoginUtil.getUid(), "51301", "0015");
                    } else if (platformName.equals(api.getWechatName())) {
                        //分享到微信好友统计
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                                .sendStatistic(LoginUtil.getUid(), "51301", "0016");
                    }
                }
                if (callback != null) {
                    callback.onShareResult(0);
                }
            }

            @Override
            public void onError(BasePlatform platform, int action, Throwable throwable) {
                Logger2.info(this, "share onError platform=" + platform + "throwable=" + throwable.toString());
                if (callback != null) {
                    callback.onShareResult(-1);
                }
            }

            @Override
            public void onCancel(BasePlatform platform, int action) {
                Logger2.info(this, "share onCancel platform=" + platform);
                // Cancel is reported with the same -1 as an error, so callers cannot tell them
                // apart by code.
                if (callback != null) {
                    callback.onShareResult(-1);
                }
            }
        });
    }

    /**
     * 构建规则提示的spannableString
     */
    public static SpannableString buildAgreeRulesText(Activity activity) {
        // Reads the rules string resource and decorates one fixed character range of it.
        String agreeRuleStr = activity.getString(com.duowan.mobile.entlive.R.string.mobile_live_agree_observe_rules);
        SpannableString agreeRulesText = new SpannableString(agreeRuleStr);
        // The span gets the colour resource and 0 as constructor arguments, and its click handler
        // has an empty body.
        ColorClickableSpan clickSpan = new ColorClickableSpan(activity.getResources().getColor(com.duowan.mobile.entlive.R.color.social_clickableSpan_bg_color), 0) {
            @Override
            public void onClick(View widget) {
            }
        };
        // Range covers indices 8 to 17. The resource string must be at least 18 characters long,
        // or setSpan throws IndexOutOfBoundsException. All three spans share this range, and the
        // EXCLUSIVE_EXCLUSIVE flag keeps them from spreading to text inserted at either edge.
        agreeRulesText.setSpan(clickSpan, 8, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeRulesText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), 8, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The foreground colour on the line above and HighlightSpan both set the text colour over
        // the same range, and HighlightSpan also removes the underline.
        agreeRulesText.setSpan(new HighlightSpan(), 8, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return agreeRulesText;
    }
}
