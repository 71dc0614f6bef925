/*
 * Static hub for theme handling. It holds the current theme package and resources, drag and
 * display state in public static fields, and helpers that parse a theme's assets config.xml into a
 * ConfigParser, look up drawables, raw files and animations by name inside a theme package,
 * convert config lengths into pixels and RelativeLayout params, and store user choices in the
 * lock_config preferences shared with LockConfig. Parsing builds the object tree by reflection:
 * each element name selects a ConfigParser inner class, and a stack of open elements decides which
 * parent a child joins. Lookups return null or 0 for missing names instead of throwing.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.Widget;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 主题资源工具类：主题包的资源、配置解析、图片、动画、尺寸和持久化的选择
 */
public final class ResourceUtils
{
    private static final String TAG = "ResourceUtils";
    /** 主题包里的配置文件（assets） */
    public static final String CONFIG_FILE = "config.xml";

    /**
     * These keys live in the same lock_config file as LockConfig's lock_enabled and custom_layout
     * keys, so every key must stay distinct.
     */
    private static final String KEY_LOCK_PACKAGE = "lock_package";
    private static final String KEY_HINT_COUNT = "hint_shown_count";
    private static final String KEY_LOCK_TYPE = "lock_type";
    private static final String KEY_WALLPAPER_INDEX = "wallpaper_index";

    /** 本应用的包名，也是应用自己的广播action */
    public static String packageName;
    /** 当前载入的主题包名 */
    public static String lockPackage;
    /** 当前载入的主题包资源 */
    public static Resources themeResources;

    /** 拖动状态：0静止，1拖动中 */
    public static int dragState = 0;
    /** 拖动起点（锚点） */
    public static int dragStartX;
    public static int dragStartY;
    public static int statusBarHeight;
    public static int defaultTopMargin;
    /** 为1时隐藏配置了pressed的控件 */
    public static int pressedMode = 0;
    /** 当前分类，null时所有分类都显示 */
    public static String currentCategory;


    // ---------------- 主题包与配置 ----------------

