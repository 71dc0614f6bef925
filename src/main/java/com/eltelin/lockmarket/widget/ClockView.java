/*
 * Builds an analog clock whose hand images come either from the config's frames, as plain
 * ImageViews centred in the layout and turned about their measured centre, or from its items, as
 * LockerImageViews turned about configured pivot points, matched case-insensitively by the tags
 * "hour", "minute" and "second". On the first dispatchDraw, rotateHands reads the current time,
 * turns the hands and starts a one-second Timer whose task posts to tickHandler, which advances
 * the second hand on the UI thread. When tickEnabled, a receiver registered on attach reruns
 * rotateHands on time ticks and on time or time-zone changes. Detaching unregisters it, clears
 * animations, cancels the timer and removes the hands.
 */
package com.eltelin.lockmarket.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.ContainerWidget;
import com.eltelin.lockmarket.config.ConfigParser.FrameWidget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ClockView extends RelativeLayout {
    private ImageView hourView;
    private ImageView minuteView;
    private ImageView secondView;
    
    /**
     * Created and registered only in onAttachedToWindow when tickEnabled, and reset to null on
     * detach, so unregisterReceiver runs only for a live registration.
     */
    private BroadcastReceiver timeReceiver;
    private ContainerWidget config;
    
    /**
     * Time as last read by rotateHands; tickHandler keeps incrementing second past 59, which is
     * harmless because 60 * 6 = 360 degrees shows the same position as 0.
     */
    private int hour;
    private int minute;
    private int second;
    
    /**
     * Set only when hands come from items; their pivotX and pivotY are converted to pixels for
     * rotation.
     */
    private BaseItem hourItem;
    private BaseItem minuteItem;  
    private BaseItem secondItem; 
    
    /**
     * Set only when hands come from frames; a non-null drawable selects the measured-centre pivot
     * instead of an item pivot.
     */
    private Drawable hourDrawable;
    private Drawable minuteDrawable;  
    private Drawable secondDrawable;     
    
    private final String hourTag = "hour";
    private final String minuteTag = "minute";    
    private final String secondTag = "second";  
    /**
     * Result of ResourceUtils.applyLayout; it decides whether the time broadcast receiver is
     * registered and is exposed through getTickEnabled.
     */
    private boolean tickEnabled;
    /**
     * Shared scratch pivot, overwritten before each hand is turned; if a hand has neither drawable
     * nor item, the previous hand's pivot is reused.
     */
    private float pivotX = 0;
    private float pivotY = 0;
    /**
     * Keeps the tick Timer to a single instance, since rotateHands runs again on every time
     * broadcast.
     */
    private boolean timerStarted = false;
    /**
     * Starts true so the first dispatchDraw, after the hands are measured, runs rotateHands once;
     * compareAndSet makes every later draw skip it.
     */
    private AtomicBoolean needsInit = new AtomicBoolean(true);
	/**
	 * Both are created only when a second hand exists, and onDetachedFromWindow cancels them
	 * together.
	 */
	private TimerTask tickTask;
	private Timer tickTimer;
    
    public ClockView(Context context, ContainerWidget config, Resources res, String packName) {
        super(context);
        this.config = config;
        tickEnabled = ResourceUtils.applyLayout(this, config);
        // A missing or "0" alignment centres the clock horizontally at the default top margin.
        if(this.config.align == null || this.config.align.equals("0")) {
        	// The cast requires the params already present to be RelativeLayout.LayoutParams.
        	LayoutParams lp = (LayoutParams) this.getLayoutParams();
        	lp.addRule(CENTER_HORIZONTAL);
        	lp.topMargin = ResourceUtils.defaultTopMargin;
        	this.setLayoutParams(lp);
        }
        if(!TextUtils.isEmpty(this.config.background)) {
			Drawable drawable = ResourceUtils.loadDrawable(res, packName, this.config.background);
			// setBackground exists only from API 16 (Jelly Bean); older releases need the
			// deprecated setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {						
				setBackground(drawable);
			} else {
				setBackgroundDrawable(drawable);
			}
		}
        setupHands(res, packName, context);
    }
    
    /**
     * 设置时钟的三个组件
     */
    private void setupHands(Resources res, String packName, Context context) {
    	// One LayoutParams instance is shared by every frame hand, so all are centred on top of
    	// each other and rotate about a common centre. Frames take precedence: items are read only
    	// when frames is null or empty, and tags matching none of the three names are ignored.
    	LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		if(config.frames != null && config.frames.size() > 0) {
			for(FrameWidget fw : config.frames) {
				if(!TextUtils.isEmpty(fw.tag)) {
					if(fw.tag.equalsIgnoreCase(hourTag)) {
						hourView = new ImageView(context);
						this.addView(hourView);
						hourView.setLayoutParams(imageLp);
						hourDrawable = ResourceUtils.loadDrawable(res, packName, fw.src);						
						hourView.setImageDrawable(hourDrawable);
					} else if(fw.tag.equalsIgnoreCase(minuteTag)) {
						minuteView = new ImageView(context);
						this.addView(minuteView);
						minuteView.setLayoutParams(imageLp);
						minuteDrawable = ResourceUtils.loadDrawable(res, packName, fw.src);						
						minuteView.setImageDrawable(minuteDrawable);						
					} else if(fw.tag.equalsIgnoreCase(secondTag)) {
						secondView = new ImageView(context);
						this.addView(secondView);			
						secondView.setLayoutParams(imageLp);			
						secondDrawable = ResourceUtils.loadDrawable(res, packName, fw.src);	
						secondView.setImageDrawable(secondDrawable);
					}
				}
			}
		} else if(config.items != null && config.items.size() > 0){
			for(BaseItem item : config.items) {
				if(!TextUtils.isEmpty(item.tag)) {
					if(item.tag.equalsIgnoreCase(hourTag)) {
						hourItem = item;
						// Item hands keep the layout LockerImageView gives them; their rotation
						// pivot comes later from item.pivotX and item.pivotY, not from measured
						// size.
						hourView = new LockerImageView(context, item, res, packName);
						this.addView(hourView);
					} else if(item.tag.equalsIgnoreCase(minuteTag)) {
						minuteItem = item;
						minuteView = new LockerImageView(context, item, res, packName);
						this.addView(minuteView);							
					} else if(item.tag.equalsIgnoreCase(secondTag)) {
						secondItem = item;
						secondView = new LockerImageView(context, item, res, packName);
						this.addView(secondView);			
					}			
				}
			}
		}
    }
	/**
	 * Created on the thread that builds the view, so the Timer's messages are handled there and
	 * views are touched only on that thread. Message 1 comes from the path that uses setRotation,
	 * message 2 from the RotateAnimation path; each tick adds 6 degrees, one sixtieth of a turn.
	 */
	private Handler tickHandler = new Handler() {
	    @Override
	    public final void handleMessage(final Message msg) {
	        super.handleMessage(msg); 
	        switch (msg.what) {
	        	case 1:
	        		// Pre-increment moves to the next second before rotating, e.g. second 14
	        		// becomes 15 and the rotation 90 degrees, about the pivot set in rotateHands.
	        		secondView.setRotation(++second * 6);
	        		break;
	        	case 2:
	        		if(secondDrawable != null) {
	        			pivotX = secondView.getMeasuredWidth() / 2;
	        			pivotY = secondView.getMeasuredHeight() / 2;
	        		} else if(secondItem != null) {
	        			pivotX = ResourceUtils.toPixels(getContext(), secondItem.pivotX);
	        			pivotY = ResourceUtils.toPixels(getContext(), secondItem.pivotY);
	        		}
				    // Animates from the current angle to the next, e.g. 84 to 90 degrees;
				    // fillAfter holds the end angle because an animation does not change the
				    // view's real rotation.
				    float from = second * 6;
				    float to = ++second * 6;
				    RotateAnimation secondAn = new RotateAnimation(from, to, pivotX, pivotY);
				    secondAn.setFillAfter(true);
				    secondView.startAnimation(secondAn);
	        		break;
	        	default:
	        		break;
	        }
	        // Shows the second hand once ticking has begun.
	        if(secondView.getVisibility() != View.VISIBLE) {
	        	secondView.setVisibility(View.VISIBLE);
	        }
	    }           
	};

	@Override
	protected final void dispatchDraw(Canvas canvas) {
	    super.dispatchDraw(canvas);
	    // By the first draw the children have been measured, so frame pivots from getMeasuredWidth
	    // and getMeasuredHeight are real values.
	    if(needsInit.compareAndSet(true, false)) {
	    	rotateHands();
	    }
	}
	
	/**
	 * Hour angle is hour * 30 + minute * 0.5, e.g. 15:40 gives 450 + 20 = 470 degrees, the same as
	 * 110; minute angle is minute * 6. Hour, minute and second are read afresh each call.
	 */
	private void rotateHands() {
		Calendar calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        if(hourDrawable != null) {
			pivotX = hourView.getMeasuredWidth() / 2;
			pivotY = hourView.getMeasuredHeight() / 2;
		} else if(hourItem != null) {
			pivotX = ResourceUtils.toPixels(getContext(), hourItem.pivotX);
			pivotY = ResourceUtils.toPixels(getContext(), hourItem.pivotY);
		}
        Logger.debug("lockdev", "---------------hourPivotX: "+pivotX);
        // setPivotX and setRotation exist from API 11; this branch uses them on releases newer
        // than Honeycomb, older ones get fill-after RotateAnimations instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
        	hourView.setPivotX(pivotX);
        	hourView.setPivotY(pivotY);
        	hourView.setRotation(hour * 30 + 0.5f * minute);
        	
        	if(minuteDrawable != null) {
				pivotX = minuteView.getMeasuredWidth() / 2;
				pivotY = minuteView.getMeasuredHeight() / 2;
			} else if(minuteItem != null) {
				pivotX = ResourceUtils.toPixels(getContext(), minuteItem.pivotX);
				pivotY = ResourceUtils.toPixels(getContext(), minuteItem.pivotY);
			}
        	minuteView.setPivotX(pivotX);
        	minuteView.setPivotY(pivotY);
        	minuteView.setRotation(minute * 6);
        	
        	if(!timerStarted) {
	        	// Without a second hand the method returns here, so no timer is started and the
	        	// final invalidate is skipped.
	        	if(secondView == null) {
	        		return;
	        	}
	        	timerStarted = true;
	        	if(secondDrawable != null) {
	        		pivotX = secondView.getMeasuredWidth() / 2;
	        		pivotY = secondView.getMeasuredHeight() / 2;
				} else if(secondItem != null) {
					pivotX = ResourceUtils.toPixels(getContext(), secondItem.pivotX);
					pivotY = ResourceUtils.toPixels(getContext(), secondItem.pivotY);
				}	        		        	
	        	secondView.setPivotX(pivotX);
	        	secondView.setPivotY(pivotY);
	        	secondView.setRotation(second * 6);
	        	// The TimerTask runs on the Timer's own thread, so it only posts a message; the
	        	// first tick comes 1000 ms after scheduling, then one every 1000 ms.
	        	tickTask = new TimerTask() {
	    	        @Override
	    	        public void run() {
	    	        	tickHandler.sendEmptyMessage(1);   	            
	    	        }
	    	    };
	    	    tickTimer = new Timer();
	    	    tickTimer.schedule(tickTask, 1000, 1000);
        	}
        } else {      
        	if(hourDrawable != null) {
				pivotX = hourView.getMeasuredWidth() / 2;
				pivotY = hourView.getMeasuredHeight() / 2;
			} else if(hourItem != null) {
				pivotX = ResourceUtils.toPixels(getContext(), hourItem.pivotX);
				pivotY = ResourceUtils.toPixels(getContext(), hourItem.pivotY);
			}
        	// Each animation runs from 0 to the hand's angle and fillAfter leaves the hand drawn
        	// at that angle.
        	RotateAnimation hourAn = new RotateAnimation(0, hour * 30 + 0.5f * minute, pivotX, pivotY);
        	hourAn.setFillAfter(true);
        	hourView.startAnimation(hourAn);

        	if(minuteDrawable != null) {
				pivotX = minuteView.getMeasuredWidth() / 2;
				pivotY = minuteView.getMeasuredHeight() / 2;
			} else if(hourItem != null) {
				pivotX = ResourceUtils.toPixels(getContext(), minuteItem.pivotX);
				pivotY = ResourceUtils.toPixels(getContext(), minuteItem.pivotY);
			}
        	RotateAnimation minuteAn = new RotateAnimation(0, minute * 6, pivotX, pivotY);
        	minuteAn.setFillAfter(true);
        	minuteView.startAnimation(minuteAn);
        	
        	if(!timerStarted) {
	        	if(secondView == null) {
	        		return;
	        	}
	        	if(secondDrawable != null) {
	        		pivotX = secondView.getMeasuredWidth() / 2;
	        		pivotY = secondView.getMeasuredHeight() / 2;
				} else if(secondItem != null) {
					pivotX = ResourceUtils.toPixels(getContext(), secondItem.pivotX);
					pivotY = ResourceUtils.toPixels(getContext(), secondItem.pivotY);
				}	        		        	
	        	timerStarted = true;
	        	// Its end angle, second * 6, is where message 2 ticks begin animating from.
	        	RotateAnimation secondAn = new RotateAnimation(0, second * 6, pivotX, pivotY);
	        	secondAn.setFillAfter(true);
	        	secondView.startAnimation(secondAn);  
	        	tickTask = new TimerTask() {
	    	        @Override
	    	        public void run() {
	    	        	tickHandler.sendEmptyMessage(2);   	            
	    	        }
	    	    };
	    	    tickTimer = new Timer();
	    	    tickTimer.schedule(tickTask, 1000, 1000);
        	}
        }
        invalidate();
	}
    
    public final boolean getTickEnabled() {
    	return tickEnabled;
    }
    
    /**
     * Consumes every touch so none reaches views beneath the clock.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        return true;
    }
    
    @Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
    			MeasureSpec.getSize(heightMeasureSpec));
		// super.onMeasure measures the hand views, whose measured sizes rotateHands uses as frame
		// pivots.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(tickEnabled) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_TIME_CHANGED);
	        // ACTION_TIME_TICK arrives every minute and reaches only receivers registered in code,
	        // which is why registration happens here rather than in a manifest.
	        filter.addAction(Intent.ACTION_TIME_TICK);
	        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	        // The null check prevents a second registration when the view is attached again
	        // without an intervening detach.
	        if(timeReceiver == null) {
		        timeReceiver = new BroadcastReceiver() {
		            @Override
		            public void onReceive(final Context context, final Intent intent) {
		                rotateHands();
		            }
		        };
		        getContext().registerReceiver(timeReceiver, filter);
	        }
        }        
    }

    @Override
    protected final void onDetachedFromWindow() {
        if(timeReceiver != null) {
        	getContext().unregisterReceiver(timeReceiver);
        	timeReceiver = null;
        }
        super.onDetachedFromWindow();
        if(hourView != null) {
        	hourView.clearAnimation();
    	}
    	if(minuteView != null) {
    		minuteView.clearAnimation();  
    	}
    	if(secondView != null) {
    		secondView.clearAnimation();
    	} 
    	// Cancelling the task stops further tick messages, and cancelling the timer ends its thread.
    	if(tickTask != null) {
    		tickTask.cancel();
    		tickTask = null;
    		tickTimer.cancel();
    	}
    	// Only setupHands, called from the constructor, adds hands, so after detaching this view
    	// has none.
    	this.removeAllViews();
    }
}
