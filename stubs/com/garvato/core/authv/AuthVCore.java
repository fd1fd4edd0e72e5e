// Stand-in for the host SDK's AuthVCore.
package com.garvato.core.authv;

public interface AuthVCore {
}
