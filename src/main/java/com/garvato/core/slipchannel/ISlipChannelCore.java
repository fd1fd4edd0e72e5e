package com.garvato.core.slipchannel;

public interface ISlipChannelCore {
}
