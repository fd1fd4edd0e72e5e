// Stand-in for the host app's share platforms.
package com.yy.mobile.share;

public enum SharePlatform {
    Wechat, WechatMoments, Sina_Weibo
}
