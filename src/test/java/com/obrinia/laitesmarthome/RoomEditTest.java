/*
 * Checks how the main screen's first room page handles its controls. It covers reloading on
 * return, the long-press menu for edit, delete and move, and dragging in move mode. setUp stores
 * one "Lamp" button at (10, 20) in a kitchen room, opens MainActivity, and keeps its controller,
 * the activity and the first FragmentRoom. Private fragment fields are read and written through
 * AppHarness reflection helpers: mView is the page's container and mPopupWindow is the long-press
 * menu.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obrinia.laitesmarthome.activity.ActivityDimmingView;
import com.obrinia.laitesmarthome.activity.AddControlsActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.fragment.FragmentRoom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomEditTest {
	private AppHarness h;
	private ActivityController<MainActivity> mc;
	private MainActivity m;
	private FragmentRoom room;
	private int buttonId;

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
		int roomId = h.addRoom("Kitchen");
		h.dao.svaeButton(roomId, "Lamp", "AA 00 01 00 00 00 00 00 00", "", 10, 20, false, 0, 0, 0);
		// The button's id, used to match intents and dao lookups.
		buttonId = h.dao.quieryControls(roomId + "").get(0).getId();
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		m = mc.get();
		room = (FragmentRoom) ((FragmentPagerAdapter) ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
		idle();
		AppHarness.waitForRoomQueries();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup roomView() {
		return (ViewGroup) AppHarness.get(room, "mView");
	}

	private View control() {
		return roomView().getChildAt(0);
	}

	/** Long-presses the control and returns the menu it opened, or null. */
	private PopupWindow menu() {
		// Resetting to null first keeps a window from an earlier press from passing as a new one;
		// null afterwards means the long press was ignored.
		AppHarness.set(room, AppHarness.field(FragmentRoom.class, "mPopupWindow"), null);
		control().performLongClick();
		PopupWindow p = (PopupWindow) AppHarness.get(room, "mPopupWindow");
		return p != null && p.isShowing() ? p : null;
	}

	private void pick(int item) {
		menu().getContentView().findViewById(item).performClick();
		idle();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void touch(View v, int action, float x, float y) {
		// A down at (100, 100) followed by an up at (130, 140) moves the control by 30 and 40.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The main screen goes behind another one and comes back. */
	private void leaveAndReturn() {
		// Runs the full stop-and-restart cycle, so onRestart and onResume run as they do on
		// returning from another screen.
		mc.pause().stop().restart().start().resume();
		idle();
		AppHarness.waitForRoomQueries();
	}

	@Test
	public void roomReloadsOnReturnExceptFromTheDimmingScreen() {
		DimmingBackEntity d = new DimmingBackEntity();
		d.setRoomId(room.mRoomId);
		d.setAddressCode("1A00000001");
		// A dimming feedback row adds a second view to the page once it reloads.
		h.dao.saveDimmingBack(d);
		leaveAndReturn();
		assertEquals(2, roomView().getChildCount());
		View dimmer = roomView().getChildAt(1);
		dimmer.performClick();
		assertEquals(ActivityDimmingView.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		leaveAndReturn();
		// Returning from the dimming screen keeps the same view instance, so the page was not
		// rebuilt. After another dao change, an ordinary return reloads it and shows three
		// children.
		assertSame(dimmer, roomView().getChildAt(1));
		h.dao.svaeButton(room.mRoomId, "Fan", "AA 00 02 00 00 00 00 00 00", "", 50, 20, false, 0, 0, 0);
		leaveAndReturn();
		assertEquals(3, roomView().getChildCount());
	}

	@Test
	public void longPressEditsAndDeletesUnlessLocked() {
		// While locked, the long press opens no menu.
		LocalConfig.getInstance().setLock(true);
		assertNull(menu());
		LocalConfig.getInstance().setLock(false);
		pick(R.id.tv_editors);
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(AddControlsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(buttonId, edit.getIntExtra("id", -1));
		// Editing a control opens AddControlsActivity with type 2, the control's id, and isEdit
		// set.
		assertEquals(2, edit.getIntExtra("type", -1));
		assertTrue(edit.getBooleanExtra("isEdit", false));
		pick(R.id.tv_delete);
		confirm();
		assertNull(h.dao.queryControlsById(buttonId));
		assertEquals(0, roomView().getChildCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveModeDragsSavesPositionAndAsksBeforeLeaving() {
		pick(R.id.tv_mobile);
		assertTrue(m.isEditor);
		View v = control();
		assertEquals(10, (int) v.getX());
		// The drag moves the control 30 right and 40 down, so the saved position becomes 10 + 30 =
		// 40 and 20 + 40 = 60.
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		touch(v, MotionEvent.ACTION_MOVE, 130, 140);
		touch(v, MotionEvent.ACTION_UP, 130, 140);
		ControlsEntitry saved = h.dao.queryControlsById(buttonId);
		assertEquals(40, saved.getButton_x());
		assertEquals(60, saved.getButton_y());
		// In move mode performClick returns false, so the control does not act.
		assertFalse(v.performClick());
		// In move mode, back asks for confirmation instead of finishing. Confirming leaves move
		// mode and rebuilds the page, so the control is a new view that still sits at x 40.
		m.onBackPressed();
		assertFalse(m.isFinishing());
		assertTrue(m.isEditor);
		confirm();
		assertFalse(m.isEditor);
		assertNotEquals(v, control());
		assertEquals(40, ((android.widget.AbsoluteLayout.LayoutParams) control().getLayoutParams()).x);
	}
}
