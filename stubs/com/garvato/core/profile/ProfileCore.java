// Stand-in for the host SDK's ProfileCore.
package com.garvato.core.profile;

public interface ProfileCore {
}
