/*
 * Edits one host record and saves it: onCreate reads an "id" extra, initViews loads that host from
 * SmartHomeDao into the form (or starts a blank HostEntity) and restores which of the two
 * connection checkboxes is ticked from the "config" preferences. Pressing OK runs saveHost, which
 * only proceeds when checkInput has validated the fields and copied them into the shared host
 * field. The preference is written on the UI thread, then the host is written on a worker thread,
 * and the handler closes the screen with RESULT_OK. The two checkbox listeners keep at most one
 * checkbox ticked.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.seting_host_activity)
public class SetingHostActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private SmartHomeDao dao;
	private HostEntity host;
	
	@ViewInject(R.id.bt_ok)
	private Button mBTOK;
	@ViewInject(R.id.bt_cancle)
	private Button mBTCancel;
	
	@ViewInject(R.id.et_host_name)
	private EditText mETHostName;
	@ViewInject(R.id.et_host_network)
	private EditText mETHostNetwork;
	@ViewInject(R.id.et_host_network_port)
	private EditText mETHostNetworkPort;
	@ViewInject(R.id.et_host_intranet)
	private EditText mETHostIntranet;
	@ViewInject(R.id.et_host_intranet_port)
	private EditText mETHostIntranetPort;
	@ViewInject(R.id.et_imei)
	private EditText mETImei;
	@ViewInject(R.id.cb_network)
	private CheckBox mCBNetWork;
	@ViewInject(R.id.cb_intranet)
	private CheckBox mCBIntranet;
	
	private int hostID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao=SmartHomeDao.getInstantiation(this);
		// Falls back to -1 when the caller passes no id; initViews then treats a null lookup
		// result as a new host.
		hostID=getIntent().getIntExtra("id",-1);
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
	@Override
	protected void initViews() {
		host=dao.queryHostAndID(hostID);
		SharedPreferences pref=getSharedPreferences("config", MODE_PRIVATE);
		// The default of true means the external network checkbox is the one ticked the first
		// time, before any choice has been saved.
		boolean isChecked=pref.getBoolean("isNetWork", true);
		if (isChecked) {
			mCBNetWork.setChecked(true);
		}else {
			mCBIntranet.setChecked(true);
		}
		
		if (host!=null) {
			mETHostName.setText(host.getHostName());
			mETHostNetwork.setText(host.getHostNetwork());
			// A network port of 0 is what checkInput stores for an empty field, so it is left
			// blank rather than shown as "0"; the intranet port is always shown.
			if (0!=host.getNetworkPort()) {
				mETHostNetworkPort.setText(host.getNetworkPort()+"");
			}
			mETHostIntranet.setText(host.getHostIntranet());
			mETHostIntranetPort.setText(host.getIntranetPort()+"");
			mETImei.setText(host.getImei());
		}else {
			// Gives checkInput an object to fill, so saving works the same for a new host as for
			// an existing one.
			host=new HostEntity();
		}
		

	}

	@Override
	protected void initEvents() {
		mBTOK.setOnClickListener(this);
		mBTCancel.setOnClickListener(this);
		mCBNetWork.setOnCheckedChangeListener(this);
		mCBIntranet.setOnCheckedChangeListener(this);
	}
	@Override
	protected void networkAvailable() {
		
	}
	@Override
	protected void networkUnavailable() {
		
	}
	
	@OnClick(R.id.tv_play)
	public void Play(View v){
		Uri uri = Uri.parse("http://www.smarthome-vendor.example/?cat=6");
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			saveHost();
			break;
		case R.id.bt_cancle:
			finish();
			break;
		default:
			break;
		}
		
	}

	
	
	/**
	 * Does nothing beyond the validation toast when checkInput fails, so neither the preference
	 * nor the database is touched on bad input.
	 */
	private void saveHost() {
		if (checkInput()) {
			SharedPreferences pref=getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			if (mCBNetWork.isChecked()) {
				editor.putBoolean("isNetWork", true);
			}else {
				editor.putBoolean("isNetWork", false);
			}
			// commit writes the choice synchronously, so initViews reads the new value the next
			// time this screen opens.
			editor.commit();
			showLoadingDialog("正在创建。。。");
			// The database write runs off the UI thread; the dialog stays up until the handler
			// receives message 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					dao.updateHost(host);
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/**
	 * Runs on the thread that created the activity, so the dialog, result and finish are handled
	 * on the UI thread after the worker's write.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				dismissLoadingDialog();
				setResult(RESULT_OK);
				finish();
			}
		}
	};
	/**
	 * Checks the fields in order and shows a toast for the first failure only; the host is
	 * modified only when every check passes, so a failed check leaves it unchanged.
	 */
	public boolean checkInput(){
		boolean isPass=false;
		String name=mETHostName.getText().toString().trim();
		if (name!=null&&!name.equals("")) {
			String network=mETHostNetwork.getText().toString().trim();
			String networkPort=mETHostNetworkPort.getText().toString().trim();
			if ((network==null||network.equals(""))||(networkPort!=null&&!networkPort.equals(""))) {
				String intranet=mETHostIntranet.getText().toString().trim();
				if (intranet!=null&&!intranet.equals("")) {
					String intranetPort=mETHostIntranetPort.getText().toString().trim();
					if (intranetPort!=null&&!intranetPort.equals("")) {
						String imei=mETImei.getText().toString().trim().toUpperCase();
						// The machine code is upper-cased before the check and must be exactly 8
						// characters; a longer value is rejected the same as a shorter one.
						if (imei!=null&&!imei.equals("")&&imei.length()==8) {
							if (mCBIntranet.isChecked()||mCBNetWork.isChecked()) {
								host.setHostName(name);
								host.setHostNetwork(network);
								// An empty network port is stored as 0, the value initViews treats
								// as unset.
								if (networkPort==null||networkPort.equals("")) {
									host.setNetworkPort(0);
								}else {
									host.setNetworkPort(Integer.parseInt(networkPort));
								}
								host.setHostIntranet(intranet);
								host.setIntranetPort(Integer.parseInt(intranetPort));
								host.setImei(imei);
								isPass=true;
							}else {
								showShortToast("必须选择一个启用的链接");
							}
						}else {
							showShortToast("机器码不能为为空切不能小于8位");
						}
					}else {
						showShortToast("请填写内网端口");
					}
				}else {
					showShortToast("请填写内网地址");
				}
			}else {
				showShortToast("请填写外网端口");
			}
		}else {
			showShortToast("请填写主机名字");
		}
		return isPass;
	}

	/**
	 * 设置网络复选框状态
	 * @param buttonView
	 * @param isChecked 复选框是否选中
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ticking one box unticks the other, but unticking does not tick the other, so both can
		// end up clear; checkInput rejects that case.
		switch (buttonView.getId()) {
		case R.id.cb_network:
			if (isChecked) {
				// The listener is detached while the other box is changed so this method is not
				// re-entered for that change, then reattached.
				mCBIntranet.setOnCheckedChangeListener(null);
				mCBIntranet.setChecked(false);
				mCBIntranet.setOnCheckedChangeListener(this);
			}
			break;
		case R.id.cb_intranet:
			if (isChecked) {
				mCBNetWork.setOnCheckedChangeListener(null);
				mCBNetWork.setChecked(false);
				mCBNetWork.setOnCheckedChangeListener(this);
			}
			break;
		default:
			break;
		}
	}
}
