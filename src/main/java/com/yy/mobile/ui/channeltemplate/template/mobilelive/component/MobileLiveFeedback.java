/*
 * Opens the mobile-live feedback web page and records where it was opened from. It builds a query
 * string of fixed values, the source code, the user id and the auth ticket, then logs the URL
 * without the ticket part. It opens the page in a JS-capable web view through NavigationUtilApi.
 * It then reports a statistic event chosen by the source.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Activity;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.util.log.LogUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.udbauth.UdbAuthHelper;
import com.garvato.core.CoreManager;
import com.garvato.core.CoreServiceLocator;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.statistic.StatisticCore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 移动直播反馈入口。
 */
public class MobileLiveFeedback {

    private static final String TAG = MobileLiveFeedback.class.getSimpleName();

    /**
     * 带参数的来源。
     */
    public static final int FROM_WITH_PARAM = 1;

    /**
     * 无参数的来源。
     */
    public static final int FROM_PLAIN = 2;

    /**
     * With SOURCE retention the annotation is not kept in class files, so at run time from is just
     * an int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MobileLiveFeedbackFrom {
    }

    /**
     * 打开移动直播反馈页面
     *
     * @param activity 当前的{@link Activity}对象。
     * @param from     标识来源，@MobileLiveFeedbackFrom，详情参见上方注解。
     * @param param    只有在<code>from</code>的参数为{@link #FROM_WITH_PARAM}时生效。
     */
    public static void openFeedback(Activity activity, @MobileLiveFeedbackFrom int from, int param) {
        // With no activity, nothing is opened and no event is reported.
        if (activity == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer("https://support.example/app/im.html");
        buffer.append("?");
        buffer.append("ft=app");
        buffer.append("&appid=100");
        buffer.append("&mid=1");
        // The source value goes into fid unchanged, so both 1 and 2 reach the page.
        buffer.append("&fid=" + from);
        buffer.append("&uid=" + CoreManager.getAuthCore().getUserId());
        buffer.append("&ticket=" + UdbAuthHelper.getTicket());

        // the ticket is left out of the log
        LogUtil.debug(TAG, "fb url=" + buffer.substring(0, buffer.indexOf("&ticket=")));
        // The web view gets the full URL, ticket included. Only the log line drops it.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                .toJSSupportedWebView(activity, buffer.toString());

        // FROM_PLAIN reports event 0028 with no property. FROM_WITH_PARAM reports 0029 with param
        // stored as a string under key1; for example, param 7 gives key1 "7". Any other from value
        // opens the page but reports nothing.
        if (from == MobileLiveFeedback.FROM_PLAIN) {  //无参来源
            CoreServiceLocator.getCore(StatisticCore.class)
                    .reportEvent(
                            CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
                            "51301",
                            "0028");// 移动直播反馈入口
        } else {
            if (from == MobileLiveFeedback.FROM_WITH_PARAM) { //有参来源
                Property property = new Property();
                property.putString("key1", String.valueOf(param));// 移动直播反馈入口 参数
                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEventWithProperty(
                                CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
                                "51301",
                                "0029",
                                property);// 移动直播反馈入口 参数
            }
        }
    }

}
