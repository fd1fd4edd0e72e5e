/*
 * Contract for the mic speaker queue and a map from channel uid to Integer, with reset, refresh,
 * clear and mic open/close operations.
 */
package com.garvato.core.media;

import android.support.v4.util.LongSparseArray;

import com.garvato.core.IBaseCore;

import java.util.LinkedList;

public interface IMicSpeakerCore extends IBaseCore {

    LinkedList<MicSpeaker> getMicSpeakers();

    void resetMicSpeakers();

    boolean openMic();

    boolean closeMic();

    LongSparseArray<Integer> getChannelUids();

    void clearChannelUids();

    void refreshMicSpeakers();
}
