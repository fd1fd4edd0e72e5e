package com.yy.live.module.weekstar.model;

import com.garvato.core.channel.ChannelMessage;

/**
 * The public chat notice of a week star activity.
 */
public class WeekStarMessage extends ChannelMessage {
}
