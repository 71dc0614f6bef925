/*
 * Stand-in: the side bar API client library's detail request (not served). A bean that
 * com.kyo.codec.HttpUtil sends as JSON; only the members the app calls.
 */
package com.desktop.request;

/**
 * 侧边栏详情请求
 */
public class SideBarDetailRequest
{
    private String uuId;
    private int apkId;

    public void setUuId(String uuId)
    {
        this.uuId = uuId;
    }

    public void setApkId(int apkId)
    {
        this.apkId = apkId;
    }
}
