/*
 * Turns a list of MainBTEntity items into square grid cells, one per item. Each entity's type code
 * picks which widget is built inside its cell. The same code is reported to the list as the view
 * type, so the type constants in MainBTEntity and getViewTypeCount must stay in step. Each widget
 * carries its entity as a tag, so the entity can be read back from the view with getTag.
 */
package com.obrinia.laitesmarthome.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.MainBTEntity;
import com.obrinia.laitesmarthome.fragment.FragmentRoomV;
import com.obrinia.laitesmarthome.ui.ButtonUI;
import com.obrinia.laitesmarthome.ui.DimmingBackUI;
import com.obrinia.laitesmarthome.ui.FeedBackUI;
import com.obrinia.laitesmarthome.ui.SixNumberFeedBackUi;

import java.util.List;

public class MainBTAdapter extends BaseAdapter {

	private Context context;
	private List<MainBTEntity> list;
	private int mCellHeight;
	private int mCellWidth;
	
	private FragmentRoomV fragment;

	public MainBTAdapter(Context context, List<MainBTEntity> list,int mScreenWidth,int mScreenHeight) {
		this.context = context;
		this.list = list;
		// square cells, four per row
		this.mCellHeight = (mScreenWidth - 20 *2)/4;
		this.mCellWidth =  this.mCellHeight;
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

		int type = getItemViewType(position);
		MainBTEntity entity = list.get(position);
		
		// The cell takes the computed square size, while its child widget wraps its content and is
		// centered inside it.
		AbsListView.LayoutParams par = new AbsListView.LayoutParams( mCellWidth, mCellHeight);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.CENTER;
			
		// A new cell is inflated on every call, so each returned view holds exactly one widget.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_room_v_item, null);
		view.setLayoutParams(par);
		
		// A type outside 0 to 3 matches no case, and the cell is returned empty.
		switch (type) {
		case MainBTEntity.TYPE_CONTROLS:
			ButtonUI mBtUi = new ButtonUI(context, entity.getmCEntity());
			mBtUi.setTag(entity);
			mBtUi.setLayoutParams( para );
			view.addView(mBtUi);
			break;
		case MainBTEntity.TYPE_FEED:
			FeedBackUI feed = new FeedBackUI(context, entity.getmFEntity());
			feed.setLayoutParams( para );
			feed.setTag(entity);
			view.addView(feed);
			break;
		case MainBTEntity.TYPE_SIXNUMBER:
			SixNumberFeedBackUi feed2 = new SixNumberFeedBackUi(context, entity.getmSEntity(), false);
			feed2.setLayoutParams( para );
			feed2.setTag(entity);
			view.addView(feed2);
			break;
		case MainBTEntity.TYPE_DIMMING:
			DimmingBackUI dimming = new DimmingBackUI(context, entity.getmDEntity());
			dimming.setLayoutParams(para);
			dimming.setTag(entity);
			view.addView(dimming);
			break;
		}
		
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	

}
