package com.garvato.core.channel.revenue;

/**
 * Width of the activity web views.
 */
public class ChannelRevenueConstant {
    public static final int DEFAULT_WEBVIEW_WIDTH = 0;
    /** The width the activity page asked for; 0 while none did. */
    public static int webViewWidth = DEFAULT_WEBVIEW_WIDTH;
}
