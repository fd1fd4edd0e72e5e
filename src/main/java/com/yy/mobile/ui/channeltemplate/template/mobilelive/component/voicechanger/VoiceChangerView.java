/*
 * View side of the voice changer: it receives the voice list, the selected index and a click
 * listener for the items.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.voicechanger;

import android.content.Context;

import com.yy.mobile.ui.voicechanger.VoiceInfo;

import java.util.List;

/**
 * 变声view
 */

public interface VoiceChangerView {
    void setVoices(List<VoiceInfo> voiceInfos);

    void setSelectedPosition(int selectedPosition);

    void setListener(VoiceChangerAdapter.ItemClickListener listener);

    Context getContext();
}
