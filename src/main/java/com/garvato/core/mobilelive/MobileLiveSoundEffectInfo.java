package com.garvato.core.mobilelive;

public class MobileLiveSoundEffectInfo {
    public String url;
    public String name;
    public String urlMd5;
    public boolean state;
    public String filePath;
    public boolean isPlaying;
    public int isNew;
}
