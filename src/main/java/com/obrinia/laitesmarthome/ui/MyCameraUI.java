/*
 * Shows a live video feed from the TUTK IOTC Camera, with buttons for listening, push-to-talk and
 * mute. Each constructor inflates the layout and sizes the video area. Each then calls initCamera,
 * which registers this view as listener, attaches the Monitor to mSelectedChannel (0 by default),
 * connects by UID and starts with the entity's account and password. initCamera also sends four
 * IOCtrl requests on channel 0 and starts showing frames. Frame-info callbacks hide the prompt
 * text through mHandle. The audio controls act only while the channel is connected and keep
 * listening state in mIsListening, which push-to-talk reads to restore listening on release.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

public class MyCameraUI extends LinearLayout implements IRegisterIOTCListener,View.OnClickListener,View.OnTouchListener {
	
	private Monitor monitor;
	private MyCamera mCamera;
	private Context contex;
	private View view;
	private int mSelectedChannel;
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private ImageButton mIBListener;
	private ImageButton mIBCall;
	private ImageButton mIBMute;
	private TextView mTVPrompt;
	private RelativeLayout mRLSize;
	
	public MyCameraUI(Context context,MyCamera camera){
		super(context);
		contex = context;
		mCamera = camera;
		view= LayoutInflater.from(contex).inflate(R.layout.my_camera_ui, this, true);
		mIBListener = (ImageButton) view.findViewById(R.id.ib_listener);
		mIBCall = (ImageButton) view.findViewById(R.id.ib_call);
		mIBMute = (ImageButton) view.findViewById(R.id.ib_mute);
		mTVPrompt = (TextView) view.findViewById(R.id.tv_prompt);
		mRLSize = (RelativeLayout) view.findViewById(R.id.rl_size);
		mIBListener.setOnClickListener(this);
		mIBCall.setOnTouchListener(this);
		mIBMute.setOnClickListener(this);
		// Layout params are in pixels, so without a size from the entity the video area is 800
		// wide and 400 high.
		if(mCamera.isSize()){
			LayoutParams linearParams = (LayoutParams)mRLSize.getLayoutParams();
			linearParams.height = mCamera.getH();
			linearParams.width = mCamera.getW();
			mRLSize.setLayoutParams(linearParams);
		}else{
			LayoutParams linearParams = (LayoutParams)mRLSize.getLayoutParams();
			linearParams.height = 400;
			linearParams.width = 800;
			mRLSize.setLayoutParams(linearParams);
		}
		initCamera();
	}
	/**
	 * This variant takes the video size from the caller rather than the entity, and also gives
	 * ll_1, ll_2 and ll_bg the home_bg background.
	 */
	public MyCameraUI(Context context,MyCamera camera,int width,int height){
		super(context);
		contex = context;
		mCamera = camera;
		view= LayoutInflater.from(contex).inflate(R.layout.my_camera_ui, this, true);
		view.findViewById(R.id.ll_1).setBackgroundResource(R.drawable.home_bg);
		view.findViewById(R.id.ll_2).setBackgroundResource(R.drawable.home_bg);
		mIBListener = (ImageButton) view.findViewById(R.id.ib_listener);
		mIBCall = (ImageButton) view.findViewById(R.id.ib_call);
		mIBMute = (ImageButton) view.findViewById(R.id.ib_mute);
		mTVPrompt = (TextView) view.findViewById(R.id.tv_prompt);
		mRLSize = (RelativeLayout) view.findViewById(R.id.rl_size);
		view.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.home_bg);
		mIBListener.setOnClickListener(this);
		mIBCall.setOnTouchListener(this);
		mIBMute.setOnClickListener(this);
		LayoutParams linearParams = (LayoutParams)mRLSize.getLayoutParams();
		linearParams.height = height;
		linearParams.width = width;
		mRLSize.setLayoutParams(linearParams);
		initCamera();
	}
	
	private void initCamera(){
		monitor = (Monitor) view.findViewById(R.id.monitor);
		mCamera.registerIOTCListener(this);
		monitor.attachCamera(mCamera,mSelectedChannel);
		Camera.init();
		mCamera.connect(mCamera.getUID());
		// start opens channel 0 with the stored account and password; the IOCtrl requests and
		// startShow below also target channel 0.
		mCamera.start(0, mCamera.getmAcc(), mCamera.getPassword());
		// supported streams, device info, audio output format and time zone requests
		mCamera.sendIOCtrl(0, 808,
				AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		mCamera.sendIOCtrl(0, 816,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		mCamera.sendIOCtrl(0, 810,
				AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
		mCamera.sendIOCtrl(0, 928,
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
		mCamera.startShow(0, true);
		
	}
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread constructing the
	 * view, so handleMessage changes mTVPrompt on that thread rather than on the thread that
	 * delivers the callback.
	 */
	private Handler mHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mTVPrompt.setVisibility(View.GONE);
			
		}
	};
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
		
	}
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
		
	}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		// Sent on every frame-info callback; once the prompt is gone, hiding it again has no
		// visible effect.
		mHandle.sendEmptyMessage(1);
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
		
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_listener:
			// Tapping toggles listening only while the channel is connected; when it is not
			// connected, the tap does nothing and mIsListening keeps its value.
			if(!mIsListening){
				if (mCamera.isChannelConnected(mSelectedChannel)){
					mCamera.startListening(mSelectedChannel);
					mIsListening = true;
					Toast.makeText(contex, "开始监听", Toast.LENGTH_SHORT).show();
				}
			}else{
				if (mCamera.isChannelConnected(mSelectedChannel)){
					mCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					Toast.makeText(contex, "关闭监听", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ib_mute:
			// Mute stops both listening and speaking and clears both flags, so a later
			// push-to-talk release does not restart listening.
			if (mCamera.isChannelConnected(mSelectedChannel)){
				mCamera.stopListening(mSelectedChannel);
				mCamera.stopSpeaking(mSelectedChannel);
				mIsListening = false;
				mIsSpeaking = false;
				Toast.makeText(contex, "静音", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Pressing pauses listening, if it was on, and starts speaking; releasing restores
			// listening from mIsListening and stops speaking. Returning true consumes every event
			// on the call button.
			if (mCamera.isChannelConnected(mSelectedChannel)){
				if (mIsListening)
					mCamera.stopListening(mSelectedChannel);
				mCamera.startSpeaking(mSelectedChannel);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCamera.isChannelConnected(mSelectedChannel)){
				if (mIsListening)
					mCamera.startListening(mSelectedChannel);
				mCamera.stopSpeaking(mSelectedChannel);
			}
			break;
		}
		return true;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every event, starting with ACTION_DOWN, the parent is asked not to intercept, so a
		// scrolling container does not take gestures that begin over this view.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
