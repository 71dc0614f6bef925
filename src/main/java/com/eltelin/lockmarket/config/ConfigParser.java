/*
 * Holds the parsed form of a lock-screen layout: a flat list of widget configurations, one
 * locker-info record and one rotation record. Each nested config class takes a map of attribute
 * names to string values and copies the attributes it knows into public fields. It calls super
 * first, so the shared position, size, animation and tag fields are set before the subclass
 * fields. Numeric, boolean and colour attributes go through the static parseInt, parseFloat,
 * parseBool and parseColor helpers, which turn null or malformed text into fixed fallbacks instead
 * of throwing. Group and container lists start empty and are filled afterwards through their add
 * methods or by direct appends.
 */
package com.eltelin.lockmarket.config;

import android.content.Context;
import android.graphics.Color;

import com.eltelin.lockmarket.util.NumberUtils;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置文件解析类
 */
public final class ConfigParser
{
	/**
	 * 资源数组
	 */
    private ArrayList<Widget> items = new ArrayList<Widget>();
    
    /**
     * 锁屏信息
     */
    private LockerInfo lockerInfo;
    
    /**
     * 配置可旋转的锁屏信息
     */
    private RotateParams rotation;
    
    /**
     * 应用Context
     */
    private static Context appContext;
    
    /**
     * 带参构造方法
     * @param context 应用Context
     */
    public ConfigParser(Context context)
    {
    	// appContext is static, so all ConfigParser instances share one reference, and each new
    	// instance overwrites the context stored by the previous one.
    	appContext = context;
    }
    
    /**
     * 加入资源
     * @param item 需要加入的item
     */
    public final void addItem(Widget item)
    {
        // Items are appended in call order with no null or duplicate check, so adding the same
        // widget twice makes it appear twice in getItems.
        items.add(item);
    }
    
    /**
     * 获取所有资源
     * @return 所有资源列表
     */
    public final ArrayList<Widget> getItems()
    {
        // Returns the parser's own list rather than a copy, so changes the caller makes to it are
        // seen by later addItem and getItems calls.
        return items;
    }
    
    /**
     * 基础配置文件类<br>
     * 处理最基础的控件抽象，包含下列成员：<br>
     * x, y, width, height, align, category
     */
    public static class Widget
    {
    	/**
    	 * x坐标
    	 */
        public String xPos;
        
        /**
         * y坐标
         */
        public String yPos;
        
        /**
         * 控件宽度
         */
        public String width; 
        
        /**
         * 控件高度
         */
        public String height;
        
        /**
         * 对齐方式
         */
        public String align;
        
        /**
         * 分类
         */
        public String category; 
        
        /**
         * 显示动画
         */
        public String showAnim;
        
        /**
         * 隐藏动画
         */
        public String hideAnim;
        
        /**
         * 背景
         */
        public String background;
        
        /**
         * 自定义动画uri
         */
        public String anim;
        
        /**
         * 重复次数
         */
        public int animRepeat;
        
        /**
         * 移动参数
         */
        public String moveChanges;
        
        /**
         * 移动最小值
         */
        public String moveMinVal;
        
        /**
         * 移动最大值
         */
        public String moveMaxVal;
        
        /**
         * 跟随参数
         */
        public String follow;
        
        /**
         * Tag
         */
        public String tag;
        
        /**
         * 基础控件初始化方法
         * @param map 元素属性map列表
         */
        public Widget(Map<String, String> map)
        {
            // Attributes are read by exact key, and an absent key leaves a string field null. The
            // four geometry values are read raw and then replaced by their
            // NumberUtils.resolveValue form, while align and the other strings are kept exactly as
            // given.
            xPos = map.get("x");
            xPos = NumberUtils.resolveValue(xPos);
            yPos = map.get("y");
            yPos = NumberUtils.resolveValue(yPos);
            width = map.get("width");
            width = NumberUtils.resolveValue(width);
            height = map.get("height");
            height = NumberUtils.resolveValue(height);
            align = map.get("align");
            
            category = map.get("category");
        	showAnim = map.get("show_anim");
        	hideAnim = map.get("hide_anim");
        	background = map.get("background");
        	anim = map.get("anim");
        	// Parsed as an int, so "3" gives 3, while "3.0" or a word fails Integer.parseInt,
        	// prints a stack trace and gives 0, the same as a missing key.
        	animRepeat = parseInt(map.get("anim_repeat"));
        	moveChanges = map.get("move_changes");
        	moveMinVal = map.get("move_minval");
        	moveMaxVal = map.get("move_maxval");
        	follow = map.get("follow");

        	tag = map.get("tag");
        }
    }

    /**
     * 点亮图钉配置基类
     */
    public static class TudingWidget extends Widget
    {
    	/** 普通态 */
    	public String tudingNormal;
    	/** 点亮态 */
    	public String tudingPressed;
    	
    	/** 图钉状态资源 */
    	public String tudingState;
    	
