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

  private float downX2;
  private float downY;
  private float touchDistance;
  public View innerView;
  private final int[] location;
  private TouchListener touchedProvider;
  private UnlockReceiver unlockReceiver;
  public float triggerThreshold;
  private ValueListener triggerListener;

  public YLOpenGLViewDragLayer(Context paramContext)
  {

    super(paramContext);
    this.innerView = null;
    this.triggerThreshold = 201.0F;
    this.triggerListener = null;
    this.location = new int[2];
    this.touchedProvider = null;
    this.unlockReceiver = null;
  }

  public YLOpenGLViewDragLayer(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.innerView = null;
    this.triggerThreshold = 201.0F;
    this.triggerListener = null;
    this.location = new int[2];
    this.touchedProvider = null;
    this.unlockReceiver = null;
  }

  public final void setSideMenu(ValueListener paramOnTriggerListener)
  {
    Logger.log("YLOpenGLViewDragLayer",
        "YLOpenGLViewDragLayer----------setOnTriggerListener");
    this.triggerListener = paramOnTriggerListener;
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    Logger.log("YLOpenGLViewDragLayer",
        "YLOpenGLViewDragLayer----------onTouchEvent");
    int i = (int) paramMotionEvent.getX();
    int j = (int) paramMotionEvent.getY();
    this.touchX = i;
    this.touchY = j;
    if (this.innerView != null)
    {
      Logger.log("YLOpenGLViewDragLayer",
          "YLOpenGLViewDragLayer----------1");
      this.innerView.onTouchEvent(paramMotionEvent);
    }
    switch (paramMotionEvent.getAction())
    {
    case 0:
    {
      float initX = i;
      float initY = j;
      this.touchDistance = 0.0F;
      this.touchedProvider = findDropTarget((int) initX, (int) initY,
          this.location);

      if (this.touchedProvider != null)
      {
        int[] arrayOfInt = new int[2];
        ((LockerTargetView) this.touchedProvider)
            .getCenter(arrayOfInt);

        this.downX2 = arrayOfInt[0];
        this.downY = arrayOfInt[1];
      } else
      {
        this.downX2 = initX;
        this.downY = initY;
      }
      break;
    }
    case 2:
    {
      float f2 = i - this.downX2;
      float f3 = j - this.downY;

      float distance = (float) Math.hypot(f2, f3);

      float f4 = this.touchDistance - distance;

      if ((f4 > 0.5F) || (f4 < -0.5F))
        this.touchDistance = distance;

      break;
    }
    case 3:
      this.touchDistance = 0.0F;
      break;
    case 1:
      if (this.touchDistance > this.triggerThreshold)
      {
        Logger.log("YLOpenGLViewDragLayer",
            "YLOpenGLViewDragLayer----------2");
        if (this.touchedProvider == null)
        {
          this.touchedProvider = findDropTarget(0, 0, this.location);
        }
      }
      break;
    }
    Logger.log("YLOpenGLViewDragLayer",
        "YLOpenGLViewDragLayer----------e");
    return super.onTouchEvent(paramMotionEvent);
  }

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
    IntentFilter localIntentFilter = new IntentFilter("com.eltelin.gl.unlock");
    if (this.unlockReceiver != null)
    {
      // The GL view runs in this app and sends the action; the manifest's signature permission,
      // which only apps signed as this one hold, keeps other apps' broadcasts of it out.
      this.context.registerReceiver(this.unlockReceiver,
          localIntentFilter, Manifest.permission.LOCKER, null);
    }
  }

  final class UnlockReceiver extends BroadcastReceiver
  {
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      if (YLOpenGLViewDragLayer.this.touchedProvider != null)
      {
        YLOpenGLViewDragLayer.this.touchedProvider.onInterceptTouch(null,
            true);
      } else
      {
        YLOpenGLViewDragLayer.this.triggerListener.onValueChanged(0);
      }
    }
  }
}
