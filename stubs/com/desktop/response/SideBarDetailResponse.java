/*
 * Stand-in: the side bar API client library's detail reply (not served). A bean that
 * com.kyo.codec.HttpUtil fills from the server's JSON; only the members the app calls.
 */
package com.desktop.response;

/**
 * 侧边栏详情回复：result为200时成功
 */
public class SideBarDetailResponse
{
    private int result;
    private String description;
    private String pictureUrl;
    private String iconUrl;
    private String apkUrl;
    private Long apkSize;

    public int getResult()
    {
        return result;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getApkUrl()
    {
        return apkUrl;
    }

    public Long getApkSize()
    {
        return apkSize;
    }
}
