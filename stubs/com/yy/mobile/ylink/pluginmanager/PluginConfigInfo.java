// Stand-in for the host's plug-in configuration entries.
package com.yy.mobile.ylink.pluginmanager;

/**
 * Which plug-in (template business id) serves a channel: by template id, by channel, or by a range of channels.
 */
public class PluginConfigInfo {

    public static class BasePluginConfigInfo {
        public String plugin;
    }

    /** The plug-in of a template id. */
    public static class PluginMapConfigInfo extends BasePluginConfigInfo {
        public long tpl;

        public PluginMapConfigInfo(long tpl, String plugin) {
            this.tpl = tpl;
            this.plugin = plugin;
        }
    }

    /** The plug-in of one channel. */
    public static class ChannelPluginConfigInfo extends BasePluginConfigInfo {
        public long sid;
        public long ssid;
    }

    /** The plug-in of a video type. */
    public static class PluginVideoTypeConfigInfo extends BasePluginConfigInfo {
    }

    /** The channels between begin and end. */
    public static class PluginChannelRangeConfigInfo {
        public long begin;
        public long end;

        @Override
        public String toString() {
            return "PluginChannelRangeConfigInfo{begin=" + begin + ", end=" + end + "}";
        }
    }
}
