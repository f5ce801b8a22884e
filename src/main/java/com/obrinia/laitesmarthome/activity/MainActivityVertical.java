package com.obrinia.laitesmarthome.activity;

import android.support.v4.app.Fragment;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.RoomEntity;
import com.obrinia.laitesmarthome.fragment.FragmentRoomV;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * The main screen in the vertical layout (pref "isVertical"): each room a grid page, timers in
 * their vertical list.
 */
@ContentView(R.layout.activity_main_vertical)
public class MainActivityVertical extends MainActivity {

	@Override
	protected Fragment newPage(RoomEntity room) {
		return FragmentRoomV.newInstance(room);
	}

	@Override
	protected Class<?> timingListClass() {
		return ActivityTimingListV.class;
	}

	@Override
	protected void showRoom(final int position) {
		super.showRoom(position);
		// The page shown asks the host for the states of its controls, once the pager's layout has
		// made its view (a new page has none yet).
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				queryPage(position);
			}
		});
	}

	@Override
	protected void queryPage(int position) {
		if (position < mPages.size()) {
			((FragmentRoomV) mPages.get(position)).Refresh();
		}
	}
}
