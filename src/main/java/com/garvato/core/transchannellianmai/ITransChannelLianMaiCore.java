package com.garvato.core.transchannellianmai;

/**
 * The cross-channel co-host core as the basketball game reaches it.
 */
public interface ITransChannelLianMaiCore extends TransChannelLianMaiCore {

    default boolean isHappyBasketballMode() {
        return isBasketballMode();
    }
}
