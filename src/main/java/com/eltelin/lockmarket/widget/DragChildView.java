/*
 * Runs a particle effect. Attaching to a window starts a Runnable that calls update and redraws
 * every FRAME_MS; detaching stops it and drops all particles. Each particle is a float array
 * indexed by the constants X to IMAGE. update moves, ages and removes particles, then emits new
 * ones while emission is on. The drag callbacks set the dragging flag and clear the follow point
 * that update reads.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.config.ConfigParser.FrameWidget;
import com.eltelin.lockmarket.config.ConfigParser.ParticleWidget;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 粒子控件：从发射点发射粒子图片（particleFrames），每帧（FRAME_MS）按配置的速度、加速度、角速度、
 * 大小和透明度变化移动，寿命（毫秒，配置了时）到了或移出控件时消失。发射点为控件中心，类型2跟随手指；
 * is_moveto_point时粒子从半径radius的圆上飞向发射点。active非0时一直发射，否则只在拖动中发射
 */
public class DragChildView extends View implements PageScrollCallback {

	/**
	 * The frame period is also taken off each particle's remaining life every frame, so 25 frames
	 * use 1000 ms of life.
	 */
	private static final int FRAME_MS = 40;

	private final ParticleWidget config;
	private final List<Bitmap> images = new ArrayList<Bitmap>();
	private final List<float[]> particles = new ArrayList<float[]>();
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * This needs at least one bitmap, because update picks images with
	 * random.nextInt(images.size()). The frame loop starts only when this flag is true.
	 */
	private final boolean loaded;
	private boolean dragging;
	private boolean running;
	/** 跟随手指时的发射点（控件坐标），未拖动时为NaN */
	private float pointX = Float.NaN, pointY = Float.NaN;

	/** 粒子的字段：x, y, vx, vy, 加速度, 角度, 角速度, 大小, 透明度, 剩余寿命, 图片序号 */
	private static final int X = 0, Y = 1, VX = 2, VY = 3, ACC = 4, ROT = 5, ROT_SPEED = 6, SIZE = 7,
			ALPHA = 8, LIFE = 9, IMAGE = 10;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (running) {
				update();
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public DragChildView(Context context, ParticleWidget config, Resources res, String packName) {
		super(context);
		this.config = config;
		for (FrameWidget frame : config.particleFrames) {
			Bitmap bitmap = ResourceUtils.getBitmap(res, packName, frame.src);
			if (bitmap != null) {
				images.add(bitmap);
			}
		}
		loaded = ResourceUtils.applyLayout(this, config) && !images.isEmpty();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * @return 粒子类型，2为跟随手指
	 */
	public int getState() {
		return config.type;
	}

	/**
	 * 手指移动到图层中的(x, y)
	 */
	public void onDragMove(int x, int y) {
		// Converts layer coordinates to this view's coordinates.
		pointX = x - getLeft();
		pointY = y - getTop();
	}

	private float between(float min, float max) {
		// The width is clamped at zero, so a max below min returns min. between(2, 6) gives a
		// value in [2, 6).
		return min + random.nextFloat() * Math.max(0, max - min);
	}

	/**
	 * 前进一帧：移动和老化已有的粒子，发射中时补充新的粒子
	 */
	private void update() {
		for (Iterator<float[]> it = particles.iterator(); it.hasNext();) {
			float[] p = it.next();
			float speed = (float) Math.hypot(p[VX], p[VY]);
			if (speed > 0) {
				// Adds ACC along the direction of motion. With vx 3, vy 4 (speed 5) and ACC 1, the
				// velocity becomes (3.6, 4.8). A negative ACC slows the particle.
				p[VX] += p[VX] / speed * p[ACC];
				p[VY] += p[VY] / speed * p[ACC];
			}
			p[X] += p[VX];
			p[Y] += p[VY];
			p[ROT] += p[ROT_SPEED];
			p[SIZE] += config.sizeSpeed;
			p[ALPHA] -= config.alphaSpeed;
			p[LIFE] -= FRAME_MS;
			boolean outside = p[X] < 0 || p[Y] < 0 || p[X] > getWidth() || p[Y] > getHeight();
			// LIFE counts only when maxLife is positive; otherwise a particle lives until it
			// fades, shrinks to zero or its centre leaves the view.
			if ((config.maxLife > 0 && p[LIFE] <= 0) || p[ALPHA] <= 0 || p[SIZE] <= 0 || outside) {
				it.remove();
			}
		}
		if (config.active == 0 && !dragging) {
			return;
		}
		// Following needs type 2 and a recorded finger point; otherwise the view's centre is the
		// emitter.
		boolean follow = config.type == 2 && !Float.isNaN(pointX);
		float cx = follow ? pointX : getWidth() / 2f;
		float cy = follow ? pointY : getHeight() / 2f;
		// The per-frame count is a rounded random value, and the loop stops once totalNum
		// particles exist.
		int count = Math.round(between(config.minEmitNum, config.maxEmitNum));
		for (int i = 0; i < count && particles.size() < config.totalNum; i++) {
			double angle = Math.toRadians(between(config.minAngle, config.maxAngle));
			float speed = between(config.minSpeed, config.maxSpeed);
			float[] p = new float[11];
			// With moveToPoint, particles start on the circle and their velocity is reversed
			// toward the emitter. Otherwise they start at a random distance inside it and move
			// outward.
			float r = config.moveToPoint ? config.radius : between(0, config.radius);
			p[X] = cx + (float) (r * Math.cos(angle));
			p[Y] = cy + (float) (r * Math.sin(angle));
			// 飞向发射点时方向相反
			float dir = config.moveToPoint ? -speed : speed;
			p[VX] = (float) (dir * Math.cos(angle));
			p[VY] = (float) (dir * Math.sin(angle));
			p[ACC] = between(config.minAccelerate, config.maxAccelerate);
			p[ROT_SPEED] = config.angleSpeed;
			// 没有配置大小、透明度时为原大小、不透明
			p[SIZE] = config.maxSize > 0 ? between(config.minSize, config.maxSize) : 1;
			p[ALPHA] = config.maxAlpha > 0 ? between(config.minAlpha, config.maxAlpha) : 255;
			p[LIFE] = between(config.minLife, config.maxLife);
			p[IMAGE] = random.nextInt(images.size());
			particles.add(p);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (float[] p : particles) {
			Bitmap bitmap = images.get((int) p[IMAGE]);
			paint.setAlpha(Math.min(255, (int) p[ALPHA]));
			canvas.save();
			canvas.translate(p[X], p[Y]);
			canvas.rotate(p[ROT]);
			canvas.scale(p[SIZE], p[SIZE]);
			// Offsetting by half the bitmap size centres it on the particle after the translate,
			// rotate and scale.
			canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
			canvas.restore();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (loaded) {
			running = true;
			post(step);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		removeCallbacks(step);
		particles.clear();
		super.onDetachedFromWindow();
	}

	/** 拖动开始：开始发射 */
	@Override
	public void onPageScrolled(ToggleListener button) {
		dragging = true;
	}

	/** 拖动结束：停止发射，已有的粒子自然消失 */
	@Override
	public void onPageReset() {
		dragging = false;
		pointX = Float.NaN;
		pointY = Float.NaN;
	}
}
