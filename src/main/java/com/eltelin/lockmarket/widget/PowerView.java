package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.ArrayList;

/**
 * 电池容器
 */
public final class PowerView extends RelativeLayout {

	private ConfigParser.StateGroup config;
	private ArrayList<LockerImageView> icons = new ArrayList<LockerImageView>();
	private ArrayList<LockerTextView> bars = new ArrayList<LockerTextView>();
	private boolean valid;

	public PowerView(Context context, ConfigParser.StateGroup config, Resources resources, String path,
			BaseDragLayer baseDragLayer) {
		super(context);

		this.config = config;

		// Children are built only when the layout applies. An invalid view stays empty and hidden.
		this.valid = ResourceUtils.applyLayout(this, this.config);
		if (valid) {
			if (this.config.tag != null) {
				this.setTag(this.config.tag);
			}

			if (config.elements != null) {
				for (ConfigParser.TextWidget tw : config.elements) {
					LockerTextView ltv = new LockerTextView(context, tw, resources,
							path);
					addView(ltv);

					bars.add(ltv);
					baseDragLayer.addDragCallback(ltv);
				}
			}

			if (config.children != null) {
				for (ConfigParser.BaseItem bi : config.children) {
					LockerImageView liv = new LockerImageView(context, bi, resources,
							path);
					addView(liv);

					icons.add(liv);
					baseDragLayer.addDragCallback(liv);
				}
			}
		}

		// Starts hidden. Only refresh with a matching state shows it.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 根据电池状态刷新显示
	 * @param state 电池状态
	 * @param value 当前电量值
	 * @param max 当前最大电量值
	 */
	public final void refresh(String state, int value, int max) {
		Logger.debug("PowerView", "lumo---------refresh----" + state
				+ " currentLevel=" + value + " b "+config.state );
		// The state match ignores case. A null config state or null argument always hides the
		// view.
		if (config.state != null && state != null
				&& state.equalsIgnoreCase(config.state)) {

			Logger.debug("PowerView", "lumo---------refresh----1" );
			// 显示充电状态
			setVisibility(View.VISIBLE);

			for (LockerImageView liv : icons) {
				liv.setVisible(true);
			}

			for (LockerTextView ltv : bars) {
				// Bars receive value and max only while the state matches. Otherwise they are
				// hidden.
				ltv.update(value, max);
			}

		} else {
			
			Logger.debug("PowerView", "lumo---------refresh----2" );
			// 关闭充电状态显示，相关图片和进度栏一并隐藏
			setVisibility(View.INVISIBLE);

			for (LockerImageView liv : icons) {
				liv.setVisible(false);
			}

			for (LockerTextView ltv : bars) {
				ltv.setVisible(false);
			}
		}
	}

	public final boolean isValid() {
		return this.valid;
	}
}
