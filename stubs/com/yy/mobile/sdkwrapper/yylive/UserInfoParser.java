// Stand-in for the channel SDK's member-record parser.
package com.yy.mobile.sdkwrapper.yylive;

import com.yy.mobile.bizmodel.userinfo.RolerItem;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the per-channel roles out of a channel member record: field 200 holds them as pairs of
 * 4-byte little-endian sub-channel id and role.
 */
public class UserInfoParser {
    private static final int ROLES_FIELD = 200;
    private final List<RolerItem> rolers = new ArrayList<>();

    public static UserInfoParser parse(UserInfoItem item) {
        UserInfoParser parser = new UserInfoParser();
        byte[] data = item.readBytes(ROLES_FIELD);
        for (int i = 0; data != null && i + 8 <= data.length; i += 8) {
            parser.rolers.add(new RolerItem(readUint32(data, i), (int) readUint32(data, i + 4)));
        }
        return parser;
    }

    private static long readUint32(byte[] data, int offset) {
        return (data[offset] & 0xffL) | (data[offset + 1] & 0xffL) << 8 | (data[offset + 2] & 0xffL) << 16 | (data[offset + 3] & 0xffL) << 24;
    }

    public List<RolerItem> getRolers() {
        return rolers;
    }
}
