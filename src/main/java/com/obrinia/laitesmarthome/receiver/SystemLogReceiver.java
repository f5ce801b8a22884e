/*
 * Handles broadcast hex frames from the "display" extra by stripping their framing and, for type
 * 01 frames, decoding the GBK text. That text is stored as a timestamped SystemLog for the current
 * host. While the app is in the background with push enabled, it also posts a notification,
 * optionally only when the DAO accepts the text as a key. Any failure while parsing or saving is
 * stored as an ErrorEntity holding the data as far as it was stripped. The static sendNotification
 * and saveLog can be used without a receiver instance.
 */
package com.obrinia.laitesmarthome.receiver;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.activity.MainActivityVertical;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.ErrorEntity;
import com.obrinia.laitesmarthome.entity.SystemLog;
import com.obrinia.laitesmarthome.util.StringUtils;

import java.text.SimpleDateFormat;


public class SystemLogReceiver extends BroadcastReceiver{
	private NotificationCompat.Builder mBuilder;
	private NotificationManager manager;
	/**
	 * Set on every onReceive so that the instance method showNormal can pass it to the static
	 * sendNotification.
	 */
	private Context context;
	private int notifyId = 100;
	@Override
	public void onReceive(Context context, Intent intent) {
		String data = "";
		try{
			this.context = context;
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Strip frame header and padding from the hex payload
			data = intent.getStringExtra("display");
			// Order matters. The header goes first, then everything from the first run of twelve
			// 'e' characters that starts on a byte boundary, then any remaining four-'e' runs.
			data = data.replace("d7b4ccac","");
			// For example, "01abeeeeeeeeeeeeff" becomes "01ab". If no such run exists, the string
			// is left unchanged.
			data = data.replaceAll("^((?:..)*?)eeeeeeeeeeee.*", "$1");
			data = data.replace("eeee","");
			// Fewer than two remaining characters makes substring throw. A missing extra makes the
			// earlier replace throw. Both cases end in the catch below.
			String type = data.substring(0,2);
			
			if("01".equals(type)){
				// Only the leading type pair is dropped.
				data = data.substring(2);
				SystemLog log = new SystemLog();
				long time = System.currentTimeMillis();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				log.setTime(df.format(time));
				// The hex after the type pair is trimmed, then decoded as GBK text.
				log.setContext(StringUtils.hexToStringGBK(data.trim()));
				log.setHostId(LocalConfig.getInstance().getmHost().getId());
				SmartHomeDao.getInstantiation(context).svaeSystemLog(log);
				
				// isPush defaults to true and isKey to false, so with no stored preferences every
				// background message is notified.
				boolean isPush = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isPush", true);
				if(LocalConfig.getInstance().isBackgroud()&&isPush){
					boolean isKey = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isKey", false);
					String content = StringUtils.hexToStringGBK(data.trim());
					if(isKey){
						// With key filtering on, only content the DAO's isKey accepts is notified;
						// the log above is saved either way.
						boolean hasKey = SmartHomeDao.getInstantiation(context).isKey(content);
						System.out.println(hasKey);
						if(hasKey){
							showNormal(content);
						}
					}else{
						showNormal(content);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Records the failing payload and the exception text, so malformed frames can be
			// inspected later.
			ErrorEntity entity = new ErrorEntity();
			entity.setData(data);
			entity.setError(e.toString());
			// An exception thrown by the DAO here is not caught and leaves onReceive.
			SmartHomeDao.getInstantiation(context).saveError(entity);
		}
	}
	
    /**
     * Briefly wakes the screen with a wake lock that is acquired and released at once, with the
     * keyguard disabled around it. It then posts a notification that opens the launcher activity
     * chosen by the isVertical preference.
     */
    @SuppressLint("NewApi")
	public static void sendNotification(Context context, String str) {
    	KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);     
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");   

        kl.disableKeyguard();
        PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakelock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"bright");
        mWakelock.acquire();
        mWakelock.release();
        kl.reenableKeyguard();// the keyguard is back on at once, so the device is not left unlocked
    	NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
   	 	Notification.Builder builder;
        Notification notification;
        
		boolean isVertical = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isVertical", false);
		 Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		 notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 if(!isVertical){
		 notificationIntent.setClass(context, MainActivity.class);
		 }else{
			 notificationIntent.setClass(context, MainActivityVertical.class);
		 }
		 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
		 // Request code 0 with FLAG_UPDATE_CURRENT means successive notifications share one
		 // PendingIntent.
		 PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher).setTicker(str)
                .setContentTitle("智能家居消息").setContentText(str).setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL,context));  
        notification = builder.build();  
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL; 
        notification.defaults = Notification.DEFAULT_SOUND;
        // Replaces the intent set on the builder, so tapping opens the chosen main activity.
        notification.contentIntent = pi;
       
        // The id falls in 1000..9999, so messages usually appear as separate notifications. A
        // repeated id replaces the earlier one.
        int id =  (int)(Math.random() * 9000 + 1000); 
        notifyMgr.notify(id, notification);
    }  
    
    private void showNormal(String str) {  
    	sendNotification(context,str);
    } 
    
	/**
	 * Builds a PendingIntent for an Intent naming no target, using request code 1.
	 */
	public static PendingIntent getDefalutIntent(int flags,Context context) {
		return PendingIntent.getActivity(context, 1, new Intent(), flags);
	}
	
	/**
	 * Stores the given plain text as a SystemLog with the current time and host id, without
	 * notifying. Any exception is printed and dropped.
	 */
	public static void saveLog(Context context,String content){
		try{
		SystemLog log = new SystemLog();
		long time = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		log.setTime(df.format(time));
		log.setContext(content);
		log.setHostId(LocalConfig.getInstance().getmHost().getId());
		SmartHomeDao.getInstantiation(context).svaeSystemLog(log);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
