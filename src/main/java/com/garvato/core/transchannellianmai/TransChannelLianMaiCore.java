package com.garvato.core.transchannellianmai;

public interface TransChannelLianMaiCore {
}
