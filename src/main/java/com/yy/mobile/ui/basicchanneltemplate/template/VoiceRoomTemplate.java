package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "voiceroom" room kind.
 */
public class VoiceRoomTemplate implements BusinessModel {
}
