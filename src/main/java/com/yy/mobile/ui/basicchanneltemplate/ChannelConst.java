package com.yy.mobile.ui.basicchanneltemplate;

public class ChannelConst {

    public static class Log {
        public static final String TAG = "ChannelTemplate";

        public static String format(String msg) {
            return "[" + TAG + "] " + msg;
        }
    }
}
