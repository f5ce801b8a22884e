/*
 * Stores one IO panel of a room as an xUtils row: a label, its place in the room and an optional
 * custom size.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * An IO panel showing the host's eight inputs and eight outputs.
 */
@Table(name="io")
public class IOEntity {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="room_id")
	private int roomId;

	@Column(column="name")
	private String name;

	/**
	 * When false, w and h are not applied and the panel keeps its default size.
	 */
	@Column(column="isSize")
	private boolean isSize;

	/**
	 * w and h are ints, so a width or height past the int range cannot be stored; the add page
	 * refuses 99999999999 with a format error.
	 */
	@Column(column="w")
	private int w;

	@Column(column="h")
	private int h;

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
