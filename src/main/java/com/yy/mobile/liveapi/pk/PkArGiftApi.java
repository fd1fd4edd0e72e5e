package com.yy.mobile.liveapi.pk;

import com.garvato.core.IBaseCore;
import com.yy.mediaframework.CameraSurfaceView;
import java.util.Map;

public interface PkArGiftApi extends IBaseCore {

    void requestPkGiftInfo(long topid, long subid, long uid);

    void requestPkGiftInfoWithParams(long topid, long subid, Map<String, String> params);

    String requestMstate(long topid, long subid, long uid);

    OfficialInfoCore getPkInfo();

    PkStatus getCrownInfo();

    boolean isShow();

    PkSummary getLoserGiftInfo();

    void drawPkArGift(CameraSurfaceView surfaceView);

    void sendGlobalGift(int giftId, long uid, int count, int price);

    boolean isPkEnded();

    void setShow(boolean isShow);

    void clearPkArGift(CameraSurfaceView surfaceView);
}
