// Stand-in for the host SDK's UserCore.
package com.garvato.core.user;

public interface UserCore {
}
