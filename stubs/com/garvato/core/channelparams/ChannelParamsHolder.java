// Stand-in for the host SDK's ChannelParamsHolder.
package com.garvato.core.channelparams;

/**
 * Parameters another app passed when it opened a channel here.
 */
public class ChannelParamsHolder {
    private static final ChannelParamsHolder instance = new ChannelParamsHolder();
    public String mainFlag;
    public String uidMark;
    public String gameForm;
    public String eventToken;

    public static ChannelParamsHolder getInstance() {
        return instance;
    }
}
