/*
 * Holds a changeable minimum and maximum amount for one gift type; ArGiftAmountAdapter keeps one
 * per type and updates it through the setters rather than replacing it.
 */
package com.yy.mobile.ui.gift;

/**
 * 增强现实礼物组合记录类
 */

public class ArGiftAmountRecord {

    private int minAmount;
    private int maxAmount;

    public ArGiftAmountRecord(int minAmount, int maxAmount) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }


}
