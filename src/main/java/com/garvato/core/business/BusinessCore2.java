package com.garvato.core.business;

import com.garvato.core.IBaseCore;
import java.util.HashMap;
import java.util.List;

public interface BusinessCore2 extends IBaseCore {

    void requestTypeList();

    void requestStorageGoodsList(long anchorUid, int pageNo, int pageSize, String searchName, String orderBy, String order, long rootCid);

    void requestHistoryGoodsList(long anchorUid, int pageNo, int pageSize);

    void requestGoodsOperation(long anchorUid, List<String> itemIds, int operate);

    void requestNewGoodsOperation(long anchorUid, List<BusinessSimpleGoodsInfo> goods, int operate);

    void requestPopupDialogSwitch(long anchorUid);

    void requestShelves(long anchorUid, int queryFlag);

    List<BusinessTypeInfo> getTypeList();

    void requestBusinessPermission(long anchorUid, boolean viewer, long... sids);

    void requestSubscribeGoods(long anchorUid, long topchid, long subchid, int mallType, String itemId, int operate);

    void requestGoodsLiveRoom(long anchorUid, long topchid, long subchid, int terminal);

    void clearGoodsCache();

    BusinessGoodsInfo getGoodsInfo(int mallType, String itemId);

    void cacheGoodsList(List<BusinessGoodsInfo> goodsList);

    int getGoodsCount();

    HashMap<String, BusinessGoodsInfo> getGoodsMap();

    void scheduleRecommendEnd(int mallType, String itemId, long delay);

    boolean isRecommendPending();

    void setRecommendPending(boolean recommendPending);

    boolean isRecommendEnabled();

    void setRecommendEnabled(boolean recommendEnabled);

    /** Whether the shops button is shown, so that the anchor's bar makes room for it. */
    boolean isBusinessEnabled();

    void setBusinessEnabled(boolean businessEnabled);
}
