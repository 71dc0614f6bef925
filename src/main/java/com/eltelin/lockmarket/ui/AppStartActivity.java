/*
 * Main screen of the lock package. After SecurityChecker passes, it enables the lock, records this
 * package as the lock package and shows an auto-advancing preview pager. Its buttons open
 * settings, apply the lock, or open or download the market app. Auto-paging is a self-rescheduling
 * message on pageHandler: onResume starts it and onPause cancels it. Downloads go through a
 * Downloader built in onResume with downloadHandler, whose cases drive toasts, the
 * DownloadNotification and, at the end, the installer. Each user action also logs an analytics
 * event tagged with the package name.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.LinePageIndicator;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.adapter.PreviewAdapter;
import com.eltelin.lockmarket.sidebar.DownloadNotification;
import com.eltelin.lockmarket.sidebar.Downloader;
import com.eltelin.lockmarket.sidebar.FilePaths;
import com.eltelin.lockmarket.startup.SdkInitializer;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.LockManager;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.SecurityChecker;
import com.eltelin.lockmarket.util.ServerAddress;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.unlock.aoteman.independent.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 目标锁屏包主入口Activity
 */
public class AppStartActivity extends Activity {

	private String packageName;
	private ViewPager viewPager;
	private ImageView settingIcon;
	private Button previewButton = null;
	private Button moreButton = null;
	private PreviewAdapter previewAdapter = null;
	private Toast toast = null;
	/**
	 * Non-null while a download notification is showing. The download thread reads it to refuse a
	 * second download, and releaseDownloadNotification resets it.
	 */
	DownloadNotification downloadNotification = null;
	Downloader downloadTask = null;
	/**
	 * Filled in onResume. Null means the market app is not installed, which makes the more button
	 * offer a download instead of a launch.
	 */
	PackageInfo lockMarketInfo = null;
	
