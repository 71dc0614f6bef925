package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.view.View;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;

/**
 * 来回移动的蒙版（类似钥匙）
 * mask的图片：处于中层
 * below的图片：处于底层
 * above的图片：处于顶层
 */
public class MaskImageView extends View {

	/**
	 * Kept only until detach, when it is set to null.
	 */
	private Context context;
	private Paint paint;

	private final String tag = MaskImageView.class.getSimpleName();

	private final String maskType = "mask";
	private final String belowType = "below";
	private final String aboveType = "above";
	
	private ConfigParser.SimpleItem config;
	
	Bitmap maskBitmap;
	private Bitmap belowBitmap, aboveBitmap;
	/**
	 * Written by the animation thread and read by onDraw on the UI thread.
	 */
	float maskX;
	/**
	 * The animation loop checks this once per 2-second cycle, so it can run one more pass after
	 * detach.
	 */
	boolean attached = true;
	float offsetX = 0;  
	private float offsetY = 0;

	/**
	 * @param maskItem  mask的 item
	 */
	public MaskImageView(Context context, ConfigParser.SimpleItem maskItem, Resources resources, String lockerPath) {
		super(context);
		this.context = context;
		this.config = maskItem;

		this.paint = new Paint();

		loadImages(resources, lockerPath);
	}
	
	/**
	 * 加载所有的图片，其中的包括mask tag的 其他的图片
	 */
	private void loadImages(Resources resources, String lockerPath) {
		if (!TextUtils.isEmpty(config.xPos)) {
			offsetX = ResourceUtils.toPixels(context, config.xPos);
		}

		if (!TextUtils.isEmpty(config.yPos)) {
			offsetY = ResourceUtils.toPixels(context, config.yPos);
		}

		// With no frames, all three bitmaps stay null, but onDraw and onAttachedToWindow use them,
		// so the config must supply mask, below and above frames.
		if (config.frames == null || config.frames.size() <= 0) {
			return;
		}

		// 每个图片按照 mask，below，above进行区分
		for (ConfigParser.FrameWidget frame : config.frames) {

			Logger.debug(tag, "-----------------si.src=" + frame.src);

			if (TextUtils.isEmpty(frame.tag)) {
				continue;
			}
			
			// Tags match case-insensitively. If several frames share a tag, the last one wins.
			if (frame.tag.equalsIgnoreCase(maskType)) {
				this.maskBitmap = ResourceUtils.getBitmap(resources, lockerPath, frame.src);
			} else if (frame.tag.equalsIgnoreCase(belowType)) {
				this.belowBitmap = ResourceUtils.getBitmap(resources, lockerPath, frame.src);
			} else if (frame.tag.equalsIgnoreCase(aboveType)) {
				this.aboveBitmap = ResourceUtils.getBitmap(resources, lockerPath, frame.src);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// An offscreen layer makes SRC_IN blend the mask only with the below image, not with
		// whatever is already drawn under this view.
		int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// 完成下层的图片绘制
		canvas.drawBitmap(this.belowBitmap, this.offsetX, this.offsetY, paint);

		// 完成mask和below图片的融合
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the mask vertically on the above image, using integer division. For example, a
		// mask 120 high, an above image 80 high and offsetY 50 give a top of 30.
		canvas.drawBitmap(this.maskBitmap, this.maskX, this.offsetY
				- (this.maskBitmap.getHeight() - this.aboveBitmap.getHeight()) / 2, paint);

		// 完成上层图片的绘制（不使用混合模式）
		paint.setXfermode(null);
		// Restoring before drawing above keeps it out of the blend, so it is drawn normally over
		// the result.
		canvas.restoreToCount(layerId);
		canvas.drawBitmap(this.aboveBitmap, this.offsetX, this.offsetY, null);
		
		super.onDraw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Rest position centres the mask on offsetX. For example, offsetX 100 and width 60 give
		// maskX 70.
		maskX = offsetX - this.maskBitmap.getWidth() / 2;
		attached = true;
		new Thread(new Runnable() {
			public void run() {
				while (attached) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
					// 间歇性闪动 钥匙
					if (Math.random() * 2 > 1) {
						// Half the time the mask jumps up to one width away from rest, to the
						// opposite side of where it is now. Otherwise it returns to rest.
						if (maskX > offsetX - maskBitmap.getWidth() / 2) {
							maskX = offsetX - maskBitmap.getWidth() / 2
									- (float) (Math.random() * maskBitmap.getWidth());
						} else {
							maskX = offsetX - maskBitmap.getWidth() / 2
									+ (float) (Math.random() * maskBitmap.getWidth());
						}
					} else {
						maskX = offsetX - maskBitmap.getWidth() / 2;
					}

					// postInvalidate is used because this loop runs off the UI thread.
					postInvalidate();
				}
			}
		}).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
		context = null;
	}

	// Called when the current screen state changes.
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		Logger.debug(tag, "onScreenStateChanged--" + screenState);

		//当开启或者隐藏屏幕时，会进入该处理
		switch (screenState) {
	    case SCREEN_STATE_ON:
	    	// Screen on puts the mask back at rest.
	    	maskX = offsetX - maskBitmap.getWidth() / 2;
			break;
		}
	}



}
