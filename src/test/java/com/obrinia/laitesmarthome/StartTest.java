/*
 * Tests how WelcomeActivity routes at start: first to activation on a fresh install, then, on
 * later runs, by the stored isLock, isVertical and isLockRoom flags. They also check what the main
 * screens do once they are reached. welcome() builds the splash one step at a time, so it can
 * check that nothing starts at create. laterRun() first marks the install as already run and then
 * waits, in real time, for the splash to finish. Flags are written into the "config" preferences
 * before each run.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.LockScreenActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.activity.MainActivityVertical;
import com.obrinia.laitesmarthome.activity.WelcomeActivity;
import com.obrinia.laitesmarthome.fragment.FragmentRoom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Every media source reports a duration of 1000 ms and prepares with no delay, so the
		// first-run sound can end under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void freshInstallReachesActivation() {
		WelcomeActivity welcome = welcome();
		// Advances the main looper's clock by 2 s, so the sound's end and any callbacks posted for
		// that span run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// isOne is read with a default of true, so a first run is expected to write false.
		assertEquals(false, welcome.getSharedPreferences("config", 0).getBoolean("isOne", true));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
		// A fresh install goes to LockScreenActivity with isRegister set, which is the activation
		// path.
		assertEquals(true, next.getBooleanExtra("isRegister", false));
		assertTrue(welcome.isFinishing());
	}

	/** Nothing routes while the sound plays or the splash waits. */
	private WelcomeActivity welcome() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).create();
		// Only create has run here; the screen must not route before it is started.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		return c.start().resume().visible().get();
	}

	/** A later run (no sound) waits out the splash, then routes by the stored flags. */
	private Intent laterRun() {
		// commit() writes synchronously, so the splash reads isOne as false when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("isOne", false).commit();
		WelcomeActivity welcome = welcome();
		AppHarness.waitFor(() -> welcome.isFinishing(), 5000);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void laterRunsRouteByLockAndVerticalAndRestoreLayoutLock() {
		AppHarness h = new AppHarness();
		// Both lock flags are set, so the run must go to the lock screen without isRegister and
		// restore LocalConfig's lock from isLockRoom.
		h.prefs().edit().putBoolean("isLock", true).putBoolean("isLockRoom", true).commit();
		Intent next = laterRun();
		assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(false, next.getBooleanExtra("isRegister", false));
		assertTrue(LocalConfig.getInstance().isLock());
		// The same test runs again with the flags changed: no lock, vertical layout and no layout
		// lock. It expects MainActivityVertical and LocalConfig's lock cleared.
		h.prefs().edit().putBoolean("isLock", false).putBoolean("isVertical", true).putBoolean("isLockRoom", false).commit();
		assertEquals(MainActivityVertical.class.getName(), laterRun().getComponent().getClassName());
		assertEquals(false, LocalConfig.getInstance().isLock());
	}

	@Test
	public void registeredInstallWithRoomReachesMainShowingIt() {
		AppHarness h = new AppHarness().withHost();
		int room = h.addRoom("Kitchen");
		Intent next = laterRun();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The routing intent is passed on to the main screen, so it starts as the splash would
		// start it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = main.findViewById(R.id.viewpager);
		// getItem(0) builds the first page's fragment, whose "id" argument must be the id addRoom
		// returned.
		FragmentRoom page = (FragmentRoom) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(room, page.getArguments().getInt("id"));
		assertTrue(((TextView) main.findViewById(R.id.tv_title)).getText().toString().startsWith("Kitchen"));
	}

	/** A notification or the service may open the main screen; activation still comes first. */
	@Test
	public void mainScreenOnUnregisteredInstallLeadsToActivation() {
		AppHarness h = new AppHarness().withHost();
		h.addRoom("Kitchen");
		// withHost leaves the install registered; this flag makes it unregistered while the room
		// is still stored.
		h.prefs().edit().putBoolean("isRegister", false).commit();
		for (Class<? extends MainActivity> type : java.util.List.of(MainActivity.class, MainActivityVertical.class)) {
			MainActivity main = Robolectric.buildActivity(type).setup().get();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(true, next.getBooleanExtra("isRegister", false));
			assertTrue(main.isFinishing());
			// A main screen that sends the user to activation must not build its pager adapter or
			// start any service.
			assertNull(((ViewPager) main.findViewById(R.id.viewpager)).getAdapter());
			assertNull(shadowOf(h.app).getNextStartedService());
		}
	}
}
