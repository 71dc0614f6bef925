/*
 * Builds the up-down sliding lock screen on an UpDownDragLayer. The constructor creates the layer
 * and gives it the unlock listener, then fills it from the config and starts the cursor animations
 * only when loading succeeds. loadWidgets walks the config items in order; for each recognised
 * class name it constructs the matching widget, adds it to the layer if it loaded, and registers
 * it in widgetList or sliderViews. Message and cursor views tagged main, call or sms are also
 * recorded in the layer's targetViews and cursorViews lists, and tagged cursors are pushed down by
 * one screen height through their margins.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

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
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.HintWidget;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.draglayer.UpDownDragLayer;

import java.util.ArrayList;

/**
 * 上下滑动模式
 */
public final class BothWayScreen extends BaseScreen {

  public BothWayScreen(final Context context, final ConfigParser config, final Resources res,
          final String pkn, final ArrayList<CloseListener> list,
          final ValueListener unlockListener) {
    // The layer is built before loadWidgets runs, because this screen's override only fills an
    // existing layer and returns -1 when there is none.
    super(context, list, unlockListener);
    dragLayer = new UpDownDragLayer(this.context);
    dragLayer.setUnlockListener(unlockListener);
    // 加载元素失败
    final int ret = loadWidgets(config, res, pkn);
    // A negative result is only logged; startAllCursorAnim runs after every item has been
    // processed, so every tagged cursor is already in cursorViews by then.
    if (ret < 0) {

      Logger.log("BothWayScreen",
              "wen-------------BothWayScreen loaded   failed:   = " + ret);
    } else {
      ((UpDownDragLayer)dragLayer).startAllCursorAnim();
    }
  }

