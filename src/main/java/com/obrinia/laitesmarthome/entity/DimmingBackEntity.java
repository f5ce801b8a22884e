/*
 * Stores one dimmer control of a room as an xUtils row. The row holds a label, the device address,
 * which LED kind it drives, its icon set, its position in the room view and the last known channel
 * levels. The class only carries values and does not check them.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A dimmer at address_code: number 0 is the warm/cold LED (two channels), 1 the RGB LED (three);
 * type is the icon set. p1 to p3 are the channel levels (0-255) last reported or set.
 */
@Table(name="dimmingback")
public class DimmingBackEntity {

	@Column(column="id")
	@Id
	private int id;

	/**
	 * Has only a setter here; it ties the row to a room when the control is added.
	 */
	@Column(column="room_id")
	private int roomId;

	@Column(column="name")
	private String name;

	@Column(column="address_code")
	private String addressCode;

	/**
	 * Decides how many of p1 to p3 matter: p1 and p2 for the two-channel kind, all three for the
	 * three-channel kind.
	 */
	@Column(column="number")
	private int number;

	@Column(column="type")
	private int type;

	/**
	 * x and y place the control inside the room view.
	 */
	@Column(column="x")
	private int x;

	@Column(column="y")
	private int y;

	/**
	 * Stored as plain ints with no clamping, so callers must keep each level within 0-255
	 * themselves.
	 */
	@Column(column="p1")
	private int p1;

	@Column(column="p2")
	private int p2;

	@Column(column="p3")
	private int p3;

	public int getId() {
		return id;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddressCode() {
		return addressCode;
	}
	public void setAddressCode(String addressCode) {
		this.addressCode = addressCode;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public int getP1() {
		return p1;
	}
	public void setP1(int p1) {
		this.p1 = p1;
	}
	public int getP2() {
		return p2;
	}
	public void setP2(int p2) {
		this.p2 = p2;
	}
	public int getP3() {
		return p3;
	}
	public void setP3(int p3) {
		this.p3 = p3;
	}
}
