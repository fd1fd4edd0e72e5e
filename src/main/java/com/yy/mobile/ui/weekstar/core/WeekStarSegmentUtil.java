package com.yy.mobile.ui.weekstar.core;

/**
 * Names a week-star dan grade for the chest texts.
 */
public class WeekStarSegmentUtil {

    /** The grade's number, or "" for a grade below 1. */
    public static String getSegmentName(int danGrade) {
        return danGrade > 0 ? String.valueOf(danGrade) : "";
    }
}
