/*
 * Tests the add and edit room screen and room deletion from the main screen. setUp gives the
 * harness a current host, whose id scopes every room query. saved types a name, presses OK, checks
 * the success toast and RESULT_OK, and returns the last room in the host's list. fill and contents
 * create and count a room's dependent rows, so a delete can be shown to remove all of them for one
 * room and none for another.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.obrinia.laitesmarthome.activity.ActivityAddRoom;
import com.obrinia.laitesmarthome.activity.ActivitySelectRoomBg;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.obrinia.laitesmarthome.entity.RoomEntity;
import com.obrinia.laitesmarthome.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
	AppHarness h;
	int hostId;

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
		hostId = h.hostEntity.getId();
	}

	@After
	public void tearDown() {
		// Removes the background file for index 7 that one test creates; the call has no effect if
		// the file is absent.
		new File(FileUtils.getRoomBackgroundPath(7)).delete();
	}

	private ActivityAddRoom open(int id) {
		// An id of -1 opens the screen for a new room; a stored id opens it for editing.
		return Robolectric.buildActivity(ActivityAddRoom.class, new Intent().putExtra("id", id)).setup().get();
	}

	private RoomEntity saved(ActivityAddRoom a, String name) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		a.findViewById(R.id.bt_ok).performClick();
		assertEquals(h.app.getString(R.string.add_new_room_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		List<RoomEntity> rooms = h.dao.queryAllRoomList(hostId);
		// After an add the new room is last, and in the edit test the only room is also last.
		return rooms.get(rooms.size() - 1);
	}

	private static File file(String path) throws Exception {
		File f = new File(path);
		// Creates the parent directories and an empty file at the path.
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	@Test
	public void addRoomNeedsANameAndKeepsTheChosenBackground() throws Exception {
		ActivityAddRoom a = open(-1);
		// OK with an empty name is refused with a toast and stores no room.
		a.findViewById(R.id.bt_ok).performClick();
		assertEquals(h.app.getString(R.string.room_name_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(h.dao.queryAllRoomList(hostId).isEmpty());

		// With a background file present for index 7, the picker lists seven entries.
		file(FileUtils.getRoomBackgroundPath(7));
		a.findViewById(R.id.iv_bg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		ActivitySelectRoomBg select = Robolectric.buildActivity(ActivitySelectRoomBg.class, pick.intent).setup().get();
		GridView grid = select.findViewById(R.id.gv_select_bg);
		assertEquals(7, grid.getAdapter().getCount());
		// Picking position 6 gives background "+6". The result is passed back by hand with
		// receiveResult.
		grid.performItemClick(null, 6, 6);
		shadowOf(a).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		RoomEntity room = saved(a, " Kitchen ");
		// The name is trimmed, the background is "+6", and a plain room has type 1.
		assertEquals("Kitchen +6 1", room.getRoomName() + " " + room.getBackgroud() + " " + room.getType());
	}

	@Test
	public void deviceRoomKeepsItsIconAndAPickedPicture() throws Exception {
		ActivityAddRoom a = open(-1);
		((CheckBox) a.findViewById(R.id.cb_device)).setChecked(true);
		((Spinner) a.findViewById(R.id.sp_list)).setSelection(4);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		a.findViewById(R.id.bt_browse_bg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A content URI that cannot be read gives the failure toast. A real file URI gives the
		// success toast, and its path becomes the background.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
		assertEquals("选择图片失败", ShadowToast.getTextOfLatestToast());
		File picture = file(h.app.getFilesDir() + "/garage.jpg");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("选择图片成功", ShadowToast.getTextOfLatestToast());
		RoomEntity room = saved(a, "Garage");
		// A device room has type 2 and stores icon 5, one more than spinner position 4.
		assertEquals(picture.getPath() + " 2 5", room.getBackgroud() + " " + room.getType() + " " + room.getIcon());
	}

	@Test
	public void editRoomShowsItAndSavesTheChanges() {
		h.dao.addRoomDevice(hostId, "Hall", "+3", 7);
		int id = h.dao.queryAllRoomList(hostId).get(0).getId();
		ActivityAddRoom a = open(id);
		assertEquals("Hall", ((EditText) a.findViewById(R.id.et_name)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_device)).isChecked());
		// The stored icon 7 shows as spinner position 6, again offset by one.
		assertEquals(6, ((Spinner) a.findViewById(R.id.sp_list)).getSelectedItemPosition());
		RoomEntity room = saved(a, "Lobby");
		assertEquals(id, room.getId());
		// Editing keeps the same id, background, type and icon, changes only the name, and adds no
		// room.
		assertEquals("Lobby +3 2 7", room.getRoomName() + " " + room.getBackgroud() + " " + room.getType() + " " + room.getIcon());
		assertEquals(1, h.dao.queryAllRoomList(hostId).size());
	}

	/** Gives a room a button, a camera, a control board with a key, and both kinds of feedback. */
	private int fill(int room) {
		h.dao.svaeButton(room, "Lamp", "AA 00 01 00 00 00 00 00 00", "32", 1, 1, false, 1, 1, 32);
		MyCamera camera = new MyCamera("Cam", "UID", "admin", "pw");
		camera.setRoom_id(room);
		h.dao.saveCamera(camera);
		Control control = new Control();
		control.setRoomId(room);
		h.dao.creatControl(control);
		ControlButton key = new ControlButton();
		key.setControlId(control.getId());
		h.dao.creatControlButton(key);
		h.addFeedbacks(room);
		// The key is linked to the control by the id the dao assigned on creation. That id is
		// returned so the key can be counted later.
		return control.getId();
	}

	private String contents(int room, int control) {
		// Six counts in a fixed order: buttons, cameras, control boards, keys of the given board,
		// feedback, and number feedback.
		return h.dao.quieryControls(room + "").size() + " " + h.dao.QueryCamera(room).size() + " "
				+ h.dao.findRoomControlList(room).size() + " " + h.dao.findControlButtonList(control).size() + " "
				+ h.dao.findRoomFeedBack(room).size() + " " + h.dao.findRoomNumberFeedBack(room).size();
	}

	@Test
	public void deleteRoomFromTheMainScreenTakesEverythingInIt() {
		int hall = h.addRoom("Hall");
		int attic = h.addRoom("Attic");
		int hallBoard = fill(hall);
		int atticBoard = fill(attic);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Deletes the room on the current page, which is the first one added, hall.
		shadowOf(main).clickMenuItem(R.id.menu_delete_room);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(h.app.getString(R.string.main_delete_room_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, h.dao.queryAllRoomList(hostId).size());
		// Everything in hall is gone while attic keeps one of each, and deleting hall a second
		// time returns false.
		assertEquals("0 0 0 0 0 0", contents(hall, hallBoard));
		assertEquals("1 1 1 1 1 1", contents(attic, atticBoard));
		assertFalse(h.dao.deleteRoom(hall));
	}
}
