// Stand-in for the host app's RxBus: the default bus of EventBus under another name.
package com.yy.mobile;

public class RxBus extends EventBus {

    private RxBus() {
        super("RxBus");
    }
}
