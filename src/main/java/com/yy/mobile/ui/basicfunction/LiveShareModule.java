/*
 * Builds and shows the live-room share panel, and reports which platform each share went to. A
 * share request resets the text fields and asks the configuration, share-info and user cores for
 * share text, thumbnail and anchor data. It then builds the share URL and opens the panel through
 * showShareDialog and doShowShare. The replies come back through the @CoreEvent handlers, which
 * overwrite the shared fields (objectTitle, anchorName, shareTitle, shareText, shareTopic,
 * shareThumbUrl, configId) and patch the shareRequest that is already open. When the user picks a
 * platform, the content callback reads those fields to fill the platform parameters, tags the URL
 * with the platform and config id, and records statistics; the action listener then logs the
 * outcome by statCode.
 */
package com.yy.mobile.ui.basicfunction;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.share.BaseCopyClickListener;
import com.yy.mobile.share.BaseCustomerLogo;
import com.yy.mobile.share.BasePlatform;
import com.yy.mobile.share.BasePlatformActionListener;
import com.yy.mobile.share.BaseShareContentCustomizeCallback;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.ShareRequest;
import com.yy.mobile.ui.basicfunction.report.BaseModule;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.sharebroadcast.ShareBroadcastCore;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseActivityApi;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.share.IShareInfoCore;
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
 * 直播间分享面板模块
 */
public class LiveShareModule extends BaseModule implements ILinkShareModule {

    private static final String LOG_TAG = "LinkShareModule";
    public static final int DEFAULT_SHARE_TYPE = 4;
    public static final String CHANNEL_SCREENSHOT_URL = "channel_screenshot_url";

    /**
     * Uid of the current channel's anchor, read when a share is requested; user-info replies only
     * count when their userId equals it, and the share-language handler resolves the anchor name
     * from it.
     */
    public long targetAid;
    public String objectTitle;
    /**
     * Request handed to the share panel; doShowShare rebuilds it, onShareLanguagePersonalInfo
     * patches its title and text in place, and detach drops it.
     */
    public ShareRequest shareRequest;
    /**
     * Bound to the main looper so the delayed keyboard hide after a cancel runs on the UI thread;
     * null after detach.
     */
    private UiHandler uiHandler;
    /**
     * Anchor uid sent as key3 in the share statistics and as the request aid when the viewer is
     * not that anchor.
     */
    public long currentAnchorUid;
    public String anchorName;
    public String shareTitle;
    public String shareText;
    public String shareTopic;
    public String shareThumbUrl;
    /**
     * Id of the share-text configuration in use, appended to the shared and copied URLs as
     * config_id; it stays 0 until a default or personal config sets it.
     */
    public int configId = 0;
    /**
     * Platform tag appended to the URL: 0 for the getWechatName platform, 1 for the moments
     * platform, 2 for "QQ", 3 for "QZone", 4 for the Sina Weibo name and 5 for copy-link; -1 until
     * one is chosen.
     */
    public int platformType = -1;
    // 使用自定义分享文案时为true，此时不再用配置文案覆盖
    private boolean isSharing = false;
    /**
     * Set per platform in onShare ("00" Weibo, "01" the getWechatName platform, "02" moments, "04"
     * QQ, "05" QZone) and to "06" by copy-link; onComplete picks the recorded channel from it.
     */
    private String statCode = "00";// QQ空间为05
    /**
     * Name of the platform last picked; it is emptied when the name matches none of the five
     * handled platforms, and then no share report is saved.
     */
    private String platformName = "";

    private IBasicFunctionCore basicFunctionCore;

    public LiveShareModule(Activity activity) {
        super(activity);
        basicFunctionCore = ICoreManagerBase.getCore(IBasicFunctionCore.class);
        uiHandler = new UiHandler(Looper.getMainLooper());
        // objectTitle has no initializer, so here it is always null and the title is taken from
        // the channel extend info whenever that map exists.
        if (StringUtil.isEmpty(objectTitle) && ICoreManagerBase.getChannelLinkCore().getExtendInfo() != null) {
            objectTitle = ICoreManagerBase.getChannelLinkCore().getExtendInfo().get("home_click_desc");
        }
    }

