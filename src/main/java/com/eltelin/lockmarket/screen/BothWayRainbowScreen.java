/*
 * Builds a lock screen on a BothWayDragLayer2 from the parsed config items, and hands that layer
 * two specially tagged BaseItem views. A BaseItem tagged "rainbow_move" becomes a DragContainer
 * passed to setDragContainer. One tagged "rainbow" becomes a MsgImageView passed to setDragView.
 * The remaining item types map to views by exact class name and are attached only when they load.
 * After all items are handled, the layer receives the screen's unlockListener.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.CountItem;
import com.eltelin.lockmarket.config.ConfigParser.FontLabelItem;
import com.eltelin.lockmarket.config.ConfigParser.FontTextItem;
import com.eltelin.lockmarket.config.ConfigParser.FontWidget;
import com.eltelin.lockmarket.config.ConfigParser.ImageItem;
import com.eltelin.lockmarket.config.ConfigParser.ParticleWidget;
import com.eltelin.lockmarket.config.ConfigParser.StateGroup;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.DragContainer;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.BothWayDragLayer2;

import java.util.ArrayList;

public final class BothWayRainbowScreen extends BaseScreen {

    public BothWayRainbowScreen(Context context, ConfigParser parser, Resources resources,
            String zipPath, final ArrayList<CloseListener> listeners,
            final ValueListener unlockedPosListener) {
        super(context, listeners, unlockedPosListener);
        // Loading runs inside the constructor; a negative result is only written to the log.
        int errorType = loadWidgets(parser, resources, zipPath);
        if (errorType < 0) {
            Logger.log("BothWayScreen", "xing-------------BothWayScreen loaded   failed:   = "
                    + errorType);
        }
    }

    @Override
    protected final int loadWidgets(ConfigParser parser, Resources resources, String zipPath) {
        // The BaseItem branch later casts dragLayer to BothWayDragLayer2, which holds because of
        // this assignment.
        this.dragLayer = new BothWayDragLayer2(context, resources, zipPath);
        if (this.dragLayer != null) {
            this.dragLayer.setClickable(true);
            ArrayList<Widget> widgetsList = parser.getItems();
            // each config item is matched to its view by the item's class name
            for (Widget widget : widgetsList) {
                // A subclass of a config type with its own simple name matches no branch and is
                // skipped.
                String tagName = widget.getClass().getSimpleName();
                if (TextWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    LockerTextView textView = new LockerTextView(context,
                            (TextWidget) widget, resources, zipPath);
                    // Unloaded views are discarded, so they never reach the layer or widgetList.
                    if (textView.isLoaded()) {
                        dragLayer.addView(textView);
                        dragLayer.addDragCallback(textView);
                        widgetList.add(textView);
                    }
                } else if (ImageItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    ClockWidget clockWidget = new ClockWidget(context,
                            (ImageItem) widget, resources, zipPath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                } else if (FontWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // textWidget is the inherited field and keeps the last FontWidget view built.
                    textWidget = new ClockWidget2(context,
                            (FontWidget) widget, resources, zipPath);
                    if (textWidget.isLoaded()) {
                        dragLayer.addView(textWidget);
                        dragLayer.addDragCallback(textWidget);
                    }
                } else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    imageWidget = new ImageWidget(context, (FontLabelItem) widget,
                            resources, zipPath);
                    if (imageWidget.isLoaded()) {
                        dragLayer.addView(imageWidget);
                        dragLayer.addDragCallback(imageWidget);
                    }
                } else if (BaseItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // Tag checks ignore case and are guarded for null, so "Rainbow_Move" also
                    // selects the container and an untagged BaseItem takes the MsgImageView path.
                    if (widget.tag != null && widget.tag.equalsIgnoreCase("rainbow_move")) {
                        DragContainer dragContainer = new DragContainer(context,
                                (BaseItem) widget, resources, zipPath);
                        // The DragContainer is attached without a load check, is not registered
                        // for drag events and is not kept in widgetList; the layer reaches it
                        // through setDragContainer.
                        dragLayer.addView(dragContainer);
                        ((BothWayDragLayer2) dragLayer).setDragContainer(dragContainer);
                    } else {
                        MsgImageView msgImageView = new MsgImageView(context,
                                (BaseItem) widget, resources, zipPath);
                        if (msgImageView.isLoaded()) {
                            dragLayer.addView(msgImageView);
                            // Like the other screens, MsgImageView is registered with
                            // addDragListener rather than addDragCallback.
                            dragLayer.addDragListener(msgImageView);
                            widgetList.add(msgImageView);
                        }
                        // A "rainbow" item is built, and attached when loaded, like any other
                        // BaseItem view; the tag only adds the hand-off to the layer.
                        if (widget.tag != null && widget.tag.equalsIgnoreCase("rainbow")) {
                            ((BothWayDragLayer2) dragLayer).setDragView(msgImageView);
                        }
                    }
                } else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // This assigns the inherited clockWidget field, so it ends up holding the last
                    // RotateWidget built.
                    clockWidget = new RotateWidget(context, (FontTextItem) widget, resources,
                            zipPath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                } else if (CountItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // CountItem produces no view; it becomes the layer's wallpaper configuration.
                    dragLayer.setWallpaperConfig((CountItem) widget, resources, zipPath);

                }  else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    DragChildView dragChildView = new DragChildView(context,
                            (ParticleWidget) widget, resources, zipPath);
                    // The particle view is registered before the load check, so it gets drag
                    // callbacks even when it is not attached.
                    dragLayer.addDragCallback(dragChildView);
                    if (dragChildView.isLoaded()) {
                        dragLayer.addView(dragChildView);
                    }

                } else if (StateGroup.class.getSimpleName()
                        .equalsIgnoreCase(tagName)) {
                    // PowerView is given the layer directly and is kept in sliderViews when valid,
                    // without drag registration.
                    PowerView sliderView =
                            new PowerView(context, (StateGroup) widget, resources, zipPath,
                            dragLayer);
                    if (sliderView.isValid()) {
                        dragLayer.addView(sliderView);
                        sliderViews.add(sliderView);
                    }
                }
            }

            // The unlock listener is set only after every child has been added; this screen
            // creates no LockerTargetView.
            this.dragLayer.setUnlockListener(unlockListener);
            return 0;

        }
        return -1;
    }

}
