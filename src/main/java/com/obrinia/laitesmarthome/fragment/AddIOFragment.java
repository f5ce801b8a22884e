/*
 * Edits one IO entry. onViewCreated loads the record named by the "id" extra or starts an empty
 * IOEntity, then fills the name and the optional size fields, and a checkbox turns the width and
 * height inputs on and off. On OK, inputCheck validates the name and writes the size settings
 * straight into the entity. Ok then sets the name, gives unsaved entries the room and the
 * LocalConfig position, saves through SmartHomeDao and closes with RESULT_OK.
 */
package com.obrinia.laitesmarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.obrinia.laitesmarthome.entity.IOEntity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddIOFragment extends BaseFragment {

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
	private EditText mETAddress;

	private String mName;
	private String mAddress;
	private IOEntity mIo;

	private int roomID;
	private SmartHomeDao dao;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_io, null);
	}
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	activity = (BaseActivity) getActivity();
		// roomID stays -1 when the starting intent carries no room_id extra.
		roomID = getActivity().getIntent().getIntExtra("room_id",-1);
		int id = getActivity().getIntent().getIntExtra("id", -1);
		dao = SmartHomeDao.getInstantiation(getActivity());
		if (id == -1) {
			mIo = new IOEntity();
		} else {
			mIo = dao.findIOById(id);
			if (mIo == null) {
				mIo = new IOEntity();
			}
		}
		// Registered before initView, so restoring a checked size state also enables the width and
		// height inputs.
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
		mETName.setText(mIo.getName());
		mCBSize.setChecked(mIo.isSize());
		// Width and height text is only restored when custom size is on; otherwise the fields keep
		// their layout content.
		if (mCBSize.isChecked()) {
			mETWidth.setText(mIo.getW() + "");
			mETHeigth.setText(mIo.getH() + "");
		}
	}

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
			mIo.setName(mName);
			// An id of 0 marks an entry that has not been saved yet. Only such entries take the
			// room and the shared LocalConfig coordinates, so edits keep their position.
			if (mIo.getId() == 0) {
				mIo.setRoomId(roomID);
				mIo.setX(LocalConfig.x);
				mIo.setY(LocalConfig.y);
			}
			dao.saveIO(mIo);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * Has side effects on mIo before Ok runs, because w, h and the size flag are written here.
	 * With the box unchecked, earlier w and h stay on the entity but size is set to false.
	 */
	private boolean inputCheck() {
		boolean valid = true;
		mName = mETName.getText().toString();
		if (mName != null && !"".equals(mName)) {
			// Blank fields fall back to 250 by 50. Text that is not an integer in the int range
			// shows a format message and nothing is saved.
			if (mCBSize.isChecked()) {
				String mSW = mETWidth.getText().toString().trim();
				String mSH = mETHeigth.getText().toString().trim();
				int w = 250;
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
				mIo.setH(h);
				mIo.setW(w);
			}
			mIo.setSize(mCBSize.isChecked());
		} else {
			activity.showShortToast("设备名字不能为空");
			valid = false;
		}
		return valid;
	}
}
