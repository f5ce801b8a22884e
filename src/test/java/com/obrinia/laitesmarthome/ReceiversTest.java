/*
 * Exercises the app's broadcast receivers and socket service end to end through an AppHarness that
 * is connected and records the frames its host receives. One test walks through the temperature
 * query, the heartbeat alarm, the time-changed broadcast and connectivity changes. It checks both
 * the frames the host sees and the network-state broadcasts sent. frame finds a frame that starts
 * with the harness IMEI plus a head, and count counts frames ending with a given tail.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrinia.laitesmarthome.socket.SocketService;
import com.obrinia.laitesmarthome.util.TimeDateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	AppHarness h;

	@After
	public void tearDown() {
		// Closes the harness after each test.
		h.close();
	}

	@Test
	public void receiversFromTheirOwnStart() throws Exception {
		h = new AppHarness().connected();
		int room = h.addRoom("Hall");
		h.addFeedbacks(room);
		h.app.sendBroadcast(new Intent("com.laitesmarthome.queryTemperatureAndHumidity").putExtra("mRooid", room));
		// The room query produces three frames at the host; waitFor polls for them for up to 5
		// seconds.
		AppHarness.waitFor(() -> h.sent("3300000201") && h.sent("cdb8b4ab1a000000018686860f") && h.sent("cdb8b4ab1a000000028686860f"), 5000);

		// The service has scheduled an alarm carrying the heartbeat action; its interval is used
		// below to age sendTime.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals("com.laitesmarthome.heartbeat", shadowOf(alarm.operation).getSavedIntent().getAction());
		int beats = count("ab00003301");
		// This first firing adds no heartbeat frame, as the later equality check shows. Moving
		// SocketService.sendTime back by one interval makes the next firing send exactly one more.
		alarm.operation.send();
		h.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		String now = TimeDateUtils.getNowTime();
		AppHarness.waitFor(() -> frame("66") != null, 5000);
		// After the IMEI and head, the time body is compared with the current time with characters
		// 8 to 13 of both skipped, so those positions may differ between the two readings.
		String time = frame("66").substring(8);
		assertEquals(now.substring(0, 8) + now.substring(14), time.substring(0, 8) + time.substring(14));
		assertEquals(beats, count("ab00003301"));
		SocketService.sendTime -= alarm.interval;
		alarm.operation.send();
		AppHarness.waitFor(() -> count("ab00003301") == beats + 1, 5000);

		List<String> states = new CopyOnWriteArrayList<String>();
		h.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records the state and whether the intent had a package set, which tells the
				// service's broadcast apart from the app's.
				states.add(intent.getIntExtra("state", 0) + (intent.getPackage() == null ? " from the service" : " from the app"));
			}
		}, new IntentFilter("com.laitesmarthome.network"));
		h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// While connected, the connectivity broadcast leads the service to report state 1.
		AppHarness.waitFor(() -> states.contains("1 from the service"), 8000);
		ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi disconnected, no mobile network and no active network, the app reports state
		// 3.
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(null);
		h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.waitFor(() -> states.contains("3 from the app"), 5000);
	}

	private String frame(String head) {
		// Returns the first recorded frame starting with the IMEI plus head, or null if there is
		// none.
		return h.host.frames().stream().filter(f -> f.startsWith(AppHarness.IMEI + head)).findFirst().orElse(null);
	}

	private int count(String frame) {
		int n = 0;
		for (String f : h.host.frames()) {
			n += f.endsWith(frame) ? 1 : 0;
		}
		return n;
	}
}
