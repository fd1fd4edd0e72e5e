package com.hpplay.mirr.mirr;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import com.hpplay.device.CastDevice;
import com.hpplay.link.HpplayConnectControl;
import com.hpplay.link.LinkManager;
import com.hpplay.model.AppInfo;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.Logger2;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Mirrors the captured screen to the linked receiver: asks its mirror port for a stream (with the
 * code the receiver wants, or at the address it redirects to), then sends the screen encoded as
 * H.264, each encoder output as a 4-byte length and its bytes, until quit.
 */
public class MirrorSession extends Thread {
    private final int bitRate;
    private final int dpi;
    private final int width;
    private final int height;
    private final AppInfo appInfo;
    private final Handler handler = new MessageLogHandler(this);
    private InetSocketAddress target;
    private String authorization;
    private Socket socket;
    private volatile boolean running = true;

    public MirrorSession(int bitRate, int dpi, Context context, AppInfo appInfo, int width, int height) {
        this.bitRate = bitRate;
        this.dpi = dpi;
        this.appInfo = appInfo;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        CastDevice device = HpplayConnectControl.getInstance().getDevice();
        if (device != null) {
            setupStream(new InetSocketAddress(device.getIp(), device.getMirrorPort()));
        }
    }

    final synchronized void setupStream(InetSocketAddress address) {
        target = address;
        handler.sendEmptyMessage(1);
        String reply = requestStream();
        if (reply.split("\n", 2)[0].contains("401")) {
            LinkManager.getInstance().requestAuthorization(new MirrorStartCallback(this));
        } else if (reply.contains("Location: ")) {
            new MirrorUrlCallback(this).onTextReceived(reply.split("Location: ")[1].split("\r\n")[0].trim());
        } else if (reply.contains("200 OK")) {
            new MirrorWorkerThread(this).start();
        } else {
            closeSocket();
            AirPlayManager.sendAction("com.hpplaysdk.happycast.connectfail");
        }
    }

    final void replayAuthorization(String code) {
        authorization = AirPlayManager.buildAuthorization(code);
        setupStream(target);
    }

    private String requestStream() {
        byte[] reply = new byte[1024];
        try {
            closeSocket();
            socket = new Socket();
            socket.connect(target, 5000);
            socket.setSoTimeout(5000);
            StringBuilder sb = new StringBuilder("POST /stream HTTP/1.1\r\n");
            sb.append("X-LeLink-Device-ID: " + AirPlayManager.getDeviceId() + "\r\n");
            sb.append("User-Agent: HappyCast3,1\r\n");
            sb.append("DeviceType: Android\r\n");
            sb.append("Content-Type: video/avc\r\n");
            sb.append("Stream-Size: " + width + "*" + height + "\r\n");
            if (appInfo != null) {
                sb.append("App-Name: " + appInfo.getTitle() + "\r\n");
            }
            if (authorization != null) {
                sb.append("Authorization: " + authorization + "\r\n");
            }
            sb.append("Content-Length: 0\r\n\r\n");
            socket.getOutputStream().write(sb.toString().getBytes());
            InputStream in = socket.getInputStream();
            int n = in.read(reply);
            return n > 0 ? new String(reply, 0, n) : "";
        } catch (Exception e) {
            Logger2.error("ScreenCast", e.toString());
            return "";
        }
    }

    /**
     * The encoding loop, on the worker thread: the screen goes through a virtual display into the
     * encoder, and its output to the receiver.
     */
    final void startDisplayThread() {
        MediaCodec encoder = null;
        VirtualDisplay display = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType("video/avc");
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            display = AirPlayManager.mediaProjection.createVirtualDisplay("hpplay-mirror", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, encoder.createInputSurface(), null, null);
            encoder.start();
            AirPlayManager.casting = true;
            AirPlayManager.sendAction("com.hpplaysdk.happycast.mirrorsconnected");
            handler.sendEmptyMessage(2);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] bytes = new byte[0];
            while (running) {
                int index = encoder.dequeueOutputBuffer(info, 100000);
                if (index >= 0) {
                    ByteBuffer buffer = encoder.getOutputBuffer(index);
                    if (bytes.length < info.size) {
                        bytes = new byte[info.size];
                    }
                    buffer.position(info.offset);
                    buffer.get(bytes, 0, info.size);
                    out.writeInt(info.size);
                    out.write(bytes, 0, info.size);
                    encoder.releaseOutputBuffer(index, false);
                }
            }
        } catch (Exception e) {
            Logger2.error("ScreenCast", e.toString());
        } finally {
            if (display != null) {
                display.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            closeSocket();
            handler.sendEmptyMessage(0);
        }
    }

    public void quit() {
        running = false;
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
