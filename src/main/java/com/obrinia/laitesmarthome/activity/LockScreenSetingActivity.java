/*
 * Lock-screen settings: turn the lock on, turn it off, or change the password, all checked against
 * getLockPWd. Locking needs a non-empty stored password and then opens LockScreenActivity.
 * Unlocking needs the old-password field to match. Changing requires the old password to match and
 * the new and confirm fields to agree, then saves through svaeLockPWd.
 */
package com.obrinia.laitesmarthome.activity;

import android.view.View;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_lock_screen_seting)
public class LockScreenSetingActivity extends BaseActivity {

	@ViewInject(R.id.et_old_pwd)
	private EditText mETOldPwd;
	@ViewInject(R.id.et_new_pwd)
	private EditText mETNewPwd;
	@ViewInject(R.id.et_confirm)
	private EditText mETConfirmPwd;

	@OnClick(R.id.bt_lock)
	public void Lock(View v) {
		// An empty stored password refuses the lock and asks for one to be set first.
		if (!this.getLockPWd().equals("")) {
			openLockScreen(true);
			startActivity(LockScreenActivity.class, null);
			LockScreenSetingActivity.this.finish();
		} else {
			showShortToast("请你设置密码，初始密码为空");
		}

	}

	@OnClick(R.id.bt_un_lock)
	public void unLock(View v) {
		String pwd = mETOldPwd.getText().toString();
		// Not trimmed here, unlike in rePwd, so leading and trailing spaces must match the stored
		// value.
		if (this.getLockPWd().equals(pwd)) {
			openLockScreen(false);
			showShortToast("解除锁屏成功");
			LockScreenSetingActivity.this.finish();
		} else {
			showShortToast("请输入原始密码");
		}

	}

	@OnClick(R.id.bt_re_pwd)
	public void rePwd(View v) {
		String newPwd = mETNewPwd.getText().toString().trim();
		String old = mETOldPwd.getText().toString().trim();
		String rePWd = mETConfirmPwd.getText().toString().trim();
		// All three fields are trimmed, so two blank new entries count as equal and are saved.
		if (!this.getLockPWd().equals(old)) {
			showShortToast("旧密码错误");
			return;

		}
		if (!newPwd.equals(rePWd)) {
			showShortToast("输入的两次密码不相等");
			return;
		}
		this.svaeLockPWd(newPwd);
		showShortToast("修改密码成功");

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
	public void onResume() {
		super.onResume();
		// 友盟接口
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟接口
		MobclickAgent.onPause(this);
	}
}
