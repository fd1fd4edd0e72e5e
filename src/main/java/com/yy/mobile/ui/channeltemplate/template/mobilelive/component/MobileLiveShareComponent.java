/*
 * Builds and launches a share of the current mobile live broadcast, then reports which platform
 * was used and whether the share completed. shareLive fills one shared ShareRequest with title,
 * text, URL and image, and opens the share UI. Before that it also fires two share-text requests.
 * Their replies arrive through the @CoreEvent handlers, which write title, text, imageUrl,
 * objectTitle and configId into that same request, so whichever write lands last decides each
 * value. The constructor registers the instance for those events and release unregisters it. The
 * content callback records the chosen platform and channel codes and appends them to the URLs; the
 * completion listener turns the channel code into a broadcast and a statistic.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.share.BaseCopyClickListener;
import com.yy.mobile.share.BasePlatform;
import com.yy.mobile.share.BasePlatformActionListener;
import com.yy.mobile.share.BaseShareContentCustomizeCallback;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.ShareRequest;
import com.yy.mobile.ui.basicfunction.ShareUtil;
import com.yy.mobile.ui.basicfunction.ShareInfoHelper;
import com.yy.mobile.ui.mobilelive.ShareComponentConfig;
import com.yy.mobile.ui.sharebroadcast.ShareBroadcastCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.share.IShareTextClient;
import com.garvato.core.share.IShareTextConfigurationCore;
import com.garvato.core.share.ShareDescInfo;
import com.garvato.core.share.ShareInfo;
import com.garvato.core.share.ShareLanguagePersonalInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 移动直播分享
 */
public class MobileLiveShareComponent {

    /**
     * Shared by shareLive, both share-text handlers and the share callbacks. shareLive or
     * onShareLanguagePersonalInfo creates it when it is null, and release clears it.
     */
    private ShareRequest shareRequest;
    String anchorName;
    String objectTitle;
    /**
     * Channel code written by the platform callback or the copy-link click and read by onComplete.
     * It keeps its last value between shares, and "00" is also the code the Weibo branch assigns.
     */
    String shareChannel = "00";
    /**
     * An empty value means no recognised platform was picked, and then reportShareToPlatform is
     * skipped.
     */
    String platformName = "";
    UserInfo userInfo;
    /**
     * Filled by shareLive just before it issues the share-text requests that carry it.
     */
    long uid = 0; // 登录用户ID

    /**
     * configId 与 platform 作为 config_id 和 platform 参数拼接在分享的URL上
     */
    public int configId = 0;
    /**
     * Overwritten by the platform callback or makeCopyText, then appended as the platform URL
     * parameter. Until then it is -1.
     */
    public int platform = -1;//分享平台 0:微信好友,1:微信朋友圈,2:QQ好友,3:QQ空间,4:新浪微博,5:复制链接

    public MobileLiveShareComponent() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * Returns "" when logged out, or when no cached login user exists yet. In the second case it
     * starts a detail request whose reply fills userInfo through onRequestDetailUserInfo.
     * Otherwise the order is reserve1, then nickName, then the top mic name cut to 5 characters,
     * e.g. "ABCDEFG" gives "ABCDE".
     */
    private String getNickName() {
        String nickName = "";
        if (LoginUtil.isLogined()) {
            // Also caches userInfo, which shareLive later reads to choose the avatar.
            userInfo = ICoreManagerBase.getUserCore().getCacheLoginUserInfo();
        } else {
            Logger2.info(this, "getNickName isLogout.");
            return nickName;
        }
        if (userInfo == null) {
            long uid = LoginUtil.getUid();
            // This call still returns ""; a later call finds the user once the detail reply has
            // been cached.
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(uid, true);
            return nickName;
        }
        // Read before the userInfo checks, and kept only when both reserve1 and nickName are
        // empty.
        nickName = ICoreManagerBase.getCore(IChannelMicCore.class).getTopMicInfo().topMicName;
        if (!StringUtils.isEmpty(userInfo.reserve1)) {
            nickName = userInfo.reserve1;
        } else if (!StringUtils.isEmpty(userInfo.nickName)) {
            nickName = userInfo.nickName;
        } else if (!StringUtils.isEmpty(nickName)) {
            if (nickName.length() > 5)
                nickName = nickName.substring(0, 5);
        } else {
            nickName = "";
        }
        return nickName;
    }

