/*
 * Shows a name and a pair of numeric readings for one device address, and keeps the readings
 * current from broadcasts. The constructor inflates the layout, sizes the inner panel, fills the
 * labels from the entity, registers a receiver for the address's broadcast action and then sends a
 * refresh request over the shared socket connection. Registering before sending means a prompt
 * reply is not missed. Detaching unregisters the receiver and clears the field, and a later attach
 * registers a fresh one only when the field is null.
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
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;

/**
 * 可自定义收索反馈界面
 */
public class NumberFeedBackUi extends LinearLayout {

	private View v ;
	
	private TextView mNameOne, mNameTwo, mNumberOne, mNumberTwo, mName;
	
	private LinearLayout mLL;
	
	private SocketConnection mSc;
	
	/**
	 * Its address chooses both the broadcast action listened for and the address sent in the
	 * refresh request.
	 */
	private NumberFeedbackEntity numberFeedback;
	
	/**
	 * Null when no receiver is registered; the attach and detach callbacks test this to avoid
	 * registering twice or unregistering too often.
	 */
	private NumberFeedBackState mNumberFeed;
	
	private Context context;
	
	public NumberFeedBackUi(Context context, NumberFeedbackEntity numberFeedback) {
		super(context);
		this.context = context;
		this.numberFeedback = numberFeedback;
		// 获取网络连接
		mSc = SocketConnection.getInstance(context);
		
		v = LayoutInflater.from(context).inflate(R.layout.layout_number_feedback_ui, this, true);
		
		mNameOne = (TextView) v.findViewById(R.id.tv_name_number_one);
		mNameTwo = (TextView) v.findViewById(R.id.tv_name_number_two);
		mNumberOne = (TextView) v.findViewById(R.id.tv_number_one);
		mNumberTwo = (TextView) v.findViewById(R.id.tv_number_two);
		mName = (TextView) v.findViewById(R.id.tv_name);
		mLL = (LinearLayout) v.findViewById(R.id.ll_io);
		
		// With a custom size, the entity's height and width are used as layout pixels; otherwise
		// the panel is fixed at 100 high by 300 wide.
		if (numberFeedback.isSize()) {
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mLL.getLayoutParams(); //取控件mLL当前的布局参数
			linearParams.height = numberFeedback.getH();
			linearParams.width = numberFeedback.getW();
			mLL.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mLL
		}else{
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mLL.getLayoutParams(); //取控件mLL当前的布局参数
			linearParams.height = 100;// 默认高度
			linearParams.width = 300;// 默认宽度
			mLL.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mLL
		}
		
		mName.setText(numberFeedback.getName());
		mNameOne.setText(numberFeedback.getNumberOne());
		mNameTwo.setText(numberFeedback.getNumberTwo());
		
		/** 注册反馈状态接收器 */
		initFeedBackStateReceiver();
		// The request is the address wrapped in a fixed prefix and suffix.
		mSc.sendMessage("CDB8B4AB" + numberFeedback.getAddress() + "8686860F");

	}
	
	
	/** 初始化socket反馈接收器 */
	private void initFeedBackStateReceiver() {
		// The filter action is the fixed prefix plus the upper-cased address, so an address of
		// ab12 listens for com.laitesmarthome.AB12.
		mNumberFeed = new NumberFeedBackState();
		// 过滤条件
		IntentFilter intentFilter = new IntentFilter(
				"com.laitesmarthome." + numberFeedback.getAddress().toUpperCase());
		// 注册广播
		context.registerReceiver(mNumberFeed, intentFilter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already registered, so this only re-registers after a detach has cleared
		// the field.
		if (mNumberFeed == null) {
			initFeedBackStateReceiver();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This undoes the registration made in the constructor or on attach, so the receiver stops
		// updating a view that has left the window.
		if (mNumberFeed != null) {
			context.unregisterReceiver(mNumberFeed);
			mNumberFeed = null;
		}
	}
	
	private class NumberFeedBackState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The state must hold two 6-character groups, each a 4-digit hex count followed by a
			// 2-character flag; a missing or shorter state is ignored.
			String state= intent.getStringExtra("state");
			
			if (state != null && state.length() >= 12) {
				String numberState = state.substring(0, 4);
				String opState = state.substring(4, 6);
				String numberTwoState = state.substring(6,10);
				String opTwoState = state.substring(10,12);
				
				int numberOne;
				int numberTwo;
				// Both counts are parsed before any text is set, so a bad group leaves both
				// displays unchanged.
				try {
					numberOne = Integer.parseInt(numberState, 16);
					numberTwo = Integer.parseInt(numberTwoState, 16);
				} catch (NumberFormatException e) {
					return;
				}
				
				// Example: state 00FF01000A00 shows 255 in green and 10 in white; only the flag 01
				// turns a count green.
				mNumberOne.setText(numberOne + "");
				if (opState.equals("01")) {
					mNumberOne.setTextColor(Color.GREEN);
				}else{
					mNumberOne.setTextColor(Color.WHITE);
				}
				
				mNumberTwo.setText(numberTwo + "");
				if (opTwoState.equals("01")) {
					mNumberTwo.setTextColor(Color.GREEN);
				}else{
					mNumberTwo.setTextColor(Color.WHITE);
				}
			}
		}
	}
	
}
