/*
 * Builds the title, summary and Weibo topic of a share card by filling ${anchorName} and
 * ${objectTitle} placeholders in template text. createShareInfo asks the share-info core for a
 * default text keyed by page type and share type. It falls back to the built-in live texts (page
 * type 1) or replay texts (page type 2) when that default is missing, empty or needs a value the
 * caller lacks. The personal builders try caller-supplied custom text first and send any gap to
 * the same default path. Anchor names are shortened by ellipsize before substitution, while object
 * titles go in unchanged.
 */
package com.yy.mobile.ui.basicfunction;

import com.yy.mobile.util.StringUtils;
import com.garvato.core.CoreFactory;
import com.garvato.core.share.IShareInfoCore;
import com.garvato.core.share.ShareInfo;
import com.garvato.core.share.ShareLanguageDefaultInfo;
import com.garvato.core.share.ShareLanguagePersonalInfo;

public class ShareInfoHelper {

    // 超过5个字符时截断并追加省略号
    public static String ellipsize(String name) {
        if (!StringUtils.isNullOrEmpty(name) && name.length() > 5) {
            name = name.substring(0, 5) + "...";
        }
        return name;
    }

    /**
     * Looks up the same default entry createShareInfo uses, with the middle argument fixed at 0,
     * and returns its id, or 0 when the core has no entry for this page and share type.
     */
    public static int getDefaultShareId(int shareType, int pageType) {
        ShareLanguageDefaultInfo shareLanguageDefaultInfo =
                CoreFactory.getCore(IShareInfoCore.class).getDefaultShareInfo(pageType, 0, shareType);
        return shareLanguageDefaultInfo != null ? shareLanguageDefaultInfo.id : 0;
    }

    /**
     * Takes the template pair or the fallback pair as a unit: if any placeholder in either
     * template has a null or empty value, both title and content come from the fallback strings,
     * so a filled title is never paired with a fallback summary. Both templates must be non-null
     * because contains is called on them.
     */
    public static ShareInfo buildShareInfo(
            String anchorName,
            String objectTitle,
            String titleTemplate, // 用于模板替换的标题
            String contentTemplate, // 用于模板替换的摘要
            String fallbackTitle, // 用于兜底的标题
            String fallbackContent) { // 用于兜底的摘要
        ShareInfo shareInfo = new ShareInfo();
        boolean shouldUseFallback = false;

        // 检查是否需要使用兜底文案
        if ((titleTemplate.contains("${anchorName}") && StringUtils.isNullOrEmpty(anchorName)) ||
            (titleTemplate.contains("${objectTitle}") && StringUtils.isNullOrEmpty(objectTitle)) ||
            (contentTemplate.contains("${anchorName}") && StringUtils.isNullOrEmpty(anchorName)) ||
            (contentTemplate.contains("${objectTitle}") && StringUtils.isNullOrEmpty(objectTitle))) {
            shouldUseFallback = true;
        }

        if (shouldUseFallback) {
            shareInfo.title = fallbackTitle;
            shareInfo.content = fallbackContent;
        } else {    // 使用模板替换文案
            shareInfo.title = titleTemplate;
            shareInfo.content = contentTemplate;

            // Each replace runs only for a non-empty value; the check above means an empty value's
            // placeholder appears in neither template here, so no raw placeholder is left behind.
            if (!StringUtils.isNullOrEmpty(objectTitle)) {
                shareInfo.title = shareInfo.title.replace("${objectTitle}", objectTitle);
                shareInfo.content = shareInfo.content.replace("${objectTitle}", objectTitle);
            }

            if (!StringUtils.isNullOrEmpty(anchorName)) {
                String cleanAnchorName = ellipsize(anchorName);
                shareInfo.title = shareInfo.title.replace("${anchorName}", cleanAnchorName);
                shareInfo.content = shareInfo.content.replace("${anchorName}", cleanAnchorName);
            }
        }
        return shareInfo;
    }

