package com.yy.mobile.ui.onlinebusiness;

/**
 * Plain data holder. TYPE_LANDSCAPE (1) and TYPE_PORTRAIT (2) are the named values for type.
 */
public class GoodsShelfInfo {

    public static final int TYPE_LANDSCAPE = 1;
    public static final int TYPE_PORTRAIT = 2;

    public int goodsId;//商品Id
    public String name;//商品名称
    public String imageUrl;//商品图片地址
    public String url;//商品链接
    public String price;//商品单价价格
    public int type;//商品类型
    public int state;//上架状态
    public String note; //商品说明
    public String tag; //标签
    public String link;  //推广链接
    public String extra; //其他信息

}
