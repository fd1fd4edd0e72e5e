// Stand-in for the host's video quality figures of the watched channel.
package com.garvato.core.pcu;

/**
 * Frame rates and sizes of the first and second stream, and whether a second one is shown and the screen is full ("1").
 */
public class VideoStatisticsData {
    public String rate = "";
    public String rate2 = "";
    public String resolution = "";
    public String resolution2 = "";
    public String second = "0";
    public String fullScreen = "0";
    public long backgroundMs;
}
