package com.garvato.core.media;

import java.util.ArrayList;

/**
 * The transcoding server's answer for a live: the outputs for the live and for co-host mics.
 */
public class MobileLiveTranscodingInfo {
    public String uri;
    public ArrayList<MobileLiveTranscodeInfo> transCodeInfos = new ArrayList<>();
    public ArrayList<MobileLiveTranscodeInfo> transMicInfos = new ArrayList<>();

    public boolean hasTransMicInfos() {
        return transMicInfos != null && !transMicInfos.isEmpty();
    }
}
