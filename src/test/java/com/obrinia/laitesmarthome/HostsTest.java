/*
 * Tests the host list and host editor screens: adding a host with field checks, editing, deleting,
 * choosing the current host and opening the vendor page. setUp seeds one current host named Home,
 * and openList opens the settings screen, keeping it for the menu helper. Each change is checked
 * against the database, the preset table in use, the socket service start and the result returned
 * to the list.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.SetingActivity;
import com.obrinia.laitesmarthome.activity.SetingHostActivity;
import com.obrinia.laitesmarthome.db.SmartHomeDBHelper;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.socket.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {
	/**
	 * The editor's input fields, in the same order as the columns of the add test's step rows.
	 */
	private static final int[] FIELDS = { R.id.et_host_name, R.id.et_host_network, R.id.et_host_network_port,
			R.id.et_host_intranet, R.id.et_host_intranet_port, R.id.et_imei };
	AppHarness h;
	SetingActivity seting;

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
	}

	/**
	 * Reads one number from the app database by raw SQL; DatabaseTest uses it too.
	 */
	static long count(String sql, String... args) {
		return DatabaseUtils.longForQuery(SmartHomeDBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), sql, args);
	}

	private SetingActivity openList() {
		return seting = Robolectric.buildActivity(SetingActivity.class).setup().get();
	}

	/** Long-presses a host in the list and clicks an entry of its menu. */
	private void menu(int position, int item) {
		GridView gv = seting.findViewById(R.id.gv_host);
		// Calls the long-click listener directly and then clicks the chosen entry of the popup it
		// opened.
		gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(position), position, position);
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private HostEntity addOther() {
		HostEntity o = new HostEntity();
		o.setHostName("Office");
		h.dao.updateHost(o);
		// Inserting the second host changes the current host setting in LocalConfig, so it is set
		// back to Home.
		LocalConfig.getInstance().setmHost(h.hostEntity);
		return h.dao.queryHostList().get(1);
	}

	private void save(SetingHostActivity s) {
		s.findViewById(R.id.bt_ok).performClick();
		// Saving finishes the editor asynchronously, so the helper polls before reading the result
		// code.
		AppHarness.waitFor(s::isFinishing, 5000);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void addHostChecksEachFieldThenStoresItWithItsOwnPresetsAndTimers() {
		openList().findViewById(R.id.bt_add).performClick();
		Intent add = shadowOf(seting).getNextStartedActivity();
		// An id of -1 makes the editor create a host instead of editing one.
		assertEquals(-1, add.getIntExtra("id", 0));
		SetingHostActivity s = Robolectric.buildActivity(SetingHostActivity.class, add).setup().get();
		// Each row fills the fields, ending with the toast that must follow; rows add one more
		// valid field each, so the toasts come in validation order.
		String[][] steps = { { "", "", "", "", "", "", "请填写主机名字" },
				{ "Office", "example.net", "", "", "", "", "请填写外网端口" },
				{ "Office", "example.net", "8000", "", "", "", "请填写内网地址" },
				{ "Office", "example.net", "8000", "127.0.0.1", "", "", "请填写内网端口" },
				{ "Office", "example.net", "8000", "127.0.0.1", "5000", "abc", "机器码不能为为空切不能小于8位" },
				{ "Office", "example.net", "8000", "127.0.0.1", "5000", "abcdef12", "必须选择一个启用的链接" } };
		for (String[] step : steps) {
			for (int i = 0; i < FIELDS.length; i++) {
				((EditText) s.findViewById(FIELDS[i])).setText(step[i]);
			}
			// The last row unchecks the intranet link so that no link is enabled.
			if (step == steps[5]) {
				((CheckBox) s.findViewById(R.id.cb_intranet)).setChecked(false);
			}
			s.findViewById(R.id.bt_ok).performClick();
			assertEquals(step[6], ShadowToast.getTextOfLatestToast());
		}
		// No rejected attempt may have stored a host.
		assertEquals(1, h.dao.queryHostList().size());
		((CheckBox) s.findViewById(R.id.cb_network)).setChecked(true);
		save(s);
		HostEntity office = h.dao.queryHostList().get(1);
		// The IMEI is stored upper-cased, so "abcdef12" becomes "ABCDEF12".
		assertEquals("Office ABCDEF12 example.net:8000 127.0.0.1:5000", office.getHostName() + " " + office.getImei() + " "
				+ office.getHostNetwork() + ":" + office.getNetworkPort() + " " + office.getHostIntranet() + ":" + office.getIntranetPort());
		assertTrue(h.prefs().getBoolean("isNetWork", false));
		// The new host gets a full copy of the shipped presets and its 128 timers.
		assertEquals(count("select count(*) from PRESET_DATA"), count("select count(*) from PRESET_DATA_" + office.getId()));
		assertEquals(128, count("select count(*) from timing where hostId=?", "" + office.getId()));

		shadowOf(seting).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(2, ((GridView) seting.findViewById(R.id.gv_host)).getAdapter().getCount());
		// Adding a host must not switch the preset table away from the current host.
		assertEquals("PRESET_DATA_" + h.hostEntity.getId(), LocalConfig.getInstance().getNow_TABLE_DATA());
		assertEquals(SocketService.class.getName(), shadowOf(h.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void vendorPageOpensInTheBrowser() {
		SetingHostActivity s = Robolectric.buildActivity(SetingHostActivity.class).setup().get();
		s.findViewById(R.id.tv_play).performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http", web.getAction() + " " + web.getData().getScheme());
	}

	@Test
	public void editHostUpdatesItsRowOnly() {
		openList();
		menu(0, R.id.tv_editors);
		Intent edit = shadowOf(seting).getNextStartedActivity();
		SetingHostActivity s = Robolectric.buildActivity(SetingHostActivity.class, edit).setup().get();
		EditText name = s.findViewById(R.id.et_host_name);
		assertEquals("Home", name.getText().toString());
		name.setText("Villa");
		save(s);
		assertEquals(1, h.dao.queryHostList().size());
		assertEquals("Villa", h.dao.queryNowHost().getHostName());
		// Saving an edit must not add timers again.
		assertEquals(128, count("select count(*) from timing where hostId=?", "" + h.hostEntity.getId()));
	}

	@Test
	public void deleteIsRefusedForTheCurrentHostAndDropsAnotherWithItsData() {
		HostEntity office = addOther();
		openList();
		menu(0, R.id.tv_delete);
		// Position 0 is the current host, so its deletion is refused.
		assertEquals("不能删当前主机", ShadowToast.getTextOfLatestToast());
		assertEquals(2, h.dao.queryHostList().size());
		menu(1, R.id.tv_delete);
		assertEquals(1, h.dao.queryHostList().size());
		// Deleting another host drops its preset table and its timers.
		assertEquals(0, count("select count(*) from sqlite_master where name=?", "PRESET_DATA_" + office.getId()));
		assertEquals(0, count("select count(*) from timing where hostId=?", "" + office.getId()));
		assertEquals(1, ((GridView) seting.findViewById(R.id.gv_host)).getAdapter().getCount());
	}

	@Test
	public void deleteWorksWhileNoHostIsCurrent() {
		addOther();
		// With -1 selected, no host is current, and deletion must still go through.
		h.dao.selectNowHost(-1);
		openList();
		menu(1, R.id.tv_delete);
		assertEquals(1, h.dao.queryHostList().size());
	}

	@Test
	public void choosingAHostMakesItCurrentAndReconnects() {
		HostEntity office = addOther();
		GridView gv = openList().findViewById(R.id.gv_host);
		TextView state = gv.getChildAt(0).findViewById(R.id.tv_state);
		// The state marker is shown on the current host's row.
		assertTrue(state.isShown());
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(office.getId(), h.dao.queryNowHost().getId());
		assertEquals("PRESET_DATA_" + office.getId(), LocalConfig.getInstance().getNow_TABLE_DATA());
		assertEquals(SocketService.class.getName(), shadowOf(h.app).getNextStartedService().getComponent().getClassName());
		Intent control = null;
		// Keeps the last reconnect broadcast, since several broadcasts may have been sent.
		for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
			if ("reconnect".equals(i.getStringExtra("ACTION"))) {
				control = i;
			}
		}
		assertEquals("com.laitesmarthome.Socket.Control", control.getAction());
		assertEquals(Activity.RESULT_OK, shadowOf(seting).getResultCode());
		// Choosing a host closes the list with RESULT_OK.
		assertTrue(seting.isFinishing());
	}
}
