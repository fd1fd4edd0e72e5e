package com.yy.live.module.noble.core;

import com.garvato.core.ICoreClient;

/**
 * 贵族相关
 */
public interface INobleClient extends ICoreClient {
}
