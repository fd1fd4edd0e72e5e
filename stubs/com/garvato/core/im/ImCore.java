// Stand-in for the host SDK's ImCore (the IM core under its other name).
package com.garvato.core.im;

public interface ImCore extends IImCore {
}
