// Stand-in for the host's REST navigation core: routes links such as garvato://Channel/Live?sid=1&ssid=2.
package com.yy.mobile.ui.utils.rest.base;

import android.app.Activity;
import android.net.Uri;

import com.garvato.core.IBaseCore;

import java.util.List;

public interface INavRestCore extends IBaseCore {

    void addRoute(List<IRestApiEx> routes);

    /**
     * Runs the first route matching the link.
     *
     * @return false when no route matches.
     */
    boolean navigate(Activity activity, Uri uri, Object custom);
}
