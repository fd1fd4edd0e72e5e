// Stand-in for the media SDK's keys of encoder settings and statistics maps.
package com.yy.mobile.sdkwrapper.yylive.media;

public class EncodeKeys {

    /** Base of the plug-in's own key tables. */
    public static class BaseKeys {
    }

    public static class Key {
        public static final int KEY_BITRATE = 1;
        public static final int KEY_FRAME_RATE = 2;
        public static final int KEY_RESOLUTION = 3;
        public static final int KEY_ENCODE_MODE = 4;
        public static final int KEY_LEVEL = 5;
    }

    public static class KeyIds {
        public static final int HW_ENCODER = 10;
    }

    public static class Stream {
        public static final int BIT_RATE = 20;
        public static final int DECODE_BIT_RATE = 21;
        public static final int DECODE_FRAME_RATE = 22;
    }

    public static class StatusKeys {
        public static final int serverIp = 30;
        public static final int serverBytes = 31;
        public static final int downBytes = 32;
    }

    public static class EncodeStatusKeys {
        public static final int serverIp = 40;
    }

    public static class ProducerKeys {
        public static final int srcFps = 50;
        public static final int srcRatio = 51;
        public static final int setFps = 52;
        public static final int setRate = 53;
        public static final int setRatio = 54;
        public static final int outFps = 55;
        public static final int outRate = 56;
        public static final int outRatio = 57;
        public static final int transRate = 58;
    }

    public static class ViewerKeys {
        public static final int outFps = 60;
        public static final int outRate = 61;
        public static final int outResolution = 62;
        public static final int transRate = 63;
    }

    public static class LossKeys {
        public static final int LOSS_TYPE = 70;
    }

    public static class Rtt {
        public static final int KEY = 80;
    }

    public static class ServerRecordType {
        public static final int DEFAULT = 0;
    }
}