    	public TudingWidget(Map<String, String> map)
    	{
    		// Calls super first so the shared Widget fields are filled; the three tuding strings
    		// are stored unparsed and are null when their keys are absent.
    		super(map);
    		tudingNormal = map.get("tuding_normal");
    		tudingPressed = map.get("tuding_pressed");
    		
    		tudingState = map.get("tuding_state");
    	}   	
    }
    
    /**
     * 包含文字控件配置基类
     */
    public static class TextWidget extends Widget
    {
        /**
         * color is an Android colour int built by parseColor; size and drawablePadding are plain
         * ints, so a fractional value such as "14.5" fails to parse and becomes 0.
         */
        public int color;
        public int size;
        public String text;
        public String paras;
        public String alpha;
        public String format;
        public String action;
        public String pressed;
        
        public String isShadow;
        public String drawableLeft;
        public String drawableTop;
        public String drawableRight;
        public String drawableBottom;
        public int drawablePadding;
        
        public TextWidget(Map<String, String> map)
        {
            super(map);
            // The raw colour text goes through NumberUtils.resolveColor and then parseColor. If
            // the resolved text is null the result is opaque white, and if it is not readable as
            // base-16 the result is white with zero alpha.
            color = parseColor(NumberUtils.resolveColor(map.get("color")));
            size = parseInt(map.get("size"));
            text = map.get("text");
            paras = map.get("paras");
            alpha = map.get("alpha");
            format = map.get("format");
            action = map.get("action");
            pressed = map.get("pressed");
            
            // isShadow is kept as raw text rather than parsed with parseBool, unlike the boolean
            // fields of other config classes.
            isShadow = map.get("is_shadow");
            drawableLeft = map.get("drawable_left");
            drawableTop = map.get("drawable_top");
            drawableRight = map.get("drawable_right");
            drawableBottom = map.get("drawable_bottom");
            drawablePadding = parseInt(map.get("drawable_padding"));
        }
    }
    
    public static class FontTextItem extends TextWidget
    {
        public String src;
        public String font;
        
        public FontTextItem(Map<String, String> map)
        {
        	// Adds src and font on top of the TextWidget fields; both are unparsed and null when
        	// absent.
        	super(map);
        	src = map.get("src");
            font = map.get("font");
        }
    }
    
    /**
     * 带字体的文字控件配置类
     */
    public static class FontLabelItem extends TextWidget
    {
        public String font;
        
        public FontLabelItem(Map<String, String> map)
        {
        	super(map);
            font = map.get("font");
        }
    }
    
    
    /**
     * 包含字体文件控件配置基类
     */
    public static class FontWidget extends Widget
    {
        public int color;
        public int size;
        public String font;
        public String src;
        public String alpha;
        
        public FontWidget(Map<String, String> map)
        {
            // Extends Widget directly, so it carries only these five fields beyond the shared
            // ones; colour uses the same resolveColor-then-parseColor path as TextWidget.
            super(map);
            src = map.get("src");
            alpha = map.get("alpha");
            color = parseColor(NumberUtils.resolveColor(map.get("color")));
            font = map.get("font");
            size = parseInt(map.get("size"));
        }
    }
    
    /**
     * 旋转关联的基本配置信息
     */
    public static class RotatingItem extends Widget
    {
        public String alpha;
        /** 旋转中心点x坐标 */
        public String centerX;
        /** 旋转中心点y坐标 */
        public String centerY;
        /** 旋转半径 */
        public float radius;
        /** 周期 */
        public int period; 
        /** 旋转方向 **/
        public int direct;
        /** 旋转幅度(角度) **/
        public float degree; 
        /** 自身旋转参数 **/
        public int directSelf; 
        /** 旋转循环次数 **/
        public int repeatCount;
        /** 是否跟随自身旋转 **/
        public boolean rotateBySelf; 
        /** 当前Frame **/
        public int currentFrame;
        /** 当前Drawable**/
        public String drawable;
        /** 颜色 **/
        public int color;

        public RotatingItem(Map<String, String> map)
        {
            super(map);
            alpha = map.get("alpha");
            centerX = map.get("xcenter");
            // The rotation centre is read from the keys "xcenter" and "ycenter" and resolved the
            // same way as the x and y positions.
            centerX = NumberUtils.resolveValue(centerX);
            centerY = map.get("ycenter");
            centerY = NumberUtils.resolveValue(centerY);
            // radius comes from the single-letter key "r"; radius and degree are floats, so "12.5"
            // keeps its fraction, while period, direct and direct_self are ints that fall back to
            // 0.
            radius = parseFloat(map.get("r"));
            period = parseInt(map.get("period"));
            direct = parseInt(map.get("direct"));
            degree = parseFloat(map.get("degree"));
            directSelf = parseInt(map.get("direct_self"));
            repeatCount = parseInt(map.get("repeatCount"));
        	// parseBool yields true only for "true" in any letter case, so "1", "yes" or a missing
        	// key leave rotateBySelf false. The keys "repeatCount", "ifRotationBySelf" and
        	// "currfl" must match exactly in the data.
        	rotateBySelf = parseBool(map.get("ifRotationBySelf"));
        	currentFrame = parseInt(map.get("currfl"));
        	drawable = map.get("drawable");
        	color = parseColor(NumberUtils.resolveColor(map.get("color")));
        }
    }
    
