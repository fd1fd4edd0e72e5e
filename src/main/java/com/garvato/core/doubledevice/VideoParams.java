package com.garvato.core.doubledevice;

public class VideoParams {
    public int screenWidth;
    public int screenHeight;
    public int bitRate;
    public int frameRate;
}
