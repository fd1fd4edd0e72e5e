package com.garvato.core.channel.revenue;

import android.graphics.Point;
import com.garvato.core.IBaseCore;
import com.yy.mobile.ui.webview.IWebViewController;
import java.util.Map;

public interface ChannelRevenueCore2 extends IBaseCore {

    void setWebViewController(IWebViewController controller);

    void clearWebViewController();

    Point getActPoint(String url);

    void requestActShow(final long topCid, final long subCid, long topMicId);

    void requestActList(long topCid, long subCid, long topMicId);

    void requestMedal(long topSid, long subSid);

    void requestWebAct(String actUrl, String actName, String actId);

    void closeCompetAct();

    Map<String, String> getMedalInfo();

    void clearRevenueActs();

    Map<String, CompetAct> getRevenueActs();

    String getRevenueActUrl(String actTag);

    void setRevenueActEnabled(boolean enabled);

    CompetAct getCurrentCompetAct();

    void requestTeamCompet(long topSid, long subSid, boolean isLogin);

    void closeTeamCompet();
}
