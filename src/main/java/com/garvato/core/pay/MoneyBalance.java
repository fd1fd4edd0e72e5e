package com.garvato.core.pay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's money from a balance query: the items by type, the spendable amount and red diamonds.
 */
public class MoneyBalance {
    public Map<Integer, List<PayMoneyInfo>> typeMap = new HashMap<Integer, List<PayMoneyInfo>>();
    public long amount;
    public long redDiamond;
}
