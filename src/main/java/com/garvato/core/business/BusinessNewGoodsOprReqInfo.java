package com.garvato.core.business;

import java.util.List;

/**
 * The JSON parameters of a goods operation: the anchor, the goods and the operation.
 */
public class BusinessNewGoodsOprReqInfo {
    public long anchorUid;
    public List<BusinessSimpleGoodsInfo> goods;
    public int operate;

    public BusinessNewGoodsOprReqInfo(long anchorUid, List<BusinessSimpleGoodsInfo> goods, int operate) {
        this.anchorUid = anchorUid;
        this.goods = goods;
        this.operate = operate;
    }
}
