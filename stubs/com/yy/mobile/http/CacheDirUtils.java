// Stand-in for the host's HTTP library: the folder of a named cache.
package com.yy.mobile.http;

import android.content.Context;

import java.io.File;

public class CacheDirUtils {
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
