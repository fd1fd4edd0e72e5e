package com.garvato.core.media;

import android.support.v4.util.LongSparseArray;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;

import java.util.LinkedList;

/**
 * This user's mic in the channel and the speakers of a free-mode channel. openMic and
 * closeMic open and close the mic in the media engine and tell whether that took; the speaker
 * list reaches IMediaClient.onQueneMicSpeakerList.
 */
public class MicSpeakerCore extends AbstractBaseCore implements IMicSpeakerCore {
    private final LinkedList<MicSpeaker> speakers = new LinkedList<>();
    private final LongSparseArray<Integer> channelUids = new LongSparseArray<>();

    @Override
    public LinkedList<MicSpeaker> getMicSpeakers() {
        return speakers;
    }

    @Override
    public void resetMicSpeakers() {
        speakers.clear();
        channelUids.clear();
        refreshMicSpeakers();
    }

    @Override
    public boolean openMic() {
        MediaEngine.Instance.get().openMic();
        return MediaEngine.Instance.get().isMicOpen();
    }

    @Override
    public boolean closeMic() {
        MediaEngine.Instance.get().closeMic();
        return !MediaEngine.Instance.get().isMicOpen();
    }

    @Override
    public LongSparseArray<Integer> getChannelUids() {
        return channelUids;
    }

    @Override
    public void clearChannelUids() {
        channelUids.clear();
    }

    @Override
    public void refreshMicSpeakers() {
        notifyClients(IMediaClient.class, "onQueneMicSpeakerList", new LinkedList<>(speakers));
    }
}
