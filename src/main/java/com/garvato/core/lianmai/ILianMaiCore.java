package com.garvato.core.lianmai;

public interface ILianMaiCore {
}
