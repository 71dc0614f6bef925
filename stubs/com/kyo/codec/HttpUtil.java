/*
 * Stand-in: the side bar API client library's HTTP codec (not served). Sends a request bean as
 * JSON in a POST and decodes the JSON reply with gson.
 */
package com.kyo.codec;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP
 */
public final class HttpUtil
{
    private static final Gson GSON = new Gson();


    /**
     * POST请求对象的JSON，把回复解析为type；失败时返回null
     */
    public static <T> T postData(String url, Object request, Class<T> type)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            try (InputStream in = conn.getInputStream())
            {
                return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
