/*
 * Lets the user drag a lock-screen cursor view from its start position and drop it on a target,
 * optionally keeping it on a fixed line. onPageSelected starts a drag by recording the source's
 * start margins and grab offset. Each touch event then moves the source, repaints the background
 * from the wallpaper and an added image, fades configured children and messages MsgImageView
 * listeners. ACTION_MOVE gives show/hide feedback as the view enters or leaves targets. ACTION_UP
 * drops through dropAt, and a cancel or a miss calls endDrag, which puts the view back. The
 * composition bitmap is created on attach and recycled on detach.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.TouchListener;
import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleMXDraglayer extends BaseDragLayer implements PageChangeListener {
	/**
	 * Maps a key to the Widget config whose moveChanges react to the drag; a positive key is one
	 * more than the child index it affects. The map is stored as given, so later changes the
	 * caller makes to it are seen here.
	 */
	private HashMap<Integer, Widget> changeViews;

	public SingleMXDraglayer(Context context) {
		super(context);
	}

	public SingleMXDraglayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setChangeViews(HashMap<Integer, Widget> cv) {
		changeViews = cv;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		// While a drag is active every event is intercepted, so the layer's children see no moves
		// until the drag ends.
		if (dragging || super.onInterceptTouchEvent(ev)) {
			flag = true;
		} else {
			flag = false;
		}
		Logger.log("SingleMXDraglayer",
				"draglayer onInterceptTouch:" + flag);
		return flag;
	}

	/**
	 * Drops at the given point, which onTouchEvent passes as the centre of the dragged view. A hit
	 * hands the source and the current item's attach value to the target and clears the drag flags
	 * without calling endDrag, so the view keeps its dragged position and background. A miss
	 * toggles the source off, and endDrag returns it to its start.
	 */
	private void dropAt(int x, int y) {
		TouchListener target = findDropTarget(x, y, location);
		if (target != null) {
			target.onInterceptTouch(this.dragSource, currentItem.attach);
			dragSource.onToggled(true);
			ResourceUtils.dragState = 0;
			dragging = false;
		} else {
			dragSource.onToggled(false);
			endDrag();
		}

	}

	/**
	 * Allocated once and passed to every findDropTarget call, so no new array is made per event.
	 */
	private final int[] location = new int[2];

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res=false;
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		this.touchX = touchX;
		this.touchY = touchY;
		int childCount = getChildCount();
		// Children in state 2 follow the raw finger position on every event, whether or not a drag
		// is active.
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			if (v != null && v instanceof DragChildView
					&& ((DragChildView) v).getState() == 2) {
				((DragChildView) v).onDragMove(touchX, touchY);
			}
		}
		if (!dragging) {
			res= super.onTouchEvent(event);
		} else {
			if (dragSource != null) {
				View dragView = (View) dragSource;
				// A grab offset of zero or less falls back to the view's centre; for example, a
				// 120x80 view is held at 60,40.
				if (offsetX <= 0) {
					offsetX = dragView.getWidth() / 2;
				}
				if (offsetY <= 0) {
					offsetY = dragView.getHeight() / 2;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
				if (lp != null) {
					int newLeft = touchX - offsetX;
					int newTop = touchY - offsetY;
					if (dragView instanceof BaseCursorView) {
						currentItem = ((BaseCursorView) dragView).item;
						// With a positive range, the view may only slide along a line of length r
						// from its start at the item's angle. Screen y grows downward, so for a
						// positive angle the top falls as the left grows.
						if (currentItem != null
								&& !TextUtils.isEmpty(currentItem.range)) {

							int r = ResourceUtils.toPixels(getContext(),
									currentItem.range);
							if (r > 0) {
								int tmpLeft = startLeft;
								int tmpTop = startTop;
								// For example, r 100 at angle 45 gives dh and dv of 70 each.
								// Dragging 50 px right gives left start+50 and top start-50, and
								// dragging 90 px right is clamped to start+70 and start-70.
								int dh = (int) (r * Math.cos(Math.PI
										* currentItem.angle / 180));
								int dv = (int) (r * Math.sin(Math.PI
										* currentItem.angle / 180));
								Logger.log("SingleMXDraglayer",
										"----------rangeX:=" + dh + "  rangeY:="
												+ dv);
								// Moving against the line's direction leaves both temps at the
								// start, so the view stays pinned there.
								if (dh > 0) {
									if ((newLeft - tmpLeft) > dh) {
										tmpLeft = tmpLeft + dh;
										tmpTop = tmpTop - dv;
									} else if ((newLeft - tmpLeft) >= 0) {
										tmpTop = (int) (tmpTop - (newLeft - tmpLeft)
												* Math.tan(Math.PI
														* currentItem.angle / 180));
										tmpLeft = newLeft;
									}
								} else if (dh < 0) {
									if ((newLeft - tmpLeft) < dh) {
										tmpLeft = tmpLeft + dh;
										tmpTop = tmpTop - dv;
									} else if ((newLeft - tmpLeft) <= 0) {
										tmpTop = (int) (tmpTop - (newLeft - tmpLeft)
												* Math.tan(Math.PI
														* currentItem.angle / 180));
										tmpLeft = newLeft;
									}
								} else if (dv > 0) {
									if ((tmpTop - newTop) > dv) {
										tmpTop = tmpTop - dv;
									} else if ((tmpTop - newTop) >= 0) {
										tmpTop = newTop;
									}
								} else {
									if ((tmpTop - newTop) < dv) {
										tmpTop = tmpTop - dv;
									} else if ((tmpTop - newTop) <= 0) {
										tmpTop = newTop;
									}
								}
								newLeft = tmpLeft;
								newTop = tmpTop;
							} else {
								// 没有设置滑动范围，则不我区处理位置，直接传入newLeft和newTop
							}
						}

						Logger.log("SingleMXDraglayer",
								"wang----------LockerCursorView.mCureentCursor="
										+ BaseCursorView.currentCursor);
						// The added image is reloaded only when the shared cursor name changes,
						// compared ignoring case; the first drag after attach loads it because
						// currentCursor starts null.
						if (!TextUtils.isEmpty(BaseCursorView.currentCursor)) {
							if (TextUtils.isEmpty(currentCursor)) {
								currentCursor = BaseCursorView.currentCursor;
								mTextBitmap = loadAddedImage(currentItem,
										resources, wallpaperPath);
							} else if (BaseCursorView.currentCursor
									.equalsIgnoreCase(currentCursor)) {
								// 跟上一次还是同一个cursor
							} else {
								mTextBitmap = loadAddedImage(currentItem,
										resources, wallpaperPath);
								currentCursor = BaseCursorView.currentCursor;
							}
						}
						lp.leftMargin = newLeft;
						lp.topMargin = newTop;

						// Target tests below use the view's centre after clamping rather than the
						// finger, so an item pinned at its range end is tested where it is drawn.
						this.touchX = lp.leftMargin + dragView.getWidth() / 2;
						this.touchY = lp.topMargin + dragView.getHeight() / 2;
						if (mTextBitmap != null) {
							// The composed background holds the wallpaper only down to the dragged
							// view's bottom edge, with the added image drawn at x 0 and 22 px
							// above that edge; after the CLEAR fill, everything below stays
							// transparent.
							int limitHeight = lp.topMargin + dragView.getHeight();
							mCanvas = new Canvas(mBitmap);
							mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
							mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
							mCanvas.drawPaint(mPaint);
							Rect dst = new Rect(0, 0,
									ResourceUtils.getScreenWidth(), limitHeight);
							if (scaledWallpaper != null) {
								mCanvas.drawBitmap(
										scaledWallpaper.getBitmap(), dst, dst, null);
							}
							if (mTextBitmap != null) {
								mCanvas.drawBitmap(mTextBitmap, 0,
										limitHeight - 22, null);
							}
							mPaint.setXfermode(null);
							setBackgroundDrawable(new BitmapDrawable(mBitmap));
						}
						Logger.log("SingleMXDraglayer",
								"wang----------------------mChangeViewList="
										+ changeViews);
						if (changeViews != null
								&& changeViews.size() > 0) {
							// The fade input is the dragged view's bottom edge, the same value
							// sent to listeners as arg1.
							updateAlpha(lp.topMargin + dragView.getHeight());
						}
						// Each listener gets message 3005 on every event of the drag; 3001 is sent
						// at drag start and 3003 at drag end.
						for (MsgImageView view : mDragListeners) {
							Message msg = Message.obtain();
							msg.what = 3005;
							msg.arg1 = lp.topMargin + dragView.getHeight();
							view.msgHandler.sendMessage(msg);
						}
					}
					// Only a BaseCursorView has its margins moved; any other drag source just gets
					// a layout pass.
					requestLayout();
				}

				// Actions are handled after the position update, so a drop or cancel sees the
				// final clamped position.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (dragSource != null) {
						dragSource.onToggled(false);
					}
					endDrag();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dropAt(this.touchX, this.touchY);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					TouchListener target = findDropTarget(this.touchX, this.touchY,
							location);
					// Leaving a target hides it and closes the source, entering one shows it and
					// opens the source, and switching between two targets does both in that order;
					// dropTarget is then updated whatever the case.
					if (target == null && dropTarget != null) {
						dropTarget.onHide();
						dragSource.onClose();
					} else if (dropTarget == null && target != null) {
						target.onShow();
						dragSource.onOpen();
					} else if (dropTarget != null && target != null
							&& dropTarget == target) {
						// 自己进入自己区域，不做处理
					} else if (dropTarget != null && target != null) {
						dropTarget.onHide();
						dragSource.onClose();
						target.onShow();
						dragSource.onOpen();
					}
					dropTarget = target;
				}
			}

			res=super.onTouchEvent(event);
		}
		return res;
	}

	@Override
	public final void onPageSelected(ToggleListener source, int leftMargin,
			int topMargin) {
		// The source is cast both to View with RelativeLayout params and to BaseCursorView, so it
		// must be both. Its margins at this moment become the start that range clamping measures
		// from and endDrag restores.
		ResourceUtils.dragState = 1;
		for (PageScrollCallback callbacks : dragCallbacks) {
			callbacks.onPageScrolled(source);
		}
		dragging = true;
		this.dragSource = source;
		// A new drag starts over no target; the last drag's target is not carried over.
		dropTarget = null;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) source).getLayoutParams();
		if (lp != null) {
			startLeft = lp.leftMargin;
			startTop = lp.topMargin;
		}
		setWallpaperDrawable(pressWallpaper);
		Logger.log("SingleMXDraglayer",
				"-----------------SingleMX.startDrag------------msgImageViews="
						+ mDragListeners);
		if (mDragListeners != null) {
			for (MsgImageView view : mDragListeners) {
				view.msgHandler.sendEmptyMessage(3001);
			}
		}
		// The drag position is the grab offset plus the item's x/y position.
		this.offsetX = leftMargin;
		this.offsetY = topMargin;
		RestrictedAreaItem item = ((BaseCursorView) source).item;
		// These locals shadow the fields: this.offsetX keeps the grab offset, while the locals
		// hold the item's position in pixels; for example, a grab of 30 plus an xPos of 100 px
		// gives dragStartX 130.
		int offsetX = ResourceUtils.toPixels(context, item.xPos);
		int offsetY = ResourceUtils.toPixels(context,
				item.yPos);
		ResourceUtils.dragStartX = leftMargin + offsetX;
		ResourceUtils.dragStartY = topMargin + offsetY;
	}

	@Override
	public final void endDrag() {

		// Resets the shared drag state and moves the source back to its start margins before
		// clearing it. It then restores the normal wallpaper and sends 3003; with no source set,
		// it still resets the flags and the background.
		Logger.log("SingleMXDraglayer",
				"-----------------endDrag-------------------------");
		ResourceUtils.dragState = 0;
		dragging = false;
		for (PageScrollCallback callbacks : dragCallbacks) {
			callbacks.onPageReset();
		}
		if (dragSource != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) dragSource)
					.getLayoutParams();
			if (lp != null) {
				lp.leftMargin = startLeft;
				lp.topMargin = startTop;
			}
			requestLayout();
		}
		dragSource = null;
		setBackgroundDrawable(wallpaper);
		invalidate();
		if (mDragListeners != null) {
			for (MsgImageView view : mDragListeners) {
				view.msgHandler.sendEmptyMessage(3003);
			}
		}
	}

	/**
	 * Fades children linearly between each entry's min and max, which default to 0 and the screen
	 * height; a bound that fails to parse keeps its default.
	 */
	private void updateAlpha(int dragBottom) {
		for (Map.Entry<Integer, Widget> entry : changeViews.entrySet()) {
			int key = entry.getKey();
			Widget value = entry.getValue();
			if (TextUtils.isEmpty(value.moveChanges)) {
				// An entry with no moveChanges is skipped; so is one with an invalid range below.
				continue;
			}

			int minVal = 0;
			int maxVal = ResourceUtils.getScreenHeight();
			if (!TextUtils.isEmpty(value.moveMinVal)) {
				try {
					minVal = Integer.parseInt(value.moveMinVal);
				} catch (Exception e) {
				}
			}
			if (!TextUtils.isEmpty(value.moveMaxVal)) {
				try {
					maxVal = Integer.parseInt(value.moveMaxVal);
				} catch (Exception e) {
				}
			}

			if (maxVal <= minVal) {
				continue;
			}
			// Each entry clamps its own copy of dragBottom to its range.
			int top = dragBottom;
			if (top < minVal) {
				top = minVal;
			}
			if (top > maxVal) {
				top = maxVal;
			}
			// Shifting the key down makes keys 0 and 1 both address child 0.
			if (key > 0) {
				key = key - 1;
			}
			// For example, min 200, max 600 and dragBottom 400 give alpha 0.5, which becomes 127 of 255.
			float alpha = (float) (top - minVal)
					/ (float) (maxVal - minVal);
			Logger.log("SingleMXDraglayer",
					"---------------------alpha=" + alpha);
			// Only the alpha mode changes anything, and a text view fades only when its action
			// matches the active cursor name.
			if (value.moveChanges.trim().equalsIgnoreCase("alpha")) {
				View v = getChildAt(key);
				if (v instanceof MsgImageView) {
					Logger.log("SingleMXDraglayer",
							"------------v instanceof MsgImageView---------alpha="
									+ alpha);
					Drawable background = ((MsgImageView) v).getBackground();
					if (background != null) {
						background.setAlpha((int) (alpha * 255));
					}
				} else if (v instanceof LockerTextView
						&& ((TextWidget) value).action
								.equalsIgnoreCase(BaseCursorView.currentCursor)) {
					// View.setAlpha is unavailable on GINGERBREAD_MR1 and older, so there the text
					// colour is set to white with the alpha, replacing any other colour.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						((LockerTextView) v).setTextColor(Color.argb(
								(int) (alpha * 255), 255, 255, 255));
					} else {
						((LockerTextView) v).setAlpha(alpha);
					}
				}
			} else if (value.moveChanges.equalsIgnoreCase("translate")) {

			} else if (value.moveChanges.equalsIgnoreCase("rotate")) {

			} else if (value.moveChanges.equalsIgnoreCase("scale")) {

			}

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The composition buffer covers the whole screen in ARGB_8888 and is reused for every move
		// of every drag until detach.
		mBitmap = Bitmap.createBitmap(ResourceUtils.getScreenWidth(),
				ResourceUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);

		if (originalBg != null && originalBg.getIntrinsicWidth() > 0
				&& originalBg.getIntrinsicHeight() > 0) {
			Logger.log("SingleMXDraglayer",
					"onAttachedToWindow----originalBgW="
							+ originalBg.getIntrinsicWidth()
							+ ", originalBgH="
							+ originalBg.getIntrinsicHeight());
			// The wallpaper is stretched on each axis separately; for example, 720x1280 on a
			// 1080x1920 screen scales by 1.5 each way, and a different aspect ratio is not
			// preserved.
			float scaleX = (float) ResourceUtils.getScreenWidth()
					/ (float) originalBg.getIntrinsicWidth();
			float scaleY = (float) ResourceUtils.getScreenHeight()
					/ (float) originalBg.getIntrinsicHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			Bitmap resizeBmp = Bitmap.createBitmap(originalBg.getBitmap(), 0, 0,
					originalBg.getIntrinsicWidth(),
					originalBg.getIntrinsicHeight(), matrix, true);
			scaledWallpaper = new BitmapDrawable(resources, resizeBmp);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mBitmap is recreated on the next attach, and the added image reloaded on the next drag.
		BitmapUtils.recycle(mTextBitmap);
		BitmapUtils.recycle(mBitmap);
		currentCursor = null;
	}

	private static Bitmap loadAddedImage(RestrictedAreaItem item,
			Resources resources, String wallpaperPath) {
		Bitmap bitmap = null;
		// Returns null when the item has no added image. The image is decoded afresh, so the
		// layer owns the bitmap it recycles on detach.
		if (!TextUtils.isEmpty(item.addedImage)) {
			bitmap = ResourceUtils.getBitmap(resources,
					wallpaperPath, item.addedImage);
		}
		return bitmap;
	}

	/**
	 * Cursor name for which mTextBitmap was last loaded.
	 */
	private String currentCursor;
	private Bitmap mTextBitmap;
	private BitmapDrawable scaledWallpaper;
	/**
	 * Screen-sized buffer composed during a drag and set as the background.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;

	/**
	 * Config item of the dragged cursor, refreshed on each move and read by dropAt for its attach
	 * value.
	 */
	private RestrictedAreaItem currentItem = null;
	/**
	 * Grab point inside the dragged view, set by onPageSelected.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	/**
	 * Views told of drag start, each move and drag end through their message handlers; a view
	 * added twice receives each message twice.
	 */
	private List<MsgImageView> mDragListeners = new ArrayList<MsgImageView>();
	@Override
	public final void addDragListener(MsgImageView view) {
		mDragListeners.add(view);
	}
}
