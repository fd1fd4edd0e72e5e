package com.garvato.core.basechannel.multikick;

public class ChannelLinkMultiKickOffCaseInfo {
}
