package com.yy.mobile.ui.basicchanneltemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide table of the room templates by id.
 */
public class TemplateManager {

    private static TemplateManager instance;

    private final Map<Long, Template> templates = new HashMap<>();

    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    /**
     * A template registered again under an id replaces the earlier one.
     */
    public synchronized void registerTemplate(Template template) {
        templates.put((long) template.getTemplateId(), template);
    }

    /**
     * @return null when no template has the id.
     */
    public synchronized Template getTemplate(long templateId) {
        return templates.get(templateId);
    }
}
