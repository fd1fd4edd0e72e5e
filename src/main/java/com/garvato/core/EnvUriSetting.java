package com.garvato.core;

/**
 * The server environment. Every environment reaches the data server named by the one setting:
 * the system property "garvato.data.domain" (host[:port], default 127.0.0.1:8080), so that tries and
 * tests point all the plug-in's URLs at a loopback server. It is read when the URL classes load.
 */
public enum EnvUriSetting {
    Dev, Product, Test;

    public static final String DATA_DOMAIN_PROPERTY = "garvato.data.domain";

    public String getDataDomain() {
        return System.getProperty(DATA_DOMAIN_PROPERTY, "127.0.0.1:8080");
    }

    /**
     * The address of a server the code names by a fixed host: the system property "garvato.NAME.url" when set (tries
     * and tests point it at the data server on this machine), else the given address.
     */
    public static String getServerUrl(String name, String given) {
        return System.getProperty("garvato." + name + ".url", given);
    }

    public static EnvUriSetting getUriSetting() {
        return Product;
    }

    /** The app's path segment in the social URLs. */
    public static String getUriAppType() {
        return "mobile";
    }
}
