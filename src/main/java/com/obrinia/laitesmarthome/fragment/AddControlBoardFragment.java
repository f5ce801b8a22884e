/*
 * Lets the user create a control board in a room by picking one of two images, then pressing OK.
 * The picked image sets type to ControlsType.TV or ControlsType.CONTROL and marks that image as
 * selected. On OK, the CONTROL choice saves a Control of type 1 at LocalConfig's x and y. The TV
 * choice saves a Control of type 2, reloads the room's controls, and creates eleven ControlButtons
 * linked to the last one. Both paths set RESULT_OK and finish the activity.
 */
package com.obrinia.laitesmarthome.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.util.ControlsType;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddControlBoardFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener{

	@ViewInject(R.id.bt_ok)
	private Button mBtOK;
	@ViewInject(R.id.bt_cancle)
	private Button mBTCancle;
	@ViewInject(R.id.iv_icon)
	private ImageView mIVIcon;
	@ViewInject(R.id.ib_tv)
	private ImageView mIBTV;
	@ViewInject(R.id.ib_tv_one)
	private ImageView mIBTVOne;
	
	private int mRoomId;
	private SmartHomeDao dao;
	/**
	 * Stays at the int default 0 until an image is tapped, and is compared against the
	 * ControlsType constants.
	 */
	private int  type;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_control_board_fragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dao = SmartHomeDao.getInstantiation(getActivity());
		// -1 when the intent has no room_id, and that value is stored on the new Control.
		mRoomId = getActivity().getIntent().getIntExtra("room_id", -1);
		initEvent();
	}
	private void initEvent() {
		mBtOK.setOnClickListener(this);
		mBTCancle.setOnClickListener(this);
		mIBTV.setOnClickListener(this);
		mIBTVOne.setOnClickListener(this);
	}
	@Override
	protected void networkAvailable() {
		
	}
	@Override
	protected void networkUnavailable() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			creaTypeControl();
			break;
		case R.id.bt_cancle:
			getActivity().finish();
			break;
		case R.id.ib_tv:
			type  = ControlsType.TV;
			// The two images are exclusive: selecting one clears the other's selected state.
			mIBTV.setSelected(true);
			mIBTVOne.setSelected(false);
			break;
		case R.id.ib_tv_one:
			type = ControlsType.CONTROL;
			mIBTV.setSelected(false);
			mIBTVOne.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建class类型的控制面板
	 */
	private void creaTypeControl() {
		
		// When type matches neither constant, OK does nothing and the screen stays open.
		if(type==ControlsType.TV){
			creatControll();
		}else  if (type ==ControlsType.CONTROL) {
			creatControl();
		}
	}
	private void creatControl() {
		Control control = new Control();
		control.setRoomId(mRoomId);
		control.setX(LocalConfig.x);
		control.setY(LocalConfig.y);
		// The CONTROL choice stores type 1, and creatControll stores type 2 for the TV choice.
		control.setType(1);
		dao.creatControl(control);
		
		getActivity().setResult(getActivity().RESULT_OK);
		getActivity().finish();
	}
	private void creatControll() {
		Control control = new Control();
		control.setRoomId(mRoomId);
		control.setX(LocalConfig.x);
		control.setY(LocalConfig.y);
		control.setType(2);
		dao.creatControl(control);
		
		// The last entry of the room's list is taken as the control just saved, and its id links
		// the new buttons.
		List<Control> list = dao.findRoomTypeControlList(mRoomId);
		if(list!=null){
			Control contrl = list.get(list.size()-1);
			List<ControlButton> li  = new ArrayList<>();
			
			// Eleven buttons are made, each with only its control id set.
			for(int i=0;i<11;i++){
				ControlButton c = new ControlButton();
				c.setControlId(contrl.getId());
				li.add(c);
			}
			
			dao.createContrloList(li);
		}
		
		getActivity().setResult(getActivity().RESULT_OK);
		getActivity().finish();
	}
	/**
	 * Returning false leaves the touch event to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	

}
