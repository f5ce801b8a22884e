package com.obrinia.laitesmarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.db.SmartHomeDBHelper;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.socket.SocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.HostStandIn;

/**
 * Test set-up shared by the test classes: a fresh process state for each test, the install marked as
 * registered (tests begin behind the activation check), a host stored and selected, and, for the jobs
 * that talk to the host, the host stand-in on a free loopback port with SocketService connected to it.
 */
public final class AppHarness {
	public static final String IMEI = "12345678";

	public final Application app = RuntimeEnvironment.getApplication();
	public final SmartHomeDao dao;
	public HostStandIn host;
	public HostEntity hostEntity;
	private ServiceController<SocketService> service;

	/** Clears the singletons a new process would not have, and marks the install as registered. */
	public AppHarness() {
		for (Class<?> type : new Class<?>[] { LocalConfig.class, SmartHomeDao.class, SmartHomeDBHelper.class, SocketConnection.class }) {
			for (Field f : type.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
					set(null, f, null);
				}
			}
		}
		SocketService.sleepTime = 400;
		SocketService.sendTime = 0;
		prefs().edit().putBoolean("isRegister", true).putBoolean("isNetWork", false).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		dao = SmartHomeDao.getInstantiation(app);
	}

	public android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Stores a host at 127.0.0.1:port through the DAO, makes it current and returns it. */
	public HostEntity addHost(String name, int port) {
		HostEntity h = new HostEntity();
		h.setHostName(name);
		h.setHostIntranet("127.0.0.1");
		h.setIntranetPort(port);
		h.setHostNetwork("");
		h.setImei(IMEI);
		dao.updateHost(h);
		List<HostEntity> hosts = dao.queryHostList();
		HostEntity stored = hosts.get(hosts.size() - 1);
		dao.selectNowHost(stored.getId());
		stored.setType(1);
		LocalConfig.getInstance().setmHost(stored);
		return stored;
	}

	/** Adds a room to the current host and returns its id. */
	public int addRoom(String name) {
		dao.addRoom(hostEntity.getId(), name, "+0");
		List<com.obrinia.laitesmarthome.entity.RoomEntity> rooms = dao.queryAllRoomList(hostEntity.getId());
		return rooms.get(rooms.size() - 1).getId();
	}

	/** Stores a feedback light (address 1A00000001, value 2) and a number display (1A00000002) in the room. */
	public void addFeedbacks(int room) {
		FeedBackEntity feed = new FeedBackEntity();
		feed.setRoomId(room);
		feed.setAddressCode("1A00000001");
		feed.setNumber(2);
		dao.saveFeedBack(feed);
		NumberFeedbackEntity number = new NumberFeedbackEntity();
		number.setRoomId(room);
		number.setAddress("1A00000002");
		dao.saveNumberFeedBack(number);
	}

	/** A stored, current host with no stand-in behind it (port 9 on loopback). */
	public AppHarness withHost() {
		hostEntity = addHost("Home", 9);
		return this;
	}

	/**
	 * Starts the host stand-in, stores it as the current host, starts SocketService as the system
	 * would for SocketConnection.connect(), and waits until the app's first frames reached the host.
	 */
	public AppHarness connected() throws Exception {
		host = new HostStandIn(0);
		host.start();
		hostEntity = addHost("Home", host.getPort());
		service = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
		waitFor(() -> LocalConfig.getInstance().isConnection() && sent("ab00003301"), 15000);
		return this;
	}

	/** True when the host got a frame that ends with the given lower-case hex (after the IMEI). */
	public boolean sent(String frameHex) {
		synchronized (host.frames()) {
			for (String f : host.frames()) {
				if (f.endsWith(frameHex.toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits until the host got the end of a sync (44000001) after its start (44000000). */
	public void waitForSyncEnd() {
		waitFor(() -> {
			List<String> f = host.frames();
			return f.lastIndexOf(IMEI + "44000001") > f.indexOf(IMEI + "44000000");
		}, 5000);
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the room pages' state-query threads have ended. They read through the DAO, which
	 * closes the shared database after every call, so a write made beside them can be lost.
	 */
	public static void waitForRoomQueries() {
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getName().startsWith("Thread-")
				&& (e.getValue().length == 0 || Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().contains(".fragment.FragmentRoom")))), 5000);
	}

	/** Runs the main looper for the given time (for things that must NOT happen). */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Stops the service and the stand-in. No host stays current, so the service's threads that are
	 * still winding down find nothing to reconnect to and end before the next test.
	 */
	public void close() {
		if (service == null) {
			return;
		}
		dao.selectNowHost(-1);
		SocketService s = service.get();
		set(s, field(SocketService.class, "isTemperature"), true);
		service.destroy();
		host.stop();
		idleFor(1500);
		set(s, field(SocketService.class, "isTemperature"), true);
	}

	public static Field field(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, Field f, Object value) {
		try {
			f.setAccessible(true);
			f.set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
