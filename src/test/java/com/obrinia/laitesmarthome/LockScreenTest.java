/*
 * Drives the lock-screen activities through their views under Robolectric and checks what they
 * leave behind: values in the shared "config" preferences, toasts, and started activities. The
 * helpers share one current-activity field. open replaces it, and click, field, type and started
 * act on whichever activity was opened last. The tests cover activation mode, the keypad, password
 * checks in both orientations, and the settings screen that sets, changes, locks and unlocks.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.LockScreenActivity;
import com.obrinia.laitesmarthome.activity.LockScreenSetingActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.activity.MainActivityVertical;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * This is the same preferences file the app reads (mode 0 is private). Writes here set up
	 * state for the activity, and reads check what it stored.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	private Activity a;

	private void open(Class<? extends Activity> type, boolean register) {
		// setup() runs create, start and resume, so the views exist once this returns. An
		// isRegister extra of true selects activation mode.
		a = Robolectric.buildActivity(type, new Intent().putExtra("isRegister", register)).setup().get();
	}

	private void click(int... ids) {
		// Clicks run in the given order, so a list of ids acts like a user pressing keys one after
		// another.
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	private String field(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String started() {
		// getNextStartedActivity consumes the intent, so a second call returns null unless another
		// start happened in between.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void activationShowsPhoneIdAndRefusesWrongCode() {
		open(LockScreenActivity.class, true);
		String id = prefs.getString("imei", "");
		// In activation mode the password field shows a 15-character id stored under "imei".
		assertEquals(15, id.length());
		assertEquals(id, field(R.id.et_pwd));
		// Cancel first clears the shown id, then "12" is entered and confirmed. The code is not
		// accepted, so nothing starts and isRegister stays false.
		click(R.id.bt_cancle, R.id.bt_1, R.id.bt_2, R.id.bt_ok);
		assertEquals("激活失败密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		assertFalse(prefs.getBoolean("isRegister", false));
		// Reopening shows the same id, so the stored value is reused.
		open(LockScreenActivity.class, true);
		assertEquals(id, field(R.id.et_pwd));
	}

	@Test
	public void keypadEntersDeletesAndClears() {
		open(LockScreenActivity.class, false);
		click(R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9, R.id.bt_0);
		assertEquals("1234567890", field(R.id.et_pwd));
		// One click on delete drops only the last digit, while the long click below empties the
		// field.
		click(R.id.bt_delete);
		assertEquals("123456789", field(R.id.et_pwd));
		a.findViewById(R.id.bt_delete).performLongClick();
		assertEquals("", field(R.id.et_pwd));
		// Delete on an empty field leaves it empty, and cancel clears the 5 typed after it.
		click(R.id.bt_delete, R.id.bt_5, R.id.bt_cancle);
		assertEquals("", field(R.id.et_pwd));
	}

	@Test
	public void rightPasswordOpensMainScreenWrongOneRefused() {
		// The stored password is "12". The loop runs once per orientation because the screen that
		// unlocking opens depends on isVertical.
		prefs.edit().putString("pwd", "12").commit();
		for (boolean vertical : new boolean[] { false, true }) {
			prefs.edit().putBoolean("isVertical", vertical).commit();
			open(LockScreenActivity.class, false);
			// Entering only "1" is refused and nothing starts. The field still holds "1" after the
			// refusal, so pressing 2 next makes "12", which matches.
			click(R.id.bt_1, R.id.bt_ok);
			assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
			assertNull(started());
			click(R.id.bt_2, R.id.bt_ok);
			assertEquals((vertical ? MainActivityVertical.class : MainActivity.class).getName(), started());
			// After launching the main screen, the lock screen finishes itself.
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void settingsSetChangeLockAndUnlock() {
		open(LockScreenSetingActivity.class, false);
		// With no password set, locking is refused with a prompt and isLock stays false.
		click(R.id.bt_lock);
		assertEquals("请你设置密码，初始密码为空", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("isLock", false));
		// Each row holds the old, new and confirm values and the expected toast. A mismatched
		// confirmation fails, an empty old password is accepted while none is set, a wrong old
		// password fails, and the right one changes "12" to "34".
		String[][] steps = { { "", "12", "13", "输入的两次密码不相等" }, { "", "12", "12", "修改密码成功" },
				{ "9", "34", "34", "旧密码错误" }, { "12", "34", "34", "修改密码成功" } };
		for (String[] s : steps) {
			type(R.id.et_old_pwd, s[0]);
			type(R.id.et_new_pwd, s[1]);
			type(R.id.et_confirm, s[2]);
			click(R.id.bt_re_pwd);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("34", prefs.getString("pwd", ""));
		// Locking now succeeds: it sets isLock and starts the lock screen.
		click(R.id.bt_lock);
		assertTrue(prefs.getBoolean("isLock", false));
		assertEquals(LockScreenActivity.class.getName(), started());
		open(LockScreenSetingActivity.class, false);
		// Unlocking needs the current password. The outdated "12" is refused and isLock stays set;
		// "34" clears isLock and finishes the screen.
		type(R.id.et_old_pwd, "12");
		click(R.id.bt_un_lock);
		assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("isLock", false));
		type(R.id.et_old_pwd, "34");
		click(R.id.bt_un_lock);
		assertEquals("解除锁屏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("isLock", false));
		assertTrue(a.isFinishing());
	}
}
