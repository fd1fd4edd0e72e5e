// Stand-in for the host SDK's LocationInfo.
package com.garvato.core.live.livedata;

public class LocationInfo {
    public double longitude;
    public double latitude;
    public String country;
    public String province;
    public String city;
    public String address;
    public int status;
    public int errorCode;
    public String district;
    public String street;
    public boolean valid;
    public String addr;
    public boolean isValidLatLongitude;
    public int msg;
    public String department;
    public int lbsErrorCode;
    public String lbsErrorMsg;

    public boolean hasLatLng() {
        return latitude != 0 || longitude != 0;
    }
}
