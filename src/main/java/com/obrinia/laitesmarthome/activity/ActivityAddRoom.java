/*
 * Screen for creating or editing a room: its name, its background, and, for device rooms, an icon
 * picked from a spinner. An "id" extra of 0 or more loads that room and fills the fields. The
 * background is stored either as an image path from the gallery or as a preset written "+" plus an
 * index from ActivitySelectRoomBg. Indexes below the count of bundled ic_bg drawables use those
 * drawables, and higher ones load room background files. OK updates or adds the room through the
 * dao and returns RESULT_OK.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.CommonAdapter;
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.RoomEntity;
import com.obrinia.laitesmarthome.socket.AsyncLoadImager;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_add_room)
public class ActivityAddRoom extends BaseActivity implements OnClickListener {
	private LayoutInflater mInflater;
	@ViewInject(R.id.et_name)
	private EditText mETRoomName;
	private String mRoomName;

	@ViewInject(R.id.bt_browse_bg)
	private Button mBTBrowseBg;

	@ViewInject(R.id.bt_ok)
	private Button mBTOK;
	@ViewInject(R.id.bt_cancle)
	private Button mBTCancle;
	@ViewInject(R.id.iv_bg)
	private ImageView mIVBG;

	@ViewInject(R.id.cb_device)
	private CheckBox mCBDevice;
	private SmartHomeDao dao;
	@ViewInject(R.id.sp_list)
	private Spinner mSp;
	/**
	 * Spinner position p stands for stored icon value p + 1, so values run 1 to 26 and 0 means no
	 * icon.
	 */
	private Integer[] mDeviceIcons = new Integer[] { R.drawable.device_01, R.drawable.device_02, R.drawable.device_03,
			R.drawable.device_04, R.drawable.device_05, R.drawable.device_06, R.drawable.device_07,
			R.drawable.device_08, R.drawable.device_09, R.drawable.device_10, R.drawable.device_11,
			R.drawable.device_12, R.drawable.device_13, R.drawable.device_14, R.drawable.device_15,
			R.drawable.device_16, R.drawable.device_17, R.drawable.device_18, R.drawable.device_19,
			R.drawable.device_20, R.drawable.device_21, R.drawable.device_22, R.drawable.device_23,
			R.drawable.device_24, R.drawable.device_25, R.drawable.device_26, };
	private int icon = 0;
	private int roomId;
	private RoomEntity mRoom;
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = SmartHomeDao.getInstantiation(this);
		mInflater = LayoutInflater.from(this);
		// A missing extra gives -1, which initViews treats as a new room.
		roomId = getIntent().getIntExtra("id", -1);
		// Must run before initViews, which indexes mIconlist when it restores a preset background.
		initIconList();
		initViews();
		initEvents();

	}

	private List<Integer> mIconlist;

	private void initIconList() {

		mIconlist = new ArrayList<Integer>();
		// Probes ic_bg1, ic_bg2 and so on, stopping at the first name that resolves to 0. If
		// ic_bg1 to ic_bg5 exist, the list has size 5 and index 0 is ic_bg1.
		for (int i = 1; i < Integer.MAX_VALUE; i++) {
			int id = ResourcesUtils.getIndentifyByName(this, "ic_bg" + i);
			if (id == 0) {
				break;
			}
			mIconlist.add(id);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initViews() {
		/**
		 * 回贴背景
		 */
		if (roomId >= 0) {
			mRoom = dao.queryRoomById(roomId);
			if (mRoom != null) {
				mETRoomName.setText(mRoom.getRoomName());
				picturePath = mRoom.getBackgroud();
				if (!TextUtils.isEmpty(picturePath)) {
					// A leading "+" marks a preset: "+7" gives currentIcon 7. picturePath is
					// cleared so that saveRoom writes the preset back as "+7".
					if (picturePath.substring(0, 1).equals("+")) {
						currentIcon = Integer.parseInt(picturePath.substring(1, picturePath.length()));
						picturePath = null;
						// With 5 bundled backgrounds, index 4 shows ic_bg5, while index 5 loads
						// getRoomBackgroundPath(6), because file numbering starts at 1.
						if (currentIcon < mIconlist.size()) {
							mIVBG.setImageResource(mIconlist.get(currentIcon));
						} else {
							AsyncLoadImager.LoadLocaBackgroudImager(FileUtils.getRoomBackgroundPath(currentIcon + 1),
									mIVBG, this);
						}

					} else {
						AsyncLoadImager.LoadLocaImager(mRoom.getBackgroud(), mIVBG, this);
					}

				}
				icon = mRoom.getIcon();
				mRoomName = mRoom.getRoomName();
				// Type 2 marks a device room, so the checkbox starts ticked and the spinner can
				// change its icon.
				if (mRoom.getType() == 2) {
					mCBDevice.setChecked(true);
				}
			}
		}
		CommonAdapter<Integer> adapter = new CommonAdapter<Integer>(this, Arrays.asList(mDeviceIcons),
				R.layout.layout_spinner_img_blue_bg) {

			@Override
			public void convert(ViewHolder helper, Integer item) {
				helper.setImageResource(R.id.iv, item);

			}
		};
		mSp.setAdapter(adapter);
		mSp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With the box unticked, any new pick snaps back to the current icon's position
				// (icon 0 goes to position 0), so the icon only changes for device rooms.
				if (mCBDevice.isChecked()) {

					icon = position + 1;

				} else {
					mSp.setSelection(Math.max(icon - 1, 0));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the spinner to the stored icon; icon 3 selects position 2.
		if (icon != 0) {
			mSp.setSelection(icon - 1);
		}
	}

	@Override
	protected void initEvents() {
		mBTOK.setOnClickListener(this);
		mBTCancle.setOnClickListener(this);
		mBTBrowseBg.setOnClickListener(this);
		mIVBG.setOnClickListener(this);

	}

	@Override
	protected void networkAvailable() {

	}

	@Override
	protected void networkUnavailable() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_browse_bg:
			selectBg();

			break;
		case R.id.iv_bg:
			startActivityForResult(new Intent(this, ActivitySelectRoomBg.class), SELEFT_BG);

			break;
		case R.id.bt_ok:
			saveRoom();

			break;
		case R.id.bt_cancle:
			finish();

			break;

		default:
			break;
		}

	}

	private void saveRoom() {
		mRoomName = mETRoomName.getText().toString().trim();
		// Without a gallery path the preset index is saved instead. A new room where no background
		// was picked has currentIcon 0, so it is saved as "+0", the first bundled background.
		if (TextUtils.isEmpty(picturePath) && currentIcon >= 0) {
			picturePath = "+" + currentIcon;
		}
		// An empty or blank name shows a toast and saves nothing; the screen stays open.
		if (mRoomName == null || mRoomName.equals("")) {
			showShortToast(R.string.room_name_not_null);
			return;
		}
		// mRoom is set only when an existing room was loaded by id. An edit keeps the room's type
		// and does not read the checkbox.
		if (mRoom != null) {
			mRoom.setRoomName(mRoomName);
			mRoom.setBackgroud(picturePath);
			mRoom.setIcon(icon);
			dao.updataRoom(mRoom);
		} else {
			if (!mCBDevice.isChecked()) {
				// New rooms are attached to the host currently selected in LocalConfig.
				dao.addRoom(mLConfig.getmHost().getId(), mRoomName, picturePath);
			} else {
				dao.addRoomDevice(mLConfig.getmHost().getId(), mRoomName, picturePath, icon);

			}
		}
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
		showShortToast(R.string.add_new_room_success);

	}

	private void selectBg() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, RESULT_LOAD_IMAGE);

	}

	/**
	 * Request codes: 1 for the gallery pick and 22 for the preset picker, told apart in
	 * onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private String picturePath;
	private final int SELEFT_BG = 22;
	private int currentIcon = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri uri = data.getData();
			// Resolves the content Uri to a file path. When it succeeds, resetting currentIcon
			// does not matter, because saveRoom stores the non-empty path.
			picturePath = FileUtils.getPath(this, uri);

			if (picturePath == null || picturePath.equals("")) {
				showShortToast("选择图片失败");
			} else {
				System.out.println(picturePath);
				currentIcon = 0;
				showShortToast("选择图片成功");

			}
			AsyncLoadImager.LoadLocaImager(picturePath, mIVBG, this);

		} else if (requestCode == SELEFT_BG && resultCode == RESULT_OK && null != data) {
			// Clearing the path makes saveRoom encode the chosen preset; a missing extra falls
			// back to index 0.
			picturePath = null;
			currentIcon = data.getIntExtra("currentIcon", 0);

			if (currentIcon < mIconlist.size()) {
				mIVBG.setImageResource(mIconlist.get(currentIcon));
			} else {
				AsyncLoadImager.LoadLocaBackgroudImager(FileUtils.getRoomBackgroundPath(currentIcon + 1), mIVBG, this);
			}

		}

	}

}
