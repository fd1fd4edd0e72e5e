package com.hpplay.model;

/**
 * Details of the sending phone that a play request may carry in its Client-Info header.
 */
public class DeviceInfo {
    private String name;
    private String mac;
    private String model;
    private String version;
    private String imei;
    private String idfa;
    private String ip;
    private String cpu;
    private String mem;
    private String flash;
    private String router;

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public String getImei() {
        return imei;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getIp() {
        return ip;
    }

    public String getCpu() {
        return cpu;
    }

    public String getMem() {
        return mem;
    }

    public String getFlash() {
        return flash;
    }

    public String getRouter() {
        return router;
    }
}
