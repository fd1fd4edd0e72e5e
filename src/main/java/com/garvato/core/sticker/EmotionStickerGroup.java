/*
 * Holds one sticker group: its id, name, two thumbnail strings and a mutable sticker list, which
 * starts empty rather than null.
 */
package com.garvato.core.sticker;

import java.util.ArrayList;
import java.util.List;

public class EmotionStickerGroup {

    public int id;
    public String name;

    public String thumb;
    public String selectedThumb;

    public List<EmotionStickerInfo> stickers = new ArrayList<>();

    /**
     * The text leaves out the stickers list, so printing a group does not walk its entries.
     */
    @Override
    public String toString() {
        return "EmotionStickerGroup{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", thumb='" + thumb + '\'' +
                ", selectedThumb='" + selectedThumb + '\'' +
                '}';
    }
}
