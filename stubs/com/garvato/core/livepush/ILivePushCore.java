// Stand-in for the host core's live push interface ("a followed anchor is live" notices and their list).
package com.garvato.core.livepush;

import com.garvato.core.IBaseCore;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;

/**
 * The live push list and notices; answers ILivePushClient onQueryLivePushList, onNotify and onAddLiveNoticeData.
 */
public interface ILivePushCore extends IBaseCore {

    void queryLivePushList(long uid, int pageNo, int pageSize);

    void setLivePushPageShowing(boolean showing);

    void setLivePushEnabled(boolean enabled);

    void setCurrentIsLivingPrivate(boolean isLivingPrivate);

    void setCurremtIsLivingPravteMsg(SubscriptionInfo info);
}
