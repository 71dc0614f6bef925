package com.eltelin.lockmarket.callback;

/**
 * 进度通知接口
 *
 */
public interface ProgressListener {

	/**
	 * 进度更新时的通知
	 * @param progress 当前的百分比进度
	 */
	public void onProgress(int progress);
	
	/**
	 * 任务开始时的回调
	 */
	public void onStart();
	
	/**
	 * 任务完成时的回调
	 */
	public void onFinish();
}
