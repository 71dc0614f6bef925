/*
 * Lets the user drag a DragContainer sideways, but only when the press lands in the left third of
 * this layer and both setDragView and setDragContainer have been called; without them onTouchEvent
 * returns false. While the shared ResourceUtils.dragState is 1, the container follows the finger's
 * x, children whose state is 2 get each event's position, and a vibration fires on crossing half
 * the width. A release past half the width sends 0 to the unlock listener; otherwise the Scroller
 * runs the container back to 0 and computeScroll moves it step by step.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Scroller;

import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.DragContainer;
import com.eltelin.lockmarket.widget.MsgImageView;

/**
 * 拖动容器（只能向左向右拖动）
 */

public final class BothWayDragLayer2 extends BaseDragLayer {
	private MsgImageView dragView = null; // 仅仅作动画开始的时候使用
	private Animation savedAnimation = null;// 保存动画
	private DragContainer dragContainer = null;
	private Point downPoint = null;// 记录下点下的点的位置
	private Point currentPoint = null;// 记录行进过程中点的位置
	private boolean vibrated = false; // flag背景震动是否已经触发
	private Scroller scroller = null;
	/**
	 * 0 means the theme has no move sound, and every sound call is skipped in that case.
	 */
	private int soundId = 0;
	private ValueListener listener = null;

	public BothWayDragLayer2(Context context, Resources rs, String themeName) {
		super(context);
		this.context = context;
		downPoint = new Point(0, 0);
		currentPoint = new Point(0, 0);
		scroller = new Scroller(context);
		// The sound is loaded once per layer, so each drag only stops and plays it.
		soundId = ResourceUtils.getRawId(rs, themeName, "move");
		if(soundId != 0){
			SoundPlayer.load(themeName, soundId);
		}
		
	}

	/**
	 * dispatchOffsetEvent时，只dispatch给效果类型为2的子View
	 */
	private void dispatchToChildren(int x, int y) {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			// Children that are not DragChildView are passed over.
			if (v != null && v instanceof DragChildView) {
				if (((DragChildView) v).getState() == 2) {
					((DragChildView) v).onDragMove(x, y);
				}
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();// 获取x，y坐标
		int y = (int) event.getY();

		int[] containerLocation = new int[2]; // 获得dragContainer在屏幕的位置（顶，左上角为原点，y轴向下）
		Logger.log("BothWayRainbowDragLayer", "action =" + event.getAction()
				+ "   , x = " + x + "   , y =" + y);
		if (dragContainer != null && dragView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press counts only in the left third: with a width of 1080, x must be 0..359.
				// Other presses leave dragState unchanged, so the moves and ups that follow are
				// ignored.
				if (x < getWidth() / 3 && x >= 0) {
					ResourceUtils.dragState = 1;// 标志，在拖动过程中为1
					// mDownPoint上点下的点，实际上始终是dragView的某次点下的位置
					downPoint.set(x, y);
					// The drag view is hidden and its animation saved here so the release can show
					// it and restart that same animation.
					dragView.setAlpha(0);
					savedAnimation = dragView.getAnimation();
					dragView.clearAnimation();
					// A return scroll still running would keep moving the container against the
					// finger, so it is stopped first.
					if (scroller.computeScrollOffset()) {
						scroller.abortAnimation();
					}
					
					if(soundId != 0){
						SoundPlayer.stopSound();
						SoundPlayer.playSound(soundId, true);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:// 滑动手指从屏幕上移开
				if (ResourceUtils.dragState == 1) {
					dragContainer.getLocationOnScreen(containerLocation);
					// The distance counts in either direction. Width 1080, press at 100: release
					// at 700 is 600 > 540 and unlocks; release at 500 is 400 and scrolls back.
					if (Math.abs(downPoint.x - x) > getWidth() / 2) {
						listener.onValueChanged(0); // 已成功拖放
					} else {
						// Scrolls from the release x to 0 over 1000 ms; computeScroll moves the
						// container to each step.
						scroller.startScroll(x, 0, -x, 0, 1000);
					}
					dragView.setAlpha(255);
					if (savedAnimation != null) {
						dragView.startAnimation(savedAnimation);
					}

					// Clearing dragState ends the dispatch below and makes later moves ignored
					// until the next accepted press.
					ResourceUtils.dragState = 0;
					downPoint.set(0, 0);
					currentPoint.set(0, 0);
					if (!vibrated) {
						vibrated = false;
					}
					
					if(soundId != 0){
						SoundPlayer.stopSound();
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (ResourceUtils.dragState == 1) {
					currentPoint.set(x, y);
					dragContainer.moveTo(x);
					// vibrated stays true while the finger is past the half, so each crossing
					// vibrates once; going back under resets it so the next crossing vibrates
					// again.
					if (Math.abs(downPoint.x - x) > getWidth() / 2) {
						if (!vibrated) {
							VibrateUtils.vibrate(context, 100L);
							vibrated = true;
						}
					} else {
						vibrated = false;
					}
				}
				break;

			default:
				break;
			}
			
			// Runs after the press, every move and nothing after release; children get the
			// finger's x and a y 20 pixels below the container's top on screen.
			if (ResourceUtils.dragState == 1) {
				dragContainer.getLocationOnScreen(containerLocation);
				dispatchToChildren(x, containerLocation[1] + 20);
				
			}
			
			return super.onTouchEvent(event);
		}
	
		// Without a drag view and container the event is left unconsumed.
		return false;
	}

	@Override
	public void computeScroll() {
		// Only a running scroller moves the container; once it finishes, the container stays at
		// the last step.
		if (scroller.computeScrollOffset()) {
			int currX = scroller.getCurrX();
			Logger.log("BothWayRainbowDragLayer", " currx = " + currX);
			dragContainer.moveTo(currX);
		}
	}

	public void setDragView(MsgImageView dragView) {
		this.dragView = dragView;

	}

	public void setDragContainer(DragContainer container) {
		this.dragContainer = container;
	}

	@Override
	public void setUnlockListener(ValueListener l) {
		this.listener = l;

	}

}
