/*
 * Stand-in: the side bar API client library's list reply (not served). A bean that
 * com.kyo.codec.HttpUtil fills from the server's JSON; only the members the app calls.
 */
package com.desktop.response;

import com.desktop.bean.SideBarItemInfo;

/**
 * 侧边栏列表回复：result为200时成功，nextRequest为下次请求间隔（毫秒）
 */
public class SideBarListResponse
{
    private int result;
    private Long lastModified;
    private Long nextRequest;
    private SideBarItemInfo[] items;

    public int getResult()
    {
        return result;
    }

    public Long getLastModified()
    {
        return lastModified;
    }

    public Long getNextRequest()
    {
        return nextRequest;
    }

    public SideBarItemInfo[] getItems()
    {
        return items;
    }
}