    /**
     * @return 主题包的资源，包不存在时为null
     */
    public static Resources loadThemeResources(PackageManager pm, String pkg)
    {
        // Any exception, such as NameNotFoundException for a package that is not installed, is
        // logged and turned into null, so callers must check for null.
        try
        {
            return pm.getResourcesForApplication(pkg);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "loadThemeResources " + pkg + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 设置当前主题包
     */
    public static void initPackage(Context context, String pkg)
    {
        lockPackage = pkg;
        // packageName is set only on the first call; later calls change only lockPackage.
        if (packageName == null)
        {
            packageName = context.getPackageName();
        }
    }

    /**
     * 解析主题包assets中的config.xml：根元素Locker，子元素名为ConfigParser内部类的简单名，
     * 属性为构造方法的map；LockerInfo和RotateParams元素设置锁屏信息和旋转参数，嵌套元素放入父控件的列表
     * @return 配置，失败时为null
     */
    public static ConfigParser parseTheme(Resources res, Context context)
    {
        // Null resources, a theme without config.xml, and any parse failure all give null.
        if (res == null)
        {
            return null;
        }
        try (InputStream in = res.getAssets().open(CONFIG_FILE))
        {
            return parse(in, context);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "parseTheme: " + e);
            return null;
        }
    }

    static ConfigParser parse(InputStream in, Context context)
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            ConfigParser config = new ConfigParser(context);
            // The stack holds one entry per open element, including the root and null for any
            // element that built nothing. Every END_TAG can therefore pop, and the top of the
            // stack is always the nearest enclosing element.
            ArrayList<Object> stack = new ArrayList<Object>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                if (event == XmlPullParser.START_TAG)
                {
                    Object item = null;
                    // The root element builds nothing and its name is not checked.
                    if (parser.getDepth() > 1)
                    {
                        // LockerInfo and RotateParams are applied inside createItem at any depth
                        // and then push null.
                        item = createItem(config, parser.getName(), attributes(parser));
                        // Elements at depth 3 and deeper join the closest open element. For
                        // example, in Locker > StateGroup > TextWidget, the TextWidget at depth 3
                        // is attached to the StateGroup on top of the stack. At depth 2 only
                        // Widget instances enter the config's top-level list; any other object is
                        // still pushed so that its own children can attach to it.
                        if (parser.getDepth() > 2)
                        {
                            attach(stack.get(stack.size() - 1), item, attributes(parser));
                        }
                        else if (item instanceof Widget)
                        {
                            config.addItem((Widget) item);
                        }
                    }
                    stack.add(item);
                }
                else if (event == XmlPullParser.END_TAG)
                {
                    stack.remove(stack.size() - 1);
                }
                event = parser.next();
            }
            return config;
        }
        catch (Exception e)
        {
            // Any failure, including malformed XML, discards the partly built config and returns
            // null.
            Logger.error(TAG, "parse: " + e);
            return null;
        }
    }

    private static Map<String, String> attributes(XmlPullParser parser)
    {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return map;
    }

    private static Object createItem(ConfigParser config, String tag, Map<String, String> map)
    {
        // These two elements set fields on the config and return null. Any element nested under
        // them is still created but then dropped by attach, because its parent is null.
        if ("LockerInfo".equals(tag))
        {
            config.setLockerInfo(new ConfigParser.LockerInfo(map));
            return null;
        }
        if ("RotateParams".equals(tag))
        {
            config.setRotation(new ConfigParser.RotateParams(map));
            return null;
        }
        try
        {
            // The tag must match an inner class's simple name exactly, and that class needs a
            // public constructor taking a Map; for example, the tag TextWidget loads
            // ConfigParser$TextWidget. Any other tag, or a constructor that throws, is logged and
            // yields null, so the element and everything nested in it are skipped.
            Class<?> type = Class.forName(ConfigParser.class.getName() + "$" + tag);
            return type.getConstructor(Map.class).newInstance(map);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "unknown config element " + tag + ": " + e);
            return null;
        }
    }

    /**
     * 把子元素放入父控件
     */
    private static void attach(Object parent, Object child, Map<String, String> map)
    {
        // A child whose own element or parent element failed to build is dropped without any log.
        if (child == null || parent == null)
        {
            return;
        }
        // The branches are tried in order and the first match wins. For example, a FrameWidget
        // under a MoveItem goes into extras instead of any frame list, and a parent-child pair
        // that matches no branch is ignored without a log.
        if (parent instanceof ConfigParser.MoveItem && child instanceof ConfigParser.FrameWidget)
        {
            // 天气图标：state为天气关键字，src为图片名
            ConfigParser.FrameWidget frame = (ConfigParser.FrameWidget) child;
            ((ConfigParser.MoveItem) parent).extras.put(frame.state, frame.src);
        }
        else if (parent instanceof ConfigParser.TextAnimWidget)
        {
            // Every child of a TextAnimWidget is routed here, ahead of the FrameWidget rule,
            // together with the child's raw condition attribute, which may be null.
            attachTextAnim((ConfigParser.TextAnimWidget) parent, child, map.get("condition"));
        }
        else if (child instanceof ConfigParser.FrameWidget)
        {
            // The parent is tested as BaseItem, then ContainerWidget, then ParticleWidget. Under
            // any other parent the FrameWidget is discarded, because no later branch ever sees it.
            ConfigParser.FrameWidget frame = (ConfigParser.FrameWidget) child;
            if (parent instanceof ConfigParser.BaseItem)
            {
                ((ConfigParser.BaseItem) parent).addFrame(frame);
            }
            else if (parent instanceof ConfigParser.ContainerWidget)
            {
                ((ConfigParser.ContainerWidget) parent).addFrame(frame);
            }
            else if (parent instanceof ConfigParser.ParticleWidget)
            {
                ((ConfigParser.ParticleWidget) parent).addFrame(frame);
            }
        }
        else if (parent instanceof ConfigParser.StateGroup)
        {
            // TextWidget is tested before BaseItem, so a child that is both goes to addElement
            // only.
            if (child instanceof ConfigParser.TextWidget)
            {
                ((ConfigParser.StateGroup) parent).addElement((ConfigParser.TextWidget) child);
            }
            else if (child instanceof ConfigParser.BaseItem)
            {
                ((ConfigParser.StateGroup) parent).addChild((ConfigParser.BaseItem) child);
            }
        }
        else if (parent instanceof ConfigParser.SatelliteMenuWidget)
        {
            // The center item is tested first, and a later center item replaces an earlier one.
            // Satellite items are appended in document order.
            ConfigParser.SatelliteMenuWidget menu = (ConfigParser.SatelliteMenuWidget) parent;
            if (child instanceof ConfigParser.SatelliteCenterItem)
            {
                menu.centerItem = (ConfigParser.SatelliteCenterItem) child;
            }
            else if (child instanceof ConfigParser.SatelliteItem)
            {
                menu.satelliteItems.add((ConfigParser.SatelliteItem) child);
            }
        }
        else if (parent instanceof ConfigParser.ContainerWidget && child instanceof ConfigParser.BaseItem)
        {
            ((ConfigParser.ContainerWidget) parent).addItem((ConfigParser.BaseItem) child);
        }
        else if (parent instanceof ConfigParser.KeyGroupWidget && child instanceof Widget)
        {
            ((ConfigParser.KeyGroupWidget) parent).children.add((Widget) child);
        }
        else if (parent instanceof ConfigParser.BaseItem && child instanceof ConfigParser.StateItem)
        {
            ((ConfigParser.BaseItem) parent).stateItem = (ConfigParser.StateItem) child;
        }
    }

    /**
     * 天气控件：单项放入对应字段，带condition属性的放入该天气的动效组
     */
    private static void attachTextAnim(ConfigParser.TextAnimWidget parent, Object child, String condition)
    {
        // A condition wins over type matching when the child is a Widget. For example, two
        // children with condition rain both land in animGroups under rain, in document order.
        if (condition != null && child instanceof Widget)
        {
            ArrayList<Widget> group = parent.animGroups.get(condition);
            if (group == null)
            {
                group = new ArrayList<Widget>();
                parent.animGroups.put(condition, group);
            }
            group.add((Widget) child);
        }
        else
        {
            // 单项：放入类型相同的字段（plainTextItem、moveItem……）
            for (java.lang.reflect.Field field : ConfigParser.TextAnimWidget.class.getFields())
            {
                // The child's class is compared exactly with each public field's declared type, so
                // a subclass of a field type sets nothing. If several public fields share that
                // type, all of them receive the same child, and a later child of the same type
                // overwrites the earlier one.
                if (field.getType() == child.getClass())
                {
                    try
                    {
                        field.set(parent, child);
                    }
                    catch (IllegalAccessException e)
                    {
                        // A field that cannot be set is logged, and the loop moves on to the
                        // remaining fields.
                        Logger.error(TAG, "attach " + field.getName() + ": " + e);
                    }
                }
            }
        }
    }

    /**
     * 本应用自己的预览图：drawable preview_0、preview_1……直到第一个不存在的
     */
    public static List<Bitmap> loadPreviewBitmaps(Resources res)
    {
        // The loop stops at the first missing index, so a gap such as preview_0 and preview_2
        // yields only preview_0. Names are looked up in packageName, so initPackage must have run
        // first; null resources give an empty list.
        List<Bitmap> result = new ArrayList<Bitmap>();
        for (int i = 0; ; i++)
        {
            Bitmap bitmap = getBitmap(res, packageName, "preview_" + i);
            if (bitmap == null)
            {
                return result;
            }
            result.add(bitmap);
        }
    }

    // ---------------- 持久化的选择 ----------------

    private static SharedPreferences prefs(Context context)
    {
        // Uses the same lock_config file as LockConfig, so every setting lives in one store.
        return LockConfig.prefs(context);
    }

    /**
     * @return 选中的主题包，没有时为本应用自己的包
     */
    public static String getLockPackage(Context context)
    {
        // With nothing saved, or after clearLockPackage, this returns the app's own package.
        return prefs(context).getString(KEY_LOCK_PACKAGE, context.getPackageName());
    }

    public static void saveLockPackage(Context context, String pkg)
    {
        prefs(context).edit().putString(KEY_LOCK_PACKAGE, pkg).commit();
    }

    public static void clearLockPackage(Context context)
    {
        prefs(context).edit().remove(KEY_LOCK_PACKAGE).commit();
    }

    public static int getHintShownCount(Context context)
    {
        return prefs(context).getInt(KEY_HINT_COUNT, 0);
    }

    public static void saveHintShownCount(Context context, int count)
    {
        prefs(context).edit().putInt(KEY_HINT_COUNT, count).commit();
    }

    public static int getLockType(Context context)
    {
        return prefs(context).getInt(KEY_LOCK_TYPE, 0);
    }

    public static void applyLockType(Context context, int type)
    {
        prefs(context).edit().putInt(KEY_LOCK_TYPE, type).commit();
    }

    /**
     * @return 壁纸序号的文字，负数为随机
     */
    public static String getWallpaperIndex(Context context)
    {
        // Returns -2 when no index has ever been saved. The value comes back as text, ready for
        // the settings field's setText.
        return String.valueOf(prefs(context).getInt(KEY_WALLPAPER_INDEX, -2));
    }

    public static void saveWallpaperIndex(Context context, int index)
    {
        prefs(context).edit().putInt(KEY_WALLPAPER_INDEX, index).commit();
    }

    // ---------------- 主题包里的图片、声音、动画 ----------------

    private static int getId(Resources res, String pkg, String name, String type)
    {
        // Null resources and null or empty names return 0, the same value getIdentifier gives for
        // a missing name, so callers only need to test for 0.
        if (res == null || name == null || name.length() == 0)
        {
            return 0;
        }
        return res.getIdentifier(name, type, pkg);
    }

    /**
     * @return 主题包里名为name的图片，没有时为null
     */
    public static Drawable loadDrawable(Resources res, String pkg, String name)
    {
        int id = getId(res, pkg, name, "drawable");
        return id == 0 ? null : res.getDrawable(id, null);
    }

    public static Bitmap getBitmap(Resources res, String pkg, String name)
    {
        int id = getId(res, pkg, name, "drawable");
        // Decodes a new full-size bitmap on every call and caches nothing; the caller owns the
        // result and is responsible for recycling it.
        return id == 0 ? null : BitmapFactory.decodeResource(res, id);
    }

    /**
     * @return raw资源id，没有时为0
     */
    public static int getRawId(Resources res, String pkg, String name)
    {
        return getId(res, pkg, name, "raw");
    }

    /**
     * @return 主题包里的anim动画，没有时为null
     */
    public static Animation loadAnimation(Context context, Resources res, String pkg, String name)
    {
        int id = getId(res, pkg, name, "anim");
        if (id == 0)
        {
            return null;
        }
        try
        {
            // Animation XML must be inflated with a Context of the package that owns the id, so a
            // package context is created for theme packages, while this app's own package uses the
            // given context directly. If the package cannot be found, createPackageContext throws
            // and the method returns null.
            Context themeContext = pkg.equals(context.getPackageName())
                    ? context : context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            return AnimationUtils.loadAnimation(themeContext, id);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "loadAnimation " + name + ": " + e.getMessage());
            return null;
        }
    }

    // ---------------- 布局与尺寸 ----------------

    /**
     * 按配置的x、y、宽、高和对齐方式给控件设置RelativeLayout.LayoutParams
     * @return 配置可用时为true；配置为空或宽高为0时为false（仍然设置LayoutParams）
     */
    public static boolean applyLayout(View view, Widget item)
    {
        // The params are set before the null check, so even a null item leaves the view with
        // WRAP_CONTENT in both directions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        if (item == null)
        {
            return false;
        }
        Context context = view.getContext();
        if (item.width != null && item.width.length() > 0)
        {
            lp.width = toPixels(context, item.width);
        }
        if (item.height != null && item.height.length() > 0)
        {
            lp.height = toPixels(context, item.height);
        }
        // xPos and yPos also go through toPixels, so an empty position gives 0 and values with a
        // unit such as 10dp work.
        int x = toPixels(context, item.xPos);
        int y = toPixels(context, item.yPos);
        // Alignment is matched by substring, ignoring case. Right wins over center_horizontal, and
        // only the exact value center centers both axes, while center_vertical centers vertically
        // only. For example, bottom|right with x 10 and y 20 gives ALIGN_PARENT_RIGHT with
        // rightMargin 10 and ALIGN_PARENT_BOTTOM with bottomMargin 20. On a centered axis, x or y
        // is ignored.
        String align = item.align == null ? "" : item.align.toLowerCase(Locale.US);
        if (align.contains("right"))
        {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = x;
        }
        else if (align.contains("center_horizontal") || align.equals("center"))
        {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else
        {
            lp.leftMargin = x;
        }
        if (align.contains("bottom"))
        {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = y;
        }
        else if (align.contains("center_vertical") || align.equals("center"))
        {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        else
        {
            lp.topMargin = y;
        }
        view.setLayoutParams(lp);
        // A width of 0, or text that toPixels cannot parse, makes this false. MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) both count as usable sizes.
        return lp.width != 0 && lp.height != 0;
    }

    /**
     * 配置的长度换成像素：数字为像素，可带px、dp（dip）、sp单位；fill_parent/match_parent为-1，
     * wrap_content为-2；空为0
     */
    public static int toPixels(Context context, String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return 0;
        }
        String text = value.trim().toLowerCase(Locale.US);
        if (text.equals("fill_parent") || text.equals("match_parent"))
        {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (text.equals("wrap_content"))
        {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int unit = TypedValue.COMPLEX_UNIT_PX;
        if (text.endsWith("dip") || text.endsWith("dp"))
        {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        }
        else if (text.endsWith("sp"))
        {
            unit = TypedValue.COMPLEX_UNIT_SP;
        }
        try
        {
            // Trailing letters are stripped before parsing, so at density 2.0 "12dp" gives 24 and
            // "10px" gives 10. An unknown suffix such as "5em" is read as 5 pixels, while letters
            // anywhere other than the end make parsing fail and return 0.
            float number = Float.parseFloat(text.replaceAll("[a-z]+$", ""));
            return Math.round(TypedValue.applyDimension(unit, number, context.getResources().getDisplayMetrics()));
        }
        catch (NumberFormatException e)
        {
            Logger.error(TAG, "toPixels " + value + ": " + e.getMessage());
            return 0;
        }
    }

    public static int dipToPx(Context context, float dip)
    {
        // Rounds to the nearest pixel. For example, 1.5 dp at density 1.5 is 2.25, which gives 2;
        // TipBar's int cast truncates instead.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    private static DisplayMetrics metrics()
    {
        // Resources.getSystem needs no Context, which lets getScreenWidth and getScreenHeight be
        // called statically from NumberUtils and BitmapUtils.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth()
    {
        return metrics().widthPixels;
    }

    public static int getScreenHeight()
    {
        return metrics().heightPixels;
    }

    // ---------------- 分类与语言 ----------------

    /**
     * @return 当前分类为空，或控件的分类（逗号分隔）包含当前分类
     */
    public static boolean matchCategory(Widget item, String category)
    {
        // A null category on either side always matches. Otherwise each comma-separated entry is
        // trimmed and compared ignoring case; for example, an item with "Sport, News" matches news
        // but not new.
        if (category == null || item.category == null)
        {
            return true;
        }
        for (String c : item.category.split(","))
        {
            if (c.trim().equalsIgnoreCase(category))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 如 zh-CN
     */
    public static String getLocale()
    {
        // The country part may be empty, which gives text such as "en-" for a language-only
        // locale.
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
