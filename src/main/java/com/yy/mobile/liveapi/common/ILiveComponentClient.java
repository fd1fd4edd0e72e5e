/*
 * Empty marker interface that extends ICoreClient and adds no methods.
 */
package com.yy.mobile.liveapi.common;

import com.garvato.core.ICoreClient;

public interface ILiveComponentClient extends ICoreClient {
}