    @CoreEvent(ITouchComponentClient.class)
    public void onEntroomSlideChange() {
        // Sliding to another room drops the old title and anchor name so the next share doesn't carry them.
        objectTitle = null;
        anchorName = null;
        // Topic goes back to the default prefix that the Weibo branch puts before the share text.
        shareTopic = "#样例短片#";
    }

    @CoreEvent(IBasicFunctionClient.class)
    public void onRequestLiveShare() {
        // Null title and text make showShareDialog take the default-text path.
        onRequestCustomLiveShare(null, null);
    }

    @CoreEvent(IBasicFunctionClient.class)
    public void onRequestCustomLiveShare(String title, String text) {
        // If reading the uid throws, the error is only logged and currentAnchorUid keeps its old
        // value until doShowShare reads it again.
        try {
            currentAnchorUid = ICoreManagerBase.getChannelLinkCore().getCurrentUid();
        } catch (Throwable e) {
            Logger2.error(this, e.getMessage(), e);
        }
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51001", "0010");

        targetAid = ICoreManagerBase.getChannelLinkCore().getCurrentUid();
        shareTopic = "#样例短片#";
        // Text and thumbnail are cleared so values from an earlier room do not reach the new
        // panel; the reply handlers fill them again.
        shareText = null;
        shareThumbUrl = null;
        // Nothing is returned here; the results arrive through onResponeShareInfo and
        // onShareLanguagePersonalInfo.
        CoreFactory.getCore(IShareTextConfigurationCore.class).requestShareDescInfo(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid, targetAid);
        CoreFactory.getCore(IShareTextConfigurationCore.class).requestShareLanguage(0, 1, 0, 1, targetAid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid, "-1");
        ICoreManagerBase.getCore(IShareInfoCore.class).clearShareCache();
        Map<String, String> params = new HashMap<>();
        // The app version name is passed to ShareUtil as an extra URL parameter.
        params.put("version", VersionUtil.getVersionName(AppConfig.getInstance().getContext()));
        String url = ShareUtil.buildShareUrl(targetAid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid, ICoreManagerBase.getCore(IShareInfoCore.class).getShareTimestamp(), params);
        Logger2.info(this, "onRequestLiveShare url = " + url);
        // The reply comes back through onRequestDetailUserInfo, which fills anchorName.
        CoreFactory.getCore(IUserCore.class).requestUserInfo(targetAid, false);

        // The panel opens at once with whatever text is already known; replies that arrive later
        // rewrite the fields that onShare reads.
        showShareDialog(url, title, text);
    }

    @CoreEvent(IUserClient.class)
    public void onRequestDetailUserInfo(final long userId, final UserInfo userInfo, boolean firstGet, CoreError oe) {
        Logger2.info(LOG_TAG,
                "onRequestDetailUserInfo mAid = " + targetAid + " , userId = " + userId + " , streamUid = " + ICoreManagerBase.getMediaCore().getStreamInfo()
                        + " , UserInfo = " + userInfo);
        // Replies for any other user are ignored; reserve1 is stored even when empty, and
        // resolveAnchorName then falls back to a fresh user lookup.
        if (userInfo != null && userId == targetAid) {
            anchorName = userInfo.reserve1;
        }
    }

