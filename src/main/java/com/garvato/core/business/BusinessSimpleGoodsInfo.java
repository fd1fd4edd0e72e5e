package com.garvato.core.business;

/**
 * A goods entry the anchor puts on or takes off the shelves: the mall and the item id.
 */
public class BusinessSimpleGoodsInfo {
    public int mallType;
    public String itemId;
}
