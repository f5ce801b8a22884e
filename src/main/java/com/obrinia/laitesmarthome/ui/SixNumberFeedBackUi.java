/*
 * Shows one numeric reading, cut from the slot of a shared state string that the entity's number
 * selects, in a LedTextView sized from the entity. Each constructor registers a receiver for the
 * broadcast action of the entity's upper-cased address before any refresh request goes out over
 * the shared socket connection. The second constructor can skip that request. upDate rebinds the
 * view to a new entity by swapping the receiver before requesting again. Attach and detach use a
 * null field to mean that no receiver is registered.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;

/**
 * Led 数字反馈界面，按序号截取每段6位的状态数据
 */
public class SixNumberFeedBackUi extends LinearLayout {

	private View v;

	private LedTextView mTVNumber;

	private SixNumberFeedbackEntity numberFeedback;

	private SocketConnection mSc;

	private NumberFeedBackState mNumberFeed;

	private Context context;

	public SixNumberFeedBackUi(Context context, SixNumberFeedbackEntity numberFeedback) {
		super(context);
		this.context = context;
		this.numberFeedback = numberFeedback;
		// 获取网络连接
		mSc = SocketConnection.getInstance(context);

		v = LayoutInflater.from(context).inflate(R.layout.layout_six_number_feedback_ui, this, true);

		mTVNumber = (LedTextView) findViewById(R.id.tv_number);
		
		mTVNumber.setTextSize(numberFeedback.getSize());
		/** 注册反馈状态接收器 */
		initFeedBackStateReceiver();
		mSc.sendMessage("CDB8B4AB" + numberFeedback.getAddress() + "8686860F");

	}
	
	/**
	 * Same setup as the first constructor, but the refresh request is sent only when isRefrsh is
	 * true; otherwise the view waits for a broadcast for the address.
	 */
	public SixNumberFeedBackUi(Context context,SixNumberFeedbackEntity numberFeedback,boolean isRefrsh) {
		super(context);
		this.context = context;
		this.numberFeedback = numberFeedback;
		// 获取网络连接
		mSc = SocketConnection.getInstance(context);

		v = LayoutInflater.from(context).inflate(R.layout.layout_six_number_feedback_ui, this, true);

		mTVNumber = (LedTextView) findViewById(R.id.tv_number);
		
		mTVNumber.setTextSize(numberFeedback.getSize());
		/** 注册反馈状态接收器 */
		initFeedBackStateReceiver();
		
		if (isRefrsh) {
			mSc.sendMessage("CDB8B4AB" + numberFeedback.getAddress() + "8686860F");
		}

	}
	
	/**
	 * The old receiver must be unregistered here, because initFeedBackStateReceiver overwrites
	 * mNumberFeed and the old one could no longer be reached.
	 */
	public void upDate(SixNumberFeedbackEntity numberFeedback){
		this.numberFeedback = numberFeedback;
		// 先注销旧的接收器，避免旧地址的数据继续刷新显示
		if (mNumberFeed != null) {
			context.unregisterReceiver(mNumberFeed);
		}
		initFeedBackStateReceiver();
		mSc.sendMessage("CDB8B4AB" + numberFeedback.getAddress() + "8686860F");
	}

	/** 初始化socket反馈接收器 */
	private void initFeedBackStateReceiver() {
		mNumberFeed = new NumberFeedBackState();
		// 过滤条件
		IntentFilter intentFilter = new IntentFilter("com.laitesmarthome."
				+ numberFeedback.getAddress().toUpperCase());
		// 注册广播
		context.registerReceiver(mNumberFeed, intentFilter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only re-registers after a detach, since both constructors already registered.
		if (mNumberFeed == null) {
			initFeedBackStateReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mNumberFeed != null) {
			context.unregisterReceiver(mNumberFeed);
			// The field is cleared so a second detach does not call unregisterReceiver on a
			// receiver that is no longer registered, which would throw, and the next attach
			// registers anew.
			mNumberFeed = null;
		}
	}

	private class NumberFeedBackState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String state = intent.getStringExtra("state");
			
			// The number is read on each broadcast, so a change made by upDate applies at once.
			// Number 2 gives index 12, which needs a state of at least 18 characters and reads
			// characters 12 to 17. A negative number fails the check and the broadcast is ignored.
			int index = numberFeedback.getNumber()* 6;

			if (state != null && index >= 0 && state.length() >= index + 6) {
				String porotocol = state.substring(index, index + 6);
				String numberState = porotocol.substring(0, 4);
				String opState = porotocol.substring(4, 6);

				int number;
				try {
					number = Integer.parseInt(numberState, 16);
				} catch (NumberFormatException e) {
					return;
				}

				// Example: slot 01F401 shows 500 in green; any flag other than 01 shows white.
				mTVNumber.setText(number + "");
				if (opState.equals("01")) {
					mTVNumber.setTextColor(Color.GREEN);
				} else {
					mTVNumber.setTextColor(Color.WHITE);
				}
			}
		}
	}

}
