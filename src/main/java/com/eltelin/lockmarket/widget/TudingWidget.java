/*
 * Shows a pin image that lights up while the view is selected: the pressed image is tied to
 * state_selected and the normal image is the fallback. Drag start plays the optional show
 * animation. Drag end clears the animation and deselects the pin.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ResourceUtils;

/**
 * 点亮图钉：平时显示普通态（tuding_normal），选中（被滑过）时显示点亮态（tuding_pressed），拖动结束时熄灭
 */
public class TudingWidget extends ImageView implements PageScrollCallback {

	private final Animation dragAnim;

	public TudingWidget(Context context, ConfigParser.TudingWidget item, Resources res, String packName) {
		super(context);
		ResourceUtils.applyLayout(this, item);
		StateListDrawable pin = new StateListDrawable();
		Drawable lit = ResourceUtils.loadDrawable(res, packName, item.tudingPressed);
		if (lit != null) {
			// The selected entry is added first because StateListDrawable uses the first matching
			// entry, and the empty state set added next matches every state.
			pin.addState(new int[] {android.R.attr.state_selected}, lit);
		}
		Drawable normal = ResourceUtils.loadDrawable(res, packName, item.tudingNormal);
		if (normal != null) {
			pin.addState(new int[0], normal);
		}
		setImageDrawable(pin);
		dragAnim = ResourceUtils.loadAnimation(context, res, packName, item.showAnim);
	}

	/** 开始拖动时播放show_anim */
	@Override
	public void onPageScrolled(ToggleListener button) {
		if (dragAnim != null) {
			startAnimation(dragAnim);
		}
	}

	/** 拖动结束：图钉熄灭 */
	@Override
	public void onPageReset() {
		clearAnimation();
		setSelected(false);
	}
}
