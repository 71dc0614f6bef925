/*
 * Loads a theme configuration from a test classpath resource by opening it through the class
 * loader, handing the stream to ResourceUtils.parse and closing the stream afterwards.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;

import com.eltelin.lockmarket.config.ConfigParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 测试用的主题配置：用应用自己的解析读测试资源中的配置（如themes/100.xml）
 */
public final class TestThemes
{
    private TestThemes()
    {
    }

    public static ConfigParser load(String resourceName, Context context) throws IOException
    {
        try (InputStream in = TestThemes.class.getClassLoader().getResourceAsStream(resourceName))
        {
            return ResourceUtils.parse(in, context);
        }
    }
}
