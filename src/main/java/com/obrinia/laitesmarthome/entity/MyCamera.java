/*
 * Extends the SDK Camera so one object carries both a stored camera row and its live session.
 * Name, UID, account and password identify the camera. The other fields give its row id, room,
 * position, kind, clarity and optional custom size.
 */
package com.obrinia.laitesmarthome.entity;

import com.tutk.IOTC.Camera;

/**
 * A camera of table Camear (read and written by hand in SmartHomeDao) together with its SDK session.
 */
public class MyCamera extends Camera {

	private int id;
	private String mName;
	private String mUID;
	private String mAcc;
	private String mPwd;
	private int x;
	private int y;
	private int type;
	private int clarity;
	private int room_id;
	private boolean isSize;
	private int w;
	private int h;

	/**
	 * The no-argument Camera constructor runs first; id, room, position, clarity and size stay 0
	 * or false until their setters are called.
	 */
	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getmName() {
		return mName;
	}
	/**
	 * The only setter for mName; there is no setmName.
	 */
	public void setName(String name) {
		mName = name;
	}
	public String getUID() {
		return mUID;
	}
	public void setmUID(String uid) {
		mUID = uid;
	}
	public String getmAcc() {
		return mAcc;
	}
	public void setmAcc(String acc) {
		mAcc = acc;
	}
	public String getmPwd() {
		return mPwd;
	}
	/**
	 * Returns the same field as getmPwd, so both getters always agree.
	 */
	public String getPassword() {
		return mPwd;
	}
	/**
	 * The only setter for mPwd.
	 */
	public void setPassword(String pwd) {
		mPwd = pwd;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getClarity() {
		return clarity;
	}
	public void setClarity(int clarity) {
		this.clarity = clarity;
	}
	public int getRoom_id() {
		return room_id;
	}
	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}
	/**
	 * When isSize is false, w and h are not meant to be applied.
	 */
	public boolean isSize() {
		return isSize;
	}
	public void setSize(boolean isSize) {
		this.isSize = isSize;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
}
