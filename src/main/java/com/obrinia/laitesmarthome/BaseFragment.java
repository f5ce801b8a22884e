package com.obrinia.laitesmarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obrinia.laitesmarthome.util.NetWorkUtils;
import com.lidroid.xutils.ViewUtils;

/**
 * 该Fragment已实现：
 * <br>ViewUtils框架注入控件和点击事件（onViewCreated中，所以子类要先调用super.onViewCreated）
 * <br>网络变化监听，同BaseActivity，视图存在期间有效
 */
public abstract class BaseFragment extends Fragment {

	private NetworkStateReceiver mNetworkStateReceiver;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this, view);
		mNetworkStateReceiver = new NetworkStateReceiver();
		getActivity().registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroyView() {
		if (mNetworkStateReceiver != null) {
			getActivity().unregisterReceiver(mNetworkStateReceiver);
			mNetworkStateReceiver = null;
		}
		super.onDestroyView();
	}

	protected abstract void networkAvailable();

	protected abstract void networkUnavailable();

	private class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetWorkUtils.NetWorkState.NONE != new NetWorkUtils(context).getConnectState()) {
				networkAvailable();
			} else {
				networkUnavailable();
			}
		}
	}
}
