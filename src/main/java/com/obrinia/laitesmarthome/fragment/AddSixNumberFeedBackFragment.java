/*
 * Creates or edits one six-group numeric feedback record for a room. onViewCreated reads the
 * "room_id" and "id" extras from the host activity's intent, then loads the matching record from
 * SmartHomeDao or starts a blank one, and fills the text fields and the group spinner from it. The
 * spinner listener keeps the picked index in number. The ok click calls checkInput, which stores
 * the parsed field values in instance fields; Ok then copies them into the entity, saves it, and
 * finishes the activity with RESULT_OK. Cancel finishes without saving.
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
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddSixNumberFeedBackFragment extends BaseFragment  implements AdapterView.OnItemSelectedListener{
	@ViewInject(R.id.sp_list) private Spinner mSNumber;
	@ViewInject(R.id.et_address) private EditText mETAddress;
	@ViewInject(R.id.et_name) private EditText mETName;
	@ViewInject(R.id.et_size) private EditText mETSize;
	private SixNumberFeedbackEntity entity;
	/**
	 * Spinner labels; the chosen position (0 to 5) is what gets stored as the entity's number.
	 */
	private String[] groupNames={"第1组","第2组","第3组","第4组","第5组","第6组"};
	private List<String> list;
	/**
	 * number, address, name and size hold the last spinner pick and checkInput results; Ok reads
	 * them only after checkInput returns true.
	 */
	private int number;
	private String address;
	private String name;
	private int size;
	private BaseActivity activity;
	private int roomID;
	private SmartHomeDao dao;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.add_six_number_feedback_fragment,null);
	}
	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (BaseActivity) getActivity();
		// Both extras default to -1 when absent.
		roomID = getActivity().getIntent().getIntExtra("room_id", -1);
		int id = getActivity().getIntent().getIntExtra("id", -1);
		dao = SmartHomeDao.getInstantiation(getActivity());
		// An id of -1 means add mode; an id whose lookup returns null also falls back to a blank
		// entity, so later code never sees a null entity.
		if(id==-1){
			entity = new SixNumberFeedbackEntity();
		}else{
			entity = dao.findSixFeedBackById(id);
			if(entity==null){
				entity = new SixNumberFeedbackEntity();
			}
		}
		list = new ArrayList<String>();
		initViews();
	}
	private void initViews(){
		mETName.setText(entity.getName());
		mETAddress.setText(entity.getAddress());
		// Appending "" turns the int into text; passing a bare int to setText would be taken as a
		// string resource id.
		mETSize.setText(entity.getSize()+"");
		initMySpinner();
	}
	private void initMySpinner(){
		
		list.clear();
		list.addAll(Arrays.asList(groupNames));
		CommonAdapter<String> adapter = new CommonAdapter<String>(getActivity(), list, R.layout.simple_spiner_item) {
			
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv, item);
			}
		};
		mSNumber.setAdapter(adapter);
		mSNumber.setOnItemSelectedListener(this);
		// Restores the saved group index in the spinner.
		mSNumber.setSelection(entity.getNumber());
	}
	
	@Override
	protected void networkAvailable() {
		
	}
	
	@Override
	protected void networkUnavailable() {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		 // The position is stored as is, so "第1组" is saved as 0.
		 number = position;
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
	@OnClick({R.id.cancel})
	private void cancle(View v) {
		getActivity().finish();
	}
	
	@OnClick({R.id.ok})
	private void Ok(View v) {
		if(checkInput()){
			entity.setNumber(number);
			entity.setAddress(address);
			entity.setName(name);
			entity.setSize(size);
			// An id of 0 is treated as not yet saved; only then are the room and the LocalConfig
			// x/y stamped, so an edit keeps its original room and position.
			if(entity.getId()==0){
				entity.setRoomId(roomID);
				entity.setX(LocalConfig.x);
				entity.setY(LocalConfig.y);
			}
			dao.saveSixNumberFeedback(entity);
			activity.showShortToast("数值反馈设备添加成功");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
	/**
	 * The checks run in order, and the first failure shows its toast and yields false; as a side
	 * effect, address, name and size are filled for Ok.
	 */
	private boolean checkInput(){
		boolean isInputOK = false;
		String sizeText;
		 address=mETAddress.getText().toString().trim();
		 name=mETName.getText().toString().trim();
		 sizeText=mETSize.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			activity.showShortToast("名字不能为空");
		}else if(TextUtils.isEmpty(address)){
			activity.showShortToast("地址不能为空");
		}else if(address.length()!=10){
			activity.showShortToast("地址长度错误");
		}else if(TextUtils.isEmpty(sizeText)){
			activity.showShortToast("数值大小不能为空");
		}else{
			try {
				size=Integer.parseInt(sizeText);
			} catch (NumberFormatException e) {
				// Text that is not a whole number in the int range is refused like the other bad fields.
				activity.showShortToast("输入内容格式错误");
				return false;
			}
			 // Values under 12 are raised to 12, e.g. 5 becomes 12, while 20 stays 20.
			 if(size<12){
				 size=12;
			 }
			isInputOK = true;
		}
		return isInputOK;
	}
}
