/*
 * Chat plugin whose small chat list sits just below the status bar, and whose static factory sets
 * modelType on a new instance after construction.
 */
package com.yy.crane;

import android.widget.RelativeLayout;

import com.yy.mobile.ui.basicvideomodel.BasicChatPluginComponent;
import com.yy.mobile.util.ScreenUtils;

public class CraneChatPluginComponent extends BasicChatPluginComponent {

    public static CraneChatPluginComponent createWithModelType(int modelType) {
        CraneChatPluginComponent component =  new CraneChatPluginComponent();
        component.modelType = modelType;
        return component;
    }

    @Override
    public void setSmallChatListLayoutParams(boolean isFullscreen, int landscapeMode) {
        super.setSmallChatListLayoutParams(isFullscreen, landscapeMode);
        if (chatListLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatListLayout.getLayoutParams();
            // Applied after super, so this top margin overrides whatever the parent set. The cast
            // requires the list's parent to be a RelativeLayout.
            params.topMargin = ScreenUtils.getInstance().getStatusBarHeight();
        }
    }
}
