package com.garvato.core.transchannellianmai;

public interface ITransChannelLianMaiCore {
}
