/*
 * Settings screen listing stored hosts in a grid. A tap makes a host current, reconnects the
 * socket and closes the screen. A long press opens a popup with edit, delete and sync for that
 * host, with mSelectHost holding the selection between the two steps. Add and edit go to
 * SetingHostActivity for a result, after which the list reloads and the current host is
 * reconnected. The screen also offers database import and export, a switch to the vertical layout,
 * and lock-screen settings.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.HostAdapter;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.db.SmartHomeDBHelper;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.socket.SocketService;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.seting_activity)
public class SetingActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	@ViewInject(R.id.bt_add)
	private Button mBTAdd;
	@ViewInject(R.id.gv_host)
	private GridView mGVHost;
	private HostAdapter adapter;
	/**
	 * The same list is given to HostAdapter, so grid positions index it directly.
	 */
	private List<HostEntity> mList;
	private PopupWindow mPopupWindow;
	private SmartHomeDao dao;
	
	/**
	 * Set by a long press and read by the popup actions; cleared after a delete.
	 */
	private HostEntity mSelectHost;

	/**
	 * Request code for both add and edit; the file import uses 3.
	 */
	public static final int ADDHOST = 1;
	public static final int  EDITORHOST = 2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao=SmartHomeDao.getInstantiation(this);
		initViews();
		initEvents();
	}

	public void onResume() {
		super.onResume();
		//友盟接口
		MobclickAgent.onResume(this);
		
	}
	
    public void onPause() {
    	super.onPause();
    	//友盟接口
    	MobclickAgent.onPause(this);
    }


	@Override
	protected void initViews() {
		initHostList();
	}

	private void initHostList() {
		mList = dao.queryHostList();
		// A null query result is replaced by an empty list, so the adapter always gets one.
		if (mList != null) {
			adapter = new HostAdapter(mList, this);
			mGVHost.setAdapter(adapter);
		} else {
			mList = new ArrayList<HostEntity>();
			adapter = new HostAdapter(mList, this);
			mGVHost.setAdapter(adapter);
		}

		
	}


	@Override
	protected void initEvents() {
		mBTAdd.setOnClickListener(this);
		mGVHost.setOnItemClickListener(this);
		mGVHost.setOnItemLongClickListener(this);
	}

	@Override
	protected void networkAvailable() {

	}

	@Override
	protected void networkUnavailable() {

	}
	
	
	@OnClick(R.id.bt_lock_screen)
	public void lockScreen(View v) {
		startActivity(LockScreenSetingActivity.class, null);
		finish();
	}
	
	@OnClick(R.id.tv_import)
	public void DbImport(View v) {
		// Accepts any file type; the choice comes back to onActivityResult with request code 3.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"), 3);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@OnClick(R.id.tv_export)
	public void DbExport(View v) {
		// Written to the root of external storage; the screen then closes.
		SmartHomeDBHelper.ExportDatabaseFile(Environment.getExternalStorageDirectory().getAbsolutePath(), SetingActivity.this);
		showShortToast("导出成功 数据库存放在SD卡根目录 system.db");
		finish();
	}
	
	@OnClick(R.id.tv_vertical)
	public void Vertical(View v) {
		//判断布局是否锁定
		if(!mLConfig.isLock()){
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("isVertical", true);
			editor.commit();
			startActivity(MainActivityVertical.class, new Bundle());
        finish();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add:
			// -1 is passed for a new host, while edit passes the selected host's id.
			addHost(-1);
			break;
		case R.id.tv_editors:
            addHost(mSelectHost.getId());
            mPopupWindow.dismiss();
            break;
		case R.id.tv_synchronous:
			  synchronous();
			break;
		case R.id.tv_delete:
			HostEntity host = dao.queryNowHost();
			// The host marked current in the database cannot be deleted; hosts are compared by id.
			if(host!=null&&host.getId()==mSelectHost.getId()){
				showShortToast("不能删当前主机");
			}else{
			dao.delectHost(mSelectHost.getId());
			mSelectHost=null;
			// Rebuilds the adapter from a fresh query.
			initViews();
			}
			  mPopupWindow.dismiss();
			break;

		default:
			break;
		}

	}

	
	/**
	 * 同步
	 */
	private void synchronous() {
		
		// Sync is allowed only for the host LocalConfig holds as current; it opens
		// SyncHostActivity and closes this screen.
		if(LocalConfig.getInstance().getmHost().getId()==mSelectHost.getId()){
			startActivity(SyncHostActivity.class, null);
			mPopupWindow.dismiss();
			SetingActivity.this.finish();
			
		}else{
			showShortToast("请切换到当前主机在同步");
			mPopupWindow.dismiss();
		}
		
	}

	/**
	 * 添加或修改主机
	 */
	private void addHost(int hostId) {
		Intent intent = new Intent(this, SetingHostActivity.class);
		intent.putExtra("id", hostId);
		this.startActivityForResult(intent, ADDHOST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After add or edit, the list reloads; if the database has a current host, it is put into
		// mLConfig and the socket connects.
		if (requestCode == ADDHOST && resultCode == RESULT_OK) {
			initViews();
			HostEntity nowHost = dao.queryNowHost();
			if (nowHost != null) {
				mLConfig.setmHost(nowHost);
				mSC.connect();
			}
		}
		else if(requestCode == 3){
			if(resultCode == RESULT_OK){
				
				if (resultCode == RESULT_OK) {  
		            final Uri uri = data.getData(); 
		            String path = FileUtils.getPath(this, uri);
		          SmartHomeDBHelper.importDatabaseFile(path, SetingActivity.this);
		         android.os.Process.killProcess(android.os.Process.myPid());   //结束当前进程
		        } 
			}
		}

	}

	
	

	/**
	 * 长按菜单
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		mSelectHost=mList.get(position);
		initPopuptWindow();
		mPopupWindow.showAsDropDown(view);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HostEntity host = mList.get(position);
		selectNowHost(host);
	}

	/**
	 * 选中当前主机
	 * 
	 * @param host
	 */
	private void selectNowHost(HostEntity host) {
		// Marks the host current in the database, updates LocalConfig, resets hostKillNum, then
		// closes and reopens the socket.
		dao.selectNowHost(host.getId());
		showShortToast("切换成功");
		mLConfig.setmHost(host);
		mLConfig.setConnection(true);
		SocketService.hostKillNum = 0;
		this.mSC.close();
		this.mSC.connect();
		setResult(RESULT_OK);
		// 更新主机
		sendBroadcast(new Intent(MainActivity.ACTION_NETWORK).putExtra("state", 3));
		SetingActivity.this.finish();
	}

	/**
	 * 弹出长按编辑界面
	 */
	private void initPopuptWindow() {
		// A new popup is built on each long press; its three items share this activity's onClick,
		// which tells them apart by view id.
		View pvView = LayoutInflater.from(this).inflate(
				R.layout.host_context_menu, null);
		TextView mEditor = (TextView) pvView.findViewById(R.id.tv_editors);
		TextView mDelete = (TextView) pvView.findViewById(R.id.tv_delete);
		TextView mSynchronous = (TextView) pvView.findViewById(R.id.tv_synchronous);
		mSynchronous.setOnClickListener(this);
		mEditor.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mPopupWindow = new PopupWindow(pvView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.popw_tran));
		mPopupWindow.setOutsideTouchable(true);
		// Touches outside dismiss the popup, and it does not take focus.
		mPopupWindow.setFocusable(false);
	}


}
