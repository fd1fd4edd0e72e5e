package com.yy.mobile.ui.basicfunction;

/**
 * A share module that a room attaches and detaches.
 */
public interface ILinkShareModule {
    void detach();
}
