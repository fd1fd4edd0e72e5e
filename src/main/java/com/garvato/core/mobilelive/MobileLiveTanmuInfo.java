package com.garvato.core.mobilelive;

public class MobileLiveTanmuInfo {
    public long uid;
    public String content;
    public String nick;
    public String text;
}
