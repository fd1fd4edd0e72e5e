package com.garvato.core.basechannel.multikick;

/**
 * What a multi-device kick handler is given: the kick notice or its error info.
 */
public class ChannelLinkMultiKickOffCaseInfo {
    public Object object;
}
