/*
 * Drag layer that passes every touch to innerView while measuring how far the finger has moved
 * from a starting point. On touch down the starting point is the center of the object
 * findDropTarget returns for the touch, or the touch point when it returns null. Moves update the
 * distance, and a release past triggerThreshold with no target calls findDropTarget again at 0,0.
 * The unlock itself arrives as a broadcast whose receiver is registered on attach and unregistered
 * on detach: it goes to the remembered target when there is one, otherwise to the unlock listener
 * with value 0.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.callback.TouchListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.unlock.aoteman.independent.Manifest;

public class YLOpenGLViewDragLayer extends BaseDragLayer
{
  private final String logTag = "YLOpenGLViewDragLayer";

  private float originX;
  private float originY;
  /**
   * Distance in pixels from the origin, updated only on moves that change it by more than half a
   * pixel; reset to 0 on down and on cancel.
   */
  private float touchDistance;
  public View innerView;
  private final int[] location;
  private TouchListener touchedTarget;
  private UnlockReceiver unlockReceiver;
  /**
   * Distance a release must exceed; starts at 201 and is public, so callers can change it.
   */
  public float triggerThreshold;
  private ValueListener triggerListener;

  public YLOpenGLViewDragLayer(Context context)
  {

    super(context);
    this.innerView = null;
    this.triggerThreshold = 201.0F;
    this.triggerListener = null;
    this.location = new int[2];
    this.touchedTarget = null;
    this.unlockReceiver = null;
  }

  public YLOpenGLViewDragLayer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.innerView = null;
    this.triggerThreshold = 201.0F;
    this.triggerListener = null;
    this.location = new int[2];
    this.touchedTarget = null;
    this.unlockReceiver = null;
  }

  @Override
  public final void setUnlockListener(ValueListener listener)
  {
    Logger.log("YLOpenGLViewDragLayer",
        "YLOpenGLViewDragLayer----------setOnTriggerListener");
    this.triggerListener = listener;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    Logger.log("YLOpenGLViewDragLayer",
        "YLOpenGLViewDragLayer----------onTouchEvent");
    int x = (int) event.getX();
    int y = (int) event.getY();
    // touchX and touchY are fields of the base layer and get the raw point of every event.
    this.touchX = x;
    this.touchY = y;
    if (this.innerView != null)
    {
      Logger.log("YLOpenGLViewDragLayer",
          "YLOpenGLViewDragLayer----------1");
      // innerView receives every event, whatever this layer then does with it.
      this.innerView.onTouchEvent(event);
    }
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    {
      this.touchDistance = 0.0F;
      this.touchedTarget = findDropTarget(x, y,
          this.location);

      if (this.touchedTarget != null)
      {
        // The two values getCenter writes into center become the origin, so distance is measured
        // from the target rather than from where the finger landed.
        int[] center = new int[2];
        ((LockerTargetView) this.touchedTarget)
            .getCenter(center);

        this.originX = center[0];
        this.originY = center[1];
      } else
      {
        this.originX = x;
        this.originY = y;
      }
      break;
    }
    case MotionEvent.ACTION_MOVE:
    {
      float dx = x - this.originX;
      float dy = y - this.originY;

      float distance = (float) Math.hypot(dx, dy);

      float change = this.touchDistance - distance;

      // Example: a stored 100.3 and a new 100.6 differ by 0.3, so the stored value stays; a new
      // 101.0 replaces it.
      if ((change > 0.5F) || (change < -0.5F))
        this.touchDistance = distance;

      break;
    }
    case MotionEvent.ACTION_CANCEL:
      this.touchDistance = 0.0F;
      break;
    case MotionEvent.ACTION_UP:
      // Only a release beyond the threshold with no target from the down event calls
      // findDropTarget again, at 0,0; nothing is triggered here.
      if (this.touchDistance > this.triggerThreshold)
      {
        Logger.log("YLOpenGLViewDragLayer",
            "YLOpenGLViewDragLayer----------2");
        if (this.touchedTarget == null)
        {
          this.touchedTarget = findDropTarget(0, 0, this.location);
        }
      }
      break;
    }
    Logger.log("YLOpenGLViewDragLayer",
        "YLOpenGLViewDragLayer----------e");
    return super.onTouchEvent(event);
  }

  /**
   * Unregisters only when attach registered it, and clears the field so a second detach does
   * nothing.
   */
  protected void onDetachedFromWindow()
  {
    if (this.unlockReceiver != null)
    {
      this.context.unregisterReceiver(this.unlockReceiver);
    }

    this.unlockReceiver = null;
    super.onDetachedFromWindow();
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.unlockReceiver = new UnlockReceiver();
    IntentFilter filter = new IntentFilter("com.eltelin.gl.unlock");
    if (this.unlockReceiver != null)
    {
      // The GL view runs in this app and sends the action; the manifest's signature permission,
      // which only apps signed as this one hold, keeps other apps' broadcasts of it out.
      this.context.registerReceiver(this.unlockReceiver,
          filter, Manifest.permission.LOCKER, null);
    }
  }

  final class UnlockReceiver extends BroadcastReceiver
  {
    /**
     * A target remembered from the last touch gets onInterceptTouch(null, true); otherwise the
     * listener set through setUnlockListener gets 0.
     */
    public final void onReceive(Context context, Intent intent)
    {
      if (YLOpenGLViewDragLayer.this.touchedTarget != null)
      {
        YLOpenGLViewDragLayer.this.touchedTarget.onInterceptTouch(null,
            true);
      } else
      {
        YLOpenGLViewDragLayer.this.triggerListener.onValueChanged(0);
      }
    }
  }
}
