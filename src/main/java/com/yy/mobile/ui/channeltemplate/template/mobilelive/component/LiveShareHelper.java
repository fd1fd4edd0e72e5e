/*
 * Builds a share request for a live room and passes it to the share API's showShare together with
 * two callbacks. shareToPlatform also asks for personalized share text; the answer arrives later
 * in onShareLanguagePersonalInfo and overwrites the title and text fields. shareLiveSession uses
 * fixed text that includes a live count. For each chosen platform, onShare rewrites the title and
 * text, tags both URLs with platform and config_id, and records a channel code; onComplete then
 * sends statistics keyed by that code, reports success and shows a toast. All of this state lives
 * in instance fields, so shares that overlap on one instance overwrite each other's values.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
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
import com.yy.mobile.ui.mobilelive.ShareComponentConfig;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.share.IShareTextClient;
import com.garvato.core.share.IShareTextConfigurationCore;
import com.garvato.core.share.ShareInfo;
import com.garvato.core.share.ShareLanguagePersonalInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享功能
 */
public class LiveShareHelper {

    /**
     * 微信分享标志
     */
    private final static String shareChannelCodeWX = "01";
    /**
     * QQ分享标志
     */
    private final static String shareChannelCodeQQ = "04";
    /**
     * 微博分享标志
     */
    private final static String shareChannelCodeSina = "00";
    /**
     * 朋友圈分享标志
     */
    private final static String shareChannelCodeWXcircle = "02";
    /**
     * QQ空间分享标志
     */
    private final static String shareChannelCodeZone = "05";
    /** 拷贝链接分享标志 */
    private final static String shareChannelCodeCopy = "06";

    /**
     * Appended to every share and copy URL as config_id. Starts at 0; shareToPlatform sets the
     * default id and the personalized answer can replace it.
     */
    private int configId = 0;
    /**
     * Written by the copy-link text builders and by shareLiveSession's onShare. The onShare in
     * shareToPlatform uses a local of the same name instead.
     */
    private int platformCode = -1;
    private String shareTitle;
    /**
     * Set when a platform or copy link is chosen and read by onComplete. It stays null until the
     * first choice.
     */
    private String shareChannelCode;
    private String shareText;
    /**
     * Starts as the live title in shareToPlatform, is replaced by a non-empty personalized title,
     * and is passed on when personalized share info is built.
     */
    private String defaultShareTitle;
    /**
     * Set by each share call so the later personalized answer builds its display name for the user
     * of the latest share.
     */
    private long userId;


    /**
     * Answers the requestShareLanguage call made in shareToPlatform. Because onShare reads
     * shareText and shareTitle from the fields at click time, an answer that arrives before the
     * user picks a platform changes what gets shared.
     */
    @CoreEvent(coreClientClass = IShareTextClient.class)
    public void onShareLanguagePersonalInfo(ShareLanguagePersonalInfo personalInfo) {
        if (personalInfo == null) {
            Logger2.info(this, "onShareLanguagePersonalInfo personalInfo is null", new Object[0]);
            return;
        }
        // Stored even when no share info can be built, so later URLs carry the returned config id.
        configId = personalInfo.id;
        if (!StringUtils.isEmpty(personalInfo.title)) {
            defaultShareTitle = personalInfo.title;
        }

        ShareInfo shareInfo = ShareInfoHelper.buildPersonalShareInfo(2, 2,
                getUserDisplayName(userId), defaultShareTitle, personalInfo);
        // If no share info comes back, the text and title set by shareToPlatform stay in place.
        if (shareInfo != null) {
            shareText = shareInfo.content;
            shareTitle = shareInfo.title;
        }
        Logger2.info(this, "onShareLanguagePersonalInfo = " + personalInfo, new Object[0]);
    }

    /**
     * 分享到各个平台
     *
     * @param context        上下文
     * @param uid            用户id
     * @param lastLocationId
     * @param topSid
     * @param subSid
     * @param liveTitle
     * @param imageUrl       图片地址
     * @param shareChannel   渠道
     * @param platformType
     */
    public void shareToPlatform(final Context context, final long uid, long lastLocationId,
                                long topSid, long subSid, final String liveTitle, final String imageUrl,
                                final String shareChannel, SharePlatform platformType) {

        // Returns before any field is touched when the share API is not available.
        ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.error("share", "shareapi is null", new Object[0]);
            return;
        }

