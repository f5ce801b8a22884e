/*
 * Checks that room controls send frames to a simulated host and redraw from the host's answers.
 * The first test runs end to end: it seeds a room, sets the host's per-address states and IO bits,
 * opens MainActivity, clicks each control and polls until the expected frame was sent or the view
 * changed. The second test skips the network and the activity, building the views by hand and
 * feeding them broadcasts named by address. Views are located by a depth-first search of the
 * window, and image state is read back as the resource id its drawable came from.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.ActivityDimmingView;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.entity.IOEntity;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.obrinia.laitesmarthome.ui.ButtonUI;
import com.obrinia.laitesmarthome.ui.DimmingBackUI;
import com.obrinia.laitesmarthome.ui.FeedBackUI;
import com.obrinia.laitesmarthome.ui.IOUI;
import com.obrinia.laitesmarthome.ui.NumberFeedBackUi;
import com.obrinia.laitesmarthome.ui.SixNumberFeedBackUi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlRepliesTest {
	AppHarness h;
	MainActivity main;

	@After
	public void tearDown() {
		// Each test creates its own harness, and closing it here releases what it opened even when
		// an assertion fails.
		h.close();
	}

	@Test
	public void controlsSendAndShowTheHostsAnswers() throws Exception {
		h = new AppHarness();
		// The value stored under the "time" preference is read by the app; the test fixes it at
		// 100.
		h.prefs().edit().putInt("time", 100).commit();
		h.connected();
		int room = h.addRoom("Hall");
		h.dao.svaeButton(room, "Lamp", "AA 00 01 00 00 00 00 00 00", "", 0, 0, false, 0, 0, 0);
		h.addFeedbacks(room);
		SixNumberFeedbackEntity six = new SixNumberFeedbackEntity();
		six.setRoomId(room);
		six.setAddress("1A00000004");
		six.setNumber(1);
		six.setSize(20);
		h.dao.saveSixNumberFeedback(six);
		DimmingBackEntity dimmer = new DimmingBackEntity();
		dimmer.setRoomId(room);
		dimmer.setAddressCode("1A00000003");
		dimmer.setType(1);
		dimmer.setNumber(1);
		h.dao.saveDimmingBack(dimmer);
		IOEntity io = new IOEntity();
		io.setRoomId(room);
		h.dao.saveIO(io);
		// The host will answer queries for these addresses with these state strings.
		h.host.setState("1A00000002", "00FF01000A00");
		h.host.setState("1A00000004", "000000002A01");
		// The test expects IO index 0 to light input 1 and index 9 to light output 2, while input
		// 2 stays off.
		h.host.setIo(0, true);
		h.host.setIo(9, true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();

		find(ButtonUI.class).performClick();
		// The preset's bytes are sent behind the IMEI, with spaces removed and in lower case: "AA
		// 00 01 00 …" becomes "aa0001000000000000".
		AppHarness.waitFor(() -> h.sent(AppHarness.IMEI + "aa0001000000000000"), 5000);

		TextView[] numbers = { text(NumberFeedBackUi.class, R.id.tv_number_one), text(NumberFeedBackUi.class, R.id.tv_number_two),
				text(SixNumberFeedBackUi.class, R.id.tv_number) };
		// Answers arrive asynchronously, so the test polls: the 0xFF byte of the stored state
		// shows as 255, and 0x2A from the six-digit state shows as 42.
		AppHarness.waitFor(() -> "255".equals(numbers[0].getText().toString()) && "42".equals(numbers[2].getText().toString()), 8000);
		assertEquals("10", numbers[1].getText().toString());
		assertEquals(Color.GREEN, numbers[0].getCurrentTextColor());
		assertEquals(Color.WHITE, numbers[1].getCurrentTextColor());
		assertEquals(Color.GREEN, numbers[2].getCurrentTextColor());

		find(IOUI.class).performClick();
		ImageView in1 = image(IOUI.class, R.id.iv_in_1), in2 = image(IOUI.class, R.id.iv_in_2), out2 = image(IOUI.class, R.id.iv_out_2);
		AppHarness.waitFor(() -> shown(in1) == R.drawable.in_on, 5000);
		assertEquals(R.drawable.in_off, shown(in2));
		assertEquals(R.drawable.out_on, shown(out2));

		ImageView lamp = image(FeedBackUI.class, R.id.iv_state);
		find(FeedBackUI.class).performClick();
		AppHarness.waitFor(() -> shown(lamp) == R.drawable.ic_feed1_open, 5000);
		// Opening the lamp must both send the control frame and trigger the further transmission
		// checked here.
		assertTrue(h.sent(AppHarness.IMEI + "cdb8b4ab1a000000010002020f") && h.sent("000000000000"));
		find(FeedBackUI.class).performClick();
		AppHarness.waitFor(() -> shown(lamp) == R.drawable.ic_feed1_close, 5000);

		DimmingBackUI dimmerView = find(DimmingBackUI.class);
		dimmerView.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		ActivityDimmingView screen = Robolectric.buildActivity(ActivityDimmingView.class, next).setup().get();
		SeekBar bar1 = (SeekBar) screen.findViewById(R.id.progress1), bar2 = (SeekBar) screen.findViewById(R.id.progress2);
		bar1.setProgress(40);
		bar2.setProgress(20);
		((SeekBar) screen.findViewById(R.id.progress3)).setProgress(10);
		screen.onStopTrackingTouch(bar1);
		// The three bar values are sent together when tracking stops on any one bar.
		AppHarness.waitFor(() -> h.sent(AppHarness.IMEI + "cdb8b4ab1a00000003ff2801ff1401ff0a010f"), 5000);
		screen.finish();
		// After a downward drag across the dimmer view, its icon must switch to open.
		swipe(dimmerView);
		ImageView dimmerIcon = image(DimmingBackUI.class, R.id.iv_state);
		AppHarness.waitFor(() -> shown(dimmerIcon) == R.drawable.ic_feed2_open, 5000);
		dimmerView.performClick();
		screen = Robolectric.buildActivity(ActivityDimmingView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The reopened screen shows levels from the host, not the values that were just set; 102
		// of 255 is 40%.
		assertEquals(102, ((SeekBar) screen.findViewById(R.id.progress1)).getProgress());
		assertEquals("40%", ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
		assertEquals(51, ((SeekBar) screen.findViewById(R.id.progress2)).getProgress());
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.progress3)).getProgress());
	}

	@Test
	public void repliesReachTheViewsAfterUpDateAndReattach() {
		h = new AppHarness();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout page = new FrameLayout(a);
		a.setContentView(page);
		FeedBackEntity feed = new FeedBackEntity();
		feed.setAddressCode("1A00000001");
		feed.setType(4);
		NumberFeedbackEntity number = new NumberFeedbackEntity();
		number.setAddress("1A00000002");
		SixNumberFeedbackEntity six = new SixNumberFeedbackEntity();
		six.setAddress("1A00000004");
		DimmingBackEntity dimmer = new DimmingBackEntity();
		dimmer.setAddressCode("1A00000003");
		dimmer.setType(4);
		// Only the feedback and dimmer entities get addresses here, so the IO view answers on the
		// fixed "io" name.
		View[] views = { new FeedBackUI(a, feed), new NumberFeedBackUi(a, number), new SixNumberFeedBackUi(a, six),
				new IOUI(a, new IOEntity()), new DimmingBackUI(a, dimmer) };
		for (View v : views) {
			page.addView(v);
		}
		// Type 4 has no bundled icons; types 0 and 1 have.
		FeedBackEntity lamp = new FeedBackEntity();
		lamp.setAddressCode("1A00000005");
		((FeedBackUI) views[0]).upDate(lamp);
		// upDate swaps in a new entity, and the view must then follow the new address only.
		DimmingBackEntity light = new DimmingBackEntity();
		light.setAddressCode("1A00000006");
		light.setType(1);
		((DimmingBackUI) views[4]).upDate(light);
		ImageView lampIcon = (ImageView) views[0].findViewById(R.id.iv_state), lightIcon = (ImageView) views[4].findViewById(R.id.iv_state);
		assertEquals(R.drawable.ic_feed1_unknow, shown(lampIcon));
		assertEquals(R.drawable.ic_feed2_unknow, shown(lightIcon));

		// The page leaves and comes back twice.
		for (int i = 0; i < 2; i++) {
			// Detaching and reattaching must leave each view receiving replies, and must not break
			// it.
			page.removeAllViews();
			for (View v : views) {
				page.addView(v);
			}
		}
		reply(a, "1A00000001", "01");
		reply(a, "1A00000003", "00640100640100");
		// Replies to the addresses the views held before upDate must no longer change them.
		assertEquals(R.drawable.ic_feed1_unknow, shown(lampIcon));
		assertEquals(R.drawable.ic_feed2_unknow, shown(lightIcon));
		reply(a, "1A00000005", "01");
		reply(a, "1A00000006", "00640100640100");
		reply(a, "1A00000002", "00FF01000A00");
		reply(a, "1A00000004", "002A01");
		reply(a, "io", "01000000000000000000000000000000");
		assertEquals(R.drawable.ic_feed1_open, shown(lampIcon));
		assertEquals(R.drawable.ic_feed2_open, shown(lightIcon));
		assertEquals("255", ((TextView) views[1].findViewById(R.id.tv_number_one)).getText().toString());
		assertEquals("42", ((TextView) views[2].findViewById(R.id.tv_number)).getText().toString());
		assertEquals(R.drawable.in_on, shown((ImageView) views[3].findViewById(R.id.iv_in_1)));
	}

	private static void reply(Activity a, String address, String state) {
		// A reply is a broadcast whose action is the prefix plus the address, with the state in
		// the "state" extra; the looper is idled so receivers run before the caller checks the
		// views.
		a.sendBroadcast(new Intent("com.laitesmarthome." + address).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipe(View v) {
		// A down event followed 50 ms later by an up event 55 pixels lower, both at the same x.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 60, 0));
	}

	private static int shown(ImageView v) {
		// Returns 0 when no drawable is set, so a missing image never matches a resource id.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private TextView text(Class<? extends View> type, int id) {
		return (TextView) find(type).findViewById(id);
	}

	private ImageView image(Class<? extends View> type, int id) {
		return (ImageView) find(type).findViewById(id);
	}

	/**
	 * Searches the live activity's whole window, not just the room page, and fails rather than
	 * returning null.
	 */
	private <T extends View> T find(Class<T> type) {
		T v = find(main.getWindow().getDecorView(), type);
		if (v == null) {
			throw new AssertionError("no " + type.getSimpleName() + " in the room");
		}
		return v;
	}

	/**
	 * Depth-first in child order, so the first matching view in layout order wins.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
