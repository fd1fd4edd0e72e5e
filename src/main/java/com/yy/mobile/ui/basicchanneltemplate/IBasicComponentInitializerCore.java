package com.yy.mobile.ui.basicchanneltemplate;

import com.garvato.core.IBaseCore;

/**
 * The channel type of the room being shown.
 */
public interface IBasicComponentInitializerCore extends IBaseCore {

    boolean isChannelTypeAvailable();

    String getChannelType();
}
