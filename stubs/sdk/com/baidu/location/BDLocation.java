// Stand-in for the Baidu location SDK: one location result.
package com.baidu.location;

/**
 * A plain holder for one fix; locType starts at 62, and only same-package code such as
 * LocationClient can set its time.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType = TypeCriteriaException;
    private String province;
    private String city;
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** milliseconds since the epoch of the fix */
    public long getTimeMillis() {
        return time;
    }

    void setTimeMillis(long time) {
        this.time = time;
    }
}
