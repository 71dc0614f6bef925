/*
 * Builds a lock screen on a BothWayDragLayer from the parsed config items. The constructor hands
 * the parser to loadWidgets, which creates the layer and walks parser.getItems() in order. Each
 * item becomes a view chosen by the item's exact class name, and views that load are attached and
 * registered with the layer for drag events. Some views are also kept in the inherited widgetList
 * or sliderViews. The inherited textWidget, imageWidget and clockWidget fields end up holding the
 * last view of their kind that was built.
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
import com.eltelin.lockmarket.widget.draglayer.BothWayDragLayer;

import java.util.ArrayList;

public final class BothWayDragScreen extends BaseScreen {

    /**
     * Widgets are loaded inside the constructor, after super has run, so the screen is populated
     * once construction returns; a negative result from loadWidgets only produces a log line
     * carrying the error code.
     */
    public BothWayDragScreen(Context context, ConfigParser parser, Resources resources,
            String zipPath, final ArrayList<CloseListener> listeners,
            final ValueListener unlockedPosListener) {
        super(context, listeners, unlockedPosListener);
        int errorType = loadWidgets(parser, resources, zipPath);
        if (errorType < 0) {
            Logger.log("BothWayScreen", "xing-------------BothWayScreen loaded   failed:   = "
                    + errorType);
        }
    }

    /**
     * Returns 0 once the loop ends. An item whose class name matches no branch, or whose view does
     * not report itself loaded, is skipped without changing the result. Stacking follows config
     * order, because addView appends each child and later children draw over earlier ones.
     */
    @Override
    protected final int loadWidgets(ConfigParser parser, Resources resources, String zipPath) {
        Logger.log("BothWayScreen", "xing-----------initView  1");
        // A new layer is created on each call; it is the parent and drag dispatcher for every view
        // built below.
        this.dragLayer = new BothWayDragLayer(context);
        if (this.dragLayer != null) {
            this.dragLayer.setClickable(true);
            Logger.log("BothWayScreen", "xing-----------initView   2 count " + dragLayer.getChildCount());
            // Items are handled in list order; an empty list leaves a bare clickable layer and
            // still returns 0.
            ArrayList<Widget> widgetsList = parser.getItems();
            Logger.log("BothWayScreen", "xing------------initView  3 " + widgetsList.size());
            // each config item is matched to its view by the item's class name
            for (Widget widget : widgetsList) {
                // getSimpleName reflects only the runtime class, so a subclass of one of the
                // config types with its own name matches no branch and produces no view.
                String tagName = widget.getClass().getSimpleName();
                if (TextWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    LockerTextView textView = new LockerTextView(context,
                            (TextWidget) widget, resources, zipPath);
                    // A view that fails to load is neither attached nor registered, so only that
                    // one element is missing from the screen.
                    if (textView.isLoaded()) {
                        dragLayer.addView(textView);
                        dragLayer.addDragCallback(textView);
                        widgetList.add(textView);
                    }
                } else if (ImageItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // This clockWidget is a local of this branch only; the FontTextItem branch
                    // below assigns the inherited field of the same name instead.
                    ClockWidget clockWidget = new ClockWidget(context,
                            (ImageItem) widget, resources, zipPath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                } else if (FontWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // textWidget is the inherited field, so with several FontWidget items it keeps
                    // the last one built, even one that failed to load.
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
                    // MsgImageView goes through addDragListener rather than addDragCallback, so
                    // the layer notifies it through its other registration list.
                    MsgImageView msgImageView = new MsgImageView(context,
                            (BaseItem) widget, resources, zipPath);
                    if (msgImageView.isLoaded()) {
                        dragLayer.addView(msgImageView);
                        dragLayer.addDragListener(msgImageView);
                        widgetList.add(msgImageView);
                    }
                } else if (ConfigParser.RestrictedAreaItem.class.getSimpleName()
                        .equalsIgnoreCase(tagName)) {
                    // A cursor view is made clickable and added before setDragLayer, so it is already
                    // a child of the layer when attached. A cursor item that is not ready is
                    // dropped entirely.
                    BaseCursorView cursorView = new BaseCursorView(context,
                            (RestrictedAreaItem) widget,
                            resources, zipPath);
                    if (cursorView.isLoaded()) {
                        cursorView.setClickable(true);
                        dragLayer.addView(cursorView);
                        // The cast holds because dragLayer was assigned a BothWayDragLayer at the
                        // start of this method.
                        cursorView.setDragLayer((BothWayDragLayer) dragLayer);
                        dragLayer.addDragCallback(cursorView);
                        widgetList.add(cursorView);
                    }
                } else if (AnimItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // The target view gets the layer in its constructor and, once loaded, the
                    // screen's unlockListener; on this screen the unlock path runs through these
                    // views, since the layer itself is given no unlock listener here.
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
                    clockWidget = new RotateWidget(context, (FontTextItem) widget, resources,
                            zipPath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                } else if (CountItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // A CountItem yields no view; its settings go straight to the layer as
                    // wallpaper configuration.
                    dragLayer.setWallpaperConfig((CountItem) widget, resources, zipPath);

                }  else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(tagName) ){
                    DragChildView dragChildView = new DragChildView(context,
                            (ParticleWidget) widget, resources, zipPath);
                    // The particle view is registered for drag callbacks before its load check, so
                    // it still receives them when it is not attached to the layer.
                    dragLayer.addDragCallback(dragChildView);
                    if (dragChildView.isLoaded()) {
                        dragLayer.addView(dragChildView);
                    }
                } else if (StateGroup.class.getSimpleName()
                        .equalsIgnoreCase(tagName)) {
                    // PowerView takes the layer directly and is checked with isValid; it is kept
                    // in sliderViews but is not registered as a drag callback here.
                    PowerView sliderView =
                            new PowerView(context, (StateGroup) widget, resources, zipPath,
                            dragLayer);
                    if (sliderView.isValid()) {
                        dragLayer.addView(sliderView);
                        sliderViews.add(sliderView);
                    }
                }
            }
            // Reached after every item has been tried, whatever the individual views reported.
            return 0;
        }
        return -1;
    }

}
