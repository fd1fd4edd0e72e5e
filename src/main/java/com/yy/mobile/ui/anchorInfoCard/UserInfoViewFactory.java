package com.yy.mobile.ui.anchorInfoCard;

import android.content.Context;

import com.yy.mobile.ui.anchorInfoCard.userview.UserInfoView;
import com.yy.mobile.ui.anchorInfoCard.userview.UserInfoView2;
import com.yy.mobile.ui.anchorInfoCard.userview.UserInfoView4Love;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;

/**
 * Builds the header of a user card for the room's template: the social room shows age and place,
 * the others the levels and badges.
 */
public enum UserInfoViewFactory {
    INSTANCE;

    public UserInfoView2 build(Context context) {
        if (TemplateConfigHolder.getInstance().getTemplateConfig() != null
                && "social".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId)) {
            return new UserInfoView4Love(context);
        }
        return new UserInfoView(context);
    }
}
