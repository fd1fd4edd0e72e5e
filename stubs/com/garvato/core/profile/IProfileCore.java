// Stand-in for the host SDK's IProfileCore.
package com.garvato.core.profile;

public interface IProfileCore {
}
