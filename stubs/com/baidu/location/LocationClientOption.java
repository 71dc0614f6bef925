/*
 * Stand-in: the location SDK's request options (com.baidu.location.LocationClientOption), the
 * setters WeatherService calls. Only the address type matters to the stand-in client: "all" asks
 * for a fix that carries the address (the city).
 */
package com.baidu.location;

public final class LocationClientOption
{
    String addrType;
    String prodName;
    String coorType;
    boolean openGps;
    boolean cacheDisabled;

    public void setAddrType(String addrType)
    {
        this.addrType = addrType;
    }

    public void setProdName(String prodName)
    {
        this.prodName = prodName;
    }

    public void setCoorType(String coorType)
    {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps)
    {
        this.openGps = openGps;
    }

    public void disableCache(boolean cacheDisabled)
    {
        this.cacheDisabled = cacheDisabled;
    }
}
