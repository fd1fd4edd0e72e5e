package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.PkTemplate;

/**
 * The key some component providers name PkTemplate by; a request under it is one for that room.
 */
public final class ChannelKey06 extends PkTemplate {
}
