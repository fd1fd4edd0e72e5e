package com.garvato.core.pay;

/**
 * One money item of a balance reply.
 */
public class PayMoneyInfo {
    public int type;
    public long amount;
    public String name;
    public String expireDate;
    public String date;
    public int extra1;
    public int extra2;
}
