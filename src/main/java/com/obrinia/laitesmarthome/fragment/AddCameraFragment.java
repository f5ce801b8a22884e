/*
 * Shows a form that adds a camera to a room or edits an existing one. onViewCreated reads id, type
 * and room_id from the host activity's intent, with -1 when missing, then fills the form if an
 * existing camera is being edited. The scan button opens CaptureActivity with request code 0, and
 * its result string becomes the UID text. OK checks the four required fields, then either updates
 * the loaded camera or saves a new one through SmartHomeDao. On success it sets RESULT_OK and
 * finishes the activity.
 */
package com.obrinia.laitesmarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.CaptureActivity;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.obrinia.laitesmarthome.util.ControlsType;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddCameraFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	@ViewInject(R.id.bt_cancle)
	private Button mBTCancel;
	@ViewInject(R.id.bt_ok)
	private Button mBTOk;
	@ViewInject(R.id.bt_scanning)
	private Button mBtScanning;

	@ViewInject(R.id.et_video_name)
	private EditText mETVideoName;

	@ViewInject(R.id.et_video_uid)
	private EditText mETUid;

	@ViewInject(R.id.et_account)
	private EditText mETAccount;

	@ViewInject(R.id.et_password)
	private EditText mETPassword;
	
	@ViewInject(R.id.cb_seting_size)
	private CheckBox mCBSize;
	
	@ViewInject(R.id.et_height)
	private EditText mETHeigth;
	
	@ViewInject(R.id.et_width)
	private EditText mETWidth;
	
	
	/**
	 * Fetched through SmartHomeDao.getInstantiation in onViewCreated, before initView, which uses
	 * it.
	 */
	private SmartHomeDao dao;

	private int RoomId;
	/**
	 * Non-null only when initView loaded a camera; SaveAndUpdataCamera uses this to choose update
	 * or insert.
	 */
	private MyCamera myCamera;
	/**
	 * Both are -1 when the intent lacks them, which keeps initView from loading anything.
	 */
	private int id,type;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_camera_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The intent values must be read before initView, which depends on id and type.
		id = getActivity().getIntent().getIntExtra("id", -1);
		type = getActivity().getIntent().getIntExtra("type", -1);
		RoomId = getActivity().getIntent().getIntExtra("room_id", -1);
		dao = SmartHomeDao.getInstantiation(getActivity());
		
		// The listener is set before initView, so a state change made by setChecked there also
		// enables or disables the size fields.
		mCBSize.setOnCheckedChangeListener(this);
		initView();
		initEvent();
	}

	private void initView() {
		// Editing needs both a non-negative id and the CAMERA type; any other mix leaves the form
		// empty for a new camera.
		if (id >= 0 && type == ControlsType.CAMERA) {
			myCamera = dao.queryCameraById(id);
			mETVideoName.setText(myCamera.getmName());
			mETUid.setText(myCamera.getUID());
			mETAccount.setText(myCamera.getmAcc());
			mETPassword.setText(myCamera.getPassword());
			mCBSize.setChecked(myCamera.isSize());
			// Concatenating with an empty string turns the int sizes into text; for example, 100
			// shows as "100".
			mETWidth.setText(myCamera.getW()+"");
			mETHeigth.setText(myCamera.getH()+"");
		}

	}

	private void initEvent() {
		mBtScanning.setOnClickListener(this);
		mBTOk.setOnClickListener(this);
		mBTCancel.setOnClickListener(this);
	}

	@Override
	protected void networkAvailable() {
	}

	@Override
	protected void networkUnavailable() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the scan launch in onClick; a scan that does not return RESULT_OK
		// leaves the UID field as it was.
		if (requestCode == 0) {
			if (resultCode == FragmentActivity.RESULT_OK) {
				String scanResult = data.getExtras().getString("result");
				mETUid.setText(scanResult);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			SaveAndUpdataCamera();
			break;
		case R.id.bt_cancle:
			getActivity().finish();
			break;
		case R.id.bt_scanning:
			Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Save or Updata Camera
	 */
	private void SaveAndUpdataCamera() {
		// Values are trimmed, so a field holding only spaces counts as empty and fails the
		// required check.
		String name = mETVideoName.getText().toString().trim();
		String uid = mETUid.getText().toString().trim();
		String account = mETAccount.getText().toString().trim();
		String password = mETPassword.getText().toString().trim();

		if (name != null && !name.equals("") && uid != null && !uid.equals("") && account != null
				&& !account.equals("") && password != null && !password.equals("")) {
			// The edit path updates the camera loaded in initView instead of creating a new row; with
			// none loaded (no id) a new camera is saved.
			if (myCamera != null) {
				myCamera.setName(name);
				myCamera.setmUID(uid);
				myCamera.setmAcc(account);
				myCamera.setPassword(password);
				myCamera.setSize(mCBSize.isChecked());
				String mSW = mETWidth.getText().toString().trim();
				String mSH = mETHeigth.getText().toString().trim();
				// A blank width or height falls back to 100. Text that is not a whole number in
				// the int range shows a format message and keeps the form open. Both values are
				// stored even when the size box is unchecked.
				int h =100;
				int w=100;
				try {
					if(mSW!=null&&!"".equals(mSW)){
						w = Integer.parseInt(mSW);
					}
					if(mSH!=null&&!"".equals(mSH)){
						h = Integer.parseInt(mSH);
						
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "输入内容格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				myCamera.setH(h);
				myCamera.setW(w);
				dao.updataCamera(myCamera);
			} else {
				// A new camera is placed at 20,20 with type 1 and clarity 1, in the room from the
				// intent (-1 if none was given).
				MyCamera camera = new MyCamera(name, uid, account, password);
				camera.setRoom_id(RoomId);
				camera.setX(20);
				camera.setY(20);
				camera.setType(1);
				camera.setClarity(1);
				camera.setSize(mCBSize.isChecked());
				String mSW = mETWidth.getText().toString().trim();
				String mSH = mETHeigth.getText().toString().trim();
				// Same parsing as the edit path: width "" and height "250" give w 100 and h 250,
				// while width "abc" shows the message and saves nothing.
				int h =100;
				int w=100;
				try {
					if(mSW!=null&&!"".equals(mSW)){
						w = Integer.parseInt(mSW);
					}
					if(mSH!=null&&!"".equals(mSH)){
						h = Integer.parseInt(mSH);
						
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "输入内容格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				camera.setH(h);
				camera.setW(w);
				dao.saveCamera(camera);
			}
			// RESULT_OK is set only after a save or update, so the starting activity can tell
			// success from cancel.
			getActivity().setResult(getActivity().RESULT_OK);
			getActivity().finish();
		} else {
			// If any of the four fields is empty, nothing is stored and the form stays open.
			Toast.makeText(getActivity(), "所有选项都为必填选项", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The enabled state of the size fields follows the box; SaveAndUpdataCamera reads both
		// fields whether or not they are enabled.
		if(isChecked){
			mETHeigth.setEnabled(true);
			mETWidth.setEnabled(true);
		}else{
			mETHeigth.setEnabled(false);
			mETWidth.setEnabled(false);
		}
	}

}
