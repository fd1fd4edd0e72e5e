package com.yy.mobile.ui.business.shelves;

import com.garvato.core.business.BusinessGoodsInfo;

/**
 * One row of the anchor's shelf: the goods, and whether it is ticked in delete mode.
 */
public class ShelfGoodsItem {
    public BusinessGoodsInfo goods;
    public boolean checked;
}