    /**
     * Resolution order is the server default with both title and summary, then the default's pText
     * pair, then the built-in texts for the page type. The pText pair is used verbatim, with no
     * placeholder filling.
     */
    public static ShareInfo createShareInfo(int shareType, int pageType, String anchorName, String objectTitle) {
        ShareLanguageDefaultInfo shareLanguageDefaultInfo =
                CoreFactory.getCore(IShareInfoCore.class).getDefaultShareInfo(pageType, 0, shareType);
        // With no default entry at all, page type 1 maps to the live texts, 2 to the replay texts,
        // and any other value gets an empty ShareInfo with no Weibo topic.
        if (null == shareLanguageDefaultInfo) {
            if (pageType == 1) {
                return  createLiveShareInfo(shareType, anchorName, objectTitle);
            } else if (pageType == 2) {
                return createReplayShareInfo(shareType, anchorName, objectTitle);
            }
            return new ShareInfo();
        }

        ShareInfo shareInfo = new ShareInfo();
        // A default missing either its title or its summary is not used, and the pText pair is
        // taken only when both of its halves are present.
        if (StringUtils.isNullOrEmpty(shareLanguageDefaultInfo.shareTitle) ||
                StringUtils.isNullOrEmpty(shareLanguageDefaultInfo.shareSummary)) {
            if (!StringUtils.isNullOrEmpty(shareLanguageDefaultInfo.pTextTitle) &&
                    !StringUtils.isNullOrEmpty(shareLanguageDefaultInfo.pTextSummary)) {
                shareInfo.title = shareLanguageDefaultInfo.pTextTitle;
                shareInfo.content = shareLanguageDefaultInfo.pTextSummary;
            } else {
                // For page types other than 1 and 2 this branch falls through, leaving title and
                // content unset while weiboTitle is still copied below.
                if (pageType == 1) {
                    return  createLiveShareInfo(shareType, anchorName, objectTitle);
                } else if (pageType == 2) {
                    return createReplayShareInfo(shareType, anchorName, objectTitle);
                }
            }
        } else {
            // Same all-or-nothing rule as buildShareInfo: one unfillable placeholder in the server
            // title or summary discards the whole server text in favour of the built-in texts.
            if ((shareLanguageDefaultInfo.shareTitle.contains("${anchorName}") &&
                            StringUtils.isNullOrEmpty(anchorName)) ||
                    (shareLanguageDefaultInfo.shareTitle.contains("${objectTitle}") &&
                            StringUtils.isNullOrEmpty(objectTitle)) ||
                    (shareLanguageDefaultInfo.shareSummary.contains("${anchorName}") &&
                            StringUtils.isNullOrEmpty(anchorName)) ||
                    (shareLanguageDefaultInfo.shareSummary.contains("${objectTitle}") &&
                            StringUtils.isNullOrEmpty(objectTitle))) {
                if (pageType == 1) {
                    return  createLiveShareInfo(shareType, anchorName, objectTitle);
                } else if (pageType == 2) {
                    return createReplayShareInfo(shareType, anchorName, objectTitle);
                }
            } else {
                shareInfo.title = shareLanguageDefaultInfo.shareTitle;
                shareInfo.content = shareLanguageDefaultInfo.shareSummary;
                // Here the anchor name is substituted before the object title, the reverse of the
                // order in buildShareInfo; skipping empty values is possible because the check
                // above rules out their placeholders.
                if (!StringUtils.isNullOrEmpty(anchorName)) {
                    String newAnchorName = ellipsize(anchorName);
                    shareInfo.title = shareInfo.title.replace( "${anchorName}", newAnchorName);
                    shareInfo.content = shareInfo.content.replace("${anchorName}", newAnchorName);
                }
                if (!StringUtils.isNullOrEmpty(objectTitle)) {
                    shareInfo.title = shareInfo.title.replace("${objectTitle}", objectTitle);
                    shareInfo.content = shareInfo.content.replace("${objectTitle}", objectTitle);
                }
            }
        }
        // The topic comes from the server entry, not from the fixed tag that the built-in live and
        // replay builders set.
        shareInfo.weiboTitle = shareLanguageDefaultInfo.weiboTitle;
        return shareInfo;
    }

