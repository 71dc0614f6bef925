/*
 * Builds a lock screen on a BothWayFoldDragLayer, which is constructed with the rotation
 * parameters read from the parser along with the resources and zip path. loadWidgets walks the
 * config items in order and creates a view for each recognised item type. Views that load are
 * attached, and most of them are registered for drag events. Once every child is in place, the
 * layer is given the screen's unlockListener. Besides the common item types, this screen also
 * builds a HintWidget and a MaskImageView.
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
import com.eltelin.lockmarket.config.ConfigParser.RotateParams;
import com.eltelin.lockmarket.config.ConfigParser.SimpleItem;
import com.eltelin.lockmarket.config.ConfigParser.StateGroup;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.HintWidget;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MaskImageView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.BothWayFoldDragLayer;

import java.util.ArrayList;

public final class BothWayFoldScreen extends BaseScreen {

    /**
     * All widgets are loaded during construction; a negative result from loadWidgets is only
     * logged.
     */
    public BothWayFoldScreen(Context context, ConfigParser parser, Resources resources,
            String zipPath, final ArrayList<CloseListener> listeners,
            final ValueListener unlockedPosListener) {
        super(context, listeners, unlockedPosListener);
        int errorType = loadWidgets(parser, resources, zipPath);
        if (errorType < 0) {
            Logger.log("BothWayScreen", "xing-------------BothWayScreen loaded   failed:   = "
                    + errorType);
        }
    }

    @Override
    protected final int loadWidgets(ConfigParser parser, Resources resources, String zipPath) {
        Logger.log("BothWayScreen", "xing-----------initView  1");
        // The rotation parameters are read first because the layer takes them as a constructor
        // argument.
        RotateParams rotatePara = parser.getRotation();
        this.dragLayer = new BothWayFoldDragLayer(context, resources, zipPath, rotatePara);
        if (this.dragLayer != null) {
            this.dragLayer.setClickable(true);
            ArrayList<Widget> widgetsList = parser.getItems();
            // each config item is matched to its view by the item's class name
            for (Widget widget : widgetsList) {
                // Matching is on the exact class name, so putting the CountItem test first does
                // not change which branch any item takes; unmatched items are ignored.
                String tagName = widget.getClass().getSimpleName();
                if (CountItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // A CountItem produces no view; it only configures the layer's wallpaper.
                    dragLayer.setWallpaperConfig((CountItem) widget, resources, zipPath);

                } else if (TextWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    LockerTextView textView = new LockerTextView(context,
                            (TextWidget) widget, resources, zipPath);
                    // A text view that fails to load is dropped without being attached, registered
                    // or listed.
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
                    // textWidget is the inherited field, so with several FontWidget items it ends
                    // up holding the last one built, loaded or not.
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
                }  else if (BaseItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    MsgImageView msgImageView = new MsgImageView(context,
                            (BaseItem) widget, resources, zipPath);
                    if (msgImageView.isLoaded()) {
                        dragLayer.addView(msgImageView);
                        // This view is registered through addDragListener, not addDragCallback
                        // like the other views.
                        dragLayer.addDragListener(msgImageView);
                        widgetList.add(msgImageView);
                    }
                }  else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // This assigns the inherited clockWidget field (the ClockWidget above is local
                    // to its own branch), so the field holds the last RotateWidget built.
                    clockWidget = new RotateWidget(context, (FontTextItem) widget, resources,
                            zipPath);
                    if (clockWidget.isLoaded()) {
                        dragLayer.addView(clockWidget);
                        dragLayer.addDragCallback(clockWidget);
                    }

                }  else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(tagName)
                        ) {
                    DragChildView dragChildView = new DragChildView(context,
                            (ParticleWidget) widget, resources, zipPath);
                    // Registration happens before the load check, so an unloaded particle view
                    // still gets drag callbacks without being a child of the layer.
                    dragLayer.addDragCallback(dragChildView);
                    if (dragChildView.isLoaded()) {
                        dragLayer.addView(dragChildView);
                    }

                }   else if (StateGroup.class.getSimpleName()
                        .equalsIgnoreCase(tagName)) {
                    // PowerView receives the layer in its constructor and is kept in sliderViews
                    // when valid, with no drag registration here.
                    PowerView sliderView =
                            new PowerView(context, (StateGroup) widget, resources, zipPath,
                            dragLayer);
                    if (sliderView.isValid()) {
                        dragLayer.addView(sliderView);
                        sliderViews.add(sliderView);
                    }
                } else if (ConfigParser.ImageWidget.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    // ConfigParser.ImageWidget is the config type, distinct from the view class
                    // ImageWidget; its HintWidget is attached when loaded but is not registered
                    // for drag events, and the hintWidget field keeps the last one built.
                    hintWidget = new HintWidget(context,
                            (ConfigParser.ImageWidget) widget, resources, zipPath);
                    if (hintWidget.isLoaded()) {
                        dragLayer.addView(hintWidget);
                    }
                } else if (SimpleItem.class.getSimpleName().equalsIgnoreCase(tagName)) {
                    MaskImageView maskImageView =
                            new MaskImageView(context, (SimpleItem) widget,
                            resources, zipPath);
                    // MaskImageView is attached with no load check and no drag registration,
                    // whatever state it is in after construction.
                    dragLayer.addView(maskImageView);
                }
            }
            // The unlock listener goes on the layer after the loop, once all children exist; this
            // screen builds no LockerTargetView to carry it instead.
            this.dragLayer.setUnlockListener(unlockListener);
            return 0;
        }
        return -1;
    }

}
