package com.garvato.core.anchorlunmaiauth;

/**
 * The rotating-mic auth core under the name its implementation declares.
 */
public interface IAnchorLunMaiAuthCore extends AnchorLunMaiAuthCore2 {
}