    /**
     * shareType 1 picks the first text of each pair and any other value the second. Only the
     * type-1 content template uses ${anchorName}, so for other types an empty anchor name never
     * forces the fallback.
     */
    public static ShareInfo createLiveShareInfo(int shareType, String anchorName, String objectTitle) {
        String liveTitleTemplate = shareType == 1 ?
                "【${objectTitle}】正在直播，速来围观哦！" :
                "我在直播【${objectTitle}】速来围观哦！";

        String liveContentTemplate = shareType == 1 ?
                "【${anchorName}】正在YY直播【${objectTitle}】，走上Y路，打开世界的正途！" :
                "我正在YY直播【${objectTitle}】，走上Y路，打开世界的正途！";

        String fallbackTitle = shareType == 1 ?
                "有你来围观，主播美得不要不要哒～" :
                "我在直播，来围观的都好美！";

        String fallbackContent = shareType == 1 ?
                "走上Y路，才是打开世界的正途，速来围观吧！" :
                "走上Y路，才是打开世界的正途。我正在YY直播，速来围观吧！";

        // For example, shareType 1 with objectTitle "" takes the fallback and yields the two fixed
        // fallback strings whatever the anchor name is. The fixed topic is set after this call, so
        // it applies to the fallback result too.
        ShareInfo shareInfo = buildShareInfo(anchorName, objectTitle, liveTitleTemplate,
                liveContentTemplate, fallbackTitle, fallbackContent);

        //微博填充默认话题
        shareInfo.weiboTitle = "#YY直播#";
        return shareInfo;
    }

    /**
     * 兜底分享文案
     */
    public static ShareInfo createFallbackShareInfo(int shareType, int h5Type, String anchorName, String objectTitle) {
        // Passes h5Type as the page type, so this re-runs the whole default lookup in
        // createShareInfo instead of going straight to the built-in live texts.
        return createShareInfo(shareType, h5Type, anchorName, objectTitle);
    }

    /**
     * 创建自定义分享文案
     */
    public static ShareInfo buildPersonalShareInfo(int shareType, int h5Type, String anchorName, String objectTitle, ShareLanguagePersonalInfo shareLanguagePersonalInfo) {
        // Stays null when shareLanguagePersonalInfo is null, and the method then returns null.
        ShareInfo shareInfo = null;
        if (null != shareLanguagePersonalInfo) {
            if (!StringUtils.isNullOrEmpty(shareLanguagePersonalInfo.title)) {
                // A non-empty personal title replaces the caller's object title for every later
                // step, including the placeholder check and the fallback path.
                objectTitle = shareLanguagePersonalInfo.title;
            }
            // Custom text is used only when both its title and its summary are present; otherwise
            // createShareInfo's default resolution takes over, with the possibly replaced object
            // title.
            if (StringUtils.isNullOrEmpty(shareLanguagePersonalInfo.shareTitle) ||
                    StringUtils.isNullOrEmpty(shareLanguagePersonalInfo.shareSummary)) {
                shareInfo = createFallbackShareInfo(shareType, h5Type, anchorName, objectTitle);
            } else {
                if ((shareLanguagePersonalInfo.shareTitle.contains("${anchorName}") &&
                        StringUtils.isNullOrEmpty(anchorName)) ||
                        (shareLanguagePersonalInfo.shareTitle.contains("${objectTitle}") &&
                                StringUtils.isNullOrEmpty(objectTitle)) ||
                        (shareLanguagePersonalInfo.shareSummary.contains("${anchorName}") &&
                                StringUtils.isNullOrEmpty(anchorName)) ||
                        (shareLanguagePersonalInfo.shareSummary.contains("${objectTitle}") &&
                                StringUtils.isNullOrEmpty(objectTitle))) {
                    // 处理兜底的情况
                    shareInfo = createFallbackShareInfo(shareType, h5Type, anchorName, objectTitle);
                } else {
                    shareInfo = new ShareInfo();
                    shareInfo.title = shareLanguagePersonalInfo.shareTitle;
                    shareInfo.content = shareLanguagePersonalInfo.shareSummary;
                    if (!StringUtils.isNullOrEmpty(anchorName)) {
                        final String newAnchorName = ellipsize(anchorName);
                        shareInfo.title = shareInfo.title.replace("${anchorName}", newAnchorName);
                        shareInfo.content = shareInfo.content.replace("${anchorName}", newAnchorName);
                    }
                    if (!StringUtils.isNullOrEmpty(objectTitle)) {
                        shareInfo.title = shareInfo.title.replace("${objectTitle}", objectTitle);
                        shareInfo.content = shareInfo.content.replace("${objectTitle}", objectTitle);
                    }
                    // Custom text brings its own Weibo topic; the fallback paths take theirs from
                    // createShareInfo instead.
                    shareInfo.weiboTitle = shareLanguagePersonalInfo.weiboTitle;
                }
            }
        }
        return shareInfo;
    }

