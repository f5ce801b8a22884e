/*
 * Tests the timer screens against the harness host: the setting screen's checks and its save and
 * read, the two list screens, and the sync of all 128 timers. store() and timer() read and write
 * rows through h.dao, and db() turns a row into "name time week buttonRoad". form() does the same
 * for what the setting screen shows. lastWrite() finds the newest frame the host received that
 * holds the write marker, which lets a test compare two writes. Times are stored as hex bytes, for
 * example 23:59:59 as "173b3b". Week bits as the tests show them: repeat is 0x80, week1 is 0x01,
 * week6 is 0x20 and week7 is 0x40.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.ActivityTimingList;
import com.obrinia.laitesmarthome.activity.ActivityTimingListV;
import com.obrinia.laitesmarthome.activity.ActivityTimingSeting;
import com.obrinia.laitesmarthome.activity.AsyncTimingActivity;
import com.obrinia.laitesmarthome.entity.TimingEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.util.TimingUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingScreensTest {
	private AppHarness h;

	@After
	public void tearDown() {
		h.close();
	}

	private TimingEntity timer(int road) {
		// The timer is picked by its index in the host's timer list; the lists test shows index 3
		// carrying road "0003".
		return h.dao.findHostTimingList(h.hostEntity.getId()).get(road);
	}

	private void store(int road, String name, String time, String week, String buttonRoad) {
		TimingEntity t = timer(road);
		t.setName(name);
		t.setTime(time);
		t.setWeek(week);
		t.setButtonRoad(buttonRoad);
		h.dao.upDateTiming(t);
	}

	private static String db(TimingEntity t) {
		// Joins the stored values in one line, with null fields written as "null".
		return t.getName() + " " + t.getTime() + " " + t.getWeek() + " " + t.getButtonRoad();
	}

	private ActivityController<ActivityTimingSeting> seting(int road) {
		return Robolectric.buildActivity(ActivityTimingSeting.class, new Intent().putExtra("timing", timer(road))).setup();
	}

	private static EditText et(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static CheckBox cb(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	private static String save(Activity a, String name, String hh, String mm, String ss) {
		et(a, R.id.et_timing_name).setText(name);
		et(a, R.id.et_when).setText(hh);
		et(a, R.id.et_points).setText(mm);
		et(a, R.id.et_seconds).setText(ss);
		a.findViewById(R.id.pb_save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String form(Activity a) {
		// The result gives the name and hh:mm:ss, then the open, repeat, week1 and week2 boxes run
		// together. Last come whether button group 1 is chosen and the spinner's position, for
		// example "灯1 23:59:59 truetruetruefalse true 3".
		return et(a, R.id.et_timing_name).getText() + " " + et(a, R.id.et_when).getText() + ":" + et(a, R.id.et_points).getText()
				+ ":" + et(a, R.id.et_seconds).getText() + " " + cb(a, R.id.cb_timing_open).isChecked() + cb(a, R.id.cb_repeat).isChecked()
				+ cb(a, R.id.cb_week1).isChecked() + cb(a, R.id.cb_week2).isChecked() + " "
				+ (((RadioGroup) a.findViewById(R.id.rg_btn)).getCheckedRadioButtonId() == R.id.rb_btn1) + " "
				+ ((Spinner) a.findViewById(R.id.sp_btn1)).getSelectedItemPosition();
	}

	private String lastWrite() {
		List<String> f = h.host.frames();
		// The frames are searched from the end, so the most recent write wins; null comes back
		// when no write was sent.
		for (int i = f.size() - 1; i >= 0; i--) {
			if (f.get(i).contains("f0bb78d1")) {
				return f.get(i);
			}
		}
		return null;
	}

	@Test
	public void saveRefusesBadInputAndTimeOfAnotherTimer() {
		h = new AppHarness().withHost();
		// Timer index 4 is set to 12:30:05 ("0c1e05"), so saving 12:30:5 on another timer clashes
		// with group 5, its index plus one.
		store(4, "x", "0c1e05", "00", "0000");
		Activity a = seting(2).get();
		// The checks run in order: empty name, then an hour above 23, a minute above 59, a second
		// above 59, and finally a clash.
		assertEquals("定时名字不能为空", save(a, " ", "1", "2", "3"));
		assertEquals("时不能大于23", save(a, "a", "24", "0", "0"));
		assertEquals("分钟不能大于59", save(a, "a", "23", "60", "0"));
		assertEquals("秒不能大于59", save(a, "a", "23", "59", "60"));
		assertEquals("第5组定时冲突请重新设置定时时间", save(a, "a", "12", "30", "5"));
		// No refused save touched the row, which keeps its defaults: a null name, time 000000,
		// week 00 and road 0000.
		assertEquals("null 000000 00 0000", db(timer(2)));
	}

	@Test
	public void listsShowAllTimersAndLongPressOpensTheTimer() {
		h = new AppHarness().withHost();
		// Road "5003" has the open bit (0x4000) set; "1003" at index 5 does not, and that timer
		// also has a blank name.
		store(3, "灯1", "000000", "00", "5003");
		store(5, " ", "000000", "00", "1003");
		for (Class<? extends Activity> type : List.of(ActivityTimingList.class, ActivityTimingListV.class)) {
			Activity a = Robolectric.buildActivity(type).setup().get();
			GridView grid = (GridView) a.findViewById(R.id.gv_timing);
			// Both list screens show all 128 timers.
			assertEquals(128, grid.getAdapter().getCount());
			String shown = "";
			for (int pos : new int[] { 3, 5 }) {
				View cell = grid.getAdapter().getView(pos, null, grid);
				shown += ((TextView) cell.findViewById(R.id.tv_name)).getText() + " "
						+ (shadowOf(cell.findViewById(R.id.rl_bg).getBackground()).getCreatedFromResId() == R.drawable.ic_timing_effective_bg) + ";";
			}
			// A blank name is shown as "未定义名字", and only the open timer gets the effective
			// background.
			assertEquals("灯1 true;未定义名字 false;", shown);
			// A long press returns true, which consumes the event, and opens the setting screen
			// for that timer's entity.
			assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ActivityTimingSeting.class.getName(), next.getComponent().getClassName());
			assertEquals("0003", ((TimingEntity) next.getSerializableExtra("timing")).getTimingRoad());
		}
	}

	@Test
	public void settingSavesToHostReadsBackAndListsToggleIt() throws Exception {
		h = new AppHarness().connected();
		ActivityController<ActivityTimingSeting> c = seting(2);
		Activity a = c.get();
		cb(a, R.id.cb_timing_open).setChecked(true);
		cb(a, R.id.cb_repeat).setChecked(true);
		cb(a, R.id.cb_week1).setChecked(true);
		((RadioGroup) a.findViewById(R.id.rg_btn)).check(R.id.rb_btn1);
		((Spinner) a.findViewById(R.id.sp_btn1)).setSelection(3);
		// Open, repeat, week1, button group 1 and spinner position 3 are saved as week 81 and road
		// 5003. The time 23:59:59 becomes 173b3b.
		save(a, "灯1", "23", "59", "59");
		AppHarness.waitFor(() -> "定时设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("灯1 173b3b 81 5003", db(timer(2)));
		String saved = lastWrite();
		c.pause().stop().destroy();

		// Clearing the row before the read shows that the read takes every value from the host and
		// not from the database.
		store(2, null, "000000", "00", "0000");
		c = seting(2);
		a = c.get();
		a.findViewById(R.id.pb_read).performClick();
		AppHarness.waitFor(() -> "读取数据成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The form shows the values read from the host, and the row is written back with them.
		assertEquals("灯1 23:59:59 truetruetruefalse true 3", form(c.get()));
		assertEquals("灯1 173b3b 81 5003", db(timer(2)));
		c.pause().stop().destroy();

		// Each list click flips the open bit of timer 2: 5003 becomes 1003 in the first list and
		// 1003 becomes 5003 in the second.
		String[] roads = { "1003", "5003" };
		int i = 0;
		for (Class<? extends Activity> type : List.of(ActivityTimingList.class, ActivityTimingListV.class)) {
			ActivityController<? extends Activity> l = Robolectric.buildActivity(type).setup();
			GridView grid = (GridView) l.get().findViewById(R.id.gv_timing);
			grid.performItemClick(null, 2, 2);
			String road = roads[i++];
			AppHarness.waitFor(() -> road.equals(timer(2).getButtonRoad()), 5000);
			l.pause().stop().destroy();
		}
		// After two flips the last write sent equals the one the save sent.
		assertEquals(saved, lastWrite());
	}

	@Test
	public void readingATimerTakesEveryDayAndRepeatFromTheHost() throws Exception {
		h = new AppHarness().connected();
		ActivityController<ActivityTimingSeting> c = seting(2);
		Activity a = c.get();
		cb(a, R.id.cb_week6).setChecked(true);
		cb(a, R.id.cb_week7).setChecked(true);
		// Saves week6 and week7 without repeat, which is week 60 (0x20 + 0x40).
		save(a, "灯1", "1", "2", "3");
		AppHarness.waitFor(() -> "定时设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// These boxes are ticked only on screen; the read must replace them with the host's
		// values.
		cb(a, R.id.cb_repeat).setChecked(true);
		cb(a, R.id.cb_week1).setChecked(true);
		a.findViewById(R.id.pb_read).performClick();
		AppHarness.waitFor(() -> "读取数据成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		String boxes = "";
		for (int id : new int[] { R.id.cb_repeat, R.id.cb_week1, R.id.cb_week2, R.id.cb_week3, R.id.cb_week4, R.id.cb_week5,
				R.id.cb_week6, R.id.cb_week7 }) {
			boxes += cb(a, id).isChecked() ? 1 : 0;
		}
		// The string is repeat, then weeks 1 to 7: only week6 and week7 came back from the host.
		assertEquals("00000011", boxes);
		save(a, "灯1", "1", "2", "3");
		AppHarness.waitFor(() -> "定时设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("60", timer(2).getWeek());
		c.pause().stop().destroy();
	}

	@Test
	public void syncEndsWhenTheHostStopsAnsweringNearTheEnd() throws Exception {
		h = new AppHarness();
		// A 5 ms send delay keeps the sync of 128 timers short.
		h.prefs().edit().putInt("time", 5).commit();
		h.connected();
		ActivityController<AsyncTimingActivity> c = Robolectric.buildActivity(AsyncTimingActivity.class).setup();
		ProgressBar progress = (ProgressBar) c.get().findViewById(R.id.pb);
		// Waits until at least 124 of 128 timers are done before the host goes quiet, so the stall
		// comes in the last four.
		AppHarness.waitFor(() -> progress.getProgress() >= 124, 60000);
		h.host.setAnswering(false);
		AppHarness.waitFor(() -> c.get().isFinishing(), 30000);
		h.waitForSyncEnd();
		c.pause().stop().destroy();
	}

	@Test
	public void syncReadsAllTimersFromHostAndStoresThem() throws Exception {
		h = new AppHarness();
		// A 100 ms delay; this sync is run to its end.
		h.prefs().edit().putInt("time", 100).commit();
		// first inflation stalls the looper > 1 s, which makes the sync's watchdog send extra reads
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(R.layout.activity_async_host);
		h.connected();
		TimingEntity t = timer(127);
		t.setName("灯1");
		t.setTime("173b3b");
		t.setWeek("81");
		t.setButtonRoad("1003");
		// getOpenAndColseData flips the open bit in t. So the frame carries road 5003, although
		// 1003 was set above, and 5003 is what the sync reads back.
		String data = TimingUtils.getOpenAndColseData(t);
		String frame = "f0bb78d1" + data + "19" + TimingUtils.CheckTheData(data) + "23e8";
		// Sending the write straight to the host gives timer 127 values that differ from the empty
		// database row.
		SocketConnection.getInstance(h.app).sendMessage(frame);
		AppHarness.waitFor(() -> h.sent(frame), 5000);
		ActivityController<AsyncTimingActivity> c = Robolectric.buildActivity(AsyncTimingActivity.class).setup();
		AppHarness.waitFor(() -> c.get().isFinishing(), 120000);
		c.pause().stop().destroy();
		// Timer 127 now holds the host's values, with the flipped road.
		assertEquals("灯1 173b3b 81 5003", db(timer(127)));
		// An unwritten timer comes back with an empty name, not null as in a fresh row.
		assertEquals(" 000000 00 0000", db(timer(0)));
		assertEquals("128/128", ((TextView) c.get().findViewById(R.id.tv_num)).getText().toString());
		for (int r = 0; r < 128; r++) {
			// A read frame must have gone out for each road, with the road as four hex digits, for
			// example road 10 as "55000a1101".
			assertTrue(h.sent(String.format("55%04x1101", r)));
		}
		assertTrue(h.sent("44000000"));
		AppHarness.waitFor(() -> h.sent("44000001"), 5000);
	}
}
