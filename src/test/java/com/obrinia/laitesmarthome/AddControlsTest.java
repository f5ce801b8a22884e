/*
 * Drives AddControlsActivity under Robolectric to check that each kind of room control can be
 * added, refused on bad input and edited. Before each test an AppHarness is built with a host and
 * one room named Hall. The helpers open the activity on a pager page, fill fields, pick spinner
 * entries and click, idling the main looper after each step so posted work completes. Each save or
 * refusal asserts on finishing, the result code or the latest toast. The DAO is then queried
 * directly to confirm what was or was not stored. One test also starts MainActivity to check that
 * the room view builds one widget per stored control.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrinia.laitesmarthome.activity.ActivitySelectControlsBg;
import com.obrinia.laitesmarthome.activity.AddControlsActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AddControlsTest {
	private AppHarness h;
	private int room;
	/**
	 * activity, pager and page are replaced by each open call, and the helpers below always act on
	 * the latest page.
	 */
	private AddControlsActivity activity;
	private ViewPager pager;
	private View page;

	@Before
	public void setUp() {
		// Each test starts from a fresh harness; room holds the new room's id.
		h = new AppHarness().withHost();
		room = h.addRoom("Hall");
	}

	static void idle() {
		// Runs pending main-looper tasks so clicks, page changes and spinner callbacks take effect
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the activity on the given intent and returns the fragment view at index. When a
	 * room_id is given, the test turns the pager itself. Otherwise, as in edit mode, the activity
	 * must have selected the page, and the first assertion checks that.
	 */
	private View open(Intent intent, int index) {
		activity = Robolectric.buildActivity(AddControlsActivity.class, intent).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
		if (intent.hasExtra("room_id")) {
			pager.setCurrentItem(index);
			idle();
		}
		assertEquals(index, pager.getCurrentItem());
		// The title bar must show the page's entry from add_controls_title, so a wrong page is
		// caught by its title as well.
		String title = activity.getResources().getStringArray(R.array.add_controls_title)[index];
		assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
		return page;
	}

	private void add(int index) {
		open(new Intent().putExtra("room_id", room), index);
	}

	/**
	 * Takes id/text pairs, e.g. fill(idA, "x", idB, "y"); an odd count would fail at idText[i +
	 * 1].
	 */
	private void fill(Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) page.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	private void spin(int id, int position) {
		((Spinner) page.findViewById(id)).setSelection(position);
		idle();
	}

	private void click(int id) {
		page.findViewById(id).performClick();
		idle();
	}

	/**
	 * Every successful save goes through here, so the DAO checks that follow run after the write
	 * has happened.
	 */
	private void saved(int okId) {
		click(okId);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/**
	 * A refusal must show exactly this toast and keep the page open, so the same page can be
	 * corrected and saved again.
	 */
	private void refused(int okId, String message) {
		click(okId);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** Adds one control of each kind but the camera through its page, the button with an icon picked. */
	private void addAll() {
		add(0);
		// Clicking the icon starts ActivitySelectControlsBg; the test builds that activity itself
		// from the recorded intent, because Robolectric does not start it.
		click(R.id.iv_icon);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		ActivitySelectControlsBg icons = Robolectric.buildActivity(ActivitySelectControlsBg.class, pick).setup().get();
		((GridView) icons.findViewById(R.id.gv_select_bg)).performItemClick(null, 4, 4);
		assertTrue(icons.isFinishing());
		// Feeds the picker's result back as onActivityResult would, so picked position 4 becomes
		// the button's number.
		shadowOf(activity).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		fill(R.id.et_button_name, "Light");
		saved(R.id.bt_ok);
		// The second button is a quick button with a custom code, stored in the quick list instead
		// of the room.
		add(0);
		((CheckBox) page.findViewById(R.id.cb_quick)).setChecked(true);
		click(R.id.rb_custom);
		fill(R.id.et_button_name, "All off", R.id.et_custom, "AA0102");
		saved(R.id.bt_ok);
		// Page 2 is the control board; ib_tv picks the TV style.
		add(2);
		click(R.id.ib_tv);
		saved(R.id.bt_ok);
		// On the feedback page, spinner entries 2 and 1 are stored as route 2 and icon set 1.
		add(3);
		fill(R.id.et_button_name, "Lamp", R.id.et_address, "1A00000001");
		spin(R.id.sp_list, 2);
		spin(R.id.sp_ic_list, 1);
		saved(R.id.btn_ok);
		add(4);
		fill(R.id.et_button_name, "Temp", R.id.et_address, "1A00000002", R.id.et_number1, "T", R.id.et_number2, "H");
		saved(R.id.btn_ok);
		add(5);
		fill(R.id.et_button_name, "Inputs");
		saved(R.id.btn_ok);
		add(6);
		// The LED display needs a ten-character address; spinner entry 3 is stored as group 3.
		fill(R.id.et_name, "Six", R.id.et_address, "1A00000003", R.id.et_size, "5");
		spin(R.id.sp_list, 3);
		saved(R.id.ok);
		add(7);
		// Spinner entry 1 is stored as dimmer number 1, the three-channel kind.
		fill(R.id.et_button_name, "Dim", R.id.et_address, "1A00000004");
		spin(R.id.sp_list, 1);
		saved(R.id.bt_ok);
	}

	@Test
	public void addsEachKindAndTheRoomShowsIt() {
		addAll();
		// The first room control is the Light button, whose code is copied from preset row 1.
		ControlsEntitry button = h.dao.quieryControls(room + "").get(0);
		assertEquals("Light", button.getButton_name());
		assertEquals(4, button.getNumber());
		assertEquals(h.dao.queryButtonEntity("1").get(0).getData(), button.getNet_data());
		assertEquals("+AA0102", h.dao.queryQuick(h.hostEntity.getId()).get(0).getPresetData());
		Control board = h.dao.findRoomControlList(room).get(0);
		assertEquals(2, board.getType());
		// The TV board is stored with its eleven keys already in place.
		assertEquals(11, h.dao.findControlButtonList(board.getId()).size());
		FeedBackEntity feed = h.dao.findRoomFeedBack(room).get(0);
		assertEquals("Lamp 1A00000001 2 1", feed.getName() + " " + feed.getAddressCode() + " " + feed.getNumber() + " " + feed.getType());
		NumberFeedbackEntity number = h.dao.findRoomNumberFeedBack(room).get(0);
		assertEquals("Temp 1A00000002 T H", number.getName() + " " + number.getAddress() + " " + number.getNumberOne() + " " + number.getNumberTwo());
		assertEquals("Inputs", h.dao.findRoomIO(room).get(0).getName());
		SixNumberFeedbackEntity six = h.dao.findSixNumberFeedbackList(room).get(0);
		assertEquals("Six 1A00000003 3 12", six.getName() + " " + six.getAddress() + " " + six.getNumber() + " " + six.getSize());
		DimmingBackEntity dim = h.dao.findRoomDimmingBack(room).get(0);
		assertEquals("Dim 1A00000004 1", dim.getName() + " " + dim.getAddressCode() + " " + dim.getNumber());

		// Building MainActivity makes the room read its stored controls back; the first pager page
		// is expected to be the Hall room.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Reads the fragment's mView field by name through AppHarness.get.
		ViewGroup roomView = (ViewGroup) AppHarness.get(((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0), "mView");
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < roomView.getChildCount(); i++) {
			shown.add(roomView.getChildAt(i).getClass().getSimpleName());
		}
		// Sorting makes the check independent of the order the room adds its children. The seven
		// names match the seven room controls saved; the quick button is not one of them.
		Collections.sort(shown);
		assertEquals(Arrays.asList("ButtonUI", "DimmingBackUI", "FeedBackUI", "IOUI", "MyTV", "NumberFeedBackUi", "SixNumberFeedBackUi"), shown);
	}

	@Test
	public void buttonPageRefusesEmptyQuickNameAndEmptyCustomCode() {
		// Each refusal is tried in turn on the same page: an empty quick name, an empty custom
		// code, then a relay width too large for an int.
		add(0);
		((CheckBox) page.findViewById(R.id.cb_quick)).setChecked(true);
		fill(R.id.et_button_name, "");
		refused(R.id.bt_ok, "快捷按钮名字不能为空");
		((CheckBox) page.findViewById(R.id.cb_quick)).setChecked(false);
		click(R.id.rb_custom);
		refused(R.id.bt_ok, "输入内容不能为空");
		click(R.id.rb_relay);
		fill(R.id.et_width, "99999999999");
		refused(R.id.bt_ok, "输入内容格式错误");
		// After the refusals nothing may be stored, either as a room control or in the quick list.
		assertEquals(0, h.dao.quieryControls(room + "").size());
		assertEquals(0, h.dao.queryQuick(h.hostEntity.getId()).size());
	}

	@Test
	public void editKeepsAPresetListedWithTheScenes() {
		add(0);
		// Scenario mode with spinner position 200 saves a preset code, checked below as spaced
		// hex.
		click(R.id.rb_scenario);
		spin(R.id.sp_list, 200);
		saved(R.id.bt_ok);
		ControlsEntitry button = h.dao.quieryControls(room + "").get(0);
		assertEquals("EE 00 01 00 00 00 00 00 00", button.getNet_data());
		// Reopens as an edit of type 2 and saves unchanged; the code must stay identical, so edit
		// mode must find the preset again.
		open(new Intent().putExtra("id", button.getId()).putExtra("type", 2).putExtra("isEdit", true), 0);
		saved(R.id.bt_ok);
		assertEquals("EE 00 01 00 00 00 00 00 00", h.dao.quieryControls(room + "").get(0).getNet_data());
	}

	@Test
	public void controlBoardPageNeedsAStyle() {
		add(2);
		// Without ib_tv chosen the save does nothing; only an open page and no stored board are
		// checked, not a toast.
		click(R.id.bt_ok);
		assertFalse(activity.isFinishing());
		assertEquals(0, h.dao.findRoomControlList(room).size());
	}

	@Test
	public void feedbackAndDimmingPagesNeedAnAddress() {
		// Pages 3 and 7 share the address check but not the button id: btn_ok on feedback, bt_ok
		// on dimming.
		for (int index : new int[] { 3, 7 }) {
			add(index);
			fill(R.id.et_button_name, "X");
			refused(index == 3 ? R.id.btn_ok : R.id.bt_ok, "请填写地址码");
		}
		assertEquals(0, h.dao.findRoomFeedBack(room).size() + h.dao.findRoomDimmingBack(room).size());
	}

	@Test
	public void numberFeedbackPageNeedsEachField() {
		add(4);
		// The fields are checked in order (name, address, value one, value two), and each toast
		// names the first empty one.
		refused(R.id.btn_ok, "请填写名称");
		fill(R.id.et_button_name, "Temp");
		refused(R.id.btn_ok, "请填写地址");
		fill(R.id.et_address, "1A00000002");
		refused(R.id.btn_ok, "请填写数值一");
		fill(R.id.et_number1, "T");
		refused(R.id.btn_ok, "请填写数值二");
		// The height is checked only once the size box is ticked, so the oversized value is
		// refused with a format error.
		fill(R.id.et_number2, "H", R.id.et_height, "99999999999");
		((CheckBox) page.findViewById(R.id.cb_seting_size)).setChecked(true);
		refused(R.id.btn_ok, "输入内容格式错误");
		assertEquals(0, h.dao.findRoomNumberFeedBack(room).size());
	}

	@Test
	public void ioPageNeedsAName() {
		add(5);
		refused(R.id.btn_ok, "设备名字不能为空");
		// The width is checked only with the size box ticked, so the box is ticked before the
		// save.
		fill(R.id.et_button_name, "Inputs", R.id.et_width, "99999999999");
		((CheckBox) page.findViewById(R.id.cb_seting_size)).setChecked(true);
		refused(R.id.btn_ok, "输入内容格式错误");
		assertEquals(0, h.dao.findRoomIO(room).size());
	}

	@Test
	public void sixNumberPageNeedsNameTenDigitAddressAndSize() {
		add(6);
		// Cleared first so that the size check later meets an empty field.
		fill(R.id.et_size, "");
		refused(R.id.ok, "名字不能为空");
		fill(R.id.et_name, "Six");
		refused(R.id.ok, "地址不能为空");
		// A six-character address is refused for its length; the ten-character one then passes.
		fill(R.id.et_address, "1A0000");
		refused(R.id.ok, "地址长度错误");
		fill(R.id.et_address, "1A00000003");
		refused(R.id.ok, "数值大小不能为空");
		// A size too large for an int gives a format error instead of an empty-field error.
		fill(R.id.et_size, "99999999999");
		refused(R.id.ok, "输入内容格式错误");
		assertEquals(0, h.dao.findSixNumberFeedbackList(room).size());
	}

	@Test
	public void editModeLoadsAndSavesEachKind() {
		addAll();
		int host = h.hostEntity.getId();
		// Each row holds the edit type, the stored id, the expected page, the name field id, the
		// save button id, the name addAll gave, and a supplier that rereads the name. Types 2 and
		// 1 are the room button and the quick button, and 8 to 12 are the other kinds.
		Object[][] kinds = {
				{ 2, h.dao.quieryControls(room + "").get(0).getId(), 0, R.id.et_button_name, R.id.bt_ok, "Light",
						(Supplier<String>) () -> h.dao.quieryControls(room + "").get(0).getButton_name() },
				{ 1, h.dao.queryQuick(host).get(0).getId(), 0, R.id.et_button_name, R.id.bt_ok, "All off",
						(Supplier<String>) () -> h.dao.queryQuick(host).get(0).getButtonName() },
				{ 8, h.dao.findRoomFeedBack(room).get(0).getId(), 3, R.id.et_button_name, R.id.btn_ok, "Lamp",
						(Supplier<String>) () -> h.dao.findRoomFeedBack(room).get(0).getName() },
				{ 9, h.dao.findRoomNumberFeedBack(room).get(0).getId(), 4, R.id.et_button_name, R.id.btn_ok, "Temp",
						(Supplier<String>) () -> h.dao.findRoomNumberFeedBack(room).get(0).getName() },
				{ 10, h.dao.findRoomIO(room).get(0).getId(), 5, R.id.et_button_name, R.id.btn_ok, "Inputs",
						(Supplier<String>) () -> h.dao.findRoomIO(room).get(0).getName() },
				{ 11, h.dao.findSixNumberFeedbackList(room).get(0).getId(), 6, R.id.et_name, R.id.ok, "Six",
						(Supplier<String>) () -> h.dao.findSixNumberFeedbackList(room).get(0).getName() },
				{ 12, h.dao.findRoomDimmingBack(room).get(0).getId(), 7, R.id.et_button_name, R.id.bt_ok, "Dim",
						(Supplier<String>) () -> h.dao.findRoomDimmingBack(room).get(0).getName() } };
		// Kept to confirm that renaming the button leaves its code alone.
		String buttonData = h.dao.quieryControls(room + "").get(0).getNet_data();
		for (Object[] k : kinds) {
			// An edit intent carries no room_id, so open checks that the activity itself turned to
			// the right page.
			open(new Intent().putExtra("id", (Integer) k[1]).putExtra("type", (Integer) k[0]).putExtra("isEdit", true), (Integer) k[2]);
			EditText name = (EditText) page.findViewById((Integer) k[3]);
			assertEquals(k[5], name.getText().toString());
			name.setText("New " + k[5]);
			saved((Integer) k[4]);
			// The supplier queries after the save, so the new name must have reached the database.
			assertEquals("New " + k[5], ((Supplier<?>) k[6]).get());
		}
		// Edits must change only names; codes, the quick preset, the feedback icon set and the
		// display group stay as added.
		assertEquals(buttonData, h.dao.quieryControls(room + "").get(0).getNet_data());
		assertEquals("+AA0102", h.dao.queryQuick(host).get(0).getPresetData());
		assertEquals(1, h.dao.findRoomFeedBack(room).get(0).getType());
		assertEquals(3, h.dao.findSixNumberFeedbackList(room).get(0).getNumber());
	}
}
