/*
 * Builds a lock screen whose widgets sit on a SildeFullScreenRY3CDragLayer. The constructor calls
 * loadWidgets, which creates the layer and walks the config items, choosing a widget type from
 * each item's simple class name, compared ignoring case. Loaded widgets are added to the layer in
 * item order. By type, they are also registered for drag callbacks or drag listening, tracked in
 * widgetList or sliderViews, or held in inherited single-widget fields. Base items tagged tip or
 * camera are also handed to the layer, and the unlock listener is passed on last.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.SildeFullScreenRY3CDragLayer;

import java.util.ArrayList;

public final class BothWayRY3Screen extends BaseScreen {

    public BothWayRY3Screen(Context context, ConfigParser config, Resources r, String pathPrefix,
                            ArrayList<CloseListener> closeListeners, ValueListener valueListener) {
        super(context, closeListeners, valueListener);
        // Only a negative result is logged, and loadWidgets returns one only before reading any
        // item; the object is still constructed.
        int loadedResult = loadWidgets(config, r, pathPrefix);
        if (loadedResult < 0) {
            Logger.log("BothWayScreen", "mira-------------BothWayScreen loaded   failed: "
                    + "= " + loadedResult);
        }
    }

    @Override
    protected final int loadWidgets(ConfigParser config, Resources r, String prefix) {
        // The layer takes the resources and prefix at construction, and the later casts for the
        // tip and camera views depend on this concrete type.
        dragLayer = new SildeFullScreenRY3CDragLayer(context, r, prefix);

        if (null == dragLayer) {
            return -1;
        }
        dragLayer.setClickable(true);

        ArrayList<ConfigParser.Widget> items = config.getItems();
        for (ConfigParser.Widget item : items) {
            String className = item.getClass().getSimpleName();

            // Item types with no branch here, such as TudingWidget or ClickItem items, are skipped
            // silently.
            if (ConfigParser.TextWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                LockerTextView lockerTextView = new LockerTextView(context, (ConfigParser.TextWidget) item, r,
                        prefix);

                if (lockerTextView.isLoaded()) {
                    dragLayer.addView(lockerTextView);
                    dragLayer.addDragCallback(lockerTextView);
                    widgetList.add(lockerTextView);
                }

            } else if (ConfigParser.ImageItem.class.getSimpleName().equalsIgnoreCase(className)) {
                ClockWidget mClockWidget = new ClockWidget(context, (ConfigParser.ImageItem) item, r,
                        prefix);
                if (mClockWidget.isLoaded()) {
                    dragLayer.addView(mClockWidget);
                    dragLayer.addDragCallback(mClockWidget);
                }

            } else if (ConfigParser.FontWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                textWidget = new ClockWidget2(context, (ConfigParser.FontWidget) item, r, prefix);
                if (textWidget.isLoaded()) {
                    dragLayer.addView(textWidget);
                    dragLayer.addDragCallback(textWidget);
                }
            } else if (ConfigParser.FontLabelItem.class.getSimpleName().equalsIgnoreCase(className)) {
                // imageWidget keeps only the last FontLabelItem view; here that view is also
                // registered for drag callbacks when loaded.
                imageWidget = new ImageWidget(context, (ConfigParser.FontLabelItem) item, r, prefix);
                if (imageWidget.isLoaded()) {
                    dragLayer.addView(imageWidget);
                    dragLayer.addDragCallback(imageWidget);
                }
            } else if (ConfigParser.BaseItem.class.getSimpleName().equalsIgnoreCase(className)) {
                MsgImageView msgImageView = new MsgImageView(context, (ConfigParser.BaseItem) item, r,
                        prefix);

                if (msgImageView.isLoaded()) {
                    dragLayer.addView(msgImageView);
                    // Base item views are attached with addDragListener rather than
                    // addDragCallback.
                    dragLayer.addDragListener(msgImageView);
                    widgetList.add(msgImageView);
                }

                // The tag checks read the config item, ignore case and run whether or not the view
                // loaded, so an unloaded view can still become the tip or camera view.
                if (null != item.tag && item.tag.equalsIgnoreCase("tip")) {
                    ((SildeFullScreenRY3CDragLayer) dragLayer).setTipView(msgImageView);
                }
                if (null != item.tag && item.tag.equalsIgnoreCase("camera")) {
                    ((SildeFullScreenRY3CDragLayer) dragLayer).setCameraView(msgImageView);
                }
            } else if (ConfigParser.FontTextItem.class.getSimpleName().equalsIgnoreCase(className)) {
                clockWidget = new RotateWidget(context, (ConfigParser.FontTextItem) item,
                        r, prefix);
                if (clockWidget.isLoaded()) {
                    dragLayer.addView(clockWidget);
                    dragLayer.addDragCallback(clockWidget);
                }

            } else if (ConfigParser.CountItem.class.getSimpleName().equalsIgnoreCase(className)) {
                ConfigParser.CountItem wcItem = (ConfigParser.CountItem) item;
                dragLayer.setWallpaperConfig(wcItem, r, prefix);
            } else if (ConfigParser.ParticleWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                DragChildView dragChildView = new DragChildView(context,
                        (ConfigParser.ParticleWidget) item, r, prefix);
                // Registered for drag callbacks before the load check, so it receives them even if
                // it is never added as a view.
                dragLayer.addDragCallback(dragChildView);
                if (dragChildView.isLoaded()) {
                    dragLayer.addView(dragChildView);
                }
            } else if (ConfigParser.StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                // The layer is passed in at construction. Only views that pass isValid are added
                // to the layer and to sliderViews.
                final PowerView powerView = new PowerView(context,
                        (ConfigParser.StateGroup) item, r, prefix, dragLayer);

                if (powerView.isValid()) {
                    dragLayer.addView(powerView);
                    sliderViews.add(powerView);
                }
            }
        }

        // Called after all items are handled, so the listener reaches the fully built layer.
        dragLayer.setUnlockListener(unlockListener);

        return 0;
    }
}
