/*
 * Breaks the screen into tiles that grow and fade as the user drags. The background and children
 * are drawn into a screen-sized bitmap; each press cuts it into a 4 by 7 grid, frames each tile
 * with one of four theme frames chosen at random, and reveals one tile. Each further step of
 * minMoveStep reveals another random tile, and a revealed tile grows about its center and fades
 * with the distance dragged past the point where it appeared. A release beyond the threshold
 * starts flyScroller, which keeps revealing one tile per frame and sends 0 to the listener at its
 * end; otherwise returnScroller runs the distance back to 0 and the whole image returns.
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
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Random;

public final class ScaleDivisionDragLayer extends BaseDragLayer {
	private static final int threshold = ResourceUtils.getScreenWidth() * 2 / 5;// 拖动距离超过屏幕宽度的2/5时就脱离
	private ArrayList<RevealTile> tiles = null;
	private float pi = 3.1415927f;
	private int columns = 4;
	private int rows = 7;
	protected int tileWidth;
	protected int tileHeight;
	/**
	 * How many reveals have run since the press; it also marks the boundary in tiles between
	 * hidden and revealed entries.
	 */
	private int revealedCount = 0;
	private Canvas tileCanvas = null;
	private Bitmap background = null;
	/**
	 * −1 means no drag is shown and dispatchDraw draws the whole image.
	 */
	private int moveLength = -1;
	/**
	 * The distance at the last reveal; a new tile is revealed only once the drag has grown by
	 * minMoveStep past it.
	 */
	private int lastMoveLength = 0;
	private int downX;
	private int downY;
	private int currentX;
	private int currentY;
	/**
	 * One generator serves frame choice, reveal order and each tile's rates.
	 */
	private Random random = new Random( System.currentTimeMillis() );
	private int maxSpeedRange = 10;
	private int maxFadeRange = 8;
	/**
	 * returnScroller eases the distance back to 0 and flyScroller runs it on linearly past the
	 * screen; while flyScroller runs, touches are ignored.
	 */
	private Scroller returnScroller = null;
	private Scroller flyScroller = null;
	private Bitmap frame0 = null;// 分块边框
	private Bitmap frame1 = null;
	private Bitmap frame2 = null;
	private Bitmap frame3 = null;
	/**
	 * The reveal step spreads 28 tiles over two screen widths: a width of 1080 gives 2160 / 28 =
	 * 77 pixels.
	 */
	private int minMoveStep = ResourceUtils.getScreenWidth() * 2 / ( columns * rows );

	private ValueListener listener = null;

	private Paint paint;
	private Bitmap dividedBitmap;

	public ScaleDivisionDragLayer( Context context, String themeName, Resources rs ) {
		super( context );
		this.context = context;
		paint = new Paint();
		tiles = new ArrayList<RevealTile>( columns * rows );
		tileCanvas = new Canvas();
		background = BitmapUtils.scaleToScreen( ResourceUtils.getBitmap( rs, themeName, "bg" ) );
		dividedBitmap = Bitmap.createBitmap( ResourceUtils.getScreenWidth(), ResourceUtils.getScreenHeight(), Bitmap.Config.ARGB_8888 );
		tileCanvas.setBitmap(dividedBitmap);
		tileCanvas.drawBitmap( background, 0, 0, paint );
		frame0 = ResourceUtils.getBitmap( rs, themeName, "frame_0" );
		frame1 = ResourceUtils.getBitmap( rs, themeName, "frame_1" );
		frame2 = ResourceUtils.getBitmap( rs, themeName, "frame_2" );
		frame3 = ResourceUtils.getBitmap( rs, themeName, "frame_3" );
		returnScroller = new Scroller( context, new DecelerateInterpolator() );
		flyScroller = new Scroller( context, new LinearInterpolator() );

	}

	/**
	 * One grid cell. currentX and currentY stay at its grid place; scale and alpha change only
	 * after revealed is set, starting from startOffset.
	 */
	private final class RevealTile {
		public float scale = 1.0f;
		public int currentX;
		public int currentY;
		public int alpha = 255;
		public float scaleSpeed;
		public float fadeRate;
		public boolean revealed = false;// 出现标志
		public Matrix matrix = new Matrix();
		public Bitmap bitmap;
		public int startOffset;// 出现时的拖动距离
	}

	/**
	 * 将边框缩放到分块大小后贴在分块图片上
	 * 
	 * @param frame 边框
	 * @param tile 分块图片
	 * @return 合成的bitmap图片
	 */
	private static Bitmap blendFrame( Bitmap frame, Bitmap tile ) {
		Bitmap scaledFrame = frame;
		int width = tile.getWidth();
		int height = tile.getHeight();
		scaledFrame = Bitmap.createScaledBitmap( scaledFrame, width, height, true );
		Bitmap newBmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( newBmp );
		canvas.drawBitmap( tile, 0, 0, null );
		canvas.drawBitmap( scaledFrame, 0, 0, null );
		// If the scaled result is the frame object itself it is kept, since the frame is shared
		// across tiles.
		if ( scaledFrame != frame ) {
			scaledFrame.recycle();
		}
		return newBmp;
	}

	/**
	 * d is the distance past the tile's startOffset, never negative. scale = 1 + 7·d·scaleSpeed /
	 * width and alpha = 255·(1 − 3·fadeRate·d / width), floored at 0. For a width of 1080, d =
	 * 108 and rates of 1, that gives scale 1.7 and alpha 178.
	 */
	private void updateTiles( int distance ) {
		int d;
		for ( RevealTile tile : tiles ) {
			if ( tile.revealed ) {
				d = distance - tile.startOffset;
				d = d > 0 ? d : 0;
				float s = 1.0f + ( 7f * d * tile.scaleSpeed ) / ResourceUtils.getScreenWidth();
				tile.scale = s;
				float alpha = ( 1.0f - ( ( 3f * tile.fadeRate * d ) / ResourceUtils.getScreenWidth() ) ) * 255;
				tile.alpha = (int) ( alpha > 0.0f ? alpha : 0.0f );
			}
		}
	}

	protected void dispatchDraw( Canvas canvas ) {
		tileCanvas.drawBitmap( background, 0, 0, null );
		super.dispatchDraw( tileCanvas );
		// Before any press and after a finished return, the composite is drawn whole.
		if ( moveLength == -1 ) {
			canvas.drawBitmap( dividedBitmap, 0, 0, null );
			return;
		}

		float scale;
		int x, y;
		int alpha;
		Matrix matrix;
		for ( RevealTile tile : tiles ) {
			Bitmap bmp = tile.bitmap;
			// Tiles not yet revealed keep scale 1 and full alpha, so together they show the plain
			// picture. A tile gets no bitmap when its chosen frame is missing, and the loop stops
			// at the first such tile.
			if ( bmp != null ) {
				scale = tile.scale;
				x = tile.currentX;
				y = tile.currentY;
				alpha = tile.alpha;
				matrix = tile.matrix;
				matrix.reset();
				// Scaling pivots on the tile's center before it moves to its grid place, so it
				// grows in place.
				matrix.postScale( scale, scale, bmp.getWidth() / 2, bmp.getHeight() / 2 );
				matrix.postTranslate( x, y );
				paint.setAlpha( alpha );
				canvas.drawBitmap( bmp, matrix, paint );
			} else {
				break;
			}
		}

	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		Logger.log( "DivisionScaleDragLayer", "------onDetachedFromWindow------" );
		// Fields are nulled after recycling, so these bitmaps are not drawn again.
		recycleTiles();
		if ( !background.isRecycled() ) {
			background.recycle();
			background = null;
		}
		if ( !dividedBitmap.isRecycled() ) {
			dividedBitmap.recycle();
			dividedBitmap = null;
		}
		if ( frame0 != null && !frame0.isRecycled() ) {
			frame0.recycle();
			frame0 = null;
		}
		if ( frame1 != null && !frame1.isRecycled() ) {
			frame1.recycle();
			frame1 = null;
		}
		if ( frame2 != null && !frame2.isRecycled() ) {
			frame2.recycle();
			frame2 = null;
		}
		if ( frame3 != null && !frame3.isRecycled() ) {
			frame3.recycle();
			frame3 = null;
		}
	}

	private static float distanceSquared( float x, float x2, float y, float y2 ) {
		return ( ( x - x2 ) * ( x - x2 ) + ( y - y2 ) * ( y - y2 ) );
	}

	// 随机选择一个块显示，并移到列表后面

	private void revealTile( int offset ) {
		revealedCount++;
		if ( revealedCount <= columns * rows ) {
			// Picks among the first 28 − revealedCount + 1 entries, which are still hidden, then
			// swaps the pick to index 28 − revealedCount. The first call chooses from 0..27 and
			// moves the pick to 27; the second chooses from 0..26 and moves it to 26, so no tile
			// is revealed twice. Past 28 reveals nothing changes but the count.
			int rn = random.nextInt( columns * rows - revealedCount + 1 );
			tiles.get( rn ).revealed = true;
			tiles.get( rn ).startOffset = offset;
			// (0..9 + 10) / 10f gives a speed of 1.0 to 1.9 and (0..7 + 10) / 10f a decay of 1.0 to
			// 1.7.
			tiles.get( rn ).scaleSpeed = ( ( ( random.nextInt( maxSpeedRange * 1000 ) / 1000 ) + 10 ) / 10f );
			tiles.get( rn ).fadeRate = ( ( ( random.nextInt( maxFadeRange * 1000 ) / 1000 ) + 10 ) / 10f );
			RevealTile t = tiles.get( rn );
			tiles.set( rn, tiles.get( columns * rows - revealedCount ) );
			tiles.set( columns * rows - revealedCount, t );
			Logger.log( "DivisionScaleDragLayer", "squarcount:" + revealedCount );
		}
	}

	/**
	 * (no extra comment)
	 */
	public boolean onTouchEvent( MotionEvent event ) {
		if ( !flyScroller.isFinished() ) {
			return super.onTouchEvent( event );
		}
		currentX = (int) event.getX();
		currentY = (int) event.getY();
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			downX = currentX;
			downY = currentY;
			moveLength = 0;
			lastMoveLength = 0;
			revealedCount = 0;
			returnScroller.abortAnimation();
			recycleTiles();
			Bitmap bitmap = dividedBitmap;
			int rows = this.rows;
			int cols = this.columns;
			int bmW = bitmap.getWidth();
			int bmH = bitmap.getHeight();
			// The cast covers the sum only, so this rounds to nearest: 1080 + 2 over 4 gives 270,
			// and 1920 + 3.5 over 7 gives 274, leaving 1920 − 1644 = 276 for the last row.
			tileWidth = (int) ( bmW + 0.5 * cols ) / cols;
			tileHeight = (int) ( bmH + 0.5 * rows ) / rows;
			for ( int j = 0; j < rows; j++ ) {
				for ( int i = 0; i < cols; i++ ) {
					RevealTile tile = new RevealTile();
					int x = i * tileWidth;
					int y = j * tileHeight;
					int width = ( i < cols - 1 ) ? tileWidth : bmW - tileWidth * ( cols - 1 );
					int height = ( j < rows - 1 ) ? tileHeight : bmH - tileHeight * ( rows - 1 );
					tile.currentX = x;
					tile.currentY = y;
					Bitmap rectBitmap = Bitmap.createBitmap( bitmap, x, y, width, height );
					switch ( random.nextInt( 4 ) ) {
					case 0:
						if ( frame0 != null ) {
							// 返回合成的bitmap图片
							tile.bitmap = blendFrame( frame0, rectBitmap );
						}
						break;
					case 1:
						if ( frame1 != null ) {
							tile.bitmap = blendFrame( frame1, rectBitmap );
						}
						break;
					case 2:
						if ( frame2 != null ) {
							tile.bitmap = blendFrame( frame2, rectBitmap );
						}
						break;
					case 3:
						if ( frame3 != null ) {
							tile.bitmap = blendFrame( frame3, rectBitmap );
						}
						break;
					default:
						break;
					}
					// The slice is freed after blending; the tile keeps only the framed copy.
					if ( !rectBitmap.isRecycled() ) {
						rectBitmap.recycle();
					}
					tiles.add( tile );
				}
			}

			// One tile is revealed as soon as the finger goes down, with a start offset of 0.
			revealTile( moveLength );
			break;
		case MotionEvent.ACTION_MOVE:
			moveLength = (int) Math.sqrt( distanceSquared( downX, currentX, downY, currentY ) );
			// At most one tile is revealed per move event, even when the distance jumped several
			// steps. Moving back toward the press never reveals, since the difference is then
			// negative.
			if ( moveLength - lastMoveLength >= minMoveStep ) {
				lastMoveLength = moveLength;
				revealTile( lastMoveLength );
			}
			break;
		case MotionEvent.ACTION_UP:
			// Unlike the full-screen layer this needs strictly more than the threshold, 432 pixels
			// on a width of 1080.
			if ( moveLength > threshold ) {
				flyScroller.startScroll( moveLength, 0, ResourceUtils.getScreenWidth(), 0, 800 );
			} else {
				returnScroller.startScroll( moveLength, 0, -moveLength, 0, 600 );
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.log( "DivisionScaleDragLayer", "-----cancel------" );
			if ( moveLength > threshold ) {
				flyScroller.startScroll( moveLength, 0, ResourceUtils.getScreenWidth(), 0, 1000 );
			} else {
				returnScroller.startScroll( moveLength, 0, -moveLength, 0, 1000 );
			}
			break;
		default:
			break;
		}
		// Revealed tiles get their scale and alpha for the new distance before the redraw.
		updateTiles( moveLength );
		invalidate();
		return super.onTouchEvent( event );
	}

	private void recycleTiles() {
		for ( RevealTile t : tiles ) {
			if ( t != null && t.bitmap != null && !t.bitmap.isRecycled() ) {
				t.bitmap.recycle();
			}
			t.bitmap = null;
		}
		tiles.clear();
	}

	public void computeScroll() {
		super.computeScroll();
		if ( returnScroller.computeScrollOffset() ) {
			moveLength = returnScroller.getCurrX();
			updateTiles( moveLength );
			// Once the return reaches 0 the distance is set to −1, so the whole image is drawn
			// again.
			if ( moveLength == returnScroller.getFinalX() ) {
				moveLength = -1;
			}
			invalidate();
		}
		if ( flyScroller.computeScrollOffset() ) {
			moveLength = flyScroller.getCurrX();
			// The fly-away reveals one more tile every frame, regardless of minMoveStep, until all
			// 28 are out.
			revealTile( moveLength );
			updateTiles( moveLength );
			Logger.log( "DivisionScaleDragLayer", "mMoveLength:" + moveLength );
			if ( moveLength == flyScroller.getFinalX() ) {
				listener.onValueChanged( 0 );
			}
			invalidate();

		}
	}

	@Override
	public void setUnlockListener( ValueListener l ) {
		listener = l;
	}

}
