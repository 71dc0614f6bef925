/*
 * Builds the zipper-style lock screen on a SlidingDragLayer that loadWidgets creates. The
 * constructor only calls loadWidgets and logs a negative result. The layer itself is never given
 * the unlock listener here; it reaches only the target views. Items are matched case-insensitively
 * by class simple name, and each recognised item becomes a widget that is added to the layer when
 * loaded, registered for drag callbacks or drag listening, and kept in widgetList or sliderViews.
 * A message view tagged zipper is handed to the layer as its zipperView.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.AnimItem;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.CountItem;
import com.eltelin.lockmarket.config.ConfigParser.FontLabelItem;
import com.eltelin.lockmarket.config.ConfigParser.FontTextItem;
import com.eltelin.lockmarket.config.ConfigParser.FontWidget;
import com.eltelin.lockmarket.config.ConfigParser.ImageItem;
import com.eltelin.lockmarket.config.ConfigParser.ParticleWidget;
import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
import com.eltelin.lockmarket.config.ConfigParser.StateGroup;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.util.Logger;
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
import com.eltelin.lockmarket.widget.draglayer.SlidingDragLayer;

import java.util.ArrayList;

/**
 * 拉链滑动模式
 */
public final class SingleZipperScreen extends BaseScreen {

	public SingleZipperScreen(Context context, ConfigParser config,
			Resources res, String pkn, final ArrayList<CloseListener> list,
			ValueListener unlockListener) {
		super(context, list, unlockListener);

		// dragLayer is still null until loadWidgets creates it, so this call must happen before
		// the screen is attached or the layer is never added as a child.
		int ret = loadWidgets(config, res, pkn);
		if (ret < 0) {

			Logger.log(
					"SingleZipperScreen",
					"wen-------------FourSlidingLockScreen loaded   failed:   = "
							+ ret);
		}
	}

	@Override
	protected final int loadWidgets(final ConfigParser config,
			final Resources mRes, final String mPkgName) {
		// Each call builds a new layer, replacing any previous one.
		dragLayer = new SlidingDragLayer(context);
		if (dragLayer != null) {
			dragLayer.setClickable(true);
			// Sub name
			String name = null;
			// Items are processed in config order, and addView appends, so later items are drawn
			// above earlier ones.
			for (final ConfigParser.Widget item : config.getItems()) {
				name = item.getClass().getSimpleName();
				// ////////////////////////////
				// ------------Text--------------
				// ///////////////////////////
				if (TextWidget.class.getSimpleName().equalsIgnoreCase(name)) {

					LockerTextView text = new LockerTextView(context,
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
					// This local shadows the imageWidget field, so ClockWidget items never touch
					// it; only the FontLabelItem branch assigns the field.
					ClockWidget imageWidget = new ClockWidget(context,
							(ImageItem) item, mRes, mPkgName);

					if (imageWidget.isLoaded()) {
						dragLayer.addView(imageWidget);
						dragLayer.addDragCallback(imageWidget);
					}

					// /////////////////////////
					// --------特殊的字体text-------
					// //////////////////////////
				} else if (FontWidget.class.getSimpleName().equalsIgnoreCase(
						name)) {
					textWidget = new ClockWidget2(context,
							(FontWidget) item, mRes, mPkgName);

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

				} else if (BaseItem.class.getSimpleName().equalsIgnoreCase(
						name)) {
					MsgImageView msgImageView = new MsgImageView(context,
							(BaseItem) item, mRes, mPkgName);

					if (msgImageView.isLoaded()) {
						dragLayer.addView(msgImageView);
						dragLayer.addDragListener(msgImageView);
						widgetList.add(msgImageView);
					}

					// The zipper tag is checked even when the view did not load; with several
					// tagged views the last one processed becomes zipperView.
					if (msgImageView.getTag() != null
							&& msgImageView.getTag().equals("zipper")) {
						((SlidingDragLayer) dragLayer).zipperView = msgImageView;
					}

				} else if (RestrictedAreaItem.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					BaseCursorView cursorView = new BaseCursorView(context,
							(RestrictedAreaItem) item, mRes, mPkgName);

					// Cursors here get both a setDragLayer link and a drag-callback registration.
					if (cursorView.isLoaded()) {
						cursorView.setClickable(true);
						dragLayer.addView(cursorView);
						cursorView.setDragLayer((SlidingDragLayer) dragLayer);
						dragLayer.addDragCallback(cursorView);
						widgetList.add(cursorView);
					}

				} else if (AnimItem.class.getSimpleName().equalsIgnoreCase(
						name)) {
					LockerTargetView targetView = new LockerTargetView(context,
							(AnimItem) item, mRes, mPkgName, dragLayer);

					if (targetView.isLoaded()) {
						dragLayer.addView(targetView);
						dragLayer.addDragCallback(targetView);
						widgetList.add(targetView);
						targetView.setUnlockListener(unlockListener);
					}

				} else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(
						name)) {
					clockWidget = new RotateWidget(context,
							(FontTextItem) item, mRes, mPkgName);

					if (clockWidget.isLoaded()) {
						dragLayer.addView(clockWidget);
						dragLayer.addDragCallback(clockWidget);
					}

				} else if (CountItem.class.getSimpleName().equalsIgnoreCase(
						name)) {
					// Configures only the layer's wallpaper; no view is added.
					final CountItem count = (CountItem) item;
					dragLayer.setWallpaperConfig(count, mRes, mPkgName);

				} else if (ParticleWidget.class.getSimpleName()
						.equalsIgnoreCase(name)) {
					DragChildView particleView = new DragChildView(context,
							(ParticleWidget) item, mRes, mPkgName);
					dragLayer.addDragCallback(particleView);
					if (particleView.isLoaded()) {
						dragLayer.addView(particleView);
					}
				} else if (StateGroup.class.getSimpleName().equalsIgnoreCase(
						name)) {
					// A slider is added and kept in sliderViews only when isValid holds; it never
					// enters widgetList.
					PowerView sliderView = new PowerView(context,
							(StateGroup) item, mRes, mPkgName, dragLayer);
					if (sliderView.isValid()) {
						dragLayer.addView(sliderView);
						sliderViews.add(sliderView);
					}
				}

			}
		} else {
			// Returns -1 only when the layer is null; widgets that fail to load still leave the
			// result at 0.
			return -1;
		}
		return 0;
	}
}
