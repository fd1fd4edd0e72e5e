// Stand-in for the channel SDK's user record: int and byte fields keyed by field code (1 is the uid).
package com.yy.mobile.bizmodel.userinfo;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class UserInfoItem {

    private final SparseIntArray intValues;
    private final SparseArray<byte[]> bytesValues;

    public UserInfoItem(SparseIntArray intValues, SparseArray<byte[]> bytesValues) {
        this.intValues = intValues;
        this.bytesValues = bytesValues;
    }

    /** The uid (field 1) read as the unsigned value it carries. */
    public long getUid() {
        return intValues.get(1) & 0xFFFFFFFFL;
    }

    /** -1 when the record lacks the field. */
    public int readInt(int key) {
        return intValues.get(key, -1);
    }

    /** Empty when the record lacks the field. */
    public byte[] readBytes(int key) {
        return bytesValues.get(key, new byte[0]);
    }

    public SparseIntArray getIntValues() {
        return intValues;
    }

    public SparseArray<byte[]> getBytesValues() {
        return bytesValues;
    }
}
