/*
 * Registers three navigation handlers under the "Channel" route. Each one pairs an authority and a
 * path pattern with a run method that reads the INavParam holding the calling activity and URI.
 * Each run posts its work to that activity's UI thread, takes channel and sub-channel ids from the
 * URI path or query, and asks the live plugin core's navigation to enter the channel. When a
 * stream-quality value is present the handlers call universalToChannel, otherwise
 * gotoChannelPrepare. If no live plugin core is available, nothing is opened.
 */
package com.yy.mobile.ui.utils.rest;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.yy.mobile.ui.utils.rest.base.INavParam;
import com.yy.mobile.ui.utils.rest.base.IRestApiEx;
import com.yy.mobile.ui.utils.rest.base.IRestApiList;
import com.yy.mobile.ui.utils.rest.base.NavRestApi;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.ILivePluginCore;

import java.util.ArrayList;
import java.util.List;

public class ChannelApiList implements IRestApiList {
    /**
     * All three handlers share this authority, so only their path patterns tell them apart.
     */
    private static final String CHANNEL_ROUTE = "Channel";

    @Override
    public List<IRestApiEx> getRestApis() {
        // A new list is built on every call, and the handlers appear in the order they are added:
        // channel id, sub-channel path, then query-based Live.
        List<IRestApiEx> list = new ArrayList<IRestApiEx>();
        list.add(createChannelIdApi());
        list.add(createSubChannelApi());
        list.add(createChannelLiveApi());
        return list;
    }

    /**
     * Handles a URI whose first path segment is a numeric channel id, and opens that channel with
     * sub-channel 0.
     */
    private IRestApiEx createChannelIdApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return CHANNEL_ROUTE;
            }

            @Override
            public String getPath() {
                return "#";
            }

            @Override
            public void run() {
                // The cast expects the router to have attached an INavParam. The activity and uri
                // are kept as finals so the UI-thread runnable can capture them.
                INavParam param = (INavParam)getParam();
                final Activity activity = param.activity;
                final Uri uri = param.uri;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing to long and back to text normalises the id before it is passed
                        // on; for example, a path of /00123 is sent as "123", with sub-channel "0"
                        // and source "90002".
                        long mChannelId = Long.valueOf(uri.getPathSegments().get(0));
                        // The core is looked up again for the call rather than stored. The null
                        // check skips navigation when no live plugin core is registered.
                        if(ICoreManagerBase.getCore(ILivePluginCore.class) != null){
                            ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().gotoChannelPrepare(activity,String.valueOf(mChannelId),
                                    String.valueOf(0),"90002",null);
                        }
                    }
                });
            }
        };

    }

    /**
     * Handles the query form of a channel link: sid gives the channel, ssid the sub-channel, tpl
     * the stream quality and from the entry source.
     */
    private IRestApiEx createChannelLiveApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return CHANNEL_ROUTE;
            }

            @Override
            public String getPath() {
                return "Live";
            }

            @Override
            public void run() {
                INavParam param = (INavParam)getParam();
                final Activity activity = param.activity;
                final Uri uri = param.uri;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String strSub = uri.getQueryParameter("sid");
                        String strSubSub = uri.getQueryParameter("ssid");
                        String streamQuality = uri.getQueryParameter("tpl");
                        String from = uri.getQueryParameter("from");
                        // A missing or empty from falls back to "12009", the same source the
                        // path-based handler always sends.
                        if (TextUtils.isEmpty(from)) {
                            from = "12009";
                        }
                        long mChannelId;
                        long mSubChannelId;
                        // A missing sid or ssid gives null, and Long.valueOf(null) throws
                        // NumberFormatException just as non-numeric text does. Both cases log and
                        // abandon navigation before the core is touched.
                        try {
                            mChannelId = Long.valueOf(strSub);
                            mSubChannelId = Long.valueOf(strSubSub);
                        } catch (NumberFormatException e) {
                            Logger2.error(this, "invalid sid or ssid");
                            return;
                        }
                        if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
                            // Without tpl, the ids go to gotoChannelPrepare as strings. With tpl,
                            // the numeric ids and the quality go to universalToChannel.
                            if (StringUtils.isNullOrEmpty(streamQuality)) {
                                ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().gotoChannelPrepare(activity
                                        , String.valueOf(mChannelId)
                                        , String.valueOf(mSubChannelId)
                                        , from, null);
                            } else {
                                ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().universalToChannel(activity, mChannelId
                                        , mSubChannelId, from, streamQuality, null);
                            }
                        }
                    }
                });
            }
        };

    }

    /**
     * Handles path links of the form Live/<sid>/<ssid>, with an optional tpl query for stream
     * quality.
     */
    private IRestApiEx createSubChannelApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return CHANNEL_ROUTE;
            }

            @Override
            public String getPath() {
                return "Live/#/#";
            }

            @Override
            public void run() {
                INavParam param = (INavParam)getParam();
                final Activity activity = param.activity;
                final Uri uri = param.uri;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> pathSegments = uri.getPathSegments();
                        Logger2.info("gotoSubChannel","[gotoSubChannel] uri = " + uri + " getQuery = " + uri.getQuery());
                        // Segment 0 is the Live prefix, so the ids sit at indexes 1 and 2; for
                        // example, /Live/100/200 gives channel 100 and sub-channel 200.
                        String strSub = pathSegments.get(1);
                        String strSubSub = pathSegments.get(2);
                        String qualityStr = "";
                        // Only the first tpl value is used. If the lookup fails, the error is
                        // logged and qualityStr stays empty, which selects the plain prepare call
                        // below.
                        try {
                            List<String> tpls = uri.getQueryParameters("tpl");
                            if (!StringUtils.isEmptyList(tpls)) {
                                qualityStr = tpls.get(0);
                            }
                        } catch (Exception e) {
                            Logger2.error(this, "tpl error !");
                        }

                        long mChannelId = Long.valueOf(strSub);
                        long mSubChannelId = Long.valueOf(strSubSub);

                        // The source is fixed at "12009" in both branches; this handler does not
                        // read a from query.
                        if (StringUtils.isNullOrEmpty(qualityStr)) {
                            if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
                                ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().gotoChannelPrepare(activity,
                                        String.valueOf(mChannelId), String.valueOf(mSubChannelId),
                                        "12009", null);
                            }
                        } else {
                            if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
                                ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().universalToChannel(activity, mChannelId,
                                        mSubChannelId, "12009", qualityStr, null);
                            }
                        }

                    }
                });
            }
        };

    }
}
