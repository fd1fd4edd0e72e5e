package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;

/**
 * The key some component providers name OnePieceTemplate by; a request under it is one for that room.
 */
public final class ChannelKey05 extends OnePieceTemplate {
}
