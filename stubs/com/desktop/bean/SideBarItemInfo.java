/*
 * Stand-in: the side bar API client library's list item (not served). One entry of the list
 * reply; Serializable, since the app caches the list with ObjectOutputStream. Only the members
 * the app calls.
 */
package com.desktop.bean;

import java.io.Serializable;

/**
 * 侧边栏列表项
 */
public class SideBarItemInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer apkId;
    private String name;
    private String apkPackage;

    public Integer getApkId()
    {
        return apkId;
    }

    public String getName()
    {
        return name;
    }

    public String getApkPackage()
    {
        return apkPackage;
    }
}
