/*
 * Builds a lock screen on a CardDragLayer from the parsed config items. loadWidgets creates the
 * layer, walks the items in order and maps each one to a view by its exact class name. Only views
 * that report they loaded are attached. Views built from RestrictedAreaItem are also handed to the
 * layer as cards through addCard. Unlocking is wired through each LockerTargetView built from an
 * AnimItem, which receives the screen's unlockListener. The constructor only logs a negative
 * result from loadWidgets.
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
import com.eltelin.lockmarket.widget.draglayer.CardDragLayer;

import java.util.ArrayList;

public final class CardDragScreen extends BaseScreen {

    /**
     * All widgets are created here, after super has run; a failed load produces only a log line
     * with the error code.
     */
    public CardDragScreen(Context context, ConfigParser parser, Resources resources,
            String zipPath, final ArrayList<CloseListener> listeners,
            final ValueListener unlockedPosListener) {
        super(context, listeners, unlockedPosListener);
        int errorType = loadWidgets(parser, resources, zipPath);
        if (errorType < 0) {
            Logger.log("CardScreen", "xing-------------AllRangeScreen loaded   failed:   = "
                    + errorType);
        }
    }

    @Override
    protected final int loadWidgets(ConfigParser parser, Resources resources, String zipPath) {
        // Both later casts to CardDragLayer depend on this assignment.
        this.dragLayer = new CardDragLayer(context);
        if (this.dragLayer != null) {
            this.dragLayer.setClickable(true);
            // Items are handled in list order, which is also the drawing order, because addView
            // appends each child above the earlier ones.
            ArrayList<Widget> widgetsList = parser.getItems();
            // each config item is matched to its view by the item's class name
            for (Widget widget : widgetsList) {
                // Only an exact simple-name match, ignoring case, selects a branch; any other item
                // type is skipped silently.
                String tagName = widget.getClass().getSimpleName();
                if (TextWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    LockerTextView textView = new LockerTextView(context,
                            (TextWidget) widget, resources, zipPath);
                    // A text view that fails to load is not attached, not registered and not kept
                    // in widgetList.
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
                    // textWidget is the inherited field; with several FontWidget items it holds
                    // the last one built, even if it did not load.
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
                    MsgImageView msgImageView = new MsgImageView(context,
                            (BaseItem) widget, resources, zipPath);
                    if (msgImageView.isLoaded()) {
                        dragLayer.addView(msgImageView);
                        // MsgImageView is registered through addDragListener, unlike the other
                        // views, which use addDragCallback.
                        dragLayer.addDragListener(msgImageView);
                        widgetList.add(msgImageView);
                    }
                } else if (ConfigParser.RestrictedAreaItem.class.getSimpleName()
                        .equalsIgnoreCase(tagName)) {
                    BaseCursorView cursorView = new BaseCursorView(context,
                            (RestrictedAreaItem) widget,
                            resources, zipPath);
                    // A loaded cursor view is made clickable, attached, given the layer,
                    // registered for drag callbacks, added as a card and listed in widgetList, in
                    // that order. The view is therefore already a child of the layer when
                    // setDragLayer and addCard see it.
                    if (cursorView.isLoaded()) {
                        cursorView.setClickable(true);
                        dragLayer.addView(cursorView);
                        cursorView.setDragLayer((CardDragLayer) dragLayer);
                        dragLayer.addDragCallback(cursorView);
                        ((CardDragLayer) dragLayer).addCard(cursorView);
                        widgetList.add(cursorView);
                    }
                } else if (AnimItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // The target view gets the layer in its constructor and, once loaded, the
                    // screen's unlockListener; the layer itself is given no unlock listener on
                    // this screen.
                    LockerTargetView targetView =
                            new LockerTargetView(context, (AnimItem) widget, resources,
                            zipPath, dragLayer);
                    if (targetView.isLoaded()) {
                        dragLayer.addView(targetView);
                        dragLayer.addDragCallback(targetView);
                        widgetList.add(targetView);
                        targetView.setUnlockListener(unlockListener);
                    }
                } else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // This assigns the inherited clockWidget field (the ClockWidget above is local
                    // to its branch), so the field keeps the last RotateWidget built.
                    clockWidget = new RotateWidget(context, (FontTextItem) widget, resources,
                            zipPath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                } else if (CountItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // CountItem creates no view; its settings configure the layer's wallpaper.
                    dragLayer.setWallpaperConfig((CountItem) widget, resources, zipPath);

                }  else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(tagName) ){
                    DragChildView dragChildView = new DragChildView(context,
                            (ParticleWidget) widget, resources, zipPath);
                    // Registration comes before the load check, so an unloaded particle view still
                    // receives drag callbacks without being attached.
                    dragLayer.addDragCallback(dragChildView);
                    if (dragChildView.isLoaded()) {
                        dragLayer.addView(dragChildView);
                    }

                }  else if (StateGroup.class.getSimpleName()
                        .equalsIgnoreCase(tagName)) {
                    // PowerView takes the layer directly and is kept in sliderViews when valid; it
                    // is not registered as a drag callback here.
                    PowerView sliderView =
                            new PowerView(context, (StateGroup) widget, resources, zipPath,
                            dragLayer);
                    if (sliderView.isValid()) {
                        dragLayer.addView(sliderView);
                        sliderViews.add(sliderView);
                    }
                }
            }
            // Returned once every item has been tried, regardless of how many views loaded.
            return 0;
        }
        return -1;
    }


}
