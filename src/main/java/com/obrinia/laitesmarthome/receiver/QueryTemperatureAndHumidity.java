/*
 * When LocalConfig's connection flag is set, sends one fixed query and then one query frame for
 * each feedback address that SmartHomeDao stores for a room. The fields are refilled on every
 * receive before queryFeedBackState reads them, so that method depends on onReceive running first.
 */
package com.obrinia.laitesmarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;

import java.util.List;

/*
 * 获取房间传感数据与门磁状态
 */
public class QueryTemperatureAndHumidity extends BroadcastReceiver
{
	private int mRoomId;                 //房间ID
	
	private SocketConnection mSC;        //socket通讯管理类
	
	private SmartHomeDao dao;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(LocalConfig.getInstance().isConnection())
		{
			// If the "mRooid" extra is missing, room 1 is used.
			mRoomId = intent.getIntExtra("mRooid", 1);
			dao = SmartHomeDao.getInstantiation(context);
			mSC = SocketConnection.getInstance(context);
			mSC.sendMessage("3300000201");
			queryFeedBackState(context);
		}
	}
	
	private void queryFeedBackState(Context context)
	{
		String queryData;      //查询数据
		List<String> list = dao.findAllFeedBackAddresByRoomId(mRoomId);         //反馈地址集合
		List<NumberFeedbackEntity> number = dao.findRoomNumberFeedBack(mRoomId);//数值反馈设备
		for(String s:list)
		{
			// Each address sits between a fixed prefix and suffix, so address "0102" gives
			// "CDB8B4AB01028686860F".
			queryData = "CDB8B4AB"+s+"8686860F";
			mSC.sendMessage(queryData);
		}
		// Numeric feedback devices get the same frame, sent after all plain feedback addresses.
		for(NumberFeedbackEntity entity:number)
		{
			mSC.sendMessage("CDB8B4AB"+entity.getAddress()+"8686860F");
		}
	}
}
