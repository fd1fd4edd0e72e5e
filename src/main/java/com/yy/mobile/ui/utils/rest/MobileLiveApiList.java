/*
 * Registers five navigation handlers under the "MobileLive" route. They open a broadcaster's live
 * channel by uid, a uid's replay list, a single replay, the camera preview page, and a descant
 * view by channel ids. Each run reads an INavParam carrying the activity, the URI and an optional
 * custom value, and parses ids from path segments or query parameters. It then hands off, on the
 * activity's UI thread, to LiveNavigationUtils, to the live plugin core's navigation, or to the
 * NavigationUtilApi from CoreApiManager. The three uid-based handlers check the uid segment with
 * NameValidator first and do nothing when it is invalid.
 */
package com.yy.mobile.ui.utils.rest;

import android.net.Uri;

import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.utils.rest.base.INavParam;
import com.yy.mobile.ui.utils.rest.base.IRestApiEx;
import com.yy.mobile.ui.utils.rest.base.IRestApiList;
import com.yy.mobile.ui.utils.rest.base.NavRestApi;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.valid.NameValidator;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.garvato.core.mobilelive.MobileLiveConstant;

import java.util.ArrayList;
import java.util.List;

public class MobileLiveApiList implements IRestApiList {
    /**
     * All five handlers in this list share this authority.
     */
    private static final String MOBILE_LIVE_ROUTE = "MobileLive";

    @Override
    public List<IRestApiEx> getRestApis() {
        // A new list is built on every call, in the order Uid, ReplayList, Replay, PreViewPage,
        // Descant.
        List<IRestApiEx> list = new ArrayList<IRestApiEx>();
        list.add(createUidApi());
        list.add(createReplayListApi());
        list.add(createReplayApi());
        list.add(createPreviewPageApi());
        list.add(createDescantApi());
        return list;
    }

