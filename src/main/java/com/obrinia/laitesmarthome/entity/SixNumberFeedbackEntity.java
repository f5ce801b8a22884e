/*
 * Stores one LED number display of a room as an xUtils row. The row holds a label, a ten-character
 * device address, which group to show, its text size and its place in the room.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * An LED number display: group number (0-based) of the device at address, shown at text size size.
 */
@Table(name="six_number_feedback")
public class SixNumberFeedbackEntity {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="room_id")
	private int roomId;

	@Column(column="name")
	private String name;

	/**
	 * The add page refuses an address shorter than ten characters, e.g. 1A0000.
	 */
	@Column(column="address")
	private String address;

	/**
	 * Counts from 0, so the fourth spinner entry on the add page is stored as 3.
	 */
	@Column(column="number")
	private int number;

	@Column(column="size")
	private int size;

	/**
	 * x and y place the display inside the room view.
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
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
