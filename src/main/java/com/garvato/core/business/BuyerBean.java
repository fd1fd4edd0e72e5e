package com.garvato.core.business;

/**
 * A user who bought from the shop.
 */
public class BuyerBean {
    public String nick;
}
