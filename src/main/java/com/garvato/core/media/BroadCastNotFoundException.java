package com.garvato.core.media;

/**
 * No broadcast group matches the line or channel asked for.
 */
public class BroadCastNotFoundException extends Exception {
}