    @CoreEvent(IShareTextClient.class)
    public void onResponeShareInfo(ShareDescInfo shareDescInfo) {
        if (shareDescInfo == null) {
            Logger2.info(LOG_TAG, "onResponeShareInfo shareDescInfo is null");
            return;
        }
        if (!StringUtils.isEmpty(shareDescInfo.title)) {
            objectTitle = shareDescInfo.title;
        }
        String anthorName = resolveAnchorName(shareDescInfo.uid);
        // shareText changes only in werewolf mode; otherwise this reply affects just objectTitle
        // and the thumbnail. For example, with the anchor name "A" and the title "T", the text
        // becomes A + the fixed phrase around 【T】.
        if (!StringUtils.isEmpty(anthorName) || !StringUtils.isEmpty(shareDescInfo.title)) {
            if (UiUtils.isWerewolfMode()) {
                shareText = anthorName + "带你走进Ta的直播【" + shareDescInfo.title + "】。一起玩吧！";
            }
        }
        // Without a thumb, the image falls back to the formatted string resource, so onShare
        // always has a URL to send.
        if (!StringUtils.isEmpty(shareDescInfo.thumb)) {
            shareThumbUrl = shareDescInfo.thumb;
        } else {
            shareThumbUrl = AppConfig.getInstance().getContext().getString(R.string.str_friend_head_index_url_format, 10001);
        }
    }

    @CoreEvent(IShareTextClient.class)
    public void onShareLanguagePersonalInfo(ShareLanguagePersonalInfo personalInfo) {
        // Only configs with shareType 1 and contentType 1 are accepted, matching the (1, 1) passed
        // to ShareInfoHelper below.
        if (personalInfo == null || personalInfo.shareType != 1
                || personalInfo.contentType != 1) {
            Logger2.info(LOG_TAG, "onShareLanguagePersonalInfo personalInfo is null");
            return;
        }
        // configId is taken even when custom text is in use, so the URL still carries this config
        // id.
        configId = personalInfo.id;
        if (!StringUtils.isEmpty(personalInfo.title)) {
            objectTitle = personalInfo.title;
        }
        String anthorName = resolveAnchorName(targetAid);
        if (UiUtils.isWerewolfMode()) {
            shareText = anthorName + "带你走进Ta的直播【" + personalInfo.shareTitle + "】。一起玩吧！";
            // The open request is patched so the panel shows the new text; if no panel was built
            // yet, only the fields change.
            if (shareRequest != null) {
                shareRequest.text = shareText;
            }
        } else {
            // Custom text from showShareDialog is kept; configured text would otherwise overwrite
            // it.
            if (!isSharing) {
                ShareInfo shareInfo = ShareInfoHelper.buildPersonalShareInfo(
                        1,
                        1,
                        anthorName,
                        objectTitle,
                        personalInfo);

                // If the helper returns null, the previous title, text and topic stay and are
                // copied to the request unchanged.
                if (shareInfo != null) {
                    shareTitle = shareInfo.title;
                    shareText = shareInfo.content;
                    shareTopic = shareInfo.weiboTitle;
                }
                if (shareRequest != null) {
                    shareRequest.title = shareTitle;
                    shareRequest.text = shareText;
                }

                Logger2.info(LOG_TAG, "onShareLanguagePersonalInfo personalInfo = " + personalInfo + " anthorName = " + anthorName + " mObjectTitle "
                        + objectTitle);
            }

        }
        if (!StringUtils.isEmpty(personalInfo.thumb)) {
            shareThumbUrl = personalInfo.thumb;
        } else {
            shareThumbUrl = AppConfig.getInstance().getContext().getString(R.string.str_friend_head_index_url_format, 10001);
        }
        Logger2.info(this, "onShareLanguagePersonalInfo = " + personalInfo);
    }

    /**
     * Returns the anchor name and caches the lookup in anchorName, but only looks up when the
     * cache is empty and the uid is non-zero, preferring reserve1 over nickName. The mic default
     * name is returned without being cached. For example, with anchorName null and uid 0, it
     * returns defaultAnchorName and anchorName stays null.
     */
    private String resolveAnchorName(long anchorUid) {
        if (TextUtils.isEmpty(anchorName) && anchorUid != 0) {
            UserInfo info = ICoreManagerBase.getUserCore().getUserInfo(anchorUid);
            if (info != null) {
                if (!StringUtils.isEmpty(info.reserve1)) {
                    anchorName = info.reserve1;
                } else if (!StringUtils.isEmpty(info.nickName)) {
                    anchorName = info.nickName;
                }
            }
        }
        return StringUtils.isEmpty(anchorName) ? ICoreManagerBase.getCore(IChannelMicCore.class).getMicInfo().defaultAnchorName : anchorName;
    }


