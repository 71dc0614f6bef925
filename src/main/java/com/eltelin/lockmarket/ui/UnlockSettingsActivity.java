/*
 * Settings screen with two check boxes and a wallpaper index field. Each box is filled from
 * LockConfig before the listener is attached, so restoring the saved state triggers no write.
 * After that, one shared listener saves every change at once, telling the boxes apart by view id.
 * The wallpaper index is written only in onPause.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.LockManager;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.unlock.aoteman.independent.R;

/**
 * 锁屏设置：锁屏开关、自定义布局、壁纸序号（负数为随机），保存到代码读取它们的地方
 */
public class UnlockSettingsActivity extends Activity {

	private EditText wallpaperIndex;

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public final void onCheckedChanged(CompoundButton button, boolean checked) {
			// Any id other than settings_lock_enabled is treated as the custom-layout box. The
			// lock switch is also pushed into the LockManager singleton, whose in-memory flag is
			// what disableKeyguard and reenableKeyguard read.
			if(button.getId() == R.id.settings_lock_enabled) {
				LockConfig.setLockEnabled(UnlockSettingsActivity.this, checked);
				LockManager.getInstance(UnlockSettingsActivity.this).setLockEnabled(checked);
			} else {
				LockConfig.setUseCustomLayout(UnlockSettingsActivity.this, checked);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_settings);
		CheckBox lockEnabled = (CheckBox) findViewById(R.id.settings_lock_enabled);
		lockEnabled.setChecked(LockConfig.isLockEnabled(this));
		lockEnabled.setOnCheckedChangeListener(checkedListener);
		CheckBox customLayout = (CheckBox) findViewById(R.id.settings_custom_layout);
		customLayout.setChecked(LockConfig.useCustomLayout(this));
		customLayout.setOnCheckedChangeListener(checkedListener);
		wallpaperIndex = (EditText) findViewById(R.id.settings_wallpaper_index);
		wallpaperIndex.setText(ResourceUtils.getWallpaperIndex(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The text is trimmed before parsing. For example, " 3 " saves 3 and "-1" saves -1,
			// while "1.5" or an empty field fails parseInt.
			ResourceUtils.saveWallpaperIndex(this, Integer.parseInt(wallpaperIndex.getText().toString().trim()));
		} catch (NumberFormatException e) {
			// 不是整数时保留原来的序号
		}
	}
}
