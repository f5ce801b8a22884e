/*
 * Application-wide facade that controls the socket indirectly. connect starts SocketService, and
 * each call broadcasts a control intent carrying an action name in "ACTION" and a payload in
 * "DATE".
 */
package com.obrinia.laitesmarthome.socket;

import android.content.Context;
import android.content.Intent;

public class SocketConnection {

	private Context context;
	private static SocketConnection mSC;
	private SocketConnection(Context context){
		this.context = context;
	}
	
	public static SocketConnection getInstance(Context context){
		if(mSC==null){
			// Keeps the application context, so the singleton holds no activity.
			mSC = new SocketConnection(context.getApplicationContext());
		}
		return mSC;
	}
	
	public void connect(){
		context.startService(new Intent(context,SocketService.class));
		sendReceiver("reconnect","");
	}
		
		public void sendMessage(String date){
			sendReceiver("sendMaeeage",date.toUpperCase());
		}
		
		public void close(){
			sendReceiver("close","");
		}
		
		private void sendReceiver(String action,String date){
			Intent intent = new Intent("com.laitesmarthome.Socket.Control");
			// setPackage limits delivery to this app's own receivers.
			intent.setPackage(context.getPackageName());
			intent.putExtra("ACTION", action);
			intent.putExtra("DATE",date);
			context.sendBroadcast(intent);
		}
}
