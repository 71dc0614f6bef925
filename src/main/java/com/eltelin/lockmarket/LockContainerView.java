/*
 * Wraps one lock screen view in a full-size FrameLayout and stacks two overlays above it: a tip
 * bar pinned to the bottom and, when the theme asks for it, a side menu on the left edge. The
 * constructor reads the theme config from the hosting YLBaseLockActivity, so any other Context
 * gets no menu. Side menu buttons do not perform their actions themselves: each one closes the
 * menu and posts its message code to the handler passed in, which leaves the action to whoever
 * owns that handler. Callers use getTipBar and getLockView to show tips and to start or stop the
 * screen layer.
 */
package com.eltelin.lockmarket;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.sidemenu.SideMenu;
import com.eltelin.unlock.aoteman.independent.R;

/**
 * 锁屏容器：包裹锁屏界面，加上提示条和侧边菜单（主题的LockerInfo.sideMenu为true时）。
 * 侧边菜单的快捷项给锁屏界面的handler发送消息：201拨号、202短信、203相机、204浏览器（Bundle "url"）、206阅读器、100解锁
 */
public class LockContainerView extends FrameLayout {

	/** 快捷项：消息码和文字 */
	private static final int[][] SHORTCUTS = { { 201, R.string.sidemenu_dial }, { 202, R.string.sidemenu_sms },
			{ 203, R.string.sidemenu_camera }, { 204, R.string.sidemenu_browser }, { 206, R.string.sidemenu_reader },
			{ 100, R.string.sidemenu_unlock } };

	/**
	 * Every shortcut button's listener captures this handler, so it must not be null once any
	 * button can be clicked.
	 */
	private final Handler handler;
	private final LockView lockView;
	private final TipBar tipBar;

	public LockContainerView(Context context, View screen, Handler handler) {
		super(context);
		this.handler = handler;
		lockView = new LockView(context, screen);
		// The screen layer is added first, so it is drawn beneath the tip bar and the side menu
		// that are added after it.
		addView(lockView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tipBar = new TipBar(context);
		addView(tipBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// themeConfig is read only here in the constructor, so it must already be set on the
		// activity when this view is built, or no menu appears.
		ConfigParser config = context instanceof YLBaseLockActivity ? ((YLBaseLockActivity) context).themeConfig : null;
		// The menu is added only when the config exists with a LockerInfo whose sideMenu is true,
		// and the screen is a BaseScreen whose dragLayer has already been created; if any of these
		// fails, the container holds just the screen and the tip bar.
		if (config != null && config.getLockerInfo() != null && config.getLockerInfo().sideMenu
				&& screen instanceof BaseScreen && ((BaseScreen) screen).dragLayer != null) {
			SideMenu sideMenu = createSideMenu(context);
			addView(sideMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
			((BaseScreen) screen).dragLayer.setSideMenu(sideMenu);
		}
	}

	/**
	 * 侧边菜单：一列快捷按钮，点击后关闭菜单并发送对应的消息
	 */
	private SideMenu createSideMenu(Context context) {
		// The variable is final because every button's click listener captures it to toggle the
		// menu.
		final SideMenu menu = new SideMenu(context);
		// 0xCC000000 is black with alpha 0xCC (204 of 255), which is about 80% opaque.
		menu.setBackgroundColor(0xCC000000);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setGravity(Gravity.CENTER_VERTICAL);
		// One button is made for each SHORTCUTS row, in array order, so the unlock entry with code
		// 100 comes last in the column.
		for (final int[] shortcut : SHORTCUTS) {
			Button button = new Button(context);
			// shortcut[1] is a string resource id, so this call resolves to the setText(int)
			// overload.
			button.setText(shortcut[1]);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.toggle();
					// obtainMessage puts the shortcut's code into the message's what field. For
					// example, tapping the camera button sends what = 203.
					Message msg = handler.obtainMessage(shortcut[0]);
					// Only the browser entry (code 204) carries data. getData creates the
					// message's Bundle on demand, so putString works on this freshly obtained
					// message.
					if (shortcut[0] == 204) {
						msg.getData().putString("url", getResources().getString(R.string.sidemenu_url));
					}
					handler.sendMessage(msg);
				}
			});
			list.addView(button);
		}
		menu.addView(list, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return menu;
	}

	public final TipBar getTipBar() {
		return tipBar;
	}

	public final LockView getLockView() {
		return lockView;
	}

	/**
	 * 首次使用的提示条，先显示第一条，再显示第二条，3秒后隐藏
	 */
	public static final class TipBar extends TextView {
		/**
		 * A single Runnable instance is kept so that showFirstTip can cancel, through
		 * removeCallbacks, a hide that showSecondTip has already posted.
		 */
		private final Runnable hide = new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		};

		TipBar(Context context) {
			super(context);
			setBackgroundColor(0x99000000);
			setTextColor(Color.WHITE);
			setGravity(Gravity.CENTER);
			// Converts 12 dp to pixels. For example, at density 2.0 this gives 24 px; the int cast
			// truncates any fractional part.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			// The bar starts hidden and only appears after one of the show methods is called.
			setVisibility(View.GONE);
		}

		public void showFirstTip() {
			// Cancels any hide still pending from an earlier showSecondTip call; without this, the
			// first tip could disappear up to 3 seconds after it appears.
			removeCallbacks(hide);
			setText(R.string.tip_first);
			setVisibility(View.VISIBLE);
		}

		public void showSecondTip() {
			setText(R.string.tip_second);
			setVisibility(View.VISIBLE);
			// If showSecondTip is called twice, two hides are posted. Only a later showFirstTip
			// call removes them.
			postDelayed(hide, 3000);
		}
	}

	/**
	 * 放锁屏界面的层：start淡入显示，stop停止并隐藏
	 */
	public static final class LockView extends FrameLayout {
		LockView(Context context, View screen) {
			super(context);
			addView(screen, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		public void start() {
			setVisibility(View.VISIBLE);
			// The fade animates from fully transparent to fully opaque over 300 ms. It only runs
			// after the layer has been made visible.
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(300);
			startAnimation(fadeIn);
		}

		public void stop() {
			// Cancels a fade that is still running. INVISIBLE, unlike GONE, keeps the layer's
			// layout space in the container.
			clearAnimation();
			setVisibility(View.INVISIBLE);
		}
	}
}
