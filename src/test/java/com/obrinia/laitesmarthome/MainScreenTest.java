/*
 * Checks the main screen and its vertical variant against rooms stored through AppHarness. It
 * covers one page per room with a per-page background and title, network-state titles, room
 * queries sent by broadcast, quick buttons, the options menu, room deletion and the switch to
 * vertical layout. setUp creates a host with two rooms and registers a receiver that records every
 * query-room and socket-control broadcast in got; sent then searches got by the "DATE" extra.
 * Tests clear got before the step they check, so earlier traffic does not count.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.*;
import com.obrinia.laitesmarthome.adapter.MainBTAdapter;
import com.obrinia.laitesmarthome.entity.QuickButton;
import com.obrinia.laitesmarthome.fragment.FragmentRoom;
import com.obrinia.laitesmarthome.fragment.FragmentRoomV;
import com.obrinia.laitesmarthome.socket.SocketService;
import com.obrinia.laitesmarthome.ui.ButtonUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private AppHarness h;
	private final List<Intent> got = new ArrayList<>();
	private int kitchen, hall;

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
		kitchen = h.addRoom("Kitchen");
		// The second room is added straight through the dao, with background "+1".
		h.dao.addRoom(h.hostEntity.getId(), "Hall", "+1");
		// The two rooms are inserted one after the other, so the hall gets the next id after the
		// kitchen.
		hall = kitchen + 1;
		IntentFilter f = new IntentFilter(MainActivity.ACTION_QUERY_ROOM);
		f.addAction("com.laitesmarthome.Socket.Control");
		// Every matching intent is appended to got in order of arrival, for both the query and the
		// control action.
		h.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, f, Context.RECEIVER_EXPORTED);
	}

	private static void idle() {
		// Runs the queued main-looper tasks so that posted handlers and delivered broadcasts take
		// effect before the assertions.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String title(MainActivity m) {
		return ((TextView) m.findViewById(R.id.tv_title)).getText().toString();
	}

	private int background(MainActivity m) {
		// Reads which drawable resource the background was created from, to compare with ic_bg1 or
		// ic_bg2.
		return shadowOf(m.findViewById(R.id.rl_main).getBackground()).getCreatedFromResId();
	}

	private boolean sent(String data) {
		for (Intent i : got) {
			// The "DATE" extra is compared exactly, so case and spacing must match the expected
			// frame.
			if (data.equals(i.getStringExtra("DATE"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pagesRoomsWithBackgroundTitleStateAndQuery() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Creating the main screen starts SocketService.
		assertEquals(SocketService.class.getName(), shadowOf(h.app).getNextStartedService().getComponent().getClassName());
		ViewPager vp = (ViewPager) m.findViewById(R.id.viewpager);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) vp.getAdapter();
		// There is one page per room, in insertion order: page i carries room id kitchen + i in
		// its "id" argument.
		assertEquals(2, pages.getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(kitchen + i, ((FragmentRoom) pages.getItem(i)).getArguments().getInt("id"));
		}
		assertEquals(R.drawable.ic_bg1, background(m));
		// States 1, 2 and 3 map to these suffixes, which follow the current room name after two
		// spaces.
		String[] states = { "内网连接", "外网连接", "未连接" };
		for (int s = 1; s <= 3; s++) {
			m.sendBroadcast(new Intent(MainActivity.ACTION_NETWORK).putExtra("state", s));
			idle();
			assertEquals("Kitchen  " + states[s - 1], title(m));
		}
		// Cleared so that only the query triggered by paging to the second room is found below.
		got.clear();
		vp.setCurrentItem(1);
		idle();
		assertTrue(title(m).startsWith("Hall"));
		assertEquals(R.drawable.ic_bg2, background(m));
		// Moving to page 1 sends a query broadcast whose "mRooid" is the hall's id.
		Intent query = got.stream().filter(i -> MainActivity.ACTION_QUERY_ROOM.equals(i.getAction())).findFirst().get();
		assertEquals(hall, query.getIntExtra("mRooid", -1));
	}

	/** The pages asked before the connection was up; on "connected" the shown room asks again. */
	@Test
	public void connectedStateMakesShownRoomAskAgain() {
		h.addFeedbacks(kitchen);
		for (Class<? extends MainActivity> type : List.of(MainActivity.class, MainActivityVertical.class)) {
			org.robolectric.android.controller.ActivityController<? extends MainActivity> c = Robolectric.buildActivity(type).setup();
			MainActivity m = c.get();
			// Waits for the page's first frame to go out, then lets the rest settle, so that
			// clearing got leaves only the traffic caused by the state broadcast.
			AppHarness.waitFor(() -> sent("CDB8B4AB1A000000018686860F"), 3000);
			AppHarness.idleFor(300);
			got.clear();
			m.sendBroadcast(new Intent(MainActivity.ACTION_NETWORK).putExtra("state", 1));
			AppHarness.waitFor(() -> sent("AB00003301") && sent("CDB8B4AB1A000000018686860F"), 3000);
			assertTrue(got.stream().anyMatch(i -> i.getIntExtra("mRooid", -1) == kitchen));
			// Each activity is torn down before the next type is built, so two screens never
			// answer the same broadcast.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void quickButtonsShownSendAndEditOrDelete() {
		QuickButton quick = new QuickButton();
		quick.setButtonName("All off");
		// The preset is stored with spaces; clicking the button sends it with the spaces removed.
		quick.setPresetData("AA 00 01 00 00 00 00 00 00");
		h.dao.saveQucikButton(h.hostEntity.getId(), quick);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHarness.waitForRoomQueries();
		android.view.ViewGroup row = m.findViewById(R.id.ll_quick);
		assertEquals(1, row.getChildCount());
		TextView button = (TextView) row.getChildAt(0);
		assertEquals("All off", button.getText().toString());
		button.performClick();
		idle();
		assertTrue(sent("AA0001000000000000"));
		int id = h.dao.queryQuick(h.hostEntity.getId()).get(0).getId();
		button.performLongClick();
		// Item 0 of the long-press dialog opens the editor with type 1 and the button's id. Item 1
		// deletes the stored row and removes its view.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(AddControlsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("type", -1));
		assertEquals(id, edit.getIntExtra("id", -1));
		button.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, row.getChildCount());
		assertTrue(h.dao.queryQuick(h.hostEntity.getId()).isEmpty());
	}

	@Test
	public void withoutHostOpensHostSettings() {
		// With no current host selected, the screen opens host settings and its title starts with
		// the no-host text.
		h.dao.selectNowHost(-1);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SetingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(title(m).startsWith(m.getString(R.string.main_no_host)));
	}

	@Test
	public void menuOpensEachScreenOnceAndDeletesRoom() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHarness.waitForRoomQueries();
		Object[][] items = { { R.id.menu_add_room, ActivityAddRoom.class }, { R.id.menu_edit_room, ActivityAddRoom.class },
				{ R.id.menu_add_control, AddControlsActivity.class }, { R.id.menu_host, SetingActivity.class },
				{ R.id.menu_timing, ActivityTimingList.class }, { R.id.menu_timing_sync, AsyncTimingActivity.class },
				{ R.id.menu_log, ActivityLog.class }, { R.id.menu_log_key, ActivityLogSeting.class },
				{ R.id.menu_send_time, ActivitySetTime.class }, { R.id.menu_nick, ActivitySetNick.class },
				{ R.id.menu_lock_room, ActivityIsLockRoom.class } };
		for (Object[] item : items) {
			// clickMenuItem returns true when the item was handled. Each item must start exactly
			// one activity of the listed class.
			assertTrue(shadowOf(m).clickMenuItem((Integer) item[0]));
			Intent next = shadowOf(m).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
			assertNull(shadowOf(m).getNextStartedActivity());
			// Edit-room passes the shown room as "id" and add-control passes it as "room_id"; both
			// are the kitchen, which is the current page.
			if (item[0].equals(R.id.menu_edit_room)) {
				assertEquals(kitchen, next.getIntExtra("id", -1));
			} else if (item[0].equals(R.id.menu_add_control)) {
				assertEquals(kitchen, next.getIntExtra("room_id", -1));
			}
		}
		shadowOf(m).clickMenuItem(R.id.menu_delete_room);
		// Confirming the deletion removes the current room, the kitchen, and leaves one page whose
		// title starts with Hall.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(h.dao.queryRoomById(kitchen));
		assertEquals(1, ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(title(m).startsWith("Hall"));
	}

	@Test
	public void verticalSwitchShowsRoomGridsAndVerticalTimers() {
		// A button in the kitchen gives the vertical grid one item to render.
		h.dao.svaeButton(kitchen, "Lamp", "AA 00 01 00 00 00 00 00 00", "", 0, 0, false, 0, 0, 0);
		SetingActivity s = Robolectric.buildActivity(SetingActivity.class).setup().get();
		// While locked, the vertical switch starts nothing. Unlocked, it stores isVertical and
		// starts the vertical activity.
		LocalConfig.getInstance().setLock(true);
		s.findViewById(R.id.tv_vertical).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		LocalConfig.getInstance().setLock(false);
		s.findViewById(R.id.tv_vertical).performClick();
		assertTrue(h.prefs().getBoolean("isVertical", false));
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivityVertical.class.getName(), next.getComponent().getClassName());
		got.clear();
		// The vertical screen is built from the intent the settings screen sent, so any extras it
		// carried apply.
		MainActivityVertical v = Robolectric.buildActivity(MainActivityVertical.class, next).setup().get();
		Fragment page = ((FragmentPagerAdapter) ((ViewPager) v.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
		assertTrue(page instanceof FragmentRoomV);
		GridView grid = (GridView) page.getView().findViewById(R.id.gv_bt);
		assertTrue(grid.getAdapter() instanceof MainBTAdapter);
		// The adapter's item view holds a ButtonUI as its first child, labelled with the button
		// name.
		ButtonUI lamp = (ButtonUI) ((android.view.ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0);
		assertEquals("Lamp", ((TextView) lamp.findViewById(R.id.tv)).getText().toString());
		AppHarness.waitFor(() -> sent("AB00003301"), 3000);
		shadowOf(v).clickMenuItem(R.id.menu_timing);
		// In vertical mode the timing menu opens the vertical list, and the main screen stays
		// open.
		assertEquals(ActivityTimingListV.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertFalse(v.isFinishing());
	}
}
