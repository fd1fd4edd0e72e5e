/*
 * Runs the client side of a screen-capture live session: it sends start and stop requests over the
 * ent protocol channel, handles server packets for the screen-capture service, and keeps session
 * flags plus a game list fetched over HTTP. The constructor registers the instance with
 * ICoreManagerBase and registers the four packet classes. A start response, or a failed start
 * request, reaches IYYConnectorClient listeners as a result code; a getuid command marks the live
 * as started and a stopconnect command ends it. Flags are plain fields with setters, and
 * resetState clears the session ones together.
 */
package com.garvato.core.yyconnector;

import com.yy.live.camera.helper.CameraHelperHolder;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.game.GameInfo;
import com.yy.mobile.model.store.HostStore;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.MobileLiveUrls;
import com.garvato.core.utils.CommonParamUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 录屏直播（YYConnector）功能实现
 */
public class ScreenCapManager extends AbstractBaseCore implements GameCategoryCore {

    public static final String TAG = ScreenCapManager.class.getSimpleName().toString();
    /**
     * Guard for onNotifyStopCurrentLive; written through setLiveStarted and cleared by resetState.
     */
    private boolean liveStarted = false;
    private boolean screenCapEnabled = true;
    private boolean connected = false;
    private boolean phoneCameraClosed = false;
    private GameInfo selectedGame;
    /**
     * Filled in place by the requestGameList callback; getGameList returns this same list object,
     * so holders see it cleared and refilled.
     */
    private ArrayList<GameInfo> gameList = new ArrayList();

    /**
     * Adds this instance as a core client and registers the screen-capture packet classes with
     * ProtosMapper; each new instance repeats both registrations.
     */
    public ScreenCapManager() {
        ICoreManagerBase.addClient(this);
        ScreenCapProtocols.registerProtocols();
    }

