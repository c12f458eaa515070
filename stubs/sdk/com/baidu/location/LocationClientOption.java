// Stand-in for the Baidu location SDK: options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean needAddress;
    int scanSpan;
    String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** milliseconds between results; below 1000 means a single result */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
