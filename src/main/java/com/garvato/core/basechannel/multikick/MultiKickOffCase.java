/*
 * Contract for one template's reaction to a multi-kick event.
 */
package com.garvato.core.basechannel.multikick;

public interface MultiKickOffCase {
    public void handle(ChannelLinkMultiKickOffCaseInfo channelLinkMultiKickOffCaseInfo);
}
