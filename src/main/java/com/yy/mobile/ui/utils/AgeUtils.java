package com.yy.mobile.ui.utils;

import java.util.Calendar;

/**
 * Ages from birthdays written as yyyyMMdd numbers.
 */
public class AgeUtils {

    /** The age in whole years, or "" for a birthday that is not a past yyyyMMdd date. */
    public static String calculateAge(int birthday) {
        int year = birthday / 10000;
        int month = birthday / 100 % 100;
        int day = birthday % 100;
        Calendar now = Calendar.getInstance();
        if (year <= 0 || month < 1 || month > 12 || day < 1 || day > 31 || year > now.get(Calendar.YEAR)) {
            return "";
        }
        int age = now.get(Calendar.YEAR) - year;
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age < 0 ? "" : String.valueOf(age);
    }
}
