// Stand-in for the host SDK's LocationCache.
package com.garvato.core.foundation;

public class LocationCache {
    public String country;
    public String province;
    public double longitude;
    public double latitude;
    public String addr;
    public String city;
    public String district;
    public String street;
    public int type;
    public String timeStr;
}
