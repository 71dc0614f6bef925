/*
 * Builds a lock screen on a SildeFullScreenS5CDragLayer from parsed config items. The constructor
 * runs loadWidgets, which creates the layer and chooses a widget for each item from its simple
 * class name, compared ignoring case. Loaded widgets join the layer in item order. By type, they
 * receive drag callbacks or drag listening, are tracked in widgetList or sliderViews, or fill
 * inherited single-widget fields. Base items tagged tip, camera, focus_bg, focus_box or
 * focus_circle are also handed to the layer, and text views get a fixed shadow. A weather view, if
 * one was built, is sent delayed handler messages on window attach and detach.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.SildeFullScreenS5CDragLayer;

import java.util.ArrayList;

public final class BothWayS5Screen extends BaseScreen {

    /**
     * Null unless a TextAnimWidget item is seen; if there are several, only the last one is kept.
     */
    private WeatherView weatherUpdater = null;

    public BothWayS5Screen(Context context, ConfigParser config, Resources r, String pathPrefix,
                           ArrayList<CloseListener> closeListeners, ValueListener valueListener) {
        super(context, closeListeners, valueListener);
        // A negative result is logged and construction goes on; loadWidgets returns a negative
        // value only before reading any items.
        int loadedResult = loadWidgets(config, r, pathPrefix);
        if (loadedResult < 0) {
            Logger.log("BothWayScreen", "mira-------------BothWayScreen loaded   failed: "
                    + "  = " + loadedResult);
        }
    }

    @Override
    protected final int loadWidgets(ConfigParser config, Resources r, String prefix) {
        // The casts for the tagged views below depend on the layer being this concrete type.
        dragLayer = new SildeFullScreenS5CDragLayer(context, r, prefix);

        if (null == dragLayer) {
            return -1;
        }
        dragLayer.setClickable(true);

        ArrayList<ConfigParser.Widget> items = config.getItems();
        for (ConfigParser.Widget item : items) {
            String className = item.getClass().getSimpleName();
            // Each branch compares against a different class name, so at most one branch matches
            // an item; items that match none are skipped.
            if (ConfigParser.TextWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                LockerTextView lockerTextView = new LockerTextView(context, (ConfigParser.TextWidget) item, r,
                        prefix);

                // The shadow below is applied after this check, to loaded and unloaded views
                // alike: radius 1.5, offset 0 horizontally and 1 down, black.
                if (lockerTextView.isLoaded()) {
                    dragLayer.addView(lockerTextView);
                    dragLayer.addDragCallback(lockerTextView);
                    widgetList.add(lockerTextView);
                }

                // 添加默认的阴影
                lockerTextView.setShadowLayer(1.5f, 0, 1, Color.BLACK);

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
                // imageWidget keeps only the last FontLabelItem view; its shadow matches the text
                // views' shadow and is likewise set regardless of isLoaded.
                imageWidget = new ImageWidget(context, (ConfigParser.FontLabelItem) item, r, prefix);
                if (imageWidget.isLoaded()) {
                    dragLayer.addView(imageWidget);
                    dragLayer.addDragCallback(imageWidget);
                }

                // 添加默认的阴影
                imageWidget.setShadowLayer(1.5f, 0, 1, Color.BLACK);
            } else if (ConfigParser.BaseItem.class.getSimpleName().equalsIgnoreCase(className)) {
                MsgImageView msgImageView = new MsgImageView(context, (ConfigParser.BaseItem) item, r,
                        prefix);

                if (msgImageView.isLoaded()) {
                    dragLayer.addView(msgImageView);
                    // Base item views are attached with addDragListener, not addDragCallback.
                    dragLayer.addDragListener(msgImageView);
                    widgetList.add(msgImageView);
                }

                // Tags come from the config item and are compared ignoring case. Each match hands
                // the view to the layer whether or not it loaded, and a tag can match at most one
                // of the five checks.
                if (null != item.tag && item.tag.equalsIgnoreCase("tip")) {
                    ((SildeFullScreenS5CDragLayer) dragLayer).setTipView(msgImageView);
                }
                if (null != item.tag && item.tag.equalsIgnoreCase("camera")) {
                    ((SildeFullScreenS5CDragLayer) dragLayer).setCameraView(msgImageView);
                }

                // Each focus tag fills its own slot in the layer; a second item with the same tag
                // is passed to the same setter again.
                if (null != item.tag && item.tag.equalsIgnoreCase("focus_bg")) {
                    ((SildeFullScreenS5CDragLayer) dragLayer).setFocusBg(msgImageView);
                }
                if (null != item.tag && item.tag.equalsIgnoreCase("focus_box")) {
                    ((SildeFullScreenS5CDragLayer) dragLayer).setFocusBox(msgImageView);
                }
                if (null != item.tag && item.tag.equalsIgnoreCase("focus_circle")) {
                    ((SildeFullScreenS5CDragLayer) dragLayer).setFocusCircle(msgImageView);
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
                DragChildView particleWidgetView =
                        new DragChildView(context, (ConfigParser.ParticleWidget) item, r, prefix);

                // Drag callbacks are registered before the load check, so an unloaded view still
                // receives them without being on the layer.
                dragLayer.addDragCallback(particleWidgetView);
                if (particleWidgetView.isLoaded()) {
                    dragLayer.addView(particleWidgetView);
                }
            } else if (ConfigParser.StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                final PowerView powerView = new PowerView(context,
                        (ConfigParser.StateGroup) item, r, prefix, dragLayer);

                if (powerView.isValid()) {
                    dragLayer.addView(powerView);
                    sliderViews.add(powerView);
                }
            } else if (ConfigParser.TextAnimWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                // Assigned before isReady is checked, so the window hooks post to this view's
                // handler even if it was not added.
                weatherUpdater = new WeatherView(context, (ConfigParser.TextAnimWidget) item, r, prefix);

                if (weatherUpdater.isReady()) {
                    dragLayer.addView(weatherUpdater);
                }
            }
        }

        // Passed after the loop, so the listener reaches the fully built layer.
        dragLayer.setUnlockListener(unlockListener);

        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != weatherUpdater) {
            // On attach, posts an empty message with what 1 to the weather view's handler after
            // 500 ms.
            weatherUpdater.handler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != weatherUpdater) {
            // On detach, posts what 2 with the same delay; nothing is posted when no weather view
            // was built.
            weatherUpdater.handler.sendEmptyMessageDelayed(2, 500L);
        }
    }
}
