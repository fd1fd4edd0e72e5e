/*
 * Callback interface that extends ICoreClient, with one method for each kind of business result:
 * permission, shelf, goods, history and type lists, goods operations, live-room responses,
 * subscriptions, buyer browsing, a timer end and off-shelf notices. Most list callbacks pass the
 * items together with a total count.
 */
package com.garvato.core.business;

import com.garvato.core.ICoreClient;

import java.util.List;

public interface IBusinessClient extends ICoreClient {
    /**
     * 获取权限回调
     *
     * @param resultCode 错误码，0为成功，以及其它值
     */
    public void onReceiveBusinessPermission(int resultCode);

    public void onReceiveShelvesList(List<BusinessGoodsInfo> list, long total);

    public void onReceiveGoodsList(List<BusinessGoodsInfo> list, long total);

    public void onReceiveGoodsOpr(int opr, List<BusinessSimpleGoodsInfo> list, long total, int resultCode);

    public void onReceiveHistoryList(List<BusinessGoodsInfo> list, long total);

    public void onReceiveGoodsResposeLiveRoom(List<BusinessGoodsInfo> videoGoodsInfoList, String errorMsg, int resultCode, long jyGoodsId);

    public void onReceiveTypeList(List<BusinessTypeInfo> typeList);

    /**
     * proinfoId is an int here but a long in onReceiveAnchorSubscribeResult, so implementers
     * handle both widths.
     */
    public void onReceiveGoodsSubscribeMsg(int errorCode, String errorMsg, int proinfoId);

    public void onReceiveAnchorSubscribeResult(int errorCode, int succ, int total, String errorMsg, long proinfoId);

    public void onReceiveUserBrowseGoodsMsg(List<BuyerBean> goodsInfoList);

    public void onTimerEnd();

    public void onOffShelvesBC(String itemId);
}
