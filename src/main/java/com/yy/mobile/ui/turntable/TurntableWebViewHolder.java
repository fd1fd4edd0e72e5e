/*
 * Hosts a web page fragment inside a given container. showUrl replaces any fragment under a fixed
 * tag with one built through WebViewFragmentApi and shows the container. hide removes that
 * fragment and hides the container, and reload points the current fragment at the stored url.
 * setFragmentManager must be called before showUrl or hide can work. A busy flag set by showUrl
 * and cleared only by hide turns repeat showUrl calls into a toast.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;

public class TurntableWebViewHolder {
    private FragmentManager fragmentManager;
    private BaseLinkFragment webFragment;
    private ViewGroup container;
    private Context context;
    private String url;
    private static final String WEB_VIEW_TAG = "TURNTABLEWEBVIEW";
    private boolean busy = false;//用于连续点击的处理

    public TurntableWebViewHolder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    public void showUrl(String url) {
        // The url is stored even when the call is refused as busy, so reload then uses the latest
        // requested url.
        this.url = url;
        if (busy) {
            Toast.makeText(context, "您操作太频繁了", Toast.LENGTH_SHORT).show();
        } else if (fragmentManager != null && container != null) {
            // Only hide clears this flag.
            busy = true;
            FragmentTransaction trans = fragmentManager.beginTransaction();
            //取得旧的Fragment
            BaseLinkFragment oldfragment = (BaseLinkFragment) fragmentManager.findFragmentByTag(WEB_VIEW_TAG);
            if (oldfragment != null) {
                // Removing by tag in the same transaction keeps at most one page fragment under
                // WEB_VIEW_TAG.
                trans.remove(oldfragment);
            }
            webFragment = null;
            WebViewFragmentApi api = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
            // With no api available, the old page is still removed and the container is shown
            // empty; busy stays set.
            if (api != null) {
                webFragment = api.createWebViewFragment(url, true, null, false);
                //将新的Fragment添加进去,使用commitAllowingStateLoss来提交操作
                trans.add(container.getId(), webFragment, WEB_VIEW_TAG);
            }
            trans.commitAllowingStateLoss();
            container.setVisibility(View.VISIBLE);
        } else {
            Logger2.log(this, "fragmentManager or viewGroup is null");
        }
    }

    public void release() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        webFragment = null;
        fragmentManager = null;
    }

    public void hide() {
        if (fragmentManager != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            BaseLinkFragment oldfragment = (BaseLinkFragment) fragmentManager
                    .findFragmentByTag(WEB_VIEW_TAG);
            if (oldfragment != null) {
                trans.remove(oldfragment);
            }
            trans.commitAllowingStateLoss();
            busy = false;
            // The only place busy is cleared, which re-enables showUrl.
            container.setVisibility(View.GONE);
        }
    }

    public void reload() {
        if (webFragment != null) {
            WebViewFragmentApi api = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
            // Reuses the url from the last showUrl call, even one that was refused.
            api.getWebViewFragmentMethod(webFragment).setUrl(url, true);
        }
    }
}
