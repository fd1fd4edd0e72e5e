/*
 * Playlist form of BasePlayer2, where itemIds lists item keys in play order. Each key also serves
 * as the item's start time in milliseconds, compared with the polled position. index points at the
 * current item, and is -1 before the first one. advance moves index forward and reports the new
 * item.
 */
package com.garvato.core.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistPlayer extends BasePlayer2 {

    protected Map<Integer, PlayItem> items;
    protected List<Integer> itemIds;
    protected int index;

    @Override
    public PlayItem getPreviousItem() {
        return index > 0 ? items.get(itemIds.get(index - 1)) : null;
    }

    @Override
    public PlayItem getCurrentItem() {
        return index > -1 ? items.get(itemIds.get(index)) : null;
    }

    @Override
    public PlayItem getNextItem() {
        // Only looks ahead; the index is not moved.
        return index + 1 < itemIds.size() ? items.get(itemIds.get(index + 1)) : null;
    }

    @Override
    protected void advance() {
        index++;
        if (listener != null)
            listener.onItemChanged(getCurrentItem());
    }

    @Override
    protected int getNextDelay() {
        // Returns the next item's key as its start time, or -1 when there is none; callers check
        // hasNext first. For example, with keys 1000 and 3500 and index 0, it returns 3500.
        return index + 1 < itemIds.size() ? itemIds.get(index + 1) : -1;
    }

    @Override
    protected boolean hasNext() {
        return index + 1 < itemIds.size();
    }

    @Override
    protected void reset() {
        super.reset();
        if (items == null)
            items = new HashMap<>();
        items.clear();
        if (itemIds == null)
            itemIds = new ArrayList<>();
        itemIds.clear();
        // Starting at -1 makes the first advance land on index 0.
        index = -1;
    }

    @Override
    public void release() {
        super.release();
        if (items != null) {
            items.clear();
            items = null;
        }
        if (itemIds != null) {
            itemIds.clear();
            itemIds = null;
        }
    }
}
