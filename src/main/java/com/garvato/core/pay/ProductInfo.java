package com.garvato.core.pay;

/**
 * A product of the recharge product list.
 */
public class ProductInfo {
    public String productId;
    public String name;
    public String date;
    public String store;
    public String price;
    public String currencyCode;
}
