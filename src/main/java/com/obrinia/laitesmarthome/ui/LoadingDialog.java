/*
 * Builds a dialog in code with a spinner beside a line of text, and callers change the message
 * through setText.
 */
package com.obrinia.laitesmarthome.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：转圈加提示文字，界面在代码里搭建
 */
public class LoadingDialog extends Dialog {

	private TextView mTVText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels, e.g. 32 px at density 2.0, and uses it for both the outer and
		// the gap padding.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		mTVText = new TextView(context);
		mTVText.setPadding(padding, 0, 0, 0);
		layout.addView(mTVText);
		setContentView(layout);
		// Back and outside touches cannot close it, so the caller must dismiss it.
		setCancelable(false);
	}

	public void setText(String text) {
		mTVText.setText(text);
	}
}
