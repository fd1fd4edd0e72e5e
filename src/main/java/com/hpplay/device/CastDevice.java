package com.hpplay.device;

/**
 * A receiver found by discovery: its address, its control and mirror ports and the fields of its
 * TXT record.
 */
public class CastDevice {
    private String name;
    private String ip;
    private String hostName;
    private int port;
    private int mirrorPort;
    // "APK" when the receiver is the installed receiver app
    private String tag;
    private int version;
    private int features;
    private int status;
    private int model;
    private int flags;
    private int deviceFlags;
    private int protocol;
    private String metadata;
    private String publicKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMirrorPort() {
        return mirrorPort;
    }

    public void setMirrorPort(int mirrorPort) {
        this.mirrorPort = mirrorPort;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDeviceFlags(int deviceFlags) {
        this.deviceFlags = deviceFlags;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