    /**
     * Opens a live channel from a Uid/<uid> link. The sid, ssid and tpl query values are optional,
     * and an entry way can be passed through param.custom.
     */
    public IRestApiEx createUidApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return MOBILE_LIVE_ROUTE;
            }

            @Override
            public String getPath() {
                return "Uid/*";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();
                final Uri uri = param.uri;
                // Segment 0 is the Uid prefix, so the owner uid is segment 1. Validation runs on
                // the calling thread, before anything is posted to the UI thread.
                String mOwnerUid = uri.getPathSegments().get(1);
                final String uid = mOwnerUid;

                boolean invalidUid = NameValidator.isInvalid(mOwnerUid);
                if (!invalidUid) {
                    param.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only the first tpl value is used. A failed lookup is logged and
                            // leaves streamQuality empty, and that empty value is passed on as the
                            // quality.
                            String streamQuality = "";
                            try {
                                List<String> tpls = uri.getQueryParameters("tpl");
                                if (!StringUtils.isEmptyList(tpls)) {
                                    streamQuality = tpls.get(0);
                                }
                            } catch (Exception e) {
                                Logger2.error(this, "tpl error !");
                            }
                            // sid and ssid stay 0 when they are absent or empty. Any exception
                            // while reading them resets both to 0, which sends the flow to the
                            // uid-only branch below.
                            long sid = 0;
                            long ssid = 0;
                            String strSid = "";
                            try {
                                List<String> list_sid = uri.getQueryParameters("sid");
                                if (!StringUtils.isEmptyList(list_sid)) {
                                    strSid = list_sid.get(0);
                                    if (!StringUtils.isNullOrEmpty(strSid)) {
                                        sid = StringUtil.safeParseLong(strSid);
                                    }
                                }

                                List<String> list_ssid = uri.getQueryParameters("ssid");
                                if (!StringUtils.isEmptyList(list_ssid)) {
                                    String strSsid = list_ssid.get(0);
                                    if (!StringUtils.isNullOrEmpty(strSsid)) {
                                        ssid = StringUtil.safeParseLong(strSsid);
                                    }
                                }

                            } catch (Exception e) {
                                Logger2.error(this, "ssid error !");
                                ssid = 0;
                                sid = 0;
                            }

                            int entryWay = 0;
                            try {
                                // If this cast throws, the error is logged and entryWay stays 0,
                                // which later selects the default entry way.
                                entryWay = (int) param.custom;
                            } catch (Exception e) {
                                Logger2.error(this, "(int) param.custom error = " + e.toString());
                            }

                            // Without a positive sid, the channel is found from the uid alone. For
                            // example, ?ssid=5 with no sid still takes this branch, and the ssid
                            // and tpl are dropped.
                            if (sid <= 0) {
                                if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
                                    ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation()
                                            .gotoChannelPrepareByUid(param.activity, StringUtil.safeParseLong(uid), null);
                                }
                            } else {
                                // With a sid, a positive entryWay is passed through and any other
                                // value is replaced by MobileLiveConstant.DEFAULT_ENTRY_WAY. For
                                // example, custom 3 sends 3, and a failed cast sends the default.
                                // The source is fixed at "12009" and the screenshot argument is an
                                // empty string.
                                if (entryWay > 0) {
                                    if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
                                        ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation()
                                                .universalToChannelWithScreenshot(param.activity, sid, ssid, StringUtil.safeParseLong
                                                        (uid), "12009", streamQuality, "", entryWay, null);
                                    }
                                } else {
                                    if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
                                        ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation()
                                                .universalToChannelWithScreenshot(param.activity, sid, ssid, StringUtil.safeParseLong
                                                        (uid), "12009", streamQuality, "", MobileLiveConstant
                                                        .DEFAULT_ENTRY_WAY, null);
                                    }

                                }
                            }
                        }
                    });

                }
            }


        };
    }

    /**
     * Opens a mobile-live show view from Descant/<sid>/<ssid>. Unlike the uid handlers, it applies
     * no NameValidator check.
     */
    public IRestApiEx createDescantApi() {
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return MOBILE_LIVE_ROUTE;
            }

            @Override
            public String getPath() {
                return "Descant/*/*";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();
                final Uri uri = param.uri;
                final List<String> pathSegments = uri.getPathSegments();
                Logger2.info(this, "gotoMobileLiveDescant " + pathSegments);
                // The ids are parsed on the calling thread so the runnable can capture them as
                // final longs.
                final long sid = StringUtil.safeParseLong(pathSegments.get(1));
                final long ssid = StringUtil.safeParseLong(pathSegments.get(2));
                param.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation happens only when both ids are nonzero; for example,
                        // Descant/10/0 does nothing.
                        if (sid != 0 && ssid != 0) {
                            LiveNavigationUtils.toMobileLiveMShow(param.activity, sid, ssid);
                        }
                    }
                });
            }
        };
    }

    /**
     * Opens the personal replay list for the uid in ReplayList/<uid>, but only when NameValidator
     * accepts that uid.
     */
    public IRestApiEx createReplayListApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return MOBILE_LIVE_ROUTE;
            }

            @Override
            public String getPath() {
                return "ReplayList/*";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();
                final Uri uri = param.uri;
                String mOwnerUid = uri.getPathSegments().get(1);
                final String uid = mOwnerUid;
                Logger2.info("MobileLiveApiList", "run()-->uri=" + uri + ", uid=" + uid);
                boolean invalidUid = NameValidator.isInvalid(mOwnerUid);
                if (!invalidUid) {
                    param.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveNavigationUtils.toMobileLivePersonalReplay(param.activity, StringUtil.safeParseLong(uid));
                        }
                    });
                }
            }
        };
    }

    /**
     * Opens one replay from a Replay/<programId>/<mediaUrl>/<uid> link.
     */
    public IRestApiEx createReplayApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return MOBILE_LIVE_ROUTE;
            }

            @Override
            public String getPath() {
                return "Replay/*/*/*";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();

                final Uri uri = param.uri;
                List<String> pathSegments = uri.getPathSegments();
                final String programId = pathSegments.get(1);
                // getPathSegments already returns decoded segments, so Uri.decode removes a second
                // layer. A media URL containing slashes must therefore be encoded twice in the
                // link to stay inside one segment.
                final String mediaUrl = Uri.decode(pathSegments.get(2));
                String mOwnerUid = pathSegments.get(3);
                final String uid = mOwnerUid;
                Logger2.info("MobileLiveApiList", "run()-->programId=" + programId + ", " + mediaUrl + " mediaUrl,   uid=" + uid);
                boolean invalidUid = NameValidator.isInvalid(mOwnerUid);
                if (!invalidUid) {
                    param.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The program id is passed as text and the uid is parsed to a long.
                            // The remaining arguments are fixed: null, an empty string and
                            // MobileLiveConstant.REPLAY_SOURCE.
                            LiveNavigationUtils.toMobileLiveReplay(param.activity, programId, StringUtil.safeParseLong(uid), mediaUrl, null, "", MobileLiveConstant.REPLAY_SOURCE);
                        }
                    });
                }
            }
        };
    }

    /**
     * Opens the camera preview page. The URI is never read, so any query on PreViewPage is
     * ignored.
     */
    public IRestApiEx createPreviewPageApi(){
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return MOBILE_LIVE_ROUTE;
            }

            @Override
            public String getPath() {
                return "PreViewPage";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();
                param.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.info("MobileLiveApiList", "startMobileLive from MobileLiveApiList");
                        // This screen is reached through the NavigationUtilApi from
                        // CoreApiManager, not through LiveNavigationUtils or the live plugin core.
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toCameraPerviewActivity(param.activity);
                    }
                });
            }
        };
    }
}
