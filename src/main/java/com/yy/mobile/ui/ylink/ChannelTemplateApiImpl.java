package com.yy.mobile.ui.ylink;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.liveapi.common.ChannelTemplateApi;

/**
 * Keeps the id of the template the live room shows (LiveTemplateActivity sets it when it attaches
 * one); pages opened over the room look their template up in TemplateManager by it.
 */
public class ChannelTemplateApiImpl extends AbstractBaseCore implements ChannelTemplateApi {

    private int currentTemplateId;

    @Override
    public void setCurrentTemplateId(int templateId) {
        currentTemplateId = templateId;
    }

    @Override
    public long getCurrentTemplateId() {
        return currentTemplateId;
    }
}
