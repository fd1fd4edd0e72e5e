package com.garvato.core.mobilelive;

public class MobileLiveMusicInfo {
    public String musicFilePath;
    public String lyricFilePath;
    public boolean isAccompany;
    public String musicName;
    public String singer;
    public String musicId;
    public double size;
    private String id;
    private boolean accompany;
    private int musicLength;

    public String getId() {
        return id;
    }

    public String getMusicFilePath() {
        return musicFilePath;
    }

    public String getMusicName() {
        return musicName;
    }

    public boolean isAccompany() {
        return isAccompany || accompany;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMusicName(String title) {
        this.musicName = title;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setMusicFilePath(String path) {
        this.musicFilePath = path;
    }

    public void setMusicLength(int duration) {
        this.musicLength = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
