package com.garvato.core.role;

import android.graphics.drawable.Drawable;

public class RoleUtils {
    public static Drawable getRoleDrawableByUid(long toUid) {
        return null;
    }
}
