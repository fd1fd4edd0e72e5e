// Stand-in for the host SDK's LocationData.
package com.garvato.core.foundation;

public class LocationData {
    public String timeStr;
    public String addr;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public double latitude;
    public double longitude;
    public int type;
}