    /**
     * 按钮配置文件类
     */
    public static final class ButtonItem extends TextWidget
    {
        public ButtonItem(Map<String, String> map)
        {
            super(map);
        }
    }

    /**
     * 标签配置文件类
     */
    public static final class LabelItem extends TextWidget
    {
        public LabelItem(Map<String, String> map)
        {
            super(map);
        }
    }
    
    /**
     * 基础样式配置基类
     */
    public static class BaseItem extends Widget
    {
        public String alpha;
        public String touchable;
        public String showHeight;
        public String alphaValue;
        public String pressed;
        public String count;
        public String action;
        /** 按下的动画 */
        public String downAnim;
        /** 抬起的动画 */
        public String upAnim;
        public String sound;
        public String listenAnim;
        public String scaleType;
        
        public int lockerNumber;
        public String pivotX;
        public String pivotY;

        /**
         * Created empty by the constructor and filled only through addFrame.
         */
        public ArrayList<FrameWidget> frames;
        
       
        /**
         * Not set by the constructor, so it stays null until a caller assigns it.
         */
        public StateItem stateItem;
        
        /**
         * 基础样式初始化方法
         * @param map 元素属性map列表
         */
        public BaseItem(Map<String, String> map)
        {
            super(map);
            alpha = map.get("alpha");
            // alpha keeps the raw attribute text while alphaValue holds its
            // NumberUtils.resolveValue form, so both are available side by side.
            alphaValue = NumberUtils.resolveValue(alpha); 
            
            showHeight = map.get("show_height");
            showHeight = NumberUtils.resolveValue(showHeight);
            pressed = map.get("pressed");
            // The touch flag comes from the key "istouch" and is kept as a string rather than a
            // boolean.
            touchable = map.get("istouch");
            
        	downAnim = map.get("down_anim");
            upAnim = map.get("up_anim");
            sound = map.get("sound");
            
            count = map.get("count");
            listenAnim = map.get("is_listen_anim");
            
            // Created here so addFrame can append without a null check; each item starts with its
            // own empty list.
            frames = new ArrayList<FrameWidget>();

            scaleType = map.get("scaleType");
            action = map.get("action");
            
            // locker_number is an int, so a missing or non-numeric value gives 0.
            lockerNumber = parseInt(map.get("locker_number"));
            
			// Pivot values come from the camel-case keys "pivotX" and "pivotY" and are resolved
			// the same way as x and y.
			pivotX = map.get("pivotX");
			pivotX = NumberUtils.resolveValue(pivotX);
			pivotY = map.get("pivotY");
			pivotY = NumberUtils.resolveValue(pivotY);
        }
        
        /**
         * 添加帧元素
         * @param frame 需要加入的帧元素
         */
        public final void addFrame(FrameWidget frame) 
        {
            frames.add(frame);
        }
    }
    
    /**
     * 移动控件配置类
     */
    public static final class MoveItem extends BaseItem
    {
    	public String move;
    	/** 附加字段 */
    	public Map<String, String> extras = new HashMap<String, String>();
    	
    	public MoveItem(Map<String, String> map)
    	{
    		super(map);
    		// The key is "Move" with a capital M; an attribute spelled "move" is not found, and
    		// move stays null.
    		move = map.get("Move");
    	}
    }

    /**
     * 普通的图片控件
     */
    public static final class DrawableItem extends BaseItem
    {
        public String src;
        
        public DrawableItem(Map<String, String> map)
        {
            super(map);
            src = map.get("src");
        }
    }
    
	/**
	 * 动态加载的图片控件
	 */
    public static final class AnimImageItem extends BaseItem
    {
        public String src;
        
        public AnimImageItem(Map<String, String> map)
        {
            super(map);
            src = map.get("src");
        }
    }
    
    /**
     * 空控件
     */
    public static final class EmptyItem extends BaseItem
    {
        public EmptyItem(Map<String, String> map)
        {
            super(map);
        }
    }
    
    /**
     * 卫星菜单中心控件
     */
    public static final class SatelliteCenterItem extends BaseItem
    {
        public SatelliteCenterItem(Map<String, String> map)
        {
            super(map);
        }
    }
    
    /**
     * 卫星菜单子项配置类
     */
    public static final class SatelliteItem extends BaseItem
    {
        public int id;
        public String src;
        public String wallpaper;
        
        public SatelliteItem(Map<String, String> map)
        {
            super(map);
            // id is parsed as an int, so a non-numeric or missing id becomes 0, which several
            // items can then share.
            id = parseInt(map.get("id"));
            src = map.get("src");
            wallpaper = map.get("wallpaper");
        }
    }
    
