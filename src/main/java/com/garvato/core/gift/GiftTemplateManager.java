package com.garvato.core.gift;

import java.util.HashMap;
import java.util.Map;

/**
 * The gift configs asked for by a template (queryGiftConfigWithXml), kept apart from the global gift config by the
 * template key the reply echoes back.
 */
public class GiftTemplateManager {

    private static final GiftTemplateManager INSTANCE = new GiftTemplateManager();

    private final Map<String, GiftTemplate> templates = new HashMap<String, GiftTemplate>();

    public static GiftTemplateManager getInstance() {
        return INSTANCE;
    }

    public synchronized GiftTemplate getTemplate(String templateKey) {
        GiftTemplate template = templates.get(templateKey);
        if (template == null) {
            template = new GiftTemplate();
            templates.put(templateKey, template);
        }
        return template;
    }

    /** One template's config: loading from the request until its reply, then the config data of the reply. */
    public static class GiftTemplate {
        public boolean loading;
        public String configData;

        public void markLoading() {
            loading = true;
        }

        public void onConfigReceived(String data) {
            configData = data;
            loading = false;
        }
    }
}
