// Stand-in for the host live API library's chat input panel interface.
package com.yy.mobile.liveapi.chat.panel;

/**
 * The room's chat input panel as the host drives it.
 */
public interface ChatInputPanelApi {

    void setInputHidden(boolean isLandscapeMode);

    ChatInputPanelApi postChatListLocation();

    void measureUILocation(boolean value);

    void setChatListLayoutParams(String value);
}
