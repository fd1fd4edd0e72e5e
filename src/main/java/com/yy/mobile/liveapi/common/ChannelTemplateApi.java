package com.yy.mobile.liveapi.common;

import com.garvato.core.IBaseCore;

/**
 * The template and channel a live room shows.
 */
public interface ChannelTemplateApi extends IBaseCore {

    void setCurrentTemplateId(int templateId);

    long getCurrentTemplateId();
}
