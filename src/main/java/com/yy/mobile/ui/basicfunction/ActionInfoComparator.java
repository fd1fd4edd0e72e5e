package com.yy.mobile.ui.basicfunction;

import java.util.Comparator;

/** Orders slide-menu entries by their place in the menu. */
public class ActionInfoComparator implements Comparator<ActionInfo> {
    @Override
    public int compare(ActionInfo a, ActionInfo b) {
        return a.actionPos < b.actionPos ? -1 : (a.actionPos == b.actionPos ? 0 : 1);
    }
}
