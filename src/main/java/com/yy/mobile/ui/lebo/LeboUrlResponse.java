package com.yy.mobile.ui.lebo;

/**
 * Reply of the TV stream address request: code "0" and the HLS address of the channel.
 */
public class LeboUrlResponse {
    public String code;
    public String hls;
}
