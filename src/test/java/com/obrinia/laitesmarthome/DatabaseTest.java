/*
 * Exercises the SQLite layer through the DAO and raw queries: the shipped preset table, per-host
 * preset copies and timers, name lookup order, entity mapping, and export and import from the
 * settings screen. setUp builds a harness with one current host, whose id is kept as home. addHost
 * inserts a second host, which also gives it its own preset table and timers. Row counts go
 * through the shared count helper from HostsTest.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obrinia.laitesmarthome.HostsTest.count;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import com.obrinia.laitesmarthome.activity.SetingActivity;
import com.obrinia.laitesmarthome.db.SmartHomeDBHelper;
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.QuickButton;
import com.obrinia.laitesmarthome.entity.TimingEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	AppHarness h;
	int home;

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
		home = h.hostEntity.getId();
	}

	private int addHost(String name) {
		HostEntity o = new HostEntity();
		o.setHostName(name);
		h.dao.updateHost(o);
		// updateHost inserts when the entity has no id; the new host is read back as the second
		// row of the host list.
		return h.dao.queryHostList().get(1).getId();
	}

	@Test
	public void presetCodesAreShippedInTheirFormat() {
		SQLiteDatabase db = SmartHomeDBHelper.getInstance(h.app).getReadableDatabase();
		Cursor c = db.rawQuery("select data_type, data from PRESET_DATA", null);
		assertTrue(c.getCount() >= 802);
		Set<String> heads = new HashSet<String>();
		Set<Integer> types = new HashSet<Integer>();
		while (c.moveToNext()) {
			String data = c.getString(1);
			// Each code is two letters A–E followed by eight space-separated hex bytes.
			assertTrue(data, data.matches("[A-E]{2}( [0-9A-F]{2}){8}"));
			// The first byte follows the type: type 1 gives 0xAA and type 3 gives 0xAA + 0x22 =
			// 0xCC, up to 0xEE for type 5.
			assertEquals(0xAA + 0x11 * (c.getInt(0) - 1), Integer.parseInt(data.substring(0, 2), 16));
			// No two codes may share their first three bytes.
			assertTrue(heads.add(data.substring(0, 8)));
			types.add(c.getInt(0));
		}
		assertEquals(5, types.size());
		assertEquals(c.getCount(), h.dao.queryAllButtonEntity().size());
		c.close();
	}

	@Test
	public void eachHostGetsItsOwnPresetCopyAndOneSetOfTimers() {
		int office = addHost("Office");
		// Adding a host makes its preset copy the table in use.
		assertEquals("PRESET_DATA_" + office, LocalConfig.getInstance().getNow_TABLE_DATA());
		ButtonEntity renamed = new ButtonEntity();
		renamed.setName("Lamp");
		// Renames the preset whose data starts with the given prefix, and only in the table in
		// use.
		h.dao.updateButton(renamed, "AA 00 02");
		assertEquals("AA 00 02 00 00 00 00 00 00", h.dao.findNameGetData("Lamp"));
		assertEquals(1, count("select count(*) from PRESET_DATA_" + office + " where name='Lamp' and _id=2"));
		// Neither the first host's copy nor the shipped table may pick up the new name.
		assertEquals(0, count("select count(*) from PRESET_DATA_" + home + " where name='Lamp'")
				+ count("select count(*) from PRESET_DATA where name='Lamp'"));
		assertEquals(200, h.dao.queryButtonEntity("3").size());
		// The new host gets timers on all 128 roads from 0000 to 007f.
		assertEquals(128, count("select count(distinct TimingRoad) from timing where hostId=? and TimingRoad between '0000' and '007f'", "" + office));
		HostEntity edited = h.dao.queryHostAndID(office);
		edited.setHostName("Shop");
		h.dao.updateHost(edited);
		// Editing a host must not add timers again: two hosts with 128 each give 256.
		assertEquals(256, count("select count(*) from timing"));
	}

	@Test
	public void timerRoadIsFoundByTimeOnTheSameHostOnly() {
		int office = addHost("Office");
		TimingEntity t = h.dao.findTimingByRoad("000a", home);
		t.setTime("120000");
		h.dao.upDateTiming(t);
		// The home host finds the timer set to 120000 and returns 11; passing the matching road
		// itself as the second argument returns 0, and the other host finds nothing.
		assertEquals(11, h.dao.findTimingRoadByTime("120000", "0001", home));
		assertEquals(0, h.dao.findTimingRoadByTime("120000", "000a", home));
		assertEquals(0, h.dao.findTimingRoadByTime("120000", "0001", office));
	}

	@Test
	public void nameLookupTriesPresetsThenQuickButtonsThenNumberFeedbackThenButtonsThenControlKeys() {
		LocalConfig.getInstance().setmHost(h.hostEntity);
		int room = h.addRoom("Hall");
		NumberFeedbackEntity number = new NumberFeedbackEntity();
		number.setName("Temp");
		number.setAddress("1A00000001");
		h.dao.saveNumberFeedBack(number);
		// These names repeat across sources so each assertion shows which source wins.
		for (String name : new String[] { "继电器1", "Temp", "Fan" }) {
			h.dao.svaeButton(room, name, "BUTTON", "32", 0, 0, false, 0, 0, 32);
		}
		for (String name : new String[] { "继电器1", "Temp", "Fan", "Key" }) {
			ControlButton key = new ControlButton();
			key.setName(name);
			key.setData("KEY");
			h.dao.creatControlButton(key);
		}
		QuickButton quick = new QuickButton();
		quick.setButtonName("Quick");
		quick.setPresetData("QUICK");
		h.dao.saveQucikButton(h.hostEntity.getId(), quick);
		assertEquals("AA 00 01 00 00 00 00 00 00", h.dao.findNameGetData("继电器1"));
		assertEquals("QUICK", h.dao.findNameGetData("Quick"));
		// For a number feedback the result is a frame built around its address, not a stored code.
		assertEquals("CDB8B4AB1A000000018686860F", h.dao.findNameGetData("Temp"));
		assertEquals("BUTTON", h.dao.findNameGetData("Fan"));
		assertEquals("KEY", h.dao.findNameGetData("Key"));
		// A name found in no source yields null.
		assertNull(h.dao.findNameGetData("None"));
	}

	@Test
	public void dbUtilsMapsValuesBothWaysAndWorksByItsId() {
		NumberFeedbackEntity n = new NumberFeedbackEntity();
		n.setSize(true);
		n.setW(120);
		h.dao.saveNumberFeedBack(n);
		NumberFeedbackEntity read = h.dao.findNumberFeedBackById(n.getId());
		assertTrue(read.isSize());
		assertEquals(120, read.getW());
		read.setSize(false);
		h.dao.saveNumberFeedBack(read);
		assertFalse(h.dao.findNumberFeedBackById(n.getId()).isSize());
		// The boolean is stored as 0 in the isSize column and maps back to false.
		assertEquals(0, count("select isSize from number_feedback where id=?", "" + n.getId()));
		ControlButton[] keys = { new ControlButton(), new ControlButton() };
		for (int i = 0; i < 2; i++) {
			keys[i].setControlId(9);
			keys[i].setName("K" + i);
			h.dao.creatControlButton(keys[i]);
		}
		h.dao.deleteControlButton(keys[0]);
		// Deletion goes by id, so the other key with the same control id survives.
		assertEquals("K1", h.dao.findControlButtonList(9).get(0).getName());
		assertEquals(1, h.dao.findControlButtonList(9).size());

		int room = h.addRoom("Hall");
		h.dao.svaeButton(room, "Lamp", "AA", "32", 5, 6, true, 7, 8, 32);
		assertTrue(h.dao.quieryControls("" + room).get(0).isSize());
	}

	@Test
	public void exportAndImportFromTheSettings() {
		h.addRoom("Kitchen");
		SetingActivity a = Robolectric.buildActivity(SetingActivity.class).setup().get();
		a.findViewById(R.id.tv_export).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("导出成功"));
		// The export lands as system.db in external storage.
		File exported = new File(Environment.getExternalStorageDirectory(), "system.db");
		assertTrue(exported.length() > 0);
		// Added after the export, so a restore must drop it.
		h.addRoom("Cellar");

		a = Robolectric.buildActivity(SetingActivity.class).setup().get();
		a.findViewById(R.id.tv_import).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
		// Importing replaces the database and ends the process; the kill is recorded and then
		// cleared so later tests are unaffected.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		// A fresh harness reads the restored database, where only the exported room exists.
		h = new AppHarness();
		assertEquals(1, h.dao.queryAllRoomList(home).size());
		assertEquals("Kitchen", h.dao.queryAllRoomList(home).get(0).getRoomName());
	}
}
