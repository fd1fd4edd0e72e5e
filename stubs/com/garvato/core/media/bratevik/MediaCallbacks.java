// Stand-in for the host's media callback types of voice messages and recordings.
package com.garvato.core.media.bratevik;

public class MediaCallbacks {

    public interface RecorderCallback {
        void onStart(int err);

        void onStatus(int status, int volume, int duration, String path);

        void onStop(int stopType);
    }

    public interface SpeechMsgCallback {
        void onPlayEnd(String speechMsgId);
    }

    public interface RecordSpeechCallback {
        void onRecordEnd(String path);
    }
}
