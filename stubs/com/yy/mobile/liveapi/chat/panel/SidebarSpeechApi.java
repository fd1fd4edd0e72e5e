// Stand-in for the host live API library's sidebar speech interface.
package com.yy.mobile.liveapi.chat.panel;

/**
 * Sends a quick sentence (a hot word) into the room's public chat.
 */
public interface SidebarSpeechApi {

    SidebarSpeechApi getSpeechApi();

    void sendSpeech(String sentence);
}
