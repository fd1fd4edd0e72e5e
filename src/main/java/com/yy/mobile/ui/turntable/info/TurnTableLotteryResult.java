/*
 * Decodes the server reply to a lottery request from a signalling map into one result object:
 * scalar outcome fields, two integer maps of fragment changes, and the free-lottery entries keyed
 * by their map key. parseLotteryResult does all the work in one pass and returns a new object even
 * when the map is null.
 */
package com.yy.mobile.ui.turntable.info;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求抽奖信令，服务器返回信息的封装类。
 * 
 */
@DontProguardClass
public class TurnTableLotteryResult {
    
    public static final int PPAY_BONUS_RSP_ERR_NONE = 0;
    public static final int PPAY_BONUS_RSP_ERR_ON = 6;
    public static final int PPAY_BONUS_RSP_ERR_MAIXU = 8;
    public static final int PPAY_BONUS_RSP_ERR_DB = 3;
    public static final int PPAY_BONUS_RSP_ERR_PAY = 2;
    /** 拥堵错误*/
    public static final int PPAY_BONUS_RSP_ERR_CONGEST = 7;
    public static final int PPAY_BONUS_RSP_ERR_CFG = 1;
    public static final int PPAY_BONUS_RSP_ERR_SSDB = 4;
    
    /**
     * -1 until parseLotteryResult records a code, and it stays -1 when the map is null.
     */
    public int result = -1; // 结果
    public int giftId; // 给出的礼品ID,
    public int num; // 给出的礼品数量
    public int rewardCnt = -1; // 转盘剩余次数
    public String banner;
    public int freeType;
    public int coupon_qty;
    public long returnValue;
    public int showId;
    public int cost_type;

    public Map<Integer,Integer> added_gift_map = new HashMap<Integer,Integer>();//同时添加的增加碎片
    public Map<Integer,Integer> reward_map = new HashMap<Integer,Integer>();// 扣除碎片券的信息。
    public Map<String,TurnTableFreeLottery> freeLotteries = new HashMap<String,TurnTableFreeLottery>();
    
    public TurnTableLotteryResult(){}
    
    /**
     * 从信令包中取出其中的信息，并返回一个抽奖返回封装类
     * 
     * @param lotteryResult
     * @param extendInfo
     * @return
     */
    public static TurnTableLotteryResult parseLotteryResult(int lotteryResult, Map<String, String> extendInfo) {
        TurnTableLotteryResult finalLotteryRst = new TurnTableLotteryResult() ;
        

        // A null map returns the defaults, with result and rewardCnt at -1 and empty maps; the
        // lotteryResult argument is not stored in that case.
        if(null == extendInfo)
            return finalLotteryRst;
        
        finalLotteryRst.result = lotteryResult ;
        
        finalLotteryRst.showId = StringUtil.safeParseInt(extendInfo.get("showId"));
        finalLotteryRst.giftId = StringUtil.safeParseInt(extendInfo.get("giftId"));
        finalLotteryRst.num = StringUtil.safeParseInt(extendInfo.get("num"));
        finalLotteryRst.rewardCnt = StringUtil.safeParseInt(extendInfo.get("rewardCnt"));
        finalLotteryRst.banner = extendInfo.get("banner");
        finalLotteryRst.freeType = StringUtil.safeParseInt(extendInfo.get("freeType"));
        // returnValue is a long but is parsed through safeParseInt, so it is limited to the int
        // range.
        finalLotteryRst.returnValue = StringUtil.safeParseInt(extendInfo.get("returnValue"));
        finalLotteryRst.coupon_qty = StringUtil.safeParseInt(extendInfo.get("coupon_qty"));
        finalLotteryRst.cost_type = StringUtil.safeParseInt(extendInfo.get("cost_type"));

        // 附加赠送的碎片券
        String added_gift_map = extendInfo.get("added_gift_map");
        // Parses "id=count" pairs, e.g. "3=5,7=1" gives {3:5, 7:1}; pairs without exactly one "="
        // are dropped, and a repeated id keeps the last count.
        if (added_gift_map != null) {
            String[] entries = added_gift_map.split(",");
            for (String one_entry : entries) {
                if (one_entry != null) {
                    String[] key_value = one_entry.split("=");
                    if (key_value.length == 2) {
                        finalLotteryRst.added_gift_map.put(StringUtil.safeParseInt(key_value[0]), StringUtil.safeParseInt(key_value[1]));
                    }
                }
            }
        }

        // 扣除碎片券数量的信息。
        String reward_map = extendInfo.get("reward_map");
        // Same pair format and rules as added_gift_map.
        if (reward_map != null) {
            String[] entries = reward_map.split(",");
            for (String one_entry : entries) {
                if (one_entry != null) {
                    String[] key_value = one_entry.split("=");
                    if (key_value.length == 2) {
                        finalLotteryRst.reward_map.put(StringUtil.safeParseInt(key_value[0]), StringUtil.safeParseInt(key_value[1]));
                    }
                }
            }
        }
        
        Set<String> keySet = extendInfo.keySet();
        if( null != keySet ){
            for (String key : keySet) {
                if(null == key){
                    continue ;
                }
                String value;
                value = extendInfo.get(key);
                // Blank values and the literal text "null" are skipped before the prefix check.
                if((null == value) || "".equals(value) || "null".equals(value)){
                    continue ;
                }
                
                // Each "free_lottery_*" entry is stored under its full key, e.g. "free_lottery_2",
                // which is the same key TurnTableEntryInfo derives from "page_cfg_2", so callers
                // can pair the two.
                if(key.startsWith("free_lottery_")){
                    TurnTableFreeLottery freeLotteryInfo = new TurnTableFreeLottery();
                    ParseStringToObject.setFileValue(freeLotteryInfo, value);
                    freeLotteryInfo.key = key;
                    finalLotteryRst.freeLotteries.put(key, freeLotteryInfo);
                }
            } 
        }  
        return finalLotteryRst;
    }

    public String toString() {
        // freeLotteries is not included in the output.
        return "TurnTableLotteryResult={" + "result=" + result + ", showId=" + showId + ", giftId="
                + giftId + ", num=" + num + ", rewardCnt=" + rewardCnt + ", banner=" + banner + ", freeType=" + freeType
                + ", returnValue="
                + returnValue + ", added_gift_map=" + added_gift_map.toString() + ", reward_map=" + reward_map.toString() + ", coupon_qty=" + coupon_qty + ", cost_type=" + cost_type + '}';
    }

}
