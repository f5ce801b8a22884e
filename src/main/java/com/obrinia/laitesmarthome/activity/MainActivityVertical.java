package com.obrinia.laitesmarthome.activity;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.RoomEntity;
import com.obrinia.laitesmarthome.fragment.FragmentRoomV;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * The main screen in the vertical layout (pref "isVertical"): each room a grid page, timers in
 * their vertical list, and the way back to the horizontal screen.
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
	protected void showRoom(int position) {
		super.showRoom(position);
		// The page shown asks the host for the states of its controls.
		if (position < mPages.size()) {
			((FragmentRoomV) mPages.get(position)).Refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_horizontal).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_horizontal) {
			return super.onOptionsItemSelected(item);
		}
		// Like SetingActivity's switch to this screen, it waits while the layout is locked.
		if (isUnlocked()) {
			getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isVertical", false).commit();
			startActivity(MainActivity.class, null);
			finish();
		}
		return true;
	}
}
