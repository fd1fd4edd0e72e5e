// Stand-in for the host app's share SDK: a share goes to the host's share page (an Intent the host sees) for the
// request's platform, WeChat when it names none; no platform account is signed in here, so authorizing is cancelled.
package com.yy.mobile.share;

import android.content.Context;

import com.yy.mobile.ylink.bridge.HostPages;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

import java.util.HashMap;

public class ShareApi extends BaseApi {

    public static final int ACTION_AUTHORIZE = 1;
    public static final int ACTION_SHARE = 9;

    public String getWechatName() {
        return SharePlatform.Wechat.name();
    }

    public String getWechatMomentsName() {
        return SharePlatform.WechatMoments.name();
    }

    public String getSinaWeiboName() {
        return SharePlatform.Sina_Weibo.name();
    }

    public boolean isAuthorize(Context context, String platformName) {
        return false;
    }

    public void authorize(Context context, SharePlatform platform, BasePlatformActionListener listener) {
        HostPages.open(context, "share_authorize", "platform", platform.name());
        if (listener != null) {
            listener.onCancel(new BasePlatform(platform), ACTION_AUTHORIZE);
        }
    }

    public void showShare(Context context, ShareRequest request, BaseShareContentCustomizeCallback callback,
                          BasePlatformActionListener listener) {
        BasePlatform platform = new BasePlatform(request.plateform != null ? request.plateform : SharePlatform.Wechat);
        BasePlatform.ShareParams params = new BasePlatform.ShareParams();
        params.setTitle(request.title);
        params.setText(request.text);
        params.setUrl(request.url);
        params.setTitleUrl(request.titleUrl);
        params.setImageUrl(request.imageUrl);
        if (callback != null) {
            callback.onShare(platform, params);
        }
        HostPages.open(context, "share", "platform", platform.getName(), "title", params.getTitle(), "text", params.getText(),
                "url", params.getUrl(), "image", params.getImageUrl());
        if (listener != null) {
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
