/*
 * Lock-screen weather panel. The constructor only lays out the container and loads its background
 * and its text and icon animations; the child views are created later, on message 1 to the public
 * handler. Attaching the view starts WeatherService when the stored data is incomplete or stale.
 * Message 1 reduces the condition text to one character and uses it to pick an icon from
 * moveItem.extras and an animation group from animGroups, falling back to the cloudy string, then
 * adds labels for city, temperatures and condition. Once the layers exist, message 1 only re-shows
 * them, and message 2 stops and hides them.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.ParticleWidget;
import com.eltelin.lockmarket.config.ConfigParser.TextAnimWidget;
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.LockerTextView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.unlock.aoteman.independent.R;

import java.util.ArrayList;

/**
 * 天气View
 */
public final class WeatherView extends RelativeLayout {

	/**
	 * Result of ResourceUtils.applyLayout. When false, no background or animations are loaded, and
	 * isReady() reports it.
	 */
	private boolean ready = false;
	private TextAnimWidget config;
	private Context context;
	private Resources resources;
	private String packageName;
	private LockerTextView cityView; // 城市
	private LockerTextView tempView; // 温度
	private LockerTextView currentTempView; // 当前温度
	private LockerTextView conditionView; // 描述
	private MsgImageView iconView; // 描述图片

	private MsgImageView weatherIcon = null; // 天气大图标

	/**
	 * Holds only the layers that loaded; onDetachedFromWindow empties it, which makes the next
	 * message 1 rebuild all children.
	 */
	private ArrayList<View> animViews = new ArrayList<View>();
	/**
	 * Loaded once from moveItem.move and shared by every weather icon that message 1 creates.
	 */
	private Animation iconAnimation = null;
	/**
	 * One Animation instance, loaded from textAnim and started on each label and on the condition
	 * image.
	 */
	private Animation textAnimation; 

