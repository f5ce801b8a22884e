/*
 * Lets the user pick the data for a button, either an entry from the database list for one of four
 * types or custom text, plus a button name. onCreate reads the intent extras. initData then picks
 * the type and radio button from any existing data, initViews loads that type's list into the
 * spinner, and initEvents attaches the listeners. Changing the radio choice reloads the list or
 * switches to the custom text field. OK passes the edit flag, the name and the data to
 * mLConfig.mResult.resultData and closes.
 */
package com.obrinia.laitesmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.SpinnerButtonAdapter;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * <p>
 * 编辑按钮
 * </p>
 */
@ContentView(R.layout.editor_button_activity)
public class EditorButtonActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private SmartHomeDao dao;

	private List<ButtonEntity> list;

	@ViewInject(R.id.rg)
	private RadioGroup mRG;

	@ViewInject(R.id.rb_relay)
	private RadioButton mRbrelay;

	@ViewInject(R.id.rb_wireless)
	private RadioButton mRbWireless;

	@ViewInject(R.id.rb_scenario)
	private RadioButton mRbScenario;

	@ViewInject(R.id.rb_conditions)
	private RadioButton mRbConditions;

	@ViewInject(R.id.rb_custom)
	private RadioButton mRbCustom;

	@ViewInject(R.id.et_custom)
	private EditText mETCustom;

	@ViewInject(R.id.sp_list)
	private Spinner mSButtons;

	@ViewInject(R.id.bt_ok)
	private Button mBtOk;

	@ViewInject(R.id.bt_cancle)
	private Button mBTCancle;

	@ViewInject(R.id.et_button_name)
	private EditText mETName;

	private boolean isInit = false;

	private ButtonEntity button;

	private String name;

	private String data = null;

	private boolean isCread;

	private String dataType = "1";

	private boolean isDataFound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isCread is false an existing button is being edited, so its name is shown and kept
		// for initButtonName.
		isCread = getIntent().getBooleanExtra("isCread", false);
		if (!isCread) {
			name = getIntent().getStringExtra("name");
			mETName.setText(name);
		}
		dao = SmartHomeDao.getInstantiation(this);
		// The order matters: dao must exist before initData, and initData sets dataType before
		// initViews queries with it. The radio buttons are checked before initEvents adds the
		// listener, so onCheckedChanged does not run for them.
		initData();
		initViews();
		initEvents();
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

	/**
	 * 初始化数据
	 */
	private void initData() {
		data = getIntent().getStringExtra("data");
		if (data != null && !data.equals("")) {
			// A leading "+" marks custom data. Every "+" is removed for display, so "+a+b" shows
			// as "ab".
			if (data.substring(0, 1).equals("+")) {
				mRbCustom.setChecked(true);
				mETCustom.setText(data.replace("+", ""));
				mSButtons.setVisibility(View.GONE);
				mETCustom.setVisibility(View.VISIBLE);
			} else {
				isDataFound = true;
				// Types 1 to 4 map to their radio buttons, and type 5 is shown under the scenario
				// choice with dataType "3". Any other value leaves dataType at "1".
				int type = dao.findDataType(data);
				switch (type) {
				case 1:
					mRbrelay.setChecked(true);
					dataType = "1";
					break;
				case 2:
					mRbWireless.setChecked(true);
					dataType = "2";
					break;
				case 3:
					mRbScenario.setChecked(true);
					dataType = "3";
					break;
				case 4:
					mRbConditions.setChecked(true);
					dataType = "4";
					break;
				case 5:
					mRbScenario.setChecked(true);
					dataType = "3";
					break;
				}
			}
		}
	}

	@Override
	protected void initViews() {
		list = dao.queryButtonEntity(dataType);
		// This expects the query to return at least one entry, and button defaults to the first
		// one.
		button = list.get(0);
		initMySpinner();
	}

	@Override
	protected void initEvents() {
		mBtOk.setOnClickListener(this);
		mBTCancle.setOnClickListener(this);
		mRG.setOnCheckedChangeListener(this);
	}

	@Override
	protected void networkAvailable() {

	}

	@Override
	protected void networkUnavailable() {

	}

	/**
	 * 初始化Spinner
	 */
	private void initMySpinner() {
		mSButtons.setAdapter(new SpinnerButtonAdapter(list, this));
		mSButtons.setOnItemSelectedListener(new SpinnerOnSelectedListener());
		// Selects the entry whose data matches the passed data. isDataFound is never reset, so
		// this matching also runs after later radio changes.
		if (isDataFound) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getData().equals(data)) {
					mSButtons.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * 选中按钮时更新名称
	 */
	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			adapterView.getItemAtPosition(position).toString();
			// Choosing an entry replaces the name field with that entry's name. initButtonName may
			// then put the passed name back.
			button = list.get(position);
			mETName.setText(button.getName());
			initButtonName();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private void initButtonName() {
		// This runs once: only the first selection that has a non-empty passed name restores it.
		// After that, selections show the entries' own names.
		if (!isInit) {
			if (name != null && !name.equals("")) {
				mETName.setText(name);
				isInit = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			saveButton();
			break;
		case R.id.bt_cancle:
			finish();
			break;
		}
	}

	/**
	 * 保存按钮
	 */
	private void saveButton() {
		String name = mETName.getText().toString();
		// An empty name shows a toast and returns before finish, so the screen stays open.
		if (name == null || name.equals("")) {
			showShortToast("输入按钮名称");
			return;
		} else {
			if (mRG.getCheckedRadioButtonId() == R.id.rb_custom) {
				// Custom data is stored with a "+" prefix to match the parsing in initData, so
				// typed " 12 " becomes "+12".
				mLConfig.mResult.resultData(isCread, name, "+"
						+ mETCustom.getText().toString().trim());
			} else {
				// button holds the last spinner selection, or the first list entry if nothing was
				// selected.
				mLConfig.mResult.resultData(isCread, name, button.getData());
			}

		}
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The spinner is shown again for any choice. The custom case below hides it.
		if (mSButtons.getVisibility() == View.GONE) {
			mSButtons.setVisibility(View.VISIBLE);
		}
		mETCustom.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.rb_relay:
			// Each type reloads its list and rebuilds the spinner adapter.
			list = dao.queryButtonEntity("1");
			initMySpinner();
			break;
		case R.id.rb_wireless:
			list = dao.queryButtonEntity("2");
			initMySpinner();
			break;
		case R.id.rb_scenario:
			list = dao.queryButtonEntity("3");
			initMySpinner();
			break;
		case R.id.rb_conditions:
			list = dao.queryButtonEntity("4");
			initMySpinner();
			break;
		case R.id.rb_custom:
			mSButtons.setVisibility(View.GONE);
			mETCustom.setVisibility(View.VISIBLE);
			break;
		}
	}
}
