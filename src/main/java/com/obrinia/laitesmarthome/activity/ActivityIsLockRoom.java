/*
 * Password screen that locks or unlocks rooms. The state is saved as "isLockRoom" in the "config"
 * preferences and mirrored in LocalConfig's lock flag. If no password is stored yet, the first
 * non-empty entry becomes the password.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_is_lock_room)
public class ActivityIsLockRoom extends BaseActivity {
	@ViewInject(R.id.et_pwd)
	private EditText mETPwd;
	private SharedPreferences sp;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Read once here; an empty result means no password has been set yet.
		pwd = sp.getString("pwd", "");

	}

	/**
	 * Returns true when the entry matches the stored password, or when none is stored, in which
	 * case the entry is saved as the new one. Returns false with a toast on an empty entry or a
	 * mismatch.
	 */
	private boolean isPwd() {
		boolean ispwd = true;
		String _pwd = mETPwd.getText().toString();
		if (!TextUtils.isEmpty(_pwd)) {
			if (TextUtils.isEmpty(pwd)) {
				Editor ed = sp.edit();
				ed.putString("pwd", _pwd);
				ed.commit();
			} else {
				if (!pwd.equals(_pwd)) {
					showShortToast("密码错误");
					ispwd = false;

				}
			}
		} else {
			showShortToast("密码不能为空");
			ispwd = false;
		}

		return ispwd;
	}

	@OnClick(R.id.bt_un_lock)
	public void unlock(View v) {
		if (isPwd()) {
			Editor ed = sp.edit();
			ed.putBoolean("isLockRoom", false);
			// The in-memory flag and the saved preference change together, so the rest of the app
			// and the next launch agree.
			mLConfig.setLock(false);
			ed.commit();
			finish();

		}

	}

	@OnClick(R.id.bt_lock)
	public void lock(View v) {
		if (isPwd()) {
			Editor ed = sp.edit();
			ed.putBoolean("isLockRoom", true);
			mLConfig.setLock(true);
			ed.commit();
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

}
