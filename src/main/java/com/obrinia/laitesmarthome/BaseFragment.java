package com.obrinia.laitesmarthome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lidroid.xutils.ViewUtils;

/**
 * 该Fragment已实现：
 * <br>ViewUtils框架注入控件和点击事件（onViewCreated中，所以子类要先调用super.onViewCreated）
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this, view);
	}

	protected abstract void networkAvailable();

	protected abstract void networkUnavailable();
}
