package com.yy.mobile.ui.basicchanneltemplate;

/**
 * The configuration of one kind of room, named by its business id ("general", "entertainment",
 * "mobilelive", ...).
 */
public class TemplateConfig {

    public String businessId;

    public TemplateConfig(String businessId) {
        this.businessId = businessId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{businessId='" + businessId + "'}";
    }
}
