/*
 * Adds nothing to TextView; it has only the two-argument constructor that layout inflation calls.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数码管数字显示，布局中以完整类名使用
 */
public class LedTextView extends TextView {

	public LedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
