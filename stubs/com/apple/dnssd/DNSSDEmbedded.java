// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The responder that runs inside the app. Here it needs no daemon: init starts it at once and
 * DNSSD answers from its setting.
 */
public class DNSSDEmbedded {
    private static DNSSDEmbedded instance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static synchronized DNSSDEmbedded getDNSSDEmbeddedInstance() {
        if (instance == null) {
            instance = new DNSSDEmbedded();
        }
        return instance;
    }

    public List<Listener> getListener() {
        return listeners;
    }

    public void init(Listener listener) {
        listeners.add(listener);
        listener.onStart();
    }

    public static void exit() {
        for (Listener listener : getDNSSDEmbeddedInstance().listeners) {
            listener.onEnd();
        }
    }

    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }
}
