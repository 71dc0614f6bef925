/*
 * Stand-in: the location SDK's listener (com.baidu.location.BDLocationListener of the old LocSDK
 * API, which still has onReceivePoi).
 */
package com.baidu.location;

public interface BDLocationListener
{
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
