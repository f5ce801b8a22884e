/*
 * Uses the same split as the button picker but inflates item_image_bg_item. Resource ids take the
 * first positions and file paths follow, and any index past the icon count is shifted back by that
 * count before reading mPathList.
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

public class SelectRoomBgAdapter extends BaseAdapter {

	private List<Integer> mIconlist;
	private List<String> mPathList;
	
	private Context context;
	
	public SelectRoomBgAdapter(List<Integer> mIconlist,List<String> mPathList,Context context){
		this.mIconlist = mIconlist;
		this.mPathList = mPathList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mIconlist.size() + mPathList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns an Integer resource id for the early positions and a String path afterwards, so
		// callers must check which one they got.
		return position < mIconlist.size() ?
				mIconlist.get(position) : 
					mPathList.get( position - mIconlist.size() );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if( convertView == null ){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_bg_item, null);
			iv = (ImageView) convertView.findViewById( R.id.iv_bg );
			convertView.setTag(iv);
		}else{
			iv = (ImageView) convertView.getTag();
		}
		
		if( position < mIconlist.size() ){
			iv.setImageResource( mIconlist.get(position) );
		}else{
			// Path entries pass the row's ImageView to AsyncLoadImager instead of setting an image
			// here.
			AsyncLoadImager.LoadLocaBackgroudImager(mPathList.get(position - mIconlist.size()), iv,context);
		}
		
		return convertView;
	}
	
	
	

}
