// Stand-in for the host SDK's IAuthVCore.
package com.garvato.core.authv;

public interface IAuthVCore {
}
