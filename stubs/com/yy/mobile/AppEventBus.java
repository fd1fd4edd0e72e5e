// Stand-in for the host app's AppEventBus: the default bus of EventBus under another name.
package com.yy.mobile;

public class AppEventBus extends EventBus {

    private AppEventBus() {
        super("AppEventBus");
    }
}
