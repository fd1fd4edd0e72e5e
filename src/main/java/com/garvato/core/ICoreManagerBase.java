package com.garvato.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.mobile.config.AppConfig;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntCore;
import com.garvato.core.forebackground.IForeBackgroundClient;
import com.garvato.core.live.LiveCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mic.IMicCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.user.IUserCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cores and their clients. getCore returns the one instance of the class CoreFactory holds for an interface.
 * Objects subscribed with addClient receive notifyClients(clientClass, methodName, args...) in their methods that
 * carry @CoreEvent naming that client class and that method name, with the arguments by position, on the main
 * thread.
 */
public class ICoreManagerBase {
    private static final String TAG = "ICoreManagerBase";
    private static final List<Object> clients = new CopyOnWriteArrayList<Object>();
    private static final Map<Class<?>, Map<Class<?>, List<Method>>> eventMethods = new ConcurrentHashMap<Class<?>, Map<Class<?>, List<Method>>>();
    private static Handler mainHandler;
    private static final ICoreManagerBase instance = new ICoreManagerBase();
    private boolean resumed;
    private boolean inBackground;

    public static <T> T getCore(Class<T> coreClass) {
        return CoreFactory.getCore(coreClass);
    }

    /** The manager itself, for the calls its callers make on an instance. */
    public static ICoreManagerBase getInstance() {
        return instance;
    }

    /** The event methods found so far, by the class of each client: a cache, looked up again on the next event. */
    public Map<Class<?>, Map<Class<?>, List<Method>>> getClientMap() {
        return eventMethods;
    }

    public ChannelState getChannelState() {
        return getChannelLinkCore().getChannelState();
    }

    public ChannelInfo getChannelInfo() {
        return getChannelLinkCore().getChannelInfo();
    }

    /** Joins the channel with the template the room is started with. */
    public void startLiveTemplate(long sid, long ssid, String templateId, String from, HashMap<String, String> extendInfo) {
        getChannelLinkCore().joinChannel(sid, ssid, templateId, from, extendInfo);
    }

    public static IChannelLinkCore getChannelLinkCore() {
        return getCore(IChannelLinkCore.class);
    }

    public static IChannelLinkCore getChannelCore() {
        return getChannelLinkCore();
    }

    public static IMediaCore getMediaCore() {
        return getCore(IMediaCore.class);
    }

    public static IMobileLiveCore getMobileLiveCore() {
        return getCore(IMobileLiveCore.class);
    }

    public static LiveCore.ILiveCore getLiveCore() {
        return getCore(LiveCore.ILiveCore.class);
    }

    public static IMicCore getMicCore() {
        return getCore(IMicCore.class);
    }

    public static ChannelLayoutCore getChannelLayoutCore() {
        return getCore(ChannelLayoutCore.class);
    }

    public static IMediaCore getLiveMedia() {
        return getMediaCore();
    }

    public static IMediaCore getLiveMediaCore() {
        return getMediaCore();
    }

    public static IUserCore getUserCore() {
        return getCore(IUserCore.class);
    }

    public static IAuthCore getAuthCore() {
        return getCore(IAuthCore.class);
    }

    public static EntCore getEntCore() {
        return EntCore.getInstance();
    }

    public static Context getAppContext() {
        return AppConfig.getInstance().getAppContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /*
     * The app's way between foreground and background as the live screens report it: IForeBackgroundClient hears
     * onFore2background when a screen stops and none has resumed since, and onBack2foreground when one resumes
     * after that.
     */
    public void activityOnResume() {
        resumed = true;
        if (inBackground) {
            inBackground = false;
            notifyClients(IForeBackgroundClient.class, "onBack2foreground");
        }
    }

    public void activityOnPause() {
        resumed = false;
    }

    public void activityOnStop() {
        if (!resumed && !inBackground) {
            inBackground = true;
            notifyClients(IForeBackgroundClient.class, "onFore2background");
        }
    }

    public void onResume() { activityOnResume(); }
    public void onPause() { activityOnPause(); }
    public void onStop() { activityOnStop(); }

    public static void addClient(Object client) {
        if (client != null && indexOf(client) < 0) {
            clients.add(client);
        }
    }

    public static void removeClient(Object client) {
        int i = indexOf(client);
        if (i >= 0) {
            clients.remove(i);
        }
    }

    private static int indexOf(Object client) {
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i) == client) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calls methodName on every subscribed object that has a @CoreEvent method of that name for clientClass.
     * Called off the main thread, the call is posted to it.
     */
    public static void notifyClients(final Class<?> clientClass, final String methodName, Object... args) {
        final Object[] params = args == null ? new Object[]{null} : args;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(clientClass, methodName, params);
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(clientClass, methodName, params);
                }
            });
        }
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void deliver(Class<?> clientClass, String methodName, Object[] args) {
        for (Object client : clients) {
            List<Method> methods = eventMethods(client.getClass()).get(clientClass);
            if (methods == null) {
                continue;
            }
            for (Method method : methods) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                if (method.getParameterTypes().length != args.length) {
                    Log.w(TAG, method + " takes " + method.getParameterTypes().length + " arguments, " + clientClass.getSimpleName() + "." + methodName + " sent " + args.length);
                    continue;
                }
                try {
                    method.invoke(client, args);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "error in " + method, e.getCause());
                } catch (Exception e) {
                    Log.e(TAG, "cannot call " + method + " with " + Arrays.toString(args), e);
                }
            }
        }
    }

    /** The @CoreEvent methods of a class and its superclasses, by the client classes their annotations name. */
    private static Map<Class<?>, List<Method>> eventMethods(Class<?> type) {
        Map<Class<?>, List<Method>> byClient = eventMethods.get(type);
        if (byClient != null) {
            return byClient;
        }
        byClient = new HashMap<Class<?>, List<Method>>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                CoreEvent event = method.getAnnotation(CoreEvent.class);
                // An override is called once, through the subclass.
                if (event == null || !seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                method.setAccessible(true);
                for (Class<?> clientClass : clientClasses(event)) {
                    List<Method> methods = byClient.get(clientClass);
                    if (methods == null) {
                        methods = new ArrayList<Method>();
                        byClient.put(clientClass, methods);
                    }
                    methods.add(method);
                }
            }
        }
        eventMethods.put(type, byClient);
        return byClient;
    }

    private static Set<Class<?>> clientClasses(CoreEvent event) {
        Set<Class<?>> classes = new HashSet<Class<?>>(Arrays.asList(event.clientClass()));
        classes.addAll(Arrays.asList(event.coreClientClass(), event.value(), event.client(), event.coreClientCls(),
                event.library(), event.cls(), event.clientHandler(), event.coreClientClz(), event.libraray(),
                event.clazz(), event.coreClass(), event.apsw(), event.coreClientKey(), event.ipcClass()));
        classes.remove(Object.class);
        return classes;
    }
}
