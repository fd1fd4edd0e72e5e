// Stand-in for the host SDK's IUserCore.
package com.garvato.core.user;

public interface IUserCore {
}
