// Stand-in for the host app's bubble arrow side.
package com.yy.mobile.ui.widget.bubblelayout;

public enum ArrowDirection {
    TOP(1), BOTTOM(2), LEFT(3), RIGHT(4);

    private final int value;

    ArrowDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ArrowDirection fromValue(int value) {
        for (ArrowDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return TOP;
    }
}
