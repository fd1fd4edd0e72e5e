package com.garvato.core.mobilelive;

import com.garvato.core.jsonp.IEntJSONPProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * JSONP request for the anchor's transcode config; its fields are sent as the JSON body, to the
 * uri held in JSONP_URI when it is sent.
 */
public class MobileLiveTranscodingReq implements IEntJSONPProtocol {
    public static String JSONP_URI = "/mobtranscode/getTranscodeResultMob";
    private String uri = JSONP_URI;
    private String yyversion;
    private int width;
    private int height;
    private String scale;
    private int bitrate;
    private long uid;
    private long cid;
    private long subcid;
    private int framerate;
    private boolean ismac;
    private int terminalType;
    private Map<String, String> extendInfo = new HashMap<>();

    @Override
    public String getUri() {
        uri = JSONP_URI;
        return uri;
    }

    public void setYyversion(String yyversion) {
        this.yyversion = yyversion;
    }

    public void setWidth(int videoWidth) {
        this.width = videoWidth;
    }

    public void setHeight(int videoHeight) {
        this.height = videoHeight;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setBitrate(int minBitrate) {
        this.bitrate = minBitrate;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setSubcid(long subcid) {
        this.subcid = subcid;
    }

    public void setFramerate(int keyFrameInterval) {
        this.framerate = keyFrameInterval;
    }

    public void setIsmac(boolean audioOnly) {
        this.ismac = audioOnly;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public void setExtendInfo(String model, int liveScene, int liveSource, String extra) {
        setExtendInfo(model, liveScene, liveSource);
        extendInfo.put("extra", extra);
    }

    public void setExtendInfo(String model, int liveScene, int liveSource) {
        extendInfo.put("model", model);
        extendInfo.put("liveScene", String.valueOf(liveScene));
        extendInfo.put("liveSource", String.valueOf(liveSource));
    }

    @Override
    public String toString() {
        return "MobileLiveTranscodingReq{uri=" + JSONP_URI + ", uid=" + uid + ", cid=" + cid + ", subcid=" + subcid
                + ", " + width + "x" + height + ", scale=" + scale + ", bitrate=" + bitrate + ", extendInfo=" + extendInfo + '}';
    }
}
