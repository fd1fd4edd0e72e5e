/*
 * Registers two handlers under the "TurnTable" route that open the turntable or the swivel chair
 * from the given activity, on its UI thread. The turntable handler branches on the channel link
 * core's state. Inside a channel, it notifies IChannelTurntableClient listeners instead of opening
 * a screen. Outside a channel, it opens the turntable page unless TurnTableDataHolder reports one
 * is already showing.
 */
package com.yy.mobile.ui.utils.rest;

import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.common.IJsSupportWebApi;
import com.yy.mobile.ui.turntable.TurnTableDataHolder;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.utils.rest.base.INavParam;
import com.yy.mobile.ui.utils.rest.base.IRestApiEx;
import com.yy.mobile.ui.utils.rest.base.IRestApiList;
import com.yy.mobile.ui.utils.rest.base.NavRestApi;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;

import java.util.ArrayList;
import java.util.List;

public class TurnTableApiList  implements IRestApiList {
    /**
     * This tag is used only for the channel-state log line.
     */
    private static final String TURN_TABLE_API_LIST_TAG = "TurnTableApiList";
    private final static String TURN_TABLE_ROUTE = "TurnTable";

    @Override
    public List<IRestApiEx> getRestApis() {
        List<IRestApiEx> list = new ArrayList<IRestApiEx>();
        list.add(createTurnTableMainApi());
        list.add(createTurnChairMainApi());
        return list;
    }

    public IRestApiEx createTurnTableMainApi() {
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return TURN_TABLE_ROUTE;
            }

            @Override
            public String getPath() {
                return "TurnTableMain";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();
                // A missing param or activity ends the call before anything is posted to a UI
                // thread.
                if (param == null || param.activity == null) return;
                param.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The state is read when the runnable runs on the UI thread, not when the
                        // link arrived.
                        ChannelState channelState = ICoreManagerBase.getChannelLinkCore().getChannelState();
                        Logger2.info(TURN_TABLE_API_LIST_TAG, "ChannelState " + channelState);
                        if (channelState != ChannelState.No_Channel) {
                            // A calling activity that implements IJsSupportWebApi is finished,
                            // unless it is already finishing, before listeners are notified. Other
                            // activities stay open.
                            if (param.activity instanceof IJsSupportWebApi) {
                                if (!param.activity.isFinishing()) {
                                    param.activity.finish();
                                }
                            }
                            // Components inside the channel respond to
                            // onInLiveComponentStartTurnTable. In this branch the handler opens no
                            // screen itself.
                            ICoreManagerBase.notifyClients(IChannelTurntableClient.class, "onInLiveComponentStartTurnTable");
                        } else {
                            // The static isShowing flag stops a repeated link from opening a
                            // second turntable page while one is already shown.
                            if(!TurnTableDataHolder.isShowing){
                                LiveNavigationUtils.toTurnTable(param.activity);
                            }
                        }
                    }
                });
            }
        };

    }

    public IRestApiEx createTurnChairMainApi() {
        return new NavRestApi() {
            @Override
            public String getAuthority() {
                return TURN_TABLE_ROUTE;
            }

            @Override
            public String getPath() {
                return "TurnChairMain";
            }

            @Override
            public void run() {
                final INavParam param = (INavParam)getParam();
                if (param == null || param.activity == null) return;
                param.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swivel chair screen opens with no channel-state check and no data
                        // from the URI.
                        LiveNavigationUtils.toSwivelChairSafely(param.activity);
                    }
                });
            }
        };

    }

}
