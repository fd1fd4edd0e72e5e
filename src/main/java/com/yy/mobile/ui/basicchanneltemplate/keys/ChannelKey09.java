package com.yy.mobile.ui.basicchanneltemplate.keys;

import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;

/**
 * The key some component providers name VoiceRoomTemplate by; a request under it is one for that room.
 */
public final class ChannelKey09 extends VoiceRoomTemplate {
}
