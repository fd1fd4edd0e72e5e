// Stand-in for the host SDK's ImCore.
package com.garvato.core.im;

public interface ImCore {
}
