/*
 * Builds a lock screen's views from a parsed config. The constructor calls loadWidgets, which
 * creates an AllRangeDragLayer and walks the config items, choosing a widget type from each item's
 * simple class name. Each widget that passes its load check is added to the layer. By type, it may
 * also be registered for drag callbacks, tracked in the inherited widgetList or sliderViews, or
 * stored in an inherited single-widget field. When the screen is attached to or detached from its
 * window, it posts delayed messages to the weather view's handler, if one was built.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.ClickWidget;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.HintWidget;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.TudingWidget;
import com.eltelin.lockmarket.widget.draglayer.AllRangeDragLayer;

import java.util.ArrayList;

public class AllRangeScreen extends BaseScreen {

    /**
     * Set only when a TextAnimWidget item is present, and stays null otherwise; the attach and
     * detach hooks check for null before posting. If there are several such items, only the last
     * one built is kept here.
     */
    private WeatherView weatherUpdater = null;

    public AllRangeScreen(final Context context, final ConfigParser config,
                          final Resources r, final String pathPrefix,
                          final ArrayList<CloseListener> closeListeners,
                          final ValueListener valueListener) {
        super(context, closeListeners, valueListener);
        // loadWidgets returns 0 after walking the items, or a negative value before it reads any
        // item. Only a negative result is logged, and construction goes on either way.
        final int loadedResult = loadWidgets(config, r, pathPrefix);
        if (loadedResult < 0) {
            Logger.log("SildeFullScreen", "mira-------------AllRangeScreen loaded   failed: "
                    + "  = " + loadedResult);
        }
    }

    @Override
    protected final int loadWidgets(final ConfigParser confLoader, final Resources r,
                                    final String prefix) {
        // The later casts to AllRangeDragLayer for the pinwheel slots and registerWidget depend on
        // the layer being this concrete type.
        dragLayer = new AllRangeDragLayer(context);

        if (null == dragLayer) {
            return -1;
        }
        dragLayer.setClickable(true);

        // Items are handled in the order getItems yields them, and because addView appends, later
        // items are drawn above earlier ones. The match compares simple class names ignoring case,
        // so an item whose class name matches no branch is skipped without error.
        for (ConfigParser.Widget item : confLoader.getItems()) {
            final String className = item.getClass().getSimpleName();

            if (ConfigParser.CountItem.class.getSimpleName().equalsIgnoreCase(className)) {
                ConfigParser.CountItem wcItem = (ConfigParser.CountItem) item;
                // A CountItem creates no view; it only hands its settings, with the resources and
                // path prefix, to the layer.
                dragLayer.setWallpaperConfig(wcItem, r, prefix);
            } else if (ConfigParser.TextWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                LockerTextView lockerTextView = new LockerTextView(context,
                        (ConfigParser.TextWidget) item, r, prefix);
                // The text view is kept only if it loaded; it is then added to the layer,
                // registered for drag callbacks and tracked in widgetList.
                if (lockerTextView.isLoaded()) {
                    dragLayer.addView(lockerTextView);
                    dragLayer.addDragCallback(lockerTextView);
                    widgetList.add(lockerTextView);
                }
            } else if (ConfigParser.ImageItem.class.getSimpleName().equalsIgnoreCase(className)) {
                ClockWidget mClockWidget = new ClockWidget(context,
                        (ConfigParser.ImageItem) item, r, prefix);

                if (mClockWidget.isLoaded()) {
                    dragLayer.addView(mClockWidget);
                    dragLayer.addDragCallback(mClockWidget);
                }
            } else if (ConfigParser.FontWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                // textWidget is one inherited field, so a second FontWidget item overwrites the
                // first, although the first stays on the layer if it loaded.
                textWidget = new ClockWidget2(context,
                        (ConfigParser.FontWidget) item, r, prefix);

                if (textWidget.isLoaded()) {
                    dragLayer.addView(textWidget);
                    dragLayer.addDragCallback(textWidget);
                }
            } else if (ConfigParser.BaseItem.class.getSimpleName().equalsIgnoreCase(className)) {
                MsgImageView msgImageView = new MsgImageView(context,
                        (ConfigParser.BaseItem) item, r, prefix);
                if (msgImageView.isLoaded()) {
                    dragLayer.addView(msgImageView);

                    // The view's own tag selects the two pinwheel slots, compared
                    // case-sensitively. A loaded view with any other tag, or none, is still added
                    // to the layer and widgetList but fills no slot.
                    if (null != msgImageView.getTag()
                            && msgImageView.getTag().equals("small_pinwheel")) {
                        ((AllRangeDragLayer) dragLayer).smallPinwheel = msgImageView;
                    } else if (null != msgImageView.getTag()
                            && msgImageView.getTag().equals("big_pinwheel")) {
                        ((AllRangeDragLayer) dragLayer).bigPinwheel = msgImageView;
                    }

                    widgetList.add(msgImageView);
                }
            } else if (ConfigParser.ParticleWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                DragChildView dragChildView = new DragChildView(context,
                        (ConfigParser.ParticleWidget) item, r, prefix);

                // This widget is registered for drag callbacks before its load check, so it
                // receives them even when isLoaded is false and it is never added as a view.
                dragLayer.addDragCallback(dragChildView);
                if (dragChildView.isLoaded()) {
                    dragLayer.addView(dragChildView);
                }
            } else if (ConfigParser.StateGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                final PowerView powerView = new PowerView(context,
                        (ConfigParser.StateGroup) item, r, prefix, dragLayer);

                if (powerView.isValid()) {
                    dragLayer.addView(powerView);
                    sliderViews.add(powerView);
                }
            } else if (ConfigParser.ContainerWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                panelWidget = new ClockView(context,
                        (ConfigParser.ContainerWidget) item, r, prefix);

                // getTickEnabled, not a load flag, decides whether the view is added; panelWidget
                // holds the view even when it is not added.
                if (panelWidget.getTickEnabled()) {
                    dragLayer.addView(panelWidget);
                }
            } else if (ConfigParser.ImageWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                hintWidget = new HintWidget(context,
                        (ConfigParser.ImageWidget) item, r, prefix);

                if (hintWidget.isLoaded()) {
                    dragLayer.addView(hintWidget);
                }
            } else if (ConfigParser.FontLabelItem.class.getSimpleName().equalsIgnoreCase(className)) {
                imageWidget = new ImageWidget(context,
                        (ConfigParser.FontLabelItem) item, r, prefix);

                if (imageWidget.isLoaded()) {
                    dragLayer.addView(imageWidget);
                }
            } else if (ConfigParser.FontTextItem.class.getSimpleName().equalsIgnoreCase(className)) {
                clockWidget = new RotateWidget(context,
                        (ConfigParser.FontTextItem) item, r, prefix);

                if (clockWidget.isLoaded()) {
                    dragLayer.addView(clockWidget);
                    dragLayer.addDragCallback(clockWidget);
                }
            } else if (ConfigParser.TextAnimWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                // weatherUpdater is assigned before the isReady check, so the window hooks post to
                // its handler even when the view was not added to the layer.
                weatherUpdater = new WeatherView(context,
                        (ConfigParser.TextAnimWidget) item, r, prefix);
                if (weatherUpdater.isReady()) {
                    dragLayer.addView(weatherUpdater);
                }
            } else if (ConfigParser.TudingWidget.class.getSimpleName().equalsIgnoreCase(className)) {
                TudingWidget t = new TudingWidget(context,
                        (ConfigParser.TudingWidget) item, r, prefix);
                // There is no load check here: the view is always added and registered with the
                // layer.
                dragLayer.addView(t);

                ((AllRangeDragLayer) dragLayer).registerWidget(t);
            } else if (ConfigParser.ClickItem.class.getSimpleName().equalsIgnoreCase(className)) {
                ClickWidget clickWidget = new ClickWidget(context,
                        (ConfigParser.ClickItem) item, r, prefix);

                if (clickWidget.isLoaded()) {
                    dragLayer.addView(clickWidget);
                    // Each loaded click widget gets the inherited unlockListener directly, in
                    // addition to the layer receiving it after the loop.
                    clickWidget.setUnlockListener(unlockListener);
                }
            }
        }
        // Set once every item has been handled, using whatever unlockListener holds at this point.
        dragLayer.setUnlockListener(unlockListener);

        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != weatherUpdater) {
            // Posts an empty message with what 1 to the weather view's handler 500 ms after
            // attach; a screen without a TextAnimWidget item posts nothing.
            weatherUpdater.handler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != weatherUpdater) {
            // Posts what 2 on detach with the same 500 ms delay. Because both messages are
            // delayed, a quick attach then detach queues both, in that order.
            weatherUpdater.handler.sendEmptyMessageDelayed(2, 500L);
        }
    }
}
