package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;

/**
 * The key some component providers name MobileLiveTemplate by; a request under it is one for that room.
 */
public final class ChannelKey04 extends MobileLiveTemplate {
}