    /**
     * 卫星菜单配置类
     */
    public static class SatelliteMenuWidget extends Widget
    {
        /**
         * centerItem is not set by the constructor and stays null until assigned.
         */
        public SatelliteCenterItem centerItem;
        public String satelliteDistance;
        public boolean closeItemsOnClick;
        public int totalSpacingDegree;
        public int expandDuration;
        public int startDegree;
        /**
         * Has no add method of its own; callers append satellite items to this list directly.
         */
        public List<SatelliteItem> satelliteItems;
        public int arcType;
        
        public SatelliteMenuWidget(Map<String, String> map)
        {
            super(map);
            satelliteDistance = map.get("satellite_distance");
            // satellite_distance is resolved like the positional fields, while the degree,
            // duration and arc values are plain ints that fall back to 0.
            satelliteDistance = NumberUtils.resolveValue(satelliteDistance);
            // True only for the text "true" in any case; any other value or a missing key leaves
            // items open after a click.
            closeItemsOnClick = parseBool(map.get("closeItemsOnClick"));
            totalSpacingDegree = parseInt(map.get("totalSpacingDegree"));
            expandDuration = parseInt(map.get("expandDuration"));
            startDegree = parseInt(map.get("startDegree"));
            satelliteItems = new ArrayList<SatelliteItem>();
            arcType = parseInt(map.get("arcType"));
        }
    }
    
    /**
     * 字体控件
     */
    public static final class TextItem extends TextWidget
    {
        public TextItem(Map<String, String> map)
        {
            super(map);
        }
    }
    
    /**
     * 文字动画控件
     */
	public static class TextAnimWidget extends Widget
	{
		public String textAnim;

		/**
		 * Starts as an empty map; the single-item references below are not set by the constructor
		 * and stay null until assigned.
		 */
		public Map<String, ArrayList<Widget>> animGroups = new HashMap<String, ArrayList<Widget>>();

		public PlainTextItem plainTextItem;
		public TextItem textItem;
		public ButtonItem buttonItem;
		public LabelItem labelItem;
		public MoveItem moveItem;
		public TextLabelItem textLabelItem;
		public EmptyItem emptyItem;
		public EmptyWidget emptyWidget;

		public TextAnimWidget(Map<String, String> map)
		{
			super(map);
			// Reads the key "TextAnim" with capitals, which must match exactly.
			textAnim = map.get("TextAnim");
		}
	}
	
	/**
	 * 按键分组控件
	 */
	public static final class KeyGroupWidget extends Widget
	{
		public String key;
		public ArrayList<Widget> children;

		public KeyGroupWidget(Map<String, String> map)
		{
			super(map);
			key = map.get("key");
			// Starts empty; child widgets are appended afterwards by callers, in the order they
			// are added.
			children = new ArrayList<Widget>();
		}
	}
	
	/**
	 * 按键图片控件
	 */
	public static final class KeyImageWidget extends Widget
	{
		public String key;
		public String src;

		public KeyImageWidget(Map<String, String> map)
		{
			super(map);
			key = map.get("key");
			src = map.get("src");
		}
	}
	
	
    /**
	 * 文本图片控件
	 */
    public static class ImageItem extends TextWidget
    {
        public String src;
        public ImageItem(Map<String, String> map)
        {
            super(map);
            src = map.get("src");
        }
    }
    
    
    /**
     * 图片控件
     */
    public static class ImageWidget extends Widget
    {
        public String src;
        public String alpha;
        public String format;

        /**
         * 图片控件初始化方法
         * @param map 元素属性map列表
         */
        public ImageWidget(Map<String, String> map)
        {
            super(map);
            // src, alpha and format are stored unparsed, unlike the alpha of BaseItem, which also
            // gets a resolved copy.
            src = map.get("src");
            alpha = map.get("alpha");
            format = map.get("format");
        }
    }

    /** 可旋转渲染中渲染属性 */
    public static final class RotateParams
    {
    	/** 解锁条件 */
    	public float unlockConditions;
    	/** 旋转轴位置系数 */
    	public float axisPercentage;
    	/** 旋转轴个数 */
    	public int axisCount;
    	/** 旋转圆心X偏移量 */
    	public int rotateX;
    	/** 旋转圆心Y偏移量 */
    	public int rotateY;
    	/** 旋转圆心Z偏移量 */
    	public int rotateZ;
    	
    	public RotateParams()
    	{
        	// Defaults used when no rotation attributes were given: unlockConditions 0, axis at
        	// the middle (0.5), one axis, and the rotation centre at half the screen size. On a
        	// 1080x1920 screen, rotateX is 540 and both rotateY and rotateZ are 960; integer
        	// division drops the half of an odd size, so a width of 1081 also gives 540.
        	unlockConditions = 0.f;
        	axisPercentage = 0.5f;
        	axisCount = 1;
        	rotateX = ResourceUtils.getScreenWidth() / 2;
        	rotateY = ResourceUtils.getScreenHeight() / 2;
        	rotateZ = ResourceUtils.getScreenHeight() / 2;
    	}
    	
