// Stand-in for the host SDK's IUserInfoCore.
package com.garvato.core.user;

public interface IUserInfoCore {
}
