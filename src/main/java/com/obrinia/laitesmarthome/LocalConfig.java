/*
 * Process-wide singleton holding the session state that activities share: the selected host, the
 * preset table name derived from it, a dimming entity handed from one screen to the next, the
 * lock, connection and background flags, and a list of open activities that clean() can finish
 * together. Callers reach it only through getInstance, so every screen sees the same values.
 */
package com.obrinia.laitesmarthome;

import android.app.Activity;

import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.util.ControlsType;
import com.obrinia.laitesmarthome.util.NetWorkUtils;

import java.util.LinkedList;

public class LocalConfig {

	private LocalConfig() {
	}

	/**
	 * 当前选择的数据库名
	 */
	public String Now_TABLE_DATA;

	public DimmingBackEntity getmDimmingEntity() {
		return mDimmingEntity;
	}

	public void setmDimmingEntity(DimmingBackEntity mDimmingEntity) {
		this.mDimmingEntity = mDimmingEntity;
	}

	private DimmingBackEntity mDimmingEntity;
	public ControlsType.ResultOf mResult;
	/**
	 * Activities registered through addActivity, kept in registration order so clean() finishes
	 * them in that order.
	 */
	private LinkedList<Activity> list = new LinkedList<Activity>();
	public static int x = 20;
	public static int y = 20;

	private boolean isBackgroud = true;
	private boolean isConnection = false;
	private NetWorkUtils.NetWorkState networkState;
	private boolean isLock = false;

	private HostEntity mHost;

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public boolean isConnection() {
		return isConnection;
	}

	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}

	public boolean isBackgroud() {
		return isBackgroud;
	}

	public void setBackgroud(boolean isBackgroud) {
		this.isBackgroud = isBackgroud;
	}

	public String getNow_TABLE_DATA() {
		return Now_TABLE_DATA;
	}

	public void setNow_TABLE_DATA(String now_TABLE_DATA) {
		Now_TABLE_DATA = now_TABLE_DATA;
	}

	/**
	 * 获取单例
	 * 
	 */
	private static LocalConfig mConfig;

	/**
	 * Creates the single instance on the first call; the class lock keeps two threads from each
	 * building their own copy.
	 */
	public synchronized static LocalConfig getInstance() {

		if (mConfig == null) {
			mConfig = new LocalConfig();
		}
		return mConfig;
	}

	public HostEntity getmHost() {
		return mHost;
	}

	public void setmHost(HostEntity mHost) {
		this.mHost = mHost;
		// The table name follows the host, e.g. host id 3 gives PRESET_DATA_3. A null host throws
		// at getId, so callers must pass a non-null host.
		Now_TABLE_DATA = "PRESET_DATA_" + mHost.getId();
	}

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	public void removeActivity(Activity activity) {
		list.remove(activity);
	}

	/**
	 * Finishes every added activity in the order they were added. Each one leaves the list in its
	 * onDestroy.
	 */
	public void clean() {
		for (Activity activity : list) {
			activity.finish();
		}
	}

}
