/*
 * Shows the current time with each digit drawn as a theme image. The constructor loads one
 * drawable per digit, named src plus "_0" to "_9". It then calls showTime, which sets the format
 * and calls refreshTime. This class overrides refreshTime to lay an ImageSpan over each digit
 * character.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.eltelin.lockmarket.config.ConfigParser.ImageItem;

/**
 * 文本图片控件：按format（空时为系统的时:分）显示当前时间，数字画成主题图片src_0…src_9，其他字符为文字
 */
public class ClockWidget extends LockerTextView {

	private final Drawable[] digits = new Drawable[10];

	public ClockWidget(Context context, ImageItem item, Resources res, String packName) {
		super(context, item, res, packName);
		for (int i = 0; i < digits.length; i++) {
			digits[i] = load(item.src + "_" + i);
			if (digits[i] != null) {
				// ImageSpan draws its drawable at the drawable's bounds, so each digit image gets
				// its intrinsic size here.
				digits[i].setBounds(0, 0, digits[i].getIntrinsicWidth(), digits[i].getIntrinsicHeight());
			}
		}
		showTime(item.format);
	}

	@Override
	protected void refreshTime() {
		super.refreshTime();
		SpannableString text = new SpannableString(getText());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The index c - '0' maps '7' to 7. A digit with no loaded image stays plain text, and
			// so does every non-digit character.
			if (c >= '0' && c <= '9' && digits[c - '0'] != null) {
				text.setSpan(new ImageSpan(digits[c - '0']), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(text);
	}
}
