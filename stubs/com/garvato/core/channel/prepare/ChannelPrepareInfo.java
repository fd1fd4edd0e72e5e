// Stand-in for the host framework's channel prepare request.
package com.garvato.core.channel.prepare;

/**
 * The channel about to be joined and how (joinChannelType), handed to the template's prepare step.
 */
public class ChannelPrepareInfo {
    public long topSid;
    public long subSid;
    public int joinChannelType;
}
