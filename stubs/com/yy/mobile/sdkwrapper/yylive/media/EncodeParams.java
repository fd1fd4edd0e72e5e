// Stand-in for the media SDK's encoder parameters.
package com.yy.mobile.sdkwrapper.yylive.media;

import java.util.HashMap;
import java.util.Map;

public class EncodeParams {

    /** The metadata of one broadcast channel: the SDK's map and the plug-in's byte-keyed extras. */
    public static class ChannelMetaData {
        public Map<Integer, Integer> metaData = new HashMap<>();
        public Map<Byte, Integer> metaParams = new HashMap<>();
        /** The same byte-keyed parameters as metaParams. */
        public Map<Byte, Integer> data = metaParams;

        @Override
        public String toString() {
            return "ChannelMetaData{metaData=" + metaData + ", metaParams=" + metaParams + '}';
        }
    }
}