    /**
     * Ignores packets of other services, then branches on message type: 2 forwards the start
     * result, 8 is only logged, 7 carries a command in extendInfo. Each cast relies on the
     * message-type check above it matching the decoded packet class.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol proto) {
        if (proto.getServiceId().equals(ScreenCapProtocols.ScreenCapService.SERVICE_ID)) {
            Uint32 uri = proto.getMessageType();
            if (uri.equals(ScreenCapProtocols.ScreenCapMsgTypes.START_RSP_TYPE)) {
                //开始直播回包信息
                ScreenCapProtocols.ScreenCapStartRsp rsp = (ScreenCapProtocols.ScreenCapStartRsp) proto;
                Logger2.info(TAG, "onReceive: IScreenCapLiveStartRsp rsp = " + rsp.toString());
                notifyClients(IYYConnectorClient.class, "onScreenCapStartRsp", rsp.result.intValue());
            } else if (uri.equals(ScreenCapProtocols.ScreenCapMsgTypes.DATA_TRANS_RSP_TYPE)) {
                //数据传输回包信息
                ScreenCapProtocols.ScreenCapDataTransRsp rsp = (ScreenCapProtocols.ScreenCapDataTransRsp) proto;
                Logger2.info(TAG, "onReceive: IScreenCapLiveDataTransRsp rsp = " + rsp.toString());
            } else if (uri.equals(ScreenCapProtocols.ScreenCapMsgTypes.DATA_TRANS_REQ_TYPE)) {
                //数据传输请求
                ScreenCapProtocols.ScreenCapDataTransReq req = (ScreenCapProtocols.ScreenCapDataTransReq) proto;
                Logger2.info(TAG, "onReceive: IScreenCapLiveDataTransReq req = " + req.toString());
                // A packet without a cmd key, with an empty cmd, or with a command other than
                // getuid or stopconnect changes nothing.
                if (req.extendInfo.containsKey(ScreenCapProtocols.ScreenCapDataTransReq.CMD_KEY)) {
                    String cmd = req.extendInfo.get(ScreenCapProtocols.ScreenCapDataTransReq.CMD_KEY);
                    if (!StringUtil.isNullOrEmpty(cmd)) {
                        if (cmd.equals(ScreenCapProtocols.ScreenCapDataTransReq.GET_UID_CMD)) {
                            //收到uid：非空时标记直播已开始，并通知客户端
                            String uid = req.extendInfo.get(ScreenCapProtocols.ScreenCapDataTransReq.UID_KEY);
                            // An empty uid is ignored; otherwise live is marked started before the
                            // uid is parsed, so a non-numeric uid makes Long.parseLong throw after
                            // the flag is already set.
                            if (!StringUtil.isEmpty(uid)) {
                                ICoreManagerBase.getCore(GameCategoryCore.class).setLiveStarted(true);
                                notifyClients(IYYConnectorClient.class, "onScreenCapGetUid", Long.parseLong(uid));
                            }
                        } else if (cmd.equals(ScreenCapProtocols.ScreenCapDataTransReq.STOP_CONNECT_CMD)) {
                            //收到停止连接命令
                            stopConnect();
                        }
                    }
                }
            }
        }
    }

    /**
     * 当前直播停止时，若已开始则断开连接、重置状态并发送停止连接请求
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onNotifyStopCurrentLive() {
        Logger2.info(TAG, "onNotifyStopCurrentLive");
        // With no screen-capture live started this handler does nothing, so no stop request is
        // sent for other live sessions.
        if (liveStarted) {
            stopConnect();
            resetState();
            requestStopConnect();
        }
    }

    /**
     * 标记直播结束并通知客户端连接已停止
     */
    @Override
    public void stopConnect() {
        // Leaves connected and selectedGame as they are; only resetState clears those.
        ICoreManagerBase.getCore(GameCategoryCore.class).setLiveStarted(false);
        notifyClients(IYYConnectorClient.class, "onScreenCapStopConnect");
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void resetState() {
        liveStarted = false;
        connected = false;
        selectedGame = null;
    }

    /**
     * Requests the game-list URL with the default common parameters; the callback rebuilds
     * gameList only when the JSON code is 0, so any other code keeps the previous list.
     */
    @Override
    public void requestGameList() {
        HttpRequestParams params = CommonParamUtil.getDefaultParams();
        HttpRequestManager.instance().submitStringRequest(MobileLiveUrls.gameListUrl, params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                Logger2.info(TAG, "requestGameListContent onResponse : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // Cleared before parsing, so a failure partway leaves the games parsed
                        // before the bad element in the list.
                        gameList.clear();
                        // A missing data field gives null here, and the length call then throws
                        // into the catch, leaving the list empty.
                        JSONArray data = json.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // For example
                            // {"id":3,"name":"a","icon":"b","packages":[{"app":"p.q"}]} becomes a
                            // GameInfo with id 3 and packages ["p.q"]; each element must have all
                            // four fields.
                            JSONObject obj = (JSONObject) data.get(i);
                            GameInfo game = new GameInfo();
                            game.id = obj.getInt("id");
                            game.name = obj.getString("name");
                            game.icon = obj.getString("icon");
                            JSONArray packages = obj.getJSONArray("packages");
                            for (int j = 0; j < packages.length(); j++) {
                                JSONObject appObj = (JSONObject) packages.get(j);
                                game.packages.add(appObj.getString("app"));
                            }
                            gameList.add(game);
                        }
                    }
                } catch (Throwable e) {
                    Logger2.error(this, "requestGameListContent onResponse error! " + e);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {

            }
        });
    }

    /**
     * A failed start request is reported as result -1 through the same onScreenCapStartRsp
     * callback used for server results.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol proto, EntError err) {
        if (proto.getServiceId().equals(ScreenCapProtocols.ScreenCapService.SERVICE_ID)) {
            Uint32 uri = proto.getMessageType();
            if (uri.equals(ScreenCapProtocols.ScreenCapMsgTypes.START_REQ_TYPE)) {
                //开启直播请求出错，回调结果-1
                notifyClients(IYYConnectorClient.class, "onScreenCapStartRsp", -1);
            } else if (uri.equals(ScreenCapProtocols.ScreenCapMsgTypes.DATA_TRANS_REQ_TYPE)) {
                //未添加数据传输错误回调
            }
        }
    }

    /**
     * Sends a start packet with guid, otp and an empty extendInfo; the log masks the otp.
     */
    @Override
    public void requestScreenCapStart(String guid, String otp) {
        Logger2.info(TAG, "reqScreenCapStart, guid : " + guid + ", otp : ***");
        ScreenCapProtocols.ScreenCapStartReq req = new ScreenCapProtocols.ScreenCapStartReq();
        req.guid = guid;
        req.otp = otp;
        sendEntRequest(req);
    }

    /**
     * Like requestScreenCapStart but adds gameId to extendInfo as a decimal string, e.g. gameid 12
     * is sent as "12".
     */
    @Override
    public void requestScreenCapStartForGame(String guid, String otp, int gameid) {
        Logger2.info(TAG, "reqScreenCapStart, guid : " + guid + ", otp : ***" + ", gameId : " + gameid);
        ScreenCapProtocols.ScreenCapStartReq req = new ScreenCapProtocols.ScreenCapStartReq();
        req.guid = guid;
        req.otp = otp;
        req.extendInfo.put(ScreenCapProtocols.ScreenCapStartReq.GAME_ID_KEY, String.valueOf(gameid));
        sendEntRequest(req);
    }

    /**
     * Sends a data-transfer packet whose only extendInfo entry is cmd=stopconnect, the same
     * command onReceive acts on when the server sends it.
     */
    @Override
    public void requestStopConnect() {
        Logger2.info(TAG, "reqStopConnect");
        ScreenCapProtocols.ScreenCapDataTransReq req = new ScreenCapProtocols.ScreenCapDataTransReq();
        req.extendInfo.put(ScreenCapProtocols.ScreenCapDataTransReq.CMD_KEY, ScreenCapProtocols.ScreenCapDataTransReq.STOP_CONNECT_CMD);
        sendEntRequest(req);
    }

    @Override
    public void setLiveStarted(boolean liveStarted) {
        this.liveStarted = liveStarted;
    }

    @Override
    public boolean isLiveStarted() {
        return liveStarted;
    }

    @Override
    public void setScreenCapEnabled(boolean screenCapEnabled) {
        this.screenCapEnabled = screenCapEnabled;
    }

    @Override
    public boolean isScreenCapEnabled() {
        return screenCapEnabled;
    }

    /**
     * Example: with host info present and two cameras listed, the answer is
     * isCameraAllowed(hostId); with host info present and no cameras, it is true without
     * consulting the host id.
     */
    @Override
    public boolean isCurrentHostAllowed() {
        //无主机信息时返回false；列表为空时默认允许，否则按主机信息判断
        return (HostStore.INSTANCE.getState() == null || HostStore.INSTANCE.getState().getHostInfo() == null) ? false :
                (HostStore.INSTANCE.getState() != null && CameraHelperHolder.instance.getState().getCameraList().size() == 0 ? true : CameraHelperHolder.instance.getState().isCameraAllowed(HostStore.INSTANCE.getState().getHostInfo().hostId));

    }

    @Override
    public ArrayList<GameInfo> getGameList() {
        return gameList;
    }

    @Override
    public GameInfo getSelectedGame() {
        return selectedGame;
    }

    @Override
    public void setSelectedGame(GameInfo selectedGame) {
        this.selectedGame = selectedGame;
    }

    @Override
    public boolean isPhoneCameraClosed() {
        return phoneCameraClosed;
    }

    @Override
    public void setPhoneCameraClosed(boolean phoneCameraClosed) {
        this.phoneCameraClosed = phoneCameraClosed;
    }
}
