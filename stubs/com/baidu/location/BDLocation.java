/*
 * Stand-in: the location SDK's fix (com.baidu.location.BDLocation), holding the city name that
 * WeatherService reads.
 */
package com.baidu.location;

public final class BDLocation
{
    private final String city;

    BDLocation(String city)
    {
        this.city = city;
    }

    public String getCity()
    {
        return city;
    }
}
