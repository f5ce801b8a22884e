/*
 * Shows one room as a grid of buttons built from the room's controls, scene feedback, six-number
 * feedback and dimming records, and above them the room's first camera view. newInstance puts the
 * RoomEntity in the arguments, and onCreateView reads it before onViewCreated builds the DAO,
 * socket, adapter and camera. A grid tap vibrates and sends a hex command string through the
 * shared SocketConnection, or, for dimming, opens the dimming screen. queryFeedBackState sends
 * status queries for the room's addresses on a background thread. Cameras are stopped in onStop.
 */
package com.obrinia.laitesmarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.ActivityDimmingView;
import com.obrinia.laitesmarthome.adapter.MainBTAdapter;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.entity.IOEntity;
import com.obrinia.laitesmarthome.entity.MainBTEntity;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.RoomEntity;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.ui.MyCameraUI;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoomV extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The same list instance is held by MainBTAdapter, so initData refills it in place and
     * notifies the adapter instead of replacing it.
     */
    private List<MainBTEntity> list = new ArrayList<MainBTEntity>();
    private MainBTAdapter adapter;
    @ViewInject(R.id.gv_bt)
    private GridView mGVBt;
    private SendMessageListener mSendMessage;
    private SocketConnection mSC;
    private LocalConfig mConfig;
    public List<MyCamera> cameraList;// 摄像头列表
    private Vibrator vibrator;
    private RoomEntity room;
    private SmartHomeDao dao;
    private Display display;
    @ViewInject(R.id.ll)
    private LinearLayout mView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Assumes the fragment was built through newInstance; without a "room" argument, room is
        // null and later DAO calls use room.getId().
        room = (RoomEntity) getArguments().getSerializable("room");
        return inflater.inflate(R.layout.fragment_room_v, null);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mConfig = LocalConfig.getInstance();
        mSC = SocketConnection.getInstance(getActivity());
        vibrator = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);
        dao = SmartHomeDao.getInstantiation(getActivity());
        mSendMessage = new SendMessageListener();
        // display must be set before initRoomCamera, which sizes the camera view from its width.
        display = getActivity().getWindowManager().getDefaultDisplay();
        adapter = new MainBTAdapter(getActivity(), list, display.getWidth(),
                display.getHeight());
        initRoomCamera();
        mGVBt.setAdapter(adapter);
        mGVBt.setOnItemClickListener(this);
        initData();
    }

    @Override
    protected void networkAvailable() {
    }

    @Override
    protected void networkUnavailable() {
    }

    /**
     * Items are appended in the order controls, scene feedback, six-number feedback, dimming, so
     * grid positions follow that order; a null list from the DAO just adds nothing.
     */
    private void initData() {
        list.clear();
        List<FeedBackEntity> mFeedBackList = dao.findRoomFeedBack(room
                .getId());
        List<SixNumberFeedbackEntity> mSixNumberFeedBackList = dao
                .findSixNumberFeedbackList(room.getId());
        // This query takes the room id as a string, unlike the others.
        List<ControlsEntitry> mControlsList = dao.quieryControls(room.getId()
                + "");
        List<DimmingBackEntity> mDimmingBackList = dao.findRoomDimmingBack(room.getId());
        if (mControlsList != null) {
            for (ControlsEntitry entity : mControlsList) {
                list.add(new MainBTEntity(entity));
            }
        }
        if (mFeedBackList != null) {
            for (FeedBackEntity entity : mFeedBackList) {
                list.add(new MainBTEntity(entity));
            }
        }
        if (mSixNumberFeedBackList != null) {
            for (SixNumberFeedbackEntity entity : mSixNumberFeedBackList) {
                list.add(new MainBTEntity(entity));
            }
        }
        if (mDimmingBackList != null) {
            for (DimmingBackEntity entity : mDimmingBackList) {
                list.add(new MainBTEntity(entity));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static FragmentRoomV newInstance(RoomEntity room) {
        FragmentRoomV newFragment = new FragmentRoomV();
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        newFragment.setArguments(bundle);
        return newFragment;

    }

    /**
     * The vibrator is fetched again if it is missing, then buzzes for 100 ms before the frame is
     * sent with every space removed.
     */
    public void sendButton(String data) {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(100);
        mSC.sendMessage(data.replaceAll(" ", "").trim());
    }

    // 查询
    public void sendStateQuery(String queryData) {
        // The fixed "+000000000000" string is always sent just before the space-stripped query
        // frame.
        String data = queryData.replaceAll(" ", "");
        mSC.sendMessage("+000000000000");
        mSC.sendMessage(data.trim());
    }

    /**
     * Chooses the frame from the type of the clicked view's tag; it covers the same cases as
     * onItemClick, plus NumberFeedbackEntity and IOEntity tags, but has no dimming case.
     */
    private class SendMessageListener implements
            android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ControlsEntitry) {
                ControlsEntitry entity = (ControlsEntitry) v.getTag();
                sendButton(entity.getNet_data());
            } else if (v.getTag() instanceof FeedBackEntity) {
                FeedBackEntity mFeedBack = (FeedBackEntity) v.getTag();
                // Query frame: fixed prefix, the device address code, fixed suffix.
                String queryData = "CDB8B4AB" + mFeedBack.getAddressCode() + "8686860F";
                String sendData;
                // The number is written in lowercase hex padded to four characters: 20 gives "14"
                // and then "0014", while 10 gives "a" and then "000a".
                if (mFeedBack.getNumber() > 15) {
                    sendData = "CDB8B4AB" + mFeedBack.getAddressCode() + "00" + Integer.toHexString(mFeedBack.getNumber()) + "020F";
                } else {
                    sendData = "CDB8B4AB" + mFeedBack.getAddressCode() + "000" + Integer.toHexString(mFeedBack.getNumber()) + "020F";
                }
                // The command goes out first and the status query second, so the reply reflects
                // the new state.
                sendButton(sendData);
                sendStateQuery(queryData);
            } else if (v.getTag() instanceof NumberFeedbackEntity) {
                NumberFeedbackEntity entity = (NumberFeedbackEntity) v.getTag();
                sendButton("CDB8B4AB" + entity.getAddress() + "8686860F");
            } else if (v.getTag() instanceof IOEntity) {
                sendButton("AB00003301");
            } else if (v.getTag() instanceof SixNumberFeedbackEntity) {
                SixNumberFeedbackEntity entity = (SixNumberFeedbackEntity) v.getTag();
                sendButton("CDB8B4AB" + entity.getAddress() + "8686860F");
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // adapter.getItem returns entries from the same list that the dimming case reads with
        // list.get(position).
        MainBTEntity mainEntty = (MainBTEntity) adapter.getItem(position);
        // A type with no case does nothing.
        switch (mainEntty.getType()) {
            case MainBTEntity.TYPE_CONTROLS://控制器
                ControlsEntitry entity = mainEntty.getmCEntity();
                sendButton(entity.getNet_data());
                break;
            // Builds the same frames as the FeedBackEntity branch of SendMessageListener.
            case MainBTEntity.TYPE_FEED://场景反馈列表
                FeedBackEntity mFeedBack = mainEntty.getmFEntity();
                String queryData = "CDB8B4AB" + mFeedBack.getAddressCode() + "8686860F";
                String sendData;
                if (mFeedBack.getNumber() > 15) {
                    sendData = "CDB8B4AB" + mFeedBack.getAddressCode() + "00" + Integer.toHexString(mFeedBack.getNumber()) + "020F";
                } else {
                    sendData = "CDB8B4AB" + mFeedBack.getAddressCode() + "000" + Integer.toHexString(mFeedBack.getNumber()) + "020F";
                }
                sendButton(sendData);
                sendStateQuery(queryData);
                break;
            case MainBTEntity.TYPE_SIXNUMBER://数值反馈
                SixNumberFeedbackEntity sixEntity = mainEntty.getmSEntity();
                sendButton("CDB8B4AB" + sixEntity.getAddress() + "8686860F");
                break;
            // The dimming entity is handed over through the shared LocalConfig instance rather
            // than the intent, and it is set before the activity starts.
            case MainBTEntity.TYPE_DIMMING:
                Intent intent = new Intent(getActivity(), ActivityDimmingView.class);
                mConfig.setmDimmingEntity(list.get(position).getmDEntity());
                startActivity(intent);
                break;
        }
    }

    public void Refresh() {
        queryFeedBackState();
    }

    // 查询
    public void queryFeedBackState() {
        // DAO reads and socket sends run on a new thread, keeping them off the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Returns quietly if called before onViewCreated has set dao, or before room has
                // been read.
                if (dao == null || room == null) {
                    return;
                }
                List<String> list = dao
                        .findAllFeedBackAddresByRoomId(room.getId());
                List<String> sixList = dao
                        .findSixNumberFeedbackListString(room.getId());
                List<String> dList = dao.findDimmingBackListString(room.getId());
                // The same frame that an IOEntity tag sends.
                mSC.sendMessage("AB00003301");
                for (String s : list) {
                    String queryData = "CDB8B4AB" + s + "8686860F";
                    mSC.sendMessage(queryData);
                }
                for (String entity : sixList) {
                    SocketConnection.getInstance(getActivity()).sendMessage("CDB8B4AB" + entity + "8686860F");
                }
                for (String entity : sixList) {
                    SocketConnection.getInstance(getActivity()).sendMessage("CDB8B4AB" + entity + "8686860F");
                }
                // Each dimming address gets the same query frame as scene feedback.
                for (String s : dList) {
                    String queryData = "CDB8B4AB" + s + "8686860F";
                    mSC.sendMessage(queryData);
                }
            }
        }).start();
    }

    /**
     * Each camera has stopShow(0) called and is then disconnected; a null list is skipped.
     */
    public void disconnectCamera() {
        if (cameraList != null) {
            for (MyCamera camera : cameraList) {
                camera.stopShow(0);
                camera.disconnect();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the camera streams whenever the fragment leaves the screen.
        disconnectCamera();
    }

    private void initRoomCamera() {
        // Any cameras from an earlier call are disconnected before the list is replaced.
        disconnectCamera();
        cameraList = dao.QueryCamera(room.getId());
        if (cameraList == null || cameraList.size() <= 0) {
            return;
        }
        // Only the first camera is shown, at full screen width and half that as height, e.g. 1080
        // by 540, placed at 0,0 with the camera as its tag.
        MyCamera camera = cameraList.get(0);
        MyCameraUI cameraUI = new MyCameraUI(getActivity(), camera,
                display.getWidth(), display.getWidth() / 2);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
        cameraUI.setLayoutParams(params);
        cameraUI.setTag(camera);
        // 加载监控到布局里
        mView.addView(cameraUI);
    }
}
