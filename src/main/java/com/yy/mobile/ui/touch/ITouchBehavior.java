package com.yy.mobile.ui.touch;

/**
 * Marks the room's touch layer among its components.
 */
public interface ITouchBehavior {
}
