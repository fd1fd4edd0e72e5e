package com.garvato.core.mobilelive;

public class MusicInfo {
    public int id;
    public String title;
    public String singer;
    public int accompaniment;
    public String fileUrl;
    public int fileSize;
    public String fileMd5;
    public int accompany;
    public String songName;
    public String singerName;
    public String fileName;
}
