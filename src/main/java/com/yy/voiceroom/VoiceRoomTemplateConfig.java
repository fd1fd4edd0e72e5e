package com.yy.voiceroom;

import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;

/**
 * The voice room: no video, the mic picture stands in its place.
 */
public class VoiceRoomTemplateConfig extends ChannelTemplateConfig {

    public VoiceRoomTemplateConfig() {
        super("voiceroom");
    }

    @Override
    public boolean isShowMicImage() {
        return true;
    }
}
