/*
 * Keeps one feedback switch of a room as an xUtils row. The row holds a label, the device address,
 * the route and icon set to show, and the switch's place in the room. The class holds the values
 * and does not check them.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A scene feedback switch: route number (0-based) of the device at address_code, shown with the
 * icon set type (0-based, ic_feed<type+1>_*).
 */
@Table(name="feedback")
public class FeedBackEntity {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="room_id")
	private int roomId;

	@Column(column="name")
	private String name;

	@Column(column="address_code")
	private String addressCode;

	/**
	 * Counts from 0, so 2 is the third route of the device.
	 */
	@Column(column="number")
	private int number;

	/**
	 * For example, 1 selects the ic_feed2_* icons, since the set number is type + 1.
	 */
	@Column(column="type")
	private int type;

	/**
	 * x and y are the switch's position in the room view.
	 */
	@Column(column="x")
	private int x;

	@Column(column="y")
	private int y;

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
}
