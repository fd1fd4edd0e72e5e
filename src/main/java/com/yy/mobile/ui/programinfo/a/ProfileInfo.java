package com.yy.mobile.ui.programinfo.a;

/**
 * Stores the anchor uid, click trigger and success flags of the last profile request, as kept by
 * ProgramInfoCore.
 */
public class ProfileInfo {
    public long anchorUid;
    public boolean clickTriggered;
    public boolean success;

    @Override
    public String toString() {
        return "ProfileInfo [anchorUid=" + anchorUid + ", isClickTriggered=" + clickTriggered + ",success=" + success
                + "]";
    }

}
