package com.hpplay.link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: a cast receiver on 127.0.0.1. Like the client, it takes one read as one request;
 * it records each, answers a control request with 200 OK (or the status set for its path),
 * upgrades POST /reverse to the event channel, and can send events on that channel.
 */
class LoopbackReceiver {
    final List<String> requests = new CopyOnWriteArrayList<String>();
    final Map<String, String> statusByPath = new ConcurrentHashMap<String, String>();
    final Map<String, String> headerByPath = new ConcurrentHashMap<String, String>();
    private final ServerSocket server;
    private volatile Socket reverse;

    LoopbackReceiver() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        Thread serve = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        serve.setDaemon(true);
                        serve.start();
                    }
                } catch (IOException closed) {
                    // the receiver was closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The dnssd setting naming this receiver: an "APK" receiver of firmware 5.0, mirror flags set,
     * whose control port (TXT entry 11) is this server.
     */
    String dnssdSetting() {
        return "Loopback TV|_leboremote._tcp|loopback-tv.local|127.0.0.1|" + port()
                + "|txtvers=1,ver=5.0,features=7,status=0,model=1,flags=255,devflags=0,protocol=1,meta=tv,"
                + "mirror=" + port() + ",tag=APK,port=" + port() + ",pk=00";
    }

    /** The first request received whose request line starts with the text, or null. */
    String request(String start) {
        for (String request : requests) {
            if (request.startsWith(start)) {
                return request;
            }
        }
        return null;
    }

    void sendEvent(String text) throws IOException {
        reverse.getOutputStream().write(text.getBytes("UTF-8"));
    }

    boolean hasReverse() {
        return reverse != null;
    }

    void closeReverse() throws IOException {
        reverse.close();
    }

    void close() throws IOException {
        server.close();
        if (reverse != null) {
            reverse.close();
        }
    }

    int port() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                String request = new String(buffer, 0, n, "UTF-8");
                requests.add(request);
                String path = request.split(" ", 3)[1];
                if (request.startsWith("HTTP/")) {
                    continue;
                }
                if (request.startsWith("POST /reverse")) {
                    reverse = socket;
                    out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: PTTH/1.0\r\nConnection: Upgrade\r\n\r\n".getBytes());
                } else if (!request.startsWith("GET /app_scrub")) {
                    String status = statusByPath.containsKey(path) ? statusByPath.get(path) : "200 OK";
                    String extra = headerByPath.containsKey(path) ? headerByPath.get(path) + "\r\n" : "";
                    out.write(("HTTP/1.1 " + status + "\r\n" + extra + "Content-Length: 0\r\n\r\n").getBytes());
                }
            }
        } catch (IOException closed) {
            // the client closed the connection
        }
    }
}
