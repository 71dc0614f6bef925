/*
 * Builds a single-track lock screen. The constructor hands the listeners to BaseScreen, and
 * loadWidgets creates a SingleTrackDragLayer and turns each parsed config item into a view on it.
 * Items are dispatched by comparing their runtime class's simple name with the config types,
 * ignoring case. Each view is added only when it reports loaded, or valid for PowerView. Most
 * views also become drag callbacks. The track view and the cursor are additionally linked to the
 * layer, and some views go into the inherited widgetList or sliderViews.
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
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.CursorView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.SingleTrackDragLayer;

import java.util.ArrayList;

/**
 * 单轨迹
 */
public final class TrackScreenLoader extends BaseScreen {
    public TrackScreenLoader(Context context, ConfigParser config, Resources resources, String pkgPath,
                             ArrayList<CloseListener> closeListenerList, ValueListener unlockListener) {
        super(context, closeListenerList, unlockListener);
        int result = loadWidgets(config, resources, pkgPath);
        // A negative result is only logged, and construction carries on.
        if (result < 0) {
            Logger.log("SingleGorgeousskyScreen",
                    "dorn-------------"
                            + "FourSlidingLockScreen loaded   failed:   = " + result);
        }
    }

    @Override
    protected int loadWidgets(ConfigParser config, Resources resources, String pkgPath) {
        // dragLayer is an inherited field assigned here, so this must run before anything uses the
        // layer.
        dragLayer = new SingleTrackDragLayer(context);
        if (dragLayer == null) {
            return -1;
        }
        dragLayer.setClickable(true);
        // Items are handled in config order, which is also the order the views are added, so later
        // items draw on top.
        for (Widget item : config.getItems()) {
            // Matching uses getSimpleName, so the package is ignored and a subclass does not match
            // its parent's branch.
            String className = item.getClass().getSimpleName();
            if (TextWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                LockerTextView textView = new LockerTextView(context,
                        (TextWidget) item, resources, pkgPath);
                if (textView.isLoaded()) {
                    dragLayer.addView(textView);
                    dragLayer.addDragCallback(textView);
                    // Only some branches add to widgetList. The clock, font, label and rotate
                    // views go only into fields or locals.
                    widgetList.add(textView);
                }
            } else if (ImageItem.class.getSimpleName().equalsIgnoreCase(className)) {
                ClockWidget clockWidget = new ClockWidget(context,
                        (ImageItem) item, resources, pkgPath);
                if (clockWidget.isLoaded()) {
                    dragLayer.addView(clockWidget);
                    dragLayer.addDragCallback(clockWidget);
                }
            } else if (FontWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                // textWidget, imageWidget and clockWidget are inherited fields. A later item of
                // the same type replaces the reference, but its earlier view stays on the layer.
                textWidget = new ClockWidget2(context,
                        (FontWidget) item, resources, pkgPath);
                if (textWidget.isLoaded()) {
                    dragLayer.addView(textWidget);
                    dragLayer.addDragCallback(textWidget);
                }
            } else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(className)) {
                imageWidget = new ImageWidget(context, (FontLabelItem) item,
                        resources, pkgPath);
                if (imageWidget.isLoaded()) {
                    dragLayer.addView(imageWidget);
                    dragLayer.addDragCallback(imageWidget);
                }
            } else if (BaseItem.class.getSimpleName().equalsIgnoreCase(className)) {
                MsgImageView msgImageView = new MsgImageView(context,
                        (BaseItem) item, resources, pkgPath);
                if (msgImageView.isLoaded()) {
                    // This view is added and then registered as the layer's track view through
                    // registerTrackView, not addDragCallback.
                    dragLayer.addView(msgImageView);
                    ((SingleTrackDragLayer) dragLayer).registerTrackView(msgImageView);
                    widgetList.add(msgImageView);
                }
            } else if (RestrictedAreaItem.class.getSimpleName().equalsIgnoreCase(className)) {
                CursorView cursorView = new CursorView(context,
                        (RestrictedAreaItem) item, resources, pkgPath);
                if (cursorView.isLoaded()) {
                    cursorView.setClickable(true);
                    dragLayer.addView(cursorView);
                    // The cursor gets the layer as a SingleTrackDragLayer and is also registered
                    // as a drag callback below.
                    cursorView.setDragLayer((SingleTrackDragLayer) dragLayer);
                    dragLayer.addDragCallback(cursorView);
                    widgetList.add(cursorView);
                }
            } else if (AnimItem.class.getSimpleName().equalsIgnoreCase(className)) {
                LockerTargetView targetView = new LockerTargetView(context,
                        (AnimItem) item, resources, pkgPath, dragLayer);
                if (targetView.isLoaded()) {
                    dragLayer.addView(targetView);
                    dragLayer.addDragCallback(targetView);
                    widgetList.add(targetView);
                    // Target views also receive the inherited unlockListener.
                    targetView.setUnlockListener(unlockListener);
                }
            } else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(className)) {
                // clockWidget holds this RotateWidget. The ClockWidget from the ImageItem branch
                // is only kept as a local.
                clockWidget = new RotateWidget(context, (FontTextItem) item, resources, pkgPath);
                if (clockWidget.isLoaded()) {
                    dragLayer.addView(clockWidget);
                    dragLayer.addDragCallback(clockWidget);
                }
            } else if (CountItem.class.getSimpleName().equalsIgnoreCase(className)) {
                // CountItem produces no view. It only sets the layer's wallpaper configuration.
                dragLayer.setWallpaperConfig((CountItem) item, resources, pkgPath);
            } else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(className)) {

                DragChildView dragChild = new DragChildView(context,
                        (ParticleWidget) item, resources, pkgPath);
                // The particle view is registered as a drag callback before the loaded check, so
                // this happens even when the view is not added.
                dragLayer.addDragCallback(dragChild);
                if (dragChild.isLoaded()) {
                    dragLayer.addView(dragChild);
                }

            } else if (StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                PowerView powerView = new PowerView(context,
                        (StateGroup) item, resources, pkgPath, dragLayer);
                // Tested with isValid rather than isLoaded, and kept in sliderViews without
                // becoming a drag callback. It gets the layer through its constructor.
                if (powerView.isValid()) {
                    dragLayer.addView(powerView);
                    sliderViews.add(powerView);
                }
            }
        }
        // Returns 0 however many items loaded, including none.
        return 0;
    }}
