/*
 * Single-method check that answers, as a boolean, whether something can be shown.
 */
package com.yy.mobile.liveapi.gift;

public interface GiftCondition {
    boolean canShow();
}
