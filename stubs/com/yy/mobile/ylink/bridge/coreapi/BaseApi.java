// Stand-in for the host's base of the APIs in CoreApiManager.
package com.yy.mobile.ylink.bridge.coreapi;

public abstract class BaseApi {
}
