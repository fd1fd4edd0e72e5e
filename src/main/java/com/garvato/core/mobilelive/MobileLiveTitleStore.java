package com.garvato.core.mobilelive;

public class MobileLiveTitleStore {
    public static String presetTitle;
}
