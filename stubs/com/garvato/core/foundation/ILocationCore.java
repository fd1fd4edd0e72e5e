// Stand-in for the host SDK's ILocationCore.
package com.garvato.core.foundation;

public interface ILocationCore {
}
