/*
 * Carries a list of code rate entries together with the index of the current entry, and toString
 * prints both fields.
 */
package com.garvato.core.media;

import java.util.ArrayList;
import java.util.List;

public class VideoCodeRateMsg {
    /**
     * Starts at 0, so the first entry counts as current until a caller sets another index.
     */
    public int currentCodeRateIndex = 0;

    public List<BroadCastToCodeRateInfo> items = new ArrayList<BroadCastToCodeRateInfo>();

    @Override
    public String toString() {
        return "VideoCodeRateMsg{" +
                "currentCodeRateIndex=" + currentCodeRateIndex +
                ", items=" + items +
                '}';
    }
}