    	public RotateParams(Map<String, String> map)
    	{
    		// Each value comes straight from the map, so a missing key yields 0 rather than the
    		// no-argument defaults: axisPercentage 0 instead of 0.5, axisCount 0 instead of 1, and
    		// a rotation centre at 0 instead of the screen centre.
    		unlockConditions = parseFloat(map.get("unlock_conditions"));
    		axisPercentage = parseFloat(map.get("axis_percentage"));
    		axisCount = parseInt(map.get("axis_count"));
    		rotateX = parseInt(map.get("rotate_x"));
    		rotateY = parseInt(map.get("rotate_y"));
    		rotateZ = parseInt(map.get("rotate_z"));
    	}
    }
    
    /**
     * 锁屏信息配置类
     */
    public static final class LockerInfo
    {
    	/**  锁屏类型 */
    	public int lockerType;
    	/** 锁屏版本 */
    	public int lockerVersion;
    	/** 锁屏ID */
    	public String lockerId;
    	/** 侧边菜单 */
    	public boolean sideMenu;
    	
    	public LockerInfo()
    	{
        	// Default record that getLockerInfo builds when none has been set.
        	lockerType = 0;
        	lockerVersion = 1000;
        	lockerId = "0000_0001";
        	sideMenu = false;
    	}
    	
    	public LockerInfo(Map<String, String> map)
    	{
        	// Missing keys give 0, 0, null and false here. These differ from the no-argument
        	// defaults, which use 1000 for the version and a fixed id string.
        	lockerType = parseInt(map.get("locker_type"));
        	lockerVersion = parseInt(map.get("locker_version"));
        	lockerId = map.get("locker_id");
        	sideMenu = parseBool(map.get("sideMenu"));
    	}
    }
    
    /**
     * 状态控件配置类
     */
    public static final class StateItem extends BaseItem
    {
    	public String state;
    	public String src;
    	
    	public StateItem(Map<String, String> map)
    	{
            super(map);
            // state and src are stored unparsed; they are null when their keys are absent.
            state = map.get("state");
            src = map.get("src");
    	}
    }

	/**
	 * 受限区域控件配置类
	 */
    public static class RestrictedAreaItem extends BaseItem
    {
        /** 受限区域类型 */
        public String restrictedType;
        public boolean judgeAlpha;
        /** 范围 */
        public String range;
        /** 区域 */
        public String rect;
        public String addedImage;
        public String scale;
        public int angle; 
        public int restoreDuration;
        public String onEnterTargetAnim;
        public String onExitTargetAnim;
        public String onTouchDownAnim;
        public String onTouchUpAnim;
        public String delay;
        public boolean attach;
        
        public String onTriggerAnim;
        /** 最大拖动距离 */
        public String maxDistance;
        /** 底部边距（dip） */
        public float bottomMargin;
        /** 跟随拖动的控件的follow值 */
        public String moveTarget;

        public RestrictedAreaItem(Map<String, String> map)
        {
            super(map);
            restrictedType = map.get("restricted_area_type");
            range = map.get("range");
            // range, delay and max_distance are resolved like positional values, while rect, scale
            // and the animation names stay raw strings.
            range = NumberUtils.resolveValue(range);
            rect = map.get("rect");
            // angle and restore_duration are ints, so a fractional value such as "1.5" falls back
            // to 0 through the parse failure path.
            angle = parseInt(map.get("angle"));
            restoreDuration = parseInt(map.get("restore_duration"));
            
            onEnterTargetAnim = map.get("on_enter_target_anim");
            onExitTargetAnim = map.get("on_exit_target_anim");
            onTouchUpAnim = map.get("on_touch_up_anim");
            onTouchDownAnim = map.get("on_touch_down_anim");
            addedImage = map.get("added_image");
            scale = map.get("scale");
            // Both flags become true only for the text "true"; any other value or a missing key
            // leaves them false.
            attach = parseBool(map.get("isattach"));
            judgeAlpha = parseBool(map.get("is_judge_alpha"));
            
            delay = map.get("delay");
            delay = NumberUtils.resolveValue(delay);
            
            onTriggerAnim = map.get("on_trigger_anim");
            maxDistance = NumberUtils.resolveValue(map.get("max_distance"));
            // bottomMargin is parsed as a float, so "12.5" keeps its fraction, and a missing key
            // gives 0.
            bottomMargin = parseFloat(map.get("bottom_margin"));
            moveTarget = map.get("move_target");
        }
    }
    
    
    /**
     * 帧动画控件类
     */
    public static class FrameAnimWidget extends Widget
    {

        public String animKind;
        public String columnNumber;
        public String rowNumber;
        public String frame;
        /** 被切成小块的图片 */
        public String imageName;

