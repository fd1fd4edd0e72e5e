// Stand-in for the host app's combo helper: something running for a gift combo that can be stopped.
package com.yy.mobile.util;

public interface ComboHelper {

    void stop();
}
