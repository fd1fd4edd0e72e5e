package com.garvato.core.mobilelive;

public class MobileLivePrefKeys {
    public static String KEY_FRONT_CAMERA;
    public static String KEY_COVER_TIME;
    public static String KEY_COVER_URL;
}
