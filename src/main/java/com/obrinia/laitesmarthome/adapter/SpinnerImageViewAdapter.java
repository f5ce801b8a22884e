/*
 * Supplies spinner rows that each show a single image, taken first from resource ids and then from
 * file paths, indexed as one combined list. Rows are recycled through the tag that holds their
 * ImageView.
 */
package com.obrinia.laitesmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.socket.AsyncLoadImager;

import java.util.List;

public class SpinnerImageViewAdapter extends BaseAdapter {

	private List<Integer> mIconlist;
	private List<String> mPathList;
	
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The argument order differs from the picker adapters: icons first, then context, then paths.
	 */
	public SpinnerImageViewAdapter(List<Integer> list,Context context,List<String> mPathList) {
		this.mIconlist = list;
		this.context = context;
		this.mPathList = mPathList;
		inflater = LayoutInflater.from( context );
	}

	@Override
	public int getCount() {
		return mIconlist.size()+mPathList.size();
	}

	@Override
	public Object getItem(int position) {
		// For example, 2 icons and 3 paths give five rows, and position 2 reads mPathList.get(0).
		return position < mIconlist.size() ? 
					mIconlist.get(position) : 
						mPathList.get(position - mIconlist.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// The first use inflates layout_spinner_img and caches its ImageView, and later calls
		// reuse the cached one.
		if( convertView == null ){
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_spinner_img, null);
			iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(iv);
		}else{
			iv = (ImageView) convertView.getTag();
		}
		
		if( position < mIconlist.size() ){
			iv.setImageResource( mIconlist.get(position) );
		}else{
			AsyncLoadImager.LoadLocaBackgroudImager(mPathList.get(position - mIconlist.size()), iv,context);
		}
		
		return convertView;
	}

	
}
