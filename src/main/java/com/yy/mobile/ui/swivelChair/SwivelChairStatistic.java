package com.yy.mobile.ui.swivelChair;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.yy.mobile.bizmodel.login.LoginUtil;

/**
 * The swivel-chair page's click statistics.
 */
public class SwivelChairStatistic {
    private static final String EVENT_ID = "swivel_chair";

    public static void reportHelpClick() {
        report("help");
    }

    public static void reportRecordClick() {
        report("record");
    }

    public static void reportHistoryClick() {
        report("history");
    }

    private static void report(String label) {
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), EVENT_ID, label);
    }
}
