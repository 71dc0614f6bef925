/*
 * Replaces the scheme, host and port of a URL with the value of the lockmarket.server system
 * property and keeps the path. When the property is unset or empty, the URL is returned unchanged.
 */
package com.eltelin.lockmarket.util;

/**
 * 服务器地址：系统属性lockmarket.server设置时，代码中地址的协议、主机和端口换成它
 */
public final class ServerAddress
{
    public static final String PROPERTY = "lockmarket.server";


    public static String resolve(String url)
    {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0)
        {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        // The path starts at the first slash after the host. If there is none, the result is just
        // the server value.
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
