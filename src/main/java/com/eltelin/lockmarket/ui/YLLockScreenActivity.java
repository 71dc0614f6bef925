/*
 * Shows a full-screen lock view built from the current lock theme, and turns each unlock gesture
 * into an app launch plus an analytics event. onCreate asks createLockView for a screen chosen by
 * the theme's locker type. When locking is enabled it wraps that screen in a LockContainerView
 * that also receives the handler, and it finishes at once if no screen results. Gestures reach
 * onValueChanged either directly, since the activity hands itself to each screen it builds, or as
 * handler messages; a home-key broadcast counts as a plain unlock. onValueChanged starts the
 * chosen activity, logs the target and calls finishLock, and on early resumes the handler also
 * shows two hint tips 1.5 seconds apart.
 */
package com.eltelin.lockmarket.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.LockContainerView;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ActivityTimer;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.screen.BothWayDragScreen;
import com.eltelin.lockmarket.screen.BothWayFoldScreen;
import com.eltelin.lockmarket.screen.BothWayRainbowScreen;
import com.eltelin.lockmarket.screen.BothWayRY3Screen;
import com.eltelin.lockmarket.screen.BothWayS5Screen;
import com.eltelin.lockmarket.screen.BothWayScreen;
import com.eltelin.lockmarket.screen.BothWayScreen2;
import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.screen.CardDragScreen;
import com.eltelin.lockmarket.screen.LockScreenStyle100;
import com.eltelin.lockmarket.screen.LockScreenStyle101;
import com.eltelin.lockmarket.screen.LockScreenStyle107;
import com.eltelin.lockmarket.screen.LockScreenStyle108;
import com.eltelin.lockmarket.screen.LockScreenStyle109;
import com.eltelin.lockmarket.screen.LockScreenStyle1000;
import com.eltelin.lockmarket.screen.LockScreenStyle1001;
import com.eltelin.lockmarket.screen.LockScreenStyle1002;
import com.eltelin.lockmarket.screen.LockScreenStyle1100;
import com.eltelin.lockmarket.screen.LockScreenStyle1200;
import com.eltelin.lockmarket.screen.LockScreenStyle1400;
import com.eltelin.lockmarket.screen.LockScreenStyle300;
import com.eltelin.lockmarket.screen.LockScreenStyle303;
import com.eltelin.lockmarket.screen.LockScreenStyle400;
import com.eltelin.lockmarket.screen.LockScreenStyle600;
import com.eltelin.lockmarket.screen.LockScreenStyle800;
import com.eltelin.lockmarket.screen.OpenGLScreen;
import com.eltelin.lockmarket.screen.PowderBoxScreen;
import com.eltelin.lockmarket.screen.SagittariusScreen;
import com.eltelin.lockmarket.screen.SingleZipperScreen;
import com.eltelin.lockmarket.screen.TrackScreenLoader;
import com.eltelin.lockmarket.sidebar.FilePaths;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.unlock.aoteman.independent.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class YLLockScreenActivity extends YLBaseLockActivity implements ValueListener {
	private WindowManager windowManager = null;
	private View lockView = null;
	/**
	 * Static, so it counts hint runs for the whole process across activity instances; together
	 * with sessionResumeCount it limits the hint sequence in onResume.
	 */
	private static int totalResumeCount = 0;
	/**
	 * Loaded in onCreate from the count saved by ResourceUtils, and written back after the second
	 * tip shows, so it carries over between launches.
	 */
	private int sessionResumeCount = 0;
	/**
	 * Cleared after the first qualifying resume, so each activity instance runs the hint sequence
	 * at most once.
	 */
	private boolean pendingStart = true;
	/**
	 * Read once in onCreate; it decides whether the screen is wrapped, whether the drag layer's
	 * menu is enabled, and whether hints may run.
	 */
	private boolean lockEnabled = true;
	private final int baseIndex = 0;
	private final int nextIndex = 1;
	private HomeKeyBroadcastReceiver homeKeyReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceUtils.packageName = this.getPackageName();
		lockEnabled = LockConfig.isLockEnabled(this);
		// Both branches cast the screen to BaseScreen, so every class that createLockView can
		// build must extend it.
		if (lockEnabled) {
			View screen = createLockView();
			if (screen != null) {
				lockView = new LockContainerView(this, screen, handler);
				((BaseScreen) screen).dragLayer.setMenuEnabled(lockEnabled);
			}
		} else {
			lockView = createLockView();
			if (lockView != null) {
				((BaseScreen) lockView).dragLayer.setMenuEnabled(lockEnabled);
			}
		}
		// createLockView returns null only when LockerDaemonService holds no theme, so there is
		// nothing to show and the activity closes.
		if (lockView == null) {
			this.finish();
		} else {
			setContentView(lockView);
			sessionResumeCount = ResourceUtils.getHintShownCount(this);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		Logger.debug("YLLockScreenActivity", "wang---------------------------onUserLeaveHint--------");
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Hints start only if this instance has not run them yet, locking is enabled, the view is
		// a LockContainerView, and either counter is below 2. For example, a saved count of 2 in a
		// fresh process still passes, because the static total starts at 0 and 0 < 2.
		if (pendingStart
				&& lockEnabled
				&& (sessionResumeCount < 2 || totalResumeCount < 2)
				&& (lockView instanceof LockContainerView)) {
			sessionResumeCount++;
			totalResumeCount++;
			pendingStart = false;
			// Message 0 shows the first tip after 500 ms, and its handling then schedules message
			// 1.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("YLLockScreenActivity", "---onStop---");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver lives only while the window is attached; it is unregistered in
		// onDetachedFromWindow.
		homeKeyReceiver = new HomeKeyBroadcastReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, homeFilter);
	}

	@Override
	public void onDetachedFromWindow() {
		// Guarded because only a receiver created in onAttachedToWindow can be unregistered.
		if (homeKeyReceiver != null)
			unregisterReceiver(homeKeyReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes lockView only if a window manager reference is held; finishLock clears that
		// reference, so the removal cannot run twice.
		if (windowManager != null) {
			windowManager.removeView(lockView);
			windowManager = null;
		}
	}

	/**
	 * Builds the screen for the locker type of the theme held by LockerDaemonService, and also
	 * stores that theme in themeConfig. Each known type maps to exactly one screen class, and
	 * every class gets the same resources, package, options and this activity. Returns null only
	 * when no theme is loaded; otherwise sliderViews is taken from whichever screen was built.
	 */
	private View createLockView() {
		View screen = null;
		ConfigParser configTheme = themeConfig = LockerDaemonService.lockTheme;
		if (configTheme != null) {
			int infoType = configTheme.getLockerInfo().lockerType;
			Logger.debug("YLLockScreenActivity", "wang---------------------------infoType=" + infoType);
			switch (infoType) {
			case 100:
				screen = new LockScreenStyle100(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 101:
				screen = new LockScreenStyle101(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 102:
				screen = new TrackScreenLoader(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 104:
				screen = new SagittariusScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 105:
				screen = new PowderBoxScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 106:
				screen = new SingleZipperScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 107:
				screen = new LockScreenStyle107(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 108:
				screen = new LockScreenStyle108(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 109:
				screen = new LockScreenStyle109(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 110:
				screen = new BothWayRainbowScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 111:
				screen = new BothWayScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 200:
				screen = new BothWayDragScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 201:
				screen = new BothWayFoldScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 300:
				screen = new LockScreenStyle300(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 301:
				screen = new CardDragScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 303:
				screen = new LockScreenStyle303(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 400:
				screen = new LockScreenStyle400(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 500:
				screen = new AllRangeScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 501:
				screen = new BothWayRY3Screen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 502:
				screen = new BothWayS5Screen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 600:
				screen = new LockScreenStyle600(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 800:
				screen = new LockScreenStyle800(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 900:
				screen = new OpenGLScreen(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1000:
				screen = new LockScreenStyle1000(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1001:
				screen = new LockScreenStyle1001(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1002:
				screen = new LockScreenStyle1002(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1100:
				screen = new LockScreenStyle1100(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1200:
				screen = new LockScreenStyle1200(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1300:
				screen = new BothWayScreen2(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			case 1400:
				screen = new LockScreenStyle1400(this, configTheme, themeResource, themePackage, lockOptions, this);
				break;
			default:
				// unknown style: fall back to the app's own theme
				themePackage = ResourceUtils.packageName;
				// The fallback reloads resources from this app's own package and reparses them,
				// replacing themePackage, ResourceUtils.themeResources and themeConfig before
				// building an AllRangeScreen from the result.
				ResourceUtils.initPackage(this, themePackage);
				ResourceUtils.themeResources = ResourceUtils.loadThemeResources(getPackageManager(), themePackage);
				ConfigParser defaultConfig = themeConfig = ResourceUtils.parseTheme(ResourceUtils.themeResources, this);
				screen = new AllRangeScreen(this, defaultConfig, ResourceUtils.themeResources, themePackage, lockOptions, this);
				break;
			}
			sliderViews = ((BaseScreen) screen).getSliderViews();
		}
		return screen;
	}
	
	@Override
	public final void onValueChanged(int value) {  
		Intent intent = null;  
		HashMap<String, String> map = new HashMap<String, String>();  
		map.put("pkg", themePackage);  
		String url = null;  
		switch (value) {  
		case 0: // plain unlock
			map.put("goto", "normal");
			break;
		case 1: // call screen  
			intent = new Intent(Intent.ACTION_DIAL);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			map.put("goto", "call");  
			break;  
		case 2: // message screen  
			intent = new Intent(Intent.ACTION_MAIN);  
			intent.setType("vnd.android-dir/mms-sms");  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			map.put("goto", "sms");  
			break;  
		case 3: // browser screen  
			// Handler message 204 fills targetUrl from its url extra before calling this case;
			// with no URL, the stock browser component is addressed directly.
			url = LockerTargetView.targetUrl;  
			Logger.debug("YLLockScreenActivity", "samtest string = " + url);
			if(url != null) {  
				Uri uri = Uri.parse(url);  
				Logger.debug("YLLockScreenActivity", "samtest uri = " + uri);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else {  
				intent = new Intent();  
				intent.setComponent(new ComponentName(  
						"com.android.browser",  
						"com.android.browser.BrowserActivity"));  
			}  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			map.put("goto", "browser");  
			break;  
		case 4: // camera screen  
			intent = new Intent();  
			intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			map.put("goto", "camera");  
			break;  
		case 5: // MP3 screen  
			intent = new Intent();  
			intent.setAction(MediaStore.INTENT_ACTION_MUSIC_PLAYER);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			map.put("goto", "mp3");  
			break;  
		case 6: // contact screen  
			intent = new Intent(Intent.ACTION_PICK);  
			intent.setData(ContactsContract.Contacts.CONTENT_URI);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			map.put("goto", "contacts");  
			break;  
		case 7: // reader app, or offer to install it
			HashMap<String, String> readerClickMap = new HashMap<String, String>();
			readerClickMap.put("package", ResourceUtils.packageName);
	    	MobclickAgent.onEvent(this, "reader_click", readerClickMap);
			// Looks up package info to test for the reader; NameNotFoundException leaves info
			// null, which selects the install dialog.
			PackageInfo info=null;
			try {
				info = this.getPackageManager().getPackageInfo("com.eltelin.yunreader", 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (info!=null) {
				intent = this.getPackageManager().getLaunchIntentForPackage("com.eltelin.yunreader");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
						| Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				map.put("goto", "reader");  
				// This break ends the switch, and the else branch returns, so case 7 never falls
				// into default.
				break;
			} else {
				// The dialog is shown before its window is sized and given content. It cannot be
				// closed by back or by an outside touch, so only its two buttons dismiss it.
				final AlertDialog dialog = new AlertDialog.Builder(YLLockScreenActivity.this).create();  
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();  
				Window window = dialog.getWindow(); 
				WindowManager.LayoutParams params=window.getAttributes();
				// The width is 80% of the screen, for example 864 px on a 1080 px wide screen.
				params.width=(int) (ResourceUtils.getScreenWidth()*0.8);
				window.setAttributes(params);
				window.setContentView(R.layout.dialog_sidemenu_install_reader); 
				Button okButton = (Button) window.findViewById(R.id.dialog_sidemenu_install_btn_comfirm);
				Button cancelButton = (Button) window.findViewById(R.id.dialog_sidemenu_install_btn_cancel);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> readerConfirmMap = new HashMap<String, String>();
						readerConfirmMap.put("package", ResourceUtils.packageName);
						MobclickAgent.onEvent(YLLockScreenActivity.this, "reader_comfirm", readerConfirmMap);
						// Without mounted external storage the copy is skipped and a toast is
						// shown; otherwise the configuration directory is created if needed and
						// the bundled APK is copied there.
						if(!VibrateUtils.isSdCardMounted()){
							Toast.makeText(YLLockScreenActivity.this, R.string.sdcarderror, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else {
							File path = new File(FilePaths.configDir);
							if (!path.exists())
								path.mkdirs();
							int result = 0;
							String fileName = FilePaths.configDir + "reader.apk";
							File apkFile = new File(fileName);
							// The APK is copied from the assets every time, over any file already at
							// this path, so only the app's own reader goes to the installer.
							InputStream in = VibrateUtils.openAsset(YLLockScreenActivity.this, "reader.apk");
							result = VibrateUtils.copyToFile(in, apkFile);
							Logger.info("YLLockScreenActivity", "--------------------------result="+result);
							// A copyToFile result of 0 counts as success and hands the file to the
							// installer; any other result deletes the file and reports a lack of
							// space.
							if (result == 0) {
								VibrateUtils.installApk(YLLockScreenActivity.this, fileName);
								MobclickAgent.onEvent(YLLockScreenActivity.this, "clickInstallReader");
							}else {
								apkFile.delete();
								Toast.makeText(YLLockScreenActivity.this, R.string.nospace_error, Toast.LENGTH_SHORT).show();
							}
						}
						// Every path ends with the dialog closed, while the lock screen stays up
						// because onValueChanged has already returned.
						dialog.dismiss();
					}
				});
				
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> readerClickMap = new HashMap<String, String>();
						readerClickMap.put("package", ResourceUtils.packageName);
				    	MobclickAgent.onEvent(YLLockScreenActivity.this, "reader_cancel", readerClickMap);
						dialog.dismiss();
					}
				});
				// Returning here skips ActivityTimer.stop, the unlock event and finishLock, so the
				// lock screen remains under the dialog.
				return;
			}
		default:
			map.put("goto", "default");  
			break;  
		}  
		// The timer stops before the target starts; finishLock starts it again.
		ActivityTimer.stop();
		if (intent != null){
			Logger.info("YLLockScreenActivity", "xing------------------intent  1");
			// If no activity handles the intent, this app's own launch intent is started instead,
			// so the unlock still leads somewhere.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				startActivity(intent);
			}
		}else {
			Logger.info("YLLockScreenActivity", "xing------------------intent  2 else");
		}
		// Every path that reaches this point reports pkg as the theme package and goto as the
		// chosen target.
		MobclickAgent.onEvent(this, "unlock", map);  
		finishLock();  
	}
	
	/**
	 * Restarts ActivityTimer, detaches lockView when a window manager is held, drops both
	 * references and finishes. The handler checks lockView for null, so tips already scheduled do
	 * nothing after this.
	 */
	public final void finishLock() {
		ActivityTimer.start();
		if (windowManager != null && lockView != null)
			windowManager.removeView(lockView);
		lockView = null;
		windowManager = null;
		finish();
	}
	
	/**
	 * Runs as an inner class, so a home-key reason unlocks exactly like gesture code 0; a
	 * recent-apps reason is only logged and the lock stays.
	 */
	public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        private final String reasonKey = "reason";  
        private final String homeKeyValue = "homekey";  
        private final String recentAppsValue = "recentapps";  

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_CLOSE_SYSTEM_DIALOGS is registered; the reason extra may be absent,
			// which is why it is checked for null before being compared.
			if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(reasonKey);  
                if (reason != null) {  
                    if (reason.equals(homeKeyValue)) {
                    	onValueChanged(0);
                		Logger.info("YLLockScreenActivity", "wang--------------按下HOME键");
                    } else if (reason.equals(recentAppsValue)) {  
                		Logger.info("YLLockScreenActivity", "wang---------按下RECENT_APPS键");
                    }  
                }  
            }  
		}
	}

	/**
	 * Messages 0 and 1 drive the hint tips. Codes 100 to 206 come from gestures and are translated
	 * into onValueChanged codes: 203 becomes 4 (camera), and 204 stores the url extra before
	 * calling code 3 (browser). Any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				//出现提示条1
				if (lockView != null && handler != null) {
					((LockContainerView) lockView).getTipBar().showFirstTip();
					// Schedules the second tip 1.5 s after the first, as long as the lock is still
					// showing.
					handler.sendEmptyMessageDelayed(1, 1500);
				}
				break;
			case 1:
				//1.5秒后出现提示条2
				if (lockView != null) {
					((LockContainerView) lockView).getTipBar().showSecondTip();
					// The count is saved only once the second tip appears, so a lock dismissed
					// within the 1.5 s gap leaves the stored count unchanged.
					ResourceUtils.saveHintShownCount(YLLockScreenActivity.this, sessionResumeCount);
				}
				break;
			case 100:
				onValueChanged(0);
				break;
			case 201:
				onValueChanged(1);
				break;
			case 202:
				onValueChanged(2);
				break;
			case 203:
				onValueChanged(4);
				break;
			case 204:
				LockerTargetView.targetUrl = message.getData().getString("url");
				onValueChanged(3);
				break;
			case 206:
				onValueChanged(7);
				break;
			}
		}
	};
}
