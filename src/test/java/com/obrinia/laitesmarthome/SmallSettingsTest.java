/*
 * Tests for the small settings screens, run under Robolectric against the app set up by
 * AppHarness. Each test opens a screen with open(), which replaces the current activity in a,
 * fills its fields and clicks its buttons, and reads the toast that enter() returns. It then
 * checks what landed in the shared preferences, in h.dao or in LocalConfig. Several tests reopen
 * the same screen afterwards to check that it reads the stored values back.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.ActivityIsLockRoom;
import com.obrinia.laitesmarthome.activity.ActivityLogSeting;
import com.obrinia.laitesmarthome.activity.ActivitySetNick;
import com.obrinia.laitesmarthome.activity.ActivitySetTime;
import com.obrinia.laitesmarthome.activity.SetingActivity;
import com.obrinia.laitesmarthome.entity.KeyEntity;
import com.obrinia.laitesmarthome.socket.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallSettingsTest {
	private AppHarness h;
	private Activity a;

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views and listeners exist
	 * before the test touches them; each call replaces a.
	 */
	private void open(Class<? extends Activity> type) {
		a = Robolectric.buildActivity(type).setup().get();
	}

	private TextView view(int id) {
		return (TextView) a.findViewById(id);
	}

	/** Types the text into the field, presses the button and returns the toast it gave. */
	private String enter(int field, String text, int button) {
		// Clearing the toast record first means a null result shows that this click raised no
		// toast at all, not that an earlier toast was read again.
		ShadowToast.reset();
		view(field).setText(text);
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logKeywordsSkipBlanksAndStoreFilterSwitch() {
		int[] fields = { R.id.et_key1, R.id.et_key2, R.id.et_key3, R.id.et_key4, R.id.et_key5 };
		// The screen must drop the empty and whitespace-only entries and trim the rest, so only
		// "door" and "alarm" are kept, in field order.
		String[] typed = { "", " door ", " ", "alarm", "" };
		open(ActivityLogSeting.class);
		// The keyword filter starts unticked on a fresh install, so one click on it turns it on.
		assertFalse(((CheckBox) a.findViewById(R.id.cb_key)).isChecked());
		for (int i = 0; i < 5; i++) {
			view(fields[i]).setText(typed[i]);
		}
		view(R.id.cb_key).performClick();
		view(R.id.tv_confirm).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertTrue(h.prefs().getBoolean("isKey", false));
		List<String> keys = new ArrayList<>();
		for (KeyEntity k : h.dao.findKey()) {
			keys.add(k.getKey());
		}
		// The stored keys must keep field order with the gaps closed: fields 2 and 4 become the
		// first and second keys.
		assertEquals(List.of("door", "alarm"), keys);
		// A reopened screen fills the fields from the stored keys in order, so "door" moves up to
		// the first field and the unused fields stay empty.
		open(ActivityLogSeting.class);
		assertEquals("door", view(R.id.et_key1).getText().toString());
		assertEquals("alarm", view(R.id.et_key2).getText().toString());
		assertEquals("", view(R.id.et_key3).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_key)).isChecked());
	}

	@Test
	public void aClosedScreenIsNotKept() {
		ActivityController<ActivitySetNick> c = Robolectric.buildActivity(ActivitySetNick.class).setup();
		// The list that AppHarness.get gives back for LocalConfig's "list" must hold the screen
		// while it lives and lose it once the screen is destroyed.
		List<?> kept = (List<?>) AppHarness.get(LocalConfig.getInstance(), "list");
		assertTrue(kept.contains(c.get()));
		c.pause().stop().destroy();
		assertFalse(kept.contains(c.get()));
	}

	@Test
	public void nickMustNotBeEmpty() {
		open(ActivitySetNick.class);
		// A name of spaces alone counts as empty and leaves the screen open; a valid name gives no
		// toast and closes the screen.
		assertEquals("名字不能为空", enter(R.id.et_nick, "  ", R.id.tv_confirm));
		assertFalse(a.isFinishing());
		assertNull(enter(R.id.et_nick, " Ann ", R.id.tv_confirm));
		assertTrue(a.isFinishing());
		open(ActivitySetNick.class);
		// " Ann " was trimmed before it was stored.
		assertEquals("Ann", view(R.id.et_nick).getText().toString());
	}

	@Test
	public void sendDelayRefusesEmptyNonNumberAndBelow100() {
		open(ActivitySetTime.class);
		// With no stored delay the field shows 400.
		assertEquals("400", view(R.id.et_time).getText().toString());
		// The cases are checked in order: empty, not a number, then a number below the minimum of
		// 100.
		String[][] cases = { { "", "延时不能为空" }, { "1x", "输入内容格式错误" }, { "99", "延时毫秒值不能小于100毫秒" } };
		for (String[] c : cases) {
			assertEquals(c[1], enter(R.id.et_time, c[0], R.id.tv_confirm));
			assertFalse(a.isFinishing());
		}
		// Reading with a default of 400 passes only if no refused value was written to "time".
		assertEquals(400, h.prefs().getInt("time", 400));
		assertEquals("延时调整成功", enter(R.id.et_time, "100", R.id.tv_confirm));
		assertEquals(100, h.prefs().getInt("time", 0));
		// Saving also changes SocketService's static sleepTime, so the new delay takes effect at
		// once without a restart.
		assertEquals(100, SocketService.sleepTime);
		assertTrue(a.isFinishing());
	}

	@Test
	public void layoutLockSetsPasswordRefusesWrongAndBlocksVerticalSwitch() {
		open(ActivityIsLockRoom.class);
		assertEquals("密码不能为空", enter(R.id.et_pwd, "", R.id.bt_lock));
		// Locking with a password gives no toast. It stores the password and the isLockRoom flag
		// and sets the lock in LocalConfig.
		assertNull(enter(R.id.et_pwd, "42", R.id.bt_lock));
		assertEquals("42", h.prefs().getString("pwd", ""));
		assertTrue(h.prefs().getBoolean("isLockRoom", false));
		assertTrue(LocalConfig.getInstance().isLock());
		open(ActivityIsLockRoom.class);
		// A wrong password leaves the screen open and the lock set.
		assertEquals("密码错误", enter(R.id.et_pwd, "4", R.id.bt_un_lock));
		assertFalse(a.isFinishing());
		assertTrue(LocalConfig.getInstance().isLock());
		// open() is about to replace a, so the lock screen is kept here and used again later to
		// unlock.
		Activity lockScreen = a;
		open(SetingActivity.class);
		a.findViewById(R.id.tv_vertical).performClick();
		// While the layout is locked, the switch to the vertical layout starts no screen and
		// leaves isVertical unset.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(h.prefs().getBoolean("isVertical", false));
		a = lockScreen;
		// The right password clears both the stored flag and LocalConfig's lock.
		assertNull(enter(R.id.et_pwd, "42", R.id.bt_un_lock));
		assertFalse(h.prefs().getBoolean("isLockRoom", true));
		assertFalse(LocalConfig.getInstance().isLock());
	}
}
