// Stand-in for the host core's advertisement data.
package com.garvato.core.advertisement;

/**
 * An advertisement of the room: its id and the icon shown for it.
 */
public class Advertisement {
    public long id;
    public String adIcon;
}
