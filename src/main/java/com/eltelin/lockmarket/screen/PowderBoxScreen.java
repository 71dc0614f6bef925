/*
 * Builds a lock screen on a PowderBoxDragLayer from the ConfigParser's item list. Each item is
 * matched to a view type by its simple class name, and loaded views are added to the layer. Most
 * views are registered through addDragCallback, while message images use addDragListener, and
 * tracked views go into widgetList or sliderViews. Message images tagged for call, unlock or SMS
 * are stored on the layer's callImage, unlockImage and smsImage fields, and cursor views get a
 * direct reference to the layer. The unlock listener is not set on the layer here; each loaded
 * LockerTargetView receives it instead.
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
import com.eltelin.lockmarket.widget.draglayer.PowderBoxDragLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock screen whose widgets are hosted by a {@link PowderBoxDragLayer}.
 */
public final class PowderBoxScreen extends BaseScreen {

    /**
     * Loads every widget during construction and only logs a negative load result, so the screen
     * is built either way.
     */
    public PowderBoxScreen(Context context, ConfigParser parser,
                           Resources mRes, String filePath, ArrayList<CloseListener> closeListeners, ValueListener unlockListener) {
        super(context, closeListeners, unlockListener);
        // Assigned before loadWidgets runs because the target views created there read this field.
        // Moving it below the load call would give them the field's earlier value.
        this.unlockListener = unlockListener;
        int stateFlag = loadWidgets(parser, mRes, filePath);
        if (stateFlag < 0) {
            Logger.log("PowderBoxScreen", "alder-------------PowderBoxScreen loaded   failed:   = " + stateFlag);
        }
    }

    /**
     * Returns 0 when the layer exists and -1 otherwise. How many items actually loaded has no
     * effect on the result.
     */
    @Override
    protected final int loadWidgets(ConfigParser parser, Resources mRes, String filePath) {
        int stateFlag;
        // This layer is built from the context alone, without the theme resources or the file path
        // that the item views use.
        dragLayer = new PowderBoxDragLayer(context);
        if (dragLayer != null) {
            dragLayer.setClickable(true);
            List<Widget> items = parser.getItems();
            LockerTextView textWidget1;
            ClockWidget clockWidget1;
            MsgImageView msgImageView;
            // Items are handled in list order and matched by case-insensitive simple class name,
            // not instanceof. A type whose simple name is not listed here, including a differently
            // named subclass, is skipped.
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
                    // textWidget is a field. After the loop it holds the last FontWidget view
                    // created, whether or not that view loaded.
                    textWidget = new ClockWidget2(context, (FontWidget) item, mRes, filePath);
                    if (textWidget.isLoaded()) {
                        dragLayer.addView(textWidget);
                        dragLayer.addDragCallback(textWidget);
                    }
                } else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // imageWidget and clockWidget are also fields that are reassigned for each
                    // matching item. The last one created wins.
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
                    // Message images go to the layer through addDragListener, not addDragCallback.
                    msgImageView = new MsgImageView(context, (BaseItem) item, mRes, filePath);
                    if (msgImageView.isLoaded()) {
                        dragLayer.addView(msgImageView);
                        dragLayer.addDragListener(msgImageView);
                        widgetList.add(msgImageView);
                    }
                    // The tag is read whether or not the view loaded, so an image that did not
                    // load can still be stored on the layer. Tags are compared with equals against
                    // three strings, and any other tag is ignored. If two items share a tag, the
                    // later one replaces the earlier.
                    if (msgImageView.getTag() != null) {
                        if (msgImageView.getTag().equals("image_call")) {
                            ((PowderBoxDragLayer) dragLayer).callImage = msgImageView;
                        } else if (msgImageView.getTag().equals("image_unlock")) {
                            ((PowderBoxDragLayer) dragLayer).unlockImage = msgImageView;
                        } else if (msgImageView.getTag().equals("image_sms")) {
                            ((PowderBoxDragLayer) dragLayer).smsImage = msgImageView;
                        }
                    }
                } else if (RestrictedAreaItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // Cursor views are made clickable and added, then linked to the layer,
                    // registered for drags and tracked in widgetList, but only if they loaded.
                    BaseCursorView cursorView = new BaseCursorView(context, (RestrictedAreaItem) item, mRes, filePath);
                    if (cursorView.isLoaded()) {
                        cursorView.setClickable(true);
                        dragLayer.addView(cursorView);
                        // The cast cannot fail here because loadWidgets created the layer as a
                        // PowderBoxDragLayer.
                        cursorView.setDragLayer((PowderBoxDragLayer) dragLayer);
                        dragLayer.addDragCallback(cursorView);
                        widgetList.add(cursorView);
                    }
                } else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                    DragChildView childView = new DragChildView(context, (ParticleWidget) item, mRes, filePath);
                    // The child is registered for drag callbacks before the load check. It
                    // therefore receives drag callbacks even when it failed to load and was never
                    // added as a view.
                    dragLayer.addDragCallback(childView);
                    if (childView.isLoaded()) {
                        dragLayer.addView(childView);
                    }
                } else if (CountItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // No view is created for a CountItem; it only sets the layer's wallpaper
                    // configuration.
                    dragLayer.setWallpaperConfig((CountItem) item, mRes, filePath);
                } else if (StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                    // PowerView is given the layer itself and is checked with isValid rather than
                    // isLoaded. Valid ones go into sliderViews, not widgetList.
                    PowerView stateGroupView = new PowerView(context, (StateGroup) item, mRes, filePath, dragLayer);
                    if (stateGroupView.isValid()) {
                        dragLayer.addView(stateGroupView);
                        sliderViews.add(stateGroupView);
                    }
                } else if (AnimItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // Target views are built with a reference to the layer. In this screen they
                    // are the only views that receive the unlock listener, and only once loaded.
                    LockerTargetView targetView = new LockerTargetView(context, (AnimItem) item, mRes, filePath, dragLayer);
                    if (targetView.isLoaded()) {
                        dragLayer.addView(targetView);
                        dragLayer.addDragCallback(targetView);
                        widgetList.add(targetView);
                        targetView.setUnlockListener(unlockListener);
                    }
                }
            }
            // Reached whenever the layer exists, whatever happened to the individual items.
            stateFlag = 0;
        } else {
            stateFlag = -1;
        }
        return stateFlag;
    }
}
