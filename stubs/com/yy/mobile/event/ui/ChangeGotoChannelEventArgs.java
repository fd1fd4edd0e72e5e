// Stand-in for the host app's bus event: a jump to a channel has started (true) or been handed on (false).
package com.yy.mobile.event.ui;

public class ChangeGotoChannelEventArgs {

    private final boolean changing;

    public ChangeGotoChannelEventArgs(boolean changing) {
        this.changing = changing;
    }

    @Override
    public String toString() {
        return "ChangeGotoChannelEventArgs(" + changing + ")";
    }
}