	/**
	 * Each message moves the pager one page on and reschedules itself two seconds later while the
	 * new index is below the page count. With three pages starting at 0, it goes to 1, then 2,
	 * then asks for 3. Since 3 is not below 3, rescheduling stops.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					int totalCount = previewAdapter.getCount();
					int toItem = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(toItem, true);
					Logger.info("AppStartActivity", "toItem=" + toItem + " totalcount=" + totalCount);
					if(toItem < totalCount)
						sendEmptyMessageDelayed(1, 2 * 1000);
					break;
			}
		}
	};
	
	Handler downloadHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			
			Logger.debug("AppStartActivity", "----handleMessage----what:" + msg.what);
			switch (msg.what) {
				case 104:
					Logger.debug("AppStartActivity", "----DL_APK----begin");
					HashMap<String, String> beginMap = new HashMap<String, String>();
					beginMap.put("package", ResourceUtils.packageName);
					MobclickAgent.onEvent(AppStartActivity.this, "download_begin", beginMap);					
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.download_start);
					// The begin message carries a Downloader.Progress. The notification is created
					// only when absent, so a repeated begin reuses the existing one.
					Downloader.Progress progress = (Downloader.Progress) msg.obj;
					if(downloadNotification == null) {
						downloadNotification = new DownloadNotification(AppStartActivity.this, "lockmarket");
					}
					if(downloadNotification != null) {
						downloadNotification.begin(progress.progress);
					}
					
					break;
					
				case 105:
					Downloader.Progress update = (Downloader.Progress) msg.obj;
					Logger.debug("AppStartActivity", "----DL_APK----progress:" + update.progress);
					if(downloadNotification != null)
						downloadNotification.updateProgress(update.progress);
					break;
					
				case 106:
					Logger.debug("AppStartActivity", "----DL_APK----end");
					if(downloadNotification != null)
						downloadNotification.showInstalling();
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.install_start);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("package", ResourceUtils.packageName);
					MobclickAgent.onEvent(AppStartActivity.this, "download_end", map);	
					// Opens the downloaded file with the package-archive type so the system
					// installer handles it.
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					intent.setDataAndType(Uri.fromFile(new File(FilePaths.getLockmarketApkPath())),  
	                 "application/vnd.android.package-archive");  
					startActivity(intent);
					break;
				case 121:
					releaseDownloadNotification();
					break;
					
				// Each failure case shows its own toast and then releases the notification, which
				// allows a new download to start.
				case 102:
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.file_error);
					releaseDownloadNotification();
					break;
					
				case 108:
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.download_error);
					releaseDownloadNotification();
					break;
				
				case 107:
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.nospace_error);
					releaseDownloadNotification();
					break;
				
				case 103:
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.network_error);
					releaseDownloadNotification();
					break;
				
				case 120:
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.install_finish);
					break;
					
				case 122:
					releaseDownloadNotification();
					break;
				// Sent by the download thread when a notification already exists, that is, while a
				// download is still running.
				case 140:
					toast = FilePaths.showToast(toast, AppStartActivity.this, R.string.please_waiting);
					break;
			}
		}

		// Finishes the notification and nulls the field. That null is what lets the dialog's
		// thread start another download.
		private void releaseDownloadNotification() {
			if(downloadNotification != null) {
				downloadNotification.finish();
				downloadNotification = null;
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View view) {
			
			switch (view.getId()) {
				
				case R.id.setting_unlock:
					Intent intent = new Intent(AppStartActivity.this, UnlockSettingsActivity.class);
					AppStartActivity.this.startActivity(intent);
					break;
					
				case R.id.bt_preview:
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("package", ResourceUtils.packageName);
					MobclickAgent.onEvent(AppStartActivity.this, "apply_lockscreen", map);
					// Turns the lock on, then sends a broadcast whose action is this package name.
					// PhoneReceiver sends the same broadcast when it resumes the lock.
					LockConfig.setLockEnabled(AppStartActivity.this, true);
					Intent broadcast = new Intent();
					broadcast.setAction(AppStartActivity.this.getPackageName());
					AppStartActivity.this.sendBroadcast(broadcast);
					break;

				case R.id.bt_more:
					HashMap<String, String> moreMap = new HashMap<String, String>();
					moreMap.put("package", ResourceUtils.packageName);
					MobclickAgent.onEvent(AppStartActivity.this, "bt_more", moreMap);

					// The lock setting is switched off only after the market app's launch activity
					// has started. A null launch intent or an ActivityNotFoundException leaves the
					// setting unchanged.
					if(lockMarketInfo != null) {					
						Intent launchIntent = getPackageManager()  
						.getLaunchIntentForPackage("com.eltelin.lockmarket");
						if(launchIntent == null) break;
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						try {
							AppStartActivity.this.startActivity(launchIntent);	
							LockConfig.setLockEnabled(AppStartActivity.this, false);
						} catch (ActivityNotFoundException e) {
							
						}
					} else {
						showDownloadDialog(AppStartActivity.this);
					}
					
					break;
					
				default:
					break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceUtils.packageName = getPackageName();
		// The check runs before setContentView. On failure the activity finishes with no layout or
		// listeners set up, though ResourceUtils.packageName has already been assigned.
		if(!SecurityChecker.isValid(this)) {
			finish(); 
			return;
		}
		setContentView(R.layout.new_activity_main);

		if(TextUtils.isEmpty(packageName)) {
			packageName = getPackageName();
		}
		
		previewButton = (Button) findViewById(R.id.bt_preview);
		moreButton = (Button) findViewById(R.id.bt_more);
		settingIcon = (ImageView) findViewById(R.id.setting_unlock);
		
		settingIcon.setOnClickListener(clickListener);
		previewButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		
		
		final Resources res = this.getResources();
		
		viewPager = (ViewPager) findViewById(R.id.preview_viewpager);
		final LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.preview_indicator);
		// The load callback refreshes the indicator so it matches pages that finish loading after
		// setup.
		previewAdapter = new PreviewAdapter(this, new PreviewAdapter.PreviewLoadListener() {
			
			@Override
			public final void onLoaded() {
				indicator.notifyDataSetChanged();
			}
		}, res);
		viewPager.setAdapter(previewAdapter);
		indicator.setViewPager(viewPager);
		
		// Every launch that passes the check enables the lock and stores this package as the lock
		// package. PackageBroadcastReceiver falls back to this same package when the stored one is
		// uninstalled.
		LockConfig.setLockEnabled(this, true);
		LockManager.getInstance(this).setLockEnabled(true);
		ResourceUtils.saveLockPackage(this, ResourceUtils.packageName);
		
		//开机广播已启动守护服务时不再启动
		if(!VibrateUtils.bootCompleted) {			
			// The flag lives in a static field, so after the process restarts it reads false and
			// the service is started from here.
			startService(new Intent(this, LockerDaemonService.class));
		}
		
		// emptyHandler ignores every message, so nothing SdkInitializer sends back is acted on.
		SdkInitializer.init(this, emptyHandler);
	}
	
	private Handler emptyHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			
		}
	};

	@Override
    protected void onPause() {
    	super.onPause();
		MobclickAgent.onPause(this);
		// Cancels the auto-paging chain. onResume starts a fresh chain, so without this removal
		// each pause and resume would add another chain running alongside.
		pageHandler.removeMessages(1);
    }

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("sam", "------onResume------");
		try{    
		    // Reflection swaps the pager's private scroller for one with an accelerate-decelerate
		    // interpolator and its duration field set to 1500. Any failure shows a long toast and
		    // leaves the pager's own scroller in place.
		    Field field = viewPager.getClass().getDeclaredField("mScroller");
		    field.setAccessible(true);
		    Scroller scroller = new Scroller(this,
		    		new AccelerateDecelerateInterpolator());
		    Field mDuration = scroller.getClass().getDeclaredField("mDuration");
		    mDuration.setAccessible(true);
		    mDuration.set(scroller, 1500);
		    field.set(viewPager, scroller);
		}catch(Exception e){
			Toast.makeText(this, "something happened", Toast.LENGTH_LONG).show();
		}
		try {
			// Checked on every resume so the button label and the click branch follow installs or
			// removals made while the screen was away.
			lockMarketInfo = getPackageManager().getPackageInfo("com.eltelin.lockmarket", 0);
		} catch (PackageManager.NameNotFoundException e) {			
			lockMarketInfo = null;
		}
		if(lockMarketInfo != null) {
			moreButton.setText(R.string.open);
		} else {
			moreButton.setText(R.string.more_app);
		}
		// download service
		downloadTask = new Downloader(downloadHandler);
		
		pageHandler.sendEmptyMessageDelayed(1, 2 * 1000);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}

	/**
	 * 弹出下载确认对话框
	 */
	private void showDownloadDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_custom_dialog, null);
		builder.setView(dialogView);
		Button okButton = (Button) dialogView.findViewById(R.id.custom_dialog_ok);
		Button cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_cancel);
		// The dialog cannot be closed by back or by a touch outside, so only the two buttons
		// dismiss it.
		final AlertDialog dialog = builder.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("package", ResourceUtils.packageName);
				MobclickAgent.onEvent(AppStartActivity.this, "down_confirm", map);
				// The network check and the download start run off the main thread. Results reach
				// the UI only through downloadHandler messages. If a notification already exists,
				// the user is asked to wait instead of a second download being started.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("package", ResourceUtils.packageName);
						MobclickAgent.onEvent(AppStartActivity.this, "download_lockscreen", map);
						if(FilePaths.isNetworkAvailable(AppStartActivity.this)) {
							if(downloadNotification != null) {														
								downloadHandler.sendEmptyMessage(140);
							} else {														
								downloadTask.downloadApp(ServerAddress.resolve("http://apk.example:8000/APK/ChangeLocker.apk"));
							}
						} else {
							downloadHandler.sendEmptyMessage(103);
						}
					}
				}).start();	
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog and logs the event; nothing is downloaded.
				dialog.dismiss();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("package", ResourceUtils.packageName);
				MobclickAgent.onEvent(AppStartActivity.this, "down_cancle", map);
			}
		});
	}
}
