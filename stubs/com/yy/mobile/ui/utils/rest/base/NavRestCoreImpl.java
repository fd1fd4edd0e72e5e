// Stand-in for the host's REST navigation core: matches a link's authority and path segments.
package com.yy.mobile.ui.utils.rest.base;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.garvato.core.AbstractBaseCore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NavRestCoreImpl extends AbstractBaseCore implements INavRestCore {

    private final List<IRestApiEx> routes = new CopyOnWriteArrayList<>();

    @Override
    public void addRoute(List<IRestApiEx> added) {
        if (added != null) {
            routes.addAll(added);
        }
    }

    @Override
    public boolean navigate(Activity activity, Uri uri, Object custom) {
        for (IRestApiEx route : routes) {
            if (matches(route, uri)) {
                route.setParam(new INavParam(activity, uri, custom));
                route.run();
                return true;
            }
        }
        return false;
    }

    private static boolean matches(IRestApiEx route, Uri uri) {
        if (!TextUtils.equals(route.getAuthority(), uri.getAuthority())) {
            return false;
        }
        String[] pattern = route.getPath().split("/");
        List<String> segments = uri.getPathSegments();
        if (pattern.length != segments.size()) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            String s = segments.get(i);
            if ("#".equals(p)) {
                if (!TextUtils.isDigitsOnly(s) || s.isEmpty()) {
                    return false;
                }
            } else if (!"*".equals(p) && !p.equals(s)) {
                return false;
            }
        }
        return true;
    }
}
