package com.garvato.core.config;

/**
 * The two-level key of a server config: the Max group and, per config, its config key.
 */
public class BssCode {

    /** A Max group; LiveBssCode adds the live groups. */
    public interface MaxEnum {
    }

    public enum Max implements MaxEnum {
        entlive,
        mobyy
    }
}
