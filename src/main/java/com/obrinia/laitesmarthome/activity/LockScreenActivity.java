/*
 * Numeric keypad screen that either unlocks the app with the stored lock password or, when started
 * with "isRegister" true, activates it. Digit buttons append to the text field; bt_delete removes
 * the last character, and a long press on it or the cancel button clears the field. In unlock
 * mode, a match with getLockPWd opens MainActivity or MainActivityVertical depending on the
 * "isVertical" preference. In register mode, the entered code is transformed by JieMi and compared
 * with the stored ID from getPhoneImei; a match stores "isRegister" true. The back key does
 * nothing on this screen.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;

@ContentView(R.layout.lock_screen_activity)
public class LockScreenActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {
	@ViewInject(R.id.et_pwd)
	private EditText mETPWd;
	@ViewInject(R.id.bt_1)
	private Button mBt1;
	@ViewInject(R.id.bt_2)
	private Button mBt2;
	@ViewInject(R.id.bt_3)
	private Button mBt3;
	@ViewInject(R.id.bt_4)
	private Button mBt4;
	@ViewInject(R.id.bt_5)
	private Button mBt5;
	@ViewInject(R.id.bt_6)
	private Button mBt6;
	@ViewInject(R.id.bt_7)
	private Button mBt7;
	@ViewInject(R.id.bt_8)
	private Button mBt8;
	@ViewInject(R.id.bt_9)
	private Button mBt9;
	@ViewInject(R.id.bt_0)
	private Button mBt0;
	@ViewInject(R.id.bt_delete)
	private Button mBtDelete;
	/**
	 * 是否注册
	 */
	private boolean isRegsiter;

	public void onResume() {
		super.onResume();
		// 友盟接口
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		// 友盟接口
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEvents();
		// In register mode, the field is prefilled with the ID from getPhoneImei, which creates
		// and stores an ID on first use.
		isRegsiter = getIntent().getBooleanExtra("isRegister", false);
		if (isRegsiter) {

			mETPWd.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			mETPWd.setText(getPhoneImei());
		}
	}

	@Override
	public void onBackPressed() {

	};

	@OnClick(R.id.bt_ok)
	public void Ok(View v) {
		String pwd = mETPWd.getText().toString();

		if (!isRegsiter) {

			String oldPWd = this.getLockPWd();
			// This is an exact string comparison, so an empty stored password matches an empty
			// field.
			if (oldPWd.equals(pwd)) {
				// Picks the main screen from the same "config" preference that SetingActivity
				// writes.
				boolean flag = getSharedPreferences("config", MODE_PRIVATE)
						.getBoolean("isVertical", false);
				if (!flag) {
					startActivity(MainActivity.class, null);
				} else {
					startActivity(MainActivityVertical.class, null);
				}
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			} else {
				showShortToast("密码错误");
			}

		} else {
			System.out.println(this.JieMi(pwd) + "======================");
			// JieMi's result must equal the stored ID exactly; this branch always opens
			// MainActivity, whatever "isVertical" holds.
			if (this.JieMi(pwd).equals(this.getPhoneImei())) {
				this.getSharedPreferences("config", MODE_PRIVATE).edit()
						.putBoolean("isRegister", true).commit();
				startActivity(MainActivity.class, null);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			} else {
				showShortToast("激活失败密码错误");
			}
		}
	}

	@OnClick(R.id.bt_delete)
	public void delete(View v) {
		String str = mETPWd.getText().toString();

		// Skips empty or whitespace-only text, since substring(0, length - 1) would throw on an
		// empty string.
		if (str != null && !str.trim().equals("")) {
			mETPWd.setText(str.substring(0, str.length() - 1));
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		mBt0.setOnClickListener(this);
		mBt1.setOnClickListener(this);
		mBt2.setOnClickListener(this);
		mBt3.setOnClickListener(this);
		mBt4.setOnClickListener(this);
		mBt5.setOnClickListener(this);
		mBt6.setOnClickListener(this);
		mBt7.setOnClickListener(this);
		mBt8.setOnClickListener(this);
		mBt9.setOnClickListener(this);
		mBtDelete.setOnLongClickListener(this);
	}

	@Override
	protected void networkAvailable() {

	}

	@Override
	protected void networkUnavailable() {

	}

	@Override
	public void onClick(View v) {
		// An unmatched id leaves this empty, so the text stays the same.
		String id = "";
		switch (v.getId()) {
		default:
			break;
		case R.id.bt_1:
			id = "1";
			break;
		case R.id.bt_2:
			id = "2";
			break;
		case R.id.bt_3:
			id = "3";
			break;
		case R.id.bt_4:
			id = "4";
			break;
		case R.id.bt_5:
			id = "5";
			break;
		case R.id.bt_6:
			id = "6";
			break;
		case R.id.bt_7:
			id = "7";
			break;
		case R.id.bt_8:
			id = "8";
			break;
		case R.id.bt_9:
			id = "9";
			break;
		case R.id.bt_0:
			id = "0";
			break;

		}
		String str = mETPWd.getText().toString();

		str = str + id;

		mETPWd.setText(str);

	}

	public String getPhoneImei() {
		// 从SharedPreferences中取出数据
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		// The ID is created once and cached under "imei" in "config"; later calls return the
		// stored value.
		String phoneID = sharedPreferences.getString("imei", "");
		if (phoneID == null || phoneID.equals("")) {
			// 用当前时间生成手机ID
			String str = this.getMD5(((System.currentTimeMillis()) + "")
					.getBytes());
			sharedPreferences = this.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			sharedPreferences.edit().putString("imei", str).commit();
			phoneID = str;
		}
		System.out.println(phoneID + "============");
		return phoneID;
	}

	/**
	 * Hashes source with MD5 and turns each of the 16 bytes into two characters, looked up by its
	 * high and low nibble in hexDigits, giving 32 characters. It returns characters 8 through 22,
	 * which is 15 characters. Because hexDigits holds only decimal digits, the result is all
	 * digits.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'1', '5', '7', '9', '0', '8' }; // 用来将每 4 位转换成字符的映射表
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
			// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用两个字符表示，
			// 所以需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
				// 进行字符转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// The byte is sign-extended to int before >>>, and & 0xf keeps one nibble, so
				// negative bytes still index 0–15; for example, 0xA3 gives (0xFFFFFFA3 >>> 4) &
				// 0xf = 10 and 0xA3 & 0xf = 3.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4
															// 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s.substring(8, 23);
	}

	/**
	 * Expects four dash-separated numbers. It subtracts 13243 from the first and 253 from each of
	 * the others, zero-pads them to 7, 3, 3 and 2 digits, and joins them in the order fourth,
	 * second, third, first. For example, "13343-263-253-265" gives 100, 10, 0 and 12, which become
	 * "120100000000100". Fewer than four parts or any non-number returns the fixed fallback string
	 * instead.
	 */
	public String JieMi(String str) {
		String strs[] = str.split("-");
		str = "dfgdfsr432t";

		try {
			strs[0] = String
					.format("%07d", Integer.valueOf(strs[0]) - 13243 + 0);
			strs[1] = String.format("%03d", Integer.valueOf(strs[1]) - 253 + 0);
			strs[2] = String.format("%03d", Integer.valueOf(strs[2]) - 253 + 0);
			strs[3] = String.format("%02d", Integer.valueOf(strs[3]) - 253 + 0);
			str = strs[3] + strs[1] + strs[2] + strs[0];
		} catch (Exception e) {

		}
		return str;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so a click can still follow; delete's
		// empty-text guard then does nothing.
		mETPWd.setText("");
		return false;
	}

	@OnClick(R.id.bt_cancle)
	public void cancle(View v) {
		mETPWd.setText("");
	}
}
