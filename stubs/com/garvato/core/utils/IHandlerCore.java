// Stand-in for the host's handler core, which tells core clients of events on the main thread.
package com.garvato.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.garvato.core.ICoreManagerBase;

/**
 * notifyClients reaches the clients at once on the main thread (posted when called from another thread);
 * postNotifyClients always posts, so the clients are told after the caller's current work.
 */
public class IHandlerCore {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void notifyClients(Class<?> clientClass, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClass, methodName, args);
    }

    public void postNotifyClients(final Class<?> clientClass, final String methodName, final Object... args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ICoreManagerBase.notifyClients(clientClass, methodName, args);
            }
        });
    }

    // The other names callers use.
    public void callClientMethod(Class<?> clientClass, String methodName, Object... args) { notifyClients(clientClass, methodName, args); }
    public void notifyClientsOnHandler(Class<?> clientClass, String methodName, Object... args) { postNotifyClients(clientClass, methodName, args); }
    public void sendMessage(Class<?> clientClass, String methodName, Object... args) { notifyClients(clientClass, methodName, args); }
}
