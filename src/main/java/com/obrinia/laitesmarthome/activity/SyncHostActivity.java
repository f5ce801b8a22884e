/*
 * Runs a host synchronisation loop that walks every stored ButtonEntity: synchronousHost sends one
 * request per button over mSC, and SyncHostReceiver handles each
 * "com.laitesmarthome.synchronousHost" broadcast by saving the decoded name and requesting the
 * next button. index is the button being handled and number counts attempts on it; after three
 * attempts the button is skipped. A watchdog thread resends when a second passes without progress,
 * and the static isSyncState flag stops both the loop and the watchdog. The screen is kept on dim
 * while resumed.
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
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.obrinia.laitesmarthome.socket.SocketService;
import com.obrinia.laitesmarthome.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *	主机同步界面
 */
@ContentView(R.layout.activity_async_host)
public class SyncHostActivity extends BaseActivity {

	@ViewInject(R.id.tv_num)
	private TextView mTVNum;
	@ViewInject(R.id.pb)
	private ProgressBar mPB;
	
	private SmartHomeDao dao;
	private SyncHostReceiver mSyncReceiver;
	private List<ButtonEntity> mButtonEntity;
	private int index=0;
	private int number=0;
	//表示同步主机状态
	public static boolean isSyncState=false;
	//android锁屏
	private PowerManager.WakeLock wl ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao=SmartHomeDao.getInstantiation(this);
		isSyncState=true;
		mSyncReceiver=new SyncHostReceiver();
		IntentFilter syncHostDataFilter=new IntentFilter("com.laitesmarthome.synchronousHost");
		registerReceiver(mSyncReceiver, syncHostDataFilter);
		// This list fixes the order of requests; index points into it.
		mButtonEntity=dao.queryAllButtonEntity();
		
		// The bar and the receiver's counter use a fixed total of 802 rather than the list size.
		mPB.setMax(802);
		mPB.setProgress(index);
		
		mTVNum.setText(index+"/"+mButtonEntity.size());
		
		index=0;
		// Sent before the first button request; onDestroy and the end of the list send the
		// matching "44000001".
		mSC.sendMessage("44000000");
		synchronousHost();
		syncNumber();
		
		//取消锁屏
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);  
		
		//MyTag是自定义的标签名，用于调试，方便查看  
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");  
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		wl.acquire();
	}
	@Override
	public void onPause() {
		super.onPause();
		wl.release();//必须释放锁，不然会惨不堪言
		MobclickAgent.onPause(this);
	}
	private void syncNumber(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends only when isSyncState goes false, which happens at the end of the
				// list or in onDestroy.
				while (isSyncState) {
					int lastIndex=index;
					try {
						Thread.sleep(1000);
						// index is read before and after the one-second sleep, so a resend happens
						// only when no reply advanced it in that second.
						if (lastIndex==index&&index<802) {
							//重新发送同步主机报文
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
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 同步主机
	 */
	private void synchronousHost() {
		// Set on every request and cleared only in onDestroy.
		SocketService.isAsync = true;
		// After three attempts on one button without a usable reply, the button is skipped: number
		// 3 at index 4 moves to index 5 with number reset to 0.
		if (number >= 3) {
			++index;
			number=0;
		}
		if (mButtonEntity != null&& mButtonEntity.size() > index) {
			++number;
			String data=mButtonEntity.get(index).getData().replaceAll(" ", "");
			// Characters 6 and 7 of the stored data are replaced with "11"; for example "AA BB CC
			// DD EE" becomes "AABBCCDDEE" and then "AABBCC11EE". Data shorter than 8 characters
			// after removing spaces throws here.
			data=data.substring(0,6)+"11"+data.substring(8,data.length());
			mSC.sendMessage(data);
		}else {
			// Reached when index has passed the last button, including an empty list, which ends
			// the sync on the first call.
			mSC.sendMessage("44000001");
			isSyncState=false;
			finish();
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
	@OnClick(R.id.bt_cancle)
	public void onBTCancle(final View v){
		finish();
	}
	@OnClick(R.id.bt_continue)
	public void Continue(final View v){
		synchronousHost();
	}
	/**
	 * Adds a space after every second character, including the last pair: "AABBCC" becomes "AA BB
	 * CC ". The receiver uses this form of the prefix for the database lookup.
	 */
	public String spaceHexPairs(String data){
		String temp="";
		char[]c=data.toCharArray();
		for (int i = 0; i < c.length; i++) {
			temp+=c[i];
			if (i%2!=0) {
				temp+=" ";
			}
		}
		return temp;
	}
	private class SyncHostReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String data=intent.getStringExtra("syncHostData");
			if (data==null) {
				return;
			}
			// Replies of six characters or fewer carry no name and count as another failed attempt
			// in the else branch.
			if (data.length()>6) {
				number=0;
				String prefix=data.substring(0, 6);
				data=data.substring(6);
				
				if (data.length()>2) {
					// The last two characters are dropped and the rest is decoded as GBK hex to
					// get the name.
					data=data.substring(0,data.length()-2);
					LogUtils.d("------名字--------"+data.trim()+"-------------");
					String name=StringUtils.hexToStringGBK(data.trim());
					
					ButtonEntity button=new ButtonEntity();
					button.setName(name);
					
					prefix=spaceHexPairs(prefix);
					if (name==null||name.trim().equals("")) {
						++index;
						mPB.setProgress(index);
					}else{
						boolean isSuccess=dao.updateButton(button,prefix);
						// index advances whether or not the update succeeded, so a failed save
						// does not stall the loop.
						if (isSuccess) {
							++index;
							mPB.setProgress(index);
						}else {
							++index;
							mPB.setProgress(index);
						}
					}
				}else {
					++index;
					mPB.setProgress(index);
				}
				mTVNum.setText(index+"/"+802);
				synchronousHost();
			}else {
				++number;
				mPB.setProgress(index);
				synchronousHost();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSyncReceiver);
		mSC.sendMessage("44000001");
		// Clearing the flag here also ends the watchdog thread and stops any queued resend from
		// running.
		isSyncState=false;
		SocketService.isAsync = false;
	}
}
