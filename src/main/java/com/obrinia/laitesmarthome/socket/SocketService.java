/*
 * Keeps a TCP connection to the current host from SmartHomeDao alive in a foreground Android
 * service. It sends hex-encoded commands from a shared queue and broadcasts each parsed reply to
 * the rest of the app. initConnect starts a SocketWriteThread, which passes the back-off gate in
 * reconnectionSocket, connects in connectScoket, queues two startup commands, starts a
 * SocketReceiveThread and then drains the queue. The reader feeds each chunk it reads to
 * processTheData, which dispatches on the first byte and holds incomplete frames for joining with
 * the next chunk. Threads compare their own id with ThreadWirterId/ThreadReadId, so starting a new
 * session makes the older threads stop looping.
 */
package com.obrinia.laitesmarthome.socket;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.android.common.logging.Log;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.activity.MainActivityVertical;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.receiver.SystemLogReceiver;
import com.obrinia.laitesmarthome.util.NetWorkUtils;
import com.obrinia.laitesmarthome.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class SocketService extends Service {
	/**
	 * Replaced on every connect; close() closes whichever socket is current.
	 */
	private Socket clientSocket = null;// 服务器连接
	private SocketWriteThread socketWriteThread = null;// 发送线程
	private SocketReceiveThread socketReceiveThread = null;// 接收线程
	/**
	 * Set true as soon as a connect starts, so a SENDMESSAGE broadcast does not start a second
	 * session while one is pending or running.
	 */
	private volatile boolean isConnection = false;// 连接状态

	private LocalConfig mConfig;
	/**
	 * 记录当前读、写线程ID
	 */
	private volatile long ThreadReadId;
	/**
	 * initConnect overwrites the writer id so an older writer loop ends; close() zeroes the reader
	 * id so an older reader returns, or skips reconnecting after an error.
	 */
	private volatile long ThreadWirterId;
	/**
	 * Only its null check is used by SocketReceiver: SENDMESSAGE broadcasts are ignored until
	 * connectScoket has found a host at least once.
	 */
	private List<String> mDataList;
	public static final String RECONNECT = "reconnect";// 重连广播
	public static final String SENDMESSAGE = "sendMaeeage";// 发送数据广播
	public static final String CLOSE = "close";// 关闭连接

	private SocketReceiver socketReceiver;// Socket控制广播接收器
	private SmartHomeDao dao;// 数据操作实体
	private HostEntity hostEntity;
	private String host;// ip地址
	private int port;// 端口
	public static final String SOCKER_ACTION = "com.laitesmarthome.Socket.Control";
	public int socketTimeOutNum = 0;
	public int NormalNum = 0;
	/**
	 * Counts the attempts gated by reconnectionSocket; it is reset to 0 by a RECONNECT broadcast
	 * and by send failures, which gives the next attempt a full round.
	 */
	public int reconnectionNum = 0;// 用于记录重新连接次数

	private InetSocketAddress isa = null;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	/**
	 * 1 = intranet, 2 = external address; broadcasts use 3 for "no connection".
	 */
	private int mINetWorkstate = 0;// 网络连接状态
	private volatile boolean isSend = false;// 发送循环是否运行
	public static long sendTime = 0;// 最近一次发送数据的时间
	public static boolean isAsync = false;
	/**
	 * Reset to 1 whenever data arrives and raised after each failed round in reconnectionSocket,
	 * so the log entry is written on the second failed round in a row with no data in between.
	 */
	public static int hostKillNum = 1;
	private NetWorkUtils mNetWork;
	public boolean isNetWork;
	/**
	 * mOldData/mOldTemp hold the last frame whose ending did not match, until a chunk with an
	 * unknown first byte arrives to complete it.
	 */
	private String mOldData;// 用于临时存储截取消息
	private byte[] mOldTemp;// 用于临时存储截取的byte
	/**
	 * Pause in ms after each sent command, read from the "time" preference.
	 */
	public static int sleepTime = 400;

	private int sleepNum = 0;// 记录当前休眠是否超时
	private boolean isHear = true;// 用与心跳判断返回
	private boolean isTemperature = false;// 用与心跳判断返回
	private boolean isNewHerad = true;// 是否可以启动新的心跳守护
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences pref = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Loaded before the first connect so the writer loop uses the stored pause.
		sleepTime = pref.getInt("time", 400);
		Log.d("service", "socket service created");
		mConfig = LocalConfig.getInstance();
		mConfig.setConnection(false);
		socketReceiver = new SocketReceiver();// 广播意图过滤
		IntentFilter filter = new IntentFilter();
		filter.addAction(SOCKER_ACTION);
		registerReceiver(socketReceiver, filter, getPackageName() + ".permission.SOCKET_CONTROL", null);// 只收本应用（同签名）发出的控制广播

		dao = SmartHomeDao.getInstantiation(SocketService.this);
		mNetWork = new NetWorkUtils(SocketService.this);
		initHeart();// 初始化心跳守护
		initConnect();// 启动连接
	}

	/**
	 * 初始化心跳守护
	 */
	private void initHeart() {
		// Fires the "com.laitesmarthome.heartbeat" broadcast every 10 s, waking the device; the
		// same action and request code 0 let onDestroy build a matching PendingIntent to cancel
		// it.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("com.laitesmarthome.heartbeat");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ HEART_BEAT_RATE, HEART_BEAT_RATE, pi);
	}

	/**
	 * 开启前台服务等级
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs the service in the foreground; the notification opens the horizontal or vertical
		// main activity, depending on the "isVertical" preference.
		Notification notification = new Notification(R.drawable.ic_launcher,
				getString(R.string.app_name), System.currentTimeMillis());
		SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
		boolean isVertical = pref.getBoolean("isVertical", false);
		PendingIntent pendingintent;
		if (!isVertical) {
			pendingintent = PendingIntent.getActivity(this, 0, new Intent(
					this, MainActivity.class), 0);
		} else {
			pendingintent = PendingIntent.getActivity(this, 0, new Intent(
					this, MainActivityVertical.class), 0);
		}
		notification.setLatestEventInfo(this, "示例应用", "后台运行中强行停止才会退出",
				pendingintent);
		startForeground(0x111, notification);

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		close();
		unregisterReceiver(socketReceiver);
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0,
				new Intent("com.laitesmarthome.heartbeat"), 0));// 停止心跳守护，onCreate 时重新设置
		stopForeground(true);// 关闭服务后，在关闭前面的广播
		Intent intent = new Intent("com.laitesmarthome.destroy");
		// Tells listeners the service has ended, after the socket, receiver and alarm are
		// released.
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 连接服务器
	 */
	private synchronized void initConnect() {
		// Synchronized because the receiver, the reader and the watchdog threads can all call this
		// method at the same time.
		isConnection = true;
		// Commands still pending from the previous session are dropped rather than sent to the new
		// connection.
		queue.clear();
		SharedPreferences pref_net = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Decides in isJudgeLinkAddress whether the external or the intranet address is tried.
		isNetWork = pref_net.getBoolean("isNetWork", true);

		isSend = false;
		// Also zeroes ThreadReadId, so the old reader does not start yet another connection when
		// its socket closes.
		close();// 检测是否成功断开线程连接
		socketWriteThread = new SocketWriteThread();
		// The id is recorded before start so the new writer passes its loop check; an old writer
		// checks only between items, after its current take() returns.
		ThreadWirterId = socketWriteThread.getId();
		socketWriteThread.start();// 启动发送线程

	}

	/**
	 * 启动socket接收通道
	 */
	private void startReceiver() {
		socketReceiveThread = new SocketReceiveThread();
		// Recorded before start so the reader's id check matches from its first read.
		ThreadReadId = socketReceiveThread.getId();
		socketReceiveThread.start();
	}

	/**
	 * 重新连接Socket
	 */
	public boolean reconnectionSocket() {
		// Runs on the writer thread before each connect. Calls with reconnectionNum 0, 1 or 2
		// increment it, close, wait 1 s and return true. The call after that (value 3) waits 3 s,
		// resets it, broadcasts state 3 and starts a fresh writer, and this thread ends.
		mConfig.setConnection(false);
		if (reconnectionNum > 2) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogUtils.d("----------------多次重连失败--------------");
			reconnectionNum = 0;
			sendNetWorkState(3);// 通知网络断开
			if (SocketService.hostKillNum == 2) {
				SystemLogReceiver.saveLog(SocketService.this, "手机网络问题导致断开连接");
			}
			SocketService.hostKillNum++;
			initConnect();// 如果经过多次调用，不建立连接请检查网络
			return false;
		} else {
			reconnectionNum++;
			close();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return true;
		}
	}

	/**
	 * 建立网络连接
	 */
	private void connectScoket() {
		// A missing host ends the attempt with isConnection false; no retry is scheduled.
		hostEntity = dao.queryNowHost();
		if (hostEntity == null) {// 当前没有可操作主机，或主机信息出错则停止连接
			isConnection = false;
			return;
		}
		if (mDataList != null) {
			mDataList.clear();
		} else {
			mDataList = Collections
					.synchronizedList(new ArrayList<String>());
		}
		if (isJudgeLinkAddress()) {
			// The local reference keeps this thread's own socket, because clientSocket may by then
			// belong to a newer writer.
			Socket socket = clientSocket = new Socket();
			isa = new InetSocketAddress(host, port);
			try {
				// Blocks up to 5 s; a timeout lands in the SocketTimeoutException branch.
				clientSocket.connect(isa, 5000);
				if (clientSocket.isConnected()) {
					mConfig.setConnection(true);
					dos = new DataOutputStream(clientSocket.getOutputStream());
					dis = new DataInputStream(clientSocket.getInputStream());
					// Sleeps 5 s on this thread, so the reader starts only after that; both
					// startup commands are sent once the loop below begins.
					sendInitDateHost();
					startReceiver();// 启动接收通道
					sendNetWorkState(mINetWorkstate);// 通知网络连接状态
					isSend = true;// 连接成功，启动发送数据线程
					// 守护机制，线程被重建后旧线程退出循环
					while (isSend && ThreadWirterId == Thread.currentThread().getId()) {
						try {
							sleepNum = 0;// 进行线程出现超时
							// Blocks until a command is queued by a broadcast, the startup step or
							// the heartbeat runnable.
							String content = queue.take();
							sendMessage(content);
							LogUtils.d(Thread.currentThread().getId()
									+ "----------------------------------发送数据"
									+ content
									+ "-------------------------------------------");
							Thread.sleep(sleepTime);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							LogUtils.d(Thread.currentThread().getId() + "");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isConnection = false;
					socket.close();// 发送循环结束（或已被新线程取代），关闭本线程打开的连接
				}
			} catch (UnknownHostException e) {
				// Each failure starts a new writer via initConnect, whose reconnectionSocket
				// applies the count and the waits.
				System.out.println("连接失败");
				e.printStackTrace();
				isConnection = false;
				initConnect(); // 如果经过多次调用，不建立连接请检查网络
			} catch (SocketTimeoutException e) {
				System.out.println("连接超时服务器未打开或IP错误-----");
				e.printStackTrace();
				isConnection = false;
				initConnect(); // 如果经过多次调用，不建立连接请检查网络

			} catch (IOException e) {
				System.out.println("IO读写错误 链接----");
				e.printStackTrace();
				isConnection = false;
				initConnect();
				// 如果经过多次调用，不建立连接请检查网络
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				System.out.println("地址错误");
				isConnection = false;
				initConnect(); // 如果经过多次调用，不建立连接请检查网络
			}
		} else {
			// No usable address: isConnection stays true, so SENDMESSAGE broadcasts do not restart
			// the connection, but a RECONNECT broadcast does.
			isConnection = true;
		}
	}

	private void sendInitDateHost() {
		queue.offer("44000001");// 队列已满时丢弃，不抛异常
		try {
			// SocketWriteThread.sleep is the static Thread.sleep, so it pauses whichever thread
			// calls this method.
			SocketWriteThread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This is one of the heartbeat commands, so sending it starts the reply watchdog in
		// sendMessage.
		queue.offer("AB00003301");
	}

	/**
	 * 发送命令
	 */
	private static ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(
			32);// 存放数据的队列

	/**
	 * 配置IP地址
	 */
	private boolean isJudgeLinkAddress() {
		// External is chosen when isNetWork is set and an external address exists, or when the
		// phone is on mobile data with isNetWork false, even if an intranet address exists.
		// Example: isNetWork true with an empty external address falls through both branches and
		// reports state 3.
		if ((isNetWork && hostEntity.getHostNetwork() != null && !hostEntity
				.getHostNetwork().equals(""))
				|| (mNetWork.getConnectState().equals(NetWorkUtils.NetWorkState.MOBILE) && !isNetWork)) {
			mINetWorkstate = 2;// 当前为外网连接
			host = hostEntity.getHostNetwork();
			port = hostEntity.getNetworkPort();
			LogUtils.d("--------------尝试连接外网----------------");
		} else if (!isNetWork && hostEntity.getHostIntranet() != null
				&& !hostEntity.getHostIntranet().equals("")) {
			mINetWorkstate = 1;// 当前为内网连接
			host = hostEntity.getHostIntranet();
			port = hostEntity.getIntranetPort();
			LogUtils.d("---------------尝试连接内网----------------");
		} else {
			sendNetWorkState(3);// 当前无可用网络
			return false;
		}

		return true;
	}

	/**
	 * 将主机网络连接状态广播出去
	 * 
	 * @param NetWorkState
	 */
	private void sendNetWorkState(int NetWorkState) {
		Intent intent = new Intent("com.laitesmarthome.network").putExtra(
				"state", NetWorkState);
		sendBroadcast(intent);
	}

	/**
	 * 向主机发送数据
	 * 
	 * @param str
	 *            ,需要发送的数据
	 */
	private void sendMessage(String str) {
		if (mConfig.isConnection()) {
			// The heartbeat is matched case-insensitively; only one watchdog runs at a time,
			// guarded by isNewHerad.
			if ("AB00003301".equals(str.toUpperCase())
					|| "3300000201".equals(str.toUpperCase())) {
				LogUtils.d("---------------准备发送心跳-----------------");
				if (isNewHerad) {
					isTemperature = false;// 在发出心跳前清零，回复可能先于守护线程启动
					new Thread(newHeradThread).start();
				}
			}
			try {
				if (str != null && str.length() > 0) {
					LogUtils.d("-----------------发送数据-------------");// 以+开头的数据不加主机地址
					// "+33000001" sends the bytes 33 00 00 01 as given; without "+", the host's
					// IMEI hex is put in front before decoding.
					if (str.substring(0, 1).equals("+")) {
						dos.write(decode(str.substring(1, str.length()).trim()
								.toUpperCase()));
					} else {
						LogUtils.d("发送带地址的" + hostEntity.getImei()
								+ str.trim());
						dos.write(decode((hostEntity.getImei() + str.trim())
								.toUpperCase()));
					}
					sendTime = System.currentTimeMillis();// 记录发送时间
					dos.flush();
				}
			} catch (SocketTimeoutException e) {
				System.out.println("连接超时服务器未打开或IP错误");
				sendNetWorkState(3);
				e.printStackTrace();
				// Resetting the counter gives the writer started by initConnect a full set of
				// quick attempts.
				reconnectionNum = 0;
				initConnect();// 重启连接
			} catch (IOException e) {
				System.out.println("IO读写错误");
				sendNetWorkState(3);
				e.printStackTrace();
				reconnectionNum = 0;
				initConnect();
			}
		} else {
			// A send while disconnected restarts the whole connection, and the command being sent
			// is dropped.
			sendNetWorkState(3);
			reconnectionNum = 0;
			initConnect();
		}

	}

	/**
	 * 
	 * 接收Socket控制广播
	 */
	public class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SOCKER_ACTION)) {
				// The sub-command comes from the "ACTION" extra; a RECONNECT clears all counters
				// before reconnecting.
				String sub_action = intent.getStringExtra("ACTION");
				if (sub_action.equals(RECONNECT)) {
					LogUtils.d("-------------------重新连接------------------");
					reconnectionNum = 0;
					socketTimeOutNum = 0;
					NormalNum = 0;
					mConfig.setConnection(false);
					initConnect();
				} else if (sub_action.equals(SENDMESSAGE)) {
					LogUtils.d("-------------------增加发送数据------------------");
					if (mDataList == null) {
						return;
					}
					// The command text comes from the "DATE" extra.
					String date = intent.getExtras().getString("DATE");
					queue.offer(date);// 队列已满（发送慢或连接卡住）时丢弃，不在主线程抛异常
					// Restarts the link only when no session is sending or connecting.
					if (!isSend && !isConnection) {
						initConnect();
					}

				} else if (sub_action.equals(CLOSE)) {
					LogUtils.d("-------------------关闭连接------------------");
					close();
				}
			}
		}
	}

	public void close() {
		ThreadReadId = 0;// 有意关闭，旧的读线程不再重连
		// Closing the socket ends the reader's blocked read with an exception; because its id no
		// longer matches, the reader does not reconnect. isSend false ends the writer loop after
		// its current item.
		if (clientSocket != null) {
			try {
				if (dis != null)
					dis.close();
				if (dos != null)
					dos.close();
				if (clientSocket != null) {
					clientSocket.close();
				}
				isSend = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Turns each pair of hex digits into one byte, for example "AB03" gives 171 and 3. With an odd
	 * length, charAt(i + 1) throws, the exception is caught and the bytes decoded so far are
	 * returned.
	 */
	private byte[] decode(String src) {
		String hexString = "0123456789ABCDEF";
		src = src.toUpperCase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length() / 2);
		try {
			baos.reset();
			for (int i = 0; i < src.length(); i = i + 2) {
				baos.write((hexString.indexOf(src.charAt(i)) * 16 + hexString
						.indexOf(src.charAt(i + 1))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	private class SocketReceiveThread extends Thread {
		@Override
		public void run() {
			ReceiveMsg();
		}
	}

	private void ReceiveMsg() {
		if (mConfig.isConnection()) {
			try {
				byte[] data = new byte[1024];// 缓冲区
				while (true) {
					// Each read of up to 1024 bytes is handed to processTheData as one frame, so a
					// frame split across reads relies on the joining done there.
					int len = dis.read(data);
					if (len == 0 || ThreadReadId != Thread.currentThread().getId()) {
						System.out.println("退出循环了");
						return;// 检测radSocket线程
					}
					if (len == -1) {
						throw new SocketException("主机关闭了连接");// 流已结束，与其他读失败一样重连
					}
					if (len > 0) {
						// Any data received counts as a reply for the watchdog and clears the
						// failed-round count.
						hostKillNum = 1;
						isTemperature = true;
						byte[] temp = new byte[len];
						System.arraycopy(data, 0, temp, 0, len);
						StringBuffer tempStr = new StringBuffer();
						for (byte tep : temp) {
							tempStr.append(StringUtils.toHex(tep));// 取出16进制
						}
						processTheData(temp, tempStr.toString());
						data.clone();
					} else {
						if (!SocketService.isAsync) {
							Thread.sleep(50);
						}
					}
				}
			} catch (SocketException e) {
				sendNetWorkState(3);
				System.out.println("exit!");
				isConnection = false;
				// Only the reader of the current session reconnects; a reader replaced by
				// initConnect or close() ends quietly.
				if (ThreadReadId == Thread.currentThread().getId()) initConnect();
			} catch (IOException e) {
				sendNetWorkState(3);
				e.printStackTrace();
				isConnection = false;
				if (ThreadReadId == Thread.currentThread().getId()) initConnect();
			} catch (Exception e) {
				sendNetWorkState(3);
				e.printStackTrace();
				isConnection = false;
				if (ThreadReadId == Thread.currentThread().getId()) initConnect();
			}

		}

	}

	/**
	 * Created during field initialization, so it posts to the thread that constructs the service.
	 */
	private Handler mHandler = new Handler();
	public static final long HEART_BEAT_RATE = 10 * 1000;// 毫秒

	private Runnable heartBeatRunnable = new Runnable() {

		@Override
		public void run() {
			// Queues a heartbeat only when nothing has been sent for 10 s and a session is active,
			// then reposts itself every 10 s.
			if (System.currentTimeMillis() - SocketService.sendTime >= HEART_BEAT_RATE
					&& isConnection) {// 执行上次发送命令10秒，重新发送心跳
				if (isConnection) {// 如果没有链接不发送心跳
					LogUtils.d("--------增加心跳--------");
					queue.offer("AB00003301");
				}
			}
			mHandler.postDelayed(this, HEART_BEAT_RATE);
		}
	};

	/**
	 * Watchdog: while it waits, isNewHerad is false, so no second watchdog starts. If no data has
	 * arrived 5 s after the heartbeat, the connection is restarted. Example: heartbeat at 0 s and
	 * a reply at 1.2 s set isTemperature, so the check at 5 s succeeds.
	 */
	private Runnable newHeradThread = new Runnable() {
		@Override
		public void run() {
			try {
				isNewHerad = false;
				Thread.sleep(5 * 1000);// 5秒超时
				if (!isTemperature) {
					LogUtils.d("-------------没有数据回来连接断开------------------");
					isConnection = false;
					initConnect();
				} else {
					LogUtils.d("-------------心跳守护成功------------------");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				isNewHerad = true;
			}
			isNewHerad = true;
		}
	};

	/**
	 * Writes queued commands as plain hex, with no IMEI prefix or "+" handling, 300 ms apart; I/O
	 * or interrupt errors end it as a RuntimeException.
	 */
	public class RequestWorker implements Runnable {
		@Override
		public void run() {
			try {
				if (clientSocket != null) {
					dos = new DataOutputStream(clientSocket.getOutputStream());
					String str;
					while (true) {
						str = queue.take();
						dos.write(decode(str));
						dos.flush();
						Thread.sleep(300);
					}
				}
			} catch (IOException e) {
				throw new RuntimeException("发送失败:" + e.getMessage());
			} catch (InterruptedException e) {
				throw new RuntimeException("信息被中断:" + e.getMessage());
			}
		}
	}

	/**
	 * 用于启动Socket写线程 (Socket写线程，一直做等待状态，知道队列有数据).
	 * 
	 */
	private class SocketWriteThread extends Thread {
		@Override
		public void run() {
			// The whole session (connect, startup commands, send loop) runs on this thread.
			if (reconnectionSocket()) {
				connectScoket();
			}
		}
	}

	/**
	 * 处理主机返回的数据
	 * 
	 * @param data
	 * @param strBuf
	 */
	private void processTheData(byte[] data, String strBuf) {
		// Dispatches on the first byte. A frame whose expected ending is missing is saved, and the
		// next chunk with an unknown first byte is appended to it and processed again. Tails are
		// compared with lowercase hex text.
		isHear = true;
		LogUtils.d("----------------收到主机返回数据--------------" + strBuf);
		int str_head = Integer.parseInt(StringUtils.toHex(data[0]), 16);// 获取报文开头
		// The last byte as two hex characters, used as the end-of-frame marker.
		String strTail = strBuf.substring(strBuf.length() - 2,
				strBuf.length());
		switch (str_head) {
		case 0x1A:
			if (!"0f".equals(strTail)) {
				mOldData = strBuf;
				mOldTemp = data;
				return;
			}
			if (strBuf.length() > 12) {
				// Example: "1a01020304aabb0f" broadcasts "com.laitesmarthome.1A01020304" with
				// state "aabb0f"; frames of 12 hex characters or fewer are dropped.
				String head = strBuf.substring(0, 10);
				String tial = strBuf.substring(10);// 只去掉开头的地址
				sendBroadcast(new Intent("com.laitesmarthome." + head.toUpperCase())
						.putExtra("state", tial));
			}
			break;
		case 0x33:
			if (!"01".equals(strTail)) {
				mOldData = strBuf;
				mOldTemp = data;
				return;
			}
			sendBroadcast(new Intent("com.laitesmarthome.temperature").putExtra(
					"temperature", data));
			break;
		case 0xAA:
		case 0xBB:
		case 0xCC:
		case 0xDD:
		case 0xEE:
			if (!"01".equals(strTail)) {
				mOldData = strBuf;
				mOldTemp = data;
				return;
			}
			sendBroadcast(new Intent("com.laitesmarthome.synchronousHost")
					.putExtra("syncHostData", strBuf));
			break;
		case 0xab:
			if (!"01".equals(strTail)) {
				mOldData = strBuf;
				mOldTemp = data;
				return;
			}
			if (strBuf.length() >= 36) {
				// The 16 bytes after the header byte, as 32 hex characters.
				String channel = strBuf.substring(2, 34);
				sendBroadcast(new Intent("com.laitesmarthome.io").putExtra(
						"state", channel));
			}
			break;
		case 0xD7:
			if (strBuf.indexOf("eeeeeeeeeeee") < 0) {
				mOldData = strBuf;
				mOldTemp = data;
				return;
			}
			sendBroadcast(new Intent("com.laitesmarthome.display").putExtra(
					"display", strBuf));
			break;
		case 0x55:
			// 54 hex characters is 27 bytes; everything after the header byte is forwarded.
			if (strBuf.length() == 54) {// 同步定时
				String AsyncTimingData = strBuf.substring(2, 54);
				sendBroadcast(new Intent("com.laitesmarthome.asyncTiming")
						.putExtra("AsyncTimingData", AsyncTimingData));
				break;
			}
			if (strBuf.length() == 10) {// 同步定时下的定时控制命令
				// In async mode a 5-byte frame is not forwarded and is kept as a partial frame
				// instead.
				if (!isAsync) {
					sendBroadcast(new Intent("com.laitesmarthome.timing_control")
							.putExtra("TimingData", strBuf));
					break;
				}
			}
			mOldData = strBuf;
			mOldTemp = data;
			break;
		case 0x73:
			// Only a frame of exactly 7 bytes (14 hex characters) confirms a write.
			if (strBuf.length() != 14) {
				mOldData = strBuf;
				mOldTemp = data;
				return;
			}
			sendBroadcast(new Intent("com.laitesmarthome.writeOK"));
			break;

		default:
			// A chunk with an unknown first byte and nothing saved is discarded.
			if (mOldData == null || "".equals(mOldData))
				return;
			String newStrBuf = mOldData + strBuf;
			byte[] newData = new byte[mOldTemp.length + data.length];
			System.arraycopy(mOldTemp, 0, newData, 0, mOldTemp.length);
			System.arraycopy(data, 0, newData, mOldTemp.length, data.length);
			mOldTemp = null;
			mOldData = null;
			// The joined frame is dispatched on the saved frame's first byte; if it is still
			// incomplete, it is saved again.
			processTheData(newData, newStrBuf);
			break;

		}
	}

}
