package com.yy.mobile.ui.weekstar.core;

import com.garvato.core.ICoreClient;

/**
 * <p>  周星客户端回调接口  </p>
 *
 */
public interface IWeekStarClient extends ICoreClient {
}
