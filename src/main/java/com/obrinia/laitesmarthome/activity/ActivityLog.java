/*
 * Lists the current host's system log entries in reverse of the order the dao returns them. One
 * button closes the screen, and the other deletes the loaded entries and closes.
 */
package com.obrinia.laitesmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.CommonAdapter;
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.SystemLog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

@ContentView(R.layout.activity_log)
public class ActivityLog extends BaseActivity{
	
	@ViewInject(R.id.lv_log)
	private ListView mLv;
	private SmartHomeDao dao;
	private List<SystemLog> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = SmartHomeDao.getInstantiation(this);
		// Without a selected host, onCreate returns before list is loaded and before the adapter
		// is built, so the list view stays empty.
		if(LocalConfig.getInstance().getmHost() == null){
			
			return;
			
		}
		list = dao.queryAllLog(LocalConfig.getInstance().getmHost().getId());
		// Reversing puts the last entry returned by queryAllLog at the top of the list.
		Collections.reverse(list);
		initViews();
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
	
	
	@OnClick(R.id.bt_cancle)
	public void Cancle(View v){
		
		finish();
	}
	
	@OnClick(R.id.bt_delete)
	public void clear(View v){
		
		// finish only schedules closing, so the delete below still runs. It removes the entries
		// loaded when the screen opened.
		finish();
		dao.deleteLog(list);
	}


	@Override
	protected void initViews() {
		// Each row shows one entry's time and text from item_log.
		CommonAdapter<SystemLog> adapter = new CommonAdapter<SystemLog>(this, list, R.layout.item_log) {
			
			@Override
			public void convert(ViewHolder helper, SystemLog item) {
				helper.setText(R.id.tv_time, item.getTime());
				helper.setText(R.id.tv_context, item.getContext());
			}
		};
		mLv.setAdapter(adapter);
	}


	@Override
	protected void initEvents() {
		
	}


	@Override
	protected void networkAvailable() {
		
	}


	@Override
	protected void networkUnavailable() {
		
	}

}
