/*
 * Holds string keys for sign data, bundle entries and a sign-success action. It also holds
 * SignDate, a calendar day read in GMT+8 that parses from and formats to yyyyMMdd. SignDate orders
 * by year, then month, then day.
 */
package com.yy.live.module.heart;

import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.log.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SignConstants {
    public static final String extraKeySignData = "EXTRA_KEY_SIGN_DATA";
    public static final String bundleKeyIsSigned = "bundle_key_is_signed";
    public static final String bundleKeyServerTime = "bundle_key_server_time";
    public static final String bundleKeyClientTime = "bundle_key_client_time";
    public static final String actionDoSignSuccess = "action_do_sign_success";
    public static final String signServerTime = "sign_server_time";
    public static final String signClientTime = "sign_client_time";
    public static final String signIsSigned = "sign_is_signed";
    public static final String signGiftCount = "sign_gift_count";

    /**
     * Raw Comparable: compareTo casts its argument, so passing anything other than a SignDate
     * throws ClassCastException.
     */
    public static class SignDate implements Comparable {
        public static final String datePattern = "yyyyMMdd";
        int year;
        int month;
        int day;

        @Override
        public int compareTo(Object another) {
            return this.compareWith((SignDate)another);
        }

        /**
         * A null string or a parse failure leaves year, month and day at zero, so toDateString
         * then yields "00000".
         */
        public SignDate(String formatString) {
            if (formatString != null) {
                SimpleDateFormat sdf = DateFormats.getDateFormat("yyyyMMdd");

                try {
                    Date date = sdf.parse(formatString);
                    this.updateFromDate(date);
                } catch (ParseException e) {
                    Logger2.error(this, "yyyyMMdd transform error and formatString=" + formatString);
                }

            }
        }

        public SignDate() {
            this.updateFromDate((Date)null);
        }

        public String toDateString() {
            // Month and day are zero-padded to two digits and the year is not, so month 3 and day
            // 5 end in "0305".
            return String.format("%d%02d%02d", this.year, this.month, this.day);
        }

        // Reads year, month and day in GMT+8; a null date means now.
        private void updateFromDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            if (date != null) {
                calendar.setTime(date);
            }

            this.year = calendar.get(1);
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, so
            // adding 1 gives 1 to 12.
            this.month = calendar.get(2) + 1;
            this.day = calendar.get(5);
        }

        public int compareWith(SignDate another) {
            if (another == null) {
                // A null argument counts as later, so this date sorts before null.
                return -1;
            } else if (this.year != another.year) {
                // Only the sign matters; for example, in the same year, month 3 against month 5
                // gives -2, meaning earlier.
                return this.year - another.year;
            } else {
                return this.month != another.month ? this.month - another.month : this.day - another.day;
            }
        }

        /**
         * Negative means before today in GMT+8, zero means today, and positive means a later day.
         */
        public int compareToToday() {
            return this.compareWith(new SignDate());
        }
    }
}
