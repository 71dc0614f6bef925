/*
 * Stand-in: the maker's side-menu module's item detail (not served). The detail of one side bar
 * item that the side bar client fills and caches with ObjectOutputStream; the setters the client
 * calls and the getters the module reads to fetch the icon and the APK.
 */
package com.eltelin.sidemenu;

import java.io.Serializable;

/**
 * 侧边菜单项详情
 */
public class SideMenuItemDetailBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String description;
    private String pictureUrl;
    private String iconUrl;
    private String apkUrl;
    private long apkSize;
    private String cachePath;
    private String apkPackage;

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPictureUrl(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getApkUrl()
    {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl)
    {
        this.apkUrl = apkUrl;
    }

    public void setApkSize(long apkSize)
    {
        this.apkSize = apkSize;
    }

    public String getCachePath()
    {
        return cachePath;
    }

    public void setCachePath(String cachePath)
    {
        this.cachePath = cachePath;
    }

    public String getApkPackage()
    {
        return apkPackage;
    }

    public void setApkPackage(String apkPackage)
    {
        this.apkPackage = apkPackage;
    }
}
