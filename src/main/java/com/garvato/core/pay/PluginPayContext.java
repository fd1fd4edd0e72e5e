/*
 * Extends IPayCore with a settable pay context string and Ali, Weixin and Union recharge methods
 * that take a context, amount, unit, source channel, product id, extension data, request code and
 * channel ids. LivePluginPayCoreImpl casts the registered IPayCore to this type and writes
 * PAY_CONTEXT_KEY into it.
 */
package com.garvato.core.pay;

import android.app.Activity;

public  interface PluginPayContext extends IPayCore{
    public static String PAY_CONTEXT_KEY = "pay_context_from_plugin";
    public void setPayContext(String payContext);
    public String getPayContext();
    public void rechargeByAliInChannel(String payContext, double amount, PayUnit payUnit, String sourceChannel, long partProductId, String extend, Activity activity, int requestCode, long topCid, long subCid);

    public void rechargeByWeixinInChannel(String payContext, double amount, PayUnit payUnit, String sourceChannel, long partProductId, String extend, Activity activity, int requestCode, long topCid, long subCid);

    public void rechargeByUnionInChannel(String payContext, double amount, PayUnit payUnit, String sourceChannel, long partProductId, String extend, int requestCode, long topCid, long subCid);
}
