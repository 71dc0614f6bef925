/*
 * Builds one image layer of a weather animation from a BaseItem, loading its drawable, view
 * animation, scale type, background and alpha from the resources of the given package. All of this
 * is applied only when ResourceUtils.applyLayout succeeds, and isValid exposes the result so the
 * parent can drop invalid layers. Frame animations start in the constructor on Ice Cream Sandwich
 * and later, and on attach on older releases. The optional view animation restarts each time the
 * view is attached.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.FrameWidget;
import com.eltelin.lockmarket.util.ResourceUtils;

 /**
  * Image view for one BaseItem of a weather animation group. When applyLayout fails, valid is false
  * and nothing else is applied.
  */
 public final class WeatherImageView extends ImageView {

	private boolean  valid;
	private Drawable drawable;
	private Resources   resources;
	private BaseItem config;
	/**
	 * Public so WeatherView can restart it after hiding and re-showing this view.
	 */
	public Animation animation;
	private String      packageName;
	
	public WeatherImageView(Context context, BaseItem config, Resources res, String pkgName) {
		super(context);

		this.resources   = res;
		this.packageName = pkgName;
		this.config      = config;
		
		valid = ResourceUtils.applyLayout(this, config);
		if(valid){
			if(config.frames!=null && config.frames.size()>0){
				// Every frame with no state or the state "normal" is tried, so the last one that
				// loads becomes the image; frames in other states are ignored.
				for(FrameWidget frame : config.frames){
					if(TextUtils.isEmpty(frame.state) || "normal".equalsIgnoreCase(frame.state)){
						Drawable dr = ResourceUtils.loadDrawable(res,pkgName,frame.src);
						if(dr!=null){
							this.drawable = dr;
						}
					}
				}
			}
			if(this.drawable!=null){
				this.setImageDrawable(this.drawable);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && drawable instanceof AnimationDrawable){
					((AnimationDrawable) drawable).start();
				}
			}
			if(!TextUtils.isEmpty(config.anim)){
				animation = ResourceUtils.loadAnimation(context, res, pkgName, config.anim);
			}
			
			// A null or "matrix" scale type gives MATRIX; a name matched by none of the branches
			// leaves the current scale type unchanged.
			if(this.config.scaleType!=null && !"matrix".equalsIgnoreCase(this.config.scaleType)){
				if("fitXY".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.FIT_XY);
				}
				else if("fitStart".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.FIT_START);
				}
				else if("fitCenter".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.FIT_CENTER);
				}
				else if("fitEnd".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.FIT_END);
				}
				else if("Center".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.CENTER);
				}
				else if("centerCrop".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.CENTER_CROP);
				}
				else if("centerInside".equalsIgnoreCase(this.config.scaleType)){
					setScaleType(ScaleType.CENTER_INSIDE);
				}
			}
			else{
				//默认采用matrix的方式缩放
				setScaleType(ScaleType.MATRIX);
			}
			// 未指定纵坐标时，上边距置为0
			if(this.config.yPos == null){
				// This relies on applyLayout having set RelativeLayout.LayoutParams; any other type
				// makes the cast throw.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
				// A config without a y position is pinned to the top edge of the parent's layout.
				lp.topMargin = 0;
				setLayoutParams(lp);
			}
			
			if(this.config.background!=null){
				setBackgroundCompat(ResourceUtils.loadDrawable(resources, packageName, this.config.background));
			}
			
			if(this.config.alpha!=null){
				// The presence check is on alpha but the number comes from alphaValue, which must
				// parse as an int; ImageView's int setAlpha takes 0 to 255, and 0 also removes the
				// background.
				int alpha = Integer.parseInt(this.config.alphaValue);
				if(alpha==0){
					setBackgroundCompat(null);
				}
				this.setAlpha(alpha);
			}
		}
	}
	/**
	 * 判断是否有效
	 */
	public boolean isValid(){
		return valid;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Mirrors the constructor's version check, so below Ice Cream Sandwich the frame animation
		// is started here, on attach, instead of in the constructor.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && drawable instanceof AnimationDrawable){
			((AnimationDrawable) drawable).start();
		}
		if(animation!=null){
			// Clearing first makes the animation restart from its beginning on every attach.
			clearAnimation();
			startAnimation(animation);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@SuppressWarnings("deprecation")
	private void setBackgroundCompat(Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(d);
		} else {
			this.setBackgroundDrawable(d);
		}
	}
}