  @Override
  protected final int loadWidgets(final ConfigParser config, final Resources mRes,
          final String mPkgName) {

    // Without a layer nothing can be added, so the method reports -1; otherwise it returns 0 even
    // if individual widgets fail to load.
    if (dragLayer != null) {
      dragLayer.setClickable(true);
      // Sub name
      String name = null;
      for (final ConfigParser.Widget item : config.getItems()) {
        // Names are compared case-insensitively with the simple name of each ConfigParser nested
        // class, so an item whose class matches none of the branches is skipped silently.
        name = item.getClass().getSimpleName();
        // ////////////////////////////
        // ------------Text--------------
        // ///////////////////////////
        if (TextWidget.class.getSimpleName().equalsIgnoreCase(name)) {

          final LockerTextView text =
                  new LockerTextView(context, (TextWidget)item, mRes, mPkgName);

          if (text.isLoaded()) {
            dragLayer.addView(text);
            dragLayer.addDragCallback(text);
            widgetList.add(text);
          }
          // /////////////////////////////
          // ---------Image----------
          // //////////////////////////
        } else if (ImageItem.class.getSimpleName().equalsIgnoreCase(name)) {
          final ClockWidget imageWidget =
                  new ClockWidget(context, (ImageItem)item, mRes, mPkgName);

          if (imageWidget.isLoaded()) {
            dragLayer.addView(imageWidget);
            dragLayer.addDragCallback(imageWidget);
          }

          // /////////////////////////
          // --------特殊的字体text-------
          // //////////////////////////
        } else if (FontWidget.class.getSimpleName().equalsIgnoreCase(name)) {
          // Assigns the shared textWidget field, so with several FontWidget items only the last
          // one stays referenced, although every loaded one is added to the layer.
          textWidget = new ClockWidget2(context, (FontWidget)item, mRes, mPkgName);

          if (textWidget.isLoaded()) {
            dragLayer.addView(textWidget);
            dragLayer.addDragCallback(textWidget);
          }

          // ///////////////////////////
          // -----特殊字体Image---------
          // ///////////////////////////
        } else if (FontLabelItem.class.getSimpleName().equalsIgnoreCase(name)) {
          imageWidget = new ImageWidget(context, (FontLabelItem)item, mRes, mPkgName);

          if (imageWidget.isLoaded()) {
            dragLayer.addView(imageWidget);
            dragLayer.addDragCallback(imageWidget);
          }

        } else if (BaseItem.class.getSimpleName().equalsIgnoreCase(name)) {
          final MsgImageView msgImageView =
                  new MsgImageView(context, (BaseItem)item, mRes, mPkgName);

          if (msgImageView.isLoaded()) {
            dragLayer.addView(msgImageView);
            // Message views use addDragListener instead of the addDragCallback registration the
            // other widgets get.
            dragLayer.addDragListener(msgImageView);
            widgetList.add(msgImageView);
          }
          // The tag check runs whether or not the view loaded, so a view tagged main, call or sms
          // enters targetViews even when it was not added to the layer.
          final String tag = (String)msgImageView.getTag();
          if ((tag != null)
                  && (tag.equals("main") || tag.equals("call") || tag.equals("sms"))) {
            ((UpDownDragLayer)dragLayer).targetViews.add(msgImageView);
          }
        } else if (ConfigParser.ImageWidget.class.getSimpleName().equalsIgnoreCase(name)) {

          // Only this screen handles ConfigParser.ImageWidget; it becomes a HintWidget that is
          // shown but not registered for drag callbacks.
          hintWidget =
                  new HintWidget(context, (ConfigParser.ImageWidget)item, mRes, mPkgName);

          if (hintWidget.isLoaded()) {
            dragLayer.addView(hintWidget);
          }

        } else if (RestrictedAreaItem.class.getSimpleName().equalsIgnoreCase(
                name)) {
          // Unlike the cursors on the other screens, cursors here are linked to the layer through
          // setDragLayer and are not registered with addDragCallback.
          final BaseCursorView cursorView =
                  new BaseCursorView(context, (RestrictedAreaItem)item, mRes, mPkgName);

          if (cursorView.isLoaded()) {
            cursorView.setClickable(true);
            dragLayer.addView(cursorView);
            cursorView.setDragLayer((UpDownDragLayer)dragLayer);
            widgetList.add(cursorView);
          }

          // As with message views, the tag is read even if the cursor did not load, and only
          // tagged cursors are repositioned and collected.
          final String tag = (String)cursorView.getTag();
          if ((tag != null)
                  && (tag.equals("main") || tag.equals("call") || tag.equals("sms"))) {
            // The cast requires the cursor's layout params to be RelativeLayout params; any other
            // params type throws ClassCastException here.
            final RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)(cursorView.getLayoutParams());

            // Moves a tagged cursor one full screen height down and sets a negative bottom margin
            // from its configured dip value; with a 1920 px tall screen and dipToPx giving 80 px
            // for the item's margin, topMargin becomes 1920 and bottomMargin -80.
            params.topMargin = ResourceUtils.getScreenHeight();
            params.bottomMargin = -ResourceUtils.dipToPx(getContext(), cursorView.item.bottomMargin);
            // The margins are changed in place on the existing params object, which does not by
            // itself trigger a new layout, hence the explicit request.
            requestLayout();
            ((UpDownDragLayer)dragLayer).cursorViews.add(cursorView);
          }

        } else if (AnimItem.class.getSimpleName().equalsIgnoreCase(name)) {
          final LockerTargetView targetView =
                  new LockerTargetView(context, (AnimItem)item, mRes, mPkgName, dragLayer);

          if (targetView.isLoaded()) {
            dragLayer.addView(targetView);
            dragLayer.addDragCallback(targetView);
            widgetList.add(targetView);
            // The target receives the same unlock listener that the constructor gave the layer.
            targetView.setUnlockListener(unlockListener);
          }

        } else if (FontTextItem.class.getSimpleName().equalsIgnoreCase(name)) {
          clockWidget = new RotateWidget(context, (FontTextItem)item, mRes,
                  mPkgName);

          if (clockWidget.isLoaded()) {
            dragLayer.addView(clockWidget);
            dragLayer.addDragCallback(clockWidget);
          }

        } else if (CountItem.class.getSimpleName().equalsIgnoreCase(name)) {
          // CountItem adds no view; it only configures the layer's wallpaper from the package
          // resources.
          final CountItem count = (CountItem)item;
          dragLayer.setWallpaperConfig(count, mRes, mPkgName);

        } else if (ParticleWidget.class.getSimpleName().equalsIgnoreCase(name)) {
          final DragChildView particleView =
                  new DragChildView(context, (ParticleWidget)item, mRes, mPkgName);
          dragLayer.addDragCallback(particleView);
          if (particleView.isLoaded()) {
            dragLayer.addView(particleView);
          }
        } else if (StateGroup.class.getSimpleName().equalsIgnoreCase(name)) {
          // Sliders stay out of widgetList and are collected in sliderViews only when valid.
          final PowerView sliderView =
                  new PowerView(context, (StateGroup)item, mRes, mPkgName, dragLayer);
          if (sliderView.isValid()) {
            dragLayer.addView(sliderView);
            sliderViews.add(sliderView);
          }
        }

      }
    } else {
      return -1;
    }
    return 0;
  }

}
