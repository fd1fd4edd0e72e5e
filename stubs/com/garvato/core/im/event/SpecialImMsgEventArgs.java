// Stand-in for the host SDK's SpecialImMsgEventArgs.
package com.garvato.core.im.event;

public class SpecialImMsgEventArgs {
    private String message;
    private long type;

    public String getMessage() {
        return message;
    }

    public long getType() {
        return type;
    }
}
