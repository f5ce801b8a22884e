/*
 * Walks a host's stored timing entries one at a time, sending a request built from each entry's
 * road code over the socket and writing the host's reply back to the database. SyncTimingReceiver
 * takes each reply, checks that it matches the current entry, stores its fields, advances index
 * and sends the next request. A background thread resends the current request whenever index has
 * not moved for a second. After three sends with no full-length reply, the next synchronousHost
 * call skips that entry. The run ends when index reaches 128 or the activity is destroyed; both
 * paths send "44000001" and clear isSyncState.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.TimingEntity;
import com.obrinia.laitesmarthome.socket.SocketService;
import com.obrinia.laitesmarthome.util.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@ContentView(R.layout.activity_async_host)
public class AsyncTimingActivity extends BaseActivity {
	/**
	 * Position in mTimingList of the entry being requested; it also drives the progress bar and
	 * the 128 end limit.
	 */
	private int index = 0;
	/**
	 * Number of sends of the current entry since the last full-length reply; reset by the receiver
	 * and when an entry is skipped.
	 */
	private int number = 0;
	/**
	 * Shared with the watchdog thread and visible to other classes; true from onCreate until the
	 * run ends or the activity is destroyed, and the watchdog loop exits once it is false.
	 */
	public static boolean isSyncState = false;
	private List<TimingEntity> mTimingList;
	private SmartHomeDao dao;
	private SyncTimingReceiver mTimingReceiver;
	@ViewInject(R.id.pb)
	private ProgressBar mPB;
	@ViewInject(R.id.tv_num)
	private TextView mTVNum;
	private PowerManager.WakeLock  wakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = SmartHomeDao.getInstantiation(this);
		isSyncState = true;
		mTimingReceiver = new SyncTimingReceiver();
		IntentFilter syncHostDataFilter = new IntentFilter(
				"com.laitesmarthome.asyncTiming");
		// Registered before the first request is sent, so an immediate reply is caught;
		// unregistered in onDestroy.
		registerReceiver(mTimingReceiver, syncHostDataFilter);

		this.mTimingList = this.dao
				.findHostTimingList(this.mLConfig.getmHost().getId());
		// The bar and the end test both use a fixed 128, not the list size.
		mPB.setMax(128);
		mPB.setProgress(index);
		mTVNum.setText(index+"/"+mTimingList.size());
		index = 0;
		// Sent before the first entry request; "44000001" is sent when the run ends or the
		// activity is destroyed.
		this.mSC.sendMessage("44000000");
		
		
		// The first request goes out directly, and the watchdog handles resends after that.
		synchronousHost();
		syncNumber();
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Created here but acquired only in onResume and released in onPause, so the dimmed screen
		// is kept on only while this screen is in front.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟接口
		MobclickAgent.onResume(this);
		// 唤醒屏幕
		wakeLock.acquire();

	}

	@Override
	public void onPause() {
		super.onPause();
		// 释放唤醒锁
		wakeLock.release();
		MobclickAgent.onPause(this);
	}

	/**
	 * 同步监听
	 */
	private void syncNumber() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isSyncState) {
					// Takes a snapshot of index, sleeps a second and compares; if index is 5
					// before and after, entry 5 is requested again, and each resend raises number
					// until the entry is skipped.
					int num = index;
					try {
						Thread.sleep(1000);
						if (num==index&&index<128) {
							// On the main thread, so it does not run alongside the reply handling, and not
							// once the sync has ended (or was cancelled).
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isSyncState) {
										synchronousHost();
									}
								}
							});
						}
						
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop goes on while isSyncState is true.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@OnClick(R.id.bt_cancle)
	public void onBTCancle(View v) {
		// Finishing leads to onDestroy, which sends the end message and stops the watchdog.
		AsyncTimingActivity.this.finish();
	}

	@OnClick(R.id.bt_continue)
	public void Continue(View v) {
		// A manual resend counts toward number just like a watchdog resend.
		AsyncTimingActivity.this.synchronousHost();
	}

	// 循环同步定时到主机
	private void synchronousHost() {
		   // Sets the shared SocketService flag on every call; only onDestroy clears it.
		   SocketService.isAsync=true;
		// Three sends of this entry got no full-length reply, so the entry is skipped and the
		// count starts again.
		if (number >= 3) {
			index++;
			number = 0;
		}
		// A null list ends the run at once, as does reaching 128.
		if (mTimingList == null || 128 <= index) {
			//同步 结束
			this.mSC.sendMessage("44000001");
			AsyncTimingActivity.isSyncState = false;
			AsyncTimingActivity.this.finish();
			
		} else {
		number++;
		String timing = mTimingList.get(index).getTimingRoad();
		// The request is "55", then the entry's road code, then "1101"; for example, road "0102"
		// sends "5501021101".
		timing = "55" + timing + "1101";
		this.mSC.sendMessage(timing);
	 }

	}

	private class SyncTimingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reply fields by character offset: 0–3 road, 4–35 name as GBK hex, 38–43 time, 44–45
			// week, 46–49 button road.
			String sync_data = intent.getStringExtra("AsyncTimingData");

			// 判断返回数据格式是否正要求
			if (sync_data.length() >= 52) {
				// Any full-length reply resets the retry count, even one for a different road.
				number = 0;
				TimingEntity timin = mTimingList.get(index);
				// Only a reply whose road matches the current entry is stored and advances index;
				// a mismatched reply leads below to the same entry being requested again.
				if (timin.getTimingRoad().equals(
						sync_data.substring(0, 4))) {
					timin.setName(StringUtils.hexToStringGBK(sync_data.substring(4, 36).trim()));
					timin.setTime(sync_data.substring(38,
							44));
					timin.setWeek(sync_data.substring(44,
							46));

					timin.setButtonRoad(sync_data.substring(
							46, 50));

					dao.upDateTiming(timin);
					index++;
				}

				mPB.setProgress(index);
				// This label shows a fixed total of 128, while onCreate showed the list size.
				mTVNum.setText(index+"/128");
				// Chains the next request at once instead of waiting for the watchdog.
				AsyncTimingActivity.this.synchronousHost();
			}
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void networkAvailable() {

	}

	@Override
	protected void networkUnavailable() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimingReceiver != null) {
			this.unregisterReceiver(mTimingReceiver);
		}
		// Sends the end message even if the end branch already sent it, and clears both flags; the
		// watchdog loop stops within about a second.
		this.mSC.sendMessage("44000001");
		AsyncTimingActivity.isSyncState = false;
		SocketService.isAsync=false;
	}
}
