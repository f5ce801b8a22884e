/*
 * Shows a dimming device's name and a state icon, and keeps the icon in step with broadcasts sent
 * for that device's address code. The constructor inflates the layout and runs initView. initView
 * registers a FeedBackState receiver, picks open, close and unknown images, and shows the unknown
 * image. Each "state" extra received stores the channel levels in the entity and picks the image
 * from the channel states. Attach and detach register and unregister the receiver, and upDate
 * unregisters the old receiver before initView registers a new one. A drag of more than 10 pixels
 * sends a command carrying the address code over the shared socket connection.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.socket.AsyncLoadImager;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;

public class DimmingBackUI extends LinearLayout{
	private DimmingBackEntity mDimmingBack;
	private Context context;
	private ImageView mIVState;
	private TextView mTVName;
	private View v;
	private int OpenState=0;
	private int open;
	private int colse;
	private int unknow;
	private SocketConnection mSc;
	private FeedBackState mFeedBackReceiver;
	private String sOpen;
	private String sColse;
	private String sUnknow;
	int startX;
	int startY;
	int mobileX;
	int mobileY;
	public DimmingBackUI(Context context,DimmingBackEntity dimmingBack) {
		super(context);
		mSc=SocketConnection.getInstance(context);
		mDimmingBack=dimmingBack;
		this.context=context;
		v=LayoutInflater.from(context).inflate(R.layout.feed_back_ui, this, true);
		mIVState=(ImageView)v.findViewById(R.id.iv_state);
		mTVName=(TextView)v.findViewById(R.id.tv_name);
		initView();
	}
	
	public DimmingBackEntity getmDimmingBack() {
		return mDimmingBack;
	}

	public void upDate(DimmingBackEntity dimmingBack){
		mDimmingBack=dimmingBack;
		if (mFeedBackReceiver!=null) {
			context.unregisterReceiver(mFeedBackReceiver);
		}
		initView();
	}
	/**
	 * True only when all three file paths are non-empty, which happens only when some bundled
	 * drawable was missing; it then makes every image come from a file instead of a resource id.
	 */
	private boolean isStr(){
		if(TextUtils.isEmpty(sOpen)||TextUtils.isEmpty(sColse)||TextUtils.isEmpty(sUnknow)){
			return false;
		}
		return true;
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			startX=(int)event.getRawX();
			startY=(int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			mobileX=startX-(int)event.getRawX();
			mobileY=startY-(int) event.getRawY();
			// Movement is measured between down and up in raw screen coordinates, and more than 10
			// pixels on either axis counts. A tap that moves dx 3, dy -5 sends nothing, while dx
			// 12 sends.
			if((mobileX!=0&&(mobileX>10||mobileX<-10))||(mobileY!=0&&(mobileY>10||mobileY<-10))){
				SocketConnection.getInstance(context).sendMessage("CDB8B4AB"+mDimmingBack.getAddressCode()+"8686860F");
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * The icon stays at the unknown image until the first usable state broadcast arrives.
	 */
	private void initView(){
		initFeedBackStateReceiver();
		initFeedType();
		mTVName.setText(mDimmingBack.getName());
		if(!isStr()){
			mIVState.setImageResource(unknow);
		}else{
			AsyncLoadImager.LoadLocaImager(sUnknow, mIVState,context);
		}
	}
	private void initFeedType(){
		// Type is zero-based while the drawable names are one-based, so type 0 looks up
		// ic_feed1_open, ic_feed1_close and ic_feed1_unknow.
		open=ResourcesUtils.getIndentifyByName(context, "ic_feed"+(mDimmingBack.getType()+1)+"_open");
		colse=ResourcesUtils.getIndentifyByName(context, "ic_feed"+(mDimmingBack.getType()+1)+"_close");
		unknow=ResourcesUtils.getIndentifyByName(context, "ic_feed"+(mDimmingBack.getType()+1)+"_unknow");
		// If any one of the three drawables is missing, all three images come from files, so
		// bundled and file images are never mixed.
		if(open==0||colse==0||unknow==0){
		sColse=FileUtils.getFeedbackClose(mDimmingBack.getType()+1);
        sOpen=FileUtils.getFeedbackOpen(mDimmingBack.getType()+1);
		sUnknow=FileUtils.getFeedbackUnknow(mDimmingBack.getType()+1);
		System.out.println(sColse);
		}else{
			// Clearing the paths makes isStr false again, which matters when upDate switches to a
			// type that does have bundled drawables.
			sColse=sOpen=sUnknow=null;
		}
	}
	private void initFeedBackStateReceiver(){
		mFeedBackReceiver=new FeedBackState();
		// The action uses the upper-cased address code, so a broadcast must use that same form to
		// reach this view.
		IntentFilter intentFilter=new IntentFilter("com.laitesmarthome."+mDimmingBack.getAddressCode().toUpperCase());
		context.registerReceiver(mFeedBackReceiver, intentFilter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already registered a receiver, so this only re-registers after a
		// detach has cleared the field.
		if (mFeedBackReceiver==null) {
			initFeedBackStateReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The field is cleared so a second detach does not unregister again and the next attach
		// registers anew.
		if (mFeedBackReceiver!=null) {
			context.unregisterReceiver(mFeedBackReceiver);
			mFeedBackReceiver=null;
		}
	}
	
	private class FeedBackState extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra is ignored. Malformed hex throws
			// NumberFormatException, which is swallowed, so any levels stored before the failing
			// parse stay set.
			String str=intent.getStringExtra("state");
			if(str==null){
				return;
			}
			try{
				showState(str);
			}catch(NumberFormatException e){
			}
		}

		private void showState(String str){
			// Two hex characters per field: channel 1 has its level at 2-3 and state at 4-5, and
			// channel 2 has its level at 8-9 and state at 10-11. Strings shorter than 14
			// characters change nothing.
			if(str.length()>=14){
			String sp1=str.substring(2,4);
			String state1=str.substring(4,6);
			String sp2=str.substring(8,10);
			String state2=str.substring(10,12);
			// Levels arrive as a hex percent and are scaled to 0-255 with integer division. "64"
			// is 100, giving 100*255/100 = 255, and "32" is 50, giving 12750/100 = 127.
			int level1=Integer.parseInt(sp1, 16)*255/100;
			mDimmingBack.setP1(level1);
			int level2=Integer.parseInt(sp2, 16)*255/100;
			mDimmingBack.setP2(level2);
			// A non-zero number adds a third channel, with its level at 14-15 and state at 16-17.
			// Strings shorter than 18 characters return here, after the first two levels have
			// already been stored.
			if(mDimmingBack.getNumber()!=0){
				if(str.length()<18){
					return;
				}
				int level3=Integer.parseInt(str.substring(14,16),16)*255/100;
				mDimmingBack.setP3(level3);
				String state3=str.substring(16,18);
				int istate1=Integer.parseInt(state1,16);
				int istate2=Integer.parseInt(state2,16);
				int istate3=Integer.parseInt(state3,16);
				if(!isStr()){
					// Any channel at 1 shows open; otherwise any channel at 0 shows close; unknown
					// is shown only when no channel is 0 or 1. For example, states 02, 00, 01 show
					// open.
					if(istate1==1||istate2==1||istate3==1){
						mIVState.setImageResource(open);
					} else if(istate1==0||istate2==0||istate3==0){
						mIVState.setImageResource(colse);
					}else{
						mIVState.setImageResource(unknow);
					}
				}else{
					if(istate1==1||istate2==1||istate3==1){
						AsyncLoadImager.LoadLocaImager(sOpen, mIVState,context);
					} else if(istate1==0||istate2==0||istate3==0){
						AsyncLoadImager.LoadLocaImager(sColse, mIVState,context);
					}else{
						AsyncLoadImager.LoadLocaImager(sUnknow, mIVState,context);
					}
				}
			}else{
				int istate1=Integer.parseInt(state1,16);
				int istate2=Integer.parseInt(state2,16);
				if(!isStr()){
					if(istate1==1||istate2==1){
						mIVState.setImageResource(open);
					} else if(istate1==0||istate2==0){
						mIVState.setImageResource(colse);
					}else{
						mIVState.setImageResource(unknow);
					}
				}else{
					if(istate1==1||istate2==1){
						AsyncLoadImager.LoadLocaImager(sOpen, mIVState,context);
					} else if(istate1==0||istate2==0){
						AsyncLoadImager.LoadLocaImager(sColse, mIVState,context);
					}else{
						AsyncLoadImager.LoadLocaImager(sUnknow, mIVState,context);
					}
				}
			}
			}
		}
	}
}
