package com.yy.mobile.ui.basicchanneltemplate.channelkeys;

import com.yy.mobile.ui.basicchanneltemplate.template.SocialTemplate;

/**
 * The key some component providers name SocialTemplate by; a request under it is one for that room.
 */
public final class ChannelKey07 extends SocialTemplate {
}
