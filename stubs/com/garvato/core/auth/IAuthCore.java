// Stand-in for the host SDK's IAuthCore.
package com.garvato.core.auth;

public interface IAuthCore {
}
