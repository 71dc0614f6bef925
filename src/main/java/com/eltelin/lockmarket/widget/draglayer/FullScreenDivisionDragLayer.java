/*
 * Shatters the screen into flying tiles as the user drags. The background and the children are
 * drawn into a screen-sized bitmap; each press cuts it into a 6 by 10 grid of tiles, overlays the
 * theme frame, and gives each tile a random direction by quadrant plus speed, spin, shrink and
 * fade. The drag distance, kept in progress, places every tile in dispatchDraw. On release, a
 * Scroller carries progress on by a screen width when the drag reached 2/5 of it, then
 * computeScroll sends 0 to the listener; otherwise progress eases back to 0 and is set to -1 so
 * the whole image shows again.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Random;

public final class FullScreenDivisionDragLayer extends BaseDragLayer {
	/**
	 * For a width of 1080 this is 432 pixels of drag distance, measured in any direction.
	 */
	private static final int threshold = ResourceUtils.getScreenWidth() * 2 / 5; // 拖动距离达到屏幕宽度的2/5时就触发
	private ArrayList<ScatterTile> tiles = null;// ScatterTile
	private float pi = (float) Math.PI;
	private float downY;
	private float downX;
	private float currentX;
	private float currentY;
	/**
	 * These size the tile list; ACTION_DOWN builds the grid from its own locals with the same 6
	 * and 10.
	 */
	private int columns = 6;
	private int rows = 10;
	protected int tileHeight;
	protected int tileWidth;
	private Canvas tileCanvas = null; // 壁纸bitmap,壁纸Canvas缩放裁切后的Bitmap
	private Bitmap background = null;
	/**
	 * Each spread is the number of random steps a rate may take in randomizeMotion.
	 */
	private int rotationSpread = 5;
	private int sizeSpread = 20;
	private int fadeSpread = 20;
	private int progress = -1; // 拖动距离，-1表示没有分块动画
	/**
	 * The progress at release, which the scroller starts from.
	 */
	private int releasedProgress = 0;
	private Scroller scroller = null;
	private int state = 0; // 0:临时没有分块状态1:只有移动；2:移动+其他动画整个ScatterLayer消失
	private Paint paint;
	private Bitmap frame = null; // 分块边框
	private ValueListener listener = null;
	private Bitmap dividedBitmap;

	public FullScreenDivisionDragLayer(Context context, String themeName,
			Resources rs) {
		super(context);
		this.context = context;
		paint = new Paint();
		tiles = new ArrayList<ScatterTile>(columns * rows);
		tileCanvas = new Canvas();
		background = BitmapUtils.scaleToScreen(ResourceUtils.getBitmap(rs,
				themeName, "bg"));// 创建背景图片
		dividedBitmap = Bitmap.createBitmap(ResourceUtils.getScreenWidth(),
				ResourceUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
		tileCanvas.setBitmap(dividedBitmap);// 设置壁纸diverted
		tileCanvas.drawBitmap(background, 0, 0, paint);// 画出壁纸
		scroller = new Scroller(context, new DecelerateInterpolator());
		frame = ResourceUtils.getBitmap(rs, themeName,
				"frame");
	}

	private void randomizeMotion() {
		long seed = System.currentTimeMillis();
		Random rnd = new Random( seed );
		float angle = 0;
		for ( ScatterTile tile : tiles ) {
			if ( tile != null ) {
				// Angles are in radians and the screen's y axis points down, so a positive sine
				// moves down. Quadrant 1 gets 195..254 degrees (up and left), 2 gets 285..344 (up
				// and right), 3 gets 105..164 (down and left), 4 gets 15..74 (down and right).
				switch ( tile.quadrant ) {
				case 1:// 左上的块，向左上运动
					angle = 195 * pi / 180.0f;
					angle += ( rnd.nextInt( 60 ) ) * pi / 180.0f;
					tile.angle = angle;
					break;
				case 2: // 右上的块，向右上运动
					angle = 285 * pi / 180.0f;
					angle += ( rnd.nextInt( 60 ) ) * pi / 180.0f;
					tile.angle = angle;
					break;
				case 3: // 左下的块，向左下运动
					angle = 105 * pi / 180.0f;
					angle += ( rnd.nextInt( 60 ) ) * pi / 180.0f;
					tile.angle = angle;
					break;
				case 4: // 右下的块，向右下方向
					angle = ( rnd.nextInt( 60 ) + 15 ) * pi / 180.0f;
					tile.angle = angle;
					break;
				}
				// nextInt(n * 1000) / 1000 is integer division, so it yields 0..n-1. With
				// rotationSpread 5, speed is 0.3..0.7 and spin is 0.8..1.2 degrees per pixel. With
				// a spread of 20, shrinkRate is 0.7..2.6 and fadeRate is 0.12..2.02.
				tile.speed = (float) ( ( ( rnd.nextInt( rotationSpread * 1000 ) / 1000 ) + 3 ) / 10.0 );
				tile.spin = (float) ( ( ( rnd.nextInt( rotationSpread * 1000 ) / 1000 ) + 8 ) / 10.0 );
				tile.shrinkRate = (float) ( ( ( rnd.nextInt( sizeSpread * 1000 ) / 1000 ) + 7 ) / 10.0 );
				tile.fadeRate = (float) ( ( ( rnd.nextInt( fadeSpread * 1000 ) / 1000 ) + 1.2 ) / 10.0 );
			}
		}
	}

	protected void dispatchDraw( Canvas canvas ) {
		// The background and children are redrawn into dividedBitmap each frame, so the next press
		// cuts its tiles from the current picture.
		tileCanvas.drawBitmap( background, 0, 0, null );
		super.dispatchDraw( tileCanvas );
		// With no drag and no fly-away running, the composite is shown whole and no tile is drawn.
		if ( progress == -1 && state != 2 ) {
			Logger.log( "DivisionFullScreenDragLayer", "----canvas.drawBitmap(mDivBitmap, 0, 0, null-)----" );
			canvas.drawBitmap( dividedBitmap, 0, 0, null );
			return;
		}

		int p = progress;
		int screenWidth = ResourceUtils.getScreenWidth();
		int screenHeight = ResourceUtils.getScreenHeight();
		int x, y;
		int alpha;
		float s;
		int rotation;
		for ( ScatterTile tile : tiles ) {
			// Each tile moves speed pixels per unit of progress along its angle. For angle 225
			// degrees, speed 0.5 and p = 400, x = originX − 141 and y = originY − 141; with spin
			// 1.0 it has turned 400 degrees.
			x = tile.originX + (int) ( Math.cos( tile.angle ) * p * tile.speed );
			y = tile.originY + (int) ( Math.sin( tile.angle ) * p * tile.speed );
			rotation = (int) ( tile.spin * p );
			// Scale shrinks with shrinkRate * p / height and is clamped at 0. For p = 540, height
			// 1920 and shrinkRate 2, the scale is 1 - 1080/1920 = 0.4375. Alpha falls with
			// fadeRate * p / width but never goes below 50.
			s = (float) ( 1.0 - tile.shrinkRate * p / screenHeight );
			alpha = (int) ( 255 * (float) ( 1.0 - tile.fadeRate * p / screenWidth ) );
			tile.scale = ( s >= 0 ) ? s : 0;
			tile.alpha = ( alpha >= 50 ) ? alpha : 50;
			tile.currentX = x;
			tile.currentY = y;
			tile.rotation = rotation;
		}
		Matrix matrix;
		for ( ScatterTile tile : tiles ) {
			Bitmap bmp = tile.bitmap;
			// Tile bitmaps are set only when the theme has a frame; the loop stops at the first
			// tile without one.
			if ( bmp != null ) {
				x = tile.currentX;
				y = tile.currentY;
				rotation = tile.rotation;
				alpha = tile.alpha;
				s = tile.scale;
				matrix = tile.matrix;
				matrix.reset();
				// Scale and rotation pivot on the tile's own center before it is moved to its
				// place, so the tile turns in place and does not swing around the origin.
				matrix.postScale( s, s, bmp.getWidth() / 2, bmp.getHeight() / 2 );
				matrix.postRotate( rotation, bmp.getWidth() / 2, bmp.getHeight() / 2 );
				matrix.postTranslate( x, y );
				paint.setAlpha( alpha );
				canvas.drawBitmap( bmp, matrix, paint );
				Logger.log("DivisionFullScreenDragLayer","x:" + x + " y:" + y);
			} else {
				break;
			}

		}

	}
	

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * After this the background, the composite and the frame are recycled, and the layer cannot
	 * draw them again.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.log("DivisionFullScreenDragLayer", 
				"------onDetachedFromWindow------");
		// Tiles go first, then the shared bitmaps they were cut from and framed with.
		recycleTiles();
		// 释放资源
		if (!background.isRecycled()) {
			background.recycle();
		}
		if (!dividedBitmap.isRecycled()) {
			dividedBitmap.recycle();
		}
		if (frame != null && !frame.isRecycled()) {
			frame.recycle();
		}
	}

	/**
	 * One grid cell. originX and originY are its place in the grid, angle is in radians, speed is
	 * pixels and spin degrees per unit of progress, and the current fields, scale and alpha are
	 * rewritten by each draw. The matrix is reset and reused on every draw.
	 */
	private final class ScatterTile {
		public Bitmap bitmap;
		
		public int currentX;
		public int currentY;
		public int originX;
		public int originY;
		public float speed;
		public int rotation;
		public int alpha;
		public float scale;
		public float shrinkRate;
		public float fadeRate;
		public float angle;
		public float spin;
		public int quadrant;
		public Matrix matrix = new Matrix();
	}

	public boolean onTouchEvent( MotionEvent event ) {
		// While the tiles fly away, touches are passed on without changing any state.
		if ( state == 2 ) {   // 正在动画中
			return super.onTouchEvent( event );
		}
		currentX = event.getX();
		currentY = event.getY();
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			// Setting progress to 0 makes dispatchDraw switch from the whole image to tiles at
			// once.
			progress = 0;
			// A press during the ease back stops it, so it no longer drives progress.
			scroller.abortAnimation();
			recycleTiles();
			Bitmap screenImage = dividedBitmap;
			int imageWidth = screenImage.getWidth();
			int imageHeight = screenImage.getHeight();
			// The cast covers the sum only, so this is the width over 6 rounded to nearest: a
			// width of 1082 gives (1085)/6 = 180, and the last column takes the rest, 1082 − 900 =
			// 182.
			tileWidth = (int) ( 3.0 + imageWidth ) / 6;
			tileHeight = (int) ( 5.0 + imageHeight ) / 10;
			int columns = 6;
			int rows = 10;
			int width, height;
			int x = 0, y = 0;
			for ( int j = 0; j < rows; j++ ) {
				for ( int i = 0; i < columns; i++ ) {
					ScatterTile tile = new ScatterTile();
					x = i * tileWidth;
					y = j * tileHeight;
					tile.originX = x;
					tile.originY = y;
					tile.currentX = x;
					tile.currentY = y;
					width = ( i == columns - 1 ) ? ( imageWidth - tileWidth * ( columns - 1 ) ) : tileWidth;
					height = ( j == rows - 1 ) ? ( imageHeight - tileHeight * ( rows - 1 ) ) : tileHeight;
					Bitmap bitmap = Bitmap.createBitmap( screenImage, x, y, width, height );
					
					if ( frame != null ) {
						Bitmap frameScaled = frame;
						int bitmapWidth = bitmap.getWidth();
						int bitmapHeight = bitmap.getHeight();
						// If the scaled result is the frame object itself, it is not recycled,
						// since the frame is shared by every tile.
						frameScaled = Bitmap.createScaledBitmap( frameScaled, bitmapWidth, bitmapHeight, true );
						Bitmap newBmp = Bitmap.createBitmap( bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888 );
						Canvas canvas = new Canvas( newBmp );
						canvas.drawBitmap( bitmap, 0, 0, null );
						canvas.drawBitmap( frameScaled, 0, 0, null );
						if ( frameScaled != frame ) {
							frameScaled.recycle();
						}
						// 合成的bitmap图片
						tile.bitmap = newBmp;
					}
					// The slice is freed once it is composited; the tile keeps only the framed
					// copy.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// Columns 0..2 are left and 3..5 right, rows 0..4 top and 5..9 bottom, which
					// sets each tile's direction in randomizeMotion.
					if ( i >= 0 && i < 3 && j >= 0 && j < 5 ) {
						tile.quadrant = 1;
					} else if ( i >= 3 && i < 6 && j >= 0 && j < 5 ) {
						tile.quadrant = 2;
					} else if ( i >= 0 && i < 3 && j >= 5 && j < 10 ) {
						tile.quadrant = 3;
					} else if ( i >= 3 && i < 6 && j >= 5 && j < 10 ) {
						tile.quadrant = 4;
					}
					tiles.add( tile );
				}
			}
			randomizeMotion();
			downX = currentX;
			downY = currentY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Straight-line distance from the press: press at (100, 100), finger at (400, 500)
			// gives √(90000 + 160000) = 500.
			progress = (int) Math.sqrt( distanceSquared( currentX, downX, currentY, downY ) );
			break;
		case MotionEvent.ACTION_UP:
			releasedProgress = progress;
			// Past the threshold the scroller adds a full screen width in 800 ms so the tiles
			// leave the screen; below it progress returns to 0 in 800 ms.
			if ( releasedProgress >= threshold ) {
				state = 2;
				scroller.startScroll( releasedProgress, 0, ResourceUtils.getScreenWidth(), 0, 800 );
			} else {
				state = 1;
				scroller.startScroll( releasedProgress, 0, -releasedProgress, 0, 800 );
			}
			break;
		case MotionEvent.ACTION_CANCEL:// 滑动手指从屏幕上移开 	
			releasedProgress = progress;
			if ( releasedProgress >= threshold ) {
				state = 2;
				// A cancel uses slower scrolls: half a width over 1500 ms, or back to −5 over 1000
				// ms.
				scroller.startScroll( releasedProgress, 0, ResourceUtils.getScreenWidth() / 2, 0, 1500 );
			} else {
				state = 1;
				scroller.startScroll( releasedProgress, 0, -releasedProgress - 5, 0, 1000 );
			}
			break;
		default:
			break;
		}
		// Redraw so dispatchDraw places the tiles for the new progress.
		invalidate();
		return super.onTouchEvent( event );
	}

	/**
	 * Called before each rebuild and on detach; it frees every tile bitmap and empties the list.
	 */
	private void recycleTiles() {
		// 记得释放bitmap
		for ( ScatterTile t : tiles ) {
			if ( t != null && t.bitmap != null && !t.bitmap.isRecycled() ) {
				t.bitmap.recycle();
			}
			t.bitmap = null;
		}
		tiles.clear();
	}

	public void computeScroll() {
		super.computeScroll();
		if ( scroller.computeScrollOffset() ) {
			progress = scroller.getCurrX();
			// On the last step, a fly-away tells the listener and returns to state 0; a return
			// sets progress to −1 so the whole image is drawn again.
			if ( scroller.getFinalX() == scroller.getCurrX() ) {
				if ( state == 2 ) {
					listener.onValueChanged( 0 );
					state = 0;
				} else {
					progress = -1;
				}
			}
			invalidate();
		}
	}

	@Override
	public void setUnlockListener( ValueListener l ) {
		listener = l;
	}


	/**
	 * Callers take the square root to get the distance itself.
	 */
	private static float distanceSquared( float x, float x2, float y, float y2 ) {
		return ( ( x - x2 ) * ( x - x2 ) + ( y - y2 ) * ( y - y2 ) );
	}
}
