package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.TouchListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.TudingWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag layer where the dragged cursor follows the finger anywhere, and drops are checked against
 * targets under the finger.
 */
public class AllRangeDragLayer extends BaseDragLayer implements PageChangeListener {

	/**
	 * Half size of the dragged view, used to centre it under the finger. Set by onPageSelected; if
	 * zero or less, taken from the view's own size.
	 */
	private int halfWidth = 0;
	protected int halfHeight = 0;

	private final int[] tmpLocation = new int[2];
	/**
	 * Cleared while an attachable cursor is over a target, so requestLayout is skipped and the
	 * cursor stays snapped to the target.
	 */
	private boolean keepLayout = true;
	private ConfigParser.RestrictedAreaItem dragItem = null;

	private List<MsgImageView> dragListeners2 = new ArrayList<MsgImageView>();

	/** 风车：整层滑动时随滑动距离转动，小风车转得快 */
	public MsgImageView smallPinwheel;
	public MsgImageView bigPinwheel;
	/** 图钉：整层滑动经过时点亮，滑动结束时熄灭 */
	private List<TudingWidget> pins = new ArrayList<TudingWidget>();
	private final Rect pinRect = new Rect();

	public AllRangeDragLayer(Context context) {
		super(context);
		this.context = context;
	}

	public AllRangeDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag starts, every event is intercepted so children do not get the rest of the
		// gesture.
		boolean ret = dragging || super.onInterceptTouchEvent(ev);
		Logger.debug("AllRangeDragLayer", "draglayer onInterceptTouch:" + ret);
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		// A touch below the screen height is clamped to 10 pixels above the bottom.
		touchY = touchY > ResourceUtils.getScreenHeight() ? ResourceUtils.getScreenHeight() - 10 : touchY;

		this.touchX = touchX;
		this.touchY = touchY;
		int count = this.getChildCount();
		// Type 2 children track the touch even when no drag is under way.
		for (int i = 0; i < count; i++) {
			View v = this.getChildAt(i);
			// 类型 2 的子 view 跟随触摸点移动
			if (v != null && v instanceof DragChildView
					&& ((DragChildView) v).getState() == 2) {
				((DragChildView) v).onDragMove(touchX, touchY);
			}
		}

		if (!dragging) {
			slideTouch(event);
			return super.onTouchEvent(event);
		}

