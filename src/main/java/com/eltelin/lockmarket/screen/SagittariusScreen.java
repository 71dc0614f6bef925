/*
 * Builds a lock screen on a SagittariusDraglayer. The constructor creates the layer and gives it
 * the unlock listener before any widget is loaded. loadWidgets then walks the ConfigParser's items
 * in order and picks a view type for each by its simple class name. Loaded views are added to the
 * layer and registered through addDragCallback, or through addDragListener for message images.
 * Tracked views go into widgetList or sliderViews, cursor views receive a reference to the layer,
 * and loaded target views also get the unlock listener.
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
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.SagittariusDraglayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The drag layer is created in the constructor, and loadWidgets only checks that it exists before
 * filling it.
 */
public final class SagittariusScreen extends BaseScreen {

    public SagittariusScreen(Context context, ConfigParser parser, Resources mRes, String filePath, ArrayList<CloseListener> closeListeners, ValueListener unlockListener) {
        super(context, closeListeners, unlockListener);
        // Must come before the loadWidgets call because loadWidgets does not create a layer.
        // Without one it returns -1 and reads no items.
        dragLayer = new SagittariusDraglayer(context, mRes, filePath);
        // Set on the layer before any child view exists. Loaded target views later receive the
        // screen's unlockListener field on their own.
        dragLayer.setUnlockListener(unlockListener);
        int stateFlag = loadWidgets(parser, mRes, filePath);
        if (stateFlag < 0) {
            Logger.log("SagittariusScreen", "alder-------------FourSlidingLockScreen loaded   failed:   = " + stateFlag);
        }
    }

    /**
     * Returns 0 after visiting every item when a layer exists, and -1 when dragLayer is null.
     * Items whose views fail to load leave the result unchanged.
     */
    @Override
    protected final int loadWidgets(ConfigParser parser, Resources mRes, String filePath) {
        int stateFlag;
        if (dragLayer != null) {
            dragLayer.setClickable(true);
            List<Widget> items = parser.getItems();
            LockerTextView textWidget1;
            ClockWidget clockWidget1;
            MsgImageView msgImageView;
            // Matching uses case-insensitive simple class names, not instanceof. An item type that
            // is not listed, or a subclass with a different simple name, is skipped.
            for (Widget item : items) {
                String className = item.getClass().getSimpleName();
                if (TextWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                    textWidget1 = new LockerTextView(context, (TextWidget) item, mRes, filePath);
                    if (textWidget1.isLoaded()) {
                        dragLayer.addView(textWidget1);
                        dragLayer.addDragCallback(textWidget1);
                        widgetList.add(textWidget1);
                    }
                } else if (ImageItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    clockWidget1 = new ClockWidget(context, (ImageItem) item, mRes, filePath);
                    if (clockWidget1.isLoaded()) {
                        dragLayer.addView(clockWidget1);
                        dragLayer.addDragCallback(clockWidget1);
                    }
                } else if (FontWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                    // textWidget, imageWidget and clockWidget are fields. Each one ends up
                    // holding the last view of its type created in the loop.
                    textWidget = new ClockWidget2(context, (FontWidget) item, mRes, filePath);
                    if (textWidget.isLoaded()) {
                        dragLayer.addView(textWidget);
                        dragLayer.addDragCallback(textWidget);
                    }
                } else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    imageWidget = new ImageWidget(context, (FontLabelItem) item, mRes, filePath);
                    if (imageWidget.isLoaded()) {
                        dragLayer.addView(imageWidget);
                        dragLayer.addDragCallback(imageWidget);
                    }
                } else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    clockWidget = new RotateWidget(context, (FontTextItem) item, mRes, filePath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                } else if (BaseItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // Message images go to the layer through addDragListener. No tag lookup is done on
                    // this screen.
                    msgImageView = new MsgImageView(context, (BaseItem) item, mRes, filePath);
                    if (msgImageView.isLoaded()) {
                        dragLayer.addView(msgImageView);
                        dragLayer.addDragListener(msgImageView);
                        widgetList.add(msgImageView);
                    }
                } else if (RestrictedAreaItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    BaseCursorView cursorView = new BaseCursorView(context, (RestrictedAreaItem) item, mRes, filePath);
                    // Cursor views are only made clickable, added, linked to the layer, registered
                    // and tracked if they loaded.
                    if (cursorView.isLoaded()) {
                        cursorView.setClickable(true);
                        dragLayer.addView(cursorView);
                        // The cast holds because the constructor created the layer as a
                        // SagittariusDraglayer.
                        cursorView.setDragLayer((SagittariusDraglayer) dragLayer);
                        dragLayer.addDragCallback(cursorView);
                        widgetList.add(cursorView);
                    }
                }else if (AnimItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // Target views get a reference to the layer. Once loaded, they are also
                    // tracked in widgetList and given the unlock listener.
                    LockerTargetView targetView = new LockerTargetView(context, (AnimItem) item, mRes, filePath, dragLayer);
                    if (targetView.isLoaded()) {
                        dragLayer.addView(targetView);
                        dragLayer.addDragCallback(targetView);
                        widgetList.add(targetView);
                        targetView.setUnlockListener(unlockListener);
                }
                }else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                    DragChildView childView = new DragChildView(context, (ParticleWidget) item, mRes, filePath);
                    // The child is registered for drag callbacks before its load check, so it
                    // receives callbacks even when it never loaded and was never added as a view.
                    dragLayer.addDragCallback(childView);
                    if (childView.isLoaded()) {
                        dragLayer.addView(childView);
                    }
                } else if (CountItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // No view is created for a CountItem; it only configures the layer's
                    // wallpaper.
                    dragLayer.setWallpaperConfig((CountItem) item, mRes, filePath);
                } else if (StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                    // PowerView is given the layer itself and is validated with isValid rather
                    // than isLoaded. Valid ones go into sliderViews, not widgetList.
                    PowerView stateGroupView = new PowerView(context, (StateGroup) item, mRes, filePath, dragLayer);
                    if (stateGroupView.isValid()) {
                        dragLayer.addView(stateGroupView);
                        sliderViews.add(stateGroupView);
                    }
                }
            }
            // Returned once the layer exists, however many items produced views.
            stateFlag = 0;
        } else {
            stateFlag = -1;
        }
        return stateFlag;
    }
}
