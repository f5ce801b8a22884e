/*
 * On any broadcast, sends the string from TimeDateUtils.getNowTime() over the shared socket
 * without reading LocalConfig's connection flag.
 */
package com.obrinia.laitesmarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.util.TimeDateUtils;

public class SetTimeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SocketConnection.getInstance(context).sendMessage(TimeDateUtils.getNowTime());
    }
}
