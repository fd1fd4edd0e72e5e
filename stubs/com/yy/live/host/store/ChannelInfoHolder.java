// Stand-in for the host SDK's ChannelInfoHolder: the host's channel info, as a value holder the
// host sets.
package com.yy.live.host.store;

public class ChannelInfoHolder {
    public static final ValueStore channelInfoStore = new ValueStore();

    public static class ValueStore {
        private Object value = new HostChannelInfo();

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
