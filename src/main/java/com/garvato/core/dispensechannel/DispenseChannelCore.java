package com.garvato.core.dispensechannel;

public interface DispenseChannelCore {
}
