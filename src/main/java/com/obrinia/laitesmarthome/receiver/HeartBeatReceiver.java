/*
 * Broadcast receiver that, while LocalConfig reports a live connection, sends a fixed heartbeat
 * frame through SocketConnection. It sends only if SocketService.sendTime is at least
 * HEART_BEAT_RATE milliseconds old.
 */
package com.obrinia.laitesmarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.socket.SocketService;
import com.lidroid.xutils.util.LogUtils;


public class HeartBeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
          if(LocalConfig.getInstance().isConnection()){
              // Send a heartbeat only when nothing has been sent for 10 seconds
              if((System.currentTimeMillis()-SocketService.sendTime)>=SocketService.HEART_BEAT_RATE) {
                  LogUtils.d("--------广播增加心跳--------");
                  // The frame is handed to SocketConnection as a control broadcast rather than
                  // written here. This class does not update sendTime itself.
                  SocketConnection.getInstance(context).sendMessage("AB00003301");
              }
          }
    }
}
