package com.yy.mobile.liveapi.gift;

/**
 * 礼物拦截器.
 */
public interface GiftInterceptor {

    /**
     * @return true if this gift has been intercept.
     */
    boolean intercept(GiftInfo gift);
}
