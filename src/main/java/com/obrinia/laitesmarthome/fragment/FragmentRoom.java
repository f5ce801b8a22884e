/*
 * Shows one room's controls as absolutely positioned views and lets the user operate, move, edit
 * or delete them. Each full reload in initRoomView clears the layout and rebuilds it from
 * SmartHomeDao with one view per stored button, camera, remote control and feedback record. Each
 * view is tagged with its entity and collected in mRoomControlsList. initButtonMode and
 * initEditorMode swap listeners on that list. In button mode a click sends socket data through
 * SendMessageListener and a long press opens a popup menu; in editor mode a touch drags the view,
 * and ACTION_UP writes its new position back to the database. A long press records button_id and
 * button_type, which the popup's edit and delete actions read later.
 */
package com.obrinia.laitesmarthome.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.ActivityDimmingView;
import com.obrinia.laitesmarthome.activity.AddControlsActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.entity.IOEntity;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.ui.ButtonUI;
import com.obrinia.laitesmarthome.ui.ControlUI;
import com.obrinia.laitesmarthome.ui.DimmingBackUI;
import com.obrinia.laitesmarthome.ui.FeedBackUI;
import com.obrinia.laitesmarthome.ui.IOUI;
import com.obrinia.laitesmarthome.ui.MyCameraUI;
import com.obrinia.laitesmarthome.ui.MyTV;
import com.obrinia.laitesmarthome.ui.NumberFeedBackUi;
import com.obrinia.laitesmarthome.ui.SixNumberFeedBackUi;
import com.obrinia.laitesmarthome.util.ControlsType;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoom extends BaseFragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

	/**
	 * Root layout; every control view is a direct child, placed by pixel x/y layout params
	 * relative to its top-left corner.
	 */
	private AbsoluteLayout mView;

	private SocketConnection mSC;

	private Vibrator vibrator;

	private PopupWindow mPopupWindow;

	/**
	 * Raw screen coordinates of the previous touch event; a drag moves the view by the difference
	 * from these.
	 */
	private int lastX, lastY;

	private LocalConfig mConfig;

	private MainActivity activity;

	/**
	 * Views currently on screen, rebuilt by each initRoomView; the mode switches only change
	 * listeners on views in this list.
	 */
	private List<View> mRoomControlsList;

	private List<ControlsEntitry> mControlsList;

	private List<Control> mControlList;

	private List<FeedBackEntity> mFeedBackList;

	private List<NumberFeedbackEntity> mNumberFeedBackList;

	private List<IOEntity> mIOList;

	private List<SixNumberFeedbackEntity> mSixNumberFeedBackList;

	private List<DimmingBackEntity> mDimmingBackList;

	/**
	 * Set only when a dimming view is clicked; onResume reads it to skip one reload, then clears
	 * it.
	 */
	private DimmingBackEntity mDimingBack;

	/**
	 * Target of the popup menu: set by onLongClick, then read by EditorButton and deleteButton;
	 * button_type holds a ControlsType constant.
	 */
	private int button_id, button_type;

	private View view;

	/**
	 * Cameras of this room from the last initRoomCamera; disconnectCamera walks this list.
	 */
	public List<MyCamera> cameraList;

	public int mRoomId;
	
	private SendMessageListener mSendMessage;

	private SmartHomeDao dao;

	private boolean flag;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, and the cast requires the root of fragment_main to be an
		// AbsoluteLayout.
		mView = (AbsoluteLayout) inflater.inflate(R.layout.fragment_main, null);
		this.activity = (MainActivity) getActivity();
		// Arguments must be set; Bundle.getInt returns 0 when the "id" key is absent.
		mRoomId = getArguments().getInt("id");
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mConfig = LocalConfig.getInstance();
		mSC = SocketConnection.getInstance(getActivity());
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		dao = SmartHomeDao.getInstantiation(getActivity());
		// One listener instance is shared by every control view while in button mode.
		mSendMessage = new SendMessageListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cameras are stopped whenever the fragment leaves the foreground; only a full reload
		// through initRoomCamera creates their views again.
		disconnectCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mDimingBack is only assigned when a dimming control is clicked. The return from the
		// dimming screen keeps the existing views; every other resume reloads from the database.
		if (mDimingBack == null) {
			initRoomView();
			initButtonMode();
		}
		mDimingBack = null;
	}

	public void initRoomView() {
		// Clearing first keeps a reload from stacking a second copy of every view.
		removeAllView();
		mRoomControlsList = new ArrayList<View>();
		// This query takes the room id as a String, so 3 becomes "3"; the other queries take the
		// int.
		mControlsList = dao.quieryControls(mRoomId + "");
		for (ControlsEntitry entity : mControlsList) {
			ButtonUI mBtUi = new ButtonUI(getActivity(), entity);
			mBtUi.setTag(entity);
			// Stored coordinates are the same pixel offsets that onTouch saves on ACTION_UP.
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, entity.getButton_x(), entity.getButton_y());
			mBtUi.setLayoutParams(params);
			mView.addView(mBtUi);
			mRoomControlsList.add(mBtUi);
		}
		// Children are drawn in index order, so where views overlap, cameras, remote controls and
		// feedback views are drawn over buttons.
		initRoomCamera();
		initTVControl();
		initFeedBack();
	}

	private void initRoomCamera() {
		// Old cameras are disconnected before cameraList is replaced, since their references are
		// lost after the reassignment.
		disconnectCamera();
		cameraList = dao.QueryCamera(mRoomId);
		// Null or empty list: no camera views are added.
		if (cameraList == null || cameraList.size() <= 0) {
			return;
		}
		for (int i = 0; i < cameraList.size(); i++) {
			MyCamera camera = cameraList.get(i);
			MyCameraUI cameraUI = new MyCameraUI(getActivity(), camera);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, camera.getX(), camera.getY());
			cameraUI.setLayoutParams(params);
			cameraUI.setTag(camera);
			mView.addView(cameraUI);
			mRoomControlsList.add(cameraUI);
		}
	}

	private void initTVControl() {
		mControlList = dao.findRoomControlList(mRoomId);
		if (mControlList == null) {
			return;
		}
		for (Control control : mControlList) {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, control.getX(), control.getY());
			// Type 1 becomes a ControlUI and type 2 a MyTV with its own button list; other types
			// get no view. Both views are tagged with the Control, so dragging, the menu and
			// deletion treat them alike.
			if (control.getType() == 1) {
				ControlUI controlUi = new ControlUI(getActivity(), control, this);
				controlUi.setLayoutParams(params);
				controlUi.setTag(control);
				mView.addView(controlUi);
				mRoomControlsList.add(controlUi);
			} else if (control.getType() == 2) {
				List<ControlButton> list = dao.findControlButtonList(control.getId());
				MyTV myTv = new MyTV(getActivity(), list, this);
				myTv.setLayoutParams(params);
				myTv.setTag(control);
				mRoomControlsList.add(myTv);
				mView.addView(myTv);
			}
		}
	}

	public void initFeedBack() {
		// Each of the five lists is null-checked on its own; a null list skips only that kind of
		// view.
		mFeedBackList = dao.findRoomFeedBack(mRoomId);
		if (mFeedBackList != null) {
			for (FeedBackEntity entity : mFeedBackList) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, entity.getX(), entity.getY());
				FeedBackUI feed = new FeedBackUI(getActivity(), entity);
				feed.setLayoutParams(params);
				feed.setTag(entity);
				mView.addView(feed);
				mRoomControlsList.add(feed);
			}
		}
		mNumberFeedBackList = dao.findRoomNumberFeedBack(mRoomId);
		if (mNumberFeedBackList != null) {
			for (NumberFeedbackEntity entity : mNumberFeedBackList) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, entity.getX(), entity.getY());
				NumberFeedBackUi feed = new NumberFeedBackUi(getActivity(), entity);
				feed.setLayoutParams(params);
				feed.setTag(entity);
				mView.addView(feed);
				mRoomControlsList.add(feed);
			}
		}
		mIOList = dao.findRoomIO(mRoomId);
		if (mIOList != null) {
			for (IOEntity entity : mIOList) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, entity.getX(), entity.getY());
				IOUI feed = new IOUI(getActivity(), entity);
				feed.setLayoutParams(params);
				feed.setTag(entity);
				mView.addView(feed);
				mRoomControlsList.add(feed);
			}
		}
		mSixNumberFeedBackList = dao.findSixNumberFeedbackList(mRoomId);
		if (mSixNumberFeedBackList != null) {
			for (SixNumberFeedbackEntity entity : mSixNumberFeedBackList) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, entity.getX(), entity.getY());
				SixNumberFeedBackUi feed = new SixNumberFeedBackUi(getActivity(), entity);
				feed.setLayoutParams(params);
				feed.setTag(entity);
				mView.addView(feed);
				mRoomControlsList.add(feed);
			}
		}
		mDimmingBackList = dao.findRoomDimmingBack(mRoomId);
		if (mDimmingBackList != null) {
			for (DimmingBackEntity entity : mDimmingBackList) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, entity.getX(), entity.getY());
				DimmingBackUI dimming = new DimmingBackUI(getActivity(), entity);
				dimming.setLayoutParams(params);
				dimming.setTag(entity);
				mView.addView(dimming);
				mRoomControlsList.add(dimming);
			}
		}
		// Runs after the feedback views are added.
		queryFeedBackState();
	}

	public void queryFeedBackState() {
		// The DAO reads and every send run on a new background thread on each call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> list = dao.findAllFeedBackAddresByRoomId(mRoomId);
				List<String> number = dao.findRoomNumberFeedBackString(mRoomId);
				List<String> sixList = dao.findSixNumberFeedbackListString(mRoomId);
				List<String> dList = dao.findDimmingBackListString(mRoomId);
				// A fixed message is sent first, then one query per stored address, each framed as
				// "CDB8B4AB" + address + "8686860F".
				mSC.sendMessage("AB00003301");
				for (String s : list) {
					String queryData = "CDB8B4AB" + s + "8686860F";
					mSC.sendMessage(queryData);
				}
				for (String entity : number) {
					// Same frame as above, sent through the SocketConnection singleton looked up
					// again per message.
					SocketConnection.getInstance(getActivity()).sendMessage("CDB8B4AB" + entity + "8686860F");
				}
				for (String entity : sixList) {
					SocketConnection.getInstance(getActivity()).sendMessage("CDB8B4AB" + entity + "8686860F");
				}
				for (String s : dList) {
					String queryData = "CDB8B4AB" + s + "8686860F";
					mSC.sendMessage(queryData);
				}
			}
		}).start();
	}

	public void disconnectCamera() {
		if (cameraList == null) {
			return;
		}
		for (MyCamera camera : cameraList) {
			// cameraList is not cleared afterwards, so a second call repeats stopShow and
			// disconnect on the same objects.
			camera.stopShow(0);
			camera.disconnect();
		}
	}

	public void removeAllView() {
		mView.removeAllViews();
	}

	@Override
	protected void networkAvailable() {
	}

	@Override
	protected void networkUnavailable() {
	}

	// popupwindow监听
	@Override
	public void onClick(View v) {
		// Edit and delete act before dismissing the popup; the move item dismisses first, then
		// toggles the mode.
		switch (v.getId()) {
		case R.id.tv_editors:
			EditorButton();
			mPopupWindow.dismiss();
			break;
		case R.id.tv_delete:
			deleteButton();
			mPopupWindow.dismiss();
			break;
		case R.id.tv_mobile:
			mPopupWindow.dismiss();
			RoomEditor();
			break;
		default:
			break;
		}
	}

	// 切换编辑器/退出编辑器
	private void RoomEditor() {
		// The mode flag lives on MainActivity, and this toggles it.
		if (!activity.isEditor) {
			initEditorMode();
		} else {
			ExitEditor();
		}
	}

	// 编辑控件
	private void EditorButton() {
		// CONTROL items only show a toast; every other type opens AddControlsActivity with its id
		// and type and isEdit set to true.
		if (button_type == ControlsType.CONTROL) {
			Toast.makeText(getActivity(), "该按钮不能编辑", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getActivity(), AddControlsActivity.class);
			intent.putExtra("id", button_id);
			intent.putExtra("type", button_type);
			intent.putExtra("isEdit", true);
			startActivity(intent);
		}
	}

	/**
	 * 初始化编辑模式
	 */
	private void initEditorMode() {
		// Touch now drags; clearing the click and long-press listeners keeps a tap from sending a
		// command while moving.
		activity.isEditor = true;
		for (View v : mRoomControlsList) {
			v.setOnTouchListener(this);
			v.setOnClickListener(null);
			v.setOnLongClickListener(null);
		}
	}

	/**
	 * 初始化按钮模式
	 */
	private void initButtonMode() {
		// The inverse of initEditorMode; onResume, ExitEditor and deleteButton call it right after
		// initRoomView so the fresh views get listeners.
		activity.isEditor = false;
		for (View v : mRoomControlsList) {
			v.setOnClickListener(mSendMessage);
			v.setOnTouchListener(null);
			v.setOnLongClickListener(this);
		}
	}

	/**
	 * 退出编辑模式
	 */
	public void ExitEditor() {
		// Only "是" rebuilds from the database, which holds the positions saved on ACTION_UP, and
		// returns to button mode; "否" stays in editor mode.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否退出控件移动模式").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initRoomView();
				initButtonMode();
			}
		}).setNegativeButton("否", null).show();
	}

	// 移动控件，限制在容器范围内
	private void setLayoutlocation(View v, int dx, int dy) {
		// The view is clamped inside mView. Example: with mView 1000 wide and a view 200 wide at
		// left 850, dx = 100 gives 950 ≥ 800, so left becomes 800. If a view is taller than mView,
		// top ends at the negative mView height minus view height.
		int top = v.getTop() + dy;
		int left = v.getLeft() + dx;
		if (top <= 0) {
			top = 0;
		}
		if (top >= mView.getHeight() - v.getHeight()) {
			top = mView.getHeight() - v.getHeight();
		}
		if (left >= mView.getWidth() - v.getWidth()) {
			left = mView.getWidth() - v.getWidth();
		}
		if (left <= 0) {
			left = 0;
		}
		// Only the view's bounds move; its LayoutParams keep the old x/y until ACTION_UP saves the
		// position and a reload applies it.
		v.layout(left, top, left + v.getWidth(), top + v.getHeight());
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so the reference point doesn't shift while the view
			// itself moves under the finger.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			setLayoutlocation(v, dx, dy);
			// Updated after every move, so each dx and dy is the step since the last event, not
			// since ACTION_DOWN.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// getX and getY equal the left and top set by setLayoutlocation because translation is
			// never changed. Each tag type is saved with its own DAO call; views with other tags
			// are not saved.
			if (v.getTag() instanceof ControlsEntitry) {
				ControlsEntitry entity = (ControlsEntitry) v.getTag();
				entity.setButton_x((int) v.getX());
				entity.setButton_y((int) v.getY());
				dao.updateBUtton(entity.getId(), entity.getButton_x(), entity.getButton_y());
			} else if (v.getTag() instanceof MyCamera) {
				MyCamera entity = (MyCamera) v.getTag();
				entity.setX((int) v.getX());
				entity.setY((int) v.getY());
				// Cameras are saved with 0 and 0 as the last two arguments.
				dao.updateCamera(entity.getId(), entity.getX(), entity.getY(), 0, 0);
			} else if (v.getTag() instanceof Control) {
				Control control = (Control) v.getTag();
				control.setX((int) v.getX());
				control.setY((int) v.getY());
				dao.updateControl(control);
			} else if (v.getTag() instanceof FeedBackEntity) {
				FeedBackEntity feedback = (FeedBackEntity) v.getTag();
				feedback.setX((int) v.getX());
				feedback.setY((int) v.getY());
				dao.saveFeedBack(feedback);
			} else if (v.getTag() instanceof NumberFeedbackEntity) {
				NumberFeedbackEntity numberFeed = (NumberFeedbackEntity) v.getTag();
				numberFeed.setX((int) v.getX());
				numberFeed.setY((int) v.getY());
				dao.saveNumberFeedBack(numberFeed);
			} else if (v.getTag() instanceof IOEntity) {
				IOEntity io = (IOEntity) v.getTag();
				io.setX((int) v.getX());
				io.setY((int) v.getY());
				dao.saveIO(io);
			} else if (v.getTag() instanceof SixNumberFeedbackEntity) {
				SixNumberFeedbackEntity entity = (SixNumberFeedbackEntity) v.getTag();
				entity.setX((int) v.getX());
				entity.setY((int) v.getY());
				dao.saveSixNumberFeedback(entity);
			} else if (v.getTag() instanceof DimmingBackEntity) {
				DimmingBackEntity dimmingback = (DimmingBackEntity) v.getTag();
				dimmingback.setX((int) v.getX());
				dimmingback.setY((int) v.getY());
				dao.saveDimmingBack(dimmingback);
			}
			break;
		}
		// Returning false does not consume the touch.
		return false;
	}

	/**
	 * 长按监听
	 */
	@Override
	public boolean onLongClick(View v) {
		// When the config is locked nothing is shown, yet the long press is still consumed by
		// returning true.
		if (!activity.mLConfig.isLock()) {
			if (v.getTag() instanceof ControlsEntitry) {
				ControlsEntitry button = (ControlsEntitry) v.getTag();
				button_id = button.getId();
				button_type = ControlsType.BUTTON;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			} else if (v.getTag() instanceof MyCamera) {
				MyCamera camera = (MyCamera) v.getTag();
				button_id = camera.getId();
				button_type = ControlsType.CAMERA;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			} else if (v.getTag() instanceof Control) {
				Control control = (Control) v.getTag();
				button_id = control.getId();
				button_type = ControlsType.CONTROL;
				initPopuptWindow();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// This kind of control gets its menu placed above the view's screen position instead
				// of dropped below it. The popup's height is WRAP_CONTENT, so its content is measured.
				mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				// Example: a view at screen (100, 600) with a 150-pixel-high popup puts the popup
				// at (105, 445), 5 pixels right of and above the view.
				mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + 5, location[1] - mPopupWindow.getContentView().getMeasuredHeight() - 5);
			} else if (v.getTag() instanceof FeedBackEntity) {
				FeedBackEntity feed = (FeedBackEntity) v.getTag();
				button_id = feed.getId();
				button_type = ControlsType.FEED_NACK;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			} else if (v.getTag() instanceof NumberFeedbackEntity) {
				NumberFeedbackEntity numberFeed = (NumberFeedbackEntity) v.getTag();
				button_id = numberFeed.getId();
				button_type = ControlsType.NUMBER_FEED;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			} else if (v.getTag() instanceof IOEntity) {
				IOEntity io = (IOEntity) v.getTag();
				button_id = io.getId();
				button_type = ControlsType.IO;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			} else if (v.getTag() instanceof SixNumberFeedbackEntity) {
				SixNumberFeedbackEntity entity = (SixNumberFeedbackEntity) v.getTag();
				button_id = entity.getId();
				button_type = ControlsType.SIX_NUMBER;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			} else if (v.getTag() instanceof DimmingBackEntity) {
				DimmingBackEntity entity = (DimmingBackEntity) v.getTag();
				button_id = entity.getId();
				button_type = ControlsType.DIMMING;
				initPopuptWindow();
				mPopupWindow.showAsDropDown(v);
			}
		}
		return true;
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initPopuptWindow() {
		// A new popup is built on each long press and replaces mPopupWindow; all three items route
		// to this fragment's onClick.
		View popupWindView = LayoutInflater.from(activity).inflate(R.layout.context_menu, null);
		TextView mEditor = (TextView) popupWindView.findViewById(R.id.tv_editors);
		TextView mDelete = (TextView) popupWindView.findViewById(R.id.tv_delete);
		TextView mMoblie = (TextView) popupWindView.findViewById(R.id.tv_mobile);
		mMoblie.setOnClickListener(this);
		mEditor.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mPopupWindow = new PopupWindow(popupWindView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置popupwindow背景
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popw_tran));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);
	}

	/**
	 * 删除按钮
	 */
	public void deleteButton() {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否删除该控件").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Switches on the type from the last long press. Deleting a camera also
				// disconnects the current cameras before the rebuild. An unknown type deletes
				// nothing but still rebuilds and shows the toast.
				switch (button_type) {
				case ControlsType.BUTTON:
					dao.deleteButton(button_id);
					break;
				case ControlsType.CAMERA:
					dao.deleteCamera(button_id);
					disconnectCamera();
					break;
				case ControlsType.CONTROL:
					dao.deleteControl(button_id);
					break;
				case ControlsType.FEED_NACK:
					dao.deleteFeedBack(button_id);
					break;
				case ControlsType.NUMBER_FEED:
					dao.deleteNumberFeedBack(button_id);
					break;
				case ControlsType.IO:
					dao.deleteIO(button_id);
					break;
				case ControlsType.SIX_NUMBER:
					dao.deleteSixNumber(button_id);
					break;
				case ControlsType.DIMMING:
					dao.deleteDimmingr(button_id);
					break;
				default:
					break;
				}
				// Rebuilding and returning to button mode gives the remaining views fresh
				// listeners, ending editor mode if it was on.
				initRoomView();
				initButtonMode();
				activity.showShortToast("删除成功");
			}
		}).setNegativeButton("否", null).show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnects again after onPause has already done so, on the same camera objects.
		disconnectCamera();
	}

	private void sendStateQuery(String queryData) {
		// Spaces are stripped, and a fixed "+000000000000" message always goes out before the
		// query.
		String data = queryData.replaceAll(" ", "");
		mSC.sendMessage("+000000000000");
		mSC.sendMessage(data.trim());
	}

	/**
	 * 发送按钮消息
	 */
	public void sendButton(String data) {
		// The vibrator is fetched again if onViewCreated has not set it; each send vibrates for
		// 100 ms.
		if (vibrator == null) {
			vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(100);
		// Spaces are removed before sending, so "AB 00 33" goes out as "AB0033".
		mSC.sendMessage(data.replaceAll(" ", "").trim());
	}

	/**
	 * Button-mode click handler that picks the message from the type of the view's tag.
	 */
	private class SendMessageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof ControlsEntitry) {
				ControlsEntitry entity = (ControlsEntitry) v.getTag();
				sendButton(entity.getNet_data());
			} else if (v.getTag() instanceof FeedBackEntity) {
				FeedBackEntity mFeedBack = (FeedBackEntity) v.getTag();
				String queryData = "CDB8B4AB" + mFeedBack.getAddressCode() + "8686860F";
				String sendData;
				// Both branches aim at a four-character number field: 10 gives "a" and so "000a",
				// 20 gives "14" and so "0014". Integer.toHexString gives lowercase digits, and
				// numbers above 255 give three digits, making the field five characters long.
				if (mFeedBack.getNumber() > 15) {
					sendData = "CDB8B4AB" + mFeedBack.getAddressCode() + "00" + Integer.toHexString(mFeedBack.getNumber()) + "020F";
				} else {
					sendData = "CDB8B4AB" + mFeedBack.getAddressCode() + "000" + Integer.toHexString(mFeedBack.getNumber()) + "020F";
				}
				// The command goes first, then a state query for the same address through
				// sendStateQuery.
				sendButton(sendData);
				sendStateQuery(queryData);
			} else if (v.getTag() instanceof NumberFeedbackEntity) {
				NumberFeedbackEntity entity = (NumberFeedbackEntity) v.getTag();
				sendButton("CDB8B4AB" + entity.getAddress() + "8686860F");
			} else if (v.getTag() instanceof IOEntity) {
				// IO views resend the same fixed message that queryFeedBackState sends first.
				sendButton("AB00003301");
			} else if (v.getTag() instanceof SixNumberFeedbackEntity) {
				SixNumberFeedbackEntity entity = (SixNumberFeedbackEntity) v.getTag();
				sendButton("CDB8B4AB" + entity.getAddress() + "8686860F");
			} else if (v.getTag() instanceof DimmingBackEntity) {
				// The cast holds for views built in initFeedBack, where every DimmingBackEntity
				// tag belongs to a DimmingBackUI.
				DimmingBackUI ui = (DimmingBackUI) v;
				// Setting mDimingBack makes the next onResume keep the existing views. The entity
				// reaches ActivityDimmingView through LocalConfig, not as an intent extra.
				mDimingBack = ui.getmDimmingBack();
				Intent intent = new Intent(getActivity(), ActivityDimmingView.class);
				mConfig.setmDimmingEntity(mDimingBack);
				startActivity(intent);
			}
		}

	}

}
