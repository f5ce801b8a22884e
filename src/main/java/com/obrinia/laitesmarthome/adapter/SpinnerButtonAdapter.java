package com.obrinia.laitesmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.ButtonEntity;

import java.util.List;

/**
 * Spinner of preset codes: one row per ButtonEntity, showing its name. getItem returns the entity,
 * since the selection listeners call toString() on it.
 */
public class SpinnerButtonAdapter extends BaseAdapter {

	private List<ButtonEntity> list;
	private Context context;

	public SpinnerButtonAdapter(List<ButtonEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// The TextView is kept as the tag, so a recycled row only has its text swapped.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_spiner_item, null);
			tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
