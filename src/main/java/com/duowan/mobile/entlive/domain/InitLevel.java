/*
 * Five initialization levels whose int values rise by 100, from VERY_HIGHT at 100 to VERY_LOW at
 * 500.
 */
package com.duowan.mobile.entlive.domain;

public enum InitLevel {

    VERY_HIGHT(100),
    HIGHT(200),
    NORMAL(300),
    LOW(400),
    VERY_LOW(500);

    private int value;

    public int getValue() {
        return value;
    }

    InitLevel(int value) {
        this.value = value;
    }
}
