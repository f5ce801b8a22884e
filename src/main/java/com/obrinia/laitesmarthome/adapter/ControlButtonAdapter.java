/*
 * Feeds a list view with one row per ControlButton name plus one extra row at the end. getCount
 * reports the list size plus one, and getView gives that last position a fixed label instead of a
 * name.
 */
package com.obrinia.laitesmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.ControlButton;

import java.util.List;

public class ControlButtonAdapter extends BaseAdapter {

	private Context context;
	private List<ControlButton> list;
	
	public ControlButtonAdapter(Context context,List<ControlButton> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// The extra slot is the trailing label row, so an empty list still shows one row.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read the backing list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mTv;
		// A new view gets its TextView cached in a holder tag; a recycled view reuses that holder
		// and skips findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_control_button_item, null);
			ViewHolder holder = new ViewHolder();
			mTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTV = mTv;
			convertView.setTag(holder);
		}else{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			mTv = holder.mTV;
		}
		// The position equal to the list size can only be the trailing row; a list of 3 gives
		// positions 0 to 3, with 3 labelled.
		if(list.size() == position)
			mTv.setText("添加");
		else
			mTv.setText(list.get(position).getName());
		return convertView;
	}
	private class ViewHolder{
		public TextView mTV;
	}
}
