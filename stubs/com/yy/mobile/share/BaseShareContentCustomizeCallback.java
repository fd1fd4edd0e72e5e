// Stand-in for the host app's share content callback: lets the caller set the content for the chosen platform.
package com.yy.mobile.share;

public interface BaseShareContentCustomizeCallback {

    /** @return whether the content was set */
    boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare);
}
