package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.eltelin.lockmarket.arcmenu.SatelliteMenu;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockWidget2;
import com.eltelin.lockmarket.widget.HintWidget;
import com.eltelin.lockmarket.widget.ImageWidget;
import com.eltelin.lockmarket.widget.RotateWidget;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import com.eltelin.lockmarket.callback.CloseListener;

import java.util.ArrayList;

/**
 * 基类界面
 */
public class BaseScreen extends FrameLayout {

	public Context context = null;

	public ClockWidget2 textWidget = null;

	public ImageWidget imageWidget = null;

	public RotateWidget clockWidget = null;

	public HintWidget hintWidget = null;

	public ClockView panelWidget = null;

	public SatelliteMenu arcMenu = null;// 扇形展开的Menu

	public ValueListener unlockListener = null;

	public BaseDragLayer dragLayer = null;

	public ArrayList<PowerView> sliderViews = new ArrayList<PowerView>();

	public ArrayList<CloseListener> widgetList = null;

	public BaseScreen(final Context context,
			final ArrayList<CloseListener> widgetLis,
			final ValueListener unlockListener) {
		super(context);
		this.context = context;
		this.unlockListener = unlockListener;
		this.widgetList = widgetLis;
	}

	/**
	 * 加载配置中的元素，失败时返回负值
	 */
	protected int loadWidgets(final ConfigParser config,
			final Resources mRes, final String mPkgName) {
		return 0;
	}

	public final ArrayList<PowerView> getSliderViews() {
		return sliderViews;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (dragLayer != null)
			addView(dragLayer);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		this.removeAllViews();

		context = null;
	}
}
