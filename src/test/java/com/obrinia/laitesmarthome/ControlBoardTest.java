/*
 * Drives the room page's control boards through MainActivity, the button editor and the dimmer
 * screen, and checks what each action stores and broadcasts. setUp builds a harness with a host, a
 * room and the first stored preset code, and registers a receiver that records every frame sent on
 * the socket-control action. start opens MainActivity and returns the requested board from the
 * first room page. edit, press and longPress then act on the returned board's grid. Every test
 * idles the main looper after clicks whose effects are posted rather than run at once.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.ActivityDimmingView;
import com.obrinia.laitesmarthome.activity.EditorButtonActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.ui.ControlUI;
import com.obrinia.laitesmarthome.ui.DimmingBackUI;
import com.obrinia.laitesmarthome.ui.MyTV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlBoardTest {
	private AppHarness h;
	private MainActivity m;
	private int roomId;
	private String preset;
	/**
	 * Frames captured by the receiver, in arrival order; press clears it before each click so a
	 * check only sees that click's output.
	 */
	private final List<String> sent = new ArrayList<>();

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
		roomId = h.addRoom("Living");
		// Data of the first preset of type 1, kept in its stored spaced form; boards send it with
		// spaces removed and upper-cased.
		preset = h.dao.queryButtonEntity("1").get(0).getData();
		h.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Only broadcasts whose ACTION extra is "sendMaeeage" are frames to the host, and
				// their payload travels in the DATE extra.
				if ("sendMaeeage".equals(i.getStringExtra("ACTION"))) {
					sent.add(i.getStringExtra("DATE"));
				}
			}
		}, new IntentFilter("com.laitesmarthome.Socket.Control"), Context.RECEIVER_EXPORTED);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T start(Class<T> type) {
		m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Room contents are loaded off the main thread, so idling alone is not enough before
		// reading the page.
		AppHarness.waitForRoomQueries();
		Object room = ((FragmentPagerAdapter) ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
		// Boards are direct children of the fragment's mView, read through the harness's
		// reflective field getter; nested views are not searched.
		ViewGroup v = (ViewGroup) AppHarness.get(room, "mView");
		for (int i = 0; i < v.getChildCount(); i++) {
			if (type.isInstance(v.getChildAt(i))) {
				return type.cast(v.getChildAt(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private Control board(int type) {
		Control c = new Control();
		c.setRoomId(roomId);
		c.setType(type);
		h.dao.creatControl(c);
		// The DAO assigns the id, so the stored row is read back; this relies on the room holding
		// no other control.
		return h.dao.findRoomControlList(roomId).get(0);
	}

	private Intent next() {
		return shadowOf(m).getNextStartedActivity();
	}

	/** Fills the editor opened by the intent: the name, and a custom code unless null (else the shown preset). */
	private EditorButtonActivity edit(Intent i, String name, String custom) {
		EditorButtonActivity e = Robolectric.buildActivity(EditorButtonActivity.class, i).setup().get();
		idle();
		if (custom != null) {
			e.findViewById(R.id.rb_custom).performClick();
			((EditText) e.findViewById(R.id.et_custom)).setText(custom);
		}
		((EditText) e.findViewById(R.id.et_button_name)).setText(name);
		e.findViewById(R.id.bt_ok).performClick();
		// The editor finishes only when a name was given; an empty name must keep it open.
		assertEquals(!name.isEmpty(), e.isFinishing());
		return e;
	}

	private String label(GridView gv, int position) {
		return ((TextView) gv.getAdapter().getView(position, null, gv).findViewById(R.id.tv_name)).getText().toString();
	}

	private void press(GridView gv, int position, String expected) {
		sent.clear();
		gv.performItemClick(null, position, 0);
		idle();
		// The message includes the captured list so a failure shows what was actually sent.
		assertTrue(sent + "", sent.contains(expected));
	}

	private void longPress(GridView gv, int position) {
		// The listener is called directly because performItemClick has no long-press counterpart.
		gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(position), position, 0);
	}

	@Test
	public void controlPanelAddsNamesCodesAndDeletesButtons() {
		int id = board(1).getId();
		ControlUI ui = start(ControlUI.class);
		GridView gv = (GridView) ui.findViewById(R.id.gv_control);
		// An empty panel shows a single add tile at position 0.
		assertEquals("添加", label(gv, 0));
		gv.performItemClick(null, 0, 0);
		Intent add = next();
		assertTrue(add.getBooleanExtra("isCread", false));
		// Opening the editor registers the board as the receiver of the editor's result.
		assertSame(ui, LocalConfig.getInstance().mResult);
		EditorButtonActivity kept = edit(add, "", "0102");
		assertEquals("输入按钮名称", ShadowToast.getTextOfLatestToast());
		assertEquals(1, gv.getAdapter().getCount());
		// The rejected save keeps the typed custom code in the still-open editor.
		assertEquals("0102", ((EditText) kept.findViewById(R.id.et_custom)).getText().toString());
		edit(add, "TV on", null);
		assertEquals("TV on", label(gv, 0));
		press(gv, 0, preset.replace(" ", "").toUpperCase());
		longPress(gv, 0);
		PopupWindow menu = (PopupWindow) AppHarness.get(ui, "mPopupWindow");
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.tv_editors).performClick();
		Intent change = next();
		assertEquals("TV on", change.getStringExtra("name"));
		// The edit intent carries the stored spaced preset, not the sent form.
		assertEquals(preset, change.getStringExtra("data"));
		edit(change, "Mute", "0102");
		ControlButton b = h.dao.findControlButtonList(id).get(0);
		assertEquals("Mute", b.getName());
		// Custom codes are stored with a leading "+", so "0102" becomes "+0102" and is sent in
		// that form.
		assertEquals("+0102", b.getData());
		press(gv, 0, "+0102");
		longPress(gv, 0);
		menu.getContentView().findViewById(R.id.tv_delete).performClick();
		assertEquals(0, h.dao.findControlButtonList(id).size());
		// Deleting the only button brings the add tile back at position 0.
		assertEquals("添加", label(gv, 0));
	}

	@Test
	public void tvBoardNamesCodesKeysAndSendsOnPress() {
		int id = board(2).getId();
		List<ControlButton> keys = new ArrayList<>();
		// Eleven blank keys are created, and unnamed keys get a numbered default label.
		for (int i = 0; i < 11; i++) {
			ControlButton k = new ControlButton();
			k.setControlId(id);
			keys.add(k);
		}
		h.dao.createContrloList(keys);
		MyTV tv = start(MyTV.class);
		GridView gv = (GridView) tv.findViewById(R.id.gv_control);
		assertEquals(11, gv.getAdapter().getCount());
		assertEquals("按键1", label(gv, 0));
		sent.clear();
		gv.performItemClick(null, 0, 0);
		// A key without a code sends nothing and opens the editor instead.
		assertTrue(sent.isEmpty());
		assertSame(tv, LocalConfig.getInstance().mResult);
		edit(next(), "Power", "A1B2");
		assertEquals("Power", label(gv, 0));
		assertEquals("+A1B2", h.dao.findControlButtonList(id).get(0).getData());
		press(gv, 0, "+A1B2");
		longPress(gv, 1);
		edit(next(), "Vol+", null);
		assertEquals(preset, h.dao.findControlButtonList(id).get(1).getData());
		press(gv, 1, preset.replace(" ", "").toUpperCase());
	}

	@Test
	public void dimmerScreenSendsTheLevels() {
		DimmingBackEntity d = new DimmingBackEntity();
		d.setRoomId(roomId);
		d.setName("Light");
		d.setAddressCode("1A00000001");
		d.setNumber(1);
		h.dao.saveDimmingBack(d);
		start(DimmingBackUI.class).performClick();
		Intent open = next();
		assertEquals(ActivityDimmingView.class.getName(), open.getComponent().getClassName());
		ActivityDimmingView a = Robolectric.buildActivity(ActivityDimmingView.class, open).setup().get();
		int[] ids = { R.id.progress1, R.id.progress2, R.id.progress3 };
		int[] levels = { 128, 255, 1 };
		for (int i = 0; i < 3; i++) {
			((SeekBar) a.findViewById(ids[i])).setProgress(levels[i]);
		}
		// With 128 on the first bar the label shows 50%, since 128 of 255 rounds down to 50.
		assertEquals("50%", ((TextView) a.findViewById(R.id.tv1)).getText().toString());
		sent.clear();
		a.onStopTrackingTouch((SeekBar) a.findViewById(R.id.progress1));
		a.finish();
		// Dropping the stored channel count to 0 makes the next screen hide the third row.
		LocalConfig.getInstance().getmDimmingEntity().setNumber(0);
		a = Robolectric.buildActivity(ActivityDimmingView.class, open).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.ll_3).getVisibility());
		a.onStopTrackingTouch((SeekBar) a.findViewById(R.id.progress2));
		idle();
		// One frame is expected from each of the two screen instances; both must reach the
		// receiver.
		assertTrue(sent + "", sent.contains("CDB8B4AB1A00000001FF8001FFFF01FF01010F"));
		assertTrue(sent + "", sent.contains("CDB8B4AB1A00000001FF8001FFFF010F"));
	}
}
