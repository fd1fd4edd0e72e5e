package com.garvato.core.noble;

import com.garvato.core.IBaseCore;
import com.yy.mobile.yyprotocol.core.Uint32;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface NobleCore2 extends IBaseCore {

    boolean isRequestPending();

    void setRequestPending(boolean pending);

    void setJoinChannelFrom(int from);

    void queryNobleInfo(Vector<Uint32> uids, long cid, long subCid);

    void sendNobleChat(String content, String nickname, long uid, long sid, long subSid, Map<String, String> extra);

    void sendNobleChatRemain(Map<String, String> extra);

    void onUserLogin(long uid);

    void dismissRedDot();

    boolean isRedDotShown(String clickType);

    void setRedDotClicked(String clickType, boolean clicked);

    NobleInfo getNobleInfo(long uid);

    void addChannelNotify(int notify);

    void requestGrowupCard(long uid);

    void sendGrowupCardReq(long uid);

    void requestActFlastLight(long uid);

    void setActFlastLight(long uid, long flag);

    void updateSysHonour(long uid, String honour, int type);

    void queryNobleInfoByUids(long owneruid, List<Uint32> uids, int groupType);

    void requestMallVipStand();

    void requestSaleCommisionDetail(long uid);
}
