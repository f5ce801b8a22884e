/*
 * Holds one shared TCP client socket to a fixed host and port. connect opens it when absent or
 * closed, then starts two threads: a writer (RequestWorker) that drains the bounded queue filled
 * by putRequest, and a reader that logs incoming bytes as hex. sendMessage writes directly on the
 * caller's thread, bypassing the queue. Messages are hex strings that decode turns into raw bytes.
 * disConnect closes the socket, which ends the reader at its next read and the writer at its next
 * write.
 */
package com.obrinia.laitesmarthome.socket;

import com.obrinia.laitesmarthome.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;

public class ConnManager {

	private static ConnManager instance;
	private static String dsName = "192.168.31.239";
	private static int dstPort = 10002;
	private static Socket mClientSocket;
	private DataOutputStream dos = null;
	/**
	 * Capacity 8: putRequest blocks its caller while eight requests are waiting.
	 */
	private static ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(8);

	/**
	 * Lazily creates the single instance, locking only while it is still null.
	 */
	public static ConnManager getInstance() {
		if (instance == null) {
			synchronized (ConnManager.class) {
				if (instance == null) {
					instance = new ConnManager();
				}
			}
		}
		return instance;
	}


	public void connect() {
		try {
			if (mClientSocket == null
					|| (mClientSocket != null && mClientSocket.isClosed())) {
				// The Socket constructor blocks until it connects or fails, so connect must run
				// off the main thread.
				mClientSocket = new Socket(dsName, dstPort);
			}
		} catch (UnknownHostException e) {
			// An unknown host is only printed, and both threads below are still started.
			e.printStackTrace();
		} catch (IOException e) {
			throw new RuntimeException("连接错误: " + e.getMessage());
		}


		// A new writer and reader are started on every call, even when the socket was already
		// open.
		new Thread(new RequestWorker()).start();
		
		// Reader thread: logs every received chunk as hex
		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream is;
				try {
					is = mClientSocket.getInputStream();
					// Each read takes up to 1024 bytes. They are copied out so the logged hex
					// covers only what arrived. -1 at end of stream, or a failed read (disConnect
					// closing the socket), ends the thread.
					byte[] buffer = new byte[1024];
					while (true) {
						int len = 1, temp;
						if ((temp = is.read(buffer)) == -1) {
							break;
						}
						len = temp;
						String str = new String(buffer, 0, len);
						byte[] newbyte = new byte[len];
						System.arraycopy(buffer, 0, newbyte, 0, len);
						StringBuffer sb = new StringBuffer();
						for (byte b : newbyte) {
							sb.append(StringUtils.toHex(b));
						}
						LogUtils.d(Thread.currentThread().getId()+"----------"+sb.toString()+"-----------------");
						buffer.clone();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public void sendMessage(String content) {
		try {
			if (mClientSocket != null) {
				// Replaces the shared dos field that RequestWorker also sets. Nothing is sent
				// while no socket exists.
				dos = new DataOutputStream(mClientSocket.getOutputStream());
				dos.write(decode(content));
				dos.flush();
			}
		} catch (IOException e) {
			throw new RuntimeException("发送失败:" + e.getMessage());
		}
	}

	// Converts a hex string into bytes
	private byte[] decode(String bytes) {
		// For example, "ab0f" becomes "AB0F" and yields 0xAB (10*16+11) and 0x0F (0*16+15). An odd
		// length throws at charAt(i+1), and the catch keeps the bytes decoded so far.
		String s = bytes.toUpperCase();
		String hexString = "0123456789ABCDEF";
		ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
		try {
			baos.reset();
			for (int i = 0; i < s.length(); i += 2)
				baos.write(hexString.indexOf(s.charAt(i)) * 16 + hexString
						.indexOf(s.charAt(i + 1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	public void disConnect() {
		if (mClientSocket != null) {
			if (!mClientSocket.isClosed()) {
				try {
					mClientSocket.close();
				} catch (IOException e) {
					throw new RuntimeException("关闭异常:" + e.getMessage());
				}
				// Cleared so that the next connect creates a fresh socket. If close throws, the
				// field stays set.
				mClientSocket = null;
			}

		}
	}

	public void putRequest( String content) {
		try {
			// Blocks while the queue is full; if interrupted, the message is dropped.
			queue.put(content);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public class RequestWorker implements Runnable {

		@Override
		public void run() {
			try {
				// Checked once at start. With no socket, the worker returns at once and queued
				// requests wait for a later worker.
				if (mClientSocket != null) {
					dos = new DataOutputStream(mClientSocket.getOutputStream());
					while (true) {
						String request = queue.take();
					
							dos.write(decode(request));
							dos.flush();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();// the socket was closed (disConnect): the writer thread ends
			} catch (InterruptedException e) {
				// An interrupt while waiting on take ends the worker with an unchecked exception.
				throw new RuntimeException("信息被中断:" + e.getMessage());
			}

		}

	}
}
