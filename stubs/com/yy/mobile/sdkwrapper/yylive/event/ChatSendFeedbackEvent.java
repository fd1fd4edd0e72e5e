// Stand-in for the channel SDK's ChatSendFeedbackEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the feedback on a sent chat line.
 */
public class ChatSendFeedbackEvent extends SessVoiceRoomEvent {
    public ChatSendFeedbackEvent(int eventType, long seq, long timestamp, long sid, long ssid, int resultCode, SessVoiceRoomEvent.Extras extras) {
        super(eventType, seq, timestamp, sid, ssid, resultCode, extras);
    }
}
