package com.garvato.core.lrc;

/**
 * The tags of a lyrics file: [ti:], [ar:], [al:] and [by:].
 */
public class LrcInfo {
    public String title;
    public String artist;
    public String album;
    public String by;
}
