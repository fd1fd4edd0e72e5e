package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.GeneralTemplate;

/**
 * The key some component providers name GeneralTemplate by; a request under it is one for that room.
 */
public final class ChannelKey03 extends GeneralTemplate {
}
