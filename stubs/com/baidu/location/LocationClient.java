/*
 * Stand-in: the location SDK's client (com.baidu.location.LocationClient, the old LocSDK API that
 * WeatherService calls). It locates nothing: a fix carries the city that the system property
 * "location.city" names (no city when the property is unset or the option asks for no address),
 * delivered on the main thread to the registered listeners, as the SDK delivers its fixes.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient
{
    /** The setting that names the device's city. */
    public static final String PROPERTY = "location.city";

    private final LocationClientOption option;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context, LocationClientOption option)
    {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener)
    {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener)
    {
        listeners.remove(listener);
    }

    public void start()
    {
        started = true;
    }

    public void stop()
    {
        started = false;
    }

    public boolean isStarted()
    {
        return started;
    }

    /** Asks for one fix; returns 0 when asked, 1 when the client is not started. */
    public int requestLocation()
    {
        if (!started)
        {
            return 1;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                deliver();
            }
        });
        return 0;
    }

    private void deliver()
    {
        if (!started)
        {
            return;
        }
        String city = "all".equals(option.addrType) ? System.getProperty(PROPERTY) : null;
        BDLocation location = new BDLocation(city);
        for (BDLocationListener listener : listeners)
        {
            listener.onReceiveLocation(location);
        }
    }
}