		if (this.dragSource != null) {
			View v = (View) this.dragSource;
			if (halfWidth <= 0) {
				halfWidth = v.getWidth() / 2;
			}

			if (halfHeight <= 0) {
				halfHeight = v.getHeight() / 2;
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();

			if (v instanceof BaseCursorView) {
				BaseCursorView cursor = (BaseCursorView) v;
				dragItem = cursor.item;
			}

			if (layoutParams != null) {

				// Centres the source on the finger. For example, a touch at (300,500) with half
				// size 40x40 gives margins (260,460).
				layoutParams.leftMargin = touchX - halfWidth;
				layoutParams.topMargin = touchY - halfHeight;

			}
			
			if (keepLayout) {
				requestLayout();
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL) {

				if (this.dragSource != null) {
					this.dragSource.onToggled(false);
				}
				endDrag();

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// dragItem is set only when the source is a BaseCursorView.
				TouchListener dropTargetView = findDropTarget(this.touchX, this.touchY,
						this.tmpLocation);
				if (dropTargetView != null) {
					dropTargetView.onInterceptTouch(this.dragSource,
							dragItem.attach);
					this.dragSource.onToggled(true);

				} else {
					this.dragSource.onToggled(false);
				}
				endDrag();

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				int x = this.touchX;
				int y = this.touchY;

				View cursorView = (View) dragSource;
				TouchListener dropTargetView = findDropTarget(x, y, this.tmpLocation);

				// Four cases: leaving a target, entering one, staying on the same one, or moving
				// straight from one to another.
				if (dropTargetView == null && this.dropTarget != null) {
					this.dropTarget.onHide();
					this.dragSource.onClose();
					if (dragItem != null && dragItem.attach) {
						keepLayout = true;
					}

				} else if (this.dropTarget == null && dropTargetView != null) {

					dropTargetView.onShow();
					this.dragSource.onOpen();
					if (dragItem != null && dragItem.attach) {
						keepLayout = false;
						if (dropTargetView instanceof LockerTargetView) {
							LockerTargetView ltv = (LockerTargetView) dropTargetView;
							int[] targetViewLocation = new int[2];
							ltv.getLocationOnScreen(targetViewLocation);
							int targetViewWidth = ltv.getWidth();
							int targetViewHeight = ltv.getHeight();
							RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) cursorView
									.getLayoutParams();
							// Snaps the cursor to the target's centre in screen coordinates. For
							// example, a target at (400,200) sized 100x100 and a 60x60 cursor give
							// margins (420,220).
							cursorParams.leftMargin = targetViewLocation[0]
									+ targetViewWidth / 2
									- cursorView.getWidth() / 2;
							cursorParams.topMargin = targetViewLocation[1]
									+ targetViewHeight / 2
									- cursorView.getHeight() / 2;
							requestLayout();
						}
					}

				} else if (this.dropTarget != null && dropTargetView != null
						&& this.dropTarget == dropTargetView) {
					if (dragItem != null && dragItem.attach) {
						keepLayout = false;
					}

				} else if (this.dropTarget != null && dropTargetView != null) {

					this.dropTarget.onHide();
					dropTargetView.onShow();
					this.dragSource.onOpen();
					if (dragItem != null && dragItem.attach) {
						keepLayout = false;
					}
				}

				// Remembered so the next move can tell entering from leaving.
				this.dropTarget = dropTargetView;
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public final void onPageSelected(ToggleListener dragSource, int halfWidth,
			int halfHeight) {
		// Shared drag state is 1 during a drag and reset to 0 by endDrag.
		ResourceUtils.dragState = 1;
		this.dragging = true;
		this.dragSource = dragSource;
		// A new drag starts over no target; the last drag's target is not carried over.
		this.dropTarget = null;
		for (PageScrollCallback cb : dragCallbacks) {
			cb.onPageScrolled(dragSource);
		}

		View v = (View) this.dragSource;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		if (lp != null) {
			// Start margins let endDrag put the source back.
			startLeft = lp.leftMargin;
			startTop = lp.topMargin;
		}

		this.setWallpaperDrawable(this.pressWallpaper);

		if (this.dragListeners2 != null) {
			for (MsgImageView liv : this.dragListeners2) {
				// Listeners get message 3001 at drag start and 3003 at drag end.
				liv.msgHandler.sendEmptyMessage(3001);
			}
		}
		
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;

		BaseCursorView cursor = (BaseCursorView) dragSource;
		ConfigParser.RestrictedAreaItem cursorItem = cursor.item;

		// Drag centre is the cursor's configured position in pixels plus its half size.
		ResourceUtils.dragStartX = ResourceUtils.toPixels(context, cursorItem.xPos)
				+ halfWidth;
		ResourceUtils.dragStartY = ResourceUtils.toPixels(context, cursorItem.yPos)
				+ halfHeight;
	}

	@Override
	public final void endDrag() {
		Logger.debug("AllRangeDragLayer", "-----------------endDrag-------------------------");
		ResourceUtils.dragState = 0;

		for (PageScrollCallback cb : dragCallbacks) {
			cb.onPageReset();
		}

		// Margins are restored before dragSource is cleared, because the view is still needed
		// here.
		if (this.dragSource != null) {

			View v = (View) this.dragSource;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			if (lp != null) {
				lp.leftMargin = startLeft;
				lp.topMargin = startTop;
			}

			requestLayout();
		}

		this.dragging = false;
		this.setWallpaperDrawable(this.wallpaper);
		this.dragSource = null;

		if (this.dragListeners2 != null) {
			for (MsgImageView liv : this.dragListeners2) {
				liv.msgHandler.sendEmptyMessage(3003);
			}
		}
	}

	@Override
	public final void addDragListener(MsgImageView msgImage) {
		this.dragListeners2.add(msgImage);
	}

	public final void registerWidget(TudingWidget pin) {
		pins.add(pin);
		addDragCallback(pin);
	}

	@Override
	protected void onSlide(int dx, int dy, float progress) {
		float distance = (float) Math.hypot(dx, dy);
		if (smallPinwheel != null) {
			smallPinwheel.setRotation(distance);
		}
		if (bigPinwheel != null) {
			bigPinwheel.setRotation(distance / 2);
		}
		for (TudingWidget pin : pins) {
			pin.getHitRect(pinRect);
			if (pinRect.contains(slideX + dx, slideY + dy)) {
				pin.setSelected(true);
			}
		}
	}

	@Override
	protected void onSlideEnd() {
		if (smallPinwheel != null) {
			smallPinwheel.setRotation(0);
		}
		if (bigPinwheel != null) {
			bigPinwheel.setRotation(0);
		}
		for (TudingWidget pin : pins) {
			pin.setSelected(false);
		}
	}
}
