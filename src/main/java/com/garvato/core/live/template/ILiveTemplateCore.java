package com.garvato.core.live.template;

import com.garvato.core.IBaseCore;

/**
 * Which of the host's live templates are active; the host sets and removes them.
 */
public interface ILiveTemplateCore extends IBaseCore {

    void setTemplate(int templateId);

    boolean hasTemplate(int templateId);

    void removeTemplate(int templateId);
}