    public void shareWithUrl(String url) {
        // Reuses the current fields and sends no new requests, so the text is whatever the last
        // handlers left.
        showShareDialog(url, null, null);
    }

    public void showShareDialog(final String url, String customShareTitle, String customShareText) {
        // Custom text is used only when both parts are non-empty; a title "A" with a null text
        // falls to the default path instead.
        if (!TextUtils.isEmpty(customShareTitle) && !TextUtils.isEmpty(customShareText)) {
            isSharing = true;
            doShowShare(url, customShareTitle, customShareText);
        } else {
            isSharing = false;
            String anthorName = resolveAnchorName(targetAid);
            String title;
            String text;
            if (UiUtils.isWerewolfMode()) {
                title = "玩欢乐狼人杀，看游戏直播";
                text = anthorName + "带你走进Ta的直播。一起玩吧！";
            } else {

                /*把原来相关配置信息构造成ShareInfo*/
                configId = ShareInfoHelper.getDefaultShareId(1, 1);
                ShareInfo shareInfo = ShareInfoHelper.createFallbackShareInfo(
                        1,
                        1,
                        anthorName,
                        objectTitle);
                if (shareInfo != null) {
                    title = shareInfo.title;
                    text = shareInfo.content;
                } else {
                    // Reached only when the helper returns null, so the custom arguments here are
                    // null or only one of them is set.
                    title = customShareTitle;
                    text = customShareText;
                }
                Logger2.info(LOG_TAG, "share anthorName = " + anthorName + " mObjectTitle = ");
            }

            doShowShare(url, title, text);
        }
    }