        userId = uid;
        ShareRequest shareRequest = new ShareRequest();

        final Map<String, String> shareParams = new HashMap<>();
        // The share channel goes into the URL as pid; shareLiveSession sends sharedkey instead.
        shareParams.put("pid", shareChannel);
        final String shareUrl = ShareUtil.buildShareUrl(userId, lastLocationId, topSid, subSid, shareParams);
        Logger2.info(this, "liveshare url = " + shareUrl, new Object[0]);
        final String userName = getUserDisplayName(userId);
        IMobileLiveCore liveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        defaultShareTitle = ((MobileLiveCoreExt) liveCore).getLiveTitle();
        ShareInfo shareInfo;
        // The branches differ only in the first argument to createShareInfo and the fourth to
        // requestShareLanguage: 1 when the shared uid is not the logged-in user, 2 when it is.
        // Both use the same default config id.
        if (LoginUtil.getUid() != userId) {
            configId = ShareInfoHelper.getDefaultShareId(1, 2);
            shareInfo = ShareInfoHelper.createShareInfo(1, 2, userName, liveTitle);
            IShareTextConfigurationCore shareTextConfigurationCore = CoreFactory.getCore(IShareTextConfigurationCore.class);
            // Channel ids come from the current channel info, not from the topSid and subSid
            // parameters. An empty share channel is sent as "-1". The answer is delivered later to
            // onShareLanguagePersonalInfo.
            shareTextConfigurationCore.requestShareLanguage(0, 2, 0, 1,
                    uid, ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                    ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid, StringUtils.isEmpty(shareChannel) ? "-1" : shareChannel);
        } else {
            configId = ShareInfoHelper.getDefaultShareId(1, 2);
            shareInfo = ShareInfoHelper.createShareInfo(2, 2, userName, liveTitle);
            IShareTextConfigurationCore shareTextConfigurationCore = CoreFactory.getCore(IShareTextConfigurationCore.class);
            shareTextConfigurationCore.requestShareLanguage(0, 2, 0, 2,
                    uid, ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                    ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid, StringUtils.isEmpty(shareChannel) ? "-1" : shareChannel);
        }

        // Captured now as a final local. The Weibo text keeps this prefix even if a later
        // personalized answer replaces shareText.
        final String infoTitle = shareInfo.weiboTitle;
        shareText = shareInfo.content;
        shareTitle = shareInfo.title;

        //通用的分享地址和文字设置
        shareRequest.title = shareTitle;
        shareRequest.url = shareUrl;
        shareRequest.text = shareText;
        shareRequest.context = context;
        shareRequest.showText = true;
        shareRequest.notificationIcon = R.drawable.ic_launcher_yy;
        shareRequest.titleUrl = shareUrl;
        shareRequest.plateform = platformType;
        shareRequest.shareTab = ShareRequest.ShareTab.NORMAL;

        // 1 when no platform is preset, else 0; passed with every click and success report.
        final int isFromDialog = platformType == null ? 1 : 0;

        // An empty imageUrl is filled from the user cache; see resolveAvatarUrl.
        shareRequest.imageUrl = resolveAvatarUrl(imageUrl, uid);

