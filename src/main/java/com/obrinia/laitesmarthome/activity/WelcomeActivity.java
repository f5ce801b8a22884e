/*
 * Shows a splash screen that fades in, loads the lock setting into mLConfig, then opens the next
 * screen. On the first run, marked by the "isOne" preference, a welcome sound plays and the next
 * screen opens when it completes; otherwise a worker thread waits two seconds. startActivity picks
 * the target from the "isRegister" and "isVertical" preferences and isLockScreen.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.welcome_activity)
public class WelcomeActivity extends BaseActivity {

	@ViewInject(R.id.ll_welcome_room)
	private LinearLayout mLLWelcome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fades from 30% to full opacity over the same two seconds as the later runs' delay.
		AlphaAnimation animation=new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(2000);
		mLLWelcome.setAnimation(animation);
		
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(false);
		
		SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
		mLConfig.setLock(pref.getBoolean("isLockRoom", false));
		
		//判断程序是否第一次运行
		boolean isOne=getSharedPreferences("config", MODE_PRIVATE).getBoolean("isOne", true);
		if (isOne) {
			// The flag is cleared before the sound starts, so the sound plays on the first launch
			// only.
			getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isOne", false).commit();
			final MediaPlayer play = MediaPlayer.create(this, R.raw.welcome);
			play.start();
			play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					//释放MediaPlayer，下面将不能使用
					mp.release();
					startActivity();
				}
			});
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startActivity();
				}
			}).start();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void startActivity() {
		// Both flags default to false, so a fresh install goes to registration and then to the
		// horizontal main screen.
		boolean isRegister=getSharedPreferences("config", MODE_PRIVATE).getBoolean("isRegister", false);
		boolean isVertical=getSharedPreferences("config", MODE_PRIVATE).getBoolean("isVertical", false);
		if (isRegister) {
			if (isLockScreen()) {
				startActivity(LockScreenActivity.class, null);
			} else {
				if (!isVertical) {
					startActivity(MainActivity.class, null);
				}else {
					startActivity(MainActivityVertical.class, null);
				}
			}
		} else {
			// Unregistered users go to the lock screen with isRegister set to true.
			startActivity(new Intent(this, LockScreenActivity.class).putExtra("isRegister", true));
		}
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		// finish removes the splash so Back does not return to it.
		finish();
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
}
