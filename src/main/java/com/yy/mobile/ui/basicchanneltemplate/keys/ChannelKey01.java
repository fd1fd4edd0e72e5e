package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.CraneTemplate;

/**
 * The key some component providers name CraneTemplate by; a request under it is one for that room.
 */
public final class ChannelKey01 extends CraneTemplate {
}