    /**
     * Accepts only replies for the logged-in uid with non-null info. Unlike getNickName, it cuts
     * nickName to 5 characters but not reserve1. If both are empty, anchorName keeps its previous
     * value.
     */
    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean justUpdatedb, CoreError coreError) {
        if (LoginUtil.getUid() == userId && userInfo != null) {
            this.userInfo = userInfo;
            if (!StringUtils.isEmpty(userInfo.reserve1)) {
                anchorName = userInfo.reserve1;
            } else if (!StringUtils.isEmpty(userInfo.nickName)) {
                if (userInfo.nickName.length() > 5)
                    anchorName = userInfo.nickName.substring(0, 5);
                else
                    anchorName = userInfo.nickName;
            }
        }
    }

    /**
     * Reply to requestShareDescInfo. It expects shareRequest to exist already, since it writes
     * text and imageUrl without creating the request. A non-empty title replaces objectTitle.
     */
    @CoreEvent(coreClientClass = IShareTextClient.class)
    public void onResponeShareInfo(ShareDescInfo shareDescInfo) {
        if (shareDescInfo == null) {
            Logger2.info(this, "onResponeShareInfo shareDescInfo is null");
            return;
        }
        if (!StringUtils.isEmpty(shareDescInfo.title)) {
            objectTitle = shareDescInfo.title;
        }
        anchorName = getNickName();
        // Example: anchor "Ann" and title "Night" give "Ann带你走进Ta的直播【Night】。一起玩吧！". Text is
        // written only when the UI flag allows default text.
        if ((!StringUtils.isEmpty(anchorName) || !StringUtils.isEmpty(shareDescInfo.title))
                && UiUtils.shouldUseDefaultShareText())
            shareRequest.text = anchorName + "带你走进Ta的直播【" + shareDescInfo.title + "】。一起玩吧！";
        // An empty thumb falls back to the avatar URL for index 10001.
        if (!StringUtils.isEmpty(shareDescInfo.thumb)) {
            shareRequest.imageUrl = shareDescInfo.thumb;
        } else
            shareRequest.imageUrl = AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, 10001);
    }

    /**
     * Acts only on shareType 2 with contentType 1, the same pair shareLive passes to
     * ShareInfoHelper. Any other reply only logs.
     */
    @CoreEvent(coreClientClass = IShareTextClient.class)
    public void onShareLanguagePersonalInfo(ShareLanguagePersonalInfo personalInfo) {
        if (personalInfo != null && personalInfo.shareType == 2
                && personalInfo.contentType == 1) {
            if (shareRequest == null) {
                shareRequest = new ShareRequest();
            }
            if (!StringUtils.isEmpty(personalInfo.title)) {
                objectTitle = personalInfo.title;
            }
            // Replaces the configId that shareLive took from ShareInfoHelper.getDefaultShareId(2, 1), so
            // the later write wins.
            configId = personalInfo.id;
            anchorName = getNickName();
            // When personalInfo.title is empty, objectTitle is used instead: the live title from
            // shareLive, or the desc-info title.
            ShareInfo shareInfo = ShareInfoHelper.buildPersonalShareInfo(2, 1, anchorName, StringUtils.isEmpty(personalInfo.title) ? objectTitle : personalInfo.title, personalInfo);
            // A null result leaves the existing title and text unchanged.
            if (shareInfo != null) {
                shareRequest.title = shareInfo.title;
                shareRequest.text = shareInfo.content;
            }
            if (!StringUtils.isEmpty(personalInfo.thumb)) {
                shareRequest.imageUrl = personalInfo.thumb;
            } else
                shareRequest.imageUrl = AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, 10001);
            Logger2.info(this, "onShareLanguagePersonalInfo personalInfo = " + personalInfo +
                    " anthorName = " + anchorName + " mObjectTitle " + objectTitle);
        } else {
            Logger2.info(this, "onShareLanguagePersonalInfo personalInfo is null");
        }
    }

    /**
     * The click statistic is sent first, so it is counted even when the method then returns
     * because the user is logged out or no ShareApi exists.
     */
    public void shareLive(final Activity context, String pid) {
        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0006");
        if (!LoginUtil.isLogined()) {
            Logger2.error("share", "user is logout");
            return;
        }

        final ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.error("share", "shareapi is null");
            return;
        }

        // Reusing an existing request keeps fields that the handlers may already have written.
        if (shareRequest == null) {
            shareRequest = new ShareRequest();
        }
        // May be "" on the first share while the login user's details are still being fetched.
        anchorName = getNickName();
        uid = LoginUtil.getUid();
        objectTitle = ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).getLiveTitle();
        // Both requests use the current channel's top and sub ids. Their replies go to
        // onResponeShareInfo and onShareLanguagePersonalInfo.
        CoreFactory.getCore(IShareTextConfigurationCore.class).requestShareDescInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, uid);
        CoreFactory.getCore(IShareTextConfigurationCore.class).requestShareLanguage(0, 1, 0, 2, uid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, "-1" );
        // pid is passed to buildShareUrl as an extra URL parameter.
        Map<String,String> params = new HashMap<>();
        params.put("pid",pid);
        // The live cid is passed twice, in two argument positions, along with the live start time.
        final String shareUrl = ShareUtil.buildShareUrl(
                LoginUtil.getUid(),
                ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().cid,
                ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().cid,
                ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().liveStartTime,params);
        // Default config id; onShareLanguagePersonalInfo may replace it.
        configId = ShareInfoHelper.getDefaultShareId(2, 1);
        // Built from anchorName and objectTitle as they stand at this moment.
        final ShareInfo shareInfo = ShareInfoHelper.createShareInfo(2, 1, anchorName, objectTitle);
        Logger2.info(this, "share anthorName = " + anchorName + " mObjectTitle = " + objectTitle);
        shareRequest.title = shareInfo.title;
        shareRequest.url = shareUrl;
        shareRequest.text = shareInfo.content;

        shareRequest.context = context;
        shareRequest.showText = true;
        shareRequest.notificationIcon = com.garvato.liveapi.R.drawable.ic_launcher_yy;
        shareRequest.titleUrl = shareUrl;
        shareRequest.imagePath = "";
        // Avatar choice runs in this order: a positive iconIndex gives the indexed URL. Otherwise
        // iconUrl_100_100 is used when it is a valid image URL. Otherwise
        // index 10001 is used. imageUrl here may still hold a value from an earlier share or
        // handler.
        if (userInfo != null) {
            if (userInfo.iconIndex > 0) {
                shareRequest.imageUrl = AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, userInfo.iconIndex);
            } else if (ImageLoader.isValidImageUrl(userInfo.iconUrl_100_100))
                shareRequest.imageUrl = userInfo.iconUrl_100_100;
            else
                shareRequest.imageUrl = AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, 10001);
        } else {
            shareRequest.imageUrl =
                    AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, 10001);
        }

        // A screenshot passed in the launching intent replaces the avatar chosen above.
        String screenShot = "";
        if (context.getIntent().hasExtra("mobile_live_screen_shot")) {
            screenShot = context.getIntent().getStringExtra("mobile_live_screen_shot");
        }
        // 去掉截图地址中的查询参数
        if (screenShot != null && !screenShot.equals("") && screenShot.length() > 0) {
            for (int index = 0; index < screenShot.length(); index++) {
                if (screenShot.substring(index, index + 1).equals("?")) {
                    screenShot = screenShot.substring(0, index);
                    break;
                }
            }
        }
        if (!StringUtils.isEmpty(screenShot)) {
            shareRequest.imageUrl = screenShot;
        }
        // Copy-link path: it sends its own statistic and sets channel "06". No branch of
        // onComplete matches "06".
        shareRequest.copyClickListener = new BaseCopyClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "onClick/sendEventStatistic EVENT_LABEL_MOBILE_LIVE_SHARE_COPY_LINK");
                }
                Property property = new Property();
                property.putString("0001", ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().programId);
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0030");
                shareChannel = "06";
                ShareComponentConfig.reportShareClick(shareChannel, 3);
            }

            // Appends the same parameters that the callback adds for other platforms. For example,
            // url "u?x=1" with configId 7 gives "u?x=1&platform=5&config_id=7".
            public String makeCopyText() {
                platform = 5;
                return shareUrl + "&platform=" + platform + "&config_id=" + configId;
            }
        };

        // A bundled logo bitmap is attached only when no image URL is set.
        if (StringUtils.isEmpty(shareRequest.imageUrl)) {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), com.garvato.liveapi.R.drawable.yy_bear_logo);
            shareRequest.imageData = logo;
        }

        // Maps the picked platform to a share layout, a platform code, a channel code and a
        // statistic. WeChat and Weibo are matched by ShareApi names; QZone and QQ by literal
        // names. An unknown name clears platformName but keeps the previous platform and
        // shareChannel.
        BaseShareContentCustomizeCallback callback = new BaseShareContentCustomizeCallback() {
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                if (platform != null && platform.getName() != null) {
                    String name = platform.getName();
                    platformName = name;
                    Logger2.info(this, "platformName=" + platformName);
                    //微信朋友圈
                    if (name.equals(shareApi.getWechatMomentsName())) {
                        // WeChat Moments gets share type 6, and the share text is put in the
                        // title.
                        paramsToShare.setShareType(6);
                        paramsToShare.setTitle(shareRequest.text);
                        MobileLiveShareComponent.this.platform = 1;
                        shareChannel = "02";
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0027");
                    } else if (name.equals(shareApi.getSinaWeiboName())) {
                        paramsToShare.setTitle("");
                        // Weibo gets an empty title; the body is the weiboTitle from ShareInfo,
                        // the share text and a fixed mention.
                        paramsToShare.setText(shareInfo.weiboTitle + shareRequest.text + " @示例直播");
                        MobileLiveShareComponent.this.platform = 4;
                        shareChannel = "00";
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0025");
                    } else if ("QZone".equals(name)) {
                        paramsToShare.setText(shareRequest.text);
                        paramsToShare.setTitle(shareRequest.title);
                        MobileLiveShareComponent.this.platform = 3;
                        shareChannel = "05";
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0029");
                    } else if ("QQ".equals(name)) {
                        paramsToShare.setText(shareRequest.text);
                        paramsToShare.setTitle(shareRequest.title);
                        MobileLiveShareComponent.this.platform = 2;
                        shareChannel = "04";
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0028");
                    } else if (name.equals(shareApi.getWechatName())) {
                        paramsToShare.setTitle(shareRequest.title);
                        paramsToShare.setText(shareRequest.text);
                        MobileLiveShareComponent.this.platform = 0;
                        shareChannel = "01";
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51302", "0026");
                    } else {
                        platformName = "";
                    }

                    // Runs for any named platform, recognised or not. For example, WeChat with
                    // configId 7 appends "&platform=0&config_id=7" to both URLs.
                    paramsToShare.setUrl(paramsToShare.getUrl() + "&platform=" + MobileLiveShareComponent.this.platform + "&config_id=" + configId);
                    paramsToShare.setTitleUrl(paramsToShare.getTitleUrl() + "&platform=" + MobileLiveShareComponent.this.platform + "&config_id=" + configId);
                }

                // When the request has no image URL, the share uses the index-10001 avatar URL.
                if (!StringUtils.isEmpty(shareRequest.imageUrl)) {
                    paramsToShare.setImageUrl(shareRequest.imageUrl);
                } else
                    paramsToShare.setImageUrl(AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, 10001));
                // The share-click report is sent even when no platform name is given, using
                // whatever shareChannel holds.
                ShareComponentConfig.reportShareClick(shareChannel, 3);
                // Per-platform reporting needs a recognised platform, plus the current live
                // program, anchor and channel ids.
                if (!StringUtils.isEmpty(platformName)) {
                    MobileLiveInfo liveInfo = ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo();
                    String programId = liveInfo.programId;
                    long anchorUid = liveInfo.anchorUid;
                    long topid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                    long subid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                    long loginUid = LoginUtil.getUid();
                    ICoreManagerBase.getCore(IMobileLiveCore.class).reportShareToPlatform(programId, topid, subid, anchorUid, loginUid, platformName);
                }
                return false;
            }
        };
        // onComplete maps channels "00", "01", "02", "04" and "05" to broadcast types "1" to "5"
        // and their statistics. Other channels skip both but still report success. Errors and
        // cancels do nothing.
        shareApi.showShare(context, shareRequest, callback, new BasePlatformActionListener() {
            public void onComplete(BasePlatform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                if (shareChannel.equals("00")) {
                    ICoreManagerBase.getCore(ShareBroadcastCore.class).sendShareBroadcast("1", shareRequest.url);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventStatistic(LoginUtil.getUid(), "51302", "0031");
                } else if (shareChannel.equals("01")) {
                    ICoreManagerBase.getCore(ShareBroadcastCore.class).sendShareBroadcast("2", shareRequest.url);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventStatistic(LoginUtil.getUid(), "51302", "0032");
                } else if (shareChannel.equals("02")) {
                    ICoreManagerBase.getCore(ShareBroadcastCore.class).sendShareBroadcast("3", shareRequest.url);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventStatistic(LoginUtil.getUid(), "51302", "0033");
                } else if (shareChannel.equals("04")) {
                    ICoreManagerBase.getCore(ShareBroadcastCore.class).sendShareBroadcast("4", shareRequest.url);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventStatistic(LoginUtil.getUid(), "51302", "0034");
                } else if (shareChannel.equals("05")) {
                    ICoreManagerBase.getCore(ShareBroadcastCore.class).sendShareBroadcast("5", shareRequest.url);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventStatistic(LoginUtil.getUid(), "51302", "0035");
                }

                ShareComponentConfig.reportShareSuccess(shareChannel, 3);
            }

            public void onError(BasePlatform platform, int i, Throwable throwable) {
            }

            public void onCancel(BasePlatform platform, int i) {
            }
        });
    }

    /**
     * After release, handlers no longer fire; a later shareLive creates a new request.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        shareRequest = null;
    }
}