        /**
         * 帧动画控件初始化方法
         * @param map 元素属性map列表
         */
        public FrameAnimWidget(Map<String, String> map)
        {
            super(map);
            // Row and column counts and the frame value are kept as strings, so whoever reads them
            // does the numeric conversion.
            rowNumber = map.get("row_number");
            columnNumber = map.get("column_number");
            animKind = map.get("anim_kind");
            frame = map.get("frame");
            imageName = map.get("image_name");
        }
    }
    
    /**
     * 动画触发控件配置类
     */
    public static class AnimItem extends BaseItem
    {
        public String onTriggerAnim;

        public String onEnterAnim;
        public String onExitAnim;
        public String onClickAnim;

        public String uri;

        public AnimItem(Map<String, String> map)
        {
            super(map);
            // The enter, exit, click and trigger animation names and the uri are all stored
            // unparsed and are null when absent.
            onEnterAnim = map.get("on_enter_anim");
            onExitAnim = map.get("on_exit_anim");
            onClickAnim = map.get("on_click_anim");
            uri = map.get("uri");

            onTriggerAnim = map.get("on_trigger_anim");
        }
    }


    /** Mesh动画配置 */
    public static final class MeshWidget extends Widget
    {
    	/** 变形的持续时间 */
    	public int meshDuration;
    	/** 起始状态的右上角 */
    	public float fromRT;
    	/** 起始状态的右下角 */
    	public float fromRB;
    	/** 起始状态的左上角 */
    	public float fromLT;
    	/** 起始状态的左下角 */
    	public float fromLB;
    	/** 目标状态的右上角 */
    	public float toRT;
    	/** 目标状态的右下角 */
    	public float toRB;
    	/** 目标状态的左上角 */
    	public float toLT;
    	/** 目标状态的左下角 */
    	public float toLB;
    	
    	public MeshWidget(Map<String, String> map)
    	{
			super(map);
			// Each corner value is a float that falls back to 0 when missing or malformed;
			// meshDuration is an int with the same 0 fallback.
			fromRT = parseFloat(map.get("fromRT"));
			fromRB = parseFloat(map.get("fromRB"));
			fromLT = parseFloat(map.get("fromLT"));
			fromLB = parseFloat(map.get("fromLB"));
			toRT = parseFloat(map.get("toRT"));
			toRB = parseFloat(map.get("toRB"));
			toLT = parseFloat(map.get("toLT"));
			toLB = parseFloat(map.get("toLB"));
			meshDuration = parseInt(map.get("meshDuration"));
		}
    }
    
    /** 空的包裹容器 */
    public static final class EmptyWidget extends Widget
    {
    	public EmptyWidget(Map<String, String> map)
    	{
    		super(map);
    	}
    }

	/**
	 * 状态组以及子元素的配置
	 */
    public static class StateGroup extends Widget
    {
        public String state;
        /**
         * elements holds text-type widgets and children holds BaseItem subclasses; both start
         * empty and grow only through addElement and addChild.
         */
        public ArrayList<TextWidget> elements;
        public ArrayList<BaseItem> children;
        
        public StateGroup(Map<String, String> map)
        {
           super(map);
           this.state = map.get("state");
           this.elements = new ArrayList<TextWidget>();
           this.children = new ArrayList<BaseItem>();
        }

        /**
         * 添加属性
         * @param element 需要添加的属性
         */
        public final void addElement(TextWidget element)
        {
            elements.add(element);
        }
        
        /**
         * 添加item
         * @param child 需要添加的item
         */
        public final void addChild(BaseItem child)
        {
            this.children.add(child);
        }
    }
    
    /**
     * 计数控件配置类
     */
    public static class CountItem extends BaseItem
    {
        public String countText;
        public String src;
        public boolean replaceable;
        
        public CountItem(Map<String, String> map)
        {
            super(map);
            // countText reads the same "count" key that BaseItem already stored in count, so both
            // fields hold the same string.
            countText = map.get("count");
            src = map.get("src");
            // True only for "true" in any case; otherwise false.
            replaceable = parseBool(map.get("is_replaceable"));
        }
        
    }
    
	public static class ClickItem extends BaseItem
	{
		public String clickPackage;
		public String clickClass;
		
    	public ClickItem(Map<String, String> map)
    	{
            super(map);
            // The target package and class names are stored unparsed and are null when their keys
            // are absent.
            clickClass = map.get("click_class");
            clickPackage = map.get("click_package");
    	}

	}
	
	public static class SimpleItem extends BaseItem
	{
	   	public SimpleItem(Map<String, String> map)
	   	{
	        super(map);
	    }
	}
	
	/**
	 * 粒子配置类
	 */
    public static class ParticleWidget extends Widget
    {
    	/** 粒子类型 */
        public int type;  
        /** 激活状态 */
        public int active;
        /** 发射类型 */
        public int emitType;
        
        public int minSpeed;
        public int maxSpeed;
        public int minAngle;
        public int maxAngle;
        public String emitSize;
        /** 总粒子数 **/
        public int totalNum;
        public int minEmitNum;
        public int maxEmitNum;
        
