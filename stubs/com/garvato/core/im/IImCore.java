// Stand-in for the host SDK's IImCore.
package com.garvato.core.im;

public interface IImCore {
}
