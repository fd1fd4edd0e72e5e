// Stand-in for the channel SDK's UserChatCtrlEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the chat limits of the logged-in user.
 */
public class UserChatCtrlEvent {
    private final long topSid;
    private final long subSid;
    private final long uid;
    private final boolean disableText;
    private final boolean disableVoice;
    private final boolean inSpeakableList;
    private final boolean disableAllText;
    private final boolean disableVisitorText;

    public UserChatCtrlEvent(long topSid, long subSid, long uid, boolean disableText, boolean disableVoice, boolean inSpeakableList, boolean disableAllText, boolean disableVisitorText) {
        this.topSid = topSid;
        this.subSid = subSid;
        this.uid = uid;
        this.disableText = disableText;
        this.disableVoice = disableVoice;
        this.inSpeakableList = inSpeakableList;
        this.disableAllText = disableAllText;
        this.disableVisitorText = disableVisitorText;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    public long getUid() {
        return uid;
    }

    public boolean isDisableText() {
        return disableText;
    }

    public boolean isDisableVoice() {
        return disableVoice;
    }

    public boolean isInSpeakableList() {
        return inSpeakableList;
    }

    public boolean isDisableAllText() {
        return disableAllText;
    }

    public boolean isDisableVisitorText() {
        return disableVisitorText;
    }
}