	public WeatherView(Context context, TextAnimWidget config, Resources res,
			String pkgName) {
		super(context);

		// Used only to log how long construction took.
		long start = System.currentTimeMillis();
		this.config = config;
		this.context = context;
		this.resources = res;
		this.packageName = pkgName;

		ready = ResourceUtils.applyLayout(this, this.config);
		if (ready) {

			if (this.config.background != null) {
				setBackgroundDrawable(ResourceUtils.loadDrawable(res, pkgName,
						this.config.background));
				setAlpha(100);
			}

			if (!TextUtils.isEmpty(config.textAnim)) {
				textAnimation = ResourceUtils.loadAnimation(context, res,
						pkgName, config.textAnim);
			}
			if (this.config.moveItem != null && iconAnimation == null) {
				if (!TextUtils.isEmpty(this.config.moveItem.move)) {
					iconAnimation = ResourceUtils.loadAnimation(context, res,
							pkgName, this.config.moveItem.move);
				}
			}
		}
		Logger.log("alvis",
				"LockerWeatherView:" + (System.currentTimeMillis() - start));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.log("mao", "--------onAttachedToWindow-------");
		// The order matters: isDataReady reloads WeatherData, so isExpired then reads a fresh
		// updateTime; when data is incomplete, isExpired is not called.
		if (!WeatherData.isDataReady(context)
				|| WeatherData.isExpired(context)) {
			Logger.log("mao", "-----onAttachedToWindow---startWeatherService-------");
			try {
				Intent intent = new Intent(context, WeatherService.class);
				context.startService(intent);
			} catch (Exception e) {
				Logger.log("mao", "e:" + e.getMessage());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (animViews != null && animViews.size() > 0) {
			// Walking backwards lets each index be removed without shifting those still to visit;
			// the views remain children, only their animations and list entries go.
			for (int i = animViews.size() - 1; i >= 0; i--) {
				animViews.get(i).clearAnimation();
				animViews.remove(i);
			}
		}
	}

	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this view; codes other than 1 and 2 are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Logger.log("mao", "-------GET_WEATHER_RESULT-------");
				// Nothing is drawn until city, temp, code and condition are all present.
				if(WeatherData.isDataReady(context)){
					// 动效或天气图标未创建时，换掉已有的视图，重新加载出视图并开启动画
					if (animViews == null || animViews.size() <= 0
							|| weatherIcon == null) {
							Logger.log("mao", "-------setView-------");
							// Removing all children first, labels included, keeps a rebuild from
							// duplicating them.
							removeAllViews();
							animViews.clear();
							// 读取数据库取出城市,天气,气温,描述，空气污染,更新时间
							WeatherData.loadData(context);
							String realCondition = "晴";
							String cond = WeatherData.condition;
							String[] delimiters = {"转","到"};
							// Example: "小到中雨转晴" splits at 转 to "小到中雨", then at 到 to "中雨", leaving
							// "雨" as the key; the 到 split runs only after a 转 split.
							if(cond.contains(delimiters[0])){
								cond = cond.split(delimiters[0])[0];
								if(cond.contains(delimiters[1])){
									cond = cond.split(delimiters[1])[1];
								}
							}
							//取字符串最后一个字符
							realCondition = String.valueOf(cond.charAt(cond.length()-1));
							Drawable iconDrawable = null;
							if(config.moveItem == null){
								// 没有图标项时不显示天气图标
							}else if(config.moveItem.extras.containsKey(realCondition)){
								iconDrawable = ResourceUtils.loadDrawable(resources, packageName, config.moveItem.extras.get(realCondition));
							}else{
								// A condition without its own entry uses the drawable stored under
								// the key from R.string.cloudy.
								iconDrawable = ResourceUtils.loadDrawable(resources, packageName, config.moveItem.extras.get(context.getString(R.string.cloudy)));
							}
							if (iconDrawable != null) {

								// The icon view is made only when a drawable was found; otherwise
								// weatherIcon stays null and every later message 1 rebuilds again.
								weatherIcon = new MsgImageView(context,
										config.moveItem, resources, packageName);
								if (weatherIcon != null) {
									addView(weatherIcon);
									weatherIcon.setImageDrawable(iconDrawable);
									weatherIcon.clearAnimation();
									if (iconAnimation != null) {
										weatherIcon
												.startAnimation(iconAnimation);
									}

								}
							}

							if (config.animGroups != null 
									&& config.animGroups.size()>0) {
								//动效group
								String animRealName = realCondition; 
								// Same fallback as the icon: a condition with no group of its own
								// uses the cloudy group.
								if(!config.animGroups.containsKey(animRealName)){
									animRealName = context.getString(R.string.cloudy);
								}
								Logger.log("alvis", "-------startWeatherAnim------");
								ArrayList<Widget> anim = config.animGroups.get(animRealName);
								if (anim != null && anim.size() > 0) {
									for (Widget widget : anim) {
										// Widgets are dispatched by simple class name, ignoring
										// case; only BaseItem and ParticleWidget are drawn, and
										// other types are skipped.
										String classBasename = widget
												.getClass().getSimpleName();
										if (BaseItem.class.getSimpleName()
												.equalsIgnoreCase(classBasename)) {
											WeatherImageView iv = new WeatherImageView(
													context, (BaseItem) widget,
													resources, packageName);
											// Failed layers are neither added nor tracked, so
											// messages 1 and 2 never show or hide them.
											if (iv != null && iv.isValid()) {
												animViews.add(iv);
												addView(iv);
											}
										} else if (ParticleWidget.class
												.getSimpleName()
												.equalsIgnoreCase(classBasename)) {
											DragChildView iv = new DragChildView(
													context,
													(ParticleWidget) widget,
													resources, packageName);
											if (iv != null && iv.isLoaded()) {
												animViews.add(iv);
												addView(iv);
											}
										}
									}
								}
							}
							// Each label is added only when both its value and its config item
							// exist: city uses plainTextItem, temp textLabelItem, current
							// temperature labelItem, condition buttonItem.
							if (!TextUtils.isEmpty(WeatherData.city)
									&& config.plainTextItem != null) {
								cityView = new LockerTextView(context,
										config.plainTextItem, resources,
										packageName);
								if (cityView != null) {
									addView(cityView);
									cityView.setText(WeatherData.city);
									cityView.clearAnimation();
									if (textAnimation != null) {
										cityView.startAnimation(textAnimation);
									}
								}
							}
							if (!TextUtils.isEmpty(WeatherData.temp)
									&& config.textLabelItem != null) {
								tempView = new LockerTextView(context,
										config.textLabelItem, resources,
										packageName);
								if (tempView != null) {
									addView(tempView);
									tempView.setText(WeatherData.temp);
									if (textAnimation != null) {
										tempView.startAnimation(textAnimation);
									}
								}
							}
							
							if(!TextUtils.isEmpty(WeatherData.currentTemp)
									&& config.labelItem != null){
								currentTempView = new LockerTextView(context, 
										config.labelItem, resources, packageName);
								if(currentTempView != null){
									addView(currentTempView);
									// A value equal to current_temp_exception is shown as a single
									// space instead of the stored text.
									if(WeatherData.currentTemp.equals(context.getString(R.string.current_temp_exception))){
										currentTempView.setText(" ");
									}else{
										currentTempView.setText(WeatherData.currentTemp);
									}
									if (textAnimation != null) {
										currentTempView.startAnimation(textAnimation);
									}
								}
							}
							
							
							if (!TextUtils.isEmpty(WeatherData.condition)
									&& config.buttonItem != null) {
								conditionView = new LockerTextView(context,
										config.buttonItem, resources,
										packageName);
								if (conditionView != null) {
									addView(conditionView);
									conditionView
											.setText(WeatherData.condition);
									if (textAnimation != null) {
										conditionView
												.startAnimation(textAnimation);
									}
								}
							}
							if (!TextUtils.isEmpty(WeatherData.condition)
									&& config.emptyItem != null) {
								// Only added and animated here; this method sets no image on it.
								iconView = new MsgImageView(context,
										config.emptyItem, resources,
										packageName);
								if (iconView != null) {
									addView(iconView);
									if (textAnimation != null) {
										iconView.startAnimation(textAnimation);
									}
								}
						}
					} else {
						// 已创建，重新显示并开启动画
						if (animViews != null && animViews.size() > 0) {
							for (View iv : animViews) {
								if (iv != null && iv instanceof WeatherImageView) {
									if (iv.getVisibility() == View.INVISIBLE) {
										iv.setVisibility(View.VISIBLE);
									}
									if (((WeatherImageView) iv).animation != null) {
										iv.startAnimation(((WeatherImageView) iv).animation);
									}
								} else if (iv != null
										&& iv instanceof DragChildView) {
									// DragChildView layers are only made visible; no animation is
									// restarted for them.
									iv.setVisibility(View.VISIBLE);
								}
							}
						}
						if(weatherIcon!=null){
							if(weatherIcon.getVisibility()==View.INVISIBLE){
								weatherIcon.setVisibility(View.VISIBLE);
							}
							if (iconAnimation != null) {
								weatherIcon.startAnimation(iconAnimation);
							}
						}
					}

				}
				break;
			case 2:
				// Stops and hides what message 1 shows but keeps the views, so a later message 1
				// can re-show them without a rebuild.
				if((animViews!=null && animViews.size()>0) || weatherIcon !=null){
					if (animViews != null && animViews.size() > 0) {
						for (View iv : animViews) {
							if (iv != null && iv instanceof WeatherImageView) {
									iv.clearAnimation();
									if (iv.getVisibility() == View.VISIBLE) {
										iv.setVisibility(View.INVISIBLE);
									}
							} else if (iv != null
									&& iv instanceof DragChildView) {
								iv.setVisibility(View.INVISIBLE);
							}
						}
					}
					if(weatherIcon!=null){
					 	weatherIcon.clearAnimation();
					 	if(weatherIcon.getVisibility()==View.VISIBLE){
					 		weatherIcon.setVisibility(View.INVISIBLE);
					 	}
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