    /**
     * Mirrors createLiveShareInfo with replay texts: every template except the fallbacks uses
     * ${objectTitle}, and only the type-1 content uses ${anchorName}.
     */
    public static ShareInfo createReplayShareInfo(int shareType, String anchorName, String objectTitle) {
        String replayTitleTemplate = shareType == 1
                ? "【${objectTitle}】之前没赶上，现在速速来～"
                : "没想到我在【${objectTitle}】里干出这种事儿！";

        String replayContentTemplate = shareType == 1
                ? "【${anchorName}】的精彩回放【${objectTitle}】，让你笑出苹果肌！"
                : "围观【${objectTitle}】和我一起搞事情，就等你啦～";

        String fallbackTitle = shareType == 1
                ? "这个直播之前没赶上，现在速速来～"
                : "没想到我在这个直播里干出这种事儿！";

        String fallbackContent = shareType == 1
                ? "这个YY直播，让你笑出苹果肌！"
                : "来YY直播和我一起搞事情，就等你啦～";

        ShareInfo shareInfo = buildShareInfo(anchorName, objectTitle, replayTitleTemplate,
                replayContentTemplate, fallbackTitle, fallbackContent);

        //微博填充默认话题
        shareInfo.weiboTitle = "#YY直播#";
        return shareInfo;
    }

    /**
     * 创建兜底直播回放分享文案
     */
    public static ShareInfo createFallbackReplayShareInfo(int shareType, int h5Type, String anchorName, String objectTitle) {
        // Goes through createShareInfo with h5Type as the page type, so the built-in replay texts
        // are reached only for page type 2 when the default is unusable.
        return createShareInfo(shareType, h5Type, anchorName, objectTitle);
    }

    /**
     * 建自定义直播回放分享文数据
     */
    public static ShareInfo buildPersonalReplayShareInfo(int shareType, int h5Type, String anchorName, String objectTitle, ShareLanguagePersonalInfo shareLanguagePersonalInfo) {
        // Unlike buildPersonalShareInfo, this method does not read the personal title field, so
        // objectTitle is used as passed; null personal info again yields null.
        ShareInfo shareInfo = null;
        if (null != shareLanguagePersonalInfo) {
            // 当个人定制数据不为空需要兜底处理
            // 检查是否需要走兜底逻辑
            if (StringUtils.isNullOrEmpty(shareLanguagePersonalInfo.shareTitle) ||
                    StringUtils.isNullOrEmpty(shareLanguagePersonalInfo.shareSummary)) {
                shareInfo = createFallbackReplayShareInfo(shareType, h5Type, anchorName, objectTitle);

            } else {
                if ((shareLanguagePersonalInfo.shareTitle.contains("${anchorName}") &&
                        StringUtils.isNullOrEmpty(anchorName)) ||
                        (shareLanguagePersonalInfo.shareTitle.contains("${objectTitle}") &&
                                StringUtils.isNullOrEmpty(objectTitle)) ||
                        (shareLanguagePersonalInfo.shareSummary.contains("${anchorName}") &&
                                StringUtils.isNullOrEmpty(anchorName)) ||
                        (shareLanguagePersonalInfo.shareSummary.contains("${objectTitle}") &&
                                StringUtils.isNullOrEmpty(objectTitle))) {
                    // 处理兜底的情况
                    shareInfo = createFallbackReplayShareInfo(shareType, h5Type, anchorName, objectTitle);

                } else {
                    // 直接设置标题和摘要
                    shareInfo = new ShareInfo();
                    shareInfo.title = shareLanguagePersonalInfo.shareTitle;
                    shareInfo.content = shareLanguagePersonalInfo.shareSummary;
                    if (!StringUtils.isNullOrEmpty(anchorName)) {
                        final String cleanAnchorName = ellipsize(anchorName);
                        shareInfo.title = shareInfo.title.replace("${anchorName}", cleanAnchorName);
                        shareInfo.content = shareInfo.content.replace("${anchorName}", cleanAnchorName);
                    }
                    if (!StringUtils.isNullOrEmpty(objectTitle)) {
                        shareInfo.title = shareInfo.title.replace("${objectTitle}", objectTitle);
                        shareInfo.content = shareInfo.content.replace("${objectTitle}", objectTitle);
                    }
                    shareInfo.weiboTitle = shareLanguagePersonalInfo.weiboTitle;
                }
            }
        }
        return shareInfo;
    }
}
