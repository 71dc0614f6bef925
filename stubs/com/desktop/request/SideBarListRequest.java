/*
 * Stand-in: the side bar API client library's list request (not served). A bean that
 * com.kyo.codec.HttpUtil sends as JSON; only the members the app calls.
 */
package com.desktop.request;

/**
 * 侧边栏列表请求
 */
public class SideBarListRequest
{
    private String uuId;
    private long ifModifiedSince;
    private String packageName;
    private int versionCode;
    private String ylDefManufacturer;
    private String ylDefPhoneType;
    private String ylDefRemark;

    public void setUuId(String uuId)
    {
        this.uuId = uuId;
    }

    public void setIfModifiedSince(long ifModifiedSince)
    {
        this.ifModifiedSince = ifModifiedSince;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    public void setYlDefManufacturer(String ylDefManufacturer)
    {
        this.ylDefManufacturer = ylDefManufacturer;
    }

    public void setYlDefPhoneType(String ylDefPhoneType)
    {
        this.ylDefPhoneType = ylDefPhoneType;
    }

    public void setYlDefRemark(String ylDefRemark)
    {
        this.ylDefRemark = ylDefRemark;
    }
}
