package com.garvato.core.pay;

import android.app.Activity;
import com.garvato.core.IBaseCore;
import java.util.List;

/**
 * Balance queries and recharges. A recharge's result comes to IPayClient.onRecharge; the billing
 * stand-ins answer unpaid.
 */
public interface IPayCore extends IBaseCore {

    enum PayType {
        AliAppPay,
        AliaPay,
        WeiXin,
        UnionPay,
        Sms
    }

    enum PayUnit {
        CNY
    }

    void queryMoneyBalance(long uid);

    void queryMoneyBalance(long uid, List<Integer> types);

    void queryRedDiamondAmount(long uid);

    void rechargeByAli(String subject, double totalFee, PayUnit unit, String body, long topCid, String paySource, Activity act);

    void rechargeByWeixin(String productName, double payAmount, PayUnit payUnit, String payParam, long uid, String channelId, Activity act);

    void rechargeByUnion(String productName, double payAmount, PayUnit payUnit, String payParam, long uid, String channelId);
}