    private void doShowShare(final String url, String title, String text) {
        // A new request is built each time, so later patches from the handlers land on the panel
        // just opened.
        shareRequest = new ShareRequest();
        shareTitle = title;
        shareText = text;
        shareRequest.title = shareTitle;
        shareRequest.text = shareText;
        shareRequest.url = url;
        // The application context is preferred; the activity is used only when no app context
        // exists.
        shareRequest.context = AppConfig.getInstance().getContext() != null ? AppConfig.getInstance().getContext() : getActivity();
        shareRequest.showText = true;
        shareRequest.titleUrl = url;
        // No local image is set; onShare sets the image URL from shareThumbUrl.
        shareRequest.imagePath = "";

        shareRequest.copyClickListener = createCopyClickListener(url);
        shareRequest.shareTab = ShareRequest.ShareTab.LIVE;

        currentAnchorUid = ICoreManagerBase.getChannelLinkCore().getCurrentUid();
        long uid = LoginUtil.getUid();
        // The channel fields are set unless the logged-in user is the anchor. For example, anchor
        // 100 and viewer 200 set them, and viewer 100 leaves them unset; an anchor uid of 0 always
        // sets them.
        if (currentAnchorUid == 0 || currentAnchorUid != uid) {
            shareRequest.userShareFromChannelRoom = true;
            shareRequest.aid = currentAnchorUid;
            shareRequest.sid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid;
            shareRequest.ssid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
            shareRequest.timestamp = ICoreManagerBase.getCore(IShareInfoCore.class).getShareTimestamp();
        }

        if (!UiUtils.isWerewolfMode()) {
            // A failure while adding the extra logo is only logged, so the panel still opens
            // without it.
            try {
                if (isActivityAlive() && getActivity() != null) {

                    if (shareRequest.context != null) {
                        BaseCustomerLogo customerLogo = new BaseCustomerLogo();
                        customerLogo.logodr = shareRequest.context.getResources().getDrawable(R.drawable.bg_share_panel_airticket);
                        customerLogo.label = "飞机票";
                        customerLogo.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openFlyTicket();
                            }
                        };
                        shareRequest.customerLogos.add(customerLogo);
                    }
                }


            } catch (Throwable t) {
                Logger2.warn(this, "Share panel add custom function failed! throwable = " + t);
            }
        }

        // Runs when a platform is picked and reads the fields at that moment, so replies that
        // arrived after the panel opened are used. It returns false on every path.
        BaseShareContentCustomizeCallback callback = new BaseShareContentCustomizeCallback() {
            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                platformName = platform.getName();
                Logger2.info(this, "platformName=" + platformName);
                ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
                if (shareApi != null && platformName != null) {
                    if (platformName.equals(shareApi.getWechatMomentsName())) {
                        // The rewritten text is stored back into shareText, so it stays for any
                        // later pick in this panel.
                        if (UiUtils.isWerewolfMode() && !StringUtils.isEmpty(shareText)) {
                            shareText = shareText.replace("一起玩吧！",
                                    "玩欢乐狼人杀，看游戏直播。");
                        }
                        paramsToShare.setShareType(6);
                        if (!StringUtils.isEmpty(shareTitle)) {
                            paramsToShare.setTitle(shareText);
                        }
                        platformType = 1;
                        statCode = "02";
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51018", "0003");
                    } else if (platformName.equals(shareApi.getSinaWeiboName())) {
                        if (UiUtils.isWerewolfMode()) {
                            paramsToShare.setText("#欢乐狼人杀#" + shareText);
                        } else {
                            if (!StringUtils.isEmpty(shareTitle)) {
                                paramsToShare.setTitle(shareTitle);
                            }
                            // Non-werewolf Weibo text is the topic, then the share text, then a
                            // fixed mention suffix.
                            paramsToShare.setText(shareTopic + shareText + " @样例短片");
                        }
                        platformType = 4;
                        statCode = "00";
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51018", "0001");
                    } else if ("QZone".equals(platformName)) {
                        if (UiUtils.isWerewolfMode()) {
                            // In werewolf mode, QZone gets the URL inside the text as well.
                            paramsToShare.setText("#欢乐狼人杀#" + shareText + "(" + url + " )");
                        } else {
                            if (!StringUtils.isEmpty(shareTitle)) {
                                paramsToShare.setTitle(shareTitle);
                            }
                            if (!StringUtils.isEmpty(shareText)) {
                                paramsToShare.setText(shareText);
                            }
                        }
                        platformType = 3;
                        statCode = "05";
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51018", "0005");
                    } else if ("QQ".equals(platformName)) {
                        if (!StringUtils.isEmpty(shareTitle)) {
                            paramsToShare.setTitle(shareTitle);
                        }
                        if (!StringUtils.isEmpty(shareText)) {
                            paramsToShare.setText(shareText);
                        }
                        platformType = 2;
                        statCode = "04";
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51018", "0004");
                    } else if (platformName.equals(shareApi.getWechatName())) {
                        paramsToShare.setShareType(4);
                        if (!StringUtils.isEmpty(shareTitle)) {
                            paramsToShare.setTitle(shareTitle);
                        }

                        if (!StringUtils.isEmpty(shareText)) {
                            paramsToShare.setText(shareText);
                        }
                        platformType = 0;
                        statCode = "01";
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51018", "0002");
                    } else {
                        platformName = "";
                    }
                    // Both URLs get the tags. For example, "u?a=1" shared to QZone with configId 7
                    // becomes "u?a=1&platform=3&config_id=7".
                    paramsToShare.setUrl(paramsToShare.getUrl() + "&platform=" + platformType + "&config_id=" + configId);
                    paramsToShare.setTitleUrl(paramsToShare.getTitleUrl() + "&platform=" + platformType + "&config_id=" + configId);
                } else {
                    Logger2.warn("share", "shareapi is null");
                    platformName = "";
                }
                // Same thumbnail fallback as the reply handlers, used when no thumb has arrived.
                if (!StringUtils.isEmpty(shareThumbUrl)) {
                    paramsToShare.setImageUrl(shareThumbUrl);
                } else {
                    paramsToShare.setImageUrl(AppConfig.getInstance().getContext().getString(R.string.str_friend_head_index_url_format, 10001));
                }
                Logger2.info(LOG_TAG, " paramsToShare = " + paramsToShare);
                // Share-start statistics: key1 "4", key2 statCode and key3 the anchor uid;
                // onComplete sends the same keys with "0002".
                Property property = new Property();
                property.putString("key1", "4");
                property.putString("key2", statCode);
                property.putString("key3", currentAnchorUid + "");
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProps(LoginUtil.getUid(),
                        "52101", "0001",
                        property);
                //分享报备
                if (!StringUtils.isEmpty(platformName)) {
                    // Runs only for the five matched platforms, because other names leave
                    // platformName empty.
                    saveShareReportInfo(platformName);
                }
                return false;
            }
        };
        if (!Logger2.isDebug()) {
            Logger2.debug(this, "####share show share");
        }
        // The panel opens only while the activity is alive and ShareApi exists; otherwise nothing
        // is shown, though the request and fields are already set.
        if (isActivityAlive() && getActivity() != null
                && CoreApiManager.getInstance().getApi(ShareApi.class) != null) {
            CoreApiManager.getInstance().getApi(ShareApi.class).showShare(getActivity(), shareRequest, callback, new BasePlatformActionListener() {
                @Override
                public void onComplete(BasePlatform platform, int i, HashMap<String, Object> hashMap) {
                    Logger2.info(LOG_TAG + "->PlatformActionListener", "[onComplete] share onComplete");
                    // Every listener outcome clears isSharing, so the next config reply may
                    // rewrite the text again.
                    isSharing = false;
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51001", "0011");

                    // Maps statCode to a recorded channel: "00"→"1", "01"→"2", "02"→"3", "04"→"4",
                    // "05"→"5"; any other code, such as "06", records none.
                    if (statCode.equals("00")) {
                        ICoreManagerBase.getCore(ShareBroadcastCore.class).recordShareChannel("1", url);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventLog(LoginUtil.getUid(), "51018", "0007");
                    } else if (statCode.equals("01")) {
                        ICoreManagerBase.getCore(ShareBroadcastCore.class).recordShareChannel("2", url);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventLog(LoginUtil.getUid(), "51018", "0008");
                    } else if (statCode.equals("02")) {
                        ICoreManagerBase.getCore(ShareBroadcastCore.class).recordShareChannel("3", url);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventLog(LoginUtil.getUid(), "51018", "0009");
                    } else if (statCode.equals("04")) {
                        ICoreManagerBase.getCore(ShareBroadcastCore.class).recordShareChannel("4", url);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventLog(LoginUtil.getUid(), "51018", "0010");
                    } else if (statCode.equals("05")) {
                        ICoreManagerBase.getCore(ShareBroadcastCore.class).recordShareChannel("5", url);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventLog(LoginUtil.getUid(), "51018", "0011");
                    }
                    Property property = new Property();
                    property.putString("key1", "4");
                    property.putString("key2", statCode);
                    property.putString("key3", currentAnchorUid + "");
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProps(LoginUtil.getUid(),
                            "52101", "0002",
                            property);
                }

                @Override
                public void onError(BasePlatform platform, int i, Throwable throwable) {
                    Logger2.info(LOG_TAG + "->PlatformActionListener", "[onError] share onError platform = " + platform + " i = " + i + " throwable = "
                            + throwable);
                    isSharing = false;

                    // The keyboard is hidden only while the activity is alive.
                    if (isActivityAlive()) {
                        KeyboardUtil.hideKeyboard(getActivity());
                    }
                }

                @Override
                public void onCancel(BasePlatform platform, int i) {
                    Logger2.info(LOG_TAG + "->PlatformActionListener", "[onCancel] share onCancel");
                    isSharing = false;

                    // Hides the keyboard after 100 ms on the main looper; this is skipped once
                    // detach has nulled uiHandler.
                    if (isActivityAlive() && uiHandler != null) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.hideKeyboard(getActivity());
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    public BaseCopyClickListener createCopyClickListener(final String url) {
        // Creates an empty request when none exists; doShowShare builds one before calling this,
        // so there it is already set.
        if (shareRequest == null) {
            shareRequest = new ShareRequest();
        }
         return new BaseCopyClickListener() {
           @Override
           public String makeCopyText() {
               // platformType 5 is set as a side effect of building the copy text. For example,
               // "u?a=1" with configId 3 yields "u?a=1&platform=5&config_id=3".
               platformType = 5;
               return url + "&platform=" + platformType + "&config_id=" + configId;
           }

           @Override
           public void onClick(View v) {
               super.onClick(v);
               if (!Logger2.isDebug()) {
                   Logger2.debug(this, "onClick/sendEventStatistic EVENT_LABEL_MOBILE_LIVE_SHARE_COPY_LINK");
               }
               // "06" stays in statCode until a platform is picked again.
               statCode = "06";
               Property property = new Property();
               property.putString("key1", "4");
               property.putString("key2", statCode);
               ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProps(LoginUtil.getUid(),
                       "52101", "0001",
                       property);
               ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventLog(LoginUtil.getUid(), "51018", "0006");
           }
       };
    }

    /**
     * 分享举报信息
     */
    public void saveShareReportInfo(String platform) {
        Logger2.info(this, "[shareReportSaveInfo] platformName=" + platform);
        String programId = "";
        long anchorUid = 0L;
        // In a live room, the program id and anchor come from the live info; otherwise the anchor
        // is the channel's current uid and programId stays empty.
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isInLiveRoom()) {
            if (ICoreManagerBase.getCore(IMobileLiveCore.class) != null && ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo() != null) {
                MobileLiveInfo info = ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo();
                programId = info.programId;
                anchorUid = info.anchorUid;
            }
        } else {
            anchorUid = ICoreManagerBase.getChannelLinkCore().getCurrentUid();
        }
        // Nothing is saved when no anchor uid is known.
        if (anchorUid != 0) {
            long topSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid;
            long subSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
            long uid = LoginUtil.getUid();

            ICoreManagerBase.getCore(IMobileLiveCore.class).updateLiveShareInfo(programId, topSid, subSid, anchorUid, uid, platform);
        }
    }

    private void openFlyTicket() {
        // The click is reported before the activity and network checks, so it is counted even when
        // nothing opens.
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportClickEvent(LoginUtil.getUid(), "51009", "0007");
        if (!isActivityAlive() || getActivity() == null) {
            return;
        }
        if (!CoreApiManager.getInstance().getApi(BaseFragmentApi.class).isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        // A logged-in user goes to the chat screen with the channel's topASid and subSid;
        // otherwise the slide menu is shown and a login dialog asks them to log in.
        if (LoginUtil.isLogin()) {//已经登录

            if (getActivity() != null) {
                Logger2.info(LOG_TAG, "[flyTicket] nav to MyChatActivity");
                CoreApiManager.getInstance().getApi(BasicFunctionApi.class).toMyChatActivity(
                        getActivity(),
                        true,
                        ICoreManagerBase.getChannelLinkCore().getChannelInfo().topASid,
                        ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid
                );
            }
        } else {
            //未登陆状态
            if (getActivity() != null && basicFunctionCore != null) {
                Logger2.info(LOG_TAG, "[flyTicket] showLoginDialog");
                basicFunctionCore.setSlideMenuVisible(true);
                if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseActivityApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                }
            }
        }
    }

    @Override
    public void detach() {
        // After this, onCancel checks uiHandler and openFlyTicket checks basicFunctionCore before
        // using them, so late callbacks skip their work.
        basicFunctionCore = null;
        if (null != shareRequest) {
            shareRequest.context = null;
            shareRequest = null;
        }
        uiHandler = null;
        super.detach();
    }
}
