package com.garvato.core.lianmai;

public interface LianMaiCoreExt {
}
