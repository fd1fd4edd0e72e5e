package com.garvato.core.redpacket;

/**
 * An ad red packet the anchor may send, from the "adConfig" of the pre red packet reply.
 */
public class AdConfigInfo {
    public int id;
    public String name;
    public boolean enable;
}
