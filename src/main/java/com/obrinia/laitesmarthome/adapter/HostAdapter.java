package com.obrinia.laitesmarthome.adapter;

import android.content.Context;
import android.view.View;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.HostEntity;

import java.util.List;

/**
 * 主机列表：显示主机名字，当前主机（type 1）标出“当前主机”
 */
public class HostAdapter extends CommonAdapter<HostEntity> {

	public HostAdapter(List<HostEntity> list, Context context) {
		super(context, list, R.layout.item_host);
	}

	@Override
	public void convert(ViewHolder helper, HostEntity item) {
		helper.setText(R.id.tv_name, item.getHostName());
		helper.getView(R.id.tv_state).setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
	}
}
