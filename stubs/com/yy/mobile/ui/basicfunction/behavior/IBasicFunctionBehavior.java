// Stand-in for the host app's basic function behavior contract.
package com.yy.mobile.ui.basicfunction.behavior;

/**
 * What the room asks of its basic function component (the leave and screen element buttons).
 */
public interface IBasicFunctionBehavior {
    /** Fades the buttons as a swipe to another channel is pulled. */
    void transformSwipeAlpha(float alpha);
}
