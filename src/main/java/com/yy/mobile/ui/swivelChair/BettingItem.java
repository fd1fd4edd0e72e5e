/*
 * Plain data for one betting button: whether it is selected and the amount that is drawn as
 * digits.
 */
package com.yy.mobile.ui.swivelChair;

public class BettingItem{
    public boolean selected;
    public int amount;
}
