/*
 * Edits one numeric feedback entry with a name, an address, two values and an optional width and
 * height. onViewCreated loads the record named by the "id" extra, or starts an empty
 * NumberFeedbackEntity, and copies its fields into the form. On OK, inputCheck reads all four text
 * fields and the size settings. Ok then copies them onto the entity, places unsaved entries in the
 * current room at the LocalConfig position, saves through SmartHomeDao and closes the activity
 * with RESULT_OK.
 */
package com.obrinia.laitesmarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddNumberFeedBackFragment extends BaseFragment {

	private BaseActivity activity;
	@ViewInject(R.id.et_button_name)
	private EditText mETName;
	@ViewInject(R.id.cb_seting_size)
	private CheckBox mCBSize;
	@ViewInject(R.id.et_width)
	private EditText mETWidth;
	@ViewInject(R.id.et_height)
	private EditText mETHeigth;
	@ViewInject(R.id.et_address)
	private EditText mETAddressCode;
	@ViewInject(R.id.et_number1)
	private EditText mETNumber1;
	@ViewInject(R.id.et_number2)
	private EditText mETNumber2;
	
	/** 名称 */
	private String name;
	/** 地址 */
	private String addres;
	/** 数值一 */
	private String number1;
	/** 数值二 */
	private String number2;

	private SmartHomeDao dao;
	/**
	 * Defaults to -1 when the starting intent carries no room_id extra.
	 */
	private int roomID;
	private NumberFeedbackEntity mNumberFeeed;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_number_feedback_fragment, null);
	}
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    	super.onViewCreated(view, savedInstanceState);
    	activity = (BaseActivity) getActivity();
		roomID = getActivity().getIntent().getIntExtra("room_id", -1);
		int id = getActivity().getIntent().getIntExtra("id", -1);
		dao = SmartHomeDao.getInstantiation(getActivity());
		// A requested id with no stored record is treated like a new entry, so the form opens
		// empty instead of failing.
		if (id == -1) {
			mNumberFeeed = new NumberFeedbackEntity();
		} else {
			mNumberFeeed = dao.findNumberFeedBackById(id);
			if (mNumberFeeed == null) {
				mNumberFeeed = new NumberFeedbackEntity();
			}
		}
		// Attached before initView, so a restored checked state also enables the width and height
		// inputs.
		mCBSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mETWidth.setEnabled(isChecked);
				mETHeigth.setEnabled(isChecked);
			}
		});
		initView();
    }

	private void initView() {
		mETAddressCode.setText(mNumberFeeed.getAddress());
		mETName.setText(mNumberFeeed.getName());
		// The two values are stored and shown as text; nothing here parses them as numbers.
		mETNumber1.setText(mNumberFeeed.getNumberOne());
		mETNumber2.setText(mNumberFeeed.getNumberTwo());
		mCBSize.setChecked(mNumberFeeed.isSize());
        if (mCBSize.isChecked()) {
			mETWidth.setText(mNumberFeeed.getW() + "");
			mETHeigth.setText(mNumberFeeed.getH() + "");
		}
	}

	/**
	 * Nothing in this form reacts to connectivity changes.
	 */
	@Override
	protected void networkAvailable() {
		
		
	}

	@Override
	protected void networkUnavailable() {
		
		
	}

	@OnClick(R.id.btn_cancle)
	private void cancle( View v) {
		getActivity().finish();
	}

	@OnClick(R.id.btn_ok)
	private void Ok( View v) {
		if (inputCheck()) {
			mNumberFeeed.setAddress(addres);
			mNumberFeeed.setName(name);
			mNumberFeeed.setNumberOne(number1);
			mNumberFeeed.setNumberTwo(number2);
			// Only entries not yet saved (id 0) are bound to the room and to the shared
			// LocalConfig coordinates; edited entries keep where they were.
			if (mNumberFeeed.getId() == 0) {
				mNumberFeeed.setRoomId(roomID);
				mNumberFeeed.setX(LocalConfig.x);
				mNumberFeeed.setY(LocalConfig.y);
			}
			dao.saveNumberFeedBack(mNumberFeeed);
			activity.showShortToast("反馈设备添加成功");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * Checks the four text fields in order and stops at the first blank one with its own message,
	 * so only one toast shows per attempt. When all are filled, the size settings are written into
	 * mNumberFeeed here, before Ok copies the text values.
	 */
	private boolean inputCheck() {
		boolean valid = false;

		name = mETName.getText().toString();
		addres = mETAddressCode.getText().toString();
		number1 = mETNumber1.getText().toString();
		number2 = mETNumber2.getText().toString();
		if (TextUtils.isEmpty(name) || name.equals("")) {
			activity.showShortToast("请填写名称");
		} else if (TextUtils.isEmpty(addres) || addres.equals("")) {
			activity.showShortToast("请填写地址");
		} else if (TextUtils.isEmpty(number1) || number1.equals("")) {
			activity.showShortToast("请填写数值一");
		} else if (TextUtils.isEmpty(number2) || number2.equals("")) {
			activity.showShortToast("请填写数值二");
		} else {
			if (mCBSize.isChecked()) {
				String mSW = mETWidth.getText().toString().trim();
				String mSH = mETHeigth.getText().toString().trim();
				// Blank fields fall back to 150 by 50, narrower than the 250 default used for IO
				// entries. Text that is not an integer in the int range shows a format message and
				// nothing is saved.
				int w = 150;
				int h = 50;
				try {
					if (mSW != null && !"".equals(mSW)) {
						w = Integer.parseInt(mSW);
					}
					if (mSH != null && !"".equals(mSH)) {
						h = Integer.parseInt(mSH);
					}
				} catch (NumberFormatException e) {
					activity.showShortToast("输入内容格式错误");
					return false;
				}
				mNumberFeeed.setH(h);
				mNumberFeeed.setW(w);
			}
			// The flag is stored even when the box is unchecked, while earlier w and h are left as
			// they were.
			mNumberFeeed.setSize(mCBSize.isChecked());
			valid = true;
		}
		return valid;
	}
}