        /** 加速度最小最大值 **/
        public int minAccelerate;
        public int maxAccelerate;
        /** 角度变化率 **/
        public int angleSpeed;
        /** 大小变化率 **/
        public float sizeSpeed;
        /** 透明度变化率 */
        public int alphaSpeed;
        
        public float minSize;
        public float maxSize;
        
        public String alpha;
        public int minAlpha;
        public int maxAlpha;
        
        public int minLife;
        public int maxLife;
        public int actionType;
        public int param3;
        /** 标记 */
        public int flag;
        
        /** 是否移向某点 */
        public boolean moveToPoint;
        public float radius;
        public int reserved1;
        public int reserved2;
        public int reserved3;
        
        public ArrayList<FrameWidget> particleFrames;

        public final void addFrame(FrameWidget frame) 
        {
        	// particleFrames is created in the constructor, so this append works on any
        	// constructed instance.
        	this.particleFrames.add(frame);
        }

    	/**
    	 * 粒子初始化构造方法
    	 * @param map 元素属性map列表
    	 */
        public ParticleWidget(Map<String, String> map)
        {
            super(map);
            alpha = map.get("alpha");
            type = parseInt(map.get("type"));
            totalNum = parseInt(map.get("totalnum"));
            // param3 comes from an attribute whose key is literally "3".
            param3 = parseInt(map.get("3"));
            emitType = parseInt(map.get("emittype"));
            emitSize = map.get("emitsize");
            minEmitNum = parseInt(map.get("min_emitnum"));
            maxEmitNum = parseInt(map.get("max_emitnum"));
            minSpeed = parseInt(map.get("min_speed"));
            maxSpeed = parseInt(map.get("max_speed"));
            // minAlpha and maxAlpha are ints while alpha is kept as raw text, so "0.5" in
            // min_alpha fails to parse and becomes 0.
            minAlpha = parseInt(map.get("min_alpha"));
            maxAlpha = parseInt(map.get("max_alpha"));
            
            alphaSpeed = parseInt(map.get("alphaSpeed"));
            
            // Sizes and sizeSpeed are floats, unlike the other ranges, so fractional values
            // survive here.
            minSize = parseFloat(map.get("min_size"));
            maxSize = parseFloat(map.get("max_size"));
            sizeSpeed = parseFloat(map.get("sizeSpeed"));
            minAngle = parseInt(map.get("min_angle"));
            maxAngle = parseInt(map.get("max_angle"));
            angleSpeed = parseInt(map.get("anglespeed"));
            minLife = parseInt(map.get("min_life"));
            maxLife = parseInt(map.get("max_life"));
            // The keys are spelled "min_accerlate" and "max_accerlate" and must appear exactly so
            // in the data.
            minAccelerate = parseInt(map.get("min_accerlate"));
            maxAccelerate = parseInt(map.get("max_accerlate"));
            actionType = parseInt(map.get("actiontype"));
            active = parseInt(map.get("active"));
            particleFrames = new ArrayList<FrameWidget>();
            
            // True only for "true" in any case; otherwise false.
            moveToPoint = parseBool(map.get("is_moveto_point"));
            
            flag = parseInt(map.get("iflag"));
            radius = parseFloat(map.get("radius"));
        }
    }
    
    /**
     * 帧控件配置类
     */
    public static final class FrameWidget extends Widget
    {
        public String state;
        public String src;
        public int count;
        
        public FrameWidget(Map<String, String> map)
        {
            super(map);
            state = map.get("state");
            src = map.get("src");
            // count is an int, so a missing or non-numeric value gives 0.
            count = parseInt(map.get("count"));
        }
    }
    
    /**
     * 文字标签控件配置类
     */
    public static final class TextLabelItem extends TextWidget
    {
        public TextLabelItem(Map<String, String> map)
        {
            super(map);
        }
    }
    
    /**
     * 纯文本控件配置类
     */
    public static final class PlainTextItem extends TextWidget
    {
        public PlainTextItem(Map<String, String> map)
        {
            super(map);
        }
    }
    
    /**
     * 子元素容器配置类
     */
    public static class ContainerWidget extends Widget
    {
        public ArrayList<FrameWidget> frames;
        public ArrayList<BaseItem> items;

        /**
         * 添加帧元素
         * @param frame 帧元素
         */
        public final void addFrame(FrameWidget frame)
        {
        	this.frames.add(frame);
        }
        
        /**
         * 添加item
         * @param item 配置item
         */
        public final void addItem(BaseItem item) 
        {
            items.add(item);
        }

    	/**
    	 * 构造方法
    	 * @param map 元素属性map列表
    	 */
        public ContainerWidget(Map<String, String> map)
        {
            super(map);
            // Both lists are created before any addFrame or addItem call can reach them, and both
            // start empty.
            frames = new ArrayList<FrameWidget>();
            items = new ArrayList<BaseItem>();
        }
    }
    
    /**
     * 容器控件配置类
     */
    public static class ContainerItem extends BaseItem
    {
    	public ContainerItem(Map<String, String> map)
    	{
    		super(map);
    	}
    }

