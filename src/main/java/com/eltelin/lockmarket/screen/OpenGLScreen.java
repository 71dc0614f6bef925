/*
 * Builds a lock screen whose main content is a view class loaded by reflection from another
 * installed package, placed in a YLOpenGLViewDragLayer alongside the usual configured widgets. The
 * constructor sets glWidth to three quarters of the screen width before calling loadWidgets.
 * loadWidgets creates the layer and uses glWidth as its trigger threshold; it also passes glWidth,
 * together with baseSize and the layer's wallpaper, into the loaded view's constructor. For a
 * GlWidget item, createGlView returns the view or null; a non-null view is wrapped in a full-size
 * FrameLayout, added to the layer and stored as the layer's innerView.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.AnimItem;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.CountItem;
import com.eltelin.lockmarket.config.ConfigParser.FontLabelItem;
import com.eltelin.lockmarket.config.ConfigParser.FontTextItem;
import com.eltelin.lockmarket.config.ConfigParser.FontWidget;
import com.eltelin.lockmarket.config.ConfigParser.GlWidget;
import com.eltelin.lockmarket.config.ConfigParser.ImageItem;
import com.eltelin.lockmarket.config.ConfigParser.ParticleWidget;
import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
import com.eltelin.lockmarket.config.ConfigParser.StateGroup;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.YLOpenGLViewDragLayer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * 从其他应用包中加载 GL 视图的锁屏界面
 */
public final class OpenGLScreen extends BaseScreen {

	// GlSurfaceView
	private View glView = null;

	/**
	 * Passed unchanged as the fourth constructor argument of the reflectively loaded view.
	 */
	private float baseSize = 50.0F;

	/**
	 * Default width, replaced in the constructor before any widget loads; it serves both as the
	 * layer's trigger threshold and as the fifth constructor argument of the loaded view.
	 */
	private float glWidth = 201.0F;
	/**
	 * Holds the same listener as unlockListener; loadWidgets gives it to the layer.
	 */
	private ValueListener glListener = null;

	public OpenGLScreen(final Context context, final ConfigParser config,
			final Resources res, final String pkn,
			final ArrayList<CloseListener> list,
			final ValueListener unlockListener) {
		super(context, list, unlockListener);
		// Both glListener and glWidth must be set before loadWidgets runs, since that method reads
		// them when it configures the layer.
		this.glListener = unlockListener;

		// For example, a 1080 px wide screen gives 1080 * 3 / 4 = 810.
		glWidth = ResourceUtils.getScreenWidth() * 3 / 4;
		// 加载元素失败
		final int ret = loadWidgets(config, res, pkn);
		if (ret < 0) {

		}
	}

