/*
 * Edits one timing slot, held in the TimingEntity passed as the "timing" extra. initViews decodes
 * the entity's hex fields into the form. save checks the form, encodes it back into the same hex
 * layout, writes the result into the entity and sends a framed command through mSC. The read
 * button asks the host for the slot's current data. Replies arrive as broadcasts to
 * TimingReceiver, which reloads the form from a read reply, or stores the already updated entity
 * on a write confirmation.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.SpinnerButtonAdapter;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.obrinia.laitesmarthome.entity.TimingEntity;
import com.obrinia.laitesmarthome.util.StringUtils;
import com.obrinia.laitesmarthome.util.TimingUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_timing_seting)
public class ActivityTimingSeting extends BaseActivity {

	@ViewInject(R.id.et_timing_name)
	private EditText mETTimingName;

	@ViewInject(R.id.et_when)
	private EditText mETTWhen;

	@ViewInject(R.id.et_points)
	private EditText mETPoints;

	@ViewInject(R.id.et_seconds)
	private EditText mETSeconds;

	@ViewInject(R.id.cb_timing_open)
	private CheckBox mCBTimingOpen;

	@ViewInject(R.id.cb_repeat)
	private CheckBox mCBRepeat;

	@ViewInject(R.id.cb_week1)
	private CheckBox mCBWeek1;

	@ViewInject(R.id.cb_week2)
	private CheckBox mCBWeek2;

	@ViewInject(R.id.cb_week3)
	private CheckBox mCBWeek3;

	@ViewInject(R.id.cb_week4)
	private CheckBox mCBWeek4;

	@ViewInject(R.id.cb_week5)
	private CheckBox mCBWeek5;

	@ViewInject(R.id.cb_week6)
	private CheckBox mCBWeek6;

	@ViewInject(R.id.cb_week7)
	private CheckBox mCBWeek7;

	@ViewInject(R.id.rg_btn)
	private RadioGroup mRGBtn;

	@ViewInject(R.id.sp_btn1)
	private Spinner mSPBten1;

	@ViewInject(R.id.sp_btn2)
	private Spinner mSPBten2;

	@ViewInject(R.id.sp_btn3)
	private Spinner mSPBten3;

	private SpinnerButtonAdapter adapter1;
	private SpinnerButtonAdapter adapter2;
	private SpinnerButtonAdapter adapter3;

	private List<ButtonEntity> list1;
	private List<ButtonEntity> list2;
	private List<ButtonEntity> list3;

	private TimingReceiver mTimingReceiver;
	private SmartHomeDao dao;
	private TimingEntity entity;

	/**
	 * Spinner position decoded from the last three hex digits of the button road. initRGBtnAndOpen
	 * sets it, and the receiver zeroes it before reloading.
	 */
	private int number;

	private Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		dao = SmartHomeDao.getInstantiation(this);
		// Read before initViews, which dereferences it, so the activity needs a "timing" extra to
		// start.
		entity = (TimingEntity) getIntent().getSerializableExtra("timing");

		initEvents();
		initViews();

		// Registered after the form is filled and unregistered in onDestroy. It listens for both
		// the write confirmation and the read reply.
		mTimingReceiver = new TimingReceiver();
		IntentFilter syncHostDataFilter = new IntentFilter(
				"com.laitesmarthome.writeOK");
		syncHostDataFilter.addAction("com.laitesmarthome.asyncTiming");
		registerReceiver(mTimingReceiver, syncHostDataFilter);
	}

	@Override
	protected void initViews() {
		iniSPList();
		if (!(entity.getName() == null) && !"".equals(entity.getName())) {
			mETTimingName
					.setText(entity.getName().trim().replace(" ", ""));
		}
		// Time is six hex characters, two per field: "0d051e" shows as 13, 5 and 30.
		mETTWhen.setText(Integer.parseInt(entity.getTime().substring(0, 2), 16)
				+ "");
		mETPoints.setText(Integer.parseInt(entity.getTime().substring(2, 4),
				16) + "");
		mETSeconds.setText(Integer
				.parseInt(entity.getTime().substring(4, 6), 16) + "");
		initWeekAndRepeat(entity.getWeek());
		initRGBtnAndOpen(entity.getButtonRoad());
	}

	private void iniSPList() {
		initListData();
		adapter1 = new SpinnerButtonAdapter(list1, this);
		adapter2 = new SpinnerButtonAdapter(list2, this);
		adapter3 = new SpinnerButtonAdapter(list3, this);
		mSPBten1.setAdapter(adapter1);
		mSPBten2.setAdapter(adapter2);
		mSPBten3.setAdapter(adapter3);
	}

	private void initListData() {
		list1 = dao.queryButtonEntity("2");
		list2 = dao.queryButtonEntity("3");
		// Spinner order follows the radio buttons rb_btn1..3, which save encodes as model bits 01,
		// 10 and 11.
		list3 = dao.queryButtonEntity("1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimingReceiver != null) {
			unregisterReceiver(mTimingReceiver); // 注销接收者
		}
	}

	private void initRGBtnAndOpen(String road) {
		// road is four hex characters. In the first digit, bit 1 marks the slot enabled and bits
		// 2-3 pick the radio button and spinner; the last three digits give the spinner position.
		// For example, in "600a" the digit 6 is 0110, so the slot is enabled, model "10" selects
		// rb_btn2, and position 0x00a is 10.
		String binary = TimingUtils.hexString2binaryString(road);
		String model = binary.substring(2, 4);
		String open = binary.substring(1, 2);
		number = Integer.parseInt(road.substring(1, 4), 16);
		if (open != null) {
			if ("1".equals(open)) {
				mCBTimingOpen.setChecked(true);
			} else {
				mCBTimingOpen.setChecked(false);
			}
		}
		// A model of "00" checks no radio button and moves no spinner.
		if (model != null) {
			if ("01".equals(model)) {
				mRGBtn.check(R.id.rb_btn1);
				mSPBten1.setSelection(number, true);
			} else if ("10".equals(model)) {
				mRGBtn.check(R.id.rb_btn2);
				mSPBten2.setSelection(number, true);
			} else if ("11".equals(model)) {
				mRGBtn.check(R.id.rb_btn3);
				mSPBten3.setSelection(number, true);
			}
		}
	}

	@OnClick(R.id.pb_read)
	public void read(View v) {
		// The request frame is 55, then the slot's timing road, then 1101; the answer comes back
		// as the asyncTiming broadcast.
		mSC.sendMessage("55" + entity.getTimingRoad() + "1101");
	}

	private void initWeekAndRepeat(String week) {
		// week is two hex characters giving 8 bits. Index 0 is repeat and indices 1..7 map to
		// week7..week1, mirroring how save builds the string.
		String binary = TimingUtils.hexString2binaryString(week);
		// Boxes the host's bits do not set are cleared, so nothing stays from an earlier choice.
		for (CheckBox box : new CheckBox[] { mCBWeek1, mCBWeek2, mCBWeek3, mCBWeek4, mCBWeek5, mCBWeek6, mCBWeek7, mCBRepeat }) {
			box.setChecked(false);
		}
		if ("1".equals(binary.substring(7, 8))) {
			mCBWeek1.setChecked(true);
		}
		if ("1".equals(binary.substring(6, 7))) {
			mCBWeek2.setChecked(true);
		}
		if ("1".equals(binary.substring(5, 6))) {
			mCBWeek3.setChecked(true);
		}
		if ("1".equals(binary.substring(4, 5))) {
			mCBWeek4.setChecked(true);
		}
		if ("1".equals(binary.substring(3, 4))) {
			mCBWeek5.setChecked(true);
		}
		if ("1".equals(binary.substring(2, 3))) {
			mCBWeek6.setChecked(true);
		}
		if ("1".equals(binary.substring(1, 2))) {
			mCBWeek7.setChecked(true);
		}

		if ("1".equals(binary.substring(0, 1))) {
			mCBRepeat.setChecked(true);
		}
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

	@OnClick(R.id.iv_break)
	public void IVbreak(View v) {
		finish();
	}

	private class TimingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is the writeOK action registered in onCreate.
			if (intent.getAction().equals("com.laitesmarthome.asyncTiming")) {
				String str = intent.getStringExtra("AsyncTimingData");
				// Reply layout in hex characters: 0-4 timing road, 4-36 GBK name (16 bytes), 38-44
				// time, 44-46 week, 46-50 button road. Shorter replies are ignored.
				if (str.length() >= 52) {
					number = 0;
					if (entity.getTimingRoad()
							.equals(str.substring(0, 4))) {
						entity.setName(StringUtils.hexToStringGBK(str
								.substring(4, 36)));
						entity.setTime(str.substring(38, 44));
						entity.setWeek(str.substring(44, 46));
						entity.setButtonRoad(str.substring(46, 50));
						dao.upDateTiming(entity);
					}
					vibrator.vibrate(100);
					showShortToast("读取数据成功");
					// The form is refreshed even when the reply names another slot; it then just
					// redraws the unchanged entity.
					initViews();
				}
			} else {
				vibrator.vibrate(100);
				showShortToast("定时设置成功");
				// save has already written the new values into entity before sending, so this
				// persists them only once the host confirms.
				dao.upDateTiming(entity);
			}
		}
	}

	@OnClick(R.id.pb_save)
	private void save(View v) {

		String name = mETTimingName.getText().toString().trim();
		if ((name == null) || "".equals(name.trim())) {
			showShortToast("定时名字不能为空");
			return;
		}
		// The padded name is used both for the stored name and for the bytes sent, so any inserted
		// spaces appear in both.
		name = handleByte(name);
		entity.setName(name);
		String HexName = StringUtils.Utf82GBKStringHex(name);
		// Taken from the unpadded hex, so hexLenght below is the real byte count. The name field
		// itself is right-padded with '0' to 32 characters (16 bytes).
		int HexNameLenght = HexName.length();
		for (int i = HexNameLenght; i < 32; i++) {
			HexName += "0";
		}
		String sTwhen = mETTWhen.getText().toString().trim();
		String sPoints = mETPoints.getText().toString().trim();
		String sSecodes = mETSeconds.getText().toString().trim();

		// A blank field counts as zero, so an empty form saves 00:00:00.
		if ((sTwhen == null) || "".equals(sTwhen)) {
			sTwhen = "0";
		}
		if ((sPoints == null) || "".equals(sPoints)) {
			sPoints = "0";
		}
		if ((sSecodes == null) || "".equals(sSecodes)) {
			sSecodes = "0";
		}

		int twhen = Integer.parseInt(sTwhen);
		int points = Integer.parseInt(sPoints);
		int secodes = Integer.parseInt(sSecodes);
		if (twhen >= 24) {
			showShortToast("时不能大于23");
			return;
		}
		if (points >= 60) {
			showShortToast("分钟不能大于59");
			return;
		}
		if (secodes >= 60) {
			showShortToast("秒不能大于59");
			return;
		}
		// Each part becomes two lowercase hex digits; 9:30:5 gives "091e05".
		String time = "";
		String wh = Integer.toHexString(twhen);
		if (wh.length() < 2) {
			time += "0" + wh;
		} else {
			time += wh;
		}
		String po = Integer.toHexString(points);
		if (po.length() < 2) {
			time += "0" + po;
		} else {
			time += po;
		}
		String se = Integer.toHexString(secodes);
		if (se.length() < 2) {
			time += "0" + se;
		} else {
			time += se;
		}
		// A nonzero result is another slot of this host already set to the same time, and saving
		// is refused.
		int road = dao.findTimingRoadByTime(time, entity.getTimingRoad(),
				mLConfig.getmHost().getId());
		if (road != 0) {
			showShortToast("第" + road + "组定时冲突请重新设置定时时间");
			return;
		}
		entity.setTime(time);
		// Each box is prepended, so week1 ends up as the rightmost bit and repeat as the leftmost.
		// With week1 and repeat checked the string is 10000001.
		String week = "";
		if (mCBWeek1.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBWeek2.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBWeek3.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBWeek4.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBWeek5.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBWeek6.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBWeek7.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}

		if (mCBRepeat.isChecked()) {
			week = "1" + week;
		} else {
			week = "0" + week;
		}
		entity.setWeek(TimingUtils.binaryString2hexString(week)); // 周
		LogUtils.d("-----------" + entity.getWeek() + "----------");
		String buttonRoad = "";
		int position = 0;
		// With no radio button checked, buttonRoad stays empty and position stays 0.
		switch (mRGBtn.getCheckedRadioButtonId()) {
		case R.id.rb_btn1:
			position = mSPBten1.getSelectedItemPosition();

			buttonRoad = "01";
			break;
		case R.id.rb_btn2:
			position = mSPBten2.getSelectedItemPosition();
			buttonRoad = "10";
			break;
		case R.id.rb_btn3:
			position = mSPBten3.getSelectedItemPosition();
			buttonRoad = "11";
			break;
		}
		// Position is padded to three hex digits: 10 becomes "00a".
		String sNum = Integer.toHexString(position);
		LogUtils.d("----16----" + sNum);
		if (sNum.length() == 1) {
			sNum = "00" + sNum;
		} else if (sNum.length() == 2) {
			sNum = "0" + sNum;
		}
		if (mCBTimingOpen.isChecked()) {
			buttonRoad = "01" + buttonRoad;
		} else {
			buttonRoad = "00" + buttonRoad;
		}
		// Builds the 8 bits 0000 + open + model and keeps the low hex digit. Enabled with rb_btn2
		// gives 00000110, digit 6; with position 10 the road is "600a", which initRGBtnAndOpen
		// decodes back.
		String mSBR = TimingUtils.binaryString2hexString("0000" + buttonRoad); // 二进制转16进制
		mSBR = mSBR.substring(1, 2) + sNum;
		LogUtils.d(mSBR);
		entity.setButtonRoad(mSBR);
		// Name length in bytes as two hex digits: 6 hex characters give "03".
		String hexLenght = Integer.toHexString(HexNameLenght / 2);
		for (int i = hexLenght.length(); i < 2; i++) {
			hexLenght = "0" + hexLenght;
		}
		// Payload: last two characters of the timing road, name length, padded name, a 00 byte,
		// time, week, then button road. It is wrapped in the fixed header F0BB78D1, then 19, the
		// TimingUtils checksum over data, and 23E8.
		String data = entity.getTimingRoad().substring(2, 4) + hexLenght
				+ HexName + "00" + entity.getTime() + entity.getWeek()
				+ entity.getButtonRoad();
		mSC.sendMessage("F0" + "BB78D1" + data + "19"
				+ TimingUtils.CheckTheData(data) + "23E8");
	}

	/**
	 * Removes all spaces, then walks letters and digits two at a time. A run of them with odd
	 * length that is followed by another character gets a space after it. For example, "abc中"
	 * becomes "abc 中" and "ab中" stays as it is, while an odd run at the very end is left unpadded.
	 */
	private String handleByte(String name) {
		String s = name.replace(" ", "");
		String newName = "";
		String regex = "^[0-9a-zA-Z]+$";
		if (s == null || "".equals(s)) {
			return newName;
		}
		for (int i = 0; i < s.length(); i++) {
			String str = s.substring(i, i + 1);
			if (str.matches(regex)) {
				if ((i + 1) < s.length()) {
					String str1 = s.substring(i + 1, i + 2);
					if (str1.matches(regex)) {
						newName += str + str1;
					} else {
						newName += str + " " + str1;
					}
					// Skips the character already appended as the second of the pair, or after the
					// inserted space.
					i++;
				} else {
					newName += str;
				}
			} else {
				newName += str;
			}
		}

		return newName;
	}

}
