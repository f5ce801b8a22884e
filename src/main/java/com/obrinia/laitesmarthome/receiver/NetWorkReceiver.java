/*
 * Reacts to connectivity broadcasts by checking whether the mobile or Wi-Fi network is connected,
 * and drives the shared socket connection from that. With neither connected it closes the socket
 * and sends state 3 back to this app; otherwise it sets LocalConfig's connection flag and asks the
 * socket to connect.
 */
package com.obrinia.laitesmarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.lidroid.xutils.util.LogUtils;

/*
 * 网络变化监听者
 */
public class NetWorkReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	manager.getActiveNetworkInfo();
        // 没有移动网络或WiFi的设备会返回null
        if((mobileInfo == null || !mobileInfo.isConnected()) && (wifi == null || !wifi.isConnected()))
        {
            System.out.println("无网络链接");
            SocketConnection.getInstance(context).close();
            // setPackage limits delivery of this notice to receivers inside this app, and 3 is the
            // only state value sent from here.
            context.sendBroadcast(new Intent("com.laitesmarthome.network").setPackage(context.getPackageName()).putExtra("state", 3));
        }
        else
        {
            // The flag is set before connecting, because QueryTemperatureAndHumidity sends nothing
            // unless it reads true.
            LocalConfig.getInstance().setConnection(true);
            SocketConnection.getInstance(context).connect();
            LogUtils.d("----------------有网络链接--------");
        }
    }
}
