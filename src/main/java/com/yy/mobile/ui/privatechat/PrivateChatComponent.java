package com.yy.mobile.ui.privatechat;

/**
 * The private chat popup of a room, as the base component builds it.
 */
public class PrivateChatComponent extends AbstractPrivateChatComponent {

    public static PrivateChatComponent newInstance() {
        return new PrivateChatComponent();
    }
}
