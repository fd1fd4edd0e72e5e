package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;

/**
 * The key some component providers name TreasureHuntTemplate by; a request under it is one for that room.
 */
public final class ChannelKey08 extends TreasureHuntTemplate {
}