        shareRequest.copyClickListener = new BaseCopyClickListener() {
            @Override
            public String makeCopyText() {
                // Copy link always uses platform 5. Example with configId 7: shareUrl +
                // "&platform=5&config_id=7".
                platformCode = 5;
                return shareUrl + "&platform=" + platformCode + "&config_id=" + configId;
            }

            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "leave onClick/sendEventStatistic EVENT_LABEL_MOBILE_LIVE_SHARE_COPY_LINK", new Object[0]);
                }
                shareChannelCode = shareChannelCodeCopy;
                ShareComponentConfig.reportShareClick(shareChannelCode, isFromDialog);
            }
        };

        // Falls back to a bundled bitmap when no avatar URL could be resolved, for example when
        // the cached user has an empty iconUrl.
        if (StringUtils.isEmpty(shareRequest.imageUrl)) {
            shareRequest.imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.yy_bear_logo);
        }

        shareApi.showShare(context, shareRequest, new BaseShareContentCustomizeCallback() {
            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                if (platform != null && platform.getName() != null) {
                    String platformName = platform.getName();
                    Logger2.info(this, "platformName=" + platformName, new Object[0]);
                    // Local to this callback, so a platform name that matches no branch appends
                    // platform=-1 and keeps the previous shareChannelCode.
                    int platformCode = -1;
                    // Moments gets share type 6 and uses the share text as its title.
                    if (platformName.equals(shareApi.getWechatMomentsName())) {// 微信朋友圈 Moments
                        paramsToShare.setShareType(6);
                        paramsToShare.setTitle(shareText);
                        platformCode = 1;
                        shareChannelCode = shareChannelCodeWXcircle;
                    } else if (platformName.equals(shareApi.getSinaWeiboName())) {// 新浪微博 Sina
                        // Weibo gets an empty title and one text made of infoTitle, the share text
                        // and a fixed mention.
                        paramsToShare.setTitle("");
                        paramsToShare.setText(infoTitle + shareText + " @YY直播");
                        platformCode = 4;
                        shareChannelCode = shareChannelCodeSina;
                    } else if ("QZone".equals(platformName)) {// QQ空间 Qzone
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        platformCode = 3;
                        shareChannelCode = shareChannelCodeZone;
                    } else if ("QQ".equals(platformName)) {// QQ
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        platformCode = 2;
                        shareChannelCode = shareChannelCodeQQ;
                    } else if (platformName.equals(shareApi.getWechatName())) { // 微信 choose WeChat Name
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        shareChannelCode = shareChannelCodeWX;
                        platformCode = 0;
                    }
                    // Both URLs get the same suffix. Example for QQ with configId 7: url +
                    // "&platform=2&config_id=7".
                    paramsToShare.setUrl(paramsToShare.getUrl() + "&platform=" + platformCode + "&config_id=" + configId);
                    paramsToShare.setTitleUrl(paramsToShare.getTitleUrl() + "&platform=" + platformCode + "&config_id=" + configId);
                }
                // Runs even when the platform or its name is null, reporting whatever channel code
                // is currently stored.
                ShareComponentConfig.reportShareClick(shareChannelCode, isFromDialog);
                return false;
            }
        }, new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int i, HashMap<String, Object> hashMap) {
                Property property = new Property();
                property.putString("0001", ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().programId);

                // Copy link ("06") matches none of these branches, so a copy share only sends the
                // common event below.
                if (shareChannelCode.equals(shareChannelCodeSina)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0001", property);
                } else if (shareChannelCode.equals(shareChannelCodeWX)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0002", property);
                } else if (shareChannelCode.equals(shareChannelCodeWXcircle)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0003", property);
                } else if (shareChannelCode.equals(shareChannelCodeQQ)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0004", property);
                } else if (shareChannelCode.equals(shareChannelCodeZone)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventWithProperty(LoginUtil.getUid(), "1906", "0005", property);
                }

                // 到YY直播页统计分享触发点
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "50402", "0007");

                // Uses the same isFromDialog value captured when the request was built.
                ShareComponentConfig.reportShareSuccess(shareChannelCode, isFromDialog);

                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(BasePlatform platform, int i, Throwable throwable) {
                // Failures are only logged; no report and no toast.
                Logger2.info(this, "share onError platform=" + platform + "throwable=" + throwable.toString(), new Object[0]);
            }

            @Override
            public void onCancel(BasePlatform platform, int i) {
            }
        });
    }

    /**
     * 分享直播场次到各个平台
     *
     * @param context        上下文
     * @param uid            用户id
     * @param liveCount      直播次数
     * @param lastLocationId
     * @param topSid
     * @param subSid
     * @param imageUrl       图片地址
     * @param shareKey
     * @param platformType
     */
    public void shareLiveSession(final Context context, final long uid, long liveCount,
                                 long lastLocationId, long topSid, long subSid, final String imageUrl,
                                 final String shareKey, SharePlatform platformType) {

        // Same flow as shareToPlatform, but it makes no personalized-text request, so configId
        // keeps its last value (0 if never set).
        ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.error("share", "shareapi is null", new Object[0]);
            return;
        }

        userId = uid;
        ShareRequest shareRequest = new ShareRequest();
        Map<String, String> shareParams = new HashMap<>();
        // The share key goes into the URL as sharedkey.
        shareParams.put("sharedkey", shareKey);
        final String shareUrl = ShareUtil.buildShareUrl(userId, lastLocationId, topSid, subSid, shareParams);

        // Fixed title. For a display name "abc" and liveCount 3 the text reads
        // "这是【abc】的第3次直播，快来看看Ta的战绩。". The name is empty when the user is not cached yet.
        shareTitle = "YY，玩转全民娱乐直播";
        shareText = "这是【" + getUserDisplayName(userId) + "】的第" + liveCount + "次直播，快来看看Ta的战绩。";

        //通用的分享地址和文字设置
        shareRequest.url = shareUrl;
        shareRequest.title = shareTitle;
        shareRequest.text = shareText;
        shareRequest.context = context;
        shareRequest.showText = true;
        shareRequest.notificationIcon = R.drawable.ic_launcher_yy;
        shareRequest.titleUrl = shareUrl;
        shareRequest.plateform = platformType;
        shareRequest.shareTab = ShareRequest.ShareTab.NORMAL;

        final int isFromDialog = platformType == null ? 1 : 0;

        shareRequest.imageUrl = resolveAvatarUrl(imageUrl, uid);

        shareRequest.copyClickListener = new BaseCopyClickListener() {
            @Override
            public String makeCopyText() {
                // Same copy suffix as shareToPlatform, platform 5 with the current configId.
                platformCode = 5;
                return shareUrl + "&platform=" + platformCode + "&config_id=" + configId;
            }

            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "leave onClick/sendEventStatistic EVENT_LABEL_MOBILE_LIVE_SHARE_COPY_LINK", new Object[0]);
                }
                shareChannelCode = shareChannelCodeCopy;
                ShareComponentConfig.reportShareClick(shareChannelCode, isFromDialog);
            }
        };

        if (StringUtils.isEmpty(shareRequest.imageUrl)) {
            shareRequest.imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.yy_bear_logo);
        }

        shareApi.showShare(context, shareRequest, new BaseShareContentCustomizeCallback() {
            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                if (platform != null && platform.getName() != null) {
                    String platformName = platform.getName();
                    Logger2.info(this, "platformName=" + platformName, new Object[0]);
                    // Writes the platformCode field. An unmatched platform name appends that
                    // field's last value rather than -1.
                    if (platformName.equals(shareApi.getWechatMomentsName())) {// 微信朋友圈 Moments
                        paramsToShare.setShareType(6);
                        paramsToShare.setTitle(shareText);
                        platformCode = 1;
                        shareChannelCode = shareChannelCodeWXcircle;
                    } else if (platformName.equals(shareApi.getSinaWeiboName())) {// 新浪微博 Sina
                        // Weibo text is wrapped with a fixed leading tag and a fixed trailing
                        // mention. Unlike shareToPlatform, infoTitle is not used here.
                        paramsToShare.setTitle("");
                        paramsToShare.setText("#YY直播#" + shareText + " @YY直播");
                        platformCode = 4;
                        shareChannelCode = shareChannelCodeSina;
                    } else if ("QZone".equals(platformName)) {// QQ空间 Qzone
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        platformCode = 3;
                        shareChannelCode = shareChannelCodeZone;
                    } else if ("QQ".equals(platformName)) {// QQ
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        platformCode = 2;
                        shareChannelCode = shareChannelCodeQQ;
                    } else if (platformName.equals(shareApi.getWechatName())) { // 微信 choose WeChat Name
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        platformCode = 0;
                        shareChannelCode = shareChannelCodeWX;
                    }
                    paramsToShare.setUrl(paramsToShare.getUrl() + "&platform=" + platformCode + "&config_id=" + configId);
                    paramsToShare.setTitleUrl(paramsToShare.getTitleUrl() + "&platform=" + platformCode + "&config_id=" + configId);
                }
                ShareComponentConfig.reportShareClick(shareChannelCode, isFromDialog);
                return false;
            }
        }, new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int i, HashMap<String, Object> hashMap) {
                Property property = new Property();
                property.putString("0001", ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().programId);

                // Same per-channel statistics as in shareToPlatform; copy link again falls through
                // to the common event only.
                if (shareChannelCode.equals(shareChannelCodeSina)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0001", property);
                } else if (shareChannelCode.equals(shareChannelCodeWX)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0002", property);
                } else if (shareChannelCode.equals(shareChannelCodeWXcircle)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0003", property);
                } else if (shareChannelCode.equals(shareChannelCodeQQ)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "1906", "0004", property);
                } else if (shareChannelCode.equals(shareChannelCodeZone)) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventWithProperty(LoginUtil.getUid(), "1906", "0005", property);
                }

                // 到YY直播页统计分享触发点
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "50402", "0007");

                ShareComponentConfig.reportShareSuccess(shareChannelCode, isFromDialog);

                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(BasePlatform platform, int i, Throwable throwable) {
                Logger2.info(this, "share onError platform=" + platform + "throwable=" + throwable.toString(), new Object[0]);
            }

            @Override
            public void onCancel(BasePlatform platform, int i) {
            }
        });
    }

    /**
     * 获取分享到各个平台显示的Name
     *
     * @param userId
     * @return Name
     */
    private String getUserDisplayName(long userId) {
        // Reads only the user cache. On a miss it asks for the user details and returns "", so
        // text built right away has an empty name.
        IUserCore userCore = ICoreManagerBase.getCore(IUserCore.class);
        UserInfo userInfo = userCore.getCacheUserInfoByUid(userId);
        String displayName = "";
        if (userInfo == null) {
            userCore.requestDetailUserInfo(userId, true);
        } else {
            // A non-empty reserve1 takes priority over the nickname.
            if (!StringUtils.isEmpty(userInfo.reserve1)) {
                displayName = userInfo.reserve1;
            } else if (!StringUtils.isEmpty(userInfo.nickName)) {
                // Nicknames are cut to their first 5 chars, for example "abcdefg" becomes "abcde".
                if (userInfo.nickName.length() > 5) {
                    displayName = userInfo.nickName.substring(0, 5);
                } else {
                    displayName = userInfo.nickName;
                }
            }
        }

        return displayName;
    }

    /**
     * 获取分享图片的头像地址
     *
     * @param iconUrl
     * @param userId
     * @return
     */
    private String resolveAvatarUrl(String iconUrl, long userId) {
        // A non-empty iconUrl passed in is returned unchanged. Otherwise the URL is taken from the
        // cached user.
        if (StringUtils.isEmpty(iconUrl)) {
            IUserCore userCore = ICoreManagerBase.getCore(IUserCore.class);
            UserInfo userInfo = userCore.getCacheUserInfoByUid(userId);
            //直接从缓存取数据
            if (userInfo != null) {
                // A positive iconIndex is formatted into the head-index URL string. Example:
                // iconIndex 3 formats that string with 3. Otherwise the cached iconUrl is used,
                // which may be empty.
                if (userInfo.iconIndex > 0) {
                    iconUrl = AppConfig.getInstance().getAppContext().
                            getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, userInfo.iconIndex);
                } else {
                    iconUrl = userInfo.iconUrl;
                }
            } else {
                // On a cache miss, user details are requested for later calls, and this call
                // formats the head-index URL with the fixed index 10001.
                userCore.requestDetailUserInfo(userId, true);
                iconUrl = AppConfig.getInstance().getAppContext().
                        getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, 10001);
            }
        }
        return iconUrl;
    }
}
