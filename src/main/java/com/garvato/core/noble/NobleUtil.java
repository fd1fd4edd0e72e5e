package com.garvato.core.noble;

import com.garvato.core.noble.bean.NobleInfoBean;

/**
 * Noble rank names and the comparison of two ranks.
 */
public class NobleUtil {

    public static final int SAME = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;

    private static final String[] NAMES = {"", "国王", "公爵", "侯爵", "伯爵", "子爵", "男爵", "勋爵"};

    /**
     * UP when the new type is higher, DOWN when it is lower, else SAME.
     */
    public static int compareType(int oldType, int newType) {
        if (newType > oldType) {
            return UP;
        }
        return newType < oldType ? DOWN : SAME;
    }

    /**
     * The name of a noble type, or "" for no known type.
     */
    public static String getNobleName(int type) {
        return type > 0 && type < NAMES.length ? NAMES[type] : "";
    }

    /**
     * The name of the rank the user reaches next; with the level appended when withLevel is set and
     * the rank has levels.
     */
    public static String getNextNobleName(NobleInfoBean info, boolean withLevel) {
        if (info == null) {
            return "";
        }
        String name = getNobleName(info.next_type);
        return withLevel && !name.isEmpty() && info.next_level > 0 ? name + info.next_level : name;
    }
}
