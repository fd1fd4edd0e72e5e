// Stand-in for the host's channel-kind constants.
package com.yy.mobile.ylink.pluginmanager;

/**
 * The kinds of channel the host joins, and the template id of each. The code does not name the template ids
 * of the two mobile-live kinds; this stand-in gives them two of the template codes it lists unused.
 */
public class LinkChannelConstants {
    public enum LinkChannelType {
        BASIC("0"), ENTERTAINMENT("16777217"), MOBILE_LIVE("33554434"), MOBILE_LIVE_HOST("33554487");

        final String templateId;

        LinkChannelType(String templateId) {
            this.templateId = templateId;
        }
    }

    public static String getTemplataIdFromLChannelType(LinkChannelType type) {
        return type.templateId;
    }

    /** A template id of no known kind is a basic channel. */
    public static LinkChannelType getLinkChannelTypeFromTemplateId(String templateId) {
        for (LinkChannelType type : LinkChannelType.values()) {
            if (type.templateId.equals(templateId)) {
                return type;
            }
        }
        return LinkChannelType.BASIC;
    }

    public static int getLinkChannelTypeOrdinalFromTemplateId(String templateId) {
        return getLinkChannelTypeFromTemplateId(templateId).ordinal();
    }
}