	/**
	 * GL控件配置类
	 */
	public static class GlWidget extends Widget
	{
		/** GL跳转的包名 */
		public String glPackName;
		/** GL跳转的类名 */
		public String glClassName;

		public GlWidget(Map<String, String> map)
		{
			super(map);
			glPackName = map.get("glpackname");
			glClassName = map.get("glclassname");
		}
	}

	/**
	 * 锁屏信息对象
	 */
	public final LockerInfo getLockerInfo()
	{
		// Lazily builds the default LockerInfo, so callers never receive null; after
		// setLockerInfo(null), the next call builds a fresh default.
		if(lockerInfo == null)
		{
			/** 如果为空，则初始化一个 */
			lockerInfo = new LockerInfo();
		}
		return lockerInfo;
	}
	
	/**
	 * 设置锁屏信息对象
	 * @param lockerInfo 锁屏信息对象
	 */
	public final void setLockerInfo(LockerInfo lockerInfo)
	{
		// Replaces the stored record; passing null makes the next getLockerInfo call create
		// defaults.
		this.lockerInfo = lockerInfo;
	}

	/**
	 * 获取为旋转赋值的对象
	 * @return 旋转对象
	 */
	public final RotateParams getRotation()
	{
		// Same lazy default for rotation; the screen size is read only on this first call, so the
		// defaults reflect the screen size at that moment.
		if(rotation == null)
		{
			/** 如果为空，则初始化一个 */
			rotation = new RotateParams();
		}
		return rotation;
	}
	
	/**
	 * 设置为旋转赋值的对象
	 * @param rotation 旋转对象
	 */
	public final void setRotation(RotateParams rotation)
	{
		this.rotation = rotation;
	}
	
	/**
	 * 解析为boolean类型
	 * @param text  值的字符串
	 * @return 解析结果
	 */
    public static boolean parseBool(String text)
    {
	    // Stays false for null; otherwise Boolean.parseBoolean gives true only for "true" in any
	    // case, so "TRUE" is true while "1", "yes" or " true" with a leading space are false.
	    boolean result = false;
	    
	    if (text == null)
	    {
	    	
	    }
	    else
	    {
	    	try 
	    	{
	    		result = Boolean.parseBoolean(text);
	        } 
	    	catch (NumberFormatException e) 
	        {
	
	        }
	    }
	    
	    return result;
    }

    /**
     * 解析为int类型
     * @param text 值的字符串
     * @return 解析结果
     */
    public static int parseInt(String text)
    {
	    // Stays 0 for null text; for unparseable text the exception is printed and 0 is returned.
	    // For example, "42" gives 42 and "+7" gives 7, while "4.2" or "3000000000" (beyond the int
	    // range) gives 0.
	    int result = 0;
	    
	    if (text == null)
	    {
	    	
	    }
	    else
	    {
	    	try 
	    	{
	    		result = Integer.parseInt(text);
	        } 
	    	catch (NumberFormatException e) 
	        {
	            e.printStackTrace();
	        }
	    }
	    
	    return result;
    }

    /**
     * 解析为float类型
     * @param text 值的字符串
     * @return 解析结果
     */
    public static float parseFloat(String text)
    {
        // Float.parseFloat accepts decimals and exponent forms, so "1e2" gives 100.0; null or
        // unparseable text gives 0.0f.
        float result = 0.0f;
        
        if (text == null)
        {
        	
        }
        else
        {
        	try 
        	{
                result = Float.parseFloat(text);
            } 
            catch (NumberFormatException e) 
            {
                e.printStackTrace();
            }
        }
        
        return result;
    }

    /**
     * 解析颜色
     * @param text 值的字符串
     * @return 解析结果
     */
    public static int parseColor(String text)
    {
        // The fallback for unparseable text is 0x00ffffff, white with zero alpha, while null text
        // gives opaque white from Color.rgb. A typo in a colour therefore yields a fully
        // transparent colour rather than white.
        int color = 0x00ffffff;
        
        if (text == null)
        {
            color = Color.rgb(255, 255, 255);
        }
        else
        {
	        try 
	        {
	            // Text is read as base-16 with no "#" prefix allowed, and only the low 24 bits are
	            // used. "ff8800" gives 0xff8800, so red is 255, green 136 and blue 0, and the
	            // result is 0xffff8800. "7fff0000" parses and its top byte is masked away, giving
	            // opaque red; "80ff0000" exceeds the int range, throws, and falls back to
	            // transparent white.
	            int value = Integer.parseInt(text, 16);
	            int red = (value & 0xff0000) >> 16;
	            int green = (value & 0x00ff00) >> 8;
	            int blue = value & 0x0000ff;
	            // Color.rgb sets alpha to 255, so any alpha given in the text is lost.
	            color = Color.rgb(red, green, blue);
	        } 
	        catch (NumberFormatException e) 
	        {
	            e.printStackTrace();
	        }
        }
                
        return color;
    }
}
