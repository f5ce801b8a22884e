package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PermissionInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.obrinia.laitesmarthome.activity.ActivitySetTime;
import com.obrinia.laitesmarthome.activity.SetingActivity;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.socket.SocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.HostStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	AppHarness h;

	@After
	public void tearDown() {
		h.close();
	}

	@Test
	public void answeredHeartbeatKeepsTheConnectionAnUnansweredOneReconnects() throws Exception {
		h = new AppHarness().connected();
		// Collects the state extra of every network broadcast; a quiet 5.5 s must bring none while
		// the host answers.
		List<Integer> states = new CopyOnWriteArrayList<Integer>();
		h.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("state", 0));
			}
		}, new IntentFilter("com.laitesmarthome.network"));
		AppHarness.idleFor(5500);
		assertTrue(states.isEmpty() && LocalConfig.getInstance().isConnection());

		// With the host silent, sending the frame again must lead to state 3 and later to a state
		// 1 after that first 3.
		h.host.setAnswering(false);
		SocketConnection.getInstance(h.app).sendMessage("AB00003301");
		AppHarness.waitFor(() -> states.contains(3), 15000);
		AppHarness.waitFor(() -> states.lastIndexOf(1) > states.indexOf(3), 20000);
		h.host.setAnswering(true);
	}

	@Test
	public void reconnectAndHostSwitchLeaveOneConnectionToTheCurrentHost() throws Exception {
		h = new AppHarness().connected();
		// Port 0 gives B its own free port; h.host stays A, so close() does not stop B and it is
		// stopped here.
		HostStandIn a = h.host, b = new HostStandIn(0);
		b.start();
		h.addHost("B", b.getPort());// a new host becomes current and the app reconnects
		SocketConnection.getInstance(h.app).connect();
		// Exactly one first frame on B shows that the explicit connect() and the host switch did
		// not open two connections.
		AppHarness.waitFor(() -> count(b, "ab00003301") == 1, 15000);
		GridView hosts = (GridView) Robolectric.buildActivity(SetingActivity.class).setup().get().findViewById(R.id.gv_host);
		// Grid item 0 is host A, the first stored; A then sees its first frame a second time when
		// the app comes back.
		hosts.performItemClick(null, 0, 0);// back to A
		AppHarness.waitFor(() -> count(a, "ab00003301") == 2, 15000);
		// The extra 1.5 s gives any stray reconnect time to show up before the counts are read.
		AppHarness.idleFor(1500);
		// Expected: one open connection on A, none on B, two sync ends on A and one on B; the
		// string is built before b.stop() so stopping B cannot change it, and B is stopped before
		// the assert so a failure does not leave it running.
		String seen = a.connections() + " " + b.connections() + " " + count(a, "44000001") + " " + count(b, "44000001");
		b.stop();
		assertEquals("1 0 2 1", seen);
		assertEquals(2, count(a, "ab00003301"));
	}

	@Test
	public void hostEndingTheConnectionStartsAReconnect() throws Exception {
		h = new AppHarness().connected();
		// A second sync end and exactly one open connection show the app reconnected once after
		// the drop.
		h.host.dropClients();
		AppHarness.waitFor(() -> count(h.host, "44000001") == 2 && h.host.connections() == 1, 10000);
	}

	@Test
	public void controlBroadcastsNeedTheAppsOwnSignaturePermission() throws Exception {
		h = new AppHarness();
		// Only create() runs, so the receivers are registered without any connection being made.
		ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
		String permission = h.app.getPackageName() + ".permission.SOCKET_CONTROL";
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, h.app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
		int guarded = 0;
		// Exactly one registered receiver must be a SocketReceiver guarded by that permission.
		for (ShadowApplication.Wrapper w : shadowOf(h.app).getRegisteredReceivers()) {
			guarded += w.broadcastReceiver instanceof SocketService.SocketReceiver && permission.equals(w.broadcastPermission) ? 1 : 0;
		}
		assertEquals(1, guarded);
		service.destroy();
	}

	/**
	 * Unlike h.sent(), the frame is not lower-cased, so callers pass lower-case hex.
	 */
	private static int count(HostStandIn host, String frame) {
		return (int) host.frames().stream().filter(f -> f.endsWith(frame)).count();
	}

	@Test
	public void setTimeScreenSetsTheGapBetweenFrames() throws Exception {
		h = new AppHarness();
		ActivitySetTime screen = Robolectric.buildActivity(ActivitySetTime.class).setup().get();
		((EditText) screen.findViewById(R.id.et_time)).setText("2000");
		// The gap is set before connected() and after the harness set SocketService.sendTime to 0,
		// so the screen's 2000 must be the gap in force when frames go out.
		screen.findViewById(R.id.tv_confirm).performClick();
		assertTrue(screen.isFinishing());
		h.connected();
		SocketConnection.getInstance(h.app).sendMessage("AA0001000000000000");
		SocketConnection.getInstance(h.app).sendMessage("BB0001000000000000");
		AppHarness.waitFor(() -> h.sent("aa0001000000000000"), 5000);
		long first = System.currentTimeMillis();
		AppHarness.waitFor(() -> h.sent("bb0001000000000000"), 5000);
		// BB must arrive more than 1.5 s after AA was seen; the margin below 2000 ms absorbs the
		// 25 ms polling in waitFor.
		assertTrue(System.currentTimeMillis() - first > 1500);
		for (int i = 0; i < 40; i++) {// more than the queue holds while frames go out 2 s apart
			SocketConnection.getInstance(h.app).sendMessage("CC0001000000000000");
		}
		AppHarness.waitFor(() -> h.sent("cc0001000000000000"), 5000);
	}

	@Test
	public void repliesAreJoinedAndWrongTailsHeldBack() throws Exception {
		h = new AppHarness();
		ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
		// processTheData is private, so it is called through reflection with the bytes and the
		// same hex as text.
		Method process = SocketService.class.getDeclaredMethod("processTheData", byte[].class, String.class);
		process.setAccessible(true);
		// Each row is input hex, expected action (null for no broadcast) and expected extra; rows
		// run in order, so a fragment held back by one row is joined to the next, for example
		// 1a00000001000001 leaves 000001, which with 0000000f gives 0000010000000f.
		String[][] cases = {
				{ "0f", null, null },
				{ "ab0100000000000000", null, null },
				{ "000100000000000001", "com.laitesmarthome.io", "01000000000000000001000000000000" },
				{ "1a00000001000001", null, null },
				{ "0000000f", "com.laitesmarthome.1A00000001", "0000010000000f" },
				{ "d7b4ccac01c4e3", null, null },
				{ "bac3eeeeeeeeeeee", "com.laitesmarthome.display", "d7b4ccac01c4e3bac3eeeeeeeeeeee" },
				{ "aa0001c4e3bac301", "com.laitesmarthome.synchronousHost", "aa0001c4e3bac301" } };
		for (String[] c : cases) {
			int before = shadowOf(h.app).getBroadcastIntents().size();
			// Two hex digits per byte, so 0f becomes the single byte 15.
			byte[] data = new byte[c[0].length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(c[0].substring(i * 2, i * 2 + 2), 16);
			}
			process.invoke(service.get(), data, c[0]);
			List<Intent> sent = shadowOf(h.app).getBroadcastIntents();
			// The input hex is the failure message, so a broken row names itself.
			assertEquals(c[0], c[1] == null ? 0 : 1, sent.size() - before);
			if (c[1] != null) {
				Intent reply = sent.get(before);
				assertEquals(c[1], reply.getAction());
				// Each reply is read through its first extra key, whatever that key is called.
				assertEquals(c[2], reply.getExtras().getString(reply.getExtras().keySet().iterator().next()));
			}
		}
		service.destroy();
	}
}
