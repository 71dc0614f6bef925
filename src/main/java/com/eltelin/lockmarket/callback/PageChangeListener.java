package com.eltelin.lockmarket.callback;

/**
 * 当锁屏ViewPager其中某一项被选中时的回调接口
 */
public interface PageChangeListener {
	/**
	 * 当前某一页被选中时回调
	 * @param button 开关控件
	 * @param page 页码索引
	 * @param rawPage 原始页码索引
	 */
	void onPageSelected(ToggleListener button, int page, int rawPage);
	
	/**
	 * 锁屏页面被切换回调指令
	 */
	public interface PageScrollCallback {
		void onPageScrolled(ToggleListener button);
		
		/**
		 * 通知各个page，滑动完毕
		 */
		void onPageReset();
	}
}
