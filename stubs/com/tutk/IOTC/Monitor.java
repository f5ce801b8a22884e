/* Stand-in for the TUTK P2P camera SDK (a device SDK no registry serves): the view that draws a camera channel's frames. */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Draws the last frame of the attached channel scaled to the view; stays blank until a frame arrives. */
public class Monitor extends View implements IRegisterIOTCListener {

	private Camera mCamera;
	private int mChannel;
	private Bitmap mFrame;
	private final Rect mBounds = new Rect();

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		mCamera = camera;
		mChannel = avChannel;
		mFrame = null;
		camera.registerIOTCListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame != null) {
			mBounds.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mFrame, null, mBounds, null);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mChannel) {
			mFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (camera == mCamera && avChannel == mChannel && resultCode != Camera.CONNECTION_STATE_CONNECTED) {
			mFrame = null;
			postInvalidate();
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
