// Stand-in for the channel SDK's sub-channel record: byte fields keyed by field code.
package com.yy.mobile.bizmodel.channel;

import android.util.SparseArray;

public class SubChannelItem {

    private final SparseArray<byte[]> fields;

    public SubChannelItem(SparseArray<byte[]> fields) {
        this.fields = fields;
    }

    /** Empty when the record lacks the field. */
    public byte[] getField(int key) {
        return fields.get(key, new byte[0]);
    }
}
