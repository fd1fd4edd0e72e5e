/*
 * Requests a plugin through the core's sendProtocol and reports the outcome through an RxJava
 * stream. bindActivity registers the request and response packet classes with ProtosMapper and
 * keeps the Activity. loadPlugin then opens a fresh PublishSubject, registers a core-event
 * listener and sends a request with an empty parameter map. When the matching response arrives,
 * the listener opens the channel-prepare screen on the bound Activity for the returned plugin id
 * and version, emits SUCCEED, completes the stream and unregisters itself. The Activity and the
 * subject are shared between the call that starts a load and the listener that finishes it, so
 * bindActivity should run before loadPlugin.
 */
package com.yy.live.plugin2;

import android.app.Activity;
import android.util.Log;

import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PluginLoaderImpl implements PluginLoader {

    /**
     * Set by bindActivity and read later by the listener when the response arrives; it stays null
     * if loadPlugin runs before any bind.
     */
    Activity activity;

    /**
     * Replaced on each loadPlugin; the listener always emits into whichever subject is current.
     */
    PublishSubject<LoadPluginListener.Result> resultSubject;

    @Override
    public void bindActivity(Activity activity) {
        // Registers both packet classes before any load can start; registration runs again on
        // every bind.
        registerProtocols();
        this.activity = activity;
    }

    @Override
    public boolean isPluginLoaded() {
        // Always reports false; nothing in this class records a finished load.
        return false;
    }

    @Override
    public Observable<LoadPluginListener.Result> loadPlugin() {
        // Completes the previous subject so its subscribers finish with no result, instead of
        // waiting on a stream that is no longer fed.
        if (resultSubject != null) resultSubject.onComplete();
        resultSubject = PublishSubject.create();
        // The listener is added before the request is sent so that an early response is not
        // missed. A PublishSubject replays nothing, so the caller must subscribe to the returned
        // stream before the response is delivered in order to see the result.
        ICoreManagerBase.addClient(coreListener);
        ICoreManagerBase.getEntCore().sendProtocol(new PluginLoadRequest());

        return resultSubject;
    }

    @Override
    public void onExit() {
        Log.i("devuser", "退出抓娃娃");
        // Unregisters the listener; a load still pending then gets no result, and its subject
        // stays open.
        ICoreManagerBase.removeClient(coreListener);
    }

    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
                PluginLoadRequest.class,
                PluginLoadResponse.class
        });
    }


    // 收到首个协议包后发布加载结果并注销监听
    Object coreListener = new Object() {
        @CoreEvent(clientClass = IEntClient.class)
        public void onReceive(IEntProtocol packet) {
            // Unrelated packets are ignored; a null packet ends the load and is reported as
            // UNKNOWN_FAILED.
            boolean flag = false;
            Log.i("devuser", "onReceive：" + packet);
            if (packet != null) {
                int serviceId = packet.getServiceId().intValue();
                int cmd = packet.getCommandId().intValue();
                // Packets for other services or commands return here and leave the listener
                // registered, so it keeps waiting for the real response.
                if (serviceId != PluginLoadResponse.SERVICE_ID.intValue()
                        || cmd != PluginLoadResponse.RESPONSE_CMD.intValue()) return;
                if (serviceId == PluginLoadResponse.SERVICE_ID.intValue()
                        && cmd == PluginLoadResponse.RESPONSE_CMD.intValue()) {
                    PluginLoadResponse response = ((PluginLoadResponse) packet);
                    // Ids are passed as decimal strings, e.g. plugin id 12 and version 3 become
                    // "12" and "3"; the last two arguments are null.
                    TemplateSelector.getInstance().gotoChannelPrepare(activity,
                            String.valueOf(response.getPluginId()),
                            String.valueOf(response.getVersion()),
                            null,
                            null);
                    resultSubject.onNext(LoadPluginListener.Result.SUCCEED);
                    flag = true;
                }
            }

            if (!flag) resultSubject.onNext(LoadPluginListener.Result.UNKNOWN_FAILED);

            // Completion and removal run on both the success path and the null path, so only one
            // non-ignored packet is handled per load.
            resultSubject.onComplete();
            // Inside the anonymous class, this is the listener object itself, the same instance
            // held in coreListener.
            ICoreManagerBase.removeClient(this);
        }
    };


    /**
     * One service id is shared by request and response, and onReceive matches the reply against
     * it.
     */
    public final static class ServiceIds {
        public static final Uint32 PLUGIN_SERVICE_ID = new Uint32(7120);
    }

    /**
     * Request and response use different command ids; onReceive accepts only the response id.
     */
    public static class PluginCommands {
        public static final Uint32 REQUEST_CMD_ID = new Uint32(4019);
        public static final Uint32 RESPONSE_CMD_ID = new Uint32(4020);
    }


    /**
     * Outgoing packet; loadPlugin sends it without calling setParams, so its map is empty.
     */
    public static class PluginLoadRequest implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ServiceIds.PLUGIN_SERVICE_ID;

        public static final Uint32 REQUEST_CMD = PluginCommands.REQUEST_CMD_ID;

        private Map<String, String> params;

        /**
         * Stores the caller's map reference, so changes made to that map before encode runs are
         * also written.
         */
        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return REQUEST_CMD;
        }

        /**
         * Nothing is decoded; this packet is only sent.
         */
        public void decode(ProtoPacket protoPacket) {
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter pw = new ProtoWriter();
            // A null map is written as an empty map, so the payload always carries a map.
            ProtoMapWriter.writeMap(pw, (this.params != null) ? this.params : Collections.emptyMap());
            protoPacket.setPayload(pw.toPayload());
        }
    }

    /**
     * Incoming reply. decode must run before getPluginId or getVersion, because calling longValue
     * on a still-null Uint32 field would throw a NullPointerException.
     */
    public static class PluginLoadResponse implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ServiceIds.PLUGIN_SERVICE_ID;
        public static final Uint32 RESPONSE_CMD = PluginCommands.RESPONSE_CMD_ID;

        private Uint32 pluginId;
        private Uint32 version;
        private Map<String, String> extras = new HashMap<>();

        public long getPluginId() {
            return pluginId.longValue();
        }

        public long getVersion() {
            return version.longValue();
        }

        /**
         * Returns the live map, not a copy; it is empty when the payload carried no extras.
         */
        public Map<String, String> getExtras() {
            return extras;
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            // Fields are read in a fixed order, plugin id first and then version.
            ProtoReader pr = new ProtoReader(protoPacket.getPayload());
            pluginId = pr.popUint32();
            version = pr.popUint32();

            // Extras are optional: only bytes left after the two ids are read as a map; otherwise
            // extras stays empty.
            if (pr.available() > 0) {
                ProtoMapReader.readMap(pr, this.extras);
            }
        }
    }

}
