package com.yy.mobile.ui.redpacket;

/**
 * The kind of red-packet page on screen, which decides whether the next queued packet may replace it:
 * A a packet to grab, B a grab result, C a result list, S a send (set) page.
 */
public enum PageCategory {
    A, B, C, S
}
