/*
 * Serializable data holder for one goods item, with most string fields defaulting to empty rather
 * than null. Its single derived check, isRecommending(), combines the status field with the
 * isRecommending flag, so an item counts as recommended only when status is 1 and the flag is set.
 */
package com.garvato.core.business;

import com.yy.mobile.util.DontProguardClass;

import java.io.Serializable;

@DontProguardClass
public class BusinessGoodsInfo implements Serializable {

    public static int MALL_TYPE_TB = 1;

    /**
     * 商品id
     */
    public String itemId = "";
    public String title = "";

    public String price = "";
    /**
     * 商品预估佣金
     */
    public String realCommission;

    // 商品主图
    public String picUrl = "";
    // 商品主图（https）
    public String httpsPicUrl = "";
    /**
     * 商铺类型
     * 淘宝（taobao，1）
     */
    public int mallType;
    public long volume;
    /** 商品状态
    *  0：下架
    *  1： 上架
     */
    public int status;
    /**
     * 是否正式推荐
     */
    public boolean isRecommending;
    /**
     * 0:无权限
     * 1:有权限
     */
    public int isHot;
    /**
     * 1：未开始
     * 0：已开始
     */
    public int isSelected;
    /**
     * 跳转店铺目标 0:优惠券 1:商品
     */
    public int jumpType;

    public long num;

    public String pid = "";

    public String pidLink = "";

    /**
     * 样式
     * 0：正常
     * 1：开始时间到
     * 2:推票时间已到切开始推荐
     * 3：等级不够，去升级
     * 4：需要绑卡
     * 5：绑卡完成显示
     */
    public int viewType;

    /**
     * sdk
     */
    public String adId = "";
    public String taoToken = "";
    public String shareLink = "";
    public String alimamaLink = "";

    /**
     * Shares its name with the public field, so reading the field directly skips the status check.
     * Example: status 0 with the flag true gives false, and status 1 with the flag true gives
     * true.
     */
    public boolean isRecommending() {
        return status==1 && isRecommending ;
    }

}
