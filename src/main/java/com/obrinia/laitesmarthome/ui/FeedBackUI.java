/*
 * Shows a feedback point's name and an on, off or unknown icon, and updates the icon from
 * broadcasts sent for its address code. The constructor inflates the layout and runs initView.
 * initView registers a FeedBackState receiver, picks bundled drawables by type or, if any is
 * missing, file images, and shows the unknown image. Attach and detach register and unregister the
 * receiver, and upDate unregisters the old receiver before registering a new one. A drag of more
 * than 10 pixels sends a command carrying the address code over the shared socket connection.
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
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.socket.AsyncLoadImager;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;

public class FeedBackUI extends LinearLayout {
	private FeedBackEntity mFeedBack;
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
	public FeedBackUI(Context context,FeedBackEntity feedBack) {
		super(context);
		mSc=SocketConnection.getInstance(context);
		mFeedBack=feedBack;
		this.context=context;
		v=LayoutInflater.from(context).inflate(R.layout.feed_back_ui, this, true);
		mIVState=(ImageView)v.findViewById(R.id.iv_state);
		mTVName=(TextView)v.findViewById(R.id.tv_name);
		initView();
	}
	public void upDate(FeedBackEntity feedBack){
		mFeedBack=feedBack;
		if (mFeedBackReceiver!=null) {
			context.unregisterReceiver(mFeedBackReceiver);
		}
		initView();
	}
	/**
	 * True only when all three file paths are set, which selects file images over resource ids.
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
			// Movement from down to up beyond 10 pixels on either axis sends the command; a tap
			// with dx 3, dy -5 sends nothing.
			if((mobileX!=0&&(mobileX>10||mobileX<-10))||(mobileY!=0&&(mobileY>10||mobileY<-10))){
				SocketConnection.getInstance(context).sendMessage("CDB8B4AB"+mFeedBack.getAddressCode()+"8686860F");
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void initView(){
		initFeedBackStateReceiver();
		initFeedType();
		mTVName.setText(mFeedBack.getName());
		if(!isStr()){
			mIVState.setImageResource(unknow);
		}else{
			AsyncLoadImager.LoadLocaImager(sUnknow, mIVState,context);
		}
	}
	private void initFeedType(){
		// Type 0 looks up ic_feed1_open, ic_feed1_close and ic_feed1_unknow; an id of 0 means the
		// drawable is missing.
		open=ResourcesUtils.getIndentifyByName(context, "ic_feed"+(mFeedBack.getType()+1)+"_open");
		colse=ResourcesUtils.getIndentifyByName(context, "ic_feed"+(mFeedBack.getType()+1)+"_close");
		unknow=ResourcesUtils.getIndentifyByName(context, "ic_feed"+(mFeedBack.getType()+1)+"_unknow");
		// One missing drawable switches all three images to files; the else branch clears the
		// paths so a later upDate to a type with drawables uses resources again.
		if(open==0||colse==0||unknow==0){
		sColse=FileUtils.getFeedbackClose(mFeedBack.getType()+1);
        sOpen=FileUtils.getFeedbackOpen(mFeedBack.getType()+1);
		sUnknow=FileUtils.getFeedbackUnknow(mFeedBack.getType()+1);
		System.out.println(sColse);
		}else{
			sColse=sOpen=sUnknow=null;
		}
	}
	private void initFeedBackStateReceiver(){
		mFeedBackReceiver=new FeedBackState();
		// Broadcasts must use the upper-cased address code to reach this view.
		IntentFilter intentFilter=new IntentFilter("com.laitesmarthome."+mFeedBack.getAddressCode().toUpperCase());
		context.registerReceiver(mFeedBackReceiver, intentFilter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only re-registers after a detach has cleared the field, since the constructor registered
		// one already.
		if (mFeedBackReceiver==null) {
			initFeedBackStateReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mFeedBackReceiver!=null) {
			context.unregisterReceiver(mFeedBackReceiver);
			mFeedBackReceiver=null;
		}
	}
	
	private class FeedBackState extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String str=intent.getStringExtra("state");
			if(str==null){
				return;
			}
			// Several points share one state string, and each reads its own two hex characters at
			// number*2. Number 1 reads characters 2-3, so "00010100" gives "01", which shows open.
			int begin=mFeedBack.getNumber()*2;
			// When the string is too short for this point, the bundled unknown drawable is set
			// even if file images are in use; if that id is 0, no image is set.
			if(begin>=0&&str.length()>=begin+2){
				int state;
				try{
					state=Integer.parseInt(str.substring(begin, begin+2),16);
				}catch(NumberFormatException e){
					// Non-hex text becomes -1, so it falls through to the unknown image.
					state=-1;
				}
				if(!isStr()){
					// Only 0 and 1 have their own images; any other value, such as "FF" = 255,
					// shows unknown.
					switch(state){
					case 0:
						mIVState.setImageResource(colse);
						break;
					case 1:
						mIVState.setImageResource(open);
						break;
						default:
							mIVState.setImageResource(unknow);
							break;
					}
				}else{
					switch(state){
					case 0:
						AsyncLoadImager.LoadLocaImager(sColse, mIVState,context);
						break;
					case 1:
						AsyncLoadImager.LoadLocaImager(sOpen, mIVState,context);
						break;
						default:
							AsyncLoadImager.LoadLocaImager(sUnknow, mIVState,context);
							break;
					}
				}
			}else{
				mIVState.setImageResource(unknow);
			}
			
		}
		
	}
}
