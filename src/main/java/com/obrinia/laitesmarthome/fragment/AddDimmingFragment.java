/*
 * Builds the form that adds or edits a dimming device for a room: an address code, a name, an LED
 * kind from a two-entry list and a feedback icon style. onViewCreated loads the entity named by
 * the intent's id or starts a new one, then initMySpinner fills both spinners and selects the
 * stored positions. The spinner listeners keep number and feedType current. On OK, checkInput
 * requires an address code, and the form is copied into the entity. New entities also get the room
 * and the LocalConfig position, and the DAO saves the entity before the activity finishes with
 * RESULT_OK.
 */
package com.obrinia.laitesmarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.CommonAdapter;
import com.obrinia.laitesmarthome.adapter.SpinnerImageViewAdapter;
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @name 添加调光设备
 */
public class AddDimmingFragment extends BaseFragment {

	@ViewInject(R.id.et_address)
	private EditText mETAddressCode;

	@ViewInject(R.id.et_button_name)
	private EditText mETName;

	/**
	 * Entries of the LED kind spinner; the chosen position is saved as the entity number.
	 */
	private String[] ledNames = { "冷暖LED", "RGBLED" };

	@ViewInject(R.id.sp_ic_list)
	// feedIC
	private Spinner mSNImag;

	@ViewInject(R.id.sp_list)
	private Spinner mSNumber;

	private List<String> list;

	/**
	 * Position chosen in ledNames, copied into the entity on OK.
	 */
	private int number;
	private String mStrName, mStrAddressCode;
	/**
	 * Position of the chosen feedback icon in the image spinner, saved as the entity type; a
	 * negative value fails checkInput.
	 */
	private int feedType = 0;

	private DimmingBackEntity dimming;

	private BaseActivity activity;

	private List<Integer> mListIC;

	private List<String> mListPath;

	private int roomID;

	private SmartHomeDao dao;

	/**
	 * Probes the drawables ic_feed1_open, ic_feed2_open and so on until a name has no resource, so
	 * the list holds the bundled icons numbered consecutively from 1. That count then sets how
	 * many file paths FileUtils returns for the image adapter.
	 */
	private void getFeedIconList() {
		mListIC = new ArrayList<Integer>();
		for (int i = 1; i < Integer.MAX_VALUE; i++) {
			int iconId = ResourcesUtils.getIndentifyByName(activity, "ic_feed" + i
					+ "_open");
			if (iconId == 0) {
				break;
			}
			mListIC.add(iconId);
		}
		mListPath = FileUtils.getFeedbackList(mListIC.size());
	}

	@Override
	protected void networkAvailable() {

	}

	@Override
	protected void networkUnavailable() {

	}

	@Override
	public void onViewCreated(View view, @Nullable
	Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (BaseActivity) getActivity();
		roomID = getActivity().getIntent().getIntExtra("room_id", -1);
		int id = getActivity().getIntent().getIntExtra("id", -1);
		dao = SmartHomeDao.getInstantiation(getActivity());
		// -1 means add. An id with no stored row also falls back to a fresh entity, and feedType
		// is then read from whichever entity results.
		if (id == -1) {
			dimming = new DimmingBackEntity();
		} else {
			dimming = dao.findDimmingBackById(id);
			if (dimming == null) {
				dimming = new DimmingBackEntity();
			}
			feedType = dimming.getType();
		}
		list = new ArrayList<String>();
		initView();
	}

	private void initView() {
		mETAddressCode.setText(dimming.getAddressCode());
		mETName.setText(dimming.getName());
		initMySpinner();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable
	Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_dimming, null);
	}

	/**
	 * 初始化自定义spinner
	 */
	private void initMySpinner() {
		list.clear();
		list.addAll(Arrays.asList(ledNames));
		CommonAdapter<String> adapter = new CommonAdapter<String>(
				getActivity(), list, R.layout.simple_spiner_item) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv, item);
			}
		};
		mSNumber.setAdapter(adapter);
		mSNumber.setOnItemSelectedListener(new SpinnerOnSelectedListener());
		// The stored number is a position in ledNames, so it must be 0 or 1.
		mSNumber.setSelection(dimming.getNumber());

		// The icon list is rebuilt on each call, so the image adapter always matches the bundled
		// icons found at that time.
		getFeedIconList();

		SpinnerImageViewAdapter mAdapter = new SpinnerImageViewAdapter(mListIC,
				getActivity(), mListPath);
		mSNImag.setAdapter(mAdapter);
		mSNImag.setOnItemSelectedListener(new SpinnerOnSelectedImgListener());
		// The stored type is a position in the icon spinner, so it must be below the number of
		// icons found.
		mSNImag.setSelection(dimming.getType());
	}

	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			adapterView.getItemAtPosition(position).toString();
			number = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	class SpinnerOnSelectedImgListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			adapterView.getItemAtPosition(position).toString();
			feedType = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	@OnClick(R.id.bt_cancle)
	private void cancle(View v) {
		getActivity().finish();
	}

	@OnClick(R.id.bt_ok)
	private void Ok(View v) {
		// Nothing is changed or saved unless checkInput accepts the form; it also fills mStrName
		// and mStrAddressCode used below.
		if (checkInput()) {
			dimming.setNumber(number);
			dimming.setType(feedType);
			dimming.setAddressCode(mStrAddressCode);
			dimming.setName(mStrName);
			// An id of 0 is treated as not yet saved, so only new entities get the room and the
			// default position from LocalConfig, while edits keep their placement.
			if (dimming.getId() == 0) {
				dimming.setRoomId(roomID);
				dimming.setX(LocalConfig.x);
				dimming.setY(LocalConfig.y);
			}
			dao.saveDimmingBack(dimming);
			activity.showShortToast("添加调光设备成功");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}

	}

	/**
	 * An empty name is accepted and stored as "". An empty address code or a negative feedType
	 * shows a message and returns false, leaving the entity unchanged.
	 */
	private boolean checkInput() {
		boolean valid = false;
		mStrName = mETName.getText().toString();
		mStrAddressCode = mETAddressCode.getText().toString();
		if (TextUtils.isEmpty(mStrName) || mStrName.equals("")) {
			mStrName = "";
		}

		if (TextUtils.isEmpty(mStrAddressCode) || mStrAddressCode.equals("")) {
			activity.showShortToast("请填写地址码");
		} else if (feedType < 0) {
			activity.showShortToast("请选择开关样式");
		} else {
			valid = true;
		}
		return valid;
	}

}
