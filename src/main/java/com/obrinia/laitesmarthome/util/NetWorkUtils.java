/*
 * Reports the active connection from ConnectivityManager as one of three states, using the Context
 * given at construction.
 */
package com.obrinia.laitesmarthome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public enum NetWorkState {
		NONE, WIFI, MOBILE
	}

	private Context context;

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	/**
	 * 当前网络状态：没有连接为NONE，移动网络为MOBILE，其它（WiFi、有线）为WIFI
	 */
	public NetWorkState getConnectState() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Both "no active network" and "a network not yet connected" give NONE.
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetWorkState.MOBILE;
		}
		return NetWorkState.WIFI;
	}
}
