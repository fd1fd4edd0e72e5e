/*
 * Mutable holder for two int values, read and written directly.
 */
package com.yy.mobile.ui.likelamp.ui;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
