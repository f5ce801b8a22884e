/*
 * Edits one feedback button, either a new one or the record whose "id" extra is passed to the host
 * activity, and stores it through SmartHomeDao. onViewCreated loads or creates the entity and
 * fills the form, and the two spinners record the chosen route position in number and the chosen
 * icon position in feedType. On OK, checkInput copies the text fields. The entity then takes those
 * values and, if it has not been saved yet (id 0), a room and a grid position drawn from counters
 * kept in the "config" preferences. Saving closes the activity with RESULT_OK.
 */
package com.obrinia.laitesmarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.CommonAdapter;
import com.obrinia.laitesmarthome.adapter.SpinnerImageViewAdapter;
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddFeedbackButtonFragment extends BaseFragment {
	@ViewInject(R.id.et_button_name)
	private EditText mETName;
	@ViewInject(R.id.et_address)
	private EditText mETAddressCode;
	@ViewInject(R.id.sp_list)
	private Spinner mSNumber;
	@ViewInject(R.id.sp_ic_list)
	private Spinner mSNImag;

	/**
	 * Sixteen labels shown in the route spinner; the selected index, 0 to 15, is what is stored as
	 * the entity's number, not the label text.
	 */
	private String[] routeNames = { "第1路", "第2路", "第3路", "第4路", "第5路", "第6路",
			"第7路", "第8路", "第9路", "第10路", "第11路", "第12路", "第13路",
			"第14路", "第15路", "第16路" };

	private BaseActivity activity;
	private List<String> list;

	private String mStrName;
	private String mStrAddressCode;
	/**
	 * Spinner positions written only by the two selection listeners; feedType starts at 0 and is
	 * also taken from a loaded entity in onViewCreated.
	 */
	private int number;
	private int feedType = 0;
	FeedBackEntity mFeedBack;

	private int roomID;
	private SmartHomeDao dao;
	private List<Integer> mListIC;
	private List<String> mListPath;

	@Override
	public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,
			 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_feedback, null);
	}

	/**
	 * Probes resource names ic_feed1_open, ic_feed2_open and so on until the lookup returns 0, so
	 * only an unbroken run starting at 1 is collected. If 1 to 3 resolve and 4 does not, mListIC
	 * holds three ids and mListPath is requested for size 3.
	 */
	private void getFeedIconList() {
		mListIC = new ArrayList<Integer>();
		for (int i = 1; i < Integer.MAX_VALUE; i++) {
			int iconId = ResourcesUtils.getIndentifyByName(activity,"ic_feed" + i + "_open");
			if (iconId == 0) {
				break;
			}
			mListIC.add(iconId);
		}
		mListPath = FileUtils.getFeedbackList(mListIC.size());
	}
    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	activity = (BaseActivity) getActivity();
    	// Both extras default to -1. An id of -1 means a new entity, and a stored id with no
    	// matching record also falls back to an empty one.
    	roomID = getActivity().getIntent().getIntExtra("room_id", -1);
		int id = getActivity().getIntent().getIntExtra("id", -1);
		dao = SmartHomeDao.getInstantiation(getActivity());
		if (id == -1) {
			mFeedBack = new FeedBackEntity();
		} else {
			mFeedBack = dao.findFeedBackById(id);
			if (mFeedBack == null) {
				mFeedBack = new FeedBackEntity();
			}
			feedType = mFeedBack.getType();
		}
    	list = new ArrayList<String>();
        initView();
    }

	private void initView() {
		mETAddressCode.setText(mFeedBack.getAddressCode());
		mETName.setText(mFeedBack.getName());
		initMySpinner();
	}

	private void initMySpinner() {
		list.clear();
        list.addAll(Arrays.asList(routeNames));
        CommonAdapter<String> adapter =  new CommonAdapter<String>(getActivity(), list, R.layout.simple_spiner_item) {
			@Override
			public void convert( ViewHolder helper, String item) {
				helper.setText(R.id.tv, item);
			}
		};

        mSNumber.setAdapter(adapter);
        mSNumber.setOnItemSelectedListener(new SpinnerOnSelectedListener());
        // Restores the saved route and icon indexes. getFeedIconList must run before the icon
        // adapter is built, because it fills both lists that the adapter takes.
        mSNumber.setSelection(mFeedBack.getNumber());
        getFeedIconList();
        SpinnerImageViewAdapter mAdapter = new SpinnerImageViewAdapter(mListIC, getActivity(), mListPath);
        mSNImag.setAdapter(mAdapter);
        mSNImag.setOnItemSelectedListener(new SpinnerOnSelectedImgListener());
        mSNImag.setSelection(mFeedBack.getType());
	}

	@OnClick(R.id.btn_cancle)
	private void cancle( View v) {
		getActivity().finish();
	}

	@OnClick(R.id.btn_ok)
	private void Ok( View v) {
		if (checkInput()) {
			mFeedBack.setNumber(number);
			mFeedBack.setType(feedType);
			mFeedBack.setAddressCode(mStrAddressCode);
			mFeedBack.setName(mStrName);
			// Only unsaved entities (id 0) get a room and a position; edited ones keep where they
			// were.
			if (mFeedBack.getId() == 0) {
				// Place new buttons on a grid: 150px columns, up to three rows of screenHeight / 6.5
				SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				int countx = sp.getInt("countx", 1);
				int county = sp.getInt("county", 1);
				int height = (int) (activity.screenHeight / 6.5);
				int x = 150 * countx;
				// Example with screenWidth 800 and a stored countx of 5: x is 750, and 650 <= 750,
				// so the button wraps to x 150 on the next row and countx is saved as 2. When
				// county passes 3 it restarts at 1 and y falls back to one row height.
				if (activity.screenWidth - 150 <= x) {
					countx = 1;
					county ++;
					x = 150;
				}
				countx ++;
				int y = height * county;
				if (county > 3) {
					county = 1;
					y = height;
				}
				et.putInt("countx", countx);
				// Both puts go through the same editor, so this single commit stores the two
				// counters together.
				et.putInt("county", county).commit();

				mFeedBack.setRoomId(roomID);
				mFeedBack.setX(x);
				mFeedBack.setY(y);
			}
			dao.saveFeedBack(mFeedBack);
			activity.showShortToast("反馈设备添加成功");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * The name may be blank and is then saved as an empty string. Only a missing address code or a
	 * negative feedType stops the save, each with its own toast.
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

	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			 adapterView.getItemAtPosition(position).toString();
			 // The spinner index itself becomes the number.
			 number = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	class SpinnerOnSelectedImgListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			 adapterView.getItemAtPosition(position).toString();
			 // The icon's list position is the stored type, so it lines up with the indexes of
			 // mListIC.
			 feedType = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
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
}
