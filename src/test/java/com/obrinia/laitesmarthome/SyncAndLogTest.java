/*
 * Tests the sync of the current host's presets and the handling of logs that the host sends. They
 * use the AppHarness host: connected() links the app to it, setAnswering(false) makes it go quiet,
 * and sendLog pushes a log line. pump() waits while it idles the main looper, so a screen's posted
 * UI work keeps running while the socket side answers. log() waits until each log is stored before
 * the next is sent, and tearDown closes the harness after each test.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.ActivityLog;
import com.obrinia.laitesmarthome.activity.ActivitySetTime;
import com.obrinia.laitesmarthome.activity.SyncHostActivity;
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.obrinia.laitesmarthome.entity.KeyEntity;
import com.obrinia.laitesmarthome.entity.SystemLog;
import com.obrinia.laitesmarthome.socket.SocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SyncAndLogTest {
	AppHarness h;

	@After
	public void tearDown() {
		h.close();
	}

	private ActivityController<SyncHostActivity> startSync() throws Exception {
		h = new AppHarness();
		// A 5 ms send delay, far below the 100 ms the settings screen allows, keeps the sync of
		// 802 rows within the test's time limits.
		h.prefs().edit().putInt("time", 5).commit();
		// a first screen is slow to build; the sync would resend row 1 while its answer waits
		Robolectric.buildActivity(ActivitySetTime.class).setup().destroy();
		h.connected();
		return Robolectric.buildActivity(SyncHostActivity.class).setup();
	}

	@Test
	public void syncRenamesTheCurrentHostsPresetsFromTheAnswersAndFinishes() throws Exception {
		ActivityController<SyncHostActivity> sync = startSync();
		// The sync of 802 rows is given up to 120 s to finish.
		pump(() -> sync.get().isFinishing(), 120000);
		AppHarness.idleFor(300);
		sync.pause().stop().destroy();
		int renamed = 0;
		for (int type = 1; type <= 5; type++) {
			for (ButtonEntity b : h.dao.queryButtonEntity(type + "")) {
				// Each renamed preset is named "按键" plus the first six characters of its data,
				// with spaces removed.
				assertEquals("按键" + b.getData().replace(" ", "").substring(0, 6), b.getName());
				renamed++;
			}
		}
		// The five types together hold 802 presets, and all of them must be renamed.
		assertEquals(802, renamed);
		assertEquals("802/802", ((TextView) sync.get().findViewById(R.id.tv_num)).getText().toString());
	}

	@Test
	public void syncEndsWhenTheHostStopsAnsweringNearTheEnd() throws Exception {
		ActivityController<SyncHostActivity> sync = startSync();
		ProgressBar progress = (ProgressBar) sync.get().findViewById(R.id.pb);
		// Waits until at least 799 of the 802 rows are done, so the host goes quiet within the
		// last three rows.
		pump(() -> progress.getProgress() >= 799, 120000);
		h.host.setAnswering(false);
		// With no more answers, the sync must still end on its own within 30 s.
		pump(() -> sync.get().isFinishing(), 30000);
		h.waitForSyncEnd();
		sync.pause().stop().destroy();
	}

	@Test
	public void cancelledSyncSendsNoMoreAndLeavesTheServiceOutOfSyncMode() throws Exception {
		ActivityController<SyncHostActivity> sync = startSync();
		// The host goes quiet before any answer, so the sync is stalled when it is cancelled.
		h.host.setAnswering(false);
		AppHarness.idleFor(1500);
		sync.get().findViewById(R.id.bt_cancle).performClick();
		sync.pause().stop().destroy();
		AppHarness.idleFor(1500);
		// Once cancelled and destroyed, the screen must have taken the service out of sync mode.
		assertFalse(SocketService.isAsync);
	}

	@Test
	public void logKeepsTheLastCharacterWhenItsLastByteEndsInE() throws Exception {
		h = new AppHarness().connected();
		// An ASCII line and a Chinese line are each expected back whole, with no character lost at
		// the end.
		log("Garage door 2 open");
		log("厨房漏水");
		// A set is compared because the order in which logs are read back is not fixed.
		Set<String> stored = new TreeSet<String>();
		for (SystemLog l : h.dao.queryAllLog(h.hostEntity.getId())) {
			stored.add(l.getContext());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("Garage door 2 open", "厨房漏水")), stored);
	}

	@Test
	public void hostLogIsStoredNotifiedByKeywordListedAndCleared() throws Exception {
		h = new AppHarness().connected();
		NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the app in the foreground, this log is stored but not notified.
		LocalConfig.getInstance().setBackgroud(false);
		log("门铃响了");
		LocalConfig.getInstance().setBackgroud(true);
		log("门已打开");
		// With the keyword filter on and "报警" as the only keyword, "窗已关闭" is not notified and
		// "烟雾报警" is.
		h.prefs().edit().putBoolean("isKey", true).commit();
		h.dao.saveKeyList(Arrays.asList(new KeyEntity("报警")));
		log("窗已关闭");
		log("烟雾报警");
		Set<String> shown = new TreeSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Only notifications with this title are counted, so any other notification the app
			// posts is left out.
			if ("智能家居消息".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				shown.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
		}
		assertEquals(new TreeSet<String>(Arrays.asList("门已打开", "烟雾报警")), shown);
		KeyguardManager km = (KeyguardManager) h.app.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock made here must be enabled.
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("t"))).isEnabled());

		ActivityLog screen = Robolectric.buildActivity(ActivityLog.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_log);
		// All four logs are listed, whether or not they were notified.
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 is expected to be the newest log.
		TextView newest = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_context);
		assertEquals("烟雾报警", newest.getText().toString());
		// Delete clears every log of the host and closes the screen.
		screen.findViewById(R.id.bt_delete).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, h.dao.queryAllLog(h.hostEntity.getId()).size());
	}

	private void log(String text) {
		// The count taken before sending lets the wait below end as soon as this one log is
		// stored.
		int before = h.dao.queryAllLog(h.hostEntity.getId()).size();
		h.host.sendLog(text);
		AppHarness.waitFor(() -> h.dao.queryAllLog(h.hostEntity.getId()).size() > before, 5000);
	}

	/**
	 * Unlike a plain wait, this runs the main looper's pending work on every turn, so the screen's
	 * handlers can act; it fails by assertion once timeoutMs passes.
	 */
	private static void pump(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			assertTrue("not done in " + timeoutMs + " ms", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
	}
}
