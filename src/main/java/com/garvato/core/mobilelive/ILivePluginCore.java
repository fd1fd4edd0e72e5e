package com.garvato.core.mobilelive;

import android.app.Activity;

import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.ylink.ITemplateSelector;
import com.garvato.core.IBaseCore;

/**
 * What the live plug-in offers the rooms: navigation to channels, its sub-plugins and the like
 * lamp pages.
 */
public interface ILivePluginCore extends IBaseCore {

    ITemplateSelector getNavigation();

    void startPlugin(String templateId);

    void preparePlugin(String templateId);

    BasePopupComponent createLampWebFragment();

    void showLikeLampRenew(Activity activity, String type);
}
