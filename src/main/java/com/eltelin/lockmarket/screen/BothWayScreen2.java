/*
 * Builds a lock screen from the items a ConfigParser returns. A SharpDragLayer is created, each
 * item is matched to a view type by its simple class name, and the loaded views are added to the
 * layer and registered with it for drag events. Views the screen keeps track of go into the
 * inherited widgetList and sliderViews lists. Most text, clock, image and power views are also
 * passed to the layer's attachView. The layer gets the unlock listener only after every item has
 * been processed, and the constructor logs any negative result from loadWidgets.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.CountItem;
import com.eltelin.lockmarket.config.ConfigParser.FontLabelItem;
import com.eltelin.lockmarket.config.ConfigParser.FontTextItem;
import com.eltelin.lockmarket.config.ConfigParser.FontWidget;
import com.eltelin.lockmarket.config.ConfigParser.ImageItem;
import com.eltelin.lockmarket.config.ConfigParser.AnimItem;
import com.eltelin.lockmarket.config.ConfigParser.StateGroup;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.SharpDragLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock screen whose widgets are hosted by a {@link SharpDragLayer}.
 */
public final class BothWayScreen2 extends BaseScreen {

    /**
     * Widgets are loaded straight from the constructor, so all views exist once construction
     * returns. A negative load result is only logged; the screen is still built.
     */
    public BothWayScreen2(Context context, ConfigParser parser, Resources mRes, String filePath, ArrayList<CloseListener> closeListeners, ValueListener unlockListener) {
        super(context, closeListeners, unlockListener);
        int stateFlag = loadWidgets(parser, mRes, filePath);
        if (stateFlag < 0) {
            Logger.log("BothWayScreen", "alder-------------BothWayScreen loaded   failed:   = " + stateFlag);
        }
    }

    /**
     * Returns 0 once the layer exists and every item has been visited, and -1 when there is no
     * layer. Items whose views fail to load are skipped without changing the result.
     */
    @Override
    protected final int loadWidgets(ConfigParser parser, Resources mRes, String filePath) {
        int stateFlag;
        dragLayer = new SharpDragLayer(context, mRes, filePath);
        if (dragLayer != null) {
            dragLayer.setClickable(true);
            List<Widget> items = parser.getItems();
            LockerTextView textWidget1;
            ClockWidget clockWidget1;
            MsgImageView msgImageView;
            // Items are matched by comparing simple class names case-insensitively, not with
            // instanceof. A subclass with a different simple name falls through every branch and
            // is ignored, as is any item type not listed here.
            for (final Widget item : items) {
                String className = item.getClass().getSimpleName();
                if (TextWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                    textWidget1 = new LockerTextView(context, (TextWidget) item, mRes, filePath);
                    // Only a loaded text view is added, registered for drags and kept in
                    // widgetList. The shadow and attachView below run even when loading failed.
                    if (textWidget1.isLoaded()) {
                        dragLayer.addView(textWidget1);
                        dragLayer.addDragCallback(textWidget1);
                        widgetList.add(textWidget1);
                    }
                    // Gives the text a black shadow of radius 1.5 that is offset one unit down (dx
                    // 0, dy 1).
                    textWidget1.setShadowLayer(1.5f, 0f, 1f, Color.BLACK);
                    ((SharpDragLayer) dragLayer).attachView(textWidget1);
                } else if (ImageItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    clockWidget1 = new ClockWidget(context, (ImageItem) item, mRes, filePath);
                    // Clock views are added and registered for drags, but they are neither kept in
                    // widgetList nor passed to attachView.
                    if (clockWidget1.isLoaded()) {
                        dragLayer.addView(clockWidget1);
                        dragLayer.addDragCallback(clockWidget1);
                    }
                } else if (FontWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                    // textWidget, imageWidget and clockWidget are fields. Each one ends up
                    // holding the last view of its type created here.
                    textWidget = new ClockWidget2(context, (FontWidget) item, mRes, filePath);
                    if (textWidget.isLoaded()) {
                        dragLayer.addView(textWidget);
                        dragLayer.addDragCallback(textWidget);
                    }
                    ((SharpDragLayer) dragLayer).attachView(textWidget);
                } else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    imageWidget = new ImageWidget(context, (FontLabelItem) item, mRes, filePath);
                    if (imageWidget.isLoaded()) {
                        dragLayer.addView(imageWidget);
                        dragLayer.addDragCallback(imageWidget);
                    }
                    imageWidget.setShadowLayer(1.5f, 0f, 1f, Color.BLACK);
                    ((SharpDragLayer) dragLayer).attachView(imageWidget);
                } else if (BaseItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    msgImageView = new MsgImageView(context, (BaseItem) item, mRes, filePath);
                    // Message images are added and kept in widgetList, but they get no drag
                    // callback and are not attached.
                    if (msgImageView.isLoaded()) {
                        dragLayer.addView(msgImageView);
                        widgetList.add(msgImageView);
                    }
                } else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    clockWidget = new RotateWidget(context, (FontTextItem) item, mRes, filePath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }
                    ((SharpDragLayer) dragLayer).attachView(clockWidget);
                } else if (CountItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // No view is created for a CountItem; it only configures the layer's
                    // wallpaper.
                    dragLayer.setWallpaperConfig((CountItem) item, mRes, filePath);
                } else if (StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                    // PowerView receives the layer itself and is checked with isValid rather than
                    // isLoaded. Valid ones go into sliderViews instead of widgetList.
                    PowerView stateGroupView = new PowerView(context, (StateGroup) item, mRes, filePath, dragLayer);
                    if (stateGroupView.isValid()) {
                        dragLayer.addView(stateGroupView);
                        sliderViews.add(stateGroupView);
                    }
                    ((SharpDragLayer) dragLayer).attachView(stateGroupView);
                } else if (AnimItem.class.getSimpleName().equalsIgnoreCase(className)) {
                    // no view is created for this item on this screen
                    ;
                }
            }
            // Runs after the loop, so all child views are already in place when the layer receives
            // the listener.
            dragLayer.setUnlockListener(unlockListener);
            stateFlag = 0;
        } else {
            stateFlag = -1;
        }
        return stateFlag;
    }

    /**
     * Only delegates to BaseScreen.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
