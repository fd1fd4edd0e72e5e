// Stand-in for the host framework's channel prepare step.
package com.garvato.core.channel.prepare;

/**
 * What a channel template does before its channel is joined.
 */
public interface IChannelLinkPrepare {

    void prepare(ChannelPrepareInfo info);
}
