package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A control board placed in a room: type 1 is the button panel (ControlUI), type 2 the TV board
 * (MyTV). Its keys are ControlButtons pointing back through control_id.
 */
@Table(name="control")
public class Control {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="room_id")
	private int roomId;

	@Column(column="type")
	private int type;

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
