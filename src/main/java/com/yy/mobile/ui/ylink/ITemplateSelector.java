package com.yy.mobile.ui.ylink;

import android.content.Context;

import java.util.HashMap;

/**
 * The ways into a live room.
 */
public interface ITemplateSelector {

    /**
     * Opens the loading page for the anchor's current room.
     */
    void gotoChannelPrepareByUid(Context context, long uid, HashMap<String, String> extendInfo);

    /**
     * Opens the loading page for the channel.
     */
    void gotoChannelPrepare(Context context, String sid, String ssid, String from, HashMap<String, String> extendInfo);

    /**
     * Opens the room of the channel with the given template.
     */
    void universalToChannel(Context context, long sid, long ssid, String from, String templateId, HashMap<String, String> extendInfo);

    void universalToChannelWithUid(Context context, long sid, long ssid, long anchorUid, String from, String templateId, HashMap<String, String> extendInfo);

    void universalToChannelWithScreenshot(Context context, long sid, long ssid, long anchorUid, String from, String templateId, String screenShootUrl, int livePushInfoType, HashMap<String, String> extendInfo);
}
