/*
 * Builds a feedback page URL from fixed query fields, the source type, the logged-in uid and the
 * session's web token, and opens it with NavigationUtilApi.toJSSupportedWebView. It then reports a
 * statistics event whose ID depends on the source type: type one also sends its subtype as a
 * property, and other values send no event.
 */
package com.yy.mobile.ui.utils.dialog;

import android.app.Activity;
import android.support.annotation.IntDef;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreFactory;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 打开反馈网页
 */
public class MobileLiveFeedback {
    private static final String TAG = MobileLiveFeedback.class.getSimpleName();
    public static final int FROM_TYPE_ONE = 1;
    public static final int FROM_TYPE_TWO = 2;

    /**
     * A null activity returns at once, before any URL is built or event is sent. fromType goes
     * into the fid parameter; fromSubType is used only for the type-one event.
     */
    public static void openFeedbackPage(Activity activity, @MobileLiveFeedbackFrom int fromType, int fromSubType) {
        if (activity == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("https://support.example/app/im.html");
        sb.append("?");
        sb.append("ft=app");
        sb.append("&appid=100");
        sb.append("&mid=1");
        sb.append("&fid=" + fromType);
        long userId = LoginUtil.getUid();
        sb.append("&uid=" + userId);
        String ticket = LoginSdk.SessionHolder.getInstance().getWebToken();
        sb.append("&ticket=" + ticket);
        if (!Logger2.isDebugDisabled()) {
            // the ticket is left out of the log
            Logger2.debug(TAG, "fb url=" + sb.substring(0, sb.indexOf("&ticket=")), new Object[0]);
        }
        // The API is used without a null check, so NavigationUtilApi must be registered before
        // this runs.
        NavigationUtilApi navigationUtil = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
        navigationUtil.toJSSupportedWebView(activity, sb.toString());
        // hiido 统计
        if (fromType == FROM_TYPE_TWO) {
            IHiidoStatisticCore hiido = CoreFactory.getCore(IHiidoStatisticCore.class);
            hiido.sendEvent(LoginUtil.getUid(), "51301", "0028");
        } else if (fromType == FROM_TYPE_ONE) {
            // hiido 统计
            Property property = new Property();
            property.putString("key1", String.valueOf(fromSubType));
            IHiidoStatisticCore hiido = CoreFactory.getCore(IHiidoStatisticCore.class);
            hiido.sendEventWithProperty(LoginUtil.getUid(), "51301", "0029", property);
        }
    }


    /**
     * Source-only IntDef that lets lint check that callers pass FROM_TYPE_ONE or FROM_TYPE_TWO; at
     * run time any int is still accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FROM_TYPE_ONE,
            FROM_TYPE_TWO})
    public @interface MobileLiveFeedbackFrom {
    }
}
