/* Stand-in for the TUTK P2P camera SDK (a device SDK no registry serves): session and channel state without network or video. */
package com.tutk.IOTC;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the state the real SDK keeps (session, started channels) and tells registered listeners
 * about it on the calling thread. No device is reached: connecting succeeds once init() ran and the
 * uid is not empty, ioctrl and audio requests are only logged, and a shown channel reports that no
 * frame has arrived.
 */
public class Camera {

	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
	private static final String TAG = "IOTCCamera";

	private static boolean sInitialized = false;
	private final List<IRegisterIOTCListener> mListeners = new ArrayList<IRegisterIOTCListener>();
	private final Set<Integer> mChannels = new HashSet<Integer>();
	private String mSessionUID;

	public Camera() {
	}

	public static synchronized int init() {
		sInitialized = true;
		return 0;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				return false;
			}
			return mListeners.add(listener);
		}
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mListeners) {
			return mListeners.remove(listener);
		}
	}

	private List<IRegisterIOTCListener> listeners() {
		synchronized (mListeners) {
			return new ArrayList<IRegisterIOTCListener>(mListeners);
		}
	}

	public void connect(String uid) {
		boolean ok;
		synchronized (Camera.class) {
			ok = sInitialized && uid != null && uid.trim().length() > 0;
		}
		mSessionUID = ok ? uid : null;
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveSessionInfo(this, ok ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_CONNECT_FAILED);
		}
	}

	public void start(int avChannel, String viewAccount, String viewPassword) {
		boolean ok = mSessionUID != null;
		if (ok) {
			mChannels.add(avChannel);
		}
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveChannelInfo(this, avChannel, ok ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_CONNECT_FAILED);
		}
	}

	private void stop(int avChannel) {
		if (mChannels.remove(avChannel)) {
			for (IRegisterIOTCListener l : listeners()) {
				l.receiveChannelInfo(this, avChannel, CONNECTION_STATE_DISCONNECTED);
			}
		}
	}

	public void disconnect() {
		for (Integer channel : new ArrayList<Integer>(mChannels)) {
			stop(channel);
		}
		if (mSessionUID != null) {
			mSessionUID = null;
			for (IRegisterIOTCListener l : listeners()) {
				l.receiveSessionInfo(this, CONNECTION_STATE_DISCONNECTED);
			}
		}
	}

	public boolean isChannelConnected(int avChannel) {
		return mSessionUID != null && mChannels.contains(avChannel);
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		if (isChannelConnected(avChannel)) {
			Log.d(TAG, "ioctrl " + type + " (" + data.length + " bytes) to " + mSessionUID + ": no device behind the stand-in");
		} else {
			Log.d(TAG, "ioctrl " + type + " dropped, channel " + avChannel + " not connected");
		}
	}

	public void startShow(int avChannel, boolean avNoClearBuf) {
		if (!isChannelConnected(avChannel)) {
			return;
		}
		// bit rate, frame rate, one viewer, no frame received, none incomplete
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveFrameInfo(this, avChannel, 0, 0, 1, 0, 0);
		}
	}

	public void stopShow(int avChannel) {
		log("stopShow", avChannel);
	}

	public void startListening(int avChannel) {
		log("startListening", avChannel);
	}

	public void stopListening(int avChannel) {
		log("stopListening", avChannel);
	}

	public void startSpeaking(int avChannel) {
		log("startSpeaking", avChannel);
	}

	public void stopSpeaking(int avChannel) {
		log("stopSpeaking", avChannel);
	}

	/** Audio and video need a device; the stand-in only logs what was asked of which channel. */
	private void log(String what, int avChannel) {
		Log.d(TAG, what + " on channel " + avChannel + (isChannelConnected(avChannel) ? " of " + mSessionUID : " (not connected)"));
	}
}
