package com.hpplay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import com.hpplay.callback.ControlListener;
import com.hpplay.link.LinkManager;
import com.hpplay.mirr.mirr.MirrorSession;
import com.hpplay.model.DeviceInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Shared state of the casting code (payload crypto, mirror size and session) and its helpers for
 * the network, the phone's identity and broadcasts.
 */
public class AirPlayManager {
    /** The context of the screen that last asked for the Wi-Fi name; the screen clears it. */
    public static Context instance;
    public static boolean encrypted;
    public static byte[] key;
    public static byte[] iv;
    public static DeviceInfo clientInfo;
    public static ControlListener controlListener;
    public static int dpi = 320;
    public static int width;
    public static int height;
    /** Mirror bit rate in Mbit/s. */
    public static int idcBand = 4;
    public static String deviceId;
    public static String deviceName;
    public static boolean autoStart;
    public static boolean casting;
    public static boolean sessionStarting;
    public static boolean rootMirror;
    public static MediaProjectionManager projectionManager;
    public static MediaProjection mediaProjection;
    public static MirrorSession screenCast;
    private static String macAddress;

    public static void sendAction(String action) {
        sendActionWithCode(action, 0);
    }

    public static void sendActionWithCode(String action, int code) {
        Context context = LinkManager.getInstance().getContext() != null ? LinkManager.getInstance().getContext() : instance;
        if (context != null) {
            context.sendBroadcast(new Intent(action).putExtra("code", code).setPackage(context.getPackageName()));
        }
    }

    /**
     * For the casting code's own broadcasts: from Android 13 such a receiver is registered as not
     * exported, which Android 14 demands.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void setConnectType(int type) {
        CastDeviceHolder.type = type;
    }

    public static void setState(int state) {
        CastDeviceHolder.connectState = state;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static String getWifiName(Context context) {
        instance = context;
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the Wi-Fi MAC address, "" when the phone does not give it.
     */
    public static void loadDeviceInfo() {
        String mac = "";
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                mac = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        macAddress = mac;
    }

    public static boolean hasDeviceInfo(Context context) {
        return context != null && macAddress != null && !macAddress.isEmpty();
    }

    public static String getMacAddress() {
        if (macAddress == null) {
            loadDeviceInfo();
        }
        return macAddress;
    }

    public static String getDeviceId() {
        return deviceId != null ? deviceId : "0x" + getMacAddress().replace(":", "");
    }

    public static String getLinuxVersion() {
        return System.getProperty("os.version");
    }

    public static boolean canUseProjection() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A remote-control text travels as one header line, so it must not break the line.
     */
    public static boolean checkRemoteControl(String text) {
        return text.indexOf('\r') < 0 && text.indexOf('\n') < 0;
    }

    /**
     * The Authorization value for the code the receiver asked for.
     */
    public static String buildAuthorization(String code) {
        return "Basic " + Base64.encodeToString(code.getBytes(), Base64.NO_WRAP);
    }

    public static InetSocketAddress parseUrl(String url) {
        Uri uri = Uri.parse(url);
        return new InetSocketAddress(uri.getHost(), uri.getPort());
    }

    public static void execCommand(DataOutputStream out, String command) throws IOException {
        out.writeBytes(command + "\n");
        out.flush();
    }
}
