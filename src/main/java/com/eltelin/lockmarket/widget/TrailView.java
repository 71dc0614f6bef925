/*
 * Drags a trail of frame bitmaps along the finger from a strip at the bottom-left of the screen. A
 * press in that strip starts a drag; moves record smoothed points, and once there are at least as
 * many points as frames, all frames are redrawn into the off-screen trailBitmap spread along the
 * path. When the total distance dragged passes about 74% of screen width the callback gets 0. On
 * release a handler loop walks the frames back along the path until the points run out, then tells
 * the drag listeners; every touch event is also passed to the drag layer.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser.ContainerItem;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.ArrayList;
import java.util.List;

public final class TrailView extends View {
	/**
	 * Frame 0 is drawn at the newest point and the last frame at the drag start.
	 */
	private Bitmap[] frames;
	/**
	 * First sized to the screen, then replaced with the view's own size in onSizeChanged.
	 */
	private Bitmap trailBitmap;
	/**
	 * Screen height minus the first non-null frame's height, so frames rest on the bottom edge; it
	 * is also the top of the touch strip.
	 */
	private int frameTopY;
	private int frameWidth;
	private int frameHeight;
	private Paint paint;
	private Path trail;
	private Canvas trailCanvas;
	private float lastX;
	private float lastY;
	private float dragStartX;
	private float dragStartY;
	/**
	 * For a 1080 px wide screen this is (int) (0.7407407 * 1080) = 799 px.
	 */
	private int dragThreshold;
	private double sumDistance = 0;
	private boolean dragging;
	/**
	 * When false, onDraw uses PorterDuff DST for the resting frames, which leaves the canvas
	 * unchanged, so only their copies in trailBitmap show.
	 */
	private boolean normalDraw = true;
	private boolean vibrateReady = true;
	private List<Point> trailPoints;
	private int frameCount;
	/**
	 * Point index each frame was last drawn at; animateTrail steps each one back by 2 per frame.
	 */
	private int[] frameIndices;
	private int trailId;
	
	/**
	 * True from a press in the strip until the return animation ends; while true, new presses are
	 * ignored.
	 */
	private boolean touchActive = false;
	/**
	 * Nothing in this class clears it, so the callback fires at most once per TrailView.
	 */
	private boolean thresholdReached = false;
	
	/**
	 * Message 123 drives animateTrail, which posts another 123 each step until the points run out.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123 :
				animateTrail();
				break;
			default :
				break;
			}
		}
	};
	/**
	 * Must be set through setDragLayer before any touch, because onTouchEvent calls it for every
	 * event.
	 */
	BaseDragLayer dragLayer = null;
	private List<MsgImageView> dragListeners = new ArrayList<MsgImageView>();
	private ValueListener callback = null;
	private boolean supported;
	private Context context;

	public TrailView(final Context context, final ContainerItem config, final Resources res,
			final String packName) {
		super(context);
		this.context = context;
		supported = ResourceUtils.applyLayout(this, config);
		// Total drag distance that triggers the callback.
		dragThreshold = (int) (0.7407407f * ResourceUtils.getScreenWidth());
		trail = new Path();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		trailBitmap = Bitmap.createBitmap(ResourceUtils.getScreenWidth(),
				ResourceUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
		trailCanvas = new Canvas(trailBitmap);
		loadFrames(config, res, packName);
	}

	/**
	 * The sound is loaded even when the layout is not supported; frames are loaded only when it
	 * is. Frame size comes from the first non-null bitmap.
	 */
	private void loadFrames(ContainerItem config, Resources res, String packName) {
		if (config.sound != null) {
			trailId = ResourceUtils.getRawId(res, packName, config.sound);
			SoundPlayer.load(packName, trailId);
		}
		if (!supported) {
			return;
		}
		if (config.frames != null && config.frames.size() > 0) {
			frames = new Bitmap[config.frames.size()];
			for (int i = 0; i < config.frames.size(); i++) {
				frames[i] = ResourceUtils.getBitmap(res, packName,
						config.frames.get(i).src);
			}
			for (Bitmap bitmap : frames) {
				if (bitmap != null) {
					frameWidth = bitmap.getWidth();
					frameHeight = bitmap.getHeight();
					frameTopY = ResourceUtils.getScreenHeight() - frameHeight;
					break;
				}
			}
			frameCount = frames.length;
			frameIndices = new int[frames.length];
		}
	}
	
	public final boolean getSupported() {
		return supported;
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The new bitmap discards any trail already drawn.
		trailBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		trailCanvas = new Canvas(trailBitmap);
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(trailBitmap, 0, 0, paint);
		Paint framePaint = new Paint();
		if (normalDraw) {
			framePaint.setXfermode(null);
		} else {
			framePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
		}
		if (frames != null) {
			// Drawing from the last frame to the first leaves frame 0 on top.
			for (int i = frames.length - 1; i >= 0; i--) {
				if (frames[i] != null) {
					canvas.drawBitmap(frames[i], 0, frameTopY, framePaint);
				}
			}
		}
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(!touchActive) {
				dragging = true;
				Logger.info("LockerSlipeCursorView", "-----------------dragStart, sumDistance="
						+sumDistance);
				sumDistance = 0;
				trail.reset();
				trail.moveTo(x, y);
				lastX = x;
				dragStartX = x;
				lastY = y;
				dragStartY = y;
				// The strip is y at least frameTopY and x at most frameWidth, e.g. on a 1920 px
				// screen with 200x300 frames, frameTopY is 1620 and a press at (150, 1700) starts
				// a drag.
				if (dragStartY >= frameTopY && dragStartX <= frameWidth) {
					// ResourceUtils.dragState is 1 during a drag and set back to 0 in resetDrag;
					// listeners get message 3001 at the start.
					ResourceUtils.dragState = 1;					
					for (MsgImageView listener : dragListeners) {
						listener.msgHandler.sendEmptyMessage(3001);
					}
					SoundPlayer.play(trailId);
					touchActive = true;
					if (trailPoints == null)
						trailPoints = new ArrayList<Point>();
					trailPoints.clear();
					trailPoints.add(new Point((int) x, (int) y));
				}
				invalidate();
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves count only for a drag that began inside the strip.
			if (dragStartY >= frameTopY && dragStartX <= frameWidth && 
					touchActive && dragging) {
				if(vibrateReady) {
					VibrateUtils.vibrate(getContext(), 100);
					vibrateReady = false;
				}
				addTrailPoint(x , y);
				invalidate();
			}
			
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			// Runs for every release or cancel; the return animation starts whenever trailPoints
			// has been created.
			resetDrag();
			invalidate();
			break;
		default:
			break;
		}
		
		dragLayer.onTouchEvent(event);
		
		return true;
	}

	public final void setDragLayer(BaseDragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}

	/**
	 * 往终端添加移动的点
	 */
	private void addTrailPoint(final float x, final float y) {
		// Points more than half a frame height below the start or left of 0 are dropped without
		// adding distance, e.g. start y 1700 and frame height 300 ignore y above 1850.
		if (y > dragStartY + frameHeight / 2 || x < 0) {
			// 滑出画布
			return;
		}
		float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        sumDistance += Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        // Steps under 10 px on both axes add distance but record no point and leave lastX and
        // lastY, so small moves build up until one axis reaches 10.
        if (dx >= 10 || dy >= 10) {
            // QuadTo() adds a quadratic bezier from the last point,
            // approaching control point (x1,y1), and ending at (x2,y2).
        	trail.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            if (dx >= 30 || dy >= 30) {
            	// Long steps add quarter points so the frames stay evenly spread. From (0,0) to
            	// (40,0) this adds (10,0), the midpoint (20,0), then (30,0).
            	trailPoints.add(new Point((int) (lastX *3 + x) / 4, (int) (lastY * 3 + y) / 4));
            }
            trailPoints.add(new Point((int) (x + lastX) / 2, (int) (y + lastY) / 2));
            if (dx >= 30 || dy >= 30) {
            	trailPoints.add(new Point((int) (x *3 + lastX) / 4, (int) (y * 3 + lastY) / 4));
            }
            lastX = x;
            lastY = y;
        }
		// Frames are spaced by interval = (points - 1) / (frames - 1), truncated, e.g. 11 points
		// and 4 frames give interval 3, so frames 3, 2, 1 sit at points 0, 3, 6 and frame 0 at
		// point 10.
		if (trailPoints.size() >= frameCount) {
			normalDraw = false;
			Paint clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			trailCanvas.drawPaint(clearPaint);
			int interval = (int)((float) (trailPoints.size() - 1) / (frameCount - 1));
			for (int i = frameCount - 1; i >= 0; i--) {
				int index = i == 0 ? trailPoints.size() - 1 : (frameCount - 1 - i) * interval; 
				Point point = trailPoints.get(index);
				if (frames[i] != null) {
					// Offsetting by the drag start puts a frame drawn at the start point at (0,
					// frameTopY), its resting place.
					trailCanvas.drawBitmap(frames[i], point.x - dragStartX, point.y - (dragStartY - frameTopY), 
							null);
				}
				frameIndices[i] = index;
			}
		}
		if(sumDistance >= dragThreshold && !thresholdReached) {
			VibrateUtils.vibrate(context, 100);
			// callback must be set before the threshold can be reached.
			callback.onValueChanged(0);
			thresholdReached = true;
		}
	}

	/**
	 * Clears the shared drag state and re-arms the vibration for the next drag.
	 */
	private void resetDrag() {
		ResourceUtils.dragState = 0;
		vibrateReady = true;
		sumDistance = 0;
		if (trailPoints != null)
			handler.sendEmptyMessage(123);
	}
	/**
	 * Each step clears trailBitmap, redraws every frame at its stored index clamped to the list
	 * bounds, moves that index back by 2 and removes the newest point, so the frames slide back
	 * toward the start. Exceptions are swallowed and the loop keeps running.
	 */
	protected final void animateTrail() {
		if (trailPoints != null && trailPoints.size() > 0) {
			normalDraw = false;
			Paint clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			trailCanvas.drawPaint(clearPaint);
			try {
				int size = trailPoints.size();
				for (int i = frameCount - 1; i >= 0; i--) {
					int index = frameIndices[i];
					if (index > trailPoints.size() - 1) {
						index = trailPoints.size() - 1;
					}
					if (index < 0) {
						index = 0;
					}
					Point point = trailPoints.get(index);
					if (frames[i] != null) {
						trailCanvas.drawBitmap(frames[i], point.x - dragStartX, point.y - (dragStartY - frameTopY), 
								null);
					}
					frameIndices[i] = index - 2;
				}
				trailPoints.remove(size - 1);
			} catch(Exception e) {
				
			}			
			invalidate();
			handler.sendEmptyMessage(123);
		} else {
			// Listeners get 3003 only if the drag had begun in the strip; clearing touchActive
			// then allows a new drag.
			if (touchActive) {
				for (MsgImageView listener : dragListeners) {
					listener.msgHandler.sendEmptyMessage(3003);
				}
			}
			normalDraw = true;
			touchActive = false;
			trail.lineTo(lastX, lastY);
			trail.reset();
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (trailPoints != null) {
			trailPoints.clear();
			trailPoints = null;
		}
		// Recycles the trail and frame bitmaps and drops the context.
		BitmapUtils.recycle(trailBitmap);
		if (frames != null && frames.length > 0) {
			for (Bitmap bitmap : frames) {
				BitmapUtils.recycle(bitmap);
			}
			frames = null;
		}
		context = null;
	}

	public final void setDragListeners(List<MsgImageView> dragListeners) {
		// Stores the caller's list itself, replacing the empty one created with the field.
		this.dragListeners = dragListeners;
	}

	public final void setCallback(ValueListener listener) {
		callback = listener;
	}
}
