package com.garvato.core.noble.emotion;

/**
 * How often a noble level may send emotions: the level and the seconds between two sends.
 */
public class SendFrequency {
    private String level;
    private String sec;

    public String getLevel() {
        return level;
    }

    public String getSec() {
        return sec;
    }
}
