package com.yy.mobile.ui.basicchanneltemplate.channelkeys;

import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;

/**
 * The key some component providers name EntertainmentTemplate by; a request under it is one for that room.
 */
public final class ChannelKey02 extends EntertainmentTemplate {
}
