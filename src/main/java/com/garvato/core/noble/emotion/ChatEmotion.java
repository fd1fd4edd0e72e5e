package com.garvato.core.noble.emotion;

/**
 * A noble chat emotion from the emotion config: its shortcut text and its pictures.
 */
public class ChatEmotion {
    private String id;
    private String name;
    private String shortcut;
    private String url_png_mob;
    private String url_gif_mob;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public String getUrl_png_mob() {
        return url_png_mob;
    }

    public void setUrl_png_mob(String url_png_mob) {
        this.url_png_mob = url_png_mob;
    }

    public String getUrl_gif_mob() {
        return url_gif_mob;
    }

    public void setUrl_gif_mob(String url_gif_mob) {
        this.url_gif_mob = url_gif_mob;
    }
}
