/*
 * Builds per-account key strings for the moral quality data by prefixing a fixed name with the
 * current login uid and an underscore, so each account on a device gets its own entries.
 */
package com.yy.mobile.ui.chatemotion.data;

import com.yy.mobile.bizmodel.login.LoginUtil;

public class MoralQualityPrefs {
    private static final String KEY_STATE = "moral_quality_state";
    private static final String KEY_STATE_RECORD_DATE = "moral_quality_state_record_date";
    private static final String KEY_NOTICE_LAST_USER_ID = "moral_quality_notice_last_user_id";
    private static final String KEY_NOTICE_LOGIN_CLICKED = "moral_quality_notice_login_clicked";

    public static final String KEY_NOTICE_TOAST_PERIOD = "moral_quality_notice_toast_period";

    public static final String KEY_MONTH_STATE_RECORD = "moral_quality_month_state_record";

    public static final String KEY_FLAG = "moral_quality_flag";

    public static final int STATE_TYPE_1 = 1;
    public static final int STATE_TYPE_2 = 2;
    public static final int STATE_TYPE_3 = 3;

    /**
     * For uid 123 this gives 123_moral_quality_state, and the key changes whenever getUid returns
     * a different uid.
     */
    public static String getMoralQualityStateKey() {
        return LoginUtil.getUid() + "_" + KEY_STATE;
    }

    /**
     * The month number is appended last, so uid 123 and month 5 give
     * 123_moral_quality_month_state_record_5.
     */
    public static String getMonthStateRecordKey(int month){
        return LoginUtil.getUid() + "_" + KEY_MONTH_STATE_RECORD + "_" + month;
    }

    public static String getFlagKey(){
        return LoginUtil.getUid() + "_" + KEY_FLAG;
    }

    public static String getNoticeLastUserIdKey() {
        return LoginUtil.getUid() + "_" + KEY_NOTICE_LAST_USER_ID;
    }
}
