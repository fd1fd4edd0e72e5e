// Stand-in for the host SDK's ISubscribeCore.
package com.garvato.core.subscribe;

public interface ISubscribeCore {
}
