/*
 * Holds the shared state of a lock screen: a drag layer that subclasses create and fill from a
 * parsed config, the widgets made from it, and the unlock listener passed in. Subclasses build
 * dragLayer and populate it in loadWidgets, either with their own type checks or through
 * addCommonWidget. addCommonWidget maps each config item's class simple name to a widget, adds it
 * to the layer, and records it in widgetList or sliderViews. The layer becomes a child of this
 * view only in onAttachedToWindow, and onDetachedFromWindow removes all children again, so
 * dragLayer must exist before the screen is attached.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.eltelin.lockmarket.arcmenu.SatelliteMenu;
import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.HintWidget;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import com.eltelin.lockmarket.callback.CloseListener;

import java.util.ArrayList;

/**
 * 基类界面
 */
public class BaseScreen extends FrameLayout {

	public Context context = null;

	/**
	 * This field and the imageWidget and clockWidget fields keep the most recent widget of their
	 * type; a later config item of the same type overwrites them even when the new widget failed
	 * to load.
	 */
	public ClockWidget2 textWidget = null;

	public ImageWidget imageWidget = null;

	public RotateWidget clockWidget = null;

	public HintWidget hintWidget = null;

	public ClockView panelWidget = null;

	public SatelliteMenu arcMenu = null;// 扇形展开的Menu

	public ValueListener unlockListener = null;

	/**
	 * Created by the subclasses; addCommonWidget dereferences it without a null check, and
	 * onAttachedToWindow adds it as the only child.
	 */
	public BaseDragLayer dragLayer = null;

	/**
	 * Receives only PowerView sliders that reported isValid; getSliderViews hands out this same
	 * list object.
	 */
	public ArrayList<PowerView> sliderViews = new ArrayList<PowerView>();

	/**
	 * Supplied by the caller and appended to for every loaded text, message, cursor and target
	 * widget, so it must be non-null once any such item loads.
	 */
	public ArrayList<CloseListener> widgetList = null;

	public BaseScreen(final Context context,
			final ArrayList<CloseListener> widgetList,
			final ValueListener unlockListener) {
		super(context);
		this.context = context;
		this.unlockListener = unlockListener;
		this.widgetList = widgetList;
	}

	/**
	 * 加载配置中的元素，失败时返回负值
	 */
	protected int loadWidgets(final ConfigParser config,
			final Resources mRes, final String mPkgName) {
		// The default loads nothing and reports success; each screen subclass overrides it.
		return 0;
	}

	/**
	 * 新样式共用的元素分发：按配置类的简单名生成与已有界面相同的控件，加到图层并注册；
	 * 光标与目标只在接收光标的图层（PageChangeListener）上生成，其他类型不处理
	 */
	protected final void addCommonWidget(final ConfigParser.Widget item,
			final Resources r, final String pkg) {
		// Matching is exact and case-sensitive on the simple class name, unlike the
		// case-insensitive checks in the subclasses; a name not listed here, such as GlWidget or
		// ImageWidget, falls to default and is ignored.
		switch (item.getClass().getSimpleName()) {
		case "CountItem":
			dragLayer.setWallpaperConfig((ConfigParser.CountItem) item, r, pkg);
			break;
		case "TextWidget":
			final LockerTextView text = new LockerTextView(context,
					(ConfigParser.TextWidget) item, r, pkg);
			// Only loaded widgets are attached and recorded; an unloaded one is dropped without
			// error.
			if (text.isLoaded()) {
				addDragWidget(text);
				widgetList.add(text);
			}
			break;
		case "ImageItem":
			final ClockWidget image = new ClockWidget(context,
					(ConfigParser.ImageItem) item, r, pkg);
			if (image.isLoaded()) {
				addDragWidget(image);
			}
			break;
		case "FontWidget":
			textWidget = new ClockWidget2(context, (ConfigParser.FontWidget) item, r, pkg);
			if (textWidget.isLoaded()) {
				addDragWidget(textWidget);
			}
			break;
		case "FontLabelItem":
			imageWidget = new ImageWidget(context, (ConfigParser.FontLabelItem) item, r, pkg);
			if (imageWidget.isLoaded()) {
				addDragWidget(imageWidget);
			}
			break;
		case "FontTextItem":
			clockWidget = new RotateWidget(context, (ConfigParser.FontTextItem) item, r, pkg);
			if (clockWidget.isLoaded()) {
				addDragWidget(clockWidget);
			}
			break;
		case "BaseItem":
			final MsgImageView msg = new MsgImageView(context,
					(ConfigParser.BaseItem) item, r, pkg);
			if (msg.isLoaded()) {
				// Message views register through addDragListener rather than addDragCallback,
				// which is why addDragWidget is not used for them.
				dragLayer.addView(msg);
				dragLayer.addDragListener(msg);
				widgetList.add(msg);
			}
			break;
		case "ParticleWidget":
			// 未加载的粒子控件也注册，只是不显示
			final DragChildView particle = new DragChildView(context,
					(ConfigParser.ParticleWidget) item, r, pkg);
			dragLayer.addDragCallback(particle);
			if (particle.isLoaded()) {
				dragLayer.addView(particle);
			}
			break;
		case "StateGroup":
			// The slider receives the layer itself and is kept in sliderViews instead of
			// widgetList.
			final PowerView power = new PowerView(context,
					(ConfigParser.StateGroup) item, r, pkg, dragLayer);
			if (power.isValid()) {
				dragLayer.addView(power);
				sliderViews.add(power);
			}
			break;
		case "RestrictedAreaItem":
			// Cursors and targets need a layer that implements PageChangeListener; with any other
			// layer these items are skipped entirely.
			if (dragLayer instanceof PageChangeListener) {
				final BaseCursorView cursor = new BaseCursorView(context,
						(ConfigParser.RestrictedAreaItem) item, r, pkg);
				if (cursor.isLoaded()) {
					cursor.setClickable(true);
					addDragWidget(cursor);
					cursor.setDragLayer((PageChangeListener) dragLayer);
					widgetList.add(cursor);
				}
			}
			break;
		case "AnimItem":
			if (dragLayer instanceof PageChangeListener) {
				final LockerTargetView target = new LockerTargetView(context,
						(ConfigParser.AnimItem) item, r, pkg, dragLayer);
				if (target.isLoaded()) {
					addDragWidget(target);
					widgetList.add(target);
					target.setUnlockListener(unlockListener);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The type bound requires a View that is also a PageScrollCallback, so one object can be both
	 * added as a child and registered for drag callbacks.
	 */
	private <T extends View & PageChangeListener.PageScrollCallback> void addDragWidget(
			final T view) {
		dragLayer.addView(view);
		dragLayer.addDragCallback(view);
	}

	public final ArrayList<PowerView> getSliderViews() {
		return sliderViews;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The layer is attached here rather than in the constructor, so it shows only once this
		// screen is in a window; a null layer adds nothing.
		if (dragLayer != null)
			addView(dragLayer);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Removes dragLayer along with any other children, so a later attach adds it back; the
		// context field is cleared, while the View's own context stays reachable through
		// getContext.
		this.removeAllViews();

		context = null;
	}
}
