package com.garvato.core.channel.revenue;

/**
 * The competition page open in the channel.
 */
public class CompetAct {
    public String url;
    public String message;
    public MobileActTagInfo tagInfo;
}
