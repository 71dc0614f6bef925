/*
 * Normalizes config text: resolveValue turns screen-size arithmetic into a whole number, and
 * resolveColor strips a color prefix.
 */
package com.eltelin.lockmarket.util;

/**
 * 配置数值解析工具类
 */
public final class NumberUtils
{
    /**
     * 解析配置中的数值：screen_width、screen_height换成屏幕像素，再按从左到右计算加减乘除；
     * 小数取整。其它文字（如100dp、fill_parent）原样返回，null仍为null
     * @param value 配置文字
     * @return 解析后的文字
     */
    public static String resolveValue(String value)
    {
        if (value == null)
        {
            return null;
        }
        String text = value.trim()
                .replace("screen_width", String.valueOf(ResourceUtils.getScreenWidth()))
                .replace("screen_height", String.valueOf(ResourceUtils.getScreenHeight()));
        // Only plain numbers joined by + - * / pass this check; anything else, such as 100dp, is
        // returned after the trim and the screen-size substitution.
        if (!text.matches("-?\\d+(\\.\\d+)?([+\\-*/]-?\\d+(\\.\\d+)?)*"))
        {
            return text;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("([+\\-*/]?)(-?\\d+(?:\\.\\d+)?)").matcher(text);
        // There is no operator precedence: each operator applies to the running total, which
        // starts at 0. For example, with a width of 1080, screen_width/2+10 becomes 1080/2+10,
        // which gives 1080, then 540, then 550; likewise 2+3*4 gives 20, not 14.
        double result = 0;
        while (m.find())
        {
            double number = Double.parseDouble(m.group(2));
            String op = m.group(1);
            if (op.equals("*"))
            {
                result *= number;
            }
            else if (op.equals("/"))
            {
                result /= number;
            }
            else if (op.equals("-"))
            {
                result -= number;
            }
            else
            {
                result += number;
            }
        }
        // Math.round rounds halves up. For example, 10/4 = 2.5 gives "3".
        return String.valueOf(Math.round(result));
    }

    /**
     * 颜色文字去掉#或0x前缀，留下十六进制数字
     */
    public static String resolveColor(String color)
    {
        if (color == null)
        {
            return null;
        }
        String text = color.trim();
        // At most one prefix is stripped, with # tested first. For example, #FF0000 and 0xFF0000
        // both give FF0000, and text without a prefix is only trimmed.
        if (text.startsWith("#"))
        {
            text = text.substring(1);
        }
        else if (text.startsWith("0x") || text.startsWith("0X"))
        {
            text = text.substring(2);
        }
        return text;
    }
}
