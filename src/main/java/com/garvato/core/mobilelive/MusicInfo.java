package com.garvato.core.mobilelive;

public class MusicInfo {
    public int id;
    public String title;
    public String singer;
    public int accompaniment;
    public String fileUrl;
    public int fileSize;
    public String fileMd5;
}
