package com.yy.mobile.liveapi.forbidden;

import java.util.List;

/**
 * An entry of the chat input's side panel: the quick words the user may send.
 */
public class PanelEntry {
    public int id;
    public List<String> words;
}
