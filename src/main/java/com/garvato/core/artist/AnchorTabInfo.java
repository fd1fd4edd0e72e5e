package com.garvato.core.artist;

/**
 * A tab of the anchor's personal page.
 */
public class AnchorTabInfo {
    public int id;
    public String name;
    public int type;
    public String url;

    public AnchorTabInfo(int id, String name, int type, String url) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
    }
}