	@Override
	protected final int loadWidgets(final ConfigParser config,
			final Resources mRes, final String mPkgName) {
		// The layer is created on every call, replacing any earlier one, and its threshold and
		// unlock listener are set before any item is processed.
		dragLayer = new YLOpenGLViewDragLayer(context);

		if (dragLayer != null) {
			dragLayer.setClickable(true);
			((YLOpenGLViewDragLayer) dragLayer).triggerThreshold = glWidth;
			dragLayer.setUnlockListener(glListener);
			// Sub name
			String name = null;
			for (final ConfigParser.Widget item : config.getItems()) {

				name = item.getClass().getSimpleName();

				// createGlView reads dragLayer.getWallpaper() at the moment the GlWidget item is
				// reached, so what it receives depends on which items, such as a CountItem, were
				// handled earlier in the config order.
				if (CountItem.class.getSimpleName().equalsIgnoreCase(name)) {
					final CountItem count = (CountItem) item;
					dragLayer.setWallpaperConfig(count, mRes, mPkgName);
				} else if (GlWidget.class.getSimpleName().equalsIgnoreCase(
						name)) {
					final GlWidget widget = (GlWidget) item;

					glView = createGlView(context, widget.glPackName,
							widget.glClassName, mRes);
					if (glView != null) {
						// The wrapper fills the whole layer, while the layer's innerView points to
						// the loaded view itself, not to this wrapper.
						final FrameLayout fm = new FrameLayout(context);
						LayoutParams param = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						fm.setLayoutParams(param);
						fm.addView(glView);
						dragLayer.addView(fm);
						((YLOpenGLViewDragLayer) dragLayer).innerView = glView;
					}
					// ////////////////////////////
					// ------------Text--------------
					// ///////////////////////////
				} else if (TextWidget.class.getSimpleName().equalsIgnoreCase(
						name)) {

					final LockerTextView text = new LockerTextView(context,
							(TextWidget) item, mRes, mPkgName);
					if (text.isLoaded()) {
						dragLayer.addView(text);
						dragLayer.addDragCallback(text);
						widgetList.add(text);
					}
					// /////////////////////////////
					// ---------Image----------
					// //////////////////////////
				} else if (ImageItem.class.getSimpleName().equalsIgnoreCase(
						name)) {
					final ClockWidget widget = new ClockWidget(context,
							(ImageItem) item, mRes, mPkgName);
					if (widget.isLoaded()) {
						dragLayer.addView(widget);
						dragLayer.addDragCallback(widget);
					}

					// /////////////////////////
					// --------特殊的字体text-------
					// //////////////////////////
				} else if (FontWidget.class.getSimpleName().equalsIgnoreCase(
						name)) {
					textWidget = new ClockWidget2(context, (FontWidget) item,
							mRes, mPkgName);
					if (textWidget.isLoaded()) {
						dragLayer.addView(textWidget);
						dragLayer.addDragCallback(textWidget);
					}

					// ///////////////////////////
					// -----特殊字体Image---------
					// ///////////////////////////
				} else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(
						name)) {
					imageWidget = new ImageWidget(context, (FontLabelItem) item,
							mRes, mPkgName);
					if (imageWidget.isLoaded()) {
						dragLayer.addView(imageWidget);
						dragLayer.addDragCallback(imageWidget);
					}

				} else if (BaseItem.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					final MsgImageView msgImageView = new MsgImageView(context,
							(BaseItem) item, mRes, mPkgName);

					if (msgImageView.isLoaded()) {
						dragLayer.addView(msgImageView);
						dragLayer.addDragListener(msgImageView);
						widgetList.add(msgImageView);
					}

				} else if (RestrictedAreaItem.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					// Cursors on this screen are registered only as drag callbacks and get no
					// setDragLayer link.
					final BaseCursorView cursorView = new BaseCursorView(
							context, (RestrictedAreaItem) item, mRes, mPkgName);
					if (cursorView.isLoaded()) {
						cursorView.setClickable(true);
						dragLayer.addView(cursorView);
						dragLayer.addDragCallback(cursorView);
						widgetList.add(cursorView);
					}

				} else if (AnimItem.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					final LockerTargetView targetView = new LockerTargetView(
							context, (AnimItem) item, mRes, mPkgName,
							dragLayer);
					if (targetView.isLoaded()) {
						dragLayer.addView(targetView);
						dragLayer.addDragCallback(targetView);
						widgetList.add(targetView);
						targetView.setUnlockListener(unlockListener);
					}

				} else if (FontTextItem.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					clockWidget = new RotateWidget(context,
							(FontTextItem) item, mRes, mPkgName);
					if (clockWidget.isLoaded()) {
						dragLayer.addView(clockWidget);
						dragLayer.addDragCallback(clockWidget);
					}

				} else if (ParticleWidget.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					final DragChildView particleView = new DragChildView(
							context, (ParticleWidget) item, mRes, mPkgName);
					dragLayer.addDragCallback(particleView);
					if (particleView.isLoaded()) {
						dragLayer.addView(particleView);
					}
				} else if (StateGroup.class.getSimpleName().equalsIgnoreCase(
						name)) {
					final PowerView sliderView = new PowerView(context,
							(StateGroup) item, mRes, mPkgName, dragLayer);
					if (sliderView.isValid()) {
						dragLayer.addView(sliderView);
						sliderViews.add(sliderView);
					}
				}
			}

		} else {
			return -1;
		}

		return 0;
	}

	/**
	 * 通过反射从指定应用包中创建 GL 视图，失败时返回 null；只加载与本应用签名相同的包的代码
	 */
	private View createGlView(final Context context, final String packName,
			final String glClz, final Resources res) {
		Context targetContext;

		// Returns null before touching the package unless the system reports that its signing
		// certificates match this app's; a package that is not installed also fails this check.
		if (context.getPackageManager().checkSignatures(context.getPackageName(),
				packName) != PackageManager.SIGNATURE_MATCH) {
			return null;
		}
		try {
			// CONTEXT_INCLUDE_CODE lets the returned context's class loader load the other
			// package's classes.
			targetContext = context.createPackageContext(packName,
					Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {

			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------02" + e.getMessage());
			return null;
		}
		Class<?> targetClass = null;
		try {
			final ClassLoader cLoader = targetContext.getClassLoader();
			// Passing true runs the class's static initializers as part of loading it.
			targetClass = Class.forName(glClz, true, cLoader);
		} catch (ClassNotFoundException e) {

			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------3:" + e.getMessage());
			return null;
		}

		View view = null;

		try {
			// The class must declare a public constructor taking (Context, Drawable, Resources,
			// float, float); it receives this screen's context, the layer's current wallpaper, the
			// caller's resources, baseSize and glWidth, and the new instance is cast to View.
			view = (View) targetClass
					.getConstructor(new Class[] { Context.class, Drawable.class,
							Resources.class, float.class, float.class })
					.newInstance(context, dragLayer.getWallpaper(), res,
							baseSize, glWidth);

		} catch (SecurityException e) {
			e.printStackTrace();
			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------5:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------6:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------7:" + e.getMessage());
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------8:" + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------9:" + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.log("YLGLSurfaceView",
					"getGLSurfaceView------------10:" + e.getMessage());
		}
		// view stays null when any reflective step failed, and loadWidgets then adds no wrapper
		// and leaves innerView untouched.
		return view;
	}

	/**
	 * Only delegates; BaseScreen's version removes all children and clears the context field.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
