// Stand-in for the host's router (ARouter): a navigation to a route path.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.yy.mobile.ylink.bridge.HostPages;

public class Postcard {
    private final String path;

    public Postcard(String path) {
        this.path = path;
    }

    /** Opens the page registered for the path; a path no plug-in has is one of the host's own pages. */
    public void navigation(Context context) {
        Class<?> page = ARouter.getInstance().getPage(path);
        if (page == null) {
            HostPages.open(context, "route", "path", path);
            return;
        }
        Intent intent = new Intent(context, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
